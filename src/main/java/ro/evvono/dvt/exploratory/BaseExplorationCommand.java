/*
 * Drives an exploration run inside the Eclipse workbench: the run happens under a modal progress
 * dialog on the UI thread, each file is opened in an editor, filtered by path patterns and checked
 * token by token against waivers. The progress hooks set the total work to the file count plus one
 * unit, and that extra unit is consumed after the build-done listener is removed. Waiver lines
 * come from a project file, and path filters come from newline-separated patterns. The buildDone
 * flag, set by the registered listener, is shared with the base class.
 */
package ro.evvono.dvt.exploratory;

import antlr.CharScanner;
import antlr.Token;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtils;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Base Exploratory Command.
 */
@ForTestingOrDebuggingOnly
public abstract class BaseExplorationCommand extends BaseExplorationCommandCommon {

  public static final String HYPERLINK_COMMAND = "hyperlink";
  public static final String INCREMENTAL_COMNAND = "incremental";
  public static final String CONTENT_ASSIST_COMMAND = "content-assist";
  public static final String REFERENCES_COMMAND = "references";

  protected BaseExplorationCommand(boolean random) {
    super(random);
  }

  protected BaseExplorationCommand(boolean random, int nOfFilesToExplore, int nOfTokensPerFile) {
    super(random, nOfFilesToExplore, nOfTokensPerFile);
  }

  /**
   * Returns true when the run was cancelled or failed. Any InvocationTargetException or
   * InterruptedException from the dialog is logged and turns cancelExploration on; otherwise the
   * value left by the exploration itself is returned.
   */
  @Override
  protected boolean launchExplorationCommand(IProject selectedProject, List<IFile> filesToExplore,
      List<IExploratoryCommandContributor> contributors, IXPLConfig xplConfig) {

    try {
      // With fork=false the runnable runs in the calling UI thread, which is why refreshGUI has to
      // pump pending events. With cancelable=true the dialog offers a Cancel button. The
      // SubMonitor starts with one unit per file.
      new ProgressMonitorDialog(Utils.getActiveShell()).run(false, true, (monitor) -> {
        SubMonitor progressMonitor = SubMonitor.convert(monitor, filesToExplore.size());
        internalLaunchExplorationCommand(selectedProject, filesToExplore, contributors, xplConfig, "", monitor,
            progressMonitor);
      });
    } catch (InvocationTargetException | InterruptedException e) {
      DVTLogger.INSTANCE.logError(e);
      cancelExploration = true;
    }
    return cancelExploration;
  }

  /**
   * Returns true when the token is waived. Checks run cheapest first: an exact match of
   * fileLineWord against the lines loaded by loadWaivers, then the contributor's semantic and
   * custom waivers, and generated waivers only when the config enables them. The element under the
   * cursor is resolved only after the text match fails, and all later checks share it.
   */
  @Override
  protected boolean checkWaiversAndElementUnderCursor(EditorInfoWrapper editorInfoWrapper, IXPLConfig xplConfig,
      IDocument document, IExploratoryCommandContributor contributor, CharScanner lexer, Token token,
      String fileLineWord) {

    if (fWaivers.contains(fileLineWord)) {
      return true;
    }

    IRfNamedElementAndScope elementUnderCursor = contributor.getElementUnderCursor(lexer, document);
    if (contributor.testSemanticWaivers(this, elementUnderCursor)) {
      return true;
    }

    if (contributor.testCustomWaivers(this, lexer, editorInfoWrapper.getEditor(), token, elementUnderCursor)) {
      return true;
    }

    if (xplConfig.isGeneratedWaiversEnabled()
        && contributor.testGeneratedWaivers(this, lexer, editorInfoWrapper.editor, token, elementUnderCursor)) {
      return true;
    }

    return false;
  }

