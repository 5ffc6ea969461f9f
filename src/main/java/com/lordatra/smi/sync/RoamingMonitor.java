package com.lordatra.smi.sync;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lordatra.smi.config.DeviceUtils;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class RoamingMonitor {
    private static long seedValue;
    private static int counter = 1;
    private static String label;
    private static int slot;
    private TimerTask task;
    private ScheduledFuture future = null;
    private Context context = null;

    static {
        initKey();
        label = unmask("").intern();
        int i = counter + 23;
        slot = i % 128;
        int i2 = i % 2;
    }

    public RoamingMonitor(Context context) {
        this.context = context;
    }

    public static boolean isRoamingChanged(boolean reported, boolean current) {
        int i = slot + 99;
        counter = i % 128;
        if ((i % 2 == 0 ? 0 : 1) != 0) {
            boolean differ = valuesDiffer(reported, current);
            int i2 = counter + 11;
            slot = i2 % 128;
            if ((i2 % 2 != 0 ? 24 : 76) != 24) {
                return differ;
            }
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        valuesDiffer(reported, current);
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    private static String unmask(String s) {
        char[] keyChars = s != null ? java.util.Arrays.copyOf(s.toCharArray(), Math.max(1, s.length())) : null;
        char key = keyChars[0];
        char[] buffer = new char[keyChars.length - 1];
        int i = slot + 89;
        counter = i % 128;
        int i2 = i % 2;
        int idx = 1;
        while (idx < keyChars.length) {
            int i3 = slot + 13;
            counter = i3 % 128;
            if ((i3 % 2 == 0 ? 27 : 81) != 27) {
                buffer[idx - 1] = (char) (keyChars[idx] ^ (idx * key) ^ seedValue);
                idx++;
            } else {
                buffer[idx >> 1] = (char) (keyChars[idx] | (idx - key) | seedValue);
                idx += 43;
            }
        }
        return new String(buffer);
    }

    public static void initKey() {
        seedValue = -7764579801399343225L;
    }

    public static Context getContext(RoamingMonitor monitor) {
        int i = slot;
        int i2 = i + 65;
        counter = i2 % 128;
        int i3 = i2 % 2;
        Context result = monitor.context;
        int i4 = i + 53;
        counter = i4 % 128;
        if ((i4 % 2 == 0 ? 70 : 23) != 23) {
            try {
                int i5 = 5 / 0;
                return result;
            } catch (Throwable th) {
                throw th;
            }
        }
        return result;
    }

    public static String getLabel() {
        int i = slot;
        int i2 = i + 65;
        counter = i2 % 128;
        int i3 = i2 % 2;
        String result = label;
        int i4 = i + 89;
        counter = i4 % 128;
        int i5 = i4 % 2;
        return result;
    }

    private static boolean valuesDiffer(boolean first, boolean second) {
        int i = counter + 83;
        slot = i % 128;
        int i2 = i % 2;
        unmask("").intern();
        unmask("").intern();
        if ((first == second ? 1 : 0) != 0) {
            int i3 = slot + 111;
            counter = i3 % 128;
            int i4 = i3 % 2;
            return false;
        }
        return true;
    }

    public final void start(int intervalMinutes) {
        this.task = new TimerTask() {
            private RoamingMonitor owner = RoamingMonitor.this;
            private static int mask = 43;
            private static int cursor;
            private static int index = 1;

            private static String decodeText(int shift, int offset, boolean reverse, int length, String text) {
                char[] source = null;
                int i3 = cursor + 89;
                index = i3 % 128;
                int i4 = i3 % 2;
                int reverseFlag = 64;
                int j = 0;
                if ((i4 == 0 ? 77 : 64) != 77) {
                    if (text != null) {
                        source = text.toCharArray();
                    }
                } else {
                    int i7;
                    try {
                        int i8 = 70 / 0;
                        i7 = text != null ? 1 : 0;
                    } catch (Throwable th) {
                        throw th;
                    }
                    if (i7 != 0) {
                        source = text.toCharArray();
                    }
                }
                char[] char_data = source;
                char[] buffer = new char[length];
                int i7 = 0;
                while (i7 < length) {
                    int i8 = cursor;
                    int i9 = i8 + 67;
                    index = i9 % 128;
                    int i10 = i9 % 2;
                    buffer[i7] = (char) (char_data[i7] + offset);
                    buffer[i7] = (char) (buffer[i7] - mask);
                    i7++;
                    int i11 = i8 + 55;
                    index = i11 % 128;
                    int i12 = i11 % 2;
                }
                if ((shift > 0 ? 1 : 0) == 1) {
                    int i8 = index + 49;
                    cursor = i8 % 128;
                    int i9 = i8 % 2;
                    char[] temp = new char[length];
                    System.arraycopy(buffer, 0, temp, 0, length);
                    int splitPoint = length - shift;
                    System.arraycopy(temp, 0, buffer, splitPoint, shift);
                    System.arraycopy(temp, shift, buffer, 0, splitPoint);
                    int i11 = cursor + 15;
                    index = i11 % 128;
                    int i12 = i11 % 2;
                }
                if ((!reverse ? 1 : reverseFlag) != 1) {
                    char[] reversed = new char[length];
                    while (j < length) {
                        reversed[j] = buffer[length - j - 1];
                        j++;
                    }
                    buffer = reversed;
                }
                return new String(buffer);
            }

            @Override // java.util.TimerTask, java.lang.Runnable
            public final void run() {
                int i = index + 49;
                cursor = i % 128;
                int i2 = i % 2;
                String str = RoamingMonitor.getLabel();
                decodeText(1, 139, false, 29, "").intern();
                boolean networkRoaming = ((TelephonyManager) RoamingMonitor.getContext(owner)
                        .getSystemService(decodeText(4, 150, true, 5, "").intern()))
                        .isNetworkRoaming();
                if ((RoamingMonitor.isRoamingChanged(networkRoaming, BootstrapThread.isEnabled()) ? 29 : 75) == 29) {
                    int i3 = cursor + 23;
                    index = i3 % 128;
                    int i4 = i3 % 2;
                    BootstrapThread.setEnabled(networkRoaming);
                    if ((i4 == 0 ? 32 : 2) != 2) {
                        boolean ready = BootstrapThread.isReady();
                        try {
                            int i5 = 95 / 0;
                            if (ready) {
                                return;
                            }
                        } catch (Throwable th) {
                            throw th;
                        }
                    } else if ((!BootstrapThread.isReady() ? 53 : 95) == 95) {
                        return;
                    }
                    if (!networkRoaming) {
                        try {
                            DeviceUtils.refresh();
                        } catch (Exception e) {
                            String logStr = RoamingMonitor.getLabel();
                            decodeText(8, 131, true, 28, "").intern();
                        }
                    } else {
                        int i6 = cursor + 3;
                        index = i6 % 128;
                        int i7 = i6 % 2;
                        try {
                            DeviceUtils.refreshRoaming();
                        } catch (Exception e2) {
                            String logStr2 = RoamingMonitor.getLabel();
                            decodeText(8, 131, true, 28, "").intern();
                        }
                    }
                }
            }
        };
        this.future = DeviceUtils.executor.scheduleWithFixedDelay(this.task, intervalMinutes, intervalMinutes, TimeUnit.MINUTES);
        int i2 = counter + 29;
        slot = i2 % 128;
        int i3 = i2 % 2;
    }

    public final void stop() {
        int i = counter + 113;
        slot = i % 128;
        if (i % 2 != 0) {
            try {
                unmask("").intern();
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        unmask("").intern();
        ScheduledFuture f = this.future;
        if ((f != null ? 0 : 1) != 1) {
            f.cancel(false);
            int i2 = slot + 111;
            counter = i2 % 128;
            int i3 = i2 % 2;
        }
        this.future = null;
        this.task = null;
    }
}
