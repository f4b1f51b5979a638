/*
 * Installs a node action as the global Open handler of a Common Navigator view and adds the same
 * action to the context menu's open group. init keeps the site only when the viewer site is a
 * workbench site. fillActionBars and updateActionBars both rebuild and re-register the action, so
 * it follows the node selected at the last update. fillContextMenu appends whichever action was
 * built most recently.
 */
package ro.evvono.dvt.ui.views.projectexplorer;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonMenuConstants;
import org.eclipse.ui.navigator.ICommonViewerSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * This class will create and add navigator contributions
 */
public class PEActionProvider extends CommonActionProvider {
    private PENodeAction nodeAction;
    private ICommonViewerWorkbenchSite site;
    private IActionBars actionBars;

    @Override
    public void init(ICommonActionExtensionSite anActionSite) {
        ICommonViewerSite viewSite = anActionSite.getViewSite();
        if (viewSite instanceof ICommonViewerWorkbenchSite) {
            this.site = (ICommonViewerWorkbenchSite) viewSite;
        }
    }

    @Override
    public void fillActionBars(IActionBars actionBars) {
        this.actionBars = actionBars;
        createAndInstallAction();
        super.fillActionBars(actionBars);
    }

    @Override
    public void updateActionBars() {
        createAndInstallAction();
        super.updateActionBars();
    }

    /**
     * A new action is built on each call because PENodeAction reads the selection only in its
     * constructor. actionBars must already have been stored by fillActionBars.
     */
    private void createAndInstallAction() {
        if (site == null) {
            return;
        }

        nodeAction = new PENodeAction(site.getSite());

        actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN, nodeAction);
    }

    @Override
    public void fillContextMenu(IMenuManager menu) {
        menu.appendToGroup(ICommonMenuConstants.GROUP_OPEN, nodeAction);
    }
}
