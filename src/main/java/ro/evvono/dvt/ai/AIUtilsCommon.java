package ro.evvono.dvt.ai;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.AIContributorManager;
import ro.evvono.dvt.ai.contributor.IAIContributor;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.model.exceptions.AIException;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIProtectException;
import ro.evvono.dvt.ai.model.exceptions.AIProtectExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIUnexpectedBinaryFileException;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfCompositeType;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

@SuppressWarnings("restriction")
public abstract class AIUtilsCommon {
    private static final String RAND_MODIFIER = "rand ";
    private static final String RANDC_MODIFIER = "randc ";
    private static final String FIELD = "field ";
    private static final String ENUM_KEYWORD = "enum";
    private static final String STRUCT_KEYWORD = "struct";
    private static final String UNION_KEYWORD = "union";
    private static final String PACKED_KEYWORD = "packed";
    private static final String TYPE_KEYWORD = "type";
    protected static final int DEFAULT_TAB_SIZE = 4;
    private static final Pattern MODIFIERS_PATTERN = Pattern.compile("\\[\\D+\\]");
    private static final Pattern FILE_LINE_RANGE_PATTERN = Pattern.compile(":\\d+-\\d+$");
    public static final String AI_PROTECT_FILE_PATH = Paths.get(".dvt", "ai", "protect").toString();

    public static final String EDIT_PROTECT_FILE_BUTTON_TEXT = "Edit";

    private static final int BINARY_FILE_CHECK_SAMPLING_SIZE_BYTES = 10000;
    private static final double BINARY_FILE_NON_TEXT_FILE_CHARACTERS_PERCENTAGE_THRESHOLD = 2.5;

    /**
     * Represents a range of lines beginning with the <b>startLine</b> and ending with the <b>endLine</b>
     */
    protected static class LineRange {
        /**
         * Line 0 to Integer.MAX_VALUE stands for "no range given", meaning every line.
         */
        public static final LineRange DEFAULT_LINE_RANGE = new LineRange(0, Integer.MAX_VALUE);
        private final int startLine;
        private final int endLine;

        private LineRange(int startLine, int endLine) {
            this.startLine = startLine;
            this.endLine = endLine;
        }

        protected int getStartLine() {
            return startLine;
        }

        protected int getEndLine() {
            return endLine;
        }

        private static LineRange getDefault() {
            return DEFAULT_LINE_RANGE;
        }
    }

    /**
     * @see #getNamedElementContainer(IRfNamedElementAndScope, Set<Class<?>>, boolean)
     */
    public IRfDefElement getNamedElementContainer(IRfNamedElementAndScope namedElementAndScope,
                                                  Set<Class<?>> acceptedContainers) {
        IRfDefElement container = getNamedElementContainer(namedElementAndScope, acceptedContainers, false);
        if (container == null) {
            return null;
        }

        // If the container's named element is a type alias, we want to return the translated type's container.
        IRfNamedElement namedElement = container.getNamedElement();
        if (!(namedElement instanceof IRfTypeAliasElement)) {
            return container;
        }

        namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();
        if (namedElement == null || namedElement.getDeclaration() == null) {
            return container;
        }

        return namedElement.getDeclaration();
    }

