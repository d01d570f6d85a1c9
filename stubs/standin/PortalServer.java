// Stand-in for the portal server (the <h5Url>*.do endpoints and <baseUrl>alarmrecode/answer):
// a small working replacement that keeps users' families, rooms and cameras in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Portal server on 127.0.0.1. Requests are form posts (or a GET query) to any path ending in
 * {@code <name>.do} or {@code alarmrecode/answer}; replies are JSON. Family and room ids are
 * unique across all users, so endpoints that get only an id find their object by it.
 */
public class PortalServer {

    /** A family of one user: its gateway sid and its rooms. */
    public static class Family {
        public final String id;
        public String name;
        public final String sid;
        public final List<Room> rooms = new ArrayList<>();

        Family(String id, String name, String sid) {
            this.id = id;
            this.name = name;
            this.sid = sid;
        }
    }

    /** A room of a family. */
    public static class Room {
        public final String id;
        public String name;

        Room(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static class Camera {
        String nickName;
        final String type;

        Camera(String nickName, String type) {
            this.nickName = nickName;
            this.type = type;
        }
    }

    /** Ends a request with an HTTP error status and a short text. */
    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String text) {
            super(text);
            this.status = status;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final int port;
    private HttpServer server;
    private int nextId = 1;
    private final Map<String, List<Family>> families = new HashMap<>();
    private final Map<String, Map<String, Camera>> cameras = new HashMap<>();

    public PortalServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        portal.start();
        System.out.println("Portal stand-in on http://127.0.0.1:" + portal.getPort() + "/");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /** The user's families, in the order they were added. */
    public synchronized List<Family> families(String userCode) {
        return new ArrayList<>(familiesOf(userCode));
    }

    /** The user's cameras: serial -> nickname, in the order they were added. */
    public synchronized Map<String, String> cameras(String userCode) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, Camera> e : camerasOf(userCode).entrySet())
            result.put(e.getKey(), e.getValue().nickName);
        return result;
    }

