/*
 * Works out which file extensions and name patterns a workspace-wide reference search should cover
 * for a project. The project's nature ids are matched against six known languages. Each matched
 * language adds the extensions registered for its content type. Extensions of files already
 * compiled into the project's language models are then added as "*.ext" patterns. Everything is
 * merged into one set with no duplicates, and the overload taking a language project simply
 * resolves its project first.
 */
package ro.evvono.dvt.ui.search;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.utils.DVTFileUtils;

abstract public class BaseReferencesInWorkspaceActionCommon extends TextEditorAction {


	/**
	 * Creates the action.
	 * @param bundle the resource bundle
	 * @param prefix a prefix to be prepended to the various resource keys
	 *   (described in <code>ResourceAction</code> constructor), or
	 *   <code>null</code> if none
	 * @param editor the editor
	 * @see ResourceAction#ResourceAction(ResourceBundle, String)
	 */
	public BaseReferencesInWorkspaceActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Utility method to get all file extensions of a RfSingleLangProject.
	 * @param rfProject the language project
	 * @return the file extensions of the underlying project
	 * @throws CoreException
	 */
	static public String[] getFileExtensions(IRfSingleLangProject rfProject) throws CoreException {
		// Delegates to the IProject overload, so a language project yields the same extensions as
		// the whole project that backs it, not just its own language.
		return getFileExtensions(rfProject.getProject());
	}
	/**
	 * Utility method to get all file extensions of a project, based on its natures
	 * and on the extensions of its compiled files.
	 * @param rfProject the project
	 * @return the file extensions of the project
	 * @throws CoreException
	 */
	static public String[] getFileExtensions(IProject rfProject) throws CoreException {
		// All flags start false, so a project with no recognized nature contributes only the
		// compiled-file patterns added at the end.
		boolean hasVhdlNature	= false;
		boolean hasENature	= false;
		boolean hasSlnNature= false;
		boolean hasMsdlNature= false;
		boolean hasPssNature= false;
		boolean hasVlogNature	= false;
		// Get the natures (languages) of the project
		String[] natures = BaseReferencesInWorkspaceAction.getProjectNatures(rfProject.getProject());
		// Get the list of available sources for each language
		String[] eFileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.edt.ESource", true); //$NON-NLS-1$
		String[] slnFileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.slndt.SLNSource", true); //$NON-NLS-1$
		String[] msdlFileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.msdldt.MSDLSource", true); //$NON-NLS-1$
		String[] pssFileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.pssdt.PSSSource", true); //$NON-NLS-1$
		String[] vhdlFileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.vhdldt.VhdlSource", true); //$NON-NLS-1$
		String[] vlogFileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.vlogdt.VlogSource", true); //$NON-NLS-1$

		
		// A null array counts as length 0, so the addAll calls below never wrap a null array with
		// Arrays.asList.
		int eLength = eFileExtensions == null ? 0 : eFileExtensions.length;
		int slnLength = slnFileExtensions == null ? 0 : slnFileExtensions.length;
		int msdlLength = msdlFileExtensions == null ? 0 : msdlFileExtensions.length;
		int pssLength = pssFileExtensions == null ? 0 : pssFileExtensions.length;
		int vhdlLength = vhdlFileExtensions == null ? 0 : vhdlFileExtensions.length;
		int vlogLength = vlogFileExtensions == null ? 0 : vlogFileExtensions.length;

		// Natures are compared as exact ids; unknown natures are ignored, and a repeated nature
		// only sets its flag again.
		for (String nature : natures) {
			if ("ro.evvono.edt.enature".equals(nature)) { //$NON-NLS-1$
				hasENature = true;
			} else if ("ro.evvono.slndt.slnnature".equals(nature)) { //$NON-NLS-1$
				hasSlnNature = true;
			} else if ("ro.evvono.msdldt.msdlnature".equals(nature)) { //$NON-NLS-1$
				hasMsdlNature = true;
			} else if ("ro.evvono.pssdt.pssnature".equals(nature)) { //$NON-NLS-1$
				hasPssNature = true;
			} else if ("ro.evvono.vhdldt.VhdlNature".equals(nature)) { //$NON-NLS-1$
				hasVhdlNature = true;
			} else if ("ro.evvono.vlogdt.VlogNature".equals(nature)) { //$NON-NLS-1$
				hasVlogNature = true;
			}
		}
		
		// The set drops an extension that two languages share, so the returned array has no
		// duplicates, but its order is unspecified.
		Set<String> fileExtensions = new HashSet<String>();
		if (hasENature && eLength > 0) {
			fileExtensions.addAll(Arrays.asList(eFileExtensions));
		}
		if (hasSlnNature && slnLength > 0) {
			fileExtensions.addAll(Arrays.asList(slnFileExtensions));
		}
		if (hasMsdlNature && msdlLength > 0) {
			fileExtensions.addAll(Arrays.asList(msdlFileExtensions));
		}
		if (hasPssNature && pssLength > 0) {
			fileExtensions.addAll(Arrays.asList(pssFileExtensions));
		}
		if (hasVhdlNature && vhdlLength > 0) {
			fileExtensions.addAll(Arrays.asList( vhdlFileExtensions ));
		}
		if (hasVlogNature && vlogLength > 0) {
			fileExtensions.addAll(Arrays.asList( vlogFileExtensions ));
		}
		
		//adding compiled files extensions
		fileExtensions.addAll(getCompiledFileExtensionPatterns(rfProject));
		
		// The compiled-file patterns were added without checking natures, so they appear even for
		// languages whose nature flag stayed false.
		return fileExtensions.toArray(new String[fileExtensions.size()]);
	}
	

