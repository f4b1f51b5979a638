package ro.evvono.dvt.test;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.source.TextInvocationContext;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.TextConsole;
import org.json.JSONObject;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import ro.evvono.dvt.ui.buildconfig.editor.hover.BCTextHover;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.contentasisst.DVTContentAssistProcessorManager;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.ui.editor.problem.hover.DvtProblemHoverInput;
import ro.evvono.dvt.ui.namechecker.Convention;
import ro.evvono.dvt.ui.namechecker.ConventionReaderWriter;
import ro.evvono.dvt.ui.namechecker.ConventionStoreUtil;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Test helper exposing editor tooltips, content assist proposals, quick fixes
 * and related lookups for use by tests.
 */
@ForTestingOrDebuggingOnly
public class TestHelper extends TestHelperCommon
{
  @ProductSafe
  public static TestHelper getInstance ( ) {
    return INSTANCE;
  }

  public void displayTooltips ( ) {
    fDisplayTooltips = true;
  }

  public void hideTooltips ( ) {
    fDisplayTooltips = false;
  }

  public void setMermaidDiagramTooltip ( boolean mermaidDiagramTooltip ) {
    this.fMermaidDiagramTooltip = mermaidDiagramTooltip;
  }

  public static Map<String, List<Double>> getMetrics ( ) {
    // Double-checked lazy creation on fSyncInstance, so threads racing on the first call share one
    // map. The field is not volatile, and the returned HashMap and its lists are not synchronized.
    if (fMetrics == null) {
      synchronized (fSyncInstance) {
        if (fMetrics == null) {
          fMetrics = new HashMap<String, List<Double>>();
        }
      }
    }
    return fMetrics;
  }

  @ProductSafe
  public static void addMetric ( Object o, long value ) {
    // The long is widened to double, so values above 2^53 can lose precision.
    addMetric( o, (double) value );
  }

  @ProductSafe
  public static void addMetric ( Object o, double value ) {
    // A String argument is used as the metric key itself; any other object is keyed by its runtime
    // class name, so every instance of one class shares a list. A null argument throws
    // NullPointerException.
    final String id = (o instanceof String) ? (String) o : o.getClass().getName();
    List<Double> metrics = getMetrics().get( id );
    if (metrics == null) {
      metrics = new ArrayList<Double>();
      // Writes go to fMetrics directly; this is only non-null because getMetrics() on the line
      // above has already created it.
      fMetrics.put( id, metrics );
    }
    // Values are appended in call order and duplicates are kept, so the list holds one entry per
    // call.
    metrics.add( value );
  }

  public static void addNameConvention ( String language, String kind, String name, String description, String match,
                                         String pattern, boolean enabled, IProject project )
          throws IOException, CoreException {
    final Convention convention = new Convention( language, kind, name, description, match, pattern, enabled );
    final List<Convention> conventions = new ArrayList<Convention>();
    // Existing local conventions for the project are loaded first, so saving keeps them and adds
    // the new one instead of replacing the whole list.
    ConventionStoreUtil.loadLocal( conventions, project );
    ConventionStoreUtil.add( conventions, convention );
    ConventionStoreUtil.save( conventions, project );
  }

  public static void addNameConventions ( ArrayList<Convention> conventions, File file ) throws IOException {
    final ConventionReaderWriter readerWriter = new ConventionReaderWriter();
    // Writes only the given list to the file, replacing rather than merging with anything already
    // stored there.
    readerWriter.save( conventions.toArray( new Convention[conventions.size()] ), file );
  }

  private static final String PREDEFINED_UVM_SEARCH_COMMAND_ID = "ro.evvono.vlogdt.uvm.PredefinedSearch";
  public final static String GET_ERRORS = "getAllProjectMarkersByTypeSortedByMessage";
  public final static String CONTENT_FILTERS_XML = ".dvt/content_filters.xml";
  private static final String NAMING_CONVENTIONS_XML = ".dvt/naming_conventions.xml";
  private static final String BUILD_CONFIG_XML = ".dvt/build_config.xml";
  @ProductSafe
  public static final String UVM_FIELD_EDITOR_SHELL_NAME = "UVM Field Editor ";

