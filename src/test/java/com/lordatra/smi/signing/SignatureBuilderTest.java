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
        // host token: the six chars after the endpoint's second come after its first three
        String hostToken = SignatureBuilder.generate(PlayerDefaults.HOST_TOKEN.getValue(), uri);
        assertEquals("123456", hostToken.substring(3, 9));
    }
}
