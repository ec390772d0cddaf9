/*
 * 替身：代替 App 的后台服务器（api.forum.example，POST /<area>/<name>/2/<version>/，表单字段 json）与七牛云的
 * 表单上传服务（multipart POST /，文件存于内存，GET /file/<key> 取回）。数据全在内存里。
 * Stands in for the app's backend server and for Qiniu's upload service.
 */
package forum.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** 论坛后台与七牛上传的替身服务器 */
public class ForumServer {
	private static final String ACCESS_KEY = "spark-access-key";
	private static final String SECRET_KEY = "spark-secret-key";
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
	private final HttpServer mServer;
	private final ForumApi mApi = new ForumApi();

	private ForumServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** 在 127.0.0.1 的端口上启动（0 为任一空闲端口） */
	public static ForumServer start(int port) {
		try {
			return new ForumServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** 实际监听的端口 */
	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** 停止服务 */
	public void stop() {
		mServer.stop(0);
	}

	/** 单独运行：参数为端口，默认 8080 */
	public static void main(String[] args) {
		ForumServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ForumServer port " + server.getPort());
	}

	/** 七牛上传凭证：<ak>:<签名>:<URL 安全 Base64 的 {scope, deadline}> */
	static String upToken(String bucket) {
		String policy = base64(ForumData.o("scope", bucket, "deadline", System.currentTimeMillis() / 1000 + 86400).toString()
				.getBytes(StandardCharsets.UTF_8));
		return ACCESS_KEY + ":" + base64(sign(policy)) + ":" + policy;
	}

	private static boolean validToken(String token) {
		String[] parts = token.split(":");
		if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !parts[1].equals(base64(sign(parts[2])))) return false;
		JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
		// Only the access key, the signature and the deadline are checked here, and the scope's
		// bucket is never read. upload then keeps every file in one shared map by key alone,
		// whereas Qiniu stores the file in the bucket named by the token's scope.
		return policy.get("deadline").getAsLong() > System.currentTimeMillis() / 1000;
	}

	private static byte[] sign(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String base64(byte[] data) {
		return Base64.getUrlEncoder().encodeToString(data);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "127.0.0.1:" + getPort() : host;
			byte[] body = exchange.getRequestBody().readAllBytes();
			String[] segments = path.split("/");
			if (path.startsWith("/file/")) {
				String key = path.substring(6);
				byte[] data = mApi.mFiles.get(key);
				send(exchange, data == null ? 404 : 200, data == null ? "text/plain" : mApi.mFileTypes.get(key), data == null ? new byte[0] : data);
			} else if (path.equals("/") && exchange.getRequestMethod().equals("POST")) {
				upload(exchange, body);
			} else if (segments.length >= 3) {
				JsonObject params = new JsonObject();
				for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
					int index = pair.indexOf('=');
					if (index > 0 && URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8).equals("json")) {
						params = JsonParser.parseString(URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8)).getAsJsonObject();
					}
				}
				send(exchange, 200, "application/json; charset=UTF-8",
						mApi.call(segments[1] + "/" + segments[2], params, host).toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	/** 七牛表单上传：存文件，回答 fsize、hash、mimeType、key、w、h、orient、duration */
	private void upload(HttpExchange exchange, byte[] body) throws Exception {
		Map<String, byte[]> parts = multipart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
		byte[] data = parts.get("file");
		String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
		exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
		if (!validToken(token) || data == null || data.length == 0) {
			send(exchange, 401, "application/json", "{\"error\":\"invalid upload token or file\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
		// This stub always forms the hash as the byte 0x16 followed by the SHA-1 of the whole
		// file. Qiniu's etag takes that form only for files up to 4 MB. For larger files it uses
		// 0x96 followed by the SHA-1 of the concatenated SHA-1 digests of each 4 MB block.
		String hash = base64(ByteBuffer.allocate(21).put((byte) 0x16).put(digest).array());
		String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
		String head = new String(data, 0, Math.min(12, data.length), StandardCharsets.ISO_8859_1);
		String mime = head.startsWith("\u0089PNG") ? "image/png" : head.startsWith("\u00FF\u00D8") ? "image/jpeg"
				: head.startsWith("GIF8") ? "image/gif" : head.startsWith("ftyp", 4) ? "video/mp4" : "application/octet-stream";
		int[] size = mime.startsWith("image/") ? imageSize(data) : new int[] {0, 0};
		double duration = 0;
		if (mime.startsWith("video/")) {
			for (int i = find(data, "tkhd", 0); i >= 0 && size[0] == 0; i = find(data, "tkhd", i + 4)) {
				int at = i + 4 + (data[i + 4] == 1 ? 88 : 76);
				size = at + 8 <= data.length ? new int[] {ByteBuffer.wrap(data, at, 4).getInt() >>> 16, ByteBuffer.wrap(data, at + 4, 4).getInt() >>> 16} : size;
			}
			int i = find(data, "mvhd", 0);
			if (i >= 0 && i + 36 <= data.length) {
				ByteBuffer box = ByteBuffer.wrap(data, i + 4, 32);
				boolean wide = box.get() == 1;
				box.position(i + 4 + (wide ? 20 : 12));
				long scale = box.getInt() & 0xFFFFFFFFL, length = wide ? box.getLong() : box.getInt() & 0xFFFFFFFFL;
				duration = scale > 0 ? (double) length / scale : 0;
			}
		}
		mApi.mFiles.put(key, data);
		mApi.mFileTypes.put(key, mime);
		send(exchange, 200, "application/json", ForumData.o("fsize", data.length, "hash", hash, "mimeType", mime, "key", key,
				"w", size[0], "h", size[1], "orient", "top-left", "duration", duration).toString().getBytes(StandardCharsets.UTF_8));
	}

	private static int[] imageSize(byte[] data) {
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (readers.hasNext()) {
				ImageReader reader = readers.next();
				reader.setInput(in);
				return new int[] {reader.getWidth(0), reader.getHeight(0)};
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new int[] {0, 0};
	}

	private static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<>();
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		String delimiter = "--" + boundary;
		for (int at = find(body, delimiter, 0); at >= 0; ) {
			int start = at + delimiter.length(), headerEnd = find(body, "\r\n\r\n", start), next = find(body, delimiter, start);
			if (headerEnd < 0 || next < 0) break;
			Matcher name = PART_NAME.matcher(new String(body, start, headerEnd - start, StandardCharsets.UTF_8));
			if (name.find()) parts.put(name.group(1), java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2));
			at = next;
		}
		return parts;
	}

	private static int find(byte[] data, String text, int from) {
		byte[] pattern = text.getBytes(StandardCharsets.ISO_8859_1);
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