  @ProductSafe
  public static final String REFACTOR_ADD_PORT = "Refactor Add Port";
  @ProductSafe
  public static final String REFACTOR_ADD_PARAMETER = "Refactor Add Parameter";
  @ProductSafe
  public static final String REFACTOR_ADD_GENERIC = "Refactor Add Generic";
  @ProductSafe
  public static final String REFACTOR_FORWARD_IMPLICIT_PORT_CONNECTIONS = "Refactor Forward All Implicit Port Connections";
  @ProductSafe
  public static final String REFACTOR_FORWARD_IMPLICIT_PORT_CONNECTION = "Refactor Forward Implicit Port Connection";
  public final static String EDIT_WAIVER = "Edit Waiver";
  public final static String FIX_FAILURES = "Fix {0} Failures";

  public final static String TASK_MARKER_ID = "org.eclipse.core.resources.taskmarker";

  /**
   * Fixed once, when the class initializes, so every use in the same run sees the same value.
   */
  public static final long RUN_TIMESTAMP = System.currentTimeMillis();

  /**
   * The dot before "tests" is unescaped and so matches any character. The pattern anchors only at
   * the start, capturing a ro.evvono.<word> prefix.
   */
  public static final Pattern CLASS_NAME_PATTERN = Pattern.compile( "^(ro\\.amiq\\.\\w+.tests)" );

  /**
   * The single shared instance; the constructor is protected, so callers go through getInstance().
   */
  private static final TestHelper INSTANCE = new TestHelper();
  private boolean fDisplayTooltips;
  private boolean fMermaidDiagramTooltip;

  private static Map<String, List<Double>> fMetrics;

  private static final Object fSyncInstance = new Object();

  @ProductSafe
  public static boolean fInvalidProposalLocation = false;
  @ProductSafe
  public static int fSyncBreakpointsPolicy = 1;
  @ProductSafe
  public static int fSocketFileExistsDialogReturnCode = 1;
  @ProductSafe
  public static double fParseTime;
  @ProductSafe
  public static long fLexTime;
  @ProductSafe
  public static long fMergeTime;
  @ProductSafe
  public static double fTracePortsTime;
  @ProductSafe
  public static double fAutoLinkTime;
  public static ISearchQuery fActiveQuery;
  @ProductSafe
  public final static List<IDVTElementWrapper> fQuickHierarchyElements = new ArrayList<IDVTElementWrapper>();

  public IPreferenceStore fPreferenceStore;
  public static AbstractTextSearchResult fSearchResult;

  public static LanguageKind PROVIDER_KIND;
  final static public String[] VIEW_IDS = {"ro.evvono.dvt.ui.views.TypesView",
    "ro.evvono.dvt.ui.views.CompileOrderView", "ro.evvono.dvt.ui.views.MacrosView", "ro.evvono.dvt.ui.views.ChecksView",
    "ro.evvono.dvt.ui.views.CoverageView", "ro.evvono.dvt.ui.views.UVMComponentsHierarchyView", "ro.evvono.dvt.ui.views.TypeHierarchyView", "ro.evvono.dvt.ui.views.VerificationHierarchyView", "ro.evvono.dvt.ui.views.TraceConnectionsView", "ro.evvono.dvt.ui.views.LayersView"};
  final static public String[] COMMAND_IDS = {"ro.evvono.dvt.ui.views.commands.ShowUsages", "ro.evvono.dvt.ui.views.commands.ShowLayers", "ro.evvono.dvt.ui.views.commands.ShowTypeHierarchy", "ro.evvono.dvt.ui.views.commands.ShowDesignHierarchy", "ro.evvono.dvt.ui.views.commands.ShowVerificationHierarchy", "ro.evvono.dvt.ui.views.commands.ShowConstraints"};
  public static String GUI_FILTERS_COMMAND_ID;

  final public static String COPY_FROM_VIEW_COMMAND_ID = "ro.evvono.dvt.ui.views.commands.CopyInView";
  final public static String SHOW_CONSTRAINTS_COMMAND_ID = "ro.evvono.dvt.ui.views.commands.ShowConstraints";
  final public static String SHOW_USAGES_COMMAND_ID = "ro.evvono.dvt.ui.views.commands.ShowUsages";
  final public static String SHOW_LAYERS_COMMAND_ID = "ro.evvono.dvt.ui.views.commands.ShowLayers";
  final public static String SHOW_TYPE_HIERARCHY_COMMAND_ID = "ro.evvono.dvt.ui.views.commands.ShowTypeHierarchy";
  final public static String SHOW_DESIGN_HIERARCHY_COMMAND_ID = "ro.evvono.dvt.ui.views.commands.ShowDesignHierarchy";
  final public static String SHOW_CALL_HIERARCHY_COMMAND_ID = "ro.evvono.dvt.ui.views.commands.ShowCallHierarchy";
  final public static String GO_TO_COMMAND_ID = "org.eclipse.ui.navigate.goToResource";

