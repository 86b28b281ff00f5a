// Stand-in trading server for local runs and tests (the real server can't be had here): the HTTP side (config, user centre, uploads, client logs).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.regex.*;
import java.util.zip.*;

/**
 * HTTP on 127.0.0.1: GET /api/config, the user centre ({"Ret","Msg","Data"} replies; the
 * authenticated calls need the Token header handed out at login), uploads, the application-form
 * download and the running-log upload. User-centre changes happen under the Accounts lock.
 */
final class HttpApi {

    private static final Set<String> AUTHENTICATED = Set.of("/api/account/getuserinfo", "/api/realnameauth/isauthed",
            "/api/realnameauth/getinfoforman", "/api/account/querybankcards", "/api/account/bindphone",
            "/api/account/bindbankcard", "/api/realnameauth/uploadphoto", "/api/realnameauth/submitinfoformannew",
            "/api/user/qryquestionfeedback", "/api/user/addquestionfeedbacknew", "/api/user/modifyquestionfeedbacknew");
    private static final String[] AUTH_TEXT = {"未认证", "认证通过", "认证中", "认证失败"};

    private final StandInServer server;
    private final Accounts accounts;
    private final HttpServer http;
    private final File dir;
    private final Random random;
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> uploadedPaths = new HashMap<>();
    final List<StandInServer.Sms> sms = new ArrayList<>();
    final List<StandInServer.ClientLog> clientLogs = new ArrayList<>();
    final List<StandInServer.Registration> registrations = new ArrayList<>();
    final List<StandInServer.Upload> uploads = new ArrayList<>();
    final List<StandInServer.RealNameSubmission> realNameSubmissions = new ArrayList<>();
    final List<StandInServer.Feedback> feedback = new ArrayList<>();
    private int accountSequence = 8_800_100;

    HttpApi(StandInServer server, int port, ExecutorService pool) throws IOException {
        this.server = server;
        this.accounts = server.accounts;
        this.random = new Random(server.data.seed);
        dir = Files.createTempDirectory("standin-uploads").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
    }

    int port() {
        return http.getAddress().getPort();
    }

