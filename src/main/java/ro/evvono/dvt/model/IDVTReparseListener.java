package ro.evvono.dvt.model;

import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * Listener which is notified when a file in the model is reparsed.
 * <p>
 * In any case, note that this listener <b>is woken up on background threads</b>... it isn't exactly wise to access SWT
 * widgets from it, Updating SWT gadgets directly is not acceptable; they should be synchronized to the UI thread via
 * the Display.sync and asyncExec APIs.
 * </p>
 * 
 */
public interface IDVTReparseListener {
	// changes values used for correct modyfing of Views
	public static final int NONE_CHANGED = 0;
	/**
	 * The change values are bit flags and can be OR-ed; for example 1 | 2 = 3 means both the AST
	 * and the errors changed.
	 */
	public static final int AST_CHANGED = 1;
	public static final int ERRORS_CHANGED = 2;
	public static final int WARNINGS_CHANGED = 4;
	public static final int ERRORS_GLOBAL = 8;
	public static final int WARNINGS_GLOBAL = 16;

	// reparse values (needed for error/warnings reporting)
	public static final int INCREMENTAL_BUILD = 0;
	/**
	 * Build type values are plain ordinals, not flags, and must not be combined.
	 */
	public static final int FULL_BUILD = 1;
	public static final int CLEAN_BUILD = 2;
	public static final int POST_FULL_BUILD = 3;

	/**
	 * Called when parsing was done.
	 * 
	 * @param changes
	 *            Reason for the reparse request, with one of the {@link IDVTReparseListener} flag values.
	 * @param buildType
	 *            Is building or not.
	 * @param resource
	 *            The file that issued this callback.
	 * @param errors
	 *            Current list of errors found while parsing.
	 * @param warnings
	 *            Current list of warnings found while parsing.
	 */
	public void reparsed(int changes, int buildType, IResource resource, List errors, List warnings, List Tasks);
}
