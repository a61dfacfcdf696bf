// Stand-in for the Egret runtime's launcher interface (not served by any registry):
// only the callback type that the app registers for the game's messages.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
