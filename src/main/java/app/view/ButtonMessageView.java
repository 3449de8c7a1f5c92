/*
 * Builds the sticky message with a thumbnail, title, body, one action button and a close image.
 * createLayout inflates the layout. For a STICKY_BUTTON message it then applies the background
 * color, images and texts, the positive button's text, colors and style, the click listeners and
 * optional rounded corners. Finally it wires the parent click handler on the root and returns the
 * self-removing layout listener. getRootView is null until createLayout runs.
 */
package app.view;

import app.net.requests.CryptoUtils;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.inapp.core.display.layout.click.LayoutClickHandler;

import io.zalvitra.message.R;
import io.zalvitra.message.inappmessage.ButtonType;
import io.zalvitra.message.inappmessage.MessageType;
import io.zalvitra.message.inappmessage.layout.ZalvitraImageView;
import io.zalvitra.message.inappmessage.layout.ZalvitraLinearLayout;
import io.zalvitra.message.inappmessage.model.InAppMessage;
import io.zalvitra.message.inappmessage.model.MessageButton;

import java.util.Map;

import javax.inject.Inject;

public class ButtonMessageView extends MessageView {

    public ZalvitraLinearLayout rootLayout;
    public LinearLayout containerLayout;
    public ImageView closeImage;
    public TextView titleText;
    public TextView bodyText;
    public ZalvitraImageView thumbnail;
    public Button actionButton;
    public CardView cardContainer;
    public CardView buttonCard;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public View.OnClickListener clickListener;

    @Inject
    public ButtonMessageView(InAppMessage message, LayoutInflater inflater) {
        super(message, inflater);
        layoutListener = new RemoveLayoutListener();
    }

    @Override
    public ViewTreeObserver.OnGlobalLayoutListener createLayout(Map<ButtonType, View.OnClickListener> listeners, View.OnClickListener parentListener) {
        @SuppressLint("InflateParams")
        View layout = inflater.inflate(R.layout.sticky_button, null);
        rootLayout = layout.findViewById(R.id.layoutRoot);
        containerLayout = layout.findViewById(R.id.layoutContainer);
        cardContainer = layout.findViewById(R.id.cardContainer);
        buttonCard = layout.findViewById(R.id.cardButton);
        thumbnail = layout.findViewById(R.id.imgThumbnail);
        actionButton = layout.findViewById(R.id.btnEventAction);
        titleText = layout.findViewById(R.id.txtStickyTitle);
        bodyText = layout.findViewById(R.id.txtStickyBody);
        closeImage = layout.findViewById(R.id.imgClose);

        if(message.getMessageType().equals(MessageType.STICKY_BUTTON)) {
            String backgroundColor = message.getBackgroundColor();
            // An empty value keeps the inflated background. Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse, so a bad color aborts
            // createLayout.
            if (!CryptoUtils.isEmpty(backgroundColor)) {
                containerLayout.setBackgroundColor(Color.parseColor(backgroundColor));
            }

            loadImage(thumbnail, message.getImgUrl());
            loadImage(closeImage, message.getCloseUrl());
            // bindText calls getters on its argument, so the title and body must be non-null for
            // this message type.
            bindText(titleText, message.getTitle());
            bindText(bodyText, message.getBody());

            MessageButton positiveButton = message.getPositiveButton();
            View.OnClickListener positiveClickListener = listeners.get(ButtonType.POSITIVE);

            if (positiveButton != null) {
                // The positive listener is bound only when the button has text. With empty text or
                // no positive button, the action button keeps its inflated text and visibility and
                // gets no listener here.
                if (!CryptoUtils.isEmpty(positiveButton.getText())) {
                    actionButton.setText(positiveButton.getText());
                    bindClickListener(actionButton, positiveClickListener);
                }

                if (!CryptoUtils.isEmpty(positiveButton.getTextColor())) {
                    actionButton.setTextColor(Color.parseColor(positiveButton.getTextColor()));
                }

                if (!CryptoUtils.isEmpty(positiveButton.getBackgroundColor())) {
                    buttonCard.setCardBackgroundColor(Color.parseColor(positiveButton.getBackgroundColor()));
                }

                // A style above zero is applied over the current typeface; for example 1 is
                // Typeface.BOLD and 3 is BOLD_ITALIC. Null or 0 leaves the typeface as inflated.
                if (positiveButton.getTextStyle() != null && positiveButton.getTextStyle() > 0) {
                    Typeface typeface = actionButton.getTypeface();
                    actionButton.setTypeface(typeface, positiveButton.getTextStyle());
                }
            }

            // The close image is bound whether or not a positive button exists, and hides itself
            // when the map has no NEGATIVE listener.
            bindClickListener(closeImage, listeners.get(ButtonType.NEGATIVE));

            // Exactly 1 rounds three surfaces with separate dimens: the card, the button card and
            // the thumbnail corners. getDimension returns pixel values scaled for the current
            // density.
            if(message.getIsRound() == 1) {
                cardContainer.setRadius(cardContainer.getResources().getDimension(R.dimen.round_10));
                buttonCard.setRadius(buttonCard.getResources().getDimension(R.dimen.round_4));
                thumbnail.setCornersRadiusPx(buttonCard.getResources().getDimension(R.dimen.round_5));
            }
        }

        // This runs for every message type, so the root stays clickable even when the
        // STICKY_BUTTON block was skipped.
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
