package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's own backend endpoints (HttpUrls.MAIN_SERVER): the legacy ApiClient calls answer in
 * DataObject {errcode, errmsg, data}; the Retrofit APIService calls in BaseObjectBean.
 */
public class AppApi {

    static void register(StandInServer server) {
        server.route("GET /query/api/checkUpdate", request -> checkUpdate(server, request));
        server.route("POST /admin/api/queryOrderTrace", request -> queryOrderTrace(server, request));
        Users users = new Users(server);
        server.route("POST /user/login", users::login);
        server.route("POST /user/activity_register", users::register);
        server.route("POST /user/retrievePassword", users::retrievePassword);
        server.route("POST /user/ModifyPassword", users::modifyPassword);
        server.route("POST /user/activity_person", users::person);
        server.route("POST /user/ads", request -> ads(server));
        server.route("GET /agreement/userIndex.html", request -> page(server, "agreement/userIndex.html"));
        server.route("GET /agreement/privateIndex.html", request -> page(server, "agreement/privateIndex.html"));
        server.route("GET /download/*", request -> download(server, request.path));
        Map<String, byte[]> uploads = new LinkedHashMap<>();
        server.route("POST /*", request -> upload(uploads, request));
        server.route("GET /uploads/*", request -> uploaded(uploads, request));
    }

