/*
 * Part of the backend replacement (see Server), standing in for the backend's upload tokens and the Qiniu
 * file store: GET /uptoken, POST /upload (multipart: token, key, file), GET /files/<key> (query ignored).
 */
package backend;

import com.alibaba.fastjson.JSONArray;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.UUID;

import javax.imageio.ImageIO;

final class Files implements Server.Area {
	static final long UPTOKEN_SECONDS = 3600;

	@Override
	public void routes() {
		Server.route("GET", "/uptoken", Files::upToken);
		Server.route("POST", "/upload", Files::upload);
		Server.route("GET", "/files/*", Files::file);
	}

	/** stores a file under the key and gives its address, for areas that take uploads themselves */
	static String save(String key, byte[] bytes) {
		Store.files.put(key, bytes);
		return Server.url("files/" + key);
	}

	/** [width, height] of a picture uploaded here, [0, 0] when unknown (the lists size their thumbnails by it) */
	static JSONArray imageSize(String url) {
		JSONArray size = new JSONArray();
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(Store.files.get(url.substring(url.indexOf("/files/") + 7))));
			size.add(img.getWidth());
			size.add(img.getHeight());
		} catch (Exception e) {
			size.add(0);
			size.add(0);
		}
		return size;
	}

	static String sha1(byte[] bytes) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
	}

	private static Object upToken(Req req) {
		req.needUser();
		String token = UUID.randomUUID().toString().replace("-", "");
		Store.map("uptokens").put(token, Store.now() + UPTOKEN_SECONDS * 1000);
		return Json.obj("uptoken", token);
	}

	private static Object upload(Req req) throws Exception {
		Long expires = Store.map("uptokens").getLong(req.param("token", ""));
		if (expires == null || expires < Store.now()) {
			throw new Fail(401, "bad token");
		}
		byte[] bytes = req.files.get("file");
		if (bytes == null) {
			throw new Fail(400, "no file");
		}
		String hash = sha1(bytes);
		String key = req.param("key", hash);
		save(key, bytes);
		return Json.obj("key", key, "hash", hash);
	}

	private static Object file(Req req) {
		byte[] bytes = Store.files.get(req.var("*"));
		if (bytes == null) {
			throw new Fail(404, "not found");
		}
		String type = URLConnection.guessContentTypeFromName(req.var("*"));
		return new Server.Raw(type == null ? "application/octet-stream" : type, bytes);
	}
}
