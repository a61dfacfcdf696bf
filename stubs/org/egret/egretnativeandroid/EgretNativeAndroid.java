// Stand-in for the Egret HTML5 runtime (a whole engine and renderer, not served by any registry).
// It renders nothing: it keeps the config, the game URL and the interfaces the app registers,
// logs every message the app sends to the game, and lets the game's side (a run or a test)
// invoke a registered interface through callFromGame.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EgretNativeAndroid {
    private static final String TAG = "EgretStandIn";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();
    /** Every message sent to the game, as "name message", in order. */
    public final List<String> sent = new CopyOnWriteArrayList<>();
    public String gameUrl;
    public String state = "created";

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout root;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    /** The stand-in draws nothing, so it needs no OpenGL ES. */
    public boolean checkGlEsVersion() {
        return true;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "to game: " + name + " " + message);
        sent.add(name + " " + message);
    }

    /** The game's side: calls the interface the app registered under this name. */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            throw new IllegalArgumentException("no interface registered as " + name);
        }
        callback.callback(message);
    }

    /**
     * Always true here: nothing is loaded from url, and only an empty root layout is made.
     */
    public boolean initialize(String url) {
        gameUrl = url;
        root = new FrameLayout(context);
        state = "running";
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return root;
    }

    /**
     * Only the state string changes here, while Egret's pause stops the running game.
     */
    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "running";
    }

    public void exitGame() {
        state = "exited";
    }
}
