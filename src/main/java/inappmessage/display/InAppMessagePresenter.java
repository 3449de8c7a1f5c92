/*
 * Shows one in-app message at a time as a window added through WindowManager on top of the current
 * activity. loadMessage picks a MessageView for the message's MessageType and posts showMessage to
 * the activity's content view. showMessage wires the button, close and outside-touch listeners,
 * starts the auto-dismiss timer and posts addMessageWindow to the main looper; addMessageWindow
 * sizes and places the window, adds it, fades it in and reports it shown. hideMessage removes the
 * window and cancels the timers, and dismiss and button clicks call it before clearing the shared
 * message fields. Callers must set message, messageId and campaignId before calling loadMessage.
 */
package inappmessage.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.browser.customtabs.CustomTabsIntent;

import app.config.PrefsStore;
import app.config.PushConfig;
import inappmessage.core.ActivityLifecycleTracker;
import app.timer.DismissCountDownTimer;
import app.timer.MessageAnimator;
import app.timer.TimerHolder;
import app.sdk.internal.inappmessage.event.MessageEventListener;
import app.di.LoadRequest;
import app.di.MessageLoader;
import app.view.MessageView;
import app.inappmessage.factory.MessageRepository;
import app.request.ClickData;
import app.sdk.internal.system.activity.ActivityChecker;
import app.util.LogTags;

import io.zalvitra.message.Zalvitra;
import io.zalvitra.message.R;
import io.zalvitra.message.inappmessage.ButtonType;
import io.zalvitra.message.inappmessage.ClickType;
import io.zalvitra.message.inappmessage.MessageType;
import io.zalvitra.message.inappmessage.model.InAppMessage;
import io.zalvitra.message.inappmessage.model.MessageButton;
import io.zalvitra.message.utils.LoggerUtils;

import java.util.HashMap;

import javax.inject.Inject;

public class InAppMessagePresenter extends ActivityLifecycleTracker {
    public MessageRepository repository;

    /**
     * Used only for POPUP windows: dims what is behind the window and watches outside touches, so
     * onOverlayTouch can receive ACTION_OUTSIDE. The field is static and not final, so changing it
     * affects every later popup.
     */
    public static int windowFlags = WindowManager.LayoutParams.FLAG_DIM_BEHIND |
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
            WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    public static final String TAG = LoggerUtils.getTag(InAppMessagePresenter.class);

    /**
     * hideMessage cancels and nulls the timer in each holder if one is set.
     */
    public final TimerHolder autoDismissTimer = new TimerHolder();
    public final TimerHolder timeoutTimer = new TimerHolder();
    /**
     * Holds the view currently added to WindowManager; its isShowing check stops a second window
     * from being added.
     */
    public final MessageWindowState windowState = new MessageWindowState();
    /**
     * Passed to reportMessageShown and reportMessageClick. dismiss clears both fields, but
     * onButtonClick does not.
     */
    public String messageId, campaignId;


    public MessageView messageView;
    /**
     * Set on each resume; onActivityDestroyed compares against it so that only the owning
     * activity's end removes the window.
     */
    public Activity activity;
    public InAppMessage message;
    public MessageEventListener eventListener;


    /**
     * The shared instance is created when Holder.instance is first accessed, because the JVM
     * initialises a nested class only on first use.
     */
    public static class Holder {
        public static final InAppMessagePresenter instance = new InAppMessagePresenter();
    }

    @Inject
    public InAppMessagePresenter() {
    }

    public final MessageAnimator animator = new MessageAnimator();

    /**
     * Needs message set beforehand. The view type follows MessageType.
     */
    public final void loadMessage(Activity activity){
        // With no message set, nothing is built or shown; the call only logs.
        if (message == null) {
            LoggerUtils.verbose(TAG,
                    activity.getString(R.string.ZALVITRA_IN_APP_MESSAGE_DISPLAY_SHOW_ACTIVE_MESSAGE_IS_NULL));
            return;
        }
        // Built once from the activity's Application and then reused for every later message.
        if (repository == null){
            repository = new MessageRepository(
                    activity.getApplication());
        }
        final MessageType messageType = message.getMessageType();

        // Each case builds a new MessageLoader around a LoadRequest of the message and
        // application, then takes the view from that case's provider. An unknown type logs an
        // error and shows nothing.
        switch (messageType){
            case POPUP:
                messageView = ((MessageLoader) new MessageLoader.LoaderBuilder().
                        setModule(new LoadRequest(message,
                                repository.application)).build()).popupViewProvider.get();
                break;
            case STICKY_DEFAULT:
                messageView = ((MessageLoader) new MessageLoader.LoaderBuilder().
                        setModule(new LoadRequest(message,
                                repository.application)).build()).stickyDefaultViewProvider.get();
                break;
            case STICKY_BUTTON:
                messageView = ((MessageLoader) new MessageLoader.LoaderBuilder().
                        setModule(new LoadRequest(message,
                                repository.application)).build()).stickyButtonViewProvider.get();
                break;
            default:
                LoggerUtils.error(TAG, activity.getString(R.string.ZALVITRA_IN_APP_MESSAGE_DISPLAY_SHOW_ACTIVE_NOT_FOUND_MESSAGE_TYPE));
                return;
        }
        // Defers showMessage to the content view's UI queue; showMessage checks message again
        // because dismiss may clear it before the posted task runs.
        activity.findViewById(android.R.id.content).post(() -> showMessage(activity, messageView, messageType));
    }

