package ro.evvono.dvt.ui.search;

public interface ISearchConstantsBase {

	/**
	 * Lookup kinds are exclusive values 0 to 4, not bit flags, so they cannot be combined.
	 */
	int UNKNOWN = -1;

	int DECLARATIONS = 0;

	int REFERENCES = 1;

	/** Flag which excludes references in comments */
	int NOT_IN_COMMENT = 2;

	/** Flag which is used to instruct the find-all-occurrences call to include references in comments */
	int ALL_OCCURRENCES = 3;
	/**
	 * flag set when occurrence are being searched only in previously compiled classes
	 */
	int ONLY_COMPILED = 4;

}
