/*
 * Lets a project's code templates be edited on a property page, storing them in a file under the
 * project's .dvt folder that is named after the project's language nature. The inner preference
 * store sends the templates key to that file, so the TemplateStore's reads and writes become plain
 * file reads and writes. setElement must run before the store is loaded: it fixes the project and
 * the nature, and the nature picks the file. refreshTemplates then rebuilds the nature-specific
 * viewer, reloads the store and refreshes the tables. A failed first load marks the page invalid.
 */
package ro.evvono.dvt.ui.codetemplates;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtils;

public class CodeTemplatesPropertyPage extends TemplatesPreferencePage implements IWorkbenchPropertyPage {
  private static final String KEY_TEMPLATES = "templates";
  /**
   * Built when the field is initialised, which happens before the constructor body, so it can be
   * passed to setPreferenceStore there.
   */
  private ProjectTemplatesPrefStore fPrefStore = new ProjectTemplatesPrefStore();
  private TemplateStore fTemplateStore;
  private IAdaptable fElement;
  /**
   * Only setElement assigns this, to false, on a failed load; nothing in this class sets it back
   * to true.
   */
  private boolean fValid = true;

  public CodeTemplatesPropertyPage() {
    super();
    setPreferenceStore(fPrefStore);
    // The TemplateStore keeps its data under the "templates" key, which ProjectTemplatesPrefStore
    // maps to the project file.
    fTemplateStore = new TemplateStore(fPrefStore, KEY_TEMPLATES);
    setTemplateStore(fTemplateStore);
  }

  @Override
  protected void openLink() {
    // Opens the global templates preference page, looked up by the id from getPreferencePageName.
    PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(this.getShell(), getPreferencePageName(), null,
        null);
    if (pref != null) {
      pref.open();
    }
  }

  @Override
  public IAdaptable getElement() {
    return fElement;
  }

  @Override
  public void setElement(IAdaptable element) {
    fElement = element;
    // Called for its side effect: it sets fNatureName, which getCodeTemplatesFileName needs before
    // load reads the file.
    getTemplateCategories(); // Initialize fNatureName
    
    try {
      fTemplateStore.load();
    }
    catch (IOException e) {
      fValid = false;
      // This may show its own access dialog and return null, in which case no format dialog is
      // shown.
      File projectTemplatesFile = getProjectTemplatesFile();
      if (projectTemplatesFile != null) {
        showFileFormatMessageDialog(projectTemplatesFile.getAbsolutePath());
      }
      DVTLogger.INSTANCE.logError(e);
    }
  }

  protected IProject getProject() {
    if (fElement == null) {
      // Without an element, the last selected project is used instead.
      return DVTPlugin.getSelectionManager().getLastSelectedProject();
    }
    return fElement.getAdapter(IProject.class);
  }

  private String getProjectTemplatesFileContent() {
    StringBuilder result = new StringBuilder();
    File f = getProjectTemplatesFile();
    if (f == null) {
      return result.toString();
    }
    
    try (BufferedReader br = new BufferedReader(new FileReader(f))) {
      String line;
      while ((line = br.readLine()) != null) {
        // Every line gets the platform separator appended, including the last one.
        result.append(line).append(System.getProperty("line.separator"));
      }

    } catch (Exception e) {
      // A read error is only logged, and whatever was read before it is returned.
      DVTLogger.INSTANCE.logError(e);
    }
    return result.toString();
  }

