/*
 * Stand-in for the update/statistics server of com.galtenor.kxqp.sdk (the host behind
 * GameUtilBuild.getOpenUrl/getDoMainUrl and the spare domains "sdk.<domain>").
 * Plain JDK HttpServer on 127.0.0.1 (ephemeral port), in-memory state:
 * - /chksdkupdate.php answers an <info/> for each package it holds whose version differs from the
 *   one the client sends (compver for "zip", mainver for "main"), MD5 computed from the file;
 *   it serves only Host 127.0.0.1/localhost or sdk.<a domain it lists> (a client that reaches
 *   it by a spare domain does so through it as HTTP proxy, since no name resolves here).
 * - /sdkdomain.php answers <dlist dmname="..."/> for each domain it lists.
 * - /sdkstatistics.php records each report's action and Base64-decoded data.
 * - /files/<name> serves the package files, with Range support.
 * start() also sets the system property galtenor.server, which GameUtilBuild reads.
 */
package com.galtenor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GaltenorServer {
	private static GaltenorServer instance;

	/** One package: type -> file. */
	static final class Pkg {
		final String type, version, name;
		final boolean force;
		final byte[] data;

		Pkg(String type, String version, boolean force, byte[] data) {
			this.type = type;
			this.version = version;
			this.force = force;
			this.data = data;
			this.name = type + "-" + version + ".zip";
		}
	}

	private HttpServer http;
	private final Map<String, Pkg> packages = new LinkedHashMap<>();
	/** Domains the domain list answers. */
	public final List<String> domains = new ArrayList<>();
	/** Query parameters of each chksdkupdate.php request, with "host" added. */
	public final List<Map<String, String>> updateQueries = new ArrayList<>();
	/** Query parameters of each sdkdomain.php request. */
	public final List<Map<String, String>> domainQueries = new ArrayList<>();
	/** Each report received: {action, decoded data}. */
	public final List<String[]> reports = new ArrayList<>();
	/** The Range header of each file request ("" when none). */
	public final List<String> fileRanges = new ArrayList<>();

	/** Starts the server once per class loader and points galtenor.server at it. */
	public static synchronized GaltenorServer start() throws IOException {
		if (instance == null) {
			instance = new GaltenorServer();
			instance.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			instance.http.createContext("/chksdkupdate.php", instance::update);
			instance.http.createContext("/sdkdomain.php", instance::domainList);
			instance.http.createContext("/sdkstatistics.php", instance::statistics);
			instance.http.createContext("/files/", instance::file);
			instance.http.start();
		}
		System.setProperty("galtenor.server", instance.url());
		return instance;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public synchronized void reset() {
		packages.clear();
		domains.clear();
		updateQueries.clear();
		domainQueries.clear();
		reports.clear();
		fileRanges.clear();
	}

	public synchronized void addPackage(String type, String version, boolean force, byte[] data) {
		packages.put(type, new Pkg(type, version, force, data));
	}

	public static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new LinkedHashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.getRequestBody().readAllBytes();
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized void update(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceAll(":\\d+$", "");
		Map<String, String> q = query(ex);
		q.put("host", host);
		updateQueries.add(q);
		if (!host.equals("127.0.0.1") && !host.equals("localhost") && !(host.startsWith("sdk.") && domains.contains(host.substring(4)))) {
			reply(ex, 404, "unknown host".getBytes("UTF-8"));
			return;
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><update>");
		for (Pkg p : packages.values()) {
			String have = p.type.equals("zip") ? q.get("compver") : p.type.equals("main") ? q.get("mainver") : null;
			if (!p.version.equals(have)) {
				sb.append("<info tp=\"").append(p.type).append("\" flag=\"").append(p.force ? 1 : 0)
						.append("\" source=\"").append(url()).append("/files/").append(p.name)
						.append("\" vcode=\"").append(p.version).append("\" vsize=\"").append(p.data.length)
						.append("\" vmd5=\"").append(md5(p.data)).append("\"/>");
			}
		}
		reply(ex, 200, sb.append("</update>").toString().getBytes("UTF-8"));
	}

	private synchronized void domainList(HttpExchange ex) throws IOException {
		domainQueries.add(query(ex));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><dlists>");
		for (String d : domains) {
			sb.append("<dlist dmname=\"").append(d).append("\"/>");
		}
		reply(ex, 200, sb.append("</dlists>").toString().getBytes("UTF-8"));
	}

	private synchronized void statistics(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String data = q.get("data");
		reports.add(new String[] { q.get("action"), data == null ? null : new String(Base64.getMimeDecoder().decode(data), "UTF-8") });
		reply(ex, 200, "ok".getBytes("UTF-8"));
	}

	private void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		String range = ex.getRequestHeaders().getFirst("Range");
		Pkg pkg = null;
		synchronized (this) {
			fileRanges.add(range == null ? "" : range);
			for (Pkg p : packages.values()) {
				if (p.name.equals(name)) {
					pkg = p;
				}
			}
		}
		if (pkg == null) {
			reply(ex, 404, new byte[0]);
			return;
		}
		int from = 0;
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Integer.parseInt(range.substring(6, range.length() - 1));
		}
		if (from > 0 && from < pkg.data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (pkg.data.length - 1) + "/" + pkg.data.length);
			byte[] part = new byte[pkg.data.length - from];
			System.arraycopy(pkg.data, from, part, 0, part.length);
			reply(ex, 206, part);
		} else if (from > 0) {
			reply(ex, 416, new byte[0]);
		} else {
			reply(ex, 200, pkg.data);
		}
	}
}
