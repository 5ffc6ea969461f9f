package com.lordatra.smi.util;

import java.nio.ByteBuffer;

public final class StringTable {

	private static char[] data;
	private static int p = 1;
	private static long key;
	private static int m;

	static {
		loadData();
	}

	public final static String[] stringsA = {
		decrypt(23, '\u85a4', 0).intern(),
		decrypt(29, '\u0000', 23).intern(),
		decrypt(20, '\u0000', 52).intern(),
		decrypt(26, '\ub8bf', 72).intern(),
		decrypt(24, '\uf56a', 98).intern(),
		decrypt(15, '\u77ee', 122).intern(),
		decrypt(20, '\u0000', 137).intern()
	};

	public final static String[] stringsB = {
		decrypt(27, '\ub84b', 157).intern(),
		decrypt(35, '\uea34', 184).intern(),
		decrypt(27, '\u0000', 219).intern(),
		decrypt(22, '\u0000', 246).intern(),
		decrypt(26, '\u96a0', 268).intern(),
		decrypt(29, '\u4b33', 294).intern(),
		decrypt(52, '\u0c68', 323).intern(),
		decrypt(24, '\u0000', 375).intern()
	};

	static {
		// Decoded only for their effect on the counters; the results are not kept.
		decrypt(24, '\u7dc9', 399).intern();
		decrypt(28, '\ufab7', 423).intern();
		decrypt(32, '\u9467', 451).intern();
		decrypt(20, '\u0000', 483).intern();
		decrypt(30, '\u0000', 503).intern();
		decrypt(23, '\u0000', 533).intern();
		decrypt(29, '\u0000', 556).intern();
		decrypt(27, '\u0000', 585).intern();
		decrypt(20, '\u0000', 612).intern();
	}

	public final static String[] stringsC = {
		decrypt(12, '\u0000', 632).intern(),
		decrypt(16, '\u0000', 644).intern(),
		decrypt(17, '\uc2fe', 660).intern(),
		decrypt(6, '\u0000', 677).intern(),
		decrypt(8, '\ucc12', 683).intern(),
		decrypt(12, '\u0000', 691).intern(),
		decrypt(17, '\ufa22', 703).intern(),
		decrypt(21, '\u3e48', 720).intern(),
		decrypt(16, '\u9d04', 741).intern(),
		decrypt(25, '\u0000', 757).intern(),
		decrypt(13, '\u2b71', 782).intern(),
		decrypt(6, '\u0000', 795).intern(),
		decrypt(5, '\u25f1', 801).intern(),
		decrypt(4, '\u0000', 806).intern()
	};

	public final static String[] stringsD = {
		decrypt(7, '\uffd4', 810).intern(),
		decrypt(11, '\u47d7', 817).intern(),
		decrypt(12, '\u0000', 828).intern(),
		decrypt(12, '\ud0cb', 840).intern(),
		decrypt(11, '\u0000', 852).intern(),
		decrypt(5, '\u1b42', 863).intern(),
		decrypt(4, '\u0000', 868).intern()
	};

	static {
		int next = p + 13;
		m = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
	}

	public static void loadData() {
		try {
			key = 5278548542611480472L;
			char[] charData = new char[872];
			ByteBuffer.wrap(new String(new char[charData.length * 2])
			.getBytes("ISO-8859-1")).asCharBuffer().get(charData, 0, charData.length);
			data = charData;
		} catch (Throwable cause) {
			throw rethrow(cause);
		}
	}

	private static String decrypt(int totalChars, char first, int offset) {
		char[] chars = new char[totalChars];
		for (int i = 0; i < totalChars; ++i) {
			int c = m;
			p = (c + 27) % 128;
			chars[i] = (char) (data[offset + i] ^ (i * key) ^ first);
			p = (c + 65) % 128;
		}
		return new String(chars);
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
		throw (T) x;
	}
}
