package ro.evvono.dvt.utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.osgi.service.prefs.Preferences;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Utility methods for determining line delimiters and handling document commands.
 */
public class DVTDocumentCommon extends DVTDocumentCommonBase {

	/**
	 * A missing editor, input or file falls back to the workspace and then the system delimiter.
	 */
	public static String getLineDelimiter(final IEditorPart editor) {
		if (editor == null) {
			return getLineDelimiterByProject(null);
		}

		final IEditorInput editorInput = editor.getEditorInput();
		if (editorInput == null) {
			return getLineDelimiterByProject(null);
		}
		final IFile file = editorInput.getAdapter(IFile.class);
		if (file == null) {
			return getLineDelimiterByProject(null);
		}

		return getLineDelimiterByProject(file.getProject());
	}

	/**
	 * 
	 * Returns the line delimiter based on the project prefs.
	 * 
	 * @param path
	 * @param rfProject
	 * @return
	 */
	public static String getLineDelimiter(final ParserPath path, final IRfSingleLangProject rfProject) {
		// The parser path is ignored; only the project matters.
		return getLineDelimiterByProject(rfProject.getProject());
	}

	/**
	 * Returns the line delimiter based on the project line delimiter pref.
	 * Use this when you don't have the editor in which you need to insert the
	 * text
	 * 
	 * If no project preference is found, the workspace preference is used;
	 * otherwise the default delimiter is taken from the system properties.
	 * 
	 * @param project
	 * @return
	 */
	public static String getLineDelimiterByProject(final IProject project) {
		Preferences preferences;
		String key = null;
		String lineDelimiter = null;
		try {
			preferences = null;
			if (project != null) {
				// The project node always exists in the preference tree, so nodeExists below is
				// what shows whether the project has its own setting.
				preferences = Platform.getPreferencesService().getRootNode().node(ProjectScope.SCOPE).node(project.getName());
			}
			if ((preferences != null) &&
					preferences.nodeExists("org.eclipse.core.runtime")) {
				key = "line.separator";
				lineDelimiter = preferences.node("org.eclipse.core.runtime").get(key, null);
			}
			if (lineDelimiter != null) {
				return lineDelimiter;
			}

			// Instance scope holds the workspace-wide setting, used when the project has none.
			preferences = Platform.getPreferencesService().getRootNode().node(InstanceScope.SCOPE);
			if ((preferences != null) &&
					preferences.nodeExists("org.eclipse.core.runtime")) {
				key = "line.separator";
				lineDelimiter = preferences.node("org.eclipse.core.runtime").get(key, null);
			}

		} catch (final Exception e) {
		}

		if (lineDelimiter == null) {
			// The platform separator, with "\n" if the property is unset.
			return System.getProperty("line.separator", "\n");
		}

		return lineDelimiter;
	}
	
	/**
	 * Holds a copy of a document command's fields so an edit can be saved and later put back.
	 */
	public static class RecoveryCommand extends DocumentCommand {

		/**
		 * Copies the content from the given document command to this
		 * command.
		 * 
		 * @param c
		 *            the document command to copy from
		 */
		public void loadFrom(DocumentCommand c) {
			this.offset = c.offset;
			this.caretOffset = c.caretOffset;
			this.shiftsCaret = c.shiftsCaret;
			this.length = c.length;
			this.text = c.text;
		}

		/**
		 * Copies the content from this command to the given document
		 * command.
		 * 
		 * @param c
		 *            the document command to copy to
		 */
		public void saveIn(DocumentCommand c) {
			c.offset = this.offset;
			c.caretOffset = this.caretOffset;
			c.shiftsCaret = this.shiftsCaret;
			c.length = this.length;
			c.text = this.text;
		}
	}

}
