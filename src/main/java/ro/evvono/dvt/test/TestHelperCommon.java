package ro.evvono.dvt.test;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.json.JSONObject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

/**
 * Helper class for setting up test environment in SuperSwingTestCase.
 *
 * This includes grouping tests, checking test environment, disabling certain UI elements, etc.
 */
@ForTestingOrDebuggingOnly
public abstract class TestHelperCommon {
  public enum ConsoleID {
    BUILD_CONSOLE,
    SIM_CONSOLE;
  }

  /**
   * Standard output stream.
   */
  @ProductSafe
  public final static PrintStream out = System.out;
  /**
   * Standard error stream.
   */
  @ProductSafe
  public final static PrintStream err = System.err;
  /**
   * Path of the DVT test plugin, read from the environment.
   */
  public static final String DVT_TEST_PLUGIN_PATH = System.getenv("DVT_TEST_PLUGIN_PATH");
  /**
   * Test mode depends only on DVT_TEST_PLUGIN_PATH being present, with any value including an
   * empty one; it is fixed at class load.
   */
  public static final boolean IS_TEST_MODE = DVT_TEST_PLUGIN_PATH != null;
  /**
   * Debug mode is implied by test mode, or set on its own by DVT_DEBUG_MODE.
   */
  public static final boolean IS_DEBUG_MODE = DVT_TEST_PLUGIN_PATH != null || System.getenv("DVT_DEBUG_MODE") != null;
  @ProductSafe
  public static final String DVT_REGRESSION_RUNNER_EDA_ARTIFACTS_DIRECTORY = System.getenv("DVT_REGRESSION_RUNNER_EDA_ARTIFACTS_DIRECTORY");

  /**
   * Environment variable for switching on the DH test using elaboration
   */
  public static final String DVT_DH_TESTS_IN_ELAB_MODE = "DVT_DH_TESTS_IN_ELAB_MODE";

  /**
   * Time spent applying compile waivers
   */
  @ProductSafe
  public long fCompileWaiversApplicationTime;

  /**
   * Time spent in auto indentation
   */
  @ProductSafe
  public double fAutoIndentTime;

  /**
   * True means that synthetic SWT events are ignored.
   */
  protected static boolean fFilteringSyntheticEvents;

  /**
   * True means a GC is requested during performance tests to obtain invariant time measurements.
   */
  protected static boolean fRequiringGCInvariantTime;

  public static final String DVT_LS_TEST_MODE = "DVT_LS_TEST_MODE";

  /**
   * Environment variable that signals that the test is part of the SWTBot test suite
   */
  private static final String SWTBOT_SUITE = "SWTBOT_SUITE";

  /**
   * Environment variable for enabling the backup and restore of the environment.
   * The default value is {@code false}.
   */
  public static final boolean DVT_RESTORE_MODE = Boolean.parseBoolean(System.getenv("DVT_TEST_RESTORE_AFTER_BUILD"));

  public static final String EXPAND_MACRO_COMMAND_ID = "ro.evvono.vlogdt.ui.editor.MacrosExpandOneLevelInline";

  public static final String EXPAND_MACRO_ALL_LEVELS_VLOG_COMMAND_ID = "ro.evvono.vlogdt.ui.editor.MacrosExpandAllLevelsInline";

  public static final String COLLAPSE_MACRO_INLINE_EXPANSION_VLOG_COMMAND_ID = "ro.evvono.vlogdt.ui.editor.MacrosCollapseInlineExpansion";

  public static final String EXPAND_ALL_MACROS_INLINE_VLOG_COMMAND_ID = "ro.evvono.vlogdt.ui.editor.MacrosExpandAllInline";

  public static final String EXPAND_ALL_MACROS_VLOG_COMMAND_ID = "ro.evvono.vlogdt.ui.editor.MacrosExpandAll";

  public static final String COLLAPSE_ALL_MACRO_INLINE_EXPANSIONS_VLOG_COMMAND_ID = "ro.evvono.vlogdt.ui.editor.MacrosCollapseAllInlineExpansions";

  public static final String EXPAND_MACRO_ALL_LEVELS_EDT_COMMAND_ID = "ro.evvono.edt.base.ui.editor.MacrosExpandAllLevelsInline";

  /**
   * Names of the servers used for executing tests. Use this with caution as they should be run
   * on any machine in general.
   */
  private static final Set<String> TEST_SERVER_NAMES = Stream
      .of("test-server.example", "test-server1.example", "test-server2.example", "test-server3.example",
          "test-server4.example", "test-server5.example",
          "build-server.example", "build-server1.example", "build-server2.example", "build-server3.example",
          "build-server4.example", "build-server5.example", "build-server6.example")
      .collect(Collectors.toSet());

  /**
   * Names of the machines used for QA. Use this with caution as they should be run
   * on any machine in general.
   */
  private static final Set<String> QA_MACHINES_NAMES = Stream.of("qa-machine1.example", "qa-machine2.example", "qa-machine3.example").collect(Collectors.toSet());

  /**
   * The problem marker id
   */
  public static final String PROBLEM_MARKER_ID = "org.eclipse.core.resources.problemmarker";

  /**
   * The default description of a custom code factory template contains "Create from %s'" to describe from which template it was
   * created.
   */
  public static final String CUSTOM_CODE_FACTORY_TEMPLATE_DESCRIPTION_FORMAT = "Create from '%s'";

  /**
   * Name of the attribute in the problems map used to store the elaboration context
   */
  @ProductSafe
  public static final String TEST_ELAB_CONTEXT_PROBLEM_ATTRIBUTE = "TEST_ELAB_CONTEXT_PROBLEM_ATTRIBUTE";

  /**
   * Environment store to be used in helper methods
   */
  private static TestEnvironmentStore testHelperEnvironmentStore = TestEnvironmentStore.getDefaultTestEnvironmentStore();

  /**
   * Synchronization helper used by the tests
   */
  public static final TestSyncHelper SYNCER = TestSyncHelper.INSTANCE;

  /**
   * Text to be replaced by the refactoring
   */
  public String refactoringText;

  /**
   * Returns the {@code refactoringText} field
   *
   * @return the refactoring text
   */
  public String getRefactoringText() {
    return refactoringText;
  }

  /**
   * Set the {@code refactoringText} field
   *
   * @param refactoringText
   */
  public void setRefactoringText(final String refactoringText) {
    this.refactoringText = refactoringText;
  }

