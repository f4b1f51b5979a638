/*
 * A popup dialog that moves a prepared set of signal table elements into a group the user picks.
 * The constructor turns the incoming elements into copies and keeps them in elementsToMove.
 * createDialogArea builds a group selection area with "default" preselected, plus Cancel and OK
 * buttons. OK, or Enter in the group combo, calls moveElementsToDifferentGroup, which this class
 * inherits and does not declare, then refreshes the wave viewer and closes. The IDWaveSignalsGroup
 * queries are answered by the selection area, except getNewGroupName, which gives null because
 * this dialog never names a new group.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.views.DVTPopupDialog;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableHierarchialElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;

public class WaveViewerMoveSelectedSignalsToGroupDialog extends DVTPopupDialog implements IDWaveSignalsGroup {

  /**
   * Width and height hint for the contents composite; grab lets the area grow beyond this size.
   */
  private static final int DIALOG_AREA_WIDTH = 475;
  private static final int DIALOG_AREA_HEIGHT = 100;
  /**
   * Used both as the dialog id and as the shell title.
   */
  public static final String ID = "Move Selected Signals to Group";

  /**
   * Holds the factory copies built in the constructor, not the element objects the caller passed
   * in.
   */
  private List<WSignalsTableElement> elementsToMove = new ArrayList<>();
  private WCanvas canvas;
  private Composite contentsComposite;
  private WaveViewerGroupSelectionArea groupSelectionArea;
  private Button okButton;
  private KeyListener enterKeyListener;

  public WaveViewerMoveSelectedSignalsToGroupDialog(WCanvas canvas,
    List<WSignalsTableElement> elementsToAdd,
    int shellStyle, boolean takeFocusOnOpen, boolean persistSize,
    boolean persistLocation, boolean showDialogMenu,
    boolean showPersistActions, String titleText, String infoText) {

    super(canvas.getShell(), shellStyle, takeFocusOnOpen, persistSize,
      persistLocation, showDialogMenu, showPersistActions, titleText,
      infoText);

    // The HashSet gives the parent check a fast lookup; an element is skipped when
    // DVTVCDUtils.containsElementParent matches it against this set.
    Set<WSignalsTableElement> elementsToAddSet = new HashSet<>(elementsToAdd);
    for (WSignalsTableElement element : elementsToAdd) {
      if (DVTVCDUtils.containsElementParent(element, elementsToAddSet)) {
        continue;
      }

      WSignalsTableElement copyOfElement = WSignalsTableElementsFactory.INSTANCE
        .createCopyOf(element);

      // An element the factory cannot copy is dropped without any message, so elementsToMove can
      // be shorter than the input or empty.
      if (copyOfElement == null) {
        continue;
      }

      ISignalsTableHierarchialElement hierarchicalElement;
      // Once instanceof holds, the second clause only binds hierarchicalElement and is always
      // true. The cast of the copy assumes createCopyOf returns a hierarchical element whenever
      // the original is one; the copy then gets the original's parent.
      if ((element instanceof ISignalsTableHierarchialElement)
        && ((hierarchicalElement = (ISignalsTableHierarchialElement) element) == element)) {
        ((ISignalsTableHierarchialElement) copyOfElement)
          .setParent(hierarchicalElement.getParent());
      }

      elementsToMove.add(copyOfElement);

    }

    this.canvas = canvas;

    // Unlike the rename dialog's listener, this one does not check whether OK is enabled, so Enter
    // always runs the move.
    enterKeyListener = new KeyAdapter() {

      @Override
      public void keyReleased(KeyEvent event) {
        if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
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
    GridDataFactory.fillDefaults().grab(true, true).hint(DIALOG_AREA_WIDTH, DIALOG_AREA_HEIGHT)
      .applyTo(contentsComposite);
    GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(contentsComposite);

    // The override makes selection changes do nothing; the chosen group is read only when OK runs.
    groupSelectionArea = new WaveViewerGroupSelectionArea(canvas, contentsComposite) {

      @Override
      public void updateOnGroupSelectionChanged() {
        // do nothing
      }

    };

    createButtonsArea();

    // Runs after the buttons exist, so the combo opens with the "default" group chosen.
    groupSelectionArea.setGroupSelection("default");

    // Applied after every child widget is created, so all of them get the dialog font.
    Dialog.applyDialogFont(contentsComposite);

    getShell().setText(ID);

    // Enter is handled only while the group combo has focus.
    groupSelectionArea.getGroupSelectionCombo().addKeyListener(enterKeyListener);

    return contentsComposite;
  }

  protected void createButtonsArea() {
    // Aligned to the bottom-right, with two equal-width columns: Cancel first, then OK.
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
    // Move, refresh, then close, so the selection area is still live while the move runs.
    moveElementsToDifferentGroup(elementsToMove);
    DVTVCDUtils.refreshWaveViewer(canvas.getSignalsTableView(), canvas);
    close();
  }

  @Override
  public String getNewGroupName() {
    // Null because this dialog only moves elements into an existing group and never creates one.
    return null;
  }

  @Override
  public String getSelectedGroupName() {
    return groupSelectionArea.getSelectedGroupName();
  }

  @Override
  public WCanvas getCanvas() {
    return canvas;
  }

  @Override
  public WSignalsTableGroup getGroup(String selectedGroupName,
    TreeSet<WSignalsTableElement> signalsTableNodes) {
    // The selection area resolves the named group against the given table nodes.
    return groupSelectionArea.getSelectedGroup(selectedGroupName, signalsTableNodes);
  }

}
