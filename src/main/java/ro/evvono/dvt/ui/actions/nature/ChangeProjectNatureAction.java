/*
 * Shows a context-menu action that lets the user choose which nature contributors apply to a
 * project, then adds or removes only the natures that changed. selectionChanged resolves the
 * target project from the first selected element and stores it in the project field, so it must
 * run before run can do anything. run checks each contributor with hasNature to pre-check the
 * nested dialog, opens it, and on OK compares the old and new checked sets. While the dialog is
 * open, checking CPP_EXT also checks CPP, and PF checked without VHDL or VLOG disables OK. After
 * any OK, DVTPlugin's collected data is refreshed.
 */
package ro.evvono.dvt.ui.actions.nature;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.nature.INatureContributor;
import ro.evvono.dvt.nature.NatureContributors;

/**
 * @description Implements the context menu entry to change the nature of the project
 *
 */
public class ChangeProjectNatureAction implements IObjectActionDelegate {

  /**
   * Checkbox list of every registered contributor, with an extra info row below the list that
   * validate fills when the PF nature is checked.
   */
  static class ChangeProjectNatureDialog extends ListSelectionDialog {

    private static final String SELECT_MESSAGE = "Select the nature(s) for this project:";
    private static final String TCL_INFO_MESSAGE = "TCL plugin is not installed.";
    private static final String INFO_TOOLTIP = JFaceResources.getString("info");
    private static final Image INFO_IMAGE = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);

    /**
     * Contributors are shown by getName; any other element falls back to the default LabelProvider
     * text.
     */
    private static final LabelProvider LABEL_PROVIDER = new LabelProvider() {
      @Override
      public String getText(Object element) {
        if (element != null && element instanceof INatureContributor) {
          return ((INatureContributor) element).getName();
        }
        return super.getText(element);
      }
    };

    /**
     * Stays null until createDialogArea runs, which is why validate returns early on null.
     */
    private CheckboxTableViewer fViewer;
    private Composite infoComposite;
    private Label infoLabel;
    private Label iconLabel;

    /**
     * The list always holds every contributor from NatureContributors, and initialSelection only
     * decides which start checked. Building the dialog needs an active workbench window for its
     * parent shell.
     */
    public ChangeProjectNatureDialog(List<INatureContributor> initialSelection) {
      super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
            NatureContributors.getContributors(),
            ArrayContentProvider.getInstance(),
            LABEL_PROVIDER,
            SELECT_MESSAGE);