  /**
   * Checks if current environment is the {@link TestHelperCommon#DVT_TEST_PLUGIN_PATH} path.
   *
   * @return {@code true} if current environment is the testing one; {@code false} otherwise.
   */
  @ProductSafe
  public static boolean isTestMode() {
    return IS_TEST_MODE;
  }

  /**
   * Return whether the environment is currently being tested with the language server
   * 
   * @return {@code true} if we are in test mode and the language server is not used through VSCode; {@code false} otherwise.
   */
  @ProductSafe
  public static boolean isLSTestMode() {
    // Language-server testing is test mode without DVT_VSCODE_TEST_MODE set, independent of the
    // DVT_LS_TEST_MODE flag read by isLanguageServerMode.
    return IS_TEST_MODE && System.getenv("DVT_VSCODE_TEST_MODE") == null;
  }

  /**
   * Checks if test mode is on and the {@code DVT_TEST_MODE_NO_EXIT} environment variable is set
   *
   * @return {@code true} if test mode is active and there is no exit.
   */
  @ProductSafe
  public static boolean isTestModeNoExit() {
    return IS_TEST_MODE && System.getenv("DVT_TEST_MODE_NO_EXIT") != null;
  }

  /**
   * Checks if test DVT is running in debug mode
   *
   * @return {@code true} if DVT is running in debug mode; {@code false} otherwise.
   */
  @ProductSafe
  public static boolean isDebugMode() {
    return IS_DEBUG_MODE;
  }

  public static void delay(long waitTimeMillis) {
    SYNCER.delay(waitTimeMillis);
  }

  /**
   * Checks if the current DVT is run in language server mode
   *
   * @return {@code true} if the current DVT is run in language server mode; {@code false} otherwise.
   */
  @ProductSafe
  public static boolean isLanguageServerMode() {
    // Only the text "true", case-insensitive, enables this; unset or any other value reads as
    // false.
    return Boolean.parseBoolean(System.getenv(DVT_LS_TEST_MODE));
  }

  /**
   * Check whether tests are executed for SWTBot as part of the coverage suite
   * 
   * @return {@code true} if tests are done for the SWTBot test suite
   */
  @ProductSafe
  public static boolean isSWTBotSuite() {
    return Boolean.parseBoolean(System.getenv(SWTBOT_SUITE));
  }

  /**
   * The XPL mode flag. When this flag is set pop ups are not submitted
   */
  private static boolean fIsXplMode;

  /**
   * Sets XPL mod flag
   * 
   * @param skipXplPopUps flag to set;
   */
  public static void setXplMode(boolean skipXplPopUps) {
    fIsXplMode = skipXplPopUps;
  }

  /**
   * Gets XPL mod flag
   * 
   * @return [t] when xpl mod is set up
   */
  @ProductSafe
  public static boolean isXplMode() {
    return fIsXplMode;
  }

  /**
   * Retrieves the image descriptors from icon
   *
   * @param image icon
   *
   * @return list of image descriptors
   */
  public abstract List<String> getImageDescriptors(Image image);

  /**
   * Get the name of the field from the class which has the provided image descriptor.
   *
   * @param fields variable which contain array of class's fields.
   *
   * @return name of the class field.
   */
  protected List<String> getFieldNameByDescriptor(Field[] fields, ImageDescriptor descriptor) {
    List<String> result = new ArrayList<>();
    try {
      for (Field field : fields) {
        // process only public ImageDescriptor fields
        if ((field != null) && ((field.getModifiers() & Modifier.PUBLIC) != 0)
            && (field.getType() == ImageDescriptor.class
                && field.get(null).equals(descriptor))) {
          result.add(field.getName());
        }
      }
      return result;
    } catch (IllegalArgumentException | IllegalAccessException e) {
      // Null rather than an empty list signals that a field could not be read; callers must tell
      // the two apart.
      return null;
    }
  }

  /**
   * Set the lastTokenTime according to lastActionTime
   */
  @ProductSafe
  public abstract void setLastTokenTime();

  /**
   * Set the flag fRequiringGCInvariantTime to the value passed
   */
  public static void setRequiringGCInvariantTime(boolean b) {
    fRequiringGCInvariantTime = b;
  }

  /**
   * Checks whether a memory invariant time GC is requested
   *
   * @return [t] when the test mode is active and a memory invariant time is requested
   */
  @ProductSafe
  public static boolean isRequiringGCInvariantTime() {
    // The flag is ignored outside test mode, even when set.
    return TestHelper.isTestMode() && fRequiringGCInvariantTime;
  }

  /**
   * Checks whether the option for enabling max the number of semantic issues / file is enabled.
   *
   * @return {@code true} if the max number of semantic issues per file is enabled, {@code false} otherwise.
   */
  @ProductSafe
  public static boolean isUsingMaxIntSemanticIssuesPerFile() {
    return testHelperEnvironmentStore.getBoolean(TestEnvironmentVarNames.usingMaxIntSemanticIssuesPerFile);
  }


  /**
   * Check is computing lazy tree nodes fixed size mode is active
   * 
   * @return {@code true} is fixed size computing is active, {@code false} otherwise
   */
  @ProductSafe
  public static boolean isComputingFixedSizeLazyTree() {
    return testHelperEnvironmentStore.getBoolean(TestEnvironmentVarNames.computingLazyTreeNodesFixedSize);
  }

  /**
   * Check is computing lazy tree nodes full size mode is active
   * 
   * @return {@code true} is full size computing is active, {@code false} otherwise
   */
  @ProductSafe
  public static boolean isComputingFullSizeLazyTree() {
    return testHelperEnvironmentStore.getBoolean(TestEnvironmentVarNames.computingLazyTreeNodesFullSize);
  }

  /**
   * Checks if we are building only with auto-configuration.
   * 
   * @return {@code true} if we are building only with auto-configuration, {@code false} otherwise.
   */
  @ProductSafe
  public static boolean isBuildingOnlyWithAutoconfig() {
    return testHelperEnvironmentStore.getBoolean(TestEnvironmentVarNames.buildingOnlyWithAutoconfig);
  }

  /**
   * Checks whether the computation of the elaboration context for problems is active.
   * 
   * @return {@code true} if the computation of the elaboration context for problems is active, {@code false otherwise}
   */
  @ProductSafe
  public static boolean isComputingElaborationContext() {
    return testHelperEnvironmentStore.getBoolean(TestEnvironmentVarNames.computeElaborationContextForProblems);
  }

