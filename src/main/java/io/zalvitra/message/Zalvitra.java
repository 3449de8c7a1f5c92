/*
 * A process-wide singleton that builds a RequestParams for each app event or user change and posts
 * it as JSON through MessageApi. init must run first, because it sets the application, config and
 * api that every other method uses. Screen events go through requestPopup with the calling
 * activity, and member changes go through sendAndSaveUserInfo. The fields memberId, token,
 * agreedAP and agreedAA keep the last user values, which every later request sends. The
 * presenter's activity field stands in for the current activity in calls that take none. A message
 * meant for a finishing activity waits in preferences until loadInAppMessages replays it.
 */
package io.zalvitra.message;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.CookieManager;

import app.config.PrefsStore;
import app.config.PushConfig;
import app.net.requests.ApiPaths;
import app.net.requests.CryptoUtils;
import app.net.requests.MessageApi;
import app.request.AppData;
import app.request.Category;
import app.request.ClickData;
import app.request.MemberData;
import app.request.RequestParams;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import inappmessage.display.InAppMessagePresenter;

import io.zalvitra.message.inappmessage.model.InAppMessage;
import io.zalvitra.message.models.Goods;
import io.zalvitra.message.utils.LoggerUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the SDK. init(application) starts it; every other call posts a RequestParams
 * JSON to the SDK's API server (PushConfig.getServerUrl() + an ApiPaths path).
 */
public class Zalvitra {

    public static final String logTag = LoggerUtils.getTag(Zalvitra.class);

    /** Sent as AppData.zalvitraSDK */
    public static final String sdkVersion = "1.0.0";

    /** Name of the page cookie that carries the web cookie id */
    public static final String webCookieName = "zvcid";

    /**
     * These three are set only by init, and the other methods read them without checks, so init
     * must come first.
     */
    public PushConfig config;
    public MessageApi api;
    public Application application;

    /** Last values set by the user calls; sent with every request. */
    public String memberId;
    /**
     * Null until setPushToken runs; buildParams puts it into AppData.
     */
    public String token;
    /**
     * Null until setAgreedPush or setAgreedPushAdvertising runs, and sent as they stand.
     */
    public Boolean agreedAP;
    public Boolean agreedAA;

    /**
     * Holder is loaded on the first getInstance, and class initialisation creates the instance
     * exactly once.
     */
    private static class Holder {
        private static final Zalvitra instance = new Zalvitra();
    }

    public static Zalvitra getInstance() {
        return Holder.instance;
    }

    private Zalvitra() {
    }

    /**
     * Starts the SDK: config, API, the in-app message presenter and, when no user id is stored,
     * a user id from the server.
     */
    public void init(Application application) {
        // Stored before the other steps, because buildParams and each PrefsStore read it.
        this.application = application;
        config = new PushConfig(application);
        api = new MessageApi(application);
        application.registerActivityLifecycleCallbacks(InAppMessagePresenter.Holder.instance);

        String userId = new PrefsStore(application).getDecodedString(PrefsStore.userIdKey, "");
        // A missing id reads as the "" default, so the request is sent when preferences have no
        // user id.
        if (CryptoUtils.isEmpty(userId)) {
            // The activity, action and screen are all null here, so the request carries only app
            // data, the API key and any stored ids.
            api.sendAndSaveUserInfo(url(ApiPaths.userIdPath), toJson(buildParams(null, null, null)));
        }
    }

    /**
     * Action code WC. userJoinId goes into this one request and does not change the memberId field
     * that later requests send.
     */
    public void setMemberJoin(Activity activity, String userJoinId, String screenId) {
        RequestParams params = buildParams(activity, "WC", screenId);
        params.setMemberId(userJoinId);
        postEvent(activity, params);
    }

    public void setViewGoods(Activity activity, Goods goods, String screenId) {
        RequestParams params = buildParams(activity, "VG", screenId);
        // Action code VG. The one goods item is wrapped in an immutable one-element list.
        params.setGoods(Collections.singletonList(goods));
        postEvent(activity, params);
    }

