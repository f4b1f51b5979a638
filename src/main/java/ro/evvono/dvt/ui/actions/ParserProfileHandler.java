/*
 * Runs a build that collects parser profiling data for the selected project. It shows
 * ParserProfileDialog and then gathers the parser paths of files from each checked report top
 * whose recorded time reaches the chosen minimum parse time. It passes those paths, with the
 * dialog's interval, dump cap and extra matchers, to ParserProfileManager and starts a build with
 * a progress dialog. When no project is selected it shows an info message and stops.
 */
package ro.evvono.dvt.ui.actions;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.builders.DVTBuildReportModel;
import ro.evvono.dvt.builders.ParserProfileManager;
import ro.evvono.dvt.builders.TopStatsFileInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.utils.DVTBuildUtils;

/**
 * Runs a build with parser profile, using the parameters chosen in the ParserProfileDialog
 */
public class ParserProfileHandler extends AbstractHandler {
  private static final String TIME = "Parse time";
  private static final String LINES = "Number of lines";
  private static final String PARSE_SPEED = "Parse speed";
  /**
   * These labels are both the checklist rows, in this order, and the keys matched against the
   * checked elements below, so renaming one changes both.
   */
  private static final String[] TOP_NAMES = { TIME, LINES, PARSE_SPEED };

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    IProject project = RfGUIReferencesUtils.getSelectedProject();
    if (project == null) {
      // ErrorDialog is given an INFO mask so this INFO status is shown; the handler then returns
      // without opening the settings dialog.
      IStatus status = new Status(IStatus.INFO, "ro.evvono.dvt", "No project selected");
      ErrorDialog errorDialog = new ErrorDialog(shell, "Error", "Select a DVT Project.", status, IStatus.INFO);
      errorDialog.open();
      return null;
    }
    ParserProfileDialog dialog = new ParserProfileDialog(shell, TOP_NAMES, project);
    // Cancelling or closing leaves the profile settings untouched and starts no build.
    if (dialog.open() != Window.OK) {
      return null;
    }
    List<Object> selectedTops = Arrays.asList(dialog.getSelectedTops());
    int threadDumpCollectionInterval = dialog.getCollectionInterval();
    int minimumParsingDuration = dialog.getMinimumParsingDuration();
    // Never 0 here, because the dialog has already replaced an unlimited cap with
    // Integer.MAX_VALUE.
    int maxNumberOfThreadDumps = dialog.getMaxNumberOfDumps();
    // Null when no matchers were entered.
    String[] threadDumpAdditionalFilesMatchers = dialog.getAdditionalFiles();
    DVTBuildReportModel reportModel = DVTBuildConsoleRegistry.getConsole(project).getReportModel();
    ParserProfileManager parserProfileModel = ParserProfileManager.getInstance();
    // A set, so a file found in several tops is profiled once.
    Set<String> threadDumpCollectionFiles = new HashSet<>();
    // Each top is a map whose value collections are flattened; e.g. with a 100ms minimum, a file
    // timed at 250ms is kept and one at 80ms is dropped.
    if (selectedTops.contains(TIME)) {
      threadDumpCollectionFiles.addAll(reportModel
          .getTopFilesByCompileTime()
          .values()
          .stream()
          .flatMap(Collection::stream)
          .filter(f -> f.getTime() >= minimumParsingDuration)
          .map(TopStatsFileInfo::getParserPath)
          .map(ParserPath::toString)
          .collect(Collectors.toList()));
    }
    // Files ranked by line count pass through the same time filter.
    if (selectedTops.contains(LINES)) {
      threadDumpCollectionFiles.addAll(reportModel
          .getTopFilesByNofLines()
          .values()
          .stream()
          .flatMap(Collection::stream)
          .filter(f -> f.getTime() >= minimumParsingDuration)
          .map(TopStatsFileInfo::getParserPath)
          .map(ParserPath::toString)
          .collect(Collectors.toList()));
    }
    if (selectedTops.contains(PARSE_SPEED)) {
      threadDumpCollectionFiles.addAll(reportModel
          .getTopFilesByCompilationSpeed()
          .values()
          .stream()
          .flatMap(Collection::stream)
          .filter(f -> f.getTime() >= minimumParsingDuration)
          .map(TopStatsFileInfo::getParserPath)
          .map(ParserPath::toString)
          .collect(Collectors.toList()));
    }
    // Profile settings are stored on the shared manager instance before the build is started.
    parserProfileModel.setParserProfile(threadDumpCollectionFiles,
        threadDumpCollectionInterval,
        maxNumberOfThreadDumps,
        threadDumpAdditionalFilesMatchers);
    // Build the project, with progress bar
    DVTBuildUtils.buildWithProgressDialog(project);
    return null;
  }
}
