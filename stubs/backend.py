#!/usr/bin/env python3
"""Stand-in for the live-TV backend, which can't be had here: a small HTTP server on 127.0.0.1.

GET /api/v1/live/categories            -> {"items": [category, ...]}
GET /api/v1/live/channels?category=S   -> {"items": [channel, ...]} of category S ("all": every channel)
GET /static/...                        -> files under static/ (stream playlists and segments, logos)

Answers are computed from catalog.json (edit it freely) on each request; a URL in it that starts
with "/" is made absolute against this server. Anything else gets 404.
Usage: python3 stubs/backend.py [--port 8095] [--catalog stubs/catalog.json]
"""
import argparse
import json
import os
from functools import partial
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


class Handler(SimpleHTTPRequestHandler):
    catalog = os.path.join(HERE, "catalog.json")

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.startswith("/static/"):
            self.path = self.path[len("/static"):]
            return super().do_GET()
        with open(self.catalog, encoding="utf-8") as f:
            data = json.load(f)
        if url.path == "/api/v1/live/categories":
            return self.answer(data["categories"])
        if url.path == "/api/v1/live/channels":
            slug = parse_qs(url.query).get("category", [""])[0]
            if slug != "all" and slug not in {c["slug"] for c in data["categories"]}:
                return self.send_error(404, "unknown category")
            base = "http://" + self.headers.get("Host", "%s:%d" % self.server.server_address)
            chans = [{k: base + v if isinstance(v, str) and v.startswith("/") else v
                      for k, v in c.items() if k != "category"}
                     for c in data["channels"] if slug in ("all", c.get("category"))]
            return self.answer(chans)
        self.send_error(404)

    def answer(self, items):
        body = json.dumps({"items": items}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    args = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    args.add_argument("--port", type=int, default=8095)
    args.add_argument("--catalog", default=Handler.catalog)
    opts = args.parse_args()
    Handler.catalog = os.path.abspath(opts.catalog)
    server = ThreadingHTTPServer(("127.0.0.1", opts.port),
                                 partial(Handler, directory=os.path.join(HERE, "static")))
    print("backend on http://127.0.0.1:%d/api/v1/live" % opts.port, flush=True)
    server.serve_forever()