    public void setShoppingCart(Activity activity, List<Goods> goods, String screenId) {
        RequestParams params = buildParams(activity, "VC", screenId);
        // Action code VC, with the cart list as given.
        params.setGoods(goods);
        postEvent(activity, params);
    }

    public void setCategory(Activity activity, String cateCd, String cateNm, String screenId) {
        RequestParams params = buildParams(activity, "CA", screenId);
        // Action code CA, with the code and name wrapped in one Category.
        params.setCategory(new Category(cateCd, cateNm));
        postEvent(activity, params);
    }

    public void setGoodsOrderComplete(Activity activity, String orderNo, List<Goods> goods, String screenId) {
        RequestParams params = buildParams(activity, "PU", screenId);
        // Action code PU, with the order number and the ordered goods.
        params.setOrderNo(orderNo);
        params.setGoods(goods);
        postEvent(activity, params);
    }

    public void setGoodsOrder(Activity activity, List<Goods> goods, String screenId) {
        RequestParams params = buildParams(activity, "OR", screenId);
        // Action code OR, with the goods being ordered.
        params.setGoods(goods);
        postEvent(activity, params);
    }

    public void setSearchKeyword(Activity activity, String keyword, String screenId) {
        RequestParams params = buildParams(activity, "SE", screenId);
        // Action code SE, with the keyword in searchKwd.
        params.setSearchKwd(keyword);
        postEvent(activity, params);
    }

    public void setScreenData(Activity activity, String screenId) {
        // Action code ETC adds no field of its own; buildParams writes screenId into both AppData
        // and RequestParams.
        postEvent(activity, buildParams(activity, "ETC", screenId));
    }

    public void setServiceLogin(String memberId) {
        // Stored before buildParams reads it, so this LI request and every later one carry the
        // member id.
        this.memberId = memberId;
        postMemberAction(buildParams(currentActivity(), "LI", null));
    }

    public void setMember(String id, String grade, String gender, String age, String type) {
        // Action code MC. The member data goes into this request only; id does not become the
        // memberId field, and the last two MemberData values are null.
        RequestParams params = buildParams(currentActivity(), "MC", null);
        params.setMemberData(new MemberData(id, grade, gender, age, type, null, null));
        postMemberAction(params);
    }

    public void setPushToken(String token) {
        // Stored first so the new token is in AppData for this TK request and for later ones.
        this.token = token;
        postMemberAction(buildParams(currentActivity(), "TK", null));
    }

    public void setAgreedPush(boolean agreed) {
        // Set before the request, so this AP request already carries the new flag.
        agreedAP = agreed;
        postMemberAction(buildParams(currentActivity(), "AP", null));
    }

    public void setAgreedPushAdvertising(boolean agreed) {
        // Same order as setAgreedPush, for the AA flag.
        agreedAA = agreed;
        postMemberAction(buildParams(currentActivity(), "AA", null));
    }

    /**
     * Maps the page's web cookie id (cookie webCookieName) to the user. Nothing is sent when the
     * page has no such cookie.
     */
    public void setWebViewLogger(String url) {
        if (url == null) {
            return;
        }
        // getCookie gives the cookie header for url. For "a=1; zvcid=abc", readCookie returns
        // "abc".
        String webCookieId = readCookie(CookieManager.getInstance().getCookie(url), webCookieName);
        if (CryptoUtils.isEmpty(webCookieId)) {
            return;
        }
        // No action code. The page's cookie id is sent next to the stored web cookie id that
        // buildParams has already read.
        RequestParams params = buildParams(currentActivity(), null, null);
        params.setWebCookieId(webCookieId);
        api.sendAndSaveUserInfo(url(ApiPaths.webCookiePath), toJson(params));
    }

