package app.di.provider;

import android.view.LayoutInflater;

import app.di.LoadRequest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public class LayoutInflaterFactory implements Factory<LayoutInflater> {

    public final LoadRequest module;

    public LayoutInflaterFactory(LoadRequest module) {
        this.module = module;
    }

    public static Factory<LayoutInflater> create(LoadRequest module) {
        return new LayoutInflaterFactory(module);
    }

    @Override
    public LayoutInflater get() {
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE. A null context in the
        // request throws before the null check is reached.
        return Preconditions.checkNotNull(
                (LayoutInflater) module.context.getSystemService("layout_inflater"),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
