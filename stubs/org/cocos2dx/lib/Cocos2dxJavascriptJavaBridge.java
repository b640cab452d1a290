// Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge, which is not rebuilt here. It
// has no JavaScript engine: evalString writes the script to standard output.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    /**
     * The engine's evalString is native, runs the script and returns an int; this returns nothing.
     */
    public static void evalString(String script) {
        System.out.println(script);
    }
}
