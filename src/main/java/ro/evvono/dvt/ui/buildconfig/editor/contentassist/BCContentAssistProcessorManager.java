/*
 * Computes completion proposals for a build configuration editor from the token that ends at the
 * cursor. computeCompletionProposals extracts that token with lastWord, and computeProposals uses
 * its prefix to pick a generator. Directive-specific generators cover init compatibility modes and
 * vendor libraries, ext_included options, and syntax names. The general generators cover
 * filesystem paths, environment variables, directive keywords and enum values. All generators
 * append to one shared list, which is then sorted by match position and then by display text. The
 * offset and document are stored in fields on each request, and the cursor-position helpers read
 * them in batch mode, so those helpers are only valid while a request is being computed.
 */
package ro.evvono.dvt.ui.buildconfig.editor.contentassist;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigEnum;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IEnumProvider;
import ro.evvono.dvt.buildconfig.ShallowCompileMode;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import ro.evvono.dvt.ui.buildconfig.editor.IBCConstants;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Acts as the content assist processor; the ICompletionListener callbacks below do nothing, and
 * context information and auto-activation are not supported, so proposals come only from explicit
 * invocation.
 */
public class BCContentAssistProcessorManager implements IContentAssistProcessor, ICompletionListener, IBCConstants {

    /**
     * The three init prefixes are stripped in this order in computeInitProposals, longest first,
     * because "+dvt_init" is a prefix of the other two and removing it first would leave "_auto"
     * or "_from_simlog" behind.
     */
    private static final Pattern PATTERN_INIT_AUTO = Pattern.compile("\\+dvt_init_auto");
    private static final Pattern PATTERN_INIT_FROM_SIMLOG = Pattern.compile("\\+dvt_init_from_simlog");
    private static final Pattern PATTERN_INIT = Pattern.compile("\\+dvt_init");
    /**
     * Captures the directive name without its leading sign and drops everything from the next '+',
     * e.g. "+dvt_init_auto+" gives "dvt_init_auto" and "+dvt_skip_compile+not+" gives
     * "dvt_skip_compile".
     */
    private static final Pattern HELP_KEY_PATTERN = Pattern.compile("^(?:[+-])?(\\w+)(?:\\+.*)?$");
    private static final String DVT_SHALLOW_COMPILE = "dvt_shallow_compile";

    private BCEditor fEditor;
    private IProject fProject;
    private ContentAssistant fContentAssistant;
    /**
     * Set at the start of every computeCompletionProposals call; getCurrentCompilationRoot and
     * getEnvAtCursor read these two fields in batch mode to turn the offset into a line and
     * column.
     */
    private IDocument fDocument;
    private int fOffset;

    /**
     * Shared empty result returned when proposal computation throws, so the assistant gets an
     * empty array rather than null in that case.
     */
    private ICompletionProposal[] NO_PROPOSALS = new ICompletionProposal[0];
    private static final String SEPARATOR = ";";
    /**
     * Raw comparator on display strings, used only as the tie-breaker after the match-position
     * ordering in computeCompletionProposals.
     */
    private static final Comparator ALPHABETICAL_ORDER = new Comparator() {
        public int compare(Object o1, Object o2) {
            String proposal1 = ((ICompletionProposal) o1).getDisplayString();
            String proposal2 = ((ICompletionProposal) o2).getDisplayString();
            return proposal1.compareTo(proposal2);
        }
    };

    public BCContentAssistProcessorManager(BCEditor editor, ContentAssistant assistant) {
        fEditor = editor;
        fContentAssistant = assistant;
        // The project is captured once here, so nature checks, compilation roots and environment
        // lookups all use the editor's project as it was at construction.
        fProject = editor.getProject();
    }

    public void assistSessionStarted(ContentAssistEvent event) {
    }

    public void assistSessionEnded(ContentAssistEvent event) {
    }

