/*
 * Gives each keyboard test the same start: GeminiClient's on-device flag is off, both translation
 * directions get new lazy translators, and a server is started through KeyboardStart and stopped
 * after the test.
 */
package com.ibrahim.arabickb;

import app.keyboard.GeminiClient;
import app.keyboard.TranslateTask;

import com.google.gemini.GeminiServer;

import functions.LazyValue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts with no language pack loaded and its own Gemini stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Subclasses register keys and busy models on it and read the prompts it recorded.
     */
    protected GeminiServer gemini;

    @Before
    public void resetApp() throws Exception {
        GeminiClient.useOnDeviceModel = false;
        // A new LazyValue per test means a translator loaded or released in one test is never
        // reused in the next.
        GeminiClient.translatorHolder = new LazyValue(new TranslateTask(2));
        GeminiClient.englishTranslatorHolder = new LazyValue(new TranslateTask(1));
        gemini = KeyboardStart.startGemini();
    }

    @After
    public void stopGemini() {
        gemini.stop();
    }
}
