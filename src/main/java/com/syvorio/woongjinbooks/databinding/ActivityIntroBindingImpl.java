package com.syvorio.woongjinbooks.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.syvorio.woongjinbooks.R;

public class ActivityIntroBindingImpl extends ActivityIntroBinding {
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnPermGuideOk, 1);
        sViewsWithIds.put(R.id.imgIntro, 2);
        sViewsWithIds.put(R.id.layoutDefault, 3);
        sViewsWithIds.put(R.id.layoutPermGuide, 4);
    }

    public ActivityIntroBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ActivityIntroBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,
                (android.widget.Button) bindings[1],
                (androidx.constraintlayout.widget.ConstraintLayout) bindings[0],
                (android.widget.ImageView) bindings[2],
                (android.widget.LinearLayout) bindings[3],
                (android.widget.LinearLayout) bindings[4]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
