// Stand-in replacement of the app's backend (the real one can't be had); see server.Server.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 应用后台的替代实现（stand-in replacement of the app's backend, which can't be had）：
 * 一个监听 127.0.0.1 的 HTTP 服务，POST /app 是新版客户端的接口（AppApi），POST /tools 是旧版
 * tools 的接口（ToolsApi），GET /files/&lt;name&gt; 提供数据里提到的占位图片、预告片和升级包，
 * GET /ip2city.asp 是查询本机公网IP的网页。
 * 数据来自 server/data.json；短信网关和外部支付（计费）在其中只是替身。
 * 单独启动：java -cp target/classes:&lt;依赖&gt; server.Server [端口，默认8090]
 */
public class Server {
	private static Server running;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer http;
	private final int port;
	private final Data data = new Data();
	private final AppApi app = new AppApi(data);
	private final ToolsApi tools = new ToolsApi(data);

	private Server(int port) throws IOException {
		this.port = port;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** 启动服务（每个 JVM 只启动一次），返回正在运行的那个 */
	public static synchronized Server start(int port) {
		if (running == null) {
			try {
				running = new Server(port);
			} catch (IOException e) {
				throw new IllegalStateException("端口" + port + "无法监听", e);
			}
		}
		return running;
	}

	public static void main(String[] args) {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("服务已启动：http://127.0.0.1:" + server.port + "/");
	}

	public synchronized void stop() {
		http.stop(0);
		synchronized (Server.class) {
			running = null;
		}
	}

	/** 重新读入数据，忘掉全部状态 */
	public void reset() {
		synchronized (data) {
			data.load();
		}
	}

	/** 短信替身给这个手机号下发的最后一个验证码 */
	public String lastSmsCode(String phone) {
		synchronized (data) {
			return data.lastCodes.get(phone);
		}
	}

	/** 外部支付的计费替身：默认未支付 */
	public void setOutsidePaymentPaid(boolean paid) {
		synchronized (data) {
			data.outsidePaid = paid;
		}
	}

	static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port) + "/";
			if (path.startsWith("/files/")) {
				file(ex, path.substring("/files/".length()));
				return;
			}
			if (path.equals("/ip2city.asp")) {
				// 查询本机公网IP的网页，IP在第六行的方括号里
				String ip = ex.getRemoteAddress().getAddress().getHostAddress();
				send(ex, 200, "text/html; charset=UTF-8", ("<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>IP</title>\n</head>\n"
						+ "<body><center>您的IP是：[" + ip + "]</center></body>\n</html>\n").getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			params(ex.getRequestURI().getRawQuery(), p);
			params(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), p);
			Object reply;
			synchronized (data) {
				if (path.equals("/app")) {
					reply = app.handle(p, base);
				} else if (path.equals("/tools")) {
					reply = tools.handle(p, base);
				} else {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void params(String form, Map<String, String> p) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			p.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** 只提供数据里提到的文件：图片是单色 PNG，其余是占位内容 */
	private void file(HttpExchange ex, String name) throws IOException {
		boolean named;
		synchronized (data) {
			named = Pattern.compile("files/" + Pattern.quote(name) + "[\",]").matcher(data.text).find();
		}
		if (!named) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else if (name.endsWith(".png")) {
			send(ex, 200, "image/png", png(name));
		} else if (name.endsWith(".apk")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("placeholder.txt"));
				zip.write("placeholder update package".getBytes(StandardCharsets.UTF_8));
			}
			send(ex, 200, "application/vnd.android.package-archive", out.toByteArray());
		} else {
			send(ex, 200, "video/mp4", ("placeholder " + name).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 单色占位图，颜色由文件名决定，海报竖版，其余横版 */
	static byte[] png(String name) throws IOException {
		int w = name.startsWith("poster") ? 120 : 160, h = name.startsWith("poster") ? 160 : 120, hash = name.hashCode();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(64 + (hash & 0x7f));
					z.write(64 + (hash >> 8 & 0x7f));
					z.write(64 + (hash >> 16 & 0x7f));
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream header = new DataOutputStream(ihdr);
		header.writeInt(w);
		header.writeInt(h);
		header.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.writeInt(body.length);
		out.write(t);
		out.write(body);
		out.writeInt((int) crc.getValue());
	}
}
