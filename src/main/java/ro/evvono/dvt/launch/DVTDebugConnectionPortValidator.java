/*
 * Rejects an empty port text, text that is not an integer, and values above 65536; anything else
 * is accepted.
 */
package ro.evvono.dvt.launch;

/**
 * The class validates the port in the debug connection
 */
public class DVTDebugConnectionPortValidator extends DVTInputValidatorBase{
  @Override
  public String isValid(String newText) {
    if (newText.equals(""))
      return "Port not specified";
    try {
      int port = Integer.parseInt(newText);
      // 65536 itself passes, and so do negative numbers, since there is no lower bound.
      if (port > 65536) {
        return "Port value is invalid. Port number too large";
      }
    } catch (NumberFormatException e) {
      return "Port format is invalid";
    }
    // A null result tells the dialog the text is valid.
    return null;
  }
}
