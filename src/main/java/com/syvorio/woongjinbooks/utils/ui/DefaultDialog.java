/*
 * Builds a styled message dialog with up to two buttons. Builder collects captions, title,
 * message, callback and flags; build copies them into a DefaultDialog whose constructor inflates
 * dialog_default with data binding; and onCreate lays out the content from those values. With a
 * title the dialog shows the type1 panel (title, message, and help-desk text when error is set);
 * without one it shows the type2 panel with only the message. Each visible button with a callback
 * stores a Message aimed at an internal Handler, and a click sends a copy of it, calling
 * onNegative for the left button or onPositive for the right, then dismisses unless auto-dismiss
 * is off.
 */
package com.syvorio.woongjinbooks.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.syvorio.woongjinbooks.R;
import com.syvorio.woongjinbooks.databinding.DialogDefaultBinding;

public class DefaultDialog extends Dialog {

    /**
     * Sentinel for mLinearLayoutId meaning no extra layout is inflated into the dialog.
     */
    private static final int NO_CUSTOM_LAYOUT = -1;
    private ButtonCallback mCallback;
    private ListCallback mListCallback;
    private String mLeftButtonCaption;
    private String mRightButtonCaption;
    private boolean mAutoDismiss;
    private String mTitle;
    private String mMessage;
    private boolean mError;
    private boolean mCancelable;
    private int mLinearLayoutId = NO_CUSTOM_LAYOUT;
    /**
     * Template messages built in setButton; null when the button is hidden or no callback was
     * given, in which case a click can only dismiss.
     */
    private Message mLeftButtonMessage;
    private Message mRightButtonMessage;
    private ListView mListView;
    private ListDialogAdapter mAdapter;
    private View mCustomView;
    private Handler mHandler;
    private Context context;
    private DialogDefaultBinding binding;

    /**
     * These values double as Message.what codes for ButtonHandler: LEFT_BUTTON leads to onNegative
     * and RIGHT_BUTTON to onPositive.
     */
    public static final int LEFT_BUTTON = 1;
    public static final int RIGHT_BUTTON = 2;

    /**
     * Callback interface for dialog button clicks.
     */
    public static class ButtonCallback {

        /**
         * Because these Object methods are final, a callback subclass can customise only
         * onPositive and onNegative.
         */
        @Override
        protected final Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public final boolean equals(Object o) {
            return super.equals(o);
        }

        @Override
        protected final void finalize() throws Throwable {
            super.finalize();
        }

        @Override
        public final int hashCode() {
            return super.hashCode();
        }

        @Override
        public final String toString() {
            return super.toString();
        }

        /**
         * Called when the positive action button is clicked.
         *
         * @param dialog the dialog instance.
         */
        public void onPositive(DefaultDialog dialog) {
        }

        /**
         * Called when the negative action button is clicked.
         *
         * @param dialog the dialog instance.
         */
        public void onNegative(DefaultDialog dialog) {
        }
    }

    /**
     * Defaults are cancelable true, auto-dismiss true and no custom layout; every other field
     * stays null or false unless set.
     */
    public static class Builder {

        private ButtonCallback mCallback;
        private ListCallback mListCallback;
        private String mLeftButtonCaption;
        private String mRightButtonCaption;
        private String mTitle;
        private String mMessage;
        private boolean mCancelable = true;
        private boolean mError;
        private boolean mAutoDismiss = true;
        private int mLinearLayoutId = NO_CUSTOM_LAYOUT;
        private ListDialogAdapter mAdapter;

        private Context mContext;

        public Builder(@NonNull Context context) {
            mContext = context;
        }

        public Builder setLeftButton(String caption) {
            mLeftButtonCaption = caption;
            return this;
        }

        public Builder setRightButton(String caption) {
            mRightButtonCaption = caption;
            return this;
        }

        public Builder setError(boolean enable) {
            mError = enable;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Takes a layout resource id that installContent inflates into the dialog root; passing -1
         * is the same as no custom view.
         */
        public Builder setCustomView(int linearLayoutId) {
            mLinearLayoutId = linearLayoutId;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.mCallback = callback;
            return this;
        }

        public Builder setCancelable(boolean flag) {
            this.mCancelable = flag;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.mAutoDismiss = autoDismiss;
            return this;
        }

        public Builder setListCallback(ListCallback callback) {
            this.mListCallback = callback;
            return this;
        }

        public DefaultDialog build() {
            return new DefaultDialog(this, mContext);
        }

        /**
         * Builds and shows in one call and returns the dialog, so the caller can dismiss it or
         * read getCustomView later.
         */
        public DefaultDialog show() {
            DefaultDialog dialog = build();
            dialog.show();
            return dialog;
        }

    }

    /**
     * The layout is inflated here, but its views stay empty until onCreate runs installContent, so
     * fields the private constructor sets afterwards still take effect.
     */
    public DefaultDialog(@NonNull Context context) {
        super(context, R.style.CustomDialogStyle);
        this.context = context;
        mHandler = new ButtonHandler();
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil
                .inflate(inflater, R.layout.dialog_default, null, false);
        setContentView(binding.getRoot());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, by which time the builder values have been copied in.
        installContent();
    }

