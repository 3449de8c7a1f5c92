/*
 * A LinearLayout that sends clicks to a LayoutClickHandler. onTouchEvent turns an ACTION_UP on an
 * empty area, one not covered by a visible child, into performClick. performClick runs the normal
 * listener first and then the handler. With no handler set, touches and clicks behave as in a
 * plain LinearLayout.
 */
package io.zalvitra.message.inappmessage.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.inapp.core.display.layout.click.LayoutClickHandler;

/**
 * Root of an in-app message. A click on it, or a touch on its own area outside its child views,
 * goes to clickHandler.
 */
public class ZalvitraLinearLayout extends LinearLayout {

    public LayoutClickHandler clickHandler;

    public ZalvitraLinearLayout(Context context) {
        super(context);
    }

    public ZalvitraLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZalvitraLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the content go the usual way.
        if (clickHandler == null || isOnContent(event.getX(), event.getY())) {
            // Without a handler, or on a child's area, the touch gets the usual LinearLayout
            // handling.
            return super.onTouchEvent(event);
        }
        // Every event of an empty-area touch is consumed, so the layout receives the gesture
        // through to its end. Only the up fires a click: a down followed by an up gives one click.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // super runs first, so a listener set with setOnClickListener and the accessibility event
        // still fire before the handler.
        boolean handled = super.performClick();
        if (clickHandler == null) {
            return handled;
        }
        clickHandler.onClick(this);
        // With a handler the click always counts as handled, whatever super returned.
        return true;
    }

    /**
     * Child bounds and the event's x and y are both in this layout's coordinates, so they compare
     * directly; right and bottom are exclusive. An invisible or gone child never counts, so its
     * area is empty space.
     */
    private boolean isOnContent(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE
                    && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return true;
            }
        }
        return false;
    }
}
