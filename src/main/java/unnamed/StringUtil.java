/*
 * String helpers that work directly on a StringBuffer; replaceAll calls indexOf repeatedly and
 * edits the buffer in place.
 */
package unnamed;

public class StringUtil {
    
    /** Prevent outside instantiation of this class */
    private StringUtil() {}

    /**
     * Replace all instances of a pattern in a StringBuffer
     */
    public static void replaceAll(StringBuffer str, String p, String r) {
        
        int pl = p.length();
        // With an empty pattern nothing is replaced and the buffer is left as it is.
        if (pl == 0) return;
        
        int rl = r.length();
        for (int lastPos = 0; true;) {
            int pos = indexOf(str, p, lastPos);
            if (pos == -1) break;
            str.delete(pos, pos + pl);
            str.insert(pos, r);
            // The search resumes after the inserted text, so a replacement that contains the
            // pattern is not matched again. For example, replacing "a" with "aa" in "aa" gives
            // "aaaa".
            lastPos = pos + rl;
        }
    }
    
    /**
     * Search for occurrences of a string
     */
    public static int indexOf(
            StringBuffer child, String parent, int fromIndex) {
        
        int max = child.length();
        int slen = parent.length();
                    
        
        if (fromIndex >= max) {
            return slen == 0 ? max : -1;
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        if (slen == 0) {
            return fromIndex;
        }

        char first = parent.charAt(0);
        int stop = max - slen;

        // For each index whose character equals the pattern's first character, the loop compares
        // the rest, and j reaches end only if all of them match. For example, searching "abcab"
        // for "ab" from 1 skips to index 3 and returns 3.
        for (int i = fromIndex; i <= stop; ++i) {
            
            if (child.charAt(i) != first) {
                //search for first character
                while (++i <= stop && child.charAt(i) != first);
            }
            
            //match the rest of the string
            if (i <= stop) {
                int j = i + 1;
                int end = j + slen - 1;
                for (int k = 1; j < end && child.charAt(j) == parent.charAt(k); ++j, ++k);

                if (j == end) return i;                       //matched
            }
        }
        return -1;
    }

}
