package ro.evvono.dvt.ui.buildconfig.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.dvt.utils.buildconfig.DefaultBuildConfigGenerator;

/**
 * The Build Configuration editor.<br>
 */
public abstract class BCEditorCommon extends DVTEditor {

	// <editor-fold defaultstate="collapsed" desc="Fields">
	/**
	 * The editor id.<br>
	 */
	public static final String ID = "ro.evvono.dvt.ui.editor.BuildConfigEditor"; //$NON-NLS-1$

	/**
	 * The name of the file which has the HELP information.<br>
	 * <br>
	 */
	public static final String DEFAULT_BUILD_HELP = "default.build.help.ftl"; //$NON-NLS-1$

	/**
	 * The help suffix.<br>
	 * <br>
	 */
	public static final String HELP = ".help"; //$NON-NLS-1$

	/**
	 * The source viewer configuration.<br>
	 */
	protected BCSourceViewerConfiguration fSourceViewerConfiguration;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Constructors">
	/**
	 * The constructor with a document.<br>
	 */
	protected BCEditorCommon(IDocument document) {
		super(document);
	}

	/**
	 * The default constructor.<br>
	 */
	protected BCEditorCommon() {
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="createEditorConfiguration">
	/**
	 * Creates the editor configuration.<br>
	 */
	protected void createEditorConfiguration(final BCEditor editor) {
		// The configuration is kept in a field so subclasses can reach it after it has been handed
		// to the editor.
		fSourceViewerConfiguration = new BCSourceViewerConfiguration(editor);
		// BRACKETS comes from the superclass; paired characters in a build file are matched the
		// same way as in the other editors.
		fSourceViewerConfiguration.setBracketMatcher(new DefaultCharacterPairMatcher(BRACKETS));
		setSourceViewerConfiguration(fSourceViewerConfiguration);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="canFormat">
	@Override
	protected boolean canFormat() {
		// Always false for build configuration editors.
		return false;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="getWordFinder">
	/**
	 * The word finder used by content assist.<br>
	 */
	@Override
	public DVTWordFinder getWordFinder() {
		return BCWordFinder.getDefault();
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="getLanguageKind">
	/**
	 * A BC file has no language kind.<br>
	 */
	@Override
	public LanguageKind getLanguageKind() {
		// Callers must accept null here, since a build file belongs to no single language.
		return null;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="getCursorScopeForBreadcrumb">
	/**
	 * Stub function for BC.<br>
	 */
	@Override
	public IRfNamedElement getCursorScopeForBreadcrumb(boolean wait) {
		// No element model is built for build files, so every cursor and breadcrumb lookup yields
		// null.
		return null;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="getCursorElement">
	/**
	 * Stub function for BC.<br>
	 */
	@Override
	public IRfNamedElementAndScope getCursorElement() {
		return null;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="getCursorElementNonUi">
	/**
	 * Stub function for BC.<br>
	 */
	@Override
	public IRfNamedElementAndScope getCursorElementNonUi(int offset) {
		return null;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="scheduleReparse">
	/**
	 * We do no reparse.<br>
	 */
	@Override
	public void scheduleReparse(IDocument document, IFile file) {
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="getEditorID">
	/**
	 * Gives the EditorID.<br>
	 * 
	 * @return the ID of this editor.<br>
	 */
	@Override
	public String getEditorID() {
		return ID;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="getCodePartition">
	/**
	 * Gives the code partition.<br>
	 * 
	 * @return an empty string.<br>
	 */
	@Override
	public String getCodePartition() {
		// An empty partition name means no partition counts as code for the shared editor logic.
		return "";
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="getDefaultBuildConfigGenerator">
	public static DefaultBuildConfigGenerator getDefaultBuildConfigGenerator(final IProject project) {
		// With no project there is nothing to query for natures, so callers must handle a null
		// generator.
		if (project == null) {
			return null;
		}

		// Each nature check asks the project on every call, so the answer follows natures added or
		// removed later.
		DefaultBuildConfigGenerator generator = new DefaultBuildConfigGenerator() {

			public String getTemplateFileName() {
				return DEFAULT_BUILD_HELP;
			}

			public boolean isE() {
				try {
					// A CoreException, for example on a closed or missing project, is read as the
					// nature being absent.
					return project.hasNature("ro.evvono.edt.enature");
				} catch (CoreException e) {
					return false;
				}
			}

			public boolean isSLN() {
				try {
					return project.hasNature("ro.evvono.slndt.slnnature");
				} catch (CoreException e) {
					return false;
				}
			}

			public boolean isPSS() {
				try {
					return project.hasNature("ro.evvono.pssdt.pssnature");
				} catch (CoreException e) {
					return false;
				}
			}
			
			public boolean isMSDL() {
				try {
					return project.hasNature("ro.evvono.msdldt.msdlnature");
				} catch (CoreException e) {
					return false;
				}
			}

			public boolean isVlog() {
				try {
					return project.hasNature("ro.evvono.vlogdt.VlogNature");
				} catch (CoreException e) {
					return false;
				}
			}

			public boolean isVhdl() {
				try {
					return project.hasNature("ro.evvono.vhdldt.VhdlNature");
				} catch (CoreException e) {
					return false;
				}
			}

			public boolean isAutoconfig() {
				// Always true, unlike the nature checks above, which depend on the project.
				return true;
			}
		};
		return generator;
	}
	// </editor-fold>
}
