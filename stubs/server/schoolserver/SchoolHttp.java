// A replacement for the school's servers (test scope, never part of the app): the HTTP side of SchoolServer.
// It answers by path, whatever the Host: /Woxiao_WebService/{GetJSON,GetImage,PutImage,VerifyCode,ValidateAccount,
// NIMG} (webapi.*.example), /GetJSON (mp.campus-portal.example, mp.campus.example), /getImage (mp.subscriptions.example,
// mp.images.example) and /app/version.txt (updates.example).
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class SchoolHttp implements HttpHandler {
    private static final long CODE_LIFETIME = 10 * 60 * 1000L;

    private final SchoolServer server;
    private final School school;
    private final Gson gson = new Gson();

    SchoolHttp(SchoolServer server) {
        this.server = server;
        this.school = server.school;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Object reply;
        synchronized (server) {
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.endsWith("/Woxiao_WebService/GetJSON")) {
                reply = getJSON(q);
            } else if (path.endsWith("/Woxiao_WebService/GetImage")) {
                reply = getImage(q);
            } else if (path.endsWith("/Woxiao_WebService/PutImage")) {
                reply = putImage(q, body, type);
            } else if (path.endsWith("/Woxiao_WebService/VerifyCode")) {
                reply = verifyCode(q);
            } else if (path.endsWith("/Woxiao_WebService/ValidateAccount")) {
                School.Parent p = school.parentByMobile(q.get("Mobile"));
                reply = p == null ? "1" : p.pwdMD5.equalsIgnoreCase(q.get("PWD")) ? "0" : "2";
            } else if (path.endsWith("/Woxiao_WebService/NIMG")) {
                reply = server.images.get(q.get("i"));
            } else if (path.equals("/GetJSON")) {
                reply = subscriptions(q);
            } else if (path.equals("/getImage")) {
                reply = server.images.get(q.get("img"));
            } else if (path.equals("/app/version.txt")) {
                Map<String, Object> v = new HashMap<>();
                v.put("WoXiao", school.version);
                reply = gson.toJson(v);
            } else {
                reply = null;
            }
        }
        byte[] out;
        if (reply instanceof String) {
            out = ((String) reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        } else if (reply != null) {
            out = (byte[]) reply;
            ex.getResponseHeaders().set("Content-Type", out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
        } else {
            out = new byte[0];
        }
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---------------------------------------------------------------- Woxiao_WebService

    private Object getJSON(Map<String, String> q) {
        Integer userID = server.sessions.get(q.get("Session_Key"));
        if (userID == null) return "null";
        School.Parent me = school.parent(userID);
        switch (num(q.get("CommandID"))) {
            case 1: { // courses
                List<Object> list = new ArrayList<>();
                for (School.Course c : school.courses) {
                    list.add(map("courseID", c.courseID, "courseName", c.courseName,
                            "CourseID", c.courseID, "CourseName", c.courseName));
                }
                return json(list);
            }
            case 2: { // the teachers of my children's classes
                List<Object> list = new ArrayList<>();
                for (School.Teacher t : school.teachers) {
                    if (sectName(me, t) != null) list.add(teacher(me, t));
                }
                return json(list);
            }
            case 3: // the other parents of my children's classes
                return json(family(me, 0));
            case 4: { // one teacher, while a contact
                School.Teacher t = school.teacher(num(q.get("TeacherID")));
                return t == null || sectName(me, t) == null ? "null" : json(Arrays.asList(teacher(me, t)));
            }
            case 5: // one parent, while a contact
                return json(family(me, num(q.get("UserID"))));
            case 6:
                return gson.toJson(map("userID", me.userID, "mobile", me.mobile, "nickName", me.nickName,
                        "userName", me.nickName, "sex", me.sex, "personal_MSG", me.personalMsg, "personal_msg", me.personalMsg));
            case 13: { // my profile: VType 1 nickname, 2 sex, 3 personal message
                String value = q.get("DValue");
                switch (num(q.get("VType"))) {
                    case 1:
                        me.nickName = value;
                        return "0";
                    case 2:
                        me.sex = value;
                        return "0";
                    case 3:
                        me.personalMsg = value;
                        return "0";
                    default:
                        return "1";
                }
            }
            case 17: { // my children
                List<Object> list = new ArrayList<>();
                for (int studID : me.children) {
                    list.add(student(school.student(studID)));
                }
                return json(list);
            }
            case 18: { // a child's details: VType 1 name, 2 sex, 3 birthday, 4 address, 5 appellation
                int studID = num(q.get("StudID"));
                if (!me.children.contains(studID)) return "1";
                School.Student s = school.student(studID);
                String value = q.get("DValue");
                switch (num(q.get("VType"))) {
                    case 1:
                        s.name = value;
                        return "0";
                    case 2:
                        s.sex = value;
                        return "0";
                    case 3:
                        s.birthDay = value;
                        return "0";
                    case 4:
                        s.address = value;
                        return "0";
                    case 5:
                        s.appellation = value;
                        return "0";
                    default:
                        return "1";
                }
            }
            case 19: // IC cards
                return String.valueOf(card(me, num(q.get("StudID")), num(q.get("CType")), q.get("CardID")));
            default:
                return "null";
        }
    }

    /** CType 1 binds a card: 0 ok, 1 failed, 2 already bound, 3 not a school card or lost. CType 2 reports it lost. */
    private int card(School.Parent me, int studID, int cType, String cardID) {
        School.Card card = school.card(cardID);
        School.Student stud = me.children.contains(studID) ? school.student(studID) : null;
        if (cType == 1) {
            if (stud == null) return 1;
            if (card == null || card.lost) return 3;
            for (School.Student s : school.students) {
                if (s.cards.contains(cardID)) return 2;
            }
            stud.cards.add(cardID);
            return 0;
        } else if (cType == 2) {
            if (stud == null || !stud.cards.remove(cardID)) return 1;
            card.lost = true;
            return 0;
        }
        return 4;
    }

    /** The name of the first of my children's classes the teacher teaches, or null. */
    private String sectName(School.Parent me, School.Teacher t) {
        for (int studID : me.children) {
            int sectID = school.student(studID).sectID;
            if (t.sects.contains(sectID)) return school.sect(sectID).sectName;
        }
        return null;
    }

    private Map<String, Object> teacher(School.Parent me, School.Teacher t) {
        return map("teacherID", t.teacherID, "teacherName", t.name, "teacherMobile", t.mobile, "sex", t.sex,
                "personal_MSG", t.personalMsg, "teacherName_PinYin_Index", index(t.pinyin), "teacherName_PinYin", t.pinyin,
                "SchoolID", school.schoolID, "SchoolName", school.schoolName, "sectName", sectName(me, t));
    }

    /** The parents (or the one parent userID, if not 0) whose children share a class with mine. */
    private List<Object> family(School.Parent me, int userID) {
        List<Integer> mySects = new ArrayList<>();
        for (int studID : me.children) {
            mySects.add(school.student(studID).sectID);
        }
        List<Object> list = new ArrayList<>();
        for (School.Parent p : school.parents) {
            if (p == me || (userID != 0 && p.userID != userID)) continue;
            for (int studID : p.children) {
                School.Student s = school.student(studID);
                if (!mySects.contains(s.sectID)) continue;
                School.Sect sect = school.sect(s.sectID);
                list.add(map("userID", p.userID, "mobile", p.mobile, "userName", p.nickName, "sex", p.sex,
                        "personal_MSG", p.personalMsg, "userName_PinYin_Index", index(p.pinyin), "userName_PinYin", p.pinyin,
                        "studID", s.studID, "appSectID", s.sectID, "sectName", sect.sectName, "studName", s.name,
                        "classID", sect.classID));
            }
        }
        return list;
    }

    private Map<String, Object> student(School.Student s) {
        List<Object> cards = new ArrayList<>();
        for (String cardID : s.cards) {
            cards.add(map("cardID", cardID, "cardName", school.card(cardID).cardName));
        }
        return map("studID", s.studID, "name", s.name, "schoolName", school.schoolName,
                "sectName", school.sect(s.sectID).sectName, "sex", s.sex, "birthDay", s.birthDay, "address", s.address,
                "appellation", s.appellation, "studTimeCard", cards);
    }

    private Object getImage(Map<String, String> q) {
        if (server.sessions.get(q.get("Session_Key")) == null) return null;
        switch (num(q.get("CommandID"))) {
            case 1:
                return server.icons.get(q.get("Target_ID"));
            case 2:
                return server.images.get(q.get("ImageID"));
            case 3:
                return server.icons.get("stud_" + q.get("StudID"));
            default:
                return null;
        }
    }

    private Object putImage(Map<String, String> q, byte[] body, String type) {
        Integer userID = server.sessions.get(q.get("Session_Key"));
        String[] part = type == null ? null : firstPart(body, type);
        if (userID == null || part == null) return "1";
        byte[] data = part[1].getBytes(StandardCharsets.ISO_8859_1);
        switch (num(q.get("CommandID"))) {
            case 1: // my avatar
                server.icons.put("0_" + userID, data);
                return "0";
            case 2: { // a chat image, sent to TargetType/Target_UserID
                String imageID = part[0].replace("_big.jpg", "").replace(".jpg", "");
                server.images.put(imageID, data);
                server.chat(0, userID, num(q.get("TargetType")), num(q.get("Target_UserID")), 1, imageID, data);
                return "0";
            }
            case 3: { // a child's picture, named stud_icon_<StudID>.jpg
                int studID = num(part[0].replace("stud_icon_", "").replace(".jpg", ""));
                if (!school.parent(userID).children.contains(studID)) return "1";
                server.icons.put("stud_" + studID, data);
                return "0";
            }
            default:
                return "1";
        }
    }

    private Object verifyCode(Map<String, String> q) {
        String mobile = q.get("Mobile");
        Integer userID = server.sessions.get(q.get("Session_Key"));
        switch (num(q.get("CommandID"))) {
            case 1: { // forgotten password: a code to a registered mobile
                School.Parent p = school.parentByMobile(mobile);
                return p == null ? states(2) : newCode(mobile, 1, p.userID);
            }
            case 2: { // forgotten password: the code and the new password
                SchoolServer.Code c = server.codes.get(q.get("KeyID"));
                int states = check(c, mobile, 1, q.get("VCode"));
                if (states == 0) {
                    School.Parent p = school.parent(c.userID);
                    p.pwdMD5 = q.get("PWD").toLowerCase();
                    p.password = null;
                }
                return states(states);
            }
            case 3: // change of mobile: a code to the new, unregistered mobile
                if (userID == null || school.parentByMobile(mobile) != null) return states(1);
                return newCode(mobile, 3, userID);
            case 4: { // change of mobile: the code
                SchoolServer.Code c = server.codes.get(q.get("KeyID"));
                int states = userID == null || (c != null && c.userID != userID) ? 1 : check(c, mobile, 3, q.get("VCode"));
                if (states == 0) school.parent(userID).mobile = mobile;
                return states(states);
            }
            default:
                return states(1);
        }
    }

    private String newCode(String mobile, int purpose, int userID) {
        SchoolServer.Code c = new SchoolServer.Code();
        c.keyID = UUID.randomUUID().toString();
        c.mobile = mobile;
        c.code = String.format("%06d", server.random.nextInt(1000000));
        c.purpose = purpose;
        c.userID = userID;
        c.time = System.currentTimeMillis();
        server.codes.put(c.keyID, c);
        server.sms(mobile, "【学优】您的验证码是" + c.code + "，10分钟内有效。", c.code);
        return gson.toJson(map("keyID", c.keyID, "verifyCode", School.md5Hex(c.code).substring(0, 6), "states", 0));
    }

    /** 0 = right, 1 = no such request, 2 = wrong code, 3 = expired or used. */
    private int check(SchoolServer.Code c, String mobile, int purpose, String vcode) {
        if (c == null || c.purpose != purpose || !c.mobile.equals(mobile)) return 1;
        if (!c.code.equals(vcode)) return 2;
        if (c.used || System.currentTimeMillis() - c.time > CODE_LIFETIME) return 3;
        c.used = true;
        return 0;
    }

    private String states(int states) {
        return gson.toJson(map("states", states));
    }

    // ---------------------------------------------------------------- subscriptions (GetJSON?t=...)

    private Object subscriptions(Map<String, String> q) {
        School.Subscription sub = school.subscription(q.get("sid"));
        switch (num(q.get("t"))) {
            case 2: { // a subscription's details
                if (sub == null) return "null";
                JsonObject o = gson.toJsonTree(sub).getAsJsonObject();
                o.remove("packages");
                o.addProperty("subscriptionsID", sub.subscriptionID);
                return o.toString();
            }
            case 3: { // what uid follows: the latest packages of each and how many are new
                School.Parent p = school.parent(num(q.get("uid")));
                List<Object> list = new ArrayList<>();
                for (String sid : p == null ? new ArrayList<String>() : p.subscriptions) {
                    List<School.Package> packages = school.subscription(sid).packages;
                    Integer seen = server.seen.get(p.userID + "/" + sid);
                    list.add(map("subscriptionsID", sid, "news", packages.size() - (seen == null ? 0 : seen),
                            "packages", packages.subList(Math.max(0, packages.size() - 10), packages.size())));
                }
                return json(list);
            }
            case 4: { // up to 10 packages older than ckid
                if (sub == null) return "null";
                int end = 0;
                while (end < sub.packages.size() && !sub.packages.get(end).keyID.equals(q.get("ckid"))) end++;
                if (end == sub.packages.size()) return "null";
                return json(new ArrayList<Object>(sub.packages.subList(Math.max(0, end - 10), end)));
            }
            case 5: { // the client has taken what t=3 gave
                School.Parent p = school.parent(num(q.get("uid")));
                Integer userID = server.sessions.get(q.get("sek"));
                if (p == null || userID == null || userID != p.userID) return "1";
                for (String sid : p.subscriptions) {
                    server.seen.put(p.userID + "/" + sid, school.subscription(sid).packages.size());
                }
                return "0";
            }
            case 6: // one package, by its keyID (a menu's targetValue)
                for (School.Subscription s : school.subscriptions) {
                    for (School.Package pkg : s.packages) {
                        if (pkg.keyID.equals(q.get("pid"))) return gson.toJson(pkg);
                    }
                }
                return "null";
            default:
                return "null";
        }
    }

    // ---------------------------------------------------------------- helpers

    /** A JSON array, or the client's "null" when it is empty. */
    private String json(List<Object> list) {
        return list.isEmpty() ? "null" : gson.toJson(list);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String index(String pinyin) {
        char c = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> m = new HashMap<>();
        if (query == null || query.isEmpty()) return m;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception ignored) {
                // the client does not encode its values; keep one that does not decode as it came
            }
            m.put(key, value);
        }
        return m;
    }

    /** The first part of a multipart/form-data body: {filename, data as ISO-8859-1}. */
    private static String[] firstPart(byte[] body, String type) {
        int at = type.indexOf("boundary=");
        if (at < 0) return null;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(at + 9).replace("\"", "").trim();
        int start = all.indexOf(delimiter);
        int headEnd = start < 0 ? -1 : all.indexOf("\r\n\r\n", start);
        int end = headEnd < 0 ? -1 : all.indexOf("\r\n" + delimiter, headEnd);
        if (end < 0) return null;
        String head = all.substring(start, headEnd);
        int name = head.indexOf("filename=\"");
        String filename = name < 0 ? "" : head.substring(name + 10, head.indexOf('"', name + 10));
        return new String[]{filename, all.substring(headEnd + 4, end)};
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
