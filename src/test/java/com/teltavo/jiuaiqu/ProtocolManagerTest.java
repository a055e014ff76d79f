/*
 * Tests ProtocolManager's reply handling and two Utils helpers. Each reply test registers a
 * Handler under a callback name. It then either feeds a hand-built reply Bundle straight into a
 * ResponseHandleTask or makes a real request. Results are read from the resultData bundle the
 * handler receives, so a failure has to arrive as a message with state false.
 */
package com.teltavo.jiuaiqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teltavo.jiuaiqu.core.ProtocolManager;
import com.teltavo.jiuaiqu.core.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ProtocolManagerTest extends AppTest {

    /**
     * Builds a reply shaped like the one the task consumes. resultData holds the JSON text, and
     * extraData names the command and the callback that routes the result to the registered
     * handler. total is fixed at 1 whatever rows holds.
     */
    private static Bundle reply(String rows) {
        Bundle extraData = new Bundle();
        extraData.putString("requestCmd", "destinationRecommend.json");
        extraData.putString("callback", "CALLBACK_DESTINATION");
        Bundle reply = new Bundle();
        reply.putString("resultData", "{\"state\":true,\"message\":\"\",\"total\":1,\"rows\":[" + rows + "]}");
        reply.putBundle("extraData", extraData);
        return reply;
    }

    @Test
    public void aReplyMissingAFieldOrAFailedRequestReachesItsHandlerAsAFailure() throws Exception {
        List<Bundle> received = new ArrayList<>();
        ProtocolManager protocolManager = ProtocolManager.getInstance();
        protocolManager.registerCallback("CALLBACK_DESTINATION", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(((Bundle) msg.obj).getBundle("resultData"));
            }
        });
        // This row has no id. The handler must still get a message, and its state must be false
        // even though the JSON's own state is true.
        protocolManager.new ResponseHandleTask().execute(reply("{\"thumb\":\"a.png\",\"title\":\"无编号\"}"));
        waitFor(() -> received.size() == 1);
        assertFalse(received.get(0).getBoolean("state"));
        protocolManager.new ResponseHandleTask().execute(reply("{\"thumb\":\"a.png\",\"title\":\"野象谷\",\"id\":\"201\"}"));
        waitFor(() -> received.size() == 2);
        ArrayList<Bundle> rows = received.get(1).getParcelableArrayList("rows");
        assertEquals("野象谷", rows.get(0).getString("title"));
        // With the inherited backend stopped, the real request fails. The third message must still
        // arrive, with state false, or the wait would never end.
        backend.stop();
        protocolManager.getDestinationRecommend();
        waitFor(() -> received.size() == 3);
        assertFalse(received.get(2).getBoolean("state"));
    }

    @Test
    public void phoneNumbersAreElevenDigitsStartingWith1Then3To9() {
        for (String valid : new String[]{"13812345678", "14712345678", "15012345678", "17712345678", "18912345678", "19912345678"}) {
            assertTrue(valid, Utils.validatePhoneNum(valid));
        }
        for (String invalid : new String[]{null, "", "12812345678", "10812345678", "1381234567", "138123456789", "1381234567a"}) {
            assertFalse(invalid, Utils.validatePhoneNum(invalid));
        }
    }

    @Test
    public void noStoredUserGivesNoUserInfo() {
        // Robolectric gives each test a fresh application with empty preferences, so no user is
        // stored.
        assertNull(Utils.getUserInfo(RuntimeEnvironment.getApplication()));
    }
}
