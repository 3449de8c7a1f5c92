package app.inappmessage.factory;

import android.view.LayoutInflater;

import dagger.internal.Factory;

import app.view.ImageMessageView;

import io.zalvitra.message.inappmessage.model.InAppMessage;

import javax.inject.Provider;

/**
 * Builds ImageMessageView instances, whatever the class name suggests, from the same two
 * providers.
 */
public class TextMessageViewFactory implements Factory<ImageMessageView> {

    public final Provider<LayoutInflater> inflaterProvider;

    public final Provider<InAppMessage> messageProvider;
    public TextMessageViewFactory(Provider<LayoutInflater> inflaterProvider, Provider<InAppMessage> messageProvider) {
        this.inflaterProvider = inflaterProvider;
        this.messageProvider = messageProvider;
    }

    @Override
    public ImageMessageView get() {
        // A new view on every call, message first and inflater second, each read from its provider
        // at call time.
        ImageMessageView imageMessageView = new ImageMessageView(messageProvider.get(), inflaterProvider.get());
        return imageMessageView;
    }

    public static Factory<ImageMessageView> create(Provider<LayoutInflater> inflaterProvider, Provider<InAppMessage> messageProvider) {
        return new TextMessageViewFactory(inflaterProvider, messageProvider);
    }

}
