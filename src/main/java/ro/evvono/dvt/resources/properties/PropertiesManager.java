/*
 * A static front end over LazyPersistentPropertiesManager.INSTANCE that records imported files as
 * string properties and as parser-to-resource mappings; getSessionProperty returns the stored
 * string or null.
 */
package ro.evvono.dvt.resources.properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

public class PropertiesManager {

	/**
	 * Marks the file and each ancestor up to the first one already marked, then maps the parser
	 * path to the file's project-relative path. Example: importing a/b/c.sv when a is already
	 * marked marks c.sv and b, then stops. Files whose last segment starts with __vlog__ are
	 * skipped.
	 */
	public static void addImportedFile(ParserPath parserPath, String propertyValue){
		if(propertyValue == null){
			return;
		}
		IPath resourcePath = Path.fromOSString(parserPath.path);
		if (resourcePath.lastSegment().startsWith("__vlog__")) {
		    return;
		}
		IProject project = RfMixedLangManager.getInstance().getProject();
		if (project == null) {
			return;
		}
		IFile resource = project.getFile(resourcePath);
		addSessionProperty(resource, PropertyTypes.QN_IMPORTED_FILE, propertyValue);
		
		IResource parent = resource;
		while ((parent = parent.getParent()) != null) {
			if (PropertiesManager.getSessionProperty(parent, PropertyTypes.QN_IMPORTED_FILE) != null) {
				break;
			}
			PropertiesManager.addSessionProperty(parent, PropertyTypes.QN_IMPORTED_FILE, propertyValue);
		}
		
		PropertiesManager.addParser2ResourceMapProperty(project, parserPath.path, resource.getProjectRelativePath().toOSString());
	}
	
	
	public static void addSessionProperty(IResource resource, String qName, String value){
		LazyPersistentPropertiesManager.INSTANCE.addSessionProperty(resource, qName, value);
	}
	
	public static void addParser2ResourceMapProperty(IProject project, String parserPath, String resourcePath) {
		LazyPersistentPropertiesManager.INSTANCE.addParser2ResourceMapProperty(project, parserPath, resourcePath);
	}
	
	public static String getSessionProperty(IResource resource, String qName){
		LazyPersistentPropertiesManager.IPropertyValue result = LazyPersistentPropertiesManager.INSTANCE.getProperty(resource, new LazyPersistentPropertiesManager.PropertyKind(qName));
		if (result == null) {
			return null;
		}
		return result.value();
	}
	
	
}
