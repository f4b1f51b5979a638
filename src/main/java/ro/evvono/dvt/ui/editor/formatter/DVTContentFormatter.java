/*
 * Formats a region of an IDocument in passes: the region is split into typed partitions, and each
 * partition whose strategy is a DVTBaseFormattingStrategy becomes a CFPartition. Each pass builds
 * a fresh CFModel from the partitions' current text, records CFActions through a token scanner or
 * partition method, and applies them with applyActions. After the last pass, changed partitions
 * are written back, while the document's other positions are removed and then re-placed at offsets
 * tracked through the passes. The result is checked by comparing transform() token strings of the
 * old and new text, and the document is reverted on a mismatch. fDocument and the tracked
 * positions live for one format call and are reset in finally blocks.
 */
package ro.evvono.dvt.ui.editor.formatter;

import de.cau.cs.kieler.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IPositionUpdater;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.TypedPosition;
import org.eclipse.jface.text.formatter.IContentFormatter;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.ExternalCodeFormatJob;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.model.CFPartition;
import ro.evvono.dvt.ui.editor.formatter.model.CFPositionReference;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.ICFIndentScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVParenTokenScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVTokenScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.IDVTFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * This class is the implementation point for the content formatter. It is
 * responsible for API calls and setup.
 */
public class DVTContentFormatter implements IContentFormatter {

    /**
     * The map of formatting strategies
     *
     */
    private Map<String, IDVTFormattingStrategy> fStrategies;

    /**
     * The category of the positions added to the document for the formatted partitions.
     */
    private static final String PARTITIONING = "__formatter_partitioning";

    /**
     * The document partitioning.
     */
    private String fPartitioning;

    /**
     * The document being formatted.
     */
    private IDocument fDocument;

    /**
     * The source viewer configuration
     */
    private DVTSourceViewerConfiguration fConfiguration;

    /**
     * Ignores case or not
     */
    private boolean fIgnoreCase;

    /**
     * Slash comment feature
     */
    private boolean fSlashSLComment;

    /**
     * Dash comment feature
     */
    private boolean fDashSLComment;

    /**
     * Multiline comment feature
     */
    private boolean fSlashMLComment;

    /**
     * When the DVT formatter fails, fFormatFailed will have a true value
     */
    private boolean fFormatFailed;
    /**
     * Flag that decides whether to show or not the Format Failed popup.
     */
    private boolean fDoNotShowFormatFailedPopup;
    /**
     * Flag that allows to differentiate formatting from the editor or from the views (Synchronize
     * and Compare).
     */
    private boolean fFormatFromEditor;

    /**
     * Threshold for code formatting - pick it up from preferences
     */
    private int fCodeFormattingThreshold;

    /**
     * Name of the environment variable that is read once, when the class loads, to fill
     * DVT_CFSYSO_TAGS_SET; if the variable is unset, the set is empty and CFSyso prints nothing.
     */
    private static final String DVT_CFSYSO_TAGS_VAL = "DVT_CFSYSO_TAGS";
    /**
     * A set of textual tags used for debugging purposes. If this set is not empty, formatter will
     * print debug output from these categories {@link ro.evvono.dvt.ui.editor.formatter.util.CFSyso}.
     * This might help debugging the formatter.
     */
    private static final Set<String> DVT_CFSYSO_TAGS_SET = getSetFromCFSysoTags(
            System.getenv(DVT_CFSYSO_TAGS_VAL));

    /**
     * Parses the cfSysoTags string and returns a set containing valid tags.
     *
     * @param cfSysoTags string containing a comma separated list of tags
     *
     * @return a set containing valid tags
     */
    private static Set<String> getSetFromCFSysoTags(final String cfSysoTags) {
        // Keeps only trimmed tags from the fixed list below and drops unknown names without
        // notice. A runtime exception is logged and yields an empty set, so a bad environment
        // value is not thrown from the static initializer. Example: " FLOW, foo ,VALIGN" yields
        // {FLOW, VALIGN}.
        try {
            if (cfSysoTags == null || cfSysoTags.isEmpty()) {
                return Collections.emptySet();
            }
            // A value made only of commas, such as ",", splits into an empty array, which the next
            // check turns into an empty set.
            final String tags[] = cfSysoTags.split(",");
            if (tags == null || tags.length == 0) {
                return Collections.emptySet();
            }
            final Set<String> result = new HashSet<String>();
            for (final String tag : tags) {
                final String trimmedTag = tag.trim();
                // Matching is case-sensitive, so "flow" is dropped while "FLOW" is kept.
                if (trimmedTag.equals("FLOW")
                        || trimmedTag.equals("CREATE_ACTION")
                        || trimmedTag.equals("APPLY_ACTION")
                        || trimmedTag.equals("MISC")
                        || trimmedTag.equals("VALIGN")
                        || trimmedTag.equals("POSITIONS")
                        || trimmedTag.equals("POSITIONS_AFFECTED")
                        || trimmedTag.equals("PERFORMANCE")
                        || trimmedTag.equals("TRANSFORM")) {
                    result.add(trimmedTag);
                }
            }
            return result;
        } catch (final Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return Collections.emptySet();
        }
    }

    /**
     * First typed position of the latest formatPartitions run; validateFormattingResult treats
     * null as a failed partitioning and skips its check. The finally blocks of both format entry
     * points clear it.
     */
    private TypedPosition fFirstTypedPosition;

    /**
     * Names of the Verilog regex vertical alignment patterns. Each ...GroupDimensions name is
     * paired with its base pattern in CFVREGEX_VLOG_PATTERNS_PAIRS, while VlogDefines,
     * VlogByNamePortConnections and VlogXVMFieldMacros have no pair there.
     */
    public static final String CFVREGEX_VLOG_DEFINES = "VlogDefines";
    public static final String CFVREGEX_VLOG_BY_NAME_PORT_CONNECTIONS = "VlogByNamePortConnections";
    public static final String CFVREGEX_VLOG_XVM_FIELD_MACROS = "VlogXVMFieldMacros";
    public static final String CFVREGEX_VLOG_CLASS_DECLARATIONS_GROUP_DIMENSIONS = "VlogClassDeclarationsGroupDimensions";
    public static final String CFVREGEX_VLOG_CLASS_DECLARATIONS = "VlogClassDeclarations";
    public static final String CFVREGEX_VLOG_CLASS_VARIABLE_DECLARATIONS_GROUP_DIMENSIONS = "VlogClassVariableDeclarationsGroupDimensions";
    public static final String CFVREGEX_VLOG_CLASS_VARIABLE_DECLARATIONS = "VlogClassVariableDeclarations";
    public static final String CFVREGEX_VLOG_FUNCTION_DECLARATIONS_GROUP_DIMENSIONS = "VlogFunctionDeclarationsGroupDimensions";
    public static final String CFVREGEX_VLOG_FUNCTION_DECLARATIONS = "VlogFunctionDeclarations";
    public static final String CFVREGEX_VLOG_FUNCTION_VARIABLE_DECLARATIONS_GROUP_DIMENSIONS = "VlogFunctionVariableDeclarationsGroupDimensions";
    public static final String CFVREGEX_VLOG_FUNCTION_VARIABLE_DECLARATIONS = "VlogFunctionVariableDeclarations";
    public static final String CFVREGEX_VLOG_INTERFACE_PORT_DECLARATIONS_GROUP_DIMENSIONS = "VlogInterfacePortDeclarationsGroupDimensions";
    public static final String CFVREGEX_VLOG_INTERFACE_PORT_DECLARATIONS = "VlogInterfacePortDeclarations";
    public static final String CFVREGEX_VLOG_INTERFACE_SIGNAL_DECLARATIONS_GROUP_DIMENSIONS = "VlogInterfaceSignalDeclarationsGroupDimensions";
    public static final String CFVREGEX_VLOG_INTERFACE_SIGNAL_DECLARATIONS = "VlogInterfaceSignalDeclarations";
    public static final String CFVREGEX_VLOG_LIBRARY_PACKAGE_PARAMETER_DECLARATIONS_GROUP_DIMENSIONS = "VlogLibraryAndPackageParameterDeclarationsGroupDimensions";
    public static final String CFVREGEX_VLOG_LIBRARY_PACKAGE_PARAMETER_DECLARATIONS = "VlogLibraryAndPackageParameterDeclarations";
    public static final String CFVREGEX_VLOG_MODULE_PORT_DECLARATIONS_GROUP_DIMENSIONS = "VlogModulePortDeclarationsGroupDimensions";
    public static final String CFVREGEX_VLOG_MODULE_PORT_DECLARATIONS = "VlogModulePortDeclarations";
    public static final String CFVREGEX_VLOG_MODULE_SIGNAL_DECLARATIONS_GROUP_DIMENSIONS = "VlogModuleSignalDeclarationsGroupDimensions";
    public static final String CFVREGEX_VLOG_MODULE_SIGNAL_DECLARATIONS = "VlogModuleSignalDeclarations";
    /**
     * Each second name in CFVREGEX_VLOG_PATTERNS_PAIRS is its first name followed by this string,
     * e.g. VlogClassDeclarations followed by GroupDimensions.
     */
    public static final String CFVREGEX_GROUP_DIMENSIONS_PREFIX = "GroupDimensions";

    /**
     * Pairs of a Verilog regex alignment pattern and its group dimensions variant.
     */
    public static final List<Pair<String, String>> CFVREGEX_VLOG_PATTERNS_PAIRS = Arrays.asList(
            new Pair<String, String>("VlogClassDeclarations", "VlogClassDeclarationsGroupDimensions"),
            new Pair<String, String>("VlogClassVariableDeclarations", "VlogClassVariableDeclarationsGroupDimensions"),
            new Pair<String, String>("VlogModulePortDeclarations", "VlogModulePortDeclarationsGroupDimensions"),
            new Pair<String, String>("VlogModuleSignalDeclarations", "VlogModuleSignalDeclarationsGroupDimensions"),
            new Pair<String, String>("VlogInterfacePortDeclarations", "VlogInterfacePortDeclarationsGroupDimensions"),
            new Pair<String, String>("VlogInterfaceSignalDeclarations", "VlogInterfaceSignalDeclarationsGroupDimensions"),
            new Pair<String, String>("VlogFunctionDeclarations", "VlogFunctionDeclarationsGroupDimensions"),
            new Pair<String, String>("VlogFunctionVariableDeclarations", "VlogFunctionVariableDeclarationsGroupDimensions"),
            new Pair<String, String>("VlogLibraryAndPackageParameterDeclarations",
                    "VlogLibraryAndPackageParameterDeclarationsGroupDimensions"));

    /**
     * Names of the VHDL regex vertical alignment patterns; none of them has a GroupDimensions
     * partner in the pair list above.
     */
    public static final String CFVREGEX_VHDL_CONSTANT_DECLARATIONS = "VhdlConstantDeclarations";
    public static final String CFVREGEX_VHDL_PORT_DECLARATIONS = "VhdlPortDeclarations";
    public static final String CFVREGEX_VHDL_RECORD_DECLARATIONS = "VhdlRecordDeclarations";
    public static final String CFVREGEX_VHDL_SIGNAL_DECLARATIONS = "VhdlSignalDeclarations";
    public static final String CFVREGEX_VHDL_VARIABLE_DECLARATIONS = "VhdlVariableDeclarations";
    public static final String CFVREGEX_VHDL_SIGNAL_VARIABLE_CONSTANT_DECLARATIONS = "VhdlVariableSignalConstantDeclarations";

    /**
     * Creates a new content formatter.
     *
     * @param sourceViewerConfiguration the source viewer configuration
     * @param ignoreCase ignores case or not
     * @param slashSLComment indicates whether the single line comment style is enabled
     * @param dashSLComment indicated whether the dash(-) single line comment is enabled
     * @param slashMLComment indicates whether the multi line comment style is enabled
     */
    public DVTContentFormatter(final DVTSourceViewerConfiguration sourceViewerConfiguration,
            final boolean ignoreCase, final boolean slashSLComment, final boolean dashSLComment,
            final boolean slashMLComment) {
        // The three comment flags decide which comment delimiters transform() recognizes when a
        // result is validated; fIgnoreCase is passed to every CFModel and lower-cases transform
        // tokens.
        fConfiguration = sourceViewerConfiguration;
        fIgnoreCase = ignoreCase;
        fSlashSLComment = slashSLComment;
        fDashSLComment = dashSLComment;
        fSlashMLComment = slashMLComment;
        fPartitioning = IDocumentExtension3.DEFAULT_PARTITIONING;

        // Registers a plugin preference listener and seeds fCodeFormattingThreshold right away, so
        // abortFormat has a limit before the first format; dispose unregisters the listener.
        addThresholdPreferenceChangeListener();
    }

    /**
     * Strategies are keyed by partition content type. The map is created on first use, and a null
     * strategy removes the mapping, so later partitions of that type get no CFPartition.
     */
    public void setFormattingStrategy(final IDVTFormattingStrategy strategy, final String contentType) {
        Assert.isNotNull(contentType);
        if (fStrategies == null) {
            fStrategies = new HashMap<String, IDVTFormattingStrategy>();
        }

        if (strategy == null) {
            fStrategies.remove(contentType);
        } else {
            fStrategies.put(contentType, strategy);
        }
    }

