/*
 * Holds one process-wide session record behind a lazily created singleton: flags, timing values,
 * strings such as host, token and endpoint, plus a status, an expiry and PlayerSettings. Callers
 * reach it through getInstance or the static getSettings, and reset swaps in a fresh instance.
 * Every accessor also advances the static counters rotationIndex and stateIndex, each reduced
 * modulo 128. A parity check on the new value then decides whether the call returns or raises an
 * exception: throw null gives NullPointerException, and x / 0 gives ArithmeticException. The
 * counters are static and shared by every instance and thread, so whether a call succeeds depends
 * on the calls made before it.
 */
package com.lordatra.smi.config;

import com.cipher.util.KeyScheduler;

import java.util.concurrent.atomic.AtomicLong;

public class SessionState {

    private boolean active = false;
    /**
     * Starts at -1 until setIndex stores a value.
     */
    private int index = -1;
    private long timestamp = 0L;
    private long duration = 0L;
    private long offset = 0L;
    private long elapsed = 0L;
    private long startTime = 0L;

    private String name = "";
    private String host = "";
    private String token = "";
    private String endpoint = "";

    private String payload = "";
    private String body = "";
    private String path = "";
    private String query = "";
    private String domain = "";
    private String label = "";

    private SessionStatus status;
    /**
     * An AtomicLong, so the expiry can be set and read without the instance lock; the constructor
     * starts it at -1.
     */
    private AtomicLong expiresAt;
    private PlayerSettings settings;

    /**
     * These static values are XORed into every output char by decode, and initDecodeKeys assigns
     * all of them.
     */
    private static int mixKey;
    private static long mixSeed;
    private static SessionState instance;
    private static char mask;
    // Parity counters checked by the guard branches; the guards only fire if their parity breaks.
    private static int rotationIndex;
    private static int stateIndex;

    static {
        // rotationIndex is still at its default 0, so n below is 125. stateIndex then becomes 125,
        // and the odd parity lets class initialization finish.
        stateIndex = 1;
        initDecodeKeys();

        instance = null;
        int n = rotationIndex + 125;

        stateIndex = n % 128;

        if (n % 2 == 0) {
            throw null;
        }
    }

    /**
     * Replaces the shared instance under the class lock. With stateIndex at 125, as the static
     * block leaves it, n is 146 and the call returns. An odd n raises ArithmeticException after
     * the new instance is already stored.
     */
    public static synchronized void reset() {
        instance = null;
        SessionState state = new SessionState();
        instance = state;
        int n = stateIndex + 21;

        rotationIndex = n % 128;

        if (n % 2 != 0) {
            int trap = 48 / 0;
        }
    }

    public static void initDecodeKeys() {
        mixKey = -681511814;
        mixSeed = (long) (0x0 * 0xeb6aef34);
        mask = (char) (-0x67719d24 + 0x67719d24);
    }

    /**
     * Goes through getInstance, so the instance is created on first use. It returns only when
     * rotationIndex is even: for 0, n is 95, which is odd. Otherwise it raises
     * NullPointerException after the lookup.
     */
    public static PlayerSettings getSettings() {
        int n = rotationIndex + 95;

        stateIndex = n % 128;

        if (n % 2 != 0) {
            return SessionState.getInstance().settings;
        }
        PlayerSettings settings = SessionState.getInstance().settings;
        throw null;
    }

    // Decodes the data chars with the key block and state, mixed with the static key values.
    private static String decode(char key, String state, String data, String keyBlock, int offset) {
        // A null keyBlock or state leaves its array null, and the clone below then raises
        // NullPointerException.
        char[] keyChars = keyBlock != null ? keyBlock.toCharArray() : null;
        char[] dataChars = null;
        if (data != null) {
            int n = rotationIndex + 51;
            stateIndex = n % 128;
            int parity = n % 2;
            dataChars = data.toCharArray();
            if (parity == 0) {
                int trap = 88 / 0;
            }
        }
        char[] stateChars = null;
        if (state != null) {
            int n = stateIndex + 33;
            rotationIndex = n % 128;
            if (n % 2 != 0) {
                state.toCharArray();
                throw null;
            }
            stateChars = state.toCharArray();
        }

        // KeyScheduler.advance works on these copies rather than on the arrays built from the
        // arguments.
        char[] block = (char[]) keyChars.clone();
        char[] schedule = (char[]) stateChars.clone();

        block[0] = (char) (key ^ block[0]);
        // The state needs at least three chars and the key block at least four, since the loop
        // reads block indexes 0 to 3.
        schedule[2] += (char) offset;

        int length = dataChars.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            // The schedule advances before each position is used. Position 0 reads block[3],
            // position 1 reads block[0], and position 4 reads block[3] again.
            KeyScheduler.advance(block, schedule, i);
            result[i] = (char) (int) (dataChars[i] ^ block[(i + 3) % 4] ^ mixSeed ^ mixKey ^ mask);
        }

