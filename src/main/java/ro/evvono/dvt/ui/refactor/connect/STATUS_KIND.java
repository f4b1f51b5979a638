/*
 * Status kinds whose toString yields the message text, which is empty for EMPTY_STATUS.
 */
package ro.evvono.dvt.ui.refactor.connect;

public enum STATUS_KIND {
	
	COMPUTING_STOP("Computing changes has been stopped"),
	
	EMPTY_STATUS(""),
	;
	
	
	String string;
	
	private STATUS_KIND(String string) {
		this.string = string;
	}
	
	@Override
	public String toString() {
		return string;
	}
}
