/*
 * Base class for the memory monitor's message dialogs. It passes its arguments unchanged to the
 * JFace MessageDialog and builds dialog titles from a header, a phrase for the monitor's current
 * process type and the quoted project name.
 */
package ro.evvono.dvt.memorymonitor;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public abstract class MemoryDialog extends MessageDialog {

	protected MemoryDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
	}

	/**
	 * Reads the process type from the singleton monitor each time it is called. Any type without a
	 * case here gives an empty phrase.
	 */
	private static String computeOperationName() {
		String operation;
		switch (MemoryMonitor.getInstance().getProcessType()) {
			case BUILD:
				operation = MemoryMonitorConstantsCommon.OPERATION_BUILD;
				break;
			case LINT:
				operation = MemoryMonitorConstantsCommon.OPERATION_LINT;
				break;
			case GEN_DOC_GUI:
				operation = MemoryMonitorConstantsCommon.OPERATION_GEN_DOC;
				break;
			case RUNTIME_ELAB:
				operation = MemoryMonitorConstantsCommon.OPERATION_RUNTIME_ELAB;
				break;
			case XSIM:
				operation = MemoryMonitorConstantsCommon.OPERATION_XSIM;
				break;
			default:
				operation = "";
		}

		return operation;
	}

	/**
	 * For example, header "Memory Warning", type BUILD and project "p" give Memory Warning
	 * Building 'p'. An unmapped type leaves two spaces before the quote.
	 */
	protected static String computeTitle(String titleHeader, String projectName) {
		return titleHeader + " " + computeOperationName() + " '" + projectName + "'";
	}

}
