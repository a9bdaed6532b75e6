package com.obridex.androidservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obridex.androidservice.R;

/**
 * The view binding of layout activity_sign_up, written out by hand (no binding is generated
 * here): the root and each view with an id, as the generated class would name them.
 */
public final class ActivitySignUpBinding {
    private final FrameLayout rootView;
    public final WebView webView;
    public final TextView statusText;
    public final ProgressBar loadingSpinner;
    public final LinearLayout progressContainer;
    public final TextView messageText;

    private ActivitySignUpBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.webView = rootView.findViewById(R.id.web_view);
        this.statusText = rootView.findViewById(R.id.status_text);
        this.loadingSpinner = rootView.findViewById(R.id.loading_spinner);
        this.progressContainer = rootView.findViewById(R.id.progress_container);
        this.messageText = rootView.findViewById(R.id.message_text);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivitySignUpBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_sign_up, null, false);
        return new ActivitySignUpBinding((FrameLayout) root);
    }
}
