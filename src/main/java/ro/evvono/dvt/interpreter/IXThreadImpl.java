/*
 * Hooks that a thread implementation may override to follow a thread's life cycle and its method,
 * frame and block scope entries and exits. Every hook has a default that does nothing or returns
 * null or false, so an implementation overrides only the events it needs. The preEnd variants
 * exist alongside the end hooks for method and frame, giving a separate notification before the
 * end.
 */
package ro.evvono.dvt.interpreter;

public interface IXThreadImpl {

	/**
	 * isStart tells whether the thread is being attached at start; the default ignores both
	 * arguments.
	 */
	public default void setXThread(XThread xThread, boolean isStart) {
	};

	public default XThread getXThread() {
		return null;
	};

	public default void preStartEval() {
	};

	public default void localTerminate() {
	};

	public default String getStackPeekString() {
		return null;
	}

	public default void startMethod(XEvalScope scope) {
	}

	public default void endMethod(XEvalScope scope) {
	}

	public default void startFrame(XEvalScope scope) {
	};

	public default void endFrame(XEvalScope scope) {
	};

	public default void startBlock(XEvalScope scope) {
	};

	public default void endBlock(XEvalScope scope) {
	};

	public default boolean isTerminated() {
		return false;
	}

	public default void preEndMethod(XEvalScope scope) {
	}

	public default void preEndFrame(XEvalScope scope) {
	}

}
