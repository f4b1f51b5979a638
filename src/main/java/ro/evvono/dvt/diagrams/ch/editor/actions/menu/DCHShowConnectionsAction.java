/*
 * Opens a new component action diagram focused on the connections of the selected port. The base
 * run() supplies the wrapper, the config and a depth of at least 10. Here the port goes into the
 * source or destination list by the shape of its drawn port, the config is copied and marked
 * SHOW_CONNECTIONS, and the diagram's model is passed on.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.ArrayList;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHModel;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDPort;
import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class DCHShowConnectionsAction extends AbstractDCHShowAction {

	public DCHShowConnectionsAction(DDiagram diagram, 
			Set<DSelectable> selection) {
		super(diagram, selection, DMenuActionMessages.showConnections);
	}

	@Override
	public boolean isVisible() {
		// Shown only for a selected UVM port whose diagram resolves to VLOG.
		if(getPortSelection() != null && getLanguageKind(diagram) == LanguageKind.VLOG) {
			return true;
		}
		return false;
	}

	@Override
	public void actionSpecificRun(IDVTElementWrapper wrapper, CHConfig config, ArrayList<CHPort> visibleSources,
			ArrayList<CHPort> visibleDestinations,  int depth) {
		// A rectangle port is a source and a circle port is a destination; any other shape adds it
		// to neither list.
		if(getChdPortType().equals(CHDPort.Type.RECTANGLE)) {
			visibleSources.add(getPortSelection());
		}
		if(getChdPortType().equals(CHDPort.Type.CIRCLE)) {
			visibleDestinations.add(getPortSelection());
		}
		
		// The copy keeps the current diagram's config from being changed by the new action kind.
		config = config.getCopy();

		config.setActionKind(DCHActionFlags.SHOW_CONNECTIONS);

		ICHModel model;
		// The else cast holds because run() only gets here with a positive depth, which only
		// CHDiagram2 or CHActionDiagram can have.
		if (diagram instanceof CHDiagram2) {
			model = ((CHDiagram2) diagram).getModel();
		} else {
			model = ((CHActionDiagram) diagram).getModel();
		}
		
		openEditor(CHEditorFactory.newComponentActionDiagram(wrapper,
				getProject(), model, config, depth, 
				getPortSelection(), visibleDestinations, visibleSources), false);
	}
}
