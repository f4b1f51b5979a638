/*
 * Design elements that also act as elaboration designs, exposing an expression, whether instances
 * exist and whether they are loop generates; port and parameter lookups default to null.
 */
package ro.evvono.dvt.model.reflection;

import java.util.List;

import ro.evvono.dvt.elaboration.model.IELDesign;

public interface IRfBlockElement extends IRfDesignElement, IELDesign {
	public final static String GENERATE_BLOCK_UNIQUE_TAG = "@g:";
	String getExpression();
	boolean hasInstances();
	boolean isLoopGenerate();

	default IRfPortElement getPortWithPrefix(String prefix, int maxLen) {
		return null;
	}

	default IRfNamedElement getParameterWithPrefix(String prefix, int maxLen) {
		return null;
	}

	default List<? extends IRfPortElement> getLocalPorts() {
		return null;
	}

	default List<? extends IRfPortElement> getPortsWithPrefix(String prefix, int maxLen) {
		return null;
	}

	default boolean isElseGenerate() {
		return false;
	};

	default boolean isCaseOthersGenerate() {
		return false;
	};

	/**
	 * -1 by default, meaning no generate construct index.
	 */
	default int getGenerateConstructIndex() {
		return -1;
	}

	default IRfDesignElement getEntity() {
		return null;
	}

}
