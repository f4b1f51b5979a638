/*
 * Calls stateChanged on each listener taken from its construction arguments, in list order.
 * Arguments of any other type leave the list null, so notifyListeners does nothing; a listener
 * that throws stops the rest.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import java.util.List;

import ro.evvono.dvt.ui.views.lazy.tree.IDVTLazyViewListener;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeNotifyListenersCmdArgs;

public class LazyTreeNotifyListenersCmd extends LazyTreeCmd {

	private List<IDVTLazyViewListener> updateListeners;

	public LazyTreeNotifyListenersCmd(LazyTreeCmdArgs args) {
		super(args);
	}

	@Override
	protected void initArguments(LazyTreeCmdArgs args) {
		if (!(args instanceof LazyTreeNotifyListenersCmdArgs)) {
			return;
		}

		updateListeners = ((LazyTreeNotifyListenersCmdArgs) args).getUpdateListeners();
	}

	public void notifyListeners() {
		if (updateListeners == null) {
			return;
		}
		for (IDVTLazyViewListener listener : updateListeners) {
			listener.stateChanged();
		}
	}
}
