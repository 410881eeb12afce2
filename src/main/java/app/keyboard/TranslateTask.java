/*
 * Action whose kind selects the result. Kind 0 returns Pending.INSTANCE, kind 2 builds an
 * English-to-Arabic translator, and any other kind builds an Arabic-to-English one, both through
 * TranslatorFactory with a LanguagePair.
 */
package app.keyboard;

import callbacks.Callback;

import common.Pending;
import functions.Action;
import translate.LanguagePair;
import translation.TranslatorFactory;

public final class TranslateTask implements Action, Callback {
    public final int kind;

    public TranslateTask(int kind) {
        this.kind = kind;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 0: {
                return Pending.INSTANCE;
            }
            case 2: return TranslatorFactory.create(new LanguagePair("en", "ar"));
            default: return TranslatorFactory.create(new LanguagePair("ar", "en"));
        }
    }

    @Override
    public void onComplete(Object result) {
        String it = (String) result;
    }
}
