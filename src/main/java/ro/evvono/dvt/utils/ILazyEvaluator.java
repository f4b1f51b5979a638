package ro.evvono.dvt.utils;

/**
 * Interface that promises to evaluate an object only when it is requested.
 * 
 */
public interface ILazyEvaluator<T> {
	/**
	 * Computes the value when called. Nothing here requires the result to be cached.
	 */
	public T evaluate();
}
