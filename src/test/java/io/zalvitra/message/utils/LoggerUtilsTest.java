/*
 * Checks LoggerUtils' level filter against ShadowLog, which records android.util.Log calls, and
 * checks how tags are built. tearDown restores INFO because the level is static and shared with
 * later tests.
 */
package io.zalvitra.message.utils;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import app.config.PushConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerUtilsTest {
    /**
     * Its long name makes getTag shorten the tag; the expected Zalvitra-rs keeps only the last two
     * characters of the name.
     */
    static class ANestedClassNameMakingTheTagLongerThanSeventyTwoCharacters {
    }

    @After
    public void tearDown() {
        LoggerUtils.setLogLevel(Log.INFO);
    }

    private static List<Integer> levelsLogged() {
        LoggerUtils.verbose("t", "v");
        LoggerUtils.debug("t", "d");
        LoggerUtils.info("t", "i");
        LoggerUtils.warning("t", "w");
        LoggerUtils.error("t", "e", new Exception());
        List<Integer> levels = new ArrayList<>();
        // Only entries under tag t are read, and the log is cleared afterwards, so each call sees
        // just its own five calls.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("t")) levels.add(item.type);
        ShadowLog.clear();
        return levels;
    }

    @Test
    public void onlyLevelsAtOrAboveTheSetOneAreLogged() {
        ShadowLog.clear();
        assertEquals(List.of(Log.INFO, Log.WARN, Log.ERROR), levelsLogged());
        LoggerUtils.setLogLevel(Log.VERBOSE);
        assertEquals(List.of(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR), levelsLogged());
        LoggerUtils.setLogLevel(Log.ERROR);
        assertEquals(List.of(Log.ERROR), levelsLogged());
        // A call that is filtered out returns 0.
        assertEquals(0, LoggerUtils.info("t", "i"));
    }

    @Test
    public void tagsAreZalvitraPlusTheNameWithoutPackage() {
        assertEquals("Zalvitra-PushConfig$IconSize", LoggerUtils.getTag(PushConfig.IconSize.class));
        String tag = LoggerUtils.getTag(ANestedClassNameMakingTheTagLongerThanSeventyTwoCharacters.class);
        assertEquals("Zalvitra-rs", tag);
    }
}
