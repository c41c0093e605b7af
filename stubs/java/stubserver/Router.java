// Stand-in for the shop's API server (test and local-run use only): the generic router that maps
// a method and a path pattern such as "brands/{id}/seasons" to a handler.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Router {

    /** Returns the "data" payload (a Gson JsonElement, or null), or a {@link Raw} body. */
    interface Handler {
        Object handle(Request request);
    }

    /** A body that is sent as it is, not wrapped in {"data": ...}. */
    static final class Raw {
        final String contentType;
        final byte[] bytes;

        Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** An API error: sent as {"error":{"code","message"}} with the given HTTP status. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One request: method, path below the API root, query and form parameters, path variables. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> params;
        final Map<String, String> vars = new HashMap<>();

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        /** A query or form parameter; an empty value counts as absent. */
        String get(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        String require(String name) {
            String value = get(name);
            if (value == null) {
                throw new ApiError(400, "1001", "The field " + name + " is required.");
            }
            return value;
        }

        int intParam(String name, int fallback) {
            String value = get(name);
            if (value == null) {
                return fallback;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "1002", "The field " + name + " must be a number.");
            }
        }

        String var(String name) {
            return vars.get(name);
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void add(String method, String pathPattern, Handler handler) {
        List<String> names = new ArrayList<>();
        StringBuilder regex = new StringBuilder();
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(pathPattern);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(pathPattern.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(pathPattern.substring(last)));
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
    }

    /** Finds the handler for the request and fills its path variables; literal routes win. */
    Handler find(Request request) {
        Route best = null;
        Matcher bestMatch = null;
        for (Route route : routes) {
            if (!route.method.equals(request.method)) {
                continue;
            }
            Matcher m = route.pattern.matcher(request.path);
            if (m.matches() && (best == null || route.names.size() < best.names.size())) {
                best = route;
                bestMatch = m;
            }
        }
        if (best == null) {
            return null;
        }
        for (int i = 0; i < best.names.size(); i++) {
            request.vars.put(best.names.get(i), bestMatch.group(i + 1));
        }
        return best.handler;
    }

    /** Parses "a=1&b=2" (URL-encoded) into the map; later keys overwrite earlier ones. */
    static void parseForm(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> newParams() {
        return new LinkedHashMap<>();
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
