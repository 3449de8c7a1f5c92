package com.syvorio.woongjinbooks.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.syvorio.woongjinbooks.view.gallery.CustomGalleryActivity;

/** Binding for R.layout.activity_custom_gallery, as the data binding compiler would generate it. */
public abstract class ActivityCustomGalleryBinding extends LayoutBinding {
    @NonNull
    public final Button btnClose;

    @NonNull
    public final Button btnFinish;

    @NonNull
    public final LinearLayout llContainer;

    @NonNull
    public final RecyclerView rvImage;

    @Nullable
    protected CustomGalleryActivity mActivity;

    protected ActivityCustomGalleryBinding(Object bindingComponent, View root,
            Button btnClose, Button btnFinish, LinearLayout llContainer, RecyclerView rvImage) {
        super(bindingComponent, root);
        this.btnClose = btnClose;
        this.btnFinish = btnFinish;
        this.llContainer = llContainer;
        this.rvImage = rvImage;
    }

    public abstract void setActivity(@Nullable CustomGalleryActivity activity);

    @Nullable
    public CustomGalleryActivity getActivity() {
        return mActivity;
    }
}
