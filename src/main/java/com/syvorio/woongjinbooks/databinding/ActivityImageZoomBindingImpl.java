package com.syvorio.woongjinbooks.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.syvorio.woongjinbooks.R;

public class ActivityImageZoomBindingImpl extends ActivityImageZoomBinding {
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_close, 1);
        sViewsWithIds.put(R.id.cl_container, 2);
        sViewsWithIds.put(R.id.dots_indicator, 3);
        sViewsWithIds.put(R.id.zoom_pager, 4);
    }

    public ActivityImageZoomBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ActivityImageZoomBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,
                (android.widget.Button) bindings[1],
                (androidx.constraintlayout.widget.ConstraintLayout) bindings[2],
                (com.tbuonomo.viewpagerdotsindicator.DotsIndicator) bindings[3],
                (androidx.viewpager.widget.ViewPager) bindings[4]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
