/*
 * Tests the hot update end to end. Each test puts version.json and zip files on a LocalServer and
 * sends JS_startUpdate with the version url and the zip base url joined by '|'. It then checks the
 * messages sent back to the game, the paths the server saw, the files under the game folder and
 * the stored resource version. Any AsyncTask work runs inline, so the update has finished by the
 * time fromGame's idle returns.
 */
package cn.pelnolia.hxqw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The hot update that the game starts with JS_startUpdate, from a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest extends GameTestBase {
    private LocalServer server;
    private File gameDir;

    @Before
    public void startServerAndGame() throws Exception {
        // Runs AsyncTask background work on the calling thread, so the test never waits on a pool
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new LocalServer();
        launch(true);
        // Patches are expected to unpack into this folder under the app's files dir.
        gameDir = new File(app().getFilesDir(), "games/http/tool.egret-labs.org/Weiduan/game");
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Arguments alternate entry name and text, so zip("a", "x", "b", "y") gives two entries; an
     * odd count fails on the last name with an index out of bounds.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private void update(String versionJson) {
        server.serve("/version.json", versionJson.getBytes(StandardCharsets.UTF_8), true);
        fromGame("JS_startUpdate", server.url("/version.json") + "|" + server.url("/zips/"));
    }

    /**
     * The tests use 1 for force and prompt where no app update is expected, and 10001 or 10002
     * where one is; resversion maps a version to its zip name.
     */
    private static String json(int force, int prompt, String resversion) {
        return "{\"google\":{\"downloadUrl\":\"http://127.0.0.1/app.apk\",\"force\":" + force
                + ",\"prompt\":" + prompt + "},\"resversion\":{" + resversion + "}}";
    }

    @Test
    public void newerZipsAreDownloadedUnzippedAndStored() throws Exception {
        server.serve("/zips/v2.zip", zip("js/main.js", "v2", "res/a.txt", "a"), true);
        server.serve("/zips/v3.zip", zip("js/main.js", "v3"), true);
        // The asserts expect v1.zip never fetched and only v2 and v3 downloaded. The progress
        // messages end in -1-2 and -2-2 across the two zips.
        update(json(1, 1, "\"1\":\"v1.zip\",\"2\":\"v2.zip\",\"3\":\"v3.zip\""));

        assertEquals("JAVA_Update_Check ", sent().get(0));
        assertFalse(server.requested.contains("/zips/v1.zip"));
        assertTrue(sent().stream().anyMatch(m -> m.matches("JAVA_Update_DonwLoadFile \\d+-\\d+-1-2")));
        assertTrue(sent().stream().anyMatch(m -> m.matches("JAVA_Update_DonwLoadFile \\d+-\\d+-2-2")));
        assertTrue(sent().stream().anyMatch(m -> m.matches("JAVA_Update_Unzip \\d+-\\d+-2-2")));
        assertEquals("JAVA_Update_Over ", sent().get(sent().size() - 1));
        // v3 unpacks after v2 and overwrites js/main.js, while res/a.txt, which only v2 holds,
        // stays.
        assertEquals("v3", new String(Files.readAllBytes(new File(gameDir, "js/main.js").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(gameDir, "res/a.txt").exists());
        assertEquals("3", app().getSharedPreferences("resVersion", Context.MODE_PRIVATE).getString("RESVERSION_KEY", ""));

        // sent is cleared so that the next check sees only JS_reUpdate's answer; with version 3
        // stored, nothing newer is listed.
        sent().clear();
        fromGame("JS_reUpdate", "");
        assertTrue(sent().contains("JAVA_Update_NotUpdate "));
    }

    @Test
    public void failuresAndAppUpdatesAreReportedToTheGame() throws Exception {
        // A body that is not JSON makes the app ask the game to retry.
        update("not json");
        assertTrue(sent().contains("JAVA_reUpdate "));

        // missing.zip is not served, so the server answers 404 and the failure names version 2.
        update(json(1, 1, "\"2\":\"missing.zip\""));
        assertTrue(sent().contains("JAVA_download_fail 2"));

        // The game folder holds a file "res" where the patch has a folder: the entry can't be written.
        assertTrue(gameDir.mkdirs() && new File(gameDir, "res").createNewFile());
        server.serve("/zips/v2.zip", zip("res/a.txt", "a"), true);
        update(json(1, 1, "\"2\":\"v2.zip\""));
        // The download succeeds but the unzip fails, so no version is stored and the zip is left
        // under downloads.
        assertTrue(sent().contains("JAVA_unzip_fail "));
        assertFalse(sent().contains("JAVA_Update_Over "));
        assertEquals("", app().getSharedPreferences("resVersion", Context.MODE_PRIVATE).getString("RESVERSION_KEY", ""));
        assertTrue(new File(app().getFilesDir(), "downloads/v2.zip").exists());

        sent().clear();
        server.requested.clear();
        // requested is cleared so the next check can show that a forced app update stops before
        // any zip is fetched.
        update(json(10001, 10002, "\"2\":\"missing.zip\""));
        assertTrue(sent().get(sent().size() - 1).startsWith("JAVA_ForceUpdate_app "));
        assertFalse(server.requested.contains("/zips/missing.zip"));

        sent().clear();
        // With an empty resversion, the app reports the prompt and then reports that no resource
        // update is needed.
        update(json(1, 10002, ""));
        assertTrue(sent().contains("JAVA_PromptUpdate_app 10002"));
        assertTrue(sent().contains("JAVA_Update_NotUpdate "));
    }

    @Test
    public void openWebViewShowsTheAppDownloadAndRestartReentersTheGame() {
        // This update run supplies the downloadUrl that JS_openWebView then opens in a VIEW
        // intent.
        update(json(1, 1, ""));
        fromGame("JS_openWebView", "");
        Intent web = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1/app.apk", web.getDataString());

        // The old bridge is kept so the test can check that JS_restart exits it and puts a new,
        // running one into the activity's mNativeContainer.
        EgretNativeAndroid before = game();
        fromGame("JS_restart", "");
        assertEquals("exited", before.state);
        assertNotSame(before, game());
        assertEquals("running", game().state);
        assertEquals(controller.get().mNativeContainer, game().getRootFrameLayout().getParent());
    }
}
