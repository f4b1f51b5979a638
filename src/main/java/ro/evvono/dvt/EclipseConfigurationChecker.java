/*
 * Checks at run time that the running JVM was started with every -XX:CompileCommand exclude
 * directive in ALL_RULES, and shows a warning dialog listing any that are missing.
 * excludeDirectivesInEclipseIni reads the JVM input arguments and tests each rule against them
 * through getRegexString. It collects the missing rules in the form built by getNormalString and
 * posts a WarningDialog to the workbench display thread. The dialog names the eclipse.ini file,
 * whose path is worked out once from the eclipse.launcher system property, and has a button that
 * copies the listed lines to the clipboard.
 */
package ro.evvono.dvt;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.utils.Utils;

public class EclipseConfigurationChecker {

	/**
	 * Each rule below holds this marker once, between class and method; getRegexString and
	 * getNormalString swap it for a separator.
	 */
	private static final String REPLACEMENT_STRING = "@@@";
	private static final String RULE_VLOG_RFDEFELEMENT_VISIT = "-XX:CompileCommand=exclude,ro/evvono/vlogdt/model/reflection/RfDefElement@@@visit";

	private static final String RULE_SWT_WIDGET_DESTROY = "-XX:CompileCommand=exclude,org/eclipse/swt/widgets/Widget@@@destroyWidget";

	private static final String RULE_E_METHOD_RULE = "-XX:CompileCommand=exclude,ro/evvono/edt/ui/editor/rules/EMethodRule@@@evaluate";

	private static final String RULE_E_COMMENT_TASK_RULE = "-XX:CompileCommand=exclude,ro/evvono/edt/ui/editor/rules/ECommentTaskRule@@@evaluate";

	private static final String RULE_VLOG_COMMENT_TASK_RULE = "-XX:CompileCommand=exclude,ro/evvono/vlogdt/ui/editor/rules/VlogCommentTaskRule@@@evaluate";

	private static final String RULE_VLOG_COMBINED_WORD_RULE = "-XX:CompileCommand=exclude,ro/evvono/vlogdt/ui/editor/rules/VlogCombinedWordRule@@@evaluate";

	private static final String RULE_VHDL_COMMENT_TASK_RULE = "-XX:CompileCommand=exclude,ro/evvono/vhdldt/ui/editor/rules/VhdlCommentTaskRule@@@evaluate";

	private static final String RULE_VLOG_PARSER = "-XX:CompileCommand=exclude,ro/evvono/vlogdt/parser/VlogParser@@@class_declaration";

	private static final String RULE_DATA_TREE_NODE = "-XX:CompileCommand=exclude,org/eclipse/core/internal/dtree/DataTreeNode@@@forwardDeltaWith";

	private static final String RULE_E_DETERMINANT_NODE = "-XX:CompileCommand=exclude,ro/evvono/edt/model/reflection/Determinant@@@contains";

	private static final String RULE_JAVA_ZIP_GET_ENTRY = "-XX:CompileCommand=exclude,java/util/zip/ZipFile@@@getEntry";
	
	private static final String RULE_DVT_GUI_FILTER_MATCHER = "-XX:CompileCommand=exclude,ro/evvono/dvt/ui/guifilters/DVTNamedElementGUIFilterMatcher@@@filterElement";

	/**
	 * Order here sets the order of lines in the warning, and a directive is checked only if it is
	 * listed here.
	 */
	private static String[] ALL_RULES = { RULE_VLOG_RFDEFELEMENT_VISIT, RULE_SWT_WIDGET_DESTROY, RULE_DATA_TREE_NODE,
			RULE_E_COMMENT_TASK_RULE, RULE_E_METHOD_RULE, RULE_VHDL_COMMENT_TASK_RULE, RULE_VLOG_COMBINED_WORD_RULE,
			RULE_VLOG_COMMENT_TASK_RULE, RULE_VLOG_PARSER, RULE_E_DETERMINANT_NODE, RULE_JAVA_ZIP_GET_ENTRY, RULE_DVT_GUI_FILTER_MATCHER, };

