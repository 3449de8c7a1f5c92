package com.syvorio.woongjinbooks.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/** Binding for R.layout.activity_intro, as the data binding compiler would generate it. */
public abstract class ActivityIntroBinding extends LayoutBinding {
    @NonNull
    public final Button btnPermGuideOk;

    @NonNull
    public final ConstraintLayout clContainer;

    @NonNull
    public final ImageView imgIntro;

    @NonNull
    public final LinearLayout layoutDefault;

    @NonNull
    public final LinearLayout layoutPermGuide;

    protected ActivityIntroBinding(Object bindingComponent, View root,
            Button btnPermGuideOk, ConstraintLayout clContainer, ImageView imgIntro, LinearLayout layoutDefault, LinearLayout layoutPermGuide) {
        super(bindingComponent, root);
        this.btnPermGuideOk = btnPermGuideOk;
        this.clContainer = clContainer;
        this.imgIntro = imgIntro;
        this.layoutDefault = layoutDefault;
        this.layoutPermGuide = layoutPermGuide;
    }
}
