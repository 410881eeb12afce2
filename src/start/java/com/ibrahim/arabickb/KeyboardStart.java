/*
 * Drives the keyboard end to end inside Robolectric. startGemini points GeminiClient at a local
 * server, startKeyboard binds TranslateKeyboardService to a focused EditText, and press, type and
 * key deliver touch events to the keyboard's key views. settle and waitForBackground alternate
 * between main-looper work and background work until both are quiet, and describe renders a view
 * tree as text. run uses them in that order: setup screen, keyboard, typing, then printed output.
 */
package com.ibrahim.arabickb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.keyboard.GeminiClient;
import app.keyboard.KeyboardView;

import com.google.gemini.GeminiServer;
import com.google.mlkit.common.sdkinternal.MLTaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The host's part: Robolectric plays Android. It starts the Gemini stand-in on 127.0.0.1, opens the
 * setup screen (saving and testing -Dkey when given), starts the keyboard on an EditText, types
 * -Dtext through the keyboard's own key views (↵ is Enter; -Dmode=EN presses the AR/EN key first)
 * and prints what the screen and the keyboard show. The stand-in accepts the key demo-key.
 *
 * mvn -q test -Dtest=KeyboardStart -Dtext="hello world" [-Dmode=EN] [-Dkey=demo-key]
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStart {
    /**
     * startGemini adds this as the server's only accepted key; no other key is added anywhere in
     * this code.
     */
    public static final String DEMO_KEY = "demo-key";

    /** The keyboard service bound to an editor in an activity, as the system binds them. */
    public static final class Session {
        public final Activity activity;
        public final EditText editor;
        public final TranslateKeyboardService service;
        public final KeyboardView keyboard;

        Session(Activity activity, EditText editor, TranslateKeyboardService service, KeyboardView keyboard) {
            this.activity = activity;
            this.editor = editor;
            this.service = service;
            this.keyboard = keyboard;
        }
    }

    public static GeminiServer startGemini() throws Exception {
        GeminiServer gemini = new GeminiServer();
        gemini.keys.add(DEMO_KEY);
        // baseUrl is static, so every GeminiClient in the test process sees this server's address;
        // run calls this first and stops the server at the end.
        GeminiClient.baseUrl = gemini.baseUrl();
        return gemini;
    }

    public static Session startKeyboard(int inputType, int imeOptions) {
        // setup() takes the activity through create, start and resume, so it has a window for the
        // editor and the keyboard panel.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText editor = new EditText(activity);
        editor.setInputType(inputType);
        editor.setImeOptions(imeOptions);
        activity.setContentView(editor);
        // The editor is given focus, as it would have while a keyboard is shown for it.
        editor.requestFocus();
        TranslateKeyboardService service = Robolectric.buildService(TranslateKeyboardService.class).create().get();
        // The cast assumes that onCreateInputView returns the KeyboardView that the rest of the
        // run reads keys and lines from.
        KeyboardView keyboard = (KeyboardView) service.onCreateInputView();
        // The keyboard's window: a panel at the bottom that never takes the editor's focus.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -2,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, -3);
        params.gravity = 80;
        // The editor's window token ties the panel to the activity's window, which a panel window
        // type requires.
        params.token = editor.getWindowToken();
        activity.getWindowManager().addView(keyboard, params);
        EditorInfo info = new EditorInfo();
        // Robolectric does not deliver an editor connection's key events, so they go to the view.
        InputConnection connection = new InputConnectionWrapper(editor.onCreateInputConnection(info), true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                return editor.dispatchKeyEvent(event);
            }
        };
        // bindInput comes before startInput so the service already holds the connection when input
        // starts; both calls pass the same wrapped connection.
        InputMethod inputMethod = (InputMethod) service.onCreateInputMethodInterface();
        inputMethod.bindInput(new InputBinding(connection, null, 0, 0));
        inputMethod.startInput(connection, info);
        // Runs work posted while input was starting before the session is handed to the caller.
        settle();
        return new Session(activity, editor, service, keyboard);
    }

    /** A finger down and up on the view, then whatever the press posted. */
    public static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        // idle() runs everything already due on the main looper, so the handlers posted by the
        // press have run when this returns; delayed work is left to settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, and the point sits just inside the view's top-left
        // corner in view coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 1f, 0));
    }

    /** The view in root whose text, or hint, is label. */
    public static TextView find(View root, String label) {
        // Text is checked before hint; String.valueOf keeps a null hint from throwing.
        if (root instanceof TextView && (((TextView) root).getText().toString().equals(label)
                || label.equals(String.valueOf(((TextView) root).getHint())))) {
            return (TextView) root;
        }
        // The search is depth-first in child order, so the first match wins when two views share a
        // label.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView key(KeyboardView keyboard, String label) {
        // Only rowsContainer is searched, and a missing key throws instead of returning null, so
        // the run stops at the first absent label.
        TextView key = find(keyboard.rowsContainer, label);
        if (key == null) {
            throw new IllegalArgumentException("no key " + label);
        }
        return key;
    }

    /** Presses the keys for text: shift before capitals, the symbol layer for digits and symbols. */
    public static void type(KeyboardView keyboard, String text) {
        for (char c : text.toCharArray()) {
            // Space is found by the label "space"; every other character is its own label.
            String label = c == ' ' ? "space" : String.valueOf(c);
            // A capital presses shiftKey first and then the key whose label is the capital letter
            // itself.
            if (Character.isUpperCase(c)) {
                press(keyboard.shiftKey);
            } else if (!Character.isLetter(c) && find(keyboard.rowsContainer, label) == null) {
                // A non-letter with no key in the current rows goes through ?123, the key itself
                // and ABC, leaving the keyboard on letters; for example, '1' presses ?123, then 1,
                // then ABC. continue skips the press below.
                press(key(keyboard, "?123"));
                press(key(keyboard, label));
                press(key(keyboard, "ABC"));
                continue;
            }
            press(key(keyboard, label));
            if (c == '\u21b5') {
                // One waits for Enter's translation before pressing it again.
                settle();
            }
        }
    }

    /** Runs the main thread's due and delayed work until it and the background pools are quiet. */
    public static void settle() {
        // Both loops give up after ten seconds of wall time, so stuck work ends the run instead of
        // hanging it.
        long end = System.currentTimeMillis() + 10000;
        do {
            // idleFor advances the looper clock by one second and runs whatever falls due, which
            // releases delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Background work may post back to the main thread, so the loop repeats until the
            // looper reports idle.
            waitForBackground();
        } while (!shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end);
    }

    /** Waits, without running the main thread, until the translators and Gemini have no work. */
    public static void waitForBackground() {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 5 ms while the ML task executor is not quiet or the Gemini client's executor
        // reports active.
        while ((!MLTaskExecutor.INSTANCE.isQuiet() || GeminiClient.executor.active) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting, so the caller can still see the
                // interruption.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Each control of the screen on a line of its own. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        // Only groups recurse, and their own text is never printed. CompoundButton is a Button and
        // EditText is a TextView, so the more specific checks come first; otherwise toggles would
        // print as buttons and fields as plain text. TextViews with empty text are skipped so they
        // add no blank lines.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        } else if (view instanceof CompoundButton) {
            CompoundButton toggle = (CompoundButton) view;
            out.append(toggle.getText()).append(": ").append(toggle.isChecked() ? "on" : "off").append('\n');
        } else if (view instanceof Button) {
            out.append('[').append(((Button) view).getText()).append("]\n");
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            out.append(field.getHint()).append(": ").append(field.getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void run() throws Exception {
        GeminiServer gemini = startGemini();
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        View screen = setup.findViewById(android.R.id.content);
        // An absent or empty key property skips the save-and-test step, and the screen is only
        // printed.
        String key = System.getProperty("key", "");
        if (!key.isEmpty()) {
            // The key field is found by its hint, and the button by its text.
            find(screen, "Gemini API key").setText(key);
            press(find(screen, "Save & test"));
            // Lets the work the button started finish before describe reads the screen.
            settle();
        }
        System.out.println("Setup screen:\n" + describe(screen));

        // A multi-line text field with no IME action requested.
        Session session = startKeyboard(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_NONE);
        // The default mode is AR; only the exact value EN presses the mode key, and only once.
        if (System.getProperty("mode", "AR").equals("EN")) {
            press(session.keyboard.modeKey);
        }
        type(session.keyboard, System.getProperty("text", "hello world"));
        // Lets work started by the last keys finish before the mode, editor and lines are read.
        settle();
        System.out.println("Keyboard mode: " + session.keyboard.modeKey.getText());
        System.out.println("Editor: " + session.editor.getText());
        System.out.println("English line: " + session.keyboard.getEnglishLine().getText());
        System.out.println("Arabic line: " + session.keyboard.getArabicLine().getText());
        // The server is stopped last, after all work that could call it has settled.
        gemini.stop();
    }
}
