/*
 * Builds the first wizard page, where the user picks a template directory and a target directory,
 * and checks both before the wizard may go on. The inner LocationContainer builds both groups of
 * widgets. The template text is seeded from the stored template history and can be filled from a
 * directory dialog or from a list of predefined projects. The read-only target text is changed on
 * this page only through a workspace container dialog, which also updates the model's project.
 * Every edit of either text runs updatePageState, which checks both paths on disk and, only when
 * both pass, copies them into the shared model and template engine through savePaths.
 */
package ro.evvono.dvt.wizards.templatecomponents;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.ContainerSelectionDialog;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.wizards.util.PredefinedProjectsUtils;
import ro.evvono.dvt.wizards.util.QuickPredefinedTemplateProjectSelection;

public class AddFromProjectTemplatePathsPage extends WizardPage {

  /**
   * Static, so one flag is shared by every instance of the page; each edit of the template or
   * target text sets it to true.
   */
  protected static AtomicBoolean fSomethingChanged = new AtomicBoolean(false);
  /**
   * Model shared with the wizard and the attributes page; this page reads its project and target
   * path and writes back the validated paths.
   */
  private final AddFromProjectTemplateModel fModel;
  
  
  /**
   * Name of the environment variable that must point to an existing folder before the
   * predefined-template list can be opened.
   */
  private final String DVT_PREDEFINED_PROJECTS = "DVT_PREDEFINED_PROJECTS";

  private LocationContainer fTemplateLocation;
  /**
   * Replaced on each click of the predefined-templates link; the linked map keeps the order in
   * which PredefinedProjectsUtils returns the projects.
   */
  private Map<IProjectDescription, String> fProjects = new LinkedHashMap<>();
  /**
   * Built inside LocationContainer but held here so that updatePageState and savePaths can read
   * it.
   */
  private Text fTargetText;

  /**
   * Starts incomplete, so Next and Finish stay disabled until updatePageState has validated both
   * paths.
   */
  protected AddFromProjectTemplatePathsPage(AddFromProjectTemplateModel model) {
    super("NewAddFromProjectTemplatePathsPage");
    fModel = model;
    setTitle("Template and target directories");
    setDescription("The template directory will be parametrized and merged into the target directory");
    setImageDescriptor(getImageDescriptor());
    setPageComplete(false);
  }

  /**
   * Composite holding both the template group and the target group; its constructor also wires
   * every listener that feeds updatePageState.
   */
  private final class LocationContainer extends Composite {

    final Text fDirectoryText;

    public LocationContainer(Composite parent, String info) {
      super(parent, SWT.NONE);
      setLayout(new FillLayout());

      Composite composite = new Composite(this, SWT.NONE);
      composite.setLayout(new GridLayout(1, false));

      Group group = new Group(composite, SWT.NONE);
      group.setLayout(new GridLayout(2, false));
      group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      group.setFont(parent.getFont());
      group.setText(info);
      
      // The history is loaded for the model's project before Template_Path is read below, so the
      // model must already carry its project path when the page is built.
      AddFromProjectTemplateWizard.fTemplateHistory.loadHistory(fModel.getProjectPath());

      fDirectoryText = new Text(group, SWT.BORDER);
      fDirectoryText.setFont(parent.getFont());
      fDirectoryText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      // The last template path saved by the wizard is reused only if that directory still exists;
      // otherwise the field starts empty.
      String historicalTemplatePath = AddFromProjectTemplateWizard.fTemplateHistory.popFromHistory("Template_Path");
      if(historicalTemplatePath!=null && new File(historicalTemplatePath).exists()) {
        fDirectoryText.setText(historicalTemplatePath);
      }

      // Seeds the Browse dialog's starting folder with the prefilled template path.
      DVTFileUtils.getInstance().setLastDirectory(fDirectoryText.getText());

      // The listener is added after the prefill, so setting the historical path does not run
      // validation before the page has finished building.
      fDirectoryText.addModifyListener(new ModifyListener() {

        @Override
        public void modifyText(ModifyEvent e) {
          fSomethingChanged.set(true);
          updatePageState();
        }

      });

      Button directoryButton = new Button(group, SWT.PUSH);
      directoryButton.setFont(parent.getFont());
      directoryButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
      directoryButton.setText("Browse...");

      directoryButton.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          String filterPath = DVTFileUtils.getInstance().getLastDirectory();
          DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
          directoryDialog.setFilterPath(filterPath);
          // open returns null when the dialog is cancelled, which leaves both the field and the
          // remembered directory unchanged.
          String selectedDirectory = directoryDialog.open();
          if (selectedDirectory != null) {
            fDirectoryText.setText(selectedDirectory);
            DVTFileUtils.getInstance().setLastDirectory(selectedDirectory);
          }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
      });

