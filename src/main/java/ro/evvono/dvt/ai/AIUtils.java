package ro.evvono.dvt.ai;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.LangId;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.exceptions.AIException;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIRequestCancellationException;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.statusbarnotifications.AIInvalidEnvVarsInProtectFileWarningNotification;
import ro.evvono.dvt.ui.statusbarnotifications.AIProtectedFileAccessErrorNotification;
import ro.evvono.dvt.ui.statusbarnotifications.AbstractStatusBarNotification;
import ro.evvono.dvt.ui.statusbarnotifications.StatusBarErrorNotification;
import ro.evvono.dvt.ui.statusbarnotifications.StatusBarInfoNotification;
import ro.evvono.dvt.ui.statusbarnotifications.StatusBarNotificationManager;
import ro.evvono.dvt.ui.statusbarnotifications.StatusBarWarningNotification;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.dvt.utils.Utils;

/**
 * Utility class used by the AI
 */
public class AIUtils extends AIUtilsCommon {

    /**
     * The display time of status bar notifications, in milliseconds (10 seconds).
     */
    public static final int NOTIFICATION_TIMEOUT = 10000;
    
    private static final Object LOCK = new Object();

    private static AIUtils INSTANCE;
    
    static final Map<String, String> CONTENT_TYPE_ID_TO_LANGUAGE = 
            new ImmutableMap.Builder<String, String>()
            .put("org.eclipse.core.runtime.xml", "XML")
            .put("org.eclipse.wst.xml.core.xmlsource", "XML")
            .put("org.eclipse.jdt.core.javaSource", "Java")
            .put("org.eclipse.cdt.core.cSource", "C")
            .put("org.eclipse.cdt.core.cppSource", "C++")
            .put("org.eclipse.cdt.core.cHeader", "C")
            .put("org.eclipse.cdt.core.cppHeader", "C++")
            .put("org.eclipse.wst.jsdt.core.jsSource", "JavaScript")
            .put("org.eclipse.wst.html.core.htmlsource", "HTML")
            .put("org.eclipse.wst.json.core.jsonsource", "JSON")
            .put("org.python.pydev.core.PythonNature", "Python")
            .build();
    
    static final Map<String, String> EXTENSION_TO_LANGUAGE = 
            new ImmutableMap.Builder<String, String>()
            .put(".c", "C")
            .put(".cc", "C++")
            .put(".cpp", "C++")
            .put(".h", "C")
            .put(".go", "Go")
            .put(".html", "HTML")
            .put(".java", "Java")
            .put(".js", "JavaScript")
            .put(".json", "JSON")
            .put(".ngc", "Netlist File")
            .put(".pl", "Perl")
            .put(".py", "Python") 
            .put(".rs", "Rust")
            .put(".sdc", "Constraint File")
            .put(".sh", "Bash Shell Script")
            .put(".csh", "Bash Shell Script")
            .put(".tcl", "Tool Command Language")
            .put(".ts", "TypeScript")
            .put(".ucf", "Constraint File")
            .put(".xdc", "Constraint File")
            .put(".xml", "XML")
            .build();

    /**
     * Marker inserted into the editor content to indicate the cursor position.
     */
    private static final String CURSOR_POSITION_INDICATOR = "[[CURSOR IS HERE]]";
    
    /**
     * Title prefix used to detect if the active editor is the prompt 
     * expansion editor.
     */
    private static final String PROMPT_EXPANSION_EDITOR_TITLE_PREFIX = "DVT AI Prompt";
    /**
     * Title prefix used to detect if the active editor is the message 
     * expansion editor.
     */
    private static final String MESSAGE_EXPANSION_EDITOR_TITLE_PREFIX = "DVT AI Message";


    private static final String AI_PROTECT_FILE_NOT_FOUND_ERROR_MESSAGE = 
            "AI Assistant protect file was not found!";
    
    /**
     * scheduler used to run the tasks in the background 
     */
    private static final ScheduledExecutorService SCHEDULER = 
            Executors.newSingleThreadScheduledExecutor();
    