    public void setDocumentPartitioning(final String partitioning) {
        fPartitioning = partitioning;
    }

    @Override
    public IDVTFormattingStrategy getFormattingStrategy(final String contentType) {
        Assert.isNotNull(contentType);
        // Before any strategy is registered the map is still null, and every content type then
        // resolves to no strategy.
        if (fStrategies == null) {
            return null;
        }

        return fStrategies.get(contentType);
    }

    /**
     * Applies formatting actions to the document.
     *
     * @param document the document
     * @param region the document's region which should be formatted
     * @param file the file of the document
     */
    public void format(final IDocument document, final Region region, final IFile file) {
        // Prepares the DVTPreprocFormattingUtils singleton for this file before the generic path
        // runs; the finally block of that path clears the singleton's state again through
        // clearInternal.
        DVTPreprocFormattingUtils.getInstance().setPVlogPrerequisites(file);
        format(document, region);
    }

    /**
     * Applies formatting actions to the document.
     *
     * @param document the document
     * @param region the document's region which should be formatted
     */
    @Override
    public void format(final IDocument document, final IRegion region) {
        // An editor-started format whose region exceeds the line threshold can be stopped here,
        // before either external command runs.
        if (abortFormat(document, region)) {
            return;
        }
        // Category for one temporary position that covers the formatted range, so the post-format
        // command reads the range from the document's stored position rather than from
        // modifiedRegion.
        final String tmpPositionCategory = "TMP EXTERNAL CODE FORMAT";
        CFPreferences formatPreferences = null;
        IRegion modifiedRegion = region;
        // Preferences come from the configuration's code formatting strategy; with no
        // configuration or strategy, both external commands are skipped.
        if (fConfiguration != null) {
            final DVTBaseFormattingStrategy cfs = fConfiguration.getCodeFormattingStrategy();
            if (cfs != null) {
                formatPreferences = cfs.getFormatPreferences();
            }
        }
        if (formatPreferences != null && formatPreferences.isExternalPreFormatEnabled()) {
            String externalPreFormatCommand = formatPreferences.getExternalPreFormatCommand();
            // System variables in the command are expanded and unknown ones are left as written; a
            // null or empty result skips the pre-format step.
            externalPreFormatCommand = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(
                    externalPreFormatCommand, DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
                    null);
            if (externalPreFormatCommand != null && !externalPreFormatCommand.isEmpty()) {
                try {
                    // The job runs the external command on the region text, and join blocks this
                    // thread until it finishes, so the internal passes below see the pre-formatted
                    // text.
                    final String textToFormat = document.get(modifiedRegion.getOffset(),
                            modifiedRegion.getLength());
                    final ExternalCodeFormatJob ecfJob = new ExternalCodeFormatJob(
                            "DVT - External Pre-Format Code", textToFormat, externalPreFormatCommand);
                    ecfJob.setUser(true);
                    ecfJob.schedule();
                    ecfJob.join();
                    final String formattedText = ecfJob.getFormattedText();
                    // A null result leaves the document untouched. Otherwise the region is
                    // replaced, and modifiedRegion keeps its offset but takes the new text's
                    // length, e.g. offset 40 and length 120 become offset 40 and length 135 when
                    // the command returns 135 characters.
                    if (formattedText != null) {
                        document.replace(modifiedRegion.getOffset(), modifiedRegion.getLength(),
                                formattedText);
                        final int newOffset = modifiedRegion.getOffset();
                        final int newLength = formattedText.length();
                        modifiedRegion = new IRegion() {
                            @Override
                            public int getOffset() {
                                return newOffset;
                            }

                            @Override
                            public int getLength() {
                                return newLength;
                            }
                        };
                    }
                } catch (final BadLocationException ecfBLE) {
                    DVTLogger.INSTANCE.logError(ecfBLE);
                } catch (final InterruptedException ecfIE) {
                    DVTLogger.INSTANCE.logError(ecfIE);
                }
            }
        }
        if (formatPreferences != null && formatPreferences.isExternalPostFormatEnabled()) {
            try {
                // A category left over from an earlier call is dropped first, so the category
                // holds only the one position added below.
                if (document.containsPositionCategory(tmpPositionCategory)) {
                    document.removePositionCategory(tmpPositionCategory);
                }
                document.addPositionCategory(tmpPositionCategory);
                final Position position = new DVTPosition(modifiedRegion.getOffset(),
                        modifiedRegion.getLength());
                document.addPosition(tmpPositionCategory, position);
            } catch (final BadPositionCategoryException ecfBPCE) {
                DVTLogger.INSTANCE.logError(ecfBPCE);
            } catch (final BadLocationException ecfBLE) {
                DVTLogger.INSTANCE.logError(ecfBLE);
            }
        }
        // Preprocessed Verilog handling runs only outside preview mode;
        // processDocumentBeforeFormatting may return a different region, which then replaces
        // modifiedRegion for the rest of this call.
        final boolean isValidPVerilogDocument = !fConfiguration.isPreview() && DVTPreprocFormattingUtils.getInstance().isValidPVerilogDocument();
        if (isValidPVerilogDocument) {
            modifiedRegion = DVTPreprocFormattingUtils.getInstance().processDocumentBeforeFormatting(document, modifiedRegion);
        }
        try {
            // Setting fNeedsComputation forces getPartitionManagingCategories to recompute for
            // this document. fDocument is the document that every helper below reads and writes
            // until the finally block clears it.
            fNeedsComputation = true;
            fDocument = document;

            // The incremental reconciler and the bracket matcher are switched off while the edits
            // run, and the finally block switches them back on whatever the outcome.
            fConfiguration.setIncrementalReconciler(false);
            fConfiguration.disableBracketMatcher(true);

            final int formatOffset = modifiedRegion.getOffset();
            // Default for a region that starts at a line start: the whitespace in front of that
            // line is the indentation, and the first line is indented too.
            String indentation = getLineStartWSChars(formatOffset);
            boolean indentFirstLine = true;
            int firstLineIndent = 0;

            if (formatOffset != 0) {
                int lineNo = fDocument.getLineOfOffset(formatOffset);
                int lineLength = fDocument.getLineLength(lineNo);
                int lineOffset = fDocument.getLineOffset(lineNo);
                // A region that starts in the middle of a line keeps the text before it, so
                // indentFirstLine becomes false and the indentation is taken from the start of
                // that line instead.
                if (formatOffset != lineOffset) {
                    // the region starts inside a line: take the indentation from the line start
                    final Region lineStartRegion = new Region(lineOffset, modifiedRegion.getLength()
                            + modifiedRegion.getOffset() - lineOffset);
                    // calculate indentation for first line
                    indentation = getLineStartWSChars(lineStartRegion.getOffset());
                    indentFirstLine = false;
                }

                // Compute the indent for the first line
                if (lineNo > 0) {
                    final String currentLine = fDocument.get(lineOffset, lineLength);
                    final String currentLineTrimmed = currentLine.trim();
                    // Index of the first non-whitespace text in the line; 0 means the line is not
                    // indented, and a blank line also gives 0 because its trimmed text is empty.
                    int currentLineIndent = currentLine.indexOf(currentLineTrimmed);

                    /*
                     * If the current line has indentation, use it.
                     */
                    if (currentLineIndent != 0) {
                        // Measures the indentation string rather than the line, with tabs expanded
                        // first: a tab followed by two spaces at tab width 4 gives a
                        // firstLineIndent of 6.
                        firstLineIndent =
                                TextUtils.replaceTabsWithSpaces(indentation,
                                        fConfiguration.getTabWidth()).length();
                    } else {
                        /*
                         * Otherwise, look for the indent for the previous line.
                         */
                        int prevLineOffset = fDocument.getLineOffset(lineNo - 1);
                        int prevLineLength = fDocument.getLineLength(lineNo - 1);
                        String prevLine = fDocument.get(prevLineOffset, prevLineLength);
                        String prevLineTrim = prevLine.trim();
                        /*
                         * If the lines we look at are empty, we continue to the first non-empty line.
                         */
                        while (prevLineTrim.isEmpty() && lineNo > 1) {
                            lineNo--;
                            prevLineOffset = fDocument.getLineOffset(lineNo - 1);
                            prevLineLength = fDocument.getLineLength(lineNo - 1);
                            prevLine = fDocument.get(prevLineOffset, prevLineLength);
                            prevLineTrim = prevLine.trim();
                        }
                        // The leading whitespace of the line that was found, with tabs expanded,
                        // becomes the first-line indent, e.g. a previous line "    begin" gives 4.
                        firstLineIndent =
                                TextUtils.replaceTabsWithSpaces(
                                        getLineStartWSChars(prevLineOffset),
                                        fConfiguration.getTabWidth()).length();
                    }
                }
            }

            // All passes run here with the computed indentation settings and the configuration's
            // language kind.
            formatPartitions(modifiedRegion, indentation, indentFirstLine, firstLineIndent, fConfiguration.getLanguageKind(),
                    false);
            // For preprocessed Verilog, validation runs here against the original document held by
            // DVTPreprocFormattingUtils; formatPartitions skips its own check in that case.
            if (isValidPVerilogDocument) {
                DVTPreprocFormattingUtils.getInstance().processDocumentAfterFormatting(document);
                final IDocument originalDocument = DVTPreprocFormattingUtils.getInstance().getOriginalDocument();
                if (originalDocument != null) {
                    validateFormattingResult(originalDocument.get(), shouldSort(formatPreferences), fConfiguration.getLanguageKind());
                    if (fFormatFailed) {
                        DVTPreprocFormattingUtils.getInstance().handleFormatFailed();
                    }
                }
            }
        } catch (final Exception e) {
            // Exceptions from the passes are logged and not rethrown, so the finally block and the
            // post-format command still run.
            DVTLogger.INSTANCE.logError(e);
        } finally {
            // Resets the per-call state; setting fNeedsComputation again makes a later call
            // recompute the partition managing categories for its own document.
            fNeedsComputation = true;
            fDocument = null;
            fFirstTypedPosition = null;
            fConfiguration.setIncrementalReconciler(true);
            fConfiguration.disableBracketMatcher(false);
            DVTPreprocFormattingUtils.getInstance().clearInternal();
        }

        // The post-format command works on the range recorded in the temporary position, which is
        // meant to cover the formatted text after its length has changed.
        if (formatPreferences != null && formatPreferences.isExternalPostFormatEnabled()) {
            String externalPostFormatCommand = formatPreferences.getExternalPostFormatCommand();
            externalPostFormatCommand = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(
                    externalPostFormatCommand, DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
                    null);
            if (externalPostFormatCommand != null && !externalPostFormatCommand.isEmpty()) {
                try {
                    // Only the first position in the category is used, and nothing runs when the
                    // category holds none.
                    final Position[] ecfPositions = document.getPositions(tmpPositionCategory);
                    if (ecfPositions != null && ecfPositions.length != 0) {
                        final Position ecfPosition = ecfPositions[0];
                        final String textToFormat = document.get(ecfPosition.getOffset(),
                                ecfPosition.getLength());
                        final ExternalCodeFormatJob ecfJob = new ExternalCodeFormatJob(
                                "DVT - External Post-Format Code", textToFormat, externalPostFormatCommand);
                        ecfJob.setUser(true);
                        ecfJob.schedule();
                        ecfJob.join();
                        final String formattedText = ecfJob.getFormattedText();
                        if (formattedText != null) {
                            document.replace(ecfPosition.getOffset(), ecfPosition.getLength(),
                                    formattedText);
                        }
                    }
                } catch (final BadPositionCategoryException ecfBPCE) {
                    DVTLogger.INSTANCE.logError(ecfBPCE);
                } catch (final BadLocationException ecfBLE) {
                    DVTLogger.INSTANCE.logError(ecfBLE);
                } catch (final InterruptedException ecfIE) {
                    DVTLogger.INSTANCE.logError(ecfIE);
                }
            }
        }
    }

