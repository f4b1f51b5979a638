/*
 * Accepts integer text from 100 to 100000 inclusive. For example, "99" gives "too small", "-5"
 * gives "negative", "100001" gives "too large" and "1.5" gives "format is invalid".
 */
package ro.evvono.dvt.launch;

public class DVTDebugConnectionTimeoutValidator extends DVTInputValidatorBase {
  @Override
  public String isValid(String newText) {
    if (newText.equals(""))
      return "Timeout not specified";
    try {
      int port = Integer.parseInt(newText);
      if (port > 100000) {
        return "Timeout value is too large";
      } else if (port < 0) {
        return "Timeout value is negative";
      } else if ( (port < 100) &&(port >=0)){
        return "Timeout value is too small";
      }
    } catch (NumberFormatException e) {
      return "Timeout format is invalid";
    }
    return null;
  }
}
