package ro.evvono.dvt.ui.preferences;

import org.eclipse.core.runtime.IStatus;

import ro.evvono.dvt.DVTPlugin;

/**
 * A changeable status for the validation of dialog and preference page fields: OK until set to an
 * error or an information, with the message to show.
 */
public class StatusInfo implements IStatus {

	private String fMessage;

	private int fSeverity;

	/**
	 * Creates an OK status.
	 */
	public StatusInfo() {
		this(OK, null);
	}

	public StatusInfo(int severity, String message) {
		fSeverity = severity;
		fMessage = message;
	}

	public void setOK() {
		fSeverity = OK;
		fMessage = null;
	}

	public void setError(String errorMessage) {
		fSeverity = ERROR;
		fMessage = errorMessage;
	}

	public void setInfo(String infoMessage) {
		fSeverity = INFO;
		fMessage = infoMessage;
	}

	public boolean isError() {
		return fSeverity == ERROR;
	}

	@Override
	public boolean isOK() {
		return fSeverity == OK;
	}

	@Override
	public boolean isMultiStatus() {
		return false;
	}

	@Override
	public IStatus[] getChildren() {
		return new IStatus[0];
	}

	@Override
	public int getCode() {
		// The severity doubles as the code; there is no separate code to set.
		return fSeverity;
	}

	@Override
	public Throwable getException() {
		return null;
	}

	@Override
	public String getMessage() {
		// Never returns null: an OK status reads as an empty message.
		return fMessage == null ? "" : fMessage; //$NON-NLS-1$
	}

	@Override
	public String getPlugin() {
		return DVTPlugin.PLUGIN_ID;
	}

	@Override
	public int getSeverity() {
		return fSeverity;
	}

	@Override
	public boolean matches(int severityMask) {
		// Severities are bit flags, so a mask like ERROR | WARNING matches either one. OK is 0 and
		// so never matches.
		return (fSeverity & severityMask) != 0;
	}
}
