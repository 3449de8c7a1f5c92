/*
 * Supplies the system LayoutInflater for the request's context. The context is read at each get(),
 * and the loader memoizes the result so one inflater serves all views.
 */
package app.di.provider;

import android.content.Context;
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

    /**
     * A system service lookup that returns null is turned into a NullPointerException carrying the
     * message below.
     */
    @Override
    public LayoutInflater get() {
        // A null context in the request throws before the null check is reached.
        return Preconditions.checkNotNull(
                (LayoutInflater) module.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
