package ro.evvono.dvt.ui.search;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Base action for searching references in the workspace.
 */
public class BaseReferencesInWorkspaceAction extends BaseReferencesInWorkspaceActionCommon {

	/**
	 * Constructor
	 */
	public BaseReferencesInWorkspaceAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Gets the nature of the project
	 */
	public static String[] getProjectNatures(IProject project) {
		try {
			// Closed or missing projects throw here.
			return project.getDescription().getNatureIds();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			// An empty array lets callers iterate natures without a null check.
			return new String[0]; // return an empty nature
		}
	}
}
