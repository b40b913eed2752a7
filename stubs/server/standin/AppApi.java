package standin;

import java.util.Map;

/**
 * The app's own backend endpoints (HttpUrls.MAIN_SERVER): the legacy ApiClient calls answer in
 * DataObject {errcode, errmsg, data}; the Retrofit APIService calls in BaseObjectBean.
 */
public class AppApi {

    static void register(StandInServer server) {
        server.route("GET /query/api/checkUpdate", request -> checkUpdate(server, request));
        server.route("POST /admin/api/queryOrderTrace", request -> queryOrderTrace(server, request));
    }

    static StandInServer.Answer dataObject(int errcode, String errmsg, Object data) {
        return StandInServer.Answer.json(Json.of("errcode", errcode, "errmsg", errmsg, "data", data));
    }

    /** Compares appVersion with the latest version in version.tsv (version, force, url, notes). */
    private static StandInServer.Answer checkUpdate(StandInServer server, StandInServer.Request request) throws java.io.IOException {
        String[] latest = server.lines("version.tsv").get(0).split("\t");
        String asked = request.params.getOrDefault("appVersion", "");
        boolean newer = compareVersions(latest[0], asked) > 0;
        Map<String, Object> data = newer
                ? Json.of("version", latest[0], "force", Boolean.parseBoolean(latest[1]), "url", latest[2], "msg", latest[3])
                : null;
        return dataObject(0, newer ? "new version" : "latest", data);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Looks the order id up in orders.tsv (originalOrderId, product name). */
    private static StandInServer.Answer queryOrderTrace(StandInServer server, StandInServer.Request request) throws java.io.IOException {
        Object id = request.json().get("originalOrderId");
        for (String line : server.lines("orders.tsv")) {
            String[] row = line.split("\t");
            if (row[0].equals(id)) {
                return dataObject(0, "ok", Json.of("prodInfo", Json.of("name", row[1]),
                        "orderInfo", Json.of("originalOrderId", row[0])));
            }
        }
        return dataObject(1001, "订单不存在", null);
    }
}
