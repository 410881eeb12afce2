/*
 * onCreate builds one vertical LinearLayout in code and wires each control to GeminiClient. It
 * sets GeminiClient.appContext first because the key field and the switch read preferences while
 * they are built. The key test and the download report back by changing status TextViews, so their
 * results must arrive on the main thread, which GeminiClient's main handler and executor provide.
 */
package com.ibrahim.arabickb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.keyboard.ApiKeyTester;
import app.keyboard.GeminiClient;
import app.keyboard.RomanticStyleListener;

/**
 * Setup screen, laid out in code: save and test the Gemini key, pick the romantic style and
 * download the offline language pack.
 */
public final class SetupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeminiClient.appContext = getApplicationContext();
        // 16 dp in pixels; for example, density 2.0 gives 32 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView intro = new TextView(this);
        intro.setText("Gemini API key (optional): with a key, Enter makes translations natural.");
        root.addView(intro);
        EditText keyField = new EditText(this);
        keyField.setHint("Gemini API key");
        keyField.setSingleLine(true);
        keyField.setText(GeminiClient.getApiKey());
        root.addView(keyField);
        TextView keyStatus = new TextView(this);
        Button saveButton = new Button(this);
        saveButton.setText("Save & test");
        // Built once, so every press of the button reuses the same tester with the same field and
        // status view.
        ApiKeyTester tester = new ApiKeyTester(keyField, keyStatus, 0);
        saveButton.setOnClickListener(view -> tester.call());
        root.addView(saveButton);
        root.addView(keyStatus);

        Switch romanticSwitch = new Switch(this);
        romanticSwitch.setText("Romantic style");
        romanticSwitch.setChecked(GeminiClient.isRomanticStyle());
        romanticSwitch.setOnCheckedChangeListener(new RomanticStyleListener());
        root.addView(romanticSwitch);

        Button downloadButton = new Button(this);
        downloadButton.setText("Download offline language pack");
        TextView downloadStatus = new TextView(this);
        downloadButton.setOnClickListener(view -> {
            // Set before the request starts, so the text shows while the download runs.
            downloadStatus.setText("Downloading\u2026");
            // A null error means both models downloaded; anything else is shown after "Download
            // failed: ".
            GeminiClient.downloadModels(error -> downloadStatus.setText(
                    error == null ? "Language pack ready. Translation works offline." : "Download failed: " + error));
        });
        root.addView(downloadButton);
        root.addView(downloadStatus);
        setContentView(root);
    }
}
