/*
 * Builds the popup-image message layout. createLayout inflates it, and for a POPUP message fills
 * the content and close images and their click targets. It then attaches the parent click handler
 * to the root and returns a global-layout listener for the caller to register. getRootView returns
 * null until createLayout has run.
 */
package app.view;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import app.inapp.core.display.layout.click.LayoutClickHandler;

import io.zalvitra.message.R;
import io.zalvitra.message.inappmessage.ButtonType;
import io.zalvitra.message.inappmessage.MessageType;
import io.zalvitra.message.inappmessage.layout.ZalvitraLinearLayout;
import io.zalvitra.message.inappmessage.model.InAppMessage;

import java.util.Map;

import javax.inject.Inject;

public class BannerMessageView extends MessageView {

    public ZalvitraLinearLayout rootLayout;
    public ImageView contentImage;
    public ImageView closeImage;
    public CardView cardContainer;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public View.OnClickListener clickListener;

    @Inject
    public BannerMessageView(InAppMessage message, LayoutInflater inflater) {
        super(message, inflater);
        layoutListener = new RemoveLayoutListener();
    }

    @Override
    public ViewTreeObserver.OnGlobalLayoutListener createLayout(Map<ButtonType, View.OnClickListener> listeners, View.OnClickListener parentListener) {
        @SuppressLint("InflateParams")
        View layout = inflater.inflate(R.layout.popup_image, null);
        rootLayout = layout.findViewById(R.id.layoutRoot);
        cardContainer = layout.findViewById(R.id.cardContainer);
        contentImage = layout.findViewById(R.id.imgPopupContents);
        closeImage = layout.findViewById(R.id.imgClose);

        // Other message types keep the layout as inflated, but still get the root click handler
        // below.
        if (message.getMessageType().equals(MessageType.POPUP)) {
            loadImage(contentImage, message.getImgUrl());
            loadImage(closeImage, message.getCloseUrl());
            // A missing POSITIVE or NEGATIVE entry in the map hides that image instead of leaving
            // it clickable.
            bindClickListener(contentImage, listeners.get(ButtonType.POSITIVE));
            bindClickListener(closeImage, listeners.get(ButtonType.NEGATIVE));

            // Only the value 1 rounds the card; any other value keeps its inflated corner radius.
            if(message.getIsRound() == 1) {
                cardContainer.setRadius(cardContainer.getResources().getDimension(R.dimen.round_10));
            }
        }

        clickListener = parentListener;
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
