package app.config;

import app.net.requests.CryptoUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import io.zalvitra.message.utils.LoggerUtils;

public class PrefsStore {

    /** Log tag */
    public static final String logTag = LoggerUtils.getTag(PrefsStore.class);

    /** Name of SharedPreferences */
    public static final String prefsName = CryptoUtils.decode("");

    public static final String webCookieIdKey = CryptoUtils.decode("");

    public static final String settingKeyD = CryptoUtils.decode("");

    public static final String memberDataKey = CryptoUtils.decode("");

    public static final String userIdKey = CryptoUtils.decode("");

    public static final String settingKeyG = CryptoUtils.decode("");

    public static final String recommendDataKey = CryptoUtils.decode("");

    public static final String webCookieMappedKey = CryptoUtils.decode("");

    public static final String webCookieMappedDateKey = CryptoUtils.decode("");

    public static final String settingKeyK = CryptoUtils.decode("");

    public static final String settingKeyL;

    /** In-app messages kept for the next resumed activity (a JSON array, encoded) */
    public static final String inAppMessagesKey = "inAppMessages";

    /** Context object for creation */
    public Context context;

    /** SharedPreferences */
    public final SharedPreferences prefs;

    static {
        CryptoUtils.decode("");
        settingKeyL = CryptoUtils.decode("");
    }

    /**
     * Constructor
     */
    public PrefsStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Returns the decoded string value of the SharedPreferences if it is encoded or the raw string value of the SharedPreferences value if it is not encoded
     *
     * @param key key
     * @param defaultValue default value
     * @return Decoded string value or raw string value
     */
    public String getDecodedString(String key, String defaultValue) {
        String value = prefs.getString(key, defaultValue);
        if(CryptoUtils.isEncoded(value)) {
            return CryptoUtils.decode(value);
        } else {
            return value;
        }
    }

    /**
     * Stores string values encoded in SharedPreferences.
     *
     * @param editor SharedPreferences.Editor
     * @param key key
     * @param value string
     */
    public static void putEncodedString(SharedPreferences.Editor editor, String key, String value) {
        if (value != null && !value.isEmpty() && !CryptoUtils.isEncoded(value)) {
            value = Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
        }

        editor.putString(key, value);
    }

    public static void putBooleanIfNotNull(SharedPreferences.Editor editor, String key, Boolean value) {
        if (value != null) {
            editor.putBoolean(key, value);
        }
    }

    public static void putIntIfNotNull(SharedPreferences.Editor editor, String key, Integer value) {
        if (value != null) {
            editor.putInt(key, value);
        }
    }
}
