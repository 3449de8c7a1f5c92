package com.syvorio.woongjinbooks.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.syvorio.woongjinbooks.R;
import com.syvorio.woongjinbooks.view.gallery.CustomGalleryActivity;

public class ActivityCustomGalleryBindingImpl extends ActivityCustomGalleryBinding {
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_close, 1);
        sViewsWithIds.put(R.id.btn_finish, 2);
        sViewsWithIds.put(R.id.ll_container, 3);
        sViewsWithIds.put(R.id.rv_image, 4);
    }

    public ActivityCustomGalleryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ActivityCustomGalleryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,
                (android.widget.Button) bindings[1],
                (android.widget.Button) bindings[2],
                (android.widget.LinearLayout) bindings[3],
                (androidx.recyclerview.widget.RecyclerView) bindings[4]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setActivity(@Nullable CustomGalleryActivity activity) {
        this.mActivity = activity;
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        super.executeBindings();
        // btn_close and btn_finish call activity.onClick, as android:onClick="@{activity::onClick}" would.
        CustomGalleryActivity activity = mActivity;
        View.OnClickListener onClick = activity == null ? null : activity::onClick;
        btnClose.setOnClickListener(onClick);
        btnFinish.setOnClickListener(onClick);
    }
}
