package ro.evvono.dvt.ui.smartcopy;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A special container for wrapping elements of a Template Transformation.
 * There are two elements:
 *  - a template
 *  - a set of errors
 *
 */
public class SmartCopyTranslation {
  
  // main success translation - template pattern
  String pattern = "";
  
  // a set of various errors
  Set<ISmartCopyConstants.TranslationError> errors;

  /**
   * The pattern starts as an empty string, never null unless set so.
   */
  public String getPattern() {
    return pattern;
  }

  public void setPattern(String templatePattern) {
    this.pattern = templatePattern;
  }

  /**
   * The error set is created lazily; before the first error an immutable empty set is returned.
   */
  public Set<ISmartCopyConstants.TranslationError> getErrorCodes() {
    if (errors == null)
      return Collections.emptySet();
    return errors;
  }

  public void addError(ISmartCopyConstants.TranslationError error) {
    if (errors == null)
      errors = new HashSet<>(2);
    errors.add(error);
  }

  public boolean hasErrors() {
    if (errors == null)
      return false;
    return !errors.isEmpty();
  }

  public boolean hasError(ISmartCopyConstants.TranslationError error) {
    if (errors == null)
      return false;
    return errors.contains(error);
  }
}
