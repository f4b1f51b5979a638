package ro.evvono.dvt.typeparametersinfo;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * This class creates a mapping between a language kind and the contributor
 * registered for it
 * 
 *
 */
public enum TypeParametersInfoContributor {
	INSTANCE;
	
	private TypeParametersInfoContributor() {
		
	}
	
	/**
	 * Contributor extension point's id
	 */
	private static final String DVT_TYPE_PARAMETER_EXTENSION_POINT_ID = "ro.evvono.dvt.typeParametersInfo";
	
	/**
	 * Contributor element's id
	 */
	private static final String DVT_TYPE_PARAMETER_CONTRIBUTOR_ELEMENT = "contributor";
	
	/**
	 * Map that contains the associations <Language kind, {@link ITypeParametersInfoContributor}>
	 */
	private final static Map<LanguageKind, ITypeParametersInfoContributor> contributors =
			new EnumMap<LanguageKind, ITypeParametersInfoContributor>(LanguageKind.class);
	
	/**
	 * Initialize the contributors
	 */
	static {
		// Runs once, when the enum class is first loaded; a missing registry or extension point
		// leaves the map empty and every lookup returns null.
		IExtensionRegistry reg = RegistryFactory.getRegistry();
		if(reg != null) {
			IExtensionPoint point = reg.getExtensionPoint(DVT_TYPE_PARAMETER_EXTENSION_POINT_ID);
			if(point != null) {
				//Get all Extensions
				for(IExtension extension : point.getExtensions()) {
					
					if(extension == null) {
						continue;
					}
					
					//Get each extension's configuration element
					for(IConfigurationElement element : extension.getConfigurationElements()) {
						if(element == null) {
							continue;
						}
						
						// A wrongly named element is only logged; the loop still tries to
						// instantiate its class below.
						if(!DVT_TYPE_PARAMETER_CONTRIBUTOR_ELEMENT.equals(element.getName())) {
							DVTLogger.INSTANCE.logError(new Exception("Invalid element: " + element + " for extension point: " + DVT_TYPE_PARAMETER_EXTENSION_POINT_ID));
						}
						
						try {
							// A class that does not implement the contributor interface throws
							// ClassCastException here, which is not caught and aborts class
							// initialization.
							Object obj = element.createExecutableExtension("class");
							// A later contributor for the same language kind replaces an earlier
							// one.
							contributors.put(((ITypeParametersInfoContributor) obj).getLanguageKind(), (ITypeParametersInfoContributor) obj);
						} catch (CoreException e) {
							DVTLogger.INSTANCE.logError(e);
							
						}
					}
				}
			}
		}
	}
	
	/**
	 * Get the contributor associated with the given language kind
	 * @param language
	 * @return the contributor, or null if none is registered
	 */
	public ITypeParametersInfoContributor get(LanguageKind language) {
		return contributors.get(language);
	}
	
}
