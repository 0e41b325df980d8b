// Stand-in for the mailroom's real backend, which cannot be had here: a small HTTP server that
// answers the URLs PackageApiClient calls, from a seed data file, and keeps what it is sent in
// memory. Run: java stubs/backend/mailroom/MailroomBackend.java [port] [seedFile] [logFile]
package mailroom;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The mailroom's backend: users, accounts and packages from the seed file; packages, notices,
 * messages and signatures it is sent are kept in memory, logged to the log file and printed.
 * Every XML reply is one compact Result element, since the client reads text against the last
 * start tag. The server writes its HTTP itself: the client looks for the header name
 * "Set-Cookie" exactly, which com.sun.net.httpserver would send as "Set-cookie".
 */
public class MailroomBackend {

	/** A mailroom and its box range. */
	public record Store(String name, int firstBox, int lastBox) {
	}

	/** A staff login of a store; type is O, R, H, U or empty. */
	private record User(String name, String password, String type, Store store) {
	}

	/** A recipient of a box (or unit); status "A" active, "I" inactive. */
	public record Account(int id, Store store, String firstName, String lastName, String box, String mapping,
			String company, String status, String email) {
		public String fullName() {
			return firstName + " " + lastName;
		}
	}

	/** A package kept for a box; picked once it is signed for. Images are empty when none was sent. */
	public record Package(int id, Store store, String box, String tracking, String shipper, String sender,
			List<Account> recipients, String receiptNumber, String received, byte[] image1, byte[] image2,
			boolean picked) {
	}

	/** A mail and/or package notice sent to one account. */
	public record Notice(int accountId, boolean mail, boolean pkg, LocalDateTime time) {
	}

	/** A message sent to one account. */
	public record Message(int accountId, String text) {
	}

	/** A signature taken for the hand-over of some packages. */
	public record Signature(List<Integer> packageIds, byte[] image) {
	}

	/** What a request is answered with; cookie is a new session's token or null. */
	private record Reply(int code, String contentType, String body, String cookie) {
	}

	private static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter SENT_STR = DateTimeFormatter.ofPattern("MMM d, h:mm a");
	/** Boxes in numeric order; units that are not numbers after them, by text. */
	private static final Comparator<String> BOX_ORDER = Comparator
			.comparing((String box) -> !isDigits(box))
			.thenComparing(box -> isDigits(box) ? String.format("%20s", box) : box);

	private final Path seed;
	private final Path log;
	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();

	private final List<User> users = new ArrayList<>();
	private final List<Account> accounts = new ArrayList<>();
	private final List<Package> packages = new ArrayList<>();
	private final List<Notice> notices = new ArrayList<>();
	private final List<Message> messages = new ArrayList<>();
	private final List<Signature> signatures = new ArrayList<>();
	private final Map<String, User> sessions = new HashMap<>();
	private int latestVersion;
	private String versionDetails;

	private MailroomBackend(ServerSocket socket, Path seed, Path log) throws Exception {
		this.socket = socket;
		this.seed = seed;
		this.log = log;
		load();
	}

