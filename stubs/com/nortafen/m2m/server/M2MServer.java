/*
 * Stand-in for the M2M SDK's server (the ad and proximity service). A small JSON-over-HTTP
 * server on loopback that keeps what it receives: publisher inits, the check-in opportunities
 * it holds, check-ins and client-ready impressions. Point the SDK at it with the "host"
 * default-SharedPreferences setting = host().
 */
package com.nortafen.m2m.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class M2MServer {
	public final List<JSONObject> inits = new CopyOnWriteArrayList<>();
	public final Map<String, JSONObject> opportunities = new ConcurrentHashMap<>();
	public final List<JSONObject> checkins = new CopyOnWriteArrayList<>();
	public final List<JSONObject> clientReady = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public M2MServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The value for the SDK's "host" setting. */
	public String host() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public void addOpportunity(String id, String name) throws Exception {
		opportunities.put(id, new JSONObject().put("id", id).put("name", name));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		JSONObject answer = new JSONObject();
		try {
			JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			switch (ex.getRequestURI().getPath()) {
				case "/publisher/init":
					inits.add(body);
					answer.put("status", "ok");
					break;
				case "/opportunities":
					answer.put("opportunities", new JSONArray(opportunities.values()));
					break;
				case "/checkin":
					JSONObject opp = opportunities.get(body.optString("opportunity_id"));
					if (opp == null) {
						status = 404;
						answer.put("code", -20).put("message", "Unknown opportunity " + body.optString("opportunity_id"));
					} else {
						checkins.add(body);
						answer.put("checked_in", opp).put("checkins", checkins.size());
					}
					break;
				case "/client-ready":
					clientReady.add(body);
					answer.put("status", "ok");
					break;
				default:
					status = 404;
					answer.put("code", -404).put("message", "No such path");
			}
		} catch (Exception e) {
			status = 400;
			answer = new JSONObject(Map.of("code", -400, "message", String.valueOf(e)));
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
