/*
 * Provides the typed binding for the item_image_zoom layout. It exposes the layout's PhotoView as
 * a field and offers static factories that either inflate the layout or bind an existing view.
 * Each non-deprecated factory passes DataBindingUtil's default component to its deprecated
 * overload, which does the work through ViewDataBinding.
 */
package com.syvorio.woongjinbooks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.chrisbanes.photoview.PhotoView;
import com.syvorio.woongjinbooks.R;

public abstract class ItemImageZoomBinding extends ViewDataBinding {
  @NonNull
  public final PhotoView vPhoto;

  protected ItemImageZoomBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PhotoView vPhoto) {
    super(_bindingComponent, _root, _localFieldCount);
    this.vPhoto = vPhoto;
  }

  @NonNull
  public static ItemImageZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemImageZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflation always uses the fixed item_image_zoom layout id, so this factory cannot produce a
    // binding for any other layout.
    return ViewDataBinding.<ItemImageZoomBinding>inflateInternal(inflater, R.layout.item_image_zoom, root, attachToRoot, component);
  }

  @NonNull
  public static ItemImageZoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemImageZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the inflated root gets no layout params from a
    // container and is not attached anywhere.
    return ViewDataBinding.<ItemImageZoomBinding>inflateInternal(inflater, R.layout.item_image_zoom, null, false, component);
  }

  public static ItemImageZoomBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemImageZoomBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from item_image_zoom, because the lookup is keyed by
    // that layout id.
    return (ItemImageZoomBinding)bind(component, view, R.layout.item_image_zoom);
  }
}
