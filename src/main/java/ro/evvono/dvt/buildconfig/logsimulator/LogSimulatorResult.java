package ro.evvono.dvt.buildconfig.logsimulator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Collects one content buffer and one source file per extracted invocation, plus errors and an
 * overall status. The two lists always grow together in createInvocation, so index i refers to the
 * same invocation in both.
 */
public class LogSimulatorResult {
	/**
	 * Describes the status types this result can have.
	 *
	 */
	public enum Status {
		/** empty contents, it usually means everything worked fine, but the regexps were not matched */
		EMPTY,
		/** everything went fine */
		OK,
		/** something went wrong */
		ERROR,
		/**
		 * the operation was cancelled.
		 * <p>
		 * Cancellation due to timeout is marked with {@link #TIMEOUT} instead
		 */
		CANCELED,

		/**
		 * the operation was cancelled because the timeout expired
		 */
		TIMEOUT;
	}

	private static final String NEWLINE = System.lineSeparator();
	/** Constant status marking the operation result as canceled. */
	public static final LogSimulatorResult CANCELED = new LogSimulatorResult(Status.CANCELED);
	/** Constant status marking the operation as empty. */
	public static final LogSimulatorResult EMPTY = new LogSimulatorResult(Status.EMPTY);

	private Status fStatus;
	private List<StringBuffer> fContentInvocations;
	private List<IPath> fFileInvocations;
	private List<String> fErrors;
	private int fIndexCurrentInvocation;

	private LogSimulatorResult(Status status) {
		fStatus = status;
	}

	public LogSimulatorResult() {
		fStatus = Status.EMPTY;
		fContentInvocations = new ArrayList<StringBuffer>();
		fFileInvocations = new ArrayList<IPath>();
		// -1 means no invocation yet, so append and appendHeader do nothing until createInvocation
		// is called.
		fIndexCurrentInvocation = -1;
		fErrors = new ArrayList<String>();
	}

	public Status getStatus() {
		return fStatus;
	}

	public void setStatus(Status fStatus) {
		this.fStatus = fStatus;
	}

	/**
	 * Append additional information to a valid invocation
	 * <p>
	 * Nothing will be appended if:
	 * <ul>
	 * <li><code>indexInvocation &lt; 0</code>, we are trying to append header before having a valid invocation</li>
	 * <li><code>indexInvocation &gt;= size(invocations)</code>, the index of the invocation is not lower than the
	 * number of invocations for the current log file</li>
	 * <li><code>header = null</code>, the header to be append is marked as empty</li>
	 * </ul>
	 * @param indexInvocation
	 * @param header
	 */
	public void appendHeader(int indexInvocation, String header) {
		if (indexInvocation < 0 || indexInvocation >= fContentInvocations.size() || header == null) {
			return;
		}
		// Inserts at position 0, so the header is placed before the content rather than after it.
		fContentInvocations.get(indexInvocation).insert(0, header);
	}

	/**
	 * Append additional information to the last created invocation
	 * @param header
	 */
	public void appendHeader(String header) {
		appendHeader(fIndexCurrentInvocation, header);
	}

	public void append(int indexInvocation, String data) {
		if (indexInvocation < 0 || indexInvocation >= fContentInvocations.size() || data == null) {
			return;
		}
		// Each append ends with a line separator, so successive arguments land on separate lines.
		fContentInvocations.get(indexInvocation).append(data).append(NEWLINE);
	}

	/**
	 * Append additional information to the last created invocation
	 * @param data
	 */
	public void append(String data) {
		append(fIndexCurrentInvocation, data);
	}

	public void addError(String error) {
		if (error == null) {
			return;
		}
		fErrors.add(error);
	}

	/**
	 * No bounds check, unlike getFile; an invalid index throws.
	 */
	public StringBuffer getContent(int indexInvocation) {
		return fContentInvocations.get(indexInvocation);
	}

	public IPath getFile(int indexInvocation) {
		if (indexInvocation < 0 || indexInvocation >= fFileInvocations.size()) {
			return null;
		}
		return fFileInvocations.get(indexInvocation);
	}

	public void setContent(int i, StringBuffer newContent) {
		fContentInvocations.set(i, newContent);
	}

	public void resolveStatus() {
		// Cancellation is final. TIMEOUT is not protected and is recomputed like any other status.
		if (fStatus == LogSimulatorResult.Status.CANCELED) {
			return;
		}
		// Errors win over content: any error yields ERROR even when invocations were extracted.
		if (hasErrors()) {
			fStatus = Status.ERROR;
			return;
		}
		boolean allContentIsEmpty = true;
		// Zero invocations also counts as all empty and yields EMPTY.
		for (StringBuffer content : fContentInvocations) {
			if (content.length() != 0) {
				allContentIsEmpty = false;
				break;
			}
		}
		if (allContentIsEmpty) {
			fStatus = Status.EMPTY;
		} else {
			fStatus = Status.OK;
		}
	}

	public List<String> getErrors() {
		return fErrors;
	}

	public boolean hasErrors() {
		return !fErrors.isEmpty();
	}

	public void createInvocation(IPath file) {
		fIndexCurrentInvocation++;
		fFileInvocations.add(file);
		fContentInvocations.add(new StringBuffer());
	}

	public int getNoInvocations() {
		// Stays equal to the list sizes because the index grows only in createInvocation.
		return fIndexCurrentInvocation + 1;
	}

	public String getEntireContent(){
		StringBuilder allContent = new StringBuilder();
		fContentInvocations.forEach(x -> allContent.append(x).append(NEWLINE));
		return allContent.toString();
	}
}
