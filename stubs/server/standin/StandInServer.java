// Stand-in for the app's server: the hosts that the app names (mapped to this machine by a hosts file) are
// answered here, on http port 80 and https port 443, from the data folder (stubs/server/data, read on each
// request) and from what it is sent while it runs. Sign-in is plain, billing answers unpaid, and the licence
// flag that Menu's date gate needs is never sent.
package standin;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer implements AutoCloseable {

	private static final String SEP = "||||";
	private static final Pattern SPLIT = Pattern.compile(Pattern.quote(SEP));
	/** Columns of the tables that the server's SQL fills, as in src/main/assets/schema.sql. */
	private static final Map<String, String> COLUMNS = Map.of(
			"Coches", "id, name, clase, rank, marca",
			"Motos", "id, name, clase, rank, marca",
			"Karts", "id, name, clase, marca",
			"Setups", "id, name, tipo");
	private static final String[] VEHICLE_TABLES = { "", "Coches", "Motos", "Karts" };

	private final Path data;
	private final Path uploads;
	private final HttpServer http;
	private final HttpsServer https;
	private final ExecutorService pool;

	private final Map<String, List<Map<String, String>>> received = new HashMap<>();
	/** Users registered while it runs: id, nick, e-mail, password, version. */
	private final List<String[]> registered = new ArrayList<>();
	/** Sessions by id: what make=1 or make=3 sent. */
	private final Map<Integer, Map<String, String>> sesiones = new HashMap<>();
	/** Finished laps (live.php, sector 0) of known sessions. */
	private final List<Map<String, String>> vueltas = new ArrayList<>();
	/** Server tanda ids by session and tanda_local. */
	private final Map<String, Integer> tandas = new HashMap<>();
	private final AtomicInteger files = new AtomicInteger();
	private String publicKey;

	/** Binds ${standin.host} ports 80 and 443, data from ${standin.data}. */
	public static StandInServer start() throws Exception {
		return start(Paths.get(System.getProperty("standin.data", "stubs/server/data")));
	}

	/** The same with another data folder, read on each request. */
	public static StandInServer start(Path dataDir) throws Exception {
		return new StandInServer(dataDir);
	}

	private StandInServer(Path dataDir) throws Exception {
		data = dataDir;
		String out = System.getProperty("standin.out");
		Path base = out == null ? Files.createTempDirectory("standin") : Files.createDirectories(Paths.get(out, "standin"));
		uploads = Files.createTempDirectory(base, "uploads");
		String host = System.getProperty("standin.host", "127.0.0.1");
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress(host, 80), 0);
		https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", this::handle);
			s.setExecutor(pool);
			s.start();
		}
	}

	/**
	 * Robolectric puts Conscrypt first among the providers, and the JDK's own TLS then fails to start:
	 * use Conscrypt's TLS when it is there, SunJSSE otherwise.
	 */
	private static SSLContext tls() throws Exception {
		char[] password = System.getProperty("standin.password", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("standin.keystore", "target/tls/server.p12")))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext context = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt")
				: SSLContext.getInstance("TLS", "SunJSSE");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	@Override
	public void close() {
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	/** What each request to that file name (e.g. "sesout.php") sent, in order; a file field holds the saved file's path. */
	public synchronized List<Map<String, String>> received(String file) {
		return new ArrayList<>(received.getOrDefault(file, List.of()));
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = start();
		System.out.println("Server stand-in on " + System.getProperty("standin.host", "127.0.0.1") + " ports 80 and 443, data "
				+ server.data.toAbsolutePath() + ", uploads " + server.uploads + " (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String file = path.substring(path.lastIndexOf('/') + 1);
		int code = 200;
		String type = "text/html; charset=UTF-8";
		byte[] body;
		try {
			Map<String, String> form = form(ex);
			synchronized (this) {
				received.computeIfAbsent(file, k -> new ArrayList<>()).add(form);
				if (path.matches("/pro/\\d+\\.jpg")) {
					type = "image/jpeg";
					body = image();
				} else {
					String reply = answer(file, form);
					if (reply == null) {
						code = 404;
						reply = "Not found";
					}
					body = reply.getBytes(UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = String.valueOf(e).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private String answer(String file, Map<String, String> f) throws Exception {
		switch (file) {
		case "checkitoutv2.php":
			return login(f);
		case "newpinpin.php":
			return register(f);
		case "market.php":
			return market(f);
		case "tracks_m.php":
			return circuits(f);
		case "vehs.php":
			return vehicles(f);
		case "sesout.php":
			return sessions(f);
		case "live.php":
			return live(f);
		case "livepos.php":
			// Servicio sends session1, ServicioTramos session
			return "{\"sesion\":" + known(f.getOrDefault("session", f.get("session1"))) + "}";
		default:
			return null;
		}
	}

	// Sign-in -----------------------------------------------------------------------------------

	/**
	 * user||||password -> id||||version of a registered user, else 0. Only these two fields: the licence
	 * flag and the notice that would follow them (PreInicio and Inicio read the flag with opposite tests) are
	 * never sent, so Menu's date gate always refuses.
	 */
	private String login(Map<String, String> f) throws IOException {
		String[] c = SPLIT.split(decrypt(f.get("id")), -1);
		String[] u = c.length > 1 ? user(c[0], c[1]) : null;
		return encrypt(u == null ? "0" : u[0] + SEP + u[4]);
	}

	/** nick||||e-mail||||password||||idioma||||api||||locale||||gmt -> {"user":new id,"error":""}, or user 0 with the reason. */
	private String register(Map<String, String> f) throws IOException {
		String[] d = SPLIT.split(decrypt(f.get("data")), -1);
		boolean es = d.length > 3 && d[3].equals("1");
		String error = "";
		int id = 0;
		for (String[] u : users()) {
			id = Math.max(id, Integer.parseInt(u[0]));
			if (u[1].equalsIgnoreCase(d[0]))
				error = es ? "Ese nick ya está en uso" : "That nick is already taken";
			else if (error.isEmpty() && u[2].equalsIgnoreCase(d[1]))
				error = es ? "Ese e-mail ya está registrado" : "That e-mail is already registered";
		}
		if (error.isEmpty())
			registered.add(new String[] { String.valueOf(++id), d[0], d[1], d[2], "0" });
		return encrypt("{\"user\":" + (error.isEmpty() ? id : 0) + ",\"error\":" + json(error) + "}");
	}

	private List<String[]> users() throws IOException {
		List<String[]> all = rows("users.txt");
		all.addAll(registered);
		return all;
	}

	private String[] user(String nick, String password) throws IOException {
		for (String[] u : users())
			if (u[1].equalsIgnoreCase(nick) && u[3].equals(password))
				return u;
		return null;
	}

	private String nick(String id) throws IOException {
		for (String[] u : users())
			if (u[0].equals(id))
				return u[1];
		return "-";
	}

	// Billing: unpaid -----------------------------------------------------------------------------

	/**
	 * 0||||nick||||password (purchase start) -> user id||||public key||||payload for a registered user. A
	 * confirmation (1||||key||||...) or its replay is never accepted: 0.
	 */
	private String market(Map<String, String> f) throws Exception {
		String[] p = SPLIT.split(decrypt(f.get("id")), -1);
		String[] u = p.length > 2 && p[0].equals("0") ? user(p[1], p[2]) : null;
		if (u == null)
			return encrypt("0");
		if (publicKey == null) {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(2048);
			publicKey = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPublic().getEncoded());
		}
		return encrypt(u[0] + SEP + publicKey + SEP + UUID.randomUUID());
	}

	// Circuits and vehicles: SQL for the app's tables ----------------------------------------------

	/** {"ver":n,"del":"id,...","ofi":[public circuits newer than version],"pro":[the user's own circuits]} */
	private String circuits(Map<String, String> f) throws IOException {
		int version = number(f.get("version"));
		String userid = f.getOrDefault("userid", "0");
		int ver = 0;
		List<String> ofi = new ArrayList<>(), pro = new ArrayList<>(), del = new ArrayList<>();
		for (String[] c : rows("circuits.txt")) {
			if (c[2].equals("A")) {
				ver = Math.max(ver, Integer.parseInt(c[0]));
				if (Integer.parseInt(c[0]) > version)
					ofi.add(json(circuitSql(c)));
			} else if (c[2].equals(userid) && !userid.equals("0")) {
				pro.add(json(circuitSql(c)));
			}
		}
		for (String[] d : rows("deleted.txt")) {
			ver = Math.max(ver, Integer.parseInt(d[0]));
			if (Integer.parseInt(d[0]) > version)
				del.add(String.valueOf(Integer.parseInt(d[1])));
		}
		return compress("{\"ver\":" + ver + ",\"del\":" + json(String.join(",", del)) + ",\"ofi\":" + array(ofi) + ",\"pro\":"
				+ array(pro) + "}");
	}

	private static String circuitSql(String[] c) {
		List<String> v = new ArrayList<>(List.of(c[1], c[3], c[4], c[5], c[6], c[7], c[8], c[2], c[3] + " " + c[7] + " " + c[8]));
		for (int i = 9; i < 13; i++)
			v.addAll(Arrays.asList((c[i].equals("-") ? "0,0,0,0,0" : c[i]).split(",")));
		v.add(c[13]);
		return "INSERT OR REPLACE INTO Circuitos (Id, Name, Layout, Long, Clock, Ciudad, Country, extra1, Search, "
				+ "MLat1, MLog1, MLat2, MLog2, Mdir, S1Lat1, S1Log1, S1Lat2, S1Log2, S1dir, S2Lat1, S2Log1, S2Lat2, S2Log2, S2dir, "
				+ "S3Lat1, S3Log1, S3Lat2, S3Log2, S3dir, rollo) VALUES (" + values(v) + ")";
	}

	/** N||||userid||||sql 1||||...||||sql N for the shared rows and the user's own, or 0 when there are none. */
	private String vehicles(Map<String, String> f) throws IOException {
		String userid = f.getOrDefault("userid", "0");
		List<String> sql = new ArrayList<>();
		for (String[] r : rows("vehicles.txt"))
			if (r[1].equals("0") || r[1].equals(userid))
				sql.add("INSERT OR REPLACE INTO " + r[0] + " (" + COLUMNS.get(r[0]) + ") VALUES ("
						+ values(Arrays.asList(r).subList(2, r.length)) + ")");
		return compress(sql.isEmpty() ? "0" : sql.size() + SEP + userid + SEP + String.join(SEP, sql));
	}

	private String vehicleName(String type, String id) throws IOException {
		for (String[] r : rows("vehicles.txt"))
			if (number(type) > 0 && number(type) < 4 && r[0].equals(VEHICLE_TABLES[number(type)]) && r[2].equals(id))
				return r[3];
		return "-";
	}

	private static String values(List<String> v) {
		StringBuilder s = new StringBuilder();
		for (String x : v)
			s.append(s.length() > 0 ? ", " : "").append(x.matches("-?\\d+(\\.\\d+)?") ? x : "'" + x.replace("'", "''") + "'");
		return s.toString();
	}

	// Sessions and live timing ------------------------------------------------------------------

	private String sessions(Map<String, String> f) throws IOException {
		String make = f.getOrDefault("make", "");
		if (make.equals("1") && nick(f.get("user")).equals("-"))
			return "{\"sesion\":0}"; // no live session for a user it does not know
		if (make.equals("1") || make.equals("3")) {
			int id = sesiones.size() + 1;
			sesiones.put(id, f);
			if (make.equals("3"))
				return "{\"sesion\":" + id + "}";
			// the best lap of each user and vehicle on this track, fastest first
			Map<String, Map<String, String>> best = new LinkedHashMap<>();
			int laps = 0;
			for (Map<String, String> v : vueltas) {
				Map<String, String> s = sesiones.get(number(v.get("session")));
				if (!s.get("track").equals(f.get("track")))
					continue;
				laps++;
				String key = s.get("user") + "/" + s.get("type") + "/" + s.get("veh");
				if (!best.containsKey(key) || number(v.get("time")) < number(best.get(key).get("time")))
					best.put(key, v);
			}
			List<Map<String, String>> order = new ArrayList<>(best.values());
			order.sort(Comparator.comparingInt(v -> number(v.get("time"))));
			List<String> tiempos = new ArrayList<>();
			for (Map<String, String> v : order) {
				Map<String, String> s = sesiones.get(number(v.get("session")));
				tiempos.add("{\"tiempo\":" + number(v.get("time")) + ",\"s1\":" + number(v.get("time1")) + ",\"s2\":"
						+ number(v.get("time2")) + ",\"nick\":" + json(nick(s.get("user"))) + ",\"veh\":"
						+ json(vehicleName(s.get("type"), s.get("veh"))) + "}");
			}
			return "{\"sesion\":" + id + ",\"vuelta\":" + laps + ",\"tiempos\":[" + String.join(",", tiempos) + "]}";
		}
		if (make.equals("2") || make.equals("4")) {
			int session = known(f.get("session"));
			int lap = number(f.get("lap"));
			if (session == 0 || f.get("file") == null)
				return "{\"sesion\":0,\"lap\":" + lap + "}";
			Integer tanda = tandas.computeIfAbsent(session + "/" + f.get("tanda_local"), k -> tandas.size() + 1);
			return "{\"sesion\":" + session + ",\"lap\":" + lap + ",\"tanda\":" + tanda + "}";
		}
		return "0";
	}

	/** A crossing of a line: the finish (sector 0) with a lap time ends a lap (1 on; 0 is the run-in) of that session. */
	private String live(Map<String, String> f) {
		int session = known(f.get("session"));
		if (session > 0 && f.getOrDefault("sector", "").equals("0") && number(f.get("time")) > 0 && number(f.get("lap")) > 0)
			vueltas.add(f);
		return "{\"sesion\":" + session + "}";
	}

	/** The session id when this server gave it out, else 0. */
	private int known(String session) {
		return sesiones.containsKey(number(session)) ? number(session) : 0;
	}

	// The placeholder image of util/ImagePro_vs_Basic --------------------------------------------

	private static byte[] image() throws IOException {
		BufferedImage img = new BufferedImage(216, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x1565C0));
		g.fillRect(0, 0, 216, 400);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	// Wire encoding shared with com.Prisalin.Api --------------------------------------------------

	private static String encrypt(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(UTF_8));
	}

	private static String decrypt(String s) {
		return new String(Base64.getDecoder().decode(s.trim()), UTF_8);
	}

	private static String compress(String s) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(s.getBytes(UTF_8));
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	// Plumbing ----------------------------------------------------------------------------------

	/** Lines of a data file split on |, without the # comments. */
	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve(name), UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				rows.add(line.split("\\|", -1));
		return rows;
	}

	private static int number(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String json(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	/** A JSON array of JSON strings, or "" when empty (as the callers test). */
	private static String array(List<String> items) {
		return items.isEmpty() ? "\"\"" : "[" + String.join(",", items) + "]";
	}

	/** The query and the body's fields: multipart, or url-encoded in the charset that the request names, else ISO-8859-1 (HttpClient's default). */
	private Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> f = new LinkedHashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			urlEncoded(query, UTF_8, f);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		Matcher charset = Pattern.compile("charset=\"?([^\";]+)").matcher(type);
		if (type.toLowerCase().startsWith("multipart/") && boundary.find())
			multipart(body, boundary.group(1), f);
		else
			urlEncoded(new String(body, ISO_8859_1), charset.find() ? Charset.forName(charset.group(1)) : ISO_8859_1, f);
		return f;
	}

	private static void urlEncoded(String s, Charset cs, Map<String, String> f) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs));
		}
	}

	/** Each part: a text field, or a file saved under the uploads folder (the field then holds its path). */
	private void multipart(byte[] body, String boundary, Map<String, String> f) throws IOException {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
		int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		while (at >= 0) {
			int start = at + delimiter.length - 2;
			int head = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
			int end = head < 0 ? -1 : indexOf(body, delimiter, head + 4);
			if (end < 0)
				break;
			String headers = new String(body, start, head - start, UTF_8);
			Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
			Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			byte[] content = Arrays.copyOfRange(body, head + 4, end);
			if (name.find()) {
				if (filename.find()) {
					Path saved = uploads.resolve(files.incrementAndGet() + "-" + filename.group(1).replaceAll("[^A-Za-z0-9._-]", "_"));
					Files.write(saved, content);
					f.put(name.group(1), saved.toString());
				} else {
					f.put(name.group(1), new String(content, UTF_8));
				}
			}
			at = end + 2;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
