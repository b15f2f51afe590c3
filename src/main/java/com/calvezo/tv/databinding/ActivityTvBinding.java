/*
 * Gives typed access to the browse screen's views. inflate builds the layout, and bind finds the
 * browse container, the loading spinner and the offline panel by id, wrapping the panel in
 * ViewOfflineBinding. bind returns a binding only when all three are found and otherwise throws,
 * naming the id that failed.
 */
package com.calvezo.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvezo.tv.R;

/** View binding for R.layout.activity_tv. */
public final class ActivityTvBinding implements ViewBinding {
    public final FrameLayout browse;
    public final ProgressBar loading;
    public final ViewOfflineBinding offline;
    /**
     * Holds the same FrameLayout object as getRoot(), because bind passes the top-level view for
     * both.
     */
    public final FrameLayout root;
    private final FrameLayout rootView;

    private ActivityTvBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout browse, @NonNull ProgressBar loading, @NonNull ViewOfflineBinding offline, @NonNull FrameLayout root) {
        this.rootView = rootView;
        this.browse = browse;
        this.loading = loading;
        this.offline = offline;
        this.root = root;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityTvBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTvBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToParent false, so the parent only supplies layout
        // params; if attachToParent is true, the parent must be non-null for addView.
        View root = inflater.inflate(R.layout.activity_tv, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTvBinding bind(@NonNull View rootView) {
        // Lookups run in the order browse, loading, offline, and id keeps the last one tried; a
        // missing loading view stops the chain before offline and is the id reported.
        int id = R.id.browse;
        FrameLayout browse = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (browse != null) {
            id = R.id.loading;
            ProgressBar loading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (loading != null) {
                id = R.id.offline;
                View offline = ViewBindings.findChildViewById(rootView, id);
                if (offline != null) {
                    // If any child inside the panel is missing, ViewOfflineBinding.bind throws
                    // with that child's id instead.
                    ViewOfflineBinding offlineBinding = ViewOfflineBinding.bind(offline);
                    FrameLayout root = (FrameLayout) rootView;
                    return new ActivityTvBinding((FrameLayout) rootView, browse, loading, offlineBinding, root);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
