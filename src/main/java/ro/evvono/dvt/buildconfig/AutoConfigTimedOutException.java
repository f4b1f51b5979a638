package ro.evvono.dvt.buildconfig;

import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Thrown when ordering the auto-config files runs out of time; it carries the files ordered so
 * far, which are used as they are.
 */
public class AutoConfigTimedOutException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient: a serialized and restored exception carries no partial result, and
	 * getPartialResult then returns null.
	 */
	private final transient List<IPath> fPartialResult;

	public AutoConfigTimedOutException(List<IPath> partialResult, String message) {
		super(message);
		fPartialResult = partialResult;
	}

	public List<IPath> getPartialResult() {
		return fPartialResult;
	}
}
