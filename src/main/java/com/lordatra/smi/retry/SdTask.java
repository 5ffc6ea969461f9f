/*
 * Runnable that first resets ActivityHelper state and then sends its payload through
 * ActivityHelper. The send is skipped only when the device is supported and the stored status code
 * equals that of SD_AVAILABLE. Both values are fixed at construction.
 */
package com.lordatra.smi.retry;

import com.lordatra.smi.SdState;
import com.lordatra.smi.config.DeviceUtils;

public final class SdTask implements Runnable {
    private static int tableOffset = 7603271;
    private static int decodeCounter = 0;
    private static int xorBase = 659245569;
    private static int tempIndex = 1;
    private static int offset = 37;
    private static short[] shortTable = null;
    private static byte[] byteTable = new byte[0];
    private String payload = null;
    /**
     * Compared with SD_AVAILABLE's code in run; a match on a supported device suppresses the send.
     */
    private int statusCode;

    public SdTask(int statusCode, String payload) {
        this.statusCode = statusCode;
        this.payload = payload;
    }

    /**
     * Builds a string of length i + offset. When that sum is -1, the length is read instead from
     * the table entry at tableOffset + i3, plus offset. The first char is i2 + xorBase, and each
     * later char adds (table entry + s) XOR b to the previous one. byteTable is used when it is
     * non-null, otherwise shortTable.
     */
    private static String decodeString(byte b, int i, int i2, short s, int i3) {
        StringBuilder sb = new StringBuilder();
        int i4 = offset;
        int i5 = i + i4;
        int i6 = 0;
        int i7 = 1;
        int i8;
        if (i5 == -1) {
            i8 = 1;
        } else {
            i8 = 0;
        }
        if (i8 != 0) {
            int i9 = decodeCounter + 33;
            tempIndex = i9 % 128;
            if (i9 % 2 == 0) {
                throw null;
            }
            byte[] bArr = byteTable;
            if (bArr != null) {
                i5 = (byte) (bArr[tableOffset + i3] + i4);
            } else {
                i5 = (short) (shortTable[tableOffset + i3] + i4);
            }
        }
        // A length of zero or less yields an empty string.
        if (i5 > 0) {
            int i9 = decodeCounter + 27;
            int i10 = i9 % 128;
            tempIndex = i10;
            int i11 = i3 + i5 - 2 + tableOffset;
            if (i8 != 0) {
                i10 += 73;
                decodeCounter = i10 % 128;
                i6 = 1;
            }
            int i12 = i11 + i6;
            char c = (char) (i2 + xorBase);
            sb.append(c);
            // The table index walks downward by one for each char appended in the usual branch.
            while (i7 < i5) {
                byte[] bArr = byteTable;
                int i13;
                if (bArr != null) {
                    int i14 = tempIndex + 35;
                    decodeCounter = i14 % 128;
                    if (i14 % 2 == 0) {
                        i13 = i12 - 1;
                        c = (char) (c + ((byte) (bArr[i12] + s) ^ b));
                    } else {
                        i13 = i12 + 111;
                        c = (char) (c << ((byte) (bArr[i12] << s) ^ b));
                    }
                } else {
                    i13 = i12 - 1;
                    c += (short) (shortTable[i12] + s) ^ b;
                    int i14 = tempIndex + 63;
                    decodeCounter = i14 % 128;
                }
                i12 = i13;
                sb.append(c);
                i7++;
                int i14 = decodeCounter + 87;
                tempIndex = i14 % 128;
            }
        }
        return sb.toString();
    }

    @Override
    public final void run() {
        int i = decodeCounter + 47;
        tempIndex = i % 128;
        // The reset happens before the check, so it runs even when the payload is not sent.
        ActivityHelper.resetState();
        decodeString((byte) 0, -11, -659245454, (short) -69, -7603271).intern();
        // An unsupported device sends the payload whatever the status code is.
        if (DeviceUtils.isSupported()) {
            int i2 = tempIndex + 101;
            decodeCounter = i2 % 128;
            if (this.statusCode == SdState.SD_AVAILABLE.getStatusCode()) {
                return;
            }
        }
        ActivityHelper.sendPayload(this.payload);
    }
}