  @SuppressWarnings("serial")
  final public static Map<String, String> fHierarchyConstants;
  public static DVTBaseLabelProvider wrp5;
  public static TextConsole fTextConsole = null;
  private static final int CONSOLE_CONSTANT_NOF_POLLS = 3;
  private static final int CONSOLE_CONSTANT_TIME = 600;
  private static final int CONSOLE_TIMEOUT_TIME = 2000;
  public static IProject project;

  public static Object getHtmlToolTip ( int offsetLine, int offsetColumn ) {
    return getToolTip( offsetLine, offsetColumn, true, true );
  }

  public static Object getOldToolTip2 ( int offsetLine, int offsetColumn, boolean adjustTabs ) {
    Object hoverInfoObj = null;
    final DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .getActiveEditor();
    final int offset = computeOffset( editor, offsetLine, offsetColumn, adjustTabs );
    final ITextHover vth = editor.testGetTextHover( null );
    String hoverInfo = null;
    if (vth instanceof ITextHoverExtension2) {
      hoverInfoObj = ((ITextHoverExtension2) vth).getHoverInfo2( editor.getTextViewer(), new Region( offset, 0 ) );
      // Structured tooltip content is returned at once, without being turned into a string.
      if (hoverInfoObj instanceof DVTTooltipContent) {
        return hoverInfoObj;
      }
      if (hoverInfoObj instanceof String) {
        hoverInfo = (String) hoverInfoObj;
      } else if (hoverInfoObj instanceof DvtProblemHoverInput) {
        hoverInfo = ((DvtProblemHoverInput) hoverInfoObj).testGetTooltipString();
      }
    } else {
      // Hovers lacking ITextHoverExtension2 can only give a string through the older getHoverInfo.
      hoverInfo = vth.getHoverInfo( editor.getTextViewer(), new Region( offset, 0 ) );
    }
    return hoverInfo;
  }

  public static JSONObject getToolTip ( int offsetLine, int offsetColumn, boolean adjustTabs, boolean htmlTooltip ) {

    // The HTML path returns early and skips the string and DVTTooltipContent handling below, which
    // belongs to the older plain-hover path.
    if (htmlTooltip) {
      return getInstance().getHTMLToolTip( offsetLine, offsetColumn, adjustTabs );
    }

    Object tooltip = getOldToolTip2( offsetLine, offsetColumn, adjustTabs );

    if (tooltip instanceof String) {
      CopyTooltipToClipboardHelper.setOldTooltipContent( (String) tooltip );
    } else if (tooltip instanceof DVTTooltipContent) {
      // The comment part sent to the clipboard helper joins comment, debug info and shallow text
      // with no separator, in that order.
      CopyTooltipToClipboardHelper.setTooltipComment( ((DVTTooltipContent) tooltip).getSignature(),
              ((DVTTooltipContent) tooltip).getComment() + ((DVTTooltipContent) tooltip).getDebugInfo()
              + ((DVTTooltipContent) tooltip).getShallow(),
              ((DVTTooltipContent) tooltip).getUPFSignature() );
      CopyTooltipToClipboardHelper
              .setLineAndColumn( ((DVTTooltipContent) tooltip).getLine(), ((DVTTooltipContent) tooltip).getColumn() );
      CopyTooltipToClipboardHelper.setFile( ((DVTTooltipContent) tooltip).getFile() );

    }

    // The JSON reflects whatever CopyTooltipToClipboardHelper holds; if the hover returned neither
    // a String nor a DVTTooltipContent, nothing is set here, so earlier content may be returned.
    return CopyTooltipToClipboardHelper.getJSON();
  }

