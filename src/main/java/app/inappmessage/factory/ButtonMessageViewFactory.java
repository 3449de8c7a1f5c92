/*
 * Dagger factory that builds a new ButtonMessageView each time get() is called, using the
 * InAppMessage and LayoutInflater from the two providers it holds.
 */
package app.inappmessage.factory;

import android.view.LayoutInflater;

import dagger.internal.Factory;

import app.view.ButtonMessageView;

import io.zalvitra.message.inappmessage.model.InAppMessage;

import javax.inject.Provider;

public class ButtonMessageViewFactory implements Factory<ButtonMessageView> {

    public final Provider<LayoutInflater> inflaterProvider;

    public final Provider<InAppMessage> messageProvider;

    public ButtonMessageViewFactory(Provider<LayoutInflater> inflaterProvider, Provider<InAppMessage> messageProvider) {
        this.inflaterProvider = inflaterProvider;
        this.messageProvider = messageProvider;
    }

    /**
     * Nothing is cached: each call asks both providers again. Java evaluates arguments left to
     * right, so the message is fetched before the inflater, matching the view constructor's
     * parameter order.
     */
    @Override
    public ButtonMessageView get() {
        return new ButtonMessageView(messageProvider.get(), inflaterProvider.get());
    }

    public static Factory<ButtonMessageView> create(Provider<LayoutInflater> inflaterProvider, Provider<InAppMessage> messageProvider) {
        return new ButtonMessageViewFactory(inflaterProvider, messageProvider);
    }
}
