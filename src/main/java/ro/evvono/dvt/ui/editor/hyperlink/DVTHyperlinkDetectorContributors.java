/*
 * A singleton that, on first use, creates the class named by each element registered at the
 * contributor extension point. It keeps only the objects that implement
 * IHyperlinkDetectorContributor and later lets each one add links to a shared list.
 */
package ro.evvono.dvt.ui.editor.hyperlink;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum DVTHyperlinkDetectorContributors {

	INSTANCE;

	private static final String EXTENSION_POINT_ID = "ro.evvono.dvt.hyperlinkDetectorContributors";

	/**
	 * Kept in the order the registry returns the elements, and that order is the order
	 * contributors run.
	 */
	private final List<IHyperlinkDetectorContributor> contributors = new LinkedList<>();

	private DVTHyperlinkDetectorContributors() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry
				.getConfigurationElementsFor(EXTENSION_POINT_ID);

		for (IConfigurationElement element : elements) {
			Object contributor = null;
			// A failed creation is logged and skipped; an object of any other type is silently
			// ignored.
			try {
				contributor = element.createExecutableExtension("class");

				if (contributor != null
						&& contributor instanceof IHyperlinkDetectorContributor) {
					contributors.add((IHyperlinkDetectorContributor) contributor);
				}
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	/**
	 * A null list is replaced by a local one, so contributors still run but their additions do not
	 * reach the caller. Each contributor's exception is logged so the rest still run.
	 */
	public void insertHyperlinks(List<IDVTHyperlink> hyperlinks,
			IHyperlinkContext context) {
		if (hyperlinks == null) {
			hyperlinks = new ArrayList<IDVTHyperlink>();
		}

		for (IHyperlinkDetectorContributor contributor : contributors) {
			try {
				contributor.insertHyperlinks(hyperlinks, context);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

}
