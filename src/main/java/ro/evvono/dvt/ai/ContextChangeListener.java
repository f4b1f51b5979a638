/*
 * Callback that gets a context clause's previous value and its new value.
 */
package ro.evvono.dvt.ai;

public interface ContextChangeListener<T> {
	public void contextChanged(T oldValue, T value);
}
