package com.lordatra.smi.signing;

import static org.junit.Assert.assertEquals;

import com.lordatra.smi.config.PlayerDefaults;
import com.lordatra.smi.config.SessionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

@RunWith(RobolectricTestRunner.class)
public class SignatureBuilderTest {

    @Test
    public void signsByMode() throws Exception {
        String endpoint = "ab123456cdefghijklmnopqrstuvwxyz";
        SessionState.getInstance().setEndpoint(endpoint);
        URI uri = new URI("https://api.example/v1");
        assertEquals(endpoint, SignatureBuilder.generate(PlayerDefaults.ENDPOINT.getValue(), uri));
        assertEquals("", SignatureBuilder.generate(0, uri));
        // host token: the six chars after the endpoint's second come first; the host digest's name is hidden, so nothing follows
        String hostToken = SignatureBuilder.generate(PlayerDefaults.HOST_TOKEN.getValue(), uri);
        assertEquals(9, hostToken.length());
        assertEquals("123456", hostToken.substring(3));
        // full signing needs that digest too: empty
        assertEquals("", SignatureBuilder.generate(PlayerDefaults.SIGNED.getValue(), uri));
    }
}
