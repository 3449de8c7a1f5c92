/*
 * Checks how Pref stores the device UUID and sequence token, and how the app derives a UUID from
 * ANDROID_ID. Setters write the value encrypted under an encrypt-prefixed key and blank the plain
 * key, while getters prefer a non-empty plain value over the encrypted one.
 */
package com.syvorio.woongjinbooks.utils;

import static org.junit.Assert.*;

import android.app.Application;
import android.provider.Settings;

import com.syvorio.woongjinbooks.App;
import com.syvorio.woongjinbooks.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefTest {
    private Application app;
    private Pref pref;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        pref = App.pref;
    }

    @Test
    public void uuidAndSeqTokenAreStoredEncryptedAndALegacyPlainValueWins() {
        assertEquals("", pref.getUuid());
        pref.setUuid("00000000-0000-0000-5fa2-c9e1b7d04a38");
        pref.setSeqToken("seq-42");
        String encrypted = pref.getPref().getString("encryptUuid", "");
        // The encrypted value must not contain the UUID's text, and both plain keys are left as
        // empty strings.
        assertFalse(encrypted.isEmpty() || encrypted.contains("5fa2"));
        assertEquals("", pref.getPref().getString("uuid", null));
        assertEquals("", pref.getPref().getString("seqToken", null));
        assertFalse(pref.getPref().getString("encryptSeqToken", "").isEmpty());
        assertEquals("00000000-0000-0000-5fa2-c9e1b7d04a38", pref.getUuid());
        assertEquals("seq-42", pref.getSeqToken());

        // A plain value written directly wins over the encrypted one on read.
        pref.getPref().edit().putString("uuid", "legacy-uuid").putString("seqToken", "legacy-seq").commit();
        assertEquals("legacy-uuid", pref.getUuid());
        assertEquals("legacy-seq", pref.getSeqToken());
    }

    @Test
    public void deviceUuidIsAndroidIdPaddedSplitAndKept() {
        // ANDROID_ID 5fa2c9e1b7d04a38 is left-padded with zeros to 32 characters and split
        // 8-4-4-4-12; getUUID keeps its first result even after the id changes.
        assertEquals("00000000-0000-0000-5fa2-c9e1b7d04a38", App.Companion.getUUID(app));
        setAndroidId("0123456789abcdef0123456789abcdefXYZW");
        assertEquals("kept once made", "00000000-0000-0000-5fa2-c9e1b7d04a38", App.Companion.getUUID(app));

        // makeUUID works from the current id each call: a 36 character id keeps only its first 32
        // characters, and this id with a colon is padded to 32 but comes back without dashes.
        assertEquals("01234567-89ab-cdef-0123-456789abcdef", AppUtil.Companion.makeUUID(app));
        setAndroidId("5fa2:c9e1");
        assertEquals("0".repeat(23) + "5fa2:c9e1", AppUtil.Companion.makeUUID(app));
        assertFalse("no task of its own", AppUtil.Companion.isTopApplication(app));
    }

    private void setAndroidId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }
}
