/*
 * Builds the sticky message that shows only body text and a close image. For a STICKY_DEFAULT
 * message, createLayout applies the background color, close image and body text. It makes the body
 * the positive click target and the close image the negative one, and rounds the card when asked.
 * For every type it then wires the parent click handler on the root and returns the layout
 * listener.
 */
package app.view;

import app.net.requests.CryptoUtils;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.inapp.core.display.layout.click.LayoutClickHandler;

import io.zalvitra.message.R;
import io.zalvitra.message.inappmessage.ButtonType;
import io.zalvitra.message.inappmessage.MessageType;
import io.zalvitra.message.inappmessage.layout.ZalvitraLinearLayout;
import io.zalvitra.message.inappmessage.model.InAppMessage;

import java.util.Map;

import javax.inject.Inject;

public class ImageMessageView extends MessageView {

    public ZalvitraLinearLayout rootLayout;
    public LinearLayout containerLayout;
    public ImageView closeImage;
    public TextView bodyText;
    public CardView cardContainer;

    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public View.OnClickListener clickListener;

    /**
     * Set only while building a STICKY_DEFAULT layout; it stays null for other types.
     */
    public DisplayMetrics displayMetrics = null;

    @Inject
    public ImageMessageView(InAppMessage message, LayoutInflater inflater) {
        super(message, inflater);
        layoutListener = new RemoveLayoutListener();
    }

    @Override
    public ViewTreeObserver.OnGlobalLayoutListener createLayout(Map<ButtonType, View.OnClickListener> listeners, View.OnClickListener parentListener) {
        @SuppressLint("InflateParams")
        View layout = inflater.inflate(R.layout.sticky_default, null);
        rootLayout = layout.findViewById(R.id.layoutRoot);
        containerLayout = layout.findViewById(R.id.layoutContainer);
        cardContainer = layout.findViewById(R.id.cardContainer);
        bodyText = layout.findViewById(R.id.txtStickyBody);
        closeImage = layout.findViewById(R.id.imgClose);

        if (message.getMessageType().equals(MessageType.STICKY_DEFAULT)) {
            displayMetrics = layout.getResources().getDisplayMetrics();

            String backgroundColor = message.getBackgroundColor();
            // An empty color leaves the inflated background; an unparseable one makes
            // Color.parseColor throw IllegalArgumentException.
            if (!CryptoUtils.isEmpty(backgroundColor)) {
                containerLayout.setBackgroundColor(Color.parseColor(backgroundColor));
            }

            loadImage(closeImage, message.getCloseUrl());
            bindText(bodyText, message.getBody());

            // The body text doubles as the positive target, so with no POSITIVE listener the whole
            // body is hidden.
            bindClickListener(bodyText, listeners.get(ButtonType.POSITIVE));
            bindClickListener(closeImage, listeners.get(ButtonType.NEGATIVE));

            if (message.getIsRound() == 1) {
                // The 10 dp radius is converted with the screen density: at density 2.0 it becomes
                // 20 px, and at 3.0 it becomes 30 px. Only the value 1 triggers it.
                cardContainer.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics));
            }
        }

        clickListener = parentListener;
        // Set for every message type, including those the STICKY_DEFAULT block skipped.
        rootLayout.clickHandler = new LayoutClickHandler(rootLayout, parentListener);

        return layoutListener;
    }

    @Override
    public ViewGroup getRootView() {
        return rootLayout;
    }

    // Detaches itself after the first layout pass.
    public class RemoveLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

        @Override
        public void onGlobalLayout() {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
