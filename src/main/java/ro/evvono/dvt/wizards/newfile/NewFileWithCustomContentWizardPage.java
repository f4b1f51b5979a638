package ro.evvono.dvt.wizards.newfile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;

/**
 * Wizard page for creating a new file in a custom directory, customized by
 * operation type and default file name.
 */
public class NewFileWithCustomContentWizardPage extends NewFileWizardPage {
	public NewFileWithCustomContentWizardPage(ISelection selection, IPath customDirectoryPath,
			IOperationType operationType, String fileNamePattern) {
		super(selection);
		// Templates are turned off so the page does not offer template content; the wizard
		// supplies the content itself.
		setDisableTemplate(true);
		setDirectory(customDirectoryPath);
		setOperationType(operationType);
		setFileNamePattern(fileNamePattern);
	}
}