      Link infoLabel = new Link(group, SWT.WRAP);
      infoLabel.setFont(parent.getFont());
      infoLabel.setText("Specify the template directory you want to add or pick one of the <a>Predefined Project Templates</a>.");
      DVTUiUtils.setPlatformLinkColor(infoLabel);
      GridData infoLabelGridData = new GridData(GridData.FILL_HORIZONTAL);
      infoLabelGridData.horizontalSpan = 3;
      infoLabel.setLayoutData(infoLabelGridData);
      /*
       * Add a selection listener to pick one of the predefined project templates
       */
      infoLabel.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {

          // The variable is read fresh on each click; an unset or blank value only shows an error
          // and does not change whether the page is complete.
          String systemVarPath = System.getenv(DVT_PREDEFINED_PROJECTS);
          if (systemVarPath==null || systemVarPath.trim().isEmpty()) {
            setErrorMessage("Environment variable " + DVT_PREDEFINED_PROJECTS + " is not set!");
          } else {

            File projectDir = new File(systemVarPath);
            if(!projectDir.exists()) {
              setErrorMessage("The folder " + systemVarPath + " does not exist!");
              return;
            }
            fProjects = PredefinedProjectsUtils.getPredefinedProjects(true);

            QuickPredefinedTemplateProjectSelection sel;
            sel = new QuickPredefinedTemplateProjectSelection(fProjects);

            // null means the user closed the selection without picking; a picked path is applied
            // only if it exists, and setting the text runs validation through the modify listener.
            String projectPath = sel.openCustom();
              if (projectPath == null)
                return;

              File projectFile = new File(projectPath);
              if(projectFile.exists()) {
                fDirectoryText.setText(projectPath);
              }
          }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
          // Default selection is handled exactly like a normal click.
          widgetSelected(e);
        }
      });
      
      Group targetGroup = new Group(composite, SWT.NONE);
      targetGroup.setLayout(new GridLayout(2, false));
      targetGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      targetGroup.setFont(parent.getFont());
      targetGroup.setText("Target Directory");
      

      fTargetText = new Text(targetGroup, SWT.BORDER);
      fTargetText.setFont(parent.getFont());
      fTargetText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      fTargetText.setText(fModel.getTargetPath());
      // Disabled, so the target can be changed only through the Browse button below, which keeps
      // the text in the path form that the dialog returns.
      fTargetText.setEnabled(false);

      fTargetText.addModifyListener(new ModifyListener() {

        @Override
        public void modifyText(ModifyEvent e) {
          fSomethingChanged.set(true);
          updatePageState();
        }

      });

      Button targetDirButton = new Button(targetGroup, SWT.PUSH);
      targetDirButton.setFont(parent.getFont());
      targetDirButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
      targetDirButton.setText("Browse...");

      targetDirButton.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          
          // The folder that holds the project on disk, e.g. /home/ws for a project at
          // /home/ws/proj; with no parent there is nothing to strip and the dialog is not opened.
          String parentPath = fModel.getProject().getLocation().toFile().getParent();
          if(parentPath==null||parentPath.isEmpty())
            return;
          
          /*
           * Include only the name of the selected project in the
           * target path.
           */
          String resourceName = fModel.getTargetPath().replace(parentPath, ""); //$NON-NLS-1$
          // Removing the parent folder leaves a leading separator, e.g. a target of /home/ws/proj
          // becomes /proj, and dropping the first character gives proj.
          resourceName = resourceName.substring(1);

          IContainer project = fModel.getProject();
          // When the remaining name is not the project's own name, the dialog starts at that path
          // taken as a workspace folder instead of at the project.
          if (!fModel.getProject().getName().equals(resourceName)) {
              project = ResourcesPlugin.getWorkspace().getRoot().getFolder(Path.fromOSString(resourceName));
          }

          ContainerSelectionDialog dialog =
          new ContainerSelectionDialog(getShell(), null, project, true,
                    "Select a target directory:","Select a target directory:"); //$NON-NLS-1$ //$NON-NLS-2$
          dialog.setBlockOnOpen(true);
          dialog.showClosedProjects(false);
          dialog.setTitle("Target Directory Selection"); //$NON-NLS-1$
          dialog.open();

          Object[] result = dialog.getResult();
          // Nothing changes unless exactly one container was picked and it came back as an IPath.
          if (result == null || result.length != 1) return;
          Object file = result[0];
             if (!(file instanceof IPath))
                return;

          String relativePath = ((IPath) file).toOSString();
          // The first segment after the leading separator names the project: /proj/src/gen splits
          // into "", "proj", "src", "gen", so parts[1] is proj.
          String[] parts = relativePath.split(Pattern.quote(File.separator));
          String projectPath = File.separator + parts[1];
          IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
          IProject project1 = root.getProject(projectPath);
          // Keeps the model's project in step with the chosen target; the wizard refreshes this
          // project after finishing when nothing was selected at start.
          fModel.setIProject(project1);

          // To show formatted path and not the real one.
          fTargetText.setText(relativePath);

          // Setting the text above has already run updatePageState, which may have saved the
          // trimmed text; this stores the dialog path in the model once more.
          fModel.setTargetPath(relativePath);

        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
      });

      Label targetInfoLabel = new Label(targetGroup, SWT.WRAP);
      targetInfoLabel.setFont(parent.getFont());
      targetInfoLabel.setText("Specify where the processed template directory will be placed.");
      GridData tagetInfoLabelGridData = new GridData(GridData.FILL_HORIZONTAL);
      tagetInfoLabelGridData.horizontalSpan = 3;
      targetInfoLabel.setLayoutData(tagetInfoLabelGridData);
    }

    public String getDirectory() {
      // Trims and expands system variables, so validation and the model both see the expanded path
      // rather than the typed text.
      return DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(fDirectoryText.getText().trim());
    }
  }

  @Override
  public void createControl(Composite parent) {

    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(2, false));
    composite.setFont(parent.getFont());

    fTemplateLocation = new LocationContainer(composite, "Template Directory");
    fTemplateLocation.setFont(parent.getFont());
    GridData templateLocationGridData = new GridData(GridData.FILL_HORIZONTAL);
    templateLocationGridData.horizontalSpan = 2;
    templateLocationGridData.verticalIndent = 20;
    fTemplateLocation.setLayoutData(templateLocationGridData);

    setControl(composite);

    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "ro.evvono.dvt.help.project_template_wizard");

    // Runs validation once, so a prefilled template path and a preselected target can complete the
    // page without any edit.
    updatePageState();
  }

  /**
   * Validates the template and then the target, each through a chain of checks where the first
   * failing check sets the message; because the target is checked second, its error replaces a
   * template error when both fail. Only a fully valid page clears the messages and saves the
   * paths.
   */
  private void updatePageState() {
    boolean pageComplete = true;

    // Both widgets are created during createControl; this guards calls made before both of them
    // exist.
    if (fTemplateLocation == null || fTargetText == null) {
      return;
    }

    // checking template path
    String template = fTemplateLocation.getDirectory();
    // An empty template, after trimming and variable expansion, fails before any disk check.
    if (template.length() < 1) {
      setErrorMessage("Invalid template location!");
      pageComplete = false;
    } else {
      File templatetPath = new File(template);
      if (!templatetPath.exists()) {
        setErrorMessage("Invalid template location!");
        pageComplete = false;
      } else if (!templatetPath.canRead()) {
        setErrorMessage("You don't have permission to read template directory!");
        pageComplete = false;
      } else if (!templatetPath.isDirectory()) {
        setErrorMessage("Template location is not a directory!");
        pageComplete = false;
      }
    }

    // checking target path
    String target = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(fTargetText.getText());
    // The target text is expanded but not trimmed here, then turned by the model from its
    // workspace form into a full path for the disk checks.
    if (target.length() < 1) {
      setErrorMessage("Invalid target location!");
      pageComplete = false;
    } else {
      File targetPath = new File(fModel.relativeToFullPath(target));
      if (!targetPath.exists()) {
        setErrorMessage("Invalid target location! Check if target directory exists and it is not a virtual folder.");
        pageComplete = false;
      } else if (!targetPath.canWrite()) {
        setErrorMessage("You don't have permission to write in target directory!");
        pageComplete = false;
      } else if (!targetPath.isDirectory()) {
        setErrorMessage("Target location is not a directory!");
        pageComplete = false;
      }
    }
    // Saving happens only on success, so the model keeps the last valid pair of paths while the
    // user types invalid ones.
    if (pageComplete) {
      setErrorMessage(null);
      setMessage(null);
      savePaths();
    }
    setPageComplete(pageComplete);

  }

  /**
   * Copies the validated paths into the model and points the template engine at the same template
   * directory; it is called only from a successful updatePageState.
   */
  private void savePaths() {
      fModel.setTemplatePath(fTemplateLocation.getDirectory().trim());
      fModel.setTargetPath(fTargetText.getText().trim());
      fModel.getTemplateEngine().setPaths(fModel.getTemplatePath());
  }
  
  protected ImageDescriptor getImageDescriptor() {
    return DVTImages.NEW_TEMPLATE_DVT_PROJECT_WIZ;
  }

}