  /**
   * Returns true if the parallel parse testing mode is set.
   *
   * @return {@code true} if active, {@code false} otherwise
   */
  @ProductSafe
  public static boolean isParallelParseTestingMode() {
    return testHelperEnvironmentStore.getBoolean(TestEnvironmentVarNames.parallelParseTesting);
  }

  /**
   * Return {@code true} if the current tests waits for error markers (there are error markers on top of the documents.
   *
   * @return {@code true} when the conditions specified it {@link TestEnvironmentVarNames#waitingForErrors} is active
   */
  public static boolean isWaitingForErrors() {
    return testHelperEnvironmentStore.getBoolean(TestEnvironmentVarNames.waitingForErrors);
  }

  /**
   * Sets the {@link #testHelperEnvironmentStore} value for the
   * {@link TestEnvironmentVarNames#usingMaxIntSemanticIssuesPerFile}
   *
   * @param value value to set
   */
  @ProductSafe
  public static void setMaxIntSemanticIssuesPerFile(boolean value) {
    testHelperEnvironmentStore.setValue(TestEnvironmentVarNames.usingMaxIntSemanticIssuesPerFile, value);
  }

  /**
   * Sets the {@link #testHelperEnvironmentStore} value for the {@link TestEnvironmentVarNames#computeElaborationContextForProblems}
   *
   * @param value value to set
   */
  @ProductSafe
  public static void setComputeElaborationContextForProblems(boolean value) {
    testHelperEnvironmentStore.setValue(TestEnvironmentVarNames.computeElaborationContextForProblems, value);
  }

  /**
   * Sets the {@link #testHelperEnvironmentStore} value for the
   * {@link TestEnvironmentVarNames#parallelParseTesting}
   *
   * @param value value to set
   */
  @ProductSafe
  public static void setParallelParseTestingMode(boolean value) {
    testHelperEnvironmentStore.setValue(TestEnvironmentVarNames.parallelParseTesting, value);
  }

  /**
   * Get the lazy tree nodes fixed size
   * 
   * @return the lazy tree nodes fixed size
   */
  @ProductSafe
  public static int getLazyTreeNodesFixedSize() {
    return testHelperEnvironmentStore.getInteger(TestEnvironmentVarNames.lazyTreeNodesFixedSize);
  }

  /**
   * Checks if timeouts are ignored. The default behavior is to throw an exception when timeouts expire, but this
   * behaviour can be switch off by using {@link TestEnvironmentVarNames#ignoringTimeouts}
   *
   * @return [t] when the timeout exception is ignored
   */
  @ProductSafe
  public static boolean isIgnoringTimeouts() {
    // Timeouts are only ignored in test mode, whatever the stored value.
    return isTestMode() && testHelperEnvironmentStore.getBoolean(TestEnvironmentVarNames.ignoringTimeouts);
  }

  public static Set<String> getExploratoryWaivers() {
    // Unchecked cast; the stored set is assumed to hold strings.
    return (Set<String>) testHelperEnvironmentStore.getSet(TestEnvironmentVarNames.exploratoryWaivers);
  }

  /**
   * Check if the performance test mode is active
   *
   * @return [t] when the performance test mode is active
   */
  @ProductSafe
  public static boolean isPerformanceTest() {
    return testHelperEnvironmentStore.getBoolean(TestEnvironmentVarNames.performanceTest);
  }

  /**
   * Checks whether the test is run on a test server
   *
   * @return [t] if the test is run from a test server
   *
   * @see #TEST_SERVER_NAMES
   */
  public static boolean isTestServer() {
    try {
      // The local host name must match a listed name exactly; a lookup failure counts as not a
      // test server.
      return isTestMode() && TEST_SERVER_NAMES.contains(InetAddress.getLocalHost().getHostName());
    } catch (UnknownHostException e) {
      return false;
    }
  }

  /**
   * Checks whether the test is run on a QA machine
   *
   * @return [t] if the test is run from a QA machine
   *
   * @see #QA_MACHINES_NAMES
   */
  public static boolean isQAMachine() {
    try {
      return isTestMode() && QA_MACHINES_NAMES.contains(InetAddress.getLocalHost().getHostName());
    } catch (UnknownHostException e) {
      return false;
    }
  }

  /**
   * Checks whether the test filters the synthetic SWT events
   *
   * @return [t] if the test filters the synthetic SWT events
   *
   */
  @ProductSafe
  public static boolean isFilteringSyntheticEvents() {
    return TestHelper.isTestMode() && fFilteringSyntheticEvents;
  }

  /**
   * Sets the flag fFilteringSyntheticEvents in true or false, according to flag paramater
   *
   * @param flag
   */
  public static void setFilterSyntheticEvents(final boolean flag) {
    fFilteringSyntheticEvents = flag;
  }

  /**
   * Listeners notified when a test is set up and torn down
   */
  public List<ITestHelperListener> fListeners;

  public void addListener(ITestHelperListener l) {
    // The listener list is created on first use, so notify methods must tolerate a null list.
    if (fListeners == null) {
      fListeners = new ArrayList<>();
    }
    fListeners.add(l);
  }

  /**
   * Returns the completion proposals at the given position
   *
   * @param line
   * @param offset
   *
   * @return the completion proposals
   */
  public abstract ICompletionProposal[] getProposals(int line, int offset);

  /**
   * Returns the string with the whole content of the file {@code file}.
   *
   * @param file the file to read
   *
   * @throws IOException if an I/O error occurs.
   */
  public String getFileContents(File file) throws IOException {
    return FileUtils.readFileToString(file);
  }

  /**
   * Returns the string with the whole content of the file {@code filePath}.
   *
   * @param filePath absolute path to the file
   *
   * @throws IOException if an I/O error occurs.
   */
  public String getFileContents(Path filePath) throws IOException {
    return getFileContents(filePath.toFile());
  }

  /**
   * Returns the string with the whole content of the file {@code filePath}.
   *
   * @param filePath absolute path to the file
   *
   * @throws IOException if an I/O error occurs.
   */
  public String getFileContents(String filePath) throws IOException {
    return getFileContents(Paths.get(filePath));
  }

  /**
   * Opens {@code index}-th hyperlink on position {@code line x column}.
   *
   * @param line                  position
   * @param column                position
   * @param index                 the index of the link to be opened
   * @param expectedTooltipAppend expected hyperlink text. Note it can be {@code null} if want to skip
   *                              checking hyperlink's text.
   */
  public boolean openHyperlinkNo(int line, int column, int index, String expectedTooltipAppend) {
    return openHyperlinkNo(line, column, index, expectedTooltipAppend, false);
  }

