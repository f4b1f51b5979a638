/*
 * Opens a component action diagram for the selected port in SHOW_SOURCES mode. Visibility needs a
 * port selection under the VLOG language kind, and actionSpecificRun gathers the model and the
 * shown ports before handing a marked copy of the configuration to CHEditorFactory.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.ArrayList;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHModel;
import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Class that implements show sources action
 */
public class DCHShowSourcesAction extends AbstractDCHShowAction {

	/**
	 * Instantiates a new DCH show sources action.
	 *
	 * @param diagram
	 *            the diagram
	 * @param selection
	 *            the selection set
	 */
	public DCHShowSourcesAction(DDiagram diagram, Set<DSelectable> selection) {
		super(diagram, selection, DMenuActionMessages.showSources);
	}

	@Override
	public boolean isVisible() {
		// Without a selected port, or under any language kind other than VLOG, the item stays
		// hidden.
		if (getPortSelection() != null && getLanguageKind(diagram) == LanguageKind.VLOG)
			return true;
		return false;
	}

	@Override
	public void actionSpecificRun(IDVTElementWrapper wrapper, CHConfig config, ArrayList<CHPort> visibleSources,
			ArrayList<CHPort> visibleDestinations, int depth) {
		ICHModel model = null;
		if (diagram instanceof CHDiagram2)
			model = ((CHDiagram2) diagram).getModel();
		// From an action diagram, its visible sources, destinations and model override the
		// passed-in values, so the new diagram starts from what is shown; a CHDiagram2 supplies
		// just the model, and otherwise the model stays null.
		if (diagram instanceof CHActionDiagram) {
			visibleDestinations = ((CHActionDiagram) diagram).getVisibleDestinatons();
			visibleSources = ((CHActionDiagram) diagram).getVisibleSources();
			model = ((CHActionDiagram) diagram).getModel();
		}
		// SHOW_SOURCES is set on the getCopy result rather than on the configuration received.
		config = config.getCopy();
		config.setActionKind(DCHActionFlags.SHOW_SOURCES);
		openEditor(CHEditorFactory.newComponentActionDiagram(wrapper, getProject(), model, config, depth,
				getPortSelection(), visibleDestinations, visibleSources), false);
	}
}
