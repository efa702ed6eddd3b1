/*
 * STAND-IN: a small replacement for the X3 web server that the XDT Syracuse connector talks to
 * (025/026 XdtSyracuseConnector and X3HttpClient). It is not that server: it keeps users,
 * endpoints, source files and locks in memory and computes its answers from the requests, for
 * tests and manual runs on this machine. Written from the connector's calls only.
 */
package com.zenvonor.x3.stub.webserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in web server: Basic login with a session cookie, studio registration, endpoint queries,
 * studio sessions and their list, remote calls of the helper programs (file get / put / lock, compile,
 * evaluate) and the file operations.
 */
public class CWebServerStub {

	private static final String JSON = "application/json; vnd.sage=syracuse; charset=utf-8";
	private static final Pattern SESSION_PATH = Pattern.compile("/trans/([^/]+)/([^/]+)/([^/]+)/\\$(?:studio|sessions)(?:\\('([\\w\\-]+)'\\))?(/.*)?");
	private static final Pattern WHERE = Pattern.compile("(\\w+) eq '([^']*)'");

	private final ObjectMapper mapper = new ObjectMapper();
	private final ServerSocket server;
	private final ExecutorService workers = Executors.newCachedThreadPool();
	/** login -> password */
	private final Map<String, String> users = new ConcurrentHashMap<String, String>();
	/** dataset -> X3 server folder */
	private final Map<String, String> endpoints = new LinkedHashMap<String, String>();
	/** cookie value -> login */
	private final Map<String, String> cookies = new ConcurrentHashMap<String, String>();
	/** studio session id -> login, dataset */
	private final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();
	/** "FOLDER/DIR/NAME.EXT" (upper case) -> content */
	private final Map<String, String> files = new ConcurrentHashMap<String, String>();
	/** "FOLDER/DIR/NAME.EXT" (upper case) -> time of its last write, in seconds */
	private final Map<String, Long> times = new ConcurrentHashMap<String, Long>();
	private final String engineVersion;
	/** the helper programs' functions, on the files above */
	private final CRemoteFunctions functions;

	/**
	 * @param port port on the loopback address, 0 for any free one
	 * @param engineVersion engine version given to the clients
	 * @throws IOException if the port cannot be bound
	 */
	public CWebServerStub(int port, String engineVersion) throws IOException {
		this.engineVersion = engineVersion;
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.functions = new CRemoteFunctions(engineVersion) {
			@Override
			protected String read(String folder, String dir, String name, String ext) {
				return getFile(folder, dir, name, ext);
			}

			@Override
			protected void write(String folder, String dir, String name, String ext, String content) {
				putFile(folder, dir, name, ext, content);
			}

			@Override
			protected void delete(String folder, String dir, String name, String ext) {
				remove(key(folder, dir, name, ext));
			}
		};
	}

	public CWebServerStub addUser(String login, String password) {
		this.users.put(login.toLowerCase(), password);
		return this;
	}

	public synchronized CWebServerStub addEndpoint(String dataset, String folder) {
		this.endpoints.put(dataset, folder);
		return this;
	}

	public CWebServerStub putFile(String folder, String dir, String name, String ext, String content) {
		write(key(folder, dir, name, ext), content);
		return this;
	}

	private void write(String key, String content) {
		this.files.put(key, content);
		this.times.put(key, System.currentTimeMillis() / 1000);
	}

	private void remove(String key) {
		this.times.remove(key);
		this.files.remove(key);
	}

	public String getFile(String folder, String dir, String name, String ext) {
		return this.files.get(key(folder, dir, name, ext));
	}

