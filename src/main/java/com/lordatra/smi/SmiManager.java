/*
 * Holds process-wide SDK state in a lazily created singleton and drives connection. Both connect
 * overloads validate their arguments, record the package name and application context, initialise
 * SmiIntentService and DeviceUtils and create a session. They then wait on a worker thread
 * (ConnectFlow or GatewayCheck) before building an SmiResult, and both register the connectivity
 * receiver in finally. connectAsync runs DeviceUtils.start in the background, guarded by the
 * started flag. checkConnection and checkVpnState read the foreground, connected and stop flags to
 * decide on alerts. Fixed strings come from a static char table that the static initialiser fills
 * before any decodeString call.
 */
package com.lordatra.smi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.webkit.URLUtil;

import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.network.ConnectivityReceiver;
import com.lordatra.smi.network.ServiceStateHandler;
import com.lordatra.smi.retry.ActivityHelper;
import com.lordatra.smi.retry.SdStatusMessages;
import com.lordatra.smi.store.ErrorLogger;
import com.lordatra.smi.sync.BootstrapThread;
import com.lordatra.smi.sync.ConfigSyncThread;
import com.lordatra.smi.sync.StringDecryptor;
import com.lordatra.smi.usage.AnalyticsReporter;
import com.lordatra.smi.util.SharedPreferencesHelper;

import de.blinkt.openvpn.core.VpnStatus;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * SmiManager is the singleton responsible for managing
 * the connection state of the SDK
 */
public final class SmiManager {
	private boolean autoRefresh = false;
	private Context appContext;
	private String packageName;
	private String clientId;
	/**
	 * Set from outside; checkConnection and checkVpnState show alerts only while it is true.
	 */
	public boolean inForeground = false;
	/**
	 * Suppresses alerts in checkConnection only; checkVpnState ignores it.
	 */
	private boolean stopRequested = false;
	private boolean autoReconnect = true;
	/**
	 * Set by connectAsync and markConnected; gates the alert checks.
	 */
	private boolean connected = false;
	/**
	 * Blocks a second connectAsync while a background start is running; the worker clears it in
	 * finally.
	 */
	private boolean started = false;
	/**
	 * Stays null until the first registerNetworkReceiver call, which keeps registration to one
	 * receiver.
	 */
	private ConnectivityReceiver receiver = null;
	/**
	 * Set when auto reconnect is enabled; the elapsed time since then is reported when it is
	 * disabled.
	 */
	private long connectTime = 0;
	private static SmiManager instance = null;
	/**
	 * Null until setAllowedPackages runs; ConnectFlow reads it through getInstance.
	 */
	private List<String> allowedPackages = null;
	/**
	 * -1 means unset, which makes getNotificationIcon fall back to shared preferences.
	 */
	private int notificationIcon = -1;

	/**
	 * Returns the singleton instance of the SmiManager
	 * @return the singleton instance of the SmiManager
	 */
	synchronized public static SmiManager getInstance() {
		// Being synchronized, concurrent first calls still create a single instance.
		if (SmiManager.instance == null) {
			SmiManager.instance = new SmiManager();
		}
		return SmiManager.instance;
	}
	
	private SmiManager() {
	}
	
