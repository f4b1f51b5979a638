/*
 * Lists the severities a problem can take and parses them back from text.
 */
package ro.evvono.dvt.model.problems;

import java.util.Arrays;

import ro.evvono.dvt.utils.DVTStringUtil;

public enum Severity {
    DISABLED, ERROR, WARNING, INFO;
    
    /**
     * Trims the input and ignores case, so " Warning " gives WARNING; null or an unmatched name
     * gives null rather than an exception.
     */
    public static Severity from(String s) {
        if(s == null) {
            return null;
        }
        
        for (Severity status : Severity.values()) {
            if(status.toString().equalsIgnoreCase(s.trim())) {
                return status;
            }
        }
        return null;
    }
    
    public static String valuesList() {
        return DVTStringUtil.join(Arrays.asList(Severity.values()), ",");
    }
}