    /**
     * Gets the first scope enclosing the given named element which is of an accepted type.
     * If the "considerElementUnderCursor" parameter is set to true, the method will also consider an
     * implementation/declaration of the given named element an accepted scope, before the enclosing scopes
     */
    public IRfDefElement getNamedElementContainer(IRfNamedElementAndScope namedElementAndScope,
                                                  Set<Class<?>> acceptedContainers,
                                                  boolean considerElementUnderCursor) {

        // A null or empty set of accepted types means nothing can match, so null is returned.
        if (namedElementAndScope == null || acceptedContainers == null || acceptedContainers.isEmpty()) {
            return null;
        }

        IRfDefElement potentialResult = null;

        // The declaration/implementation of the element under cursor is the most relevant container.
        if (considerElementUnderCursor) {
            IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();
            potentialResult = getImplementationOrDeclaration(namedElement);

            if (isAcceptedContainerType(namedElement, acceptedContainers, true)) {
                return potentialResult;
            }
        }

        IRfScopeElement scope = namedElementAndScope.getScope();
        // Each scope is tested three ways, in this order: as a named element (returning its
        // implementation or declaration), as the def element itself, and through the def element's
        // named element. The innermost accepted scope wins.
        while (scope != null) {
            if (scope instanceof IRfNamedElement && isAcceptedContainerType(scope, acceptedContainers, false)) {
                return getImplementationOrDeclaration((IRfNamedElement) scope);
            }
            if (scope instanceof IRfDefElement) {
                if (isAcceptedContainerType(scope, acceptedContainers, false)) {
                    return (IRfDefElement) scope;
                }
                if (isAcceptedContainerType(((IRfDefElement) scope).getNamedElement(), acceptedContainers, false)) {
                    return getImplementationOrDeclaration(((IRfDefElement) scope).getNamedElement());
                }
            }
            scope = scope.getEnclosingScope();
        }

        return potentialResult;
    }

    public String getDefElementKind(IRfDefElement defElement) {
        if (defElement == null) {
            return null;
        }

        LanguageKind languageKind = defElement.getLanguageKind();
        IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(languageKind);

        if (aiContributor == null) {
            return null;
        }
        IRfKind defElementKind = aiContributor.getDefElementKind(defElement);
        if (defElementKind == null) {
            return null;
        }
        return defElementKind.getName();
    }

    public IRfDefElement getImplementationOrDeclaration(IRfNamedElement namedElement) {
        if (namedElement == null) {
            return null;
        }
        // An implementation that is a def element is preferred over the declaration.
        Object implementation = namedElement.getImplementation();
        if (implementation instanceof IRfDefElement) {
            return (IRfDefElement) implementation;
        }
        return namedElement.getDeclaration();
    }

