/*
 * Covers the server path once an API key is stored. Requests fall back across GeminiClient.models,
 * a pause prefetches the natural Arabic so Enter commits it at once, and server failures fall back
 * to the on-device result marked offline. Copied Arabic is shown in English from the on-device
 * translator first and then replaced by the server's wording. holdGemini blocks
 * GeminiClient.executor so a test can look at the state while a request is pending, and
 * settleOnDevice runs everything else meanwhile.
 */
package com.ibrahim.arabickb;

import static com.ibrahim.arabickb.KeyboardStart.DEMO_KEY;
import static com.ibrahim.arabickb.KeyboardStart.find;
import static com.ibrahim.arabickb.KeyboardStart.key;
import static com.ibrahim.arabickb.KeyboardStart.press;
import static com.ibrahim.arabickb.KeyboardStart.settle;
import static com.ibrahim.arabickb.KeyboardStart.startKeyboard;
import static com.ibrahim.arabickb.KeyboardStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import app.keyboard.GeminiClient;

import com.google.mlkit.common.sdkinternal.MLTaskExecutor;
import com.ibrahim.arabickb.KeyboardStart.Session;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class GeminiTest extends AppTestBase {
    /**
     * Storing DEMO_KEY after startup sends Enter and clipboard translations to the server.
     */
    private Session natural() {
        Session s = startKeyboard(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE);
        GeminiClient.storeApiKey(DEMO_KEY);
        return s;
    }

    private static String arabicLine(Session s) {
        return s.keyboard.getArabicLine().getText().toString();
    }

    /** Holds Gemini's queue until the returned latch is released. */
    private static CountDownLatch holdGemini() {
        CountDownLatch release = new CountDownLatch(1);
        GeminiClient.executor.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
        });
        return release;
    }

    /** Runs the main thread and the on-device translators while Gemini is held. */
    private static void settleOnDevice() {
        // A second of looper time runs delayed main-thread work, the yield loop waits for
        // MLTaskExecutor to go quiet, and the last idle delivers what those translations posted
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        while (!MLTaskExecutor.INSTANCE.isQuiet()) {
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts the text on the clipboard and presses the keyboard's "Translate copied" key, which
     * reads it from there.
     */
    private void copy(Session s, String text) {
        ((ClipboardManager) s.service.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("copied", text));
        press(find(s.keyboard, "Translate copied"));
    }

    @Test
    public void requestsFallBackPastBusyModelsAndFailWithTheHttpCode() throws Exception {
        gemini.keys.add("k");
        // Only a registered key is accepted; k gets an answer while no model is busy.
        assertEquals("مرحبا", GeminiClient.translateWithFallback("k", GeminiClient.promptToArabic, "hello"));
        // With the first model busy the request still succeeds on another, and both prompts
        // reached the server in order.
        gemini.busyModels.add(GeminiClient.models[0]);
        assertEquals("hello", GeminiClient.translateWithFallback("k", GeminiClient.promptToEnglish, "مرحبا"));
        assertEquals(List.of(GeminiClient.promptToArabic, GeminiClient.promptToEnglish), gemini.prompts);
        // With every model busy the request fails with HTTP 503, while an unknown key fails with
        // HTTP 400 naming API_KEY_INVALID.
        gemini.busyModels.addAll(List.of(GeminiClient.models));
        try {
            GeminiClient.translateWithFallback("k", GeminiClient.promptToArabic, "hello");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 503: "));
        }
        try {
            GeminiClient.translateWithFallback("unknown", GeminiClient.promptToArabic, "hello");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 400: ") && e.getMessage().contains("API_KEY_INVALID"));
        }
    }

    @Test
    public void aPausePrefetchesAndEnterCommitsThePrefetchAtOnce() {
        Session s = natural();
        type(s.keyboard, "good night");
        // The pause sends exactly one prompt; Enter then commits that result with a check mark and
        // sends nothing new, so the count stays 1.
        settle();
        assertEquals(1, gemini.prompts.size());
        press(key(s.keyboard, "\u21b5"));
        assertEquals("جيد ليلة", s.editor.getText().toString());
        assertEquals("\u2713 جيد ليلة", arabicLine(s));
        assertEquals("", s.service.typedText.toString());
        assertEquals(1, gemini.prompts.size());
    }

    @Test
    public void enterWaitsForAPrefetchInFlight() {
        Session s = natural();
        type(s.keyboard, "hello");
        // Holding the queue keeps the pause's request pending, with its source recorded in
        // pendingSourceText.
        CountDownLatch release = holdGemini();
        settleOnDevice();
        assertEquals("hello", s.service.pendingSourceText);
        // Enter during the wait shows the progress note instead of sending again; after release
        // that single result is committed.
        press(key(s.keyboard, "\u21b5"));
        assertEquals("\u2728 Making it natural\u2026", arabicLine(s));
        release.countDown();
        settle();
        assertEquals("مرحبا", s.editor.getText().toString());
        assertEquals(1, gemini.prompts.size());
    }

    @Test
    public void whenGeminiFailsEnterCommitsTheOnDeviceResultMarkedOffline() {
        Session s = natural();
        // With every model busy, Enter commits the on-device text, and the Arabic line appends the
        // busy note.
        gemini.busyModels.addAll(List.of(GeminiClient.models));
        type(s.keyboard, "hello");
        press(key(s.keyboard, "\u21b5"));
        settle();
        assertEquals("مرحبا", s.editor.getText().toString());
        assertEquals("مرحبا  (offline: Gemini busy)", arabicLine(s));
    }

    @Test
    public void aNaturalResultForTextThatChangedIsDropped() {
        Session s = natural();
        type(s.keyboard, "hello");
        CountDownLatch release = holdGemini();
        press(key(s.keyboard, "\u21b5"));
        // A letter typed while the Enter request is held turns the source into "hellos", so the
        // answer for "hello" is neither shown nor committed.
        type(s.keyboard, "s");
        release.countDown();
        settle();
        assertEquals("hellos", s.service.typedText.toString());
        assertFalse(arabicLine(s).startsWith("\u2713"));
        assertEquals(-1, s.editor.getText().toString().indexOf("مرحبا"));
        // A later round for "hello" works normally: its translation follows "hellos" in the editor
        // and shows with a check mark.
        type(s.keyboard, "\u21b5hello\u21b5");
        assertEquals("\u2713 مرحبا", arabicLine(s));
        assertEquals("hellosمرحبا", s.editor.getText().toString());
    }

    @Test
    public void theRomanticStyleSendsTheRomanticPrompt() {
        Session s = natural();
        // Setting romantic_style in the "settings" preferences makes Enter send
        // promptRomanticToArabic instead of promptToArabic.
        GeminiClient.appContext.getSharedPreferences("settings", 0).edit().putBoolean("romantic_style", true).apply();
        type(s.keyboard, "love");
        press(key(s.keyboard, "\u21b5"));
        settle();
        assertEquals(List.of(GeminiClient.promptRomanticToArabic), gemini.prompts);
        assertEquals("أحب", s.editor.getText().toString());
    }

    @Test
    public void copiedArabicShowsInEnglishOnDeviceFirstThenFromGemini() {
        Session s = natural();
        CountDownLatch release = holdGemini();
        copy(s, "مرحبا العالم");
        settleOnDevice();
        // While the server is held the line shows the on-device English with an "improving" note;
        // after release the server's wording replaces it, sent with promptToEnglish.
        assertEquals("\ud83c\uddec\ud83c\udde7 hello world  (improving\u2026)", arabicLine(s));
        release.countDown();
        settle();
        assertEquals("\ud83c\uddec\ud83c\udde7 hello world", arabicLine(s));
        assertEquals(List.of(GeminiClient.promptToEnglish), gemini.prompts);
    }

    @Test
    public void copiedArabicIsTranslatedOfflineWithoutAKeyOrWhenGeminiFails() {
        // Without a key, and later with a key the server refuses, copied Arabic is translated on
        // device and marked offline.
        Session s = startKeyboard(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE);
        copy(s, "شكرا");
        settle();
        assertEquals("\ud83c\uddec\ud83c\udde7 thanks  (offline)", arabicLine(s));
        GeminiClient.storeApiKey("rejected-key");
        copy(s, "قهوة");
        settle();
        assertEquals("\ud83c\uddec\ud83c\udde7 coffee  (offline)", arabicLine(s));
    }

    @Test
    public void anEmptyClipboardLeavesANoteAndSendsNothing() {
        Session s = natural();
        // A clip of only a space counts as empty: a note appears on the English line and no prompt
        // is sent.
        copy(s, " ");
        settle();
        assertEquals("Copy some Arabic text first", s.keyboard.getEnglishLine().getText().toString());
        assertEquals("", arabicLine(s));
        assertTrue(gemini.prompts.isEmpty());
    }
}
