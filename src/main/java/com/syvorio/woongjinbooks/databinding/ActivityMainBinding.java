package com.syvorio.woongjinbooks.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/** Binding for R.layout.activity_main, as the data binding compiler would generate it. */
public abstract class ActivityMainBinding extends LayoutBinding {
    @NonNull
    public final ConstraintLayout clContainer;

    @NonNull
    public final ImageView imgIntro;

    @NonNull
    public final WebView webView;

    protected ActivityMainBinding(Object bindingComponent, View root,
            ConstraintLayout clContainer, ImageView imgIntro, WebView webView) {
        super(bindingComponent, root);
        this.clContainer = clContainer;
        this.imgIntro = imgIntro;
        this.webView = webView;
    }
}