  /**
   * Opens {@code index}-th hyperlink on position {@code line x column}, retrieving the hyperlinks with a timeout when
   * {@code waitForADLElem} is set
   *
   * @param line
   * @param column
   * @param index
   * @param expectedTooltipAppend
   *
   * @return [true] when the link was opened
   */
  public boolean openHyperlinkNo(int line, int column, int index, String expectedTooltipAppend, boolean waitForADLElem) {
    IHyperlink[] hs;
    if (!isLanguageServerMode()) {
      if (waitForADLElem) {
        // Callers pass 1-based line and column; the getters take 0-based positions.
        hs = getAllHyperlinksTimeout(line - 1, column - 1);
      } else {
        hs = getAllHyperlinks(line - 1, column - 1);
      }
    } else {
      // In language server mode the hyperlinks are filtered by the expected label, so when exactly
      // one matches it is opened regardless of the requested index.
      hs = getAllHyperlinks(line - 1, column - 1, expectedTooltipAppend);
      if (hs != null && hs.length == 1) {
        index = 0;
      }
    }
    // Returns false without opening anything when the index is beyond the available links or no
    // links were found.
    if ((hs != null) && (hs.length > index)) {
      // The label is not checked in language server mode, since the label was already used for
      // filtering.
      if (!isLanguageServerMode()) {
        String actualTooltip = hs[index].getHyperlinkText();
        if (expectedTooltipAppend != null) {
          Assert.isTrue(actualTooltip.equals(expectedTooltipAppend),
              "Hyperlink label is wrong "
                  + "...."
                  + " Expected [ " + expectedTooltipAppend + " ]"
                  + " but actually, was [ " + actualTooltip + " ] !");
        }
      }
      hs[index].open();
      return true;
    }
    return false;
  }

  public abstract IHyperlink[] getAllHyperlinks(int line, int column);

  public abstract IHyperlink[] getAllHyperlinksTimeout(int line, int column);

  public abstract IHyperlink[] getAllHyperlinks(int line, int column, String labelStart);

  /**
   * Closes the welcome view.
   */
  public abstract void closeWelcomePage();

  /**
   * Resets the window size to the default one.
   */
  public abstract boolean resetWindowSize();

  /**
   * Computes the {@code verification hierarchy} for the element at the given position.
   *
   * @param line   the line of element
   * @param column the column of element
   * @throws Exception
   */
  public abstract void computeVerificationHierarchy(int line, int column) throws Exception;

  /**
   * Computes the {@code design hierarchy} for the element at the given position.
   *
   * @param line   the line of element
   * @param column the column of element
   */
  public abstract void computeDesignHierarchy(int line, int column) throws Exception;

  /**
   * Return the top modules from the Design Hierarchy view
   * 
   * @return list of top modules
   */
  public abstract List<String> getDHTopModules();

  /**
   * Returns the absolute path and file name of the current file.
   */
  public abstract String getCurrentFile();

  /**
   * Returns the line number from the current editor.
   */
  public abstract int getCurrentLine();

  public abstract IProject getCurrentActiveProject();

  /**
   * Navigates to specified position.
   */
  public abstract void navigateTo(int line, int column);

  /**
   * Clears the sim console.
   */
  public abstract void clearConsole();

  /**
   * Launches default launch configuration for currently selected item from Module/Instance view
   *
   * @param launchConfigName launch configuration name
   * @param filtersNo        how many filters is being configured
   */
  public final void runLaunchConfig(String launchConfigName, int filtersNo) throws Exception {
    runLaunchConfig(launchConfigName, filtersNo, false);
  }

  /**
   * Launches default launch configuration for currently selected item from Module/Instance view
   *
   * @param launchConfigName launch configuration name
   * @param filtersNo        how many filters is being configured
   * @param noWaitForJob     feature is used to not wait for Job while creating CM
   */
  public abstract void runLaunchConfig(String launchConfigName, int filtersNo, boolean noWaitForJob) throws Exception;

  /**
   * Computes the relative variation between {@code actual} and {@code threshold} values.
   *
   * @param actual new time.
   * @param threshold current desired time.
   * @return the variation as a percentage of {@code threshold}
   */
  public double getRelativeVariationPercentage(double actual, double threshold) {
    // Relative to threshold, e.g. actual 110 and threshold 100 gives 10.0; a zero threshold gives
    // Infinity or NaN.
    return (Math.abs(threshold - actual) / threshold) * 100.0;
  }

  /**
   * Gets the text of the element from DVT view with description in 'checks' mode
   *
   * @param el instance of {@link IVerificationElement}
   *
   * @return {@link String} which represents the text of element from DVT view with description in 'checks' mode
   */
  public abstract String getChecksText(Object el);

  /**
   * Gets the image of the element from DVT view with description in 'checks' mode
   *
   * @param el instance of {@link IVerificationElement}
   *
   * @return {@link Image} which represents the img of {@link IVerificationElement} from DVT view with description in 'checks'
   *         mode
   */
  public abstract Image getChecksImage(Object el);

  /**
   * Gets the comment of the element from DVT view with description in 'checks' mode
   *
   * @param el : instance of {@link IVerificationElement}
   *
   * @return {@link String} which represents the comment of element from DVT view with description in 'checks' mode
   */
  public abstract String getChecksComment(Object el);

  /**
   * Gets the children of the given element from DVT view contents
   *
   * @param el instance of {@link IVerificationElement} or {@link IConfigurationElement}
   *
   * @return array of {@link Object}, which represent the children of element from DVT view contents
   */
  public abstract Object[] getDvtViewChildren(Object el);

  /**
   * Gets the text of the element from DVT view with description in 'coverage' mode
   *
   * @param el instance of {@link IVerificationElement}'
   *
   * @return {@link String} which represents text from DVT coverage view of given element
   */
  public abstract String getCoverageText(Object el);

  /**
   * Gets the icon of the element from DVT view with description in 'coverage' mode
   *
   * @param el instance of {@link IVerificationElement}'
   *
   * @return {@link Image} which represents the image of {@link IVerificationElement} from coverage view
   */
  public abstract Image getCoverageImage(Object el);

  /**
   * Gets the comment of the element from DVT view with description in 'coverage' mode
   *
   * @param el instance of {@link IVerificationElement}'
   *
   * @return {@link String} which represents the comment of element from DVT view with description in 'coverage' mode
   */
  public abstract String getCoverageComment(Object el);

  /**
   * Changes to HID Holder Tree and compute
   */
  public abstract void computeHidHolderView();

