/*
 * Drives the whole app once against the school server from AppTestBase: the welcome screen, login,
 * an incoming teacher message, then a restart with the stored session. Each screen is printed as
 * one line of its visible texts. start() is the only entry point. show() flattens the view tree
 * through texts() and collect(), which walk it depth first. Each step waits on the server or the
 * main looper before printing, so every printed line reflects that step.
 */
package com.branolor.woxiao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branolor.woxiao.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The program's start (README): runs the app in Robolectric the way a phone does, against the replacement
 * school server, and prints each screen the user sees. Not a test; run it with the README's start command.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        say("School server on 127.0.0.1:" + school.tcpPort() + " (TCP) and :" + school.httpPort() + " (HTTP)");
        Activity screen = open(WelcomeActivity.class);
        show(screen);
        // Lets 1700 ms of looper time pass so the welcome screen reaches the point of starting its
        // next screen, which openNext() then opens.
        idleFor(1700);
        screen = openNext();
        show(screen);

        say("The user types 13800000001 and abc12345 and taps 登录");
        screen = logIn((LoginActivity) screen, "13800000001", "abc12345");
        show(screen);

        say("The teacher 王丽 sends a message");
        school.teacherSendsText(2001, 1001, "明天上午家长会，请准时参加[微笑]");
        final Activity main = screen;
        waitFor("the message in the list", () -> texts(main).contains("王丽"));
        show(screen);

        say("The app is closed and started again, with the session stored");
        restartApp();
        screen = open(WelcomeActivity.class);
        show(screen);
        idleFor(1700);
        screen = openNext();
        // With the session stored, the next screen connects without a login, so printing waits
        // until the server sees user 1001 online.
        waitFor("the connection", () -> school.isOnline(1001));
        show(screen);
    }

    private static void say(String line) {
        System.out.println("\n== " + line);
    }

    /** Prints the screen's name and the texts on it, as the user reads them. */
    private void show(Activity screen) {
        // Pending looper work runs first, so queued view updates are part of the printed texts.
        idle();
        System.out.println("[" + screen.getClass().getSimpleName() + "] " + String.join(" | ", texts(screen)));
    }

    private static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Returning here skips the whole subtree, because an invisible view's children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is itself a TextView, so it must be tested first. A field shows its text in
        // brackets, or its hint when empty, so empty inputs still appear in the output.
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            texts.add(field.getText().length() > 0 ? "[" + field.getText() + "]" : "[" + field.getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each screen prints on a single line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