	/**
	 * Collects "*.ext" patterns from the compiled files of the project's vlog, vhdl, e, sln and
	 * pss language models. Each language is checked in turn, and a language is skipped when the
	 * mixed-language project lacks it or reports no compiled files.
	 */
	public static Set<String> getCompiledFileExtensionPatterns(IProject project) {
		if (project == null) {
			// This empty set is immutable, while the populated result further down is a mutable
			// HashSet, so callers should only read the returned value.
			return Collections.emptySet();
		}
		
		RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (mixedLangProject == null) {
			return Collections.emptySet();
		}
		
		Set<String> result = new HashSet<String>();
		// This block and the four after it are identical apart from the nature id they look up.
		IRfSingleLangProject vlogRfProject = mixedLangProject.getSingleLangProject("ro.evvono.vlogdt.VlogNature"); //$NON-NLS-1$
		if (vlogRfProject != null) {
			Set<ParserPath> compiledFiles = vlogRfProject.getCompiledFilesSet();
			if (compiledFiles != null && !compiledFiles.isEmpty()) {
				for (ParserPath compiledFile : compiledFiles) {
					// A null path is skipped because there is nothing to build an extension from.
					if (compiledFile.path == null) {
						continue;
					}
					// For example, a compiled path "/work/top.v" adds "*.v". Files with the same
					// extension, even from different languages, collapse into one set entry.
					result.add("*."+Path.fromOSString(compiledFile.path).getFileExtension());
				}

			}
		}
		IRfSingleLangProject vhdlRfProject = mixedLangProject.getSingleLangProject("ro.evvono.vhdldt.VhdlNature"); //$NON-NLS-1$
		if (vhdlRfProject != null) {
			Set<ParserPath> compiledFiles = vhdlRfProject.getCompiledFilesSet();
			if (compiledFiles != null && !compiledFiles.isEmpty()) {
				for (ParserPath compiledFile : compiledFiles) {
					if (compiledFile.path == null) {
						continue;
					}
					result.add("*."+Path.fromOSString(compiledFile.path).getFileExtension());
				}
			}
		}
		IRfSingleLangProject eRfProject = mixedLangProject.getSingleLangProject("ro.evvono.edt.enature"); //$NON-NLS-1$
		if (eRfProject != null) {
			Set<ParserPath> compiledFiles = eRfProject.getCompiledFilesSet();
			if (compiledFiles != null && !compiledFiles.isEmpty()) {
				for (ParserPath compiledFile : compiledFiles) {
					if (compiledFile.path == null) {
						continue;
					}
					result.add("*."+Path.fromOSString(compiledFile.path).getFileExtension());
				}
			}
		}
		IRfSingleLangProject slnRfProject = mixedLangProject.getSingleLangProject("ro.evvono.slndt.slnnature"); //$NON-NLS-1$
		if (slnRfProject != null) {
			Set<ParserPath> compiledFiles = slnRfProject.getCompiledFilesSet();
			if (compiledFiles != null && !compiledFiles.isEmpty()) {
				for (ParserPath compiledFile : compiledFiles) {
					if (compiledFile.path == null) {
						continue;
					}
					result.add("*."+Path.fromOSString(compiledFile.path).getFileExtension());		
				}
			}
		}

		IRfSingleLangProject pssRfProject = mixedLangProject.getSingleLangProject("ro.evvono.pssdt.pssnature"); //$NON-NLS-1$
		if (pssRfProject != null) {
			Set<ParserPath> compiledFiles = pssRfProject.getCompiledFilesSet();
			if (compiledFiles != null && !compiledFiles.isEmpty()) {
				for (ParserPath compiledFile : compiledFiles) {
					if (compiledFile.path == null) {
						continue;
					}
					result.add("*."+Path.fromOSString(compiledFile.path).getFileExtension());		
				}
			}
		}
		
		// The result may be empty when none of the five language models has compiled files.
		return result;
	}
	
}