      setTitle("Change Project Nature");
      setInitialElementSelections(initialSelection);
      setHelpAvailable(false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
      Control result = super.createDialogArea(parent);

      // The info row is a two-column grid with the icon first and the message second; both start
      // empty, so the row shows nothing until updatePFLabel is called.
      infoComposite = new Composite(parent, SWT.NONE);
      infoComposite.setLayout(new GridLayout(2, false));
      infoComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

      iconLabel = new Label(infoComposite, SWT.NONE);
      iconLabel.setFont(parent.getFont());
      iconLabel.setImage(null);

      infoLabel = new Label(infoComposite, SWT.NONE);
      infoLabel.setFont(parent.getFont());
      infoLabel.setText("");

      fViewer = getViewer();
      // update runs before validate so that a CPP entry checked automatically is already counted
      // when OK is enabled or disabled.
      fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
        @Override
        public void selectionChanged(SelectionChangedEvent event) {
          update();
          validate();
        }
      });

      Object data = fViewer.getTable().getLayoutData();
      if (data instanceof GridData) {
        // limit initial height to the number of contributors
        int size = convertHeightInCharsToPixels(NatureContributors.getContributors().size() + 2);
        if (size > 0) {
          ((GridData) data).heightHint = size;
        }
      }

      return result;
    }

    /**
     * Only one way: checking CPP_EXT forces CPP on, but unchecking CPP_EXT leaves CPP checked. If
     * CPP is unchecked while CPP_EXT stays checked, the next call checks CPP again.
     */
    final void update() {
      if (fViewer.getChecked(NatureContributors.getContributor(LanguageKind.CPP_EXT))) {
        fViewer.setChecked(NatureContributors.getContributor(LanguageKind.CPP), true);
      }
    }

    /**
     * OK stays enabled unless PF is checked with neither VHDL nor VLOG. For example, {PF} disables
     * it, while {PF, VLOG} and an empty set enable it.
     */
    protected void validate() {
      if (fViewer == null)
        return;

      Object[] checkedElements = fViewer.getCheckedElements();
      if (checkedElements == null)
        return;

      boolean hasDesign = false;
      boolean hasPf = false;

      for (Object o : checkedElements) {
        if (o instanceof INatureContributor) {
          LanguageKind lk = ((INatureContributor) o).getLanguageKind();
          if (lk != null) {
            if (lk == LanguageKind.VHDL || lk == LanguageKind.VLOG) {
              hasDesign = true;
            }

            if (lk == LanguageKind.PF) {
              hasPf = true;
              // The TCL bundle is looked up by symbolic name. If it is absent, the user only sees
              // an info message; OK is not disabled for that reason.
              boolean hasTclPluginInstalled = Platform.getBundle("org.eclipse.dltk.tcl.core") != null;
              if (!hasTclPluginInstalled) {
                updatePFLabel(TCL_INFO_MESSAGE, INFO_TOOLTIP, INFO_IMAGE);
              } else {
                updatePFLabel("", "", null);
              }
            }
          }
        }

      }

      // The loop only touches the info row when PF is checked, so the row has to be cleared here
      // after PF is unchecked.
      if (!hasPf) {
        updatePFLabel("", "", null);
      }
      getOkButton().setEnabled(!hasPf || hasDesign);
    }

    private void updatePFLabel(String infoMessage, String tooltipMessage, Image image) {
      iconLabel.setImage(image);
      iconLabel.setToolTipText(tooltipMessage);
      infoLabel.setText(infoMessage);
      // The parent is laid out again so that the new text and icon are sized and shown.
      infoLabel.getParent().layout();
    }

  }

  /**
   * target project
   */
  private IProject project = null;

  /**
   * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
   */
  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
  }

  /**
   * @see IActionDelegate#run(IAction)
   */
  public void run(IAction action) {
    // project is null when the last selection did not resolve to a project.
    if (project == null)
      return;

    // get the current nature(s)
    List<INatureContributor> initialSelection = new LinkedList<INatureContributor>();
    // The starting set is taken from what each contributor reports for the project, so it matches
    // the check marks shown in the dialog.
    for (INatureContributor contributor : NatureContributors.getContributors()) {
      if (contributor.hasNature(project)) {
        initialSelection.add(contributor);
      }
    }

    // show the dialog
    ChangeProjectNatureDialog dialog = new ChangeProjectNatureDialog(initialSelection);
    if (dialog.open() == ListSelectionDialog.OK) {
      // getResult holds the elements that were checked when OK was pressed.
      List<Object> resultSelection = Arrays.asList(dialog.getResult());

      // add/remove the natures
      for (INatureContributor contributor : NatureContributors.getContributors()) {
        final boolean initial = initialSelection.contains(contributor);
        final boolean result = resultSelection.contains(contributor);

        // Only differences are applied: a contributor that is checked in both sets or in neither
        // is not called.
        if (initial && !result) {
          contributor.deactivateNature(project);
        } else if (!initial && result) {
          contributor.activateNature(project);
        }
      }

      // Runs after every OK, even when nothing changed.
      DVTPlugin.getDefault().collect().refresh();
    }
  }

  /**
   * @see IActionDelegate#selectionChanged(IAction, ISelection)
   */
  public void selectionChanged(IAction action, ISelection selection) {
    String perspectiveID = null;

    boolean enabled = false;

    if (selection instanceof IStructuredSelection) {
      Object obj = ((IStructuredSelection) selection).getFirstElement();

      // project is updated only for structured selections; any other kind of selection keeps the
      // previous project.
      if (obj == null) {
        project = null;
      } else if (obj instanceof IProject) {
        project = (IProject) obj;
      } else if (obj instanceof IResource) {
        project = ((IResource) obj).getProject();
      } else {
        // Any other element is cast to IAdaptable. If no IProject adapter exists, the result is
        // null and the action stays disabled.
        project = ((IAdaptable) obj).getAdapter(IProject.class);
      }
    }

    // If the window, page or perspective is missing, the call chain fails; perspectiveID is then
    // null and the action is disabled.
    try {
      perspectiveID =
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();
    } catch (Exception e) {
      perspectiveID = null;
    }

    if (perspectiveID != null && project != null && project.isOpen()) {
      enabled = true;
    }

    action.setEnabled(enabled);
  }

}
