package decoder;

/**
 * Every string the library hides passes through here. This build decodes nothing: it hands back the text it is given.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String text, String key) {
        return text;
    }
}
