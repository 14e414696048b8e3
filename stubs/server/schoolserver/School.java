// A replacement for the school's servers (test scope, never part of the app): the school that SchoolServer
// serves, read from school.json beside this file. Its fields are public so that tests can read what changed.
package schoolserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

public class School {
    public int schoolID;
    public String schoolName;
    public List<Sect> sects;
    public List<Course> courses;
    public List<Teacher> teachers;
    public List<Parent> parents;
    public List<Student> students;
    public List<Card> cards;
    public List<Subscription> subscriptions;
    public Version version;

    public static class Sect {
        public int sectID;
        public String sectName;
        public String classID;
    }

    public static class Course {
        public int courseID;
        public String courseName;
    }

    public static class Teacher {
        public int teacherID;
        public String name, pinyin, mobile, sex, personalMsg;
        public int courseID;
        public List<Integer> sects;
    }

    public static class Parent {
        public int userID;
        /** password: the plaintext as last known (null after a reset by SMS code); pwdMD5: lowercase hex, what counts. */
        public String mobile, password, pwdMD5, nickName, pinyin, sex, personalMsg;
        public List<Integer> children;
        public List<String> subscriptions;
    }

    public static class Student {
        public int studID;
        public String name, sex, birthDay, address, appellation;
        public int sectID;
        public List<String> cards;
    }

    public static class Card {
        public String cardID, cardName;
        public boolean lost;
    }

    public static class Subscription {
        public String subscriptionID;
        public int type;
        public String name, memo, tags, owner, tel, email, address, icon;
        public List<Menu> functionMenu;
        public List<Package> packages;
    }

    public static class Menu {
        public String title;
        public int type;
        public String targetValue;
        public List<Menu> subMenu;
    }

    public static class Package {
        public String keyID, publishTime;
        public List<Article> articles;
    }

    public static class Article {
        public String keyID, title, titleImage, summary;
    }

    public static class Version {
        public String VersionCode, VersionName, VersionMemo, apk;
    }

    static School load(File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            School school = new Gson().fromJson(reader, School.class);
            for (Parent p : school.parents) {
                p.pwdMD5 = md5Hex(p.password);
            }
            return school;
        }
    }

    /** Lowercase hex MD5 of the ASCII bytes, as the client's MD5Util computes it. */
    static String md5Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.US_ASCII));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Parent parent(int userID) {
        for (Parent p : parents) {
            if (p.userID == userID) return p;
        }
        return null;
    }

    public Parent parentByMobile(String mobile) {
        for (Parent p : parents) {
            if (p.mobile.equals(mobile)) return p;
        }
        return null;
    }

    public Teacher teacher(int teacherID) {
        for (Teacher t : teachers) {
            if (t.teacherID == teacherID) return t;
        }
        return null;
    }

    public Student student(int studID) {
        for (Student s : students) {
            if (s.studID == studID) return s;
        }
        return null;
    }

    public Sect sect(int sectID) {
        for (Sect s : sects) {
            if (s.sectID == sectID) return s;
        }
        return null;
    }

    public Card card(String cardID) {
        for (Card c : cards) {
            if (c.cardID.equals(cardID)) return c;
        }
        return null;
    }

    public Subscription subscription(String subscriptionID) {
        for (Subscription s : subscriptions) {
            if (s.subscriptionID.equals(subscriptionID)) return s;
        }
        return null;
    }
}
