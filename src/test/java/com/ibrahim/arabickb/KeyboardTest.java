package com.ibrahim.arabickb;

import static com.ibrahim.arabickb.KeyboardStart.press;
import static com.ibrahim.arabickb.KeyboardStart.startKeyboard;
import static com.ibrahim.arabickb.KeyboardStart.type;
import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.ibrahim.arabickb.KeyboardStart.Session;

import org.junit.Test;

public class KeyboardTest extends AppTestBase {
    @Test
    public void typesIntoTheEditorThroughKeyViewsInEnglishMode() {
        Session s = startKeyboard(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE);
        press(s.keyboard.modeKey);
        type(s.keyboard, "Hi, all.");
        assertEquals("Hi, all.", s.editor.getText().toString());
    }
}
