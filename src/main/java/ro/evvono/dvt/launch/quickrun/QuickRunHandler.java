/*
 * Lets the user pick one launch configuration from a filterable list and launches it. execute
 * gathers configurations through getLaunchConfigList, which can limit them to projects found in
 * the active page's working sets, and shows an error dialog when none remain. Otherwise it opens
 * the inner selection dialog, whose label provider adds a project suffix to names that occur more
 * than once. The dialog's checkbox reruns getLaunchConfigList and writes the working-set flag to
 * the debug UI preference that execute reads at its start. The chosen configuration runs in run
 * mode, or in the linter mode for the linter configuration type.
 */
package ro.evvono.dvt.launch.quickrun;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.dynamicactions.launchconfigs.DynamicLaunchConfigUtils;
import ro.evvono.dvt.launch.IDVTLaunchConfigurationConstants;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Main point of instantiation of class that implements the Quick Run functionality.
 * 
 */
public class QuickRunHandler implements IHandler {

  /**
   * The plugin preferences.
   */
  public IPreferenceStore fPrefStore;

  /**
   * The inner dialog where to display the list that contains one option for each launch configuration.
   * 
   * This dialog contains also a checkbox that can be used to filter launch configurations depending on working sets. 
   */
  private class QuickRunElementListSelectionDialog extends ElementListSelectionDialog {
	
	/**
	 * The button to be used to apply the working set filter.
	 */
    private Button fApplyWorkingSetFilter;

    /**
     * The label provider gets the same list that becomes the dialog's elements, so duplicate-name
     * checks count the configurations shown when the dialog opens; single selection means
     * getFirstResult yields at most one configuration.
     */
    public QuickRunElementListSelectionDialog(List<ILaunchConfiguration> launchConfigurations) {
      super(DVTUiUtils.getActiveWorkbenchShell(), new QuickRunLabelProvider(launchConfigurations));
      this.setElements(launchConfigurations.toArray());
      this.setMultipleSelection(false);
      this.setTitle("DVT Quick Run");
      this.setImage(DVTImages.imageCache.getImage(DVTImages.QUICK_RUN));
      this.setMessage("Select a Run Configuration to launch");
      this.setHelpAvailable(false);
    }

    @Override
    protected FilteredList createFilteredList(Composite parent) {
      FilteredList list = super.createFilteredList(parent);

      // Replaces the default matcher so typed text is checked against the exact label shown,
      // including any project suffix added for duplicates.
      list.setFilterMatcher(new FilteredList.FilterMatcher() {

        private StringMatcher fMatcher;

        @Override
        public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards) {

          // Wrapping the text in asterisks turns the filter into a substring match: typing sim
          // builds *sim*, which matches a label such as my_sim_run.
          pattern = "*" + pattern + "*";
          fMatcher = new StringMatcher(pattern, ignoreCase, ignoreWildCards);
        }

        @Override
        public boolean match(Object element) {
          return fMatcher.match(fFilteredList.getLabelProvider().getText(element));
        }
      });
      return list;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
      // create the default ElementListSelectionDialog
      Composite area = (Composite) super.createDialogArea(parent);
      // The checkbox is added to the area built by the default dialog, below its message, filter
      // text and list.
      fApplyWorkingSetFilter = new Button(area, SWT.CHECK);
      fApplyWorkingSetFilter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      fApplyWorkingSetFilter.setText("Show run configurations from working set");

