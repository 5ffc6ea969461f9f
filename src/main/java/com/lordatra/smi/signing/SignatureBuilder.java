package com.lordatra.smi.signing;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.config.PlayerDefaults;
import com.lordatra.smi.config.SessionState;
import com.lordatra.smi.net.HostInfo;
import com.lordatra.smi.sync.TokenHasher;

import java.net.URI;

public final class SignatureBuilder {
    private static int stepCounter = 1;
    private static long cipherKey = -2701038659999564180L;
    private static int stepState;
    private static char[] cipherData = {};

    /** Decodes a block of the obfuscated string table. */
    private static String decodeChars(int blockLength, int dataOffset, char salt) {
        char[] cipherData = java.util.Arrays.copyOf(SignatureBuilder.cipherData, dataOffset + blockLength);
        int i2 = stepCounter + 77;
        stepState = i2 % 128;
        char[] cArr = new char[blockLength];
        int i3 = 0;
        while (i3 < blockLength) {
            cArr[i3] = (char) (int) (cipherData[dataOffset + i3] ^ i3 * cipherKey ^ salt);
            i3++;
            int i5 = stepCounter + 17;
            stepState = i5 % 128;
        }
        return new String(cArr);
    }

    /**
     * Interleaves the prefix and the signature with the four characters of the time stamp.
     */
    private static String mixKeys(String prefix, String signature, String stamp) {
        StringBuilder sb = new StringBuilder(decodeChars(3, 211, '\u75de').intern());
        decodeChars(20, 0, '\u0000').intern();
        decodeChars(12, 214, '\u87af').intern();
        decodeChars(13, 226, '\udb46').intern();
        decodeChars(9, 239, '\ueccf').intern();
        if (stamp != null) {
            int i2 = stepCounter + 21;
            stepState = i2 % 128;
            if (!(i2 % 2 != 0)) {
                if (stamp.length() < 4) {
                    decodeChars(20, 0, '\u0000').intern();
                    decodeChars(19, 248, '\u0000').intern();
                    return "";
                }
            } else if (stamp.length() < 3) {
                decodeChars(20, 0, '\u0000').intern();
                decodeChars(19, 248, '\u0000').intern();
                return "";
            }
        }
        if (prefix != null) {
            int i = stepCounter + 99;
            stepState = i % 128;
            if (i % 2 != 0) {
                prefix.isEmpty();
                throw null;
            }
            if (prefix.isEmpty()) {
                decodeChars(20, 0, '\u0000').intern();
                decodeChars(19, 248, '\u0000').intern();
                return "";
            }
        }
        if (signature != null && !signature.isEmpty()) {
            try {
                sb.append(stamp.charAt(3));
                sb.append(prefix.substring(0, 6));
                sb.append(stamp.charAt(0));
                sb.append(signature.substring(0, 4));
                sb.append(stamp.charAt(2));
                sb.append(prefix.substring(6));
                sb.append(stamp.charAt(1));
                sb.append(signature.substring(4));
                int intValue2 = stepState + 111;
                stepCounter = intValue2 % 128;
            } catch (IndexOutOfBoundsException unused) {
                decodeChars(20, 0, '\u0000').intern();
                decodeChars(34, 267, '\ued19').intern();
            }
            decodeChars(20, 0, '\u0000').intern();
            decodeChars(12, 301, '\u0000').intern();
            String sb2 = sb.toString();
            int intValue3 = stepState + 111;
            stepCounter = intValue3 % 128;
            if (intValue3 % 2 != 0) {
                return sb2;
            }
            throw null;
        }
        decodeChars(20, 0, '\u0000').intern();
        decodeChars(19, 248, '\u0000').intern();
        return "";
    }

    private static String buildHostToken(URI uri) {
        int i = stepCounter + 19;
        stepState = i % 128;
        if (HostInfo.getIdentifier() != null) {
            int i2 = stepCounter + 93;
            stepState = i2 % 128;
            if (HostInfo.getIdentifier().isEmpty()) {
                decodeChars(20, 0, '\u0000').intern();
                decodeChars(15, 313, '\u5667').intern();
            }
        } else {
            decodeChars(20, 0, '\u0000').intern();
            decodeChars(15, 313, '\u5667').intern();
        }
        StringBuilder sb = new StringBuilder();
        String endpoint = SessionState.getInstance().getEndpoint();
        try {
            String str = endpoint.substring(8);
            String hex = TokenHasher.digestHex(str + uri.getHost() + SmiManager.getInstance().getPackageName() + HostInfo.getIdentifier());
            for (int i3 = 3; i3 < 39; i3 += 3) {
                sb.append(hex.charAt(i3));
            }
        } catch (Exception unused) {
            decodeChars(20, 0, '\u0000').intern();
            decodeChars(41, 146, '\u0000').intern();
        }
        decodeChars(20, 0, '\u0000').intern();
        decodeChars(10, 187, '\udb95').intern();
        decodeChars(10, 328, '\u0000').intern();
        HostInfo.getIdentifier();
        return sb.toString();
    }

