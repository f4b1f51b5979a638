/*
 * Runs a show-sources or show-destinations step. It copies the current top-path diagram's config,
 * rebuilds a reduced model around the elements in validElements and opens a new action diagram on
 * that model. Subclasses fill validElements and may set changeTop before run is called. The flag
 * is passed to the model copy and also picks the action kind stored in the new config.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DMenuActionCommon;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;

public abstract class DShowNextConnectionsLevelActionCommon extends
		DMenuAction {

	protected Set<NLAbstractBase> validElements;

	private NLParameters.NLParametersFlag flag;
	boolean changeTop;

	public DShowNextConnectionsLevelActionCommon(DDiagram dDiagram,
			NLParameters.NLParametersFlag flag, String text) {
		super(dDiagram, text);
		this.flag = flag;
		validElements = new HashSet<NLAbstractBase>();
	}

	@Override
	public void run() {
		DTopPathDiagram diagram = (DTopPathDiagram) getDiagram();
		NLConfig newConfig = new NLConfig(diagram.getConfig());
		// The new top instance is the top gate of the model copied for the selected elements; the
		// original config is left as it was.
		newConfig.setTopInstance(NLUtils.copyModelForSelection(validElements,
				newConfig, flag).getTopGate());
		DMenuActionCommon.TopInstanceResult topUpdateResult = null;

		// When changeTop is set, the breadcrumb is walked up from the new top. If changeTop is
		// false, or that walk returns null, the subclass's createTopInstance supplies the path and
		// element instead.
		if (changeTop) {
			topUpdateResult = getBreadcrumbUpwardsOf(newConfig.getTopInstance());
		}

		if (topUpdateResult == null) {
			topUpdateResult = createTopInstance(diagram);
		}

		newConfig
				.setActionKind(flag == NLParameters.NLParametersFlag.SHOW_SOURCES ? DMenuActionKind.SHOW_SOURCES
						: DMenuActionKind.SHOW_DESTINATIONS);

		newConfig.setBreadcrumbInput(new BreadcrumbInput(diagram.getProject(),
				topUpdateResult.getBreadcrumbSegments(),
				(DiagramBreadcrumbUtils.getInstance())
						.getBreadcrumbSerializer()));

		openEditor(DDesignEditorFactory.getInstance().newActionDiagram(
				getDepth(diagram), topUpdateResult.getNamedElement(),
				newConfig, topUpdateResult.getInstancePath(),
				topUpdateResult.getCopyElements()));
	}

	protected abstract DMenuActionCommon.TopInstanceResult createTopInstance(
			DTopPathDiagram diagram);
}
