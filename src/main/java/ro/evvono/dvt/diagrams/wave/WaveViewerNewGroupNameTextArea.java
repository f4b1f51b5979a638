/*
 * A text field for a new group name, with an error label under it, that checks the name against
 * the group names present when it was built. The constructor takes a snapshot of the viewport's
 * group names and then creates both widgets, with the label hidden and excluded from layout.
 * validateNewGroupText shows an error and disables the caller's OK button when the trimmed name is
 * empty or already used. show and hide include or exclude both widgets together.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;

public class WaveViewerNewGroupNameTextArea {
  private static final String NEW_GROUP_NAME_TEXT_MESSAGE = "Type in a new group name";

  private Text newGroupText;
  private Label groupNameErrorLabel;
  private WCanvas canvas;
  /**
   * A snapshot filled once in the constructor; groups added to the viewport later are not seen by
   * validation.
   */
  private Set<String> existingGroupNames;

  public WaveViewerNewGroupNameTextArea(WCanvas canvas, Composite parent) {
    this.canvas = canvas;
    // Needs canvas, so the assignment above must come first.
    existingGroupNames = getExistingGroupNames();
    createTextAndErrorLabel(parent);
  }

  private void createTextAndErrorLabel(Composite parent) {
    newGroupText = new Text(parent, SWT.BORDER);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(newGroupText);

    newGroupText.setMessage(NEW_GROUP_NAME_TEXT_MESSAGE);

    groupNameErrorLabel = new Label(parent, SWT.NONE);
    // Excluded and invisible at first, so the label takes no space until an error is shown.
    GridDataFactory.fillDefaults().grab(true, false).exclude(true)
      .applyTo(groupNameErrorLabel);
    groupNameErrorLabel.setVisible(false);
  }

  /**
   * @return the names of the groups currently in the viewport
   */
  private Set<String> getExistingGroupNames() {

    Set<String> existingGroupNames = new HashSet<>();

    WViewport viewport = canvas.getViewport();
    TreeSet<WSignalsTableElement> signalsTableElements = viewport.getSignalsTableElements();

    for (WSignalsTableElement signalsTableElement : signalsTableElements) {
      // Only group entries count; a set collapses duplicate names.
      if (!(signalsTableElement instanceof WSignalsTableGroup)) {
        continue;
      }
      existingGroupNames.add(signalsTableElement.getName());
    }

    return existingGroupNames;
  }

  public void validateNewGroupText(Button okButton) {

    // Trimming means a name of only spaces counts as empty, and " sig " is checked as "sig".
    String newGroupName = newGroupText.getText().trim();

    GridData newGroupTextLayoutData = (GridData) newGroupText.getLayoutData();
    // Both checks apply only while the text field is laid out; after hide(), validation falls to
    // the last branch, which hides the error and enables OK. For example, typing "clk" when a
    // group "clk" exists shows "Group name already exists!" and disables OK.
    if (!newGroupTextLayoutData.exclude && (newGroupName == null || newGroupName.isEmpty())) {

      showHideErrorLabel(true, "Group name can not be empty!", okButton, false);
    }
    else if (!newGroupTextLayoutData.exclude &&
      existingGroupNames.contains(newGroupName)) {
      showHideErrorLabel(true, "Group name already exists!", okButton, false);
    }
    else {
      showHideErrorLabel(false, "", okButton, true);
    }

    // Needed so the changed exclude flag on the label reflows the parent.
    groupNameErrorLabel.requestLayout();
  }

  private void showHideErrorLabel(boolean isShow, String labelText, Button okButton,
    boolean isOkEnable) {
    GridData errorLabelLayoutData = (GridData) groupNameErrorLabel.getLayoutData();
    groupNameErrorLabel.setText(labelText);
    // exclude is set together with visibility so a hidden label leaves no blank gap.
    errorLabelLayoutData.exclude = !isShow;
    groupNameErrorLabel.setVisible(isShow);
    okButton.setEnabled(isOkEnable);
  }

  public Text getNewGroupText() {
    return newGroupText;
  }

  public Label getGroupNameErrorLabel() {
    return groupNameErrorLabel;
  }

  /**
   * The error label becomes visible with whatever text it last had; no layout is requested here,
   * so the caller must relayout for the change to show.
   */
  public void show() {
    GridData layoutData = (GridData) newGroupText.getLayoutData();
    layoutData.exclude = false;
    newGroupText.setVisible(true);

    layoutData = (GridData) groupNameErrorLabel.getLayoutData();
    layoutData.exclude = false;
    groupNameErrorLabel.setVisible(true);

  }

  /**
   * Mirrors show(); the caller must relayout for the freed space to close.
   */
  public void hide() {
    GridData layoutData = (GridData) newGroupText.getLayoutData();
    layoutData.exclude = true;
    newGroupText.setVisible(false);

    layoutData = (GridData) groupNameErrorLabel.getLayoutData();
    layoutData.exclude = true;
    groupNameErrorLabel.setVisible(false);

  }
}
