/*
 * Singleton for formatter decisions that need plugin settings or workspace state: whether to
 * indent with tabs, which open document to read indentation from, and whether pasted text is
 * formatted.
 */
package ro.evvono.dvt.ui.editor.formatter.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTFileUtils;

public class CFUtils extends CFUtilsCommon {
	private static final Object LOCK = new Object();
	private static CFUtils INSTANCE;

	private CFUtils() {
		super();
	}

	public static CFUtils getInstance() {
		if (INSTANCE == null) {
			synchronized (LOCK) {
				INSTANCE = new CFUtils();
			}
		}
		return INSTANCE;
	}
	
	//returns true if formatter should use tabs instead of spaces for performing indentation
	public boolean shouldUseTabs(DVTSourceViewerConfiguration configuration, CFPreferences formatPreferences) {
		// With indentation detection on, the viewer configuration's insert-spaces setting decides
		// and the formatter preferences are ignored.
		if (PrefConst.isDetectIndentationEnabled()) {
			return !configuration.getInsertSpaces();
		} else {
			// With detection off, tabs are used only when preferences exist and spaces-for-tabs is
			// disabled; null preferences mean spaces.
			if (formatPreferences != null && (formatPreferences.isUseSpacesForTabsEnabled() ==  false)) {
				return true;	
			} else {
				return false;
			}
		}
	}
		
	/**
	 * Resolves the path inside the currently selected project and returns that file's open
	 * document, or null when any of these steps finds nothing.
	 */
	public IDocument getDetectIndentationDocument(String formatterAbsoluteFilePath) {
		IProject selectedProject = DVTFileUtils.getInstance().getSelectedProject();
		if (selectedProject == null) {
			return null;
		}
		IFile ffile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(selectedProject, formatterAbsoluteFilePath);
		if (ffile == null) {
			return null;
		}
		IDocument doc = DVTFileUtils.getInstance().getOpenDocument(ffile);
		if (doc != null) {
			return doc;			
		} else {
			return null;
		}
	}
	
	public boolean shouldFormatOnPaste(String theText) {
		// Text of zero or one character is never formatted; otherwise any value of
		// format.format_on_paste other than empty or "Disabled" enables it.
		if (theText != null && theText.length() > 1) {
			String aPref = DVTPlugin.getDefault().getPreferenceStore().getString("format.format_on_paste");
			
			if (aPref == null || aPref.isEmpty()) {
				return false;
			} else {
				if ("Disabled".equals(aPref)) {
					return false;
				}
			}
			
			return true;
		} else {
			return false;
		}
	}
	
}