	private SmiResult connectInternal(String clientId, Context c, String envId, String authToken, String packageName) {
		// Invalid arguments throw through sneakyThrow before the try block, so the receiver is not
		// registered in that case.
		if (clientId == null || clientId.isEmpty()) {
			throw sneakyThrow(new Exception(decodeString(31, 113, '\0').intern()));
		}
		if (c == null) {
			throw sneakyThrow(new Exception(decodeString(12, 144, '\u943b').intern()));
		}
		
		// An explicit package name also resets the config sync expiry; otherwise the context's
		// package is used and the expiry is kept.
		if (packageName != null && !packageName.isEmpty()) {
			this.packageName = packageName;
			ConfigSyncThread.resetExpiry();
		} else {
			this.packageName = c.getPackageName();
		}

		SmiResult result = null;
		
		try { 
			appContext = c.getApplicationContext();

			// Set after the package name is chosen, so it sees the final value.
			StringDecryptor.hostName = this.packageName;

			SmiIntentService.init(clientId, envId);
			
			DeviceUtils.init(c);
			// An empty URL is passed; the URL-based connect overload supplies a real one.
			DeviceUtils session = DeviceUtils.createSession(c, "", envId, authToken, false, this.packageName);
			result = new SmiResult();
				
			// Statuses 2 and 6 are completed on a separate thread
			if (session.getStatus() == 2 || session.getStatus() == 6) {
				Thread t = new ConnectFlow(session, c, envId, authToken, this.packageName, result);
				t.start();
				try {
					// Blocks until ConnectFlow has written into result. An interrupt while waiting
					// is swallowed, and result is then read as it stands.
					t.join();
				} catch (Exception e) {
					decodeString(20, 11, '\ub325').intern();
					decodeString(12, 290, '\u6779').intern();
				}
			} else if (session.getStatus() == SdState.WIFI.getStatusCode()) {
				result.setSdState(SdState.WIFI);
				return result;
			} else if (session.getStatus() == SdState.SD_NOT_AVAILABLE.getStatusCode()) {
				result.setSdState(SdState.SD_NOT_AVAILABLE);
				result.setSdReason(SdReason.valueOf(session.getReason()));
				return result;
			}
				
			// Statuses not matched above reach this check with a fresh result. An available state
			// is rebuilt from the session with no reason.
			if (result.getSdState() == SdState.SD_AVAILABLE) {
				result = new SmiResult(session);
				result.setSdReason(SdReason.SD_REASON_NONE);
			}
		} catch (Exception e) {
			decodeString(20, 11, '\ub325').intern();
			decodeString(18, 302, '\0').intern();
			// The message text picks the reason: containing a fixed substring gives a timeout,
			// equalling the crypto-failure enum name gives that reason, and anything else gives
			// unknown.
			if (e.getMessage() != null && e.getMessage().contains(decodeString(7, 320, '\0').intern())) {
				result = new SmiResult(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
			} else if (e.getMessage() != null && e.getMessage().equals(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED.name())) {
				result = new SmiResult(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED);
			} else {
				result = new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
			}
		} finally {
			// Runs on every path out of the try, including the early returns and the catch.
			registerNetworkReceiver();
		}
				
		return result;
	}
	
	/**
	 * Connects to the platform 
	 * @param clientId to be used when connecting to the platform
	 * @param context indicating most cases application context
	 * @return instance of SmiResult providing the result of the connect
	 */
	public SmiResult connect(String clientId, Context context, String packageName) {
		// Marks DeviceUtils as started before connecting, with an empty environment id and token.
		DeviceUtils.started = true;
		return connectInternal(clientId, context, "", "", packageName);
	}
	
	/**
	 * Connects using the given url, which has to be a valid url with a host
	 */
	public SmiResult connect(String clientId, Context context, String url, String envId, String authToken, String packageName) {
		if (clientId == null || clientId.isEmpty()) {
			throw sneakyThrow(new Exception(decodeString(31, 113, '\0').intern()));
		}
		if (context == null) {
			throw sneakyThrow(new Exception(decodeString(12, 144, '\u943b').intern()));
		}
		if (url == null || url.isEmpty()) {
			throw sneakyThrow(new Exception(decodeString(27, 156, '\0').intern()));
		}
		if (!URLUtil.isValidUrl(url)) {
			throw sneakyThrow(new Exception(decodeString(13, 183, '\ucdf7').intern() + url));
		}
		String host;
		try {
			host = new URI(url).getHost();
		} catch (URISyntaxException e) {
			throw sneakyThrow(e);
		}
		if (host == null || host.isEmpty()) {
			throw sneakyThrow(new Exception(decodeString(41, 196, '\u4388').intern() + url));
		}
		try {
			appContext = context.getApplicationContext();
			if (packageName != null && !packageName.isEmpty()) {
				this.packageName = packageName;
				ConfigSyncThread.resetExpiry();
			} else {
				// Only this branch updates StringDecryptor.hostName; an explicit package name
				// leaves it as it was.
				this.packageName = StringDecryptor.hostName = context.getPackageName();
				decodeString(20, 11, '\ub325').intern();
				decodeString(26, 264, '\0').intern();
			}
			SmiIntentService.init(clientId, envId);
			DeviceUtils.init(context);
			DeviceUtils session = DeviceUtils.createSession(context, url, envId, authToken, false, this.packageName);
			// The result below is always built from the session, whatever GatewayCheck observes.
			Thread t = new Thread(new GatewayCheck(session));
			t.start();
			try {
				t.join();
			} catch (Exception e) {
				decodeString(20, 11, '\ub325').intern();
				decodeString(12, 290, '\u6779').intern();
			}
			return new SmiResult(session);
		} catch (Exception e) {
			decodeString(20, 11, '\ub325').intern();
			decodeString(18, 302, '\0').intern();
			SmiResult result;
			// Only a crypto initialisation failure is told apart; in both cases the URL is
			// attached to the result.
			if (e.getMessage() != null && e.getMessage().equals(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED.name())) {
				result = new SmiResult(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED);
				result.setUrl(url);
				return result;
			}
			result = new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
			result.setUrl(url);
			return result;
		} finally {
			registerNetworkReceiver();
		}
	}

	/**
	 * Reconnects asynchronously
	 * @param context indicating the application context
	 * @param notificationIcon resource id of the notification icon
	 * @param connected indicating whether the app should be connected when sync is completed
	 */
	public void connectAsync(final Context context, int notificationIcon, boolean connected, final String packageName) {
		// The icon and the connected flag are stored even when a start is already running and the
		// call returns early.
		this.notificationIcon = notificationIcon;
		this.connected = connected;
		if (started) {
			Log.i(decodeString(20, 11, '\ub325').intern(), decodeString(23, 90, '\0').intern());
			return;
		} else {
			started = true;
		}
		// Without a package name, the previous value of the field is kept. The worker still passes
		// the parameter itself, which may be null, to DeviceUtils.start.
		if (packageName != null && !packageName.isEmpty()) {
			this.packageName = packageName;
			ConfigSyncThread.resetExpiry();
		} 
		Thread t = new Thread(new Runnable() {
			private short[] decodeShorts;
			private final byte[] decodeBytes = new byte[104];
			private final int lengthBase = 84;
			private final int charBase = -1107609650;
			private final int indexBase = 1419201268;

			// Builds the string char by char, walking the table backwards from the start index
			private String decodeMessage(byte mask, short delta, int length, int firstChar, int index) {
				// The char count is length + 84. A result of exactly -1 means the count is read
				// from the table at indexBase + index instead. The first char is firstChar +
				// charBase, and each following char adds (table entry + delta) XOR mask to the
				// previous one. For example, length -85 gives 84 - 85 = -1, which selects the
				// table path.
				StringBuilder builder = new StringBuilder();
				int count = length + lengthBase;
				boolean fromTable = count == -1;
				if (fromTable) {
					if (decodeBytes != null) {
						count = (byte) (decodeBytes[indexBase + index] + lengthBase);
					} else {
						count = (short) (decodeShorts[indexBase + index] + lengthBase);
					}
				}
				if (count > 0) {
					int position = index + count - 2 + indexBase + (fromTable ? 1 : 0);
					char c = (char) (firstChar + charBase);
					builder.append(c);
					for (int i = 1; i < count; i++) {
						short step;
						if (decodeBytes != null) {
							step = (byte) (decodeBytes[position] + delta);
						} else {
							step = (short) (decodeShorts[position] + delta);
						}
						position--;
						c += step ^ mask;
						builder.append(c);
					}
				}
				return builder.toString();
			}

			@Override
			public void run() {
				try {
					DeviceUtils.start(context, packageName);
				} catch (Exception e) {
					decodeMessage((byte) 0, (short) 114, -85, 1107609741, -1419201268).intern();
					decodeMessage((byte) 0, (short) 1, -85, 1107609749, -1419201248).intern();
				} finally {
					// Cleared whether start succeeded or threw, so a later connectAsync can run
					// again.
					started = false;
				}
			}
		});
		t.start();
	}

	public void startService() {
		// Does nothing until a connect call or setContext has set appContext.
		if (appContext != null) {
			Intent smiIntent = new Intent(appContext, SmiIntentService.class);
			smiIntent.setAction(decodeString(12, 327, '\uef9a').intern());
			SmiIntentService.startSmiService(smiIntent);
		}
	}

	public Context getContext() {
		return appContext;
	}

	public static void initDecodeTable() {
		// Encodes a 1112-char string as ISO-8859-1, one byte per char. The bytes are read in pairs
		// as big-endian chars, filling all 556 entries of the table. ISO-8859-1 is a standard
		// charset on every Java platform, so the catch is not expected to run.
		decodeKey = 5526869500596583413L;
		try {
			char[] table = new char[556];
			ByteBuffer.wrap(new String(new char[1112]).getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 556);
			decodeTable = table;
		} catch (UnsupportedEncodingException e) {
			throw sneakyThrow(e);
		}
	}
	static {	
		initDecodeTable();
	}
	/**
	 * Declared after the static block and without initialisers, so the values set by
	 * initDecodeTable during class initialisation are not overwritten. An initialiser here would
	 * reset them, because static initialisation runs in textual order.
	 */
	private static char[] decodeTable;
	private static long decodeKey;
	private static String decodeString(int length, int offset, char nullChar) {
		// Char i is table[offset + i] ^ (i * key) ^ nullChar, cut to 16 bits, so offset + length
		// must not exceed 556. The call with offset 539 and length 17 ends exactly at 556.
		char[] decodedChars = new char[length];
		for (int i = 0; i < length; i++) {
			decodedChars[i] = (char)(decodeTable[offset+i] ^ (i*decodeKey) ^ nullChar);
		}
		return new String(decodedChars);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased and T is inferred as RuntimeException at each call site, so the
		// checked exception needs no throws clause. The method never returns; callers write "throw
		// sneakyThrow(...)" so the compiler treats the path as ended.
		throw (T) thrown;
	}

	public static void logErrorEvent(String error, ErrorLogger.EventType errorType) {
		String errorMessage = ErrorLogger.labelOf(errorType);
		// Reports with the label of the given event type and the INFO label.
		ErrorLogger.report(errorMessage, ErrorLogger.labelOf(ErrorLogger.LogKind.INFO), error, -1);
	}
	
	public static void logMessage(String msg) {
		String errorMessage = ErrorLogger.labelOf(ErrorLogger.EventType.SERVICE);
		// Uses the SERVICE event label and appends a fixed suffix to the message.
		ErrorLogger.report(errorMessage, ErrorLogger.labelOf(ErrorLogger.LogKind.INFO), msg + decodeString(17, 539, '\0').intern(), -1);
	}

	public void setStopRequested(boolean stopRequested) {
		this.stopRequested = stopRequested;
	}
	
	public void setAutoReconnect(boolean autoReconnect) {
		// Also switches analytics tracking on or off. Enabling records the start time and, when
		// the network is up, sends a re-auth intent. Disabling sends an event with the
		// milliseconds since the last enable and the warning label: enabling at t and disabling
		// 5000 ms later reports "5000". If it was never enabled, connectTime is 0, so the full
		// current time is reported.
		this.autoReconnect = autoReconnect;
		decodeString(20, 11, '\ub325').intern();
		decodeString(33, 466, '\u190e').intern();
		AnalyticsReporter reporter = AnalyticsReporter.getInstance();
		reporter.setTrackingEnabled(autoReconnect);
		if (autoReconnect) {
			connectTime = System.currentTimeMillis();
			if (ConnectivityReceiver.isConnected()) {
				decodeString(20, 11, '\ub325').intern();
				decodeString(27, 499, '\0').intern();
				SmiIntentService.sendReAuthEventIntent();
			}
		} else {
			Properties info = new Properties();
			info.put(decodeString(4, 526, '\0').intern(), Long.toString(System.currentTimeMillis() - connectTime));
			info.put(decodeString(3, 530, '\0').intern(), ErrorLogger.labelOf(ErrorLogger.LogKind.WARNING));
			DeviceUtils.sendEvent(decodeString(6, 533, '\0').intern(), info); 
		}
	}
	
	public boolean isAutoReconnect() {
		return autoReconnect;
	}
	
	public boolean isConnected() {
		return connected;
	}

	public boolean isInForeground() {
		return inForeground;
	}

	public void setNotificationIcon(int notificationIcon) {
		this.notificationIcon = notificationIcon;
	}
	
	public int getNotificationIcon() {
		// If no value is stored, the field stays -1, and preferences are read again on the next
		// call.
		if (-1 == notificationIcon) {
			notificationIcon = SharedPreferencesHelper.getInt(decodeString(6, 84, '\u9ad9').intern(), -1);
		}
		return notificationIcon;
	}
	
	public void setAutoRefresh(boolean enable) {
		this.autoRefresh = enable;
		
	}
	
	public boolean isAutoRefresh() {
		return this.autoRefresh;
	}

	public void setAllowedPackages(List<String> packages) {
		// Acts only while no list is held in memory. It saves when nothing is stored, when the new
		// list has entries not stored, or when stored entries are missing from the new list; those
		// leftovers are passed to BootstrapThread. For example, stored {a, b} and new [a, c] give
		// containsAll false, leftover [b] is reset, and {a, c} is saved.
		if (this.allowedPackages == null || this.allowedPackages.isEmpty()) {
			// Compare new entries versus current ones
			Set<String> currentSet = SharedPreferencesHelper.getStringSet(decodeString(11, 0, '\u7c2c').intern());
			boolean needToSave = false;
			if (currentSet == null || currentSet.isEmpty()) {
				decodeString(20, 11, '\ub325').intern();
				decodeString(31, 31, '\ubca6').intern();
				needToSave = true;
			} else {
				needToSave = !currentSet.containsAll(packages);
				currentSet.removeAll(packages);
				if (!currentSet.isEmpty()) {
					BootstrapThread.resetPackages(new ArrayList<String>(currentSet));
					decodeString(20, 11, '\ub325').intern();
					decodeString(22, 62, '\0').intern();
					needToSave = true;
				}
			}
			this.allowedPackages = packages;
			if (needToSave) {
				Set<String> set = new HashSet<String>();
				set.addAll(packages);
				SharedPreferencesHelper.putStringSet(decodeString(11, 0, '\u7c2c').intern(), set);
			}
		}
	}

	public List<String> getAllowedPackages() {
		return allowedPackages;
	}

	/**
	 * Check if connection error happened and show alert is any
	 */
	public void checkConnection(Context context) {
		// In the foreground and connected, it returns early if DeviceUtils is disabled (an
		// exception is only printed) or a stop was requested. Otherwise a positive status code and
		// shouldReport can each show their own alert. In the background, checkAlert is used
		// instead.
		decodeString(20, 11, '\ub325').intern();
		decodeString(38, 405, '\u4ad1').intern();
		SdStatusMessages.setContext(context);
		if (inForeground) {
			if (isConnected()) {
				try {
					if (DeviceUtils.isDisabled()) return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (stopRequested) {
					decodeString(20, 11, '\ub325').intern();
					decodeString(23, 443, '\0').intern();
					return;
				}
				if (SdStatusMessages.getStatusCode() > 0) {
					ActivityHelper.showAlert(context, ActivityHelper.AlertType.STATUS, SdStatusMessages.getStatusCode());
				} 
				if (SdStatusMessages.shouldReport()) {
					ActivityHelper.showAlert(context, ActivityHelper.AlertType.REPORT, SdStatusMessages.getStatusCode());
				}
			}
		} else {
			ActivityHelper.checkAlert(context);
		}
	}
	
	/**
	 * Check VPN State and show alert if needed
	 * @param context
	 */
	public void checkVpnState(Context context) {
		// Follows checkConnection but ignores stopRequested. In the background it calls checkAlert
		// only while the VPN is not connected.
		decodeString(20, 11, '\ub325').intern();
		decodeString(30, 375, '\0').intern();
		SdStatusMessages.setContext(context);
		if (inForeground) {
			if (isConnected()) {
				try {
					if (DeviceUtils.isDisabled()) return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (SdStatusMessages.getStatusCode() > 0) {
					ActivityHelper.showAlert(context, ActivityHelper.AlertType.STATUS, SdStatusMessages.getStatusCode());
				} 
				if (SdStatusMessages.shouldReport()) {
					ActivityHelper.showAlert(context, ActivityHelper.AlertType.REPORT, SdStatusMessages.getStatusCode());
				}
			}
		} else if (!VpnStatus.isVPNConnected()) { 
			ActivityHelper.checkAlert(context);
		}
	}
	
	public void markConnected() {
		this.connected = true;
	}

	public void registerNetworkReceiver() {
		// Uses appContext, so a connect call or setContext must come first. The listener is
		// installed after registration.
		if (receiver == null) {
			receiver = new ConnectivityReceiver();
			ConnectivityReceiver.checkNetwork(appContext);
			IntentFilter filter = new IntentFilter();
			filter.addAction(decodeString(36, 339, '\0').intern());
			appContext.registerReceiver(receiver, filter);
			ConnectivityReceiver.setListener(new ServiceStateHandler());
		}
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientId() {
		return clientId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setContext(Context context) {
		// Stores the context as given, while the connect methods store the application context.
		this.appContext = context;
	}	

}
