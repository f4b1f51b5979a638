/*
 * Supplies the project and parser path that the common preprocessor formatting helpers need, as
 * one shared instance. Both are filled in lazily from the active DVTEditor, or from a P file
 * passed to setPVlogPrerequisites, and stay cached until clearInternal resets them.
 */
package ro.evvono.dvt.ui.editor.formatter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Same as {@link DVTPreprocFormattingUtilsCommon}, but project and parser path are gathered from the active DVTEditor.
 * 
 */
public class DVTPreprocFormattingUtils extends DVTPreprocFormattingUtilsCommon {

    private static DVTPreprocFormattingUtils INSTANCE;
    private static final Object SYNC_OBJECT = new Object();
    
    private IProject project;

    /**
     * Retrieves an instance of this class.
     * 
     * @return Instance of this class.
     */
    public static DVTPreprocFormattingUtils getInstance() {
        // The single instance is created on the first call and returned on every later call.
        if (INSTANCE == null) {
            synchronized (SYNC_OBJECT) {
                INSTANCE = new DVTPreprocFormattingUtils();
            }
        }
        return INSTANCE;
    }

    private DVTPreprocFormattingUtils() {
		// hidden
    }
    
    @Override
    protected IProject getProject() {
    	// The cached project is returned first, so the active editor is only consulted while no
    	// project is set.
    	if (project != null)
    		return project;
    	IEditorPart activeEditor = DVTFileUtils.getInstance().getActiveEditor();
    	if (!(activeEditor instanceof DVTEditor))
    		return null;
    	project = ((DVTEditor) activeEditor).getProject();
    	return project;
    }
    
    @Override
    protected ParserPath getParserPath() {
    	// The parser path is cached in the superclass. The active editor's path is stored there
    	// the first time it is read.
    	if (super.getParserPath() != null)
    		return super.getParserPath();
    	
    	IEditorPart activeEditor = DVTFileUtils.getInstance().getActiveEditor();
    	if (!(activeEditor instanceof DVTEditor))
    		return null;
    	ParserPath parserPath = ((DVTEditor) activeEditor).getParserPath();
    	setParserPath(parserPath);
    	return parserPath;
    }
    
    @Override
    protected void setPVlogPrerequisites(IFile file) {
    	// Only files recognized as P files by PreprocUtils change the state. A file with no local
    	// location leaves both the project and the parser path unchanged.
    	if (file != null &&
    			PreprocUtils.getInstance().isPFile(file)) {
    		IPath path = file.getLocation();
    		if (path == null)
    			return;
    		setParserPath(new ParserPath(path.toOSString()));
    		project = file.getProject();
    	}
    }
    
    @Override
    protected void clearInternal() {
    	// Clearing the project as well as the superclass state makes the next getProject() read
    	// the active editor again.
    	super.clearInternal();
    	project = null;
    }
}