  /**
   * Show/Hide the HID holders, operators and predefined elements
   */
  public abstract void setShowHidHoldersOperatorsAndPredefined(boolean showHolders, boolean showOperators, boolean showPredefined);

  /**
   * Selects the specified project in the Run Configurations window and save this configuration.
   *
   * @param project
   */
  public abstract void selectProject(final IProject project) throws PartInitException;

  /**
   * Inserts given {@code text} at the given position in the current editor
   *
   * @param text            : text to be inserted
   * @param line            : line where to insert text
   * @param column          : column where to insert text
   * @param selectionLength : length of the selection
   * @return {@code String} the document of the file before the insertion.
   */
  public abstract String insertCommand(String text, int line, int column, int selectionLength) throws BadLocationException;

  /**
   * Shows the file from another project.
   */
  public abstract void showIncludingFile();

  /**
   * Closes the editors.
   */
  public abstract void closeAllEditors();

  /**
   * Gets the simulation console content, without any text formatting.
   *
   * @return the console text
   */
  public abstract String getConsoleTextRetry();

  /**
   * Returns the HTML tooltip located at the specified position from the opened editor
   *
   * @param line
   * @param column
   * @param waitForADL
   *
   * @return the tooltip
   */
  public abstract JSONObject getHTMLToolTip(int line, int column, boolean waitForADL);

  /**
   * Notifies the test helper listeners that the test is set up
   */
  public void notifyTestSetUp(Object obj) {
    if (fListeners != null) {
      fListeners.forEach(l -> l.notifyTestSetUp(obj));
    }
  }

  /**
   * Notifies the test helper listeners that the test is torn down.
   */
  public void notifyTestTearDown(Object obj) {
    if (fListeners != null) {
      fListeners.forEach(l -> l.notifyTestTearDown(obj));
    }
  }

  /**
   * Disables the dialog regarding the deprecated build configuration.
   *
   * @param withDialog
   */
  public abstract void disableDeprecatedBuildConfigurationDialog(boolean withDialog);

  /**
   * Disables DVT decorations, including reported errors for DVT projects.
   */
  public abstract void disableDecorators();

  /**
   * Disables the Git decorators only (e.g. '*' for dirty, '>' for staged)
   */
  public abstract void disableGitDecorator();

  /**
   * Sets the Test perspective as the active one.
   */
  public abstract void openTestPerspective();

  /**
   * Computes call hierarchy for designated element.
   *
   * @param line   the line of element
   * @param column the column of element
   */
  public abstract void computeCallHierarchy(int line, int column);

  /**
   * Computes type hierarchy for designated element.
   *
   * @param line   the line of element
   * @param column the column of element
   */
  public abstract void computeTypeHierarchy(int line, int column);


  /**
   * Enables the given GUI filters.
   * 
   * @param objectionIn the filters to be enabled.
   * @return {@code true} if successful.
   */
  public abstract boolean enableGuiFilters(Objection... objectionIn);

  /**
   * Disables the given GUI filters.
   *
   * @param objectionIn the filters to be disabled.
   * @return {@code true} if successful.
   */
  public abstract boolean disableGuiFilters(Objection... objectionIn);



  /**
   * Gets specific view child elements under given element.
   *
   * @param view Tested view instance
   */
  public abstract Object[] getTreeViewChildren(Object view);

  /**
   * Gets image from specific view {@link IViewPart} to represent exported code semantics issues properly
   *
   * @param view Tested view instance
   *
   * @return elem image
   */
  public abstract Image getTypesImage(Object view);

  /**
   * Gets specific view children text
   *
   * @param view Tested view instance
   */
  public abstract String getTypesText(Object view);

  /**
   * Sets up a coverage filters xml file
   *
   * @param project      the project in which you want to place the filter file
   * @param templateName the template that will be used to configure the filter file
   * @param filters      filters to be enabled
   * @throws CoreException
   *           - file exception
   */
  public abstract void setContentFiltersXml(IProject project, String templateName, Objection... filters) throws CoreException;

  /**
   * Adds a waiver to the waivers file
   *
   * @throws Exception
   */
  public abstract void addWaiver(String rulerName, String pathContext, boolean isGlobal, String comment, boolean isActive,
                                 String format, String filePathContext) throws Exception;

  /**
   * Delete an existing waivers file
   *
   * @throws Exception
   */
  public abstract void deleteWaiversFile() throws Exception;

  /**
   * Select the element in a view
   *
   * @param view
   */
  public abstract void goToSelectedElement(ViewPart view);

  /**
   * Applies the content assist at given {@code offset}, {@code line} and {@code column} in the given {@code editor}.
   *
   * @param offset
   * @param line
   * @param column
   * @param editor
   */
  public abstract void applyContentAssist(int offset, int line, int column, AbstractTextEditor editor) throws BadLocationException;

  /**
   * Sets the showMultipleRebuildMessage dvt preference to the value given in the {@code value} param
   *
   * @param value value to set the preference to
   */
  public abstract void showMultipleRebuildMessage(boolean value);

  /**
   * Gets as {@link ICompletionProposal} array, the data returned by the content assist feature
   *
   * @param line
   * @param column
   *
   * @return array of {@link ICompletionProposal} containing texts for proposals and their descriptions
   */
  public abstract ICompletionProposal[] getBCEditorProposals(int line, int column);

  /**
   * Compute the offset for the designated file
   *
   * @param textEditor
   * @param lineNumber
   * @param column
   *
   * @return the offset
   */
  public abstract int computeOffset(DVTEditor textEditor, int lineNumber, int column);

  /**
   * Deletes the content filter xml file identified by the given name
   *
   * @param projectUniqueName the name identifying the content filter file
   */
  public abstract void deleteContentFiltersXml(String projectUniqueName);

  /**
   * Gets the {@link org.eclipse.ui.console.IHyperlink} for the specified String, from SimulationConsoleHyperlinkDetector.
   *
   * @param text String to be checked.
   * @param line line to be checked.
   * @return {@link org.eclipse.ui.console.IHyperlink} for the specified String.
   */
  public abstract org.eclipse.ui.console.IHyperlink getHyperlinkForString(String text, int line);

  /**
   * @return the top level element from the filtered UI tree of the DH (GTH).
   */
  public abstract Object getDesignHierarchyRoot();

  /**
   * Returns the view of specified id
   *
   * @param id
   * @return the view
   */
  public abstract IViewPart getView(String id);

  /**
   * Closes all the views in the perspective
   */
  public abstract List<String> closeAllViews();

