/*
 * Runs the app in Robolectric and prints its screens and the bridge traffic, as a console
 * demonstration rather than a check. Methods run in name order, so firstLaunch, which answers the
 * consent screen, comes before laterLaunch, which starts with the first-login flag set. Both end
 * in playGame, which sends a fixed set of game calls through GameTestBase's fromGame and prints
 * what sent() collected.
 */
package cn.pelnolia.hxqw;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app in Robolectric and prints what it shows and what it sends to
 * the game. Not part of the default test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppLauncher extends GameTestBase {

    @Test
    public void firstLaunch() {
        System.out.println("== first launch (channel " + app().getChannelID() + ")");
        // With the flag unset, MainActivity starts the consent screen for a result, which is taken
        // from the shadow's queue.
        MainActivity main = launch(false);
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        ServicePrivacyUI ui = Robolectric.buildActivity(ServicePrivacyUI.class, consent).setup().get();
        printScreen(ui.getLocalClassName(), ui.findViewById(android.R.id.content));

        System.out.println("-- the player taps " + ((TextView) ui.findViewById(R.id.spui_tonyi_btn_title)).getText());
        ui.findViewById(R.id.spui_tonyi_btn).performClick();
        // Hands the consent screen's answer back to MainActivity, the way the system would after
        // that screen finishes.
        shadowOf(main).receiveResult(consent, shadowOf(ui).getResultCode(), shadowOf(ui).getResultIntent());
        // After consent the game starts only once a second has passed, so the clock is advanced by
        // 1000 ms before playing.
        idleFor(1000);
        playGame();
    }

    @Test
    public void laterLaunch() {
        System.out.println("== later launch (first-login flag set)");
        MainActivity main = launch(true);
        System.out.println("screen: " + main.getLocalClassName() + ", next screen started: "
                + shadowOf(main).getNextStartedActivity());
        playGame();
    }

    private void playGame() {
        System.out.println("screen: MainActivity, game " + game().gameUrl + " (" + game().state + ")");
        // Each pair is a bridge call name and its argument; an empty string means the call takes
        // none.
        for (String[] call : new String[][]{{"JS_initGame", ""}, {"sendToNative", "hello"},
                {"setPermissionType", "2"}, {"getAppID", ""}, {"JS_removeLoginIMG", ""}}) {
            System.out.println("game -> app: " + call[0] + " " + call[1]);
            fromGame(call[0], call[1]);
        }
        // Prints every message the app has sent to the game so far, including ones sent before
        // these calls.
        for (String message : sent()) {
            System.out.println("app -> game: " + message);
        }
    }

    static void printScreen(String name, View view) {
        System.out.println("screen: " + name);
        printTexts(view);
    }

    private static void printTexts(View view) {
        // Prints only TextViews with text, Buttons included, and indents continuation lines so
        // multi-line texts stay grouped. Other views are walked child by child, depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", "\n  "));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
