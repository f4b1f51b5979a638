package ro.evvono.dvt.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.buildconfig.AutoLinkRoot;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;

/**
 * DVT plugin general utils. Usage: DVTFileUtils.getInstance() .methodName().
 */
public abstract class DVTFileUtilsCommon extends DVTFileUtilsBatchBase {

    public static final String FILE_SEPARATOR = System.getProperty("file.separator");
    public static final String TMP_PATH = System.getProperty("java.io.tmpdir");
    public static final int DEFAULT_CHAR_BUFFER_SIZE = 1024 * 1024; // 1M characters
    public static final String STAR_CHARACTER = "*";
    private static final String QUESTION_MARK_CHARACTER = "?";
    public static final String STAR_CHARACTER_REPLACEMENT = "STAR_CHARACTER_REPLACEMENT";
    public static final String QUESTION_MARK_CHARACTER_REPLACEMENT = "QUESTION_MARK_CHARACTER_REPLACEMENT";
    private static final String FILE_NAME = "[a-zA-Z0-9&:_\\-\\.]+";
    private static final String COMMON_WS_PATH = "(?:\\.?[a-zA-Z0-9&$:_\\-][ a-zA-Z0-9&$:_\\-\\.]*[\\\\/.]+)*";
    private static final String COMMON_NWS_PATH = "(?:\\.?[a-zA-Z0-9&$:_\\-][a-zA-Z0-9&$:_\\-\\.]*[\\\\/.]+)*";
    private static final String WINDOWS_PATH = "[a-zA-Z][a-zA-Z_0-9]*:[\\\\/]";
    private static final String LINUX_PATH = "[\\.]*[\\\\/]+(?:[\\.]+[\\\\/]+)*";
    public static final String FILE_PATTERN = "(?:(?:" + LINUX_PATH + "|" + WINDOWS_PATH + ")" + COMMON_WS_PATH
            + "|" + COMMON_NWS_PATH + ")?" + FILE_NAME;

    protected String fLastDirectory;

    // ****************************************************************************
    // common conversion operations
    // ****************************************************************************
    /**
     * Convert a set of resources to a set of parser path objects.
     *
     * @param changedFiles
     *            list of project file resources that you want to translate to
     *            parser paths
     * @return a set containing the parserPaths or null if 'changedFiles' where
     *         null
     */
    public Set<ParserPath> resource2parser(Set<FileCompileInfo> changedFiles) {
        if (changedFiles == null) {
            return null;
        }

        Set<ParserPath> result = new HashSet<ParserPath>(changedFiles.size());
        for (FileCompileInfo changedFile : changedFiles) {
            if (changedFile != null) {
                result.add(resource2parser(changedFile.getFile()));
            }
        }
        return result;
    }

    // ************************************************************************************************
    // IO operations
    // ************************************************************************************************

    /**
     * Saves a string into a file.
     *
     * @param file
     *            the file to save into
     * @param string
     *            the string to save
     * @param saveAppend
     *            append to existing file?
     * @return true if the write was successful
     */
    public boolean writeStringToFile(File file, String string, boolean saveAppend) {
        try (Writer fw = new BufferedWriter(new FileWriter(file, saveAppend))) {
            fw.write(string);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return false;
        }

        return true;
    }

