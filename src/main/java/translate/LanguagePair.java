/*
 * An immutable pair of source and target language strings.
 */
package translate;

public final class LanguagePair {
    public final String source;
    public final String target;

    public LanguagePair(String source, String target) {
        this.source = source;
        this.target = target;
    }
}
