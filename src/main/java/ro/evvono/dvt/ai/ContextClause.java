package ro.evvono.dvt.ai;

/**
 * Represents an interface allowing registering listeners and updating values over a context change
 */
public interface ContextClause<T> {
	/** Adds a {@link ContextChangeListener} supporting type T */
	public void addContextChangeListener(ContextChangeListener<T> contextChangeListener);
	
	/** Updates the value of the context clause */
	public void updateValue(T value);
	
	/** Retrieves the current value of the context clause */
	public T getValue();

	/** Removes a {@link ContextChangeListener} supporting type T */
	public void removeContextChangeListener(ContextChangeListener<T> contextChangeListener);
}
