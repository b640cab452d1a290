/*
 * Shows a round trip through JS2Native and Native2JS. It parses a JSON request, reads its item and
 * callback, builds a reply with number, string and bool fields, and invokes the callback twice,
 * once plainly and once with release. The stub engine prints each script instead of running it.
 */
package common.bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reads a request as the game's JavaScript sends it and answers it; the stand-in engine prints
 * the scripts that the game would run.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {

    @Test
    public void run() {
        JS2Native request = new JS2Native("{\"callback\":12,\"item\":\"gold pack\"}");
        System.out.println("JS asks for " + request.getString("item") + ", callback " + request.getNumber("callback"));

        Native2JS reply = new Native2JS();
        reply.addNumber("amount", 100);
        reply.addString("item", request.getString("item"));
        reply.addBool("success", true);
        request.invokeFunction("callback", reply);
        request.invokeFunctionAndRelease("callback", reply);
    }
}