  @Override
  public JSONObject getHTMLToolTip ( int offsetLine, int offsetColumn, boolean adjustTabs ) {
    final DVTEditor editor = (DVTEditor) (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .getActiveEditor());
    final ITextHover vth = editor.testGetTextHover( null );
    final int offset = computeOffset( editor, offsetLine, offsetColumn, adjustTabs );

    // The getHoverInfo2 result is ignored here; only side effects of the call are relied on, and
    // the JSON comes from CopyTooltipToClipboardHelper.
    if (vth instanceof ITextHoverExtension2) {
      ((ITextHoverExtension2) vth).getHoverInfo2( editor.getTextViewer(), new Region( offset, 0 ) );

      // With tooltip display on, the projection viewer runs operation 16 and the method blocks
      // until the tooltip objection clears, plus the diagram objection when Mermaid tooltips are
      // enabled. Projection is switched back off afterwards, but not if a wait throws.
      if (fDisplayTooltips) {

        ((DVTProjectionViewer) editor.getTextViewer()).enableProjection();
        ((DVTProjectionViewer) editor.getTextViewer()).doOperation( 16 );

        // wait for the tooltip to be formed
        ObjectionManager.getInstance().waitFor( Objection.TOOLTIP );
        if (fMermaidDiagramTooltip) {
          ObjectionManager.getInstance().waitFor( Objection.TOOLTIP_JAVASCRIPT_DIAGRAM );
        }
        ((DVTProjectionViewer) editor.getTextViewer()).disableProjection();

      }
    } else if (vth instanceof BCTextHover) {
      // The build-config hover has no getHoverInfo2 path, so its region is computed by the hover
      // itself and the plain text is stored as old-style tooltip content.
      final String hoverText = vth
              .getHoverInfo( editor.getTextViewer(), vth.getHoverRegion( editor.getTextViewer(), offset ) );
      CopyTooltipToClipboardHelper.setOldTooltipContent( hoverText );
    }

    return CopyTooltipToClipboardHelper.getJSON();
  }

