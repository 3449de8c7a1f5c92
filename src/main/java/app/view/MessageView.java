/*
 * Base for the message layouts. It holds the message and inflater given at construction and offers
 * helpers that subclasses use inside createLayout: loading images with Glide, showing or hiding
 * click targets, and styling text from a MessageText. Subclasses return their root from
 * getRootView once createLayout has set it.
 */
package app.view;

import app.net.requests.CryptoUtils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.zalvitra.message.inappmessage.ButtonType;
import io.zalvitra.message.inappmessage.model.InAppMessage;
import io.zalvitra.message.inappmessage.model.MessageText;

import java.util.Map;

public abstract class MessageView {

    public final InAppMessage message;
    public final LayoutInflater inflater;

    public MessageView(InAppMessage message, LayoutInflater inflater) {
        this.message = message;
        this.inflater = inflater;
    }

    public abstract ViewGroup getRootView();

    public abstract ViewTreeObserver.OnGlobalLayoutListener createLayout(Map<ButtonType, View.OnClickListener> listeners, View.OnClickListener parentListener);

    public void loadImage(ImageView view, String url) {
        // An empty URL leaves the view's current drawable; otherwise Glide loads asynchronously,
        // tied to the view's context lifecycle.
        if (!CryptoUtils.isEmpty(url)) {
            Glide.with(view.getContext()).load(url).into(view);
        }
    }

    // Shows the view with the listener attached, or hides it when there is no listener.
    public void bindClickListener(View v, View.OnClickListener listener) {
        if (listener == null) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(listener);
        }
    }

    public void bindText(TextView v, MessageText text) {

        // text must be non-null. Each attribute is applied only when present, so empty fields keep
        // the inflated values.
        if (!CryptoUtils.isEmpty(text.getText())) {
            v.setText(text.getText());
        }

        if (!CryptoUtils.isEmpty(text.getTextColor())) {
            v.setTextColor(Color.parseColor(text.getTextColor()));
        }

        if (text.getTextStyle() != null && text.getTextStyle() > 0) {
            Typeface typeface = v.getTypeface();
            v.setTypeface(typeface, text.getTextStyle());
        }

        // The configured gravity is always combined with vertical centering.
        if (text.getGravity() != null && text.getGravity() > 0) {
            // For example, a gravity of 1 (CENTER_HORIZONTAL) becomes 1 | 16 = 17, which is
            // Gravity.CENTER.
            v.setGravity(Gravity.CENTER_VERTICAL | text.getGravity());
        }
    }
}
