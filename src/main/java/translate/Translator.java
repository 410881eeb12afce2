package translate;

/** An on-device translator for one language pair. */
public interface Translator {
}
