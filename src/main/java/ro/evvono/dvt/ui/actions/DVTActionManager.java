/*
 * Keeps a static registry that maps an action id to a list of object action delegates, and fans
 * each action callback out to the delegates registered under that action's id. Until
 * setActionDelegate has stored something for an id, the other methods return false, do nothing, or
 * return an empty list for it. isActionEnabled asks the delegates in registration order to update
 * the shared action and stops at the first one that leaves it enabled.
 */
package ro.evvono.dvt.ui.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class DVTActionManager {
	/**
	 * Filled only by setActionDelegate, and nothing in this class removes entries; one list per
	 * id, kept in registration order.
	 */
	private static HashMap<String, ArrayList<IObjectActionDelegate>> fActionDelegates = new HashMap<String, ArrayList<IObjectActionDelegate>>();

	public static void setActionDelegate(String id, IObjectActionDelegate delegate) {
		ArrayList<IObjectActionDelegate> delegates = null;
		// Creates the list on the first registration for an id; later calls append, and the same
		// delegate registered twice is stored twice.
		if (!fActionDelegates.containsKey(id)) {
			fActionDelegates.put(id, new ArrayList<IObjectActionDelegate>());
		}
		delegates = fActionDelegates.get(id);
		delegates.add(delegate);
	}

	/*
	 * return true if any of its delegates enables the action in selectionChanged
	 */
	public static boolean isActionEnabled(IAction action, ISelection selection) {
		ArrayList<IObjectActionDelegate> delegates = fActionDelegates.get(action.getId());
		if (delegates == null) {
			return false;
		}
		for (IObjectActionDelegate delegate : delegates) {
			// Each delegate writes its verdict into the shared action, so when the loop returns
			// false the action's enabled state is whatever the last delegate set.
			delegate.selectionChanged(action, selection);
			if (action.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	public static void runAction(IAction action) {
		ArrayList<IObjectActionDelegate> delegates = fActionDelegates.get(action.getId());
		if (delegates == null) {
			return;
		}
		for (IObjectActionDelegate delegate : delegates) {
			// The enabled flag is read again before each delegate, so one that disables the action
			// during its run stops the delegates after it.
			if (action.isEnabled()) {
				delegate.run(action);
			}
		}
	}

	public static void setActivePart(IAction action, IWorkbenchPart targetPart) {
		ArrayList<IObjectActionDelegate> delegates = fActionDelegates.get(action.getId());
		if (delegates == null) {
			return;
		}
		for (IObjectActionDelegate delegate : delegates) {
			delegate.setActivePart(action, targetPart);
		}
	}

	public static List<IObjectActionDelegate> getDelegates(String id) {
		// For a known id this returns the registry's own list, so changes to it change dispatch;
		// an unknown id gets a new empty list.
		return fActionDelegates.containsKey(id) ? fActionDelegates.get(id) : new ArrayList<IObjectActionDelegate>(0);
	}

	public static void init() {
	}
}
