package com.syvorio.woongjinbooks.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

/** Binding for R.layout.activity_image_zoom, as the data binding compiler would generate it. */
public abstract class ActivityImageZoomBinding extends LayoutBinding {
    @NonNull
    public final Button btnClose;

    @NonNull
    public final ConstraintLayout clContainer;

    @NonNull
    public final DotsIndicator dotsIndicator;

    @NonNull
    public final ViewPager zoomPager;

    protected ActivityImageZoomBinding(Object bindingComponent, View root,
            Button btnClose, ConstraintLayout clContainer, DotsIndicator dotsIndicator, ViewPager zoomPager) {
        super(bindingComponent, root);
        this.btnClose = btnClose;
        this.clContainer = clContainer;
        this.dotsIndicator = dotsIndicator;
        this.zoomPager = zoomPager;
    }
}
