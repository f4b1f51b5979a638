/*
 * Collects the files under a text search scope into sets of parser paths grouped by project. Each
 * accessible scope root is walked with this object as proxy visitor, and every in-scope file's
 * parser path is added under its project. The map is built on first use by getFilesMap or
 * getProjects.
 */
package ro.evvono.dvt.ui.search;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.search.core.text.TextSearchScope;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Resource visitor that filters resources based on a scope and stores them in a map, grouped by project
 * 
 * 
 */
public class FilesAndProjectsOfScopeCalculator implements IResourceProxyVisitor {

	private final TextSearchScope fScope;
	private Map<IProject, Set<ParserPath>> fFilesMap;

	public FilesAndProjectsOfScopeCalculator(TextSearchScope scope) {
		fScope = scope;
	}

	public FilesAndProjectsOfScopeCalculator() {
		this(null);
	}

	@Override
	public boolean visit(IResourceProxy proxy) {

		// The verdict is also the return value, so the walk does not descend into containers
		// outside the scope.
		boolean isInScope = fScope.contains(proxy);

		if (isInScope && proxy.getType() == IResource.FILE) {

			IResource file = proxy.requestResource();
			if (!(file instanceof IFile)) {
				return true;
			}

			ParserPath parserPath = DVTFileUtils.getInstance().resource2parser(file);
			IProject project = file.getProject();

			// A project's set is created on its first file; being a set, repeated parser paths are
			// kept once.
			Set<ParserPath> parserPaths = fFilesMap.get(project);
			if (parserPaths == null) {
				parserPaths = new HashSet<>();

				fFilesMap.put(project, parserPaths);
			}

			parserPaths.add(parserPath);
		}

		return isInScope;
	}

	public void process() throws CoreException {

		// Reset before the scope check, so a null scope leaves an empty map rather than null.
		fFilesMap = new HashMap<>();
		if (fScope == null) {
			return;
		}
		IResource[] roots = fScope.getRoots();
		for (int i = 0; i < roots.length; i++) {
			IResource resource = roots[i];
			if (resource.isAccessible()) {
				// IResource.NONE means default proxy visiting; inaccessible roots are skipped.
				resource.accept(this, IResource.NONE);
			}
		}
	}

	/**
	 * @return the map built based on scope. First time builds it, afterwards is a simple getter
	 */
	public Map<IProject, Set<ParserPath>> getFilesMap() {
		// If process fails, the error is logged and the map it had started filling is returned.
		if (fFilesMap == null) {
			try {
				process();
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return fFilesMap;
	}

	public Set<IProject> getProjects() {
		if (fFilesMap == null) {
			try {
				process();
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return fFilesMap.keySet();
	}
}