    void stop() {
        http.stop(0);
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.stream(files).forEach(File::delete);
        }
        dir.delete();
    }

    /** A parsed request: query, form, multipart and flattened JSON ("Data.Phone") parameters, keys case-insensitive. */
    private static final class Request {
        record Part(String name, String fileName, byte[] data) {
        }

        final Map<String, String> params = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        final HttpExchange x;
        JsonObject json;

        Request(HttpExchange x) throws IOException {
            this.x = x;
            byte[] body = x.getRequestBody().readAllBytes();
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            form(x.getRequestURI().getRawQuery());
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (new String(body, StandardCharsets.UTF_8).trim().startsWith("{")) {
                json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                flatten("", json);
            }
        }

        String get(String key) {
            return params.get(key.toLowerCase());
        }

        String header(String name) {
            return x.getRequestHeaders().getFirst(name);
        }

        private void form(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8).toLowerCase(),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }

        private void flatten(String prefix, JsonObject object) {
            for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                if (e.getValue().isJsonObject()) {
                    flatten(prefix + e.getKey() + ".", e.getValue().getAsJsonObject());
                } else if (e.getValue().isJsonPrimitive()) {
                    params.put((prefix + e.getKey()).toLowerCase(), e.getValue().getAsString());
                }
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
            Pattern name = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
            Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length + 2; // past the delimiter and its CRLF ("--" after the last one)
                int next = indexOf(body, delimiter, start);
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
                if (next < 0 || headerEnd < 0 || headerEnd > next) break;
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                Matcher n = name.matcher(headers.replace("\r\n", ";"));
                Matcher f = fileName.matcher(headers);
                if (n.find()) {
                    if (f.find()) {
                        files.add(new Part(n.group(1), f.group(1), data));
                    } else {
                        params.put(n.group(1).toLowerCase(), new String(data, StandardCharsets.UTF_8));
                    }
                }
                at = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    private static Map<String, Object> ret(int ret, String msg, Object data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("Ret", ret);
        out.put("Msg", msg);
        out.put("Data", data);
        return out;
    }

    private static String now() {
        return LocalDateTime.now(Market.ZONE).format(Accounts.TEXT_TIME);
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
    }

    private void exchange(HttpExchange x) {
        try {
            Request r = new Request(x);
            String path = x.getRequestURI().getPath();
            String p = (path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path).toLowerCase();
            Object out;
            if (p.equals("/static/khsqs.docx")) {
                send(x, 200, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", docx());
                return;
            } else if (p.startsWith("/files/") && path.substring(7).matches("[\\w.-]+") && new File(dir, path.substring(7)).isFile()) {
                send(x, 200, "application/octet-stream", Files.readAllBytes(new File(dir, path.substring(7)).toPath()));
                return;
            } else if (p.equals("/") || p.equals("/user") || p.equals("/indexm.html")) {
                Accounts.User u = accounts.byToken(r.get("token"));
                String text = p.equals("/user") ? (u == null ? "登录已失效" : "用户管理：" + u.d.userName) : "模拟期货";
                send(x, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + text
                        + "</title></head><body><h1>" + text + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (accounts) {
                out = p.equals("/api/config") ? config() : p.equals("/android_client_log") ? clientLog(r) : api(p, r);
            }
            if (out == null) {
                send(x, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(x, 200, "application/json; charset=utf-8", Data.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            System.err.println("[standin] http " + x.getRequestURI() + " failed: " + e);
            try {
                send(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            x.close();
        }
    }

    private Object config() {
        JsonObject serverConfig = server.data.serverConfig.deepCopy();
        serverConfig.addProperty("TradingDay", server.market.tradingDay().toString());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("UpdateServerIP", server.data.updateServerIP);
        out.put("ServerConfig", serverConfig);
        out.put("ProxyConfigs", server.data.proxyConfigs);
        return out;
    }

    private Object clientLog(Request r) {
        if (r.json == null) return Map.of("status", false);
        clientLogs.add(new StandInServer.ClientLog(r.get("ErrorID"), r.get("ErrorMsg"), now()));
        return Map.of("status", true);
    }

    private static List<Map<String, String>> items(List<Data.Item> list) {
        List<Map<String, String>> out = new ArrayList<>();
        list.forEach(i -> out.add(Map.of("Code", i.code, "Name", i.name)));
        return out;
    }

    private Object api(String p, Request r) throws IOException {
        switch (p) {
            case "/api/login/sendverifycodetophone":
                return sendCode(r.get("phone"));
            case "/api/register/registerinsuser":
                return register(r);
            case "/api/register/forgetpassword":
                return forgetPassword(r);
            case "/api/login/getbankname":
                return ret(0, "success", items(server.data.banks));
            case "/api/login/getprovarea":
                return ret(0, "success", items(server.data.provinces));
            case "/api/login/getcityarea": {
                List<Data.Item> cities = server.data.cities.get(String.valueOf(r.get("provId")));
                return cities == null ? ret(1, "省份不存在", null) : ret(0, "success", items(cities));
            }
            case "/api/login/getorganame":
                return branches(r);
            default:
                break;
        }
        if (!AUTHENTICATED.contains(p)) return null;
        Accounts.User u = accounts.byToken(r.header("Token"));
        if (u == null) return ret(1001, "登录已失效，请重新登录", null);
        Data.User d = u.d;
        switch (p) {
            case "/api/account/getuserinfo": {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("UserCode", d.userID);
                info.put("UserName", d.userName);
                info.put("Phone", d.phone);
                info.put("BindPhone", d.bindPhone);
                info.put("InsCode", u.ins == null ? "" : u.ins.insCode);
                info.put("UserAccountNo", d.userAccountNo);
                return ret(0, "success", info);
            }
            case "/api/realnameauth/isauthed":
                return ret(0, "success", Map.of("Result", d.authResult, "Message", AUTH_TEXT[Math.max(0, Math.min(3, d.authResult))]));
            case "/api/realnameauth/getinfoforman":
                return d.realName == null ? ret(1, "未提交实名认证信息", null)
                        : ret(0, "success", Map.of("RealName", d.realName, "IDCardNo", d.idCardNo, "UserCode", d.userID, "Result", d.authResult));
            case "/api/account/querybankcards":
                return ret(0, "success", d.bankCards);
            case "/api/account/bindphone": {
                String phone = r.get("Data.Phone");
                if (phone == null || !phone.matches("1\\d{10}")) return ret(1, "手机号码格式不正确", null);
                if (!checkCode(phone, r.get("Data.Code"))) return ret(1, "验证码错误或已过期", null);
                d.bindPhone = phone;
                return ret(0, "绑定成功", null);
            }
            case "/api/account/bindbankcard":
                return bindBankCard(d, r);
            case "/api/realnameauth/uploadphoto": {
                if (r.files.isEmpty()) return ret(1, "请选择要上传的文件", null);
                return ret(0, "上传成功", store(d, r.files.get(0), r.get("Data.FileType")));
            }
            case "/api/realnameauth/submitinfoformannew":
                return submitRealName(d, r);
            case "/api/user/qryquestionfeedback": {
                int size = parse(r.get("Pager.PageSize"), 15);
                int page = Math.max(1, parse(r.get("Pager.PageNo"), 1));
                List<StandInServer.Feedback> mine = new ArrayList<>();
                for (int i = feedback.size() - 1; i >= 0; i--) {
                    if (feedback.get(i).userId().equals(d.userID)) {
                        mine.add(feedback.get(i));
                    }
                }
                return ret(0, "success", mine.subList(Math.min(mine.size(), (page - 1) * size), Math.min(mine.size(), page * size)));
            }
            case "/api/user/addquestionfeedbacknew":
            case "/api/user/modifyquestionfeedbacknew": {
                boolean modify = p.contains("modify");
                int index = -1;
                for (int i = 0; modify && i < feedback.size(); i++) {
                    if (feedback.get(i).userId().equals(d.userID) && String.valueOf(feedback.get(i).id()).equals(r.get("Data.Id"))) {
                        index = i;
                    }
                }
                if (modify && index < 0) return ret(1, "反馈不存在", null);
                String description = r.get("Data.Description");
                if (description == null || description.isBlank()) return ret(1, "请填写问题描述", null);
                StandInServer.Feedback old = modify ? feedback.get(index) : null;
                List<String> photos = new ArrayList<>(old == null ? List.of() : old.photoPaths());
                if (!r.files.isEmpty()) {
                    photos.clear();
                    for (Request.Part part : r.files) {
                        photos.add(server.httpBase() + store(d, part, "feedback"));
                    }
                }
                StandInServer.Feedback f = new StandInServer.Feedback(old == null ? feedback.size() + 1 : old.id(), d.userID,
                        r.get("Data.Phone"), parse(r.get("Data.Level"), old == null ? 0 : old.level()), description,
                        parse(r.get("Data.SourceTerminal"), 2), List.copyOf(photos), old == null ? now() : old.createTime());
                if (modify) {
                    feedback.set(index, f);
                } else {
                    feedback.add(f);
                }
                return ret(0, modify ? "修改成功" : "提交成功", f);
            }
            default:
                return null;
        }
    }

    private static int parse(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Keeps the uploaded file in the temp dir; the returned server path is served under GET /files/. */
    private String store(Data.User d, Request.Part part, String fileType) throws IOException {
        String name = UUID.randomUUID().toString().substring(0, 8) + "-" + part.fileName().replaceAll("[^\\w.-]", "_");
        Files.write(new File(dir, name).toPath(), part.data());
        String path = "/files/" + name;
        uploads.add(new StandInServer.Upload(d.userID, part.fileName(), path, part.data().length, fileType));
        uploadedPaths.put(path, d.userID);
        return path;
    }

    private Object sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return ret(1, "手机号码格式不正确", null);
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + 300_000)});
        sms(phone, "您的验证码为：" + code + "，5分钟内有效。");
        return ret(0, "验证码已发送", null);
    }

    private void sms(String phone, String text) {
        sms.add(new StandInServer.Sms(phone, text, now()));
        System.out.println("[standin] SMS to " + phone + ": " + text);
    }

    /** Whether the code is the one last sent to the phone and still valid; a good code is used up. */
    private boolean checkCode(String phone, String code) {
        String[] sent = codes.get(phone);
        if (sent == null || !sent[0].equals(code) || System.currentTimeMillis() > Long.parseLong(sent[1])) return false;
        codes.remove(phone);
        return true;
    }

    String smsCode(String phone) {
        String[] sent = codes.get(phone);
        return sent == null ? null : sent[0];
    }

    private Object register(Request r) {
        String insCode = r.get("insCode");
        String name = r.get("name");
        String phone = r.get("phone");
        String password = r.get("pwd");
        Data.Institution ins = null;
        for (Data.Institution i : server.data.institutions) {
            if (i.insCode.equalsIgnoreCase(String.valueOf(insCode))) {
                ins = i;
            }
        }
        if (ins == null) return ret(1, "机构代码不正确", null);
        if (name == null || name.isBlank()) return ret(1, "请输入用户名", null);
        if (password == null || password.length() < 6) return ret(1, "密码格式不正确", null);
        if (phone == null || !phone.matches("1\\d{10}")) return ret(1, "手机号码格式不正确", null);
        if (accounts.user(name) != null) return ret(1, "用户名已存在", null);
        if (!checkCode(phone, r.get("code"))) return ret(1, "验证码错误或已过期", null);
        Data.User d = new Data.User();
        d.userID = name;
        d.password = password;
        d.authCode = ins.authCode;
        d.userName = name;
        d.userAccountNo = String.valueOf(++accountSequence);
        d.phone = phone;
        d.bindPhone = phone;
        d.riskRatio = 80;
        d.deposits = new LinkedHashMap<>(server.data.newUserDeposits);
        accounts.addUser(d);
        registrations.add(new StandInServer.Registration(ins.insCode, r.get("inviteCode"), name, phone, now()));
        return ret(0, "注册成功", null);
    }

    /** Checks the code and sends a new password by SMS; the user must change it at the next login. */
    private Object forgetPassword(Request r) {
        String insCode = r.get("InsCode");
        String phone = String.valueOf(r.get("Phone"));
        Accounts.User u = accounts.user(String.valueOf(r.get("UserCode")));
        if (u == null) return ret(1, "用户不存在", null);
        if (insCode != null && !insCode.isEmpty() && u.ins != null && !insCode.equalsIgnoreCase(u.ins.insCode)) return ret(1, "用户不属于该机构", null);
        if (!phone.equals(u.d.phone) && !phone.equals(u.d.bindPhone)) return ret(1, "手机号码与账户不符", null);
        if (!checkCode(phone, r.get("Code"))) return ret(1, "验证码错误或已过期", null);
        u.d.password = "Mn" + String.format("%06d", random.nextInt(1_000_000));
        u.d.needModifyPwd = true;
        sms(phone, "您的密码已重置，新密码为：" + u.d.password + "，请登录后及时修改。");
        return ret(0, "新密码已通过短信发送，请查收", null);
    }

    private Object branches(Request r) {
        String bank = null;
        String city = null;
        for (Data.Item i : server.data.banks) {
            bank = i.code.equals(r.get("bankTypeId")) ? i.name : bank;
        }
        for (List<Data.Item> list : server.data.cities.values()) {
            for (Data.Item i : list) {
                city = i.code.equals(r.get("cityId")) ? i.name : city;
            }
        }
        if (bank == null || city == null) return ret(1, "未找到开户网点", null);
        String prefix = r.get("bankTypeId") + r.get("cityId");
        return ret(0, "success", List.of(Map.of("Code", prefix + "01", "Name", bank + city + "分行"),
                Map.of("Code", prefix + "02", "Name", bank + city + "营业部"),
                Map.of("Code", prefix + "03", "Name", bank + city + "中心支行")));
    }

    private Object bindBankCard(Data.User d, Request r) {
        String card = String.valueOf(r.get("Data.CardNO")).replace(" ", "");
        if (!card.matches("\\d{12,19}")) return ret(1, "银行卡号格式不正确", null);
        String holder = r.get("Data.BankAccountName");
        if (r.get("Data.BankName") == null || r.get("Data.BankName").isBlank() || holder == null || holder.isBlank()) {
            return ret(1, "请完善银行卡信息", null);
        }
        if (d.realName != null && !d.realName.equals(holder)) return ret(1, "开户名与实名信息不一致", null);
        for (Map<String, String> existing : d.bankCards) {
            if (card.equals(existing.get("CardNO"))) return ret(1, "该银行卡已绑定", null);
        }
        Map<String, String> entry = new LinkedHashMap<>();
        for (String key : new String[]{"BankAccountName", "BankName", "CardNO", "CityName", "PaymNumb", "ProvinceName", "SubbranchName"}) {
            entry.put(key, key.equals("CardNO") ? card : String.valueOf(r.get("Data." + key)));
        }
        d.bankCards.add(entry);
        return ret(0, "绑定成功", entry);
    }

    private Object submitRealName(Data.User d, Request r) {
        String name = r.get("Data.RealName");
        String idCard = String.valueOf(r.get("Data.IDCardNo")).toUpperCase();
        String front = r.get("Data.IdCardFrontPath");
        String back = r.get("Data.IdCardBackPath");
        if (name == null || name.isBlank()) return ret(1, "请输入真实姓名", null);
        if (!idCard.matches("\\d{17}[\\dX]|\\d{15}")) return ret(1, "身份证号码格式不正确", null);
        if (!d.userID.equals(uploadedPaths.get(front)) || !d.userID.equals(uploadedPaths.get(back))) return ret(1, "请上传身份证正反面照片", null);
        if (d.authResult == 1) return ret(1, "已通过实名认证", null);
        d.realName = name;
        d.idCardNo = idCard;
        d.authResult = 2;
        realNameSubmissions.add(new StandInServer.RealNameSubmission(d.userID, name, idCard, front, back,
                r.get("Data.BankCardPhotoPath"), r.get("Data.VideoPath"), now()));
        return ret(0, "提交成功，请等待审核", null);
    }

    /** A minimal Word document (the account-opening application form). */
    private static byte[] docx() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[][] entries = {
                    {"[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                            + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                            + "<Default Extension=\"xml\" ContentType=\"application/xml\"/><Override PartName=\"/word/document.xml\" "
                            + "ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>"},
                    {"_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                            + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" "
                            + "Target=\"word/document.xml\"/></Relationships>"},
                    {"word/document.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
                            + "<w:body><w:p><w:r><w:t>开户申请书</w:t></w:r></w:p><w:p><w:r><w:t>姓名：            身份证号码：</w:t></w:r></w:p>"
                            + "<w:p><w:r><w:t>申请人签字：            日期：</w:t></w:r></w:p></w:body></w:document>"}};
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