    /** The envelope of the Retrofit APIService answers (BaseObjectBean): errorCode 0 is success. */
    static StandInServer.Answer baseObject(int errorCode, String errorMsg, Object result) {
        return StandInServer.Answer.json(Json.of("errorCode", errorCode, "errorMsg", errorMsg, "result", result));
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

    /**
     * The accounts: users.tsv (phone, password, userName, sex, email) at the start, then what
     * register, password changes and profile submits do, in memory. The phone is the login name.
     */
    static class Users {
        private final StandInServer server;
        private Map<String, Map<String, String>> byPhone;

        Users(StandInServer server) {
            this.server = server;
        }

        private synchronized Map<String, Map<String, String>> all() throws IOException {
            if (byPhone == null) {
                byPhone = new LinkedHashMap<>();
                for (String line : server.lines("users.tsv")) {
                    String[] row = line.split("\t", -1);
                    Map<String, String> user = new LinkedHashMap<>();
                    user.put("passWord", row[1]);
                    user.put("userName", row[2]);
                    user.put("sex", row[3]);
                    user.put("email", row[4]);
                    byPhone.put(row[0], user);
                }
            }
            return byPhone;
        }

        /** userName is the phone, passWord the password; answers the user's name. */
        synchronized StandInServer.Answer login(StandInServer.Request request) throws IOException {
            String phone = request.params.getOrDefault("userName", "");
            Map<String, String> user = all().get(phone);
            if (user == null || !user.get("passWord").equals(request.params.get("passWord"))) {
                return baseObject(1001, "用户名或密码错误", null);
            }
            String name = user.get("userName").isEmpty() ? phone : user.get("userName");
            return baseObject(0, "登录成功", Json.of("username", name));
        }

        /** Adds the user (userName is the phone) unless the phone is registered already or no code came. */
        synchronized StandInServer.Answer register(StandInServer.Request request) throws IOException {
            String phone = request.params.getOrDefault("userName", "");
            String password = request.params.getOrDefault("passWord", "");
            if (phone.isEmpty() || password.isEmpty()) {
                return baseObject(1002, "手机号和密码不能为空", null);
            }
            if (request.params.getOrDefault("code", "").isEmpty()) {
                return baseObject(1006, "验证码不能为空", null);
            }
            if (all().containsKey(phone)) {
                return baseObject(1003, "该手机号已注册", null);
            }
            Map<String, String> user = new LinkedHashMap<>();
            user.put("passWord", password);
            user.put("userName", "");
            user.put("sex", "");
            user.put("email", "");
            all().put(phone, user);
            return baseObject(0, "注册成功", Json.of("username", phone));
        }

        /** Sets the password (passWord) of the user whose phone is userName. */
        synchronized StandInServer.Answer retrievePassword(StandInServer.Request request) throws IOException {
            Map<String, String> user = all().get(request.params.getOrDefault("userName", ""));
            String password = request.params.getOrDefault("passWord", "");
            if (user == null || password.isEmpty()) {
                return baseObject(1004, "用户不存在", null);
            }
            user.put("passWord", password);
            return baseObject(0, "密码已重置", Json.of());
        }

        /** Sets the password (passWord) of the user whose phone is userName when oldPassWord is its password. */
        synchronized StandInServer.Answer modifyPassword(StandInServer.Request request) throws IOException {
            Map<String, String> user = all().get(request.params.getOrDefault("userName", ""));
            String password = request.params.getOrDefault("passWord", "");
            if (user == null || !user.get("passWord").equals(request.params.get("oldPassWord")) || password.isEmpty()) {
                return baseObject(1005, "原密码错误", null);
            }
            user.put("passWord", password);
            return baseObject(0, "密码已修改", Json.of());
        }

        /** Stores the profile fields (userName, sex, text_email) of the user whose phone is tel. */
        synchronized StandInServer.Answer person(StandInServer.Request request) throws IOException {
            Map<String, String> user = all().get(request.params.getOrDefault("tel", ""));
            if (user == null) {
                return baseObject(1004, "用户不存在", null);
            }
            user.put("userName", request.params.getOrDefault("userName", ""));
            user.put("sex", request.params.getOrDefault("sex", ""));
            user.put("email", request.params.getOrDefault("text_email", ""));
            return baseObject(0, "保存成功", Json.of("username", user.get("userName")));
        }
    }

    /** The ads of ads.tsv (title, link). */
    private static StandInServer.Answer ads(StandInServer server) throws IOException {
        List<Object> ads = new ArrayList<>();
        for (String line : server.lines("ads.tsv")) {
            String[] row = line.split("\t");
            ads.add(Json.of("title", row[0], "url", row[1]));
        }
        return baseObject(0, "ok", Json.of("ads", ads));
    }

    private static StandInServer.Answer page(StandInServer server, String file) throws IOException {
        return new StandInServer.Answer(200, "text/html; charset=utf-8", Files.readAllBytes(new File(server.dataDir, file).toPath()));
    }

    /**
     * APIService.upLoadImage posts to whatever @Url it is given: a multipart request to any path
     * keeps its file parts in memory, each served back under /uploads/.
     */
    private static StandInServer.Answer upload(Map<String, byte[]> uploads, StandInServer.Request request) {
        String type = request.headers.getOrDefault("content-type", "");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/form-data") || !boundary.find()) {
            return null;
        }
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) {
                String content = part.substring(head + 4);
                byte[] bytes = content.substring(0, Math.max(0, content.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                String url;
                synchronized (uploads) {
                    url = "/uploads/" + (uploads.size() + 1) + "-" + name.group(1);
                    uploads.put(url, bytes);
                }
                return baseObject(0, "上传成功", Json.of("url", url, "name", name.group(1), "size", bytes.length));
            }
        }
        return baseObject(1007, "没有文件", null);
    }

    private static StandInServer.Answer uploaded(Map<String, byte[]> uploads, StandInServer.Request request) {
        byte[] bytes;
        synchronized (uploads) {
            bytes = uploads.get(request.path);
        }
        return bytes == null ? null : new StandInServer.Answer(200, "application/octet-stream", bytes);
    }

    /** The update packages in data/download, named by the update answer's url. */
    private static StandInServer.Answer download(StandInServer server, String path) throws IOException {
        File file = new File(server.dataDir, path.substring(1));
        return file.isFile() ? new StandInServer.Answer(200, "application/vnd.android.package-archive",
                Files.readAllBytes(file.toPath())) : null;
    }
}
