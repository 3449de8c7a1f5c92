package app.inappmessage.factory;

import android.view.LayoutInflater;

import dagger.internal.Factory;

import app.view.BannerMessageView;

import io.zalvitra.message.inappmessage.model.InAppMessage;

import javax.inject.Provider;

/**
 * Builds BannerMessageView instances from an injected inflater and message.
 */
public class BannerMessageViewFactory implements Factory<BannerMessageView> {

    public final Provider<LayoutInflater> inflaterProvider;

    public final Provider<InAppMessage> messageProvider;

    public BannerMessageViewFactory(Provider<LayoutInflater> inflaterProvider, Provider<InAppMessage> messageProvider) {
        this.inflaterProvider = inflaterProvider;
        this.messageProvider = messageProvider;
    }

    @Override
    public BannerMessageView get() {
        // Each call gets fresh values from both providers and builds a new view; the view takes
        // the message first, then the inflater.
        return new BannerMessageView(messageProvider.get(), inflaterProvider.get());
    }

    public static Factory<BannerMessageView> create(Provider<LayoutInflater> inflaterProvider, Provider<InAppMessage> messageProvider) {
        return new BannerMessageViewFactory(inflaterProvider, messageProvider);
    }
}
