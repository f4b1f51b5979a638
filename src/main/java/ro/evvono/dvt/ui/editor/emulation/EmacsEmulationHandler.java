/*
 * Chooses an emacs key scheme once, when the handler is built, and applies it on request. The
 * constructor tries the Emacs+ bundle first and then the emacs scheme that comes with
 * org.eclipse.ui, storing the matching bundle and scheme pair. Whether the handler is available
 * depends only on a bundle having been found, and deactivate does nothing.
 */
package ro.evvono.dvt.ui.editor.emulation;

/**
 * Activates emacs editor scheme from eclipse
 */
class EmacsEmulationHandler extends EditorEmulationHandler {

	private static final String EMACS_PLUS_BUNDLE_ID = "com.mulgasoft.emacsplus";
	private static final String EMACS_PLUS_SCHEME_ID = "com.mulgasoft.emacsplusConfiguration";

	private static final String EMACS_BUNDLE_ID = "org.eclipse.ui";
	private static final String EMACS_SCHEME_ID = "org.eclipse.ui.emacsAcceleratorConfiguration";

	private final String bundleID;
	private final String schemeID;

	public EmacsEmulationHandler() {

		// prefer Emacs+ when installed, otherwise fall back to the eclipse emacs scheme
		if (bundleExists(EMACS_PLUS_BUNDLE_ID)) {
			bundleID = EMACS_PLUS_BUNDLE_ID;
			schemeID = EMACS_PLUS_SCHEME_ID;
		} else if (bundleExists(EMACS_BUNDLE_ID)) {
			bundleID = EMACS_BUNDLE_ID;
			schemeID = EMACS_SCHEME_ID;
		} else {
			// With neither bundle present, both fields stay null, so isAvailable returns false and
			// activate does nothing.
			bundleID = null;
			schemeID = null;
		}
	}

	@Override
	public boolean isAvailable() {

		if (this.bundleID != null) {
			return true;
		}

		return false;
	}

	@Override
	public void activate() {

		if (this.schemeID != null) {
			activateScheme(this.schemeID);
		}
	}

	@Override
	public void deactivate() {
		// nothing
	}

}