	/**
	 * Loads the seed and starts serving on localhost; port 0 takes any free port. log may be
	 * null: events are then only printed, and images not written.
	 */
	public static MailroomBackend start(int port, Path seed, Path log) throws Exception {
		ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		MailroomBackend backend = new MailroomBackend(socket, seed, log);
		backend.pool.execute(backend::acceptLoop);
		return backend;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path seed = Path.of(args.length > 1 ? args[1] : "stubs/backend/seed.xml");
		Path log = args.length > 2 ? Path.of(args[2]) : null;
		MailroomBackend backend = start(port, seed, log);
		System.out.println("Mailroom backend on http://localhost:" + backend.port() + "/");
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** Returns once the port is free: the thread blocked in accept lets the socket go as it leaves. */
	public void stop() throws IOException, InterruptedException {
		socket.close();
		pool.shutdownNow();
		pool.awaitTermination(5, TimeUnit.SECONDS);
	}

	/** Reloads the seed and drops every session and everything recorded. */
	public synchronized void reset() throws Exception {
		load();
	}

	/** Ends every session, so the next call is answered as an expired session. */
	public synchronized void expireSessions() {
		sessions.clear();
	}

	public synchronized List<Package> packages() {
		return List.copyOf(packages);
	}

	public synchronized List<Notice> notices() {
		return List.copyOf(notices);
	}

	public synchronized List<Message> messages() {
		return List.copyOf(messages);
	}

	public synchronized List<Signature> signatures() {
		return List.copyOf(signatures);
	}

	private void load() throws Exception {
		users.clear();
		accounts.clear();
		packages.clear();
		notices.clear();
		messages.clear();
		signatures.clear();
		sessions.clear();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(seed.toFile()).getDocumentElement();
		Element version = (Element) root.getElementsByTagName("Version").item(0);
		latestVersion = Integer.parseInt(version.getAttribute("number"));
		versionDetails = version.getTextContent().trim();
		for (Element s : elements(root, "Store")) {
			Store store = new Store(s.getAttribute("name"), Integer.parseInt(s.getAttribute("firstBox")),
					Integer.parseInt(s.getAttribute("lastBox")));
			for (Element u : elements(s, "User")) {
				users.add(new User(u.getAttribute("name"), u.getAttribute("password"),
						u.getAttribute("type"), store));
			}
			for (Element a : elements(s, "Account")) {
				accounts.add(new Account(Integer.parseInt(a.getAttribute("id")), store, a.getAttribute("firstName"),
						a.getAttribute("lastName"), a.getAttribute("box"), a.getAttribute("mapping"),
						a.getAttribute("company"), a.getAttribute("status"), a.getAttribute("email")));
			}
			// A seeded package is for every account of its box.
			for (Element p : elements(s, "Package")) {
				String box = p.getAttribute("box");
				packages.add(new Package(Integer.parseInt(p.getAttribute("id")), store, box,
						p.getAttribute("tracking"), p.getAttribute("shipper"), p.getAttribute("sender"),
						List.copyOf(boxAccounts(store, box)), p.getAttribute("receipt"), p.getAttribute("received"),
						new byte[0], new byte[0], Boolean.parseBoolean(p.getAttribute("picked"))));
			}
		}
	}

	// HTTP

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				pool.execute(() -> serve(client));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Answers one request on the connection, then closes it. */
	private void serve(Socket client) {
		try (client) {
			InputStream in = new BufferedInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			String requestLine = readLine(in);
			if (requestLine.isEmpty()) {
				return;
			}
			String path = requestLine.split(" ")[1];
			Map<String, String> headers = new HashMap<>();
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			Reply reply;
			try {
				reply = handle(path, headers.get("cookie"), form(new String(body, StandardCharsets.ISO_8859_1)));
			} catch (Exception e) {
				e.printStackTrace();
				reply = new Reply(500, "text/plain", String.valueOf(e), null);
			}
			byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
			String head = "HTTP/1.1 " + reply.code + (reply.code == 200 ? " OK" : " Error") + "\r\n"
					+ "Content-Type: " + reply.contentType + "; charset=UTF-8\r\n"
					+ "Content-Length: " + bytes.length + "\r\n"
					+ (reply.cookie == null ? "" : "Set-Cookie: JSESSIONID=" + reply.cookie + "; Version=1; Path=/\r\n")
					+ "Connection: close\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** One header line without its line end; "" at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private synchronized Reply handle(String path, String cookie, Map<String, String> form) throws Exception {
		if (path.equals("/version")) {
			return version(Integer.parseInt(form.get("version").trim()));
		}
		if (path.equals("/login")) {
			return login(parse(form.get("inputXml")));
		}
		User user = sessions.get(sessionId(cookie));
		if (user == null) {
			// Logging a package reads an expired session as "invalid", every other caller as "valid".
			String status = path.startsWith("/package/new/") ? "invalid" : "valid";
			return xml("<Status>" + status + "</Status><Message>Your session has expired.</Message>");
		}
		if (path.equals("/session")) {
			return xml("<Status>success</Status>");
		}
		int slash = path.lastIndexOf('/');
		String url = path.substring(0, slash);
		int position = Integer.parseInt(path.substring(slash + 1));
		Store store = user.store;
		switch (url) {
		case "/records":
			return records(store, position);
		case "/accounts":
			return accounts(store);
		case "/store":
			return xml("<StoreName>" + esc(store.name) + "</StoreName>");
		case "/packages":
			return packages(store, text(parse(form.get("inputXml")), "BoxNumber"));
		case "/package/new":
			return newPackage(store, position, parse(form.get("inputXml")));
		case "/notices":
			return notices(store, position, parse(form.get("inputXml")));
		case "/messages":
			return message(store, parse(form.get("inputXml")));
		case "/signature":
			return signature(store, parse(form.get("inputXml")));
		default:
			return new Reply(404, "text/plain", "No such URL: " + path, null);
		}
	}

	// Replies

	private Reply version(int version) {
		if (version < latestVersion) {
			return new Reply(200, "application/json", "{\"version\":" + latestVersion + ",\"details\":\""
					+ versionDetails.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"}", null);
		}
		return new Reply(200, "application/json", "{}", null);
	}

	private Reply login(Element request) {
		String name = text(request, "UserName");
		String password = text(request, "PassWord");
		for (User user : users) {
			if (user.name.equals(name) && user.password.equals(password)) {
				byte[] bytes = new byte[16];
				random.nextBytes(bytes);
				String token = String.format("%032x", new java.math.BigInteger(1, bytes));
				sessions.put(token, user);
				String role = user.type.isEmpty() ? "" : "<Role>" + user.type + "</Role>";
				return new Reply(200, "text/xml",
						"<Result><Status>success</Status><Message>Welcome</Message>" + role + "</Result>", token);
			}
		}
		return xml("<Status>failure</Status><Message>Invalid user name or password.</Message>");
	}

	/** The store's active accounts, one element per box: N=1 as Account, else as Company. */
	private Reply records(Store store, int position) {
		Map<String, List<Account>> boxes = new TreeMap<>(BOX_ORDER);
		for (Account a : accounts) {
			if (a.store == store && a.status.equals("A")) {
				boxes.computeIfAbsent(a.box, b -> new ArrayList<>()).add(a);
			}
		}
		String tag = position == 1 ? "Account" : "Company";
		StringBuilder sb = new StringBuilder("<" + tag + "List>");
		for (Map.Entry<String, List<Account>> box : boxes.entrySet()) {
			List<Account> list = box.getValue();
			LocalDateTime sent = lastSent(list);
			sb.append("<" + tag + ">")
					.append("<Id>").append(join(list, a -> String.valueOf(a.id))).append("</Id>")
					.append("<BoxNumber>").append(esc(box.getKey())).append("</BoxNumber>");
			if (position != 1) {
				sb.append("<Unit>").append(esc(box.getKey())).append("</Unit>");
			}
			sb.append("<FirstName>").append(join(list, a -> a.firstName)).append("</FirstName>")
					.append("<LastName>").append(join(list, a -> a.lastName)).append("</LastName>");
			if (position == 1) {
				sb.append("<UserName>").append(join(list, Account::fullName)).append("</UserName>");
			} else {
				sb.append("<CompanyName>").append(join(list, a -> a.company)).append("</CompanyName>");
			}
			sb.append("<Status>A</Status>")
					.append("<LastSentTime>").append(sent == null ? "" : SENT.format(sent)).append("</LastSentTime>");
			if (position != 1) {
				sb.append("<LastSentTimeStr>").append(sent == null ? "" : SENT_STR.format(sent))
						.append("</LastSentTimeStr>");
			}
			sb.append("</" + tag + ">");
		}
		return xml(sb.append("</" + tag + "List>").toString());
	}

	private Reply accounts(Store store) {
		StringBuilder sb = new StringBuilder("<AccountList>");
		for (Account a : accounts) {
			if (a.store == store) {
				sb.append("<Account><FirstName>").append(esc(a.firstName)).append("</FirstName>")
						.append("<LastName>").append(esc(a.lastName)).append("</LastName>")
						.append("<BoxNumber>").append(esc(a.box)).append("</BoxNumber>")
						.append("<Unit>").append(esc(a.box)).append("</Unit>")
						.append("<Mapping>").append(esc(a.mapping)).append("</Mapping></Account>");
			}
		}
		return xml(sb.append("</AccountList>").toString());
	}

	/** The box's unpicked packages; no Status element, which the client would take for a session answer. */
	private Reply packages(Store store, String box) {
		StringBuilder sb = new StringBuilder("<PackageList>");
		for (Package p : packages) {
			if (p.store == store && p.box.equals(box) && !p.picked) {
				sb.append("<Package><PackageId>").append(p.id).append("</PackageId>")
						.append("<BoxNumber>").append(esc(p.box)).append("</BoxNumber>")
						.append("<LastName>").append(join(p.recipients, a -> a.lastName)).append("</LastName>")
						.append("<Sender>").append(esc(p.sender)).append("</Sender>")
						.append("<Receive>").append(esc(p.received)).append("</Receive>")
						.append("<ReceiptNumber>").append(esc(p.receiptNumber)).append("</ReceiptNumber>")
						.append("<IsPicked>0</IsPicked>")
						.append("<ShipperId>").append(esc(p.shipper)).append("</ShipperId>")
						.append("<Tracking>").append(esc(p.tracking)).append("</Tracking></Package>");
			}
		}
		return xml(sb.append("</PackageList>").toString());
	}

	private Reply newPackage(Store store, int position, Element request) throws IOException {
		String box = text(request, position == 3 ? "Unit" : "BoxNumber");
		if (box.isEmpty() || (position != 3 && !isDigits(box))) {
			return xml("<Status>failure</Status><Message>Invalid mailbox number.</Message>");
		}
		if (position == 1 && (Long.parseLong(box) < store.firstBox || Long.parseLong(box) > store.lastBox)) {
			return xml("<Status>failure</Status><index>1</index><first>" + store.firstBox + "</first><last>"
					+ store.lastBox + "</last>");
		}
		List<Account> inBox = boxAccounts(store, box);
		// Each name is a mapping, a first name or "first last"; none means the whole box.
		String chosen = text(request, "chooseName");
		List<Account> recipients = new ArrayList<>();
		for (Account a : inBox) {
			for (String name : chosen.split(",")) {
				if (!name.isBlank() && List.of(a.mapping, a.firstName, a.fullName()).contains(name.trim())) {
					recipients.add(a);
					break;
				}
			}
		}
		if (chosen.replace(",", "").isBlank()) {
			recipients = inBox;
		}
		if (recipients.isEmpty()) {
			return xml("<Status>failure</Status><Message>No recipient for box " + esc(box) + ".</Message>");
		}
		for (Account a : recipients) {
			if (!a.status.equals("A")) {
				return xml("<Status>failure</Status><Inactive>" + esc(a.fullName()) + " of box " + esc(box)
						+ " is inactive. Please pick the recipients.</Inactive>");
			}
		}
		int id = packages.stream().mapToInt(p -> p.id).max().orElse(0) + 1;
		byte[] image1 = Base64.getMimeDecoder().decode(text(request, "ImageStream1"));
		byte[] image2 = Base64.getMimeDecoder().decode(text(request, "ImageStream2"));
		packages.add(new Package(id, store, box, text(request, "Tracking"), text(request, "ShipperId"),
				text(request, "Sender"), List.copyOf(recipients), "R" + id, LocalDate.now().toString(), image1, image2, false));
		writeImage("package-" + id + "-1.jpg", image1);
		writeImage("package-" + id + "-2.jpg", image2);
		boolean noEmail = recipients.stream().anyMatch(a -> a.email.isEmpty());
		record("package " + id + " box " + box + " tracking " + text(request, "Tracking") + " shipper "
				+ text(request, "ShipperId") + " sender " + text(request, "Sender") + " for "
				+ join(recipients, a -> String.valueOf(a.id)) + " images " + image1.length + "/" + image2.length
				+ " bytes" + (noEmail ? " (notice delayed: no email)" : ""));
		return xml("<Status>success</Status><Message>Package " + id + " logged.</Message>"
				+ (noEmail ? "<DelaySend>Y</DelaySend>" : ""));
	}

	/**
	 * N=1, 2, 5: one mail and package flag per id; N=3, 4: one Company per box whose flags apply
	 * to all its ids. N=1 also carries messages (a request with a Message element).
	 */
	private Reply notices(Store store, int position, Element request) throws IOException {
		if (position == 1 && request.getElementsByTagName("Message").getLength() > 0) {
			return message(store, request);
		}
		int sent = 0;
		LocalDateTime now = LocalDateTime.now();
		if (position == 3 || position == 4) {
			for (Element company : elements(request, "Company")) {
				boolean mail = Boolean.parseBoolean(text(company, "ReIsEmail"));
				boolean pkg = Boolean.parseBoolean(text(company, "ReIsPackage"));
				for (String id : text(company, "Id").split(",")) {
					sent += notice(store, id, mail, pkg, now);
				}
			}
		} else {
			String[] ids = text(request, "SendIds").split(",");
			String[] mails = text(request, "IsMail").split(",");
			String[] pkgs = text(request, "IsPackage").split(",");
			for (int i = 0; i < ids.length; i++) {
				sent += notice(store, ids[i], i < mails.length && Boolean.parseBoolean(mails[i].trim()),
						i < pkgs.length && Boolean.parseBoolean(pkgs[i].trim()), now);
			}
		}
		if (sent == 0) {
			return xml("<Status>failure</Status><Message>No notice was sent.</Message>");
		}
		return xml("<Status>success</Status><Message>" + sent + " notices sent.</Message>");
	}

	/** Records a notice to the id if it is one of the store's accounts; 1 if recorded. */
	private int notice(Store store, String id, boolean mail, boolean pkg, LocalDateTime now) throws IOException {
		Account a = account(store, id);
		if (a == null) {
			return 0;
		}
		notices.add(new Notice(a.id, mail, pkg, now));
		record("notice to " + a.id + " (" + a.fullName() + ", box " + a.box + ") mail " + mail + " package " + pkg);
		return 1;
	}

	private Reply message(Store store, Element request) throws IOException {
		String text = text(request, "Message");
		int sent = 0;
		for (String id : text(request, "SendIds").split(",")) {
			Account a = account(store, id);
			if (a != null) {
				messages.add(new Message(a.id, text));
				record("message to " + a.id + " (" + a.fullName() + ", box " + a.box + "): " + text);
				sent++;
			}
		}
		if (sent == 0) {
			return xml("<Status>failure</Status><Message>No message was sent.</Message>");
		}
		return xml("<Status>success</Status><Message>" + sent + " messages sent.</Message>");
	}

	private Reply signature(Store store, Element request) throws IOException {
		byte[] image = Base64.getMimeDecoder().decode(text(request, "signatureImage"));
		List<Package> signed = new ArrayList<>();
		for (String id : text(request, "packageIds").split(",")) {
			for (Package p : packages) {
				if (p.store == store && !p.picked && String.valueOf(p.id).equals(id.trim())) {
					signed.add(p);
				}
			}
		}
		if (signed.isEmpty() || image.length == 0) {
			return xml("<acceptSuccess>N</acceptSuccess>");
		}
		List<Integer> ids = new ArrayList<>();
		for (Package p : signed) {
			packages.set(packages.indexOf(p), new Package(p.id, p.store, p.box, p.tracking, p.shipper, p.sender,
					p.recipients, p.receiptNumber, p.received, p.image1, p.image2, true));
			ids.add(p.id);
		}
		signatures.add(new Signature(List.copyOf(ids), image));
		writeImage("signature-" + signatures.size() + ".png", image);
		record("signature " + signatures.size() + " for packages " + ids + ", " + image.length + " bytes");
		return xml("<acceptSuccess>Y</acceptSuccess>");
	}

	// Helpers

	private static Reply xml(String inner) {
		return new Reply(200, "text/xml", "<Result>" + inner + "</Result>", null);
	}

	private static String sessionId(String cookie) {
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				if (part.trim().startsWith("JSESSIONID=")) {
					return part.trim().substring("JSESSIONID=".length());
				}
			}
		}
		return "";
	}