  private void setProjectTemplatesFileContent(String content) {
    File f = getProjectTemplatesFile();
    if (f == null || !f.exists()) {
      return;
    }
    
    // FileWriter truncates the file first, so the content replaces the whole file.
    try (BufferedWriter bw = new BufferedWriter(new FileWriter(f))) {
      bw.write(content);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Resolves the project root's .dvt folder plus the nature's file name, for example
   * .dvt/vlog_code_templates.xml for SystemVerilog. It creates the folder and an empty file when
   * they are missing. Each failure shows a dialog and returns null.
   */
  private File getProjectTemplatesFile() {
    IProject project = getProject();

    if (project == null) {
      showFileAccessMessageDialog("Project root");
      return null;
    }
    
    File dotDVT = project.getLocation().append(".dvt").toFile();
    if (!dotDVT.exists()) {
      if (!dotDVT.mkdir()) {
        showFileAccessMessageDialog(dotDVT.getAbsolutePath());
        return null;
      }
    }
    File result = new File(dotDVT, getCodeTemplatesFileName());
    if (!result.exists()) {
      try {
        result.createNewFile();
      } catch (Exception e) {
        // The dialog names the .dvt folder, not the file.
        showFileAccessMessageDialog(dotDVT.getAbsolutePath());
        DVTLogger.INSTANCE.logError(e);
        return null;
      }
    }
    return result;
  }

  /**
   * Maps only the templates key to the file: other keys read as null and their writes are dropped.
   */
  class ProjectTemplatesPrefStore extends PreferenceStore {
    @Override
    public String getString(String name) {
      if (KEY_TEMPLATES.equals(name)) {
        return getProjectTemplatesFileContent();
      } else {
        return null;
      }
    }

    @Override
    public String getDefaultString(String name) {
      // No separate default exists, so defaults are the current file content.
      return getString(name);
    }

    @Override
    public void setValue(String name, String value) {
      if (KEY_TEMPLATES.equals(name)) {
        // Each write goes straight to the file, which is why save and load below do nothing.
        setProjectTemplatesFileContent(value);
      }
    }

    @Override
    public void save() throws IOException {
    }

    @Override
    public void load() throws IOException {
    }
  }

  private void showFileAccessMessageDialog(String what) {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    // Without a shell the dialog is skipped silently.
    if (shell == null) {
      return;
    }
    
    MessageDialog dialog = new MessageDialog(shell, "File access error", null,
                          what + " could not be accessed.\nPlease check its permissions.",
                          MessageDialog.ERROR, new String[] {IDialogConstants.OK_LABEL}, 0);
    dialog.open();
  }
  
  private void showFileFormatMessageDialog(String path) {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    if (shell == null) {
      return;
    }
    
    MessageDialog dialog = new MessageDialog(shell, "Bad file format", null,
                          "Could not parse templates from " + path + "\nPlease review file format.",
                          MessageDialog.ERROR, new String[] {IDialogConstants.OK_LABEL}, 0);
    dialog.open();
  }

  @Override
  public boolean isValid() {
    return fValid;
  }
  
  @Override
  protected void refreshTemplates() {

    // nature specific configuration
    fStyledTextLabel.setText(removeLinksMarkup("NOTE: " + getNote()));

    // The partitioner and the viewer configuration both depend on fNatureName, which setElement
    // fixed.
    fPartitioner = TemplatesViewUtils.getDocumentPartitioner(fNatureName);

    // This will get the SourceViewerConfiguration set for the current project
    fSourceViewer.unconfigure();
    fSourceViewer.configure(TemplatesViewUtils.getSourceViewerConfiguration(fNatureName));

    IDocument document = new Document();
    // A fresh empty document is connected to the partitioner before the viewer receives it.
    fPartitioner.connect(document);
    document.setDocumentPartitioner(fPartitioner);
    fSourceViewer.setDocument(document);
    fSourceViewer.refresh();

    try {
      // Reloads from the project file; unlike setElement, a failure here is only logged and the
      // page stays valid.
      fTemplateStore.load();
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
    }
    setTemplateStore(fTemplateStore);

    setContextTypeRegistry(TemplatesViewUtils.getContextTypeRegistry(
        fNatureName));

    // Null old input and null viewer are passed so the content provider takes the reloaded store
    // as its new input.
    getTableViewer().getContentProvider().inputChanged(null, null, fTemplateStore);
    getTableViewer().refresh();
    getTableViewer().getTable().update();
    getViewer().refresh();

    updateViewerInput();

  }
  
  @Override
  protected List<String> getTemplateCategories() {
    // For each of six known bundles that is installed, the label is added when the project has
    // that nature, or whenever there is no project. fNatureName ends as the last match in check
    // order. For example, a project with the VHDL and SystemVerilog natures gives VlogNature. If
    // hasNature throws, the later checks are skipped and only the labels found so far are
    // returned.
    IProject project = getProject();

    List<String> naturesTmp = new LinkedList<String>();

    try {
      // check if the VHDL DT plugin is available and if the current project
      // has the VHDL nature; same for other plugins
      if (Platform.getBundle("ro.evvono.vhdldt") != null
          && (project == null || project.hasNature("ro.evvono.vhdldt.VhdlNature"))) {
        naturesTmp.add("VHDL");
        fNatureName = "ro.evvono.vhdldt.VhdlNature";
      }

      if (Platform.getBundle("ro.evvono.vlogdt") != null
          && (project == null || project.hasNature("ro.evvono.vlogdt.VlogNature"))) {
        naturesTmp.add("SystemVerilog");
        fNatureName = "ro.evvono.vlogdt.VlogNature";
      }

      if (Platform.getBundle("ro.evvono.edt") != null
          && (project == null || project.hasNature("ro.evvono.edt.enature"))) {
        naturesTmp.add("e Language");
        fNatureName = "ro.evvono.edt.enature";
      }

      if (Platform.getBundle("ro.evvono.slndt") != null
          && (project == null || project.hasNature("ro.evvono.slndt.slnnature"))) {
        naturesTmp.add("SLN");
        fNatureName = "ro.evvono.slndt.slnnature";
      }

      if (Platform.getBundle("ro.evvono.msdldt") != null
          && (project == null || project.hasNature("ro.evvono.msdldt.msdlnature"))) {
        naturesTmp.add("M-SDL");
        fNatureName = "ro.evvono.msdldt.msdlnature";
      }

      if (Platform.getBundle("ro.evvono.pssdt") != null
          && (project == null || project.hasNature("ro.evvono.pssdt.pssnature"))) {
        naturesTmp.add("PSS");
        fNatureName = "ro.evvono.pssdt.pssnature";
      }

    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

    // Sorting is by label and does not change which nature fNatureName holds.
    Collections.sort(naturesTmp);
    return naturesTmp;

  }
  
  protected String getCodeTemplatesFileName() {
    if (fNatureName == null) {
      // With no nature yet, the file name is empty.
      return "";
    }
    if (fNatureName.equals("ro.evvono.edt.enature")) {
      return "edt_code_templates.xml";
    } else if (fNatureName.equals("ro.evvono.slndt.slnnature")) {
      return "sln_code_templates.xml";
    } else if (fNatureName.equals("ro.evvono.msdldt.msdlnature")) {
      return "msdl_code_templates.xml";
    } else if (fNatureName.equals("ro.evvono.pssdt.pssnature")) {
      return "pss_code_templates.xml";
    } else if (fNatureName.equals("ro.evvono.vlogdt.VlogNature")) {
      return "vlog_code_templates.xml";
    }
    // Any nature not matched above, VHDL included, uses the VHDL file.
    return "vhdl_code_templates.xml";
  }
  
  @Override
  protected String getNote() {
    // The <a> markup is stripped by removeLinksMarkup before the note is shown in
    // refreshTemplates.
    return "These are project specific code templates.\n"
        + "You can configure the global templates from the " + "<a>Global Code Templates preference page.</a>";
  }
  
  protected String getPreferencePageName() {
    return "ro.evvono.dvt.ui.codetemplates.TemplatesPreferencePage";
  }
}
