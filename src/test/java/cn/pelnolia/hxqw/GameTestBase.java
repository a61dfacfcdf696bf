/*
 * Shared base for the Robolectric tests. resetProcessState clears static state that lasts across
 * tests in one process, and launch builds and starts MainActivity. The static helpers then reach
 * the game bridge that MainActivity holds in a static field. fromGame hands a message to that
 * bridge and runs the main looper, so the posted work has finished before a test asserts on what
 * sent() returns.
 */
package cn.pelnolia.hxqw;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.anythink.core.api.ATSDK;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bytedance.applog.AppLog;
import com.sntech.ads.SNAdSdk;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** Starts the app as a device would and plays the game's side through the Egret stand-in. */
public abstract class GameTestBase {
    protected ActivityController<MainActivity> controller;

    /**
     * Each test puts this shared state back first; otherwise reports, risk flags, the OAID and the
     * ATSDK app id from an earlier test would leak into the next one.
     */
    @Before
    public void resetProcessState() {
        MainActivity.nativeAndroid = null;
        SNAdSdk.reported.clear();
        SNAdSdk.getAdManager().setRiskUser(false);
        AppLog.reported.clear();
        MdidSdkHelper.setDeviceOaid(null);
        ATSDK.init(null, "", "");
    }

    protected static AFApplication app() {
        return AFApplication.getInstance();
    }

    /** Launches MainActivity; a finished first login makes it a later launch. */
    protected MainActivity launch(boolean firstLoginDone) {
        if (firstLoginDone) {
            // commit writes synchronously, so MainActivity already sees FirstLogin_ID during
            // setup.
            app().getSharedPreferences(app().FirstLogin_ADID, Context.MODE_PRIVATE).edit()
                    .putString(app().FirstLogin_ID, "1").commit();
        }
        // setup() runs the lifecycle through resume and visible; the idle after it runs what the
        // activity posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Reads the field that resetProcessState nulls, so game(), sent() and fromGame depend on a
     * launch having set it again.
     */
    protected static EgretNativeAndroid game() {
        return MainActivity.nativeAndroid;
    }

    protected static List<String> sent() {
        return game().sent;
    }

    protected static void fromGame(String name, String message) {
        game().callFromGame(name, message);
        idle();
    }

    /**
     * idle runs only the tasks already due on the paused main looper; idleFor also moves the clock
     * forward so delayed tasks run.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
