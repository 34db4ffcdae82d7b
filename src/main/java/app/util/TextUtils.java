/*
 * Static, stateless string helpers for cleaning, cutting, padding, encoding and decoding text.
 * normalizeText chains stripAccents, locale lowercasing, sanitizeText and collapseSpaces into one
 * pipeline, and padInt builds on padLeft; the remaining helpers stand alone.
 */
package app.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.Locale;
import java.util.UUID;

public class TextUtils {

    public static String charFromCode(int codePoint) {
        // The cast keeps only the low 16 bits, so only code points up to 0xFFFF come out intact.
        char codeAsChar = (char) codePoint;
        return Character.toString(codeAsChar);
    }

    public static String stripControlChars(String s) {
        // Removes every character in Unicode's 'other' category, which covers controls, format
        // characters and private-use code points.
        return s.replaceAll("\\p{C}", "");
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String stripAccents(String s) {
        // NFD splits an accented letter into its base letter plus a combining mark, so dropping
        // the marks turns 'café' into 'cafe'.
        String tmp = Normalizer.normalize(s, Normalizer.Form.NFD);
        return tmp.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static String removeSuffix(String s, String suffix) {
        // A null s is returned as it is.
        if (s != null && s.length() >= suffix.length() && s.endsWith(suffix)) {
            return s.substring(0, s.length() - suffix.length());
        } else {
            return s;
        }
    }

    public static String urlEncode(String val) {
        String buffer = "";
        try {
            buffer = URLEncoder.encode(val, "UTF-8");
        } catch(Exception ex) {
            // nothing to do
            ex.printStackTrace();
        }
        return buffer;
    }

    public static String truncate(String val, int clip) {
        // A clip longer than the string returns the whole string; a negative clip throws.
        return val.substring(0, Math.min(clip, val.length()));
    }

    public static String sanitizeText(String input, String repl) {
        // Java's \p{Alpha} and \p{Digit} are ASCII-only, so accented letters are replaced too;
        // e.g. ' Hi, you! ' with ' ' gives 'Hi  you '.
        return input.trim().replaceAll("[^\\p{Alpha}\\p{Digit}]", repl);
    }

    public static String extractField(String target, String name) {
        String ret, s, mark;
        int p1, p2, p3, origin;
        ret = "";
        origin = 0;
        mark = "|" + name;
        // The result runs from just after the bar up to the next bar, so it includes the name;
        // e.g. '|a=1|b=2|' with 'b' gives 'b=2'. No match, or no closing bar, gives an empty
        // string.
        p1 = target.indexOf(mark, origin);
        if (p1 == -1) return ret;
        p2 = p1 + 1;
        p3 = target.indexOf("|", p2);
        if (p3 == -1) return ret;
        s = target.substring(p2, p3);
        return s;
    }

    public static String normalizeText(String text, String lang) {
        if (lang.isEmpty()) lang = "EN";
        Locale locale = new Locale(lang);
        String out = text;
        // Accents are stripped before sanitizeText, which would otherwise replace accented letters
        // with spaces; e.g. 'Ça va?' ends as 'ca va'.
        out = stripAccents(out);
        out = out.toLowerCase(locale);
        out = sanitizeText(out, " ");
        out = collapseSpaces(out);
        return out;
    }

    public static String collapseSpaces(String text) {
        String buffer = text;
        // Pairs are replaced until no double space is left, then the result is trimmed. Only the
        // space character is handled.
        while (buffer.contains("  ")) {
            buffer = buffer.replace("  ", " ");
        }
        return buffer.trim();
    }

    public static String takeLast(String val, int qtt) {
        String buf = val;
        int len = buf.length();
        if (len == qtt) return buf;
        if (len > qtt) {
            buf = buf.substring(len - qtt);
        }
        return buf;
    }

    public static String replaceLast(String str, String from, String to) {
        String ret = str;
        int pos = ret.lastIndexOf(from);
        if (pos < 0) return ret;
        // from is located literally by lastIndexOf but applied as a regular expression by
        // replaceFirst; e.g. 'a-b-c', '-', '+' gives 'a-b+c'.
        String aux = ret.substring(pos).replaceFirst(from, to);
        ret = ret.substring(0, pos) + aux;
        return ret;
    }

    public static String changeCase(String str, String kind, Locale locale) {
        if (str.equals("")) return "";
        String buf = str;
        Integer colls = 0;
        // 1=min 2=MAX 3=Aaa
        if (kind.equals("lower")) ++colls;
        if (kind.equals("upper")) colls += 2;
        if (kind.equals("first1")) colls += 3;
        // Any kind other than the three handled ones returns the string unchanged. 'first1'
        // uppercases only the first character.
        if (colls == 1) buf = buf.toLowerCase(locale);
        if (colls == 2) buf = buf.toUpperCase(locale);
        if (colls == 3) buf = buf.substring(0, 1).toUpperCase(locale) + buf.substring(1);
        return buf;
    }

    public static String padLeft(String val, int len) {
        String buf = val;
        int cap = val.length();
        if (cap >= len) return buf;
        cap = len - cap;
        // Formatting 0 at width cap yields cap zeros; e.g. '42' padded to 5 uses '%03d%s' and
        // gives '00042'.
        buf = String.format("%0" + cap + "d%s", 0, buf);
        return buf;
    }

    public static String decodeBase64(String text) {
        String key = "";
        try {
            // Malformed input is caught and gives an empty string.
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            key = new String(data, "UTF-8");
        } catch(Exception ex) {
            // nothing to do
            ex.printStackTrace();
        }
        return key;
    }

    public static String padInt(int number, int len) {
        return padLeft(String.valueOf(number), len);
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

}
