package ro.evvono.dvt.ui.editor.textchanges;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.FileModificationValidationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * 
 * Class which validates that files can be modified (needed before editing them).
 */
public class DVTFileModificationValidator {
	
	/**
	 * Fixes the file modification validator permissions for the given files and asks the workspace
	 * (with prompting) to validate the edit of the read-only ones.
	 * @param filesAboutToChange
	 */
	private static boolean internalValidateEdit(IProgressMonitor monitor, final IFile[] filesAboutToChange) {
		
		// The callback asks the workspace, with a prompt, to validate only the files that are
		// still read-only; the boolean it returns is treated by the caller as "user declined".
		return DVTFileUtils.getInstance().fixFileModificationValidatorPermissions(filesAboutToChange, new Callable<IStatus>() {
			
			@Override
			public IStatus call() {
				// Writable files are filtered out so the prompt lists only files that need
				// checking out.
				List<IFile> onlyreadonly = Arrays.asList(filesAboutToChange).stream().filter(x -> x.isReadOnly()).collect(Collectors.toList());
				
				return ResourcesPlugin.getWorkspace().validateEdit(onlyreadonly.toArray(new IFile[onlyreadonly.size()]), FileModificationValidationContext.VALIDATE_PROMPT);
			}
			
		},false, monitor);
	}
	
	private static boolean allWritable(final IFile[] filesAboutToChange) {
		for (IFile file : filesAboutToChange) {
			if(file.isReadOnly()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Validates modifications over the provided list of files.
	 * 			
	 * @param filesAboutToChange array of files
	 * @throws CoreException - if file cannot be validated
	 */
	public static void validateEdit(final IProgressMonitor monitor, final IFile[] filesAboutToChange, boolean throwExceptionForDecline) throws CoreException  {
		// The monitor argument is not passed on; validation always runs with a null monitor.
		boolean userDeclinedCheckingOutFiles = internalValidateEdit(null, filesAboutToChange);
		
		// A decline is tolerated only when the caller opts out of the exception; otherwise
		// writability is checked below.
		if(userDeclinedCheckingOutFiles && !throwExceptionForDecline) {
			return ;// the user declined files checkout but the caller allows going on
		}
		
		// Files still read-only after validation cancel the edit with CANCEL_STATUS, even if no
		// decline was reported.
		if(!allWritable(filesAboutToChange)) {
			throw new CoreException(Status.CANCEL_STATUS); 
		}
	}
	
	/**
	 * Default overload: a declined checkout always ends in a CoreException when files stay
	 * read-only.
	 */
	public static void validateEdit(final IProgressMonitor monitor, final IFile[] filesAboutToChange) throws CoreException  {
		validateEdit(monitor, filesAboutToChange, true);
	}
	
	/**
	 * Validates modifications over the provided file. 
	 * For more information see {@link #validateEdit(IProgressMonitor, IFile[])}
	 * 
	 * @param file file about to change
	 * @throws CoreException error validating the file
	 */
	public static void validateEdit(IFile file) throws CoreException {
		
		// A null file, e.g. a viewer with no backing file, is accepted without validation.
		if(file == null) {
			return;
		}
		
		IFile[] affectedFiles = new IFile[]{file};
		validateEdit(null, affectedFiles);
	}
	
	/**
	 * Given a viewer we check if the content can be modified
	 * 
	 * @param viewer
	 * @throws CoreException
	 */
	public static void validateEdit(ITextViewer viewer) throws CoreException {
		validateEdit(DVTFileUtils.getInstance().getFileFromViewer(viewer));
	}
	
}
