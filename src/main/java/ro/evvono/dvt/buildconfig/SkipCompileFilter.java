package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Ordered list of path rules deciding which files or directories are skipped. The last matching
 * rule decides.
 */
public class SkipCompileFilter implements Serializable {
  private static final long serialVersionUID = 1L;

  private List<SkipCompile> skipCompiles;
  /**
   * Transient, so it is null after deserialisation until setProject is called.
   */
  private transient IProject project;

  private static class SkipCompile implements Serializable {
    private static final long serialVersionUID = 1L;
    Pattern pattern;
    StringMatcher stringMatcher;
    boolean allExcept;

    SkipCompile(String pattern, boolean regex, boolean allExcept) {
      if (regex)
        this.pattern = Pattern.compile(pattern);
      else
        this.stringMatcher = new StringMatcher(pattern, false, false, true);

      this.allExcept = allExcept;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + (allExcept ? 1231 : 1237);
      // Regex patterns are left out of equality and hashing, the same as in ShallowCompileFilter.
      result = prime * result + ((stringMatcher == null) ? 0 : stringMatcher.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!(obj instanceof SkipCompile))
        return false;
      SkipCompile other = (SkipCompile) obj;
      if (allExcept != other.allExcept)
        return false;
      if (stringMatcher == null) {
        if (other.stringMatcher != null)
          return false;
      } else if (!stringMatcher.equals(other.stringMatcher))
        return false;
      return true;
    }

  }

  public SkipCompileFilter(IProject project) {
    this.skipCompiles = new ArrayList<SkipCompileFilter.SkipCompile>();
    this.project = project;
  }

  public void add(String pattern, boolean regex, boolean allExcept) {
    // translate path delimiters to /
    pattern = DVTStringUtil.translatePathPatternToLinuxPattern(pattern);
    if ((pattern == null) || pattern.isEmpty())
      return;

    skipCompiles.add(new SkipCompile(pattern, regex, allExcept));
  }

  public void add(SkipCompileFilter skipCompileFilter) {
    // The rule objects are shared with the other filter, not copied.
    skipCompiles.addAll(skipCompileFilter.skipCompiles);
  }

  public boolean shouldSkip(ParserPath path, boolean isFile) {
    // Every decision is passed to BuildConfigManager along with the project, whether or not the
    // path is skipped.
    boolean result = internalShouldSkip(path.path, isFile);

    BuildConfigManager.skip(project, path, result);
    return result;
  }

  /**
   * if filter contains at least 'all_except' statement, rules applies as follows: In case of at
   * least one match for un-negated filter rules, it should be always skipped In case of at least one
   * match of a negated filter rule, it should not be skipped In all other cases should be skipped.
   * <br>
   * Same rules applies if there are only un-negated filter rules.
   *
   * @param path the path to check
   * @param isFile whether the path denotes a file rather than a directory
   * @return whether the path should be skipped
   */
  private boolean internalShouldSkip(String path, boolean isFile) {
    if (skipCompiles.isEmpty())
      return false;

    path = DVTStringUtil.translatePathPatternToLinuxPattern(path);

    if (!isFile) {
      // Directories get a trailing '/', so directory patterns ending in '/' match them.
      if (!path.endsWith("/"))
        path = path.concat("/");
    }

    // files with these prefixes are never skipped
    String filename = Path.fromOSString(path).lastSegment();
    // This prefix list does not include __vhdl__, unlike the one in ShallowCompileFilter.
    if ((filename != null)
        && (filename.startsWith("__edt__") || filename.startsWith("__sln__") //$NON-NLS-1$ //$NON-NLS-2$
            || filename.startsWith("__msdl__") || filename.startsWith("__pss__")//$NON-NLS-1$ //$NON-NLS-2$
        || filename.startsWith("__vlog__")))//$NON-NLS-1$
    {
      return false;
    }

    boolean isFirstDirectiveSkipNot = !skipCompiles.isEmpty() && skipCompiles.get(0).allExcept;

    boolean shouldSkip = false;
    boolean matchFound = false;
    // Every rule is evaluated and the last match wins; there is no short-circuit here.
    for (SkipCompile skipCompile : skipCompiles) {
      boolean matches = (skipCompile.pattern != null) && skipCompile.pattern.matcher(path).matches();

      matches = matches || ((skipCompile.stringMatcher != null) && skipCompile.stringMatcher.match(path));

      if (matches) {
        matchFound = true;
        shouldSkip = !skipCompile.allExcept;
      }
    }

    if (isFirstDirectiveSkipNot) {
      if (!matchFound)
        return true;
    }
    return shouldSkip;
  }


  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    for (SkipCompile skipCompile : skipCompiles) {
      result.append("["); //$NON-NLS-1$
      if (skipCompile.allExcept)
        result.append("ALL_EXCEPT:"); //$NON-NLS-1$
      if (skipCompile.pattern != null)
        result.append(skipCompile.pattern.pattern());
      else
        result.append(skipCompile.stringMatcher.toString());
      result.append("]"); //$NON-NLS-1$
    }
    return result.toString();
  }

  public void setProject(IProject project) {
    this.project = project;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((skipCompiles == null) ? 0 : skipCompiles.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof SkipCompileFilter))
      return false;
    SkipCompileFilter other = (SkipCompileFilter) obj;
    if (skipCompiles == null) {
      if (other.skipCompiles != null)
        return false;
    } else if (!skipCompiles.equals(other.skipCompiles))
      return false;
    return true;
  }
}
