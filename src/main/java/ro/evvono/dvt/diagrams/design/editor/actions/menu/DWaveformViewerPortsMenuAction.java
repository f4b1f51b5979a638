package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * This is a class extending the {@link DWaveformViewerMenuAction}
 * and it is only visible if the selection contains only ports.
 */
public abstract class DWaveformViewerPortsMenuAction extends DWaveformViewerMenuAction
{
	/**
	 * Default constructor
	 * 
	 * @param selection
	 *            selection passed to the context menu
	 * @param diagram
	 *            the diagram which contains this item
	 * @param unlocal
	 *            human readable localizable name of the action (displayed in the
	 *            context menu)
	 */
	protected DWaveformViewerPortsMenuAction(Set<DSelectable> selection, DDiagram diagram, String unlocal)
	{
		super(selection, diagram, unlocal);
	}
	
    @Override
	public boolean isVisible()
	{
		// check all selectable objects if are ports
		for (DSelectable object:selection)
		{
			// An object with no view selectable maps to null, which also fails the instanceof test
			// and hides the action.
			INLViewSelectable nlViewObject = KLayDrawUtils.getNLViewSelectable(object);
			if (nlViewObject instanceof NLPort == false )
			{
				// not all ports, so don't be visible
				return false;
			}
		}
		// An empty selection never enters the loop, so it counts as visible.
		return true;
	}
}