    private boolean abortFormat(final IDocument document, final IRegion region) {
        try {
            if (!fFormatFromEditor) {
                return false;
            }
            final int startRegionLine = document.getLineOfOffset(region.getOffset());
            final int endRegionLine = document.getLineOfOffset(region.getOffset() + region.getLength());
            if (fCodeFormattingThreshold != 0 && !(fCodeFormattingThreshold >= (endRegionLine - startRegionLine + 1))) {
                if (!Utils.forceFormatter(fCodeFormattingThreshold)) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (final BadLocationException e) {
            // A region whose offsets lie outside the document aborts the format.
            DVTLogger.INSTANCE.logError(e);
            return true;
        }
        return false;
    }

    /**
     * Applies formatting actions to the document. This is used for only applying indentation.
     *
     * @param document the document
     * @param region the document's region which should be formatted
     * @param indentation the indentation of the first line
     * @param ignoreFirstLineIndentation whether to ignore first line indentation or not
     * @param languageKind the language kind to be used
     * @param onlyIndent the formatter will only indent the region, no alignment will be performed.
     */
    public void format(final IDocument document, final IRegion region, final String indentation,
            final boolean ignoreFirstLineIndentation, final LanguageKind languageKind,
            final boolean onlyIndent) {
        // Indent-only entry point: unlike format(IDocument, IRegion), it skips abortFormat, the
        // external commands and the preprocessing hooks, and takes the first-line indentation from
        // the caller.
        fNeedsComputation = true;
        fDocument = document;

        fConfiguration.setIncrementalReconciler(false);
        fConfiguration.disableBracketMatcher(true);

        final boolean indentFirstLine = !ignoreFirstLineIndentation;
        try {
            // firstLineIndent is the raw character count of indentation, so each tab counts as
            // one: two tabs give 2, and a null indentation gives 0.
            final int firstLineIndent = indentation == null ? 0 : indentation.length();
            formatPartitions(region, indentation, indentFirstLine, firstLineIndent, languageKind,
                    onlyIndent);
        } finally {
            fNeedsComputation = true;
            fDocument = null;
            fFirstTypedPosition = null;
            fConfiguration.setIncrementalReconciler(true);
            fConfiguration.disableBracketMatcher(false);
            DVTPreprocFormattingUtils.getInstance().clearInternal();
        }
    }

    /**
     * Runs the pass pipeline over the partitions of the region. Each pass follows the same order:
     * createModel from the partitions' current text, one step that records CFActions, then
     * applyActions to change the partition text. The document itself is replaced by
     * format(CFPartition[]) near the end, after all passes.
     */
    private void formatPartitions(final IRegion region, final String indentation,
            final boolean indentFirstLine, final int firstLineIndent,
            final LanguageKind languageKind, final boolean onlyIndent) {
        // Must come before getPartitioning, because it creates the PARTITIONING category that the
        // typed positions are added to and the updater that moves them as the document changes.
        addPartitioningUpdater();
        try {
            CFPreferences formatPreferences = null;
            // formatPreferences come from the strategy registered for the first partition's
            // content type.
            final TypedPosition[] typedPositions = getPartitioning(region);
            if (typedPositions != null) {
                if (typedPositions.length > 0) {
                    if (typedPositions[0] != null) {
                        final IDVTFormattingStrategy strategy = getFormattingStrategy(typedPositions[0]
                                .getType());
                        formatPreferences = strategy.getFormatPreferences();
                    }
                }

                final long allStartTime = System.currentTimeMillis();
                if (fConfiguration != null) {
                    fConfiguration.refreshLineDelimiter();
                }
                // Each distinct strategy receives the starting indentation once, before any pass
                // runs.
                formatterStarts(typedPositions, indentation);

                // Snapshot of the document's other positions; applyActions accumulates each one's
                // new offset and length so they can be re-placed after the final write.
                fAffectedPositionReferences = getAffectedPositionReferences();
                CFModel model = null;
                // Index-aligned with typedPositions; slots without a usable strategy are null, and
                // every pass skips them.
                final CFPartition[] partitions = createPartitions(typedPositions);

                // The indent-only pipeline runs tab expansion, the optional begin/end line breaks
                // and begin placement, indentation, standalone comments and, when tabs are
                // preferred, tab indentation; no whitespace, line-break or alignment rules run.
                if (onlyIndent) {

                    model = createModel(partitions, indentFirstLine, firstLineIndent);
                    replaceTabsWithSpaces(model, partitions);
                    applyActions(partitions);

                    if (formatPreferences != null
                            && (formatPreferences.isAddNewLineAfterBeginAndBeforeEnd() || formatPreferences
                            .isAddNewLineAfterEnd())) {
                        // NOTE: create new model before this step, if other steps are added!
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        addNLAfterToken(model, partitions);
                        applyActions(partitions);
                    }

                    if (formatPreferences != null && !formatPreferences.isBeginPrefLeaveAsIs()) {
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        beginIndentation(model, partitions);
                        applyActions(partitions);
                    }

                    model = createModel(partitions, indentFirstLine, firstLineIndent);
                    indent(model, partitions);
                    applyActions(partitions);

                    model = createModel(partitions, indentFirstLine, firstLineIndent);
                    indentStandaloneComments(model, partitions);
                    applyActions(partitions);

                    if (CFUtils.getInstance().shouldUseTabs(fConfiguration, formatPreferences)) {
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        indentUsingTabs(model, partitions);
                        applyActions(partitions);
                    }
                } else {

                    // Full pipeline, which also starts with tab expansion, so every later pass
                    // works on space-indented text until the final tab indentation pass.
                    model = createModel(partitions, indentFirstLine, firstLineIndent);
                    replaceTabsWithSpaces(model, partitions);
                    applyActions(partitions);

                    // The whitespace-before and whitespace-after passes run only when their
                    // preference string has non-blank content.
                    if (formatPreferences != null && formatPreferences.getAddWSBefore() != null
                            && !formatPreferences.getAddWSBefore().trim().isEmpty()) {
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        addWhitespaceBefore(model, partitions);
                        applyActions(partitions);
                    }

                    if (formatPreferences != null && formatPreferences.getAddWSAfter() != null
                            && !formatPreferences.getAddWSAfter().trim().isEmpty()) {
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        addWhitespaceAfter(model, partitions);
                        applyActions(partitions);
                    }

                    if (formatPreferences != null
                            && formatPreferences.isCompactConsecutiveEmptyLinesEnabled()) {
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        compactConsecutiveEmptyLines(model, partitions);
                        applyActions(partitions);
                    }

                    if (formatPreferences != null && formatPreferences.isTrimWhitespaceLineEnabled()) {
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        trimEmptyLines(model, partitions);
                        applyActions(partitions);
                    }

                    if (formatPreferences != null && formatPreferences.isTrimEndOfLineWSEnabled()) {
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        trimEndOfLineWhitespace(model, partitions);
                        applyActions(partitions);
                    }

                    // The remove-NL-before preference is a space-separated token list; blank
                    // entries are dropped, e.g. " else  begin " becomes {else, begin}, and an
                    // all-blank value skips the pass.
                    String removeNLBeforePrefsAsString = null;
                    if (formatPreferences != null) {
                        removeNLBeforePrefsAsString = formatPreferences.getRemoveNLBefore();
                    }
                    if (removeNLBeforePrefsAsString != null) {
                        removeNLBeforePrefsAsString = removeNLBeforePrefsAsString.trim();
                    }
                    if (formatPreferences != null && removeNLBeforePrefsAsString != null
                            && !removeNLBeforePrefsAsString.isEmpty()) {

                        final Set<String> removeNLprefs = new HashSet<String>();
                        final String[] values = removeNLBeforePrefsAsString.split(" ");
                        if (values != null) {
                            for (String value : values) {
                                if (value != null) {
                                    value = value.trim();
                                    if (!value.isEmpty()) {
                                        removeNLprefs.add(value);
                                    }
                                }
                            }
                        }

                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        removeNLBefore(model, partitions, removeNLprefs);
                        applyActions(partitions);
                    }

                    // The remove-NL-after token list is parsed the same way, into its own set.
                    String removeNLAfterPrefsAsString = null;
                    if (formatPreferences != null) {
                        removeNLAfterPrefsAsString = formatPreferences.getRemoveNLAfter();
                    }
                    if (removeNLAfterPrefsAsString != null) {
                        removeNLAfterPrefsAsString = removeNLAfterPrefsAsString.trim();
                    }
                    if (formatPreferences != null && removeNLAfterPrefsAsString != null
                            && !removeNLAfterPrefsAsString.isEmpty()) {

                        final Set<String> removeNLprefs = new HashSet<String>();
                        final String[] values = removeNLAfterPrefsAsString.split(" ");
                        if (values != null) {
                            for (String value : values) {
                                if (value != null) {
                                    value = value.trim();
                                    if (!value.isEmpty()) {
                                        removeNLprefs.add(value);
                                    }
                                }
                            }
                        }

                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        removeNLAfter(model, partitions, removeNLprefs);
                        applyActions(partitions);
                    }

                    if (formatPreferences != null && formatPreferences.isCompactWSEnabled()) {
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        compactWhitespace(model, partitions);
                        applyActions(partitions);
                    }

                    if (formatPreferences != null
                            && formatPreferences.hasFixWhitespaceAfterCodeMarkerInExpansion()) {
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        fixWhitespaceAfterCodeMarkerInExpansion(model, partitions);
                        applyActions(partitions);
                    }

                    if (formatPreferences != null
                            && (formatPreferences.isAddNewLineAfterBeginAndBeforeEnd() || formatPreferences
                            .isAddNewLineAfterEnd())) {
                        // NOTE: create new model before this step, if other steps are added!
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        addNLAfterToken(model, partitions);
                        applyActions(partitions);
                    }

                    if (formatPreferences != null && !formatPreferences.isBeginPrefLeaveAsIs()) {
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        beginIndentation(model, partitions);
                        applyActions(partitions);
                    }

                    // Indentation runs in both pipelines, after the passes that add or remove line
                    // breaks around tokens.
                    model = createModel(partitions, indentFirstLine, firstLineIndent);
                    indent(model, partitions);
                    applyActions(partitions);

                    // align by paren
                    if (formatPreferences != null
                            && (formatPreferences.isVerticalAlignParenEnabled() || formatPreferences
                            .isVerticalAlignCurlyEnabled())) {
                        // Parenthesis and curly-brace alignment runs here, before general
                        // alignment, and once more inside the block below after it.
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        verticalAlignByParen(model, partitions);
                        applyActions(partitions);
                    }

                    // align all
                    if (formatPreferences != null && formatPreferences.isVerticalAlignEnabled()) {
                        // One model is reused inside this block: the regex whitespace compaction,
                        // the regex alignment, the default alignment and the second parenthesis
                        // alignment all scan the model created here, with applyActions between
                        // some of them.
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        // regex alignment
                        if (formatPreferences.isVerticalAlignByRegExEnabled()) {
                            // add compact WS for regex groups, necessary to have continuous regex capture
                            // groups (including WS) for later regex vertical alignment
                            if (!formatPreferences.isCompactWSEnabled()
                                    && formatPreferences.isVRegExCompactWSEnabled()) {
                                compactWSForVerticalAlignPatterns(model, partitions);
                            }
                            applyActions(partitions);

                            // Regex alignment only records its actions; they are applied together
                            // with the default alignment's actions by the applyActions that
                            // follows verticalAlign.
                            verticalAlignByRegEx(model, partitions);
                        }
                        // default vertical alignment
                        verticalAlign(model, partitions);
                        applyActions(partitions);

                        // align by paren again
                        if (formatPreferences.isVerticalAlignParenEnabled()
                                || formatPreferences.isVerticalAlignCurlyEnabled()) {
                            verticalAlignByParen(model, partitions);
                            applyActions(partitions);
                        }
                    }

                    // Standalone comments and preprocessor lines are indented after all alignment
                    // passes.
                    model = createModel(partitions, indentFirstLine, firstLineIndent);
                    indentStandaloneComments(model, partitions);
                    applyActions(partitions);

                    // trim end-of-line whitespace - again
                    if (formatPreferences != null
                            && formatPreferences.isTrimEndOfLineWSEnabled()
                            && (formatPreferences.isBeginPrefNewLine()
                            || formatPreferences.isBeginPrefNewLineAndIndent()
                            || formatPreferences.isAddNewLineAfterBeginAndBeforeEnd()
                            || formatPreferences.isAddNewLineAfterEnd()
                            || formatPreferences.isElsePrefNewLine()
                            || formatPreferences.isLineWrapEnabled()
                            || formatPreferences.isParamsPrefNewLineOpenParenNextLine() || formatPreferences
                            .isParamsPrefNewLineOpenParenSameLine())) {
                        // Runs only when end-of-line trimming is on and one of the listed begin,
                        // end, else, wrap or parameter placement options is set; the first trim
                        // ran before those passes.
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        trimEndOfLineWhitespace(model, partitions);
                        applyActions(partitions);
                    }

                    // Capitalization runs only when fIgnoreCase is set and at least one of
                    // keywords, data types or attributes is not left as is.
                    if (fIgnoreCase && formatPreferences != null
                            && (!formatPreferences.isCapitalizationKeyworsLeaveAsIs()
                            || !formatPreferences.isCapitalizationDataTypesLeaveAsIs() || !formatPreferences
                            .isCapitalizationAttributesLeaveAsIs())) {
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        capitalize(model, partitions);
                        applyActions(partitions);
                    }

                    // Tab indentation runs last, after every pass that works with space
                    // indentation.
                    if (CFUtils.getInstance().shouldUseTabs(fConfiguration, formatPreferences)) {
                        model = createModel(partitions, indentFirstLine, firstLineIndent);
                        indentUsingTabs(model, partitions);
                        applyActions(partitions);
                    }
                }

                // startTime and endTime start equal, so the PERFORMANCE line reports only the time
                // spent in format(partitions).
                long startTime = System.currentTimeMillis();
                long endTime = System.currentTimeMillis();
                // Document text before any partition is written back; validateFormattingResult
                // compares against it and restores it on failure.
                final String originalDocumentContent = fDocument.get();
                // Cleared before the write, so isFormatFailed reflects only this call's
                // validation.
                fFormatFailed = false;
                format(partitions);

                endTime = System.currentTimeMillis();
                CFSyso.println("PERFORMANCE", "format: " + (endTime - startTime) + " ms");
                startTime = endTime;
                // Recorded only when there is at least one partition, which
                // validateFormattingResult requires before it runs its check.
                if (typedPositions.length > 0) {
                    fFirstTypedPosition = typedPositions[0];
                }
                // For preprocessed Verilog the caller validates later against the original
                // document, so the check is skipped here.
                if (!DVTPreprocFormattingUtils.getInstance().isValidPVerilogDocument()) {
                    validateFormattingResult(originalDocumentContent, shouldSort(formatPreferences), languageKind);
                }
                // Each distinct strategy is told once that formatting ended, after the write and
                // the validation.
                formatterStops(typedPositions);
                CFSyso.println("PERFORMANCE",
                        "TOTAL: " + (System.currentTimeMillis() - allStartTime) + " ms");
            }
        } catch (final BadLocationException e) {
        }

        // Runs after normal completion and after a BadLocationException alike; removing the
        // category also removes the typed positions in it.
        removePartitioningUpdater();
    }

    /**
     * Checks for lost code: both texts go through transform(), which keeps tokens such as words,
     * symbols, comment words and string bodies, and the two token strings must be identical.
     * Whitespace changes therefore pass, while a dropped or altered token fails. On failure the
     * original text is put back and fFormatFailed is set.
     */
    private void validateFormattingResult(final String originalDocumentContent, final boolean shouldSort,
            final LanguageKind languageKind) {

        // Skip the check in testing or preview mode
        if (fConfiguration.isTesting() || fConfiguration.isPreview()) {
            return;
        }
        if (fFirstTypedPosition == null) {
            // an error occurred in formatPartitions, skip this step
            return;
        }

        // Verify that no code has been lost after the formatting pass by comparing the token
        // transformation of the original and of the formatted document.

        long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.CHECK");

        // Both transforms start from the same state, so the comment and code regions of the two
        // texts are read alike.
        final TRANSFORM_STATE initialState = getTransformInitialState(fFirstTypedPosition);
        // Each text is transformed with the macro list that DVTPreprocFormattingUtils holds for
        // it: the original macros for the original text and the current macros for the result.
        final String originalTransf = transform(initialState, originalDocumentContent,
                fSlashSLComment, fDashSLComment, fSlashMLComment, shouldSort, fIgnoreCase, languageKind,
                DVTPreprocFormattingUtils.getInstance().getOriginalPreprocMacros());

        CFSyso.println("TRANSFORM", "ORIGINAL TRANSFORM:");
        CFSyso.println("TRANSFORM", "'" + originalTransf + "'");

        long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "transform Original: " + (endTime - startTime) + " ms");
        startTime = endTime;

        final String formattedTransf = transform(initialState, fDocument.get(), fSlashSLComment,
                fDashSLComment, fSlashMLComment, shouldSort, fIgnoreCase, languageKind,
                DVTPreprocFormattingUtils.getInstance().getPreprocMacros());
        CFSyso.println("TRANSFORM", "FORMATTED TRANSFORM:");
        CFSyso.println("TRANSFORM", "'" + formattedTransf + "'");

        endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "transform Formatted: " + (endTime - startTime) + " ms");
        startTime = endTime;

        // Example: "a  =  b;" and "a = b;" both transform to "a=b;" and match, while a result that
        // lost the semicolon would not.
        final boolean noCodeLoss = originalTransf.equals(formattedTransf);

        endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "compare: " + (endTime - startTime) + " ms");
        startTime = endTime;

