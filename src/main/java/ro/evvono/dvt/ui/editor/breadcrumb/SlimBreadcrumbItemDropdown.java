package ro.evvono.dvt.ui.editor.breadcrumb;

import java.nio.file.FileSystems;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * The slim equivalent of the ThickBreadcrumbItemDropdown class. Provides the arrow drawn between
 * actual breadcrumb items.
 */
public abstract class SlimBreadcrumbItemDropdown extends AbstractBreadcrumbItemDropDown {

  /** The system-dependent file name separator, surrounded by spaces. */
  private static final String ARROW_CHARACTER = new StringBuilder(" ")
      .append(FileSystems.getDefault().getSeparator())
      .append(" ")
      .toString();

  /** The label to draw an arrow separator between this item and either the parent or child item */
  protected Label arrowLabel;

  /** The mouse listener added to the label */
  private MouseListener mouseListener;

  /**
   * Creates the dropdown for the parent item inside the given composite.
   *
   * @param parent parent item
   * @param composite swt parent
   */
  protected SlimBreadcrumbItemDropdown(final AbstractBreadcrumbItem parent,
      final Composite composite) {
    // The superclass must be constructed before the label is added so fParent and the composite
    // fields are set when the listeners below read them.
    super(parent, composite);

    arrowLabel = new Label(composite, SWT.NONE);
    final GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
    arrowLabel.setLayoutData(gridData);

    mouseListener = new MouseListener() {

      @Override
      public void mouseUp(MouseEvent e) {
        // nothing here
      }

      @Override
      public void mouseDown(MouseEvent e) {
        // A click can arrive after the owning item was disposed; opening a menu then would touch
        // dead widgets.
        if (fParent == null || fParent.isDisposed()) {
          return;
        }

        // A non-null shell means this item's own menu is already open, so a second press must not
        // reopen it.
        Shell shell = fParent.getDropDownShell();
        if (shell != null) {
          // menu is currently active, so ignore event
          return;
        }

        // if some other menu was previously open, close it now
        shell = fParent.getViewer().getDropDownShell();
        // Only one dropdown may be open per viewer, so another item's menu is closed before this
        // one opens.
        if (shell != null && !shell.isDisposed()) {
          shell.close();
        }

        fParent.openDropDownMenu();
      }

      @Override
      public void mouseDoubleClick(MouseEvent e) {
        // Nothing to do
      }
    };

    // Keeps the arrow background in step with theme changes; other property changes are ignored.
    fThemeListener = event -> {
      if (event.getProperty().equals("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor")) {
        DVTColorUtil.INSTANCE.setBackground(arrowLabel,
            DVTColorUtil.INSTANCE.getColor((RGB) event.getNewValue()));
      }
    };

    PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(fThemeListener);

    final Color backgroundColor = JFaceResources.getColorRegistry().get(
        "ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor");
    DVTColorUtil.INSTANCE.setBackground(arrowLabel, backgroundColor);
    // Passing null resets the foreground to the default colour.
    DVTColorUtil.INSTANCE.setForeground(arrowLabel, null);
    arrowLabel.addMouseListener(mouseListener);
    arrowLabel.setText(ARROW_CHARACTER);
    // Relayout is needed so the new label gets a size and position in the composite.
    composite.layout();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Shell getShell() {
    return fParentComposite == null ? null : fParentComposite.getShell();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean isDisposed() {
    if (arrowLabel == null) {
      return true;
    }

    return arrowLabel.isDisposed();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void dispose() {
    // The listener can only be removed from a live widget, but dispose is still called on an
    // already disposed label.
    if (arrowLabel != null) {
      if (!arrowLabel.isDisposed()) {
        arrowLabel.removeMouseListener(mouseListener);
      }
      arrowLabel.dispose();
    }

    // Nulling the label makes isDisposed report true and getWidth report 0 after disposal.
    arrowLabel = null;
    mouseListener = null;

    super.dispose();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getWidth() {
    int result = 0;
    // A hidden arrow takes no width, so disabled items shrink the breadcrumb.
    if (arrowLabel != null && arrowLabel.isVisible()) {
      result += arrowLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
    }
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setEnabled(boolean enabled) {
    if (arrowLabel == null) {
      return;
    }

    // Disabling hides the arrow instead of greying it out; update repaints immediately.
    arrowLabel.setVisible(enabled);
    arrowLabel.update();
  }

}
