package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickfix.BCQuickFixUtil;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * A quick fix proposal to create a file. If the file already exists, {@link #createQuickFixChanges(IDocument, boolean)}
 * proposes a rebuild and opens the file once the build was started.
 */
public abstract class CreateFileFromBuildConfigQuickFixCommon extends BaseAbstractQuickFix implements
	ICreateFileQuickFixProposal {
    /** Default (empty) content of a new file. */
    protected static final String FILE_TEXT = "";

    /**
     * Template for a new e-language file: an opening "<'" marker, one empty line and a closing
     * "'>" marker, separated by the platform line separator.
     */
    protected static final String E_FILE_TEXT = "<'" + System.lineSeparator() + System.lineSeparator() + "'>";

    /** The file to be created. */
    protected File fileToCreate;

    /** The path of the file to be created. */
    Path filePath;

    /** The language syntax name. */
    protected String languageSyntaxId;

    /** The image used to represent the file created by this quick fix. */
    private Image image;

    /**
     * Set by createQuickFixChanges for E and SLN syntaxes; openFile then places the cursor at the
     * start of line 1 instead of offset 0.
     */
    protected boolean isEFile;

    /**
     * Constructor receives the marker and the viewer and calls {@link BaseAbstractQuickFix#BaseAbstractQuickFix(IMarker,
     * ITextViewer)} .
     *
     * @param marker The marker
     * @param viewer The viewer
     * @param fileToCreate The file to be created
     * @param languageSyntaxId The language syntax to be used to create the new file
     * @param image The image of the proposal, or null for the default one
     */
    protected CreateFileFromBuildConfigQuickFixCommon(IMarker marker, ITextViewer viewer, File fileToCreate,
	    String languageSyntaxId, Image image) {
	super(marker, viewer);
	this.fileToCreate = fileToCreate;
	this.languageSyntaxId = languageSyntaxId;
	// Kept as an absolute path so getDisplayString and getFileParentDir show where the file will
	// be created on disk.
	this.filePath = new Path(fileToCreate.getAbsolutePath());
	this.image = image;
    }

    @Override
    public void preApplyQuickFix(IDocument doc) throws Exception {
	// The trigger editor is resolved before the base pre-apply step runs, so that step sees the
	// editor currently open on the trigger resource.
	triggerEditor = getOpenEditor(triggerResource);
	super.preApplyQuickFix(doc);
    }

    @Override
    public IFile[] getAffectedFiles() throws Exception {
	// This quick fix reports no affected files, so the returned array is always empty.
	List<IFile> affectedFiles = new ArrayList<>();
	return affectedFiles.toArray(new IFile[0]);
    }

    /**
     * Touching the build file marks it changed so that it is parsed again; when no build file is
     * set this does nothing, and errors are logged rather than thrown.
     */
    public void triggerReparse() {
	try {
	    if (buildFile != null)
		buildFile.touch(null);
	} catch (Exception e) {
	    DVTLogger.INSTANCE.logError(e);
	}
    }

    /**
     * Opens the file and, only if a DVTEditor comes back, saves it, places the cursor and shows
     * content assist; any error is logged and swallowed.
     */
    public void openFile(IFile file) {
	try {
	    IEditorPart iEditorPart = IDE.openEditor(DVTUiUtils.getActivePage(), file, true);
	    if (!(iEditorPart instanceof DVTEditor)) {
		return;
	    }
	    targetEditor = (DVTEditor) iEditorPart;
	    if (targetEditor == null)
		return;
	    this.targetDocument = targetEditor.getDocument();
	    targetEditor.doSave(null);
	    // Inside an e file the cursor goes to line 1, the empty line between the markers, so
	    // typing starts in the code section.
	    targetEditor.setCursor(isEFile ? targetDocument.getLineOffset(1) : 0);
	    targetEditor.showContentAssistProposalsForCreatedFile();
	} catch (Exception e) {
	    DVTLogger.INSTANCE.logError(e);
	}
    }

    @Override
    public void createQuickFixChanges(IDocument doc, boolean editorChanged) throws Exception {
	// Each missing piece (project, its location, the workspace file) ends the method quietly and
	// nothing is proposed.
	IProject project = buildFile.getProject();
	if (project == null) {
	    return;
	}
	IPath projectLocation = project.getLocation();
	if (projectLocation == null) {
	    return;
	}
	IFile file = DVTFileUtils.getInstance().getProjectFile(project, filePath.toOSString());
	if (file == null)
	    return;

	// When the file already exists, a rebuild is proposed instead, and the file is opened only if
	// the asynchronous result is true.
	if (fileToCreate.exists()) {
	    BCQuickFixUtil.getInstance().doProposeRebuild(project, filePath)
	    .thenAccept(shouldOpenFile -> {
		if (!shouldOpenFile) {
		    return;
		}

		openFile(file);
	    });
	    // The early return means isEFile keeps its previous value for an existing file.
	    return;
	}

	// An unknown syntax id gives null and therefore a non-e file.
	IBuildConfigParserConstants.LanguageSyntax lang = IBuildConfigParserConstants.LanguageSyntax.from(languageSyntaxId);
	isEFile = lang != null && (LanguageKind.E == lang.languageKind || LanguageKind.SLN == lang.languageKind);
    }

    /** Create the fileToCreate. */
    protected abstract void createFile();

    @Override
    public String getDisplayString() {
	// For example, "/a/b/top.sv" displays as "Create file 'top.sv' in '/a/b'".
	return "Create file '" + filePath.lastSegment() + "' in '" + filePath.removeLastSegments(1) + "'";
    }

    /**
     * @return the image given at construction, or an "Outline File" image if there is none.
     */
    @Override
    public Image getImage() {
	if (image == null) {
	    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FILE);
	}
	return image;
    }

    /**
     * @return the absolute path of the parent dir of the file to be created. Empty string if there is no file to create.
     */
    public String getFileParentDir() {
	if (filePath == null) {
	    return "";
	}
	// For example, "/a/b/top.sv" gives "/a/b" in the operating system's separator style.
	return filePath.makeAbsolute().removeLastSegments(1).toOSString();
    }

    @Override
    public String getNewFilePath() {
	return fileToCreate.getAbsolutePath();
    }
}
