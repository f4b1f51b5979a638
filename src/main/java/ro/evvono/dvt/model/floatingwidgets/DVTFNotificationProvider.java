/*
 * Abstract base whose subclasses supply the model manager and language kind that dirty-file
 * notifications carry.
 */
package ro.evvono.dvt.model.floatingwidgets;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.DVTModelManager;

public abstract class DVTFNotificationProvider {
	protected abstract DVTModelManager getModelManager();

	protected abstract LanguageKind getLanguageKind();

}
