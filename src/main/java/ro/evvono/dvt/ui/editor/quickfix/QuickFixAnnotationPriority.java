package ro.evvono.dvt.ui.editor.quickfix;

/**
 * The priority of the quick fix annotation
 */
public enum QuickFixAnnotationPriority {
	/**
	 * Constants listed in declaration order; their ordinal follows that order.
	 */
	CURSOR, LINE, WAIVER_AT_CURSOR, WAIVER_AT_LINE
}