      // Starts from the debug UI working-set filter preference, the same value execute used to
      // build the first list, so the checkbox matches what is shown.
      fApplyWorkingSetFilter.setSelection(DebugUIPlugin.getDefault().getPreferenceStore()
          .getBoolean("org.eclipse.debug.ui.PREF_FILTER_WORKING_SETS"));
      fApplyWorkingSetFilter.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          try {
            // Builds a new list for the new state and saves the preference only after that
            // succeeds; if collecting fails, the exception is swallowed and both the shown list
            // and the stored preference stay as they were.
            boolean applyWS = fApplyWorkingSetFilter.getSelection();

            List<ILaunchConfiguration> configs = getLaunchConfigList(applyWS);
            setListElements(configs.toArray());
            DebugUIPlugin.getDefault().getPreferenceStore()
                .setValue("org.eclipse.debug.ui.PREF_FILTER_WORKING_SETS", applyWS);
          } catch (ExecutionException e1) {
            // keep the current list
          }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
          // A default selection on the checkbox is handled like an ordinary click.
          widgetSelected(e);

        }
      });

      return area;
    }
  }

  @Override
  public void addHandlerListener(IHandlerListener handlerListener) {
  }

  @Override
  public void dispose() {
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // When DVTPlugin.getDefault().collect().c() is false the command ends at once, with no dialog
    // and no launch.
    if (!DVTPlugin.getDefault().collect().c()) {
      return null;
    }
    fPrefStore = DVTPlugin.getDefault().getPreferenceStore();

    boolean applyWS = DebugUIPlugin.getDefault().getPreferenceStore()
        .getBoolean("org.eclipse.debug.ui.PREF_FILTER_WORKING_SETS");

    List<ILaunchConfiguration> runModeLaunchConfigurations = getLaunchConfigList(applyWS);

    // With nothing to choose from, only an error dialog with a single OK button appears, and
    // nothing is launched.
    if (runModeLaunchConfigurations.isEmpty()) {
      MessageDialog dialog = new MessageDialog(
          DVTUiUtils.getActiveWorkbenchShell(),
          "No Run Configurations Available",
          MessageDialog.getDefaultImage(),
          "There are no Run Configurations defined. Go to Run > Run Configurations to define a new one.",
          MessageDialog.ERROR,
          new String[] {
              IDialogConstants.OK_LABEL
          },
          0);
      dialog.open();

      return null;
    }

    ElementListSelectionDialog dialog = new QuickRunElementListSelectionDialog(
        runModeLaunchConfigurations);

    // The dialog blocks until closed; getFirstResult then returns null when the user cancels,
    // which the check below turns into a silent return.
    dialog.open();

    ILaunchConfiguration selectedILaunchConfiguration = (ILaunchConfiguration) dialog
        .getFirstResult();

    if (selectedILaunchConfiguration == null) {
      return null;
    }

    // Run mode is the default; only the linter configuration type gets its own mode, and if
    // reading the type throws, the run-mode default stays.
    String mode = ILaunchManager.RUN_MODE;
    try {
      if (selectedILaunchConfiguration.getType().getIdentifier().equals("ro.evvono.dvt.linter.launch.SVLintLaunchConfiguration")) {
	mode = "ro.evvono.dvt.linter.launch.mode";
      }
    } catch (CoreException e) {
      // just run it in run mode
    }
    DebugUITools.launch(selectedILaunchConfiguration, mode);
    return null;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isHandled() {
    return true;
  }

  @Override
  public void removeHandlerListener(IHandlerListener handlerListener) {
  }

  /**
   * Gets a list with the available launch configs of type RUN currently present in this workspace.
   * 
   * @param applyWorkingSet - flag to filter the launch configs depending on the list of working sets 
   * @return a list with all launch configurations of kind RUN or of kind "ro.evvono.dvt.linter.launch.mode" 
   * @throws ExecutionException
   */
  public List<ILaunchConfiguration> getLaunchConfigList(boolean applyWorkingSet)
      throws ExecutionException {
    try {
      // The elements of every working set on the active page are pooled before project names are
      // taken from them.
      ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
      ILaunchConfiguration[] launchConfigurations = launchManager.getLaunchConfigurations();
      IWorkingSet[] workingSets = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
          .getActivePage().getWorkingSets();
      List<IAdaptable> elems = new ArrayList<IAdaptable>();
      for (IWorkingSet iWorkingSet : workingSets) {
        elems.addAll(Arrays.asList(iWorkingSet.getElements()));
      }
      Set<String> wsProjectNames = new HashSet<String>();
      for (IAdaptable iAdaptable : elems) {
        // The project name is the second part of the element's string form, split on the platform
        // separator or else on a slash: L/demo/a.sv gives demo, while a string with fewer than two
        // parts adds no name.
        String refString = iAdaptable.toString();
        String[] refStringParts = new String[0];
        if (refString.contains(File.separator)) {
          refStringParts = refString.split(Pattern.quote(File.separator));
        } else if (refString.contains("/")) {
          refStringParts = refString.split("/");
        }

        if (refStringParts.length < 2) {
          continue;
        }
        String projectName = refStringParts[1];
        wsProjectNames.add(projectName);
      }
      List<ILaunchConfiguration> runModeLaunchConfigurations = new ArrayList<ILaunchConfiguration>();
      for (ILaunchConfiguration launchConfiguration : launchConfigurations) {
        // Only configurations that support run mode or the linter mode are considered.
        if (launchConfiguration.supportsMode(ILaunchManager.RUN_MODE)
	    || launchConfiguration.supportsMode("ro.evvono.dvt.linter.launch.mode")) {
          IProject proj = DynamicLaunchConfigUtils.getProject(launchConfiguration);
          // A configuration whose project exists but is not accessible is skipped; one with no
          // project passes this check.
          if (proj != null && !proj.isAccessible()) {
            continue;
          }
          // The working-set filter applies only when it is requested, at least one name was found
          // and the configuration has a project; it keeps configurations whose project-name
          // attribute is among those names, and otherwise every remaining configuration is kept.
          if (!wsProjectNames.isEmpty() && applyWorkingSet && proj != null) {
            Map<?, ?> attr = launchConfiguration.getAttributes();
            String projectName = (String) attr.get(IDVTLaunchConfigurationConstants.ATTR_PROJECT_NAME);
            if (wsProjectNames.contains(projectName)) {
              runModeLaunchConfigurations.add(launchConfiguration);
            }
          } else {
            runModeLaunchConfigurations.add(launchConfiguration);
          }
        }
      }
      return runModeLaunchConfigurations;
    } catch (CoreException e) {
      // Any CoreException from the launch manager or a configuration aborts the whole list and is
      // wrapped for the command framework.
      throw new ExecutionException("Failed to perform Quick Run:", e);
    }
  }

  // --- Helper classes

  private static class QuickRunLabelProvider implements ILabelProvider {

    /**
     * The list that duplicate names are counted against; it is the one passed at construction.
     */
    List<ILaunchConfiguration> fLaunchConfigurations;

    public QuickRunLabelProvider(List<ILaunchConfiguration> launchConfigurations) {
      super();
      this.fLaunchConfigurations = launchConfigurations;
    }

    @Override
    public void addListener(ILabelProviderListener listener) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
      return true;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
    }

    @Override
    public Image getImage(Object element) {
      // The icon comes from the debug UI's default descriptor for the element, served through the
      // shared image cache.
      return DVTImages.imageCache.getImage(DebugUITools.getDefaultImageDescriptor(element));
    }

    @Override
    public String getText(Object element) {
      if (!(element instanceof ILaunchConfiguration)) {
        // Elements that are not launch configurations are labelled by their string form.
        return element.toString();
      }

      String result = ((ILaunchConfiguration) element).getName();
      // Two configurations named sim in projects a and b show as sim [a] and sim [b]; a
      // configuration with no backing file keeps its bare name even when duplicated.
      if (hasDuplicates((ILaunchConfiguration) element)) {
        if (((ILaunchConfiguration) element).getFile() != null) {
          result += " [" + ((ILaunchConfiguration) element).getFile().getProject().getName() + "]";
        }
      }
      return result;
    }

    private boolean hasDuplicates(ILaunchConfiguration launchConfiguration) {
      int count = 0;

      // The count includes the configuration itself, so a count above one means at least one other
      // configuration has the same name.
      for (ILaunchConfiguration lc : fLaunchConfigurations) {
        if (lc.getName().equals(launchConfiguration.getName())) {
          count++;
        }
      }

      if (count > 1) {
        return true;
      }

      return false;
    }
  }
}