    /**
     * Hands the message and its ids to the presenter, which shows it. A null message, from a reply
     * without a popup campaign, is only logged: nothing is stored and a showing message keeps its ids.
     * When the activity is finishing, the message is kept under PrefsStore.inAppMessagesKey for the
     * next resumed one.
     */
    public void handleInAppMessage(Activity activity, InAppMessage inAppMessage, String campaignKey, String msgType) {
        if (inAppMessage == null) {
            LoggerUtils.verbose(logTag, activity.getString(R.string.ZALVITRA_IN_APP_MESSAGE_DISPLAY_SHOW_ACTIVE_MESSAGE_IS_NULL));
            return;
        }
        // Checked only after the null test, so only a real message is stored for later.
        if (activity.isFinishing() || activity.isDestroyed()) {
            storeInAppMessage(inAppMessage, campaignKey, msgType);
            return;
        }
        // All four presenter fields are set before loadMessage runs. Setting activity also changes
        // what currentActivity returns to later calls.
        InAppMessagePresenter presenter = InAppMessagePresenter.Holder.instance;
        presenter.message = inAppMessage;
        presenter.campaignId = campaignKey;
        presenter.messageId = msgType;
        presenter.activity = activity;
        presenter.loadMessage(activity);
    }

    /**
     * Shows the stored messages (entries like a popupLayerCampaign entry) in the presenter's
     * current activity, after clearing the stored key.
     */
    public void loadInAppMessages(JsonArray inAppMessages) {
        // Cleared before the loop. An entry whose activity is finishing is stored again under the
        // same key by handleInAppMessage, so it waits for the next call. apply updates the
        // in-memory preferences at once, so storeInAppMessage reads the cleared value.
        SharedPreferences.Editor editor = new PrefsStore(application).prefs.edit();
        editor.remove(PrefsStore.inAppMessagesKey);
        editor.apply();

        // Read once for all entries. handleInAppMessage sets the presenter's activity to this same
        // value, so it does not change during the loop.
        Activity activity = currentActivity();
        Gson gson = new Gson();
        for (JsonElement element : inAppMessages) {
            JsonObject entry = element.getAsJsonObject();
            // Each entry has the shape storeInAppMessage writes: campaignKey, msgType and the
            // message as a JSON tree.
            InAppMessage inAppMessage = gson.fromJson(entry.get("inAppMessage"), InAppMessage.class);
            handleInAppMessage(activity, inAppMessage,
                    entry.get("campaignKey").getAsString(), entry.get("msgType").getAsString());
        }
    }

    /** Asks the server for one campaign; its reply is handled like an event's. */
    public void handleCampaign(String campaignKey, String msgType) {
        // Uses the same requestPopup call as the screen events, but with the campaign path and the
        // two campaign fields.
        Activity activity = currentActivity();
        RequestParams params = buildParams(activity, null, null);
        params.setCampaignKey(campaignKey);
        params.setMsgType(msgType);
        api.requestPopup(activity, url(ApiPaths.campaignPath), toJson(params));
    }

    /**
     * messageId travels as msgType and campaignId as campaignKey, the same pairing
     * handleInAppMessage gives the presenter. The body is a Gson string, not the JSONObject the
     * other calls pass.
     */
    public void reportMessageShown(String messageId, String campaignId) {
        RequestParams params = buildParams(currentActivity(), null, null);
        params.setMsgType(messageId);
        params.setCampaignKey(campaignId);
        api.requestWithEmptyFallback(url(ApiPaths.messageShownPath), new Gson().toJson(params));
    }

    public void reportMessageClick(String messageId, String campaignId, String trackingId, ClickData clickData) {
        // The same pairing as reportMessageShown, plus trackingId and the ClickData of the click.
        RequestParams params = buildParams(currentActivity(), null, null);
        params.setMsgType(messageId);
        params.setCampaignKey(campaignId);
        params.setTrackingId(trackingId);
        params.setClickData(clickData);
        api.requestWithEmptyFallback(url(ApiPaths.messageClickPath), new Gson().toJson(params));
    }

