/*
 * Keeps one flag word that says whether a rebind is pending, read and written only under the
 * instance lock. invalidateAll marks work and calls requestRebind; executeBindings clears the
 * word; hasPendingBindings reports it. setVariable accepts every id, and onFieldChange ignores
 * every observable change.
 */
package com.syvorio.woongjinbooks.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the app's bindings: a rebind clears the pending flag, and a binding whose layout declares a
 * variable (activity_custom_gallery) adds its own work to executeBindings.
 */
public abstract class LayoutBinding extends ViewDataBinding {
    /**
     * All ones at the start, so a new binding reports pending work before its first invalidateAll
     * or executeBindings.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    protected LayoutBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value means pending; only 0 means bound.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id without storing the variable.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is tracked, so a field change never causes a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
