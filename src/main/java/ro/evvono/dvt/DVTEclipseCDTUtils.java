/*
 * Renames a project's .cproject file to .cproject.bkp when the project has neither C/C++ nature
 * that LanguageKind names. backupDotCProjectFiles schedules a user-visible background job that
 * walks all workspace projects and, for each accessible one without those natures, renames the
 * file directly on the file system, outside the workspace resource tree. backupDotCProjectFile
 * does the same move through workspace resources: it deletes an existing backup, refreshes the
 * source and moves it with local history kept. In the job, the first CoreException or IOException
 * is logged and stops the loop, so later projects are skipped, yet the job still reports OK.
 */
package ro.evvono.dvt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.startup.core.DVTLogger;

public enum DVTEclipseCDTUtils {
	/**
	 * The single enum constant makes the utility a singleton.
	 */
	INSTANCE;
	
	public static final String DOT_C_PROJECT_FILE = ".cproject";
	public static final String DOT_C_PROJECT_FILE_BACKUP = ".cproject.bkp";
	
	protected void backupDotCProjectFiles() {		
		final Job backupDotCProjectJob = new Job("Backup .cproject files") {
		    @Override
			protected IStatus run(final IProgressMonitor monitor) {
		        try {
		        	final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		        	if (projects == null) {
		        		return Status.OK_STATUS;
		        	}
		        	
		        	//for each project (that has no C/C++ nature)...
		            for (final IProject project : projects) {
		        		// A project that is closed or missing gets false here and is therefore
		        		// skipped, not backed up.
		        		if (checkNoCPPProjectNature(project)) {
		                    // if the project does not have a C/C++ nature, makes a backup
		                    // of the `.cproject` file
		                    backupDotCProjectFromFileSystem(project);
		        		}
		            }
		        }
		        catch (CoreException | IOException e) {
		            DVTLogger.INSTANCE.logError(e);
		        }

		        return Status.OK_STATUS;
		    }
		};
	
		backupDotCProjectJob.setUser(true);
		backupDotCProjectJob.schedule();
	}
	
	/**
	 * Returns true only for an accessible project that has neither CPP.NATURE_ID nor
	 * CPP_EXT.NATURE_ID; hasNature can throw CoreException, which the calling job logs.
	 */
	public boolean checkNoCPPProjectNature(final IProject project) throws CoreException {
		if (!project.isAccessible()) {
			return false;
		}
		if (project.hasNature(LanguageKind.CPP.NATURE_ID)
			|| project.hasNature(LanguageKind.CPP_EXT.NATURE_ID)) {

			return false;

		}

		return true;
	}
	
	private void backupDotCProjectFromFileSystem(final IProject project) throws IOException {

		final IPath projectPath = project.getLocation();
		// The project location can be null when the platform cannot determine it; such projects
		// are silently skipped.
		if (projectPath == null) {
			return;
		}
		
		final File cProjectFile = projectPath.append(DOT_C_PROJECT_FILE).toFile();
		if ((cProjectFile == null) || !cProjectFile.exists()) {
			return;
		}

		final File cProjectFileBackup = projectPath.append(DOT_C_PROJECT_FILE_BACKUP).toFile();
		// REPLACE_EXISTING overwrites any earlier backup, and because this is a move the original
		// .cproject no longer exists afterwards.
		Files.move(cProjectFile.toPath(), cProjectFileBackup.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
		
	public void backupDotCProjectFile(final IProject project, final IProgressMonitor monitor)
			throws CoreException {
		final IFile cProjectFile = project.getFile(DOT_C_PROJECT_FILE);
		if (!cProjectFile.exists()) {
			return;
		}
		
		// A relative path given to IResource.move is resolved against the resource's parent, so
		// the backup lands next to the original in the project root.
		final IPath cProjectFileBackupPath = Path.fromOSString(DOT_C_PROJECT_FILE_BACKUP); 
		if (cProjectFileBackupPath == null) {
			return;
		}
		
		final IFile cProjectBackupFile = project.getFile(DOT_C_PROJECT_FILE_BACKUP);
		// The move fails when the destination already exists, so an old backup is deleted first.
		if (cProjectBackupFile.exists()) {
			cProjectBackupFile.delete(true, monitor);
		}
	
		// Refreshing first lets a file changed outside the workspace be moved without an
		// out-of-sync failure, since the move is not forced.
		cProjectFile.refreshLocal(IResource.DEPTH_ZERO, monitor);
		cProjectFile.move(cProjectFileBackupPath, IResource.KEEP_HISTORY, monitor);
	}
	

}
