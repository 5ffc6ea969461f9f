/*
 * Produces a 21-character random token, caches it in a static field and persists it through
 * SharedPreferencesHelper. getToken checks the cached field first, then the stored preference, and
 * only then generates a new token with randomString and saves it via setToken. The static
 * initializers run in order, so xorKey is set before decode builds the alphabet.
 */
package com.lordatra.smi.util;

import java.security.SecureRandom;

public final class TokenGenerator {
	
	private static int counterA;
	private static int counterB;
	static {
		counterB = 1;
		// This must run before alphabet's initializer, because decode reads xorKey; xorKey has no
		// initializer of its own, so this value stays.
		initKey();
	}
	private static final SecureRandom random = new SecureRandom();
	private static final char[] alphabet = decode("").intern().toCharArray();
	private static String token = null;
	static {
		int aOb = counterA + 111;
		counterB = aOb % 128;
		int mod = aOb % 2;
	}

	 private static String randomString(SecureRandom rng, char[] characters) {

		int aOb = counterA + 103;
		counterB = aOb % 128;
		int mod2 = aOb % 2;
	    if (rng == null)
	      throw new IllegalArgumentException(decode("").intern());

	    if (characters == null)
	      throw new IllegalArgumentException(decode("").intern());

	    if (characters.length == 0 || characters.length >= 256)
	      throw new IllegalArgumentException(decode("").intern());

	    // The mask is the smallest all-ones bit pattern covering every index: for 62 characters,
	    // floor(log2 61) is 5, 2 << 5 is 64, and the mask is 63.
	    int mask = (2 << (int) Math.floor((Math.log(characters.length - 1) / Math.log(2)))) - 1;

	    // For 62 characters this is ceil(63 * 1.6 * 21 / 62) = 35 bytes per batch, sized so one
	    // batch usually yields 21 usable indices.
	    final byte[] rand = new byte[(int) Math.ceil(mask * 1.6 * 21 / characters.length)];
	    int currentIndex;
	    final StringBuilder sb = new StringBuilder();

	    // sb is kept across batches, so characters gathered in one batch carry over and refills
	    // continue until 21 are reached.
	    do {
	      rng.nextBytes(rand);

	      int aOb1 = counterB + 29;
	      counterA = aOb1 % 128;
	      int mod2DIV = aOb1 % 2;

	      for (int i = 0; i < rand.length; i++) {

	        // Mask the random byte down to an index; out-of-range indices are skipped
	        currentIndex = rand[i] & mask;

	        // With 62 characters, the masked values 62 and 63 are rejected, so each accepted index
	        // is equally likely.
	        if (!(currentIndex >= characters.length)) {
	          sb.append(characters[currentIndex]);

	          if (sb.length() == 21) {
	          	int aOb2 = counterA + 23;
				counterB = aOb2 % 128;
				int mod = aOb2 % 2;
				if (mod != 0) {
					return sb.toString();
				}
				sb.toString();
				throw null;
	          }
	        }
	      }

	      int aOb3 = counterB + 121;
	      counterA = aOb3 % 128;
	      int mod3 = aOb3 % 2;
	    } while (true);
	  }
	 // The first char is the seed; each following char is XOR'd with its position times the seed and the key
	 private static String decode(String s) {
	 	int bOb = counterB + 107;
	 	counterA = bOb % 128;
	 	int mod = bOb % 2;
		Object localObject = s;
		if (s != null) {
			int bOb1 = counterB + 41;
			counterA = bOb1 % 128;
			int mod1 = bOb1 % 2;
			localObject = s.toCharArray();
		}
		// The copy is padded to at least one element, so chars[0] exists even for empty input.
		char[] chars = java.util.Arrays.copyOf((char[]) localObject, Math.max(1, ((char[]) localObject).length));
	 	char first = chars[0];
	 	char[] result = new char[chars.length - 1];
	 	for (int j = 1; j < chars.length; j++) {
	 		int aOb1 = counterA + 79;
	 		counterB = aOb1 % 128;
			int mod1 = aOb1 % 2;
	 		// The cast keeps only the low 16 bits of the long XOR with xorKey.
	 		result[j - 1] = (char) (int) (chars[j] ^ j * first ^ xorKey);
	 	}
	 	return new String(result);
	 }
	 public static void initKey() {
		 xorKey = -2994332590379615694L;
	 }
	 
	 private static long xorKey;
	 
	 /**
	  * Replaces the cached token with a fresh one but does not persist it, unlike getToken's
	  * generation path.
	  */
	 public static void generateToken() {

         int bOb = counterA + 39;
         counterB = bOb % 128;
         if ((bOb % 2 != 0)) {
             token = randomString(random, alphabet);
         } else
         {
             token = randomString(random, alphabet);
             throw null;
         }
	 }

	public static void setToken(String aToken) {
		int bOb = counterA + 95;
		counterB = bOb % 128;
		int mod = bOb % 2;
		// Null or empty tokens are ignored, so neither the cache nor the stored preference is
		// cleared.
		if ((aToken != null) && (!aToken.isEmpty())) {

			bOb = counterA + 5;
			counterB = bOb % 128;
			if ((bOb % 2 == 0)) {
				decode("").intern();
				decode("").intern();
				token = aToken;
				SharedPreferencesHelper.putString(decode("").intern(), aToken);
				throw null;
			}
			decode("").intern();
			decode("").intern();
			token = aToken;
			SharedPreferencesHelper.putString(decode("").intern(), aToken);
		}
		bOb = counterA + 67;
		counterB = bOb % 128;
		if ((bOb % 2 != 0)) {
			return;
		}
		throw null;
	}
	
	public static String getToken()
	{
        String thisToken = null;
        // The in-memory token takes priority, so a token set this session wins over the persisted
        // value.
        if ((TokenGenerator.token != null) && (!TokenGenerator.token.isEmpty()))
        {
            int bOb = counterA + 125;
            counterB = bOb % 128;
            int mod = bOb % 2;
            thisToken = TokenGenerator.token;
            int aOb = counterB + 81;
            counterA = aOb % 128;
            int mod2 = aOb % 2;
        }
        else if (SharedPreferencesHelper.contains(decode("").intern()))
        {
            thisToken = SharedPreferencesHelper.getString(decode("").intern(), null);
        }
		if (thisToken == null) {
			// No stored token: generate and persist a new one
			int aOb = counterA + 1;
			counterB = aOb % 128;
			if ((aOb % 2 != 0)) {
				thisToken = randomString(random, alphabet);
				// setToken both caches and persists the new token, so later calls find it without
				// regenerating.
				setToken(thisToken);
			}
			else
			{
				thisToken = randomString(random, alphabet);
				setToken(thisToken);
				throw null;
			}
		}
		decode("").intern();
		decode("").intern();

		int bOb1 = counterB + 123;
		counterA = bOb1 % 128;
		int mod2D = bOb1 % 2;
		
	    return thisToken;
	}
}
