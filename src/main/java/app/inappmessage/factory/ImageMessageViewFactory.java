/*
 * Dagger factory for ImageMessageView, built the same way as the button variant. It keeps a
 * LayoutInflater provider and an InAppMessage provider and creates a view from them on demand.
 */
package app.inappmessage.factory;

import android.view.LayoutInflater;

import dagger.internal.Factory;

import app.view.ImageMessageView;

import io.zalvitra.message.inappmessage.model.InAppMessage;

import javax.inject.Provider;

/**
 * Builds ImageMessageView instances from the same two providers.
 */
public class ImageMessageViewFactory implements Factory<ImageMessageView> {

    public final Provider<LayoutInflater> inflaterProvider;

    public final Provider<InAppMessage> messageProvider;
    public ImageMessageViewFactory(Provider<LayoutInflater> inflaterProvider, Provider<InAppMessage> messageProvider) {
        this.inflaterProvider = inflaterProvider;
        this.messageProvider = messageProvider;
    }

    /**
     * Each call draws a fresh message and inflater and returns a new view. The message is the
     * first constructor argument, even though the factory receives the inflater provider first.
     */
    @Override
    public ImageMessageView get() {
        return new ImageMessageView(messageProvider.get(), inflaterProvider.get());
    }

    /**
     * Static entry point equivalent to the constructor, returned as the Factory interface type.
     */
    public static Factory<ImageMessageView> create(Provider<LayoutInflater> inflaterProvider, Provider<InAppMessage> messageProvider) {
        return new ImageMessageViewFactory(inflaterProvider, messageProvider);
    }

}
