/*
 * Shows a small popup whose check boxes and pair of radio buttons edit the PD name and PD color
 * display preferences, writing each change straight to PrefConst and then refreshing labels. The
 * constructor only records the location and the object to refresh. SWT calls createContents when
 * the popup opens, which builds the widgets, then wires their listeners and loads their starting
 * state from PrefConst. Every listener ends in updateLabel, which passes the show-name preference
 * to a LazyTree's label provider, asks the tree to update its labels and refreshes the breadcrumb
 * labels.
 */
package ro.evvono.dvt.ui.views.designhierarchy;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTDHLabelProvider;

public class UPFPrefDialog extends PopupDialog {

  private Object provider;
  private Composite contentsComposite;
  private Point location;
  private Button showPDName;
  private Button showColor;
  private Button colorText;
  private Button colorBackground;

  /**
   * Asks PopupDialog for a plain shell that takes focus on open, with no persisted size or
   * location, no dialog menu and no title or info text; provider may be null or any object, but
   * only a LazyTree gets its labels refreshed.
   */
  public UPFPrefDialog(Shell parent, Object provider, Point location) {
    super(parent, SWT.NONE, true, false, false, false, false, null, null);
    this.location = location;
    this.provider = provider;
  }

  @Override
  protected Control createContents(Composite parent) {
    contentsComposite = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(contentsComposite);
    GridLayoutFactory.fillDefaults().margins(5, 5).spacing(5, 5).applyTo(contentsComposite);

    // The widgets must exist before the listener setup runs, because that setup dereferences the
    // button fields directly.
    createMainArea(contentsComposite);
    addButtonsListenersAndSelections();

    Dialog.applyDialogFont(contentsComposite);
    return contentsComposite;
  }

  private void createMainArea(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
    GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);

    createCheckButtons(composite);
  }

  private void createCheckButtons(Composite paren) {
    Composite composite = new Composite(paren, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(false, false).applyTo(composite);
    GridLayoutFactory.fillDefaults().applyTo(composite);

    showPDName = new Button(composite, SWT.CHECK);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(showPDName);
    showPDName.setText("Show PD Name");

    showColor = new Button(composite, SWT.CHECK);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(showColor);
    showColor.setText("Show PD Color");

    // The radio buttons get their own composite, so SWT treats the two as one group where
    // selecting one clears the other.
    Composite comp = new Composite(composite, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(false, false).applyTo(comp);
    GridLayoutFactory.fillDefaults().applyTo(comp);

    colorText = new Button(comp, SWT.RADIO);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(colorText);
    colorText.setText("Text");

    colorBackground = new Button(comp, SWT.RADIO);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(colorBackground);
    colorBackground.setText("Background");

  }

  private void addButtonsListenersAndSelections() {

    // Each listener is added before its setSelection call, and SWT fires no selection event for a
    // programmatic setSelection, so loading the stored values writes nothing back to PrefConst.
    showPDName.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        PrefConst.setDHViewShowUPF(showPDName.getSelection());
        updateLabel();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        // no-op
      }
    });
    showPDName.setSelection(PrefConst.getDHViewShowUPF());

    showColor.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // Both radios follow the check box's state, since the text or background choice only
        // matters while colors are shown; their stored selection is kept while they are disabled.
        colorText.setEnabled(showColor.getSelection());
        colorBackground.setEnabled(showColor.getSelection());
        PrefConst.setDHViewShowPDColor(showColor.getSelection());
        updateLabel();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        // no-op
      }
    });
    showColor.setSelection(PrefConst.getDHViewShowPDColor());

    colorText.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // Writes both flags so that text and background stay opposites; picking Background also
        // sends an event to the deselected Text button, and both listeners then store the same
        // pair of values.
        PrefConst.setDHViewShowPDColorText(colorText.getSelection());
        PrefConst.setDHViewShowPDColorBackground(!colorText.getSelection());
        updateLabel();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        // no-op
      }
    });
    colorText.setEnabled(PrefConst.getDHViewShowPDColor());
    colorText.setSelection(PrefConst.getDHViewShowPDColorText());

    colorBackground.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        PrefConst.setDHViewShowPDColorBackground(colorBackground.getSelection());
        PrefConst.setDHViewShowPDColorText(!colorBackground.getSelection());
        updateLabel();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        // no-op
      }
    });
    colorBackground.setEnabled(PrefConst.getDHViewShowPDColor());
    colorBackground.setSelection(PrefConst.getDHViewShowPDColorBackground());
  }

  @Override
  protected Point getInitialLocation(Point initialSize) {
    return location;
  }

  @Override
  protected Control getFocusControl() {
    return contentsComposite;
  }

  /**
   * A null provider returns at once and skips the breadcrumb refresh as well; a provider that is
   * not a LazyTree still gets the breadcrumb refresh.
   */
  private void updateLabel() {
    if (provider == null) {
      return;
    }
    if (provider instanceof LazyTree) {
      ILabelProvider labelProvider = ((LazyTree) provider).getLabelProvider();
      // Only the show-name preference is copied into the label provider; the color settings are
      // written to PrefConst by the listeners and are not passed here.
      if (labelProvider instanceof DVTDHLabelProvider) {
        ((DVTDHLabelProvider) labelProvider).setShowUPF(PrefConst.getDHViewShowUPF());
      }
      if (labelProvider instanceof DHPortsLabelProvider) {
        ((DHPortsLabelProvider) labelProvider).setShowUPF(PrefConst.getDHViewShowUPF());
      }
      ((LazyTree) provider).doAction(LazyTreeAction.UPDATE_LABELS, new LazyTreeActionArguments(Objection.DESIGN_HIERARCHY));
    }

    DHBreadcrumbUtils.updateBreadcrumbLabels();
  }
}
