/*
 * Decides which editor opens a workspace file by default, and leaves both editor-list overrides
 * and the name-only default lookup unchanged. overrideDefaultEditor acts only on existing files
 * that come from a FileEditorInput. It checks, in order, for a wave-viewer extension, a large file
 * that would open in a text editor, and a precompiled file missing on disk, then asks
 * getEditorDescriptor. getEditorDescriptor in turn consults the project's build-config overrides,
 * a Tcl editor swap, the file's persistent editor property and an imported-language or
 * preprocessed-file marker. Any exception is logged and the descriptor Eclipse proposed is
 * returned as is.
 */
package ro.evvono.dvt.ui.editor;

import java.io.File;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.team.internal.ui.Utils;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IEditorAssociationOverride;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.OverrideEditor;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class DVTEditorAssociationOverride implements IEditorAssociationOverride {

	/**
	 * Returns the candidate list untouched, so the Open With choices are never filtered.
	 */
	@Override
	public IEditorDescriptor[] overrideEditors(final IEditorInput editorInput, final IContentType contentType,
			final IEditorDescriptor[] editorDescriptors) {
		return editorDescriptors;
	}

	@Override
	public IEditorDescriptor[] overrideEditors(final String fileName, final IContentType contentType,
			final IEditorDescriptor[] editorDescriptors) {
		return editorDescriptors;
	}

	@Override
	public IEditorDescriptor overrideDefaultEditor(final IEditorInput editorInput, final IContentType contentType,
			final IEditorDescriptor editorDescriptor) {
		//Only FileEditorInput is taken into account
		try {
			// Other input kinds keep the editor Eclipse proposed.
			if (!(editorInput instanceof FileEditorInput)) {
				return editorDescriptor;
			}
			final FileEditorInput fileEditorInput = (FileEditorInput) editorInput;
			final IFile file = fileEditorInput.getFile();

			if (file == null || !file.exists()) {
				return editorDescriptor;
			}

			// Checked first, so a wave-file extension wins even over the large-file rule.
			if (openWithWaveDiagramEditor(editorInput)) {
				return PlatformUI.getWorkbench().getEditorRegistry().findEditor(
						"ro.evvono.dvt.diagrams.wave");
			}

			// A large file gets the dedicated editor only when Eclipse would otherwise use a text
			// editor; a file already bound to a non-text editor keeps it.
			if (DVTFileUtils.isLargeFile(file.getLocationURI()) == true && wouldOpenWithTextEditor(editorDescriptor, file)) {
				return PlatformUI.getWorkbench().getEditorRegistry()
						.findEditor("ro.evvono.dvt.ui.editor.LargeFileEditor");
			}

			//check if it is a precompiled file that doesn't exist
			if (PrecompiledDBUtils.isPrecompiledFile(file.getProject(), file.getLocationURI().getPath())) {
				// The workspace resource can exist while nothing is at its location on disk; in
				// that case a placeholder editor is shown instead.
				final File precompFile = new File(file.getLocationURI().getPath());
				if (!precompFile.exists()) {
					return PlatformUI.getWorkbench().getEditorRegistry()
							.findEditor("ro.evvono.dvt.ui.editor.MissingPrecompiledFileEditor");
				}
			}

			// null means no override applied, so Eclipse's choice stands.
			final IEditorDescriptor candidate = getEditorDescriptor(file, editorDescriptor);
			if (candidate == null) {
				return editorDescriptor;
			} else {
				return candidate;
			}
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return editorDescriptor;
	}

	/**
	 * True only when the input adapts to an IFile whose extension DVTVCDUtils accepts; an empty
	 * name or a name with no extension gives false.
	 */
	private boolean openWithWaveDiagramEditor(final IEditorInput editorInput) {
		final IResource iResource = editorInput.getAdapter(IResource.class);
		if (!(iResource instanceof IFile))
			return false;
		String fileName = ((IFile) iResource).getName();
		if (fileName != null && !fileName.isEmpty()) {
			fileName = BaseUtils.getFileExtension(fileName);

			if (fileName == null) {
				return false;
			}
			if (!DVTVCDUtils.isValidFileExtension(fileName)) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * A null descriptor is replaced by the system-or-text fallback before testing, so files
	 * without a registered editor are judged by what would actually open them.
	 */
	private boolean wouldOpenWithTextEditor(IEditorDescriptor editorDescriptor, final IFile file) throws CoreException {
		if (editorDescriptor == null) {
			editorDescriptor = systemEditorOrTextEditorStrategy(file.getName());
		}

		return Utils.isTextEditor(editorDescriptor);
	}

	/**
	 * Tries the system in-place editor, then the system external editor, then the default text
	 * editor, each only if the earlier step found nothing; returns null only when there is no
	 * editor registry.
	 */
	public IEditorDescriptor systemEditorOrTextEditorStrategy(final String name) {
		final IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();

		if (editorReg == null) {
			return null;
		}

		IEditorDescriptor editorDesc = null;

		if (editorReg.isSystemInPlaceEditorAvailable(name)) {
			editorDesc = editorReg.findEditor(IEditorRegistry.SYSTEM_INPLACE_EDITOR_ID);
		}

		if (editorDesc == null && editorReg.isSystemExternalEditorAvailable(name)) {
			editorDesc = editorReg.findEditor(IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID);
		}

		if (editorDesc == null) {
			editorDesc = editorReg.findEditor(EditorsUI.DEFAULT_TEXT_EDITOR_ID);
		}

		return editorDesc;
	}

	/**
	 * Returns an editor descriptor for the given file, based on the editor association overrides,
	 * the imported language syntax or the preprocessed file editor.
	 *
	 * @param file The file to be opened.
	 * @param editorDescriptor The default editor descriptor of the file, may be <code>null</code>.
	 * @return An editor descriptor appropriate for opening the file, or <code>null</code> if none could be determined.
	 */
	public static IEditorDescriptor getEditorDescriptor(final IFile file, final IEditorDescriptor editorDescriptor) {
		try {
			// Each override matcher is tested against the file's OS path; the first match, in map
			// iteration order, with a non-null descriptor wins. Files with a null location skip
			// all overrides.
			Map<StringMatcher, OverrideEditor> overrides = BuildConfigManager.getEditorAssociationOverrides(file
					.getProject());

			if (overrides != null) {
				IPath location = file.getLocation();
				for (Map.Entry<StringMatcher, OverrideEditor> e : overrides.entrySet()) {
					if (location != null && e.getKey().match(location.toOSString())) {
						final IEditorDescriptor result = e.getValue()
								.getEditorDescriptor();
						if (result != null) {
							return result;
						}
					}
				}
			}

			// Starts as an empty id so the equals checks below need no null handling when there is
			// no default descriptor.
			String editorDescriptorId = "";

			if (editorDescriptor != null) {
				editorDescriptorId = editorDescriptor.getId();
			}

			//tcl file
			if ("org.eclipse.dltk.tcl.ui.editor.TclEditor".equals(editorDescriptorId)) {
				return PlatformUI.getWorkbench().getEditorRegistry()
						.findEditor("ro.evvono.dvt.tcl.ui.editor.DVTTclEditor");
			}

			String editorIdOrLanguageSyntax;

			String fileEditor = null;
			try {
				// If the property cannot be read, the default is kept rather than guessed.
				fileEditor = file.getPersistentProperty(IDE.EDITOR_KEY);
			} catch (Exception e) {
				return editorDescriptor;
			}

			//there is a persistent property, meaning that this file was already used with an editor -> don't change the editor
			if (fileEditor != null) {
				return editorDescriptor;
			}

			// The session property holds either a language-syntax name or an editor id; a
			// preprocessed file without it uses the preprocessor's editor id.
			editorIdOrLanguageSyntax = PropertiesManager.getSessionProperty(file, PropertyTypes.QN_IMPORTED_FILE);

			if (editorIdOrLanguageSyntax == null) {
				final boolean isPreprocessedFile = PreprocUtils.getInstance().isPFile(file);
				if (!isPreprocessedFile) {
					return editorDescriptor;
				} else {
					editorIdOrLanguageSyntax = PreprocUtils.getInstance().getEditorId();
				}
			}

			final IBuildConfigParserConstants.LanguageSyntax languageSyntax = IBuildConfigParserConstants.LanguageSyntax
					.from(editorIdOrLanguageSyntax);

			String editorId = "";

			// An unrecognised syntax string is used as an editor id, except when the default is
			// already the DVT Tcl editor, which is kept.
			if (languageSyntax == null) {

				if ("ro.evvono.dvt.tcl.ui.editor.DVTTclEditor".equals(editorDescriptorId)) {
					editorId = editorDescriptorId;
				} else {
					editorId = editorIdOrLanguageSyntax; //assume it is the editor id
				}

			} else {
				// The AMS syntaxes are tested before the VLOG kind so they get the AMS editor; a
				// kind not listed leaves editorId empty.
				if (IBuildConfigParserConstants.LanguageSyntax.VERILOG_AMS_23 == languageSyntax ||
						IBuildConfigParserConstants.LanguageSyntax.SYSTEMVERILOG_AMS == languageSyntax) {
					editorId = "ro.evvono.vlogdt.ui.editor.VlogAmsEditor";
				} else if (languageSyntax.languageKind == LanguageKind.VLOG) {
					editorId = "ro.evvono.vlogdt.ui.editor.VlogEditor";
				} else if (languageSyntax.languageKind == LanguageKind.VHDL) {
					editorId = "ro.evvono.vhdldt.ui.editor.VhdlEditor";
				} else if (languageSyntax.languageKind == LanguageKind.CPP) {
					editorId = "org.eclipse.cdt.ui.editor.CEditor";
				} else if (languageSyntax.languageKind == LanguageKind.SLN) {
					editorId = "ro.evvono.slndt.ui.editor.SLNEditor";
				} else if (languageSyntax.languageKind == LanguageKind.MSDL) {
					editorId = "ro.evvono.msdldt.ui.editor.MSDLEditor";
				} else if (languageSyntax.languageKind == LanguageKind.PSS) {
					editorId = "ro.evvono.pssdt.ui.editor.PSSEditor";
				} else if (languageSyntax.languageKind == LanguageKind.E) {
					editorId = "ro.evvono.edt.ui.editor.EEditor";
				}
			}
			// findEditor returns null for an unregistered id, which overrideDefaultEditor turns
			// back into the default descriptor.
			return PlatformUI.getWorkbench().getEditorRegistry().findEditor(editorId);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Reached only after a logged exception; null tells the caller to keep its default.
		return null;
	}

	/**
	 * Name-only lookups are left as Eclipse computed them.
	 */
	@Override
	public IEditorDescriptor overrideDefaultEditor(final String fileName, final IContentType contentType,
			final IEditorDescriptor editorDescriptor) {
		return editorDescriptor;
	}

}
