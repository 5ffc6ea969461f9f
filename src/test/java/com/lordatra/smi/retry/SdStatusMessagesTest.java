package com.lordatra.smi.retry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdStatusMessagesTest {

    @Test
    public void messageTextPerStatusCode() {
        SdStatusMessages.setMessages("on", "off", "m4", "m5", "m6", "m7", "m8", "m9", "");
        String[] texts = {"off", "m4", "m5", "m6", "m7", "m8", "m9", "off"};
        for (int code = 3; code <= 10; code++) {
            assertEquals(texts[code - 3], SdStatusMessages.messageFor(code));
        }
        assertEquals("m6", SdStatusMessages.getStatusMessage(6));
        assertEquals(6, SdStatusMessages.getStatusCode());
    }
}
