package ro.evvono.dvt.diagrams.uml.editor;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.action.IAction;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.actions.DRefreshAction;
import ro.evvono.dvt.diagrams.editor.utils.DEditorToolbarDialogAction;
import ro.evvono.dvt.diagrams.uml.editor.actions.DUMLPreferencesPanel;
import ro.evvono.dvt.diagrams.uml.editor.actions.DUMLSelectPanel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Class used for defining the actions on the UML editor canvas. Contains:
 *
 * <ul>
 * <li>toolbar actions
 * <li>popup menu actions
 * <li>selection of related objects
 * </ul>
 */
public class DUMLEditorContributors extends DUMLEditorContributorsCommon {

	/**
	 * Instance of this singleton class
	 */
	private static DUMLEditorContributors INSTANCE;

	/**
	 * Object used for synchronization
	 */
	private static final Object SYNC_OBJECT = new Object();

	/**
	 * Gets the instance of this singleton class
	 *
	 * @return single instance of this class
	 */
	public static DUMLEditorContributors getInstance() {
		// The null check is outside the lock and not repeated inside, so two threads arriving
		// together can each construct an instance; the last assignment wins.
		if (INSTANCE == null)
			synchronized (SYNC_OBJECT) {
				INSTANCE = new DUMLEditorContributors();
			}
		return INSTANCE;
	}

	public Set<IAction> getToolbarActions(DDiagramEditor diagramEditor) {
		LinkedHashSet<IAction> actions = new LinkedHashSet<>();

		// A linked set keeps insertion order, so the toolbar shows Select Types, then Preferences,
		// then the debug refresh action.
		actions.add(new DEditorToolbarDialogAction(diagramEditor, "Select Types", DVTImages.IMG_TAB_GRAPHVIZ_SELECT,
				DUMLSelectPanel::new));

		actions.add(new DEditorToolbarDialogAction(diagramEditor, "Preferences", DVTImages.IMG_TAB_GRAPHVIZ_PREFERENCES,
				DUMLPreferencesPanel::new));

		// The refresh action is added only when the logger reports debug mode; in normal runs the
		// toolbar has two actions.
		if (DVTLogger.INSTANCE.isDebugMode())
			// Debug feature
			actions.add(new DRefreshAction(diagramEditor));

		return actions;

	}

}
