/*
 * Creates diagram editors for several diagram kinds. The static methods wrap a new diagram, or a
 * copy of an existing one, in a factory instance. createEditorInput then binds that diagram to the
 * toolbar callback from CHEditorContributors and the menu, selection and focus callbacks from
 * CHEditorContributorsCommon. The transition-table and MKC contributors are empty.
 * refreshCHDiagrams works separately: it visits the open CHDiagram2 editors of the hierarchy
 * view's project, re-resolves each diagram's wrapper from its stored tree path, and schedules an
 * editor update.
 */
package ro.evvono.dvt.diagrams.ch.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.ICHModel;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DFocusContributor;
import ro.evvono.dvt.diagrams.editor.DMKCContributor;
import ro.evvono.dvt.diagrams.editor.DMenuContributor;
import ro.evvono.dvt.diagrams.editor.DSelectionContributor;
import ro.evvono.dvt.diagrams.editor.DToolbarContributor;
import ro.evvono.dvt.diagrams.editor.DTransitionTableContributor;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;

public class CHEditorFactory extends DDiagramEditorFactory{
	/**
	 * The constructor is private, so instances come only from the static methods. It stores the
	 * diagram in the inherited field that createEditorInput() reads.
	 */
	private CHEditorFactory(DDiagram diagram) {
		this.diagram = diagram;
	}
	
	public DDiagramEditorInput createEditorInput() {
		return createEditorInput(diagram);
	}
	
	public static CHEditorFactory newFileDiagram(IProject project, File file, CHConfig config, int depth) {
		return new CHEditorFactory(new CHDiagram(project, file, config, depth));
	}
	
	public static CHEditorFactory newComponentDiagram(IDVTElementWrapper wrapper, IProject project, ICHModel model, CHConfig config, int depth, boolean detailedDesign) {
		return new CHEditorFactory(new CHDiagram2(wrapper, project, model, config, depth, detailedDesign));
	}
	
	/**
	 * setComponent is applied to the diagram returned by getCopy, built with the new config, depth
	 * and detail flag, not to the diagram passed in.
	 */
	public static CHEditorFactory newComponentSubDiagram(ICHDiagram diagram, CHUVMComponent component, CHConfig config, int depth, boolean detailedDesign) {
		ICHDiagram newDiagram = diagram.getCopy(config, depth, detailedDesign);
		newDiagram.setComponent(component);
		return new CHEditorFactory(newDiagram);
	}
	
	public static CHEditorFactory newComponentActionDiagram(IDVTElementWrapper wrapper, IProject project, ICHModel model, CHConfig config, int depth, CHPort portSelection, ArrayList<CHPort> visibleDestinations, ArrayList<CHPort> visibleSources) {
		return new CHEditorFactory(new CHActionDiagram(wrapper, project, model, config, depth, portSelection, visibleDestinations, visibleSources));
	}
	
	/**
	 * The action diagram is derived from an existing diagram, and its containers are assigned
	 * after construction.
	 */
	public static CHEditorFactory newComponentActionDiagram(ICHDiagram diagram, CHConfig config, Set<CHContainer> containersForAction) {
		CHActionDiagram actionDiagram = new CHActionDiagram(diagram, config);
		actionDiagram.setContainersForAction(containersForAction);
		return new CHEditorFactory(actionDiagram);
	}
	
	@Override
	public DDiagramEditorInput createEditorInput(DDiagram diagram) {
		// Each static method reference is adapted to the functional interface of the variable it
		// is assigned to, so its parameters must match that interface.
		DSelectionContributor selectionContributor 		= CHEditorContributorsCommon::getSelectedObjects;
		DMenuContributor menuContributor 				= CHEditorContributorsCommon::getMenuItems;
		DFocusContributor miscContributor 				= CHEditorContributorsCommon::getFocusedObjects;
		DToolbarContributor toolbarContributor 			= CHEditorContributors::getToolbarActions;
		
		return new DDiagramEditorInput(
				diagram, 
				toolbarContributor, 
				menuContributor, 
				selectionContributor, 
				DTransitionTableContributor.EMPTY, 
				DMKCContributor.EMPTY, 
				miscContributor,
				null);
	}
	
	/**
	 * Returns without effect when the view or its project is null. Within the stream, an editor is
	 * skipped silently when its diagram belongs to another project, has no wrapper, or its wrapper
	 * has no stored TREE_PATH.
	 */
	public static void refreshCHDiagrams(IWorkbenchWindow window, VerificationHierarchyView view) {
		if (view == null) {
			return;
		}
		IProject project = view.getProject();
		if (project == null) {
			return;
		}
		DDiagramEditor.diagramEditorsAsStream(window).filter(editor -> editor.getInput().getDiagram() instanceof CHDiagram2)
					.forEach(editor -> {
			DDiagram diagram = editor.getInput().getDiagram();

			if (!(diagram instanceof CHDiagram2)) {
				return;
			}
			if (!project.equals(diagram.getProject())) {
				return;
			}
			CHDiagram2 chDiagram = (CHDiagram2) diagram;
			
			IDVTElementWrapper oldWrapper = chDiagram.getWrapper();
			if (oldWrapper == null) {
				return;
			}
			
			// TREE_PATH is the same attribute key that getMenuItems sets on component wrappers
			// before it creates a design-diagram action.
			TreePath oldTreePath = (TreePath) oldWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH);
			if (oldTreePath == null) {
				return;
			}
			
			// The call is made for its effect on the diagram, and its return value is ignored.
			chDiagram.getNewWrapperFromTreePath(oldTreePath, view);
			// The editor update is scheduled through Utils.asyncExec instead of running inside the
			// stream callback.
			Utils.asyncExec(() -> editor.updateEditor());

		});
	}
	
}