    private static String buildPrefix() {
        String substring = "";
        int i = stepState + 113;
        stepCounter = i % 128;
        String endpoint = SessionState.getInstance().getEndpoint();
        String substring2 = "";
        try {
            substring2 = endpoint.substring(2, 8);
            substring = endpoint.substring(18);
            int i2 = stepCounter + 97;
            stepState = i2 % 128;
        } catch (IndexOutOfBoundsException unused) {
            decodeChars(20, 0, '\u0000').intern();
            decodeChars(33, 20, '\u2006').intern();
        }
        String sb = new StringBuilder().append(substring2).append(substring).toString();
        decodeChars(20, 0, '\u0000').intern();
        decodeChars(13, 53, '\u5648').intern();
        return sb;
    }

    /**
     * Builds the signature string for the given signing mode and request URI.
     */
    public static String generate(int mode, URI uri) {
        int i1 = stepState + 77;
        stepCounter = i1 % 128;
        long elapsed = SessionState.getInstance().getElapsed();
        short minutes = (short) ((System.currentTimeMillis() - DeviceUtils.getBaseTime() + elapsed) / 60000L);
        String format = String.format(decodeChars(4, 66, '\u19e9').intern(), minutes);
        decodeChars(20, 0, '\u0000').intern();
        decodeChars(13, 70, '\u0000').intern();
        decodeChars(8, 83, '\u0000').intern();
        decodeChars(20, 91, '\ua6ff').intern();
        String result;
        if (PlayerDefaults.ENDPOINT.getValue() == mode) {
            int i4 = stepState + 79;
            stepCounter = i4 % 128;
            if (i4 % 2 == 0) {
                SessionState.getInstance().getEndpoint();
                throw null;
            }
            result = SessionState.getInstance().getEndpoint();
        } else if (PlayerDefaults.HOST_TOKEN.getValue() == mode) {
            int intValue2 = stepCounter + 81;
            stepState = intValue2 % 128;
            boolean z2 = intValue2 % 2 != 0;
            String prefix = buildPrefix();
            String hostToken = buildHostToken(uri);
            if (z2) {
                interleave(prefix, hostToken);
                throw null;
            }
            result = interleave(prefix, hostToken);
        } else if (PlayerDefaults.SIGNED.getValue() > mode) {
            result = "";
        } else {
            int i4 = stepCounter + 93;
            stepState = i4 % 128;
            result = mixKeys(buildPrefix(), buildSignature(format, uri), format);
        }
        return result;
    }

    private static String interleave(String prefix, String hostToken) {
        StringBuilder sb = new StringBuilder(decodeChars(3, 211, '\u75de').intern());
        try {
            sb.append(prefix.substring(0, 6));
            sb.append(hostToken.substring(0, 6));
            sb.append(prefix.substring(6));
            sb.append(hostToken.substring(6));
            int intValue = stepState + 63;
            stepCounter = intValue % 128;
        } catch (IndexOutOfBoundsException unused) {
            decodeChars(20, 0, '\u0000').intern();
            decodeChars(34, 267, '\ued19').intern();
        }
        decodeChars(20, 0, '\u0000').intern();
        decodeChars(12, 301, '\u0000').intern();
        String sb2 = sb.toString();
        int i = stepCounter + 83;
        stepState = i % 128;
        return sb2;
    }

    private static String buildSignature(String stamp, URI uri) {
        int i = stepState + 81;
        stepCounter = i % 128;
        String endpoint = SessionState.getInstance().getEndpoint();
        if (stamp != null && !stamp.isEmpty()) {
            String host;
            if (uri != null) {
                int i2 = stepCounter + 39;
                stepState = i2 % 128;
                if (i2 % 2 != 0) {
                    boolean fixedHost = DeviceUtils.useFixedHost;
                    throw null;
                }
                if (!DeviceUtils.useFixedHost || SmiManager.getInstance().isAutoRefresh()) {
                    host = uri.getHost();
                } else {
                    host = decodeChars(17, 129, '\u59d1').intern();
                }
            } else {
                host = decodeChars(17, 129, '\u59d1').intern();
            }
            StringBuilder sb = new StringBuilder();
            try {
                String substring2 = endpoint.substring(8);
                String hex = TokenHasher.digestHex(substring2 + host + SmiManager.getInstance().getPackageName() + stamp);
                int i3 = 3;
                while (i3 < 39) {
                    int i4 = stepCounter + 125;
                    stepState = i4 % 128;
                    if (i4 % 2 != 0) {
                        sb.append(hex.charAt(i3));
                        i3 += 43;
                        continue;
                    }
                    sb.append(hex.charAt(i3));
                    i3 += 5;
                }
            } catch (Exception unused) {
                decodeChars(20, 0, '\u0000').intern();
                decodeChars(41, 146, '\u0000').intern();
            }
            decodeChars(20, 0, '\u0000').intern();
            decodeChars(10, 187, '\udb95').intern();
            decodeChars(14, 197, '\u6425').intern();
            return sb.toString();
        }
        decodeChars(20, 0, '\u0000').intern();
        decodeChars(18, 111, '\ufedd').intern();
        return "";
    }
}
