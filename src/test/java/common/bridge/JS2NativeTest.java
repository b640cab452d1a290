/*
 * Tests JS2Native's getters and the scripts its callbacks produce. A missing key, or input that
 * isn't JSON, gives 0 for numbers and an empty string for strings. Because the stub evalString
 * prints scripts, the test captures System.out and compares the text.
 */
package common.bridge;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JS2NativeTest {

    @Test
    public void readsValuesAndFallsBackToDefaults() {
        JS2Native request = new JS2Native("{\"callback\":3,\"name\":\"coin\"}");
        assertEquals(3, request.getNumber("callback"));
        assertEquals("coin", request.getString("name"));
        assertEquals(0, request.getNumber("missing"));
        assertEquals("", request.getString("missing"));

        JS2Native notJson = new JS2Native("callback=3");
        assertEquals(0, notJson.getNumber("callback"));
        assertEquals("", notJson.getString("callback"));
    }

    @Test
    public void answersJsWithEscapedReply() {
        JS2Native request = new JS2Native("{\"callback\":3}");
        Native2JS reply = new Native2JS();
        reply.addNumber("count", 2);
        reply.addString("text", "it's \"x\"");
        reply.addBool("ok", true);

        PrintStream out = System.out;
        ByteArrayOutputStream scripts = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer, and the finally block restores
        // System.out even if a call fails.
        System.setOut(new PrintStream(scripts, true));
        try {
            request.invokeFunction("callback", reply);
            request.invokeFunctionAndRelease("callback", reply);
            request.invokeFunction("callback", null);
        } finally {
            System.setOut(out);
        }
        // The reply's JSON has backslashes doubled and single quotes escaped so it fits inside a
        // single-quoted JS string: it's "x" becomes it\'s \\"x\\".
        String json = "{\"count\":2,\"text\":\"it\\'s \\\\\"x\\\\\"\",\"ok\":true}";
        // The callback id 3 comes from the request. The last argument is false for invokeFunction
        // and true for invokeFunctionAndRelease, and a null reply gives a call with only null.
        // Windows line endings are normalised before comparing.
        assertEquals("cc[\"NativeBridge\"].callback(3,'" + json + "',false)\n"
                + "cc[\"NativeBridge\"].callback(3,'" + json + "',true)\n"
                + "cc[\"NativeBridge\"].callback(null)\n", scripts.toString().replace("\r\n", "\n"));
    }
}
