package standin;

/**
 * The scan SDK's server endpoints (plugins/...), for RetrofitManage and HttpDataHleper: the SDK
 * check is a licence server and always refuses; plugins/scan looks the code up in codes.tsv
 * (code, erpip) and answers GoodsDetails {code, msg, erpip}.
 */
public class SdkApi {

    static void register(StandInServer server) {
        server.route("POST /plugins/checksdk", request -> refuse());
        server.route("POST /plugins/scan", request -> scan(server, request));
        server.route("POST /plugins/decodeinfo", request -> StandInServer.Answer.json(Json.of("code", "0", "msg", "ok")));
    }

    /** No key is ever valid here. */
    private static StandInServer.Answer refuse() {
        return StandInServer.Answer.json(Json.of("code", "40003", "msg", "SDK 未授权"));
    }

    private static StandInServer.Answer scan(StandInServer server, StandInServer.Request request) throws java.io.IOException {
        Object code = request.json().get("code");
        for (String line : server.lines("codes.tsv")) {
            String[] row = line.split("\t");
            if (row[0].equals(code)) {
                return StandInServer.Answer.json(Json.of("code", "0", "msg", "ok", "erpip", row[1]));
            }
        }
        return StandInServer.Answer.json(Json.of("code", "1001", "msg", "码不存在"));
    }
}