    static {
        // The single scheduler thread is not a daemon thread, so it is shut down when the JVM
        // exits. Jobs that are already queued are allowed to run.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                SCHEDULER.shutdown();
                
            }
            catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }));
    }
    
    /**
     * @return the singleton instance of this class
     */
    public static AIUtils getInstance() {
        // Double-checked locking. The first check avoids taking the lock once the instance exists,
        // and the second check stops two threads that waited on the lock from both creating one.
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new AIUtils();
                }
            }
        }
        
        return INSTANCE;
    }
    
    /**
     * Gets the document of the file located at the given path
     * 
     * @param fullPath the path of the file for which the document is retrieved
     * @return the document of the file located at the given 
     *         path, or null if the document could not be retrieved (e.g. the 
     *         given path is incorrect)
     */
    @Override
    public IDocument getDocumentFromPath(String fullPath) {
        if (fullPath == null) {
            return null;
        }
        
        // Without a selected project the absolute path cannot be mapped to a workspace file, so
        // null is returned.
        IProject iproject = getIProject();
        if (iproject == null) {
            return null;
        }
        
        IDocument document = null;
        try {
            FileDocumentProvider provider = new FileDocumentProvider();
            IFile file = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(iproject, fullPath);
            if (file == null) {
                return null;
            }

            IEditorInput input = new FileEditorInput(file);
            // The provider is connected only long enough to read the document, then disconnected.
            // The returned document is used after disconnect.
            provider.connect(input);
            document = provider.getDocument(input);
            provider.disconnect(input);
        }
        catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        
        return document;
    }
    
    /**
     * @param editorPosition model object which specifies the location in an IDocument where the
     *             RfNamedElement and RfScope search should start
     * @return RfNamedElement and its parent RfScope which contains this
     *         position, null otherwise
     */
    @Override
    protected IRfNamedElementAndScope getNamedElementAndScopeAtEditorPosition(EditorPosition editorPosition) {
        boolean shouldDisconnect = false;
        IPath path = null;
        ITextFileBufferManager bufferManager = null;
        LocationKind locationKind = null;
        try {
            IFile file = editorPosition.getFile();
            if (file == null) {
                return null;
            }
            
            // An open editor document is preferred, so that unsaved edits are what the lookup
            // sees.
            IDocument document = DVTFileUtils.getInstance().getOpenDocument(file);            
            if (document == null) {
                // the file is not open; we will get the document corresponding to this file
                // from the FileBuffers
                bufferManager = FileBuffers.getTextFileBufferManager();
                TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getTextFileBufferInfo(file);
                path = textFileBufferInfo.getPath();
                locationKind = textFileBufferInfo.getLocationKind();
                
                ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
                if(textFileBuffer == null) {
                    // Disconnect is recorded only when this call is the one that connects the
                    // buffer. A buffer that is already connected by someone else must stay
                    // connected after the lookup.
                    shouldDisconnect = true;
                    bufferManager.connect(path, locationKind, null); //add the file to the FileBuffers
                }
                
                // The buffer is looked up again because it exists only after connect when it was
                // not connected before.
                textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind); 
                document = textFileBuffer.getDocument();                        
            }
            
            if (document == null) {
                return null;
            }

            // An offset equal to the length is allowed, since the cursor may sit at the very end
            // of the document.
            if (editorPosition.getOffset() > document.getLength()) {
                return null;
            }
            
            return RfMixedLangManager.getInstance().getRfElement(file, document, editorPosition.getOffset(), false);
        }
        catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
        finally {
            // This runs on every exit path, including early returns and exceptions, so a buffer
            // connected here is always released.
            if (bufferManager != null && shouldDisconnect) {
                try {
                    bufferManager.disconnect(path, locationKind, null); //remove the file from FileBuffers
                }
                catch (CoreException e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }
    }
    
    /**
     * Writes the given message to the {@link AIConsole} of the given target and optionally shows 
     * a notification in the status bar.
     * @param target the target that determines the console where the message is written
     * @param message the message that will be written
     * @param severity the severity of the message. Used to determine what type 
     *        of notification to show if the popup message is valid. 
     *        If {@code null}, nothing will be logged to console or status bar
     * @param popup the message that will be shown in a notification inside the 
     *        status bar. If {@code null} or empty, no notification will be shown
     */
    @Override
    public void writeToAiConsole(LogTarget target, String message, LogSeverity severity, String popup) {
        // With no severity or target, nothing is logged and no notification is shown, not even the
        // popup.
        if (severity == null || target == null) {
            return;
        }
        
        AIConsole targetConsole = null;
        switch (target) {
        case AI_CONSOLE:
            targetConsole = AIConsole.MAIN;
            break;
            
        case AI_MESSAGES_CONSOLE:
            targetConsole = AIConsole.MESSAGES;
            break;
        }
        
        // Any target other than the two consoles is ignored.
        if (targetConsole == null) {
            return;
        }
        
        AbstractStatusBarNotification notification = null;
        switch (severity) {
        case TRACE:
            targetConsole.logTrace(message);
            if (popup != null && !popup.isEmpty()) {
                // using info notification for trace log because there is no trace notification
                notification = new StatusBarInfoNotification(popup, NOTIFICATION_TIMEOUT, null);
            }
            break;
            
        case DEBUG:
            targetConsole.logDebug(message);
            if (popup != null && !popup.isEmpty()) {
                // using info notification for debug log because there is no debug notification
                notification = new StatusBarInfoNotification(popup, NOTIFICATION_TIMEOUT, null);
            }
            break;
                
        case INFO:
            targetConsole.logInfo(message);
            if (popup != null && !popup.isEmpty()) {
                notification = new StatusBarInfoNotification(popup, NOTIFICATION_TIMEOUT, null);
            }
            break;
            
        case WARNING:
            targetConsole.logWarning(message);
            if (popup != null && !popup.isEmpty()) {
                notification = new StatusBarWarningNotification(popup, NOTIFICATION_TIMEOUT, null);
            }
            break;
            
        case ERROR:
            targetConsole.logError(message);
            if (popup != null && !popup.isEmpty()) {
                notification = new StatusBarErrorNotification(popup, NOTIFICATION_TIMEOUT, null);
            }
            break;
        }
        
        // An empty or null popup leaves the notification null, so only the console entry is
        // written.
        if (notification == null) {
            return;
        }
        
        StatusBarNotificationManager.INSTANCE.showNotification(notification);
    }

    
    
    /**
     * @param path the path to a file, absolute or relative to the active project
     * @return the full path to the file, relative paths being resolved to the project root,
     *         or null if the path can't be resolved (e.g. project is not selected).
     */
    public Path resolveFilePath(String path) {
        if (path == null) {
            return null;
        }
        
        // Paths.get throws InvalidPathException for malformed input and does not return null.
        Path filePath = Paths.get(path);
        if (filePath == null) {
            return null;
        }
        
        if (!filePath.isAbsolute()) {
            Path projectPath = Utils.getActiveProjectPath();
            if (projectPath == null) {
                return null;
            }
            
            // Relative paths are resolved against the active project. For example, "src/a.sv" with
            // project "/ws/p" becomes "/ws/p/src/a.sv".
            filePath = projectPath.resolve(filePath);
        }
        return filePath;
    }
    
    @Override
    public IProject getIProject() {
        return DVTFileUtils.getInstance().getSelectedProject();
    }
    
    /**
     * @param content the string from which the MD5 hash will be computed
     * @return the last 6 characters of the MD5 hash of the given content
     */
    public String getMd5Hash(String content) {
        try {
            if (content == null) {
                    return null;
            }
            
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The bytes come from the platform default charset, so the same text can hash
            // differently under different default encodings.
            md.update(content.getBytes());
            byte[] digest = md.digest();
            StringBuilder hexString = new StringBuilder();

            for (byte b : digest) {
                // Two digits per byte with zero padding keep the string length fixed at 32.
                hexString.append(String.format("%02x", b));
            }
            
            // An MD5 digest has 16 bytes, which gives 32 hex characters, so this keeps characters
            // 26 to 31.
            return hexString.toString().substring(hexString.length() - 6);
            
        }
        catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
    
    /**
     * Opens the AI protect file found in the active project.
     * 
     * @param line the line to open the file at; if not positive, the file is opened without
     *        a line
     */
    public void openProtectFile(int line) {
        Path projectPath = Utils.getActiveProjectPath();
        if (projectPath == null) {
            writeToAiConsole(LogTarget.AI_CONSOLE, 
                    AI_PROTECT_FILE_NOT_FOUND_ERROR_MESSAGE, 
                    LogSeverity.ERROR, 
                    AI_PROTECT_FILE_NOT_FOUND_ERROR_MESSAGE);
            return;
        }
        
        // The protect file is looked up at a fixed path relative to the active project root.
        Path protectFilePath = Paths.get(projectPath.toString(), AI_PROTECT_FILE_PATH);
                
        if (protectFilePath == null) {
            writeToAiConsole(LogTarget.AI_CONSOLE, 
                    AI_PROTECT_FILE_NOT_FOUND_ERROR_MESSAGE, 
                    LogSeverity.ERROR, 
                    AI_PROTECT_FILE_NOT_FOUND_ERROR_MESSAGE);
            return;
        }
        
        File protectFile = protectFilePath.toFile();
        
        // A directory at that path counts as not found.
        if (protectFile == null || !protectFile.isFile()) {
            writeToAiConsole(LogTarget.AI_CONSOLE, 
                    AI_PROTECT_FILE_NOT_FOUND_ERROR_MESSAGE, 
                    LogSeverity.ERROR, 
                    AI_PROTECT_FILE_NOT_FOUND_ERROR_MESSAGE);
            return;
        }
        
        // Only a positive line opens the editor at a position; 0 or a negative value opens the
        // file at its default location.
        if (line > 0) {
            DVTFileUtils.getInstance().openEditor(protectFile, line);
        }
        else {
            DVTFileUtils.getInstance().openFile(protectFile);
        }
    }
    
    /**
     * @param filePath not used
     * @return the tab size from the saved preferences
     */
    @Override
    protected int getTabSizeForFilePath(String filePath) {
        // The preference is read for every call; the file path does not take part in this choice.
        int preferenceValue = DVTPlugin.getDefault().getCombinedPreferenceStore()
                .getInt("tabWidth");
        
        // Zero or a negative stored width falls back to 4 spaces.
        if (preferenceValue > 0) {
            // if the user has set a valid value in the settings, we return that
            return preferenceValue;
        }
        else {
            // if no user preference has been set, or value in settings is invalid, we return the 
            // default no. of spaces
            return 4;
        }
    }
    
    /**
     * @return the tab size from the saved preferences
     */
    @Override
    protected int getTabSizeFromPreferences() {
        return getTabSizeForFilePath(null);
    }
    
    /**
     * @param filePath the absolute file path
     * @return {@code LanguageKind.NATURE_ID} of the language of the editor associated with 
     *         the given file path
     */
    @Override
    protected String getNatureForFilePath(String filePath) {
        // A file outside the selected project, or a missing file, yields null.
        IFile iFile = DVTFileUtils.getInstance().findProjectFile(getIProject(), filePath);
        if (iFile == null) {
            return null;
        }
        
        // we can't use getLanguageKind(currentFile) because we don't know the current nature 
        // in some of the contexts used here
        String editorID = DVTFileUtils.getInstance().getEditorIDForFile(iFile);
        if (editorID == null) {
            // fail silently in case no editor is found
            return null;
        }
        
        // An editor that does not match a known language kind also yields null.
        LanguageKind languageKind = LanguageKind.fromEditorID(editorID);
        if (languageKind == null) {
            // fail silently in case of failure
            return null;
        }
        
        return languageKind.NATURE_ID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showInvalidEnvironmentVariablesInProtectFileWarning(String warningMessage, 
            int protectFileLine) {
        // The warning goes to the main console as well, so it remains after the notification times
        // out.
        AIConsole.MAIN.logWarning(warningMessage);
        AIInvalidEnvVarsInProtectFileWarningNotification notification = 
                new AIInvalidEnvVarsInProtectFileWarningNotification(warningMessage, 
                        NOTIFICATION_TIMEOUT, protectFileLine);
        StatusBarNotificationManager.INSTANCE.showNotification(notification);
    }
    
    /**
     * @param languageKind
     * @return the single line comment format for the language that corresponds to the given
     *         language kind
     */
    String getSingleLineCommentOfLanguageKind(LanguageKind languageKind) {
        if (languageKind == null) {
            return "//";
        }
        
        // Any kind not listed here uses "//", the same as a null kind.
        switch (languageKind) {
        case PSS:
        case CPP:
        case CPP_EXT:
        case BC:
        case E:
        case VLOG:
            return "//";
            
        case VHDL:
            return "--";
            
        case TCL:
        case PF:
            return "#";
            
        default:
            break;
        }
        
        return "//";
    }
    
    /**
     * @param langId
     * @return the single line comment format for the language that corresponds to the given
     *         language id
     */
    String getSingleLineCommentOfLanguageId(LangId langId) {
        // This assumes every LangId constant has a LanguageKind constant with the same name;
        // valueOf throws IllegalArgumentException otherwise.
        return getSingleLineCommentOfLanguageKind(LanguageKind.valueOf(langId.name()));
    }
    
    /**
     * Creates missing parent folders first, from the top down, then the folder itself. Recursion
     * stops at a folder that exists or at a project or workspace root.
     */
    void createFolderRecursively(IFolder child) throws CoreException {
        IContainer parent = child.getParent();

        if (parent instanceof IFolder) {
            if (!parent.exists()) {
                createFolderRecursively((IFolder) parent);
            }
        }

        // This is called even when the child already exists, in which case IFolder.create throws a
        // CoreException.
        child.create(true, true, null);
    }
    
    /**
     * @param fullPath the full path for which the insertion path is retrieved
     * @return the path that should be inserted inside the chat when inserting a reference to a 
     *         file based on the location of the file inside the project:
     *         - if the file is the only compiled file with its name, then it should be 
     *           the name of the file
     *         - if the file is not located inside the current project, then it should be 
     *           the absolute path of the file (the full path of the file provided in fullPath)
     *         - if the path is located within the hierarchy of the current project, then it should 
     *           be the relative path to the project (e.g. for a file located at 
     *           'c:/project_name/src_dir/verilog_file.sv' inserted from project 'project_name', 
     *           the insertion path should be 'src_dir/verilog_file.sv')
     */
    public String getPromptInsertionFromFilePath(String fullPath) {
        // A short name is only used when it identifies exactly one compiled file, so the reference
        // cannot resolve to another file.
        if (isOnlyCompiledFileWithName(fullPath)) {
            return Paths.get(fullPath).toFile().getName();
        }
        
        Path activeProjectPath = Utils.getActiveProjectPath();
        if (activeProjectPath == null) {
            // there is no active project
            return fullPath;
        }
        
        // Path.startsWith compares whole name elements, so "/a/proj2/x" is not treated as inside
        // "/a/proj".
        boolean pathIsInsideProject = Paths.get(fullPath).startsWith(activeProjectPath);
        if (pathIsInsideProject) {
            // The +1 skips the separator after the project root. For example "/ws/p/src/f.sv" with
            // root "/ws/p" gives "src/f.sv".
            return fullPath.substring(activeProjectPath.toString().length() + 1);
        }
        else { 
            return fullPath;
        }
    }

    private boolean isOnlyCompiledFileWithName(String fullPath) {
        RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance()
                .getRfMixedLangProject(DVTFileUtils.getInstance().getSelectedProject(), false);
        if (rfMixedLangProject == null) {
            return false;
        }
        
        Collection<IRfSingleLangProject> singleLangProjects = rfMixedLangProject.getSingleLangProjects();
        if (singleLangProjects == null) {
            return false;
        }
        
        String fileName = Paths.get(fullPath).toFile().getName();
        if (fileName == null) {
            return false;
        }
        
        boolean isCompiled = false;
        int numberOfCompiledFilesWithName = 0;
        for (IRfSingleLangProject singleLangProject : singleLangProjects) {
            Set<ParserPath> compiledFilesSet = singleLangProject.getCompiledFilesSet();
            if (compiledFilesSet == null) {
                continue;
            }
            
            for (ParserPath pPath : compiledFilesSet) {
                // Every compiled file with the same name is counted across all single-language
                // projects, even when it is in a different directory.
                if (fileName.equals(Paths.get(pPath.path).toFile().getName())) {
                    numberOfCompiledFilesWithName++;
                    
                    // The exact path must match as a string as well, so the given file itself has
                    // to be among the compiled files.
                    if (pPath.path.equals(fullPath)) {
                        isCompiled = true;
                    }
                }
            }
        }
        
        // True only when exactly one match exists and that match is this file; two same-named
        // files give false even if one of them is this one.
        return isCompiled && numberOfCompiledFilesWithName == 1;
    }

    /**
     * @param activeEditor
     * @return {@code true} if the given editor is the prompt or message expansion editor, 
     *         {@code false} otherwise
     */
    public boolean isPromptExpansionEditor(IEditorPart activeEditor) {
        // The expansion editors are text editors, so any other editor is rejected before its title
        // is checked.
        if (!(activeEditor instanceof ITextEditor)) {
            // expansion prompt editor is a text editor
            return false;
        }
        
        String editorTitle = activeEditor.getTitle();
        // Only the title prefix is checked, so any text editor whose title starts with one of
        // these prefixes is treated as an expansion editor.
        if (editorTitle == null || 
                !(editorTitle.startsWith(PROMPT_EXPANSION_EDITOR_TITLE_PREFIX) || 
                  editorTitle.startsWith(MESSAGE_EXPANSION_EDITOR_TITLE_PREFIX))) {
            return false;
        }
        
        return true;
    }

    /**
     * Sanitizes the given symbol name by surrounding it between single quotes 
     * if it contains at least one space.
     * This way, when the symbol name will be inserted into the chat, the whole 
     * symbol name will be part of the prompt and will also be resolved correctly.
     * 
     * @param symbolName the symbol name that will be sanitized
     * @return the input symbol name surrounded between single quotes if it 
     *         contains at least one space, the input symbol name otherwise. 
     */
    public String sanitizeSymbolName(String symbolName) {
        // Names without a space are returned unchanged, even when they contain quotes.
        if (!symbolName.contains(" ")) {
            return symbolName;
        }
        
        StringBuilder sanitizedSymbolName = new StringBuilder("'");
        // Embedded single quotes are escaped with a backslash so that the surrounding quotes still
        // mark the whole name. For example, "a b's" becomes "'a b\'s'".
        sanitizedSymbolName.append(symbolName.replace("'", "\\'"));
        sanitizedSymbolName.append("'");
        
        return sanitizedSymbolName.toString();
    }
    
    /**
     * @param activeEditor
     * @return the text selection of the given active editor part, 
     *         {@code null} if there is no valid selection in the given editor part
     */
    public ITextSelection getTextSelectionFromActiveEditor(IEditorPart activeEditor) {
        if (activeEditor instanceof ITextEditor) {
            // A one-element array lets the runnable pass its result out, because a local variable
            // captured by the lambda must stay effectively final.
            ISelection[] selection = new ISelection[1];
            
            // The selection provider is UI state and is read on the display thread. syncExec
            // blocks until the value is stored in the array.
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                
                @Override
                public void run() {
                    selection[0] = ((ITextEditor) activeEditor).getSelectionProvider().getSelection();
                }
            });
            
            return selection[0] instanceof ITextSelection
                    ? (ITextSelection) selection[0]
                    : null;
        }
        else {
            // Other editors fall back to the last selection recorded by the plugin's selection
            // manager.
            ISelection lastSelection = DVTPlugin.getSelectionManager().getLastSelection();
            return lastSelection instanceof ITextSelection 
                    ? (ITextSelection) lastSelection 
                    : null;
        }
    }
    
    /**
     * @param activeEditor
     * @param textSelection
     * @return the editor content with a comment marking the cursor position inserted at the end 
     *         of the line containing the cursor, {@code null} if the text of the 
     *         editor can't be determined
     */
    public String getEditorContentWithCursorPosition(
            IEditorPart activeEditor, ITextSelection textSelection) {
        if (!(activeEditor instanceof ITextEditor) || textSelection == null) {
            return null;
        }
        
        IDocument document = DVTFileUtils.getInstance()
                .getDocument((ITextEditor) activeEditor);
        if (document == null) {
            return null;
        }
        
        String editorContent = document.get();
        // An empty document yields null rather than a lone marker.
        if (editorContent == null || editorContent.isEmpty()) {
            return null;
        }
        
        // Editors that are not DVT editors leave the kind null, which falls back to "//".
        LanguageKind languageKind = null;
        if (activeEditor instanceof DVTEditor) {
            languageKind = ((DVTEditor) activeEditor).getLanguageKind();
        }
        
        // The marker is written as a line comment of the editor language so that the surrounding
        // code still reads as valid source.
        String cursorPositionIndicator = new StringBuilder(
                getSingleLineCommentOfLanguageKind(languageKind))
                .append(" ")
                .append(CURSOR_POSITION_INDICATOR)
                .toString();
        
        String textBeforeCursor = "";
        String textAfterCursor = "";
        try {
            // The offset of the selection start decides the line, so for a multi-line selection
            // the marker follows the first selected line.
            int selectionLineNo = document.getLineOfOffset(textSelection.getOffset());
            // Lines are counted from 0, so the last line is getNumberOfLines() - 1.
            if (selectionLineNo < document.getNumberOfLines() - 1) {
                // the cursor is not on the last line: the text before the cursor ends with 
                // the line containing the cursor, and the text after it starts with the next line
                int endLineOfOffset = document.getLineInformationOfOffset(textSelection.getOffset())
                        .getOffset() + document.getLineInformationOfOffset(textSelection.getOffset())
                        .getLength();
                textBeforeCursor = document.get(0, endLineOfOffset);
                
                // get the offset of the beginning of the next line and get the content 
                // between that offset and the end of the file
                int nextLineOffset = document.getLineOffset(selectionLineNo + 1);
                // The text after begins at the next line's start, so the original delimiter is
                // dropped. It is replaced by the "\n" that is added when the result is assembled.
                textAfterCursor = document.get(
                        nextLineOffset, 
                        document.getLength() - nextLineOffset);
            }
            else {
                // the cursor is on the last line: the indicator is appended after the whole content
                textBeforeCursor = editorContent;
            }
        }
        catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
         
        // A space always separates the content from the marker comment. For example "ab\ncd" with
        // the cursor in the first line of a Verilog editor gives "ab // [[CURSOR IS HERE]]\ncd".
        return new StringBuilder(textBeforeCursor)
                .append(" ")
                .append(cursorPositionIndicator)
                .append(textAfterCursor.isEmpty() 
                            ? "" 
                            : new StringBuilder("\n")
                                .append(textAfterCursor)
                                .toString())
                .toString();
    }

    @Override
    public DVTEditor getActiveDVTEditor() {
        // getActivePage is called without a null check.
        IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
        return activeEditor instanceof DVTEditor
                ? (DVTEditor) activeEditor
                : null;
    }
    
    /**
     * Checks if the snippet solving was canceled by the user and if so, 
     * prints this information in the AI Console and throws an exception.
     * 
     * @param isCanceled a function used to determine if the task associated 
     *        with the snippet was interrupted
     * @param snippetName the name of the snippet which may be solved
     */
    @Override
    public void checkSnippetSolvingCancellation(BooleanSupplier isCanceled, String snippetName) {
        if (isCanceled == null) {
            return;
        }
        
        // The cancellation check runs at this point only; cancelling after it returns has no
        // effect until the next check.
        if (isCanceled.getAsBoolean()) {
            String message = String.format(
                    AIExceptionKind.REQUEST_CANCELED.MESSAGE, 
                    new StringBuilder("Solve snippet '@").append(snippetName).append("'").toString());
            AIConsole.MAIN.logInfo(message);
            // Throwing here stops the snippet solving; the message is logged before the exception
            // is thrown.
            throw new AIRequestCancellationException(new AIExceptionData(
                    AIExceptionKind.REQUEST_CANCELED.KIND, 
                    message, 
                    AIException.SEVERITY_INFO));
        }
    }
    
    /**
     * Checks if the symbol solving request was canceled by the user and if so, 
     * prints this information in the AI Console and throws an exception.
     * 
     * @param isCanceled a function used to determine if the task associated 
     *        with a query was interrupted
     * @param query the query which may be solved
     */
    @Override
    public void checkSymbolSolvingCancellation(BooleanSupplier isCanceled, String query) {
        if (isCanceled == null) {
            return;
        }
        
        if (isCanceled.getAsBoolean()) {
            String message = String.format(
                    AIExceptionKind.REQUEST_CANCELED.MESSAGE, 
                    new StringBuilder("Solve symbol '#").append(query).append("'").toString());
            AIConsole.MAIN.logInfo(message);
            // The same cancellation handling as for snippets is used, with a "#" prefix in the
            // message instead of "@".
            throw new AIRequestCancellationException(new AIExceptionData(
                    AIExceptionKind.REQUEST_CANCELED.KIND, 
                    message, 
                    AIException.SEVERITY_INFO));
        }
    }


    /**
     * @return the full path of the file associated with the active Eclipse 
     *         editor, {@code null} if the path can't be determined
     */
    public String getActiveEditorFullPath() {
        IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
        if (activeEditor == null) {
            return null;
        }
        
        IEditorInput editorInput = activeEditor.getEditorInput();
        // Editors not backed by a workspace file, such as external files, give null.
        if (!(editorInput instanceof FileEditorInput)) {
            return null;
        }
        
        IFile file = ((FileEditorInput) editorInput).getFile();
        if (file == null) {
            return null;
        }
        
        // getLocation is null for resources with no local file system location.
        IPath location = file.getLocation();
        return location != null 
                ? location.toOSString()
                : null;
    }

    /**
     * Shows a popup message for file which was marked as organization protected and logs the error 
     * in AI Console
     * @param fileName
     * @param protectFileLine
     */
    public void showProtectedFileAccessNotification(String fileName, int protectFileLine) {
        String errorMessage = String.format(
                AIExceptionKind.PROTECTED_FILE_ACCESS.MESSAGE, fileName);
        AIConsole.MAIN.logError(errorMessage);
        
        AIProtectedFileAccessErrorNotification notification = 
                new AIProtectedFileAccessErrorNotification(errorMessage, NOTIFICATION_TIMEOUT, 
                        protectFileLine);
        StatusBarNotificationManager.INSTANCE.showNotification(notification);
    }

    /** millis after which the progress indicator is shown */
    public static final long PROGRESS_INDICATOR_TRIGGER_TIME_MILLIS = 2_500;
    
    /**
     * Runs the given task and, provided that it does not finish in 
     * the given number of milliseconds, a progress indicator is started 
     * and the task is canceled if it is still running.
     * If the task completes before that time, no progress indicator 
     * will be shown.
     * 
     * @param <T> the type of result
     * @param taskSupplier a function that provides a CompletableFuture which 
     *        will be run as a task whose progress must be monitored
     * @param message a message that will be shown together with the progress 
     *        indicator
     * @param progressTriggerTimeMillis millis after which the progress indicator is shown
     * @return a CompletableFuture that represents the asynchronous execution 
     *         of the task
     */
    public <T> CompletableFuture<T> runTaskWithProgress(
            Supplier<CompletableFuture<T>> taskSupplier, 
            String message, 
            long progressTriggerTimeMillis) {
        // This separate future is handed back so callers see one completion, whether the task
        // succeeds, fails or is cancelled.
        CompletableFuture<T> result = new CompletableFuture<T>();
        
        // flag which will be used to check if the CompletableFuture provided 
        // via the taskSupplier completed by the time the progress indicator 
        // should be shown
        boolean[] taskFinished = new boolean[1];
        // The supplier is invoked once, on the calling thread, before anything is scheduled, so
        // the task may already be running or done by the time the timer is armed.
        CompletableFuture<T> task = taskSupplier.get();
        
        // schedule a task that will start the progress indicator if the main task is 
        // not done by the time this task is run
        SCHEDULER.schedule( () -> {
            // This runs on the single scheduler thread after the trigger delay, for example 2500
            // ms with PROGRESS_INDICATOR_TRIGGER_TIME_MILLIS.
            if (!taskFinished[0]) {
                // task did not finish until the scheduled time, we start a progress indicator
                AIProgressIndicatorManager.INSTANCE.startProgressIndicator(message);
                
                // The task can finish between the flag check and this point; isDone keeps a
                // completed task from being cancelled.
                if (!task.isDone()) {
                    // if the task is still running we cancel it
                    task.cancel(true);
                }
            }
        }, progressTriggerTimeMillis, TimeUnit.MILLISECONDS);
        
        // run task
        try {
            // Completion handling is attached after the timer is scheduled; if the task is already
            // complete, this callback runs immediately on the calling thread and sets the flag
            // before the timer fires.
            task.whenComplete((taskResult, ex) -> {
                // Setting this flag before the timer fires keeps the scheduled job from starting a
                // progress indicator for a task that has already ended.
                taskFinished[0] = true;
                // The indicator is stopped on every completion, whether or not the timer already
                // started it.
                AIProgressIndicatorManager.INSTANCE.stopProgressIndicator();
                
                // A cancellation by the timer also arrives here as an exception, so the returned
                // future then completes exceptionally rather than with a value.
                if (ex != null) {
                    result.completeExceptionally(ex);
                }
                else {
                    result.complete(taskResult);
                }
            });
        }
        catch (Exception ex) {
            // This path only covers a failure while attaching the callback; the result still
            // completes, so callers waiting on it are released.
            taskFinished[0] = true;
            AIProgressIndicatorManager.INSTANCE.stopProgressIndicator();
            result.completeExceptionally(ex);
        }
        
        return result;
    }
}
