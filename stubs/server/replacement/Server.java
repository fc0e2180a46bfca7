/*
 * Stand-in for the company's login and app servers, which cannot be had here: a small HTTP server
 * on 127.0.0.1 that answers the app's actions from state held in memory, seeded from
 * stubs/data.json. It speaks the app's own wire format: a POST of JSON to
 * <base>/rest/<actionID> with the maps queryParamHash, objectHash and selectedObjectHash, the
 * session in a cookie (or the HWUniqueID header), and a JSON answer with responseMsg and result.
 */
package replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Server {

    /**
     * An action of the app, answered from the state.
     */
    public interface Action {
        Reply handle(Request request) throws ReplyException;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, Action> openActions = new HashMap<>();
    public final State state;

    private Server(State state) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        Actions.registerAll(this);
    }

    /**
     * Starts on a free port with the state seeded from the data file.
     */
    public static Server start() throws IOException {
        return start(Paths.get("stubs", "data.json"));
    }

    public static Server start(Path dataFile) throws IOException {
        String json = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        Server server = new Server(new State(JsonParser.parseString(json).getAsJsonObject()));
        server.state.setBaseUrl(server.baseUrl());
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * The address the app takes its configuration from.
     */
    public String url() {
        return baseUrl() + "sso/";
    }

    /**
     * Registers an action that needs a session.
     */
    public void on(String actionId, Action action) {
        actions.put(actionId, action);
    }

    /**
     * Registers an action that may come before any login.
     */
    public void onOpen(String actionId, Action action) {
        openActions.put(actionId, action);
    }

    /**
     * Registers a page that a browser loads (the web login); it answers plain HTTP.
     */
    public void page(String path, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int rest = path.indexOf("/rest/");
        Reply reply;
        int status = 200;
        try {
            String actionId = rest >= 0 ? path.substring(rest + "/rest/".length()) : "";
            Request request = new Request(actionId, body(exchange.getRequestBody()), sessionId(exchange), state);
            Action action = openActions.get(actionId);
            if (action == null) {
                action = actions.get(actionId);
                if (action != null && request.session() == null) {
                    throw new ReplyException(401, "Your session has ended. Please log in again.");
                }
            }
            if (action == null) {
                throw new ReplyException(404, "Unknown action " + actionId);
            }
            synchronized (state) {
                state.log(request);
                reply = action.handle(request);
                String language = request.session() != null ? State.text(request.session().user, "langID") : null;
                if (language != null) {
                    reply.put("langID", language);
                }
                State.Session opened = state.takeOpened();
                if (opened != null) {
                    exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + opened.id + "; Path=/");
                }
            }
        } catch (ReplyException e) {
            status = e.status;
            reply = Reply.error(e.getMessage());
            if (e.customErrorCode != null) {
                reply.put("customErrorCode", e.customErrorCode);
            }
        } catch (RuntimeException e) {
            status = 500;
            reply = Reply.error(String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(reply.json()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final String SESSION_COOKIE = "HWSESSION";

    /**
     * The session cookie, else the HWUniqueID header.
     */
    private static String sessionId(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
                    return pair[1];
                }
            }
        }
        return exchange.getRequestHeaders().getFirst("HWUniqueID");
    }

    private static JsonObject body(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        JsonElement json = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /**
     * Runs the server on its own until stopped, printing its address.
     */
    public static void main(String[] args) throws Exception {
        Server server = start();
        System.out.println("Server replacement at " + server.url());
        Thread.currentThread().join();
    }
}