  /**
   * Pauses the test
   */
  public static void pauseTest() {
    SYNCER.pauseTest();
  }

  /**
   * Resumes the test
   */
  public static void playTest() {
    SYNCER.playTest();
  }


  /**
   * return the view of type {@link DVTLazyView} for the given id
   * 
   * @param id
   *          the view id
   * @return the view of type {@link DVTLazyView}
   */
  public DVTLazyView getLazyView(final String id) {
    IViewPart view = TestHelper.getInstance().getView(id);
    // Returns null when the view is missing or is not a lazy view.
    return view instanceof DVTLazyView ? (DVTLazyView) view : null;
  }

  /**
   * Select a node from a {@link DVTLazyView} tree
   * 
   * @param viewId
   *          the id of the {@link DVTLazyView}
   * @param value
   *          the value of the node expected to be shown by the lazy tree label provider
   * @param numItem
   *          the occurrence index of the node with the expected value
   * @return {@code true} if the item has selected
   */
  public boolean selectInLazyView(final String viewId, final String value, final int numItem) {
    DVTLazyView view = getLazyView(viewId);
    if (view == null) {
      return false;
    }
    ILazyTreeTestUtils lazyTreeTestUtils = view.getLazyTreeTestUtils();
    if (lazyTreeTestUtils == null) {
      return false;
    }
    return lazyTreeTestUtils.selectInLazyTree(value, numItem);
  }

  /**
   * Used for selecting he nodes from a {@link DVTLazyView}. We expect that the selected nodes where not yet computed.
   *
   * @param viewId
   *          the view id
   * @param value
   *          the value of the node expected to be shown by the lazy tree label provider
   * @param numItem
   *          the occurrence index of the node with the expected value
   * @return {@code true} if the item has selected
   */
  public boolean searchAndSelectInLazyView(final String viewId, final String value, final int numItem) {
    DVTLazyView view = getLazyView(viewId);
    if (view == null) {
      return false;
    }
    ILazyTreeTestUtils lazyTreeTestUtils = view.getLazyTreeTestUtils();
    if (lazyTreeTestUtils == null) {
      return false;
    }
    return lazyTreeTestUtils.searchAndSelectInLazyView(value, numItem);
  }

  /**
   * Search an element in a {@link DVTLazyView}. We expect that the nodes are already computed.
   * @param viewPartId
   * @param value
   * @return {@code true} if the item has found
   */
  public abstract boolean searchInLazyView(String viewPartId, String value);

  /**
   * Open a specific Flexible Perspective
   * @param perspectiveIds
   */
  public abstract void openFlexiblePerspective(String... perspectiveIds);

  /**
   * Wait for the console
   */
  public abstract void waitPendingConsoleUpdates();

  /**
   * Returns the global {@link IPreferenceStore}.
   *
   * @return {@link IPreferenceStore}.
   */
  public IPreferenceStore getGlobalPreferenceStore() {
    return DVTPlugin.getDefault().getPreferenceStore();
  }

  /**
   * Replaces the text in {@code document} starting with {@code offset} with {@code length} characters, new {@code text}.
   *
   * @param document
   * @param offset
   * @param length
   * @param text
   */
  public abstract void replace(IDocument document, int offset, int length, String text) throws BadLocationException;

  /**
   * Checks if the given view is opened.
   *
   * @param viewId
   *
   * @return {@code true} if the view is visible
   */
  public abstract boolean isViewVisible(String viewId);

  /**
   * Shows the view with the given id
   */
  public abstract IViewPart showView(String viewId);

  /**
   * Hides the views container
   */
  public void hideViews(String... viewIds) {
    hideViews(Arrays.asList(viewIds));
  }

  /**
   * Hides the views container
   */
  public abstract void hideViews(Collection<String> viewIds);

  /**
   * Shows the views container
   */
  public void showViews(String... viewIds) {
    showViews(Arrays.asList(viewIds));
  }

  /**
   * Shows the views container
   */
  public abstract void showViews(Collection<String> viewIds);

  /**
   * Retrieves the ids of all the visible views
   *
   * @return id list
   */
  public abstract List<String> getVisibleViews();

  /**
   * {@link #MEM_MONITOR_REGRESSION} can be set from the outside in order to activate the memory monitor in regression runs
   */
  private static final String MEM_MONITOR_REGRESSION = "MEM_MONITOR_REGRESSION";

  /**
   * Check if the memory monitor is inhibited.
   *
   * @return [t] when the memory monitor is inhibited
   */
  @ProductSafe
  public static boolean memoryMonitorIsInhibited() {
    // Outside test mode the monitor is never inhibited; the MEM_MONITOR_REGRESSION variable, if
    // set to any value, turns it on in tests too.
    if (!TestHelper.isTestMode()) {
      return false;
    }

    if (System.getenv(MEM_MONITOR_REGRESSION) != null) {
      return false;
    }

    // Otherwise the monitor is inhibited unless the environment store enables it for the test.
    return !testHelperEnvironmentStore.getBoolean(TestEnvironmentVarNames.usingMemoryMonitorInTests);
  }

  /**
   * True when the JNA-based DPI-C traced implementation is used
   */
  private static boolean useDPICJNAImpl = false;

  /**
   * @return [t] when the JNA-based DPI implementation is available.
   */
  public static boolean isUsingDPICJNAImpl() {
    return useDPICJNAImpl;
  }

  /**
   * Marks that the active DPI traced implementation is the JNA based one.
   */
  public static void useDPICJNAImpl() {
    TestHelperCommon.useDPICJNAImpl = true;
  }

