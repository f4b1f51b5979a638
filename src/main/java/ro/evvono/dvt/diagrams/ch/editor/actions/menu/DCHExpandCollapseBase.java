package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDContainer;
import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Common superclass that contains code shared by the collapse and expand actions.
 * The base functionalities of these two actions are represented by creating a new {@link CHRoot} from the {@link CHConfig}s root
 * and matching the containers existing on the root to the action using the {@link CHContainer#equals(Object)}.
 * <br>Both actions create a component action diagram specific to the action and open it, reusing the current editor.
 */
public abstract class DCHExpandCollapseBase extends DMenuAction {
	
	/**
	 * Filled by the constructor from the selection; run() replaces it with the matching containers
	 * from the copied model.
	 */
	private Set<CHContainer> containersForAction = new HashSet<CHContainer>();
	
	protected DCHExpandCollapseBase(DDiagram diagram, String text, Set<DSelectable> selection) {
		super(diagram, text);
		
		for(DSelectable selectable : selection) {
			if(!(selectable instanceof CHDContainer)) {
				continue;
			}
			
			CHUVMComponent chUvmComponent = CHAdapters.getCHObjectFromCHDObject((CHDContainer) selectable, CHUVMComponent.class);
			if(chUvmComponent == null) {
				continue;
			}
			
			// Components inside the design are skipped, as are those the subclass rejects. This
			// calls an abstract method during super construction, so subclass overrides must not
			// depend on their own fields.
			if(chUvmComponent.isInsideDesign() || !isComponentValidForAction(chUvmComponent)) {
				continue;
			}
			
			containersForAction.add(chUvmComponent);
		}
	}

	@Override
	public boolean isVisible() {
		// The menu entry appears only when at least one selected component qualifies.
		return !getContainersForAction().isEmpty();
	}

	/**
	 * Retrieves the list of all {@link CHContainer}s for which this action can act upon.
	 * 
	 * @return The action set.
	 */
	public Set<CHContainer> getContainersForAction() {
		return containersForAction;
	}

	@Override
	public void run() {
		CHConfig config = ((ICHDiagram)diagram).getConfig();
		if(config == null) {
			return;
		}	
		
		CHRoot root = config.getRoot();
		if(root == null) {
			return;
		}
		
		// The config and model are copied, so the current diagram's state stays unchanged while
		// the new diagram is built.
		config = config.getCopy();
		setActionKind(config);
		CHRoot newRoot = root.copyModel();
		
		config.setRoot(newRoot);
		// Containers are looked up in the copied model through equals and hashCode, so the new
		// diagram refers to copied objects rather than the originals.
		containersForAction = findMatchingContainersInCopy(newRoot);
		
		openReuseEditor(CHEditorFactory.newComponentActionDiagram((ICHDiagram) diagram, config, containersForAction),
				(DDiagramEditor) getEditor());
	}
	
	abstract void setActionKind(CHConfig config);
	
	abstract boolean isComponentValidForAction(CHContainer selection);
	
	private Set<CHContainer> findMatchingContainersInCopy(CHRoot rootCopy) {
		if(rootCopy == null || containersForAction == null || containersForAction.isEmpty()) {
			return new HashSet<>();
		}
		
		CHUVMComponent rootUVMComponent = rootCopy.getUVMComponent();
		if(rootUVMComponent == null) {
			return new HashSet<>();
		}
		
		Set<CHContainer> foundCopies = new HashSet<>();
		findMatchingContainersInCopyRecursive(rootUVMComponent, foundCopies);
		
		return foundCopies;
	}
	
	private void findMatchingContainersInCopyRecursive(CHContainer currentComponent, Set<CHContainer> foundCopies) {
		if(currentComponent == null) {
			return;
		}
		
		// Matching relies on CHContainer.equals holding between an original and its copy.
		if(containersForAction.contains(currentComponent)) {
			foundCopies.add(currentComponent);
		}
		
		for(CHContainer child : currentComponent.getChildren()) {
			findMatchingContainersInCopyRecursive(child, foundCopies);
		}
	}
}
