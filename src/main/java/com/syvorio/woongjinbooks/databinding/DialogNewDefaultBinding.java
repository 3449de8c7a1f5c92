package com.syvorio.woongjinbooks.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

/** Binding for R.layout.dialog_new_default, as the data binding compiler would generate it. */
public abstract class DialogNewDefaultBinding extends LayoutBinding {
    @NonNull
    public final Button btnNegative;

    @NonNull
    public final Button btnPositive;

    @NonNull
    public final TextView tvDesc1;

    @NonNull
    public final TextView tvTitle;

    protected DialogNewDefaultBinding(Object bindingComponent, View root,
            Button btnNegative, Button btnPositive, TextView tvDesc1, TextView tvTitle) {
        super(bindingComponent, root);
        this.btnNegative = btnNegative;
        this.btnPositive = btnPositive;
        this.tvDesc1 = tvDesc1;
        this.tvTitle = tvTitle;
    }
}