    @Override
    public void onBackPressed() {
        // Back dismisses whatever setCancelable was given, and since dismiss is used instead of
        // cancel, no cancel listener is notified.
        dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * dialog, so callbacks run on that thread; msg.obj is the ButtonCallback that setButton
     * stored.
     */
    private final class ButtonHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RIGHT_BUTTON:
                    ((ButtonCallback) msg.obj).onPositive(DefaultDialog.this);
                    break;
                case LEFT_BUTTON:
                    ((ButtonCallback) msg.obj).onNegative(DefaultDialog.this);
                    break;
            }
        }
    }

    public View getCustomView() {
        return mCustomView;
    }

    /**
     * Falls back to 0 when no adapter is set; with an adapter, -1 means nothing is selected.
     */
    public int getSelectedPosition() {
        return mAdapter != null ? mAdapter.getSelectedPosition() : 0;
    }

    /**
     * The call is ignored until installContent has inflated a custom layout, and resId must then
     * exist in the dialog, since findViewById's result is used directly.
     */
    public void setOnClickListener(int resId, View.OnClickListener listener) {
        if (mCustomView == null) {
            return;
        }
        findViewById(resId).setOnClickListener(listener);
    }

    private void installContent() {
        // A non-empty title selects the type1 panel; a null or empty title selects type2.
        if (!TextUtils.isEmpty(mTitle)) {
            binding.type2.setVisibility(View.GONE);
            binding.type1
                    .setVisibility(View.VISIBLE);
            binding.tvTitle.setText(mTitle);
            binding.tvDesc1.setText(mMessage);
            if (mError) {
                binding.tvHelpDesk.setVisibility(View.VISIBLE);
            } else {
                binding.tvHelpDesk.setVisibility(View.INVISIBLE);
            }
        } else {
            binding.type1.setVisibility(View.GONE);
            binding.type2
                    .setVisibility(View.VISIBLE);
            binding.tvDesc2.setText(mMessage);
            binding.tvHelpDesk.setVisibility(View.INVISIBLE);
        }
        binding.tvHelpDesk.setOnClickListener(v -> {
        });
        // Both buttons get the listener even if one is hidden below; a click with no stored
        // message only dismisses, and only when auto-dismiss is on.
        setupButtons();
        if (!TextUtils.isEmpty(mLeftButtonCaption)) {
            binding.btnLeft
                    .setText(mLeftButtonCaption);
            // Both buttons share one callback; if it is null, no message is stored for either
            // button.
            setButton(LEFT_BUTTON, mCallback, null);
        } else {
            binding.btnLeft.setVisibility(View.GONE);
            // Either missing caption hides the divider, so it shows only when both buttons are
            // visible.
            binding.subLine.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mRightButtonCaption)) {
            binding.btnRight
                    .setText(mRightButtonCaption);
            setButton(RIGHT_BUTTON, mCallback, null);
        } else {
            binding.btnRight.setVisibility(View.GONE);
            binding.subLine.setVisibility(View.GONE);
        }
        if (mLinearLayoutId != NO_CUSTOM_LAYOUT) {
            // The custom layout goes above the button row, where setOnClickListener finds its views.
            ViewGroup root = (ViewGroup) binding.getRoot();
            // Passing root lets the custom layout's layout params resolve against the dialog root,
            // while false leaves attaching to the addView call below.
            mCustomView = getLayoutInflater().inflate(mLinearLayoutId, root, false);
            // For example, with three children the view is added at index 2, which moves the
            // former last child to index 3.
            root.addView(mCustomView, root.getChildCount() - 1);
        }
        // Applied here rather than in the constructor because the builder values arrive after it;
        // touching outside the dialog never cancels it.
        setCancelable(mCancelable);
        setCanceledOnTouchOutside(false);
    }

    private void setButton(int which, ButtonCallback callback, Message msg) {
        // An explicit Message takes precedence; otherwise one is created only when a callback
        // exists, with what set to the button constant and obj set to the callback.
        if (msg == null) {
            if (callback != null) {
                msg = mHandler.obtainMessage(which, callback);
            }
        }
        switch (which) {
            case LEFT_BUTTON:
                mLeftButtonMessage = msg;
                break;
            case RIGHT_BUTTON:
                mRightButtonMessage = msg;
                break;
            default:
                // Any value other than the two button constants is rejected.
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    private void setupButtons() {
        binding.btnLeft.setOnClickListener(mButtonHandler);
        binding.btnRight.setOnClickListener(mButtonHandler);
    }

    View.OnClickListener mButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
            if ((v == binding.btnLeft) && mLeftButtonMessage != null) {
                // Message.obtain sends a copy, so the stored template is not recycled and later
                // clicks can send it again.
                m = Message.obtain(mLeftButtonMessage);
            } else if ((v == binding.btnRight) && mRightButtonMessage != null) {
                m = Message.obtain(mRightButtonMessage);
            }
            if (m != null) {
                // The callback runs only when the handler processes this message, so by then
                // dismiss below has already been called.
                m.sendToTarget();
            }
            if (mAutoDismiss) {
                dismiss();
            }
        }
    };

    /**
     * Calling this(context) first inflates the layout; the builder values copied afterwards are
     * read only when onCreate runs.
     */
    private DefaultDialog(Builder builder, Context context) {
        this(context);
        mLeftButtonCaption = builder.mLeftButtonCaption;
        mRightButtonCaption = builder.mRightButtonCaption;
        mCallback = builder.mCallback;
        mTitle = builder.mTitle;
        mMessage = builder.mMessage;
        mLinearLayoutId = builder.mLinearLayoutId;
        mError = builder.mError;
        mCancelable = builder.mCancelable;
        mAutoDismiss = builder.mAutoDismiss;
        mAdapter = builder.mAdapter;
        mListCallback = builder.mListCallback;
    }

    public interface ListCallback {

        void onSelection(DefaultDialog dialog, View itemView, int position, long id);
    }
}
