/*
 * Accepts any input, because a null result means valid to JFace dialogs.
 */
package ro.evvono.dvt.launch;

import org.eclipse.jface.dialogs.IInputValidator;

public class DVTInputValidatorBase implements IInputValidator {
  @Override
  public String isValid(String newText) {
    return null;
  }
}
