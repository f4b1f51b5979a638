package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Holds the parsed form of a view filter: the whole-text matcher, one matcher per '/'-separated
 * scope segment with its strictness flag, and an optional port part taken from after the last '.'.
 */
public class TextFilterObjectCommon {

  public static final Pattern START_MULTIPLE_SLASHES = Pattern.compile("^/*");
  public static final Pattern MULTIPLE_SLASHES = Pattern.compile("//+");

  /**
   * The string matchers for each filter segment
   */
  protected StringMatcher[] fSearchSegments = new StringMatcher[0];

  /**
   * hold the strict value for each filter segment
   */
  protected boolean[] fSearchTextStrictness = new boolean[0];

  /**
   * The string matcher
   */
  protected StringMatcher fStringMatcher;

  /**
   * Port filter text. null if no port filter exist
   */
  protected String fSearchPort;

  public String getSearchPort() {
    return fSearchPort;
  }
  
  public StringMatcher[] getSearchSegments() {
    return fSearchSegments;
  }
  
  public boolean[] getSearchTextStrictness() {
    return fSearchTextStrictness;
  }

  public StringMatcher getStringMatcher() {
    return fStringMatcher;
  }

  /**
   * Answers whether the receiver has a filter pattern string.
   */
  public boolean isFiltered() {
    // The whole-text matcher is set only by setMatcherStringsInternal, so a filter counts as
    // active once that has run, even if segment parsing left the arrays empty.
    if(fStringMatcher != null) {
      return true;
    }
    return false;
  }

  /**
   * Parses the pattern string and create {@link #fSearchSegments} array of {@link StringMatcher}
   * <p>
   * 
   * @param pattern The filter string
   * @param portSupport true if the current view support port filter
   */
  protected void makeSearchSegmentsAndStrictness(String pattern, 
    boolean portSupport) {
    
    // A null pattern leaves every earlier segment, strictness flag and port untouched.
    if(pattern == null) {
      return;
    }
    
    fSearchPort = null;
      
    // parse the port filter
    pattern = pattern.trim();
    int idx = pattern.lastIndexOf('.');
      
    // Only the last '.' splits off the port, so "a.b.clk" keeps "a.b" as the scope text and "clk"
    // as the port; without port support the dots stay in the scope text.
    if(idx != -1 && portSupport) {
      if(idx < pattern.length()) {
        fSearchPort = pattern.substring(idx+1);
      }
      pattern = pattern.substring(0, idx);
    }
      
    // Leading slashes are dropped first so that a pattern such as "//top" does not open with an
    // empty non-strict segment.
    pattern = DVTStringUtil.replaceAll(START_MULTIPLE_SLASHES, pattern, "");
    
    /**
     * Special case: if the pattern ends with '/' (but not '//') we append a ' '.
     */
    if(pattern.endsWith("/") && !pattern.endsWith("//")){
      // The appended space turns "top/" into "top/ ", so the trailing '/' closes "top/" as a
      // strict segment and the space, trimmed later, becomes an empty last segment that matches
      // anything.
      pattern = pattern + " ";
    }

    /**
     * Replace any MULTIPLE_SLASHES with "//"; leading slashes were already removed, and
     * other sequences of more than 2 slashes are replaced by a '//'
     */
    pattern = DVTStringUtil.replaceAll(MULTIPLE_SLASHES, pattern, "//");

    List<String> list = new ArrayList<String>();
    StringBuilder scopeSegment = new StringBuilder();
    // For "a//b/c" this loop yields "a//", "b/" and "c": a '/' closes a segment unless another '/'
    // follows it, so "//" stays with the text before it.
    for (int i = 0; i < pattern.length(); i++) {
      scopeSegment.append(pattern.charAt(i));
      /**
       * Scope part ends at the end of the string OR when a '/' is met (and the next char is NOT '/')
       */
      if (i == pattern.length() - 1
          || (pattern.charAt(i) == '/' && pattern.charAt(i + 1) != '/')) {
        list.add(scopeSegment.toString());
        scopeSegment.delete(0, scopeSegment.length());
      }
    }

    /**
     * At this point the postfix scope split is done. Parse segments and separate text from the
     * extra '/'. When a '/' is at the end it's strict.
     */
    String[] tempSegments = list.toArray(new String[list.size()]);
    String[] segments = new String[tempSegments.length];
    fSearchSegments = new StringMatcher[tempSegments.length];
    fSearchTextStrictness = new boolean[tempSegments.length];
    for (int i = 0; i < tempSegments.length; i++) {
      // "//" marks a non-strict segment and a single '/' a strict one; the last segment without a
      // slash is strict as well.
      if (tempSegments[i].endsWith("//")) {
        segments[i] = tempSegments[i].substring(0, tempSegments[i].length() - 2);
        fSearchTextStrictness[i] = false;
      } else if (tempSegments[i].endsWith("/")) {
        segments[i] = tempSegments[i].substring(0, tempSegments[i].length() - 1);
        fSearchTextStrictness[i] = true;
      } else if (i == tempSegments.length - 1) {
        /**
         * Last item without '/' then it's strict
         */
        segments[i] = tempSegments[i].trim();
        fSearchTextStrictness[i] = true;
      } else {
        // This branch leaves segments[i] null, and the matcher loop below then throws a
        // NullPointerException on isEmpty().
        DVTLogger.INSTANCE.logError("Design Hierarchy complex filter: malformed segment "
            + tempSegments[i]);
      }
    }

    /**
     * Finally, create the string matchers for each segment
     */
    for (int i = 0; i < segments.length; i++) {
      // An empty segment becomes "*", so "a///b", which collapses to "a//b", still matches any
      // name at that level.
      fSearchSegments[i] =
          ViewsUtils.createCamelCaseOrRegexMatcher(segments[i].isEmpty() ? "*" : segments[i],
              true, false);
    }

  }
  
  protected void setMatcherStringsInternal(String searchText, boolean portSupport) {
    
    makeSearchSegmentsAndStrictness(searchText, portSupport);
    
    // The whole-text matcher gets the raw search text, including any port part and slashes, not
    // the parsed segments.
    fStringMatcher = ViewsUtils.createCamelCaseOrRegexMatcher(searchText, true, false);
  }
  
  
}
