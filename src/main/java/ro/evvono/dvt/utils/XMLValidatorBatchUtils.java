/*
 * Shows an exception raised while processing a file as an error dialog on the SWT UI thread.
 * Messages with a known configuration-error prefix get a fixed summary that points to the
 * console/build log. Any other exception is reported with its message and the file name, plus the
 * line number when it is a SAX parse error.
 */
package ro.evvono.dvt.utils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.xml.sax.SAXParseException;

public class XMLValidatorBatchUtils {
	
	public static void showError(final Exception e, final String fileName) {		
		// asyncExec queues the work for the UI thread and returns at once, so the caller never
		// waits for the dialog.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Known configuration errors are matched by message prefix and get a fixed summary
				// instead of the raw message; a null message matches none of them.
				if(e.getMessage() != null && e.getMessage().startsWith("COMPILE WAIVER CONFIG ERROR ")) {
					Status status = new Status(IStatus.ERROR, "ro.evvono.dvt", 0,
							"Compile waivers contains errors. For more details, inspect the console/build.log.", null);
					DVTExceptionHandler.handle(new CoreException(status), Display.getDefault().getActiveShell(),
							"XML Syntax Error", "Error in Compile Waivers");
					return;
				}

				if (e.getMessage() != null && e.getMessage().startsWith("VERISSIMO WAIVER CONFIG ERROR ")) {
					Status status = new Status(IStatus.ERROR, "ro.evvono.dvt", 0,
							"Verissimo waivers contains errors. For more details, inspect the console/build.log.", null);
					DVTExceptionHandler.handle(new CoreException(status), Display.getDefault().getActiveShell(),
							"XML Syntax Error", "Error in Verissimo Waivers");
					return;
				}

				if (e.getMessage() != null && e.getMessage().startsWith("RULESET CONFIG ERROR ")) {
					Status status = new Status(IStatus.ERROR, "ro.evvono.dvt", 0,
							"Verissimo ruleset contains errors. For more details, inspect the console/build.log.", null);
					DVTExceptionHandler.handle(new CoreException(status), Display.getDefault().getActiveShell(),
							"XML Syntax Error", "Error in Verissimo Ruleset");
					return;
				}

				String additionalInfo = ".";
				SAXParseException temp = null;
				if (e instanceof SAXParseException) {
					additionalInfo = " at line " + ((SAXParseException) e).getLineNumber() + ".";
					// Rebuilds the parse error with the file and line in its message, keeping its
					// ids, line and column but no cause.
					temp = new SAXParseException(
							e.getMessage() + "\nin " + fileName + additionalInfo,
							((SAXParseException) e).getPublicId(), ((SAXParseException) e).getSystemId(),
							((SAXParseException) e).getLineNumber(), ((SAXParseException) e).getColumnNumber(), null);
				}

				Status status = new Status(IStatus.ERROR, "ro.evvono.dvt", 0,
						"\t" + e.getMessage() + "\n\tin " + fileName + additionalInfo,
						temp == null ? e : temp);
				// The heading shows only the last path segment, so "/proj/cfg/a.xml" becomes
				// 'a.xml'.
				DVTExceptionHandler.handle(new CoreException(status), Display.getDefault().getActiveShell(),
						"XML Syntax Error",
						"Error in  '" + Path.fromOSString(fileName).lastSegment() + "'" + additionalInfo);
			}
		});
	}
}
