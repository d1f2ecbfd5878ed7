/*
 * Stand-in for the wasHere backend (hosts api.example, app-server.example, backend.example, tags.example,
 * tags-server.example, tags-service.example), which can't be had. It serves every path the app calls,
 * whatever the host, on port 80 (http) and 443 (https, key store from
 * -Dwashere.keystore) of the address the hosts setting gives (127.0.0.1 in stubs/hosts), and keeps
 * accounts, devices, viewers, tags and alerts in memory. Mails are printed (activation links, recovered
 * passwords) and the last one per address is kept for lastMail; pushes are kept per registration id for
 * takePushes. The paths that got a password over plain http are kept for takePlainPasswords; while down is
 * set, it drops each request unanswered, as a lost connection would.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

	static class User {
		int id;
		String email, password, firstName, lastName, deviceId, registrationId, activationKey;
		boolean active;
		Set<Integer> friends = new LinkedHashSet<Integer>();
		Map<Integer, String> notifications = new LinkedHashMap<Integer, String>(); // other user's id -> action
		Map<Integer, Map<String, Object>> alerts = new LinkedHashMap<Integer, Map<String, Object>>(); // by tagId
	}

	static class Tag {
		int id, status, newMessageAlert, nextMessageId = 1;
		User owner;
		double latitude, longitude;
		String location, imagePath;
		byte[] image, thumbnail;
		List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	}

	/** A reply that ends a request early, e.g. invalidData. */
	static class Reply extends RuntimeException {
		Reply(String response) {
			super(response);
		}
	}

	static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	static final Map<Integer, Tag> tags = new LinkedHashMap<Integer, Tag>();
	static final Map<String, List<Map<String, String>>> pushes = new HashMap<String, List<Map<String, String>>>();
	static final Map<String, String> mails = new HashMap<String, String>();
	static final Set<String> plainPasswords = new LinkedHashSet<String>();
	static int nextUserId = 1, nextTagId = 1;
	static boolean started;
	public static volatile boolean down;

	public static void main(String[] args) {
		start();
	}

	/** Starts the server once per JVM; if the ports are taken, the server holding them is used. */
	public static synchronized void start() {
		if (started)
			return;
		started = true;
		try {
			// the address the hosts setting gives the app's hosts (127.0.0.1 in stubs/hosts)
			InetAddress address = InetAddress.getByName("api.example");
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			char[] password = "washere".toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("washere.keystore"))) {
				keyStore.load(in, password);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keys.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", BackendServer::handle);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
			}
			System.out.println("BackendServer: serving on " + address.getHostAddress() + " ports 80 and 443");
		} catch (BindException e) {
			System.out.println("BackendServer: ports 80/443 are taken, the server holding them is used");
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Returns and forgets the extras of the GCM messages kept for a registration id. */
	public static synchronized List<Map<String, String>> takePushes(String registrationId) {
		List<Map<String, String>> taken = pushes.remove(registrationId);
		return taken != null ? taken : new ArrayList<Map<String, String>>();
	}

	/** Returns and forgets the paths that got a password over plain http. */
	public static synchronized Set<String> takePlainPasswords() {
		Set<String> taken = new LinkedHashSet<String>(plainPasswords);
		plainPasswords.clear();
		return taken;
	}

	/** The last mail the server "sent" to an address (it prints each one). */
	public static synchronized String lastMail(String email) {
		return mails.get(email);
	}

	static void mail(String email, String text) {
		mails.put(email, text);
		System.out.println("BackendServer: mail to " + email + ": " + text);
	}

	static void handle(HttpExchange exchange) throws IOException {
		if (down) {
			exchange.close();
			return;
		}
		String path = exchange.getRequestURI().getPath().substring(1);
		Object out;
		try {
			Map<String, String> p = exchange.getRequestMethod().equals("GET")
					? form(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, true)
					: form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1),
							StandardCharsets.ISO_8859_1, false);
			if (p.containsKey("password") && !(exchange instanceof HttpsExchange))
				synchronized (BackendServer.class) {
					plainPasswords.add(path);
				}
			out = answer(path, p);
		} catch (Reply r) {
			out = obj("response", r.getMessage());
		} catch (RuntimeException e) { // a missing or malformed parameter
			System.out.println("BackendServer: /" + path + ": " + e);
			out = obj("response", "invalidData");
		}
		System.out.println("BackendServer: " + exchange.getRequestMethod() + " /" + path
				+ (out instanceof Map ? " -> " + ((Map<?, ?>) out).get("response") : ""));
		byte[] body = out instanceof byte[] ? (byte[]) out
				: (out instanceof Map ? json(obj("result", out)) : out != null ? (String) out : "Not found")
						.getBytes(StandardCharsets.US_ASCII);
		exchange.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/jpeg"
				: out instanceof Map ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(out != null ? 200 : 404, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	/** The reply to one request: a JSON result (Map), image bytes, a text, or null (not found). */
	static synchronized Object answer(String path, Map<String, String> p) {
		Map<String, Object> r = obj("response", "success");
		User u, f;
		Tag t;
		List<Object> list = new ArrayList<Object>(), list2 = new ArrayList<Object>();
		switch (path) {
		case "signUp":
			u = byEmail(p.get("email"));
			if (u != null)
				return obj("response", u.active ? "alreadyPresent" : "inActive");
			u = new User();
			u.email = need(p, "email");
			u.password = need(p, "password");
			u.firstName = need(p, "firstName");
			u.lastName = need(p, "lastName");
			u.id = nextUserId++;
			users.put(u.id, u);
			mailActivation(u);
			return r;
		case "activate": // the link of the activation mail
			for (User a : users.values())
				if (a.activationKey != null && a.activationKey.equals(p.get("key"))) {
					a.active = true;
					a.activationKey = null;
					return "Your wasHere account " + a.email + " is activated.";
				}
			return null;
		case "login":
			u = byEmail(p.get("email"));
			if (u == null || !u.password.equals(p.get("password")))
				return obj("response", "invalidData");
			if (!u.active)
				return obj("response", "inActive");
			u.deviceId = need(p, "deviceId");
			r.put("firstName", u.firstName);
			r.put("lastName", u.lastName);
			r.put("userId", u.id);
			return r;
		case "recoverPassword":
			u = known(byEmail(p.get("email")));
			mail(u.email, "your wasHere password is " + u.password);
			return r;
		case "resendActivation":
			u = known(byEmail(p.get("email")));
			if (u.active)
				return obj("response", "alreadyActivated");
			mailActivation(u);
			return r;
		case "changePassword":
			auth(p).password = need(p, "newPassword");
			return r;
		case "deleteAccount":
			u = auth(p);
			users.remove(u.id);
			for (Iterator<Tag> i = tags.values().iterator(); i.hasNext();)
				if (i.next().owner == u)
					i.remove();
			for (User o : users.values()) {
				o.friends.remove(u.id);
				o.notifications.remove(u.id);
				o.alerts.keySet().retainAll(tags.keySet());
			}
			return r;
		case "registerDevice":
			auth(p).registrationId = need(p, "registrationId");
			return r;
		case "getList":
			u = auth(p);
			for (Map.Entry<Integer, String> n : u.notifications.entrySet()) {
				Map<String, Object> c = contact(users.get(n.getKey()));
				c.put("action", n.getValue());
				list.add(c);
			}
			for (int id : u.friends)
				list2.add(contact(users.get(id)));
			r.put("notification", list);
			r.put("friendList", list2);
			return r;
		case "searchUser":
		case "search": // page counter (from 1) of fetchSize users whose email or name holds content, and their count
			auth(p);
			String content = need(p, "content").toLowerCase();
			int size = Integer.parseInt(p.get("fetchSize")), from = (Integer.parseInt(p.get("counter")) - 1) * size;
			for (User o : users.values())
				if (o.active && (o.email + " " + o.firstName + " " + o.lastName).toLowerCase().contains(content))
					list.add(contact(o));
			r.put("filterCount", list.size());
			r.put("searchArray", list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
			return r;
		case "sendFriendRequest":
			u = auth(p);
			f = user(p.get("friendId"));
			u.notifications.put(f.id, "friendRequestSent");
			f.notifications.put(u.id, "friendRequestReceived");
			Map<String, Object> sender = contact(u);
			sender.put("action", "friendRequestReceived");
			push(f, "friendRequestReceived", need(p, "name"), sender);
			return r;
		case "addFriend": // accepts the request friendId sent
			u = auth(p);
			f = user(p.get("friendId"));
			if (!u.notifications.remove(f.id, "friendRequestReceived"))
				return obj("response", "invalidData");
			u.friends.add(f.id);
			f.friends.add(u.id);
			f.notifications.put(u.id, "friendRequestAccepted");
			return r;
		case "removeFriend":
			u = auth(p);
			f = user(p.get("friendId"));
			if (!u.friends.remove(f.id))
				return obj("response", "invalidData");
			f.friends.remove(u.id);
			f.notifications.put(u.id, "friendDeleted");
			return r;
		case "deleteNotification":
			u = auth(p);
			if (!u.notifications.remove(Integer.valueOf(p.get("friendId")), p.get("notificationAction")))
				return obj("response", "invalidData");
			return r;
		case "createTag":
			u = auth(p);
			t = new Tag();
			t.owner = u;
			t.latitude = Double.parseDouble(p.get("latitude"));
			t.longitude = Double.parseDouble(p.get("longitude"));
			t.status = Integer.parseInt(p.get("tagStatus"));
			t.location = need(p, "tagLocation");
			t.image = Base64.getMimeDecoder().decode(need(p, "image"));
			t.thumbnail = p.get("thumbnailImage") == null || p.get("thumbnailImage").isEmpty() ? t.image
					: Base64.getMimeDecoder().decode(p.get("thumbnailImage"));
			for (String id : need(p, "alertUser").replaceAll("[\\[\\]\\s]", "").split(","))
				if (!id.isEmpty() && users.containsKey(Integer.valueOf(id)))
					list.add(users.get(Integer.valueOf(id)));
			t.id = nextTagId++;
			t.imagePath = "img_" + t.id + ".jpg";
			t.messages.add(obj("messageId", 0, "userId", u.id, "firstName", u.firstName, "tagMessage",
					need(p, "tagMessage")));
			tags.put(t.id, t);
			String name = u.firstName + " " + u.lastName;
			for (Object o : list) {
				Map<String, Object> alert = obj("tagId", t.id, "readFlag", 0, "userName", name, "location", t.location,
						"date", System.currentTimeMillis());
				((User) o).alerts.put(t.id, alert);
				push((User) o, "alertReceived", name, alert);
			}
			return r;
		case "getTagList": // the caller's own tags
			u = auth(p);
			for (Tag x : tags.values())
				if (x.owner == u)
					(x.status == 0 ? list : list2).add(obj("tagId", x.id, "imagePath", x.imagePath,
							"newMessageAlert", x.newMessageAlert));
			r.put("publicTagList", list);
			r.put("privateTagList", list2);
			return r;
		case "getTagDetail":
			t = tag(auth(p), p);
			if (!t.imagePath.equals(p.get("imagePath")))
				return obj("response", "invalidData");
			r.put("image", Base64.getEncoder().encodeToString(t.image));
			r.put("tagLocation", t.location);
			r.put("userId", t.owner.id);
			r.put("tagMessages", t.messages);
			return r;
		case "updateTagMessage":
			u = auth(p);
			t = tag(u, p);
			Map<String, Object> message = obj("messageId", t.nextMessageId, "userId", u.id, "firstName",
					need(p, "firstName"), "tagMessage", need(p, "tagMessage"));
			t.nextMessageId++;
			t.messages.add(message);
			if (t.owner != u)
				t.newMessageAlert = 1;
			r.put("tagObject", message);
			return r;
		case "deleteTagMessage":
			t = ownTag(auth(p), p);
			Integer messageId = Integer.valueOf(p.get("messageId"));
			if (!t.messages.removeIf(m -> m.get("messageId").equals(messageId)))
				return obj("response", "invalidData");
			return r;
		case "deleteTag":
			t = ownTag(auth(p), p);
			if (!t.imagePath.equals(p.get("imagePath")))
				return obj("response", "invalidData");
			tags.remove(t.id);
			for (User o : users.values())
				o.alerts.remove(t.id);
			return r;
		case "resetNewMessageFlag":
			ownTag(auth(p), p).newMessageAlert = 0;
			return r;
		case "searchTag": // tags within radius km: public ones (tagStatus 0), or the caller's and friends' private ones
			u = auth(p);
			double latitude = Double.parseDouble(p.get("latitude")), longitude = Double.parseDouble(p.get("longitude"));
			double radius = Double.parseDouble(p.get("radius"));
			boolean publicTags = Integer.parseInt(p.get("tagStatus")) == 0;
			for (Tag x : tags.values())
				if ((publicTags ? x.status == 0 : x.status != 0 && (x.owner == u || u.friends.contains(x.owner.id)))
						&& km(latitude, longitude, x.latitude, x.longitude) <= radius)
					list.add(obj("tagId", x.id, "firstName", x.owner.firstName, "latitude", x.latitude, "longitude",
							x.longitude, "thumbnailImage", Base64.getEncoder().encodeToString(x.thumbnail),
							"messageStatus", x.messages.size() > 1 ? 1 : 0, "imagePath", x.imagePath));
			r.put("tagCount", list.size());
			r.put("coordinate", list);
			return r;
		case "getThumbnailImage": // the image loader sends the credentials partly unencoded: the path names the tag
			t = tags.get(Integer.valueOf(p.get("tagId")));
			return t != null && t.imagePath.equals(p.get("imagePath")) ? t.thumbnail : null;
		case "getAlert":
			r.put("alertList", new ArrayList<Object>(auth(p).alerts.values()));
			return r;
		case "readAlert":
			u = auth(p);
			known(u.alerts.get(Integer.valueOf(p.get("tagId")))).put("readFlag", 1);
			return r;
		case "deleteAlertTag":
			u = auth(p);
			known(u.alerts.remove(Integer.valueOf(p.get("tagId"))));
			return r;
		default:
			return null;
		}
	}

	/** The caller named by email and password (and userId when sent), on the device of its last login. */
	static User auth(Map<String, String> p) {
		User u = byEmail(p.get("email"));
		if (u == null || !u.password.equals(p.get("password"))
				|| p.containsKey("userId") && u.id != Integer.parseInt(p.get("userId")))
			throw new Reply("invalidData");
		if (u.deviceId == null || !u.deviceId.equals(p.get("deviceId")))
			throw new Reply("deviceIdMisMatch");
		return u;
	}

	static User byEmail(String email) {
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email))
				return u;
		return null;
	}

	static User user(String id) {
		return known(users.get(Integer.valueOf(id)));
	}

	/** The tag named by tagId if u may see it: its own, a public one, or a friend's private one. */
	static Tag tag(User u, Map<String, String> p) {
		Tag t = known(tags.get(Integer.valueOf(p.get("tagId"))));
		if (t.status != 0 && t.owner != u && !u.friends.contains(t.owner.id))
			throw new Reply("invalidData");
		return t;
	}

	static Tag ownTag(User u, Map<String, String> p) {
		Tag t = tag(u, p);
		if (t.owner != u)
			throw new Reply("invalidData");
		return t;
	}

	static <T> T known(T found) {
		if (found == null)
			throw new Reply("invalidData");
		return found;
	}

	static String need(Map<String, String> p, String name) {
		return known(p.get(name));
	}

	static void mailActivation(User u) {
		if (u.activationKey == null)
			u.activationKey = UUID.randomUUID().toString();
		mail(u.email, "activate your wasHere account at http://api.example/activate?key=" + u.activationKey);
	}

	static Map<String, Object> contact(User u) {
		return obj("userId", u.id, "email", u.email, "firstName", u.firstName, "lastName", u.lastName);
	}

	/** Keeps the GCM message GCMIntentService parses: type`sender name`JSON`target user id. */
	static void push(User to, String type, String senderName, Map<String, Object> json) {
		if (to.registrationId == null)
			return;
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("Message", type + "`" + senderName + "`" + json(json) + "`" + to.id);
		pushes.computeIfAbsent(to.registrationId, k -> new ArrayList<Map<String, String>>()).add(extras);
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a));
	}

	/** Form fields; the app leaves some values of its GET queries unencoded, so there '+' stays '+'. */
	static Map<String, String> form(String s, Charset charset, boolean query) {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : s == null ? new String[0] : s.split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(query ? kv[0].replace("+", "%2B") : kv[0], charset),
					kv.length < 2 ? "" : URLDecoder.decode(query ? kv[1].replace("+", "%2B") : kv[1], charset));
		}
		return p;
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	/** ASCII-only JSON of maps, lists, numbers and strings. */
	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof List) {
			for (Object e : (List<?>) o)
				b.append(b.length() == 0 ? "[" : ",").append(json(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		if (o instanceof Number)
			return o.toString();
		b.append('"');
		for (char c : ((String) o).toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 || c > 126 ? String.format("\\u%04x", (int) c) : "" + c);
		return b.append('"').toString();
	}
}
