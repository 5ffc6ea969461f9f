/*
 * For a core whose status is 2 or 6, reads the global DeviceUtils connection state, treats an
 * exception as UNKNOWN and compares the value with FAILED. It changes no state of its own.
 * SmiManager's URL-based connect runs it on a separate thread and waits for it to finish.
 */
package com.lordatra.smi;

import com.cipher.util.KeyScheduler;
import com.lordatra.smi.config.DeviceUtils;

public final class GatewayCheck implements Runnable {

	private static int decodeKey;
	private static long decodeSalt;
	private static char decodeMask = '\uEF86';
	/**
	 * Works on copies of the key and vector: it flips the first key char with nullChar and adds
	 * shift to the third vector char. For each position, KeyScheduler.advance updates the key
	 * copy, then the data char is XORed with key[(i + 3) % 4] and the three static values. The key
	 * needs at least four chars and the vector at least three. Index 0 uses key char 3, and index
	 * 1 uses key char 0. Empty data returns an empty string.
	 */
	private static String decodeString(String data, String vector, char nullChar, int shift, String key) {
		char[] keyBytes = key != null ? key.toCharArray() : null;
		char[] ivBytes = vector != null ? vector.toCharArray() : null;
		char[] dataBytes = data != null ? data.toCharArray() : null;
		char[] keyBytes2 = keyBytes.clone();
		char[] ivBytes2 = ivBytes.clone();
		keyBytes2[0] ^= nullChar;
		ivBytes2[2] += (char) shift;
		char[] chars = new char[dataBytes.length];
		for (int i = 0; i < chars.length; i++) {
			KeyScheduler.advance(keyBytes2, ivBytes2, i);
			chars[i] = (char) (dataBytes[i] ^ keyBytes2[(i + 3) % 4] ^ decodeSalt ^ decodeKey ^ decodeMask);
		}
		return new String(chars);
	}

	private DeviceUtils core;
	
	public GatewayCheck(DeviceUtils core) {
		this.core = core;
	}
	
	@Override
	public void run() {
		if (core.getStatus() == 2 || core.getStatus() == 6) {
			decodeString("", "\000\000\000\000", '\000', 0, "\000\000\000\000").intern();
			decodeString("", "\000\000\000\000", '\u7b0a', 0, "\000\000\000\000").intern();
			// Starts as UNKNOWN so that an exception below leaves a value other than FAILED.
			DeviceUtils.ConnState connState = DeviceUtils.ConnState.UNKNOWN; 
			try {
				connState = DeviceUtils.getConnState();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (connState == DeviceUtils.ConnState.FAILED) {
				decodeString("", "\000\000\000\000", '\000', 0, "\000\000\000\000").intern();
				decodeString("", "\000\000\000\000", '\000', -1764880008, "\000\000\000\000").intern();
			}
		}
	}

}
