package app.inapp.core.display.layout.click;

import android.view.View;

/**
 * Forwards a click on a layout to its listener; a null listener ignores it.
 */
public class LayoutClickHandler implements View.OnClickListener {

    public final View layout;
    public final View.OnClickListener listener;

    public LayoutClickHandler(View layout, View.OnClickListener listener) {
        this.layout = layout;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(layout);
        }
    }
}
