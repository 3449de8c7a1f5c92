/*
 * Holds the five views of the gallery item as final public fields. The protected constructor sets
 * them once, after the Impl subclass has found the views. LayoutBinding supplies the pending-flag
 * and rebind behaviour.
 */
package com.syvorio.woongjinbooks.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/** Binding for R.layout.item_custom_gallery, as the data binding compiler would generate it. */
public abstract class ItemCustomGalleryBinding extends LayoutBinding {
    @NonNull
    public final View background;

    /**
     * The item's root view: the Impl fills this from slot 0 of its mapped bindings, not from an
     * id.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ImageView imgGallery;

    @NonNull
    public final TextView tvNumberSelected;

    @NonNull
    public final TextView tvVideoDuration;

    protected ItemCustomGalleryBinding(Object bindingComponent, View root,
            View background, LinearLayout container, ImageView imgGallery, TextView tvNumberSelected, TextView tvVideoDuration) {
        super(bindingComponent, root);
        this.background = background;
        this.container = container;
        this.imgGallery = imgGallery;
        this.tvNumberSelected = tvNumberSelected;
        this.tvVideoDuration = tvVideoDuration;
    }
}
