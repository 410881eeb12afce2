/*
 * Builds a Translator for a language pair by constructing ML Kit's TranslatorImpl; each call
 * creates a new instance.
 */
package translation;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;

import translate.LanguagePair;
import translate.Translator;

public final class TranslatorFactory {
    private TranslatorFactory() {
    }

    public static Translator create(LanguagePair pair) {
        return new TranslatorImpl(pair);
    }
}
