/*
 * Static translation helpers shared by the keyboard service, its listeners and the setup screen;
 * the class is never instantiated. appContext must be assigned before any preference access, and
 * both SetupActivity.onCreate and TranslateKeyboardService.onCreate do that first. Gemini requests
 * block the calling thread, so the keyboard paths submit TranslateWorker jobs to executor.
 * On-device work goes through ML Kit tasks whose listeners run on mainExecutor.
 */
package app.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import callbacks.Callback;
import callbacks.ResultCallback;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.sdkinternal.MLTaskExecutor;
import com.google.mlkit.nl.translate.internal.ModelDownloadTask;
import com.google.mlkit.nl.translate.internal.TranslatorImpl;

import functions.LazyValue;
import runtime.NullChecks;
import serial.SerialExecutor;
import tasks.PendingTask;
import translate.Translator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Translation for the keyboard and the setup screen: Gemini over HTTP with the user's key, and the
 * on-device translators. The key and the style live in the "settings" preferences.
 */
public final class GeminiClient {
    public static Context appContext;
    /** Gemini's models endpoint; the start and the tests point it at a stand-in on 127.0.0.1. */
    public static String baseUrl = "https://generativelanguage.googleapis.com/v1beta/models/";
    /** Tried in order: a busy model (HTTP 503) passes the request on to the next. */
    public static final String[] models = {"gemini-2.5-flash", "gemini-2.0-flash", "gemini-2.5-flash-lite"};
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The main-thread handler used as an Executor, so ML Kit continuations and listeners run on
     * the main thread.
     */
    public static final Executor mainExecutor = mainHandler::post;
    /**
     * The cached pool creates daemon threads named gemini on demand, and SerialExecutor wraps that
     * pool.
     */
    public static final SerialExecutor executor = new SerialExecutor(Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "gemini");
        thread.setDaemon(true);
        return thread;
    }));
    /**
     * Sent as the system instruction; TranslateTypedTextTask picks the romantic variant when the
     * style preference is on.
     */
    public static final String promptToArabic =
            "Translate the user's English text into natural, everyday Arabic. Reply with the Arabic translation only.";
    public static final String promptRomanticToArabic =
            "Translate the user's English text into warm, tender, romantic Arabic, as said to a loved one. Reply with the Arabic translation only.";
    public static final String promptToEnglish =
            "Translate the user's Arabic text into natural English. Reply with the English translation only.";
    /** Set once the language pack is downloaded; translations then go straight to the model. */
    public static boolean useOnDeviceModel;
    /**
     * translatorHolder backs getTranslator; englishTranslatorHolder is the one the clipboard
     * button uses for Arabic to English.
     */
    public static LazyValue translatorHolder = new LazyValue(new TranslateTask(2));
    public static LazyValue englishTranslatorHolder = new LazyValue(new TranslateTask(1));

    private GeminiClient() {
    }

    /**
     * Reopens the "settings" file through the app context on every call; MODE_PRIVATE keeps it
     * readable only by this app.
     */
    private static SharedPreferences settings() {
        if (appContext == null) {
            NullChecks.throwUninitialized("appContext");
        }
        return appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static String getApiKey() {
        // A missing key reads as the empty string, so callers test length() == 0.
        return settings().getString("gemini_api_key", "");
    }

    public static void storeApiKey(String key) {
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so an immediate getApiKey already sees the new key.
        settings().edit().putString("gemini_api_key", key).apply();
    }

    public static boolean isRomanticStyle() {
        return settings().getBoolean("romantic_style", false);
    }

    /** English to Arabic. */
    public static Translator getTranslator() {
        return (Translator) translatorHolder.getValue();
    }

    /**
     * Sends the prompt and the text to each model in turn and returns the reply's text. Throws
     * "HTTP code: body" at the first failure that is not a busy model, or when every model is busy.
     */
    public static String translateWithFallback(String key, String prompt, String text) throws Exception {
        // Holds the latest error text; after three busy models it ends as the third model's "HTTP
        // 503: ...".
        String failure = null;
        for (String model : models) {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + model + ":generateContent").openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("x-goog-api-key", key);
            // The prompt goes in as the system instruction and the text as the single user turn.
            JSONObject request = new JSONObject()
                    .put("systemInstruction", new JSONObject().put("parts", new JSONArray().put(new JSONObject().put("text", prompt))))
                    .put("contents", new JSONArray().put(new JSONObject().put("role", "user")
                            .put("parts", new JSONArray().put(new JSONObject().put("text", text)))));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Codes 400 and up put the body on the error stream; a null stream becomes an empty
            // reply, so the failure still reads "HTTP code: ".
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String reply = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            connection.disconnect();
            if (code == 200) {
                // Only the first candidate's first part is used; a 200 reply without that shape
                // throws a JSONException out of the method, and no further model is tried.
                JSONObject content = new JSONObject(reply).getJSONArray("candidates").getJSONObject(0).getJSONObject("content");
                return content.getJSONArray("parts").getJSONObject(0).getString("text").trim();
            }
            failure = "HTTP " + code + ": " + reply;
            // Only 503 moves on; for example, a 401 from the first model ends the loop after one
            // request.
            if (code != 503) {
                break;
            }
        }
        throw new Exception(failure);
    }

    /**
     * Translates on device; until the language pack is there, its model is downloaded first. The
     * callback hears on the main thread, with null on failure.
     */
    public static void translateText(Translator translator, String text, ResultCallback callback) {
        // Before the pack is ready, the download runs first and an ApiKeyTester built with kind 3
        // continues on the main executor. Either way, success goes through TranslatorTask kind 0
        // and failure goes straight to the same ForwardingListener.
        PendingTask task = useOnDeviceModel
                ? ((TranslatorImpl) translator).translate(text)
                : download(translator, new DownloadConditions()).continueWithTask(mainExecutor, new ApiKeyTester(translator, text, 3));
        ForwardingListener listener = new ForwardingListener(callback);
        task.addSuccessListener(mainExecutor, new TranslatorTask(0, listener));
        task.addFailureListener(mainExecutor, listener);
    }

    /** Downloads both models, English to Arabic first; the callback gets null or the error message. */
    public static void downloadModels(Callback callback) {
        DownloadConditions conditions = new DownloadConditions();
        // The same conditions object is handed to the kind 1 TranslatorTask that continues after
        // the first download.
        PendingTask task = download(getTranslator(), conditions).continueWithTask(mainExecutor, new TranslatorTask(1, conditions));
        DownloadListener listener = new DownloadListener(callback);
        task.addSuccessListener(mainExecutor, new TranslatorTask(1, listener));
        task.addFailureListener(mainExecutor, listener);
    }

    /** Downloads and loads the translator's model under the conditions, on its task runner. */
    static PendingTask download(Translator translator, DownloadConditions conditions) {
        TranslatorImpl impl = (TranslatorImpl) translator;
        // The cast fails with a ClassCastException for any Translator that is not a
        // TranslatorImpl; the task is submitted on ML Kit's shared executor.
        return impl.taskRunner.submit(MLTaskExecutor.INSTANCE, new ModelDownloadTask(impl, conditions, 3));
    }
}
