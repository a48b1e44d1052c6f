/*
 * Part of the backend replacement (see Server), standing in for the backend's upload tokens and the Qiniu
 * file store: GET /uptoken, POST /upload (multipart: token, key, file), GET /files/<key> (query ignored).
 */
package backend;

import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.UUID;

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