    public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
    }

    public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer,
        final int offset) {
        try {
            fOffset = offset;
            fDocument = viewer.getDocument();
            if (fDocument == null) {
                // A missing document yields null, not NO_PROPOSALS.
                return null;
            }
            ArrayList<ICompletionProposal> proposals =
                new ArrayList<ICompletionProposal>();

            String currentWord = lastWord(fDocument, offset);

            // Later generators (path and environment variable) may overwrite this message, so the
            // last one to set it wins.
            fContentAssistant.setStatusMessage("Build config directives");
            computeProposals(viewer, offset, currentWord, proposals);

            // sort the proposals according to which one starts with the specified string first
            ICompletionProposal[] sortedProposals =
                new ICompletionProposal[proposals.size()];
            proposals.toArray(sortedProposals);
            // Proposals whose display text contains the typed word earlier come first, and those
            // not containing it sort last with Integer.MAX_VALUE; indices are never negative, so
            // the subtraction cannot overflow. For the word "init", "+dvt_init" (index 1) precedes
            // "dvt_init" (index 0)? No: index 0 sorts before index 1, and equal indices fall back
            // to alphabetical order.
            Arrays.sort(sortedProposals, new Comparator<ICompletionProposal>() {
                public int compare(ICompletionProposal o1, ICompletionProposal o2) {
                    String proposal1 = o1.getDisplayString();
                    String proposal2 = o2.getDisplayString();
                    int index1 = proposal1.indexOf(currentWord);
                    index1 = (index1 == -1) ? Integer.MAX_VALUE : index1;
                    int index2 = proposal2.indexOf(currentWord);
                    index2 = (index2 == -1) ? Integer.MAX_VALUE : index2;
                    return (index1 - index2);
                }
            }.thenComparing(ALPHABETICAL_ORDER));
            return sortedProposals;
        } catch (Exception e) {
            // Any failure in a generator is logged and the whole request returns no proposals,
            // discarding those already collected.
            DVTLogger.INSTANCE.logError(e);
            return NO_PROPOSALS;
        }
    }

    /*
     * Returns the word before the offset These start with a space or a new
     * line Ex. "+dvt_msg_severity=" or "+dvt_init" etc
     * @param IDocument
     * @param offset
     * @return String
     */
    private String lastWord(IDocument doc, int offset) {
        // Falls back to the whole document up to the offset, which is also the result when the
        // scan reaches the start without a separator.
        String result = "";
        try {
            // Walks backwards from the character before the cursor, so an offset of 0 skips the
            // loop and returns the empty string.
            int n = offset - 1;
            while (n >= 0) {
                char c = doc.getChar(n);
                // Only a space or newline ends the word; tabs and other whitespace are kept as
                // part of it.
                if (c == ' ' || c == '\n') {
                    return doc.get(n + 1, offset - n - 1);
                } else if (c == '+' || c == '-' || c == '$') {
                    if (n <= 0) {
                        // At position 0 the word begins at the sign itself, e.g. a document
                        // starting "+dvt_init" with the cursor at its end returns "+dvt_init".
                        return doc.get(n, offset - n);
                    }
                    if (doc.getChar(n - 1) == ' ' || doc.getChar(n - 1) == '\n') {
                        return doc.get(n, offset - n);
                    }
                }
                n--;
            }
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        try {
            result = doc.get(0, offset);
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return result;
    }

    private void computeProposals(ITextViewer viewer, int offset, String currentWord,
        ArrayList<ICompletionProposal> proposals) {

        // when a specific keyword is found
        if (currentWord.equals("+dvt_init") || currentWord.startsWith("+dvt_init")) {
            // This branch is independent of the chain below, so a "+dvt_init..." word also falls
            // into the final else and gets path, environment, keyword and enum proposals as well.
            computeInitProposals(viewer, offset, currentWord, proposals);
        }
        if (currentWord.equals("+dvt_ext_included+")
            || currentWord.startsWith("+dvt_ext_included+")) {
            computeExtIncludedProposals(viewer, offset, currentWord, proposals);
        } else if (currentWord.equals("+dvt_ext_map+") || currentWord.startsWith("+dvt_ext_map+")) {
            computeSyntaxProposals(viewer, offset, currentWord, proposals,
                "\\+dvt_ext_map\\+");
        } else if (currentWord.equals("+dvt_ext_unmapped_syntax+")
            || currentWord.startsWith("+dvt_ext_unmapped_syntax+")) {
            computeSyntaxProposals(viewer, offset, currentWord, proposals,
                "\\+dvt_ext_unmapped_syntax\\+");
        } else {
            // proposes the path for the specific cursor position
            computePathProposals(viewer, offset, currentWord, proposals, 128);
            computeEnvVarProposals(viewer, offset, currentWord, proposals);
            computeKeywordProposals(viewer, offset, currentWord, proposals);
            computeEnumProposals(viewer, offset, currentWord, proposals);
        }
    }

    private void computeEnumProposals(ITextViewer viewer, int offset, String currentWord,
        ArrayList<ICompletionProposal> proposals) {

        // Enum values are offered only for words that begin with '+', i.e. for a directive.
        if (!currentWord.startsWith("+")) {
            return;
        }

        currentWord = currentWord.substring(1);

        String directiveString = currentWord;
        String directiveArgPart = "";
        boolean prependPlus = false;

        // The directive name runs from after the leading '+' to the next '+', and the argument is
        // whatever follows the last '+'; "+dvt_foo+ab" gives directive "dvt_foo" and argument
        // "ab".
        if (currentWord.contains("+")) {
            directiveString = currentWord.substring(0, currentWord.indexOf("+"));
            directiveArgPart = currentWord.substring(currentWord.lastIndexOf("+") + 1, currentWord.length());
        } else {
            // With no argument separator yet, every value is offered with a leading '+' and is
            // inserted at the cursor with a replacement length of 0.
            prependPlus = true;
        }

        IBuildConfigParserConstants.Directive directive = IBuildConfigParserConstants.Directive.from(directiveString);

        if (directive == null) {
            // invalid directive
            return;
        }

        Class<?> directiveClass = null;

        // The directive's default value decides the enum class: an enum constant, an enum supplied
        // by an IEnumProvider, or the component type of an enum array; any other default means the
        // directive takes no enumerated value.
        if (directive.getDefaultValue() instanceof Enum) {
            directiveClass = directive.getDefaultValue().getClass();
        } else if (directive.getDefaultValue() instanceof IEnumProvider) {
            directiveClass = ((IEnumProvider) directive.getDefaultValue()).getEnumClass();
        } else if (directive.getDefaultValue() instanceof Enum[]) {
            // it's an array
            directiveClass = directive.getDefaultValue().getClass().getComponentType();
        }

        if (directiveClass == null) {
            return;
        }

        for (Object enumValue : directiveClass.getEnumConstants()) {
            String enumName = enumValue.toString();

            // we may have deprecated enum values, we won't display them
            if ((enumValue instanceof IBuildConfigEnum) && ((IBuildConfigEnum) enumValue).isDeprecatedBuildConfigEnum()) {
                continue;
            }

            // The typed argument is upper-cased before the prefix test, while enum names are
            // compared as their toString returns them.
            if (enumName.startsWith(directiveArgPart.toUpperCase())) {
                String replacementString = (prependPlus ? "+" : "") + enumName;
                String displayString = enumName;
                // Only the argument after the last '+' is replaced, so earlier values in a "+a+b"
                // list stay untouched.
                int replacementLength = directiveArgPart.length();
                int replacementOffset = offset - replacementLength;
                int cursorPosition = replacementString.length();

                // Help text is looked up by the directive's own name, not by the value proposed.
                proposals.add(new BCCompletionProposal(viewer, replacementString, replacementOffset, replacementLength,
                    cursorPosition, null, displayString, null, IBCConstants.ALL_KEYWORDS_HELP_TEXT.get(directive.toString())));
            }
        }
    }

    private void computeKeywordProposals(ITextViewer viewer, int offset, String currentWord,
        List<ICompletionProposal> proposals) {

        // Directive lists are joined into one SEPARATOR-delimited string, then split.
        String keys = DVT_DIRECTIVES;
        keys += computeKeywordsByProjectNature();

        // The LinkedHashSet drops duplicates while keeping first-seen order; duplicates arise
        // because several natures append the same EDT_DIRECTIVES list.
        LinkedHashSet<String> keywords = new LinkedHashSet<String>();
        Arrays.asList(keys.split(SEPARATOR)).forEach(k -> keywords.add(k));

        keywordsLoop: for (String keyword : keywords) {

            // The shallow compile keyword has its own mode-aware generator and never goes through
            // the generic matching below.
            if (("+" + DVT_SHALLOW_COMPILE + "+").equals(keyword)) {
                computeShallowCompileProposals(viewer, offset, currentWord, keyword, proposals);
                // skip the flat execution at the end of for, the rest of the method is not relevant for shallow compile
                continue keywordsLoop;
            }

            // An exact match is not proposed again.
            if (keyword.equals(currentWord)) {
                continue;
            }
            // An empty word proposes every keyword; otherwise a case-insensitive prefix match is
            // required, e.g. "+DVT_SK" matches "+dvt_skip_compile+".
            if (currentWord.length() == 0 || keyword.toLowerCase().indexOf(currentWord.toLowerCase()) == 0) {

                // These three variants get dedicated help keys because getHelpKey would reduce all
                // of them to "dvt_skip_compile".
                if ("+dvt_skip_compile+not+".equals(keyword)) {
                    proposals.add(new BCCompletionProposal(viewer, keyword, offset - currentWord.length(),
                        currentWord.length(), keyword.length(), null, keyword, null,
                        IBCConstants.ALL_KEYWORDS_HELP_TEXT.get("dvt_skip_compile+not")));
                } else if ("+dvt_skip_compile+regex+".equals(keyword)) {
                    proposals.add(new BCCompletionProposal(viewer, keyword, offset - currentWord.length(),
                        currentWord.length(), keyword.length(), null, keyword, null,
                        IBCConstants.ALL_KEYWORDS_HELP_TEXT.get("dvt_skip_compile+regex")));
                } else if ("+dvt_skip_compile+regex+not+".equals(keyword)) {
                    proposals.add(new BCCompletionProposal(viewer, keyword, offset - currentWord.length(),
                        currentWord.length(), keyword.length(), null, keyword, null,
                        IBCConstants.ALL_KEYWORDS_HELP_TEXT.get("dvt_skip_compile+regex+not")));
                } else {
                    proposals.add(new BCCompletionProposal(viewer, keyword, offset - currentWord.length(),
                        currentWord.length(), keyword.length(), null, keyword, null,
                        IBCConstants.ALL_KEYWORDS_HELP_TEXT.get(getHelpKey(keyword))));
                }
            } else if (currentWord.length() > 0) {
                // Words that are not a prefix fall back to DVTStringUtil.regionMatches with
                // argument 4; a PatternSyntaxException from it counts as no match.
                boolean regionMatches = false;
                try {
                    regionMatches = DVTStringUtil.regionMatches(keyword, currentWord, 4);
                } catch (PatternSyntaxException e) {
                    regionMatches = false;
                }
                if (regionMatches) {
                    proposals.add(new BCCompletionProposal(viewer, keyword, offset - currentWord.length(),
                        currentWord.length(), keyword.length(), null, keyword, null,
                        IBCConstants.ALL_KEYWORDS_HELP_TEXT.get(getHelpKey(keyword))));
                }
            }
        }
    }

    private void computeShallowCompileProposals(ITextViewer viewer, int offset, String currentWord, String keyword,
        List<ICompletionProposal> proposals) {
        // Case-sensitive gate: the word must either be a prefix of "+dvt_shallow_compile+" or
        // extend it, otherwise nothing is proposed.
        if (!("+" + DVT_SHALLOW_COMPILE + "+").startsWith(currentWord) && !currentWord.startsWith("+" + DVT_SHALLOW_COMPILE + "+")) {
            return;
        }

        // Any word shorter than the keyword only gets the bare keyword; mode lists appear once the
        // full keyword including its trailing '+' is typed.
        if (currentWord.length() < keyword.length()) {
            // show "+dvt_shallow_compile+"
            proposals.add(new BCCompletionProposal(viewer, keyword, offset - currentWord.length(), currentWord.length(),
                keyword.length(), null, keyword, null, IBCConstants.ALL_KEYWORDS_HELP_TEXT.get(DVT_SHALLOW_COMPILE)));
        } else {
            // show "+dvt_shallow_compile+MODE" or
            // "+dvt_shallow_compile+MODE+" or
            // "+dvt_shallow_compile+MODE+not/regex/not+regex"
            List<String> shallowKeywordsModesOnly = new ArrayList<>();
            List<String> shallowKeywords = new ArrayList<>();

            // For every shallow compile mode, one plain "keyword+MODE+" form is built plus three
            // suffixed forms: "+not+", "+regex+" and "+not+regex+".
            for (ShallowCompileMode enumValue : ShallowCompileMode.values()) {
                String enumName = enumValue.toString();
                shallowKeywordsModesOnly.add(keyword + enumName + "+");
                shallowKeywords.add(keyword + enumName + "+not+");
                shallowKeywords.add(keyword + enumName + "+regex+");
                shallowKeywords.add(keyword + enumName + "+not+regex+");
            }

            boolean proposeShallowModes = false;
            for (String shallowKeyword : shallowKeywordsModesOnly) {
                // Candidates must extend the typed word case-insensitively; the length test
                // excludes the candidate equal to the word itself.
                if (shallowKeyword.toLowerCase().startsWith(currentWord.toLowerCase()) && shallowKeyword.length() != currentWord.length()) {
                    proposeShallowModes = true;

                    proposals.add(new BCCompletionProposal(viewer, shallowKeyword, offset - currentWord.length(),
                        currentWord.length(), shallowKeyword.length(), null, shallowKeyword, null,
                        IBCConstants.ALL_KEYWORDS_HELP_TEXT.get(DVT_SHALLOW_COMPILE)));
                }
            }
            // Modes take priority; suffixed forms are shown only when no plain mode form still
            // extends the word, e.g. after typing a complete "+dvt_shallow_compile+MODE+".
            if (proposeShallowModes) {
                // one of the modes has been proposed
                return;
            }
            for (String shallowKeyword : shallowKeywords) {
                if (shallowKeyword.toLowerCase().startsWith(currentWord.toLowerCase()) && shallowKeyword.length() != currentWord.length()) {
                    proposals.add(new BCCompletionProposal(viewer, shallowKeyword, offset - currentWord.length(),
                            currentWord.length(), shallowKeyword.length(), null, shallowKeyword, null,
                            IBCConstants.ALL_KEYWORDS_HELP_TEXT.get(DVT_SHALLOW_COMPILE)));
                }
            }
        }
    }

    private String getHelpKey(String keyword) {
        // Applies HELP_KEY_PATTERN and keeps only the captured name as the lookup key into
        // ALL_KEYWORDS_HELP_TEXT.
        return DVTStringUtil.replaceAll(HELP_KEY_PATTERN, keyword, "$1");
    }

    private IPath getCurrentCompilationRoot() {
        try {
            // The project location is the default root and is kept when BuildConfigManager reports
            // no compilation root for the cursor line.
            IPath root = fProject.getLocation();
            int cursorLineNumber;
            if (BuildConfigManager.isBatchMode()) {
                // In batch mode the line comes from the stored offset, converted to 1-based;
                // otherwise the editor's cursor line is used.
                cursorLineNumber = fDocument.getLineOfOffset(fOffset) + 1;
            } else {
                cursorLineNumber = fEditor.getCursorLineNumber();
            }
            String compilationRoot = BuildConfigManager.getCompilationRoot(fProject, cursorLineNumber);
            if (compilationRoot != null && !compilationRoot.isEmpty()) {
                root = Path.fromOSString(compilationRoot);
            }
            return root;
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
            // A null root makes computePathProposals give up without proposals.
            return null;
        }
    }

    /**
     * Compiler include and library flags, stripped from the front of the word before the path is
     * extracted.
     */
    private static final List<String> CFLAGS = Arrays.asList("-I", "-L");
    private static final List<String> DELIMS = Arrays.asList("=", "+");
    private void computePathProposals(ITextViewer viewer, int offset, String currentWord,
            List<ICompletionProposal> proposals, final int threshold) {
        for (String flag : CFLAGS) {
            if (currentWord.startsWith(flag)) {
                currentWord = currentWord.substring(flag.length());
            }
        }
        List<String> delims = new ArrayList<>(DELIMS);
        delims.addAll(CFLAGS);
        for (String delim : delims) {
            // For "=" and "+" this keeps only the text after the last occurrence, e.g.
            // "+incdir+src/ab" becomes "src/ab", and "+a=b+c" becomes "b+c" and then "c".
            if (currentWord.contains(delim)) {
                currentWord = currentWord.substring(currentWord.lastIndexOf(delim) + 1);
            }
        }
        // Variables in the typed path are expanded with the environment at the cursor, and unknown
        // ones are left as written; the environment is fetched again for every variable looked up.
        currentWord = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(currentWord,
                DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED, new DVTUtilsCommon.IEnvironmentProvider() {
                    @Override
                    public String getenv(String name) {
                        Map<String, String> env = getEnvAtCursor();
                        if (env != null && !env.isEmpty()) {
                            return env.get(name);
                        }
                        return null;
                    }
                });
        String filePrefix = "";
        // The word splits into a directory part and a file-name prefix at the last File.separator:
        // "src/ab" gives directory "src/" and prefix "ab", "ab" gives an empty directory and
        // prefix "ab", and a trailing separator leaves the prefix empty.
        if (!currentWord.isEmpty() && !currentWord.endsWith(File.separator)) {
            int index = currentWord.lastIndexOf(File.separator);
            if (index == -1) {
                filePrefix = currentWord;
                currentWord = "";
            } else {
                filePrefix = currentWord.substring(index + 1);
                currentWord = currentWord.substring(0, index + 1);
            }
        }
        IPath path = Path.fromOSString(currentWord);
        // Relative directories, including the empty one, are resolved against the compilation root
        // for the cursor line.
        if (!path.isAbsolute()) {
            // this must be a relative path, try to compute the absolute path
            IPath compilationRoot = getCurrentCompilationRoot();
            if (compilationRoot == null) {
                // couldn't get compilation root
                return;
            }
            path = compilationRoot.append(path);
        }
        final String finalFilePrefix = filePrefix;
        File file = path.toFile();
        // The name filter is a case-sensitive prefix test; an empty prefix lists every entry.
        String[] children = file.list((dir, fileName) -> {
            if (finalFilePrefix.length() != 0 && !fileName.startsWith(finalFilePrefix)) {
                return false;
            }
            return true;
        });
        // File.list returns null when the path is not a readable directory, in which case no
        // proposals are added and the status message is left unchanged.
        if (children != null) {
            // File.list gives no ordering guarantee, so which entries fall inside the cap is not
            // defined.
            for (int i = 0; i < Math.min(children.length, threshold); i++) {
                String name = children[i];
                // An entry equal to the typed prefix is skipped but still counts toward the cap.
                if (name.equals(finalFilePrefix)) {
                    // this is the path typed, do not add proposal
                    continue;
                }
                boolean isFolder = new File(file, name).isDirectory();
                Image image = isFolder ? DVTImages.imageCache.getImage(DVTImages.DESC_FOLDER) : DVTImages.imageCache.getImage(DVTImages.OUTLINE_FILE);
                // Only the file-name prefix is replaced, so the directory part and any flag before
                // it stay in place.
                proposals.add(new BCCompletionProposal(viewer, name, offset - finalFilePrefix.length(),
                        finalFilePrefix.length(), name.length(), image, null, null, null));
            }
            if (Math.min(children.length, threshold) == children.length) {
                fContentAssistant.setStatusMessage("Showing " + children.length + " files");
            } else {
                fContentAssistant.setStatusMessage("Only the first 128 file matches are shown");
            }
        }
    }

    /**
     * Matches a variable reference at the end of the word: group 1 is the opener ("$env(",
     * "$::env(", "$(", "${", "$" or "%") and group 2 is the partial name typed so far.
     */
    private static final Pattern envVarPattern = Pattern.compile("(\\$(?:env|::env)?\\(|\\$\\{?|%)([a-zA-Z0-9_-]*)$");
    private void computeEnvVarProposals(ITextViewer viewer, int offset, String currentWord, List<ICompletionProposal> proposals) {
        try {
            Matcher matcher = envVarPattern.matcher(currentWord);
            if (!matcher.find()) {
                return;
            }
            String closing = "";
            String prefix = matcher.group(1);
            // The closing text appended to the chosen name depends on the opener; a bare "$" has
            // no case here, so it gets no closing, e.g. "$HO" completes to a name alone while
            // "${HO" completes to a name plus "}".
            switch (prefix) {
            case "$::env(":
                closing = ")";
                break;
            case "%":
                closing = "%";
                break;
            case "$(":
                closing = ")";
                break;
            case "${":
                closing = "}";
                break;
            case "$env(":
                closing = ")";
                break;
            }
            String fragment = matcher.group(2);
            Map<String, String> envVariables = getEnvAtCursor();
            if (envVariables == null || envVariables.isEmpty()) {
                return;
            }
            Set<String> keys = envVariables.keySet();
    
            for (String envVar : keys) {
                // These two entries are never proposed.
                if ("_".equals(envVar) || "module".equals(envVar)) {
                    continue;
                }
                if (envVar.equals(fragment)) {
                    continue;
                }
                boolean regionMatches = false;
                try {
                    // Names are matched against the typed fragment through
                    // DVTStringUtil.regionMatches with argument 4; a PatternSyntaxException counts
                    // as no match.
                    regionMatches = DVTStringUtil.regionMatches(envVar, fragment, 4);
                } catch (PatternSyntaxException e) {
                    regionMatches = false;
                }
                if (regionMatches) {
                    String replacementString = envVar + closing;
                    // Only the typed fragment is replaced, so the opener stays and the closing
                    // comes from the replacement string.
                    BCCompletionProposal proposal = new BCCompletionProposal(viewer, replacementString,
                            offset - matcher.group(2).length(), matcher.group(2).length(), replacementString.length());
                    proposals.add(proposal);
                }
                // Set for every key, so the message appears whenever the environment has at least
                // one entry, even if nothing matched.
                fContentAssistant.setStatusMessage("System Variables");
            }
        } catch (Exception e) {
            // Errors here are logged without aborting the request, so the proposals already added
            // are kept.
            DVTLogger.INSTANCE.logError(e);
        }
    }

    private Map<String, String> getEnvAtCursor() {
        try {
            String filePath = DVTFileUtils.getInstance().getFilePath(fEditor);
            int line;
            int column;
            if (BuildConfigManager.isBatchMode()) {
                line = fDocument.getLineOfOffset(fOffset) + 1;
                // In batch mode the column is the distance from the start of the cursor line to
                // the stored offset.
                column = fOffset - fDocument.getLineOffset(line - 1);
            } else {
                line = fEditor.getCursorLineNumber();
                column = fEditor.getCursorColNumber();
            }
            // Returns null on a bad offset; callers treat null and an empty map as no environment.
            return BuildConfigManager.getenv(fProject, filePath, line, column, true);
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    private void computeInitProposals(ITextViewer viewer, int offset, String currentWord,
        List<ICompletionProposal> proposals) {

        if (currentWord.startsWith("+dvt_init_xilinx")) {
            // Strips the directive, then removes every "+word" segment except a final one that
            // runs to the end: "+dvt_init_xilinx+unisim+sim" becomes "+sim", and
            // "+dvt_init_xilinx+unisim+" becomes "+", which matches every library.
            currentWord = currentWord.replaceAll("\\+dvt_init_xilinx", "");
            currentWord = currentWord.replaceAll("(?!\\+\\w+$)\\+\\w+", "");
            currentWord = currentWord.toUpperCase();

            for (IBuildConfigParserConstants.XilinxLibName xl : IBuildConfigParserConstants.XilinxLibName.values()) {
                String name = "+" + xl.name();
                // The upper-cased last segment must be a prefix of "+" plus the library name, and
                // an exact match is skipped; the replacement covers only that last segment.
                if (!name.equals(currentWord) && (name.length() == 0 || name.indexOf(currentWord) == 0)) {
                    proposals.add(new BCCompletionProposal(viewer, name, offset - currentWord.length(),
                        currentWord.length(), name.length()));
                }
            }
        } else if (currentWord.startsWith("+dvt_init_altera")) {
            // Same reduction as the Xilinx branch, applied to the Altera library names.
            currentWord = currentWord.replaceAll("\\+dvt_init_altera", "");
            currentWord = currentWord.replaceAll("(?!\\+\\w+$)\\+\\w+", "");
            currentWord = currentWord.toUpperCase();

            for (IBuildConfigParserConstants.AlteraLibName alteraLibrary : IBuildConfigParserConstants.AlteraLibName.values()) {
                String name = "+" + alteraLibrary.name();
                if (!name.equals(currentWord) && (name.length() == 0 || name.indexOf(currentWord) == 0)) {
                    proposals.add(new BCCompletionProposal(viewer, name, offset - currentWord.length(),
                        currentWord.length(), name.length()));
                }
            }
        } else {
            String[] compatModes = ("+dvt" + SEPARATOR + "+vcs.vlogan" + SEPARATOR + "+vcs.vhdlan" + SEPARATOR + "+ius.irun" + SEPARATOR + "+xcelium.xrun" + SEPARATOR + "+questa.vlog" + SEPARATOR + "+questa.vcom" + SEPARATOR + "+questa.qrun" + SEPARATOR + "+gcc" + SEPARATOR + "+ius.perspec").split(SEPARATOR);
            // Removes the init directive forms in longest-first order, e.g. "+dvt_init_auto+vcs"
            // becomes "+vcs", which then proposes "+vcs.vlogan" and "+vcs.vhdlan".
            currentWord = DVTStringUtil.replaceAll(PATTERN_INIT_AUTO, currentWord, "");
            currentWord = DVTStringUtil.replaceAll(PATTERN_INIT_FROM_SIMLOG, currentWord, "");
            currentWord = DVTStringUtil.replaceAll(PATTERN_INIT, currentWord, "");
            for (int i = 0; i < compatModes.length; i++) {
                String compatMode = compatModes[i];
                // The match is case-sensitive, and an empty remainder proposes every compatibility
                // mode.
                if (!compatMode.equals(currentWord)
                    && (currentWord.length() == 0 || compatMode.indexOf(currentWord) == 0)) {
                    proposals.add(new BCCompletionProposal(viewer, compatMode, offset - currentWord.length(),
                        currentWord.length(), compatMode.length()));
                }
            }
        }

    }

    private void computeExtIncludedProposals(ITextViewer viewer, int offset, String currentWord,
        List<ICompletionProposal> proposals) {

        // The only two values offered after "+dvt_ext_included+".
        String[] inclOptions = ("by_ext" + SEPARATOR + "by_parent").split(SEPARATOR);
        // A literal replace removes every occurrence of the directive text, leaving only the
        // partial option to match against.
        currentWord = currentWord.replace("+dvt_ext_included+", "");

        for (int i = 0; i < inclOptions.length; i++) {
            String option = inclOptions[i];
            if (!option.equals(currentWord) && (currentWord.length() == 0 || option.indexOf(currentWord) == 0)) {
                proposals.add(new BCCompletionProposal(viewer, option, offset - currentWord.length(),
                    currentWord.length(), option.length()));
            }
        }
    }

    private void computeSyntaxProposals(ITextViewer viewer, int offset, String currentWord,
        List<ICompletionProposal> proposals, String pattern) {

        String[] syntaxNames =
            ("Verilog_95" + SEPARATOR + "Verilog_2001_noconfig" + SEPARATOR + "Verilog_2001" + SEPARATOR + "Verilog_2005" + SEPARATOR + "Verilog_AMS_23" + SEPARATOR + "SystemVerilog_2005" + SEPARATOR + "SystemVerilog_2009" + SEPARATOR + "SystemVerilog_2012" + SEPARATOR + "SystemVerilog_2023" + SEPARATOR + "SystemVerilog" + SEPARATOR + "SystemVerilog_AMS" + SEPARATOR + "e_2011" + SEPARATOR + "e" + SEPARATOR + "VHDL_87" + SEPARATOR + "VHDL_93" + SEPARATOR + "VHDL_AMS_99" + SEPARATOR + "VHDL_2000" + SEPARATOR + "VHDL_2002" + SEPARATOR + "VHDL_AMS_2007" + SEPARATOR + "VHDL_2008" + SEPARATOR + "VHDL" + SEPARATOR + "SKIP" + SEPARATOR + "C" + SEPARATOR + "SDL").split(SEPARATOR);
        // The caller passes an already escaped regex for its directive, so removing it leaves only
        // the partial syntax name.
        currentWord = currentWord.replaceAll(pattern, "");

        for (int i = 0; i < syntaxNames.length; i++) {
            String syntaxName = syntaxNames[i];
            // The match is case-sensitive, so "verilog" matches nothing while "Verilog_2" matches
            // the 2001 and 2005 names.
            if (!syntaxName.equals(currentWord) && (currentWord.length() == 0 || syntaxName.indexOf(currentWord) == 0)) {
                proposals.add(new BCCompletionProposal(viewer, syntaxName, offset - currentWord.length(),
                    currentWord.length(), syntaxName.length()));
            }
        }
    }

    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    public char[] getCompletionProposalAutoActivationCharacters() {
        return null;
    }

    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    /**
     * This single fixed message is reported whenever the assistant has nothing to show.
     */
    public String getErrorMessage() {
        return "No proposals available";
    }

    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }

    /**
     * Builds the extra SEPARATOR-joined directive text for each nature the project has; several
     * natures add the same EDT list, and computeKeywordProposals removes the repeats.
     */
    private String computeKeywordsByProjectNature() {
        StringBuilder keywords = new StringBuilder();
        try {
            if (fProject.hasNature("ro.evvono.slndt.slnnature")) {
                keywords.append(EDT_DIRECTIVES);
            }
            if (fProject.hasNature("ro.evvono.msdldt.msdlnature")) {
                keywords.append(EDT_DIRECTIVES);
            }
            if (fProject.hasNature("ro.evvono.pssdt.pssnature")) {
                keywords.append(EDT_DIRECTIVES);
            }
            if (fProject.hasNature("ro.evvono.edt.enature")) {
                keywords.append(EDT_DIRECTIVES);
            }
            if (fProject.hasNature("ro.evvono.vhdldt.VhdlNature")) {
                keywords.append(VHDLDT_DIRECTIVES);
            }
            if (fProject.hasNature("ro.evvono.vlogdt.VlogNature")) {
                keywords.append(VLOGDT_DIRECTIVES);
            }
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return keywords.toString();
    }

}