    /**
     * The one builder of every request: AppData from the device, app and config, the stored ids
     * and the last user values. activity may be null.
     */
    private RequestParams buildParams(Activity activity, String actionCd, String screenId) {
        // A new PrefsStore on each call, so the stored ids are read when the request is built; an
        // id saved at any time appears in the next request.
        PrefsStore store = new PrefsStore(application);
        // AppData is filled in order from the package name, token, app label, app version, OS
        // release, "Android", model and ANDROID_ID. Then come the activity's simple name (null
        // with no activity), screenId, SDK level, sdkVersion and both consent flags; the other
        // arguments are null.
        AppData appData = new AppData(application.getPackageName(), null, token, null,
                application.getApplicationInfo().loadLabel(application.getPackageManager()).toString(),
                getAppVersion(application), Build.VERSION.RELEASE, "Android", Build.MODEL,
                Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID),
                activity != null ? activity.getClass().getSimpleName() : null, screenId, null,
                Build.VERSION.SDK_INT, sdkVersion, agreedAP, agreedAA, null, null, null,
                null, null, null, null);
        // The API key comes from config. The user id and web cookie id are decoded from
        // preferences and are null when absent. actionCd, memberId and screenId fill their own
        // slots.
        return new RequestParams(config.getApiKey(), null, null, null, null,
                store.getDecodedString(PrefsStore.userIdKey, null),
                store.getDecodedString(PrefsStore.webCookieIdKey, null), null, actionCd, memberId,
                screenId, null, null, appData, null, null, null, null, null, null, null, null,
                null, null, null);
    }

    /**
     * Events pass the activity to requestPopup; the member actions below pass none.
     */
    private void postEvent(Activity activity, RequestParams params) {
        api.requestPopup(activity, url(ApiPaths.eventPath), toJson(params));
    }

    private void postMemberAction(RequestParams params) {
        api.sendAndSaveUserInfo(url(ApiPaths.memberActionPath), toJson(params));
    }

    /**
     * No separator is added: the server URL and the path are joined exactly as they are.
     */
    private String url(String path) {
        return config.getServerUrl() + path;
    }

    /**
     * Whatever activity the presenter last holds; calls without an activity argument use it.
     */
    private Activity currentActivity() {
        return InAppMessagePresenter.Holder.instance.activity;
    }

    private static JSONObject toJson(RequestParams params) {
        try {
            // Gson's text is parsed again as an org.json JSONObject, the type the MessageApi calls
            // above take.
            return new JSONObject(new Gson().toJson(params));
        } catch (JSONException e) {
            // Gson always writes a JSON object here.
            throw new IllegalStateException(e);
        }
    }

    private static String getAppVersion(Context context) {
        try {
            // versionName itself may be null, and a missing package also gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Value of the cookie name in a Cookie header ("a=1; b=2"), or null. */
    private static String readCookie(String cookies, String name) {
        // No cookies for the URL means no id.
        if (cookies == null) {
            return null;
        }
        // For "a=1; zvcid=abc", the split gives "a=1" and " zvcid=abc", and trim removes the
        // leading space. Testing for the name plus "=" keeps a cookie named zvcidx from matching.
        for (String cookie : cookies.split(";")) {
            String pair = cookie.trim();
            if (pair.startsWith(name + "=")) {
                // The first match wins. Only the name and "=" are cut off, so a value that itself
                // contains "=" stays whole.
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private void storeInAppMessage(InAppMessage inAppMessage, String campaignKey, String msgType) {
        PrefsStore store = new PrefsStore(application);
        // Entries pile up: the stored text is parsed as a JSON array and the new entry is added to
        // it, so two finishing activities leave two entries.
        String stored = store.getDecodedString(PrefsStore.inAppMessagesKey, "");
        JsonArray inAppMessages = CryptoUtils.isEmpty(stored)
                ? new JsonArray() : JsonParser.parseString(stored).getAsJsonArray();

        // Same shape that loadInAppMessages reads back.
        JsonObject entry = new JsonObject();
        entry.addProperty("campaignKey", campaignKey);
        entry.addProperty("msgType", msgType);
        entry.add("inAppMessage", new Gson().toJsonTree(inAppMessage));
        inAppMessages.add(entry);

        SharedPreferences.Editor editor = store.prefs.edit();
        // Written encoded, to match the getDecodedString reads of this key.
        PrefsStore.putEncodedString(editor, PrefsStore.inAppMessagesKey, inAppMessages.toString());
        editor.apply();
    }
}
