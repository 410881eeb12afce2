/*
 * Saves the switch's checked state under "romantic_style" in the "settings" preferences on each
 * change. It requires GeminiClient.appContext to be set, and throws otherwise.
 */
package app.keyboard;

import android.content.Context;
import android.widget.CompoundButton;

import runtime.NullChecks;

public final class RomanticStyleListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        Context context = GeminiClient.appContext;
        if (context == null) {
            NullChecks.throwUninitialized("appContext");
            throw null;
        }
        context.getSharedPreferences("settings", 0).edit().putBoolean("romantic_style", checked).apply();
    }
}
