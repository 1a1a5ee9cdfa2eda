package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's platform API and IM servers (they can't be had): one small HTTP server on
 * 127.0.0.1 that keeps in memory what the app sends (accounts, SMS codes, tokens, friends, friend and
 * group requests, labels, remarks, blacklist, groups, members, notices, uploaded files, IM links and a
 * message queue per user) and answers each path a task calls in the JSON shape that task parses,
 * computed from that state. The app is pointed at it with the system property {@code swm.server}
 * (see {@link #baseUrl()}); the IM directory path {@code /qimsvr} names this same server as the IM
 * server. The https hosts whose addresses the app keeps fixed ({@link #HTTPS_HOSTS}) are answered here too:
 * {@link #shared()} makes this server the JVM's https proxy, which tunnels a CONNECT to its own TLS port, with a
 * certificate for those names that the JVM is made to trust.
 * <p>
 * Platform API: form POST (values not URL-encoded by the app, some pre-encoded), reply
 * {@code {code, obj}} or {@code {code, errmsg}}: 1 token invalid, 2 wrong password or code, 3 unknown
 * user, 4 bad or refused request, 103 wrong password or code at login. What the app seals with RSA
 * (the password of {@code /user/login}, {@code /member/login}, the number of {@code /user/sendcode})
 * is sealed with this server's public key, which {@link #shared()} hands the app as the setting
 * {@code swm.server.key}; it is opened here with the private key and checked.
 * <p>
 * IM: {@code /glinkid} (GET: new link and this server's RSA public key, X.509 hex; POST: the client's
 * RSA-sealed receive key, answered with a fresh send key RC4-sealed with it), {@code /qlinkid} (link
 * check), {@code /push} (long poll, held up to {@link #HOLD_MS}; one queued message per reply, the next
 * poll's {@code sn} acknowledges it; type 2 once the account logged in on another device),
 * {@code /sendmsg} (queued for the other user, or for every other
 * member of a group), {@code /pulse} (answers the device's held poll), {@code /mpi}, {@code /mpicls}.
 * Bodies of {@code /push} and {@code /sendmsg} are RC4 with the link's send key, their replies RC4 with
 * the link's receive key.
 * <p>
 * SMS: nothing is sent; the code "sent" is kept for {@link #lastSmsCode(String)}, a reminder
 * ({@code /app/sendmsg}) for {@link #lastSms(String)}.
 */
public class StandInServer {

	/** How long a {@code /push} poll is held before a ping answers it. */
	public static final long HOLD_MS = 20000;

	/** The customer-service account the app fetches after every login. */
	public static final int SERVICE_USER_ID = 105239;

	private static StandInServer shared;

	final SecureRandom random = new SecureRandom();
	final Map<String, Handler> platform = new HashMap<String, Handler>();
	/** Web pages the app's web views load (GET, token in the query): each answers the HTML text, or a PDF's bytes. */
	final Map<String, Handler> pages = new HashMap<String, Handler>();
	final Map<String, ImHandler> im = new HashMap<String, ImHandler>();

	private HttpServer http;
	private HttpsServer https;
	private ServerSocket tunnel;
	private SSLContext tls;
	private ExecutorService executor;
	private volatile boolean running;
	private KeyPair rsa;

	// state, guarded by this
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Doctor registration codes the back office issued and no sign-up has used: code to {hospital, department}. */
	final Map<String, String[]> regCodes = new HashMap<String, String[]>();
	final Map<String, String> smsTexts = new HashMap<String, String>();
	final List<Auth> auths = new ArrayList<Auth>();
	final Map<Integer, Label> labels = new LinkedHashMap<Integer, Label>();
	final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	final Map<Integer, Link> links = new HashMap<Integer, Link>();
	final Map<Integer, byte[]> files = new HashMap<Integer, byte[]>();
	final Map<String, JSONObject> pushRegs = new HashMap<String, JSONObject>();
	final Set<String> pulses = new LinkedHashSet<String>();
	private int nextUserId = 200001;
	int nextId = 1;
	private long nextMsgId = 1;
	private long lastStamp;
	private String coverImg = "";
	private int coverTime = 3;

	static class User {
		int id;
		String phone = "", email = "", password = "", codePwd = "";
		/** "opentype:openid" of the QQ (1) or WeChat (2) user an /user/openid_login made this account for. */
		String openid = "";
		/** The device of the last login; a poll from another device is told it was logged out (type 2). */
		String device = "";
		String nickname = "", realname = "", birthday = "", photo = "", pmsg = "", department = "", speciality = "";
		int sex = 3, height, roleId = 3, province, city, area;
		/** note_customer_type: 1 a member (VIP recipes), 2 not. */
		int customerType = 2;
		/** for_friend_signs as /signs/set_privacy keeps it: "1" the diary is open to friends. */
		String forFriendSigns = "0";
		double weight;
		boolean loggedIn;
		final Map<Integer, Friend> friends = new LinkedHashMap<Integer, Friend>();
		final Map<Integer, Long> leftGroups = new HashMap<Integer, Long>();
		final List<JSONObject> queue = new ArrayList<JSONObject>();
		int nextSn = 1, acked;
	}

	static class Friend {
		int userId, status, like;
		String remark = "";
		long t, since;
	}

	static class Auth {
		int id, type, status, from, to, groupId;
		String msg = "";
		long createTime, t;
	}

	static class Label {
		int id, owner;
		String name = "";
		List<Integer> users = new ArrayList<Integer>();
		boolean deleted;
		long t;
	}

	static class Group {
		int id, owner;
		String name = "", intro = "", photo = "", notice = "";
		/** A health meeting room (its room settings live in RoomPaths): listed as type "1". */
		boolean room;
		final List<Integer> members = new ArrayList<Integer>();
		final Map<Integer, String> nicknames = new HashMap<Integer, String>();
		final Map<Integer, Integer> notip = new HashMap<Integer, Integer>();
		boolean deleted;
		long t;
	}

	static class Link {
		int id;
		byte[] sendKey, recvKey;
	}

	/** A refused request: its code and message go back as {code, errmsg}. */
	static class Fail extends Exception {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** One platform request: its fields (query and body) and the caller's token. */
	class Req {
		final Map<String, String> p;
		final Map<String, byte[]> parts = new HashMap<String, byte[]>();

		Req(Map<String, String> p) {
			this.p = p;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		int i(String k) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		long l(String k) {
			try {
				return Long.parseLong(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		boolean has(String k) {
			return p.containsKey(k);
		}

		User me() throws Fail {
			Integer id = tokens.get(s("token"));
			if (id == null)
				throw new Fail(1, "登录授权失效，请重新登录");
			return users.get(id);
		}
	}

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	interface ImHandler {
		JSONObject handle(Map<String, String> q, byte[] body, Link link) throws Exception;
	}

	public StandInServer() {
		platform.put("/member/sendcode", this::memberSendCode);
		platform.put("/member/login", this::memberLogin);
		platform.put("/member/signup", this::memberSignUp);
		platform.put("/user/login", this::userLogin);
		platform.put("/user/openid_login", this::openidLogin);
		platform.put("/user/sendcode", this::userSendCode);
		platform.put("/app/sendmsg", this::sendSms);
		platform.put("/user/user_exist", this::userExist);
		platform.put("/user/reg", this::register);
		platform.put("/user/check_promo", this::checkPromo);
		platform.put("/user/updateinfo1", this::updateInfo1);
		platform.put("/user/updateinfo", this::updateInfo);
		platform.put("/member/updateinfo", this::memberUpdateInfo);
		platform.put("/user/resetpwd", this::resetPwd);
		platform.put("/user/update_pwd", this::updatePwd);
		platform.put("/user/set_pwd", this::setPwd);
		platform.put("/user/bindphone", this::bindPhone);
		platform.put("/user/unbindphone", this::unbindPhone);
		platform.put("/user/logout", this::logout);
		platform.put("/user/userinfo", this::userInfo);
		platform.put("/user/find", this::findUser);
		platform.put("/app/get_cover", this::cover);
		platform.put("/app/menu", this::menu);
		platform.put("/app/app_upgrade", this::upgrade);
		platform.put("/file/upload", r -> upload(r, PICTURES));
		platform.put("/file/upload_head", r -> upload(r, baseUrl() + "/files/"));
		platform.put("/file/uploadfile", r -> upload(r, baseUrl() + "/files/"));
		platform.put("/friend/myfriend2", this::myFriends2);
		platform.put("/friend/myfriend", this::myFriends);
		platform.put("/friend/recentfriend", this::recentFriends);
		platform.put("/friend/add_friend", this::addFriend);
		platform.put("/friend/get_auth_msg", this::authMsgs);
		platform.put("/friend/pass_auth_msg", this::passAuth);
		platform.put("/friend/del_friend", this::delFriend);
		platform.put("/friend/setting_friend", this::settingFriend);
		platform.put("/friend/like_friend", this::likeFriend);
		platform.put("/friend/mytag", this::myTags);
		platform.put("/friend/create_tag", this::createTag);
		platform.put("/friend/update_tag", this::updateTag);
		platform.put("/friend/del_tag", this::delTag);
		platform.put("/friend/mytag_user", this::tagUsers);
		platform.put("/friend/create_group", this::createGroup);
		platform.put("/friend/mygroup", this::myGroups);
		platform.put("/friend/mygroup_user", this::groupUsers);
		platform.put("/friend/serch_group", this::findGroup);
		platform.put("/friend/add_group", this::addGroup);
		platform.put("/friend/exit_group", this::exitGroup);
		platform.put("/friend/del_group", this::delGroup);
		platform.put("/friend/invite_group_user", this::inviteGroupUsers);
		platform.put("/friend/del_group_user", this::delGroupUsers);
		platform.put("/friend/update_my_group", this::updateGroup);
		platform.put("/friend/update_group_set", this::groupSetting);
		platform.put("/group/get_notice_new", this::groupNotice);
		platform.put("/group/input_notice", this::setGroupNotice);
		platform.put("/group/add_notice", this::setGroupNotice);

		im.put("/qimsvr", this::qimsvr);
		im.put("/qlinkid", this::checkLink);
		im.put("/push", this::push);
		im.put("/sendmsg", this::sendMsg);
		im.put("/pulse", this::pulse);
		im.put("/mpi", this::pushReg);
		im.put("/mpicls", this::pushUnreg);

		HealthPaths.register(this);
		MessagePaths.register(this);
		CirclePaths.register(this);
		RoomPaths.register(this);
		CalendarPaths.register(this);
		MinePaths.register(this);
		LibraryPaths.register(this);
		ContactPaths.register(this);

		User service = new User();
		service.id = SERVICE_USER_ID;
		service.nickname = "客服";
		service.realname = "客服";
		users.put(service.id, service);
	}

	/*----------------------------------
	 * Life cycle
	 *---------------------------------*/

	public synchronized void start() throws IOException {
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(1024, random);
			rsa = kpg.generateKeyPair();
		} catch (Exception e) {
			throw new IOException(e);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::serve);
		running = true;
		http.start();
		try {
			tls = tls();
		} catch (Exception e) {
			throw new IOException(e);
		}
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.setExecutor(executor);
		https.createContext("/", this::serve);
		https.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		executor.execute(this::tunnel);
	}

	/** The https hosts the app fetches from fixed addresses (reports, the mall's pay parameters). */
	static final String[] HTTPS_HOSTS = { "api.health.example", "api.app.example", "api.shop.example" };

	/** A key and a self-signed certificate for {@link #HTTPS_HOSTS}, trusted by the context too. */
	private SSLContext tls() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048, random);
		KeyPair kp = kpg.generateKeyPair();
		X500Name name = new X500Name("CN=stand-in");
		AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
		GeneralName[] names = new GeneralName[HTTPS_HOSTS.length];
		for (int i = 0; i < names.length; i++)
			names[i] = new GeneralName(GeneralName.dNSName, HTTPS_HOSTS[i]);
		V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
		tbs.setSerialNumber(new ASN1Integer(System.currentTimeMillis()));
		tbs.setIssuer(name);
		tbs.setSubject(name);
		tbs.setSignature(alg);
		tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86400000L)));
		tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L)));
		tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
		tbs.setExtensions(new Extensions(new Extension(Extension.subjectAlternativeName, false,
				new DEROctetString(new GeneralNames(names)))));
		ASN1Encodable body = tbs.generateTBSCertificate();
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initSign(kp.getPrivate());
		sig.update(body.toASN1Primitive().getEncoded());
		byte[] der = new DERSequence(new ASN1Encodable[] { body, alg, new DERBitString(sig.sign()) }).getEncoded();
		Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(null, null);
		ks.setKeyEntry("stand-in", kp.getPrivate(), new char[0], new Certificate[] { cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, new char[0]);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), random);
		return ctx;
	}

	/** The https proxy: each CONNECT, whatever host it names, is tunnelled to the TLS port. */
	private void tunnel() {
		while (running) {
			try {
				Socket client = tunnel.accept();
				executor.execute(() -> connect(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void connect(Socket client) {
		try (Socket c = client; Socket port = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			for (int ends = 0, b; ends < 4 && (b = in.read()) >= 0;)
				ends = b == '\r' || b == '\n' ? ends + 1 : 0;
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			executor.execute(() -> {
				try {
					port.getInputStream().transferTo(c.getOutputStream());
					c.close();
				} catch (IOException e) {
				}
			});
			in.transferTo(port.getOutputStream());
		} catch (IOException e) {
		}
	}

	/**
	 * One server per class loader, started on first use, with {@code swm.server} set to it: the app
	 * reads that setting once when it loads its base URLs, so every test in a run shares it.
	 */
	public static synchronized StandInServer shared() throws IOException {
		if (shared == null) {
			shared = new StandInServer();
			shared.start();
			System.setProperty("swm.server", shared.baseUrl());
			System.setProperty("swm.server.key", Base64.getEncoder().encodeToString(shared.rsa.getPublic().getEncoded()));
			// http.nonProxyHosts, set with the http proxy, keeps localhost direct for https too
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(shared.tunnel.getLocalPort()));
			HttpsURLConnection.setDefaultSSLSocketFactory(shared.tls.getSocketFactory());
		}
		return shared;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		synchronized (this) {
			running = false;
			notifyAll();
		}
		http.stop(0);
		https.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
		}
		executor.shutdownNow();
	}

	/** The last code the stand-in SMS sender "sent" to a phone (or, for /user/sendcode, a device id). */
	public synchronized String lastSmsCode(String phoneOrDevice) {
		return smsCodes.get(phoneOrDevice);
	}

	/** The last reminder the stand-in SMS sender "sent" to a phone ({@code /app/sendmsg}). */
	public synchronized String lastSms(String phone) {
		return smsTexts.get(phone);
	}

	/** The id of the account with this phone or e-mail, or 0. */
	public synchronized int userId(String account) {
		User u = byAccount(account);
		return u == null ? 0 : u.id;
	}

	/** Gives an account a role (3 user, 4 dietitian, 5 doctor), as the back office does; read at its next login. */
	public synchronized void setRole(int userId, int roleId) {
		users.get(userId).roleId = roleId;
	}

	/** Issues a doctor registration code for a hospital and department, as the back office does; one sign-up uses it. */
	public synchronized void issueDoctorCode(String code, String hospital, String department) {
		regCodes.put(code, new String[] { hospital, department });
	}

	/** Makes an account a member (customer type 1) or not (2), as the back office does; read at its next login. */
	public synchronized void setCustomerType(int userId, int type) {
		users.get(userId).customerType = type;
	}

	/** Messages queued for a user and not yet acknowledged by a poll. */
	public synchronized int pendingMessages(int userId) {
		User u = users.get(userId);
		return u == null ? 0 : u.queue.size();
	}

	/** The messages queued for a user and not yet acknowledged, as the JSON the polls answer. */
	public synchronized String queuedMessages(int userId) {
		return users.get(userId).queue.toString();
	}

	/*----------------------------------
	 * HTTP
	 *---------------------------------*/

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/files/") || path.startsWith("/pic/")) {
				serveFile(ex, path.substring(path.indexOf('/', 1) + 1));
				return;
			}
			if (path.equals("/glinkid")) {
				reply(ex, "GET".equals(ex.getRequestMethod()) ? newLink() : keyExchange(query, body), null);
				return;
			}
			ImHandler ih = im.get(path);
			if (ih != null) {
				Link link;
				synchronized (this) {
					link = links.get(parseInt(query.get("linkid")));
				}
				JSONObject rsp;
				try {
					rsp = ih.handle(query, body, link);
				} catch (Fail f) {
					rsp = new JSONObject().put("code", f.code).put("errmsg", f.getMessage());
				}
				boolean sealed = path.equals("/push") || path.equals("/sendmsg");
				reply(ex, rsp, sealed ? (link != null ? link.recvKey : CLIENT_RECV_KEY) : null);
				return;
			}
			Handler page = pages.get(path);
			if (page != null) {
				Object o;
				synchronized (this) {
					o = page.handle(new Req(query));
				}
				byte[] b = o instanceof byte[] ? (byte[]) o : String.valueOf(o).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", o instanceof byte[] ? "application/pdf" : "text/html; charset=utf-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
				return;
			}
			Handler h = platform.get(path);
			if (h == null) {
				byte[] b = new JSONObject().put("code", 404).put("errmsg", "no such path: " + path).toString()
						.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(404, b.length);
				ex.getResponseBody().write(b);
				ex.close();
				return;
			}
			Req r = new Req(query);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data"))
				multipart(r, body, ct.substring(ct.indexOf("boundary=") + 9));
			else
				r.p.putAll(form(new String(body, StandardCharsets.UTF_8)));
			JSONObject rsp;
			try {
				Object obj;
				synchronized (this) {
					obj = h.handle(r);
				}
				rsp = new JSONObject().put("code", 0);
				if (obj != null)
					rsp.put("obj", obj);
			} catch (Fail f) {
				rsp = new JSONObject().put("code", f.code).put("errmsg", f.getMessage());
			}
			reply(ex, rsp, null);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
		}
	}

	/** The key the client keeps for what it receives; used only when a poll names no known link. */
	private static final byte[] CLIENT_RECV_KEY = "8139".getBytes(StandardCharsets.UTF_8);

	private void reply(HttpExchange ex, JSONObject rsp, byte[] rc4Key) throws IOException {
		byte[] b = rsp.toString().getBytes(StandardCharsets.UTF_8);
		if (rc4Key != null)
			b = rc4(rc4Key, b);
		ex.getResponseHeaders().set("Content-Type", rc4Key != null ? "application/octet-stream" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private void serveFile(HttpExchange ex, String id) throws IOException {
		byte[] b;
		synchronized (this) {
			b = files.get(parseInt(id));
		}
		if (b == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	/** k=v&... as the app writes it: values as they are, except %XX sequences (pre-encoded values). */
	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null)
			return m;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				m.put(kv.substring(0, eq), percentDecode(kv.substring(eq + 1)));
		}
		return m;
	}

	private static String percentDecode(String s) {
		if (s.indexOf('%') < 0)
			return s;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
				bos.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
				i += 2;
			} else {
				bos.write(b[i]);
			}
		}
		return new String(bos.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void multipart(Req r, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary.replace("\"", ""))) {
			int sep = part.indexOf("\r\n\r\n");
			if (sep < 0)
				continue;
			String head = part.substring(0, sep);
			String data = part.substring(sep + 4);
			if (data.endsWith("\r\n"))
				data = data.substring(0, data.length() - 2);
			int n = head.indexOf("name=\"");
			if (n < 0)
				continue;
			String name = head.substring(n + 6, head.indexOf('"', n + 6));
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename="))
				r.parts.put(name, bytes);
			else
				r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}

	/*----------------------------------
	 * State helpers
	 *---------------------------------*/

	/** A stamp for update_time / t: milliseconds, strictly rising. */
	long stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return lastStamp;
	}

	private String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	private String newToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return hex(b);
	}

	private User byAccount(String account) {
		if (account == null || account.isEmpty())
			return null;
		for (User u : users.values())
			if (account.equals(u.phone) || account.equalsIgnoreCase(u.email))
				return u;
		return null;
	}

	User user(int id) throws Fail {
		User u = users.get(id);
		if (u == null)
			throw new Fail(3, "用户不存在");
		return u;
	}

	Group group(int id) throws Fail {
		Group g = groups.get(id);
		if (g == null || g.deleted)
			throw new Fail(4, "群不存在");
		return g;
	}

	/** Takes a code sent to one of the keys if it matches, so each code is good once. */
	private boolean takeCode(String code, String... keys) {
		for (String k : keys) {
			if (k != null && !code.isEmpty() && code.equals(smsCodes.get(k))) {
				smsCodes.remove(k);
				return true;
			}
		}
		return false;
	}

	JSONObject userJson(User u) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("userid", u.id);
		jo.put("nickname", u.nickname);
		jo.put("realname", u.realname);
		jo.put("phone", u.phone.isEmpty() && !u.openid.isEmpty() ? "@" + u.id : u.phone); // a QQ/WeChat account with no number bound
		jo.put("email", u.email);
		jo.put("sex", u.sex);
		jo.put("birthday", u.birthday);
		jo.put("weight", u.weight);
		jo.put("height", u.height);
		jo.put("photo", u.photo);
		jo.put("pmsg", u.pmsg);
		jo.put("role_id", u.roleId);
		jo.put("promo_code", String.valueOf(u.id));
		jo.put("usertag", "");
		jo.put("dietitian_userid", 0);
		jo.put("note_customer_type", u.customerType);
		jo.put("receiving_address", "");
		jo.put("for_friend_signs", u.forFriendSigns);
		jo.put("department", u.department);
		jo.put("speciality", u.speciality);
		jo.put("province", u.province);
		jo.put("city", u.city);
		jo.put("area", u.area);
		return jo;
	}

	private JSONObject friendJson(User me, Friend f) throws JSONException {
		User u = users.get(f.userId);
		JSONObject jo = userJson(u);
		jo.put("app_install", u.loggedIn ? "1" : "0");
		jo.put("remark", f.remark);
		jo.put("status", f.status);
		jo.put("ilike", f.like);
		jo.put("privacy", new JSONObject().put("for_friend_signs", u.forFriendSigns).toString());
		jo.put("t", f.t);
		return jo;
	}

	private JSONObject loginReply(User u, String device) throws JSONException {
		String token = newToken();
		tokens.put(token, u.id);
		u.loggedIn = true;
		u.device = device;
		notifyAll();
		JSONObject jo = userJson(u);
		jo.put("token", token);
		jo.put("code_pwd", u.codePwd);
		return jo;
	}

	private void befriend(User a, User b) {
		long t = stamp();
		for (User[] pair : new User[][] { { a, b }, { b, a } }) {
			Friend f = pair[0].friends.get(pair[1].id);
			if (f == null) {
				f = new Friend();
				f.userId = pair[1].id;
				f.since = t;
				pair[0].friends.put(f.userId, f);
			}
			f.t = t;
		}
	}

	/*----------------------------------
	 * Sign-in and account
	 *---------------------------------*/

	/** A doctor's sign-up: an issued registration code and the SMS code sent to the phone make a doctor account. */
	private Object memberSignUp(Req r) throws Exception {
		String phone = r.s("phone");
		String[] reg = regCodes.get(r.s("regcode"));
		if (reg == null)
			throw new Fail(4, "注册码无效");
		if (byAccount(phone) != null)
			throw new Fail(4, "该手机号已注册");
		if (!takeCode(r.s("phonecode"), phone))
			throw new Fail(2, "验证码错误");
		regCodes.remove(r.s("regcode"));
		User u = new User();
		u.id = nextUserId++;
		u.phone = phone;
		u.nickname = phone;
		u.roleId = 5;
		u.department = reg[1];
		u.codePwd = newToken();
		users.put(u.id, u);
		return loginReply(u, r.s("deviceid"));
	}

	private Object memberSendCode(Req r) throws Exception {
		String phone = r.s("phone");
		if (phone.length() != 11)
			throw new Fail(4, "手机号码有误");
		String[] reg = regCodes.get(r.s("code"));
		if (r.has("code") && reg == null)
			throw new Fail(4, "注册码无效");
		smsCodes.put(phone, newCode());
		return reg == null ? null : new JSONObject().put("hospital", reg[0]).put("department", reg[1]);
	}

	/** A text message to a user (type 1: a reminder to log in to the app), from the signed-in user. */
	private Object sendSms(Req r) throws Exception {
		User me = r.me();
		User u = user(r.i("userid"));
		if (u.phone.isEmpty())
			throw new Fail(4, "号码不存在");
		smsTexts.put(u.phone, (me.realname.isEmpty() ? me.nickname : me.realname) + "提醒您登录应用");
		return null;
	}

	private Object userSendCode(Req r) throws Exception {
		if (r.s("username").isEmpty())
			throw new Fail(4, "请输入手机号码");
		String code = newCode();
		String phone = open(r.s("username"));
		if (phone != null)
			smsCodes.put(phone, code);
		smsCodes.put(r.s("deviceid"), code);
		return null;
	}

	/** Opens a Base64 block the app sealed with this server's public key, or null if it isn't one. */
	private String open(String sealed) {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
			return new String(c.doFinal(Base64.getMimeDecoder().decode(sealed)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** SMS login, or the silent re-login with code_pwd; a phone seen first here gets a new account. */
	private Object memberLogin(Req r) throws Exception {
		if (r.has("password"))
			return userLogin(r);
		String phone = r.s("phone");
		User u = byAccount(phone);
		boolean ok = takeCode(r.s("phonecode"), phone);
		if (!ok && !(u != null && !u.codePwd.isEmpty() && u.codePwd.equals(r.s("code_pwd"))))
			throw new Fail(103, "验证码错误");
		if (u == null) {
			u = new User();
			u.id = nextUserId++;
			u.phone = phone;
			u.nickname = phone;
			users.put(u.id, u);
		}
		u.codePwd = newToken();
		return loginReply(u, r.s("deviceid"));
	}

	private Object userLogin(Req r) throws Exception {
		User u = byAccount(r.s("username"));
		if (u == null)
			throw new Fail(3, "用户不存在");
		if (u.password.isEmpty() || !u.password.equals(open(r.s("password"))))
			throw new Fail(103, "密码错误");
		return loginReply(u, r.s("deviceid"));
	}

	/** A QQ or WeChat sign-in: the sealed openid finds (or, first seen, makes) its account; set_pwd "1" once it has a password. */
	private Object openidLogin(Req r) throws Exception {
		String openid = open(r.s("openid"));
		if (openid == null || openid.isEmpty())
			throw new Fail(4, "openid错误");
		String key = r.i("opentype") + ":" + openid;
		User u = null;
		for (User x : users.values())
			if (key.equals(x.openid))
				u = x;
		if (u == null) {
			u = new User();
			u.id = nextUserId++;
			u.openid = key;
			u.nickname = r.s("nickname");
			u.sex = r.i("sex");
			users.put(u.id, u);
		}
		return loginReply(u, r.s("deviceid")).put("set_pwd", u.password.isEmpty() ? "0" : "1");
	}

	private Object userExist(Req r) throws Exception {
		return new JSONObject().put("exist", byAccount(r.s("username")) != null ? 1 : 0);
	}

	private Object register(Req r) throws Exception {
		String account = r.s("username");
		if (account.isEmpty() || r.s("password").isEmpty())
			throw new Fail(4, "请输入账号和密码");
		if (byAccount(account) != null)
			throw new Fail(4, "该账号已注册");
		if (!takeCode(r.s("verify_code"), account, r.s("deviceid")))
			throw new Fail(2, "验证码错误");
		User u = new User();
		u.id = nextUserId++;
		if (account.contains("@"))
			u.email = account;
		else
			u.phone = account;
		u.nickname = account;
		u.password = r.s("password");
		users.put(u.id, u);
		JSONObject jo = loginReply(u, r.s("deviceid"));
		// a sign-up is no login to the app: app_install stays "0" until the account logs in
		u.loggedIn = false;
		return jo;
	}

	private Object checkPromo(Req r) throws Exception {
		return new JSONObject().put("exist", users.containsKey(r.i("promo_code")) ? 1 : 0);
	}

	private Object updateInfo1(Req r) throws Exception {
		User u = r.me();
		if (r.has("realname"))
			u.realname = r.s("realname");
		if (r.has("birthday"))
			u.birthday = r.s("birthday");
		if (r.has("photo"))
			u.photo = r.s("photo");
		if (r.has("sex"))
			u.sex = r.i("sex");
		if (r.has("weight"))
			u.weight = Double.parseDouble(r.s("weight"));
		if (r.has("height"))
			u.height = r.i("height");
		return null;
	}

	private Object updateInfo(Req r) throws Exception {
		User u = r.me();
		JSONObject jo = new JSONObject(r.s("user"));
		u.realname = jo.optString("realname", u.realname);
		u.sex = jo.optInt("sex", u.sex);
		u.photo = jo.optString("photo", u.photo);
		u.pmsg = jo.optString("pmsg", u.pmsg);
		u.birthday = jo.optString("birthday", u.birthday);
		u.province = jo.optInt("province", u.province);
		u.city = jo.optInt("city", u.city);
		u.area = jo.optInt("area", u.area);
		return null;
	}

	private Object memberUpdateInfo(Req r) throws Exception {
		User u = r.me();
		if (r.has("photo"))
			u.photo = r.s("photo");
		if (r.has("realname"))
			u.realname = r.s("realname");
		if (r.has("department"))
			u.department = r.s("department");
		if (r.has("speciality"))
			u.speciality = r.s("speciality");
		return null;
	}

	private Object resetPwd(Req r) throws Exception {
		User u = byAccount(r.s("username"));
		if (u == null)
			throw new Fail(3, "用户不存在");
		if (!takeCode(r.s("verify_code"), r.s("username"), r.s("deviceid")))
			throw new Fail(2, "验证码错误");
		if (r.s("password").isEmpty())
			throw new Fail(4, "请输入新密码");
		u.password = r.s("password");
		return null;
	}

	private Object updatePwd(Req r) throws Exception {
		User u = r.me();
		if (!u.password.equals(r.s("old_pwd")))
			throw new Fail(2, "原密码错误");
		if (r.s("new_pwd").isEmpty() || !r.s("new_pwd").equals(r.s("confirm_pwd")))
			throw new Fail(4, "两次输入的密码不一致");
		u.password = r.s("new_pwd");
		return null;
	}

	private Object setPwd(Req r) throws Exception {
		User u = r.me();
		if (r.s("pwd").isEmpty())
			throw new Fail(4, "请输入密码");
		u.password = r.s("pwd");
		return null;
	}

	private Object bindPhone(Req r) throws Exception {
		User u = r.me();
		String phone = r.s("phone");
		User other = byAccount(phone);
		if (other != null && other != u)
			throw new Fail(4, "该手机号已绑定其他账号");
		if (!takeCode(r.s("verify_code"), phone, r.s("deviceid")))
			throw new Fail(2, "验证码错误");
		u.phone = phone;
		return null;
	}

	private Object unbindPhone(Req r) throws Exception {
		User u = r.me();
		if (!u.phone.equals(r.s("phone")))
			throw new Fail(4, "未绑定该手机号");
		if (!takeCode(r.s("verify_code"), u.phone, r.s("deviceid")))
			throw new Fail(2, "验证码错误");
		u.phone = "";
		return null;
	}

	private Object logout(Req r) throws Exception {
		r.me();
		tokens.remove(r.s("token"));
		pushRegs.remove(r.s("token"));
		return null;
	}

	private Object userInfo(Req r) throws Exception {
		r.me();
		User u = r.has("userid") ? users.get(r.i("userid")) : byAccount(r.s("username"));
		if (u == null)
			throw new Fail(3, "用户不存在");
		return userJson(u);
	}

	private Object findUser(Req r) throws Exception {
		User me = r.me();
		String q = r.s("serchval").trim();
		JSONArray ja = new JSONArray();
		if (r.has("role_id")) {
			// the dietitian list: the users of that role, a page at a time
			List<User> found = new ArrayList<User>();
			for (User u : users.values())
				if (u != me && u.roleId == r.i("role_id"))
					found.add(u);
			int size = r.i("size") > 0 ? r.i("size") : found.size();
			for (int i = Math.max(r.i("page") - 1, 0) * size; i < Math.min(Math.max(r.i("page"), 1) * size, found.size()); i++) {
				Friend f = me.friends.get(found.get(i).id);
				ja.put(userJson(found.get(i)).put("remark", f != null ? f.remark : ""));
			}
			return ja;
		}
		for (User u : users.values()) {
			if (u == me || q.isEmpty())
				continue;
			if (q.equals(u.phone) || q.equalsIgnoreCase(u.email) || q.equals(String.valueOf(u.id))
					|| u.nickname.contains(q) || u.realname.contains(q)) {
				JSONObject jo = userJson(u);
				Friend f = me.friends.get(u.id);
				jo.put("remark", f != null ? f.remark : "");
				ja.put(jo);
			}
		}
		return ja;
	}

	private Object cover(Req r) throws Exception {
		return new JSONObject().put("img", coverImg).put("time", coverTime);
	}

	/** No menus are configured on the stand-in: both lists are empty. */
	private Object menu(Req r) throws Exception {
		JSONObject empty = new JSONObject().put("menu_list", new JSONArray()).put("tip", 0);
		return new JSONObject().put("menu", new JSONObject().put("found", empty).put("my", new JSONObject(empty.toString())));
	}

	/** No newer version is published on the stand-in. */
	private Object upgrade(Req r) throws Exception {
		return new JSONObject().put("version_code", 0).put("down_url", "").put("update_info", "");
	}

	/**
	 * The app's static host, where it keeps the pictures of /file/upload (only URLs there count as uploaded);
	 * the app reaches it through swm.server as its HTTP proxy, so these are served here too.
	 */
	static final String PICTURES = "http://static.health.example/pic/";

	private Object upload(Req r, String base) throws Exception {
		r.me();
		byte[] data = r.parts.get("file");
		if (data == null || data.length == 0)
			throw new Fail(4, "没有文件");
		int id = nextId++;
		files.put(id, data);
		String url = base + id;
		return new JSONObject().put("url", url).put("th_url", url).put("filesize", data.length);
	}

	/*----------------------------------
	 * Friends, requests, labels
	 *---------------------------------*/

	private Object myFriends2(Req r) throws Exception {
		User me = r.me();
		List<Friend> list = new ArrayList<Friend>();
		for (Friend f : me.friends.values())
			if (f.t > r.l("t"))
				list.add(f);
		list.sort((a, b) -> Long.compare(a.t, b.t));
		int size = r.i("size") > 0 ? r.i("size") : list.size();
		JSONArray ja = new JSONArray();
		for (Friend f : list.subList(0, Math.min(size, list.size())))
			ja.put(friendJson(me, f));
		return ja;
	}

	private Object myFriends(Req r) throws Exception {
		User me = r.me();
		JSONArray ja = new JSONArray();
		for (Friend f : me.friends.values())
			ja.put(friendJson(me, f));
		return ja;
	}

	private Object recentFriends(Req r) throws Exception {
		User me = r.me();
		List<Friend> list = new ArrayList<Friend>(me.friends.values());
		list.sort((a, b) -> Long.compare(b.since, a.since));
		int size = r.i("size") > 0 ? r.i("size") : 50;
		int from = Math.max(r.i("page") - 1, 0) * size;
		JSONArray ja = new JSONArray();
		for (int i = from; i < Math.min(from + size, list.size()); i++) {
			User u = users.get(list.get(i).userId);
			ja.put(new JSONObject().put("userid", String.valueOf(u.id)).put("photo", u.photo)
					.put("realname", u.realname.isEmpty() ? u.nickname : u.realname)
					.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(list.get(i).since)));
		}
		return ja;
	}

	Auth newAuth(int type, int from, int to, int groupId, String msg) {
		Auth a = new Auth();
		a.id = nextId++;
		a.type = type;
		a.from = from;
		a.to = to;
		a.groupId = groupId;
		a.msg = msg;
		a.createTime = System.currentTimeMillis() / 1000;
		a.t = stamp();
		auths.add(a);
		return a;
	}

	private Object addFriend(Req r) throws Exception {
		User me = r.me();
		User to = user(r.i("friend_userid"));
		if (to == me)
			throw new Fail(4, "不能添加自己为好友");
		if (me.friends.containsKey(to.id))
			throw new Fail(4, "已经是好友");
		if (!MinePaths.addAuth(this, to.id)) { // "addauth" 0: added without a request
			befriend(me, to);
			notice(to, 1, "新的好友");
			return null;
		}
		newAuth(0, me.id, to.id, 0, r.s("msg"));
		notice(to, 1, "好友请求");
		return null;
	}

	private Object authMsgs(Req r) throws Exception {
		User me = r.me();
		JSONArray ja = new JSONArray();
		for (Auth a : auths) {
			if (a.to != me.id || a.t <= r.l("update_time"))
				continue;
			ja.put(new JSONObject().put("id", a.id).put("type", a.type).put("status", a.status).put("userid", a.from)
					.put("friend_userid", a.to).put("group_id", a.groupId).put("msg", a.msg).put("create_time", a.createTime));
		}
		return new JSONObject().put("update_time", stamp()).put("msglist", ja);
	}

	/** Passes the request of user {@code userid} of this type (and group) addressed to me. */
	private Object passAuth(Req r) throws Exception {
		User me = r.me();
		Auth req = null;
		for (Auth a : auths)
			if (a.to == me.id && a.from == r.i("userid") && a.type == r.i("type") && a.groupId == r.i("group_id") && a.status == 0)
				req = a;
		if (req == null)
			throw new Fail(4, "请求不存在");
		User from = user(req.from);
		req.status = 1;
		req.t = stamp();
		JSONObject obj = new JSONObject();
		if (req.groupId > 0) {
			Group g = group(req.groupId);
			join(g, from);
			newAuth(4, me.id, from.id, g.id, "已同意你加入群" + g.name).status = 1;
			notice(from, 3, g.name);
			obj.put("group_version", g.t);
		} else {
			befriend(me, from);
			newAuth(3, me.id, from.id, 0, "我通过了你的好友验证请求，现在我们可以开始聊天了").status = 1;
			notice(from, 1, "好友验证通过");
			obj.put("friend_version", me.friends.get(from.id).t);
		}
		return obj;
	}

	private Object delFriend(Req r) throws Exception {
		User me = r.me();
		Friend f = me.friends.get(r.i("friend_userid"));
		if (f == null)
			throw new Fail(4, "不是好友");
		if (r.i("status") == 2) {
			f.status = 2;
			f.t = stamp();
		} else {
			me.friends.remove(f.userId);
			User other = users.get(f.userId);
			other.friends.remove(me.id);
		}
		return null;
	}

	private Object settingFriend(Req r) throws Exception {
		User me = r.me();
		Friend f = me.friends.get(r.i("friend_userid"));
		if (f == null)
			throw new Fail(4, "不是好友");
		if (r.has("remark"))
			f.remark = r.s("remark");
		if (r.has("status"))
			f.status = r.i("status");
		f.t = stamp();
		return null;
	}

	private Object likeFriend(Req r) throws Exception {
		User me = r.me();
		Friend f = me.friends.get(r.i("friend_userid"));
		if (f == null)
			throw new Fail(4, "不是好友");
		f.like = r.i("ilike");
		f.t = stamp();
		return null;
	}

	List<Integer> ids(String json) throws JSONException {
		List<Integer> list = new ArrayList<Integer>();
		if (json == null || json.isEmpty())
			return list;
		JSONArray ja = new JSONArray(json);
		for (int i = 0; i < ja.length(); i++)
			list.add(ja.getInt(i));
		return list;
	}

	private Object myTags(Req r) throws Exception {
		User me = r.me();
		JSONArray ja = new JSONArray();
		for (Label l : labels.values()) {
			if (l.owner != me.id || l.t <= r.l("update_time"))
				continue;
			ja.put(new JSONObject().put("id", l.id).put("tag_name", l.name).put("tag_user_cnt", l.users.size())
					.put("friend_userid", new JSONArray(l.users)).put("status", l.deleted ? 1 : 0));
		}
		return new JSONObject().put("update_time", stamp()).put("taglist", ja);
	}

	private Label myLabel(User me, int id) throws Fail {
		Label l = labels.get(id);
		if (l == null || l.deleted || l.owner != me.id)
			throw new Fail(4, "标签不存在");
		return l;
	}

	private Object createTag(Req r) throws Exception {
		User me = r.me();
		if (r.s("tag_name").isEmpty())
			throw new Fail(4, "请输入标签名");
		Label l = new Label();
		l.id = nextId++;
		l.owner = me.id;
		l.name = r.s("tag_name");
		l.users = ids(r.s("userid"));
		l.t = stamp();
		labels.put(l.id, l);
		return new JSONObject().put("id", l.id).put("update_time", l.t);
	}

	private Object updateTag(Req r) throws Exception {
		Label l = myLabel(r.me(), r.i("id"));
		l.name = r.s("tag_name");
		l.users = ids(r.s("userid"));
		l.t = stamp();
		return new JSONObject().put("update_time", l.t);
	}

	private Object delTag(Req r) throws Exception {
		User me = r.me();
		for (int id : ids(r.s("id"))) {
			Label l = myLabel(me, id);
			l.deleted = true;
			l.t = stamp();
		}
		return new JSONObject().put("update_time", lastStamp);
	}

	private Object tagUsers(Req r) throws Exception {
		User me = r.me();
		JSONArray ja = new JSONArray();
		for (int id : myLabel(me, r.i("tag_id")).users)
			if (me.friends.containsKey(id))
				ja.put(friendJson(me, me.friends.get(id)));
		return ja;
	}

	/*----------------------------------
	 * Groups
	 *---------------------------------*/

	JSONObject groupJson(Group g, User viewer, boolean gone) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", g.id);
		jo.put("type", g.room ? "1" : "0");
		jo.put("group_name", g.name);
		jo.put("group_description", g.intro);
		jo.put("photo", g.photo);
		jo.put("userid", g.owner);
		jo.put("group_user_cnt", g.members.size());
		jo.put("dieter_userid", "");
		jo.put("status", gone ? 1 : 0);
		if (viewer != null) {
			Integer notip = g.notip.get(viewer.id);
			jo.put("msg_notip", notip == null ? 0 : notip);
			String nick = g.nicknames.get(viewer.id);
			jo.put("group_nickname", nick == null ? "" : nick);
		}
		JSONArray notices = new JSONArray();
		if (!g.notice.isEmpty())
			notices.put(new JSONObject().put("notice", g.notice));
		jo.put("notices", notices);
		return jo;
	}

	void join(Group g, User u) {
		if (!g.members.contains(u.id))
			g.members.add(u.id);
		u.leftGroups.remove(g.id);
		g.t = stamp();
	}

	void leave(Group g, User u) {
		g.members.remove(Integer.valueOf(u.id));
		u.leftGroups.put(g.id, stamp());
		g.t = lastStamp;
	}

	private Group ownGroup(User me, int id) throws Fail {
		Group g = group(id);
		if (g.owner != me.id)
			throw new Fail(4, "只有群主可以操作");
		return g;
	}

	private Object createGroup(Req r) throws Exception {
		User me = r.me();
		if (r.s("group_name").isEmpty())
			throw new Fail(4, "请输入群名称");
		Group g = new Group();
		g.id = nextId++;
		g.owner = me.id;
		g.name = r.s("group_name");
		g.intro = r.s("group_description");
		g.photo = r.s("photo");
		groups.put(g.id, g);
		join(g, me);
		for (int id : ids(r.s("userid"))) {
			if (users.containsKey(id) && id != me.id) {
				join(g, users.get(id));
				notice(users.get(id), 3, g.name);
			}
		}
		return new JSONObject().put("id", g.id).put("update_time", g.t);
	}

	private Object myGroups(Req r) throws Exception {
		User me = r.me();
		long since = r.l("update_time");
		JSONArray ja = new JSONArray();
		for (Group g : groups.values()) {
			boolean member = g.members.contains(me.id);
			Long left = me.leftGroups.get(g.id);
			if (member && !g.deleted && g.t > since)
				ja.put(groupJson(g, me, false));
			else if ((member && g.deleted && g.t > since) || (left != null && left > since))
				ja.put(groupJson(g, me, true));
		}
		return new JSONObject().put("update_time", stamp()).put("grouplist", ja);
	}

	private Object groupUsers(Req r) throws Exception {
		r.me();
		JSONArray ja = new JSONArray();
		for (int id : group(r.i("group_id")).members)
			ja.put(userJson(users.get(id)));
		return ja;
	}

	private Object findGroup(Req r) throws Exception {
		r.me();
		String q = r.s("serch_val").trim();
		JSONArray ja = new JSONArray();
		for (Group g : groups.values())
			if (!g.deleted && !q.isEmpty() && (g.name.contains(q) || q.equals(String.valueOf(g.id))))
				ja.put(groupJson(g, null, false));
		return ja;
	}

	private Object addGroup(Req r) throws Exception {
		User me = r.me();
		Group g = group(r.i("id"));
		if (g.members.contains(me.id))
			throw new Fail(4, "已在群中");
		newAuth(1, me.id, g.owner, g.id, r.s("msg"));
		notice(users.get(g.owner), 1, "入群申请");
		return null;
	}

	private Object exitGroup(Req r) throws Exception {
		User me = r.me();
		Group g = group(r.i("id"));
		if (!g.members.contains(me.id))
			throw new Fail(4, "不在群中");
		leave(g, me);
		JSONObject body = new JSONObject().put("userid", me.id).put("group_id", g.id)
				.put("msg", (me.realname.isEmpty() ? me.nickname : me.realname) + "退出了群");
		for (int id : g.members)
			notice(users.get(id), 8, body.toString());
		return new JSONObject().put("update_time", lastStamp);
	}

	private Object delGroup(Req r) throws Exception {
		User me = r.me();
		Group g = ownGroup(me, r.i("id"));
		g.deleted = true;
		g.t = stamp();
		for (int id : g.members)
			if (id != me.id)
				notice(users.get(id), 3, g.name);
		return new JSONObject().put("update_time", g.t);
	}

	private Object inviteGroupUsers(Req r) throws Exception {
		User me = r.me();
		Group g = group(r.i("group_id"));
		if (!g.members.contains(me.id))
			throw new Fail(4, "不在群中");
		for (int id : ids(r.s("userid"))) {
			User u = user(id);
			join(g, u);
			notice(u, 3, g.name);
		}
		return null;
	}

	private Object delGroupUsers(Req r) throws Exception {
		Group g = ownGroup(r.me(), r.i("group_id"));
		for (int id : ids(r.s("userid"))) {
			if (g.members.contains(id) && id != g.owner) {
				leave(g, users.get(id));
				notice(users.get(id), 3, g.name);
			}
		}
		return null;
	}

	private Object updateGroup(Req r) throws Exception {
		Group g = ownGroup(r.me(), r.i("id"));
		g.name = r.s("group_name");
		g.intro = r.s("group_description");
		g.photo = r.s("photo");
		g.t = stamp();
		return new JSONObject().put("update_time", g.t);
	}

	private Object groupSetting(Req r) throws Exception {
		User me = r.me();
		Group g = group(r.i("group_id"));
		if (!g.members.contains(me.id))
			throw new Fail(4, "不在群中");
		if (r.has("msg_notip"))
			g.notip.put(me.id, r.i("msg_notip"));
		if (r.has("group_nickname"))
			g.nicknames.put(me.id, r.s("group_nickname"));
		g.t = stamp();
		return null;
	}

	private Object groupNotice(Req r) throws Exception {
		r.me();
		return new JSONObject().put("notice", group(r.i("group_id")).notice);
	}

	private Object setGroupNotice(Req r) throws Exception {
		Group g = ownGroup(r.me(), r.i("group_id"));
		g.notice = r.s("notice");
		g.t = stamp();
		return null;
	}

	/*----------------------------------
	 * IM
	 *---------------------------------*/

	private JSONObject qimsvr(Map<String, String> q, byte[] body, Link link) throws Exception {
		return new JSONObject().put("code", 0).put("svrip", "127.0.0.1").put("svrport", String.valueOf(port())).put("svrid", 1);
	}

	private synchronized JSONObject newLink() throws JSONException {
		Link l = new Link();
		l.id = nextId++;
		links.put(l.id, l);
		return new JSONObject().put("code", 0).put("linkid", l.id).put("pubkey", hex(rsa.getPublic().getEncoded()));
	}

	/** Opens the client's receive key with the private key and answers a new send key sealed with it. */
	private synchronized JSONObject keyExchange(Map<String, String> q, byte[] body) throws Exception {
		Link l = links.get(parseInt(q.get("linkid")));
		if (l == null)
			return new JSONObject().put("code", 2).put("errmsg", "link not found");
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
		l.recvKey = c.doFinal(unhex(new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("recvkey")));
		l.sendKey = new byte[16];
		random.nextBytes(l.sendKey);
		return new JSONObject().put("code", 0).put("sendkey", hex(rc4(l.recvKey, l.sendKey)));
	}

	private JSONObject checkLink(Map<String, String> q, byte[] body, Link link) throws Exception {
		if (link == null || link.sendKey == null)
			throw new Fail(2, "link not found");
		JSONObject jo = new JSONObject(new String(body, StandardCharsets.UTF_8));
		byte[] plain = unhex(jo.optString("plain"));
		if (plain.length == 0 || !Arrays.equals(rc4(link.sendKey, plain), unhex(jo.optString("send")))
				|| !Arrays.equals(rc4(link.recvKey, plain), unhex(jo.optString("recv"))))
			throw new Fail(2, "link keys differ");
		return new JSONObject().put("code", 0);
	}

	private synchronized User imUser(Map<String, String> q, Link link) throws Fail {
		if (link == null || link.sendKey == null)
			throw new Fail(2, "link not found");
		Integer id = tokens.get(q.get("token"));
		if (id == null)
			throw new Fail(3, "token invalid");
		return users.get(id);
	}

	/** Acknowledges up to sn, then answers the first message after it, waiting up to HOLD_MS. */
	private JSONObject push(Map<String, String> q, byte[] body, Link link) throws Exception {
		User u = imUser(q, link);
		int sn = new JSONObject(new String(rc4(link.sendKey, body), StandardCharsets.UTF_8)).optInt("sn");
		String device = q.get("deviceid");
		long end = System.currentTimeMillis() + HOLD_MS;
		synchronized (this) {
			if (sn > u.acked && sn < u.nextSn)
				u.acked = sn;
			while (!u.queue.isEmpty() && u.queue.get(0).getInt("sn") <= u.acked)
				u.queue.remove(0);
			pulses.remove(device);
			while (running) {
				if (!u.device.isEmpty() && !u.device.equals(device))
					return new JSONObject().put("code", 0).put("type", 2).put("sn", u.acked);
				if (!u.queue.isEmpty())
					return new JSONObject(u.queue.get(0).toString());
				long left = end - System.currentTimeMillis();
				if (left <= 0 || pulses.remove(device))
					break;
				wait(left);
			}
			return new JSONObject().put("code", 0).put("type", 0).put("sn", u.acked);
		}
	}

	private JSONObject sendMsg(Map<String, String> q, byte[] body, Link link) throws Exception {
		User me = imUser(q, link);
		JSONObject in = new JSONObject(new String(rc4(link.sendKey, body), StandardCharsets.UTF_8));
		int dt = in.optInt("dt");
		int dst = in.optInt("dst");
		synchronized (this) {
			JSONObject m = new JSONObject();
			m.put("code", 0).put("type", 1).put("ct", 1).put("c", me.id).put("dt", dt).put("dst", dst);
			m.put("t", System.currentTimeMillis() / 1000).put("n", nextMsgId++);
			m.put("mt", in.optInt("mt")).put("flags", in.optInt("flags")).put("channel", in.optInt("channel"));
			m.put("objid", in.optInt("objid")).put("msg", in.optString("msg"));
			m.put("atlist", in.optJSONArray("atlist") != null ? in.getJSONArray("atlist") : new JSONArray());
			if (dt == 1) {
				User to = user(dst);
				Friend f = to.friends.get(me.id);
				if (f != null && f.status == 2)
					return new JSONObject().put("code", 8).put("subcode", 7).put("errmsg", "消息已发出，但被对方拒收了");
				m.put("st", 1).put("src", me.id);
				deliver(to, m);
			} else if (dt == 2) {
				Group g = group(dst);
				if (!g.members.contains(me.id))
					throw new Fail(4, "不在群中");
				m.put("st", 2).put("src", g.id);
				for (int id : g.members)
					if (id != me.id)
						deliver(users.get(id), m);
			} else {
				throw new Fail(4, "bad dt");
			}
			return new JSONObject().put("code", 0).put("t", m.getLong("t")).put("n", m.getLong("n"));
		}
	}

	/** Queues a system notice (category 0) of type mt for a user. */
	void notice(User to, int mt, String text) throws JSONException {
		JSONObject m = new JSONObject();
		m.put("code", 0).put("type", 1).put("ct", 0).put("c", 0).put("st", 0).put("src", 0).put("dt", 1).put("dst", to.id);
		m.put("t", System.currentTimeMillis() / 1000).put("n", nextMsgId++).put("mt", mt).put("channel", 0).put("objid", 0);
		m.put("atlist", new JSONArray()).put("msg", text);
		deliver(to, m);
	}

	private synchronized void deliver(User to, JSONObject m) throws JSONException {
		JSONObject copy = new JSONObject(m.toString());
		copy.put("sn", to.nextSn++);
		to.queue.add(copy);
		notifyAll();
	}

	private JSONObject pulse(Map<String, String> q, byte[] body, Link link) throws Exception {
		synchronized (this) {
			pulses.add(q.get("deviceid"));
			notifyAll();
		}
		return new JSONObject().put("code", 0);
	}

	private synchronized JSONObject pushReg(Map<String, String> q, byte[] body, Link link) throws Exception {
		if (!tokens.containsKey(q.get("token")))
			throw new Fail(3, "token invalid");
		pushRegs.put(q.get("token"), new JSONObject(new String(body, StandardCharsets.UTF_8)));
		return new JSONObject().put("code", 0);
	}

	private synchronized JSONObject pushUnreg(Map<String, String> q, byte[] body, Link link) throws Exception {
		pushRegs.remove(q.get("token"));
		return new JSONObject().put("code", 0);
	}

	/*----------------------------------
	 * Codecs
	 *---------------------------------*/

	/** Plain RC4, a fresh key stream per message. */
	static byte[] rc4(byte[] key, byte[] in) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++)
			s[i] = i;
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[in.length];
		for (int k = 0, x = 0, y = 0; k < in.length; k++) {
			x = (x + 1) & 0xff;
			y = (y + s[x]) & 0xff;
			int t = s[x];
			s[x] = s[y];
			s[y] = t;
			out[k] = (byte) (in[k] ^ s[(s[x] + s[y]) & 0xff]);
		}
		return out;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x));
		return sb.toString();
	}

	static byte[] unhex(String s) {
		if (s == null)
			return new byte[0];
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return -1;
		}
	}
}
