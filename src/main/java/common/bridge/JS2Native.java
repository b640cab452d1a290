/*
 * Parses a JSON string from the script side and calls back into the Cocos2d-x JavaScript engine.
 * The number stored under a key picks the callback index. A Native2JS payload is serialized and
 * passed to cc.NativeBridge.callback on the GL thread. If parsing fails, jsonObject stays null, so
 * each getter returns its default.
 */
package common.bridge;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class JS2Native {

    private JSONObject jsonObject;

    public JS2Native(String data){

        try{
            jsonObject = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the key is missing, is not an int, or the JSON failed to parse.
     */
    public int getNumber(String key) {
        int number = 0;
        try
        {
            number = jsonObject.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    public String getString(String key) {
        String string = "";
        try{
            string = jsonObject.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    // Escapes text for use inside a single-quoted JavaScript string literal.
    private static String escapeForJs(String text) {
        // Backslashes are escaped first so the backslashes added before quotes are not doubled;
        // it's becomes it\'s.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    public void invokeFunction(String key, final Native2JS param) {
        final int index = getNumber(key);
        Cocos2dxHelper.runOnGLThread(new Runnable(){
            @Override
            public void run() {
                String value = null;
                // With a null param, value stays null and the command becomes callback(null).
                if (param != null){
                    // With index 3 and payload {"a":1}, the command is
                    // cc["NativeBridge"].callback(3,'{"a":1}',false).
                    value = index + ",'" + escapeForJs(param.flush()) + "'" + ","+"false";
                }
                String command = "cc[\"NativeBridge\"].callback(" + value + ")";
                Log.i("JS2Native", command);
                Cocos2dxJavascriptJavaBridge.evalString(command);
            }
        });
    }


    public void invokeFunctionAndRelease(String key, final Native2JS param) {
        final int index = getNumber(key);
        Cocos2dxHelper.runOnGLThread(new Runnable(){
            @Override
            public void run() {
                String value = null;
                if (param != null){
                    // Same as invokeFunction, but passes true as the third argument and does not
                    // log the command.
                    value = index + ",'" + escapeForJs(param.flush()) + "'" + ","+"true";
                }
                Cocos2dxJavascriptJavaBridge.evalString("cc[\"NativeBridge\"].callback(" + value + ")");
            }
        });
    }
}
