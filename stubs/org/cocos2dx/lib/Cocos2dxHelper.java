// Stand-in for the Cocos2d-x engine's Cocos2dxHelper, which is not rebuilt here. It has no GL
// thread: runOnGLThread runs the runnable at once on the caller's thread.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    /**
     * In Cocos2d-x the runnable is queued to the GL thread and runs later.
     */
    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
