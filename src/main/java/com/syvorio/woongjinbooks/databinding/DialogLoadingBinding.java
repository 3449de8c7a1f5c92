package com.syvorio.woongjinbooks.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

/** Binding for R.layout.dialog_loading, as the data binding compiler would generate it. */
public abstract class DialogLoadingBinding extends LayoutBinding {
    @NonNull
    public final ImageView imgLoading;

    protected DialogLoadingBinding(Object bindingComponent, View root,
            ImageView imgLoading) {
        super(bindingComponent, root);
        this.imgLoading = imgLoading;
    }
}