    private void reply(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        String text;
        try {
            Map<String, List<String>> p = params(exchange);
            synchronized (this) {
                text = GSON.toJson(dispatch(exchange.getRequestURI().getPath(), p));
            }
        } catch (HttpError e) {
            status = e.status;
            type = "text/plain;charset=UTF-8";
            text = e.getMessage();
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain;charset=UTF-8";
            text = String.valueOf(e);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object dispatch(String path, Map<String, List<String>> p) {
        if (path.endsWith("/alarmrecode/answer"))
            return answer(p);
        String user = opt(p, "userCode");
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "getwayListByData.do": {
                List<Object> arr = new ArrayList<>();
                for (Family f : familiesOf(user))
                    arr.add(obj("id", f.id, "name", f.name, "sid", f.sid));
                return obj("arr", arr);
            }
            case "queryRoomInfoByFamilyId.do": {
                List<Object> data = new ArrayList<>();
                for (Room r : family(req(p, "familyId")).rooms)
                    data.add(obj("ROOM_ID", r.id, "ROOM_NAME", r.name));
                return obj("data", data);
            }
            case "addRoom.do": {
                Family f = family(req(p, "familyId"));
                Room r = new Room(String.valueOf(nextId++), req(p, "roomName"));
                f.rooms.add(r);
                return obj("data", r.id);
            }
            case "updateRoomInfoById.do":
                room(req(p, "roomId")).name = req(p, "roomName");
                return obj("statusCode", "200");
            case "updateFamilyById.do":
                family(req(p, "familyId")).name = req(p, "familyName");
                return obj("statusCode", "200");
            case "deleteFamilyByFamilyId.do": {
                Family f = family(req(p, "familyId"));
                for (List<Family> list : families.values())
                    list.remove(f);
                return obj("statusCode", "200");
            }
            case "deleteRoomInfoByRoomId.do": {
                Room r = room(req(p, "roomId"));
                for (List<Family> list : families.values())
                    for (Family f : list)
                        f.rooms.remove(r);
                return obj("statusCode", "200");
            }
            case "addFamilyInfo.do": {
                String sid = req(p, "gatewayId");
                for (Family f : familiesOf(user))
                    if (f.sid.equals(sid))
                        return obj("message", "notDeal");
                Family f = new Family(String.valueOf(nextId++), opt(p, "familyName"), sid);
                List<String> rooms = p.get("roomName");
                if (rooms != null)
                    for (String name : rooms)
                        f.rooms.add(new Room(String.valueOf(nextId++), name));
                familiesOf(user).add(f);
                return obj("message", "success");
            }
            case "cleanDeviceByGatewayId.do":
                req(p, "gatewaySid");
                return obj("statusCode", 200);
            case "addXmDevice.do": {
                String id = req(p, "id");
                if (camerasOf(user).containsKey(id))
                    return obj("statusCode", 500, "rc", "1001", "msg", "该设备已添加");
                camerasOf(user).put(id, new Camera(opt(p, "nickName"), opt(p, "type")));
                return obj("statusCode", 200);
            }
            case "findXmDevice.do": {
                List<Object> data = new ArrayList<>();
                for (Map.Entry<String, Camera> e : camerasOf(user).entrySet())
                    data.add(obj("ID", e.getKey(), "XM_NickName", e.getValue().nickName));
                return obj("data", data);
            }
            case "renameXmDevice.do": {
                Camera c = camerasOf(user).get(req(p, "id"));
                if (c == null)
                    throw new HttpError(404, "no camera " + req(p, "id"));
                c.nickName = req(p, "nickName");
                return obj("statusCode", "200");
            }
            case "deleteXMDevice.do":
                if (camerasOf(user).remove(req(p, "xmUUID")) == null)
                    return obj("success", false, "rc", "1001", "msg", "设备不存在");
                return obj("success", true);
            default:
                throw new HttpError(404, "not found: " + path);
        }
    }

    /** The alarm answer, built from the alarm JSON in the query value "context". */
    private Object answer(Map<String, List<String>> p) {
        String context = req(p, "context");
        // The app URL-encodes the JSON itself before Retrofit encodes the query again.
        if (!context.trim().startsWith("{"))
            context = decode(context);
        JsonObject alarm;
        try {
            alarm = GSON.fromJson(context, JsonObject.class);
        } catch (RuntimeException e) {
            alarm = null;
        }
        if (alarm == null)
            throw new HttpError(400, "context is not JSON");
        Object alarmContext = obj("Code", text(alarm, "code"), "ID", text(alarm, "id"),
                "Name", text(alarm, "name"), "Content", text(alarm, "content"), "More", text(alarm, "more"));
        Object subset = obj("NAME", text(alarm, "device"), "POSITION", text(alarm, "position"));
        return obj("code", 200, "data", obj("alarmContext", alarmContext, "subset", subset));
    }

    private Family family(String id) {
        for (List<Family> list : families.values())
            for (Family f : list)
                if (f.id.equals(id))
                    return f;
        throw new HttpError(404, "no family " + id);
    }

    private Room room(String id) {
        for (List<Family> list : families.values())
            for (Family f : list)
                for (Room r : f.rooms)
                    if (r.id.equals(id))
                        return r;
        throw new HttpError(404, "no room " + id);
    }

    private List<Family> familiesOf(String user) {
        List<Family> list = families.get(user);
        if (list == null)
            families.put(user, list = new ArrayList<>());
        return list;
    }

    private Map<String, Camera> camerasOf(String user) {
        Map<String, Camera> map = cameras.get(user);
        if (map == null)
            cameras.put(user, map = new LinkedHashMap<>());
        return map;
    }

    /** A JSON object from alternating keys and values, keeping their order. */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull())
            return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String req(Map<String, List<String>> p, String key) {
        List<String> values = p.get(key);
        if (values == null)
            throw new HttpError(400, "missing " + key);
        return values.get(0);
    }

    private static String opt(Map<String, List<String>> p, String key) {
        List<String> values = p.get(key);
        return values == null ? "" : values.get(0);
    }

    /** Parameters of the query and of a form-urlencoded body; a key may repeat. */
    private static Map<String, List<String>> params(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            body.write(buf, 0, n);
        String query = exchange.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query) + "&" + new String(body.toByteArray(), StandardCharsets.UTF_8);
        Map<String, List<String>> p = new HashMap<>();
        for (String pair : all.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!p.containsKey(key))
                p.put(key, new ArrayList<String>());
            p.get(key).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new HttpError(400, "bad encoding: " + s);
        }
    }
}
