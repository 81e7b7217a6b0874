/*
 * Stand-in for the cabinet cloud and the cabinets behind it, which can't be reached from here: a
 * small HTTP server on 127.0.0.1 that answers every endpoint the app calls, by path, from state it
 * keeps, seeded from stubs/cabinets.json. It also plays a cabinet in setup mode (/config).
 * A cabinet acts on a command actMillis after it was given, if it is online; until then the
 * command's feedback has no data. An opened door closes by itself after doorOpenMillis.
 * Alone: mvn -q compile exec:java -Dexec.mainClass=cloud.CabinetCloud [-Dexec.args=PORT]
 */
package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CabinetCloud {

    static final int PAGE_SIZE = 30;

    static class Record {
        int type;
        long times;

        Record(int type, long times) {
            this.type = type;
            this.times = times;
        }
    }

    static class Command {
        String kind;
        String value;
        long actsAt;
        String code = "0";
        String data;
    }

    static class Cabinet {
        String did;
        String name;
        String password;
        boolean online;
        int tp;
        int hm;
        int shm;
        int lock;
        boolean doorOpen;
        long doorClosesAt;
        List<Record> doors = new ArrayList<>();
        List<Record> alarms = new ArrayList<>();
        transient Map<Long, Command> commands = new TreeMap<>();
    }

    static class Seed {
        int version;
        String url;
        long actMillis;
        long doorOpenMillis;
        Cabinet factory;
        List<Cabinet> cabinets;
    }

    private final Gson gson = new Gson();
    private final Seed seed;
    private final Map<String, Cabinet> cabinets = new LinkedHashMap<>();
    private long lastTm;
    private HttpServer server;

    public CabinetCloud(String seedJson) {
        seed = gson.fromJson(seedJson, Seed.class);
        for (Cabinet cabinet : seed.cabinets) {
            cabinets.put(cabinet.did, cabinet);
        }
    }

    public static String seed() throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/cabinets.json")), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = new CabinetCloud(seed()).start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Cabinet cloud stand-in on http://127.0.0.1:" + port);
    }

    /**
     * Listens on 127.0.0.1 at port, or at a free port for 0, and returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, String.valueOf(e));
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        long now = System.currentTimeMillis();
        switch (endpoint) {
            case "version": {
                JsonObject data = new JsonObject();
                data.addProperty("version", seed.version);
                data.addProperty("url", seed.url);
                reply(exchange, "0", data);
                return;
            }
            case "deviceonline":
            case "findrename": {
                Map<String, String> data = new LinkedHashMap<>();
                for (String did : params.getOrDefault("dids", Collections.emptyList())) {
                    Cabinet cabinet = cabinets.get(did);
                    if (cabinet != null) {
                        data.put(did, endpoint.equals("findrename") ? cabinet.name : cabinet.online ? "1" : "0");
                    }
                }
                reply(exchange, "0", data);
                return;
            }
            case "config": {
                if (param(params, "ssid") == null || param(params, "pwd") == null) {
                    send(exchange, 400, "P000");
                    return;
                }
                Cabinet cabinet = gson.fromJson(gson.toJson(seed.factory), Cabinet.class);
                cabinet.did = String.valueOf(70010001 + cabinets.size());
                cabinets.put(cabinet.did, cabinet);
                send(exchange, 200, cabinet.did);
                return;
            }
            default:
                break;
        }
        Cabinet cabinet = cabinets.get(param(params, "did"));
        if (cabinet == null) {
            reply(exchange, "P005", null);
            return;
        }
        settle(cabinet, now);
        switch (endpoint) {
            case "cabinetdata": {
                JsonObject data = null;
                if (cabinet.online) {
                    data = new JsonObject();
                    data.addProperty("tp", cabinet.tp);
                    data.addProperty("hm", cabinet.hm);
                    data.addProperty("shm", cabinet.shm);
                    data.addProperty("lock", cabinet.lock);
                }
                reply(exchange, "0", data);
                return;
            }
            case "setcabinetname": {
                String name = param(params, "cabinetname");
                if (name == null) {
                    reply(exchange, "P999", null);
                    return;
                }
                cabinet.name = name;
                reply(exchange, "0", null);
                return;
            }
            case "lockit":
            case "unlockit":
            case "ctrlhumidity":
            case "opendoor": {
                String value = endpoint.equals("ctrlhumidity") ? param(params, "hm")
                        : endpoint.equals("opendoor") ? param(params, "pwd") : "";
                if (value == null) {
                    reply(exchange, endpoint.equals("ctrlhumidity") ? "P009" : "P999", null);
                    return;
                }
                if (endpoint.equals("opendoor")) {
                    String tm = param(params, "tm");
                    if (tm == null) {
                        reply(exchange, "P007", null);
                        return;
                    }
                    value = unscramble(cabinet.did, tm, value);
                }
                Command command = new Command();
                command.kind = endpoint;
                command.value = value;
                command.actsAt = now + seed.actMillis;
                lastTm = Math.max(now, lastTm + 1);
                cabinet.commands.put(lastTm, command);
                reply(exchange, "0", lastTm);
                return;
            }
            case "lockfeedback":
            case "unlockfeedback":
            case "ctrlhumidityfeedback":
            case "opendoorfeedback": {
                String tm = param(params, "tm");
                Command command = tm == null ? null : cabinet.commands.get(Long.valueOf(tm));
                if (command == null) {
                    reply(exchange, "P999", null);
                    return;
                }
                reply(exchange, command.code, command.data);
                return;
            }
            case "doorrecode":
            case "alarmrecode": {
                List<Record> rows = new ArrayList<>();
                if (endpoint.equals("alarmrecode")) {
                    rows.addAll(cabinet.alarms);
                } else {
                    for (Record record : cabinet.doors) {
                        if (String.valueOf(record.type).equals(param(params, "type"))) {
                            rows.add(record);
                        }
                    }
                }
                Collections.reverse(rows);
                String page = param(params, "page");
                int from = Math.min(rows.size(), (page == null ? 0 : Integer.parseInt(page) - 1) * PAGE_SIZE);
                JsonObject data = new JsonObject();
                data.add("rows", gson.toJsonTree(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE))));
                reply(exchange, "0", data);
                return;
            }
            default:
                send(exchange, 404, "");
        }
    }

    /**
     * The cabinet carries out, in order, the commands whose time has come, while it is online.
     */
    private void settle(Cabinet cabinet, long now) {
        for (Command command : cabinet.commands.values()) {
            if (command.data != null || !"0".equals(command.code) || command.actsAt > now || !cabinet.online) {
                continue;
            }
            closeDoor(cabinet, command.actsAt);
            command.data = "600";
            switch (command.kind) {
                case "lockit":
                    if (cabinet.doorOpen) {
                        command.data = "601";
                    } else {
                        cabinet.lock = 1;
                    }
                    break;
                case "unlockit":
                    cabinet.lock = 0;
                    break;
                case "ctrlhumidity":
                    cabinet.shm = Integer.parseInt(command.value);
                    break;
                default:
                    if (command.value.equals(cabinet.password)) {
                        cabinet.doorOpen = true;
                        cabinet.doorClosesAt = command.actsAt + seed.doorOpenMillis;
                        cabinet.doors.add(new Record(2, command.actsAt));
                    } else {
                        command.code = "R002";
                        command.data = null;
                        cabinet.alarms.add(new Record(0, command.actsAt));
                    }
            }
        }
        closeDoor(cabinet, now);
    }

    private void closeDoor(Cabinet cabinet, long now) {
        if (cabinet.doorOpen && cabinet.doorClosesAt <= now) {
            cabinet.doorOpen = false;
            cabinet.doors.add(new Record(3, cabinet.doorClosesAt));
        }
    }

    /**
     * Undoes the app's password scrambling: digit i was shifted by one character of the device id
     * and one of the request time, counted from the time's end.
     */
    static String unscramble(String did, String tm, String pwd) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < pwd.length(); i++) {
            int shift = did.charAt(i % did.length()) + tm.charAt(tm.length() - 1 - i % tm.length());
            result.append((char) ('0' + ((pwd.charAt(i) - '0' - shift) % 10 + 10) % 10));
        }
        return result.toString();
    }

    private static void parse(String form, Map<String, List<String>> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
        }
    }

    private static String param(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.get(0).isEmpty() ? null : values.get(0);
    }

    private void reply(HttpExchange exchange, String code, Object data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("_code_", code);
        if (data != null) {
            body.add("_data_", gson.toJsonTree(data));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, body.toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
