package com.syvorio.woongjinbooks;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syvorio.woongjinbooks.databinding.ActivityActSubCloseWebViewBindingImpl;
import com.syvorio.woongjinbooks.databinding.ActivityCustomGalleryBindingImpl;
import com.syvorio.woongjinbooks.databinding.ActivityImageZoomBindingImpl;
import com.syvorio.woongjinbooks.databinding.ActivityIntroBindingImpl;
import com.syvorio.woongjinbooks.databinding.ActivityMainBindingImpl;
import com.syvorio.woongjinbooks.databinding.DialogDefaultBindingImpl;
import com.syvorio.woongjinbooks.databinding.DialogLoadingBindingImpl;
import com.syvorio.woongjinbooks.databinding.DialogNewDefaultBindingImpl;
import com.syvorio.woongjinbooks.databinding.ItemCustomGalleryBindingImpl;
import com.syvorio.woongjinbooks.databinding.ItemImageZoomBindingImpl;

import java.util.Collections;
import java.util.List;

/** The app module's mapper, as the data binding compiler would generate it. */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String[] TAGS = {
            "layout/activity_act_sub_close_web_view_0", "layout/activity_custom_gallery_0",
            "layout/activity_image_zoom_0", "layout/activity_intro_0", "layout/activity_main_0",
            "layout/dialog_default_0", "layout/dialog_loading_0", "layout/dialog_new_default_0",
            "layout/item_custom_gallery_0", "layout/item_image_zoom_0"};

    private static int[] layouts() {
        return new int[] {
                R.layout.activity_act_sub_close_web_view, R.layout.activity_custom_gallery,
                R.layout.activity_image_zoom, R.layout.activity_intro, R.layout.activity_main,
                R.layout.dialog_default, R.layout.dialog_loading, R.layout.dialog_new_default,
                R.layout.item_custom_gallery, R.layout.item_image_zoom};
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int[] layouts = layouts();
        for (int i = 0; i < layouts.length; i++) {
            if (layouts[i] != layoutId) continue;
            Object tag = view.getTag();
            if (tag == null) throw new RuntimeException("view must have a tag");
            if (!TAGS[i].equals(tag)) {
                throw new IllegalArgumentException("The tag for " + TAGS[i] + " is invalid. Received: " + tag);
            }
            switch (i) {
                case 0: return new ActivityActSubCloseWebViewBindingImpl(component, view);
                case 1: return new ActivityCustomGalleryBindingImpl(component, view);
                case 2: return new ActivityImageZoomBindingImpl(component, view);
                case 3: return new ActivityIntroBindingImpl(component, view);
                case 4: return new ActivityMainBindingImpl(component, view);
                case 5: return new DialogDefaultBindingImpl(component, view);
                case 6: return new DialogLoadingBindingImpl(component, view);
                case 7: return new DialogNewDefaultBindingImpl(component, view);
                case 8: return new ItemCustomGalleryBindingImpl(component, view);
                default: return new ItemImageZoomBindingImpl(component, view);
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(tag)) return layouts()[i];
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return localId == 0 ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