  public static String getBCDirectivesToolTip ( int offsetLine, int offsetColumn ) throws BadLocationException {
    final BCEditor editor = (BCEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .getActiveEditor();
    final IDocument doc = editor.getDocumentProvider().getDocument( editor.getEditorInput() );
    // Here the line is passed straight to IDocument.getLineOffset, which counts lines from 0, and
    // the column is added as a raw character count with no tab adjustment.
    final int offset = doc.getLineOffset( offsetLine ) + offsetColumn;
    final ITextHover bcth = editor.testGetTextHover( null );
    String hoverString = bcth
            .getHoverInfo( editor.getTextViewer(), bcth.getHoverRegion( editor.getTextViewer(), offset ) );

    // A missing hover gives null rather than an empty string.
    if (hoverString == null) {
      return null;
    }
    // Runs of spaces collapse to one first. Then <br> becomes a newline, <b> and </b> tags are
    // removed, and the ends are trimmed. So "a  <b>x</b><br>" gives "a x".
    hoverString = hoverString.replaceAll( "[ ]+", " " );
    return hoverString.replace( "<br>", "\n" ).replaceAll( "</?b>", "" ).trim();
  }

  public static String getProposalsText ( int offsetLine, int offsetColumn ) {
    // Content-assist lines and columns are 1-based; they are shifted to 0-based here, so (1, 1)
    // asks for proposals at the first character of the first line.
    final ICompletionProposal[] proposals = getInstance().getProposals( offsetLine - 1, offsetColumn - 1 );
    // An empty string stands for "no proposals", whether the processor returned null or an empty
    // array.
    if (proposals == null || proposals.length == 0) {
      return "";
    }
    final StringBuilder act = new StringBuilder();
    for (final ICompletionProposal p : proposals) {
      // Each proposal becomes one quoted display string followed by a comma and newline, so two
      // proposals "a" and "b" give "\"a\",\n\"b\",\n".
      act.append( "\"" ).append( p.getDisplayString() ).append( "\",\n" );
    }
    return act.toString();
  }

  @Override
  public ICompletionProposal[] getProposals ( int offsetLine, int offsetColumn ) {
    IContentAssistProcessor ca = null;
    final DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .getActiveEditor();
    final int offset = computeOffset( editor, offsetLine, offsetColumn );
    final IContentAssistant testGetContentAssistant = editor.testGetContentAssistant();
    ca = testGetContentAssistant.getContentAssistProcessor( IDocument.DEFAULT_CONTENT_TYPE );
    // The processor is told a session has started before proposals are computed and that it has
    // ended afterwards, matching what an interactive content-assist popup does. The ended call is
    // skipped if the computation throws.
    if (ca instanceof ICompletionListener) {
      ((ICompletionListener) ca).assistSessionStarted( null );
    }
    final ICompletionProposal[] proposals = ca
            .computeCompletionProposals( editor.testGetSourceViewer(), offset );
    if (ca instanceof ICompletionListener) {
      ((ICompletionListener) ca).assistSessionEnded( null );
    }
    return proposals;
  }

  /**
   * Unlike the line/column overload, this takes an absolute document offset, which is passed to
   * the processor unchanged.
   */
  public static ICompletionProposal[] getProposals ( int offset ) {
    IContentAssistProcessor ca = null;
    final DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .getActiveEditor();
    final IContentAssistant testGetContentAssistant = editor.testGetContentAssistant();
    ca = testGetContentAssistant.getContentAssistProcessor( IDocument.DEFAULT_CONTENT_TYPE );

    // Only DVTContentAssistProcessorManager offers the test entry point used below, so any other
    // processor yields null rather than an empty array.
    if (!(ca instanceof DVTContentAssistProcessorManager)) {
      return null;
    }
    if (ca instanceof ICompletionListener) {
      ((ICompletionListener) ca).assistSessionStarted( null );
    }
    final ICompletionProposal[] proposals = ((DVTContentAssistProcessorManager) ca)
            .testComputeCompletionProposals( editor.testGetSourceViewer(), offset );
    if (ca instanceof ICompletionListener) {
      ((ICompletionListener) ca).assistSessionEnded( null );
    }

    return proposals;
  }

  public ICompletionProposal[] getQuickFixes ( int offsetLine, int offsetColumn ) {
    final DVTEditor editor = (DVTEditor) getActiveEditor();
    final int offset = computeOffset( editor, offsetLine, offsetColumn );
    final IQuickAssistProcessor ca = editor.testGetQuickAssistAssistant().getQuickAssistProcessor();
    return ca
            .computeQuickAssistProposals( new TextInvocationContext( editor.testGetSourceViewer(), offset, -1 ) );
  }

  public static ICompletionProposal[] getQuickAssist ( int startOffsetLine, int startOffsetColumn, int endOffsetLine,
                                                       int endOffsetColumn ) {
    final DVTEditor editor = (DVTEditor) getActiveEditor();
    final int startOffset = getInstance().computeOffset( editor, startOffsetLine, startOffsetColumn );
    final int endOffset = getInstance().computeOffset( editor, endOffsetLine, endOffsetColumn );
    // select the region to create proposals for
    editor.selectAndReveal( startOffset, endOffset - startOffset );
    final IQuickAssistProcessor ca = editor.testGetQuickAssistAssistant().getQuickAssistProcessor();
    return ca
            .computeQuickAssistProposals( new TextInvocationContext( editor.testGetSourceViewer(), startOffset, -1 ) );
  }

  public static int getNofQuickFixes ( int offsetLine, int offsetColumn ) {
    final ICompletionProposal[] proposals = getInstance().getQuickFixes( offsetLine, offsetColumn );
    // Null proposals count as zero quick fixes.
    return (proposals != null) ? proposals.length : 0;
  }

  public static ICompletionProposal getStructProposal ( int startOffsetLine, int startOffsetColumn ) throws Exception {
    ICompletionProposal p = null;
    final DVTEditor editor = (DVTEditor) getActiveEditor();
    // The column is not checked against the line length here, so an offset past the end of the
    // line can be produced.
    final int offset = getInstance().computeOffsetUncheckedColumn( editor, startOffsetLine, startOffsetColumn );
    final IContentAssistProcessor ca = editor.testGetContentAssistant()
            .getContentAssistProcessor( IDocument.DEFAULT_CONTENT_TYPE );

    // The method is looked up by name on the runtime class of the processor. If that class does
    // not declare it publicly, NoSuchMethodException is thrown, and that propagates out of this
    // method.
    final Method computeProposals = ca.getClass()
            .getMethod( "testHelperComputeStructProposal", ITextViewer.class, int.class );
    computeProposals.setAccessible( true );
    p = (ICompletionProposal) computeProposals.invoke( ca, editor.testGetSourceViewer(), offset );
    return p;
  }

  static {

    // The double-brace initializer builds an anonymous HashMap subclass, which is why serial
    // warnings are suppressed. The unmodifiable wrapper makes any later put throw.
    fHierarchyConstants = Collections.unmodifiableMap( new HashMap<String, String>() {
      {
        put( "HIERARCHY_VIEW_SHOW_SUBTYPE_HIERARCHY", "typehierarchyview.show_subtype_hierarchy" );
        put( "HIERARCHY_VIEW_SHOW_SUPERTYPE_HIERARCHY", "typehierarchyview.show_supertype_hierarchy" );
        put( "HIERARCHY_VIEW_SHOW_TYPE_HIERARCHY", "typehierarchyview.show_type_hierarchy" );

        // sorting
        put( "HIERARCHY_VIEW_SORT_BY_CATEGORY", "typehierarchyview.sort_by_category" );

        // filtering
        put( "HIERARCHY_VIEW_SHOW_ONLY_PUBLIC", "typehierarchyview.show_only_public" );
        put( "HIERARCHY_VIEW_SHOW_ALL_INHERITED", "typehierarchyview.show_all_inherited" );
        put( "HIERARCHY_VIEW_SHOW_PREDEFINED", "typehierarchyview.show_predefined" );
        put( "HIERARCHY_VIEW_SHOW_FIELDS", "typehierarchyview.show_fields" );
        put( "HIERARCHY_VIEW_SHOW_METHODS", "typehierarchyview.show_methods" );
        put( "HIERARCHY_VIEW_SHOW_FUNCTIONS", "typehierarchyview.show_functions" );
        put( "HIERARCHY_VIEW_SHOW_TASKS", "typehierarchyview.show_tasks" );
        put( "HIERARCHY_VIEW_SHOW_TCMS", "typehierarchyview.show_tcms" );
        put( "HIERARCHY_VIEW_SHOW_EVENTS", "typehierarchyview.show_event" );
        put( "HIERARCHY_VIEW_SHOW_ONEVENT", "typehierarchyview.show_onevent" );
        put( "HIERARCHY_VIEW_SHOW_CONSTRAINTS", "typehierarchyview.show_constraints" );

        // extra info
        put( "HIERARCHY_VIEW_SHOW_COVER_DEFINITIONS", "typehierarchyview.show_cover_definitions" );
        put( "HIERARCHY_VIEW_SHOW_DEFINITION_LAYER", "typehierarchyview.show_definition_layer" );
        put( "HIERARCHY_VIEW_PREPEND_PACKAGE", "typehierarchyview.prepend_package" );

        put( "VERIFICATION_HIERARCHY_SORT_ALPHABETICALLY", "verificationhierarchyview.sortAlphabetically" );
      }
    } );
  }

  private final static Map<Integer, String> TEST_IMAGE_CACHE;
  private final static Map<Integer, String> DECORATION_QUADRANTS;

  static {
    TEST_IMAGE_CACHE = new HashMap<Integer, String>();

    //create map with the key(int) of the quadrant representing the corner where that quadrant should be placed
    DECORATION_QUADRANTS = new HashMap<Integer, String>();
    DECORATION_QUADRANTS.put( 1, "TOP_RIGHT" );
    DECORATION_QUADRANTS.put( 3, "BOTTOM_RIGHT" );
    DECORATION_QUADRANTS.put( 2, "BOTTOM_LEFT" );
    DECORATION_QUADRANTS.put( 0, "TOP_LEFT" );
  }

  /**
   * A null name sorts first, but when both names are null the result is -1 either way, so the
   * comparator is not symmetric for that case.
   */
  public static final java.util.Comparator<? super IFile> IFILE_NAME_COMPARATOR = ( IFile o1, IFile o2 ) -> {
    String name1 = o1.getName(), name2 = o2.getName();
    if (name1 == null) return -1;
    if (name2 == null) return 1;
    return name1.compareTo( name2 );
  };

  @ProductSafe
  public static long fLastTokenTime;
  @ProductSafe
  public static long fOpenEditorTime;
  @ProductSafe
  public static long fStopSemanticHighlight;
  @ProductSafe
  public static long fStartSemanticHighlight;


  private static boolean fWidgetDisabled;

  protected TestHelper ( ) {
    super();
  }


}
