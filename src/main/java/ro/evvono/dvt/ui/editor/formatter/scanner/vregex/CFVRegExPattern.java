/*
 * Builds one regular expression from an ordered map of named fragments and compiles it once,
 * keeping the map so callers can ask which fragment keys it contains.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

import java.util.LinkedHashMap;
import java.util.Set;

public class CFVRegExPattern {

    private LinkedHashMap<String, String> fPatternFragments; // (name - fragment)
    private NamedPattern fPattern;

    public CFVRegExPattern(LinkedHashMap<String, String> patternFragments, String fragmentSeparator) {
        super();
        this.fPatternFragments = patternFragments;
        // The leading ^[ ]* and the trailing \s*$ make the fragments cover the whole line, apart
        // from indentation and trailing whitespace.
        StringBuilder pattern = new StringBuilder("^[ ]*");
        // LinkedHashMap keeps insertion order, so the fragments are joined in the order they were
        // put, with the separator added after each one.
        for (String patternFragment : fPatternFragments.values()) {
            pattern.append(patternFragment);
            pattern.append(fragmentSeparator);
        }
        pattern.append("\\s*$");
        this.fPattern = NamedPattern.compile(pattern.toString());
    }

    public CFVRegExPattern(LinkedHashMap<String, String> patternFragments) {
        this(patternFragments, "[ ]*");
    }

    /**
     * Checks the map keys, not the capture group names, so keys with no group, such as "SEMI",
     * also return true.
     */
    public boolean hasGroupName(String groupName) {
        if (fPatternFragments == null) {
            return false;
        }
        Set<String> keys = fPatternFragments.keySet();
        if (keys == null) {
            return false;
        }
        return keys.contains(groupName);
    }

    public NamedPattern getPattern() {
        return fPattern;
    }
}
