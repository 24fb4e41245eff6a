/*
 * Stand-in for the metro company's real-time server (host easygo.krtco.com.tw), which can't be
 * reached from here. On port 80 of the address that the hosts file (-Djdk.net.hosts.file=stubs/hosts)
 * gives that host it answers /api/JSONGet.ashx/?sid=<company id>&infotype=mrt|bus|parking with
 *   {"MRT":[{descr,arrival,next_arrival}]}, {"BUS":[{route,kmrt_exit,expected_time,descr}]} or
 *   {"PARKING":[{name,type,total_spaces,remain_spaces,price,N,E}]}
 * from the data file <data folder>/<company id>.txt, one line a train, bus or lot:
 *   mrt|<destination>|<headway minutes, or - for a direct train>|<minute of the first train>
 *   bus|<route>|<exit>|<destination>|<headway minutes>|<minute of the first bus>
 *   parking|<name>|<type>|<total spaces>|<free spaces>|<price>|<latitude>|<longitude>
 * Minutes to the next train or bus come from the clock; each bus route is listed with its next two
 * buses. An unknown id gives empty lists, an unknown infotype status 400, an unreadable file 500.
 * Run: java -Djdk.net.hosts.file=stubs/hosts stubs/servers/stubs/RealTimeServer.java stubs/realtime
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeServer {
	private static final List<String> TYPES = Arrays.asList("mrt", "bus", "parking");

	public static void main(String[] args) throws Exception {
		start(Paths.get(args[0]), Clock.systemDefaultZone());
		System.out.println("real-time server on " + InetAddress.getByName("easygo.krtco.com.tw").getHostAddress() + ":80");
	}

	public static HttpServer start(Path folder, Clock clock) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("easygo.krtco.com.tw"), 80), 0);
		server.createContext("/api/JSONGet.ashx", exchange -> {
			try {
				answer(exchange, folder, clock);
			} catch (Exception e) {
				send(exchange, 500, String.valueOf(e));
			}
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path folder, Clock clock) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : (raw == null ? "" : raw).split("&"))
			query.put(pair.substring(0, Math.max(pair.indexOf('='), 0)), pair.substring(pair.indexOf('=') + 1));
		String type = query.get("infotype"), sid = query.getOrDefault("sid", "");
		if (!TYPES.contains(type)) {
			send(exchange, 400, "unknown infotype");
			return;
		}
		Path data = folder.resolve(sid + ".txt");
		List<String> lines = sid.matches("\\d+") && Files.exists(data) ? Files.readAllLines(data, StandardCharsets.UTF_8) : new ArrayList<String>();
		LocalTime now = LocalTime.now(clock);
		int minute = now.getHour() * 60 + now.getMinute();
		StringBuilder rows = new StringBuilder();
		for (String line : lines) {
			String[] f = line.split("\\|");
			if (!f[0].equals(type))
				continue;
			if (type.equals("mrt")) {
				boolean direct = f[2].equals("-");
				int wait = direct ? 0 : until(minute, Integer.parseInt(f[2]), Integer.parseInt(f[3]));
				row(rows, "descr", f[1], "arrival", direct ? "" : "" + wait, "next_arrival", direct ? "" : "" + (wait + Integer.parseInt(f[2])));
			} else if (type.equals("bus")) {
				int headway = Integer.parseInt(f[4]), wait = until(minute, headway, Integer.parseInt(f[5]));
				for (int next = wait; next <= wait + headway; next += headway)
					row(rows, "route", f[1], "kmrt_exit", f[2], "expected_time", next + "分鐘", "descr", f[3]);
			} else {
				row(rows, "name", f[1], "type", f[2], "total_spaces", f[3], "remain_spaces", f[4], "price", f[5], "N", f[6], "E", f[7]);
			}
		}
		send(exchange, 200, "{\"" + type.toUpperCase() + "\":[" + rows + "]}");
	}

	/** Minutes from minute to the next departure of a service every headway minutes from first. */
	private static int until(int minute, int headway, int first) {
		return Math.floorMod(first - minute, headway);
	}

	private static void row(StringBuilder rows, String... pairs) {
		rows.append(rows.length() == 0 ? "{" : ",{");
		for (int i = 0; i < pairs.length; i += 2)
			rows.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":\"")
					.append(pairs[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		rows.append('}');
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}
}
