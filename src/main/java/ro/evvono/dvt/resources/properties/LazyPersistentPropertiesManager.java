/*
 * Keeps string-valued properties for each project's resources in memory and saves them lazily to
 * one serialized file per project. The enum singleton caches one ProjectProperties per project; it
 * is read from disk on first access, or started empty if reading fails. Each write sets a save
 * deadline five seconds ahead, and a one-second timer saves each project whose deadline has
 * passed, so a burst of writes becomes one file write. A two-way parser-path/resource-path mapping
 * is kept under the project's own path key, can be walked with a visitor, and loses entries for
 * missing files on save.
 */
package ro.evvono.dvt.resources.properties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public enum LazyPersistentPropertiesManager {

	INSTANCE;
	
	private static final String LAZY_PERSISTENT_PROPERTIES = "lazy_persistent_properties";
	
	/**
	 * The timer saves only once this delay has passed since the last change and checks once per
	 * SAVE_INTERVAL_MS, so a save lands about 5 to 6 seconds after the last change.
	 */
	private static final long SAVE_DELAY_MS = 5 * 1000;
	private static final long SAVE_INTERVAL_MS = 1 * 1000;
	
	private interface IProperty extends Serializable { String value(); }
	
	public interface IPropertyKind extends IProperty  { }
	public interface IPropertyValue extends IProperty { }
	
	/**
	 * Hashing and equality use toString, which puts the subclass label before the value. A new key
	 * therefore finds a stored or deserialized one of the same label and value, while
	 * ResourcePathProperty("a") and ParserPathProperty("a") stay separate keys.
	 */
	private abstract static class Property implements IProperty {

        private static final long serialVersionUID = 21115L;
        
		private String fValue;
		
		public Property(String value) {
			fValue = value;
		}
		
		@Override
        public String value() {
			return fValue;
		}
		
		@Override
        public abstract String toString();
		
		@Override
        public int hashCode() {
			return toString().hashCode();
		}
		
		@Override
        public boolean equals(Object obj) {
			if (!(obj instanceof IProperty)) {
				return false;
			}
			return toString().equals(obj.toString());
		}
		
	}
	
	public static class PropertyKind extends Property implements IPropertyKind {

        private static final long serialVersionUID = 21115L;

		public PropertyKind(String value) {
			super(value);
		}
		
		@Override
        public String toString() {
			return new StringBuilder()
				.append("property kind: ")
				.append(value())
				.toString();
		}
		
	}
	
	/**
	 * Serves as both key and value, because the mapping stores resource-to-parser and
	 * parser-to-resource entries in one map.
	 */
	public static class ResourcePathProperty extends Property implements IPropertyKind, IPropertyValue {

        private static final long serialVersionUID = 21115L;

		public ResourcePathProperty(String value) {
			super(value);
		}
		
		@Override
        public String toString() {
			return new StringBuilder()
				.append("resource path: ")
				.append(value())
				.toString();
		}
		
	}
	
	public static class ParserPathProperty extends Property implements IPropertyKind, IPropertyValue {

        private static final long serialVersionUID = 21115L;

		public ParserPathProperty(String value) {
			super(value);
		}
		
		@Override
        public String toString() {
			return new StringBuilder()
				.append("parser path: ")
				.append(value())
				.toString();
		}
		
	}
	
	public static class PropertyValue extends Property implements IPropertyValue {

        private static final long serialVersionUID = 21115L;

		public PropertyValue(String value) {
			super(value);
		}
		
		@Override
        public String toString() {
			return new StringBuilder()
				.append("property value: ")
				.append(value())
				.toString();
		}
		
	}
	
	/**
	 * Properties are keyed first by a project-relative OS path string and then by kind; this whole
	 * object is what gets serialized.
	 */
	private static class ProjectProperties implements Serializable {
		
        private static final long serialVersionUID = 21115L;
        
		private Map<String, Map<IPropertyKind, IPropertyValue>> fPropertiesByResourcePath;
		/**
		 * Holds the save deadline in milliseconds, and 0 means no save is pending. Because the
		 * field is transient it is 0 after loading, so a loaded project is not written until it
		 * changes.
		 */
		private transient long nextSave;
		
		public ProjectProperties() {
			fPropertiesByResourcePath = new LinkedHashMap<String, Map<IPropertyKind, IPropertyValue>>();
		}
		
		private IPropertyValue getProperty(String projectRelativePath, IPropertyKind qName) {
			if (qName == null) {
				return null;
			}
			Map<IPropertyKind, IPropertyValue> resourceProperties = fPropertiesByResourcePath.get(projectRelativePath);
			if (resourceProperties == null) {
				return null;
			}
			IPropertyValue property = resourceProperties.get(qName);
			return property;
		}
		
		private Map<IPropertyKind, IPropertyValue> getProperties(String projectRelativePath) {
			return fPropertiesByResourcePath.get(projectRelativePath);
		}
		
		/**
		 * A null value removes the kind. The per-path map is created even then, and a save is
		 * scheduled for any non-null kind.
		 */
		private void putProperty(String projectRelativePath, IPropertyKind qName, IPropertyValue value) {
			if (qName == null) {
				return;
			}
			Map<IPropertyKind, IPropertyValue> resourceProperties = fPropertiesByResourcePath.get(projectRelativePath);
			if (resourceProperties == null) {
				resourceProperties = new LinkedHashMap<IPropertyKind, IPropertyValue>();
				fPropertiesByResourcePath.put(projectRelativePath, resourceProperties);
			}
			if (value == null) {
				resourceProperties.remove(qName);
			}
			else {
				resourceProperties.put(qName, value);
			}
			scheduleSave();
		}
		
		private void scheduleSave() {
			nextSave = System.currentTimeMillis() + SAVE_DELAY_MS;
		}
		
		/**
		 * Before writing, drops mapping entries whose resource file no longer exists, except in
		 * batch mode; for a parser-path key the resource path is its value. If the project's
		 * mapping entry is absent, nothing is written. A ConcurrentModificationException only
		 * reschedules the save, and other failures are logged.
		 */
		private synchronized void save(IProject project) {
			ObjectOutputStream oos = null;
			try {
				Map<IPropertyKind, IPropertyValue> map = getProperties(project.getProjectRelativePath().toOSString());
				if (map == null) {
					return;
				}
				for (Iterator<IPropertyKind> it = map.keySet().iterator(); it.hasNext(); ) {
					IPropertyKind key = it.next();
					String resourcePath = null;
					if (key instanceof ResourcePathProperty) {
						resourcePath = key.value();
					}
					else if (key instanceof ParserPathProperty) {
						resourcePath = map.get(key).value();
					}
					else {
						continue;
					}
					if (BuildConfigManager.isBatchMode() || project.getFile(resourcePath).exists()) {
						continue;
					}
					it.remove();
				}
				String location = BuildConfigManager.getModelPersistenceLocation(project, LAZY_PERSISTENT_PROPERTIES, false, BuildConfigManagerCommon.PersistenceModeWrapper.regular());
				if (location == null) {
					return;
				}
				oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(location)));
				oos.writeObject(this);
			} catch (ConcurrentModificationException e) { 
				scheduleSave();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			} finally {
				DVTUtilsCommon.INSTANCE.closeClosable(oos);
			}
		}
		
		/**
		 * For each old/new pair, moves the old path's properties to the new path, then re-points
		 * any parser mapping. Example: with src/a.sv mapped to parser /x/a.sv and a rename to
		 * lib/a.sv, /x/a.sv now maps to lib/a.sv, lib/a.sv maps back to it, and the src/a.sv key
		 * is removed.
		 */
		private void updateProjectResourcePathMapping(IProject project, Map<IResource, IResource> resourcePathChanges) {
			if (resourcePathChanges.isEmpty()) {
				return;
			}
			Map<IPropertyKind, IPropertyValue> map = fPropertiesByResourcePath.get("");
			if (map == null) {
				map = new LinkedHashMap<IPropertyKind, IPropertyValue>();
			}
			
			for (Map.Entry<IResource, IResource> entry : resourcePathChanges.entrySet()) {
				IResource oldResource = entry.getKey();
				ResourcePathProperty oldResourceRelativePath = new ResourcePathProperty(oldResource.getProjectRelativePath().toOSString());
				IResource newResource = entry.getValue();
				ResourcePathProperty newResourceRelativePath = new ResourcePathProperty(newResource.getProjectRelativePath().toOSString());
				Map<IPropertyKind, IPropertyValue> oldvalue = fPropertiesByResourcePath.remove(oldResourceRelativePath.value());
				if (oldvalue != null) fPropertiesByResourcePath.put(newResourceRelativePath.value(), oldvalue);
				IPropertyValue parserPath = map.get(oldResourceRelativePath);
				if (!(parserPath instanceof ParserPathProperty)) {
					continue;
				}
				
				map.put((ParserPathProperty) parserPath, newResourceRelativePath);
				map.put(newResourceRelativePath, parserPath);
				// When the old and new paths are the same, skipping the removal keeps the entry
				// just written.
				if (!newResourceRelativePath.equals(oldResourceRelativePath)) {
					map.remove(oldResourceRelativePath);
				}
				
			}
			scheduleSave();
		}
	
		/**
		 * Both directions are stored, so the visitor sees each mapping twice. It is called before
		 * the existence check, so it also sees entries for missing resources, which are then
		 * removed unless in batch mode; its return value is ignored.
		 */
		private void accept(IProject project, IPathMappingVisitor visitor) {
			Map<IPropertyKind, IPropertyValue> map = fPropertiesByResourcePath.get("");
			if (map == null) {
				return;
			}

			for (Iterator<IPropertyKind> it = map.keySet().iterator(); it.hasNext(); ) {
				IPropertyKind key = it.next();
				String resourcePath = null;
				String fileSystemPath = null;
				if (key instanceof ResourcePathProperty) {
					resourcePath = key.value();
					fileSystemPath = map.get(key).value();
				}
				else if (key instanceof ParserPathProperty) {
					resourcePath = map.get(key).value();
					fileSystemPath = key.value();
				}
				else {
					continue;
				}
				if (visitor != null) {
					visitor.visit(fileSystemPath, resourcePath);
				}
				if (BuildConfigManager.isBatchMode() || project.getFile(resourcePath).exists()) {
					continue;
				}
				it.remove();
			}
		}
	}
	
	public interface IPathMappingVisitor {
		public String visit(String fileSystemPath, String resourcePath); 
	}
	
	private Timer fTimer;
	private TimerTask fTTimerTask;
	private Map<IProject, ProjectProperties> fPropertiesByProject; 
	
	LazyPersistentPropertiesManager() {
		fTimer = new Timer();
		// Does nothing in batch mode; inaccessible projects are dropped from the cache without
		// being saved.
		fTTimerTask = new TimerTask() {
			@Override
            public void run() {
				if (BuildConfigManager.isBatchMode()) {
					return;
				}
				for (Iterator<IProject> it = fPropertiesByProject.keySet().iterator(); it.hasNext(); ) {
					IProject project = it.next();
					if (!project.isAccessible()) {
						it.remove();
						continue;
					}
					ProjectProperties projectProperties = fPropertiesByProject.get(project);
					if (projectProperties.nextSave == 0) {
						continue;
					}
					if (projectProperties.nextSave >= System.currentTimeMillis()) {
						continue;
					}
					// The deadline is cleared before the save, so a change made during the save
					// sets a new deadline instead of being lost.
					projectProperties.nextSave = 0;
					projectProperties.save(project);
				}
			}
		};
		fTimer.schedule(fTTimerTask, SAVE_INTERVAL_MS, SAVE_INTERVAL_MS);
		fPropertiesByProject = new ConcurrentHashMap<IProject, ProjectProperties>();
	} 
	
    /**
     * The next access reads the file again, and changes not yet saved are discarded.
     */
    public synchronized void reload(IProject project) {
		fPropertiesByProject.remove(project);
	}
	
    /**
     * The empty map under the project path is needed because save writes nothing when that map is
     * absent; this way the next timer run overwrites the file with the empty state.
     */
    public void removeProperties(IProject project) {
        try {
            ProjectProperties properties = new ProjectProperties();
            properties.fPropertiesByResourcePath.put(project.getProjectRelativePath().toOSString(), new LinkedHashMap<IPropertyKind, IPropertyValue>());
            properties.scheduleSave();
            fPropertiesByProject.put(project, properties);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
	/**
	 * Any read failure, such as a missing file or data that no longer deserializes, yields an
	 * empty ProjectProperties, which is cached like a loaded one.
	 */
	private ProjectProperties getProjectProperties(IProject project) {
		if (fPropertiesByProject.get(project) == null) {
			ProjectProperties properties = null;
			ObjectInputStream ois = null;
			try {
				String location = BuildConfigManager.getModelPersistenceLocation(project, LAZY_PERSISTENT_PROPERTIES, true, BuildConfigManagerCommon.PersistenceModeWrapper.regular());
				ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(location)));
				properties = (ProjectProperties) ois.readObject();
			} catch (Exception e) {
				properties = new ProjectProperties();
			}
			finally {
				DVTUtilsCommon.INSTANCE.closeClosable(ois);
			}
			fPropertiesByProject.put(project, properties);
		}
		return fPropertiesByProject.get(project);
	}

	public boolean isRestored(IProject project){
	    if(fPropertiesByProject.get(project) != null){
	        return true;
	    }
	    else{
	        return false;
	    }
	}
	
	/**
	 * Keeps the mapping one-to-one: stale entries of the other side are removed before both
	 * directions are written. Example: with a.sv mapped to P1, mapping P2 to a.sv removes P1's
	 * entry, then stores P2→a.sv and a.sv→P2. Entries are stored under the project resource.
	 */
	protected synchronized void addParser2ResourceMapProperty(IProject project, String parserPath, String resourcePath) {
		if (parserPath == null || resourcePath == null) {
			return;
		}
		ResourcePathProperty resourcePropertyPath = new ResourcePathProperty(resourcePath);
		ParserPathProperty parserPropertyPath = new ParserPathProperty(parserPath);
		
		IPropertyValue oldParser = getProperty(project, resourcePropertyPath);
		if(oldParser != null){
			addProperty(project, new ParserPathProperty(oldParser.value()), null);
		}
		IPropertyValue oldResource = getProperty(project, parserPropertyPath);
		if (oldResource != null) {
			addProperty(project, new ResourcePathProperty(oldResource.value()), null);
		}
			
		addProperty(project, parserPropertyPath, resourcePropertyPath);
		addProperty(project, resourcePropertyPath, parserPropertyPath);
	}

	protected synchronized void addSessionProperty(IResource resource, String propertyKind, String propertyValue) {
		addProperty(resource, new PropertyKind(propertyKind), new PropertyValue(propertyValue));
	}
	
	/**
	 * For paths whose first segment is "DVT Auto-Linked", it tries the path as given first. If
	 * that finds nothing, it tries the resource's file-system location made relative to the
	 * project location.
	 */
	public synchronized IPropertyValue getProperty(IResource resource, IPropertyKind qName) {
		if (resource == null ||
			qName == null || qName.value() == null) {
			return null;
		}
		IProject project = resource.getProject();
		if (project == null) {
			return null;
		}
		
		ProjectProperties projectProperties = getProjectProperties(project);
		IPath projectRelativePath = resource.getProjectRelativePath();
		if ("DVT Auto-Linked".equals(projectRelativePath.segment(0))) {
			IPropertyValue result = projectProperties.getProperty(projectRelativePath.toOSString(), qName);
			if (result != null) {
				return result;
			}
			IPath location = resource.getLocation();
			if (location == null) {
				return null;
			}
			projectRelativePath = location.makeRelativeTo(project.getLocation());
			if (projectRelativePath == null) {
				return null;
			}
		}
		return projectProperties.getProperty(projectRelativePath.toOSString(), qName);
	}
	
	/**
	 * Clears the mapping and writes the file at once, without waiting for the timer.
	 */
	public synchronized void cleanForDebug(IProject project){
		Map<IPropertyKind,IPropertyValue> map =  getProjectProperties(project).getProperties(project.getProjectRelativePath().toOSString());
		if(map == null)
			return;
		map.clear();
		getProjectProperties(project).save(project);
	}
    
	/**
	 * A value holding a null string also becomes null, so putProperty removes the kind.
	 */
	private void addProperty(IResource resource, IPropertyKind qName, IPropertyValue value) {
		if (resource == null
				|| resource.getProject() == null) {
			return;
		}
		if (value == null || value.value() == null) {
			value = null;
		}
		getProjectProperties(resource.getProject()).putProperty(resource.getProjectRelativePath().toOSString(), qName, value);
	}
	
	public void updateProjectResourcePathMapping(IProject project, Map<IResource, IResource> resourcePathChanges) {
		ProjectProperties pp = getProjectProperties(project);
		if (pp == null) {
			return;
		}
		pp.updateProjectResourcePathMapping(project, resourcePathChanges);
	}
	
	/**
	 * With a null visitor nothing runs, so no pruning happens either.
	 */
	public void accept(IProject project, IPathMappingVisitor visitor) {
		if (visitor == null) {
			return;
		}
		ProjectProperties pp = getProjectProperties(project);
		if (pp == null) {
			return;
		}
		pp.accept(project, visitor);
	}
	
}
