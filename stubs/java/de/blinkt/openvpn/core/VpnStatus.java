/*
 * Stand-in for the VPN library's status hub (the VPN tunnel is a device-level host, not rebuilt
 * here): it records the tunnel's last state and tells its state and log listeners.
 */
package de.blinkt.openvpn.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logMessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface LogListener {
        void newLog(LogItem logItem);
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();
    private static String lastState;
    private static String lastMessage = "";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static boolean isVPNConnected() {
        return lastLevel == ConnectionStatus.LEVEL_CONNECTED;
    }

    public static boolean isVPNActive() {
        return lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    /** A new listener hears the last state at once, when there is one. */
    public static void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
            if (lastState != null) {
                listener.updateState(lastState, lastMessage, 0, lastLevel);
            }
        }
    }

    public static void addLogListener(LogListener listener) {
        if (!logListeners.contains(listener)) {
            logListeners.add(listener);
        }
    }

    /** Records the tunnel's state and tells the state listeners. */
    public static void updateStateString(String state, String message, ConnectionStatus level) {
        lastState = state;
        lastMessage = message;
        lastLevel = level;
        for (StateListener listener : stateListeners) {
            listener.updateState(state, message, 0, level);
        }
    }

    /** Tells the log listeners of a new log line. */
    public static void logInfo(String message) {
        LogItem item = new LogItem(message);
        for (LogListener listener : logListeners) {
            listener.newLog(item);
        }
    }

    public static void logException(Exception e) {
        logInfo(String.valueOf(e));
    }
}
