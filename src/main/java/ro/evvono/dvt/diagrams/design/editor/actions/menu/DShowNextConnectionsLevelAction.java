/*
 * Supplies the menu label and breadcrumb helper shared by the source and destination actions, on
 * top of the common run logic. createTopInstance keeps the current diagram's top path and named
 * element, with no breadcrumb segments or copy elements, for when no step up the breadcrumb
 * applies.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.List;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuActionCommon;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;

public abstract class DShowNextConnectionsLevelAction extends
		DShowNextConnectionsLevelActionCommon {

	protected DShowNextConnectionsLevelAction(DDiagram dDiagram,
			NLParameters.NLParametersFlag flag) {
		super(dDiagram, flag, getNameWithShortcut(flag));
	}

	/**
	 * SHOW_SOURCES gives the source title followed by a tab and "s+Left-Click"; any other flag
	 * gives the destination title and "d+Left-Click".
	 */
	private static String getNameWithShortcut(NLParameters.NLParametersFlag flag) {
		StringBuilder label = new StringBuilder();
		label.append(flag == NLParameters.NLParametersFlag.SHOW_SOURCES ? DMenuActionMessages.showPortSourceTitle
				: DMenuActionMessages.showPortDestinationTitle);
		label.append("\t").append(
				flag == NLParameters.NLParametersFlag.SHOW_SOURCES ? "s+Left-Click"
						: "d+Left-Click");
		return label.toString();
	}

	/**
	 * Returns the text of the first breadcrumb segment, or null when there are no segments;
	 * subclasses compare it with the top gate's text.
	 */
	protected String getTopDesignOfBreadcrumb() {
		List<BreadcrumbSegment> breadcrumbSegments = DiagramBreadcrumbUtils
				.getInstance().getBreadcrumbSegments();
		if (breadcrumbSegments == null || breadcrumbSegments.isEmpty()) {
			return null;
		}
		return breadcrumbSegments.get(0).toString();
	}

	@Override
	protected DMenuActionCommon.TopInstanceResult createTopInstance(
			DTopPathDiagram diagram) {
		return new DMenuActionCommon.TopInstanceResult(diagram.getTopPath(),
				diagram.getNamedElement(), null, null);
	}
}
