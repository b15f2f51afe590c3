/*
 * Gives typed access to the offline panel's title, body and retry button. It is used on its own
 * through inflate, or nested in the screen bindings, which pass the panel view to bind. bind
 * returns a binding only when all three children are found, checking the body, then the title,
 * then retry.
 */
package com.calvezo.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvezo.tv.R;

/** View binding for R.layout.view_offline. */
public final class ViewOfflineBinding implements ViewBinding {
    public final TextView offlineBody;
    public final TextView offlineTitle;
    public final Button retry;
    /**
     * The panel's top-level view, returned by getRoot(). bind casts the given view, so a view that
     * is not a LinearLayout fails with ClassCastException.
     */
    private final LinearLayout rootView;

    private ViewOfflineBinding(@NonNull LinearLayout rootView, @NonNull TextView offlineBody, @NonNull TextView offlineTitle, @NonNull Button retry) {
        this.rootView = rootView;
        this.offlineBody = offlineBody;
        this.offlineTitle = offlineTitle;
        this.retry = retry;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ViewOfflineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewOfflineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // after inflation.
        View root = inflater.inflate(R.layout.view_offline, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewOfflineBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress; a missing title stops the chain after the body was
        // found, and the exception below reports offline_title.
        int id = R.id.offline_body;
        TextView offlineBody = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (offlineBody != null) {
            id = R.id.offline_title;
            TextView offlineTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (offlineTitle != null) {
                id = R.id.retry;
                Button retry = (Button) ViewBindings.findChildViewById(rootView, id);
                if (retry != null) {
                    return new ViewOfflineBinding((LinearLayout) rootView, offlineBody, offlineTitle, retry);
                }
            }
        }
        // The exception is a NullPointerException carrying the resource name of the first child
        // that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
