/*
 * Drives the keyboard in its starting Arabic mode. Typed English is held in a buffer shown on the
 * English line, translated on device after a pause, and then shown on the Arabic line and as
 * composing text in the editor. The tests cover the first model download, Enter translating before
 * it commits, dropping a result whose source changed, and the hint left after a failure.
 * KeyboardStart's settle and waitForBackground run the main looper and background work before each
 * check.
 */
package com.ibrahim.arabickb;

import static com.ibrahim.arabickb.KeyboardStart.key;
import static com.ibrahim.arabickb.KeyboardStart.press;
import static com.ibrahim.arabickb.KeyboardStart.settle;
import static com.ibrahim.arabickb.KeyboardStart.startKeyboard;
import static com.ibrahim.arabickb.KeyboardStart.type;
import static com.ibrahim.arabickb.KeyboardStart.waitForBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

import app.keyboard.DispatchTask;
import app.keyboard.GeminiClient;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.ibrahim.arabickb.KeyboardStart.Session;

import functions.LazyValue;
import tasks.TaskSource;
import translate.LanguagePair;
import translation.TranslatorFactory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArabicModeTest extends AppTestBase {
    /**
     * The keyboard opens in Arabic mode, so unlike the English sessions no mode-key press is
     * needed.
     */
    private static Session arabic() {
        return startKeyboard(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE);
    }

    private static String arabicLine(Session s) {
        return s.keyboard.getArabicLine().getText().toString();
    }

    @Test
    public void typedEnglishIsBufferedThenTranslatedIntoTheComposingText() {
        Session s = arabic();
        // Starting the keyboard sets useOnDeviceModel even though AppTestBase cleared it.
        assertTrue(GeminiClient.useOnDeviceModel);
        type(s.keyboard, "hello world");
        // Before the pause runs nothing reaches the editor; the text sits only in the buffer and
        // the English line.
        assertEquals("", s.editor.getText().toString());
        assertEquals("hello world", s.keyboard.getEnglishLine().getText().toString());
        settle();
        // The Arabic line adds a second line saying Enter refines the wording, while the editor
        // gets only the translation, composing from position 0.
        assertEquals("مرحبا العالم\n\u21b5 = make it natural", arabicLine(s));
        assertEquals("مرحبا العالم", s.editor.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(s.editor.getText()));
    }

    @Test
    public void firstTranslationDownloadsTheModelAndLaterOnesGoStraightToIt() {
        // translateText reports each result through its callback; this first call runs with
        // useOnDeviceModel still false and ends with the model loaded.
        TranslatorImpl translator = (TranslatorImpl) GeminiClient.getTranslator();
        List<Object> results = new ArrayList<>();
        GeminiClient.translateText(translator, "good morning", (value, gemini) -> results.add(value));
        settle();
        assertTrue(translator.jni.loaded.get());
        // With the pack in place nothing is downloaded: a model released meanwhile fails.
        GeminiClient.useOnDeviceModel = true;
        new DispatchTask(translator.jni, new TaskSource(), 15).run();
        GeminiClient.translateText(translator, "good", (value, gemini) -> results.add(value));
        settle();
        // One translation, then null for the call made after the release.
        assertEquals(Arrays.asList("جيد صباح", null), results);
    }

    @Test
    public void enterWithoutAKeyTranslatesThenCommits() {
        Session s = arabic();
        type(s.keyboard, "hello");
        // The first Enter with no key stored only translates: the Arabic line shows the result and
        // typedText is kept.
        press(key(s.keyboard, "\u21b5"));
        settle();
        assertEquals("مرحبا", arabicLine(s));
        assertEquals("hello", s.service.typedText.toString());
        // The second Enter commits the Arabic, ends composing (span start -1) and clears the
        // buffer and both lines.
        press(key(s.keyboard, "\u21b5"));
        assertEquals("مرحبا", s.editor.getText().toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(s.editor.getText()));
        assertEquals("", s.service.typedText.toString());
        assertEquals("", s.keyboard.getEnglishLine().getText().toString());
        assertEquals("", arabicLine(s));
    }

    @Test
    public void aResultForTextThatChangedIsDroppedAndTheNewTextTranslated() {
        Session s = arabic();
        type(s.keyboard, "hello");
        // The pause's translation starts; its result waits on the main thread as a key goes down.
        s.service.translateRunnable.run();
        waitForBackground();
        // A key pressed while that result waits clears the Arabic line and translatedSource, so
        // the stale result is dropped and "hello day" is translated instead.
        type(s.keyboard, " day");
        assertEquals("", arabicLine(s));
        assertNull(s.service.translatedSource);
        settle();
        assertEquals("مرحبا يوم", s.service.translation);
    }

    @Test
    public void aFailedTranslationLeavesAHint() {
        // A pair with an unknown target makes on-device translation fail, and the stored key is
        // one the server refuses.
        GeminiClient.translatorHolder = new LazyValue(() -> TranslatorFactory.create(new LanguagePair("en", "xx")));
        Session s = arabic();
        GeminiClient.storeApiKey("rejected-key");
        type(s.keyboard, "hello");
        press(key(s.keyboard, "\u21b5"));
        settle();
        // After the failure the hint is shown, refining is off and the typed text stays in the
        // buffer.
        assertEquals("Translation failed. Open the Arabic Keyboard app and check the language pack.", arabicLine(s));
        assertFalse(s.service.refining);
        assertEquals("hello", s.service.typedText.toString());
    }
}
