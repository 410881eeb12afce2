/*
 * Robolectric tests that drive SetupActivity by its visible labels: find a view, press it, call
 * settle, then check the screen and GeminiClient's static state. They cover a Gemini key that is
 * accepted, refused, blank or met by a server error. They also cover the romantic-style switch
 * kept in the "settings" preferences, and the offline language pack download succeeding and
 * failing.
 */
package com.ibrahim.arabickb;

import static com.ibrahim.arabickb.KeyboardStart.DEMO_KEY;
import static com.ibrahim.arabickb.KeyboardStart.find;
import static com.ibrahim.arabickb.KeyboardStart.press;
import static com.ibrahim.arabickb.KeyboardStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import app.keyboard.GeminiClient;

import functions.LazyValue;
import translate.LanguagePair;
import translation.TranslatorFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class SetupActivityTest extends AppTestBase {
    private static View open() {
        // setup() takes the activity through create, start and resume. The content root is
        // returned so that find can search the whole layout.
        return Robolectric.buildActivity(SetupActivity.class).setup().get().findViewById(android.R.id.content);
    }

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
    }

    /** Saves and tests the key, and gives the status line. */
    private static String saveAndTest(View screen, String key) {
        TextView field = find(screen, "Gemini API key");
        field.setText(key);
        press(find(screen, "Save & test"));
        settle();
        // The status line is taken as the fourth child (index 3) of the key field's parent, so
        // reordering that layout breaks every key test.
        return ((TextView) ((android.view.ViewGroup) field.getParent()).getChildAt(3)).getText().toString();
    }

    @Test
    public void saveAndTestKeepsWorkingKeysAndRejectsRefusedOnes() {
        View screen = open();
        assertEquals("Works. Saved. Translations now use Gemini.", saveAndTest(screen, DEMO_KEY));
        assertEquals(DEMO_KEY, GeminiClient.getApiKey());
        // A refused key keeps whichever key was saved before it.
        assertTrue(saveAndTest(screen, "wrong").startsWith("Key didn't work: HTTP 400: "));
        assertEquals(DEMO_KEY, GeminiClient.getApiKey());
        // A key of only spaces removes the saved key, leaving an empty string rather than the old
        // key.
        assertEquals("Key removed. Using offline translator.", saveAndTest(screen, "  "));
        assertEquals("", GeminiClient.getApiKey());
    }

    @Test
    public void aKeyThatMeetsAnotherErrorIsSavedWithTheError() {
        View screen = open();
        // With every model in GeminiClient.models busy, the test request gets HTTP 503 whichever
        // of them it uses.
        gemini.busyModels.addAll(List.of(GeminiClient.models));
        assertTrue(saveAndTest(screen, DEMO_KEY).startsWith("Key saved, but Gemini returned an error: HTTP 503: "));
        assertEquals(DEMO_KEY, GeminiClient.getApiKey());
    }

    @Test
    public void theRomanticSwitchStartsAtTheSavedStyleAndSavesChanges() {
        // commit writes at once, so the value is stored before the activity opens and reads it.
        settings().edit().putBoolean("romantic_style", true).commit();
        Switch romantic = (Switch) find(open(), "Romantic style");
        assertTrue(romantic.isChecked());
        press(romantic);
        // The default true means only a stored false can pass, proving the press was saved.
        assertFalse(settings().getBoolean("romantic_style", true));
    }

    @Test
    public void theLanguagePackDownloadsAndTheKeyboardThenUsesItDirectly() {
        View screen = open();
        press(find(screen, "Download offline language pack"));
        settle();
        assertTrue(find(screen, "Language pack ready. Translation works offline.") != null);
        assertTrue(GeminiClient.useOnDeviceModel);
    }

    @Test
    public void aFailedDownloadShowsItsMessage() {
        // The ar-xx pair has no word list, so loading its model fails with the message checked
        // below and the on-device flag stays off.
        GeminiClient.englishTranslatorHolder = new LazyValue(() -> TranslatorFactory.create(new LanguagePair("ar", "xx")));
        View screen = open();
        press(find(screen, "Download offline language pack"));
        settle();
        assertTrue(find(screen, "Download failed: No translation model for ar-xx") != null);
        assertFalse(GeminiClient.useOnDeviceModel);
    }
}
