/*
 * Instantiates, once when the class is initialized, the class named by each element contributed to
 * the extension point and keeps the instances in a static list. The lookup methods then filter
 * that list by language kind, by id, or by both. Elements with an unexpected name are logged as
 * errors but are still instantiated. Elements whose creation throws CoreException are logged and
 * left out, so the list holds only the contributors that were created, in registry order.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Utility for retrieving xcontributors registered to the
 * <code>ro.evvono.dvt.XContributor</code> extension point, each declared by an
 * <code>XContributor</code> element with a <code>class</code> attribute.
 */
public class XContributors {

	public static final String DVT_X_EXTENSION_POINT_ID = "ro.evvono.dvt.XContributor";
	public static final String DVT_X_CONTRIBUTOR_ELEMENT = "XContributor";

	// Contributors
	private static List<IXContributor> fContributors = new ArrayList<IXContributor>();
	
	static {
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(DVT_X_EXTENSION_POINT_ID);

		IConfigurationElement elements[], element;

		for (IExtension extension : extensionPoint.getExtensions()) {
			elements = extension.getConfigurationElements();
			for (int j = 0; j < elements.length; ++j) {
				element = elements[j];
				if (!DVT_X_CONTRIBUTOR_ELEMENT.equals(element.getName()))
					DVTLogger.INSTANCE.logError(new Exception("Invalid element: " + element + " for extension point: " + DVT_X_EXTENSION_POINT_ID)); 
				
				try {
					// createExecutableExtension builds an instance of the class named by the class
					// attribute, and the result is cast to IXContributor.
					fContributors.add((IXContributor) element.createExecutableExtension("class"));
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
	}
	
	/**
	 * Returns the first contributor, in list order, whose language kind is the same instance as
	 * languageKind and whose id equals id. It returns null when either argument is null or nothing
	 * matches. The cast to T is unchecked, so the caller's expected subtype decides the result
	 * type.
	 */
	public static <T extends IXContributor> T getContributor(LanguageKind languageKind, String id) {
		
		if(languageKind == null || id == null) {
			return null;
		}

		if (fContributors == null)
			return null;

		for (IXContributor contr : fContributors)
			if (contr.getLanguageKind() == languageKind && id.equals(contr.getID()))
				return (T) contr;

		return null;
	}

	/**
	 * All registered XContributors for given id.
	 */
	public static List<IXContributor> getAnyXContributor(String ID) {

		// Matching ignores language kind, so contributors of several languages that share one id
		// are all returned. Null input gives an empty list, not null.
		if (ID == null) {
			return Collections.emptyList();
		}

		if (fContributors == null) {
			return Collections.emptyList();
		}

		List<IXContributor> contrList = new ArrayList<IXContributor>();
		for (IXContributor contr : fContributors) {
			if (ID.equals(contr.getID())) {
				contrList.add(contr);
			}
		}
		return contrList;
	}
	
	/**
	 * Return all contributors for given language.
	 */
	public static List<IXContributor> getContributors(LanguageKind languageKind) {

		// Unlike getAnyXContributor, a null language yields null rather than an empty list, so
		// callers must check for it.
		if (languageKind == null) {
			return null;
		}

		if (fContributors == null) {
			return null;
		}

		List<IXContributor> contrList = new ArrayList<IXContributor>();
		for (IXContributor contr : fContributors) {
			if (contr.getLanguageKind() == languageKind) {
				contrList.add(contr);
			}
		}
		return contrList;
	}
}