    /**
     * Create a new directory.
     *
     * @param rootDirPath
     *            the root path where to create the directory
     * @param createdDirName
     *            the name of the created directory
     * @return the created path, or null if creation failed
     */
    public Path createDirectory(String rootDirPath, String createdDirName) {
        try {
            Path createdDir = Paths.get(rootDirPath, createdDirName);
            Files.createDirectories(createdDir);
            return createdDir;
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * Check if the filename has a valid extension.
     *
     * @param extensionList
     *            the different acceptable file extensions
     * @param name
     *            the file name
     * @return true if the filename has a valid extension
     */
    public boolean validExtension(String[] extensionList, String name) {
        if (extensionList == null) {
            return false;
        }
        for (String extension : extensionList) {
            // A longer extension than the name gives a negative index and is skipped rather than
            // throwing.
            int index = name.length() - extension.length() - 1;
            if (index > 0) { // at least one char before dot
                // The dot must sit at index 1 or later, so a bare ".ext" name is rejected; for
                // name "a.sv" and extension "sv", index is 4-2-1 = 1.
                if (name.charAt(index) == '.' && name.endsWith(extension)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Crops a comment to its first line, and to at most maxLength characters.
     *
     * @param comment
     *            comment line
     * @param maxLength
     *            maximum length (with ...)
     * @return cropped comment line
     */
    public String cropFirstLine(String comment, int maxLength) {
        for (int i = 0; i < comment.length(); i++) {
            // With maxLength 10 a longer first line keeps at most 9 characters plus "...", so the
            // result stays near maxLength; maxLength must be at least 1.
            if (i >= maxLength) {
                return comment.substring(0, maxLength - 1).trim() + "...";
            }
            char ch = comment.charAt(i);
            if (ch == '\n') { // take only first line
                // A newline before the limit wins, and this branch adds no "..." suffix.
                return comment.substring(0, i);
            }
        }
        return comment;
    }

    /**
     * Display a comment with the task tag capital, or with the task tag and the
     * following ":" hidden.
     *
     * @param caseSensitive
     *            task tag case sensitive
     * @param hideTaskTag
     *            hide the task tag
     * @param commentToDisplay
     *            the comment
     * @param taskTagCandidate
     *            currently just one task tag is considered, the shortest
     * @return the string displayed
     */
    public String displayUpperCaseTaskTag(boolean caseSensitive, boolean hideTaskTag,
            String commentToDisplay, String taskTagCandidate) {
        // In the case-insensitive branch both the comment and the tag are upper-cased before
        // searching.
        int startCapitalize = caseSensitive ? commentToDisplay
                .indexOf(taskTagCandidate) : commentToDisplay.toUpperCase().indexOf(
                        taskTagCandidate.toUpperCase());
        // If the tag is not found, startCapitalize is -1 and the substring below throws.
        int endCapitalize = startCapitalize + taskTagCandidate.length();
        StringBuilder result = new StringBuilder();

        if (hideTaskTag) {
            for (; endCapitalize < commentToDisplay.length(); endCapitalize++) {
                char ch = commentToDisplay.charAt(endCapitalize);
                // looks for :
                if (Character.isWhitespace(ch) || ch == ':') {
                    continue;
                }
                break;
            }
        } else {
            result.append(commentToDisplay.substring(startCapitalize, endCapitalize).toUpperCase());

        }
        // When hiding, any text before the tag is dropped too, since only the tail from
        // endCapitalize is kept.
        result.append(commentToDisplay.substring(endCapitalize));
        return result.toString();
    }

    /**
     * Return the offset of the closing bracket matching the opening
     * one(parentheses, square-brackets)
     *
     * @param offset
     *            of opened bracket
     * @param editor
     *            - instance of DVTEditor
     * @param document
     *            - instance of IDocument
     * @return matching bracket offset
     */
    public int getMatchingBracketOffset(int offset, DVTEditor editor, IDocument document) {
        ICharacterPairMatcher bracketMatcher = editor.getBracketMatcher();
        IRegion closedBracketRegion = bracketMatcher.match(document, offset);

        if (closedBracketRegion == null) {
            return -1;
        }

        // Returns the offset just past the matched region, that is the region end rather than its
        // start.
        return closedBracketRegion.getOffset() + closedBracketRegion.getLength();
    }

    /**
     * Compute that part from the indentation of the currently edited line of
     * text that is not documented by the indentation of the previous line.
     * Typically when you are editing a multi line string the indent of the
     * previous lines will be embedded in each subsequent line by DVTs auto
     * indent and 2 spaces will be added to each new line even if they should be
     * the same as the first line.
     *
     * @param document
     *            - the document to use
     * @param indent
     *            - the indent to replace
     * @param offset
     *            - the offset from where the indent differs
     * @return The prefix that should be removed or "" if something goes wrong
     */
    public String computeFirstLineIndent(IDocument document, String indent, int offset) {
        String currLineIndent;

        if (document == null || indent == null) {
            return ""; //$NON-NLS-1$
        }

        currLineIndent = DVTFileUtilsBatchBase.computeIndent(document, offset);

        if (currLineIndent == null) {
            return ""; //$NON-NLS-1$
        }

        // A current indent longer than the requested one leaves nothing to strip.
        if (currLineIndent.length() > indent.length()) {
            return ""; //$NON-NLS-1$
        }

        // Example: indent "      " and current line indent "    " gives the two-space remainder "
        // ".
        return indent.substring(currLineIndent.length());
    }

    /**
     * Return the line in a file corresponding with the given offset in the
     * file.
     *
     * @param file
     *            current file
     * @param offset
     *            offset
     * @return corresponding line number
     */
    public int getLineFromOffset(IFile file, int offset) {
        try {
            IDocument document = getOpenDocument(file);
            boolean disconnectFromFileBuffer = false;
            ITextFileBufferManager bufferManager = null;
            IPath path = getIPath(file);
            LocationKind locationKind = getLocationKind(file);

            // Without an open editor document, a file buffer is used; it is connected only if none
            // existed, so that a buffer owned by others is never disconnected here.
            if (document == null) {
                bufferManager = FileBuffers.getTextFileBufferManager();
                ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);

                if (textFileBuffer == null) {
                    disconnectFromFileBuffer = true;
                    bufferManager.connect(path, locationKind, null);
                }

                textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
                document = textFileBuffer.getDocument();
            }

            // If getLineOfOffset throws, the buffer connected above stays connected because the
            // disconnect is not in a finally block.
            int line = document.getLineOfOffset(offset);
            if (bufferManager != null && disconnectFromFileBuffer) {
                bufferManager.disconnect(path, locationKind, null);
            }

            // The document numbers lines from 0; callers get lines numbered from 1, and -1 on any
            // failure.
            return line + 1;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return -1;
    }

    protected final boolean containsDotDot(String pathString) {
        // Matches ".." only as a whole path segment, so a name like "a..b" does not count.
        return pathString.startsWith(".." + File.separator) // $NON-NLS-1$
                || pathString.endsWith(File.separator + "..") // $NON-NLS-n$
                || pathString.contains(File.separator + ".." + File.separator);
    }
    // ************************************************************************************************
    // File operations
    // ************************************************************************************************

    /**
     * Return the path object associated with the file object. Calling
     * File.getCanonicalPath() can be extremly slow if the path contains 'dot
     * dots' (".."). So it is called here only when necessary.
     *
     * @param file
     *            current file
     * @return corresponding IPath object
     */
    public final IPath pathOf(File file) {
        String pathString = file.getPath();
        IPath defaultPath = org.eclipse.core.runtime.Path.fromOSString(pathString);

        try {
            // The canonical form, which can be slow, is computed only for paths with ".." segments
            // that do not already exist as given.
            if (!containsDotDot(pathString) || defaultPath.toFile().exists()) {
                return defaultPath;
            }
            return org.eclipse.core.runtime.Path.fromOSString(file.getCanonicalPath());
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return defaultPath;
        }
    }

    /**
     * Return the path object associated with the path string. Calling
     * File.getCanonicalPath() can be extremly slow if the path contains 'dot
     * dots' (".."). So it is called here only when necessary.
     *
     * @param pathString
     *            current path
     * @return corresponding IPath object
     */
    public final IPath pathOf(String pathString) {
        IPath defaultPath = org.eclipse.core.runtime.Path.fromOSString(pathString);

        try {
            if (!containsDotDot(pathString) || defaultPath.toFile().exists()) {
                return defaultPath;
            }
            return org.eclipse.core.runtime.Path.fromOSString(new File(pathString).getCanonicalPath());
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return defaultPath;
        }
    }

    /**
     * Return the line in a file starting with 1 without any ending '\r', '\n'
     * characters. If the line number does not exist in the file return empty
     * string.
     *
     * @param file
     *            current file
     * @param line
     *            line index starting with 1
     * @return corresponding line from file or empty string
     */
    public String getLineFromFile(IFile file, final int line) {
        if ((file == null) || !file.exists() || !file.isAccessible()) {
            return ""; // return nothing
        }

        int offset = 0;
        String lineText = "";

        try {
            IDocument document = getOpenDocument(file);
            // connect and disconnect if document was not already opened
            boolean disconnectFromFileBuffer = false;
            ITextFileBufferManager bufferManager = null;
            IPath path = getIPath(file);
            LocationKind locationKind = getLocationKind(file);

            if (document == null) { // document not opened, retrieve it
                bufferManager = FileBuffers.getTextFileBufferManager();
                ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);

                if (textFileBuffer == null) {
                    disconnectFromFileBuffer = true;
                    bufferManager.connect(path, locationKind, null);
                }

                textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
                document = textFileBuffer.getDocument();
            }

                // Line numbers start at 1; 0 or negative values read the first line. Any failure
                // returns "" silently, and the buffer may then stay connected.
                IRegion info = document.getLineInformation(line < 1 ? 0 : line - 1);
                offset = info.getOffset();
                lineText = document.get(offset, info.getLength());
                if (bufferManager != null && disconnectFromFileBuffer) {
                    bufferManager.disconnect(path, locationKind, null);
                }
            } catch (Exception e) {

        }

        return lineText;
    }

    /**
     * Returns the offset of the first character of the corresponding line in
     * display system reference
     *
     * @param file
     * @param line
     *            line from the file (first line = 0)
     * @return the specified line start offset
     */
    public int getLineOffset(IFile file, final int line) {
        try {
            IDocument document = getOpenDocument(file);
            // connect and disconnect if document was not already opened
            boolean disconnectFromFileBuffer = false;
            ITextFileBufferManager bufferManager = null;
            TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getTextFileBufferInfo(file);
            IPath path = textFileBufferInfo.getPath();
            LocationKind locationKind = textFileBufferInfo.getLocationKind();

            if (document == null) { // document not opened, retrieve it
                bufferManager = FileBuffers.getTextFileBufferManager();
                ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);

                if (textFileBuffer == null) {
                    disconnectFromFileBuffer = true;
                    bufferManager.connect(path, locationKind, null);
                }

                textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
                document = textFileBuffer.getDocument();
            }

            // Unlike the other line helpers, this line number is 0-based and passed to the
            // document unchanged.
            int offset = document.getLineOffset(line);
            if (bufferManager != null && disconnectFromFileBuffer) {
                bufferManager.disconnect(path, locationKind, null);
            }

            return offset;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return -1;
    }

    /**
     * Check if offset is in a non-code (e.g. comment) section.
     *
     * @param document
     * @param offset
     * @return true if the offset is not in the default content type partition
     */
    public boolean isInCommentSection(IDocument document, int offset) {
        // perform a backward scanning to find a content type
        DVTCharacterScanner scanner = new DVTCharacterScanner(2, document, offset, true);
        try {
            // ... depending on that, we decide to do some special treatment
            String content = ((IDocumentExtension3) document).getContentType("__vlog_partitioning",
                    scanner.getOffset(), false);
            // Anything outside the default partition, such as strings as well as comments, counts
            // as a comment section here.
            if (IDocument.DEFAULT_CONTENT_TYPE.equals(content)) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return false;
        }
    }

    /**
     * Gets the offset of the first character of code.
     *
     * @param resource
     *            resource in which to search the offset
     * @param document
     *            document hosting code
     * @param lineNumber
     *            line offset in document
     * @return offset of first character of code
     */
    public int getLineCodeStartOffset(IFile resource, IDocument document, int lineNumber) {
        try {
            if (document == null) {
                return -1;
            }
            int offset = getLineOffset(resource, lineNumber);
            int maxLineNo = document.getNumberOfLines();
            // maxOffset is the last offset of the line, including its delimiter, or the document
            // end for the last line.
            int maxOffset = (maxLineNo == (lineNumber + 1) ? document.getLength()
                    : getLineOffset(resource, (lineNumber + 1))) - 1;
            // search from the specified offset until it finds the first
            // offset
            // with code
            DVTCharacterScanner scanner = new DVTCharacterScanner(100, document, offset, true);
            String content;
            int ch;
            // Advances while the offset is in a non-code partition or holds whitespace in code,
            // stopping at the first real code character.
            do {
                // only code
                content = ((IDocumentExtension3) document).getContentType("__vlog_partitioning",
                        scanner.getOffset(), false);
                ch = scanner.read();
            } while (scanner.getOffset() <= maxOffset
                    && (!IDocument.DEFAULT_CONTENT_TYPE.equals(content) || IDocument.DEFAULT_CONTENT_TYPE.equals(content)
                            && Character.isWhitespace((char) ch)));

            // read() moved one past the found character, so step back to land on it.
            scanner.unread();
            // Reaching the end of the line without code yields -1.
            return scanner.getOffset() < maxOffset ? scanner.getOffset() : -1;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);

        }
        return -1;
    }

    /**
     * Selects a line and tries to match a word and select it.Followed by a
     * reveal in editor
     *
     * @param line
     *            line number to show
     * @param selectIdentifier
     *            string to select
     * @param editorPart
     *            editor instance
     * @throws BadLocationException
     */
    public void selectAndReveal(int line, String selectIdentifier, IEditorPart editorPart) throws BadLocationException {
        if (!(editorPart instanceof DVTEditor)) {
            return;
        }
        DVTEditor dvtEditor = (DVTEditor) editorPart;
        IDocument document = dvtEditor.getDocument();
        IRegion info = document.getLineInformation(line < 1 ? 0 : line - 1);
        int offset = info.getOffset();
        int length = info.getLength();
        String lineText = document.get(offset, length);

        if (selectIdentifier != null) {
            // The identifier is put into the regex as is, so regex metacharacters in it change the
            // match or throw.
            Matcher matcher = Pattern.compile("\\b(" + selectIdentifier + ")\\b").matcher(lineText);
            if (matcher.find()) {
                offset += matcher.start(0);
                // The selection length is the identifier length, starting at the whole-word match;
                // with no match the whole line is selected.
                length = selectIdentifier.length();
            }

        }
        dvtEditor.selectAndReveal(offset, length);
    }

    /**
     * Copy the file from inside zip into a temporary file and return that
     * temporary file.
     *
     * @param zip
     *            the zip
     * @return the temporary file holding the zip's file
     */
    public File extractTemporaryFileFromZip(ZipFile zip) {
        org.eclipse.core.runtime.Path path = new org.eclipse.core.runtime.Path(zip.getName());
        // The temp file takes the zip's own file name, not an entry name.
        File tmpFile = new File(createTmpDir(), path.lastSegment());

        // copy the content of the zip file into a temporary file in your
        // project
        Enumeration<? extends ZipEntry> zipEntries = zip.entries();
        // Every entry is written to the same temp file, so each overwrites the last and the final
        // entry's content remains.
        while (zipEntries.hasMoreElements()) {
            ZipEntry zipEntry = zipEntries.nextElement();
            try (InputStream inputStream = new BufferedInputStream(zip.getInputStream(zipEntry))) {
                FileUtils.copyInputStreamToFile(inputStream, tmpFile);
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
        tmpFile.deleteOnExit();

        return tmpFile;
    }

    /**
     * Reads a file and converts it to array of char
     *
     * @param filePath
     * @return the array of char from the file
     * @throws IOException
     */
    public char[] toCharArray(String filePath) //
            throws IOException {
        // Starts with 4M characters; each growth adds the smaller of 32M characters (1 << 25) and
        // twice the current size.
        char charData[] = new char[ 4 * DEFAULT_CHAR_BUFFER_SIZE ];
        int charDataSize = 0;

        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            {
                int numRead = 0;
                char buf[] = new char[ DEFAULT_CHAR_BUFFER_SIZE ];

                while ((numRead = reader.read(buf)) != -1) {
                    // Grows when the new chunk would fill the buffer exactly or overflow it; one
                    // growth step is always at least 1M, enough for any single chunk.
                    if (charData.length <= charDataSize + numRead) {
                        char newCharData[] = new char[ charData.length
                                + Math.min( (1 << 25), charData.length * 2) ];
                        System.arraycopy(charData, 0, newCharData, 0, charDataSize);
                        charData = newCharData;
                    }

                    System.arraycopy(buf, 0, charData, charDataSize, numRead);
                    charDataSize += numRead;
                }
            }
        }

        // Trimmed copy, so the returned array length equals the number of characters read.
        char result[] = new char[ charDataSize ];
        System.arraycopy(charData, 0, result, 0, charDataSize);
        return result;
    }

    /**
     * Copies a file from to location.
     *
     * @param source
     *            source file to be copied
     * @param dest
     *            destination location
     */
    public void copyFile(File source, File dest) {
        try (InputStream in = new BufferedInputStream( new FileInputStream(source))) {
            try (OutputStream out = new BufferedOutputStream( new FileOutputStream(dest))) {
                // Transfer bytes from in to out
                byte[] buf = new byte[ 1024 ];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        try {
            // Permissions are copied even if the content copy failed above, as long as dest
            // exists.
            if (source.canExecute()) {
                dest.setExecutable(true);
            }

            if (!source.canWrite()) {
                dest.setReadOnly();
            }

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Returns the filename of the file after removing the file path
     *
     * @param filePath
     * @return file name from path e.g /a/b/c/ d.e returns d.e
     */
    public String getFileName(String filePath) {
        // Only the platform separator counts, so "/" paths on Windows return the whole string.
        int fileNameStartIndex = filePath.lastIndexOf(DVTFileUtils.FILE_SEPARATOR) + 1;
        return filePath.substring(fileNameStartIndex);
    }

    /**
     * Returns the filename of the file after removing the file path and
     * extension
     *
     * @param filePath
     * @return file name from path e.g /a/b/c/ d.e returns d
     */
    public String getBaseFileName(String filePath) {
        int fileNameStartIndex = filePath.lastIndexOf(DVTFileUtils.FILE_SEPARATOR) + 1;
        // The last dot is searched in the whole path; a dot before the file name start means
        // the file has no extension.
        int extStartIndex = filePath.lastIndexOf(".");
        if (extStartIndex < fileNameStartIndex)
            return filePath.substring(fileNameStartIndex);
        return filePath.substring(fileNameStartIndex, extStartIndex);
    }

    /**
     * Computes the MD5 hash of a file.
     *
     * @param filePath
     *            the file path
     * @return the MD5 hash of the file
     */
    public String getFileMd5(String filePath) {
        try (FileInputStream fis = new FileInputStream(filePath)) {
            int read;
            byte buf[] = new byte[ 8192 ];
            MessageDigest md = MessageDigest.getInstance("MD5");
            while ((read = fis.read(buf)) > 0) {
                md.update(buf, 0, read);
            }
            byte hashValue[] = md.digest();
            return DVTStringUtil.bytes2hex(hashValue);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Returns the reference to the IFile for a relative or absolute file path
     * from the specified project
     *
     * @param project
     *            the project in which you want to find the file
     * @param osString
     *            the path of the file
     * @return the IFile for the file or null if none was found
     */
    public IFile getProjectFile(IProject project, String osString) {
        try {
            if (project == null) {
                return null;
            }

            // The path is absolute?
            IFile candidate = null;
            if (org.eclipse.core.runtime.Path.fromOSString(osString).isAbsolute()) {
                candidate = findProjectFileUsingAbsolutePath(project, osString);
            }
            else {
                candidate = findProjectFile(project, osString);
            }

            if (candidate == null) {
                return null;
            }

            return candidate;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Check if the file is binary or text.
     *
     * @param file
     *            the File to check
     * @return true for binary files
     */
    public boolean isBinary(File file) {
        try (InputStream is = new BufferedInputStream( new FileInputStream(file))) {
            // Samples a tenth of the bytes reported available, capped at 50000; an empty file
            // reads nothing and counts as text.
            byte buf[] = new byte[ is.available() / 10 > 50000 ? 50000 : is.available() / 10 ];
            is.read(buf);
            // Decoded with the platform default charset; any character outside ISO-8859-1 marks
            // the file binary.
            String s = new String(buf);
            CharsetEncoder encoder = StandardCharsets.ISO_8859_1.newEncoder();
            return !encoder.canEncode(s);
        } catch (Exception e) {

        }

        // Any read error is treated as binary.
        return true;
    }

    /**
     * Delete file.
     *
     * @param file
     *            the file
     */
    public boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }

        try {
            Files.delete(file.toPath());
            return true;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return false;
    }

    /**
     * Delete directories recursively.
     *
     * @param dir
     *            starting directory
     * @return true if the starting directory was deleted
     */
    public boolean deleteRecursively(File dir) {
        // Children are deleted first, because Files.delete fails on a non-empty directory.
        if (dir.isDirectory()) {
            File[] subDirs = dir.listFiles();
            if (subDirs != null) {
                for (File subDir : subDirs) {
                    deleteRecursively(subDir);
                }
            }
        }
        // The result reflects only the starting directory; failed child deletions are logged and
        // otherwise ignored.
        if (!deleteFile(dir)) {
            return false;
        }

        return true;
    }

    /**
     * Returns path2 relative to path1 when possible, or path2 otherwise.
     *
     * @param path1
     *            base path
     * @param path2
     *            may or may not be relative to base
     */
    public Path relativize(Path path1, Path path2) {
        try {
            // Path.relativize throws when the two paths cannot be related, for example one
            // absolute and one relative, and then path2 is returned unchanged.
            return path1.relativize(path2);
        } catch (Exception e) {
            return path2;
        }
    }

    /**
     * Replaces '*' with 'STAR_CHARACTER_REPLACEMENT' and '?' with
     * 'QUESTION_MARK_CHARACTER_REPLACEMENT'
     *
     * @param path
     *            path with special characters
     * @return the path without special characters
     */
    public String replaceSpecialCharactersInGlobPattern(String path) {
        // Replacing the literal characters lets glob paths pass through code that would treat '*'
        // and '?' as special; undoSpecialCharactersInGlobPatternReplacement reverses it.
        return path.replace(STAR_CHARACTER, STAR_CHARACTER_REPLACEMENT).replace(QUESTION_MARK_CHARACTER,
                QUESTION_MARK_CHARACTER_REPLACEMENT);
    }

    /**
     * Undo what replaceSpecialCharactersInGlobPattern(String path) has done to
     * the given String
     *
     * @param path
     *            path without special characters
     * @return the path with special characters
     */
    public String undoSpecialCharactersInGlobPatternReplacement(String path) {
        return path.replace(STAR_CHARACTER_REPLACEMENT, STAR_CHARACTER).replace(
                QUESTION_MARK_CHARACTER_REPLACEMENT, QUESTION_MARK_CHARACTER);
    }

    /**
     * Checks if file path starts with a drive letter (windows)
     *
     * @param path
     *            - the path
     * @return true if the path starts with a drive letter
     */
    public boolean pathStartsWithADriveLetter(String path) {
        if (path.length() < 2) {
            return false;
        }
        // Any letter followed by ':' counts, so "C:" alone qualifies.
        if (Character.isLetter(path.charAt(0)) && path.charAt(1) == ':') {
            return true;
        } else {
            return false;
        }
    }
    // ************************************************************************************************
    // Modify documents
    // ************************************************************************************************

    /**
     * Add a comment into a line of the document.
     *
     * @param project
     *            - current project
     * @param fileName
     *            - absolute path of the file to edit
     * @param line
     *            - line where to insert the comment
     * @param text
     *            - comment to insert
     * @param isMultiLineComment
     *            - is true it create a '/*' style comment, ie, a possible
     *            multi-line comment otherwise it creates a '//'
     * @param isEndOfLine
     *            - is true it creates the comment at end of line, ie, '//'
     *            begins at the "end of line'
     */
    public void addComment(IProject project, String fileName, int line, String text,
            boolean isMultiLineComment, boolean isEndOfLine) {
        addComment(project, fileName, line, text, isMultiLineComment, isEndOfLine, false, null);
    }

    /**
     * Add a comment into a line of the document.
     *
     * @param project
     *            - current project
     * @param fileName
     *            - absolute path of the file to edit
     * @param line
     *            - line where to insert the comment
     * @param text
     *            - comment to insert
     * @param isMultiLineComment
     *            - is true it create a '/*' style comment, ie, a possible
     *            multi-line comment otherwise it creates a '//'
     * @param isEndOfLine
     *            - is true it creates the comment at end of line, ie, '//'
     *            begins at the "end of line'
     * @param saveFile
     *            - apply the insertion as a text change and save the file
     * @param displayName
     *            - name of the text change
     */
    public void addComment(IProject project, String fileName, int line, String text,
            boolean isMultiLineComment, boolean isEndOfLine, boolean saveFile, String displayName) {
        try {
            IFile file = findProjectFileUsingAbsolutePath(project, fileName);
            if (file == null) {
                return;
            }

            IFile[] fileArray = { file };
            try {
                // A vetoed edit, such as a read-only file not made writable, ends the call without
                // inserting anything.
                DVTFileModificationValidator.validateEdit( new NullProgressMonitor(), fileArray);
            } catch (CoreException e) {
                return;
            }

            TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getTextFileBufferInfo(file);
            IPath path = textFileBufferInfo.getPath();
            LocationKind locationKind = textFileBufferInfo.getLocationKind();

            IDocument document = getOpenDocument(file);
            boolean disconnectFromFileBuffer = false;
            ITextFileBufferManager bufferManager = null;
            ITextFileBuffer textFileBuffer = null;

            if (document == null) { // document not opened, retrieve it
                bufferManager = FileBuffers.getTextFileBufferManager();
                textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);

                if (textFileBuffer == null) {
                    disconnectFromFileBuffer = true;
                    bufferManager.connect(path, locationKind, null);
                }

                textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
                document = textFileBuffer.getDocument();
            }

            IRegion info = document.getLineInformation(line < 1 ? 0 : line - 1);

            String textLine = document.get(info.getOffset(), info.getLength());
            int insOffset = 0;
            int textLineIndex = 0;

            if (isEndOfLine) {
                // End-of-line mode inserts before an existing comment or at line end; otherwise
                // before a `define/`ifdef/`ifndef or at line end.
                insOffset = findCommentOffset(textLine);
            } else {
                insOffset = findDefineOffset(textLine);
            }

            // textLineIndex is the character just before the insertion point, used to decide
            // whether a leading space is needed.
            textLineIndex = insOffset - 1;

            if (insOffset < 0) {
                insOffset = 0;
            }

            if (textLineIndex < 0) {
                textLineIndex = 0;
            }

            String pragma = "";
            if (isMultiLineComment) {
                pragma += (!textLine.isEmpty() //
                        && !Character.isWhitespace(textLine.charAt(textLineIndex))) ? " /*" : "/*";

                // text must be non-empty, since its first character is read.
                pragma += Character.isWhitespace(text.charAt(0)) ? text : (" " + text);
                pragma += Character.isWhitespace(pragma.charAt(pragma.length() - 1)) ? "*/ " : " */ ";
            } else {
                pragma += (!textLine.isEmpty() //
                        && !Character.isWhitespace(textLine.charAt(textLineIndex))) ? " //" : "//";
                pragma += Character.isWhitespace(text.charAt(0)) ? text : (" " + text);
                pragma += Character.isWhitespace(pragma.charAt(pragma.length() - 1)) ? " " : "  ";
            }

            if (saveFile) {
                DVTTextFileChange change = new DVTTextFileChange(displayName, file);
                change.setEdit(new MultiTextEdit());
                InsertEdit edit = new InsertEdit(info.getOffset() + insOffset, pragma);
                change.addEdit(edit, new Region(info.getOffset() + insOffset, 0));
                performTextChangeAndSave(document, displayName, change, fileName);
            } else {
                document.replace(info.getOffset() + insOffset, 0, pragma);
            }
            // The buffer is committed only when this method fetched it; an open editor document is
            // left unsaved.
            if (textFileBuffer != null) {
                textFileBuffer.commit(null, true);
            }

            if (bufferManager != null && disconnectFromFileBuffer) {
                bufferManager.disconnect(path, locationKind, null);
            }

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Find the right offset where to add your macro define
     *
     * @param line
     *            - the line where to add the define action
     * @return the offset where to add define
     */
    public int findDefineOffset(String line) {
        Set<String> defineKeyWords = new HashSet<String>(Arrays.asList("define", "ifdef", "ifndef"));
        char ch = ' ';

        boolean code = true;
        boolean backslash = false;
        boolean searchForKeyword = false;
        int tempValueToReturn = 0;
        StringBuilder tempKeyWord = new StringBuilder();

        for (int i = 0; i < line.length(); i++) {
            ch = line.charAt(i);
            // After a backtick, letters collect while they stay a prefix of a keyword; the first
            // mismatch drops the candidate.
            if ((code && searchForKeyword)) {
                if (Character.isWhitespace(ch)) {
                    if (tempKeyWord.toString().isEmpty()) {
                        continue;
                    }
                    if (defineKeyWords.contains(tempKeyWord.toString())) {
                        return tempValueToReturn;
                    } else {
                        searchForKeyword = false;
                        tempKeyWord = new StringBuilder();
                        continue;
                    }
                } else {
                    tempKeyWord.append(ch);
                    boolean checkValidity = false;
                    for (String word : defineKeyWords) {
                        if (word.startsWith(tempKeyWord.toString())) {
                            checkValidity = true;
                            break;
                        }
                    }
                    if (!checkValidity) {
                        searchForKeyword = false;
                        tempKeyWord = new StringBuilder();
                        continue;
                    }
                }
            }
            if (code) {
                // The backtick position is remembered so the insert goes before the whole
                // directive.
                if (ch == '`') {
                    searchForKeyword = true;
                    tempValueToReturn = i;
                }
                // Quotes open and close strings only when not escaped, so backticks and keywords
                // inside strings are ignored.
                if (ch == '"' && !backslash) {
                    code = false;
                }
            } else {
                if (ch == '"' && !backslash) {
                    code = true;
                }
            }
            if (ch == '\\') {
                // Toggling handles runs of backslashes: "\\\\" leaves the next quote unescaped.
                backslash = !backslash;
            } else {
                backslash = false;
            }
        }

        // A keyword at the very end of the line, with no trailing whitespace, is matched here.
        if (code && searchForKeyword && !tempKeyWord.toString().isEmpty()) {
            if (defineKeyWords.contains(tempKeyWord.toString())) {
                return tempValueToReturn;
            }
        }

        // The line length means no directive was found; checkIfMacroExists relies on this
        // sentinel.
        return line.length();
    }

    /**
     * Find comment offset from a specified line
     *
     * @param line
     */
    public int findCommentOffset(String line) {
        char pch = ' ', ch = ' ';
        boolean code = true, backslash = false;

        for (int i = 0; i < line.length(); i++) {
            pch = ch;
            ch = line.charAt(i);
            if (code) {
                if (pch == '/') {
                    if (ch == '/' || ch == '*') {
                        return i - 1;
                    }
                }
                if (ch == '"' && !backslash) {
                    code = false;
                }
            } else {
                if (ch == '"' && !backslash) {
                    code = true;
                }
            }

            if (ch == '\\') {
                backslash = !backslash;
            } else {
                backslash = false;
            }
        }

        return line.length();
    }

    /**
     * Return true if the macro already exists
     *
     * @param project
     *            - the current project
     * @param document
     *            - the target document
     * @param fileName
     *            - the target file name, even though the document variable is
     *            present, at the end we use the IFile from fileName
     * @param line
     *            - the line where the macro is going to be added
     * @return
     */
    public boolean checkIfMacroExists(IProject project, IDocument document, String fileName, int line) {
        boolean returnedValue = false;

        try {
            IFile file = findProjectFileUsingAbsolutePath(project, fileName);

            if (file == null) {
                return returnedValue;
            }

            IRegion info = document.getLineInformation(line < 1 ? 0 : line - 1);

            String textLine = document.get(info.getOffset(), info.getLength());

            int defineOffset = findDefineOffset(textLine);

            // Any directive found in the line counts as an existing macro.
            if (defineOffset != textLine.length()) {
                returnedValue = true;
            }

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return returnedValue;
    }

    /**
     * Get the offset where we should add the comment
     *
     * @param project
     *            - the current project
     * @param document
     *            - the target document
     * @param fileName
     *            - the target file name, even though the document variable is
     *            present, at the end we use the IFile from fileName
     * @param line
     *            - the line where the macro is going to be added
     * @return
     */
    public int getCommentOffset(IProject project, IDocument document, String fileName, int line) {
        int returnedValue = -1;

        try {
            IFile file = findProjectFileUsingAbsolutePath(project, fileName);

            if (file == null) {
                return returnedValue;
            }

            IRegion info = document.getLineInformation(line < 1 ? 0 : line - 1);

            String textLine = document.get(info.getOffset(), info.getLength());

            returnedValue = findCommentOffset(textLine);

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return returnedValue;
    }

    // ***********************************************************************************
    // Documents
    // ***********************************************************************************
    /**
     * Gets the IDocument associated with a file and performs the operation from
     * 'withDocument'. This hides all the connection/disconnection attempts.
     *
     * @param fileFullPath
     * @param withDocument
     * @return the result of the operation from withDocument, or null on failure
     */
    public <T> T withDocument(String fileFullPath, IWithDocument<T> withDocument) {
        if (fileFullPath == null) {
            return null;
        }

        IPath filePath = org.eclipse.core.runtime.Path.fromOSString(fileFullPath);
        ITextFileBufferManager bufferManager = null;
        boolean disconnectFromFileBuffer = false;

        // The buffer is connected only if it was not already, and the finally block disconnects
        // only in that case, whatever the callback does.
        try {
            bufferManager = FileBuffers.getTextFileBufferManager();
            if (bufferManager == null) {
                return null;
            }

            ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(filePath, LocationKind.NORMALIZE);

            if (textFileBuffer == null) {
                bufferManager.connect(filePath, LocationKind.NORMALIZE, null);
                textFileBuffer = bufferManager.getTextFileBuffer(filePath, LocationKind.NORMALIZE);
                // The flag is set after connect succeeds, so a failed connect is never followed by
                // a disconnect.
                disconnectFromFileBuffer = true;
            }

            if (textFileBuffer == null) {
                return null;
            }

            IDocument document = textFileBuffer.getDocument();
            if (document == null) {
                return null;
            }

            return withDocument.doStuffWithDocument(document);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            // connect and disconnect if document was not already opened
            if (disconnectFromFileBuffer && bufferManager != null) {
                try {
                    bufferManager.disconnect(filePath, LocationKind.NORMALIZE, null);
                } catch (CoreException e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }

        return null;
    }

    /**
     * Return the content of a range of lines in the given file
     *
     * @param file
     *            - the file from where you want the content
     * @param start
     *            - the first line(inclusive)
     * @param end
     *            - last line(inclusive)
     * @return
     */
    public String getLinesFromFile(IFile file, final int start, final int end, DocumentManager documentManager) {
        if ((file == null) || !file.exists() || !file.isAccessible()) {
            return ""; // return nothing
        }
        if (start > end) {
            return "";
        }

        // if file is bigger than inspect_max_file_size then don't bother
        IFileInfo cachedFileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(file.getLocation());
        // Files larger than the inspect size limit yield "" without being read.
        if (cachedFileInfo != null
                && cachedFileInfo.getLength() > DVTInspectViewUtils.getInstance().getInspectMaxFileSize()) {
            return "";
        }

        int offset = 0;
        StringBuilder result = new StringBuilder();
        // A manager created here is deactivated in finally; a manager from the caller is left
        // active.
        boolean dispose = (documentManager == null);
        if (documentManager == null) {
            documentManager = new DocumentManager(true);
        }

        ParserPath parserPath = resource2parser(file);
        try {
            file.refreshLocal(IResource.DEPTH_INFINITE, null);
            IDocument document = documentManager.getDocument(parserPath, file.getProject());
            if (document == null) {
                return "";
            }

            IRegion info;
            try {
                for (int i = start; i <= end; i++) {
                    // Lines start at 1; a line past the end stops the loop and returns the lines
                    // gathered so far.
                    info = document.getLineInformation(i < 1 ? 0 : i - 1);
                    offset = info.getOffset();
                    result.append(document.get(offset, info.getLength()) + "\n");
                }
            } catch (BadLocationException e1) {

            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return result.toString();
        } finally {
            if (dispose) {
                documentManager.deactivate();
            }
        }
        return result.toString();
    }

    protected abstract File createTmpDir();

    protected abstract IPath getIPath(IFile file);

    protected abstract LocationKind getLocationKind(IFile file);

    public abstract void openEditorWithOffset(File file, int line, int offset, boolean firstChance, String editorId);

    public abstract IFile findProjectFileUsingAbsolutePath(IProject project, String path);

    public abstract IFile findProjectFile(IProject project, String path);

    public abstract String parser2resource(final IProject activeProject, final ParserPath parserPath);

    public abstract ParserPath resource2parser(IResource changedFile);

    public abstract String[] getExtensionsForContentType(String contentTypeId, boolean extdef);

    public abstract boolean ensureFileInSyncWithUserAccept(IResource resource, IProgressMonitor monitor) //
            throws CoreException;

    public abstract Map<ParserPath, IDocument> evalNonFileBufferParserPathDocuments();

    public abstract IDocument getDocument(ITextEditor editor);

    public abstract String getFilePath(DVTEditor dvtEditor);

    public abstract IEditorPart getActiveEditor();

    public abstract String computeOneIndent(IPreferenceStore store, DVTEditor editor);

    public abstract IDocument getOpenDocument(IFile file);

    public abstract Map<IFile, IDocument> evalNonFileBufferDocuments(IFile file);

    public abstract String readFileContent(IFile resource);

    public abstract TextFileBufferInfo getTextFileBufferInfo(IFile file);

    public abstract TextFileBufferInfo getTextFileBufferInfo(ParserPath absolutePath, IProject currentProject);

    public abstract void performTextChangeAndSave(IDocument document, String displayName, DVTTextFileChange fileChange,
            String fileName);

    /**
     * Copies content of a folder
     *
     * @param parentDestinationFolder
     *            - the parent folder where the files will be copied
     * @param destPathRelativeToParent
     *            - the name of the folder that will be created in the parent
     *            destional folder
     * @param sourcePath
     *            - source folder Path
     * @return A path if the call succeeded and null otherwise
     */
    public Path copyFolderContent(Path parentDestinationFolder, Path destPathRelativeToParent, Path sourcePath) {
        try (Stream<Path> paths = Files.walk(sourcePath)) {
            Path destFolderPath = parentDestinationFolder.resolve(destPathRelativeToParent);
            File file = destFolderPath.toFile();
            if (!file.exists()) {
                // Files.walk lists sourcePath itself first, which maps to destFolderPath; copying
                // it fails because that folder exists and is skipped.
                file.mkdirs();
            }
            paths.forEach(internalSourcePath -> {
                try {
                    Path destinationPath = destFolderPath.resolve(sourcePath.relativize(internalSourcePath));
                    // Copy without options: existing destination files are not replaced, and such
                    // entries are skipped.
                    Files.copy(internalSourcePath, destinationPath);
                } catch (IOException ignored) {
                    // entries that cannot be copied are skipped
                }
            });
            return destFolderPath;
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(DVTStringUtil.appendString(
                    "Unable to create destination folder ",
                    parentDestinationFolder.resolve(destPathRelativeToParent).toString(),
                    System.lineSeparator()));
            DVTLogger.INSTANCE.logError(e);
            return null;
        }

    }

    /**
     * Resolves the on-disk path of a possibly auto-linked resource. The
     * DVTAutoLinkManager is used in order to get the proper "full path" of the
     * resource and if no file is found there, we check to see if the
     * "auto-linked root" logic can yield a position on disk that corresponds to
     * this file.
     *
     * @param resource
     * @return the resolved path
     */
    public IPath resolveAutoLinkPath(IResource resource) {
        ParserPath parserPath = DVTFileUtils.getInstance().resource2parser(resource);

        if (parserPath != null) {
            // already resolved in the parser path domain
            return org.eclipse.core.runtime.Path.fromOSString(parserPath.path);
        }

        // At this point, resource is either autolinked and still contains
        // "DVT Auto-Linked" in path
        // or it is the resolved path in the ParserPathDomain.
        IPath path = stripAutoLinkDirectory(resource.getFullPath());
        path = org.eclipse.core.runtime.Path.fromOSString(DVTAutoLinkManager.getInstance().translateAutoLinkedFileFullPath(path.toOSString()));

        if (path.toFile().exists()) {
            return path;
        }

        // the file does not exist on disk; it may lie inside an
        // auto-linked root of the project
        Map<String, AutoLinkRoot> roots = BuildConfigManager.getAutoLinkedRoots(resource.getProject());
        // The first segment after stripping is taken as the auto-link root alias.
        String alias = path.segment(0);

        AutoLinkRoot root = roots.get(alias);

        if (root != null && root.getExpandedPath() != null) {
            IPath p = root.getExpandedPath();

            // Example: alias "R" with expanded path /x/y and path R/a/b gives /x/y/a/b.
            return p.append(path.removeFirstSegments(1));
        }

        // It will probably not exist on disk
        return path;
    }

    /**
     * This method removes the substring "DVT Auto-Linked\<L>\" of any given
     * "Canonical" path in the form of
     * "/DVT Auto-Linked/<L>/[nextSegment]/../[lastSegment]"
     *
     * @param path
     * @return the same path without "DVT Auto-Linked\<L>\"
     */
    private IPath stripAutoLinkDirectory(IPath path) {
        // Termination condition
        if (!path.toOSString().contains("DVT Auto-Linked")) {
            return path;
        }

        // Drops the "DVT Auto-Linked" segment; the device-label segment right after it is kept as
        // the path's first segment.
        if (path.segment(0).equals("DVT Auto-Linked")) {
            // assuming path.segment(1) is the device label...
            if (path.getDevice() == null) {
                return org.eclipse.core.runtime.Path.fromOSString(File.separator + path.removeFirstSegments(1).toOSString());
            } else {
                return org.eclipse.core.runtime.Path.fromOSString(path.getDevice() + File.separator
                        + path.removeFirstSegments(1).toOSString());
            }
        } else {
            if (path.getDevice() == null) {
                // Drops leading segments one at a time until "DVT Auto-Linked" comes first.
                return stripAutoLinkDirectory(org.eclipse.core.runtime.Path.fromOSString(File.separator
                        + path.removeFirstSegments(1).toOSString()));
            } else {
                return stripAutoLinkDirectory(org.eclipse.core.runtime.Path.fromOSString(path.getDevice() + File.separator
                        + path.removeFirstSegments(1).toOSString()));
            }
        }
    }

    public static String convertRegexForMatcher(String regex) {
        /// Replace all following '\' with '\\'
        regex = regex.replace("\\", "\\\\");

        // Replace all following '$' with '\$'
        regex = regex.replace("$", "\\$");

        return regex;
    }

    public abstract <T> T withDocument(IFile fileFullPath, IWithDocument<T> withDocument);

    public static String getParrentReportFolder(final String path) {
        int i = path.length() - 1;

        // A single trailing separator is ignored, so "/a/b/" and "/a/b" both give "/a"; an empty
        // path throws here.
        if (String.valueOf(path.charAt(i)).equals(DVTFileUtils.FILE_SEPARATOR)) {
            i--;
        }

        while (i >= 0 && !String.valueOf(path.charAt(i)).equals(DVTFileUtils.FILE_SEPARATOR))
            i--;

        // No separator gives ""; a path like "/a" gives "" as well, since the separator is at
        // index 0.
        if (i < 0) {
            return "";
        }

        return path.substring(0, i);
    }
}
