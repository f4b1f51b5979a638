package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Common base for the go to source menu options
 * 
 */
public abstract class DGoToSourceMenuActionCommon extends DMenuAction {

	/**
	 * Selected objects with source information; only whether this is empty matters for visibility.
	 */
	protected final Set<INLViewSelectable> selectables;
	protected GoToInfo marker;

	protected DGoToSourceMenuActionCommon(Set<DSelectable> selection, GoToInfo marker, DDiagram dDiagram,
			String actionMessage) {
		super(dDiagram, actionMessage);
		this.marker = marker;

		selectables = selection.stream().map(KLayDrawUtils::getNLViewSelectable)
				.filter(sel -> sel != null && sel.hasGoToSource()).collect(Collectors.toSet());
	}

	@Override
	public boolean isVisible() {
		// available only if the marker has valid lines and some selected object has source information
		if (marker == null || marker.line < 0 || marker.endLine < 0) {
			return false;
		}
		return !selectables.isEmpty();
	}

	@Override
	public abstract void run();

}
