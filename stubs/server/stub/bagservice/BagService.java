// Stand-in for the airport bag service (its SOAP web services, photo upload and update download), which
// can't be had here. JDK only; its state lives in memory, loaded at each start from stubs/server/seed.txt.
package stub.bagservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.*;
import static java.util.stream.Collectors.joining;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class BagService {
	static final String SEED = "stubs/server/seed.txt", S11 = "http://schemas.xmlsoap.org/soap/envelope/",
			S12 = "http://www.w3.org/2003/05/soap-envelope";
	static final String[] STATUS = { "已发送", "已确认", "请求撤销", "已撤销" };
	static final Set<String> WITH_PASSWORD = Set.of("checkMobileLogin", "getbagpickmainmessage", "getzxmainmessage", "getbagpickbaggage");

	static class User { String id, pass, right, name, hbh, sys; }
	static class Flight { String no, etd, dest; }
	/** A bag record or a load plan (pz): by = check-in user or planner, zx = loader who confirmed. */
	static class Rec {
		int id; boolean pz;
		String date, flt, etd = "", arv = "", tag = "", psr = "", by, zx = "", st = "0", fs = "", qr = "", ofl = "", flag = "0", photos = "", hf = "";
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Flight> flights = new LinkedHashMap<>();
	final List<String[]> db21 = new ArrayList<>();
	final List<Rec> recs = new ArrayList<>();
	final List<String> notices = new ArrayList<>();
	final File dir;
	String password, version;
	File update;
	HttpServer http;

	BagService() throws IOException {
		dir = Files.createTempDirectory("bagservice").toFile();
		for (String line : Files.readAllLines(Paths.get(SEED))) {
			String[] f = line.trim().split(";", -1);
			if (line.isBlank() || line.startsWith("#")) continue;
			switch (f[0]) {
			case "password" -> password = f[1];
			case "version" -> version = f[1];
			case "update" -> update = f[1].isEmpty() ? null : new File(f[1]);
			case "user" -> {
				User u = new User();
				u.id = f[1]; u.pass = f[2]; u.right = f[3]; u.name = f[4]; u.hbh = f[5]; u.sys = f[6];
				users.put(u.id, u);
			}
			case "flight" -> {
				Flight l = new Flight();
				l.no = f[1]; l.etd = f[2]; l.dest = f[3];
				flights.put(l.no, l);
			}
			case "db21" -> db21.add(Arrays.copyOfRange(f, 1, 5));
			case "bag" -> {
				Rec r = rec(false, f[1], f[2], f[5]);
				r.tag = f[3]; r.psr = f[4]; r.st = f[6]; r.fs = f[7]; r.zx = f[8]; r.qr = f[9]; r.ofl = f[10]; r.flag = f[11];
				r.photos = f[12].replace(',', '|'); r.hf = f[13];
			}
			case "pz" -> {
				Rec r = rec(true, f[1], f[2], f[3]);
				r.st = f[4]; r.fs = f[5]; r.zx = f[6]; r.qr = f[7]; r.photos = f[8].replace(',', '|');
			}
			default -> throw new IOException("seed: bad line " + line);
			}
		}
		for (Rec r : recs)
			for (String p : r.photos.split("\\|"))
				if (!p.isEmpty()) java.nio.file.Files.copy(new File("stubs/server/photos", p).toPath(), new File(dir, p).toPath());
	}

	public static BagService start(int port) throws IOException {
		BagService s = new BagService();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public void stop() { http.stop(0); }
	public synchronized void setVersion(String code) { version = code; }
	public synchronized void setUpdateFile(File apk) { update = apk; }
	public synchronized List<String> notices() { return new ArrayList<>(notices); }
	public File uploadDir() { return dir; }

	public static boolean answering(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), m = ex.getRequestMethod();
		try {
			if (m.equals("POST") && (path.equals("/testfmis/service.asmx") || path.equals("/wsbhs/service.asmx") || path.equals("/jpush/Service.asmx")))
				soap(ex, path.startsWith("/jpush/"));
			else if (m.equals("POST") && path.equals("/wsbhs/uploadbagpic.aspx")) upload(ex);
			else if (m.equals("GET") && path.startsWith("/wsbhs/uploadimage/")) file(ex, new File(dir, base(path.substring(19))));
			else if (m.equals("GET") && path.equals("/update/BagPick.apk")) file(ex, update);
			else send(ex, 404, "text/plain", "not found".getBytes());
		} finally {
			ex.close();
		}
	}

	void file(HttpExchange ex, File f) throws IOException {
		byte[] b;
		synchronized (this) { b = f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null; }
		if (b == null) send(ex, 404, "text/plain", "not found".getBytes());
		else send(ex, 200, Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(f.getName()), "application/octet-stream"), b);
	}

	/** Saves the multipart part named file1 under its file name; answers "S" + the name. */
	void upload(HttpExchange ex) throws IOException {
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : bm.find() ? body.split(Pattern.quote("--" + bm.group(1))) : new String[0]) {
			int h = part.indexOf("\r\n\r\n");
			String head = h < 0 ? "" : part.substring(0, h);
			Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!Pattern.compile("\\bname=\"file1\"").matcher(head).find() || !fn.find()) continue;
			String name = base(new String(fn.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (name.isEmpty() || name.startsWith(".")) break;
			synchronized (this) { Files.write(new File(dir, name).toPath(), data.getBytes(StandardCharsets.ISO_8859_1)); }
			send(ex, 200, "text/plain; charset=utf-8", ("S" + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 400, "text/plain", "Fno file1 part".getBytes());
	}

	static String base(String name) { return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1); }

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}

	/** One SOAP 1.1 or 1.2 call: the Body's first element names the method, its children are the values. */
	void soap(HttpExchange ex, boolean push) throws IOException {
		String ns = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("soap+xml") ? S12 : S11, inner;
		int code = 200;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Element env = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
			if (S12.equals(env.getNamespaceURI()) || S11.equals(env.getNamespaceURI())) ns = env.getNamespaceURI();
			Element call = child(child(env, "Body"), null);
			String m = call.getLocalName(), mns = call.getNamespaceURI();
			Map<String, String> p = new HashMap<>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent().trim());
			if (push != m.equals("sendMsg")) throw fail("no method " + m + " on this path");
			String r = call(m, k -> { String v = p.get(k); if (v == null) throw fail("missing value " + k); return v; });
			inner = "<" + m + "Response" + (mns == null ? "" : " xmlns=\"" + esc(mns) + "\"") + ">"
					+ (r.isEmpty() ? "<" + m + "Result/>" : "<" + m + "Result>" + esc(r) + "</" + m + "Result>") + "</" + m + "Response>";
		} catch (Exception e) {
			code = 500;
			String why = esc(e.getMessage() == null ? e.toString() : e.getMessage());
			inner = ns.equals(S12) ? "<s:Fault><s:Code><s:Value>s:Receiver</s:Value></s:Code><s:Reason><s:Text xml:lang=\"en\">" + why + "</s:Text></s:Reason></s:Fault>"
					: "<s:Fault><faultcode>s:Server</faultcode><faultstring>" + why + "</faultstring></s:Fault>";
		}
		send(ex, code, (ns.equals(S12) ? "application/soap+xml" : "text/xml") + "; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ns + "\"><s:Body>" + inner + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	static Element child(Element e, String local) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (local == null || local.equals(n.getLocalName()))) return (Element) n;
		throw fail("no " + (local == null ? "method" : local) + " element");
	}

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
	static IllegalStateException fail(String why) { return new IllegalStateException(why); }
	static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }
	static String date(String s) { return LocalDate.parse(s).toString(); }

	synchronized String call(String m, Function<String, String> a) {
		if (WITH_PASSWORD.contains(m) && !a.apply("password").equals(password)) throw fail("wrong service password");
		switch (m) {
		case "getbagpickupdatecode": return version;
		case "getbasicdb": {
			long id = Long.parseLong(a.apply("id"));
			return db21.stream().filter(r -> Long.parseLong(r[3]) > id).map(r -> String.join("|", r)).collect(joining("[M]"));
		}
		case "checkMobileLogin": {
			User u = users.get(a.apply("user"));
			if (u == null || !u.pass.equals(a.apply("pass"))) return "loginerror";
			return String.join("//", u.right, u.name, u.hbh, now(), u.sys);
		}
		case "getbagpickmainmessage": {
			User u = user(a.apply("user"));
			String d = date(a.apply("querydate")), role = a.apply("role");
			Predicate<Rec> f = switch (role) {
			case "zxhis" -> r -> flies(u, r.flt);
			case "pz" -> r -> r.pz && r.by.equals(u.id);
			default -> throw fail("unknown role " + role);
			};
			return list(r -> r.date.equals(d) && f.test(r));
		}
		case "getzxmainmessage": {
			user(a.apply("user"));
			List<String> hbh = Arrays.asList(a.apply("hbh").split("/"));
			String d = LocalDate.now().toString();
			return list(r -> r.pz && r.date.equals(d) && hbh.contains(r.flt));
		}
		case "bagpicksetfunction": set(a.apply("par1"), a.apply("par2"), a.apply("par3"), a.apply("flag")); return "ok";
		case "bagpickgetfunction": {
			if (!a.apply("flag").equals("getactzx")) throw fail("unknown flag " + a.apply("flag"));
			String f = a.apply("tempbarcode");
			return users.values().stream().filter(u -> (u.right.equals("2") || u.right.equals("6")) && flies(u, f)).map(u -> u.id).collect(joining("[M]"));
		}
		case "bagpickappend": {
			User u = user(a.apply("curuser"));
			String d = date(a.apply("fltdt")), t = a.apply("curaddbagid"), fl = a.apply("curfltnr");
			if (t.isEmpty() || fl.isEmpty()) throw fail("bag tag and flight needed");
			if (recs.stream().anyMatch(r -> !r.pz && r.date.equals(d) && r.tag.equals(t))) throw fail("bag " + t + " already recorded");
			String[] v = { t, fl, a.apply("etd"), a.apply("arvcd"), a.apply("psrname"), a.apply("otherfltnr"), a.apply("bagdef") };
			for (String s : v) if (s.contains("//") || s.contains("[M]") || s.contains("cut")) throw fail("bad value " + s);
			Rec r = rec(false, d, fl, u.id);
			r.tag = t; r.etd = v[2]; r.arv = v[3]; r.psr = v[4]; r.ofl = v[5]; r.flag = v[6]; r.fs = now();
			return "ok";
		}
		case "getpicadd": {
			String d = a.apply("strfltdt"), t = a.apply("tempbagid");
			return recs.stream().filter(r -> !r.pz && r.date.equals(d) && r.tag.equals(t)).map(r -> r.photos).findFirst().orElse("");
		}
		case "getbagpickbaggage", "getBagsInfo":
			return bags(a.apply("flightDateBegin"), a.apply("flightDateEnd"), a.apply("Destination"), a.apply("flightName"), a.apply("passengerName"), a.apply("code"));
		case "getBagTraceInfo": return bags(a.apply("flightDate"), a.apply("flightDate"), "", a.apply("flightName"), "", a.apply("code"));
		case "FlightNameEnsure": {
			String b = a.apply("flightDateBegin"), e = a.apply("flightDateEnd");
			if (!b.isEmpty() && !e.isEmpty() && date(b).compareTo(date(e)) > 0) return "";
			return flightList(a.apply("flightName"));
		}
		case "getFlightInfo": return flightList(a.apply("flightName"));
		case "sendMsg": {
			String n = a.apply("id") + ": " + a.apply("title") + ": " + a.apply("message");
			notices.add(n);
			System.out.println("sendMsg to " + n);
			return "ok";
		}
		}
		throw fail("unknown method " + m);
	}

	void set(String p1, String p2, String p3, String flag) {
		switch (flag) {
		case "modpass" -> {
			if (p1.isEmpty()) throw fail("empty password");
			user(p2).pass = p1;
		}
		case "addpz" -> {
			User u = user(p1);
			if (!flights.containsKey(p2)) throw fail("unknown flight " + p2);
			List<String> ph = Arrays.stream(p3.split("\\|")).filter(s -> !s.isEmpty()).toList();
			if (ph.isEmpty() || ph.size() > 3 || p3.contains("//") || p3.contains("[M]")) throw fail("one to three photo names needed");
			Rec r = rec(true, LocalDate.now().toString(), p2, u.id);
			r.fs = now();
			r.photos = String.join("|", ph);
		}
		case "pzcancel" -> item(p2, "0").st = "2";
		case "zxconfirmpz", "zxcancelconfirmpz" -> {
			User u = user(p1);
			Rec r = item(p2, flag.equals("zxconfirmpz") ? "0" : "2");
			r.st = flag.equals("zxconfirmpz") ? "1" : "3";
			r.zx = u.id;
			r.qr = now();
		}
		default -> throw fail("unknown flag " + flag);
		}
	}

	Rec rec(boolean pz, String date, String flt, String by) {
		Rec r = new Rec();
		Flight l = flights.get(flt);
		r.id = recs.size() + 1; r.pz = pz; r.date = date; r.flt = flt; r.by = by;
		if (l != null) { r.etd = l.etd; r.arv = l.dest; }
		recs.add(r);
		return r;
	}

	/** The load plan with that id, in state st. */
	Rec item(String id, String st) {
		Rec r = recs.stream().filter(x -> x.pz && String.valueOf(x.id).equals(id)).findFirst().orElseThrow(() -> fail("unknown item " + id));
		if (!r.st.equals(st)) throw fail("item " + id + " is " + STATUS[Integer.parseInt(r.st)]);
		return r;
	}

	User user(String id) {
		User u = users.get(id);
		if (u == null) throw fail("unknown user " + id);
		return u;
	}

	String name(String id) { return users.containsKey(id) ? users.get(id).name : id; }
	static boolean flies(User u, String flt) { return Arrays.asList(u.hbh.split("/")).contains(flt); }

	/** Records as ZxHisQuery reads them: display + "cut" + detail, "//"-joined fields, "[M]"-joined records. */
	String list(Predicate<Rec> f) {
		return recs.stream().filter(f).map(r -> {
			String[] ph = Arrays.copyOf(r.photos.split("\\|"), 3);
			String flag = r.pz ? (r.st.equals("2") ? "1" : "0") : (r.flag.isEmpty() || r.flag.equals("0") ? "0" : "1");
			String id = String.valueOf(r.id), st = r.st + STATUS[Integer.parseInt(r.st)];
			return String.join("//", r.pz ? "配载信息" : r.tag, r.flt, r.etd, name(r.by), st, flag) + "cut" + (r.pz
					? String.join("//", id, r.flt, r.etd, r.date, name(r.by), name(r.zx), r.fs, r.qr, r.arv, r.by,
							Objects.toString(ph[0], ""), Objects.toString(ph[1], ""), Objects.toString(ph[2], ""))
					: String.join("//", id, r.flt, r.tag, r.etd, r.psr, r.arv, r.date, name(r.by), name(r.zx), r.fs, r.qr, "", "", "",
							r.flag, r.by, r.hf, r.ofl, "", "", ""));
		}).collect(joining("[M]"));
	}

	static boolean match(String filter, String v) { return filter.isEmpty() || filter.equalsIgnoreCase(v); }

	/** Bag records matching the filters (empty matches all): tag//flight//date//ETD//destination//passenger//status//sent//confirmed. */
	String bags(String from, String to, String dest, String flt, String psr, String tag) {
		String b = from.isEmpty() ? "" : date(from), e = to.isEmpty() ? "" : date(to);
		return recs.stream().filter(r -> !r.pz && r.date.compareTo(b) >= 0 && (e.isEmpty() || r.date.compareTo(e) <= 0)
				&& match(dest, r.arv) && match(flt, r.flt) && match(psr, r.psr) && match(tag, r.tag))
				.map(r -> String.join("//", r.tag, r.flt, r.date, r.etd, r.arv, r.psr, r.st + STATUS[Integer.parseInt(r.st)], r.fs, r.qr)).collect(joining("[M]"));
	}

	/** Flights matching the name (empty matches all): number//ETD//destination. */
	String flightList(String no) {
		return flights.values().stream().filter(l -> match(no, l.no)).map(l -> String.join("//", l.no, l.etd, l.dest)).collect(joining("[M]"));
	}

	public static void main(String[] args) throws IOException {
		if (args.length % 2 != 0) throw new IllegalArgumentException("usage: BagService [--version CODE] [--update FILE]");
		BagService s = start(8098);
		for (int i = 0; i < args.length; i += 2)
			if (args[i].equals("--version")) s.setVersion(args[i + 1]);
			else if (args[i].equals("--update")) s.setUpdateFile(new File(args[i + 1]));
			else { s.stop(); throw new IllegalArgumentException("unknown option " + args[i]); }
		System.out.println("bag service listening on http://127.0.0.1:8098 (version " + s.version + ", photos in " + s.dir + ")");
	}
}
