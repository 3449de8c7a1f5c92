/*
 * Builds the dependency graph for one in-app message. LoaderBuilder takes a LoadRequest, and
 * build() creates the loader. initialize() then chains factories from that request to an inflater
 * and a message provider, and from those to one view provider per message layout. Nothing is
 * created until a provider's get() is first called.
 */
package app.di;

import android.view.LayoutInflater;

import app.inapp.core.display.component.InAppComponent;
import app.di.provider.InAppMessageFactory;
import app.di.provider.LayoutInflaterFactory;
import app.view.BannerMessageView;
import app.view.ButtonMessageView;
import app.view.ImageMessageView;
import app.inappmessage.factory.ButtonMessageViewFactory;
import app.inappmessage.factory.BannerMessageViewFactory;
import app.inappmessage.factory.ImageMessageViewFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.zalvitra.message.inappmessage.model.InAppMessage;

import javax.inject.Provider;

public class MessageLoader implements InAppComponent {

    public Provider<LayoutInflater> inflaterProvider;
    public Provider<InAppMessage> messageProvider;

    public Provider<BannerMessageView> popupViewProvider;
    public Provider<ImageMessageView> stickyDefaultViewProvider;
    public Provider<ButtonMessageView> stickyButtonViewProvider;

    public MessageLoader(LoaderBuilder builder) {
        initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final LoaderBuilder builder) {
        // DoubleCheck memoizes, so one loader inflates every view with a single LayoutInflater.
        // The message provider is left unmemoized because its factory returns the request's
        // message field on each call.
        this.inflaterProvider = DoubleCheck.provider(LayoutInflaterFactory.create(builder.module));
        this.messageProvider = InAppMessageFactory.create(builder.module);

        // These are memoized as well, so one loader hands back the same view instance on every
        // get().
        this.popupViewProvider = DoubleCheck.provider(BannerMessageViewFactory.create(inflaterProvider, messageProvider));
        this.stickyDefaultViewProvider = DoubleCheck.provider(ImageMessageViewFactory.create(inflaterProvider, messageProvider));
        this.stickyButtonViewProvider = DoubleCheck.provider(ButtonMessageViewFactory.create(inflaterProvider, messageProvider));
    }


    public static final class LoaderBuilder {
        public LoadRequest module;

        public InAppComponent build() {
            // setModule must be called first, so a missing request fails here rather than later
            // inside a factory.
            if (module == null) {
                throw new IllegalStateException(LoadRequest.class.getCanonicalName() + " must be set");
            }
            return new MessageLoader(this);
        }

        public LoaderBuilder setModule(LoadRequest module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }

}
