package ro.evvono.dvt.ui.editor.spelling;

/**
 * The characters that have to be escaped in HTML text, and their entities (same index).
 */
public interface IHtmlTagConstants {

	/**
	 * The entry at each index escapes to the code at the same index of HTML_ENTITY_CODES. Keep
	 * both arrays in step.
	 */
	char[] HTML_ENTITY_CHARACTERS = { '<', '>', '&', '"', '\'' };

	String[] HTML_ENTITY_CODES = { "&lt;", "&gt;", "&amp;", "&quot;", "&#39;" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
}
