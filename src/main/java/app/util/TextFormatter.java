package app.util;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Turns Chinese text into pinyin initials for the institution / contract index.
 *
 * The first-level characters of GB2312 are ordered by pinyin, so a character's initial follows
 * from where its GB2312 code falls between the first codes of each initial. Characters outside
 * that block (rare characters, symbols) keep their own text.
 */
public class TextFormatter {

    private static final TextFormatter INSTANCE = new TextFormatter();

    // First GB2312 code of each initial; there are no syllables starting with i, u or v.
    private static final int[] SECTION_STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6,
            0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
            0xCEF4, 0xD1B9, 0xD4D1
    };
    private static final char[] SECTION_LETTERS = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
            'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W',
            'X', 'Y', 'Z'
    };
    // Last code of the first-level block.
    private static final int LEVEL1_END = 0xD7F9;

    private final Charset gb2312;

    private TextFormatter() {
        gb2312 = findCharset("GB2312", "GBK");
    }

    public static TextFormatter getInstance() {
        return INSTANCE;
    }

    /**
     * The text with every Chinese character replaced by its upper-case pinyin initial.
     */
    public static String format(String text) {
        StringBuilder sb = new StringBuilder();
        for (Entry entry : INSTANCE.findByPrefix(text)) {
            sb.append(entry.pinyin);
        }
        return sb.toString();
    }

    /**
     * Splits the text into entries: one per Chinese character (pinyin = its upper-case initial),
     * one per run of ASCII letters and digits (pinyin = the run itself) and one per other
     * character (pinyin = the character). Null or empty text gives an empty list.
     */
    public ArrayList<Entry> findByPrefix(String text) {
        ArrayList<Entry> entries = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return entries;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                entries.add(new Entry(latin.toString()));
                latin.setLength(0);
            }
            char initial = initialOf(c);
            entries.add(new Entry(initial != 0 ? String.valueOf(initial) : String.valueOf(c)));
        }
        if (latin.length() > 0) {
            entries.add(new Entry(latin.toString()));
        }
        return entries;
    }

    // Upper-case initial of a first-level GB2312 character, 0 for anything else.
    private char initialOf(char c) {
        if (gb2312 == null || c < 0x4E00 || c > 0x9FFF) {
            return 0;
        }
        byte[] bytes = String.valueOf(c).getBytes(gb2312);
        if (bytes.length != 2) {
            return 0;
        }
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        if (code < SECTION_STARTS[0] || code > LEVEL1_END) {
            return 0;
        }
        for (int i = SECTION_STARTS.length - 1; i >= 0; i--) {
            if (code >= SECTION_STARTS[i]) {
                return SECTION_LETTERS[i];
            }
        }
        return 0;
    }

    private static Charset findCharset(String... names) {
        for (String name : names) {
            try {
                if (Charset.isSupported(name)) {
                    return Charset.forName(name);
                }
            } catch (RuntimeException e) {
                // Try the next name.
            }
        }
        return null;
    }

    /**
     * One piece of the split text.
     */
    public static class Entry {

        public final String pinyin;

        Entry(String pinyin) {
            this.pinyin = pinyin;
        }
    }
}
