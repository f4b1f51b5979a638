/*
 * Test support for formatting several files: it checks a formatted file's content against a stored
 * reference copy and looks up the formatter's output console by name.
 */
package ro.evvono.dvt.ui.editor.formatter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.TextConsole;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.utils.DVTFileUtils;

@ForTestingOrDebuggingOnly
public class MultipleFilesFormatTestHelper {
  
  private static MultipleFilesFormatTestHelper instance;
  /**
   * The reference copy sits in a folder inside the project's location, named after the project
   * plus this suffix, mirroring the file's project-relative path; e.g. project "p" at /ws/p with
   * file src/a.sv maps to /ws/p/p_format_reference/src/a.sv.
   */
  public static final String REFERENCE_SUFFIX = "_format_reference";
  
  /**
   * Lazily creates the single shared instance on first call.
   */
  public static MultipleFilesFormatTestHelper getInstance() {
    if (instance == null) {
      instance = new MultipleFilesFormatTestHelper();
    }
    return instance;
  }
  
  public void compareToReference(String actualFileContent, IFile file) {
    IPath projectRelativeFilePath = file.getProjectRelativePath();
  
    IProject project = file.getProject();
    String projectLocation = project.getLocation().toOSString();
    String projectName = project.getName();
    IPath referenceFilePath = Path.fromOSString(projectLocation)
        .append(projectName + REFERENCE_SUFFIX)
        .append(projectRelativeFilePath);

    String referenceFileContent = DVTFileUtils.getInstance().readFileContent(referenceFilePath.toFile());
    
    // Fails with an assertion error naming only the file's name when the contents differ in any
    // character.
    Assert.isTrue(actualFileContent.equals(referenceFileContent), 
        "Differences found for " + file.getName());
  }
  /**
   * Gets "Format Multiple Files" console
   */
  public TextConsole getFormatConsole(){
    IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
    MessageConsole myConsole = null;
    // Scans every registered console; the last one with a matching name wins, and null is returned
    // when none matches.
    for(int i =0; i < consoleManager.getConsoles().length; i ++){
      if ("Format Multiple Files".equals(consoleManager.getConsoles()[i].getName())) {
        myConsole = (MessageConsole)consoleManager.getConsoles()[i];
      }
    }
    return myConsole;
  }

}
