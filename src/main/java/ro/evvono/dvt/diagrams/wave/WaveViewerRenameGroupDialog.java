/*
 * A popup dialog that renames one signal group. It builds a framed area holding a
 * WaveViewerNewGroupNameTextArea, prefilled with the group's current name, plus Cancel and OK.
 * Each edit re-validates the name and enables or disables OK. OK, or Enter while OK is enabled,
 * calls the inherited renameGroupAction on a snapshot of the group's children. It then tells the
 * design hierarchy view the old and new names, selects only the renamed group in the signals tree,
 * refreshes and closes. getNewGroupName reads the text field, and getGroup gives null because no
 * target group is picked.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.views.DVTPopupDialog;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetMultipleSelectionActionArguments;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;

public class WaveViewerRenameGroupDialog extends DVTPopupDialog implements IDWaveSignalsGroup {

  private static final int DIALOG_AREA_WIDTH = 475;
  /**
   * Used both as the dialog id and as the shell title.
   */
  private static final String ID = "Rename Group";

  private WCanvas canvas;
  private Composite contentsComposite;
  private Button okButton;
  private WSignalsTableGroup selectedGroup;
  private WaveViewerNewGroupNameTextArea newGroupNameTextArea;
  private KeyListener enterKeyListener;

  public WaveViewerRenameGroupDialog(WCanvas canvas, WSignalsTableGroup selectedGroup,
    int shellStyle,
    boolean takeFocusOnOpen, boolean persistSize, boolean persistLocation,
    boolean showDialogMenu, boolean showPersistActions, String titleText, String infoText) {

    super(canvas.getShell(), shellStyle, takeFocusOnOpen, persistSize,
      persistLocation, showDialogMenu, showPersistActions, titleText,
      infoText);

    this.canvas = canvas;
    this.selectedGroup = selectedGroup;

    // Enter acts only when OK exists and is enabled, so the keyboard path obeys the same
    // validation as the button.
    enterKeyListener = new KeyAdapter() {

      @Override
      public void keyReleased(KeyEvent event) {
        if ((event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) && okButton != null
          && okButton.isEnabled()) {
          okButtonAction();
        }
      }
    };

  }

  @Override
  protected String getId() {
    return ID;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    contentsComposite = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).hint(DIALOG_AREA_WIDTH, SWT.DEFAULT)
      .applyTo(contentsComposite);
    // The vertical spacing of 20 separates the rename frame from the button row.
    GridLayoutFactory.fillDefaults().margins(5, 5).spacing(5, 20).applyTo(contentsComposite);

    createRenameGroupArea();
    createButtonsArea();

    // Added before the setText below, so the prefill already fires validation. If the current name
    // is among the viewport's group names, the dialog opens with "Group name already exists!"
    // shown and OK disabled until the user edits the name.
    newGroupNameTextArea.getNewGroupText()
      .addModifyListener(e -> newGroupNameTextArea.validateNewGroupText(okButton));

    Dialog.applyDialogFont(contentsComposite);

    getShell().setText(ID);

    Text newGroupText = newGroupNameTextArea.getNewGroupText();
    newGroupText.setText(selectedGroup.getName());
    newGroupText.requestLayout();
    newGroupText.addKeyListener(enterKeyListener);

    return contentsComposite;
  }

  protected void createRenameGroupArea() {
    Group renameGroupArea = new Group(contentsComposite, SWT.SHADOW_ETCHED_IN);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(renameGroupArea);
    GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(1).applyTo(renameGroupArea);
    // The frame title is built once from the name before any rename.
    renameGroupArea.setText("Rename Group \"" + selectedGroup.getName() + "\"");

    newGroupNameTextArea = new WaveViewerNewGroupNameTextArea(canvas, renameGroupArea);
    // These calls give both widgets fresh layout data, replacing what the text area set; later
    // exclude changes act on these new objects.
    GridDataFactory.fillDefaults().grab(true, false).applyTo(newGroupNameTextArea.getNewGroupText());
    GridDataFactory.fillDefaults().grab(true, false)
      .applyTo(newGroupNameTextArea.getGroupNameErrorLabel());
  }

  protected void createButtonsArea() {
    Composite buttonsComposite = new Composite(contentsComposite, SWT.NONE);

    GridDataFactory.fillDefaults().align(SWT.END, SWT.END).grab(false, true)
      .applyTo(buttonsComposite);
    GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(buttonsComposite);

    Button cancelbutton = new Button(buttonsComposite, SWT.PUSH);
    GridDataFactory.fillDefaults().applyTo(cancelbutton);
    cancelbutton.setText("Cancel");
    cancelbutton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        close();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {

      }
    });

    okButton = new Button(buttonsComposite, SWT.PUSH);
    GridDataFactory.fillDefaults().applyTo(okButton);
    okButton.setText("OK");
    okButton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        okButtonAction();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });
  }

  private void okButtonAction() {

    // Captured before the rename, because the design hierarchy view needs both the old and the new
    // name.
    String oldGroupName = selectedGroup.getName();
    // A copy ordered by ELEMENTS_COMPARATOR, so renameGroupAction works on a snapshot rather than
    // on the group's own child collection.
    TreeSet<WSignalsTableElement> copyChildSignals = new TreeSet<>(
      WSignalsTableElement.ELEMENTS_COMPARATOR);
    copyChildSignals.addAll(selectedGroup.getChildElements());

    String newGroupName = renameGroupAction(copyChildSignals, selectedGroup);

    WaveViewerSignalTableView signalsView = canvas.getSignalsTableView();
    WaveViewerDesignHierarchyView dhView = signalsView.getDHView();

    // The design hierarchy view can be absent, in which case there is nothing to notify.
    if (dhView != null) {
      dhView.updateOnRename(oldGroupName, newGroupName);
    }

    // The selection is rebuilt so that the renamed group's path is the only selection and the last
    // selection. The cast assumes the lazy tree uses a MultipleSelectionTreeIterator.
    TreePath groupTreePath = selectedGroup.getTreePath();
    MultipleSelectionTreeIterator treeIterator = (MultipleSelectionTreeIterator) signalsView
      .getLazyTree().getTreeIterator();
    ArrayList<TreePath> selection = new ArrayList<>();
    selection.add(groupTreePath);
    treeIterator.setSelections(selection);
    treeIterator.setLastSelection(groupTreePath);
    signalsView.getLazyTree().doAction(LazyTreeAction.SET_MULTIPLE_SELECTION,
      new LazyTreeSetMultipleSelectionActionArguments(selection, null));

    // Refresh comes before close, which runs last.
    DVTVCDUtils.refreshWaveViewer(canvas.getSignalsTableView(), canvas);
    close();
  }

  @Override
  public String getNewGroupName() {
    // Returns the raw text, untrimmed, whereas validation checks the trimmed name.
    return newGroupNameTextArea.getNewGroupText().getText();
  }

  @Override
  public WCanvas getCanvas() {
    return canvas;
  }

  /** 
   * @see ro.evvono.dvt.diagrams.wave.IDWaveSignalsGroup#getSelectedGroupName()
   */
  @Override
  public String getSelectedGroupName() {
    return selectedGroup.getName();
  }

  /** 
   * @see ro.evvono.dvt.diagrams.wave.IDWaveSignalsGroup#getGroup(java.lang.String, java.util.TreeSet)
   */
  @Override
  public WSignalsTableGroup getGroup(String selectedGroupName,
    TreeSet<WSignalsTableElement> signalsTableNodes) {

    return null;
  }

}
