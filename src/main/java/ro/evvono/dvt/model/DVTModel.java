package ro.evvono.dvt.model;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The module model representing the Eclipse workspace.<br>
 * The model has a cache, where all modules and projects that where asked for are stored.
 */
public abstract class DVTModel extends DVTElement implements IDVTModel
{
	/**
	 * Both caches are created lazily and dropped together by cleanIDVTProject; the next lookup
	 * starts empty.
	 */
	private HashMap<IFile, IDVTFile> filesCache;
	private HashMap<IProject, IDVTProject> projectsCache;

	public DVTModel()
	{
		super();
	}

	@Override
	public IResource getResource()
	{
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * @return the modules cache
	 */
	private HashMap<IFile, IDVTFile> getModulesCache()
	{
		if (filesCache == null)
		{
			filesCache = new HashMap<IFile, IDVTFile>();
		}
		return filesCache;
	}

	/**
	 * @return the projects cache
	 */
	private HashMap<IProject, IDVTProject> getProjectsCache()
	{
		if (projectsCache == null)
		{
			projectsCache = new HashMap<IProject, IDVTProject>();
		}
		return projectsCache;
	}

	/**
	 * Synchronized so two threads asking for the same file get the same instance; a null file
	 * returns null and nothing is cached.
	 */
	@Override
	public synchronized IDVTFile getOrCreateIDVTFile(IFile file)
	{
		if (file != null)
		{
			HashMap<IFile, IDVTFile> cache = getModulesCache();
			if (cache.containsKey(file))
			{
				return cache.get(file);
			}

			IDVTFile newModule = createIDVTFile(file);
			cache.put(file, newModule);
			return newModule;
		}
		return null;
	}

	/**
	 * Lookup only: returns null for files never created through getOrCreateIDVTFile.
	 */
	@Override
	public synchronized IDVTFile getIDVTFile(IFile file)
	{
		if (file != null)
		{
			HashMap<IFile, IDVTFile> cache = getModulesCache();
			if (cache.containsKey(file))
			{
				return cache.get(file);
			}
		}
		return null;
	}

	/**
	 * Synchronized like the file lookups, so concurrent callers get the same project wrapper.
	 */
	@Override
	public synchronized IDVTProject getIDVTProject(IProject project)
	{
		if (project != null)
		{
			HashMap<IProject, IDVTProject> cache = getProjectsCache();
			if (cache.containsKey(project))
			{
				return cache.get(project);
			}

			IDVTProject newProject = createIDVTProject(project);
			cache.put(project, newProject);
			return newProject;
		}

		return null;
	}

	/**
	 * The project argument is ignored; every cached file and project is discarded.
	 */
	@Override
	public synchronized void cleanIDVTProject(IProject project)
	{
		filesCache = null; // FIXME: should only remove the files on this projects, currently we
		// clean all (so all other projects incremental reparsing won't be done)
		projectsCache = null; // FIXME: should only remove this project, currently we clean all (so
		// all other projects incremental reparsing won't be done)
	}

}
