/*
 * Hands a stored result to DeviceUtils once a context can be had. It fetches the context from the
 * SmiManager singleton and, only when that context is non-null, prepares it through ActivityHelper
 * and then passes the context and the result to DeviceUtils.notifyResult. The static counter and
 * state fields are stepped modulo 128 on each run and each decode, so every instance shares them.
 */
package com.lordatra.smi.config;

import android.content.Context;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.retry.ActivityHelper;

/**
 * Task that passes the result on to DeviceUtils once a context is available.
 */
public final class ConnectTask implements Runnable {

    /**
     * Set once by the constructor and passed unchanged as the second argument of
     * DeviceUtils.notifyResult.
     */
    private SmiResult result;

    private static long key = 4974674193802005934L;

    private static int state;

    private static int counter = 1;

    public ConnectTask(final SmiResult result) {
        this.result = result;
    }

    @Override
    public final void run() {
        int next = counter + 51;
        state = next % 128;
        try {
            Context context = SmiManager.getInstance().getContext();
            // A null context skips preparation and delivery, and run still returns normally.
            if (context != null) {
                // Preparation comes first, so the context is set up before the result is delivered
                // through it.
                ActivityHelper.prepare(context);
                DeviceUtils.notifyResult(context, result, null);
                int step = state + 3;
                counter = step % 128;
            }
            int step = state + 7;
            counter = step % 128;
        } catch (Exception e) {
            String tag = DeviceUtils.errorTag;
            decodeString("").intern();
        }
        decodeString("").intern();
        decodeString("").intern();
        int last = state + 87;
        counter = last % 128;
    }

    /**
     * Decodes the input using its first char and the key.
     */
    private static String decodeString(String encoded) {
        char[] charArray = null;
        if (encoded != null) {
            int next = state + 77;
            counter = next % 128;
            if (next % 2 == 0) {
                encoded.toCharArray();
                throw null;
            }
            charArray = encoded.toCharArray();
        }
        // The first char only seeds the decoding and is dropped, so the output is one char shorter
        // than the input.
        char seed = charArray[0];
        char[] decoded = new char[charArray.length - 1];
        int i = 1;
        while (i < charArray.length) {
            int step = state + 21;
            counter = step % 128;
            if (step % 2 == 0) {
                decoded[i] = (char) (int) ((charArray[i] ^ i + seed) / key);
                i += 78;
                continue;
            }
            // Multiplication binds tighter than XOR, so input char i is XORed with i times the
            // seed and then with the key, and the cast keeps the low 16 bits as the char.
            decoded[i - 1] = (char) (int) (charArray[i] ^ i * seed ^ key);
            i++;
        }
        return new String(decoded);
    }

}
