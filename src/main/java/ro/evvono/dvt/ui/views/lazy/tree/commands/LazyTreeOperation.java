/*
 * Maps each tree operation to the command class that carries it out, and builds instances of that
 * class by reflection. A caller picks a constant and calls one of the two factory methods with an
 * arguments object, and optionally a state label. The factory looks up the matching declared
 * constructor of the mapped class, makes it accessible and invokes it.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import java.lang.reflect.Constructor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeStateLabel;

public enum LazyTreeOperation {
	
	SET_STATE(LazyTreeSetStateCmd.class), 
	SLIDE(LazyTreeSlideCmd.class), 
	RECOMPUTE(LazyTreeRecomputeCmd.class), 
	REDRAW(LazyTreeRedrawCmd.class), 
	DECORATE(LazyTreeDecorateCmd.class), 
	RESET_MODEL(LazyTreeResetModelCmd.class), 
	RESET_SOFT(LazyTreeResetSoftCmd.class), 
	RESET_HARD(LazyTreeResetHardCmd.class), 
	SET_SELECTION(LazyTreeSetSelectionCmd.class), 
	SET_MULTIPLE_SELECTION(LazyTreeSetMultipleSelectionCmd.class), 
	COMPUTE_TREE_SIZE(LazyTreeComputeTreeSizeCmd.class), 
	SET_CUSTOM_EXPAND(LazyTreeSetCustomExpandStateCmd.class), 
	NOTIFY_LISTENERS(LazyTreeNotifyListenersCmd.class);

	private Class<? extends LazyTreeCmd> commandClass;

	LazyTreeOperation(Class<? extends LazyTreeCmd> commandClass) {
		this.commandClass = commandClass;
	}

	/**
	 * Uses the (label, args) constructor. If the class has no such constructor, or construction
	 * throws, the exception is logged and null is returned, so callers must handle a null command.
	 */
	public LazyTreeCmd makeCommandWithLabel(LazyTreeStateLabel label, LazyTreeCmdArgs args) {
		try {
			Class<?> clazz = commandClass;
			Constructor<?> ctor = clazz.getDeclaredConstructor(new Class[] { LazyTreeStateLabel.class, LazyTreeCmdArgs.class });
			ctor.setAccessible(true);
			LazyTreeCmd newInstance = (LazyTreeCmd) ctor.newInstance(label, args);
			return newInstance;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Works like makeCommandWithLabel but uses the single (args) constructor. Failures are logged
	 * in the same way and give null.
	 */
	public LazyTreeCmd makeCommand(LazyTreeCmdArgs args) {
		try {
			Class<?> clazz = commandClass;
			Constructor<?> ctor = clazz.getDeclaredConstructor(new Class[] { LazyTreeCmdArgs.class });
			ctor.setAccessible(true);
			LazyTreeCmd newInstance = (LazyTreeCmd) ctor.newInstance(args);
			return newInstance;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
}
