package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BCToolTipProvider;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTDHLabelProvider;

/**
 * A class for showing the tooltip of the design hierarchy breadcrumb. It shows the full name of 
 * the selected element, and if available it also shows the power domain name.
 *
 */
public class DHBCToolTipProvider extends BCToolTipProvider {
	/** The breadcrumb viewer */
	private DHBreadcrumbViewer breadcrumbViewer;

	/**
	 * Constructor.
	 * 
	 * @param viewer The breadcrumb viewer for which this class provides the tooltip.
	 */
	public DHBCToolTipProvider(DHBreadcrumbViewer viewer) {
		breadcrumbViewer = viewer;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.breadcrumb.BCToolTipProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object bcElement) {
		try {
			if (!(bcElement instanceof ElementPath)) {
				return "";
			}
			ElementPath bcPath = (ElementPath) bcElement;
			if (ElementPath.$ROOT_NAME_PATH.equals(bcPath)) {
				return "";
			}
			// Empty paths, the root, and paths with no tree path get no tooltip.
			if (bcPath.isEmpty()) {
				return "";
			}
			TreePath elemInTooltip = TreePathUtils.computeTreePathFromBreadrumbElementPath(bcPath.toElaborationForm(), breadcrumbViewer.getEditor().getProject());
			if (elemInTooltip == null) {
				return "";
			}
			DVTDHLabelProvider dhLabelProvider = new DVTDHLabelProvider();
			// A trailing space is added after the label before the text goes to splitLine.
			String text = dhLabelProvider.getText(elemInTooltip) + " ";

			DVTPFInfo pdInfo = DHBreadcrumbUtils.getPFInfo(breadcrumbViewer, bcPath); 
			if (pdInfo == null) {
				return splitLine(text);
			}
			String powerDomainName = pdInfo.getPowerDomainName();
			// When a power domain is known, its name is put in front, as in "[PD : name] label ".
			return splitLine("[PD : " + powerDomainName + "] " + text);
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return "";
		}
	}
}
