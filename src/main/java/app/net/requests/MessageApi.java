/*
 * Posts JSON requests through a private Volley queue backed by a 1 MiB disk cache, then acts on
 * each reply. Every public method builds a request, attaches success and error listeners, and adds
 * it to the shared queue. Replies are turned into popup or campaign calls on the getInstance()
 * singleton, into values written to the shared preferences, or into ResultAgreeds and ResultGoods
 * callbacks. The queue and preferences are created once in the constructor and shared by all
 * requests from one instance.
 */
package app.net.requests;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import app.config.PrefsStore;
import io.zalvitra.message.Zalvitra;
import io.zalvitra.message.R;
import io.zalvitra.message.common.interfaces.ResultAgreeds;
import io.zalvitra.message.common.interfaces.ResultGoods;
import io.zalvitra.message.inappmessage.model.InAppMessage;
import io.zalvitra.message.models.Agreeds;
import io.zalvitra.message.models.Goods;
import recommend.data.RecommendData;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MessageApi {
    /**
     * Resource string returned as the body content type by every request here except
     * requestWithEmptyFallback, which keeps JsonRequest's own content type.
     */
    public final String contentType;

    public final DiskBasedCache cache;
    public final BasicNetwork network;
    public final RequestQueue queue;

    public SharedPreferences preferences;
    public MessageApi(Context context) {
        this.contentType = context.getString(R.string.CONTENT_TYPE);
        // Caps cached responses at 1024*1024 = 1,048,576 bytes inside the app's cache directory.
        this.cache = new DiskBasedCache(context.getCacheDir(), 1024*1024);
        this.network = new BasicNetwork(new HurlStack());
        this.queue = new RequestQueue(cache, network);
        // Requests added to a queue that was never started are never dispatched. Each MessageApi
        // instance therefore starts its own set of dispatcher threads.
        this.queue.start();

        // Written only by sendAndSaveUserInfo and handleGoodsResponse.
        this.preferences = context.getSharedPreferences(PrefsStore.prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Replies are ignored when activity is null, and network errors are dropped by the empty error
     * listener.
     */
    public void requestPopup(Activity activity, String url, JSONObject param) {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, param,
                response -> {

                    if (activity != null) {
                        try {
                            JSONObject campaignMsg = response.getJSONObject("campaignMsg");
                            // The has() check guards the missing key and the length check guards
                            // the later getJSONObject(0). A missing or empty array falls to the
                            // else branch, which passes three nulls.
                            if (campaignMsg.has("popupLayerCampaign")
                                    && campaignMsg.getJSONArray("popupLayerCampaign").length() > 0
                            ) {
                                JSONObject popupLayerCampaign = campaignMsg.getJSONArray("popupLayerCampaign").getJSONObject(0);
                                // A campaign without an inAppMessage entry leads to no call at
                                // all.
                                if (popupLayerCampaign.has("inAppMessage")) {
                                    // getString yields the entry's JSON text, which Gson then maps
                                    // onto InAppMessage.
                                    InAppMessage inAppMessage = new Gson().fromJson(popupLayerCampaign.getString("inAppMessage"),
                                            new TypeToken<InAppMessage>() {
                                            }.getType());
                                    String campaignKey = popupLayerCampaign.getString("campaignKey");
                                    String msgType = popupLayerCampaign.getString("msgType");

                                    // The test ignores case, so "az" becomes "AZ" and goes to
                                    // handleCampaign, which receives no message object.
                                    if (!msgType.toUpperCase().contains("Z")) {
                                        Zalvitra.getInstance().handleInAppMessage(activity, inAppMessage, campaignKey, msgType);
                                    } else {
                                        Zalvitra.getInstance().handleCampaign(campaignKey, msgType);
                                    }
                                }
                            } else {
                                Zalvitra.getInstance().handleInAppMessage(activity, null, null, null);
                            }
                        } catch (Exception e) {
                            // Any missing key, such as campaignMsg, lands here and is only
                            // printed.
                            e.printStackTrace();
                        }
                    }
                },
                error -> {}
        ) {
            @Override
            public String getBodyContentType() {
                return contentType;
            }
        };
        queue.add(req);
    }

    /**
     * The body is sent as a raw string and both listeners are empty, so the reply is parsed but
     * never used.
     */
    public void requestWithEmptyFallback(String url, String param) {
        JsonRequest req = new JsonRequest<JSONObject>(Request.Method.POST, url, param,
                response -> {
                },
                error -> {
                }
        ) {

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // A plain JsonObjectRequest fails on an empty body. Here an empty reply becomes an
                // empty JSONObject and counts as success.
                if (response.data.length == 0) {
                    JSONObject parsed = new JSONObject();
                    // The response is rebuilt with the substitute body's bytes so that the cache
                    // entry matches what was returned. Status, timing and headers come from the
                    // real response.
                    Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(new NetworkResponse(response.statusCode, parsed.toString().getBytes(), response.notModified, response.networkTimeMs, response.allHeaders));
                    return Response.success(parsed, cache);
                }
                // Any other body is parsed as JSON, as JsonObjectRequest does.
                try {
                    // The charset comes from the Content-Type header. Invalid JSON becomes a
                    // ParseError.
                    return Response.success(new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers))),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        queue.add(req);
    }

    /**
     * The URL suffix picks which values to store. matches() must cover the whole string, so the
     * URL has to end with the path. For example, a URL that carries a query string after the path
     * matches no branch.
     */
    public void sendAndSaveUserInfo(String url, JSONObject param) {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, param,
                response -> {
                    try {
                        if (url.matches(".*" + ApiPaths.userIdPath)) {
                            String userId = response.getString("userId");

                            SharedPreferences.Editor editor = preferences.edit();
                            PrefsStore.putEncodedString(editor, PrefsStore.userIdKey, userId);
                            editor.apply();
                        } else if (url.matches(".*" + ApiPaths.webCookiePath)) {
                            // The cookie id is read from the request body, not from the reply.
                            String webCookieId = param.getString("webCookieId");
                            String resultCode = response.getString("resultCode");
                            // A reply whose resultCode is not "success" (in any case) stores
                            // nothing.
                            if (!resultCode.equalsIgnoreCase("success")) return;

                            String userId = response.getString("userId");

                            // All four values go into one editor and one apply(), so they are
                            // written together.
                            SharedPreferences.Editor editor = preferences.edit();
                            PrefsStore.putEncodedString(editor, PrefsStore.webCookieIdKey, webCookieId);
                            PrefsStore.putEncodedString(editor, PrefsStore.userIdKey, userId);
                            PrefsStore.putBooleanIfNotNull(editor, PrefsStore.webCookieMappedKey, true);
                            PrefsStore.putEncodedString(editor, PrefsStore.webCookieMappedDateKey, DateFormatter.format(new Date()));
                            editor.apply();
                        } else if (url.matches(".*" + ApiPaths.memberActionPath)) {
                            String actionCd = param.getString("actionCd");
                            // Only the action code "MC", in any case, stores memberData. Other
                            // actions return without writing.
                            if (!actionCd.equalsIgnoreCase("MC")) return;

                            String memberData = param.getString("memberData");

                            SharedPreferences.Editor editor = preferences.edit();
                            PrefsStore.putEncodedString(editor, PrefsStore.memberDataKey, memberData);
                            // Any missing key throws before apply(), so a branch either writes all
                            // of its values or none of them.
                            editor.apply();
                        }

                    } catch (Exception e) {
                        // nothing
                    }
                },
                error -> {}
        ) {
            @Override
            public String getBodyContentType() {
                return contentType;
            }
        };
        queue.add(req);
    }

    /**
     * Both a network error and a reply without a usable "agreeds" object report the same failure
     * message.
     */
    public void requestAgreeds(String url, JSONObject param, ResultAgreeds resultCallback) {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, param,
                response -> {
                    try {
                        Gson gson = new Gson();
                        // The nested object is serialized back to text so that Gson can map it
                        // onto Agreeds.
                        Agreeds source = gson.fromJson(response.getJSONObject("agreeds").toString(), Agreeds.class);
                        resultCallback.onSuccess(source);
                    } catch (Exception e) {
                        resultCallback.onFailed("Failure to obtain response result.");
                    }
                },
                error -> resultCallback.onFailed("Failure to obtain response result.")
        ) {
            @Override
            public String getBodyContentType() {
                return contentType;
            }
        };
        queue.add(req);
    }

    public void requestGoods(String url, JSONObject param, ResultGoods resultCallback) {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                url, param,
                response -> {
                    handleGoodsResponse(resultCallback, response);
                },
                error -> resultCallback.onFailed("Failure to obtain response result.")
        ) {
            @Override
            public String getBodyContentType() {
                return contentType;
            }
        };
        queue.add(req);
    }

    /**
     * Re-parses the org.json reply into a Gson tree. status is a field in the reply body, not the
     * HTTP status code. A missing status fails. A status other than 200, or a missing
     * recommendCampaignMsg, succeeds with an empty list.
     */
    private void handleGoodsResponse(ResultGoods resultCallback, JSONObject response) {
        try {
            List<Goods> goodsList = new ArrayList<>();
            JsonObject result = JsonParser.parseString(response.toString()).getAsJsonObject();
            if (!result.has("status")) {
                resultCallback.onFailed("No recommended products found.");
                return;
            }

            int status = result.get("status").getAsInt();
            if (status == HttpURLConnection.HTTP_OK && result.has("recommendCampaignMsg")) {
                JsonArray recommendCampaignMsg = result.getAsJsonArray("recommendCampaignMsg");
                // Only the first campaign is used. An empty array makes get(0) throw, which leads
                // to onFailed.
                JsonArray goods = recommendCampaignMsg.get(0).getAsJsonObject().getAsJsonArray("goodsList");
                goodsList.addAll(new Gson().fromJson(goods, new TypeToken<List<Goods>>(){}.getType()));
                // The same first element is also mapped onto RecommendData.
                RecommendData recommendData = new Gson().fromJson(recommendCampaignMsg.get(0), RecommendData.class);
                String param;
                if (recommendData != null && recommendData.getAlgorithmCd() != null) {
                    param = new Gson().toJson(recommendData);
                } else {
                    // When there is no mapped object or no algorithm code, a RecommendData built
                    // from two nulls is stored instead, replacing any earlier value.
                    recommendData = new RecommendData(null, null);
                    param = new Gson().toJson(recommendData);
                }

                // The preference is written before the callback runs.
                SharedPreferences.Editor editor = preferences.edit();
                PrefsStore.putEncodedString(editor, PrefsStore.recommendDataKey, param);
                editor.apply();
            }
            resultCallback.onSuccess(goodsList);
        } catch (Exception e) {
            // This also catches exceptions thrown inside onSuccess, so a throwing callback is
            // followed by onFailed.
            resultCallback.onFailed("Failure to obtain response result.");
        }
    }

}