    private boolean isAcceptedContainerType(Object element, Set<Class<?>> acceptedContainerTypes,
                                            boolean acceptRfInstances) {
        for (Class<?> clazz : acceptedContainerTypes) {
            // Instance elements match an accepted type only when acceptRfInstances is set.
            if (clazz.isInstance(element) &&
                    (!(element instanceof IRfInstanceElement) || acceptRfInstances)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Gets the full path of the file where the given named element is declared, in a form that can
     * be used as an argument to the "getFile" tools.
     */
    public String getFilePathFromNamedElement(IRfNamedElement namedElement, boolean makeRelativeToProject) {
        if (namedElement == null) {
            return null;
        }
        return getFilePathFromDefElement(namedElement.getDeclaration(), makeRelativeToProject);
    }

    /*
     * Gets the full path of the file where the given def element is declared, in a form that can
     * be used as an argument to the "getFile" tools.
     */
    public String getFilePathFromDefElement(IRfDefElement defElement, boolean makeRelativeToProject) {
        if (defElement == null) {
            return null;
        }

        ParserPath parserPath = defElement.getParserPath();
        if (parserPath == null) {
            return null;
        }

        return makeRelativeToProject ? makePathRelativeToProject(parserPath.path) : parserPath.path;
    }

    /*
     * Gets the given def element's signature.
     */
    public String getDefElementSignature(IRfDefElement defElement) {
        if (defElement == null) {
            return "";
        }

        IRfNamedElement namedElement = defElement.getNamedElement();
        if (namedElement instanceof IRfActionBlockElement) {
            // Action blocks have no signature and return null, whereas a null def element returns
            // "".
            return null;
        }
        if (namedElement instanceof IRfTypeAliasElement) {
            namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();
        }
        if (namedElement instanceof IRfCompositeType) {
            return getCompositeTypeElementSignature(namedElement);
        }

        if (namedElement != null) {
            String signature = namedElement.getSignature();
            // Field signatures begin with "field ", and the rand or randc modifier is inserted
            // right after it. Example: "field int x" for a rand field becomes "field rand int x".
            // rand takes precedence if both flags are set.
            if (namedElement instanceof IRfFieldElement &&
                    signature != null &&
                    signature.startsWith(FIELD) &&
                    (namedElement.isRand() || namedElement.isRandc())) {
                String extraModifier = namedElement.isRand() ? RAND_MODIFIER : RANDC_MODIFIER;
                signature = FIELD + extraModifier + signature.substring(FIELD.length());
            }
            if (signature != null) {
                // The signature is joined back without newlines. Lines made only of a bracketed
                // non-digit modifier block are dropped.
                String[] parts = signature.split("\n");
                StringBuilder result = new StringBuilder();

                for (String part : parts) {
                    // Filter lines like `[width=8]`
                    if (!MODIFIERS_PATTERN.matcher(part).matches()) {
                        result.append(part);
                    }
                }

                return result.toString();
            }
        }

        // Reached when the named element is null or has no signature. In that case it gives the
        // element name, or null.
        return getElementName(namedElement);
    }

    private String getCompositeTypeElementSignature(Object element) {
        if (element == null) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        IRfCompositeType compositeType = (IRfCompositeType) element;

        // Type elements always get "type" even when they are also a struct, union or enum;
        // otherwise the first matching kind wins. "packed" always comes after the kind word. An
        // alias name, when present, replaces the element name.
        if (element instanceof IRfTypeElement) {
            result.append(TYPE_KEYWORD).append(' ');
        } else if (compositeType.isStruct()) {
            result.append(STRUCT_KEYWORD).append(' ');
        } else if (compositeType.isUnion()) {
            result.append(UNION_KEYWORD).append(' ');
        } else if (compositeType.isEnum()) {
            result.append(ENUM_KEYWORD).append(' ');
        }

        if (compositeType.isPacked()) {
            result.append(PACKED_KEYWORD).append(' ');
        }

        String elementName = ((IRfNamedElement) element).getName();
        String aliasName = ((IRfCompositeType) element).getAliasName();
        if (aliasName != null) {
            elementName = aliasName;
        }

        result.append(elementName);

        return result.toString();
    }

    /*
     * Returns the segments of the given element path as a list, or null if the path is null or empty
     */
    public List<String> getSegmentsFromElementPath(ElementPath elementPath) {
        if (elementPath == null) {
            return null;
        }

        String[] segments = elementPath.getSegments();
        if (segments == null || segments.length == 0) {
            return null;
        }

        return Arrays.asList(segments);
    }

    /*
     * Makes sure that the device identifier of the given path is uppercase. Works with both relative and
     * absolute paths, on both Windows and Unix.
     */
    public String normalizePath(String fullPath) {
        if (fullPath == null) {
            return "";
        }

        IPath path = Path.fromOSString(fullPath);
        String device = path.getDevice();
        // Make sure the device identifier is uppercase. For absolute Unix paths,
        // the device identifier will be null.
        if ((device != null) && !device.isEmpty()) {
            path = path.setDevice(device.toUpperCase());
        }

        return path.toOSString();
    }

    /*
     * Given the full path of a file, returns a relative path to that file from the active project. If the
     * file isn't inside the project, the full path is returned unchanged; if there is no active project,
     * returns null.
     */
    public String makePathRelativeToProject(String fullPath) {
        if (fullPath == null) {
            return null;
        }

        java.nio.file.Path projectPath = Utils.getActiveProjectPath();
        if (projectPath == null) {
            return null;
        }

        String projectPathString = projectPath.toString();
        if (normalizePath(fullPath).startsWith(normalizePath(projectPathString) + File.separator)) {
            return fullPath.substring(projectPathString.length() + 1);
        }

        // The file isn't inside the project.
        return fullPath;
    }

    /*
     * Computes the warning message to be showed to the user when not all variables found in the protect
     * file can be resolved
     */
    public String computeInvalidEnvVarsInProtectFileWarningMessage(List<String> envVars) {
        StringBuilder result = new StringBuilder();
        List<String> envVarsInQuotes = envVars.stream()
                .map(envVar -> new StringBuilder("'").append(envVar).append("'")
                        .toString()).collect(Collectors.toList());

        result.append("Can not resolve environment ");
        result.append(envVars.size() == 1 ? "variable " : "variables ");
        for (int i = 0; i < envVars.size() - 1; i++) {
            result.append(envVarsInQuotes.get(i) + ", ");
        }
        result.append(envVarsInQuotes.get(envVars.size() - 1));

        result.append(" in AI Assistant protect file!");
        return result.toString();
    }


    /**
     * Looks for a line range at the end of the <b>query</b> and returns it if it is found
     * <p>
     * A line range is a sequence of the form :<start_line_number>-<end_line_number>
     * and is expected to be placed at the end of the query. When found, it is removed from the query
     * and the returned line numbers are zero-based.
     * <p>
     * Ex.:  Query1:10-15  In this case the range covers lines 10 to 15
     *
     * @param query - query to be analyzed
     */
    protected LineRange extractLineRangeFromFileQuery(StringBuilder query) {
        try {
            Matcher matcher = FILE_LINE_RANGE_PATTERN.matcher(query);
            if (!matcher.find()) {
                return LineRange.getDefault();
            }

            String fileRangeString = matcher.group().substring(1);

            String[] lineNumbers = fileRangeString.split("-");
            if (lineNumbers == null || lineNumbers.length != 2) {
                return LineRange.getDefault();
            }

            int startLine = Integer.parseInt(lineNumbers[0]) - 1;
            if (startLine < 0) {
                return LineRange.getDefault();
            }

            int endLine = Integer.parseInt(lineNumbers[1]) - 1;
            if (endLine < startLine) {
                return LineRange.getDefault();
            }

            // The match is anchored at the end of the query, so the last ':' is the one that
            // starts the range. Only that suffix is removed, so a ':' earlier in the path stays.
            query.replace(query.lastIndexOf(":"), query.length(), "");
            return new LineRange(startLine, endLine);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return LineRange.getDefault();
    }


    /*
     * Main callback triggered when the AI attempts to access a file that is protected according to the
     * AI Assistant protect file.
     */
    public void onDidAccessProtectedFile(String fullPath, int protectFileLine) {
        String fileName = Paths.get(fullPath).getFileName().toString();
        String errorMessage = String.format(AIExceptionKind.PROTECTED_FILE_ACCESS.MESSAGE, fileName);
        throw new AIProtectException(new AIProtectExceptionData(AIExceptionKind.PROTECTED_FILE_ACCESS.KIND,
                errorMessage, AIException.SEVERITY_ERROR, protectFileLine));
    }

    /*
     * Main callback triggered when the AI attempts to expand a binary file
     */
    public void onDidExpandBinaryFile(String fullPath) {
        String fileName = Paths.get(fullPath).getFileName().toString();
        String errorMessage = String.format(AIExceptionKind.UNEXPECTED_BINARY_FILE.MESSAGE, fileName);
        throw new AIUnexpectedBinaryFileException(
                new AIExceptionData(AIExceptionKind.UNEXPECTED_BINARY_FILE.KIND, errorMessage, AIException.SEVERITY_ERROR));
    }

    /*
     * Gets the absolute value of the distance between a given named element's and the cursor's offset.
     * If the offset of the named element cannot be determined, returns Integer.MAX_VALUE. If both the
     * element and the cursor position exist in the same file, a direct offset comparison is done.
     */
    public int getNamedElementDistanceToCursor(IRfNamedElement namedElement, EditorPosition cursorPosition) {
        if (namedElement == null || cursorPosition == null) {
            return Integer.MAX_VALUE;
        }

        IRfDefElement defElement = namedElement.getDeclaration();
        if (defElement == null) {
            return Integer.MAX_VALUE;
        }

        ParserPath parserPath = defElement.getParserPath();
        if (parserPath == null || parserPath.path == null) {
            return Integer.MAX_VALUE;
        }

        String cursorPositionPath = cursorPosition.getFullPath();
        if (!parserPath.path.equals(cursorPositionPath)) {
            return Integer.MAX_VALUE;
        }

        int cursorOffset = cursorPosition.getOffset();
        int elementOffset = defElement.getStartOffset();

        return Math.abs(cursorOffset - elementOffset);
    }

    public void addAssociatedTypeAsDependency(IRfAssociatedTypeElement associatedTypeElement,
                                              IRfNamedElement initialElement,
                                              Map<IRfDefElement, Integer> dependencyToDistance,
                                              int distance) {
        IRfNamedElement associatedType = associatedTypeElement.getAssociatedType();
        if (associatedType instanceof IRfTypeAliasElement) {
            associatedType = ((IRfTypeAliasElement) associatedType).getTranslatedType();
        }

        // A type that equals the starting element is not a dependency of itself. A type alias is
        // first resolved to its translated type, so an alias of the starting element is skipped as
        // well.
        if (associatedType == null || associatedType.checkEquals(initialElement)) {
            return;
        }

        // Don't place the type element on the list of results if it refers to a predefined or a List type
        if (associatedType.isPredefined() || associatedType instanceof IRfListType) {
            return;
        }

        IRfDefElement associatedTypeDeclaration = associatedType.getDeclaration();
        if (associatedTypeDeclaration == null) {
            return;
        }

        // Keeps the smallest distance seen for each declaration, so adding the same dependency
        // again never increases its distance.
        int prevDistance = dependencyToDistance.getOrDefault(associatedTypeDeclaration, Integer.MAX_VALUE);
        int newDistance = Integer.min(distance, prevDistance);
        dependencyToDistance.put(associatedTypeDeclaration, newDistance);
    }

    /**
     * Counts the characters of the tree rendered one element per line, each indented by one
     * character per nesting level. The last line has no newline, so one is subtracted, and the
     * result is never below 0. Example: root "a" with one child "bc" gives 2 + 4 = 6, minus 1 = 5,
     * which is the length of "a", a newline, a space and "bc".
     */
    public int getCharCountOfTree(TreeElement root) {
        return Math.max(0, getCharCountOfTree(root, 0) - 1);
    }

    /**
     * Each element costs its length, plus its level for the indentation, plus 1 for its newline.
     * Children are summed first, but the order has no effect on the total. A null element adds
     * nothing but its children still count.
     */
    private int getCharCountOfTree(TreeElement root, int level) {
        if (root == null) {
            return 0;
        }

        int charCount = 0;
        List<TreeElement> children = root.getChildren();
        if (children != null) {
            for (TreeElement child : children) {
                charCount = charCount + getCharCountOfTree(child, level + 1);
            }
        }

        String element = root.getElement();
        if (element != null) {
            charCount = charCount + element.length() + level + 1;
        }

        return charCount;
    }

    /*
     * Uses a heuristic technique in order to determine whether the file is binary and cannot be expanded.
     * Reads the first BINARY_FILE_CHECK_SAMPLING_SIZE_BYTES bytes from the file, then determines how many
     * of the decoded characters are not text file characters
     */
    public boolean isFileBinary(File file) {
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {

            byte[] buf = new byte[AIUtilsCommon.BINARY_FILE_CHECK_SAMPLING_SIZE_BYTES];
            int numBytesRead = inputStream.read(buf);

            // An empty file reads -1 and is treated as text. This also keeps totalChars from being
            // 0 in the division below.
            if (numBytesRead <= 0) {
                return false;
            }

            // The buffer is trimmed so that the unused zero bytes of a short read are not decoded
            // and counted.
            if (numBytesRead < buf.length) {
                buf = Arrays.copyOf(buf, numBytesRead);
            }

            String s = new String(buf);

            int totalChars = s.length();
            int nonTextFileChars = 0;

            for (char ch : s.toCharArray()) {
                if (DVTStringUtil.isNotTextFileCharacter(ch)) {
                    nonTextFileChars++;
                }
            }

            double nonTextFileCharactesPercentage = (double) nonTextFileChars / (double) totalChars * 100;

            return nonTextFileCharactesPercentage > AIUtilsCommon.BINARY_FILE_NON_TEXT_FILE_CHARACTERS_PERCENTAGE_THRESHOLD;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Extracts the name of given QL/RF element
     *
     * @param element - element for which the get element name method will return
     * @return element name or null if element is neither IRfDefElement or IRfNamedElement
     */
    public String getElementName(Object element) {
        if ((element instanceof IRfNamedElement) || element instanceof IRfDefElement) {
            IRfNamedElement namedElement = null;
            if (element instanceof IRfNamedElement) {
                namedElement = (IRfNamedElement) element;
            }
            if (element instanceof IRfDefElement) {
                namedElement = ((IRfDefElement) element).getNamedElement();
            }
            if (namedElement == null) {
                return null;
            }
            String elementName = namedElement.getName();
            if (namedElement instanceof IRfCompositeType) {
                String aliasName = ((IRfCompositeType) namedElement).getAliasName();
                if (aliasName != null) {
                    elementName = aliasName;
                }
            }
            return elementName;
        } else {
            return null;
        }
    }

    /**
     * Gets all containers (classes, structs etc.) from a file.
     *
     * @param fullPath - the full path of the file
     * @return - list with all containers or null if none could be found or the file type it's not recognized
     */
    public List<IRfDefElement> getContainersInFile(String fullPath) {
        String fileNature = getNatureForFilePath(fullPath);
        IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(LanguageKind.from(fileNature));

        if (aiContributor == null) {
            return null;
        }
        List<IRfDefElement> containers = aiContributor.getContainersInFile(fullPath);
        if (containers == null) {
            return null;
        }
        // Containers are returned ordered by their start offset in the file. A null result is
        // passed through, and an empty list stays empty.
        return containers.stream()
                .sorted((ch1, ch2) -> ch1.getStartOffset() - ch2.getStartOffset())
                .collect(Collectors.toList());
    }

    /**
     * Gets a position from a def element.
     * <p>
     * The position is the start offset of the definition.
     *
     * @param defElement - definition from which to extract the position
     * @return - a Position or null in case of error
     */
    public EditorPosition getEditorPositionFromDefElement(IRfDefElement defElement) {
        if (defElement == null) {
            return null;
        }

        ParserPath parserPath = defElement.getParserPath();
        if (parserPath == null || parserPath.path == null) {
            return null;
        }

        IFile iFile = DVTFileUtils.getInstance().findProjectFile(getIProject(), parserPath.path);
        if (iFile == null) {
            return null;
        }

        return new EditorPosition(iFile, defElement.getStartOffset());
    }

    /**
     * Gets a range from a def element.
     * <p>
     * The range starts at the start offset of the definition and ends at the end offset.
     *
     * @param defElement - definition from which to extract the range
     * @return - a Range or null in case of error
     */
    public EditorRange getEditorRangeFromDefElement(IRfDefElement defElement) {
        if (defElement == null) {
            return null;
        }

        ParserPath parserPath = defElement.getParserPath();
        if (parserPath == null || parserPath.path == null) {
            return null;
        }

        IFile iFile = DVTFileUtils.getInstance().findProjectFile(getIProject(), parserPath.path);
        if (iFile == null) {
            return null;
        }

        return new EditorRange(iFile, defElement.getStartOffset(), defElement.getEndOffset());
    }

    protected String getFilePathForSymbol(ISymbolCollectorPrerequisite symbolPrerequisite) {
        if (symbolPrerequisite == null) {
            return null;
        }

        // Macros take their path from the macro parser path rather than from the declaration.
        if (symbolPrerequisite instanceof IRfNamedElement && symbolPrerequisite instanceof IMacroInfo) {
            ParserPath parserPath = ((IRfNamedElement) symbolPrerequisite).getMacroParserPath();
            if (parserPath == null) {
                return null;
            } else {
                return parserPath.toString();
            }
        }

        if (!(symbolPrerequisite instanceof IDVTElementWrapper)) {
            return null;
        }

        Object rfElement = ((IDVTElementWrapper) symbolPrerequisite).getRfElement();
        // File instances give their own parser path. Other named elements give their declaration's
        // path, not made relative to the project.
        if (rfElement instanceof IDVTFileInstance) {
            ParserPath parserPath = ((IDVTFileInstance) rfElement).getParserPath();
            if (parserPath == null) {
                return null;
            } else {
                return parserPath.toString();
            }
        } else if (rfElement instanceof IRfNamedElement) {
            return getFilePathFromNamedElement(((IRfNamedElement) rfElement), false);
        }

        return null;
    }

    /*
     * Checks whether the given range is located in a different file than the IDefElement (container)
     */
    public boolean containerAndUsageInDifferentFiles(IRfDefElement container, EditorRange range) {
        ParserPath containerParserPath = container.getParserPath();
        if (containerParserPath != null && containerParserPath.path != null) {
            String rangePath = range.getFullPath();
            if (rangePath == null) {
                return false;
            }
            return !normalizePath(rangePath).equals(normalizePath(containerParserPath.path));
        }

        return false;
    }

    /**
     * Keeps the first def element seen for each named element, and keeps every def element that
     * has no named element. The result is in first-seen order, because a LinkedHashMap preserves
     * insertion order. It then drops any element whose named element is enclosed, at any depth, by
     * another kept named element. A null or empty list is returned as is, not copied.
     */
    public List<IRfDefElement> removeDuplicateDefElements(List<IRfDefElement> defElements) {
        if (defElements == null || defElements.isEmpty()) {
            return defElements;
        }

        // We want to keep only the first DefElement for each distinct NamedElement. DefElements without
        // a NamedElement are all kept.
        Map<IRfDefElement, IRfNamedElement> defElementToNamedElement = new LinkedHashMap<>();
        for (IRfDefElement defElement : defElements) {
            IRfNamedElement namedElement = defElement.getNamedElement();
            if (namedElement == null) {
                defElementToNamedElement.put(defElement, null);
                continue;
            }

            // containsValue scans every value, so this pass is quadratic in the list size.
            if (defElementToNamedElement.containsValue(namedElement)) {
                continue;
            }

            defElementToNamedElement.put(defElement, namedElement);
        }

        // Filter out DefElements which are nested within another DefElement.
        Set<IRfNamedElement> namedElements = new HashSet<>(defElementToNamedElement.values());
        return defElementToNamedElement.keySet().stream()
                .filter(uniqueDefElement -> !isDefElementInsideAnotherElement(uniqueDefElement, namedElements))
                .collect(Collectors.toList());
    }

    private boolean isDefElementInsideAnotherElement(IRfDefElement defElement, Set<IRfNamedElement> namedElements) {
        IRfNamedElement namedElement = defElement.getNamedElement();
        if (namedElement == null) {
            return false;
        }

        IRfScopeElement enclosingScope = namedElement.getEnclosingScope();
        while (enclosingScope != null) {
            if (namedElements.contains(enclosingScope)) {
                return true;
            }
            enclosingScope = enclosingScope.getEnclosingScope();
        }

        return false;
    }

    public abstract IProject getIProject();

    public abstract DVTEditor getActiveDVTEditor();

    public abstract IDocument getDocumentFromPath(String fullPath);

    /*
     * Gets an object representing a DVT element (implementing the IRf... interfaces) and
     * the scope enclosing that object
     *
     * @param position The cursor's position
     */
    protected abstract IRfNamedElementAndScope getNamedElementAndScopeAtEditorPosition(EditorPosition position);

    /*
     * Logs a message to the AI Assistant Console.
     */
    protected abstract void writeToAiConsole(LogTarget logTarget, String message, LogSeverity severity,
                                             String category);

    /*
     * Returns the number of spaces in which a TAB character is expanded, from the General preferences
     */
    protected abstract int getTabSizeFromPreferences();

    /*
     * Looks for the tab size property in the given file's workspace project preferences. If one doesn't exist
     * or the value is invalid, returns the workspace tab size defined by getTabSizeFromPreferences
     */
    protected abstract int getTabSizeForFilePath(String filePath);

    /**
     * Returns the nature string that getContainersInFile turns into a LanguageKind to pick the AI
     * contributor for a file.
     */
    protected abstract String getNatureForFilePath(String filePath);

    public abstract void showInvalidEnvironmentVariablesInProtectFileWarning(String protectFilePath, int lineNumber);

    public abstract void checkSnippetSolvingCancellation(BooleanSupplier isCancelled, String description);

    public abstract void checkSymbolSolvingCancellation(BooleanSupplier isCancelled, String description);
}
