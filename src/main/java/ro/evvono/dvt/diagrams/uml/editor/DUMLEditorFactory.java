package ro.evvono.dvt.diagrams.uml.editor;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DFocusContributor;
import ro.evvono.dvt.diagrams.editor.DMKCContributor;
import ro.evvono.dvt.diagrams.editor.DMenuContributor;
import ro.evvono.dvt.diagrams.editor.DSelectionContributor;
import ro.evvono.dvt.diagrams.editor.DToolbarContributor;
import ro.evvono.dvt.diagrams.editor.DTransitionTableContributor;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.ui.Utils;

/**
 * Singleton used for creating and opening diagrams that display UML class diagrams
 */
public class DUMLEditorFactory extends DUMLEditorFactoryCommon {

	/**
	 * Instance of this singleton class
	 */
	private static DUMLEditorFactory INSTANCE;

	/**
	 * Object used for synchronization
	 */
	private static final Object SYNC_OBJECT = new Object();

	/**
	 * Gets the instance of this singleton class
	 *
	 * @return single instance of this class
	 */
	public static DUMLEditorFactory getInstance() {
		// The null check is outside the lock and not repeated inside, so concurrent first calls
		// may build separate factories.
		if (INSTANCE == null)
			synchronized (SYNC_OBJECT) {
				INSTANCE = new DUMLEditorFactory();
			}
		return INSTANCE;
	}

	/**
	 * Default constructor
	 */
	public DUMLEditorFactory() {
	}

	/**
	 * Constructor used for creating the factory for a specific diagram input editor
	 *
	 * @param diagram the diagram used by the editor input to be constructed
	 */
	public DUMLEditorFactory(UMLDiagram diagram) {
		// The diagram field is inherited from the base factory and is what the editor input will
		// be built from.
		this.diagram = diagram;
	}

	/**
	 * When the get method will be called for a new editor input, a new one will be constructed based on the diagram passed
	 *
	 * @param diagram the diagram used as base for the new editor input
	 * @return the new editor input
	 */
	@Override
	public DDiagramEditorInput createEditorInput(DDiagram diagram) {

		// the contributors are the same for the whole editor
		DToolbarContributor toolbarContributor = DUMLEditorContributors.getInstance()::getToolbarActions;
		// Method references bind to the shared contributor instance, so every UML editor uses the
		// same toolbar, menu and selection logic.
		DMenuContributor menuContributor = DUMLEditorContributors.getInstance()::getMenuItems;
		DSelectionContributor selectionContributor = DUMLEditorContributors.getInstance()::getSelectedObjects;

		// Transition table, MKC and focus contributors are left empty for UML diagrams.
		return new DDiagramEditorInput(diagram, toolbarContributor, menuContributor, selectionContributor,
				DTransitionTableContributor.EMPTY,
				DMKCContributor.EMPTY,
				DFocusContributor.EMPTY,
				null);
	}

	/**
	 * Method used for refreshing all uml diagrams after an update in the project (means the resources context changed). We
	 * load all the diagrams already loaded as editors and verify if they need update
	 *
	 * @param window The Workbench window whose editors are refreshed
	 * @param project The project asking the refresh. If null is passed, all the projects are refreshed
	 */
	public void refreshUMLDiagrams(IWorkbenchWindow window, IProject project) {
		// With a null project every open UML diagram editor in the window is refreshed; otherwise
		// only those whose diagram belongs to that project.
		DDiagramEditor.diagramEditorsAsStream(window)

				// we just want uml diagrams
				.filter(editor -> editor.getInput().getDiagram() instanceof UMLDiagram).forEach(editor -> {
					DDiagram editorDiagram = editor.getInput().getDiagram();

					// Repeats the filter's type check so the cast below stays safe on its own.
					if (!(editorDiagram instanceof UMLDiagram)) return;

					// see if the editor and the project match
					if (project != null && !project.equals(editorDiagram.getProject())) return;

					// Setting gather-all-types before the update makes the model collect the
					// project's types again when the editor is refreshed.
					UMLModel model = ((UMLDiagram) editorDiagram).getModel();

					// ask the model to refresh the project when the update will call for it
					model.setGatherAllTypes(true);

					// refresh functionality is in the base class for uml diagrams
					Utils.asyncExec(() -> editor.updateEditor());
				});
	}
}
