/*
 * Opens a component action diagram for the selected port in SHOW_DESTINATIONS mode. isVisible
 * requires a port selection under the VLOG language kind, and actionSpecificRun collects the model
 * and the ports already shown, then passes a marked copy of the configuration to CHEditorFactory.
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
 * Class that implements show destinations action
 */
public class DCHShowDestinationsAction extends AbstractDCHShowAction {

	/**
	 * Instantiates a new DCH show destinations action.
	 *
	 * @param diagram
	 *            the diagram
	 * @param selection
	 *            the selection set
	 */
	public DCHShowDestinationsAction(DDiagram diagram, Set<DSelectable> selection) {
		super(diagram, selection, DMenuActionMessages.showDestinations);
	}

	@Override
	public boolean isVisible() {
		// A missing port selection or a language kind other than VLOG hides the item.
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
		// An action diagram replaces the passed-in port lists and the model with its own, so the
		// new diagram keeps what it already shows; a CHDiagram2 gives only its model, and any
		// other diagram leaves the model null.
		if (diagram instanceof CHActionDiagram) {
			visibleDestinations = ((CHActionDiagram) diagram).getVisibleDestinatons();
			visibleSources = ((CHActionDiagram) diagram).getVisibleSources();
			model = ((CHActionDiagram) diagram).getModel();
		}
		// The action kind goes on the object returned by getCopy, not on the configuration passed
		// in.
		config = config.getCopy();
		config.setActionKind(DCHActionFlags.SHOW_DESTINATIONS);
		openEditor(CHEditorFactory.newComponentActionDiagram(wrapper, getProject(), model, config, depth,
				getPortSelection(), visibleDestinations, visibleSources), false);
	}
}
