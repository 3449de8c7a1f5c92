package com.syvorio.woongjinbooks.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/** Binding for R.layout.dialog_loading, as the data binding compiler would generate it. */
public abstract class DialogLoadingBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imgLoading;

    protected DialogLoadingBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView imgLoading) {
        super(bindingComponent, root, localFieldCount);
        this.imgLoading = imgLoading;
    }
}
