/*
 * Returns the first non-empty line of a text, splitting on newlines only, or an empty string when
 * every line is empty.
 */
package leo.daily.horoscopes.utils;

public class TextParser {

    public static String getFirstParagraph(String original) {
        String[] paragraphs = original.split("\n");
        for (String str : paragraphs) {
            if (!str.isEmpty()) {
                return str;
            }
        }
        return "";
    }
}
