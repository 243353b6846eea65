// Stand-in for the app's HTTP backend (not reachable here): the version check paths (GET
// simple.jsp?pkgname=, details?id=) over the store of the latest versionCode of each app, which
// the test or the start run publishes.
package standin.backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

class Versions {

    private final Map<String, Integer> latest = new ConcurrentHashMap<>();

    void publish(String pkgname, int versionCode) {
        latest.put(pkgname, versionCode);
    }

    Map<String, Function<Map<String, String>, Reply>> routes() {
        Map<String, Function<Map<String, String>, Reply>> routes = new LinkedHashMap<>();
        routes.put("simple.jsp", query -> latest(query.get("pkgname")));
        routes.put("details", query -> latest(query.get("id")));
        return routes;
    }

    /** The latest versionCode of the package. */
    private Reply latest(String pkgname) {
        Integer versionCode = pkgname == null ? null : latest.get(pkgname);
        if (versionCode == null) {
            return Reply.refuse(Reply.NOT_FOUND, "No such app");
        }
        return Reply.ok("Latest version", versionCode);
    }
}