        return new String(result);
    }

    private SessionState() {

        super();
        // The decoded text is interned and then discarded, so the only lasting effect is the
        // counter updates made inside decode.
        this.decode('\u9de1', "\0\0\0\0", "\u6062\u0314\u50dc\u5534", "\u075c\u9fd1\ue1c8\ubc9d", 0).intern();
        status = SessionStatus.INITIAL;
        expiresAt = new AtomicLong(-1L);
        settings = new PlayerSettings();
    }

    /**
     * Locks on the class so that threads racing on the first call get one shared instance, and
     * reset can't clear it before it is returned.
     */
    public static synchronized SessionState getInstance() {

        // The method is already synchronized on the class, so this block re-enters the same
        // monitor.
        synchronized (SessionState.class) {
            if (instance == null) {
                instance = new SessionState();
            }
        }

        return instance;
    }

    /**
     * No branch throws, so the timestamp is always stored.
     */
    public final void setTimestamp(long param) {
        int n = rotationIndex;
        int n1 = n + 49;

        stateIndex = n1 % 128;

        this.timestamp = param;

        int n2 = n + 23;
        stateIndex = n2 % 128;
    }

    /**
     * The payload is stored before the parity checks, so it is kept even when the call throws.
     * With rotationIndex 0, n1 is 93 and n is then 117, both odd, so the call returns. An odd
     * rotationIndex raises NullPointerException.
     */
    public final void setPayload(String param) {
        int n = rotationIndex;
        int n1 = n + 93;

        stateIndex = n1 % 128;

        boolean odd = n1 % 2 != 0;
        this.payload = param;
        if (odd) {
            n += 117;
            stateIndex = n % 128;
            if (n % 2 != 0) {
                return;
            }
            throw null;
        }
        throw null;
    }

    /**
     * Returns the domain when rotationIndex is even and throws otherwise.
     */
    public final String getDomain() {
        int n = rotationIndex + 23;

        stateIndex = n % 128;

        if (n % 2 != 0) {
            return domain;
        }
        throw null;
    }

    public final long getTimestamp() {

        int n = 41 + rotationIndex;
        int n1 = n % 128;

        stateIndex = n1;

        long value = timestamp;

        int n2 = n1 + 121;
        rotationIndex = n2 % 128;

        return value;
    }

    /**
     * n and n1 share parity because 128 is even. With rotationIndex 0, n is 95 and n1 becomes 154,
     * so neither check divides by zero and the token is returned.
     */
    public final String getToken() {
        int n = rotationIndex + 95;
        int n1 = n % 128;

        stateIndex = n1;

        String value = token;
        if (n % 2 == 0) {
            int trap = 82 / 0;
        }

        n1 += 59;
        rotationIndex = n1 % 128;

        if (n1 % 2 != 0) {
            int trap = 74 / 0;
        }
        return value;
    }

    /**
     * The body is stored first. n2 has the parity of stateIndex plus 172, so the call throws when
     * stateIndex is even.
     */
    public final void setBody(String param) {
        int n = stateIndex + 97;
        int n1 = n % 128;

        rotationIndex = n1;

        this.body = param;

        int n2 = n1 + 75;

        stateIndex = n2 % 128;

        if (n2 % 2 == 0) {
            throw null;
        }
    }

    public final String getName() {
        int n = stateIndex + 77;
        int n1 = n % 128;

        rotationIndex = n1;

        String value = name;

        int n2 = n1 + 97;
        stateIndex = n2 % 128;

        return value;
    }

    /**
     * rotationIndex is written twice, and only the value from stateIndex plus 15 is kept. The call
     * throws after storing the index when stateIndex is even.
     */
    public final void setIndex(int param) {
        int n = stateIndex;
        int n1 = n + 73;

        rotationIndex = n1 % 128;

        this.index = param;

        int n2 = n + 15;

        rotationIndex = n2 % 128;

        if (n2 % 2 != 0) {
            throw null;
        }
    }

    // Stores the local time at which the given value is reached, taking the stored offset into account.
    public final void setExpiresAt(long param) {
        int n = stateIndex + 37;

        rotationIndex = n % 128;

        // Example: param 5000 with offset 2000 and a clock of 1,000,000 ms stores 1,003,000. The
        // offset must therefore already be set when this runs.
        long delta = param - this.offset;

        this.expiresAt.set(System.currentTimeMillis() + delta);

        // The first line changed only rotationIndex, so this check throws when stateIndex is even,
        // after the expiry is set.
        int n2 = stateIndex + 107;

        rotationIndex = n2 % 128;
        if (n2 % 2 != 0) {
            throw null;
        }
    }

    public final void setEndpoint(String param) {
        int n = stateIndex;
        int n1 = n + 49;

        rotationIndex = n1 % 128;

        this.endpoint = param;

        int n2 = n + 113;
        rotationIndex = n2 % 128;
    }

    public final void setActive(boolean param) {
        int n = rotationIndex;
        int n1 = n + 9;

        stateIndex = n1 % 128;

        this.active = param;

        int n2 = n + 5;

        stateIndex = n2 % 128;
    }

    /**
     * Divides by zero when rotationIndex is odd, since 47 plus an odd number is even.
     */
    public final String getBody() {

        int n = 47 + rotationIndex;

        stateIndex = n % 128;

        String value = this.body;
        if (n % 2 == 0) {
            int trap = 63 / 0;
        }
        return value;
    }

    /**
     * Returns the host when rotationIndex is even and throws otherwise.
     */
    public final String getHost() {
        int n = rotationIndex;
        int n1 = n + 111;

        stateIndex = n1 % 128;

        String value = host;

        int n2 = n + 99;
        stateIndex = n2 % 128;

        if (n2 % 2 != 0) {
            return value;
        }
        throw null;
    }

    public final String getEndpoint() {
        int n = stateIndex + 73;
        int n1 = n % 128;

        rotationIndex = n1;

        String value = endpoint;

        int n2 = n1 + 25;

        stateIndex = n2 % 128;

        return value;
    }

    public final void setStartTime(long param) {
        int n = stateIndex + 125;
        int n1 = n % 128;

        rotationIndex = n1;

        this.startTime = param;

        int n2 = n1 + 33;
        stateIndex = n2 % 128;
    }

    /**
     * The name is stored before the check, which divides by zero when rotationIndex is odd.
     */
    public final void setName(String param) {
        int n = rotationIndex + 53;

        stateIndex = n % 128;

        boolean even = n % 2 == 0;
        this.name = param;
        if (even) {
            int trap = 97 / 0;
        }
    }

    /**
     * Divides by zero when stateIndex is even, after the expiry has been read.
     */
    public final long getExpiresAt() {
        int n = stateIndex + 67;

        rotationIndex = n % 128;

        long value = expiresAt.get();
        if (n % 2 != 0) {
            int trap = 24 / 0;
        }
        return value;
    }

    public final long getStartTime() {
        int n = stateIndex;
        int n1 = n + 79;

        rotationIndex = n1 % 128;

        long value = startTime;

        int n2 = n + 121;
        rotationIndex = n2 % 128;

        return value;
    }

    public final void setDuration(long param) {
        int n = rotationIndex;
        int n1 = n + 63;

        stateIndex = n1 % 128;

        this.duration = param;

        int n2 = n + 67;
        stateIndex = n2 % 128;
    }

    /**
     * Stores the domain, then returns when stateIndex is odd and throws when it is even.
     */
    public final void setDomain(String param) {
        int n = stateIndex + 69;

        rotationIndex = n % 128;

        boolean even = n % 2 == 0;
        this.domain = param;
        if (even) {
            return;
        }
        throw null;
    }

    /**
     * Divides by zero when rotationIndex is odd.
     */
    public final String getPath() {
        int n = rotationIndex + 67;

        stateIndex = n % 128;

        String value = path;
        if (n % 2 == 0) {
            int trap = 87 / 0;
        }
        return value;
    }

    /**
     * The query is read only when stateIndex is odd; an even stateIndex throws without reading it.
     */
    public final String getQuery() {
        int n = stateIndex + 97;
        int n1 = n % 128;

        rotationIndex = n1;

        if (n % 2 == 0) {
            String value = query;
            n1 += 47;
            stateIndex = n1 % 128;
            return value;
        }
        throw null;
    }

    /**
     * Divides by zero when rotationIndex is odd.
     */
    public final String getLabel() {
        int n = rotationIndex + 27;

        stateIndex = n % 128;

        String value = label;
        if (n % 2 == 0) {
            int trap = 2 / 0;
        }
        return value;
    }

    /**
     * The first rotationIndex write is replaced by stateIndex plus 15, and the check then throws
     * when stateIndex is even.
     */
    public final long getElapsed() {

        int n = stateIndex;
        int n1 = n + 89;
        rotationIndex = n1 % 128;

        long value = elapsed;

        int n2 = n + 15;
        rotationIndex = n2 % 128;

        if (n2 % 2 != 0) {
            int trap = 32 / 0;
        }
        return value;
    }

    /**
     * With stateIndex odd, n is even and n2 is odd, so both checks pass. With stateIndex even, the
     * first check divides by zero after elapsed is stored.
     */
    public final void setElapsed(long param) {
        int n = stateIndex + 7;
        int n1 = n % 128;

        rotationIndex = n1;

        boolean odd = n % 2 != 0;
        this.elapsed = param;
        if (odd) {
            int trap = 75 / 0;
        }

        int n2 = n1 + 1;

        stateIndex = n2 % 128;

        if (n2 % 2 == 0) {
            int trap = 37 / 0;
        }
    }

    /**
     * Returns when stateIndex is odd and otherwise throws after the host is stored.
     */
    public final void setHost(String param) {
        int n = stateIndex + 37;

        rotationIndex = n % 128;

        boolean odd = n % 2 != 0;
        this.host = param;
        if (!odd) {
            return;
        }
        throw null;
    }

    /**
     * Stores the offset that setExpiresAt subtracts, then divides by zero when rotationIndex is
     * odd.
     */
    public final void setOffset(long param) {
        int n = rotationIndex + 33;

        stateIndex = n % 128;

        boolean even = n % 2 == 0;
        this.offset = param;
        if (even) {
            int trap = 44 / 0;
        }
    }

    /**
     * n2 has the parity of rotationIndex, so the status is kept but the call throws when
     * rotationIndex is odd.
     */
    public final void setStatus(SessionStatus param) {
        int n = rotationIndex + 95;
        int n1 = n % 128;

        stateIndex = n1;

        this.status = param;

        int n2 = n1 + 9;
        rotationIndex = n2 % 128;

        if (n2 % 2 != 0) {
            int trap = 10 / 0;
        }
    }

    public final void setToken(String param) {
        int n = stateIndex;
        int n1 = n + 49;

        rotationIndex = n1 % 128;

        this.token = param;

        int n2 = n + 29;

        rotationIndex = n2 % 128;
    }

    /**
     * Stores the query and returns when stateIndex is odd.
     */
    public final void setQuery(String param) {
        int n = stateIndex + 99;

        rotationIndex = n % 128;

        boolean odd = n % 2 != 0;
        this.query = param;
        if (!odd) {
            return;
        }
        throw null;
    }

    /**
     * n2 carries the parity of stateIndex plus 52. An odd stateIndex returns the flag, and an even
     * one divides by zero.
     */
    public final boolean isActive() {
        final int n = 29 + stateIndex;
        int n1 = n % 128;

        rotationIndex = n1;

        boolean value = active;

        int n2 = n1 + 23;
        stateIndex = n2 % 128;

        if (n2 % 2 == 0) {
            int trap = 90 / 0;
        }
        return value;
    }

    /**
     * An odd rotationIndex fails the first check. With rotationIndex 0, n is 83 and n1 is 170, so
     * the duration is returned.
     */
    public final long getDuration() {

        int n = 83 + rotationIndex;
        int n1 = n % 128;

        stateIndex = n1;

        long value = duration;
        if (n % 2 == 0) {
            int trap = 94 / 0;
        }

        n1 += 87;

        rotationIndex = n1 % 128;

        if (n1 % 2 == 0) {
            return value;
        }
        throw null;
    }

    /**
     * n2 keeps the parity of stateIndex, since 220 is even, so the index is returned only for an
     * odd stateIndex.
     */
    public final int getIndex() {
        int n = stateIndex + 101;
        int n1 = n % 128;

        rotationIndex = n1;

        int value = index;

        int n2 = n1 + 119;
        stateIndex = n2 % 128;

        if (n2 % 2 != 0) {
            return value;
        }
        throw null;
    }

    /**
     * Returns after a second rotationIndex update when stateIndex is odd, and throws otherwise.
     */
    public final void setLabel(String param) {
        int n = stateIndex;
        int n1 = n + 61;

        rotationIndex = n1 % 128;

        boolean odd = n1 % 2 != 0;
        this.label = param;
        if (!odd) {
            n += 101;
            rotationIndex = n % 128;
            return;
        }
        throw null;
    }

    /**
     * Both checks pass only for an odd stateIndex. For 1, n is 16 and n1 is 39, so the status is
     * returned.
     */
    public final SessionStatus getStatus() {
        int n = stateIndex + 15;
        int n1 = n % 128;

        rotationIndex = n1;

        if (n % 2 == 0) {
            SessionStatus value = status;
            n1 += 23;
            stateIndex = n1 % 128;
            if (n1 % 2 != 0) {
                return value;
            }
            throw null;
        }
        throw null;
    }

    /**
     * No branch throws, so the path is always stored.
     */
    public final void setPath(String param) {
        int n = rotationIndex;
        int n1 = n + 19;

        stateIndex = n1 % 128;

        this.path = param;

        int n2 = n + 113;
        stateIndex = n2 % 128;
    }

    /**
     * Returns the payload when rotationIndex is even and throws before reading it otherwise.
     */
    public final String getPayload() {
        int n = rotationIndex;
        int n1 = n + 23;

        stateIndex = n1 % 128;

        if (n1 % 2 != 0) {
            String value = payload;
            n += 71;
            stateIndex = n % 128;
            return value;
        }
        throw null;
    }

}
