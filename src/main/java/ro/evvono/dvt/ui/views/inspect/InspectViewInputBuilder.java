/*
 * Merges InspectViewInput objects into one. The first non-null input becomes the result, each
 * later one is appended to it through appendInput, and null inputs are skipped.
 */
package ro.evvono.dvt.ui.views.inspect;

public class InspectViewInputBuilder {

  private InspectViewInput inspectViewInput = null;

  public InspectViewInputBuilder appendInput(InspectViewInput inputToAppend) {
    internalAppendInput(inputToAppend);
    return this;
  }

  private void internalAppendInput(InspectViewInput inputToAppend) {
    if (inputToAppend == null) {
      return;
    }
    if (inspectViewInput == null) {
      inspectViewInput = inputToAppend;
      return;
    }

    inspectViewInput.appendInput(inputToAppend);
  }

  public InspectViewInput getInput() {
    return inspectViewInput;
  }

}