    public void dismiss(Activity activity){
        hideMessage(activity);
        message = null;
        messageId = null;
        campaignId = null;
        eventListener = null;
        this.activity = null;
    }

    public final void showMessage(final Activity activity, MessageView messageView,
                                  final MessageType messageType) {
        if (message == null) {
            return;
        }
        // A close click runs a full dismiss, which also clears the message fields.
        View.OnClickListener closeListener = (view) -> onCloseClick(activity, view);

        HashMap<ButtonType, View.OnClickListener> actions = new HashMap<>();
        MessageButton positiveButton = message.getPositiveButton();
        MessageButton negativeButton = message.getNegativeButton();
        // Only buttons that are present get a listener. setButtonType tags each button so that
        // onButtonClick's switch can tell POSITIVE from NEGATIVE.
        if (positiveButton != null) {
            positiveButton.setButtonType(ButtonType.POSITIVE);
            actions.put(ButtonType.POSITIVE, createButtonListener(activity, positiveButton));
        }
        if (negativeButton != null) {
            negativeButton.setButtonType(ButtonType.NEGATIVE);
            actions.put(ButtonType.NEGATIVE, createButtonListener(activity, negativeButton));
        }

        // The view builds its layout from the listener map keyed by ButtonType and may return a
        // layout listener or null.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener =
                messageView.createLayout(actions, closeListener);

        // Attach the view's layout listener, if it provides one.
        if (layoutListener != null) {
            messageView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        // Allow dismiss by clicks outside the message.
        messageView.getRootView().setOnTouchListener((v, event) -> onOverlayTouch(activity, v, event));

        // Start the countdown timer for the displayed message.
        autoDismissTimer.timer = new DismissCountDownTimer(autoDismissTimer, 5000L,
                1000L, this::reportDismiss).start();

        // Ensure the message is shown on the UI thread.
        new Handler(activity.getMainLooper()).post(() -> addMessageWindow( messageView,
                activity, messageType));
    }

    private void addMessageWindow(MessageView view, Activity activity,
                                  MessageType messageType) {
        // If a window is already showing, the method returns here, so there is no fade and no
        // shown report for this call.
        if (windowState.isShowing()) {
            return;
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        switch (messageType) {
            case POPUP:
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                layoutParams.flags = windowFlags;
                layoutParams.format = PixelFormat.TRANSLUCENT;
                break;
            // Sticky windows do not set FLAG_DIM_BEHIND or FLAG_WATCH_OUTSIDE_TOUCH. With
            // FLAG_NOT_TOUCH_MODAL and FLAG_NOT_FOCUSABLE, touches outside the window and key
            // focus stay with the activity.
            case STICKY_DEFAULT:
            case STICKY_BUTTON:
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ;
                layoutParams.format = PixelFormat.TRANSLUCENT;
                layoutParams.gravity = message.getGravity();
                // The margin comes from PushConfig only for TOP or BOTTOM gravity, with 0 as the
                // default; any other gravity keeps y at 0.
                int margin = 0;
                if (message.getGravity() == Gravity.TOP) {
                    PushConfig config = Zalvitra.getInstance().config;
                    margin = config.
                            getInt(config.context.getString(R.string.KEY_VARIABLE_IN_APP_MESSAGE_MARGIN_TOP), 0);
                }
                if (message.getGravity() == Gravity.BOTTOM) {
                    PushConfig config = Zalvitra.getInstance().config;
                    margin = config.
                            getInt(config.context.getString(R.string.KEY_VARIABLE_IN_APP_MESSAGE_MARGIN_BOTTOM), 0);
                }
                // The margin is divided by densityDpi/160 and then converted back with
                // applyDimension, which multiplies by density. At 480 dpi, for example, a margin
                // of 30 becomes 30/3.0 = 10 dp and then 30 px, so y is about the configured number
                // in pixels, measured from the gravity edge.
                if (margin > 0) {
                    DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                    float logicalDensity = displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
                    float dp = margin / logicalDensity;

                    int sizeInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
                    layoutParams.y = sizeInPx;
                } break;
        }

        // The dim amount only takes effect when FLAG_DIM_BEHIND is set, so only POPUP windows are
        // dimmed.
        layoutParams.dimAmount = 0.6f;
        // Turns off the system window animation; the alpha fade below provides the entrance
        // instead.
        layoutParams.windowAnimations = 0;

        if (windowState.isShowing()) {
            LoggerUtils.debug(MessageWindowState.TAG,
                    activity.getString(R.string.ZALVITRA_WINDOW_MANAGER_SHOW_ALREADY_ACTIVE));
        } else {
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                    .addView(view.getRootView(), layoutParams);
            // Recording the view here is what isShowing and hideMessage rely on to find the
            // attached window.
            windowState.messageView = view;
        }

        // Fade the message in.
        View messageRoot = view.getRootView();
        // The root starts fully transparent and fades to opaque over 500 ms. setListener(null)
        // clears any listener left on the view's animator from earlier.
        messageRoot.setAlpha(0.0f);
        messageRoot.animate().alpha(1.0f).setDuration(500L).setListener(null);
        Zalvitra.getInstance().reportMessageShown(messageId, campaignId);
    }

    public final void hideMessage(Activity activity){
        // When no window is showing, the method returns before the timer code, so neither timer is
        // cancelled in that case.
        if (!windowState.isShowing()) {
            return;
        }

        if (windowState.isShowing()) {
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                    .removeViewImmediate(windowState.messageView.getRootView());
            windowState.messageView = null;
        }

        CountDownTimer dismissTimer = autoDismissTimer.timer;
        if (dismissTimer != null) {
            dismissTimer.cancel();
            autoDismissTimer.timer = null;
        }
        CountDownTimer otherTimer = timeoutTimer.timer;
        if (otherTimer != null) {
            otherTimer.cancel();
            timeoutTimer.timer = null;
        }
    }

    /**
     * The listener captures both the activity and the button, so each button reports and navigates
     * from the activity it was shown on.
     */
    public final View.OnClickListener createButtonListener(Activity activity,
                                                           final MessageButton action) {
        return (view) -> onButtonClick(action, activity, view);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The preferences are opened once, from the first activity created, in private mode.
        if (preferences == null) {
            preferences = activity.getSharedPreferences(PrefsStore.prefsName, Context.MODE_PRIVATE);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resumed activity is recorded before super reloads the stored messages from
        // preferences.
        this.activity = activity;
        super.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes the window so it does not outlive its activity; another activity's end leaves it.
        if (activity == this.activity) {
            hideMessage(activity);
        }
    }


    /** Handles a click on a MessageButton */
    private void onButtonClick(final MessageButton action, Activity activity, View view) {
        String url = null;
        String clickType = null;
        String trackingId = null;
        // Only POSITIVE navigates; any other button type is reported as a close with no URL and no
        // tracking id.
        switch (action.getButtonType()) {
            case POSITIVE:
                url = action.getEventUrl();
                String deeplink = action.getDeepLinkAS();
                clickType = ClickType.banner.name();
                trackingId = action.getTrackingId();
                // The event URL is preferred, and the deep link is the fallback. A non-empty
                // result is opened in a Custom Tab that shows the page title.
                if (TextUtils.isEmpty(url)) {
                    url = deeplink;
                }
                if (!TextUtils.isEmpty(url)){
                    CustomTabsIntent ctIntent;
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setShowTitle(true);
                    ctIntent = builder.build();
                    ctIntent.launchUrl(activity, Uri.parse(url));
                } else {
                    // With no URL, a listener on the button takes priority over activityName. The
                    // named activity starts in a new task with empty extras, and only if
                    // ActivityChecker finds it; otherwise the click only logs.
                    View.OnClickListener listener = action.getOnClickListener();
                    String activityName = action.getActivityName();
                    if (listener != null) {
                        listener.onClick(view);
                    } else if (!TextUtils.isEmpty(activityName)){
                        Bundle extrasBundle = new Bundle();
                        Intent intent = null;
                        if (ActivityChecker.isActivityFound(activity, activityName)) {
                            intent = new Intent().setClassName(
                                    activity, activityName)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtras(extrasBundle);
                        } else {
                            LoggerUtils.info(LogTags.TAG, "Not Found Activity: " + activityName);
                        }
                        if (intent != null) {
                            activity.startActivity(intent);
                        }
                    }
                    // Cleared so that the click report for listener or activity navigation carries
                    // no URL.
                    url = null;
                }
                break;
            default:
                clickType = ClickType.close.name();
                break;
        }
        // The click is reported with its click type, the URL if one was opened, and the tracking
        // id if the button is POSITIVE.
        Zalvitra.getInstance().reportMessageClick(messageId, campaignId, trackingId,
                new ClickData(clickType,
                url));
        // After the report, the window is hidden and message and eventListener are cleared.
        // messageId and campaignId keep their values until the next dismiss or a new assignment.
        hideMessage(activity);
        message = null;
        eventListener = null;
    }

    /** Handles a click that closes the message. */
    private void onCloseClick(Activity activity, View view) {
        dismiss(activity);
    }

    /** Handles touches outside the message view. */
    private boolean onOverlayTouch(Activity activity, View v, MotionEvent event) {
        // ACTION_OUTSIDE arrives only for POPUP windows, whose flags include
        // FLAG_WATCH_OUTSIDE_TOUCH. The method returns true to consume that event and false to
        // leave other touches unhandled.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss(activity);
            return true;
        }
        return false;
    }

    /** Callback of the countdown timer started when a message is shown; it reports nothing. */
    private void reportDismiss() {
    }
}
