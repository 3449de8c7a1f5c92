package com.syvorio.woongjinbooks.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/** Binding for R.layout.dialog_default, as the data binding compiler would generate it. */
public abstract class DialogDefaultBinding extends LayoutBinding {
    @NonNull
    public final Button btnLeft;

    @NonNull
    public final Button btnRight;

    @NonNull
    public final View subLine;

    @NonNull
    public final TextView tvDesc1;

    @NonNull
    public final TextView tvDesc2;

    @NonNull
    public final TextView tvHelpDesk;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final LinearLayout type1;

    @NonNull
    public final LinearLayout type2;

    protected DialogDefaultBinding(Object bindingComponent, View root,
            Button btnLeft, Button btnRight, View subLine, TextView tvDesc1, TextView tvDesc2, TextView tvHelpDesk, TextView tvTitle, LinearLayout type1, LinearLayout type2) {
        super(bindingComponent, root);
        this.btnLeft = btnLeft;
        this.btnRight = btnRight;
        this.subLine = subLine;
        this.tvDesc1 = tvDesc1;
        this.tvDesc2 = tvDesc2;
        this.tvHelpDesk = tvHelpDesk;
        this.tvTitle = tvTitle;
        this.type1 = type1;
        this.type2 = type2;
    }
}
