/*
 * Gives inspect-view contributors do-nothing defaults: no label provider, no comment, no
 * navigation and nothing selectable, so subclasses override only what they need. It also holds
 * comment-prefix constants per language and a helper that turns a diagram update event into view
 * input. The helper passes the event's go-to infos, project, context-line count and language to
 * the shared utility singleton.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.InspectViewGoToInfo;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.utils.StringMatcher;

public abstract class BaseInspectViewContributor implements IInspectViewContributor {

	protected static final String E_COMMENT_FORMAT = "//";
	protected static final String VHDL_COMMENT_FORMAT = "--";
	protected static final String VLOG_COMMENT_FORMAT = "//";
	protected static final String NEW_LINE = "\n";

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object element) {
		return null;
	}

	@Override
	public String getComment(Object element) {
		return null;
	}

	@Override
	public void gotoElement(IProject project, Object element) {
	}

	@Override
	public boolean isSelectable(Object something, Object userData, StringMatcher textFilter) {
		return false;
	}

	protected InspectViewInput getInspectFromDiagram(InspectViewUpdateEvent event) {
		List<InspectViewGoToInfo> infos = event.getInfos();
		return DVTInspectViewUtils.getInstance().processGoToInfos(infos, event.getProject(), event.getNofContextLine(),
				event.getLanguage(), true);
	}

}
