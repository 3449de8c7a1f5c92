/*
 * Binds the gallery item layout to its views. The static table gives four child ids slots 1 to 4,
 * and mapBindings fills a five-slot array from the inflated root. The private constructor casts
 * each slot to its field's type. Unlike the dialog binding, slot 0 (the root) is kept as the
 * container field, so the root must be a LinearLayout or the cast throws.
 */
package com.syvorio.woongjinbooks.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.syvorio.woongjinbooks.R;

public class ItemCustomGalleryBindingImpl extends ItemCustomGalleryBinding {
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background, 1);
        sViewsWithIds.put(R.id.img_gallery, 2);
        sViewsWithIds.put(R.id.tv_number_selected, 3);
        sViewsWithIds.put(R.id.tv_video_duration, 4);
    }

    public ItemCustomGalleryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 counts the root in slot 0 plus the four ids in the table. Another id in the table
        // needs this count raised.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ItemCustomGalleryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,
                (android.view.View) bindings[1],
                (android.widget.LinearLayout) bindings[0],
                (android.widget.ImageView) bindings[2],
                (android.widget.TextView) bindings[3],
                (android.widget.TextView) bindings[4]);
        // Same order as the dialog binding: clear the root's tag, store this binding on it, then
        // schedule the first rebind.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