        if (!noCodeLoss) {
            fFormatFailed = true;
            // The popup is skipped after setDoNotShowFormatFailedPopup(true), but the revert
            // happens either way.
            if (!fDoNotShowFormatFailedPopup) {
                Utils.popFormatFailed("There was an error during formatting. The code has been reverted to its original value.");
            }
            fDocument.set(originalDocumentContent);
            // Trigger a document modify event so that the first position updater runs.
            final IPositionUpdater[] positionUpdaters = fDocument.getPositionUpdaters();
            positionUpdaters[0].update(new DocumentEvent(fDocument, fCodeFormattingThreshold, fCodeFormattingThreshold, formattedTransf));
            return;
        }
    }

    /**
     * Computes whether the transform tokens should be sorted before comparison.
     *
     * @param formatPreferences the format preferences
     *
     * @return true if it should sort, false otherwise
     */
    private boolean shouldSort(final CFPreferences formatPreferences) {

        // With sorting, transform compares only which tokens occur and how often, e.g. tokens b,a
        // and a,b both give "ab". Sorting is chosen when single-line comment wrapping or
        // begin-on-same-line placement is enabled; without preferences the order must match
        // exactly.
        if (formatPreferences == null) {
            return false;
        }

        if (formatPreferences.isLineWrapSLCommentsEnabled()) {
            return true;
        }
        if (formatPreferences.isBeginPrefSameLine()) {
            return true;
        }

        return false;
    }

    /**
     * Returns the partitioning of the specified region.
     *
     * @return the partitioning
     */
    private TypedPosition[] getPartitioning(final IRegion region) throws BadLocationException {
        // The CF partitioner is connected only for this computation of "__cf_partitioning", and
        // zero-length partitions are left out. Each region becomes a TypedPosition in the
        // PARTITIONING category, so NonDeletingPositionUpdater keeps it in step with later
        // document edits.
        fConfiguration.connectCFDocumentPartitioner(fDocument);

        final ITypedRegion[] regions = TextUtilities.computePartitioning(fDocument, "__cf_partitioning",
                region.getOffset(), region.getLength(), false);

        fConfiguration.disconnectCFDocumentPartitioner(fDocument);

        final TypedPosition[] positions = new TypedPosition[regions.length];
        for (int i = 0; i < regions.length; i++) {
            positions[i] = new TypedPosition(regions[i]);

            // set position so that partitions are updated when formatted
            try {
                // If addPartitioningUpdater has not created the category, the failure is logged;
                // the position is still returned but not tracked.
                fDocument.addPosition(PARTITIONING, positions[i]);
            } catch (final BadPositionCategoryException x) {
                DVTLogger.INSTANCE.logError(x);
            }
        }
        return positions;
    }

    /**
     * Notifies the formatting strategies before a format cycle.
     */
    private void formatterStarts(final TypedPosition[] typedPositions, final String indentation) {
        // Debug tags are installed into CFSyso at the start of each run, from a copy of the set
        // derived from the environment.
        final HashSet<String> dbgTags = new HashSet<String>();
        dbgTags.addAll(DVT_CFSYSO_TAGS_SET);
        CFSyso.setTags(dbgTags);
        final long startTime = System.currentTimeMillis();

        CFSyso.printlnIn("FLOW", "DVTContentFormatter.formatterStarts()", true);

        // Several partitions may share one strategy; the set makes each strategy receive
        // formatterStarts only once.
        final Set<IDVTFormattingStrategy> notifiedStrategies = new HashSet<IDVTFormattingStrategy>();
        for (final TypedPosition typedPosition : typedPositions) {
            if (typedPosition != null) {
                final IDVTFormattingStrategy strategy = getFormattingStrategy(typedPosition
                        .getType());
                if (strategy != null && !notifiedStrategies.contains(strategy)) {
                    strategy.formatterStarts(indentation);
                    notifiedStrategies.add(strategy);
                }
            }
        }

        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "formatterStarts: " + (endTime - startTime) + " ms");
    }

    /**
     * Notifies the formatting strategies after a format cycle.
     */
    private void formatterStops(final TypedPosition[] typedPositions) {
        final long startTime = System.currentTimeMillis();

        CFSyso.printlnOut("FLOW", "DVTContentFormatter.formatterStops()");

        // As in formatterStarts, each strategy receives formatterStops only once even if many
        // partitions use it.
        final Set<IDVTFormattingStrategy> notifiedStrategies = new HashSet<IDVTFormattingStrategy>();
        for (final TypedPosition typedPosition : typedPositions) {
            if (typedPosition != null) {
                final IDVTFormattingStrategy strategy = getFormattingStrategy(typedPosition
                        .getType());
                if (strategy != null && !notifiedStrategies.contains(strategy)) {
                    strategy.formatterStops();
                    notifiedStrategies.add(strategy);
                }
            }
        }
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "formatterStops: " + (endTime - startTime) + " ms");
    }

    /**
     * Creates the partitions from the list of typedPositions.
     *
     * @param typedPositions TypedPositions obtained from the document.
     *
     * @return the partitions; entries without a formatting strategy are null
     */
    private CFPartition[] createPartitions(final TypedPosition[] typedPositions) {
        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.createPartitions()");
        final CFPartition[] partitions = new CFPartition[typedPositions.length];
        for (int i = 0; i < typedPositions.length; i++) {
            final TypedPosition typedPosition = typedPositions[i];
            // create partitions only if there is a content formatting strategy associated with the
            // file type
            if (typedPosition != null) {
                final IDVTFormattingStrategy strategy = getFormattingStrategy(typedPosition
                        .getType());
                // Only a DVTBaseFormattingStrategy produces a partition; any other
                // IDVTFormattingStrategy, or none, leaves a null slot.
                if (strategy instanceof DVTBaseFormattingStrategy) {
                    final CFPartition partition = createPartition(
                            (DVTBaseFormattingStrategy) strategy, typedPosition);
                    partitions[i] = partition;
                }
            }
        }

        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "createPartitions: " + (endTime - startTime) + " ms");
        return partitions;
    }

    /**
     * Create a CFPartition from the given TypedPosition.
     *
     * @param formattingStrategy
     * @param typedPosition
     *
     * @return the partition, or null if its content could not be read
     */
    private CFPartition createPartition(final DVTBaseFormattingStrategy formattingStrategy,
            final TypedPosition typedPosition) {
        try {
            // The partition starts with the document text currently covered by its typed position;
            // an unreadable range is logged and yields null.
            final int partitionOffset = typedPosition.getOffset();
            final int partitionLength = typedPosition.getLength();
            final String partitionContent = fDocument.get(partitionOffset, partitionLength);
            final CFPartition partition = new CFPartition(formattingStrategy, typedPosition,
                    partitionContent);
            return partition;
        } catch (final BadLocationException x) {
            DVTLogger.INSTANCE.logError(x);
            return null;
        }
    }

    /**
     * Create a CFModel using the list of partitions.
     *
     * @param partitions
     * @param indentFirstLine
     * @param firstLineIndent the indentation of the first line
     *
     * @return the model, or null if there are no partitions
     */
    private CFModel createModel(final CFPartition[] partitions, final boolean indentFirstLine,
            final int firstLineIndent) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return null;
        }

        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.createModel()");
        // A fresh model on each call; partitions append their chunks to it in array order.
        final CFModel model = createModel(indentFirstLine, firstLineIndent);
        for (int i = 0; i < partitions.length; i++) {
            final CFPartition partition = partitions[i];
            if (partition != null) {
                // The model's starting offset is taken from slot 0 only when that slot holds a
                // partition; otherwise it is not set here.
                if (i == 0) {
                    model.setCurrentChunkOffsetInDocument(partition.getTypedPosition().getOffset());
                }
                partition.createChunks(model);
            }
        }

        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "createModel: " + (endTime - startTime) + " ms");

        return model;
    }

    /**
     * Model factory that subclasses can override; the model receives the case flag and the
     * first-line settings.
     */
    protected CFModel createModel(final boolean indentFirstLine, final int firstLineIndent) {
        return new CFModel(fIgnoreCase, indentFirstLine, firstLineIndent);
    }

    /**
     * Replaces tabs with spaces. This step is run first, before any of the other steps.
     *
     * @param model
     * @param partitions
     */
    private void replaceTabsWithSpaces(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.replaceTabsWithSpaces()");
        // Value handed from one partition to the next: each partition starts from the value the
        // previous one returned, beginning at 0.
        int currentOffset = 0;
        for (int i = 0; i < partitions.length; i++) {
            final CFPartition partition = partitions[i];
            if (partition != null) {
                currentOffset = partition.replaceTabsWithSpaces(currentOffset);
            }
        }

        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "replaceTabsWithSpaces: " + (endTime - startTime) + " ms");
    }

    /**
     * Trims empty lines in each partition and the whitespace of a last line that has no NL.
     *
     * @param model
     * @param partitions
     */
    private void trimEmptyLines(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.trimEmptyLines()");
        for (int i = 0; i < partitions.length; i++) {
            final CFPartition partition = partitions[i];
            if (partition != null) {
                partition.trimEmptyLines();
            }
        }
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "trimEmptyLines: " + (endTime - startTime) + " ms");

        // After the per-partition trimming, the model's last line gets separate handling when it
        // has no trailing newline.
        final CFLineInfo lastLineInfo = model.getLastLineInfo();
        if (lastLineInfo == null) {
            return;
        }

        final CFChunk lastChunk = lastLineInfo.getLastChunk();
        if (lastChunk == null) {
            return;
        }
        if (lastChunk.endsWithNL()) {
            return;
        }
        // if we arrive here it means the last line does not end with NL
        final String trimmedChunksContent = lastLineInfo.getChunksContent().trim();
        if (!trimmedChunksContent.isEmpty()) {
            // if we arrive here it means the last line contains non-white characters
            return;
        }
        // the last line contains only white characters -> remove that whitespace
        final int nofWS = lastLineInfo.getLineStartWSLength();
        // Example: a final line of three spaces without a newline gives an action that deletes 3
        // characters at offset 0 of its last chunk, while a final line "  x" is left as is.
        if (nofWS != 0) {
            lastChunk.addAction(new CFAction(0, nofWS, "", "trim last no nl empty line"));
        }
    }

    /**
     * Trims end-of-line whitespace
     *
     * @param model
     * @param partitions
     */
    private void trimEndOfLineWhitespace(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.trimEndOfLineWhitespace()");
        // The scanner only forwards each token to fStrategy, inherited from CFTokenScanner, which
        // decides what to trim.
        final CFTokenScanner tokenScanner = new CFTokenScanner(model) {
            @Override
            public void analyzeToken(final CFToken token) {
                fStrategy.trimEndOfLineWhitespace(token);
            }
        };
        scanTokensInOrder(partitions, tokenScanner);
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "trimEndOfLineWhitespace: " + (endTime - startTime)
                + " ms");
    }

    /**
     * Compact whitespaces within a line.
     *
     * @param model
     * @param partitions
     */
    private void compactWhitespace(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.compactWhitespace()");
        final CFTokenScanner tokenScanner = new CFTokenScanner(model) {
            @Override
            public void analyzeToken(final CFToken token) {
                fStrategy.compactWhitespace(token);
            }
        };
        scanTokensInOrder(partitions, tokenScanner);
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "compactWhitespace: " + (endTime - startTime) + " ms");
    }

    /**
     * Add the same white space before regex vertical alignment patterns in order to leave capture
     * groups continuous for the vertical alignment step
     *
     * @param model
     * @param partitions
     */
    private void compactWSForVerticalAlignPatterns(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.compactWSForVerticalAlignPatterns()");

        // Reuses the regex alignment scanner, but only its scan runs in this step; its
        // verticalAlign call is not made.
        final ICFVTokenScannerImpl vScanner = createVRegExScanner(model);
        if (vScanner != null) {
            scanTokensInOrder(partitions, vScanner);
        }
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "compactWSForVerticalAlignPatterns: " + (endTime - startTime)
                + " ms");
    }

    /**
     * Compacts consecutive empty lines.
     *
     * @param model
     * @param partitions
     */
    private void compactConsecutiveEmptyLines(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.compactConsecutiveEmptyLines()");
        for (int i = 0; i < partitions.length; i++) {
            final CFPartition partition = partitions[i];
            if (partition != null) {
                // The last-partition flag is true only for the final slot of the array; every
                // other partition receives false.
                if (i == partitions.length - 1) {
                    partition.compactConsecutiveEmptyLines(model, true);
                } else {
                    partition.compactConsecutiveEmptyLines(model, false);
                }
            }
        }
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "compactConsecutiveEmptyLines: " + (endTime - startTime)
                + " ms");
    }

    /**
     * Adds NL in regions like begin and/or end.
     *
     * @param model
     * @param partitions
     */
    private void addNLAfterToken(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.printlnIn("FLOW", "DVTContentFormatter.addNLAfterToken()");
        // The scanner comes from createNLAfterTokenScanner; in the base class that returns null,
        // and the step then records nothing.
        final ICFIndentScannerImpl NLAfterTokenScanner = createNLAfterTokenScanner(model);
        if (NLAfterTokenScanner != null) {
            scanTokensInOrder(partitions, NLAfterTokenScanner);
        }
        CFSyso.printlnOut("FLOW", "DVTContentFormatter.addNLAfterToken()");
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "addNLAfterToken: " + (endTime - startTime) + " ms");
    }

    /**
     * Subclasses override this to create the NL after token scanner.
     *
     * @param model
     *
     * @return the scanner, or null if the step is not supported
     */
    protected ICFIndentScannerImpl createNLAfterTokenScanner(final CFModel model) {
        return null;
    }

    /**
     * Applies the begin keyword placement preferences.
     *
     * @param model
     * @param partitions
     */
    private void beginIndentation(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.printlnIn("FLOW", "DVTContentFormatter.beginIndentation()");
        // The scanner comes from createBeginIndentationTokenScanner; in the base class it is null,
        // and then no begin placement actions are recorded.
        final ICFTokenScanner NLAfterTokenScanner = createBeginIndentationTokenScanner(model);
        if (NLAfterTokenScanner != null) {
            scanTokensInOrder(partitions, NLAfterTokenScanner);
        }
        CFSyso.printlnOut("FLOW", "DVTContentFormatter.beginIndentation()");
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "beginIndentation: " + (endTime - startTime) + " ms");
    }

    /**
     * Subclasses override this to create the begin indentation scanner.
     *
     * @param model
     *
     * @return the scanner, or null if the step is not supported
     */
    protected ICFTokenScanner createBeginIndentationTokenScanner(final CFModel model) {
        return null;
    }

    /**
     * Removes NL before certain user provided tokens.
     *
     * @param model
     * @param partitions
     * @param prefs
     */
    private void removeNLBefore(final CFModel model, final CFPartition[] partitions, final Set<String> prefs) {
        if (partitions == null) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.removeNLBefore()");
        // Joins a line onto the previous one when it starts with a listed token. adjustments
        // collects the whitespace that holds the newline at the end of preceding code lines; each
        // non-whitespace token clears it, so only gaps made purely of whitespace are joined. When
        // a listed code token is first on its line, each pending whitespace is deleted and the
        // text before the token in its chunk becomes one space.
        final CFTokenScanner tokenScanner = new CFTokenScanner(model) {
            List<CFRemoveNLBeforeInfo> adjustments = new ArrayList<CFRemoveNLBeforeInfo>();

            @Override
            public void analyzeToken(final CFToken token) {
                if (token == null) {
                    return;
                }
                final CFChunk chunk = token.getEnclosingChunk();
                if (chunk == null) {
                    return;
                }
                // Non-whitespace tokens decide: a listed first-on-line code token commits the
                // pending deletions, and every non-whitespace token then clears the list.
                if (CFToken.WHITESPACE_TOKEN != token.getTokenType()) {
                    if (CFChunk.CODE_CHUNK == chunk.getType() && token.isFirstNWSTokenOnLine()
                            && prefs.contains(token.getValue())
                            && !adjustments.isEmpty()) {
                        for (int i = 0; i < adjustments.size(); i++) {
                            adjustments.get(i).chunk.addAction(new CFAction(adjustments.get(i).offset,
                                    adjustments.get(i).delete, "", "remove nl before"));
                        }
                        chunk.addAction(new CFAction(0, token.getStartOffsetInChunk(), " ", "remove nl before"));
                    }
                    adjustments.clear();
                } else {
                    if (CFChunk.CODE_CHUNK == chunk.getType() && chunk.endsWithNL()) {
                        final CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
                        if (lineInfo == null) {
                            adjustments.clear();
                            return;
                        }
                        // The whitespace token must contain the line's newline offset; whitespace
                        // elsewhere on the line resets the pending list.
                        if (lineInfo.getNLOffsetInLine() >= token.getStartOffsetInLine()
                                && lineInfo.getNLOffsetInLine() <= token.getEndOffsetInLine()) {
                            final String chunkValue = chunk.getValue().trim();
                            // A code line whose trimmed text ends in a backslash is never joined
                            // to the next one; it resets the pending list instead.
                            if (!chunkValue.endsWith("\\")) {
                                adjustments.add(new CFRemoveNLBeforeInfo(chunk, token.getStartOffsetInChunk(),
                                        token.getValue().length()));
                            } else {
                                adjustments.clear();
                            }
                        } else {
                            adjustments.clear();
                        }
                    } else {
                        adjustments.clear();
                    }
                }
            }

        };
        scanTokensInOrder(partitions, tokenScanner);
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "removeNLBefore: " + (endTime - startTime) + " ms");
    }

    /**
     * Removes NL after certain user provided tokens.
     *
     * @param model
     * @param partitions
     * @param prefs
     */
    private void removeNLAfter(final CFModel model, final CFPartition[] partitions, final Set<String> prefs) {
        if (partitions == null) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.removeNLAfter()");
        // Joins the next line onto a line that ends with a listed token. Tokens in chunks that
        // don't end with a newline are ignored entirely. A listed code token is kept in
        // fAfterToken; the newline-bearing whitespace after it is deleted, and the next
        // non-whitespace code token, if it is first on its line, has its leading whitespace
        // replaced by one space.
        final CFTokenScanner tokenScanner = new CFTokenScanner(model) {
            CFToken fAfterToken;

            @Override
            public void analyzeToken(final CFToken token) {
                if (token == null) {
                    return;
                }
                final CFChunk chunk = token.getEnclosingChunk();
                if (chunk == null) {
                    return;
                }
                if (!chunk.endsWithNL()) {
                    // when we arrive here it means we are interested only in tokens before NL
                    return;
                }

                final CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
                if (lineInfo == null) {
                    return;
                }

                if (token.getTokenType() == CFToken.WHITESPACE_TOKEN) {
                    // when we arrive here it means token is white space
                    if (fAfterToken != null) {
                        // when we arrive here it means we have a match
                        // NL has to follow.
                        if (!chunk.endsWithNL() || lineInfo.getNLOffsetInLine() < token.getStartOffsetInLine()
                                || lineInfo.getNLOffsetInLine() > token.getEndOffsetInLine()) {
                            return;
                        }
                        // at this time we know current token is white space, is
                        // followed by NL, so we
                        // have to remove the whitespace that precedes this NL
                        final int nofWSCharsToDelete = token.getValue().length();
                        if (nofWSCharsToDelete != 0) {
                            chunk.addAction(new CFAction(token.getStartOffsetInChunk(), nofWSCharsToDelete, "",
                                    "remove nl after"));
                        }
                    }
                } else {
                    if (CFChunk.CODE_CHUNK != chunk.getType()) {
                        // -- skip tokens outside code
                        fAfterToken = null;
                        return;
                    }
                    final String tokenValue = token.getValue();
                    if (prefs.contains(tokenValue)) {
                        fAfterToken = token;
                    } else {
                        if (fAfterToken != null) {
                            // when we arrive here we have a match
                            if (token.isFirstNWSTokenOnLine()) {
                                final int nofWSCharsToDelete = token.getStartOffsetInLine();
                                // Everything from the line start up to the token, e.g. four spaces
                                // of indentation, becomes a single space.
                                chunk.addAction(new CFAction(0, nofWSCharsToDelete, " ", "remove nl after"));
                            }
                        }
                        // Any code token that is not listed ends the match, whether or not a join
                        // happened.
                        fAfterToken = null;
                    }
                }
            }
        };
        scanTokensInOrder(partitions, tokenScanner);
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "removeNLAfter: " + (endTime - startTime) + " ms");
    }

    /**
     * Adds a whitespace before certain user provided tokens.
     *
     * @param model
     * @param partitions
     */
    private void addWhitespaceBefore(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.addWhitespaceBefore()");
        // The scanner comes from createAddWhitespaceBeforeTokenScanner; a null scanner leaves this
        // step without actions.
        final ICFTokenScanner addWSBeforeTokenScanner = createAddWhitespaceBeforeTokenScanner(model);
        if (addWSBeforeTokenScanner != null) {
            scanTokensInOrder(partitions, addWSBeforeTokenScanner);
        }
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "addWhitespaceBefore: " + (endTime - startTime) + " ms");
    }

    /**
     * Subclasses override this to create the add whitespace before scanner.
     *
     * @param model
     *
     * @return the scanner, or null if the step is not supported
     */
    protected ICFTokenScanner createAddWhitespaceBeforeTokenScanner(final CFModel model) {
        return null;
    }

    /**
     * Adds a whitespace after certain user provided tokens.
     *
     * @param model
     * @param partitions
     */
    private void addWhitespaceAfter(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.addWhitespaceAfter()");
        // The scanner comes from createAddWhitespaceAfterTokenScanner; a null scanner leaves this
        // step without actions.
        final ICFTokenScanner addWSAfterTokenScanner = createAddWhitespaceAfterTokenScanner(model);
        if (addWSAfterTokenScanner != null) {
            scanTokensInOrder(partitions, addWSAfterTokenScanner);
        }
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "addWhitespaceAfter: " + (endTime - startTime) + " ms");
    }

    /**
     * Subclasses override this to create the add whitespace after scanner.
     *
     * @param model
     *
     * @return the scanner, or null if the step is not supported
     */
    protected ICFTokenScanner createAddWhitespaceAfterTokenScanner(final CFModel model) {
        return null;
    }

    /**
     * Fixes whitespace after the code marker in expansions.
     *
     * @param model
     * @param partitions
     */
    private void fixWhitespaceAfterCodeMarkerInExpansion(final CFModel model,
            final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.fixWhitespaceAfterCodeMarkerInExpansion()");
        final CFTokenScanner tokenScanner = new CFTokenScanner(model) {
            @Override
            public void analyzeToken(final CFToken token) {
                fStrategy.fixWhitespaceAfterCodeMarkerInExpansion(token);
            }
        };
        scanTokensInOrder(partitions, tokenScanner);
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "fixWhitespaceAfterCodeMarkerInExpansion: "
                + (endTime - startTime) + " ms");
    }

    /**
     * Indent the code.
     *
     * @param model
     * @param partitions
     */
    private void indent(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.printlnIn("FLOW", "DVTContentFormatter.indent()");
        final ICFIndentScannerImpl indentScanner = createIndentScanner(model);
        if (indentScanner != null) {
            scanTokensInOrder(partitions, indentScanner);
        }
        CFSyso.printlnOut("FLOW", "DVTContentFormatter.indent()");

        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "indent: " + (endTime - startTime) + " ms");
    }

    /**
     * Subclasses override this to create the indent scanner.
     *
     * @param model
     *
     * @return the scanner, or null if the step is not supported
     */
    protected ICFIndentScannerImpl createIndentScanner(final CFModel model) {
        return null;
    }

    /**
     * Indent preprocessor directives (like ifdefs) and standalone comments.
     */
    private void indentStandaloneComments(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.printlnIn("FLOW", "DVTContentFormatter.indentStandaloneComments()");
        // Preprocessor lines are handled first, by the subclass scanner in document order; then
        // each partition indents its standalone comments, with partitions visited from last to
        // first.
        final ICFTokenScanner preprocScanner = createPreprocScanner(model);
        if (preprocScanner != null) {
            scanTokensInOrder(partitions, preprocScanner);
        }

        for (int i = partitions.length - 1; i >= 0; i--) {
            final CFPartition partition = partitions[i];
            if (partition != null) {
                partition.indentStandaloneComments(model);
            }
        }
        CFSyso.printlnOut("FLOW", "DVTContentFormatter.indentStandaloneComments()");

        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "indentStandaloneComments: " + (endTime - startTime) + " ms");
    }

    /**
     * Subclasses override this to create the preproc scanner.
     *
     * @param model
     *
     * @return the scanner, or null if the step is not supported
     */
    protected ICFTokenScanner createPreprocScanner(final CFModel model) {
        return null;
    }

    /**
     * Indents the code taking in consideration parentheses.
     *
     * @param model
     * @param partitions
     */
    private void verticalAlignByParen(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.printlnIn("FLOW", "DVTContentFormatter.verticalAlignByParen()");
        final ICFVParenTokenScannerImpl vScanner = createVParenScanner(model);
        if (vScanner != null) {
            scanTokensInOrder(partitions, vScanner);
        }
        CFSyso.printlnOut("FLOW", "DVTContentFormatter.verticalAlignByParen()");
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "verticalAlignByParen: " + (endTime - startTime) + " ms");
    }

    /**
     * Subclasses override this to create the parentheses alignment scanner.
     *
     * @param model
     *
     * @return the scanner, or null if the step is not supported
     */
    protected ICFVParenTokenScannerImpl createVParenScanner(final CFModel model) {
        return null;
    }

    /**
     * Vertically aligns the code.
     *
     * @param model
     * @param partitions
     */
    private void verticalAlign(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.printlnIn("FLOW", "DVTContentFormatter.verticalAlign()");
        // The scan only feeds the scanner; the alignment itself is done by verticalAlign() after
        // every partition has been scanned.
        final ICFVTokenScannerImpl vScanner = createVScanner(model);
        if (vScanner != null) {
            scanTokensInOrder(partitions, vScanner);

            vScanner.verticalAlign();
        }
        CFSyso.printlnOut("FLOW", "DVTContentFormatter.verticalAlign()");
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "verticalAlign: " + (endTime - startTime) + " ms");
    }

    /**
     * Subclasses override this to create the vertical alignment scanner.
     *
     * @param model
     *
     * @return the scanner, or null if the step is not supported
     */
    protected ICFVTokenScannerImpl createVScanner(final CFModel model) {
        return null;
    }

    /**
     * Vertical align by regular expressions.
     *
     * @param model
     * @param partitions
     */
    private void verticalAlignByRegEx(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.printlnIn("FLOW", "DVTContentFormatter.verticalAlignByRegEx()");
        final ICFVTokenScannerImpl vScanner = createVRegExScanner(model);
        // Enabled regex definitions keep matching state between runs, and this clears it before
        // the scan.
        resetVerticalAlignPatternsState();
        if (vScanner != null) {
            scanTokensInOrder(partitions, vScanner);

            vScanner.verticalAlign();
        }
        CFSyso.printlnOut("FLOW", "DVTContentFormatter.verticalAlignByRegEx()");
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "verticalAlignByRegEx: " + (endTime - startTime) + " ms");
    }

    /**
     * Subclasses override this to create the regex vertical alignment scanner.
     *
     * @param model
     *
     * @return the scanner, or null if the step is not supported
     */
    protected ICFVTokenScannerImpl createVRegExScanner(final CFModel model) {
        return null;
    }

    /**
     * Based on current formatting preferences, reset the state for the regex vertical alignment.
     */
    private void resetVerticalAlignPatternsState() {
        // Uses the configuration's code formatting strategy, not the partitions' strategies; a
        // missing configuration, strategy or list means nothing is reset, and null definitions are
        // skipped.
        if (fConfiguration == null) {
            return;
        }
        final DVTBaseFormattingStrategy strategy = fConfiguration.getCodeFormattingStrategy();
        if (strategy == null) {
            return;
        }
        final List<CFVRegExBaseDefinition> vRegExDefs = strategy.getEnabledVRegExPref();
        if (vRegExDefs == null) {
            return;
        }
        for (final CFVRegExBaseDefinition vRegExDef : vRegExDefs) {
            if (vRegExDef == null) {
                continue;
            }
            vRegExDef.resetState();
        }
    }

    /**
     * Indent the code using tabs.
     *
     * @param model
     * @param partitions
     */
    private void indentUsingTabs(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.indentUsingTabs()");
        final ICFTokenScanner tokenScanner = createIndentUsingTabsScanner(model);
        scanTokensInOrder(partitions, tokenScanner);
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "indentUsingTabs: " + (endTime - startTime) + " ms");
    }

    /**
     * Subclasses override this to create the indent using tabs scanner.
     *
     * @param model
     *
     * @return the scanner
     */
    protected ICFTokenScanner createIndentUsingTabsScanner(final CFModel model) {
        return null;
    }

    /**
     * Apply capitalization to keywords, attributes, data types.
     *
     * @param model
     * @param partitions
     */
    private void capitalize(final CFModel model, final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.capitalize()");
        final ICFTokenScanner tokenScanner = createCapitalizeScanner(model);
        if (tokenScanner != null) {
            scanTokensInOrder(partitions, tokenScanner);
        }
        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "capitalize: " + (endTime - startTime) + " ms");
    }

    /**
     * Subclasses override this to create the capitalize scanner.
     *
     * @param model
     *
     * @return the scanner, or null if the step is not supported
     */
    protected ICFTokenScanner createCapitalizeScanner(final CFModel model) {
        return null;
    }

    /**
     * Scans the tokens of all partitions in their natural order.
     *
     * @param partitions
     * @param tokenScanner
     */
    private void scanTokensInOrder(final CFPartition[] partitions, final ICFTokenScanner tokenScanner) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        // Partitions are visited first to last and null slots skipped, so one scanner instance
        // keeps its state across partition borders, as removeNLBefore's pending list does.
        for (final CFPartition partition : partitions) {
            if (partition != null) {
                partition.scanTokensInOrder(tokenScanner);
            }
        }
    }

    /**
     * Executes all formatting actions.
     *
     * @param partitions
     */
    private void applyActions(final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        final long startTime = System.currentTimeMillis();
        CFSyso.println("FLOW", "DVTContentFormatter.applyActions()");
        // Partitions apply their actions from last to first and report position shifts into the
        // shared references.
        for (int i = partitions.length - 1; i >= 0; i--) {
            final CFPartition partition = partitions[i];
            if (partition != null) {
                partition.applyFormattingActions(fAffectedPositionReferences);
            }
        }

        // Commits this pass's deltas, so the next pass accumulates from the updated values:
        // fNewOffset 100 with fNewOffsetDelta -3 becomes 97, and the delta returns to 0.
        if (fAffectedPositionReferences != null) {
            for (final CFPositionReference pr : fAffectedPositionReferences) {
                pr.fNewOffset += pr.fNewOffsetDelta;
                pr.fNewLength += pr.fNewLengthDelta;
                pr.fNewOffsetDelta = 0;
                pr.fNewLengthDelta = 0;
            }
        }

        final long endTime = System.currentTimeMillis();
        CFSyso.println("PERFORMANCE", "applyActions: " + (endTime - startTime) + " ms");
    }

    /**
     * Applies the formatted content to the document. Each partition whose formatted content
     * differs from the document content is replaced, starting with the last one.
     *
     * @param partitions
     */
    private void format(final CFPartition[] partitions) {
        if (partitions == null) {
            // we had some errors in detecting partitions, skip this step
            return;
        }
        CFSyso.println("FLOW", "DVTContentFormatter.format()");
        fPerformanceDurationGetOriginalContent = 0;
        fPerformanceDurationGetFormattedContent = 0;
        fPerformanceDurationEquals = 0;
        fPerformanceDurationReplace = 0;
        fPerformanceNofOperationsReplace = 0;
        final List<CFPartition> formattedPartitions = new ArrayList<CFPartition>();
        final List<String> formattedContentInPartitions = new ArrayList<String>();
        // First only compares: partitions whose formatted content is null or equal to the current
        // document text are not written.
        for (final CFPartition partition : partitions) {
            if (partition != null) {
                final int offset;
                final int partitionLength;
                try {
                    offset = partition.getTypedPosition().getOffset();
                    partitionLength = partition.getTypedPosition().getLength();

                    long timestamp = System.currentTimeMillis();
                    final String originalContent = fDocument.get(offset, partitionLength);
                    fPerformanceDurationGetOriginalContent += System.currentTimeMillis()
                            - timestamp;

                    timestamp = System.currentTimeMillis();
                    final String formattedContent = partition.getContent();
                    fPerformanceDurationGetFormattedContent += System.currentTimeMillis()
                            - timestamp;

                    timestamp = System.currentTimeMillis();
                    if (formattedContent != null && !formattedContent.equals(originalContent)) {
                        // track this partition as different than formatted version
                        formattedPartitions.add(partition);
                        formattedContentInPartitions.add(formattedContent);
                    }
                    fPerformanceDurationEquals += System.currentTimeMillis() - timestamp;
                } catch (final BadLocationException e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }

        // Writes go from the last changed partition to the first, so each replacement leaves the
        // offsets of partitions still to be written unchanged. isFirst marks the first write and
        // isLast the final one; with one changed partition both are true.
        boolean isFirst = false;
        boolean isLast = false;
        if (!formattedPartitions.isEmpty()) {
            String formattedContent = null;
            for (int i = formattedPartitions.size() - 1; i >= 0; i--) {
                isFirst = i == formattedPartitions.size() - 1;
                isLast = i == 0;

                final CFPartition partition = formattedPartitions.get(i);
                formattedContent = formattedContentInPartitions.get(i);
                format(partition, formattedContent, isFirst, isLast);
            }
        }
        CFSyso.println("PERFORMANCE", "format-getOriginalContent: "
                + fPerformanceDurationGetOriginalContent + " ms");
        CFSyso.println("PERFORMANCE", "format-getFormattedContent: "
                + fPerformanceDurationGetFormattedContent + " ms");
        CFSyso.println("PERFORMANCE", "format-equals: " + fPerformanceDurationEquals + " ms");
        CFSyso.println("PERFORMANCE", "format-replace: " + fPerformanceDurationReplace + " ms");
        CFSyso.println("PERFORMANCE", "format-replace: " + fPerformanceNofOperationsReplace
                + " ops");
    }

    /**
     * Format the document. This consists on replacing old partition content with new (formatted)
     * one.
     *
     * @param partition
     * @param formattedContent
     */
    private void format(final CFPartition partition, final String formattedContent,
            final boolean isFirst, final boolean isLast) {
        int offset = 0;
        int partitionLength = 0;
        try {
            offset = partition.getTypedPosition().getOffset();
            partitionLength = partition.getTypedPosition().getLength();

            // On the first write, RemoveAffectedPositions is inserted at index 0 so that it runs
            // before the document's other updaters and takes the tracked positions out before they
            // can be shifted. On the last write, UpdateAffectedPositions is appended so that it
            // runs after them and puts the positions back at the offsets computed by applyActions.
            // Between these writes the tracked positions are absent from the document.
            IPositionUpdater firstPU = null;
            if (isFirst) {
                // first remove affected positions
                firstPU = new RemoveAffectedPositions();
                fDocument.insertPositionUpdater(firstPU, 0);
            }

            IPositionUpdater lastPU = null;
            if (isLast) {
                // last action is a fix to update affected positions
                lastPU = new UpdateAffectedPositions();
                fDocument.addPositionUpdater(lastPU);
            }

            long timestamp = System.currentTimeMillis();
            ++fPerformanceNofOperationsReplace;
            // The replace triggers the document's position updaters, including the partitioning
            // updater and whichever of the two updaters were installed above.
            fDocument.replace(offset, partitionLength, formattedContent);
            fPerformanceDurationReplace += System.currentTimeMillis() - timestamp;

            // Both updaters are removed right after the replace, so each acts on this one change
            // only.
            if (firstPU != null) {
                fDocument.removePositionUpdater(firstPU);
            }
            if (lastPU != null) {
                fDocument.removePositionUpdater(lastPU);
            }
        } catch (final BadLocationException x) {
            DVTLogger.INSTANCE.logError(x);
        }
    }

    /**
     * Depends only on fSlashMLComment: with slash block comments disabled, the text is read as
     * starting in ML_COMMENT, and transform leaves that state only at the markers it handles for
     * that mode.
     */
    protected TRANSFORM_STATE getTransformInitialState(final TypedPosition firstTypedPosition) {
        if (!fSlashMLComment) {
            // initial state is multi line comment in this case
            return TRANSFORM_STATE.ML_COMMENT;
        }
        return TRANSFORM_STATE.CODE;
    }

    /**
     * Collects a transform token, lower-cased when case is ignored.
     *
     * @param state
     * @param token
     */
    private static void addTransformToken(final TRANSFORM_STATE state, final String token,
            final boolean ignoreCase) {
        // With ignoreCase every token is lower-cased, so "Begin" and "begin" compare equal.
        if (ignoreCase) {
            fTransformTokens.add(token.toLowerCase());
        } else {
            fTransformTokens.add(token);
        }
    }

    /**
     * Tokens collected during a transform.
     */
    private static List<String> fTransformTokens = new ArrayList<String>();

    /**
     * States of transform's scanner: code, single-line and multi-line comments, escaped
     * identifiers, and ordinary and triple-quoted strings.
     */
    public enum TRANSFORM_STATE {
        CODE, SL_COMMENT, ML_COMMENT, ESCAPED_ID, STRING, TRIPLE_STRING
    }

    /**
     * Overload with case-sensitive tokens and no preprocessor macros.
     */
    public static String transform(final TRANSFORM_STATE initialState, final String value,
            final boolean slashSLComment, final boolean dashSLComment, final boolean slashMLComment,
            final boolean sort, final LanguageKind languageKind) {
        return transform(initialState, value, slashSLComment, dashSLComment, slashMLComment, sort,
                false, languageKind);
    }

    /**
     * Overload without preprocessor macros, so no region of the text is taken as a single token.
     */
    public static String transform(final TRANSFORM_STATE initialState, final String value,
            final boolean slashSLComment, final boolean dashSLComment, final boolean slashMLComment,
            final boolean sort, final boolean ignoreCase, final LanguageKind languageKind) {
        return transform(initialState, value, slashSLComment, dashSLComment, slashMLComment, sort,
                ignoreCase, languageKind, null);
    }

    /**
     * Reduces text to the concatenation of its tokens: identifier-character words, single symbol
     * characters, words inside comments, escaped identifiers and string bodies; whitespace and
     * comment delimiters leave no trace. Example: "x = y; // ok" gives "x=y;ok". Tokens are
     * gathered in the static fTransformTokens list and optionally sorted before joining.
     */
    public static String transform(final TRANSFORM_STATE initialState, String value,
            final boolean slashSLComment, final boolean dashSLComment, final boolean slashMLComment,
            final boolean sort, final boolean ignoreCase, final LanguageKind languageKind,
            final List<PreprocDiffManager.PreprocMacro> preprocMacros) {
        // Non-ASCII characters are removed before scanning, so changes to them never affect the
        // comparison.
        value = value.replaceAll("[^\\p{ASCII}]", "");
        TRANSFORM_STATE state = initialState;
        // A null initial state is derived the same way as in getTransformInitialState.
        if (state == null) {
            if (!slashMLComment) {
                state = TRANSFORM_STATE.ML_COMMENT;
            } else {
                state = TRANSFORM_STATE.CODE;
            }
        }
        // Triple double-quoted strings are recognized only for PSS.
        final boolean tripleDoubleQuotedLiteral = LanguageKind.PSS == languageKind;
        StringBuilder currWordToken = null;
        StringBuilder currStringToken = null;
        StringBuilder currEscapedIdToken = null;
        boolean backslash = false;
        boolean inChar = false;
        boolean continueToNL = false;
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            // A positive length means a preprocessor macro region starts at i; the region becomes
            // one token, and i += length - 1 plus the loop increment resumes exactly after it,
            // e.g. a 12-character region at i = 30 resumes at 42.
            final int preprocRegionLength = DVTPreprocFormattingUtils.getInstance().getPreprocRegionLengthFromOffset(i, preprocMacros);
            if (preprocRegionLength > 0) {
                addTransformToken(TRANSFORM_STATE.STRING, value.substring(i, i + preprocRegionLength), ignoreCase);
                i += preprocRegionLength - 1;
                continue;
            }
            switch (state) {
            case CODE:
                // Comment openers are consumed without producing a token; the pending word is
                // flushed first, so "a//b" gives the tokens a and b.
                if (slashSLComment && '/' == c && (i + 1) < value.length() && '/' == value.charAt(i + 1)) {
                    ++i;
                    if (currWordToken != null) {
                        addTransformToken(state, currWordToken.toString(), ignoreCase);
                        currWordToken = null;
                    }
                    state = TRANSFORM_STATE.SL_COMMENT;
                } else if (dashSLComment && '-' == c && (i + 1) < value.length() && '-' == value.charAt(i + 1)) {
                    ++i;
                    if (currWordToken != null) {
                        addTransformToken(state, currWordToken.toString(), ignoreCase);
                        currWordToken = null;
                    }
                    state = TRANSFORM_STATE.SL_COMMENT;
                } else if (slashMLComment && '/' == c && (i + 1) < value.length() && '*' == value.charAt(i + 1)) {
                    ++i;
                    if (currWordToken != null) {
                        addTransformToken(state, currWordToken.toString(), ignoreCase);
                        currWordToken = null;
                    }
                    state = TRANSFORM_STATE.ML_COMMENT;
                } else if (!slashMLComment && ('\n' == c && (i + 1) < value.length() && '\'' == value.charAt(i + 1)
                        && (i + 2) < value.length() && '>' == value.charAt(i + 2))) {
                    i += 2;
                    if (currWordToken != null) {
                        addTransformToken(state, currWordToken.toString(), ignoreCase);
                        currWordToken = null;
                    }
                    state = TRANSFORM_STATE.ML_COMMENT;
                } else if ('\\' == c) {
                    if (currWordToken != null) {
                        addTransformToken(state, currWordToken.toString(), ignoreCase);
                        currWordToken = null;
                    }
                    currEscapedIdToken = new StringBuilder();
                    currEscapedIdToken.append('\\');
                    state = TRANSFORM_STATE.ESCAPED_ID;
                } else if ('"' == c && !backslash && !inChar) {
                    if (currWordToken != null) {
                        addTransformToken(state, currWordToken.toString(), ignoreCase);
                        currWordToken = null;
                    }
                    currStringToken = new StringBuilder();
                    currStringToken.append('"');
                    state = TRANSFORM_STATE.STRING;
                    if (tripleDoubleQuotedLiteral
                            && i + 2 < value.length()
                            && value.charAt(i + 1) == '"'
                            && value.charAt(i + 2) == '"') {
                        i += 2;
                        state = TRANSFORM_STATE.TRIPLE_STRING;
                    }
                } else if (Character.isWhitespace(c)) {
                    if (currWordToken != null) {
                        addTransformToken(state, currWordToken.toString(), ignoreCase);
                        currWordToken = null;
                    }
                } else if (Character.isJavaIdentifierPart(c)) {
                    if (currWordToken == null) {
                        currWordToken = new StringBuilder();
                    }
                    currWordToken.append(c);
                } else {
                    if (currWordToken != null) {
                        addTransformToken(state, currWordToken.toString(), ignoreCase);
                        currWordToken = null;
                    }
                    addTransformToken(state, c + "", ignoreCase);
                }
                break;
            case SL_COMMENT:
                // A single-line comment ends at CR or LF; the line break itself is whitespace and
                // yields no token.
                if ('\r' == c || '\n' == c) {
                    if (currWordToken != null) {
                        addTransformToken(state, currWordToken.toString(), ignoreCase);
                        currWordToken = null;
                    }
                    state = TRANSFORM_STATE.CODE;
                } else if (Character.isWhitespace(c)) {
                    if (currWordToken != null) {
                        addTransformToken(state, currWordToken.toString(), ignoreCase);
                        currWordToken = null;
                    }
                } else if (Character.isJavaIdentifierPart(c)) {
                    if (currWordToken == null) {
                        currWordToken = new StringBuilder();
                    }
                    currWordToken.append(c);
                } else {
                    if (currWordToken != null) {
                        addTransformToken(state, currWordToken.toString(), ignoreCase);
                        currWordToken = null;
                    }
                    addTransformToken(state, c + "", ignoreCase);
                }
                break;
            case ML_COMMENT:
                if (slashMLComment && '*' == c && (i + 1) < value.length() && '/' == value.charAt(i + 1)) {
                    ++i;
                    if (currWordToken != null) {
                        addTransformToken(state, currWordToken.toString(), ignoreCase);
                        currWordToken = null;
                    }
                    state = TRANSFORM_STATE.CODE;
                } else if (!slashMLComment && (('\n' == c && (i + 1) < value.length() && '<' == value.charAt(i + 1)
                        && (i + 2) < value.length() && '\'' == value.charAt(i + 2))
                        || (i == 0 && i < value.length() && '<' == value.charAt(i)
                                && (i + 1) < value.length() && '\'' == value.charAt(i + 1)))) {
                    if ('\n' == c) {
                        i += 2;
                    } else {
                        i += 1;
                    }
                    if (currWordToken != null) {
                        addTransformToken(state, currWordToken.toString(), ignoreCase);
                        currWordToken = null;
                    }
                    state = TRANSFORM_STATE.CODE;
                } else if (Character.isWhitespace(c)) {
                    if (currWordToken != null) {
                        addTransformToken(state, currWordToken.toString(), ignoreCase);
                        currWordToken = null;
                    }
                } else if (Character.isJavaIdentifierPart(c)) {
                    if (currWordToken == null) {
                        currWordToken = new StringBuilder();
                    }
                    currWordToken.append(c);
                } else {
                    if (currWordToken != null) {
                        addTransformToken(state, currWordToken.toString(), ignoreCase);
                        currWordToken = null;
                    }
                    addTransformToken(state, c + "", ignoreCase);
                }
                break;
            case ESCAPED_ID:
                // The escaped identifier ends at whitespace, or for VHDL at a second backslash,
                // and the terminator is not added: a backslash, a, plus sign, b and a space give
                // the single token backslash-a-plus-b.
                if (Character.isWhitespace(c) || (languageKind == LanguageKind.VHDL && '\\' == c)) {
                    if (currEscapedIdToken != null) {
                        addTransformToken(state, currEscapedIdToken.toString(), ignoreCase);
                        currEscapedIdToken = null;
                    }
                    state = TRANSFORM_STATE.CODE;
                } else {
                    if (currEscapedIdToken != null) {
                        currEscapedIdToken.append(c);
                    }
                }
                break;
            case STRING:
                // A string ends at an unescaped double quote, which is not added; the token keeps
                // only the opening quote, so the quoted text ab yields a quote followed by ab.
                if ('"' == c && !backslash) {
                    if (currStringToken != null) {
                        addTransformToken(state, currStringToken.toString(), ignoreCase);
                        currStringToken = null;
                    }
                    state = TRANSFORM_STATE.CODE;
                } else {
                    if (currStringToken != null) {
                        // After a backslash, a following space or tab turns on continueToNL, and
                        // characters are dropped until a newline, which is kept and ends the skip;
                        // a carriage return is always kept and also ends it.
                        if (continueToNL && c == '\n' || c == '\r') {
                            continueToNL = false;
                            currStringToken.append(c);
                        } else if (backslash && Character.isWhitespace(c)
                                && (c != '\n' && c != '\r') || continueToNL) {
                            continueToNL = true;
                        } else {
                            currStringToken.append(c);
                        }
                    }
                }
                break;
            case TRIPLE_STRING:
                // Ends only at three consecutive unescaped quotes, which are skipped; everything
                // between them is kept as it is, newlines included.
                if ('"' == c && !backslash
                        && i + 2 < value.length()
                        && value.charAt(i + 1) == '"'
                        && value.charAt(i + 2) == '"') {
                    if (currStringToken != null) {
                        addTransformToken(state, currStringToken.toString(), ignoreCase);
                        currStringToken = null;
                    }
                    i += 2;
                    state = TRANSFORM_STATE.CODE;
                } else {
                    if (currStringToken != null) {
                        currStringToken.append(c);
                    }
                }
                break;
            }

            // a backslash escapes the next char, unless it is itself escaped
            backslash = c == '\\' ? !backslash : false;

            // VHDL character containing double quote:
            // test inChar to ensure a string start is not detected
            // if within a character
            if (state == TRANSFORM_STATE.CODE && c == '\'') {
                // inChar is set on an apostrophe whose position plus 2 holds another apostrophe,
                // as with a double quote wrapped in apostrophes, so the quote between them becomes
                // a symbol token instead of starting a string; the closing apostrophe clears it.
                if (!inChar) {
                    if ((i + 2) < value.length()
                            && '\'' == value.charAt(i + 2)) {
                        inChar = true;
                    }
                } else {
                    inChar = false;
                }
            }
        }
        // Tokens still open at the end are flushed, so an unterminated string, identifier or word
        // still counts.
        if (currWordToken != null) {
            addTransformToken(state, currWordToken.toString(), ignoreCase);
            currWordToken = null;
        }
        if (currEscapedIdToken != null) {
            addTransformToken(state, currEscapedIdToken.toString(), ignoreCase);
            currEscapedIdToken = null;
        }
        if (currStringToken != null) {
            addTransformToken(state, currStringToken.toString(), ignoreCase);
            currStringToken = null;
        }
        if (sort) {
            // Sort the tokens before returning
            Collections.sort(fTransformTokens);
        }
        // Tokens are joined without separators, which is why whitespace differences never affect
        // the comparison.
        final StringBuilder result = new StringBuilder();
        for (final String token : fTransformTokens) {
            result.append(token);
        }
        // A new list replaces the static one, so the next call starts without tokens.
        fTransformTokens = new ArrayList<String>();
        return result.toString();
    }

    /**
     * Appended as the last updater on the final write; it re-places the tracked positions once the
     * other updaters have handled the replace.
     */
    class UpdateAffectedPositions implements IPositionUpdater {
        public UpdateAffectedPositions() {
        }

        @Override
        public void update(final DocumentEvent event) {
            updateAffectedPositions(event.getDocument());
        }
    }

    /**
     * Inserted as the first updater on the first write; it removes the tracked positions before
     * the other updaters see the change.
     */
    class RemoveAffectedPositions implements IPositionUpdater {
        @Override
        public void update(final DocumentEvent event) {
            removeAffectedPositions(event.getDocument());
        }
    }

    /**
     * DefaultPositionUpdater normally deletes a position that a replace strictly encloses;
     * returning true from notDeleted keeps every partition position and adapts it to the change
     * instead.
     */
    static class NonDeletingPositionUpdater extends DefaultPositionUpdater {
        protected NonDeletingPositionUpdater(final String category) {
            super(category);
        }

        @Override
        protected boolean notDeleted() {
            return true;
        }
    }

    /**
     * Keeps the partition positions up to date while the document is modified.
     */
    private IPositionUpdater fPartitioningUpdater;

    /**
     * Needs fDocument to be set; the category created here receives the typed positions from
     * getPartitioning.
     */
    private void addPartitioningUpdater() {
        fPartitioningUpdater = new NonDeletingPositionUpdater(PARTITIONING);
        fDocument.addPositionCategory(PARTITIONING);
        fDocument.addPositionUpdater(fPartitioningUpdater);
    }

    /**
     * Removing the category also removes every typed position in it, which ends their tracking for
     * this run.
     */
    private void removePartitioningUpdater() {
        try {
            fDocument.removePositionUpdater(fPartitioningUpdater);
            fDocument.removePositionCategory(PARTITIONING);
            fPartitioningUpdater = null;
        } catch (final BadPositionCategoryException x) {
            DVTLogger.INSTANCE.logError(x);
        }
    }

    /**
     * Holds all position categories which manage a partitioning.
     */
    private String[] fExternalPartitonManagingCategories;

    /**
     * Sets the position categories which manage a partition.
     *
     * @param categories the partitioning position categories
     */
    @Deprecated
    public void setPartitionManagingPositionCategories(final String[] categories) {
        // The stored copy is used only when the document reports no partition managing categories
        // of its own.
        fExternalPartitonManagingCategories = TextUtilities.copy(categories);
    }

    /**
     * Indicates whether the cached partition managing categories need to be recomputed.
     */
    private boolean fNeedsComputation = true;
    /**
     * The cached partition managing categories.
     */
    private String[] fPartitionManagingCategories;

    /**
     * Returns <code>true</code> if the positions of the given category must not be tracked as
     * affected positions.
     *
     * @param category the category to be checked
     * @return <code>true</code> if the category is ignored
     */
    private boolean ignoreCategory(final String category) {
        // Categories skipped by getAffectedPositionReferences: the formatter's own PARTITIONING
        // category, folding positions, categories starting with __fragmentsCategory, and every
        // partition managing category.
        if (PARTITIONING.equals(category)) {
            return true;
        }
        if ("__dvt_folding_position".equals(category)) {
            return true;
        }
        if (category.startsWith("__fragmentsCategory")) {
            return true;
        }
        final String[] categories = getPartitionManagingCategories();
        if (categories != null) {
            for (int i = 0; i < categories.length; i++) {
                if (categories[i].equals(category)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the position categories which manage a partition.
     *
     * @return the position categories
     */
    private String[] getPartitionManagingCategories() {
        // Computed at most once per format call: the flag is set at the start and end of each
        // call, so each document gets a fresh list; if TextUtilities returns null, the externally
        // set categories are used.
        if (fNeedsComputation) {
            fNeedsComputation = false;
            fPartitionManagingCategories = TextUtilities.computePartitionManagingCategories(fDocument);
            if (fPartitionManagingCategories == null) {
                fPartitionManagingCategories = fExternalPartitonManagingCategories;
            }
        }
        return fPartitionManagingCategories;
    }

    /**
     * Positions that were affected before formatting
     */
    private List<CFPositionReference> fAffectedPositionReferences;

    /**
     * Timing counters for format(CFPartition[]); they are reset at its start and printed under the
     * PERFORMANCE tag at its end.
     */
    private long fPerformanceDurationGetOriginalContent;
    private long fPerformanceDurationGetFormattedContent;
    private long fPerformanceDurationEquals;
    private long fPerformanceDurationReplace;
    private long fPerformanceNofOperationsReplace;

    /**
     * Returns the position references to the affected positions in this document. These are the
     * positions in the document that will be updated while applying a replace operation.
     *
     * @return the position references to the affected positions
     */
    private List<CFPositionReference> getAffectedPositionReferences() {
        // Built once per formatPartitions run, before the first pass; applyActions then
        // accumulates new offsets and lengths into these references.
        final List<CFPositionReference> result = new ArrayList<CFPositionReference>();
        final String[] categories = fDocument.getPositionCategories();
        if (categories != null) {
            for (int i = 0; i < categories.length; i++) {
                if (!ignoreCategory(categories[i])) {
                    try {
                        final Position[] positions = fDocument.getPositions(categories[i]);
                        for (int j = 0; j < positions.length; j++) {
                            final Position p = positions[j];
                            result.add(new CFPositionReference(p, categories[i]));
                        }
                    } catch (final BadPositionCategoryException x) {
                        DVTLogger.INSTANCE.logError(x);
                    }
                }
            }
            return result;
        }

        return result;
    }

    /**
     * Removes all affected positions to prevent interference while applying changes to the
     * document.
     */
    private void removeAffectedPositions(final IDocument document) {
        final long timestamp = System.currentTimeMillis();
        // Failures caused by a missing category are ignored, so one vanished category does not
        // stop the removal of the others.
        for (final CFPositionReference r : fAffectedPositionReferences) {
            try {
                document.removePosition(r.getCategory(), r.getPosition());
            } catch (final BadPositionCategoryException e) {
                // ignore
            }
        }
        CFSyso.println("PERFORMANCE", "removeAffectedPositions: "
                + (System.currentTimeMillis() - timestamp) + " ms");
    }

    /**
     * Updates the affected positions after a replace operation, using the new offsets and lengths
     * stored in the CFPositionReferences, and adds them back to the document.
     */
    protected void updateAffectedPositions(final IDocument document) {
        // Events from any document other than the one being formatted are ignored.
        if (document != fDocument) {
            return;
        }

        final long timestamp = System.currentTimeMillis();
        for (final CFPositionReference r : fAffectedPositionReferences) {
            final Position p = r.getPosition();
            final String category = r.getCategory();

            // Negative computed values are clamped to 0, e.g. an offset of -2 becomes 0.
            p.setOffset(Math.max(0, r.fNewOffset));
            p.setLength(Math.max(0, r.fNewLength));

            // A position already present at the same offset and length is not added twice, and one
            // reaching past the document end is dropped: offset 95 with length 10 in a
            // 100-character document is not re-added.
            if (!document.containsPosition(category, p.offset, p.length)) {
                try {
                    if (positionAboutToBeAdded(document, category, p)) {
                        document.addPosition(category, p);
                    }
                } catch (final BadPositionCategoryException x) {
                    DVTLogger.INSTANCE.logError(x);
                } catch (final BadLocationException x) {
                    DVTLogger.INSTANCE.logError(x);
                }
            }
        }

        CFSyso.println("PERFORMANCE", "updateAffectedPositions: "
                + (System.currentTimeMillis() - timestamp) + " ms");
    }

    /**
     * Returns <code>true</code> if the position, which is about to be added to the given document
     * in the given category, is considered valid.
     */
    private boolean positionAboutToBeAdded(final IDocument document, final String category,
            final Position position) {
        // A position ending exactly at the document length is accepted; only negative values or an
        // end beyond the length are rejected.
        if (position.offset < 0 || position.length < 0
                || position.offset + position.length > document.getLength()) {
            return false;
        }

        return true;
    }

    /**
     * Returns the spaces and tabs at the start of the line containing offset, e.g. a tab and two
     * spaces for a line that starts with them before "foo". Any BadLocationException, including
     * one raised by reading past the document end during the scan, gives an empty string.
     */
    private String getLineStartWSChars(final int offset) {
        try {
            int start = fDocument.getLineOfOffset(offset);
            start = fDocument.getLineOffset(start);
            int end = start;
            char c = fDocument.getChar(end);
            while ('\t' == c || ' ' == c) {
                ++end;
                c = fDocument.getChar(end);
            }
            return fDocument.get(start, end - start);
        } catch (final BadLocationException e) {
            // do nothing;
        }
        return "";
    }

    /**
     * True when the last validation found a token mismatch and reverted the document.
     */
    public boolean isFormatFailed() {
        return fFormatFailed;
    }

    /**
     * Sets the flag for showing / hiding the Format Failed popup.
     *
     * @param doNotShowPopup false if the Format Failed popup will be shown, true otherwise.
     */
    public void setDoNotShowFormatFailedPopup(final boolean doNotShowPopup) {
        this.fDoNotShowFormatFailedPopup = doNotShowPopup;
    }
    /**
     * Sets the flag that marks that the formatting is done from the editor.
     */
    public void setFormatFromEditor() {
        // No method in this class sets the flag back to false, so every later format through this
        // instance is subject to the line threshold in abortFormat.
        fFormatFromEditor = true;
    }

    /**
     * Listener registered by the constructor and removed by dispose.
     */
    private IEclipsePreferences.IPreferenceChangeListener fFormatterMaxLinesPreferenceListener;

    /**
     * Reacts only to the "disable.codeformatting" key, and then re-reads the maximum line count
     * from PrefConst into fCodeFormattingThreshold.
     */
    private void addThresholdPreferenceChangeListener() {
        fFormatterMaxLinesPreferenceListener = new IEclipsePreferences.IPreferenceChangeListener() {
            @Override
            public void preferenceChange(final IEclipsePreferences.PreferenceChangeEvent event) {
                if (!"disable.codeformatting".equals(event.getKey())) {
                    return;
                }
                fCodeFormattingThreshold = PrefConst.getCodeFormattingMaxLines();
            }
        };
        DVTPlugin.getDefault().getPreferences().addPreferenceChangeListener(fFormatterMaxLinesPreferenceListener);
        setContentFormatterMaxLines(PrefConst.getCodeFormattingMaxLines());
    }

    /**
     * A value of 0 turns off the line limit in abortFormat.
     */
    public void setContentFormatterMaxLines(final int formattingMaxLines) {
        this.fCodeFormattingThreshold = formattingMaxLines;
    }

    /**
     * While the listener stays registered, the plugin preferences hold a reference to this
     * instance, so this method should be called when the formatter is discarded.
     */
    public void dispose() {
        if (fFormatterMaxLinesPreferenceListener != null) {
            DVTPlugin.getDefault().getPreferences().removePreferenceChangeListener(fFormatterMaxLinesPreferenceListener);
        }

    }

    /**
     * One pending deletion for removeNLBefore: the chunk that holds the end-of-line whitespace,
     * the start of that whitespace within the chunk, and the number of characters to delete.
     */
    static class CFRemoveNLBeforeInfo {
        CFChunk chunk;
        int offset;
        int delete;

        public CFRemoveNLBeforeInfo(final CFChunk chunk, final int offset, final int delete) {
            this.chunk = chunk;
            this.offset = offset;
            this.delete = delete;
        }
    }

}
