// A replacement for the school's servers (test scope, never part of the app): the TCP socket server and the
// HTTP web service of 学优, speaking the client's own protocol (module/MyServerHandler, protocol/*, MyHttpHandler),
// both on loopback ports chosen by the OS. Its school comes from school.json beside this file; sessions,
// messages, uploads and verify codes live in memory. The public methods are what the school's side does by hand.
package schoolserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchoolServer {

    /** The data file, found from the project directory (the working directory of surefire and the start). */
    public static final File DATA = new File(System.getProperty("user.dir"), "stubs/server/schoolserver/school.json");

    final School school;
    final Map<String, Integer> sessions = new HashMap<>();        // session key -> userID
    final Map<String, byte[]> images = new HashMap<>();           // chat, notice, homework images and covers by id
    final Map<String, byte[]> icons = new HashMap<>();            // "0_<userID>", "1_<teacherID>", "stud_<studID>"
    final Map<String, Code> codes = new HashMap<>();              // verify codes by keyID
    final Map<String, Integer> seen = new HashMap<>();            // "<userID>/<subscriptionID>" -> packages seen
    final Random random = new Random();
    private final Set<Conn> conns = new HashSet<>();
    private final Map<Integer, Conn> online = new HashMap<>();    // userID -> its connection
    private final Map<Integer, LinkedHashMap<Long, Outgoing>> pending = new HashMap<>(); // un-acked pushes
    private final Set<Long> acked = new HashSet<>();
    private final Map<Long, Outgoing> delivered = new HashMap<>();  // every push by msg_ID, for deliverAgain
    private final List<Chat> chats = new ArrayList<>();
    private final List<Receipt> receipts = new ArrayList<>();
    private final List<Sms> outbox = new ArrayList<>();
    private final Map<Integer, String> pushTokens = new HashMap<>();
    private long nextMsgID = 1;
    private int nextSeq = 1;

    private ServerSocket serverSocket;
    private HttpServer http;
    private ExecutorService pool;

    /** A chat message: fromType/toType 0 = parent, 1 = teacher; kind 0 = text, 1 = image (text is then the imageID). */
    public static class Chat {
        public final int fromType, fromID, toType, toID, kind;
        public final String text, time;
        public final long msgID;

        Chat(int fromType, int fromID, int toType, int toID, int kind, String text, long msgID) {
            this.fromType = fromType;
            this.fromID = fromID;
            this.toType = toType;
            this.toID = toID;
            this.kind = kind;
            this.text = text;
            this.msgID = msgID;
            this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
    }

    /** A read receipt (Message_Readed): type 1 = notice, 2 = homework. */
    public static class Receipt {
        public final int userID, type;
        public final long msgID;

        Receipt(int userID, long msgID, int type) {
            this.userID = userID;
            this.msgID = msgID;
            this.type = type;
        }
    }

    /** A text message "sent" by the SMS gateway. */
    public static class Sms {
        public final String mobile, text, code;

        Sms(String mobile, String text, String code) {
            this.mobile = mobile;
            this.text = text;
            this.code = code;
        }
    }

    static class Code {
        String keyID, mobile, code;
        int purpose, userID;
        long time;
        boolean used;
    }

    private static class Outgoing {
        final int userID;
        final long msgID;
        final byte[] packet;
        int attempts;

        Outgoing(int userID, long msgID, byte[] packet) {
            this.userID = userID;
            this.msgID = msgID;
            this.packet = packet;
        }
    }

    public SchoolServer() throws IOException {
        school = School.load(DATA);
    }

    public SchoolServer start() throws IOException {
        pool = Executors.newCachedThreadPool();
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new SchoolHttp(this));
        http.setExecutor(pool);
        http.start();
        return this;
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        synchronized (this) {
            for (Conn c : new ArrayList<>(conns)) {
                c.close();
            }
        }
        pool.shutdownNow();
    }

    public int tcpPort() {
        return serverSocket.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** Sets the system properties MyServerHandler reads for its socket address (before it is created). */
    public void pointAppHere() {
        System.setProperty("woxiao.server.host", "127.0.0.1");
        System.setProperty("woxiao.server.port", String.valueOf(tcpPort()));
    }

    public School school() {
        return school;
    }

    // ---------------------------------------------------------------- what the school's side does by hand

    /** A teacher sends a chat text to a parent; returns its msg_ID. */
    public synchronized long teacherSendsText(int teacherID, int userID, String text) {
        return chat(1, teacherID, 0, userID, 0, text, null);
    }

    /** A teacher sends a chat image (JPEG or PNG bytes) to a parent; returns its msg_ID. */
    public synchronized long teacherSendsImage(int teacherID, int userID, byte[] image) {
        String imageID = UUID.randomUUID().toString();
        images.put(imageID, image);
        return chat(1, teacherID, 0, userID, 1, imageID, image);
    }

    /** The school sends a plain notice to a parent, with optional images; returns its msg_ID. */
    public synchronized long sendNotice(int userID, String sender, String text, byte[]... pictures) {
        return notice(userID, sender, text, null, new Date(), pictures);
    }

    /** The same, for a notice the school dated when it was written (such as one written earlier and sent now). */
    public synchronized long sendNotice(int userID, String sender, String text, Date written, byte[]... pictures) {
        return notice(userID, sender, text, null, written, pictures);
    }

    /** The school sends a custom notice (its own list entry per type); toUrl and iconUrl may be null. */
    public synchronized long sendCustomNotice(int userID, String sender, String text, String type, String typeName,
                                              String toUrl, String iconUrl) {
        Map<String, String> extension = new LinkedHashMap<>();
        extension.put("type", type);
        extension.put("typeName", typeName);
        extension.put("toUrl", toUrl);
        extension.put("iconUrl", iconUrl);
        return notice(userID, sender, text, new Gson().toJson(extension), new Date(), new byte[0][]);
    }

    /** The teacher of the course in the child's class sends homework, with optional images, to the child's parents. */
    public synchronized long sendHomework(int studID, int courseID, String text, byte[]... pictures) {
        School.Student stud = school.student(studID);
        int teacherID = 0;
        for (School.Teacher t : school.teachers) {
            if (t.courseID == courseID && t.sects.contains(stud.sectID)) teacherID = t.teacherID;
        }
        String ids = storeImages(pictures);
        long msgID = 0;
        for (School.Parent p : school.parents) {
            if (!p.children.contains(studID)) continue;
            msgID = nextMsgID++;
            Body b = new Body().l(msgID).b(3).i(teacherID).s(utf8(school.schoolName), 30).i(stud.sectID).b(courseID)
                    .s(utf8(stud.name), 30).text(utf8(text)).s(ascii(date()), 17);
            if (ids.isEmpty()) {
                b.s(ascii("00000000"), 8);
            } else {
                b.s(ascii("10000000"), 8).text(ascii(ids)).s(new byte[0], 8);
            }
            deliver(p.userID, msgID, packet(17, nextSeq(), b.bytes()));
        }
        return msgID;
    }

    /** A subscription publishes a package with one article (cover may be null); followers online get command 66. */
    public synchronized String publishArticle(String subscriptionID, String title, String summary, byte[] cover) {
        School.Subscription sub = school.subscription(subscriptionID);
        School.Article article = new School.Article();
        article.keyID = UUID.randomUUID().toString();
        article.title = title;
        article.summary = summary;
        article.titleImage = cover == null ? "" : storeImages(cover);
        School.Package pkg = new School.Package();
        pkg.keyID = UUID.randomUUID().toString();
        pkg.publishTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        pkg.articles = new ArrayList<>(Arrays.asList(article));
        sub.packages.add(pkg);
        for (School.Parent p : school.parents) {
            if (p.subscriptions.contains(subscriptionID)) pushTaskCommand(p.userID);
        }
        return pkg.keyID;
    }

    /** Sends command 66 (start TaskService) to a connected parent. */
    public synchronized void pushTaskCommand(int userID) {
        Conn c = online.get(userID);
        if (c != null && c.ready) c.send(packet(66, nextSeq(), new byte[0]));
    }

    /** The school releases a version of the app (what the update check answers). */
    public synchronized void releaseVersion(int versionCode, String versionName, String memo) {
        school.version.VersionCode = String.valueOf(versionCode);
        school.version.VersionName = versionName;
        school.version.VersionMemo = memo;
    }

    /** The school files a photo of a parent (targetType 0) or a teacher (1): what GetImage 1 then serves. */
    public synchronized void setAvatar(int targetType, int targetID, byte[] image) {
        icons.put(targetType + "_" + targetID, image);
    }

    /** A teacher takes on one more class: its parents may then reach (and be reached by) the teacher. */
    public synchronized void teacherJoinsSect(int teacherID, int sectID) {
        school.teacher(teacherID).sects.add(sectID);
    }

    /** The school corrects a teacher's name, mobile number and personal message. */
    public synchronized void editTeacher(int teacherID, String name, String mobile, String personalMsg) {
        School.Teacher t = school.teacher(teacherID);
        t.name = name;
        t.mobile = mobile;
        t.personalMsg = personalMsg;
    }

    /** Pushes a message again with the same msg_ID and Seq, as after an ack lost on the way; it waits for a new ack. */
    public synchronized void deliverAgain(long msgID) {
        Outgoing o = delivered.get(msgID);
        acked.remove(msgID);
        deliver(o.userID, msgID, o.packet);
    }

    /** Forgets every session of a parent: a stored session's Connect is then refused. */
    public synchronized void forgetSessions(int userID) {
        sessions.values().removeIf(id -> id == userID);
    }

    /** Drops a parent's connection, as a network loss would. */
    public synchronized void disconnect(int userID) {
        Conn c = online.get(userID);
        if (c != null) c.close();
    }

    // ---------------------------------------------------------------- what tests read

    public synchronized List<Sms> smsOutbox() {
        return new ArrayList<>(outbox);
    }

    /** Every chat message, both ways, oldest first. */
    public synchronized List<Chat> chats() {
        return new ArrayList<>(chats);
    }

    public synchronized List<Receipt> receipts() {
        return new ArrayList<>(receipts);
    }

    public synchronized boolean isAcked(long msgID) {
        return acked.contains(msgID);
    }

    public synchronized boolean isOnline(int userID) {
        return online.containsKey(userID);
    }

    /** How many of a subscription's packages a parent has taken (what GetJSON t=5 recorded), or null before any. */
    public synchronized Integer packagesTaken(int userID, String subscriptionID) {
        return seen.get(userID + "/" + subscriptionID);
    }

    public synchronized String pushToken(int userID) {
        return pushTokens.get(userID);
    }

    public synchronized boolean passwordIs(int userID, String password) {
        return School.md5Hex(password).equals(school.parent(userID).pwdMD5);
    }

    /** An uploaded or sent image by its id (chat, notice, homework, cover), or an icon by "0_<userID>" / "stud_<studID>". */
    public synchronized byte[] image(String id) {
        return images.containsKey(id) ? images.get(id) : icons.get(id);
    }

    // ---------------------------------------------------------------- shared with the HTTP side

    /** Records a chat message; one for a parent is pushed as IM_Deliver. Returns its msg_ID (0 for a teacher's). */
    long chat(int fromType, int fromID, int toType, int toID, int kind, String text, byte[] picture) {
        long msgID = 0;
        if (toType == 0 && school.parent(toID) != null) {
            msgID = nextMsgID++;
            Body b = new Body().l(msgID).b(fromType).b(0).b(kind).i(fromID).i(toID).b(3)
                    .text(kind == 0 ? utf8(text) : picture).s(ascii(date()), 17).s(new byte[0], 8);
            if (kind == 1) b.s(ascii(text), 36);
            deliver(toID, msgID, packet(15, nextSeq(), b.bytes()));
        }
        chats.add(new Chat(fromType, fromID, toType, toID, kind, text, msgID));
        return msgID;
    }

    void sms(String mobile, String text, String code) {
        outbox.add(new Sms(mobile, text, code));
    }

    String storeImages(byte[]... pictures) {
        StringBuilder ids = new StringBuilder();
        for (byte[] picture : pictures) {
            String id = UUID.randomUUID().toString();
            images.put(id, picture);
            ids.append(ids.length() > 0 ? "|" : "").append(id);
        }
        return ids.toString();
    }

    // ---------------------------------------------------------------- TCP

    private long notice(int userID, String sender, String text, String extension, Date written, byte[]... pictures) {
        String ids = storeImages(pictures);
        byte[] ext = extension == null ? new byte[0] : utf8(extension);
        long msgID = nextMsgID++;
        Body b = new Body().l(msgID).b(3).s(utf8(sender), 40).text(utf8(text))
                .s(ascii(new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(written)), 17)
                .s(ascii(ids.isEmpty() ? "00000000" : "10000000"), 8).text(ascii(ids)).s(new byte[0], 8).text(ext);
        deliver(userID, msgID, packet(19, nextSeq(), b.bytes()));
        return msgID;
    }

    /** Queues a push for a parent until it is acked; sends it now if the parent is connected and ready. */
    private void deliver(int userID, long msgID, byte[] packet) {
        Outgoing o = new Outgoing(userID, msgID, packet);
        delivered.put(msgID, o);
        LinkedHashMap<Long, Outgoing> queue = pending.get(userID);
        if (queue == null) {
            queue = new LinkedHashMap<>();
            pending.put(userID, queue);
        }
        queue.put(msgID, o);
        Conn c = online.get(userID);
        if (c != null && c.ready) {
            o.attempts++;
            c.send(packet);
        }
    }

    private void flush(Conn c) {
        LinkedHashMap<Long, Outgoing> queue = pending.get(c.userID);
        if (queue == null) return;
        for (Outgoing o : queue.values()) {
            o.attempts++;
            c.send(o.packet);
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Conn c = new Conn(serverSocket.accept());
                synchronized (this) {
                    conns.add(c);
                }
                pool.execute(c);
            } catch (IOException e) {
                return;
            }
        }
    }

    private class Conn implements Runnable {
        final Socket socket;
        int userID;
        boolean ready;

        Conn(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    int length = in.readInt();
                    if (length < 12) break;
                    byte[] p = new byte[length];
                    ByteBuffer.wrap(p).putInt(length);
                    in.readFully(p, 4, length - 4);
                    synchronized (SchoolServer.this) {
                        handle(this, p);
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        void send(byte[] packet) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            synchronized (SchoolServer.this) {
                conns.remove(this);
                if (online.get(userID) == this) online.remove(userID);
            }
        }
    }

    private void handle(Conn c, byte[] p) {
        ByteBuffer buf = ByteBuffer.wrap(p);
        int cmd = buf.getInt(4);
        int seq = buf.getInt(8);
        switch (cmd) {
            case 1: // Login
                login(c, p, seq);
                break;
            case 3: { // Connect with a stored session key
                String key = ascii(p, 12, 36);
                Integer userID = sessions.get(key);
                Body b = new Body().b(userID == null ? 1 : 0).s(ascii(userID == null ? "" : key), 36)
                        .b(0).s(new byte[0], 15).s(new byte[0], 2).i(0);
                c.send(packet(4, seq, b.bytes()));
                if (userID != null) {
                    authenticate(c, userID);
                    c.ready = true;
                    flush(c);
                }
                break;
            }
            case 5: // heartbeat
                c.send(packet(5, seq, new byte[0]));
                break;
            case 11: // Exit
                sessions.remove(ascii(p, 12, 36));
                c.send(packet(12, seq, new byte[]{0}));
                if (online.get(c.userID) == c) online.remove(c.userID);
                c.userID = 0;
                c.ready = false;
                break;
            case 13: { // IM_Submit: chat text from a parent
                int targetType = p[13];
                Integer userID = sessions.get(ascii(p, 14, 36));
                int targetID = buf.getInt(50);
                int length = buf.getInt(55);
                String text = new String(p, 59, length, charset(p[54])).trim();
                boolean known = targetType == 1 ? school.teacher(targetID) != null : school.parent(targetID) != null;
                if (userID != null && known) chat(0, userID, targetType, targetID, 0, text, null);
                c.send(packet(14, seq, new byte[]{(byte) (userID != null && known ? 0 : 1)}));
                break;
            }
            case 16: // IM_Deliver_Resp (also the ack of a homework or notice the client takes for a duplicate)
            case 18: // HomeWork_Resp
            case 20: // Notice_Resp
                ack(c, cmd, buf.getLong(12), p[20]);
                break;
            case 21: { // Change_Password: old and new password in plaintext
                Integer userID = sessions.get(ascii(p, 12, 36));
                School.Parent parent = userID == null ? null : school.parent(userID);
                String oldPassword = ascii(p, 48, 16);
                String newPassword = ascii(p, 64, 16);
                boolean ok = parent != null && School.md5Hex(oldPassword).equals(parent.pwdMD5);
                if (ok) {
                    parent.password = newPassword;
                    parent.pwdMD5 = School.md5Hex(newPassword);
                }
                c.send(packet(22, seq, new byte[]{(byte) (ok ? 0 : 1)}));
                break;
            }
            case 29: { // Push_Token
                Integer userID = sessions.get(ascii(p, 12, 36));
                if (userID != null) pushTokens.put(userID, ascii(p, 48, 64));
                c.send(packet(30, seq, new byte[]{(byte) (userID != null ? 0 : 1)}));
                break;
            }
            case 36: { // TerminalReadied: the client has its courses and contacts; push what waits
                Integer userID = sessions.get(ascii(p, 12, 36));
                boolean ok = userID != null && userID == c.userID;
                c.send(packet(37, seq, new byte[]{(byte) (ok ? 0 : 1)}));
                if (ok) {
                    c.ready = true;
                    flush(c);
                }
                break;
            }
            case 68: // Message_Readed
                receipts.add(new Receipt(c.userID, buf.getLong(12), p[20]));
                break;
        }
    }

    private void login(Conn c, byte[] p, int seq) {
        School.Parent parent = school.parentByMobile(ascii(p, 12, 16));
        byte[] md5 = Arrays.copyOfRange(p, 28, 44);
        String error = null;
        if (parent == null) {
            error = "该手机号未注册学优账号";
        } else if (!new String(hex(md5)).equals(parent.pwdMD5)) {
            error = "手机号码或密码错误";
        }
        Body b;
        if (error == null) {
            String key = UUID.randomUUID().toString();
            sessions.put(key, parent.userID);
            authenticate(c, parent.userID);
            c.ready = false; // until TerminalReadied: the client loads courses and contacts first
            b = new Body().b(0).i(parent.userID).s(ascii(key), 36).b(0).s(new byte[0], 15).s(new byte[0], 2).i(0);
        } else {
            b = new Body().b(1).i(0).s(new byte[0], 36).b(0).s(new byte[0], 15).s(new byte[0], 2).i(0).text(utf8(error));
        }
        c.send(packet(2, seq, b.bytes()));
    }

    private void authenticate(Conn c, int userID) {
        Conn old = online.get(userID);
        if (old != null && old != c) old.userID = 0;
        c.userID = userID;
        online.put(userID, c);
    }

    private void ack(Conn c, int cmd, long msgID, int status) {
        LinkedHashMap<Long, Outgoing> queue = pending.get(c.userID);
        Outgoing o = queue == null ? null : queue.get(msgID);
        if (cmd == 16 && status == 1) { // the sender was unknown to the client: it has loaded it, deliver again
            if (o != null && o.attempts < 3) {
                o.attempts++;
                c.send(o.packet);
            }
            return;
        }
        acked.add(msgID);
        if (queue != null) queue.remove(msgID);
    }

    // ---------------------------------------------------------------- bytes

    /** Packet body writer: big-endian integers, fixed-width fields left-aligned and NUL-padded. */
    static class Body {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Body b(int v) {
            out.write(v);
            return this;
        }

        Body i(int v) {
            out.write(ByteBuffer.allocate(4).putInt(v).array(), 0, 4);
            return this;
        }

        Body l(long v) {
            out.write(ByteBuffer.allocate(8).putLong(v).array(), 0, 8);
            return this;
        }

        Body s(byte[] v, int width) {
            out.write(Arrays.copyOf(v, width), 0, width);
            return this;
        }

        /** A length (int32) followed by the bytes. */
        Body text(byte[] v) {
            i(v.length);
            out.write(v, 0, v.length);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    static byte[] packet(int cmd, int seq, byte[] body) {
        return ByteBuffer.allocate(12 + body.length).putInt(12 + body.length).putInt(cmd).putInt(seq).put(body).array();
    }

    private int nextSeq() {
        if (nextSeq > 0xffff) nextSeq = 1;
        return nextSeq++;
    }

    static String ascii(byte[] p, int offset, int length) {
        return new String(p, offset, length, StandardCharsets.US_ASCII).trim();
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static Charset charset(int fmt) {
        switch (fmt) {
            case 1:
                return Charset.forName("GBK");
            case 2:
                return StandardCharsets.UTF_16;
            case 3:
                return StandardCharsets.UTF_8;
            default:
                return StandardCharsets.US_ASCII;
        }
    }

    private static char[] hex(byte[] digest) {
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            out[2 * i] = Character.forDigit((digest[i] >> 4) & 0xf, 16);
            out[2 * i + 1] = Character.forDigit(digest[i] & 0xf, 16);
        }
        return out;
    }

    private static String date() {
        return new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date());
    }
}
