/*
 * Sends GET and POST requests that expect a JSON reply and attaches a large set of headers built
 * from app, device and session state. Each request runs in a retry loop with a per-attempt timer
 * that aborts it on timeout. Gzip replies are unpacked, a rotated token header is stored, and
 * failures are mapped to numeric codes in lastStatusCode. The scheme registry, connection manager
 * and HTTP params are shared statics that configureScheme rebuilds on demand. The sdk key and
 * local IP are cached after first lookup, and any final failure is rethrown unchecked.
 */
package com.lordatra.smi.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.StatFs;
import android.webkit.WebView;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.config.PlayerSettings;
import com.lordatra.smi.config.SessionState;
import com.lordatra.smi.store.ErrorLogger;
import com.lordatra.smi.sync.ReportThread;
import com.lordatra.smi.sync.StringDecryptor;
import com.lordatra.smi.sync.TokenHasher;
import com.lordatra.smi.sync.UrlResolver;
import com.lordatra.smi.util.TokenGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class SmiHttpClient {

	/**
	 * Table read by decrypt; filled with 667 chars by initKeyTable, and the highest index ever
	 * read is 666, from decrypt(5, ..., 662).
	 */
	private static char[] keyChars;
	/**
	 * Multiplied by the char index inside decrypt; the long product is XORed and then cut to its
	 * low 16 bits by the char cast.
	 */
	private static long keyMask;

	static {
		// Static initializers run in textual order, so this must stay above the charsetName
		// initializer, which already calls decrypt and would otherwise read a null keyChars.
		initKeyTable();
	}

	// shared connection manager, rebuilt whenever the scheme registry changes
	private static ClientConnectionManager connManager;
	/**
	 * A null registry forces configureScheme to rebuild it; postJson sets it to null after a
	 * SocketException.
	 */
	private static SchemeRegistry schemeRegistry;
	private static HttpParams httpParams;
	/**
	 * Overwritten from settings at the start of every request; because the loops continue while
	 * count <= maxAttempts, a value of 2 allows attempts with count 0, 1 and 2, that is three
	 * tries.
	 */
	private static int maxAttempts = 2;
	private static String charsetName = decrypt(5, '\u6e39', 662)
			.intern();
	/**
	 * Holds either a real HTTP status or one of the codes set on failure: 100011 unknown host,
	 * 100012 timeout, 100016 unparsable JSON, 100020 socket error.
	 */
	private static int lastStatusCode = HttpURLConnection.HTTP_OK;
	private static int httpPort = 80;
	private static int httpsPort = 443;
	/**
	 * Fetched from SmiIntentService only while empty, so once a non-empty key is seen it is never
	 * fetched again.
	 */
	private static String sdkKey = "";
	/**
	 * Null means not looked up yet; an empty result is also cached, so a failed lookup is not
	 * retried.
	 */
	private static String localIp = null;
	private static int configuredTimeoutSeconds = 10;
	private static int defaultTimeoutSeconds = 10;
	/**
	 * Recomputed only when configureScheme rebuilds the registry, so a new settings value takes
	 * effect at the next rebuild, not at the next request.
	 */
	private static int timeoutSeconds = defaultTimeoutSeconds;

	/**
	 * Static and unsynchronized, so with concurrent requests it reflects whichever request wrote
	 * last.
	 */
	public static int getLastStatusCode() {
		
		return lastStatusCode;
	}

	/**
	 * From Android O on, asks WebView for its current provider package; before that, looks up a
	 * fixed package by name; returns null when there is no context or that package is not
	 * installed.
	 */
	public static String getWebViewVersion() {
		if (SmiManager.getInstance().getContext() != null) {

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					PackageInfo pInfo = WebView.getCurrentWebViewPackage();

					return pInfo.packageName + decrypt(1, '\uf010', 82).intern() + pInfo.versionName;
				} else {
					PackageInfo pInfo = SmiManager.getInstance().getContext()
					.getPackageManager().getPackageInfo(decrypt(18, '\u9026', 574)
							.intern(), 0);
			return (pInfo.packageName + decrypt(1, '\uf010', 82).intern() + pInfo.versionName);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// ignored, falls through to null
			}

		}
		return null;
	}

	/**
	 * Builds the app package name plus a one-char separator plus versionName; a
	 * NameNotFoundException propagates into the retry loop's generic catch.
	 */
	private static String buildUserAgent(Context context)
			throws PackageManager.NameNotFoundException {
		String mAppStr = "";
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);
		if (packageInfo != null) {
			mAppStr = context.getPackageName() + decrypt(1, '\uf010', 82).intern()
					+ packageInfo.versionName;
		}
		return mAppStr;
	}

	/**
	 * Each output char i is keyChars[offset + i] XOR (i * keyMask) XOR key, truncated to 16 bits;
	 * callers intern the result.
	 */
	private static String decrypt(int len, char key, int offset) {
		char[] array = new char[len];
		for (int i = 0; i < len; i++) {
			array[i] = (char) ((keyChars[offset + i] ^ i * keyMask) ^ key);
		}
		return new String(array);
	}

	/**
	 * Tests for the same string whose length postJson later strips from the front of the URL.
	 */
	private static boolean isPrefixed(String url) {
		if (url != null && url.contains(decrypt(7, '\u4553', 511)
				.intern())) {
			return true;
		} else {
			return false;
		}
	}

	public static JSONObject getJson(Context context, String url,
			boolean certPinned) {
		String storage = "";
		String token = "";
		JSONObject jsonObject = new JSONObject();
		configuredTimeoutSeconds = SessionState.getSettings().getTimeoutSeconds();
		maxAttempts = SessionState.getSettings().getMaxAttempts();
		Throwable cause = null;
		int count = 0;
		while (true) {
			try {
				lastStatusCode = HttpStatus.SC_OK;
				// Must run before the client is built, since the client takes connManager and
				// httpParams, which this call may replace.
				configureScheme(url);
				DefaultHttpClient client = new DefaultHttpClient(connManager,
						httpParams);
				// Without pinning, a DefaultHttpRoutePlanner over the current registry is
				// installed; with pinning the client keeps its own planner.
				if (!certPinned) {
					client.setRoutePlanner(new DefaultHttpRoutePlanner(
							schemeRegistry));
				}

				HttpGet httpGet = new HttpGet(url);
				httpGet.setHeader(decrypt(12, '\0', 171)
						.intern(), decrypt(16, '\u27f2', 183)
						.intern());
				httpGet.setHeader(decrypt(13, '\0', 199)
						.intern(), decrypt(7, '\0', 212)
						.intern());
				httpGet.setHeader(decrypt(9, '\ue6e2', 83).intern(),
						buildUserAgent(context));
				storage = getStorageInfo();
				// getStorageInfo returns an empty string after a failure, and the header is then
				// left out.
				if (!storage.isEmpty()) {
					httpGet.setHeader(decrypt(11, '\0', 219).intern(),
							storage);
				}
				token = TokenHasher.buildTimeToken();
				// A null token fails the attempt through the generic catch; lastStatusCode stays
				// at the 200 set above, so this case retries only when resolveUrls is false.
				if (token == null) {
					throw new Exception(decrypt(21, '\0', 230)
					.intern());
				}
				String lastMessage = ReportThread.getLastMessage();
				if(lastMessage!= null && !lastMessage.isEmpty()){
					httpGet.setHeader(decrypt(10, '\u4d27', 251)
							.intern(), ReportThread.getLastMessage());
				}


				if (SmiHttpClient.sdkKey.isEmpty()) {
					SmiHttpClient.sdkKey = SmiIntentService.getSdkKey();
				}
				httpGet.setHeader(decrypt(13, '\0', 261).intern(), sdkKey);
				httpGet.setHeader(decrypt(19, '\0', 274).intern(),
						token);

				String userAgent = new StringBuilder()
						.append(StringDecryptor.KeyConstants.banner)
				.append(Build.VERSION.RELEASE).toString();
				httpGet.setHeader(decrypt(9, '\0', 293).intern(), userAgent);

				TokenGenerator.getToken();

		// The same header name is read back from the response, and any value found there replaces
		// the stored token for later requests.
		httpGet.setHeader(decrypt(20, '\0', 326).intern(),
				TokenGenerator.getToken());

				if (DeviceUtils.isRooted()) {
					httpGet.setHeader(decrypt(8, '\0', 346)
					.intern(), decrypt(1, '\0', 354)
					.intern());
				} else {
					httpGet.setHeader(decrypt(8, '\0', 346)
					.intern(), decrypt(1, '\0', 355).intern());
				}
				httpGet.setHeader(decrypt(6, '\ueba5', 413).intern(),
						decrypt(16, '\u27f2', 183).intern());
				String verify = String.valueOf(com.lordatra.smi.internal.SmiManager.getInstance()
						.verifyInstaller(null, false));
				httpGet.setHeader(decrypt(12, '\ud341', 419)
								.intern(), verify);
				if(localIp==null){
					localIp = getLocalIpAddress();
				}
				httpGet.setHeader(decrypt(9, '\uada8', 431).intern(),
						localIp);
				// aborts the request once the timeout elapses
				final TimerTask timeoutTask = new TimerTask() {
					@Override
					public void run() {
						if (httpGet != null) {
							httpGet.abort();
							markTimedOut();
						}
					}

					
				};
				// A daemon timer does not keep the process alive; cancelling it in the finally
				// block stops it whether execute returned or threw.
				Timer timer = new Timer(true);
				// Seconds to milliseconds, e.g. 10 becomes 10000; the limit covers the whole
				// execute call, not only the connect.
				timer.schedule(timeoutTask, timeoutSeconds * 1000);
				
				
				HttpResponse response;
				try {
					response = client.execute(httpGet);
				} finally {
					timer.cancel();
				}
				boolean gzip = false;
				// Marks the body as gzip when any header of this name carries exactly the compared
				// value.
				for (Header header : response.getHeaders(decrypt(16, '\u850d', 397)
						.intern())) {
					if (header.getValue().equals(decrypt(4, '\0', 393)
							.intern())) {
						gzip = true;
					}
				}
				Header tokenHeader = response.getFirstHeader(decrypt(20, '\0', 326).intern());
				if (tokenHeader != null) {
					TokenGenerator.setToken(tokenHeader.getValue());
				}

				String responseString;
				if (gzip) {
					InputStream instream = AndroidHttpClient
							.getUngzippedContent(response.getEntity());
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(instream, charsetName), 8192);
					StringBuilder sb = new StringBuilder();

					String line = null;
					// readLine drops line breaks; JSON permits them only as whitespace between
					// tokens, so the joined text parses the same.
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}

					responseString = sb.toString();

				} else {
					responseString = EntityUtils.toString(
							response.getEntity(), charsetName);
				}
				jsonObject = new JSONObject(responseString);
				// Read only after a successful parse, so a non-200 reply with a JSON body returns
				// normally with its status recorded here.
				lastStatusCode = response.getStatusLine().getStatusCode();

				cause = null;
				break;

			} catch (JSONException e) {
				cause = e;
				lastStatusCode = 100016;
			} catch (ConnectTimeoutException e) {
				cause = e;
				lastStatusCode = 100012;
			}catch (UnknownHostException e) {
				cause = e;
				e.printStackTrace();
				lastStatusCode = 100011;
			} catch (Exception e) {
				cause = e;
			}

			count++;
			// getJson retries only while resolveUrls is false; when it is true, exactly one
			// attempt is made whatever failed.
			if (count <= maxAttempts && !DeviceUtils.resolveUrls) {
				continue;
			}
			break;
		}
		if (cause != null) {
			// Rethrows the last failure, checked or not, without a throws clause on this method.
			throw sneakyThrow(cause);
		}
		return jsonObject;
	}

	/**
	 * Works like getJson, but it can change the URL per attempt, adds headers chosen by
	 * requestConfig, sends msg as the body and has its own retry rule.
	 */
	public static JSONObject postJson(Context context, String url,
			String msg, boolean certPinned, RequestConfig requestConfig) {
		JSONObject jsonObject = new JSONObject();
		String storage = "";
		String token;
		Throwable cause = null;
		PlayerSettings settings = SessionState.getSettings();
		configuredTimeoutSeconds = settings.getTimeoutSeconds();
		maxAttempts = settings.getMaxAttempts();
		int count = 0;
		while (true) {
			try {
				String requestUrl = url;
				if (!DeviceUtils.resolveUrls) {
					// The attempt index lets UrlResolver hand out a different address on each
					// retry.
					requestUrl = UrlResolver.resolve(url, requestConfig, count);
				}
				// the last attempt swaps the address prefix
				if (maxAttempts == count) {
					if (isPrefixed(requestUrl)) {
						requestUrl = new StringBuilder()
								.append(decrypt(8, '\0', 503).intern())
								.append(requestUrl.substring(
										decrypt(7, '\u4553', 511).intern().length()))
								.toString();
					}
				}
				lastStatusCode = HttpStatus.SC_OK;
				configureScheme(requestUrl);
				

				DefaultHttpClient client = new DefaultHttpClient(connManager,
						httpParams);
				if (!certPinned) {
					client.setRoutePlanner(new DefaultHttpRoutePlanner(
							schemeRegistry));
				}
				final HttpPost httpPost = new HttpPost(requestUrl);
				httpPost.setHeader(decrypt(12, '\0', 171)
						.intern(), decrypt(16, '\u27f2', 183)
						.intern());
				httpPost.setHeader(decrypt(13, '\0', 199)
						.intern(), decrypt(7, '\0', 212)
						.intern());
				httpPost.setHeader(decrypt(9, '\ue6e2', 83).intern(),
						buildUserAgent(context));
				storage = getStorageInfo();
				if (!storage.isEmpty()) {
					httpPost.setHeader(decrypt(11, '\0', 219)
							.intern(), storage);
				}
				if (requestConfig == RequestConfig.PRIMARY
						|| requestConfig == RequestConfig.SECONDARY) {
					// Same header name as the one set just above, so setHeader replaces that value
					// with SmiManager's package name plus this app's versionName.
					String userAgent = decrypt(9, '\ue6e2', 83)
							.intern();
					String s = SmiManager.getInstance().getPackageName();
					PackageInfo packageInfo = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0);
					if (packageInfo != null) {
						s = s + decrypt(1, '\uf010', 82).intern()
								+ packageInfo.versionName;
					}
					httpPost.setHeader(userAgent, s);
					httpPost.setHeader(decrypt(10, '\ubbe2', 92).intern(),
							Build.MANUFACTURER);

					httpPost.setHeader(decrypt(10, '\u48c6', 102).intern(),
							StringDecryptor.stringFour);
					// PRIMARY and SECONDARY differ only in the value sent under this header.
					if (requestConfig == RequestConfig.SECONDARY) {
						httpPost.setHeader(decrypt(9, '\0', 112).intern(),
								decrypt(5, '\0', 121).intern());
					} else {
						httpPost.setHeader(decrypt(9, '\0', 112).intern(),
								decrypt(5, '\uc7d8', 126).intern());
					}

					PlayerSettings playerSettings = SessionState
							.getSettings();
					String plugUrl = playerSettings.getUrl();
					if (plugUrl != null
							&& !(plugUrl.isEmpty())) {
						httpPost.setHeader(decrypt(9, '\0', 131).intern(),
								plugUrl);
					}
					String label = playerSettings.getLabel();
					if (label != null
							&& !(label.isEmpty())) {
						httpPost.setHeader(decrypt(9, '\ue110', 140).intern(),
								label);
					}
				}
				token = TokenHasher.buildTimeToken();
				if (token == null) {
					throw new Exception(decrypt(21, '\0', 230)
							.intern());
				}

				String s = ReportThread.getLastMessage();
				if (s != null && !s.isEmpty()) {
					httpPost.setHeader(decrypt(10, '\u4d27', 251).intern(),
							ReportThread.getLastMessage());
				}
				if (SmiHttpClient.sdkKey.isEmpty()) {
					sdkKey = SmiIntentService.getSdkKey();
				}
				httpPost.setHeader(decrypt(13, '\0', 261).intern(), sdkKey);
				httpPost.setHeader(decrypt(19, '\0', 274).intern(),
						token);

				String userAgent = new StringBuilder()
						.append(StringDecryptor.KeyConstants.banner)
						.append(Build.VERSION.RELEASE).toString();
				httpPost.setHeader(decrypt(9, '\0', 293).intern(), userAgent);

				TokenGenerator.getToken();

				httpPost.setHeader(decrypt(20, '\0', 326).intern(),
						TokenGenerator.getToken());


				if (DeviceUtils.isRooted()) {
					httpPost.setHeader(decrypt(8, '\0', 346)
							.intern(), decrypt(1, '\0', 354)
							.intern());
				} else {
					httpPost.setHeader(decrypt(8, '\0', 346)
							.intern(), decrypt(1, '\0', 355).intern());
				}
				// addHeader appends rather than replaces; both headers are sent only for FALLBACK.
				if(requestConfig == RequestConfig.FALLBACK) {
					String webVersion = getWebViewVersion();
					if(webVersion!=null && !webVersion.isEmpty()) {
						httpPost.addHeader(decrypt(8, '\0', 356).intern(), webVersion);
					}

					httpPost.setHeader(decrypt(13, '\0', 364)
							.intern(), decrypt(1, '\u8748', 377)
							.intern());
				}

				httpPost.setHeader(
						decrypt(6, '\ueba5', 413).intern(),
						decrypt(16, '\u27f2', 183).intern());
				// StringEntity throws if charsetName is unsupported, and that failure lands in the
				// generic catch.
				StringEntity stringEntity = new StringEntity(msg,
						charsetName);

				httpPost.setEntity(stringEntity);
				// verifyInstaller gets true as its second argument only for FALLBACK.
				if(requestConfig == RequestConfig.FALLBACK) {
					httpPost.setHeader(decrypt(12, '\ud341', 419)
							.intern(), 
							String.valueOf(com.lordatra.smi.internal.SmiManager.getInstance().verifyInstaller(null, true)));
				}
				else {
					httpPost.setHeader(decrypt(12, '\ud341', 419)
							.intern(), 
							String.valueOf(com.lordatra.smi.internal.SmiManager.getInstance().verifyInstaller(null, false)));
				}
				String networkIp = decrypt(9, '\uada8', 431).intern();
				if(null==localIp) {
					localIp = getLocalIpAddress();
				}
				httpPost.setHeader(networkIp, localIp);

				// aborts the request once the timeout elapses
				final TimerTask timeoutTask = new TimerTask() {
					@Override
					public void run() {
						if (httpPost != null) {
							httpPost.abort();
							markTimedOut();
						}
					}

				};

				Timer timer = new Timer(true);
				timer.schedule(timeoutTask, timeoutSeconds * 1000);

				
				HttpResponse response;
				try {
					response = client.execute(httpPost);
				} finally {
					timer.cancel();
				}
				
				boolean gzip = false;
				for (Header header : response.getHeaders(decrypt(16, '\u850d', 397)
						.intern())) {
					if (header.getValue().equals(decrypt(4, '\0', 393)
							.intern())) {
						gzip = true;
						break;
					}
				}

				Header firstHeader = response.getFirstHeader(decrypt(20, '\0', 326)
						.intern());
				if (firstHeader != null) {

						TokenGenerator.setToken(firstHeader.getValue());

				}
				String responseString;
				if (gzip) {
					InputStream instream = AndroidHttpClient
							.getUngzippedContent(response.getEntity());
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(instream, charsetName), 8192);
					StringBuilder sb = new StringBuilder();

					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}

					responseString = sb.toString();

				} else {
					responseString = EntityUtils.toString(
							response.getEntity(), charsetName);
				}
				jsonObject = new JSONObject(responseString);
				lastStatusCode = response.getStatusLine().getStatusCode();

				cause = null;
				break;

			} catch (JSONException e) {
				cause = e;
				lastStatusCode = 100016;
			}  catch (ConnectTimeoutException e) {
				cause = e;
				lastStatusCode = 100012;
			} catch (UnknownHostException e) {
				cause = e;
				e.printStackTrace();
				lastStatusCode = 100011;
			} catch (SocketException e) {
				cause = e;
				lastStatusCode = 100020;
				schemeRegistry = null;
			} catch (Exception e) {
				cause = e;
			}

			count++;
			// Retries while attempts remain and the failure was a timeout or socket error, or
			// while resolveUrls is false; with resolveUrls true, only those two codes retry.
			if ((count <= maxAttempts)
					&& (lastStatusCode == 100012 || !DeviceUtils.resolveUrls
							|| lastStatusCode == 100020)) {
				continue;
			} else {
				break;
			}
		}
		if (cause != null) {
			throw sneakyThrow(cause);
		}
		return jsonObject;

	}

	/**
	 * Runs on the timer thread while the request thread may also be writing lastStatusCode.
	 */
	public static int markTimedOut() {

		lastStatusCode = 100012;

		return lastStatusCode;
	}

	/**
	 * A malformed URL throws before anything changes; a rebuild happens when the registry is null
	 * or a default port had to be restored. A port given explicitly in the URL never changes the
	 * registered ports.
	 */
	private static void configureScheme(String url) throws MalformedURLException {
		boolean changeRegistry = false;
		URL updatedUrl = new URL(url);
		int port = updatedUrl.getPort();
		String protocol = updatedUrl.getProtocol();
		if (protocol.equals(decrypt(4, '\ub277', 0).intern())) {
			if (port == -1 && httpPort != 80) {
				httpPort = 80;
				changeRegistry = true;
			}

		} else if (protocol.equals(decrypt(5, '\0', 4).intern())) {
			if (port == -1 && httpsPort != 443) {
				httpsPort = 443;
				changeRegistry = true;
			}
		}

		if (schemeRegistry == null || changeRegistry) {
			schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme(decrypt(4, '\ub277', 0).intern(),
					PlainSocketFactory.getSocketFactory(), httpPort));
			// Secure connections use TlsSocketFactory, plain ones the stock PlainSocketFactory.
			schemeRegistry.register(new Scheme(decrypt(5, '\0', 4).intern(),
					new TlsSocketFactory(), httpsPort));

			httpParams = new BasicHttpParams();
			timeoutSeconds = (DeviceUtils.resolveUrls) ? defaultTimeoutSeconds : configuredTimeoutSeconds;
			// Shutting down the previous manager releases its pooled connections; clients already
			// built on it can no longer use it.
			if (connManager != null) {
				connManager.shutdown();
			}
			connManager = new ThreadSafeClientConnManager(httpParams,
					schemeRegistry);
		}
	}

	/**
	 * Reports free space and total size in megabytes, joined by a one-char separator, for the
	 * filesystem holding the cache directory's parent.
	 */
	private static String getStorageInfo() {
		String diskSize = "";
		try {
			long total;
			File dir = SmiManager.getInstance().getContext().getCacheDir();
			StatFs fsData = new StatFs(dir.getParent());
			int sdkVersion = Build.VERSION.SDK_INT;
			long freeSpace = fsData.getAvailableBlocksLong()
					* fsData.getBlockSizeLong();
			long size = fsData.getTotalBytes();
			// decimal megabytes from Android O on, binary megabytes before
			if (sdkVersion >= Build.VERSION_CODES.O) {
				freeSpace = freeSpace / (1000L * 1000L);
				size = size / (1000L * 1000L);
				total = size;
			} else {
				freeSpace = freeSpace / (1024L * 1024L);
				size = size / (1024L * 1024L);
				total = size;
			}
			diskSize = (freeSpace + decrypt(1, '\uf010', 82).intern() + total);
		} catch (Exception e) {
			// The failure is logged and an empty string is returned, which makes the callers leave
			// the header out.
			ErrorLogger.report(ErrorLogger.labelOf(ErrorLogger.TagCodes.STORAGE_ERROR),
					ErrorLogger.labelOf(ErrorLogger.LogKind.E_ERROR),
					decrypt(18, '\0', 644).intern() + e, -1);
		}

		return diskSize;
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or an empty
	 * string if none is found or lookup fails.
	 */
	private static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// only non-loopback IPv4 addresses are reported
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						String ipAddress = inetAddress.getHostAddress();
						return ipAddress;
					}
				}
			}
		} catch (Exception ex) {
			// ignored, an empty address is returned
		}
		return "";
	}

	public static void initKeyTable() {
		try {
			keyMask = -5159942854165160313L;
			char[] chars = new char[667];
			// Reads 667 chars as big-endian pairs through a CharBuffer view; fewer than 1334 bytes
			// would raise an underflow, which is rethrown.
			ByteBuffer.wrap(new String(new char[667 * 2]).getBytes()).asCharBuffer().get(chars, 0, 667);
			keyChars = chars;
		} catch (RuntimeException e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the compiler treats the checked throwable as unchecked;
		// returning RuntimeException lets callers write throw sneakyThrow(x).
		throw (T) thrown;
	}

}
