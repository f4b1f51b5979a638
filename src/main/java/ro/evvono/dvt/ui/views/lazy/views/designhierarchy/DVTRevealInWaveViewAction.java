/*
 * Menu action labeled Reveal that asks the wave viewer to show the design-hierarchy instance
 * selected in one view together with a signal selected in the ports view. Both selections are
 * captured at construction, so the action works on the state at the time it was created. run
 * converts the tree path to an element path, takes the name of the first named element among the
 * selected wrappers, and passes both to the wave view factory.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

public class DVTRevealInWaveViewAction extends Action {

    private ISelection portsViewISelection;
    private TreePath dhSelection;

    public DVTRevealInWaveViewAction(TreePath dhSelection,ISelection portsViewISelection) {
        super("Reveal");
        this.portsViewISelection = portsViewISelection;
        this.dhSelection = dhSelection;
    }

    @Override
    public void run() {
        // Nothing happens when the ports selection is not structured or when the hierarchy path
        // yields no element path.
        if(!(portsViewISelection instanceof IStructuredSelection))
            return;

        ElementPath dhSelectionElementPath = TreePathUtils.getElementPathFromTreePath(dhSelection);

        if(dhSelectionElementPath==null)
            return;

        String signalsName = null;
        Iterator<IStructuredSelection> iterator = ((IStructuredSelection)portsViewISelection).iterator();

        // The reveal call is made only for a non-empty selection. If no selected item is a named
        // element, signalsName stays null and is passed as null.
        if(iterator!=null && iterator.hasNext()){
            while(iterator.hasNext()){
                Object selection = ((Iterator)iterator).next();

                if(!(selection instanceof IDVTElementWrapper))
                    continue;

                Object rfElement = ((IDVTElementWrapper)selection).getRfElement();
                if(rfElement instanceof IRfNamedElement){
                    signalsName = ((IRfNamedElement)rfElement).getName();
                    // Only the first named element counts; later selected items are ignored.
                    break;
                }
            }
            DVTWaveViewIDEFactory.getInstance().revealInDVTWaveView(dhSelectionElementPath, signalsName);
        }
    }
}
