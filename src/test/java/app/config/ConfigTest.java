/*
 * Checks how PushConfig finds each setting: a value in the PrefsStore preferences file comes
 * first, then an app resource, then a built-in default, and a config keeps a non-empty value once
 * it has read it. Because strings are written through PrefsStore.putEncodedString, the tests also
 * pin down the encoding round trip and CryptoUtils.isEncoded.
 */
package app.config;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;

import app.net.requests.CryptoUtils;

import com.syvorio.woongjinbooks.Host;
import com.syvorio.woongjinbooks.R;

import io.zalvitra.message.Zalvitra;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // The same preferences file PushConfig and PrefsStore read, opened with mode 0 (private).
        prefs = app.getSharedPreferences(PrefsStore.prefsName, 0);
    }

    /**
     * Writes as the app does, encoded, and commits synchronously so the next read already sees the
     * value.
     */
    private void put(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        PrefsStore.putEncodedString(editor, key, value);
        editor.commit();
    }

    @Test
    public void sdkConfigReadsResourcesThenDefaultsAndKeepsWhatItRead() {
        // This config was made at app start, before the test wrote any prefs, so it shows
        // resources and defaults: the small icon from a drawable, no large icon (0), the
        // move-activity switch on and an empty API key.
        PushConfig config = Zalvitra.getInstance().config;
        assertEquals(R.drawable.ic_push, config.getIconResId(PushConfig.IconSize.small));
        assertEquals(0, config.getIconResId(PushConfig.IconSize.large));
        assertTrue(config.isMoveActivityEnabled());
        assertEquals("", config.getApiKey());

        // The icon and the switch were already read and stay as they were; only the API key is
        // read again, because its earlier read came back empty.
        put("zalvitra_api_key", "key-1");
        put("ic_push", "x:drawable/ic_no_media");
        prefs.edit().putBoolean("zalvitra_push_move_activity_enabled", false).commit();
        assertEquals(R.drawable.ic_push, config.getIconResId(PushConfig.IconSize.small));
        assertTrue(config.isMoveActivityEnabled());
        assertEquals("an empty value is not kept", "key-1", config.getApiKey());
    }

    @Test
    public void prefsWinOverResourcesAndDefaults() {
        put("zalvitra_server_url", "https://other.example");
        // Icon prefs name a resource as package:type/name and are resolved against the app's
        // resources, so both sizes resolve to the ic_no_media drawable.
        put("ic_push", "com.syvorio.woongjinbooks:drawable/ic_no_media");
        put("zalvitra_push_large_icon", "com.syvorio.woongjinbooks:ic_no_media"); // no type: drawable
        prefs.edit().putBoolean("zalvitra_handle_push_deep_links", false).putInt("zalvitra_in_app_message_margin_top", 7)
                .putString("zalvitra_push_move_activity_class_name", "plain.Name").commit();
        // Built after every pref is written, so each lookup finds them first.
        PushConfig config = new PushConfig(app);

        assertEquals("https://other.example", config.getServerUrl());
        assertEquals("plain.Name", config.getMoveActivityClassName());
        assertEquals(R.drawable.ic_no_media, config.getIconResId(PushConfig.IconSize.small));
        assertEquals(R.drawable.ic_no_media, config.getIconResId(PushConfig.IconSize.large));
        assertFalse(config.isDeepLinkHandlingEnabled());
        // getInt and getString fall back in the same order: a pref wins, then a resource of that
        // name (app_name here), then the given default (3 here).
        assertEquals(7, config.getInt("zalvitra_in_app_message_margin_top", 1));
        assertEquals(3, config.getInt("no_such_value", 3));
        assertEquals(app.getString(R.string.app_name), config.getString("app_name", "default"));
        // Once a non-empty value has been read, changing the pref has no effect on this config.
        put("zalvitra_server_url", "https://third.example");
        assertEquals("kept", "https://other.example", config.getServerUrl());
    }

    @Test
    public void encodedPrefsRoundTrip() {
        // Non-ASCII text survives the round trip: the stored form passes isEncoded and
        // getDecodedString returns the original.
        put("k", "한글 value");
        String stored = prefs.getString("k", null);
        assertTrue(CryptoUtils.isEncoded(stored));
        assertEquals("한글 value", new PrefsStore(app).getDecodedString("k", null));
        // A value that is already encoded is stored unchanged rather than encoded again, and an
        // empty string is stored as is.
        put("k2", stored);
        assertEquals("not encoded twice", stored, prefs.getString("k2", null));
        put("k3", "");
        assertEquals("", prefs.getString("k3", null));
        // A value written without encoding comes back unchanged from getDecodedString.
        prefs.edit().putString("plain", "hello world").commit();
        assertEquals("hello world", new PrefsStore(app).getDecodedString("plain", null));

        // isEncoded demands both the exact NO_WRAP Base64 form and bytes that decode as UTF-8
        // text; null is never encoded.
        assertFalse(CryptoUtils.isEncoded(null));
        assertFalse("not as NO_WRAP writes it", CryptoUtils.isEncoded("aGVsbG8"));
        assertFalse("not UTF-8 text", CryptoUtils.isEncoded("//79"));
    }
}