  /**
   * Computes the elaboration contexts to be shown in the problems description from the stored paths of the elements
   * 
   * @param elements the stored elab contexts
   * @return the map with the elaboration contexts
   */
  public static List<Map<String, List<String>>> computeElabContexts(Object elements) {
    // The input must be a String of contexts joined by "|", each context a comma-separated list of
    // "name=value" parameters, as written by addElabContext; any other type fails the cast with
    // ClassCastException.
    List<String> contextsList = new ArrayList<>(List.of(((String) elements).split("\\|")));
    // Any context holding "..." marks the stored list as truncated; such entries are dropped here
    // and the flag adds a trailing "..." entry to the result.
    boolean notFull = contextsList.removeIf(c -> c.contains("..."));
    // Contexts are collected into a set of sets, so two contexts with the same parameters collapse
    // into one; the order of the set is not the sorted order, so the "ContextN" numbering follows
    // set iteration order.
    Set<Set<String>> contexts = contextsList.stream()
        .filter(c -> !c.equals("..."))
        .sorted()
        .map(s -> new LinkedHashSet<>(List.of(s.split(","))))
        .collect(Collectors.toSet());
    // An empty result here means every stored entry was a truncation marker, which is treated as
    // an error rather than returning an empty list.
    if (contexts.isEmpty()) {
      throw new RuntimeException("No contexts");
    }
    // The common part starts as a copy of any one context and is narrowed to the intersection of
    // all of them, keeping the insertion order of that first context.
    Set<String> commonContext = new LinkedHashSet<>(contexts.iterator().next());
    for (Set<String> context : contexts) {
      commonContext.retainAll(context);
    }
    // The shared parameters are removed from each context so that only the differing ones are
    // listed per context; this mutates the sets built above, which is why the intersection must be
    // finished first.
    for (Set<String> context : contexts) {
      context.removeAll(commonContext);
    }
    List<Set<String>> separatedContexts = new ArrayList<>();
    // The common part always goes in first, so index 0 is "Common"; a context left empty after
    // removing the shared parameters is identical to the common part and is not listed.
    separatedContexts.add(commonContext);
    for (Set<String> context : contexts) {
      if (!context.isEmpty()) {
        separatedContexts.add(context);
      }
    }
    List<Map<String, List<String>>> result = new ArrayList<>();
    int i = 0;
    for (Set<String> context : separatedContexts) {
      // With a single context there is nothing to compare, so it is named "Context1" instead of
      // "Common". Example: "a=1,b=2|a=1,b=3" gives Common [a=1], Context1 [b=2] and Context2
      // [b=3], numbering following set iteration order.
      String elementName = separatedContexts.size() == 1 ? "Context1" : i == 0 ? "Common" : "Context" + i;
      Map<String, List<String>> element = Collections.singletonMap(elementName,
          context
              .stream()
              .map(s -> s.strip())
              .collect(Collectors.toList()));
      // An empty common part is skipped but still advances the counter, so the other contexts keep
      // their numbers starting at 1.
      if (!context.isEmpty()) {
        result.add(element);
      }
      i++;
    }
    if (notFull) {
      result.add(Collections.singletonMap("...", List.of()));
    }
    return result;
  }

  /**
   * Computes the elaboration context of a problem and stores it with the problem attribute
   * 
   * @param manager the manager to detect the instance then get its elaboration context
   * @param attributes the problem attributes
   */
  @ProductSafe
  public static void addElabContext(ELManager manager, Map<String, Object> attributes) {
    // No attributes or no stored element path means the problem has no elaboration data, so the
    // attributes are left untouched.
    if (attributes == null) {
      return;
    }
    String elabPaths = (String) attributes.get("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE");
    if (elabPaths == null) {
      return;
    }
    IELMemory memory = manager.getMemory();
    String[] splitElabPaths = elabPaths.split(",");
    // Only the last of the comma-separated element paths is used to look up the instance.
    String path = splitElabPaths[splitElabPaths.length - 1];
    String context = computeElabContext(path, memory);
    // A missing instance, binding or parameter set yields null and nothing is recorded for this
    // problem.
    if (context == null) {
      return;
    }
    String currentContexts = (String) attributes.get(TEST_ELAB_CONTEXT_PROBLEM_ATTRIBUTE);
    List<String> contextsList = new ArrayList<>();
    // Contexts added earlier for the same problem are kept; the new one is appended and the whole
    // list re-sorted, so the stored string is "|"-joined in sorted order regardless of call order.
    // Duplicates are not removed here.
    if (currentContexts != null) {
      contextsList.addAll(List.of(currentContexts.split("\\|")));
    }
    contextsList.add(context);
    contextsList = contextsList.stream().sorted().collect(Collectors.toList());
    attributes.put(TEST_ELAB_CONTEXT_PROBLEM_ATTRIBUTE, String.join("|", contextsList));
  }

  /**
   * Computes the elaboration context of an instance defined by path
   *
   * @param path the path of the instance
   * @param elMemory the memory where to search the instance
   * @return the parameter context
   */
  private static String computeElabContext(String path, IELMemory elMemory) {
    // The path uses "." as the hierarchy separator.
    ELInstance instanceFor = elMemory.instanceFor(ElementPath.from(path, "."));
    if (instanceFor == null) {
      return null;
    }
    IRfNamedElement binding = instanceFor.getBinding(true);
    if (binding == null) {
      return null;
    }
    ELParamValues cachedParamValues = instanceFor.getParamValues();
    // A null parameter cache is treated as no parameters, which then makes the method return null.
    Map<String, IELParamValue> entries = cachedParamValues == null ? Collections.emptyMap() : cachedParamValues.getEntries();
    Set<String> parameters = new LinkedHashSet<>();
    for (Map.Entry<String, IELParamValue> entry : entries.entrySet()) {
      // Each parameter is rendered as "name=value" using the radix from the preferences; the entry
      // order of the map is kept, and the "," joiner is what computeElabContexts later splits on.
      parameters.add(entry.getKey() + "=" + entry.getValue().toNiceString(null, PrefConst.getParamRadix(), false, false));
    }
    if (parameters.isEmpty()) {
      return null;
    }
    return StringUtils.join(parameters, ",");
  }

  /**
   * Sets the given object to the {@link #testHelperEnvironmentStore} field
   *
   * @param obj given {@link TestEnvironmentStore}
   */
  public static void setEnvironmentStore(TestEnvironmentStore obj) {
    testHelperEnvironmentStore = obj;
  }


  /**
   * Gets the current store object
   *
   * @return {@link TestEnvironmentStore} instance
   */
  @ProductSafe
  public static TestEnvironmentStore getEnvironmentStore() {
    return testHelperEnvironmentStore;
  }

  /**
   * Map used to access the test paths associated with a plugin id
   */
  private static Map<String, String> PLUGIN_MAP;

