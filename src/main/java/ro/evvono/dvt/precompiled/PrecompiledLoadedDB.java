/*
 * Pairs a library's reflection content with its load statistics. Both are held by reference and
 * can be replaced later through the setters.
 */
package ro.evvono.dvt.precompiled;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

/**
 * Used to wrap data read from a precompiled library DB file 
 */
public class PrecompiledLoadedDB {

	private IRfSingleLangProject libraryContent;
	private PrecompiledDbStats stats;

	/**
	 * Neither argument is checked, so either may be stored as null.
	 */
	public PrecompiledLoadedDB(IRfSingleLangProject libraryContent, PrecompiledDbStats stats) {
		this.libraryContent = libraryContent;
		this.stats = stats;
	}

	public IRfSingleLangProject getLibraryContent() {
		return libraryContent;
	}
	
	public void setLibraryContent(IRfSingleLangProject libraryContent) {
		this.libraryContent = libraryContent;
	}

	public PrecompiledDbStats getStats() {
		return stats;
	}
	
	public void setStats(PrecompiledDbStats stats) {
		this.stats = stats;
	}

}
