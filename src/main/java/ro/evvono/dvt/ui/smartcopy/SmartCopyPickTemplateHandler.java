package ro.evvono.dvt.ui.smartcopy;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.settings.DVTSConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Smart Copy Pick Template handler
 * 
 *
 */
public class SmartCopyPickTemplateHandler extends AbstractHandler {

  /**
   * Accepts only regular files ending in .ftl, so a directory named with that suffix is not
   * counted.
   */
  private static final FilenameFilter FTL_FILTER = new FilenameFilter() {
    @Override
    public boolean accept(File dir, String name) {
      if (name.endsWith(".ftl") && new File(dir, name).isFile())
        return true;
      return false;
    }
  };

  @Override
  public boolean isEnabled() {
    // The handler is enabled only while SmartCopyPrincipal holds a valid order.
    return SmartCopyPrincipal.INSTANCE.isOrdered();
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // Any failure is logged and swallowed, so the command never raises to the caller.
    try {
      // a File Dialog to do the selection
      FileDialog fileDialog = new FileDialog(DVTUiUtils.getActiveWorkbenchShell());
      fileDialog.setFilterPath(computeFilterPath());
      fileDialog.setText("Select Template File");
      fileDialog.setFilterExtensions(new String[] {"*.ftl"});
      String selectedFile = fileDialog.open();
      // check
      if (selectedFile == null)
        return null;

      // the command to execute
      IWorkbenchWindow activeWorkbenchWindow = Utils.getActiveWorkbenchWindow();
      if (activeWorkbenchWindow == null)
        return null;

      // the command to execute - using the ID 
      ICommandService commandService = activeWorkbenchWindow.getService(ICommandService.class);
      Command command = commandService.getCommand("ro.evvono.dvt.ui.smartcopy.pasteFromTemplate");
      // the parameters
      Map<String, String> parameters = ISmartCopyConstants.getSCPasteFromTemplateCommandParameters(selectedFile);
      // Delegates to the paste-from-template command so dialog picks and MRU menu picks follow the
      // same path.
      ParameterizedCommand createFromTemplateCommand = ParameterizedCommand.generateCommand(command, parameters);

      // execution
      IHandlerService handlerService = activeWorkbenchWindow.getService(IHandlerService.class);
      handlerService.executeCommand(createFromTemplateCommand, null);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return null;
  }

  /**
   * Compute the filter path for the FileDialog
   * 
   * @return computed filter path - or null if it couldn't compute
   */
  private String computeFilterPath() {
    // the sources of locations
    List<String> candidates = new ArrayList<>();
    // MRU items
    candidates.addAll(getMruTemplateLocations());
    // the .dvt
    String dotDvtPathString = getDotDvtPathString();
    // Candidate order is MRU directories, then the project's .dvt folder, then user settings, then
    // common settings; the first with .ftl files wins.
    if ( dotDvtPathString != null )
      candidates.add(dotDvtPathString);
    // user settings
    if ( DVTSConstants.DVT_USER_SETTINGS != null )
      candidates.add(DVTSConstants.DVT_USER_SETTINGS);
    // common settings
    if ( DVTSConstants.DVT_COMMON_SETTINGS != null )
      candidates.addAll(Arrays.asList(DVTSConstants.DVT_COMMON_SETTINGS));
    
    // iterate over these candidates while they're valid directories - and return the first one with *.ftl files
    for (String candidate:candidates) {
      // Common settings entries may be null, so each candidate is checked.
      if ( candidate == null ) continue;
      File candidateFile = new File(candidate);
      // list returns null for a path that exists but is not a readable directory, which would
      // throw here and be caught by execute.
      if ( candidateFile.exists() && candidateFile.list(FTL_FILTER).length != 0 )
        return candidateFile.getAbsolutePath();
    }
    
    // not found? return null
    return null;
  }

  /**
   * Get a list of MRU locations
   * 
   * @return list of MRU locations
   */
  private static List<String> getMruTemplateLocations() {
    // Maps each template file to its parent directory; duplicates are kept.
    return getMruTemplates().stream()
        .map(s -> Path.fromOSString(s).removeLastSegments(1).toOSString())
        .collect(Collectors.toList());
  }

  /**
   * Get MRU templates from preferences
   * 
   * @return list
   */
  public static List<String> getMruTemplates() {
    String mruTemplatesString = DVTPlugin.getDefault().getPreferenceStore().getString("ro.evvono.dvt.ui.code.factory.prev_templates");
    // The preference is a comma-joined list with a trailing comma; split drops the trailing empty
    // string, and paths that no longer exist are filtered out. Paths containing commas would be
    // split apart.
    return Arrays.asList(mruTemplatesString.split(",")).stream().filter(s -> !s.isEmpty() && new File(s).exists()).collect(Collectors.toList());
  }

  /**
   * Get .dvt path of the current active editor
   * 
   * @return the .dvt path as String - or null
   */
  private String getDotDvtPathString() {
    IEditorPart editor = DVTFileUtils.getInstance().getActiveEditor();
    if ( editor == null ) return null;
    IEditorInput editorInput = editor.getEditorInput();
    if ( !(editorInput instanceof FileEditorInput) ) return null;
    IFile iFile = ((FileEditorInput)editorInput).getFile();
    if ( iFile == null ) return null;
    // Resolves the .dvt folder of the file's project whether or not it exists; the filter path
    // check handles absence.
    IPath dotDvtLocation = iFile.getProject().getFolder(".dvt").getLocation();
    if ( dotDvtLocation == null ) return null;
    return dotDvtLocation.toOSString();
  }

  /**
   * Inject a path in the Most Recently Used list
   * 
   * @param templatePath to inject
   */
  public static void injectMru(String templatePath) {
    // push in front
    List<String> existingTemplates = getMruTemplates();
    // Removing first keeps each path once, then it moves to the front; for example, with [a,b,c],
    // injecting b gives [b,a,c].
    existingTemplates.remove(templatePath);
    existingTemplates.add(0, templatePath);

    // write out
    StringBuilder newPreference = new StringBuilder();
    // Keeps the ten newest entries, each followed by a comma.
    existingTemplates.stream().limit(10).forEach(s->newPreference.append(s).append(","));
    DVTPlugin.getDefault().getPreferenceStore().setValue("ro.evvono.dvt.ui.code.factory.prev_templates", newPreference.toString());
  }
}