  /**
   * Builds the plugin map that will be used to get the test plugin path by the plugin ID
   */
  private static void initializePluginMap() {
    PLUGIN_MAP = new HashMap<>();
    PLUGIN_MAP.put("ro.evvono.edt.tests", EDT_TEST_PLUGIN_PATH);
    PLUGIN_MAP.put("ro.evvono.vlogdt.tests", VLOGDT_TEST_PLUGIN_PATH);
    PLUGIN_MAP.put("ro.evvono.vhdldt.tests", VHDLDT_TEST_PLUGIN_PATH);
    PLUGIN_MAP.put("ro.evvono.pssdt.tests", PSSDT_TEST_PLUGIN_PATH);
    PLUGIN_MAP.put("ro.evvono.msdldt.tests", MSDLDT_TEST_PLUGIN_PATH);
    PLUGIN_MAP.put("ro.evvono.dvtmixed.tests", DVTMIXED_TEST_PLUGIN_PATH);
    PLUGIN_MAP.put("ro.evvono.dvt.batch.tests", BATCH_TEST_PLUGIN_PATH);
    PLUGIN_MAP.put("ro.evvono.dvt.predefined_projects", PREDEFINED_PROJECTS_PATH);
  }

  /**
   * Finds the test project plugin path based on the plugin ID
   *
   * @param pluginId ID of the plugin for which the test project path is needed
   *
   * @return test project path
   */
  public static String getTestPlugin(final String pluginId) {
    // PLUGIN_MAP is filled by the static initializer; unknown ids return null, and outside test
    // mode known ids map to empty strings.
    return PLUGIN_MAP.get(pluginId);
  }

  /**
   * Returns the path of a template file in the predefined projects folder.
   *
   * @param templateFileName
   *          file name of the template file
   * @return absolute path to the template file
   */
  public static Path getPredefinedTemplatePath(final String templateFileName) {
    // Outside test mode PREDEFINED_PROJECTS_PATH is empty, so the result is relative to the
    // working directory.
    return Paths.get(PREDEFINED_PROJECTS_PATH, "dvt_code_factory", templateFileName);
  }
  
  /**
   * Return whether the java feature execute is at least 24.
   * This is needed to distinguish flows that may behave differently after Java 24.
   * 
   * @return {@code true} if the java feature execution is at least 24
   */
  public static boolean isAtLeastJava24() {
    // Uses the feature release number of the running JVM, not the version the code was compiled
    // for.
    if (Runtime.version().feature() >= 24) {
      return true;
    }
    return false;
    
  }

  /*************************************************************
   ************ Test plugin paths *************
   **************************************************************/

  /**
   * Root path of the test plugins
   */
  public static String DVT_TEST_ROOT_PATH;

  /**
   * The test root path for EDT
   */
  public static String EDT_TEST_PLUGIN_PATH;

  /**
   * Path reflecting the location of the 'ro.evvono.vlogdt.tests' plugin for which tests are executed.
   */
  public static String VLOGDT_TEST_PLUGIN_PATH;

  /**
   * Path reflecting the location of the 'ro.evvono.vhdldt.tests' plugin for which tests are executed.
   */
  public static String VHDLDT_TEST_PLUGIN_PATH;

  /**
   * Path to the PSS DT test plugin
   */
  public static String PSSDT_TEST_PLUGIN_PATH;

  /**
   * The test root path for MSDLDT
   */
  public static String MSDLDT_TEST_PLUGIN_PATH;

  /**
   * The test root path for DVTMIXED
   */
  public static String DVTMIXED_TEST_PLUGIN_PATH;

  /**
   * The test root path for the batch tests
   */
  public static String BATCH_TEST_PLUGIN_PATH;

  /**
   * Root for predefined projects
   */
  public static String PREDEFINED_PROJECTS_PATH;

  /**
   * The path of the WebView test setup scripts
   */
  public static String WEBVIEW_TEST_SETUP_SCRIPTS_PATH;

  /**
   * The path of the AI test scenarios
   */
  public static String AI_TEST_SCENARIOS_PATH;

  /**
   * The test root path for the LogViewer tests
   */
  public static String LOGVIEWER_TEST_SCENARIOS_PATH;

  static {
    // the test plugin paths are resolved relative to the parent of the DVT test plugin path
    if (DVT_TEST_PLUGIN_PATH != null) {
      // The sibling test plugins are expected next to the DVT test plugin, so all paths resolve
      // against its parent folder.
      Path basePath = Paths.get(DVT_TEST_PLUGIN_PATH).getParent();
      DVT_TEST_ROOT_PATH = basePath.toString();
      EDT_TEST_PLUGIN_PATH = basePath.resolve("ro.evvono.edt.tests").toString();
      VLOGDT_TEST_PLUGIN_PATH = basePath.resolve("ro.evvono.vlogdt.tests").toString();
      VHDLDT_TEST_PLUGIN_PATH = basePath.resolve("ro.evvono.vhdldt.tests").toString();
      PSSDT_TEST_PLUGIN_PATH = basePath.resolve("ro.evvono.pssdt.tests").toString();
      MSDLDT_TEST_PLUGIN_PATH = basePath.resolve("ro.evvono.msdldt.tests").toString();
      DVTMIXED_TEST_PLUGIN_PATH = basePath.resolve("ro.evvono.dvtmixed.tests").toString();
      BATCH_TEST_PLUGIN_PATH = basePath.resolve("ro.evvono.dvt.batch.tests").toString();
      PREDEFINED_PROJECTS_PATH = basePath.resolve("ro.evvono.dvt.predefined_projects").toString();
      WEBVIEW_TEST_SETUP_SCRIPTS_PATH = basePath.resolve("ro.evvono.dvt.webviews.tests").resolve("utils").toString();
      AI_TEST_SCENARIOS_PATH = basePath.resolve("ro.evvono.dvt.ai").resolve("test").resolve("scenarios").toString();
      LOGVIEWER_TEST_SCENARIOS_PATH = basePath.resolve("ro.evvono.dvt.vscode").resolve("test").resolve("automation")
          .resolve("src").resolve("dvt").resolve("logViewer").resolve("scenarios").toString();
    } else {
      // outside test mode the paths are empty
      DVT_TEST_ROOT_PATH = "";
      EDT_TEST_PLUGIN_PATH = "";
      VLOGDT_TEST_PLUGIN_PATH = "";
      VHDLDT_TEST_PLUGIN_PATH = "";
      DVTMIXED_TEST_PLUGIN_PATH = "";
      PSSDT_TEST_PLUGIN_PATH = "";
      MSDLDT_TEST_PLUGIN_PATH = "";
      BATCH_TEST_PLUGIN_PATH = "";
      PREDEFINED_PROJECTS_PATH = "";
      WEBVIEW_TEST_SETUP_SCRIPTS_PATH = "";
      AI_TEST_SCENARIOS_PATH = "";
      LOGVIEWER_TEST_SCENARIOS_PATH = "";
    }

    // Must run after the path fields are assigned, since the map copies their current values
    // rather than referring to the fields.
    initializePluginMap();
  }
}
