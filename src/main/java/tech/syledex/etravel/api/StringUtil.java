/*
 * Static helpers over String arrays: a case-insensitive membership test and a join with a
 * separator.
 */
package tech.syledex.etravel.api;

/**
 * 数组的方法集合类
 */
public class StringUtil {
    
    public static boolean containsIgnoreCase(String[] strings, String test) {
        for (String string : strings) {
            // A null entry matches only a null test, because equalsIgnoreCase returns false for a
            // null argument.
            if (string == null && test == null) {
                return true;
            }
            if (test != null && test.equalsIgnoreCase(string)) {
                return true;
            }
        }
        return false;
    }
    
    public static String join(String[] strings, String separator) {
        int count = strings.length;
        // An empty array gives ""; {"a","b"} joined with "," gives "a,b".
        if (count == 0) return "";
        StringBuilder sb = new StringBuilder();
        sb.append(strings[0]);
        for (int i = 1; i < count; i++) {
            sb.append(separator);
            sb.append(strings[i]);
        }
        return sb.toString();
    }
}
