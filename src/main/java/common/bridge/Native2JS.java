/*
 * Collects key/value pairs into a JSON object, which JS2Native turns into text with flush() for
 * the script callback. A put that throws is printed and that pair is skipped.
 */
package common.bridge;

import org.json.JSONObject;

public class Native2JS {
    JSONObject object;
    public Native2JS(){
        object = new JSONObject();
    }
    public void addNumber(String key , int value) {
        try {
            object.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void addString(String key , String value) {
        try {
            object.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void addBool(String key , boolean value) {
        try {
            object.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the current JSON text and keeps the pairs, so later adds accumulate.
     */
    public String flush(){
        return object.toString();
    }
}
