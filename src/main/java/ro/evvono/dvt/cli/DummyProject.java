package ro.evvono.dvt.cli;

import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class is a dummy project implementation replacing basic implementation
 * by offering a one and only "Dummy project" with a location pointing to user dir.
 */
@SuppressWarnings("restriction")
public final class DummyProject extends Project {
	
	private static final String DUMMY_PROJECT_NAME = "Dummy project";

	/**
	 * Factory method. 
	 * @param path
	 * @param ws
	 */
	public static DummyProject create(IPath path, IWorkspace ws) {
		// Returns a new instance on each call; no instance is shared or cached here.
		DummyProject p = new DummyProject(path, ws);
		return p;
	}
	
	/**
	 * Constructor. 
	 * @param path
	 * @param ws
	 */
	private DummyProject(IPath path, IWorkspace ws) {
		// The cast requires ws to be the internal Workspace class; any other IWorkspace
		// implementation throws ClassCastException.
		super(path, (Workspace) ws);
	}

	@Override
	public String getName() {
		return DUMMY_PROJECT_NAME;
	}

	@Override
	public IFile getFile(IPath path) {
		// Delegates to the String overload with the OS form of the path, so both overloads resolve
		// a file the same way.
		return getFile(path.toOSString());
	}
	
	/**
	 * always return true (even if it is not an accurate result)
	 */
	@Override
	public boolean exists() {
		return true;
	}

	/**
	 * Return System.getProperty("user.dir"): in this way we can "create" files
	 * that point to user dir using 
	 * <code> getFile(Path.fromOSString("module1/compile.f")).getLocation()</code>
	 */
	@Override
	public IPath getLocation() {
		// Read on every call, so a later change of user.dir is picked up.
		return new Path(System.getProperty("user.dir"));
	}
	
	/**
	 * return an empty description (we don't have one)
	 */
	@Override
	public ProjectDescription internalGetDescription() {
		// A fresh description is built on each call, so changes made to a returned one are not
		// kept.
		return new ProjectDescription();
	}

	@Override
	public IProject getProject() {
		// This project is its own project, as for any IProject.
		return this;
	}

	@Override
	public IPath getRawLocation() {
		// Same value as getLocation: the raw and resolved locations are both user.dir.
		return new Path(System.getProperty("user.dir"));
	}
	/**
	 * always return true
	 */
	@Override
	public boolean isAccessible() {
		return true;
	}
}
