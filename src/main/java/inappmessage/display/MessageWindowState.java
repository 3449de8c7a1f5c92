/*
 * Holds the MessageView currently attached as a window. isShowing is true only while a view is
 * held and its root view reports isShown, so a held view that is hidden or detached counts as not
 * showing.
 */
package inappmessage.display;

import app.view.MessageView;

import io.zalvitra.message.utils.LoggerUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Tracks what we are currently presenting. */
@Singleton
public class MessageWindowState {
    public MessageView messageView;
    public static final String TAG = LoggerUtils.getTag(MessageWindowState.class);

    @Inject
    public MessageWindowState() {
    }

    public boolean isShowing() {
        if (messageView == null){
            return false;
        }
        return messageView.getRootView().isShown();
    }
}
