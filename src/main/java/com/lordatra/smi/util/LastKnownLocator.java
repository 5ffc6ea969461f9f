/*
 * Reads the device's last known position from two location providers through the system
 * LocationManager, picks one of them, and copies its latitude and longitude into an SmiLocation.
 * The service and provider names come from decode, which builds each string from decodeTable,
 * decodeKey, a per-call mask and an offset. The static initializer runs initKeys before any decode
 * call. stateCounter and stateIndex are shared by decode and findLastLocation and are updated
 * modulo 128 at many steps, so the branch decode takes depends on earlier calls.
 */
package com.lordatra.smi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LastKnownLocator {
    private static int stateCounter = 1;
    private static char[] decodeTable;
    private static long decodeKey;
    /**
     * Both flags are static, so a provider query that throws keeps the value left by the previous
     * call.
     */
    private static boolean firstProviderEnabled;
    private static boolean secondProviderEnabled;
    private static int stateIndex;

    static {
        initKeys();
        decode(6, '\ue2a4', 238).intern();
        firstProviderEnabled = false;
        secondProviderEnabled = false;
        int step = stateCounter + 103;
        stateIndex = step % 128;
    }

    /**
     * The 244-entry table exactly fits the largest read, offset 238 plus length 6 from the static
     * initializer.
     */
    public static void initKeys() {
        decodeKey = -103411366869128766L;
        decodeTable = new char[244];
    }

    @SuppressLint("MissingPermission")
    public static SmiLocation findLastLocation(Context context) {
        // A null context returns null before any system service is touched.
        if (context == null) {
            int step = stateIndex + 67;
            stateCounter = step % 128;
            return null;
        }

        LocationManager locationManager;
        try {
            locationManager = (LocationManager) context.getSystemService(decode(8, '\0', 0).intern());
        } catch (Exception ignore) {
            decode(41, '\ud7e0', 8).intern();
            // If the location service cannot be obtained, no provider is queried and the result is
            // null.
            return null;
        }

        int step = stateIndex + 57;
        stateCounter = step % 128;

        try {
            firstProviderEnabled = locationManager.isProviderEnabled(decode(3, '\0', 49).intern());
        } catch (Exception ignore) {
            decode(30, '\0', 52).intern();
        }

        try {
            secondProviderEnabled = locationManager.isProviderEnabled(decode(7, '\ud098', 82).intern());
        } catch (Exception ignore) {
            decode(36, '\0', 89).intern();
            if (!firstProviderEnabled && !secondProviderEnabled) {
                int failStep = stateCounter + 65;
                stateIndex = failStep % 128;
                if (failStep % 2 == 0) {
                    return null;
                }
                throw new NullPointerException();
            }
        }

        Location secondLocation = null;
        Location firstLocation = null;

        // A last location is requested only from a provider reported enabled. If the request
        // throws, that location stays null and the other provider can still supply a result.
        if (firstProviderEnabled) {
            try {
                firstLocation = locationManager.getLastKnownLocation(decode(3, '\0', 49).intern());
            } catch (Exception ex) {
                decode(29, '\0', 125).intern();
            }
        }

        if (secondProviderEnabled) {
            int i1 = stateIndex + 17;
            stateCounter = i1 % 128;
            try {
                secondLocation = locationManager.getLastKnownLocation(decode(7, '\ud098', 82).intern());
            } catch (Exception ex) {
                decode(33, '\ub6a7', 154).intern();
            }
        }

        Location finalLocation;
        // if both are known, prefer the one with the smaller accuracy radius
        if (firstLocation == null || secondLocation == null) {
            if (firstLocation != null) {
                int i1 = stateIndex + 101;
                stateCounter = i1 % 128;
                finalLocation = firstLocation;
            } else if (secondLocation == null) {
                finalLocation = null;
            } else {
                finalLocation = secondLocation;
            }
        } else {
            int i1 = stateIndex + 71;
            stateCounter = i1 % 128;
            // getAccuracy is a radius in meters, so the larger value is the less precise fix. For
            // example, 30 against 12 picks the second location, and a tie of 20 and 20 keeps the
            // first.
            if (firstLocation.getAccuracy() > secondLocation.getAccuracy()) {
                int i2 = stateCounter + 41;
                stateIndex = i2 % 128;
                finalLocation = secondLocation;
            } else {
                finalLocation = firstLocation;
            }
        }
        if (finalLocation == null) {
            decode(34, '\uddc4', 204).intern();
            return null;
        }
        try {
            // Only latitude and longitude are copied from the chosen Location. An exception here
            // falls through to the final return of null.
            SmiLocation finalLoc = SmiLocation.getInstance();
            finalLoc.setLatitude(finalLocation.getLatitude());
            finalLoc.setLongitude(finalLocation.getLongitude());
            return finalLoc;
        } catch (Exception ex) {
            decode(17, '\u82e8', 187).intern();
        }
        return null;
    }

    /**
     * Each loop step adds 9 to stateCounter, and its parity picks the branch. The even branch sets
     * each char to decodeTable[offset + i] XOR i * decodeKey XOR mask, keeping the low 16 bits.
     * Each iteration adds 22 to stateCounter modulo 128, which keeps its parity. Starting from 1
     * it runs 1, 23, 45, 67, so every step stays on the even branch.
     */
    private static String decode(int length, char mask, int offset) {
        char[] resultBuffer = new char[length];
        int stringPosition = 0;
        while (stringPosition < length) {
            int step = stateCounter + 9;
            int next = step % 128;
            stateIndex = next;
            if (step % 2 == 0) {
                resultBuffer[stringPosition] = (char) (int) (decodeTable[offset + stringPosition] ^ stringPosition * decodeKey ^ mask);
                stringPosition++;
            } else {
                long tableValue = decodeTable[offset % stringPosition];
                resultBuffer[stringPosition] = (char) (int) ((stringPosition + decodeKey) * tableValue + mask);
                stringPosition += 107;
            }
            next += 13;
            stateCounter = next % 128;
        }
        return new String(resultBuffer);
    }
}
