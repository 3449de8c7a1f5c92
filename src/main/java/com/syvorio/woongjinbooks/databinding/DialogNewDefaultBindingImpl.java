/*
 * Binds the new default dialog's layout to its four views. The static table gives each view id a
 * slot from 1 to 4. The constructor pair fills the slot array once and passes the slots, cast to
 * Button and TextView, to the superclass fields. Slot 0 holds the root and is not passed on.
 */
package com.syvorio.woongjinbooks.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.syvorio.woongjinbooks.R;

public class DialogNewDefaultBindingImpl extends DialogNewDefaultBinding {
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_negative, 1);
        sViewsWithIds.put(R.id.btn_positive, 2);
        sViewsWithIds.put(R.id.tvDesc1, 3);
        sViewsWithIds.put(R.id.tvTitle, 4);
    }

    /**
     * mapBindings walks the root once into 5 slots: the root plus the four ids below. The null
     * means there are no included layouts.
     */
    public DialogNewDefaultBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private DialogNewDefaultBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,
                (android.widget.Button) bindings[1],
                (android.widget.Button) bindings[2],
                (android.widget.TextView) bindings[3],
                (android.widget.TextView) bindings[4]);
        // Clears the tag the root carried while its views were mapped, so setRootTag can store
        // this binding there; invalidateAll then asks for the first rebind.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
