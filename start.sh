#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) against the backend at BACKEND (the stub's
# address by default); remote keys are read from standard input, one a line.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -Dcalvezo.live.base="${BACKEND:-http://127.0.0.1:8095/api/v1/live}" \
  -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.calvezo.tv.Launch
