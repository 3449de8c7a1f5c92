/*
 * Supplies the request's message to the view factories, reading the field at each get() rather
 * than at construction.
 */
package app.di.provider;

import app.di.LoadRequest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.zalvitra.message.inappmessage.model.InAppMessage;

public class InAppMessageFactory implements Factory<InAppMessage> {

    public final LoadRequest module;

    public InAppMessageFactory(LoadRequest module) {
        this.module = module;
    }

    public static Factory<InAppMessage> create(LoadRequest module) {
        return new InAppMessageFactory(module);
    }

    @Override
    public InAppMessage get() {
        // A request with a null message throws NullPointerException here, on first use rather than
        // when the loader is built.
        return Preconditions.checkNotNull(
                module.message, "Cannot return null from a non-@Nullable @Provides method");
    }
}
