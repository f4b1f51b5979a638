package ro.evvono.dvt.diagrams.exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This exception encapsulates multiple exceptions.
 *
 *
 */
public class DAggregateException extends RuntimeException {

	private static final long serialVersionUID = 831722180742631251L;
	/**
	 * Collected throwables are kept in insertion order; getExceptions returns this live list, so
	 * callers can add to or clear it.
	 */
	private final List<Throwable> throwableList = new ArrayList<Throwable>();

	/**
	 * Constructor
	 */
	public DAggregateException(String text) {
		super(text);
	}

	/**
	 * Add throwable to this exception
	 * 				
	 * @param t
	 * 			Throwable
	 */
	public void addException(Throwable t) {
		throwableList.add(t);
	}

	/**
	 * Returns the list of exceptions
	 *
	 * @return throwableList
	 */
	public List<Throwable> getExceptions() {
		return throwableList;
	}

}
