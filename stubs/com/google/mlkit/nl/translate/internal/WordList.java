/*
 * Builds an English-to-Arabic or Arabic-to-English word map from one table, then rewrites each run
 * of letters and apostrophes by looking up its lowercased form.
 */
package com.google.mlkit.nl.translate.internal;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in data: the small English-Arabic word list that the on-device translator stand-in and the
 * Gemini stand-in translate with, word by word.
 */
public final class WordList {
    private static final String[][] PAIRS = {
        {"hello", "مرحبا"}, {"hi", "أهلا"}, {"all", "الجميع"}, {"world", "العالم"},
        {"good", "جيد"}, {"morning", "صباح"}, {"evening", "مساء"}, {"night", "ليلة"},
        {"thanks", "شكرا"}, {"you", "أنت"}, {"i", "أنا"}, {"we", "نحن"}, {"he", "هو"},
        {"she", "هي"}, {"they", "هم"}, {"love", "أحب"}, {"how", "كيف"}, {"what", "ماذا"},
        {"where", "أين"}, {"when", "متى"}, {"why", "لماذا"}, {"friend", "صديق"},
        {"yes", "نعم"}, {"no", "لا"}, {"please", "رجاء"}, {"peace", "سلام"},
        {"today", "اليوم"}, {"tomorrow", "غدا"}, {"home", "البيت"}, {"family", "العائلة"},
        {"beautiful", "جميل"}, {"day", "يوم"}, {"water", "ماء"}, {"food", "طعام"},
        {"coffee", "قهوة"}, {"book", "كتاب"}, {"and", "و"}, {"sorry", "آسف"},
        {"happy", "سعيد"}, {"heart", "قلب"}, {"moon", "قمر"}, {"dear", "عزيزي"},
        {"miss", "أشتاق"}, {"forever", "للأبد"}, {"come", "تعال"}, {"go", "اذهب"},
    };
    private static final Pattern WORD = Pattern.compile("[\\p{L}']+");

    private WordList() {
    }

    /** The word map from source to target language, or null when the pair is not served. */
    public static Map<String, String> forPair(String source, String target) {
        boolean toArabic = source.equals("en") && target.equals("ar");
        if (!toArabic && !(source.equals("ar") && target.equals("en"))) {
            return null;
        }
        Map<String, String> words = new HashMap<>();
        for (String[] pair : PAIRS) {
            // When two entries share a key, the first in the table wins.
            words.putIfAbsent(toArabic ? pair[0] : pair[1], toArabic ? pair[1] : pair[0]);
        }
        return words;
    }

    /** Replaces each known word, keeping spaces, punctuation and unknown words. */
    public static String translate(Map<String, String> words, String text) {
        Matcher matcher = WORD.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String word = matcher.group();
            String translated = words.get(word.toLowerCase(Locale.ROOT));
            matcher.appendReplacement(out, Matcher.quoteReplacement(translated != null ? translated : word));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
