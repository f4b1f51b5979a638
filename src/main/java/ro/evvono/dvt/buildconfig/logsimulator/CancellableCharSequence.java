package ro.evvono.dvt.buildconfig.logsimulator;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class wraps an existing CharSequence instance, providing capability to cancel the execution of
 * some processing on this char sequence
 *
 */
public class CancellableCharSequence implements CharSequence {

	private CharSequence wrapped;
	private IProgressMonitor progressMonitor;

	/**
	 * Exception thrown when the CharSequence is cancelled
	 *
	 */
	public static class CharSequenceCancelledException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Wraps the given <code>wrapped</code> char sequence and takes the <code>progressMonitor</code> parameter as a
	 * mean to see if the progress is cancelled or not
	 *
	 * @param wrapped
	 *            the {@link CharSequence} to safely wrap
	 * @param progressMonitor
	 *            the <code>IProgressMonitor</code> relative to the current operation running; it is tested when trying
	 *            to {@link #length()}, {@link #charAt(int)} and {@link #subSequence(int, int)} methods and, if cancelled
	 *            it throws a {@linkplain CharSequenceCancelledException}
	 */
	public CancellableCharSequence(CharSequence wrapped, IProgressMonitor progressMonitor) {
		this.wrapped = wrapped;
		this.progressMonitor = progressMonitor;
	}

	@Override
	public int length() {
		// A null monitor is treated the same as a cancelled one, so a wrapper built without a
		// monitor fails on first access instead of running unchecked.
		if (progressMonitor == null || progressMonitor.isCanceled()) {
			throw new CharSequenceCancelledException();
		} else {
			// A null wrapped sequence reports length -1 rather than 0.
			return wrapped == null ? -1 : wrapped.length();
		}
	}

	@Override
	public char charAt(int index) {
		// The monitor is polled on every character read, so a regex engine scanning this sequence
		// stops soon after cancellation.
		if (progressMonitor == null || progressMonitor.isCanceled()) {
			throw new CharSequenceCancelledException();
		} else {
			// With no wrapped sequence every index yields the NUL character and no bounds check is
			// made.
			return wrapped == null ? '\0' : wrapped.charAt(index);
		}
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		if (progressMonitor == null || progressMonitor.isCanceled()) {
			throw new CharSequenceCancelledException();
		} else {
			// The returned subsequence is not wrapped again, so reads on it no longer check the
			// monitor.
			return wrapped == null ? null : wrapped.subSequence(start, end);
		}
	}
}
