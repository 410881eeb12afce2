/*
 * Drives the keyboard's key views through KeyboardStart helpers and checks the editor and the
 * keyboard's own state. english() presses the mode key once to leave the starting Arabic mode, so
 * keys type straight into the editor; Arabic-mode tests look at typedText and the English line
 * instead. Delete repeat timing depends on advancing the main looper by exact amounts.
 */
package com.ibrahim.arabickb;

import static com.ibrahim.arabickb.KeyboardStart.key;
import static com.ibrahim.arabickb.KeyboardStart.press;
import static com.ibrahim.arabickb.KeyboardStart.startKeyboard;
import static com.ibrahim.arabickb.KeyboardStart.touch;
import static com.ibrahim.arabickb.KeyboardStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ibrahim.arabickb.KeyboardStart.Session;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class KeyboardTest extends AppTestBase {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    private static Session english(int inputType, int imeOptions) {
        Session s = startKeyboard(inputType, imeOptions);
        press(s.keyboard.modeKey);
        return s;
    }

    private static String text(Session s) {
        return s.editor.getText().toString();
    }

    @Test
    public void typesIntoTheEditorThroughKeyViewsInEnglishMode() {
        Session s = english(TEXT, EditorInfo.IME_ACTION_DONE);
        type(s.keyboard, "Hi, all.");
        assertEquals("Hi, all.", text(s));
    }

    @Test
    public void keysActOnPressAndDimWhileHeld() {
        Session s = english(TEXT, EditorInfo.IME_ACTION_DONE);
        // Input happens on ACTION_DOWN, not on release; the key's alpha stays at 0.55 until
        // ACTION_UP restores 1.
        TextView q = key(s.keyboard, "q");
        touch(q, MotionEvent.ACTION_DOWN);
        assertEquals("q", text(s));
        assertEquals(0.55f, q.getAlpha(), 0.001f);
        touch(q, MotionEvent.ACTION_UP);
        assertEquals(1f, q.getAlpha(), 0.001f);
    }

    @Test
    public void shiftIsGoodForOneLetterAndShowsOnTheKeys() {
        Session s = english(TEXT, EditorInfo.IME_ACTION_DONE);
        press(s.keyboard.shiftKey);
        assertEquals("\u2b06", s.keyboard.shiftKey.getText().toString());
        press(key(s.keyboard, "A"));
        press(key(s.keyboard, "a"));
        assertEquals("Aa", text(s));
        assertEquals("\u21e7", s.keyboard.shiftKey.getText().toString());
    }

    @Test
    public void symbolLayerTypesSymbolsAndIgnoresShift() {
        Session s = english(TEXT, EditorInfo.IME_ACTION_DONE);
        // The symbol layer blanks the shift label and pressing shift there leaves shifted false,
        // so after ABC the x is typed unshifted.
        press(key(s.keyboard, "?123"));
        assertEquals("", s.keyboard.shiftKey.getText().toString());
        press(s.keyboard.shiftKey);
        assertFalse(s.keyboard.shifted);
        press(key(s.keyboard, "1"));
        press(key(s.keyboard, "?"));
        press(key(s.keyboard, "ABC"));
        press(key(s.keyboard, "x"));
        assertEquals("1?x", text(s));
    }

    @Test
    public void deleteTapRemovesOneAndHoldingRepeatsUntilLifted() {
        Session s = english(TEXT, EditorInfo.IME_ACTION_DONE);
        type(s.keyboard, "abcdefgh");
        TextView delete = key(s.keyboard, "\u232b");
        press(delete);
        assertEquals("abcdefg", text(s));
        // Touch-down deletes at once, so at 399 ms only that one character is gone.
        touch(delete, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399));
        assertEquals("abcdef", text(s));
        // 400 ms, then 460 and 520.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(121));
        assertEquals("abc", text(s));
        // Lifting stops the repeat: another second of looper time deletes nothing.
        touch(delete, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("abc", text(s));
    }

    @Test
    public void deleteInArabicModeEditsTheEditorOnlyWithAnEmptyBuffer() {
        Session s = startKeyboard(TEXT, EditorInfo.IME_ACTION_DONE);
        // With an empty buffer delete acts on the editor; once English is buffered it trims the
        // buffer and English line and leaves the editor alone.
        s.editor.setText("xy");
        s.editor.setSelection(2);
        press(key(s.keyboard, "\u232b"));
        assertEquals("x", text(s));
        type(s.keyboard, "ab");
        press(key(s.keyboard, "\u232b"));
        assertEquals("a", s.service.typedText.toString());
        assertEquals("a", s.keyboard.getEnglishLine().getText().toString());
        assertEquals("x", text(s));
    }

    @Test
    public void enterGivesNewlinesInMultiLineAndNoActionFieldsAndTheActionElsewhere() {
        // Enter types a newline in multi-line fields even when they ask for send, and in fields
        // with IME_ACTION_NONE; elsewhere it fires the field's action, here search, and types
        // nothing.
        Session multiLine = english(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_SEND);
        press(key(multiLine.keyboard, "\u21b5"));
        assertEquals("\n", text(multiLine));
        Session noAction = english(TEXT, EditorInfo.IME_ACTION_NONE);
        press(key(noAction.keyboard, "\u21b5"));
        assertEquals("\n", text(noAction));
        Session search = english(TEXT, EditorInfo.IME_ACTION_SEARCH);
        List<Integer> actions = new ArrayList<>();
        search.editor.setOnEditorActionListener((view, action, event) -> actions.add(action));
        press(key(search.keyboard, "\u21b5"));
        assertEquals(List.of(EditorInfo.IME_ACTION_SEARCH), actions);
        assertEquals("", text(search));
    }

    @Test
    public void modeKeyCommitsTypedTextThenSwitchesModeLabelColourAndHint() {
        Session s = startKeyboard(TEXT, EditorInfo.IME_ACTION_DONE);
        // assertSame shows roundedBackground gives back the very drawable the key holds,
        // accent-coloured in Arabic mode.
        assertSame(s.keyboard.roundedBackground(s.keyboard.accentColor), s.keyboard.modeKey.getBackground());
        type(s.keyboard, "zz");
        // The mode key commits the buffered "zz" before switching, then shows EN, the special-key
        // colour and the no-translation note; a second press restores AR and clears the note.
        press(s.keyboard.modeKey);
        assertEquals("zz", text(s));
        assertFalse(s.service.arabicMode);
        assertEquals("EN", s.keyboard.modeKey.getText().toString());
        assertSame(s.keyboard.roundedBackground(s.keyboard.specialKeyColor), s.keyboard.modeKey.getBackground());
        assertEquals("Typing English (no translation)", s.keyboard.getEnglishLine().getText().toString());
        press(s.keyboard.modeKey);
        assertEquals("AR", s.keyboard.modeKey.getText().toString());
        assertEquals("", s.keyboard.getEnglishLine().getText().toString());
    }

    @Test
    public void passwordAndLinkFieldsKeepTheModeAndTypeStraightIn() {
        // In a password field the mode key leaves Arabic mode on but explains why, and letters go
        // straight to the editor without buffering.
        Session s = startKeyboard(TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_DONE);
        press(s.keyboard.modeKey);
        assertEquals("AR", s.keyboard.modeKey.getText().toString());
        assertEquals("This box is for passwords/links, translation stays off",
                s.keyboard.getEnglishLine().getText().toString());
        type(s.keyboard, "pw");
        assertEquals("pw", text(s));
    }

    @Test
    public void globeCommitsTypedTextBeforeSwitching() {
        Session s = startKeyboard(TEXT, EditorInfo.IME_ACTION_DONE);
        // The globe key commits the buffer to the editor and empties it before switching.
        type(s.keyboard, "hello");
        press(key(s.keyboard, "\ud83c\udf10"));
        assertEquals("hello", text(s));
        assertEquals("", s.service.typedText.toString());
    }

    @Test
    public void navigationBarInsetIsAddedToTheBottomPadding() {
        Session s = startKeyboard(TEXT, EditorInfo.IME_ACTION_DONE);
        // A 48 px navigation-bar inset is added on top of the 6 dp base bottom padding; the 4 dp
        // top padding is unchanged.
        s.keyboard.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build());
        assertEquals(s.keyboard.dp(6) + 48, s.keyboard.getPaddingBottom());
        assertEquals(s.keyboard.dp(4), s.keyboard.getPaddingTop());
    }
}