	public void start() {
		this.workers.execute(() -> {
			while (!this.server.isClosed()) {
				try {
					Socket socket = this.server.accept();
					this.workers.execute(() -> serve(socket));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	public void stop() {
		try {
			this.server.close();
		} catch (IOException e) {
			// already closed
		}
		this.workers.shutdownNow();
	}

	public int getPort() {
		return this.server.getLocalPort();
	}

	/** Answer the requests of one connection (kept alive) until the client closes it */
	private void serve(Socket socket) {
		try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
			CHttpExchange ex;
			while ((ex = CHttpExchange.read(in)) != null) {
				handle(ex, out);
			}
		} catch (IOException e) {
			// connection dropped
		}
	}

	private static String key(String folder, String dir, String name, String ext) {
		return (folder + "/" + dir + "/" + name + "." + ext).toUpperCase();
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(CHttpExchange ex, OutputStream out) throws IOException {
		try {
			String path = URLDecoder.decode(ex.uri.getRawPath(), StandardCharsets.UTF_8);
			Map<String, String> query = query(ex.uri.getRawQuery());
			String user = authenticate(ex);
			if (user == null) {
				ex.addResponseHeader("WWW-Authenticate", "Basic realm=\"stand-in\"");
				send(ex, out, 401, diagnosis("error", "Authentication required"));
				return;
			}
			String method = ex.method;
			if (path.equals("/sdata/syracuse")) {
				send(ex, out, 200, this.mapper.createObjectNode().put("$url", path));
			} else if (path.endsWith("/endPoints")) {
				send(ex, out, 200, endpointList(query.get("where")));
			} else if (path.endsWith("/sessionInfos")) {
				send(ex, out, 200, sessionList(query.get("where")));
			} else if (path.endsWith("/localePreferences")) {
				ObjectNode res = this.mapper.createObjectNode();
				res.putArray("$resources").addObject().put("code", "en-US").put("description", "English (United States)");
				send(ex, out, 200, res);
			} else if (path.equals("/studio/$register") && method.equals("POST")) {
				send(ex, out, 200, this.mapper.createObjectNode().put("$version", 2).put("$longPollingMillis", 30000));
			} else if (path.startsWith("/studio/") && path.endsWith("/$operation")) {
				send(ex, out, 200, operation(this.mapper.readTree(ex.body), user));
			} else {
				Matcher m = SESSION_PATH.matcher(path);
				if (m.matches()) {
					session(ex, out, m, user, method);
				} else {
					send(ex, out, 404, diagnosis("error", "No resource at " + path));
				}
			}
		} catch (RuntimeException e) {
			send(ex, out, 500, diagnosis("error", String.valueOf(e)));
		}
	}

	/**
	 * Basic credentials open a session cookie "syracuse.sid.PORT"; later requests bring the cookie.
	 * @return the login, or null when neither is valid
	 */
	private String authenticate(CHttpExchange ex) {
		String cookieName = "syracuse.sid." + getPort();
		String auth = ex.header("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			// a sign-on: the credentials decide, whatever cookie comes along
			String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			String login = up[0].toLowerCase();
			if (up.length == 2 && up[1].equals(this.users.get(login))) {
				String sid = UUID.randomUUID().toString();
				this.cookies.put(sid, login);
				ex.addResponseHeader("Set-Cookie", cookieName + "=" + sid + "; Path=/; HttpOnly");
				return login;
			}
			return null;
		}
		for (String header : ex.headers.getOrDefault("cookie", List.of())) {
			for (String c : header.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(cookieName) && this.cookies.containsKey(kv[1])) {
					return this.cookies.get(kv[1]);
				}
			}
		}
		return null;
	}

	private synchronized ObjectNode endpointList(String where) {
		List<ObjectNode> all = new ArrayList<ObjectNode>();
		for (Map.Entry<String, String> e : this.endpoints.entrySet()) {
			all.add(this.mapper.createObjectNode().put("$uuid", UUID.nameUUIDFromBytes(e.getKey().getBytes(StandardCharsets.UTF_8)).toString())
					.put("application", "x3").put("contract", "erp").put("dataset", e.getKey()).put("protocol", "x3")
					.put("x3ServerFolder", e.getValue()).put("useEtna", true));
		}
		return resources(all, where);
	}

	/** The studio sessions held: their id, user and dataset, and this server's name */
	private ObjectNode sessionList(String where) {
		List<ObjectNode> all = new ArrayList<ObjectNode>();
		this.sessions.forEach((id, s) -> all.add(this.mapper.createObjectNode().put("sid", id).put("userName", s[0]).put("dataset", s[1])
				.put("serverName", this.server.getInetAddress().getHostName())));
		return resources(all, where);
	}

	/** @return the resources that have each value "name eq 'value'" of the where clause */
	private ObjectNode resources(List<ObjectNode> all, String where) {
		Map<String, String> filter = new LinkedHashMap<String, String>();
		if (where != null) {
			Matcher m = WHERE.matcher(where);
			while (m.find()) {
				filter.put(m.group(1), m.group(2));
			}
		}
		ObjectNode res = this.mapper.createObjectNode();
		ArrayNode list = res.putArray("$resources");
		for (ObjectNode r : all) {
			boolean keep = true;
			for (Map.Entry<String, String> f : filter.entrySet()) {
				keep &= r.has(f.getKey()) && r.get(f.getKey()).asText().equals(f.getValue());
			}
			if (keep) {
				list.add(r);
			}
		}
		return res;
	}

	private void session(CHttpExchange ex, OutputStream out, Matcher m, String user, String method) throws IOException {
		String dataset = m.group(3);
		String csid = m.group(4);
		String rest = m.group(5);
		String folder;
		synchronized (this) {
			folder = this.endpoints.get(dataset);
		}
		if (folder == null) {
			send(ex, out, 404, diagnosis("error", "Unknown endpoint " + dataset));
		} else if (csid == null && method.equals("POST")) {
			String id = UUID.randomUUID().toString();
			this.sessions.put(id, new String[] { user, dataset });
			ex.addResponseHeader("Location", "/trans/" + m.group(1) + "/" + m.group(2) + "/" + dataset + "/$studio('" + id + "')");
			send(ex, out, 200, this.mapper.createObjectNode().put("$uuid", id));
		} else if (csid == null || !this.sessions.containsKey(csid) || !user.equals(this.sessions.get(csid)[0])) {
			send(ex, out, 404, diagnosis("error", "No session " + csid));
		} else if (method.equals("DELETE") && rest == null) {
			this.sessions.remove(csid);
			send(ex, out, 200, this.mapper.createObjectNode());
		} else if (method.equals("PUT") && "/requestSvc".equals(rest)) {
			send(ex, out, 200, remoteCall(this.mapper.readTree(ex.body), folder, user));
		} else {
			send(ex, out, 404, diagnosis("error", "No service " + rest));
		}
	}

	// ------------------------------------------------------------------ remote calls

	/**
	 * A call of a helper program: std[0].json.spgm names "PROGRAM.FUNCTION" (or PROGRAM:FUNCTION) and params hold the
	 * values. The answer is sap.rpc.json: return.resu, and result.errn/errm on error.
	 */
	private ObjectNode remoteCall(JsonNode action, String folder, String user) {
		JsonNode call = action.path("param").path("std").path(0).path("json");
		String spgm = call.path("spgm").asText();
		List<String> args = new ArrayList<String>();
		for (JsonNode p : call.path("params")) {
			args.add(p.path("resu").path(0).asText(""));
		}
		ObjectNode res = this.mapper.createObjectNode();
		ObjectNode json = res.putObject("sap").putObject("rpc").putObject("json");
		try {
			json.putObject("return").put("resu", this.functions.call(spgm, args, folder, user));
		} catch (IllegalArgumentException e) {
			json.putObject("result").put("errn", 20).put("errm", e.getMessage()).put("errp", spgm).put("errl", 0);
		}
		return res;
	}

	// ------------------------------------------------------------------ file operations

	private ObjectNode operation(JsonNode op, String user) {
		String name = op.path("$operation").asText();
		JsonNode data = op.path("$data");
		ObjectNode res = this.mapper.createObjectNode();
		String path = data.path("folder").asText("") + "/" + data.path("path").asText("");
		switch (name) {
		case "getEngineVersion":
			return res.put("$result", this.engineVersion);
		case "readFile": {
			String content = getFile(data.path("folder").asText(), data.path("directory").asText(),
					data.path("filename").asText(), data.path("extension").asText());
			return content == null ? res : res.put("$result", content);
		}
		case "fileExist":
			return res.put("$result", this.files.containsKey(path.toUpperCase()));
		case "getFileStamp": {
			Long time = this.times.get(data.path("path").asText().toUpperCase());
			return time == null ? res : res.put("$result", String.valueOf(time));
		}
		case "getFileSize": {
			String content = this.files.get(data.path("path").asText().toUpperCase());
			return res.put("$result", content == null ? 0 : content.getBytes(StandardCharsets.UTF_8).length);
		}
		case "writeFile":
			write(data.path("path").asText().toUpperCase(), data.path("content").asText());
			return res.put("$result", "");
		case "deleteFile":
			remove((data.has("folder") ? path : data.path("path").asText()).toUpperCase());
			return res.put("$result", "");
		case "update": {
			String holder = this.functions.lockHolder(data.path("folder").asText(), "TRT", data.path("filename").asText(), "src");
			if (holder != null && !user.equalsIgnoreCase(holder)) {
				return res.put("$result", false);
			}
			putFile(data.path("folder").asText(), "TRT", data.path("filename").asText(), "src", data.path("content").asText());
			return res.put("$result", true);
		}
		case "getFileList": {
			String prefix = (data.path("folder").asText() + "/" + data.path("directory").asText() + "/").toUpperCase();
			String suffix = ("." + data.path("extension").asText()).toUpperCase();
			ArrayNode list = res.putArray("$result");
			this.files.keySet().stream().filter(k -> k.startsWith(prefix) && k.endsWith(suffix)).sorted()
					.forEach(k -> list.add(k.substring(prefix.length(), k.length() - suffix.length())));
			return res;
		}
		default:
			throw new IllegalStateException("Unknown operation " + name);
		}
	}

	// ------------------------------------------------------------------ helpers

	private ObjectNode diagnosis(String severity, String message) {
		ObjectNode res = this.mapper.createObjectNode();
		res.putArray("$diagnoses").addObject().put("$severity", severity).put("$message", message);
		return res;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}


	private void send(CHttpExchange ex, OutputStream out, int status, JsonNode json) throws IOException {
		ex.addResponseHeader("Content-Type", JSON);
		ex.send(out, status, this.mapper.writeValueAsBytes(json));
	}

	/**
	 * Start command: CWebServerStub [port] [login:password] [dataset:folder] [sources dir]. The
	 * sources dir holds FOLDER/DIR/NAME.EXT files loaded at start.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8124;
		String[] user = (args.length > 1 ? args[1] : "admin:admin").split(":", 2);
		String[] ep = (args.length > 2 ? args[2] : "SEED:SEED").split(":", 2);
		CWebServerStub stub = new CWebServerStub(port, "7.0.0").addUser(user[0], user[1]).addEndpoint(ep[0], ep[1]);
		if (args.length > 3) {
			Path root = Paths.get(args[3]);
			try (Stream<Path> walk = Files.walk(root)) {
				for (Path p : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
					Path rel = root.relativize(p);
					if (rel.getNameCount() == 3) {
						String file = rel.getName(2).toString();
						int dot = file.lastIndexOf('.');
						stub.putFile(rel.getName(0).toString(), rel.getName(1).toString(), file.substring(0, Math.max(dot, 0)),
								file.substring(dot + 1), Files.readString(p));
					}
				}
			}
		}
		stub.start();
		System.out.println("Stand-in web server on http://127.0.0.1:" + stub.getPort());
	}
}
