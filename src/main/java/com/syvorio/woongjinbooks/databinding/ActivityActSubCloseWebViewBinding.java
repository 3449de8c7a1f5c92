package com.syvorio.woongjinbooks.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/** Binding for R.layout.activity_act_sub_close_web_view, as the data binding compiler would generate it. */
public abstract class ActivityActSubCloseWebViewBinding extends LayoutBinding {
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final Button ibClose;

    @NonNull
    public final LinearLayout llTop;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final WebView webView;

    protected ActivityActSubCloseWebViewBinding(Object bindingComponent, View root,
            LinearLayout container, Button ibClose, LinearLayout llTop, TextView tvTitle, WebView webView) {
        super(bindingComponent, root);
        this.container = container;
        this.ibClose = ibClose;
        this.llTop = llTop;
        this.tvTitle = tvTitle;
        this.webView = webView;
    }
}
