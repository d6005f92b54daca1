/*
 * Runs three handlers on one JDK HttpServer: plugin lookup, plugin download and push-ad lookup.
 * The two plugin handlers read pluginDir, and the ad handler reads the ads JSON that the
 * constructor loads once. A plugin answer carries a download_url built from url(), so the port
 * chosen when the server binds is written into it. The download handler then serves that file by
 * the last segment of its path. The server starts in the constructor, and stop ends it at once.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SDK's plug-in server and push-ad server, on 127.0.0.1 at a free port.
 * getPlugin and getSinglePlugin (sdk_type 11 or 12) answer the download address, the md5 of the
 * APK as it is on disk now, and mobile_sdk_version; the APKs are served from pluginDir.
 * api_advert/getAds answers a game's entry in adsFile, or status 0 with a msg for another game.
 */
public class SdkServer {
	private final HttpServer http;
	private final File pluginDir;
	private final JSONObject ads;

	public SdkServer(File pluginDir, File adsFile) throws IOException, JSONException {
		this.pluginDir = pluginDir;
		this.ads = new JSONObject(new String(Files.readAllBytes(adsFile.toPath()), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/api_sidebar_sdk/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> query = query(ex);
				String name = null;
				if (ex.getRequestURI().getPath().endsWith("/getPlugin")) {
					name = "PPSGameSDK";
				} else if ("11".equals(query.get("sdk_type"))) {
					name = "PPSGameSingleSDK";
				} else if ("12".equals(query.get("sdk_type"))) {
					name = "PPSGameSingleAdSDK";
				}
				File apk = new File(SdkServer.this.pluginDir, name + ".apk");
				try {
					JSONObject answer = new JSONObject();
					if (name == null || !apk.isFile()) {
						answer.put("status", 0).put("msg", "no plugin");
					} else {
						JSONObject data = new JSONObject();
						data.put("download_url", url() + "/plugins/" + apk.getName());
						data.put("md5", md5(apk));
						data.put("mobile_sdk_version", "4.2");
						answer.put("status", 1).put("data", data);
					}
					send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		http.createContext("/plugins/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				File apk = new File(SdkServer.this.pluginDir, new File(ex.getRequestURI().getPath()).getName());
				if (apk.isFile()) {
					send(ex, 200, Files.readAllBytes(apk.toPath()));
				} else {
					send(ex, 404, new byte[0]);
				}
			}
		});
		http.createContext("/api_advert/getAds", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String gameId = query(ex).get("game_id");
				try {
					JSONObject answer = new JSONObject();
					if (gameId != null && ads.has(gameId)) {
						answer.put("status", 1).put("data", ads.getJSONObject(gameId));
					} else {
						answer.put("status", 0).put("msg", "no push ads for game " + gameId);
					}
					send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return query;
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", ex.getRequestURI().getPath().startsWith("/plugins/")
				? "application/vnd.android.package-archive" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String md5(File file) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
