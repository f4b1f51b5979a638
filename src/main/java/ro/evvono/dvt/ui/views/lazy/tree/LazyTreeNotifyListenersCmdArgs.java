/*
 * Command arguments that carry the list of IDVTLazyViewListener objects to notify; the constructor
 * stores the list reference as given and the getter returns that same reference.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.List;

import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeCmdArgs;

public class LazyTreeNotifyListenersCmdArgs extends LazyTreeCmdArgs {

    private List<IDVTLazyViewListener> updateListeners;

    public LazyTreeNotifyListenersCmdArgs(List<IDVTLazyViewListener> updateListeners) {
        this.updateListeners = updateListeners;
    }
    
    public List<IDVTLazyViewListener> getUpdateListeners() {
        return updateListeners;
    }

}
