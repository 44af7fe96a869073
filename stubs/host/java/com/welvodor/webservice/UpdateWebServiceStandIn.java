package com.welvodor.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the update web service (http://update.example/Service.asmx/...): an HTTP server on
 * 127.0.0.1 that answers in ASMX's plain XML. GetLastestVersionForAndroid gives the version it is
 * given, GetNoticeList the notices it is given, RegisterUser (a form with id, mobile, sn) keeps what
 * it was sent and answers naming the ID.
 */
public class UpdateWebServiceStandIn {

	private static final String NS = " xmlns=\"http://tempuri.org/\"";

	public volatile int version;
	/** Notices as { title, date, content }. */
	public final List<String[]> notices = new CopyOnWriteArrayList<>();
	/** Each RegisterUser form, field name to value. */
	public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public UpdateWebServiceStandIn(int version) throws IOException {
		this.version = version;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/Service.asmx/", this::handle);
		server.start();
	}

	/** Scheme, host and port, e.g. http://127.0.0.1:8123 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body;
		switch (exchange.getRequestURI().getPath().replaceFirst(".*/", "")) {
		case "GetLastestVersionForAndroid":
			body = "<int" + NS + ">" + version + "</int>";
			break;
		case "GetNoticeList":
			StringBuilder list = new StringBuilder("<ArrayOfNotice" + NS + ">");
			for (String[] n : notices)
				list.append("<Notice><Title>").append(esc(n[0])).append("</Title><Date>").append(esc(n[1]))
						.append("</Date><Content>").append(esc(n[2])).append("</Content></Notice>");
			body = list.append("</ArrayOfNotice>").toString();
			break;
		case "RegisterUser":
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
			registrations.add(form);
			body = "<string" + NS + ">" + esc(form.get("id")) + " 님, 등록되었습니다.</string>";
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body).getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String esc(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