  /**
   * Drains every queued SWT event and runnable until readAndDispatch reports nothing left, so the
   * dialog and editors repaint while exploration holds the UI thread. Failures while dispatching
   * are logged and swallowed so the run continues.
   */
  @Override
  protected void refreshGUI() {
    try {
      while (Display.getDefault().readAndDispatch()) {
        // all pending tasks in UI thread are executed
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Returns true to skip the file. Patterns are tested against the workspace full path in OS form,
   * not the file-system location. With no patterns every file is kept; otherwise the file is kept
   * as soon as one matcher matches.
   */
  @Override
  protected boolean filterFilesByPath(IFile file) throws IOException {
    String absoluteStringPath = file.getFullPath().toOSString();

    if (!matchOnlyPaths.isEmpty()) {

      boolean skipFile = true;
      for (StringMatcher matcher : matchOnlyPaths) {
        if (matcher.match(absoluteStringPath)) {
          skipFile = false;
          break;
        }
      }

      if (skipFile) {
        // Each logger records the skip with index -1/-1 and a wrapper that has no document or
        // editor, so BaseLogger writes only its header line for this file.
        for (XplLogger log : loggers) {
          log.openFileLog(null, new EditorInfoWrapper(null, file), -1, -1, XplLogger.ExploreState.PATH_SKIPPED);
        }
        return true;
      }
      return false;
    } else {
      return false;
    }
  }

  /**
   * Rebuilds matchOnlyPaths from scratch on each call, so null input clears all filters. Each
   * input line is translated to an OS pattern and canonicalised, and lines whose translation
   * returns null are dropped. For example, two lines give at most two matchers, and a file passes
   * if either one matches.
   */
  @Override
  protected void getMatchOnlyPaths(String filters) {

    matchOnlyPaths = new ArrayList<StringMatcher>();

    if (filters != null) {
      String[] paths = filters.split("\n");
      for (String path : paths) {
        String filterPath = DVTStringUtil.translatePathPatternToOSPattern(path);

        if (filterPath != null) {
          filterPath = BaseUtils.canonicPath(filterPath);
          matchOnlyPaths.add(new StringMatcher(filterPath, false, false, true));
        }
      }
    }
  }

  /**
   * With save=false every editor in the active page closes without a prompt, and unsaved edits
   * made during exploration are discarded.
   */
  @Override
  protected void closeAllEditors() {
    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
  }

  /**
   * Reads .dvt/exploratory_waivers.txt from the project root. Each line is one entry that must
   * equal the fileLineWord exactly, and duplicate lines collapse in the set. If the folder or file
   * does not exist, or reading fails, fWaivers keeps its previous value.
   */
  @Override
  protected void loadWaivers(IProject project) {

    IFolder dvtFolder = project.getFolder(".dvt");
    if (!dvtFolder.exists()) {
      return;
    }

    IFile waiversFile = dvtFolder.getFile("exploratory_waivers.txt");
    if (!waiversFile.exists()) {
      return;
    }

    // Try-with-resources closes the line stream, which keeps the file open until it is closed.
    try (Stream<String> lines = Files.lines(Paths.get(waiversFile.getLocationURI()))) {
      fWaivers = lines.collect(Collectors.toSet());
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Opens the file in the active workbench page and wraps the editor together with its document.
   * Returns null when opening fails or the editor is not a DVTEditor, so callers must handle a
   * null wrapper.
   */
  @Override
  protected EditorInfoWrapper getEditorInfoWrapper(IFile file) {
    // Open file in DVT editor
    IEditorPart editor = null;
    try {
      editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
    } catch (PartInitException e) {
      DVTLogger.INSTANCE.logError(e);
      return null;
    }

    if (!(editor instanceof DVTEditor)) {
      return null;
    }
    DVTEditor dvtEditor = (DVTEditor) editor;

    IDocument document = dvtEditor.getDocument();
    EditorInfoWrapper editorInfoWrapper = new EditorInfoWrapper(dvtEditor, document, file);

    return editorInfoWrapper;

  }

  @Override
  protected void updateThreaddumpStatus(final String path) {
    // asyncExec queues the status-bar update on the UI thread, so this method returns before the
    // update runs.
    Display.getDefault().asyncExec(() -> SmartCopyUtils
        .updateStatusBarWithInfo("DVT Thread Dump Collector finished: " + path));
  }

  @Override
  protected void setupEndpointParamsOfFile(String path) {
    // no-op
  }

  @Override
  protected void subMonitorSetRemaining(SubMonitor progressMonitor, List<IFile> filesToExplore) {
    // Resets the remaining work to one unit per file.
    progressMonitor.setWorkRemaining(filesToExplore.size());
  }

  @Override
  protected void removeListenerAndFinishSubMonitor(SubMonitor progressMonitor, IBuildDoneListener buildDoneListener) {
    // remove listener and finish sub-monitor
    DVTMixedLangModelManager.getInstance().removeBuildDoneListener(buildDoneListener);
    // Consumes the extra unit that subMonitorExploringAndMemory adds on top of the file count,
    // then completes the monitor.
    progressMonitor.worked(1);
    progressMonitor.done();
  }

  @Override
  protected void subMonitorEndMemory(SubMonitor progressMonitor, String explorationId) {
    progressMonitor.setTaskName("Measuring End Memory Usage");
  }

  @Override
  protected void subMonitorWritingReports(SubMonitor progressMonitor, String explorationId) {
    progressMonitor.setTaskName("Writing Report Files");
  }

  @Override
  protected void reportCurrentFile(String explorationId, List<IFile> filesToExplore, int i) {
    // no-op
  }

  @Override
  protected boolean explorationIsCancelled() {
    return false;
  }

  /**
   * Registers a listener that sets the shared buildDone flag on every build completion, whatever
   * the reason or project name. Pass the returned instance to removeListenerAndFinishSubMonitor so
   * that the same object is unregistered.
   */
  @Override
  protected IBuildDoneListener addBuildDoneListener() {

    IBuildDoneListener buildDoneListener = new IBuildDoneListener() {

      @Override
      public void buildDone(IBuildDoneListener.BuildFinishReason buildFinishReason, String projectName) {
        buildDone.set(true);
      }
    };

    DVTMixedLangModelManager.getInstance().addBuildDoneListener(buildDoneListener);
    return buildDoneListener;
  }

  @Override
  protected void subMonitorExploringAndMemory(SubMonitor progressMonitor, List<IFile> filesToExplore,
      String explorationId) {
    // The total is one unit per file plus one. For 10 files it is 11, and the last unit is
    // consumed in removeListenerAndFinishSubMonitor.
    progressMonitor.beginTask("Exploring " + getLogPrefix() + " for " + filesToExplore.size() + " files",
        filesToExplore.size() + 1);
    progressMonitor.setTaskName("Measuring Start Memory Usage");
  }

  @Override
  protected void subMonitorCreatingReportFiles(SubMonitor progressMonitor, String explorationId) {
    progressMonitor.setTaskName("Creating Report Files");
  }

}
