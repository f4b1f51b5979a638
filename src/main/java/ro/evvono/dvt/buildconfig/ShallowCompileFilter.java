package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Ordered list of rules that pick files, modules or functions to compile shallowly. The last
 * matching rule decides.
 */
public class ShallowCompileFilter implements Serializable {
  private static final long serialVersionUID = 1L;

  private List<ShallowCompile> shallowCompiles;

  private static class ShallowCompile implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Exactly one of pattern or stringMatcher is set, depending on the regex flag.
     */
    Pattern pattern;
    StringMatcher stringMatcher;
    boolean allExcept;
    ShallowCompileMode mode;

    ShallowCompile(String pattern, boolean regex, boolean allExcept, ShallowCompileMode mode) {
      if (regex)
        this.pattern = Pattern.compile(pattern);
      else
        this.stringMatcher = new StringMatcher(pattern, false, false, true);

      this.allExcept = allExcept;
      this.mode = mode;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + (allExcept ? 1231 : 1237);
      result = prime * result + ((mode == null) ? 0 : mode.hashCode());
      // Regex patterns take no part in equality or hashing, so two regex rules with the same mode
      // and flag are equal.
      result = prime * result + ((stringMatcher == null) ? 0 : stringMatcher.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!(obj instanceof ShallowCompile))
        return false;
      ShallowCompile other = (ShallowCompile) obj;
      if (allExcept != other.allExcept)
        return false;
      if (mode != other.mode)
        return false;
      if (stringMatcher == null) {
        if (other.stringMatcher != null)
          return false;
      } else if (!stringMatcher.equals(other.stringMatcher))
        return false;
      return true;
    }
  }

  public ShallowCompileFilter() {
    shallowCompiles = new ArrayList<ShallowCompileFilter.ShallowCompile>();
  }

  public void add(String pattern, boolean regex, boolean allExcept, ShallowCompileMode mode) {
    // Empty or null patterns are ignored silently.
    if ((pattern == null) || pattern.isEmpty())
      return;

    // Only file patterns are normalised to '/' separators; name patterns are kept as they are.
    if (mode == ShallowCompileMode.FILE) {
      // translate path delimiters to /
      pattern = DVTStringUtil.translatePathPatternToLinuxPattern(pattern);
      if ((pattern == null) || pattern.isEmpty())
        return;
    }

    shallowCompiles.add(new ShallowCompile(pattern, regex, allExcept, mode));
  }

  public void add(ShallowCompileFilter skipCompileFilter) {
    // The rule objects are shared with the other filter, not copied.
    shallowCompiles.addAll(skipCompileFilter.shallowCompiles);
  }

  /**
   * if filter contains at least 'all_except' statement, rules applies as follows: In case of at
   * least one match for un-negated filter rules, it should be always skipped In case of at least one
   * match of a negated filter rule, it should not be skipped In all other cases should be skipped.
   * <br>
   * Same rules applies if there are only un-negated filter rules.
   *
   * @param path the file path
   * @param fullyQualifiedName the name matched by non-file rules
   * @param mode the kind of element being checked
   * @return whether the element should be compiled shallow
   */
  public boolean shouldShallow(String path, String fullyQualifiedName, ShallowCompileMode mode) {
    // With no rules, nothing is shallow.
    if (shallowCompiles.isEmpty())
      return false;

    String workingPath = DVTStringUtil.translatePathPatternToLinuxPattern(path);
    String filename = Path.fromOSString(workingPath).lastSegment();
    // Names with these generated prefixes are never shallow.
    if ((filename != null)
        && (filename.startsWith("__edt__") || filename.startsWith("__sln__") //$NON-NLS-1$ //$NON-NLS-2$
            || filename.startsWith("__msdl__") || filename.startsWith("__pss__") //$NON-NLS-1$ //$NON-NLS-2$
        || filename.startsWith("__vlog__") || filename.startsWith("__vhdl__")))//$NON-NLS-1$ //$NON-NLS-2$
    {
      return false;
    }

    // If the first rule is ALL_EXCEPT, unmatched elements default to shallow. For example,
    // [ALL_EXCEPT:a*] makes "b" shallow and "a1" not.
    boolean isFirstDirectiveShallowNot = shallowCompiles.get(0).allExcept;

    boolean shouldSkip = false;
    boolean matchFound = false;
    for (ShallowCompile shallow : shallowCompiles) {
      // FILE rules apply to every mode; other rules apply only to their own mode.
      if ((shallow.mode != ShallowCompileMode.FILE) && (shallow.mode != mode))
        continue;

      // once matched, only rules that would change the result are checked
      if (matchFound) {
        // After a match, a rule whose outcome equals the current result is skipped. It cannot
        // change the answer, so the match is not tried.
        if (!(shouldSkip ^ !shallow.allExcept))
          continue;
      }

      // FILE rules test the normalised path; other rules test the qualified name.
      String workingPattern = (shallow.mode == ShallowCompileMode.FILE) ? workingPath : fullyQualifiedName;
      boolean matches = (shallow.pattern != null) && shallow.pattern.matcher(workingPattern).matches();

      matches = matches || ((shallow.stringMatcher != null) && shallow.stringMatcher.match(workingPattern));

      if (matches) {
        matchFound = true;
        // found match
        shouldSkip = !shallow.allExcept;
      }
    }
    // This default applies only when nothing matched. Otherwise the last matching rule wins.
    if (isFirstDirectiveShallowNot) {
      if (!matchFound)
        return true;
    }
    return shouldSkip;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    for (ShallowCompile shallowCompile : shallowCompiles) {
      result.append("["); //$NON-NLS-1$
      if (shallowCompile.allExcept)
        result.append("ALL_EXCEPT:"); //$NON-NLS-1$
      if (shallowCompile.pattern != null)
        result.append(shallowCompile.pattern.pattern());
      else
        result.append(shallowCompile.stringMatcher.toString());
      result.append("]"); //$NON-NLS-1$
    }
    return result.toString();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((shallowCompiles == null) ? 0 : shallowCompiles.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof ShallowCompileFilter))
      return false;
    ShallowCompileFilter other = (ShallowCompileFilter) obj;
    if (shallowCompiles == null) {
      if (other.shallowCompiles != null)
        return false;
    } else if (!shallowCompiles.equals(other.shallowCompiles))
      return false;
    return true;
  }
}