	public static void excludeDirectivesInEclipseIni() {

		RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
		List<String> arguments = runtimeMXBean.getInputArguments();
		StringBuilder returnMessage = new StringBuilder();

		// With no input arguments the loop is skipped, so nothing is reported and no dialog
		// appears.
		if (!arguments.isEmpty()) {
			for (String rule : ALL_RULES) {
				boolean found = false;
				for (String argument : arguments) {
					// matches needs the whole argument to fit, and the rule text holds no other
					// regex metacharacters, so
					// '-XX:CompileCommand=exclude,java/util/zip/ZipFile.getEntry' and the same
					// line with ',getEntry' both count as present.
					if (argument.matches(getRegexString(rule))) {
						found = true;
						break;
					}
				}
				if (!found) {
					// Missing rules are reported in the comma form, one per line.
					returnMessage.append(getNormalString(rule)).append("\n");
				}
			}
		}

		if (returnMessage.length() > 0) {
			try {
				Display display = PlatformUI.getWorkbench().getDisplay();

				final String mess = returnMessage.toString();
				// The dialog is built later on the UI thread, and the active window's shell is
				// read only when the runnable runs.
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						new WarningDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), mess).open();
					}
				});
			} catch (Exception e) {
				// Failures, such as PlatformUI.getWorkbench throwing when no workbench is running,
				// are only logged.
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	private static class WarningDialog extends MessageDialog {

		/**
		 * Resolved once, when the class is first used, from the eclipse.launcher system property.
		 */
		private static final String ECLIPSE_INI_PATH;

		private String fMessage;

		private Text fText;

		static {

			String launcherPath = System.getProperty("eclipse.launcher");
			String eclipseIniPath = "eclipse.ini";

			// With no launcher property, the dialog shows a bare relative name.
			if (launcherPath == null) {
				eclipseIniPath = "eclipse.ini";
			} else if (launcherPath.endsWith(".exe")) {
				eclipseIniPath = launcherPath.replace(".exe", ".ini");
			} else if (!Platform.OS_MACOSX.equals(Platform.getOS()) || !EclipseUtils.isAtLeastEclipse46()) {
				// Off macOS, or when isAtLeastEclipse46 is false, '.ini' is appended:
				// '/opt/eclipse/eclipse' gives '/opt/eclipse/eclipse.ini'.
				eclipseIniPath = launcherPath + ".ini";
			} else { // macOS, Eclipse 4.6 or newer
				// Goes two directories up from the launcher, then into "Eclipse/eclipse.ini".
				// Example: "/Applications/Eclipse.app/Contents/MacOS/eclipse" gives
				// "/Applications/Eclipse.app/Contents/Eclipse/eclipse.ini".
				eclipseIniPath = new StringBuilder(new File(launcherPath).getParentFile().getParentFile().getAbsolutePath()).append(File.separatorChar).append("Eclipse").append(File.separatorChar).append("eclipse.ini").toString();
			}

			ECLIPSE_INI_PATH = eclipseIniPath;
		}

		public WarningDialog(Shell shell, String message) {
			// Button index 0 is the copy button and index 1 is OK, which is also the default
			// button.
			super(shell, "Java Compiler Directives Missing!", null, new StringBuilder("Some -XX:CompileCommand commands are missing from the eclipse.ini configuration.\n\nPlease append the following lines to '").append(ECLIPSE_INI_PATH).append("', after the '-vmargs' line:").toString(),
					MessageDialog.WARNING, new String[] { "Copy to Clipboard", IDialogConstants.OK_LABEL }, 1);
			fMessage = message;
		}

		/**
		 * The copy button leaves the dialog open because super is not called, so only OK closes
		 * it. fText is set in createCustomArea while the dialog opens, so this relies on open
		 * having built the contents.
		 */
		@Override
		protected void buttonPressed(int buttonId) {
			if (buttonId == 0) {
				Utils.copyToClipboard(fText.getText(), DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);
			} else {
				super.buttonPressed(buttonId);
			}
		}

		/**
		 * Shows the missing lines in a read-only multi-line text, so they can be selected as well
		 * as copied.
		 */
		@Override
		protected Control createCustomArea(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new FillLayout());
			fText = new Text(composite, SWT.MULTI | SWT.BORDER);
			fText.setEditable(false);
			fText.setText(fMessage);
			return composite;
		}
	}

	/**
	 * Turns the marker into a group matching ',' or '.', so both separator forms of a directive
	 * are accepted.
	 */
	private static String getRegexString(String rule) {
		return rule.replace(REPLACEMENT_STRING, "(,|\\.)");
	}

	/**
	 * Comma form, used both in the dialog text and in the copied text.
	 */
	private static String getNormalString(String rule) {
		return rule.replace(REPLACEMENT_STRING, ",");
	}
}
