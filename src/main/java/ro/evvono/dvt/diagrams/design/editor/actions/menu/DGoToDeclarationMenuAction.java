/*
 * Menu action that opens the declaration of the selected netlist element. The constructor maps the
 * selection to view selectables that report declaration information. isVisible allows exactly one
 * such element. run calls goToDeclaration on each one with the diagram's project.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * The menu option for the "go to design declaration" action
 * 
 */
public class DGoToDeclarationMenuAction extends DMenuAction {

	private final Set<INLViewSelectable2> selectable;

	protected DGoToDeclarationMenuAction(Set<DSelectable> selection, DDiagram dDiagram) {
		super(
				dDiagram,
				getNameWithKeyBinding(DMenuActionMessages.goToDeclarationTitle,
						"ro.evvono.dvt.diagrams.design.editor.actions.goToDeclaration"));

		// Null mappings and elements without a declaration are dropped. Collecting into a set
		// merges items that map to the same element.
		this.selectable = selection.stream().map(KLayDrawUtils::getNLViewSelectable2)
				.filter(sel -> sel != null && sel.hasGoToDeclaration()).collect(Collectors.toSet());
	}

	@Override
	public boolean isVisible() {
		// available only for exactly one selected object with declaration information
		if (selectable.size() == 1) {
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		// With the single element isVisible requires, for example a size of 1, this is false, so
		// goToDeclaration receives true.
		boolean multipleObjects = selectable.size() != 1;
		IProject project = getDiagram().getProject();
		for (INLViewSelectable2 selected : selectable) {
			selected.goToDeclaration(project, !multipleObjects);
		}
	}

}
