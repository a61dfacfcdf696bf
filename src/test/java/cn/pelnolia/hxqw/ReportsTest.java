/*
 * Checks what reaches AppLog when the game sends jlyqInit, customizeEvent and uploadEventDoc. Each
 * test compares AppLog.reported, in order, against the expected calls. The tests set the channel
 * and the private adDataReport field directly to choose the branch under test.
 */
package cn.pelnolia.hxqw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.bytedance.applog.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The reports that the game asks for. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends GameTestBase {

    /**
     * The reported unique id is expected to be the Android ID from Settings.Secure.
     */
    private static String deviceId() {
        return Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Test
    public void jlyqInitReportsARegisteredOrAReturningUser() {
        launch(true);
        fromGame("jlyqInit", "");
        // An empty message on the default channel expects registration and then a purchase; the
        // 'returning' message below ends in a login instead.
        assertEquals(Arrays.asList("setUserUniqueID " + deviceId(), "init 100001 wt_qmyqx hxqw",
                "register wechat true", "purchase gift flower 008 1 wechat ¥ true 1"), AppLog.reported);

        AppLog.reported.clear();
        fromGame("jlyqInit", "returning");
        assertEquals("login wechatlogin true", AppLog.reported.get(AppLog.reported.size() - 1));
    }

    @Test
    public void jlyqInitSendsNothingUnlessAdDataReportIsZero() throws Exception {
        MainActivity main = launch(true);
        // adDataReport is private, so reflection sets it. With '1', jlyqInit reports nothing; with
        // '0' and a cq channel, it reports only the unique id.
        Field adDataReport = MainActivity.class.getDeclaredField("adDataReport");
        adDataReport.setAccessible(true);
        adDataReport.set(main, "1");
        fromGame("jlyqInit", "");
        assertTrue(AppLog.reported.isEmpty());

        app().channelID = "cq_hxqw";
        adDataReport.set(main, "0");
        fromGame("jlyqInit", "");
        assertEquals(Arrays.asList("setUserUniqueID " + deviceId()), AppLog.reported);
    }

    @Test
    public void customizeEventReportsOnlyForInitialisedCqOrFyPacks() {
        // The channel is set before launch. customizeEvent reports nothing until jlyqInit has run,
        // and nothing on a wt channel even after that.
        app().channelID = "fy_hxqw";
        launch(true);
        fromGame("customizeEvent", "level_up");
        assertTrue(AppLog.reported.isEmpty());
        fromGame("jlyqInit", "returning");
        fromGame("customizeEvent", "level_up");
        assertEquals("onEvent level_up 1", AppLog.reported.get(AppLog.reported.size() - 1));

        AppLog.reported.clear();
        app().channelID = "wt_qmyqx";
        fromGame("customizeEvent", "level_up");
        assertTrue(AppLog.reported.isEmpty());
    }

    @Test
    public void uploadEventDocSendsTheEventWithItsValues() {
        launch(true);
        fromGame("uploadEventDoc", "stage_clear|3|gold");
        // The first '|' field is the event name; the rest, '3|gold', is sent as its value.
        assertEquals(Arrays.asList("onEvent stage_clear 3|gold"), AppLog.reported);
    }
}
