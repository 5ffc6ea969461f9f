/*
 * Runs one connection attempt on its own thread and records the outcome only in the SmiResult
 * passed to the constructor, so callers read that object after join(), as
 * SmiManager.connectInternal does. run first checks the global DeviceUtils connection state.
 * Unless it is READY, it copies a failure or the current core status into the result and stops.
 * Otherwise it hands the SmiManager singleton's allowed package list to BootstrapThread,
 * initialises DeviceUtils, creates a session and maps its status to a state and a reason.
 */
package com.lordatra.smi;

import android.content.Context;
import android.util.Log;

import com.string.cipher.CharCipher;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.sync.BootstrapThread;

import java.net.SocketTimeoutException;
import java.util.List;

public final class ConnectFlow extends Thread {

	private DeviceUtils core;
	private Context context;
	private String envId;
	private String authToken;
	private String packageName;
	private SmiResult result;
	
	public ConnectFlow(DeviceUtils core, Context context, String envId, String authToken, String packageName, SmiResult result) {
		this.core = core;
		this.context = context;
		this.envId = envId;
		this.authToken = authToken;
		this.packageName = packageName;
		this.result = result;
	}
	private static long decodeKey = 8888380652796901201L;
	// The first four decoded chars are the key for the rest
	private static String decodeString(String originalString) {
		// Decrypts the chars with CharCipher under the fixed key, then XORs each char from index 4
		// on with one of the first four (cycling through i % 4) and a multiple of the key. Only
		// the chars after the first four are returned. The decrypted array must hold at least four
		// chars, or the String constructor throws.
		char[] data = originalString != null ? originalString.toCharArray() : null;
		char[] key = CharCipher.decrypt(decodeKey, data);
		int keyLength = 4; 
		for (int i = keyLength; i < key.length; i++) {
			// The long product is XORed into the char and cast back, so only its low 16 bits
			// count. At i = 4 the product is 0, so only key[0] is mixed in.
			key[i] = (char)(key[i] ^ key[i % keyLength] ^ ((i - keyLength) * decodeKey));
		}
		return new String(key, keyLength, key.length - keyLength);
	}
	
	@Override
	public void run() {
		try {
			// Any state other than READY ends the attempt here, without creating a session.
			DeviceUtils.ConnState connState = DeviceUtils.getConnState();
			if (DeviceUtils.ConnState.READY != connState) {
				if (DeviceUtils.ConnState.FAILED == connState) {
					result.setSdState(SdState.SD_NOT_AVAILABLE);
					result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
				} else {
					// Maps the core's numeric status to an SdState, with no reason attached.
					result.setSdState(SdState.valueOf((core.getStatus())));
					result.setSdReason(SdReason.SD_REASON_NONE);
				}
				return;
			}
			
			try {
				final List<String> packages = SmiManager.getInstance().getAllowedPackages();
				// The package list is pushed to BootstrapThread before the session is created.
				BootstrapThread.resetPackages(packages);
				
				DeviceUtils.init(context);
				DeviceUtils session = DeviceUtils.createSession(context, "", envId, authToken, false, packageName);
				// The state is read again because creating the session may have moved it to FAILED
				// since the check above.
				if (session.getStatus() == 2 || session.getStatus() == 6) {
					connState = DeviceUtils.getConnState();
					if (DeviceUtils.ConnState.FAILED == connState) {
						result.setSdState(SdState.SD_NOT_AVAILABLE);
						result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
					} else {
						// Only this branch stores the session; no state or reason is set here
						// directly.
						result.setZmi(session);
					}
				} else if (session.getStatus() == SdState.SD_NOT_AVAILABLE.getStatusCode()) {
					result.setSdState(SdState.SD_NOT_AVAILABLE);
					result.setSdReason(SdReason.valueOf((session.getReason())));
				} else if (session.getStatus() == SdState.WIFI.getStatusCode()) {
					result.setSdState(SdState.WIFI);
					result.setSdReason(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
				}
				
			} catch (SocketTimeoutException e) {
				Log.i(decodeString("\0\0\0\0").intern(), decodeString("\0\0\0\0").intern()+e);

				result.setSdState(SdState.SD_NOT_AVAILABLE);
				result.setSdReason(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
			} catch (Exception e) {
				Log.i(decodeString("\0\0\0\0").intern(), decodeString("\0\0\0\0").intern()+e);
				result.setSdState(SdState.SD_NOT_AVAILABLE);
				result.setSdReason(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
			}	
		} catch (Exception e) {
			decodeString("\0\0\0\0").intern();
			decodeString("\0\0\0\0").intern();
			result.setSdState(SdState.SD_NOT_AVAILABLE);
			result.setSdReason(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
		}
	}
	
}
