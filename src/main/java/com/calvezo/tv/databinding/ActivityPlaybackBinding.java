/*
 * Gives typed access to the views of the playback screen. inflate creates the layout and hands it
 * to bind, which finds each required child by id and keeps it in a final field. The nested offline
 * panel is wrapped in its own ViewOfflineBinding, so its title, body and retry button are reached
 * through offline. bind returns a binding only once every required view is found; otherwise it
 * throws, naming the first id it could not find.
 */
package com.calvezo.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvezo.tv.R;

/** View binding for R.layout.activity_playback. */
public final class ActivityPlaybackBinding implements ViewBinding {
    public final LinearLayout info;
    public final ImageView infoLogo;
    public final TextView infoName;
    public final TextView infoPosition;
    public final ProgressBar loading;
    public final ViewOfflineBinding offline;
    public final PlayerView player;
    /**
     * Holds the same FrameLayout object that getRoot() returns, because bind passes the top-level
     * view for both.
     */
    public final FrameLayout root;
    private final FrameLayout rootView;

    private ActivityPlaybackBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout info, @NonNull ImageView infoLogo, @NonNull TextView infoName, @NonNull TextView infoPosition, @NonNull ProgressBar loading, @NonNull ViewOfflineBinding offline, @NonNull PlayerView player, @NonNull FrameLayout root) {
        this.rootView = rootView;
        this.info = info;
        this.infoLogo = infoLogo;
        this.infoName = infoName;
        this.infoPosition = infoPosition;
        this.loading = loading;
        this.offline = offline;
        this.player = player;
        this.root = root;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Same as inflate(inflater, null, false): the layout is created with no parent and is not
     * attached to anything.
     */
    @NonNull
    public static ActivityPlaybackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPlaybackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attachToParent false, so it only supplies layout params and
        // this method decides on attaching; when attachToParent is true, parent must be non-null
        // because addView is called on it.
        View root = inflater.inflate(R.layout.activity_playback, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPlaybackBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so after a null result it still holds the id that
        // failed; for example, a missing info_name stops the chain there and the message reports
        // info_name.
        int id = R.id.info;
        LinearLayout info = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (info != null) {
            id = R.id.info_logo;
            ImageView infoLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (infoLogo != null) {
                id = R.id.info_name;
                TextView infoName = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (infoName != null) {
                    id = R.id.info_position;
                    TextView infoPosition = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (infoPosition != null) {
                        id = R.id.loading;
                        ProgressBar loading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                        if (loading != null) {
                            id = R.id.offline;
                            View offline = ViewBindings.findChildViewById(rootView, id);
                            if (offline != null) {
                                // The offline panel is bound before player is looked up. A panel
                                // missing one of its own children throws from
                                // ViewOfflineBinding.bind, and the player is never checked.
                                ViewOfflineBinding offlineBinding = ViewOfflineBinding.bind(offline);
                                id = R.id.player;
                                PlayerView player = (PlayerView) ViewBindings.findChildViewById(rootView, id);
                                if (player != null) {
                                    // This cast fails with ClassCastException if the layout's
                                    // top-level view is not a FrameLayout.
                                    FrameLayout root = (FrameLayout) rootView;
                                    return new ActivityPlaybackBinding((FrameLayout) rootView, info, infoLogo, infoName, infoPosition, loading, offlineBinding, player, root);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full package:type/entry name of the id that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
