package app.inappmessage.factory;

import android.view.LayoutInflater;

import dagger.internal.Factory;

import app.view.BannerMessageView;

import io.zalvitra.message.inappmessage.model.InAppMessage;

import javax.inject.Provider;

/**
 * Builds BannerMessageView instances, whatever the class name suggests, from an injected inflater
 * and message.
 */
public class ImageMessageViewFactory implements Factory<BannerMessageView> {

    public final Provider<LayoutInflater> inflaterProvider;

    public final Provider<InAppMessage> messageProvider;

    public ImageMessageViewFactory(Provider<LayoutInflater> inflaterProvider, Provider<InAppMessage> messageProvider) {
        this.inflaterProvider = inflaterProvider;
        this.messageProvider = messageProvider;
    }

    @Override
    public BannerMessageView get() {
        // Each call gets fresh values from both providers and builds a new view; the view takes
        // the message first, then the inflater.
        BannerMessageView bannerMessageView = new BannerMessageView(messageProvider.get(), inflaterProvider.get());
        return bannerMessageView;
    }

    public static Factory<BannerMessageView> create(Provider<LayoutInflater> inflaterProvider, Provider<InAppMessage> messageProvider) {
        return new ImageMessageViewFactory(inflaterProvider, messageProvider);
    }
}
