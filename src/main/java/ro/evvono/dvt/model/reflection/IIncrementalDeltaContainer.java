/*
 * Declares a container that reports the delta files of parser paths and logs its own state, with a
 * bit-flag enum that selects what gets logged.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Set;

public interface IIncrementalDeltaContainer {
	Set<DeltaFileWrapper> getDeltaFilesParserPath(boolean includeHeaderClosure);
	/**
	 * A logging utility to be used by classes implementing {@link IIncrementalDeltaContainer}
	 * interface.
	 * 
	 * @param logOption
	 * 		The kind about what to log.
	 * 
	 * @return
	 * 		The <code>String</code>.
	 */
	public String logDelta(LogOption logOption);
	/**
	 * Major selector inside <code>IncrementalDeltaContainer.logDelta(LogOption)</code>.
	 */
	public enum LogOption {
		BEFORE_INCREMENTAL_NAMED_ELEMENTS(1),
		AFTER_INCREMENTAL_NAMED_ELEMENTS(2),
		REMOVED_NAMED_ELEMENTS(4),
		ADDED_NAME_ELEMENTS(8),
		CHANGED_TYPE_NAMES(16),
		ADDED_IMPORT_INFOS(32),
		CHANGED_IMPORT_PACKAGE_NAMES(64),
		PARSER_PATHS(128),
		CLASSES_WITH_CHANGED_PARENT(256),
		FIRST_LEVEL_ELEMENTS(512),
		DELTA(1024),
		CURRENT_FILES_SCOPE(2048),
		CHANGED_MACROS(4096),
		/**
		 * Long.MAX_VALUE sets every bit except the sign bit, so hasOption returns true for each
		 * other constant.
		 */
		ALL(Long.MAX_VALUE);
		private long value;
		private LogOption(long value) { 
			this.value = value; 
		}
		private long getValue() { 
			return value; 
		}
		/**
		 * ORs the flag into this constant's own value and returns the same constant, so the change
		 * persists for every later use; e.g. DELTA.include(PARSER_PATHS) leaves DELTA at 1152.
		 */
		public LogOption include(LogOption option) {
		    this.value = this.value | option.getValue();
		    return this;
		}
		public LogOption exclude(LogOption option) {
		    this.value = this.value & ~option.getValue();
		    return this;
		}
		public boolean hasOption(LogOption option) {
		    if ((this.value & option.getValue()) != 0) {
		        return true;
		    }
		    return false;
		}
	}
}