	private List<Account> boxAccounts(Store store, String box) {
		return accounts.stream().filter(a -> a.store == store && a.box.equals(box)).collect(Collectors.toList());
	}

	private Account account(Store store, String id) {
		for (Account a : accounts) {
			if (a.store == store && String.valueOf(a.id).equals(id.trim())) {
				return a;
			}
		}
		return null;
	}

	/** The latest notice sent to any of the accounts, or null. */
	private LocalDateTime lastSent(List<Account> list) {
		LocalDateTime last = null;
		for (Notice n : notices) {
			for (Account a : list) {
				if (n.accountId == a.id && (last == null || n.time.isAfter(last))) {
					last = n.time;
				}
			}
		}
		return last;
	}

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	private static List<Element> elements(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		List<Element> list = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	/** The trimmed text of the first such element under parent; "" when there is none. */
	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static String join(List<Account> list, java.util.function.Function<Account, String> field) {
		return list.stream().map(field).map(MailroomBackend::esc).collect(Collectors.joining(","));
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static boolean isDigits(String text) {
		return !text.isEmpty() && text.chars().allMatch(c -> c >= '0' && c <= '9');
	}

	private void writeImage(String name, byte[] bytes) throws IOException {
		if (log != null && bytes.length > 0) {
			Files.write(log.resolveSibling(name), bytes);
		}
	}

	/** Prints the event and appends it to the log file. */
	private void record(String event) throws IOException {
		String line = LocalDateTime.now().format(SENT) + " " + event;
		System.out.println(line);
		if (log != null) {
			Files.writeString(log, line + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
	}
}
