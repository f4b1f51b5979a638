/*
 * Offers to open a power-domains diagram focused on the power domains of the selected instances.
 * isVisible decides visibility and also fills selectedPDs as a side effect, so run relies on
 * isVisible having been called first. run then takes the config and project from a top-path or PF
 * diagram and hands the collected domain names to the editor factory.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DPFDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPDInstanceGate;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.utils.Utils;

public class DShowInSNDiagramMenuAction extends DMenuAction {

	/**
	 * Insertion-ordered, so domain names keep the selection's order and duplicates collapse;
	 * nothing in this class clears it, so repeated isVisible calls only add to it.
	 */
	Set<String> selectedPDs = new LinkedHashSet<>();
	private Set<DSelectable> selection;

	public DShowInSNDiagramMenuAction(Set<DSelectable> selection,
			DDiagram dDiagram) {
		super(dDiagram, DMenuActionMessages.showInSNDiagram);
		this.selection = selection;
	}

	@Override
	public boolean isVisible() {
		if (selection == null || selection.isEmpty()) {
			return false;
		}

		for (DSelectable sel : selection) {
			NLInstanceGate instanceGate = KLayDrawUtils.unwrapNLViewObject(sel,
					NLInstanceGate.class);

			if (instanceGate == null) {
				continue;
			}

			String pdName = null;

			// Power-domain gates carry their domain name directly. Other instances resolve it from
			// the PF model using the gate's path to the top, and only when the diagrams preference
			// for showing PD info is on.
			if (instanceGate instanceof NLPDInstanceGate) {
				pdName = ((NLPDInstanceGate) instanceGate).getPowerDomainName();
			} else {
				if (!Utils.isDiagramsShowPDInfo()) {
					continue;
				}

				DVTPFModel pfModel = NLUtils.getPFModel(instanceGate);

				if (pfModel == null) {
					continue;
				}

				pdName = pfModel.getPDNameForPath(NLUtils
						.getGatePathToTop(instanceGate));
			}

			if (pdName == null) {
				continue;
			}

			selectedPDs.add(pdName);
		}

		return !selectedPDs.isEmpty();
	}

	@Override
	public void run() {
		NLConfig config = null;
		IProject project = null;

		DDiagram dDiagram = getDiagram();

		if (dDiagram instanceof DTopPathDiagram) {
			DTopPathDiagram topPathDiagram = (DTopPathDiagram) dDiagram;
			config = topPathDiagram.getConfig();
			project = topPathDiagram.getProject();
		} else if (dDiagram instanceof DPFDiagram) {
			DPFDiagram pfDiagram = (DPFDiagram) dDiagram;
			config = pfDiagram.getConfig();
			project = pfDiagram.getProject();
		}

		// Any other diagram kind leaves both values null, so nothing opens.
		if (config == null || project == null) {
			return;
		}

		DDesignEditorFactory.getInstance()
				.newPowerDomainsDiagramWithSelection(project, config,
						selectedPDs).openEditor();
	}
}
