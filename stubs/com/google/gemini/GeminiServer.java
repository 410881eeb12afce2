package com.google.gemini;

import com.google.mlkit.nl.translate.internal.WordList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Gemini API: a small HTTP server on 127.0.0.1, on a free port, that answers
 * generateContent by translating the request's text word by word with WordList (Arabic text into
 * English, any other into Arabic). Only keys in keys are accepted; any other gets HTTP 400 "API
 * key not valid" (API_KEY_INVALID). A model in busyModels answers 503. Each request's system
 * prompt is kept in prompts.
 */
public final class GeminiServer {
    public final Set<String> keys = ConcurrentHashMap.newKeySet();
    public final Set<String> busyModels = ConcurrentHashMap.newKeySet();
    public final List<String> prompts = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public GeminiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The models endpoint that GeminiClient.baseUrl is set to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1beta/models/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String model = path.substring(path.lastIndexOf('/') + 1).replace(":generateContent", "");
        // Only this header is read; the Gemini API also takes the key as a key query parameter.
        String key = exchange.getRequestHeaders().getFirst("x-goog-api-key");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String reply;
        if (key == null || !keys.contains(key)) {
            code = 400;
            reply = error(code, "API key not valid. Please pass a valid API key.", "INVALID_ARGUMENT", "API_KEY_INVALID");
        } else if (busyModels.contains(model)) {
            code = 503;
            reply = error(code, "The model is overloaded. Please try again later.", "UNAVAILABLE", null);
        } else {
            try {
                JSONObject request = new JSONObject(body);
                prompts.add(firstText(request.getJSONObject("systemInstruction")));
                // Only the first part of the first content is translated word for word, and the
                // system instruction is just recorded; the Gemini model generates from the whole
                // request.
                String text = firstText(request.getJSONArray("contents").getJSONObject(0));
                boolean arabic = text.codePoints().anyMatch(c -> Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC);
                String translation = WordList.translate(arabic ? WordList.forPair("ar", "en") : WordList.forPair("en", "ar"), text);
                JSONObject content = new JSONObject().put("parts", new JSONArray().put(new JSONObject().put("text", translation)));
                // Real responses also carry fields such as finishReason and usageMetadata; this
                // reply holds only the text.
                reply = new JSONObject().put("candidates", new JSONArray().put(new JSONObject().put("content", content))).toString();
            } catch (JSONException e) {
                code = 400;
                reply = error(code, "Invalid JSON payload received. " + e.getMessage(), "INVALID_ARGUMENT", null);
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String firstText(JSONObject content) throws JSONException {
        return content.getJSONArray("parts").getJSONObject(0).getString("text");
    }

    private static String error(int code, String message, String status, String reason) {
        try {
            JSONObject error = new JSONObject().put("code", code).put("message", message).put("status", status);
            if (reason != null) {
                error.put("details", new JSONArray().put(new JSONObject().put("reason", reason)));
            }
            return new JSONObject().put("error", error).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
