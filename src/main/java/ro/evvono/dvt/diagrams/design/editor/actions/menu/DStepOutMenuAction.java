/*
 * Moves a top-path diagram one level up its breadcrumb. The entry shows only when the breadcrumb
 * has more than one segment. run asks getBreadcrumbUpwardsOf for the level above the current top
 * instance. It then reopens the same kind of diagram (flow, schematic or block) on that result,
 * with a copied config and the breadcrumb from the result.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.List;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DBlockDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DMenuActionCommon;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;

public class DStepOutMenuAction extends DMenuAction {

	protected DStepOutMenuAction(DDiagram dDiagram) {
		super(dDiagram, DMenuActionMessages.stepOutTitle);
	}

	@Override
	public boolean isVisible() {

		List<BreadcrumbSegment> breadcrumbSegments = getBreadcrumbSegments();
		// A single segment means there is no level above to step out to.
		if (breadcrumbSegments != null && breadcrumbSegments.size() > 1) {
			return true;
		} else
			return false;
	}

	@Override
	public void run() {

		DDiagram diagram = getDiagram();
		// Only the top instance is read here; the new editor gets a copy of this config with its
		// own breadcrumb input.
		NLConfig oldConfig = ((DTopPathDiagram) diagram).getConfig();

		DMenuActionCommon.TopInstanceResult result = getBreadcrumbUpwardsOf(oldConfig
				.getTopInstance());

		if (result == null) {
			return;
		}

		NLConfig newConfig = new NLConfig(oldConfig);
		newConfig.setBreadcrumbInput(new BreadcrumbInput(diagram.getProject(),
				result.getBreadcrumbSegments(),
				(DiagramBreadcrumbUtils.getInstance()).getBreadcrumbSerializer()));

		// Diagram kinds other than flow, schematic or block leave the factory null, and that null
		// is what reaches openEditor.
		DDesignEditorFactory editorFactory = null;
		if (diagram instanceof DFlowDiagram) {
			editorFactory = DDesignEditorFactory.getInstance()
					.newFlowDiagram(result.getNamedElement(), newConfig,
							result.getInstancePath());
		} else if (diagram instanceof DSchematicDiagram) {
			editorFactory = DDesignEditorFactory.getInstance()
					.newSchematicDiagram(1, result.getNamedElement(),
							newConfig, result.getInstancePath());
		} else if (diagram instanceof DBlockDiagram) {
			editorFactory = DDesignEditorFactory.getInstance()
					.newBlockDiagram(result.getNamedElement(), newConfig,
							result.getInstancePath());
		}

		openEditor(editorFactory);
	}

}
