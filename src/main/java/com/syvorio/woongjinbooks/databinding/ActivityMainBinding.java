package com.syvorio.woongjinbooks.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/** Binding for R.layout.activity_main, as the data binding compiler would generate it. */
public abstract class ActivityMainBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout clContainer;

    @NonNull
    public final ImageView imgIntro;

    @NonNull
    public final WebView webView;

    protected ActivityMainBinding(Object bindingComponent, View root, int localFieldCount,
            ConstraintLayout clContainer, ImageView imgIntro, WebView webView) {
        super(bindingComponent, root, localFieldCount);
        this.clContainer = clContainer;
        this.imgIntro = imgIntro;
        this.webView = webView;
    }
}
