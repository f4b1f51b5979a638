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
import java.util.Arrays;
import java.util.LinkedList;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import ro.evvono.dvt.externaltools.ExternalToolsStyleListener;
import ro.evvono.dvt.model.reflection.views.IOutlineTreeViewProvider;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkDetector;
import ro.evvono.dvt.ui.editor.lazy.outline.DVTLazyOutlinePage;
import ro.evvono.dvt.ui.editor.lazy.outline.LazyOutlineTestUtils;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.checks.ChecksView;
import ro.evvono.dvt.ui.views.coverage.CoverageView;
import ro.evvono.dvt.ui.views.layers.LayersView;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;
import ro.evvono.dvt.ui.views.lazy.views.macros.MacrosView;
import ro.evvono.dvt.ui.views.lazy.views.macros.MacrosViewTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.types.QuickTypesView;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesView;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;
import ro.evvono.dvt.utils.DVTFileUtils;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import java.util.Iterator;
import java.util.stream.Collectors;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.BindingManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.decorators.DecoratorDefinition;
import org.eclipse.ui.internal.decorators.DecoratorManager;
import org.eclipse.ui.internal.decorators.DecoratorRegistryReader;
import org.eclipse.ui.internal.keys.BindingService;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import ro.evvono.dvt.dynamicactions.launchconfigs.DynamicLaunchConfigToolbar;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTView;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyView;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesMembersView;
import ro.evvono.dvt.ui.views.typehierarchy.TypeHierarchyView;
import ro.evvono.dvt.ui.views.uvm.hierarchy.XVMBrowserView;
import java.lang.reflect.Field;
import org.apache.commons.io.FileUtils;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search2.internal.ui.SearchMessages;
import org.eclipse.search2.internal.ui.SearchView;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.services.IEvaluationService;
import org.eclipse.ui.services.IServiceLocator;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyViewHandler;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.views.layers.LayersViewHandler;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.types.ITypesViewContributor;
import ro.evvono.dvt.ui.views.trace.connections.actions.ITCPropertyConstants;
import ro.evvono.dvt.ui.views.typehierarchy.THViewHandler;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Deque;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import ro.evvono.dvt.model.reflection.IRfBaseElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.DVTProjectImporter;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.DeprecatedBuildConfigurationDialog;
import ro.evvono.dvt.ui.actions.guifilters.GUIFiltersHandler;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewHandler;
import ro.evvono.dvt.ui.views.designhierarchy.IDHLabelProvider;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewHandler;
import ro.evvono.dvt.ui.views.semantic.HidHolderView;
import ro.evvono.dvt.utils.benchmark.StopWatch;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import java.util.EnumSet;
import java.util.Set;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import ro.evvono.dvt.comment.formatter.DVTComment.CommentFormat;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorXMLParser;
import java.io.ByteArrayInputStream;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.search.ui.IQueryListener;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IDecoratorManager;
import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversConstants;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbMode;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbStateHandler;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.problems.EditWaiversHandler;
import ro.evvono.dvt.ui.problems.ReapplyWaiversHandler;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.wizards.specador.SpecadorJob;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.custom.StyleRange;
import org.w3c.dom.Document;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.diagrams.ch.model.XVMBuildPhaseXMLParser;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.XUVMElaborationSetup;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.interpreter.console.XConsole;
import ro.evvono.dvt.interpreter.console.XConsoleRegistry;
import ro.evvono.dvt.launch.IDVTDebugConstants;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.resources.properties.LazyPersistentPropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.editor.DVTProposalContextInformation;
import ro.evvono.dvt.ui.editor.actions.CopyHierarchyPathAction;
import ro.evvono.dvt.ui.editor.contentasisst.DVTParameterListValidator;
import ro.evvono.dvt.ui.views.inspect.InspectView;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.utils.DVTBuildUtils;

/**
 * Test helper exposing editor tooltips, content assist proposals, quick fixes
 * and related lookups for use by tests.
 */
@ForTestingOrDebuggingOnly
public class TestHelper extends TestHelperCommon
{
  /**
   * Returns the single instance held in INSTANCE. The constructor is protected, so static helpers
   * reach the instance methods overridden from TestHelperCommon through this call, as in
   * getInstance().computeOffset(...).
   */
  @ProductSafe
  public static TestHelper getInstance ( ) {
    return INSTANCE;
  }

  /**
   * Turns on the display branch of getHTMLToolTip: the hover is shown in the viewer and the code
   * blocks on the TOOLTIP objection. While this flag is false the hover info is computed but
   * nothing is displayed or awaited.
   */
  public void displayTooltips ( ) {
    fDisplayTooltips = true;
  }

  /**
   * Restores the default, in which getHTMLToolTip computes hover info without displaying it or
   * waiting for any tooltip objection.
   */
  public void hideTooltips ( ) {
    fDisplayTooltips = false;
  }

  /**
   * Only takes effect while tooltips are displayed: getHTMLToolTip then also waits for
   * TOOLTIP_JAVASCRIPT_DIAGRAM after TOOLTIP has cleared.
   */
  public void setMermaidDiagramTooltip ( boolean mermaidDiagramTooltip ) {
    this.fMermaidDiagramTooltip = mermaidDiagramTooltip;
  }

  /**
   * Creates the shared map on first use. The null check is repeated inside the fSyncInstance lock,
   * so two threads that both pass the outer check create only one map between them. Keys are the
   * ids built by addMetric and values are the samples in the order they were recorded.
   */
  public static Map<String, List<Double>> getMetrics ( ) {
    if (fMetrics == null) {
      synchronized (fSyncInstance) {
        if (fMetrics == null) {
          fMetrics = new HashMap<String, List<Double>>();
        }
      }
    }
    return fMetrics;
  }

  /**
   * Widens the long to double and records it under the same id rules as the double overload.
   */
  @ProductSafe
  public static void addMetric ( Object o, long value ) {
    addMetric( o, (double) value );
  }

  /**
   * The id is the string itself when o is a String, otherwise the fully qualified runtime class
   * name of o. For example, addMetric(this, 12L) called from a parser object files 12.0 under that
   * parser's class name, while addMetric("parse", 3.5) files 3.5 under parse. A null o throws
   * NullPointerException at getClass.
   */
  @ProductSafe
  public static void addMetric ( Object o, double value ) {
    final String id = (o instanceof String) ? (String) o : o.getClass().getName();
    // getMetrics is called before fMetrics is used directly in the put below, which guarantees the
    // map exists at that point.
    List<Double> metrics = getMetrics().get( id );
    if (metrics == null) {
      metrics = new ArrayList<Double>();
      fMetrics.put( id, metrics );
    }
    metrics.add( value );
  }

  /**
   * Appends one convention to the project's stored list: it loads what is saved for the project,
   * adds the new entry through ConventionStoreUtil.add, and saves the whole list back, so earlier
   * conventions are kept. The three steps must run in this order, because saving a list that holds
   * only the new convention would replace the stored ones.
   */
  public static void addNameConvention ( String language, String kind, String name, String description, String match,
                                         String pattern, boolean enabled, IProject project )
          throws IOException, CoreException {
    final Convention convention = new Convention( language, kind, name, description, match, pattern, enabled );
    final List<Convention> conventions = new ArrayList<Convention>();
    ConventionStoreUtil.loadLocal( conventions, project );
    ConventionStoreUtil.add( conventions, convention );
    ConventionStoreUtil.save( conventions, project );
  }

  /**
   * Writes the given conventions to an arbitrary file through ConventionReaderWriter, without
   * touching any project store. The list is copied into an array of the same size before saving.
   */
  public static void addNameConventions ( ArrayList<Convention> conventions, File file ) throws IOException {
    final ConventionReaderWriter readerWriter = new ConventionReaderWriter();
    readerWriter.save( conventions.toArray( new Convention[conventions.size()] ), file );
  }

  private static final String PREDEFINED_UVM_SEARCH_COMMAND_ID = "ro.evvono.vlogdt.uvm.PredefinedSearch";
  public final static String GET_ERRORS = "getAllProjectMarkersByTypeSortedByMessage";
  /**
   * Project-relative location of the content filters file. setContentFiltersXml and
   * deleteContentFiltersXml write the same path as a literal rather than through this constant, so
   * changing one does not change the other.
   */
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
   * Taken once when the class is initialized, so every reader in the same JVM run sees the same
   * value.
   */
  public static final long RUN_TIMESTAMP = System.currentTimeMillis();

  /**
   * The dot before "tests" is unescaped and so matches any character. The pattern anchors only at
   * the start, capturing a ro.evvono.<word> prefix.
   */
  public static final Pattern CLASS_NAME_PATTERN = Pattern.compile( "^(ro\\.amiq\\.\\w+.tests)" );

  /**
   * Created eagerly during class initialization. Its tooltip flags start false, so tooltips stay
   * hidden until displayTooltips is called.
   */
  private static final TestHelper INSTANCE = new TestHelper();
  private boolean fDisplayTooltips;
  private boolean fMermaidDiagramTooltip;

  /**
   * Stays null until the first getMetrics call creates it. Read it through getMetrics rather than
   * directly.
   */
  private static Map<String, List<Double>> fMetrics;

  /**
   * Lock held only while getMetrics creates fMetrics.
   */
  private static final Object fSyncInstance = new Object();

  /**
   * The public static fields below are plain shared slots: anything in the same JVM can write
   * them, and this class reads or writes only some of them.
   */
  @ProductSafe
  public static boolean fInvalidProposalLocation = false;
  @ProductSafe
  public static int fSyncBreakpointsPolicy = IDVTDebugConstants.USE_ECLIPSE_BREAKPOINTS;
  /**
   * Starts at 1. setConnectToExisting sets it back to 1 and setNewConnection sets it to 0.
   */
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
  /**
   * Opened one after another, in this order, by showAllViews.
   */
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

  /**
   * Maps the keys that tests use to preference names, which getValueOfHierarchyPreference looks
   * up. It is filled once in the static initializer below and wrapped so it cannot be modified
   * afterwards.
   */
  @SuppressWarnings("serial")
  final public static Map<String, String> fHierarchyConstants;
  /**
   * Cached label provider of the Layers view, set on first use by getLayersTableViewProvider.
   * Nothing in this class resets it, so later calls keep using the first provider they found.
   */
  public static DVTBaseLabelProvider wrp5;
  /**
   * Console read by the console helpers and set through setTextConsole. getConsoleHyperlinkNo,
   * both getHyperlinkForString overloads and getOffsetOfStringInConsole dereference it without a
   * null check, so it must be set before they are called.
   */
  public static TextConsole fTextConsole = null;
  private static final int CONSOLE_CONSTANT_NOF_POLLS = 3;
  private static final int CONSOLE_CONSTANT_TIME = 600;
  private static final int CONSOLE_TIMEOUT_TIME = 2000;
  /**
   * Project shared by many helpers. selectProject and importProjectForPerformance assign it, and
   * addWaiver, deleteWaiversFile, runBuildPhase, searchSerializedXModelTestFileToLoad and the
   * single-language Specador generators read it.
   */
  public static IProject project;

  /**
   * Shortcut for the HTML path with tab adjustment on. The line and column are passed on
   * unchanged, so they are zero-based, as computeOffset expects.
   */
  public static Object getHtmlToolTip ( int offsetLine, int offsetColumn ) {
    return getToolTip( offsetLine, offsetColumn, true, true );
  }

  /**
   * Returns the raw hover result at the position. A DVTTooltipContent is passed back untouched,
   * while a String or a problem hover's tooltip string is returned as text. A hover that
   * implements ITextHoverExtension2 is asked through getHoverInfo2 and any other through the older
   * getHoverInfo. An extension hover that answers with another object type yields null.
   */
  public static Object getOldToolTip2 ( int offsetLine, int offsetColumn, boolean adjustTabs ) {
    Object hoverInfoObj = null;
    final DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .getActiveEditor();
    // A negative position, or one that does not land exactly on a column, gives offset 0, so the
    // hover is then taken at the start of the document.
    final int offset = computeOffset( editor, offsetLine, offsetColumn, adjustTabs );
    final ITextHover vth = editor.testGetTextHover( null );
    String hoverInfo = null;
    if (vth instanceof ITextHoverExtension2) {
      // A zero-length region asks for the hover of whatever lies under that single offset.
      hoverInfoObj = ((ITextHoverExtension2) vth).getHoverInfo2( editor.getTextViewer(), new Region( offset, 0 ) );
      if (hoverInfoObj instanceof DVTTooltipContent) {
        return hoverInfoObj;
      }
      if (hoverInfoObj instanceof String) {
        hoverInfo = (String) hoverInfoObj;
      } else if (hoverInfoObj instanceof DvtProblemHoverInput) {
        hoverInfo = ((DvtProblemHoverInput) hoverInfoObj).testGetTooltipString();
      }
    } else {
      hoverInfo = vth.getHoverInfo( editor.getTextViewer(), new Region( offset, 0 ) );
    }
    return hoverInfo;
  }

  /**
   * With htmlTooltip true the instance's getHTMLToolTip does all the work. Otherwise the old-style
   * result is copied into CopyTooltipToClipboardHelper: plain text becomes the old tooltip
   * content, and a DVTTooltipContent is split into signature, combined comment, line, column and
   * file. When the hover returns null or another type, nothing is set here before the JSON is
   * read.
   */
  public static JSONObject getToolTip ( int offsetLine, int offsetColumn, boolean adjustTabs, boolean htmlTooltip ) {

    if (htmlTooltip) {
      return getInstance().getHTMLToolTip( offsetLine, offsetColumn, adjustTabs );
    }

    Object tooltip = getOldToolTip2( offsetLine, offsetColumn, adjustTabs );

    if (tooltip instanceof String) {
      CopyTooltipToClipboardHelper.setOldTooltipContent( (String) tooltip );
    } else if (tooltip instanceof DVTTooltipContent) {
      // The comment passed on is the comment, debug info and shallow text joined in that order,
      // with no separator between them.
      CopyTooltipToClipboardHelper.setTooltipComment( ((DVTTooltipContent) tooltip).getSignature(),
              ((DVTTooltipContent) tooltip).getComment() + ((DVTTooltipContent) tooltip).getDebugInfo()
              + ((DVTTooltipContent) tooltip).getShallow(),
              ((DVTTooltipContent) tooltip).getUPFSignature() );
      CopyTooltipToClipboardHelper
              .setLineAndColumn( ((DVTTooltipContent) tooltip).getLine(), ((DVTTooltipContent) tooltip).getColumn() );
      CopyTooltipToClipboardHelper.setFile( ((DVTTooltipContent) tooltip).getFile() );

    }

    return CopyTooltipToClipboardHelper.getJSON();
  }

  /**
   * For an ITextHoverExtension2 hover the value returned by getHoverInfo2 is not kept here. The
   * JSON then holds whatever CopyTooltipToClipboardHelper has at the end. With fDisplayTooltips
   * set, the hover is also shown in the viewer and awaited. A build-config hover, checked only
   * when the first type test fails, has its text stored in the helper directly.
   */
  @Override
  public JSONObject getHTMLToolTip ( int offsetLine, int offsetColumn, boolean adjustTabs ) {
    final DVTEditor editor = (DVTEditor) (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .getActiveEditor());
    final ITextHover vth = editor.testGetTextHover( null );
    final int offset = computeOffset( editor, offsetLine, offsetColumn, adjustTabs );

    if (vth instanceof ITextHoverExtension2) {
      ((ITextHoverExtension2) vth).getHoverInfo2( editor.getTextViewer(), new Region( offset, 0 ) );

      // When tooltips are displayed, projection is switched on, the viewer operation runs, the
      // code blocks on TOOLTIP (and on the diagram objection when requested), and projection is
      // switched off again. Projection is left off afterwards, whatever its state was before.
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
      // The region comes from the hover's own getHoverRegion, so the text covers the word at the
      // offset rather than a zero-length point.
      final String hoverText = vth
              .getHoverInfo( editor.getTextViewer(), vth.getHoverRegion( editor.getTextViewer(), offset ) );
      CopyTooltipToClipboardHelper.setOldTooltipContent( hoverText );
    }

    return CopyTooltipToClipboardHelper.getJSON();
  }

  /**
   * Unlike the DVT editor helpers, the offset here is the line offset plus the raw column, with
   * zero-based lines, no tab expansion and no check of the line length. The text is normalized:
   * runs of spaces collapse to one, <br> becomes a newline, bold tags are dropped and the ends are
   * trimmed. For example, "a  <b>x</b><br>y " becomes a x, a newline, then y. A null hover gives
   * null.
   */
  public static String getBCDirectivesToolTip ( int offsetLine, int offsetColumn ) throws BadLocationException {
    final BCEditor editor = (BCEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .getActiveEditor();
    final IDocument doc = editor.getDocumentProvider().getDocument( editor.getEditorInput() );
    final int offset = doc.getLineOffset( offsetLine ) + offsetColumn;
    final ITextHover bcth = editor.testGetTextHover( null );
    String hoverString = bcth
            .getHoverInfo( editor.getTextViewer(), bcth.getHoverRegion( editor.getTextViewer(), offset ) );

    if (hoverString == null) {
      return null;
    }
    hoverString = hoverString.replaceAll( "[ ]+", " " );
    return hoverString.replace( "<br>", "\n" ).replaceAll( "</?b>", "" ).trim();
  }

  /**
   * Takes a one-based line and column and subtracts one from each before calling getProposals.
   * Each display string is wrapped in double quotes and followed by a comma and a newline, so
   * proposals a and b produce two lines, "a", and "b",. No proposals, or a null array, gives the
   * empty string.
   */
  public static String getProposalsText ( int offsetLine, int offsetColumn ) {
    final ICompletionProposal[] proposals = getInstance().getProposals( offsetLine - 1, offsetColumn - 1 );
    if (proposals == null || proposals.length == 0) {
      return "";
    }
    final StringBuilder act = new StringBuilder();
    for (final ICompletionProposal p : proposals) {
      act.append( "\"" ).append( p.getDisplayString() ).append( "\",\n" );
    }
    return act.toString();
  }

  /**
   * Uses the processor for the default content type. When that processor is also an
   * ICompletionListener, the computation is bracketed by assistSessionStarted and
   * assistSessionEnded, so the processor sees a session start before the proposals are computed
   * and a session end after.
   */
  @Override
  public ICompletionProposal[] getProposals ( int offsetLine, int offsetColumn ) {
    IContentAssistProcessor ca = null;
    final DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .getActiveEditor();
    // The offset is tab-expanded, and a position that cannot be matched gives offset 0.
    final int offset = computeOffset( editor, offsetLine, offsetColumn );
    final IContentAssistant testGetContentAssistant = editor.testGetContentAssistant();
    ca = testGetContentAssistant.getContentAssistProcessor( IDocument.DEFAULT_CONTENT_TYPE );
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
   * Takes an already computed document offset. It returns null unless the processor is a
   * DVTContentAssistProcessorManager; in that case the testComputeCompletionProposals variant runs
   * inside the same start and end session bracket as the instance overload.
   */
  public static ICompletionProposal[] getProposals ( int offset ) {
    IContentAssistProcessor ca = null;
    final DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .getActiveEditor();
    final IContentAssistant testGetContentAssistant = editor.testGetContentAssistant();
    ca = testGetContentAssistant.getContentAssistProcessor( IDocument.DEFAULT_CONTENT_TYPE );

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

  /**
   * Quick fixes are computed for a TextInvocationContext at the tab-expanded offset with length
   * -1. The editor selection is not changed.
   */
  public ICompletionProposal[] getQuickFixes ( int offsetLine, int offsetColumn ) {
    final DVTEditor editor = (DVTEditor) getActiveEditor();
    final int offset = computeOffset( editor, offsetLine, offsetColumn );
    final IQuickAssistProcessor ca = editor.testGetQuickAssistAssistant().getQuickAssistProcessor();
    return ca
            .computeQuickAssistProposals( new TextInvocationContext( editor.testGetSourceViewer(), offset, -1 ) );
  }

  /**
   * Takes zero-based start and end positions, both tab-expanded. The invocation context carries
   * only the start offset with length -1, so the span reaches the processor only through the
   * editor selection set just before. An invalid position maps to offset 0, and the selection
   * length is computed from that value.
   */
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

  /**
   * A null proposal array counts as zero fixes.
   */
  public static int getNofQuickFixes ( int offsetLine, int offsetColumn ) {
    final ICompletionProposal[] proposals = getInstance().getQuickFixes( offsetLine, offsetColumn );
    return (proposals != null) ? proposals.length : 0;
  }

  /**
   * Looks up a public testHelperComputeStructProposal(ITextViewer, int) on the processor's runtime
   * class by reflection. getMethod throws NoSuchMethodException when the processor has no such
   * method. The offset is the line offset plus the raw column, with no tab expansion.
   */
  public static ICompletionProposal getStructProposal ( int startOffsetLine, int startOffsetColumn ) throws Exception {
    ICompletionProposal p = null;
    final DVTEditor editor = (DVTEditor) getActiveEditor();
    final int offset = getInstance().computeOffsetUncheckedColumn( editor, startOffsetLine, startOffsetColumn );
    final IContentAssistProcessor ca = editor.testGetContentAssistant()
            .getContentAssistProcessor( IDocument.DEFAULT_CONTENT_TYPE );

    final Method computeProposals = ca.getClass()
            .getMethod( "testHelperComputeStructProposal", ITextViewer.class, int.class );
    computeProposals.setAccessible( true );
    p = (ICompletionProposal) computeProposals.invoke( ca, editor.testGetSourceViewer(), offset );
    return p;
  }

  static {

    // Fills an anonymous HashMap subclass in its instance initializer, then keeps only an
    // unmodifiable wrapper around it. Keys absent from this map make getValueOfHierarchyPreference
    // return null.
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

  /**
   * Maps a hash of an image's pixel bytes to a DVTImages field name, optionally extended with an
   * overlay name and a corner. It is filled once by initTestImageCache on the first lookup in
   * getFieldNameByImageWithOverlay. Images with identical pixel data share one key, and the later
   * put wins.
   */
  private final static Map<Integer, String> TEST_IMAGE_CACHE;
  private final static Map<Integer, String> DECORATION_QUADRANTS;

  static {
    // The cache starts empty here, and that emptiness is what getFieldNameByImageWithOverlay
    // checks before building it.
    TEST_IMAGE_CACHE = new HashMap<Integer, String>();

    //create map with the key(int) of the quadrant representing the corner where that quadrant should be placed
    DECORATION_QUADRANTS = new HashMap<Integer, String>();
    // Keys are the quadrant arguments given to DecorationOverlayIcon in initTestImageCache, and
    // the values become the corner suffix of the cached names.
    DECORATION_QUADRANTS.put( 1, "TOP_RIGHT" );
    DECORATION_QUADRANTS.put( 3, "BOTTOM_RIGHT" );
    DECORATION_QUADRANTS.put( 2, "BOTTOM_LEFT" );
    DECORATION_QUADRANTS.put( 0, "TOP_LEFT" );
  }

  /**
   * Orders files by name with String.compareTo. A null name on the first file returns -1 before
   * the second name is looked at; otherwise a null second name returns 1.
   */
  public static final java.util.Comparator<? super IFile> IFILE_NAME_COMPARATOR = ( IFile o1, IFile o2 ) -> {
    String name1 = o1.getName(), name2 = o2.getName();
    if (name1 == null) return -1;
    if (name2 == null) return 1;
    return name1.compareTo( name2 );
  };

  /**
   * Set to the current time by setLastTokenTime, and only in test mode.
   */
  @ProductSafe
  public static long fLastTokenTime;
  @ProductSafe
  public static long fOpenEditorTime;
  @ProductSafe
  public static long fStopSemanticHighlight;
  @ProductSafe
  public static long fStartSemanticHighlight;


  /**
   * Set by setFWidgetDisabled, and nothing in this class clears it. isFWidgetDisabled reports it
   * only in test mode.
   */
  private static boolean fWidgetDisabled;

  /**
   * Protected, so code outside subclasses reaches the object through getInstance.
   */
  protected TestHelper ( ) {
    super();
  }


  /**
   * Returns content assist proposals at the specified editor location
   *
   * @param line zero-based editor line number
   * @param column zero-based editor column number
   */
  public static ICompletionProposal[] getTemplatesProposals(int line, int column, boolean autoInstance) throws Exception {
    // Picks the processor method by the processor's class name. For EContentAssistProcessorManager
    // the public two-argument computeCompletionProposals is used and autoInstance is not passed
    // on. Any other processor must offer a public three-argument
    // testHelperComputeTemplatesProposals, or getMethod throws. The offset is the line offset plus
    // the raw column.
    ICompletionProposal[] proposals = null;
    DVTEditor editor = (DVTEditor) getActiveEditor();
    int offset = getInstance().computeOffsetUncheckedColumn(editor, line, column);
    IContentAssistProcessor ca =
        editor.testGetContentAssistant().getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE);

    Method computeProposals = null;
    if ("ro.evvono.edt.base.ui.editor.contentassist.EContentAssistProcessorManager".equals(ca.getClass().getName())) {
      computeProposals =
          ca.getClass().getMethod("computeCompletionProposals", new Class[] {ITextViewer.class, int.class});
    } else {
      computeProposals = ca.getClass().getMethod("testHelperComputeTemplatesProposals",
          new Class[] {ITextViewer.class, int.class, boolean.class});
    }
    // getMethod returns only public methods. setAccessible relaxes the access check that still
    // applies when the declaring class itself is not public.
    computeProposals.setAccessible(true);

    if ("ro.evvono.edt.base.ui.editor.contentassist.EContentAssistProcessorManager".equals(ca.getClass().getName())) {
      proposals = (ICompletionProposal[]) computeProposals.invoke(ca, editor.testGetSourceViewer(), offset);
    } else {
      proposals =
          (ICompletionProposal[]) computeProposals.invoke(ca, editor.testGetSourceViewer(), offset, autoInstance);
    }
    return proposals;
  }


  @Override
  public ICompletionProposal[] getBCEditorProposals(int line, int column) {
    // Returns null when no editor is active. A different kind of active editor fails at the cast
    // before this check is reached.
    BCEditor editor = (BCEditor) getActiveEditor();
    if (editor == null) {
      return null;
    }
    int offset = getInstance().computeOffsetUncheckedColumn(editor, line, column);
    IContentAssistProcessor ca =
        editor.testGetContentAssistant().getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE);
    return ca.computeCompletionProposals(editor.testGetSourceViewer(), offset);
  }


  /**
   * navigates to specified editor location
   *
   * @param line one-based editor line number
   * @param column one-based editor column number
   */
  @Override
  public void navigateTo(int line, int column) {
    // Converts the one-based line and column to zero-based values and moves the cursor using the
    // raw column, without tab expansion. It does nothing when the active editor is not a
    // DVTEditor.
    IEditorPart activeEditor = getActiveEditor();
    if (activeEditor instanceof DVTEditor) {
      DVTEditor currentEditor = (DVTEditor) activeEditor;
      if (currentEditor == activeEditor) {
        currentEditor.setCursor(
            getInstance().computeOffsetUncheckedColumn(currentEditor, line - 1, column - 1));
      }
    }
  }


  /**
   * Asks only the Rf hyperlink detector, at a zero-length region whose offset is the zero-based
   * line offset plus the raw column. The false argument tells the detector that multiple
   * hyperlinks cannot be shown.
   */
  public static IHyperlink[] getRfHyperlinks(int line, int column) throws BadLocationException {
    DVTEditor editor = (DVTEditor) PlatformUI
        .getWorkbench()
        .getActiveWorkbenchWindow()
        .getActivePage()
        .getActiveEditor();

    final IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());

    int offset = document.getLineOffset(line) + column;

    IRegion region = new Region(offset, 0);

    IHyperlinkDetector rfhd = editor.testGetRfHyperlinkDetector();

    return rfhd.detectHyperlinks(editor.testGetSourceViewer(), region, false);
  }


  /**
   * Returns the hyperlinks at the specified editor location
   *
   * @param line zero-based editor line number
   * @param column zero-based editor column number
   */
  @Override
  public IHyperlink[] getAllHyperlinks(int line, int column) {
    // Resolves to the four-argument static overload, so the position is tab-expanded and DVT
    // detectors get the larger limit of 5000.
    return getAllHyperlinks(line, column, true, null);
  }


  @Override
  public IHyperlink[] getAllHyperlinksTimeout(int line, int column) {
    // Resolves to the timeout variant, so forceTimeout is true and DVT detectors get a limit of 1
    // instead of 5000.
    return getAllHyperlinksTimeout(line, column, true, null);
  }


  @Override
  public IHyperlink[] getAllHyperlinks(int line, int column, String expectedLabel) {
    return null;
  }


  /**
   * Returns the hyperlinks at the specified editor location
   *
   * @param line zero-based editor line number
   * @param column zero-based editor column number
   * @param tabAdjusting true if the column should be position according to TAB_SIZE, so, next column (position 2) with
   *          tab size 5 will be 10
   */
  public static IHyperlink[] getAllHyperlinks(int line, int column, boolean tabAdjusting, String expectedLabel,
      boolean forceTimeout) {
    DVTEditor editor = (DVTEditor) DVTFileUtils.getInstance().getActiveEditor();
    // A position that cannot be matched becomes offset 0 before detection starts.
    int offset = computeOffset(editor, line, column, tabAdjusting);
    return getAllHyperlinks(editor, offset, forceTimeout);
  }


  /**
   * Returns the hyperlinks at the specified editor location
   *
   * @param line zero-based editor line number
   * @param column zero-based editor column number
   * @param tabAdjusting true if the column should be position according to TAB_SIZE, so, next column (position 2) with
   *          tab size 5 will be 10
   */
  public static IHyperlink[] getAllHyperlinksTimeout(int line, int column, boolean tabAdjusting, String expectedLabel) {
    return getAllHyperlinks(line, column, tabAdjusting, expectedLabel, true);
  }


  /**
   * Returns the hyperlinks at the specified editor location
   *
   * @param line zero-based editor line number
   * @param column zero-based editor column number
   * @param tabAdjusting true if the column should be position according to TAB_SIZE, so, next column (position 2) with
   *          tab size 5 will be 10
   */
  public static IHyperlink[] getAllHyperlinks(int line, int column, boolean tabAdjusting, String expectedLabel) {
    return getAllHyperlinks(line, column, tabAdjusting, expectedLabel, false);
  }


  /**
   * Returns the hyperlinks at the specified editor location
   */
  public static IHyperlink[] getAllHyperlinks(DVTEditor editor, int offset, boolean forceTimeout) {
    // Asks each detector installed on the editor, in order, and concatenates their results while
    // skipping nulls, so the array keeps detector order and may hold several links from one
    // detector. DVT detectors go through detectHyperlinksWrapper with a last argument of 1 when
    // forceTimeout is set and 5000 otherwise; other detectors use the standard interface. With no
    // hits the result is an empty array, not null.
    IRegion region = new Region(offset, 0);

    final IHyperlinkDetector[] hds = editor.testGetAllHyperlinkDetectors();

    List<IHyperlink> allHyperlinks = new ArrayList<>(hds.length * 2);
    final ISourceViewer sourceViewer = editor.testGetSourceViewer();
    for (IHyperlinkDetector hd : hds) {
      IHyperlink[] hyperlinks = null;
      if (hd instanceof DVTHyperlinkDetector) {
        hyperlinks =
            ((DVTHyperlinkDetector) hd).detectHyperlinksWrapper(sourceViewer, region, true,
                forceTimeout ? 1 : 5000);
      } else {
        hyperlinks = hd.detectHyperlinks(sourceViewer, region, true);
      }
      if (hyperlinks != null) {
        allHyperlinks.addAll(Arrays.asList(hyperlinks));
      }
    }
    return allHyperlinks.toArray(new IHyperlink[allHyperlinks.size()]);
  }


  /**
   * Takes a one-based line and column. The cursor is moved to the zero-based, tab-expanded offset,
   * openHyperlinkNo then receives the original one-based values, and afterwards the call blocks
   * until the given objections clear.
   */
  public void triggerActionHyperlinkNo(DVTEditor editor, int line, int column, int index, String expectedLabel,
      final Objection[] objections) {
    int offset = computeOffset(editor, line - 1, column - 1);
    editor.setCursor(offset);

    openHyperlinkNo(line, column, index, expectedLabel);

    ObjectionManager.getInstance().waitFor(objections);
  }


  /**
   * Get Outline Items.
   */
  @Deprecated
  public static Object[] getOutlineData() {
    // Reads the wrapper data of the active editor's outline page through its lazy tree test
    // utilities. An outline adapter that is not a DVTLazyOutlinePage throws ClassCastException.
    DVTLazyOutlinePage outlinePage = (DVTLazyOutlinePage) PlatformUI.getWorkbench()
        .getActiveWorkbenchWindow().getActivePage().getActiveEditor()
        .getAdapter(IContentOutlinePage.class);
    return ((LazyOutlineTestUtils) outlinePage.getLazyTreeTestUtils())
        .testGetWrapperData().toArray();
  }


  /**
   * Get outline items recursive.
   */
  @Deprecated
  public static int getOutlineItemsNumber() {
    // Counts every outline item: the roots plus, recursively, all their children. A null or empty
    // root list gives 0.
    Object[] roots = getOutlineData();
    if (roots != null && roots.length > 0) {
      return getOutlineItemsNumber(roots);
    }

    return 0;
  }


  @Deprecated
  private static int getOutlineItemsNumber(Object[] roots) {
    // Each level contributes its own length, and recursion adds the descendants. For example, two
    // roots where the first has three leaf children give 2 + 3 = 5.
    int count = roots.length;
    for (Object root : roots) {
      Object[] children = getChildren(root);
      if (children != null && children.length > 0) {
        count += getOutlineItemsNumber(children);
      }
    }
    return count;
  }


  /**
   * Get the children of the wrapper passed as a parameter.
   */
  public static Object[] getChildren(Object wrapper) {
    // Relies on the outline page's label provider also being the tree view provider. When it is
    // not, getUIRfOutlineTreeViewProvider returns null and this call throws NullPointerException.
    return getUIRfOutlineTreeViewProvider().getChildren(wrapper);
  }


  // =======================
  // GET LAYERS VIEW ITEMS
  // =======================

  static DVTBaseLabelProvider getLayersTableViewProvider() {
    // The provider is fetched from the Layers view only once, with getViewById's second argument
    // false, and later calls reuse it. The column indexes used by the getters below are positions
    // in this provider's table.
    if (wrp5 == null) {
      wrp5 = ((LayersView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.LayersView", false)).testGetLabelProvider();
    }
    return wrp5;
  }


  /**
   * @param wrapper
   * @return string representing the name of the layers
   */
  public static String getLayersName(Object wrapper) {
    return getLayersTableViewProvider().getColumnText(wrapper, 0);
  }


  /**
   * @param wrapper
   * @return string representing the scope of the layers
   */
  public static String getLayersScope(Object wrapper) {
    return getLayersTableViewProvider().getColumnText(wrapper, 1);
  }


  /**
   * @param wrapper
   * @return string representing the file name
   */
  public static String getLayersFileName(Object wrapper) {
    return getLayersTableViewProvider().getColumnText(wrapper, 3);
  }


  /**
   * @param wrapper
   * @return int corresponding to the line number
   */
  public static int getLayersLine(Object wrapper) {
    // The text in column 4 is parsed as an int, so an empty or non-numeric cell throws
    // NumberFormatException.
    return Integer.parseInt(getLayersTableViewProvider().getColumnText(wrapper, 4));
  }


  /**
   * @param wrapper
   * @return string representing the layer name in the Enhanced Layers View
   */
  public static String getELayersName(Object wrapper) {
    // The Enhanced Layers getters read the same cached provider as the plain getters with another
    // column layout. getELayersName and getLayersName therefore both return the text of column 0.
    return getLayersTableViewProvider().getColumnText(wrapper, 0);
  }


  /**
   * @param wrapper
   * @return string representing the layer struct (field) in the Enhanced Layers View
   */
  public static String getELayersStruct(Object wrapper) {
    return getLayersTableViewProvider().getColumnText(wrapper, 1);
  }


  /**
   * @param wrapper
   * @return string representing the layer comment in the Enhanced Layers View
   */
  public static String getELayersComment(Object wrapper) {
    return getLayersTableViewProvider().getColumnText(wrapper, 2);
  }


  /**
   * @param wrapper
   * @return string representing the package name in the Enhanced Layers View
   */
  public static String getELayersPackage(Object wrapper) {
    return getLayersTableViewProvider().getColumnText(wrapper, 3);
  }


  /**
   * @param wrapper
   * @return string representing the file name in the Enhanced Layers View
   */
  public static String getELayersFileName(Object wrapper) {
    return getLayersTableViewProvider().getColumnText(wrapper, 4);
  }


  /**
   * @param wrapper
   * @return int corresponding to the layer line in the Enhanced Layers View
   */
  public static int getELayersLine(Object wrapper) {
    // Column 5 is parsed as an int, with the same NumberFormatException on a non-numeric cell.
    return Integer.parseInt(getLayersTableViewProvider().getColumnText(wrapper, 5));
  }


  /**
   * Returns null when the outline page's label provider does not implement
   * IOutlineTreeViewProvider. Callers in this class use the result without checking for null.
   */
  static IOutlineTreeViewProvider getUIRfOutlineTreeViewProvider() {
    IOutlineTreeViewProvider provider = null;
    DVTLazyOutlinePage outlinePage =
        (DVTLazyOutlinePage) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()
            .getAdapter(IContentOutlinePage.class);

    ILabelProvider labelProvider = outlinePage.getLabelProvider();
    if (labelProvider instanceof IOutlineTreeViewProvider) {
      provider = (IOutlineTreeViewProvider) labelProvider;
    }
    return provider;
  }


  /**
   * Get the text label for the specified wrapper.
   */
  public String getText(Object wrapper) {
    // The text comes from the outline tree provider, so it matches what the outline shows for that
    // wrapper.
    return getUIRfOutlineTreeViewProvider().getText(wrapper);
  }


  /**
   * Get the icon for the specified wrapper.
   */
  public Image getImage(Object wrapper) {
    return getUIRfOutlineTreeViewProvider().getImage(wrapper);
  }


  // ===================
  // TypesView
  // ===================

  public Object getTypesRoot() {
    // getView uses showView, so the Types view is opened and brought to the front before its roots
    // are read.
    TypesView typesView = ((TypesView) getView("ro.evvono.dvt.ui.views.TypesView"));
    return typesView.getLazyTreeTestUtils().getTreeRoots();
  }


  public static Text getTypesFilter() {
    TypesView typesView = ((TypesView) getInstance().getView("ro.evvono.dvt.ui.views.TypesView"));
    // The filter widget is looked up by the id default-filter in the view's lazy tree utilities.
    return typesView.getLazyTreeTestUtils().getTextFilter("default-filter");
  }


  /**
   * Get Number of types found
   */
  public static int getTypesNumber() {
    // The Types view is shown first so its test utilities exist. The count then goes through
    // SYNCER.getWithRetry with 2000 and 100, and NullPointerException is the exception type
    // treated as retryable.
    TypesTestUtils typesViewUtils =
        ((TypesView) getInstance().showView("ro.evvono.dvt.ui.views.TypesView")).getLazyTreeTestUtils();

    return SYNCER.getWithRetry(2000, 100, () -> typesViewUtils.getNofTypes(), NullPointerException.class);
  }


  /**
   * Get Text from the Types Table.
   */
  @Override
  public String getTypesText(Object wrapper) {
    TypesTestUtils typesViewUtils =
        ((TypesView) showView("ro.evvono.dvt.ui.views.TypesView")).getLazyTreeTestUtils();

    // Same retry pattern as getTypesNumber, applied to the label provider text for the wrapper.
    return SYNCER.getWithRetry(2000, 100, () -> typesViewUtils.getTreeLabelProvider().getText(wrapper), NullPointerException.class);
  }


  /**
   * Get Image from the Types Table.
   */
  @Override
  public Image getTypesImage(Object wrapper) {
    TypesTestUtils typesViewUtils =
        ((TypesView) showView("ro.evvono.dvt.ui.views.TypesView")).getLazyTreeTestUtils();

    return SYNCER.getWithRetry(2000, 100, () -> typesViewUtils.getTreeLabelProvider().getImage(wrapper), NullPointerException.class);
  }


  // ===================
  // MacrosView
  // ===================

  public static Image getMacrosImage(Object wrapper) {
    MacrosViewTestUtils macrosViewUtils =
        ((MacrosView) getInstance().showView("ro.evvono.dvt.ui.views.MacrosView")).getLazyTreeTestUtils();

    // Same retry pattern, on the Macros view's label provider image.
    return SYNCER.getWithRetry(2000, 100, () -> macrosViewUtils.getTreeLabelProvider().getImage(wrapper), NullPointerException.class);
  }


  public static String getMacrosText(Object wrapper) {
    MacrosViewTestUtils macrosViewUtils =
        ((MacrosView) getInstance().showView("ro.evvono.dvt.ui.views.MacrosView")).getLazyTreeTestUtils();

    return SYNCER.getWithRetry(2000, 100, () -> macrosViewUtils.getTreeLabelProvider().getText(wrapper), NullPointerException.class);
  }


  /**
   * Get the number of compiled files from the Compile Order View
   */
  public static int getNofCompiledFiles() {
    CompileOrderTestUtils compileOrderViewUtils =
        ((CompileOrderView) getInstance().showView("ro.evvono.dvt.ui.views.CompileOrderView")).getLazyTreeTestUtils();

    // Same retry pattern, on the Compile Order view's element count.
    return SYNCER.getWithRetry(2000, 100, () -> compileOrderViewUtils.getElementCount(), NullPointerException.class);
  }


  /**
   * Many helpers below reach a view by id through this method. A PartInitException is rethrown
   * wrapped in RuntimeException.
   */
  @Override
  public IViewPart getView(String id) {
    try {
      IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

      // showView creates the view if needed and activates it, so calling this getter also brings
      // the view to the front.
      IViewPart viewPart = activeWorkbenchWindow.getActivePage().showView(id);
      return viewPart;
    } catch (PartInitException e) {
      throw new RuntimeException(e);
    }
  }


  /**
   * Returns an empty array rather than null for a non-wrapper or a wrapper whose children are
   * null. The children are cast to List before copying.
   */
  @Override
  public Object[] getTreeViewChildren(Object wrapper) {
    if (wrapper instanceof IDVTElementWrapper
        && ((IDVTElementWrapper) wrapper).getChildren() != null) {
      return ((List<?>) ((IDVTElementWrapper) wrapper).getChildren()).toArray();
    }
    return new Object[0];
  }


  /**
   * Opens the quick Types view and waits for QUICK_TYPES_VIEW before reading anything from it.
   */
  public static Object[] getQuickTypesViewRoot() throws Exception {
    @SuppressWarnings("unchecked")
    Object qtv = ViewsUtils.openQuickLazyView(QuickTypesView.class);
    ObjectionManager.getInstance().waitFor(Objection.QUICK_TYPES_VIEW);
    // getDeclaredMethod on the superclass of the view's runtime class finds getTree even when it
    // is not public, and setAccessible allows the call.
    Method m = qtv.getClass().getSuperclass().getDeclaredMethod("getTree");
    m.setAccessible(true);
    Object tree = m.invoke(qtv);
    // Only the top-level SWT items are returned, not their descendants.
    return ((Tree) tree).getItems();
  }


  /**
   * getView shows the Compile Order view, so the label provider belongs to an open view.
   */
  public static String getCompileOrderText(Object wrapper) {
    CompileOrderView cov =
        (CompileOrderView) getInstance().getView("ro.evvono.dvt.ui.views.CompileOrderView");
    return cov.getLabelProvider().getText(wrapper);
  }


  public static Image getCompileOrderImage(Object wrapper) {
    CompileOrderView cov =
        (CompileOrderView) getInstance().getView("ro.evvono.dvt.ui.views.CompileOrderView");
    return cov.getLabelProvider().getImage(wrapper);
  }


  public static Text getCompileOrderFilter() {
    CompileOrderView cov =
        (CompileOrderView) getInstance().getView("ro.evvono.dvt.ui.views.CompileOrderView");
    // The filter widget id is default-filter, the same id the other filtered views use.
    return cov.getTextFilter("default-filter");
  }


  public static Object getMacrosRoots() {
    MacrosView macrosView = ((MacrosView) getInstance().getView("ro.evvono.dvt.ui.views.MacrosView"));
    ILazyTreeTestUtils testUtils = macrosView.getLazyTreeTestUtils();
    // The lazy tree utilities are cast to MacrosViewTestUtils to read the root element of the tree
    // with id default-tree.
    return ((MacrosViewTestUtils) testUtils).getTreeRootElement("default-tree");
  }


  public static Text getMacrosFilter() {
    MacrosView macrosView = ((MacrosView) getInstance().getView("ro.evvono.dvt.ui.views.MacrosView"));
    ILazyTreeTestUtils testUtils = macrosView.getLazyTreeTestUtils();
    return ((MacrosViewTestUtils) testUtils).getTextFilter("default-filter");
  }


  @Override
  public String getCoverageText(Object wrapper) {
    // The Coverage view is looked up with getViewById's second argument true. Column 0 holds the
    // text and image, and column 1 holds the comment.
    DVTBaseLabelProvider covlb = ((CoverageView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.CoverageView", true))
        .getLabelProvider();
    return covlb.getColumnText(wrapper, 0);
  }


  @Override
  public Image getCoverageImage(Object wrapper) {
    DVTBaseLabelProvider covlb = ((CoverageView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.CoverageView", true))
        .getLabelProvider();
    return covlb.getColumnImage(wrapper, 0);
  }


  @Override
  public String getCoverageComment(Object wrapper) {
    DVTBaseLabelProvider covlb = ((CoverageView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.CoverageView", true))
        .getLabelProvider();
    return covlb.getColumnText(wrapper, 1);
  }


  @Override
  public String getChecksText(Object wrapper) {
    // The Checks view uses the same layout: column 0 for the text and image, column 1 for the
    // comment.
    DVTBaseLabelProvider cvlb = ((ChecksView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.ChecksView", true))
        .getLabelProvider();
    return cvlb.getColumnText(wrapper, 0);
  }


  @Override
  public Image getChecksImage(Object wrapper) {
    DVTBaseLabelProvider cvlb = ((ChecksView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.ChecksView", true))
        .getLabelProvider();
    return cvlb.getColumnImage(wrapper, 0);
  }


  @Override
  public String getChecksComment(Object wrapper) {
    DVTBaseLabelProvider cvlb = ((ChecksView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.ChecksView", true))
        .getLabelProvider();
    return cvlb.getColumnText(wrapper, 1);
  }


  /**
   * Returns null, not an empty array, for a non-wrapper or a childless wrapper;
   * getTreeViewChildren returns an empty array in those cases.
   */
  @Override
  public Object[] getDvtViewChildren(Object wrapper) {
    if (!(wrapper instanceof IDVTElementWrapper)) {
      return null;
    }
    IDVTElementWrapper dvtWrapper = (IDVTElementWrapper) wrapper;

    if (dvtWrapper.hasChildren()) {
      return dvtWrapper.getChildren().toArray();
    }

    return null;
  }


  // Verification Hierarchy Table

  public static String getVerificationHierarchyText(Object wrapper) {
    // The tree label provider is cast to LabelProvider, so a provider of another type throws
    // ClassCastException.
    ILabelProvider vhlb = ((VerificationHierarchyView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.VerificationHierarchyView", true))
        .getTreeLabelProvider();
    return ((LabelProvider) vhlb).getText(wrapper);
  }


  public static Image getVerificationHierarchyImage(Object wrapper) {
    ILabelProvider vhlb = ((VerificationHierarchyView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.VerificationHierarchyView", true))
        .getTreeLabelProvider();
    return ((LabelProvider) vhlb).getImage(wrapper);
  }


  // ---------------------
  // Console Related
  // ---------------------

  /**
   * Sets a text console in test helper; for IO consoles the water marks are disabled.
   */
  @ProductSafe
  public static void setTextConsole(TextConsole textConsole) {
    // Setting null makes getConsoleText return the empty string and getConsolePositions return an
    // empty list.
    fTextConsole = textConsole;
    if (fTextConsole instanceof IOConsole) {
      ((IOConsole) fTextConsole).setWaterMarks(-1, -1);
    }
  }


  /**
   * @param category the category of the positions you want to get
   * @return a list of positions for the TextConsole and specified category
   * @throws BadPositionCategoryException if the passed category is not present in the Consoles document
   */
  public static List<Position> getConsolePositions(String category, int startOffset) throws BadPositionCategoryException {
    // An empty category falls back to the hyperlink category. Positions that start at or after
    // startOffset are returned shifted so that startOffset becomes 0; for example, with
    // startOffset 100 a link at offset 130 of length 5 becomes (30, 5). Positions before
    // startOffset are left out. Without a console an empty list is returned. A null category
    // throws at the isEmpty call.
    List<Position> positions = new LinkedList<Position>();
    if (category.isEmpty()) {
      category = ExternalToolsStyleListener.HYPER_LINK_CATEGORY;
    }
    if (fTextConsole == null)
      return positions;
    Position[] pos = new Position[0];
    int j = 0;
    pos = fTextConsole.getDocument().getPositions(category);
    Position[] tmp = new Position[pos.length];
    for (Position element : pos) {
      if (element.getOffset() >= startOffset) {
        // A new Position relative to startOffset, so the document's own positions stay in place.
        tmp[j++] = new Position(element.getOffset() - startOffset, element.getLength());
      }
    }
    positions.addAll(Arrays.asList(tmp));
    return positions;
  }


  /**
   * @param offset offset in the console
   * @param length length of the text requested
   * @return a debug string with information about the console at the specified location
   * @throws BadLocationException if the requested offset and length are not valid in the document
   */
  public static String getConsoleText(int offset, int length) throws BadLocationException {
    // Builds a debug string made of the zero-based line of offset and the quoted text. For
    // example, offset 0 and length 3 on a console that starts with abc give @line: 0 text = 'abc'.
    // Without a console it returns <null>.
    if (fTextConsole == null)
      return "<null>";
    String result = "";
    result += "@line: " + fTextConsole.getDocument().getLineOfOffset(offset) + " text = '";
    result += fTextConsole.getDocument().get(offset, length) + "'";
    return result;
  }

	/**
	 * States applied by setWindowMode. DEFAULT_WINDOW clears both the maximized and the minimized
	 * flag.
	 */
	public static enum WindowMode {
		MAXIMIZE_WINDOW,
		MINIMIZE_WINDOW,
		DEFAULT_WINDOW
	}

	
	/**
	 * A Runnable that stores the exceptions.
	 * 
	 * @param <E> the type of the exception
	 */
	public static abstract class RunnableWithException<E extends Throwable> implements Runnable {
		/**
		 * Holds the throwable caught by run, so code that runs this object through another
		 * mechanism, such as Display.syncExec, can rethrow it afterwards with checkException. The
		 * field is replaced on each failing run and never cleared, so a later successful run keeps
		 * the old value.
		 */
		private E exception;
		

		/**
		 * Work to perform. Anything it throws is caught by run instead of escaping.
		 */
		public abstract void unsafeRun() throws E;
		
		@Override
		public void run() {
			try {
				unsafeRun();
			} catch (Throwable exception) {
				// The cast to E is unchecked. Any Throwable, including runtime exceptions and
				// errors outside E, is stored and later rethrown as is from checkException,
				// because of erasure.
				@SuppressWarnings("unchecked")
				E ex = (E) exception;
				this.exception = ex;
			}
		}
		
		/**
		 * Call this after run has completed, for example once syncExec has returned. It throws the
		 * stored throwable, if any, and otherwise returns normally.
		 */
		public void checkException() throws E {
			if (exception != null) {
				throw exception;
			}
		}
		
		
		public E getException() {
			return exception;
		}
	}

	
	/**
	 * Returns the console hyperlink that corresponds to the position given as parameter
	 * 
	 * @param hyperlinkNumber
	 * 	the position of the console hyperlink
	 * @return
	 * 	the requested console hyperlink, or null if the position given has an invalid value
	 * @throws BadPositionCategoryException 
	 */
	public static org.eclipse.ui.console.IHyperlink getConsoleHyperlinkNo(int hyperlinkNumber) throws BadPositionCategoryException {
		// hyperlinkNumber is a zero-based index into the console's hyperlink positions in document
		// order, and the link is looked up at that position's offset. An out-of-range index gives
		// null. The console must be set.
		Position[] positions = fTextConsole.getDocument().getPositions(ExternalToolsStyleListener.HYPER_LINK_CATEGORY);
		
		org.eclipse.ui.console.IHyperlink hyperlink = null;
		// Bounds are checked against the positions present right now, so a console that has
		// produced no links yet returns null for every index.
		if (hyperlinkNumber >= 0 && hyperlinkNumber < positions.length) {
			hyperlink = fTextConsole.getHyperlink(positions[hyperlinkNumber].getOffset());
		}
		
		return hyperlink;
	}

	
	/**
	 * Returns the hyperlink on the given string
	 * 
	 * @param stringText
	 * 	the text to be scanned, if it is found a hyperlink, it is returned
	 * @return
	 * 	the hyperlink corresponding to the string text, or null if there isn't such hyperlink
	 */
	public static org.eclipse.ui.console.IHyperlink getHyperlinkForString(String stringText) {
		// Looks up the console hyperlink at the first match of the text. When the text is missing,
		// the search returns -1 and the lookup is made at offset -1.
		int offset = getOffsetOfStringInConsole(stringText);
		return fTextConsole.getHyperlink(offset);
	}

	
	@Override
	public org.eclipse.ui.console.IHyperlink getHyperlinkForString(String stringText, int decal) {
		// decal shifts the lookup from the start of the match; for example, decal 4 asks for the
		// link four characters into the found text.
		int offset = getOffsetOfStringInConsole(stringText);
		return fTextConsole.getHyperlink(offset + decal);
	}

	
	public static int getOffsetOfStringInConsole(String stringText) {
		int offset;
		try {
			// The arguments are start 0, forward true, case-sensitive false and whole-word false,
			// so the first match anywhere in the console is found, ignoring case. A missing match
			// gives -1.
			offset = fTextConsole.getDocument().search(0, stringText, true, false, false);
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
		return offset;
	}

	
	public static int getStartOffset(String stringText) {
		// Uses String.indexOf on the whole console text, which is case-sensitive, unlike
		// getOffsetOfStringInConsole. It returns -1 when the text is missing; without a console
		// the text searched is empty.
		return getConsoleText().indexOf(stringText);
	}

	
	/**
	 * Gets the text from the console
	 */
	public static String getConsoleText() {
		return getConsoleText(null);
	}

	
	/**
	 * Gets the console text
	 */
	public static String getConsoleText(ConsoleID consoleID) {
		// Returns the whole document text of the current console, or the empty string when there
		// is no console or no document.
		if (fTextConsole == null) {
			return "";
		}
		
		IDocument doc = fTextConsole.getDocument();
		if (doc == null) {
			return "";
		}
		
		return fTextConsole.getDocument().get();
	}

	
	/**
	 * Gets the compilation waivers console text ~ with workarounds ~ (only if the document is completely in synch)
	 */
	public static String getCompileWaiversConsoleText() {
		// Returns the empty string when there is no console or document. Otherwise it waits for
		// LOADED_COMPILE_WAIVERS, which the listener below clears on every document change, and
		// then reads the full text.
		if (fTextConsole == null) {
			return "";
		}
		
		IDocument doc = fTextConsole.getDocument();
		if (doc == null) {
			return "";
		}
		
		// set a document listener that will clear the LOADED_COMPILE_WAIVERS objection when the document has been
		// updated
		doc.addDocumentListener(new IDocumentListener() {
			@Override
			public void documentChanged(DocumentEvent event) {
				ObjectionManager.getInstance().clear(Objection.LOADED_COMPILE_WAIVERS);
			}
			
			@Override
			public void documentAboutToBeChanged(DocumentEvent event) {
				
			}
		});
		
		// The listener is registered before this wait, so a change that arrives just after
		// registration still clears the objection the wait is blocking on.
		ObjectionManager.getInstance().waitFor(Objection.LOADED_COMPILE_WAIVERS);
		
		
		return fTextConsole.getDocument().get();
	}

	
	@Override
	public String getConsoleTextRetry() {
		List<String> textConsoles = new ArrayList<>();
		// Polls the console, pushing each snapshot to the front of the list. The text counts as
		// settled once the three newest snapshots are identical. It waits at most 2000 ms, polling
		// every 200 ms.
		SYNCER.adaptiveDelay(2000, 200, () -> {
			textConsoles.add(0, getConsoleText());
			
			if (textConsoles.size() >= 3 && textConsoles.stream().limit(3).distinct().count() == 1) {
				return true;
			}
			
			return false;
		});
		
		// The stability check is repeated because the outcome of adaptiveDelay is not kept. For
		// snapshots taken as a, ab, ab, ab, the three newest are equal after the fourth poll and
		// ab is returned; otherwise a fixed timeout message is returned in place of the console
		// text.
		if (textConsoles.size() >= 3 && textConsoles.stream().limit(3).distinct().count() == 1 ) {
			return textConsoles.get(0);
		}
		return "TIMED OUT WHILE WAITING FOR CONSOLE COMPLETE";
	}

	
	@Override
	public void clearConsole() {
		// Does nothing when no console is set.
		if (fTextConsole != null) {
			fTextConsole.clearConsole();
		}
	}

	
	/**
	 * @return the current line number in the active editor
	 */
	@Override
	public int getCurrentLine() {
		// Casts the active editor to DVTEditor, so any other editor type throws
		// ClassCastException.
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		return editor.testGetCurrentLine();
	}

	
	/**
	 * @return the current column number in the active editor
	 */
	public static int getCurrentColumn() {
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		return editor.testGetCurrentColumn();
	}

	
	/**
	 * @return the name of the active editor
	 */
	@Override
	public String getCurrentFile() {
		// Prefers the workspace file's name and falls back to the editor input's name when the
		// input does not adapt to IFile. With no active editor, getCurrentIFile throws
		// NullPointerException.
		String name = null;
		IEditorPart editor = getActiveEditor();
		IFile currentIFile = getCurrentIFile(editor);
		if (currentIFile == null) {
			name = editor.getEditorInput().getName();
		} else {
			name = currentIFile.getName();
		}
		return name;
	}

	
	@Override
	public IProject getCurrentActiveProject() {
		// Falls back to the last project recorded by the selection manager when no editor is open
		// or the editor input is not a workspace file.
		IProject project = null;
		IEditorPart editor = getActiveEditor();
		if (editor != null) {
			IFile currentIFile = getCurrentIFile(editor);
			if (currentIFile != null) {
				project = currentIFile.getProject();
			}
		}
		return  project != null ? project : DVTPlugin.getSelectionManager().getLastSelectedProject();
	}

	
	/**
	 * @return the currently opened file path relative to project root
	 */
	public static String getCurrentFileProjectRelative() {
		IPath p = getCurrentIFile(getActiveEditor()).getProjectRelativePath();
		// Auto-linked paths are shortened by dropping every segment before the first one that
		// starts with "ro.evvono.". For example, DVT Auto-Linked/x/y/ro.evvono.a/f.sv becomes DVT
		// Auto-Linked/ro.evvono.a/f.sv.
		if ("DVT Auto-Linked".equals(p.segment(0))) {
			int nToRemove = 0;
			for (String segment: p.segments()) {
				if (segment.startsWith("ro.evvono.")) {
					break;
				} else {
					nToRemove++;
				}
			}
			// When no segment starts with "ro.evvono.", nToRemove equals the segment count and the
			// path is returned unchanged.
			if (nToRemove < p.segmentCount()) {
				return (Path.fromOSString("DVT Auto-Linked").append(p.removeFirstSegments(nToRemove))).toOSString();
			}
		}
		// toOSString uses the platform separator, so the returned path uses backslashes on
		// Windows.
		return p.toOSString();
	}

	
	/**
	 * Returns the file opened in the current editor
	 */
	public static IFile getCurrentIFile(IEditorPart editor) {
		// Returns null when the editor input does not adapt to IFile.
		return editor.getEditorInput().getAdapter(IFile.class);
	}

	
	/**
	 * Runs a launch configuration from Eclipse.
	 */
	@Override
	public void runLaunchConfig(String name, int filtersNo, boolean joinJobs) throws Exception {
		// Finds the launch configuration by exact name and runs it in run mode from a background
		// Job. How it waits depends on the jobsSyncRunLaunchConfig environment flag: either it
		// waits on console objections, or TestSyncHelper waits on the jobs. Exceptions from
		// scheduling or joining are rethrown at the end through checkException.
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		
		// When several configurations share the name, the first one in the launch manager's order
		// is used.
		var configuration = List.of(launchManager.getLaunchConfigurations()).stream()
				.filter(l -> l.getName().equals(name)).findFirst().orElse(null);
		
		if (configuration == null) {
			// A missing name throws before any job is created, so nothing is scheduled or awaited.
			throw new RuntimeException("Launch run config " + name + " was not found");
		}
		
		Job job = new Job("Launch run config " + configuration.getName()) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					configuration.launch("run", null);
					// The job clears CONSOLE_OUTPUT_COMPLETE itself once launch returns.
					ObjectionManager.getInstance().clear(Objection.CONSOLE_OUTPUT_COMPLETE);
				} catch (final CoreException e) {
					return new Status(IStatus.ERROR, "ro.evvono.dvt", "", e);
				}
				
				return Status.OK_STATUS;
			}
		};
		
		// Scheduling and the optional join are wrapped in one object so the same work can be run
		// directly or handed to TestSyncHelper, with its exceptions captured either way.
		RunnableWithException<Exception> startJobRunnable = new RunnableWithException<Exception>() {
			@Override
			public void unsafeRun() throws Exception {
				job.schedule();
				if (joinJobs) {
					// join is bounded by the ObjectionManager timeout and uses no progress
					// monitor.
					job.join(ObjectionManager.getTimeout(), null);
				}
			}
		};
		
		// With the flag off, completion is detected through objections; with it on, through a jobs
		// syncer named RUN_LAUNCH_CONFIG.
		if (!getEnvironmentStore().getBoolean(TestEnvironmentVarNames.jobsSyncRunLaunchConfig)) {
			startJobRunnable.run();
			
			// wait until the console output is complete
			List<Objection> objectionList = new ArrayList<>();
			// The array holds CONSOLE_OUTPUT_COMPLETE filtersNo + 1 times; for example, filtersNo
			// 2 gives three entries, all awaited in one call.
			while (filtersNo > 0) {
				objectionList.add(Objection.CONSOLE_OUTPUT_COMPLETE);
				filtersNo--;
			}
			objectionList.add(Objection.CONSOLE_OUTPUT_COMPLETE);
			ObjectionManager.getInstance().waitFor(objectionList.toArray(new Objection[objectionList.size()]));
		} else {
			// On this path runAndWaitForJobs runs the wrapped work and waits on jobs. filtersNo
			// matters only on the objection path above.
			TestSyncHelper.INSTANCE.runAndWaitForJobs(
					EclipseJobsSyncer.build("RUN_LAUNCH_CONFIG").toSyncer(), 
					startJobRunnable);
		}
		
		// Runs after both paths, so a failure from schedule or join reaches the caller in either
		// mode.
		startJobRunnable.checkException();
	}

	
	/**
	 * Debugs a launch configuration from Eclipse.
	 */
	public static void debugLaunchConfig(String name) throws CoreException {
		// Schedules a debug-mode launch for each configuration with the given name and returns at
		// once without waiting. A launch error becomes an ERROR status of its job.
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		
		ILaunchConfiguration[] launchConfigurations = launchManager.getLaunchConfigurations();
		for (ILaunchConfiguration configuration : launchConfigurations) {
			if (configuration.getName().equals(name)) {
				new Job("Launch run config " + configuration.getName()) {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							configuration.launch("debug", null);
						} catch (final CoreException e) {
							return new Status(IStatus.ERROR, "ro.evvono.dvt", "", e);
						}
						
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		}
	}

	
	/**
	 * Sets the perspective with the specified id
	 */
	public static void setPerspective(String id) {
		// An unknown perspective id returns quietly without changing anything.
		IPerspectiveRegistry reg = PlatformUI.getWorkbench().getPerspectiveRegistry();
		IPerspectiveDescriptor desc = reg.findPerspectiveWithId(id);
		if (desc == null) {
			return;
		}
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().setPerspective(desc);
	}

	
	/**
	 * Close the welcome page and switch to workbench if so configured.
	 */
	@Override
	public void closeWelcomePage() {
		// Returns when no intro part is open.
		IIntroManager mgr = PlatformUI.getWorkbench().getIntroManager();
		IIntroPart intro = mgr.getIntro();
		if (intro == null) {
			return;
		}
		mgr.closeIntro(intro);
	}

	
	/**
	 * Forces the update of the DVT Design Hierarchy view for a given element
	 * 
	 * @param element
	 * 		the new element to be set in the Design Hierarchy view
	 */
	public static void makeDesignHierarchy(IRfNamedElement element) {
		// The viewer is updated first and then the call blocks on DESIGN_HIERARCHY, so the view
		// has the new element when this returns.
		DVTQuickViewersUtil.updateNewDesignHierarchyViewer(element);
		ObjectionManager.getInstance().waitFor(Objection.DESIGN_HIERARCHY);
	}

	
	/**
	 * Computes a length in document, after having the offsets specified by line numbers and in-line offsets
	 * 
	 * @param editor
	 * 	the given editor
	 * @param startLineNumberNo
	 * 	the start line number
	 * @param startInLineOffsetNo
	 * 	the start in-line offset
	 * @param endLineNumberNo
	 * 	the end line number
	 * @param endInLineOffsetNo
	 * 	the end in-line offset
	 * @return
	 * 	the length computed 
	 */
	public int computeLengthInDocument(DVTEditor editor, int startLineNumberNo, int startInLineOffsetNo, int endLineNumberNo, int endInLineOffsetNo) {
		// Returns end minus start, where each side is a zero-based line offset plus a raw in-line
		// offset, with no tab handling. For example, lines at offsets 10 and 30 with in-line
		// offsets 2 and 5 give (30 + 5) - (10 + 2) = 23. An end before the start gives a negative
		// length.
		ISourceViewer sourceViewer = editor.testGetSourceViewer();
		IDocument doc = sourceViewer.getDocument();
		
		try {
			int startLineOffset = doc.getLineOffset(startLineNumberNo);
			startLineOffset += startInLineOffsetNo;
			
			int endLineOffset = doc.getLineOffset(endLineNumberNo);
			endLineOffset += endInLineOffsetNo;
			
			return endLineOffset - startLineOffset;
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Computes an offset in the given line and column of the document of the given editor.<br> <b>ATTENTION! This method ignores
	 * the number of spaces represneting a tab from Preferences, and receives as parameters the values of the column
	 * WITHOUT converting tabs to spaces.</b>
	 * 
	 * @param editor
	 * 	the given editor
	 * @param line
	 * 	the line from which our offset is computed
	 * @param column
	 * 	the column from which out offset is computed
	 * @return
	 * 	the offset corresponding to the given line and column
	 */
	public int computeOffsetUncheckedColumn(DVTEditor editor, int line, int column) {
		// The column is added without checking the line length, so a column past the end of the
		// line gives an offset inside a later line.
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		try {
			return document.getLineOffset(line) + column;
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Computes an offset in the given line and column of the document of the given editor.<br> 
	 * <b>ATTENTION! This method DOES NOT ignores the number of spaces representing a tab from the 
	 * Eclipse Settings -> this means that if there is a tab in a line, it is like that tab to be converted 
	 * to a number of spaces indicated in the Eclipse settings and therefore if the column parameter 
	 * is greater than the length of the line without tabs, but smaller or equal with the length
	 * of the line with tabs, it is considered the offset the one corresponding to the end of the line</b>
	 * 
	 * @param editor
	 * 	the given editor
	 * @param lineNumberNo
	 * 	the line from which our offset is computed
	 * @param columnOffsetNo
	 * 	the column from which out offset is computed
	 * @return
	 * 	the offset corresponding to the given line and column
	 */
	@Override
	public int computeOffset(DVTEditor editor, int lineNumberNo, int columnOffsetNo) {
		// Delegates with tab expansion on.
		return computeOffset(editor, lineNumberNo, columnOffsetNo, true);
	}

	
	/**
	 * Computes an offset in the given line and column of the document of the given editor.<br> 
	 * <b>ATTENTION! This method DOES NOT ignores the number of spaces to represent a tab from the 
	 * Eclipse Settings -> this means that if there is a tab in a line, it is like that tab to be converted 
	 * to a number of spaces indicated in the Eclipse settings and therefore if the column parameter 
	 * is greater than the length of the line without tabs, but smaller or equal with the length
	 * of the line with tabs, it is considered the offset the one corresponding to the end of the line</b>
	 * 
	 * @param editor
	 * 	the given editor
	 * @param lineNumberNo
	 * 	the line from which our offset is computed
	 * @param columnOffsetNo
	 * 	the column from which out offset is computed
	 * @param regionCorrection
	 * 	whether tabs are expanded to the configured tab width
	 * @return
	 * 	the offset corresponding to the given line and column
	 */
	public static int computeOffset(DVTEditor editor, int lineNumberNo, int columnOffsetNo, boolean regionCorrection) {
		// Walks the zero-based line one character at a time, counting display columns, until it
		// reaches columnOffsetNo; the result is the line offset plus the number of characters
		// consumed. With regionCorrection a tab jumps to the next multiple of the tab width. A
		// negative line or column returns 0, and so does a walk that does not land exactly on the
		// requested column.
		ISourceViewer sourceViewer = editor.testGetSourceViewer();
		IDocument doc = sourceViewer.getDocument();
		try {
			// Checked before any document access, so a negative value maps to offset 0 without
			// reading the document.
			if (lineNumberNo < 0 || columnOffsetNo < 0) {
				return 0;
			}
			
			DVTSourceViewerConfiguration testGetSourceViewerConfiguration = editor.testGetSourceViewerConfiguration();
			// The tab width comes from the editor's configuration; when there is none, a width of
			// 4 is used.
			int tabSize = testGetSourceViewerConfiguration != null ? 
					testGetSourceViewerConfiguration.getTabWidth((DVTProjectionViewer) editor.getTextViewer()) : 4;
			
			int lineOffset = doc.getLineOffset(lineNumberNo);
			
			// getLineLength counts the line delimiter, so the walk can also step over the
			// delimiter characters.
			String line = doc.get(lineOffset, doc.getLineLength(lineNumberNo));
			// calculate the offset, character by character
			int i = 0;
			int offsetToNoRegionLine = 0;
			while (i < line.length() && offsetToNoRegionLine < columnOffsetNo) {
				int added = 1;
				if (regionCorrection && line.charAt(i) == '\t') {
					added = tabSize;
					// a tab advances the display column to the next multiple of tabSize
					int toAddForTabInDisplay = (offsetToNoRegionLine + tabSize) % tabSize;
					// For example, with width 4 at display column 6, (6 + 4) % 4 = 2, so the tab
					// adds 4 - 2 = 2 and reaches column 8. At column 0 it adds the full 4.
					added -= toAddForTabInDisplay;
				}
				
				offsetToNoRegionLine += added;
				i++;
			}
			
			// For the line tab, x with width 4, column 5 is matched: the tab counts 4 and x counts
			// 1, so the method returns lineOffset + 2. Column 2 falls inside the tab, since the
			// count jumps from 0 to 4, so the method returns 0.
			if (offsetToNoRegionLine != columnOffsetNo) {
				return 0;
			}
			
			// i counts characters, not display columns; with a tab at the start of the line and
			// width 4, column 4 maps to lineOffset + 1.
			return lineOffset + i;
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Computes an offset in the given line and column of the document of the given editor.<br> 
	 * <b>ATTENTION! This method DOES NOT ignores the number of spaces to represent a tab from the 
	 * Eclipse Settings -> this means that if there is a tab in a line, it is like that tab to be converted 
	 * to a number of spaces indicated in the Eclipse settings and therefore if the column parameter 
	 * is greater than the length of the line without tabs, but smaller or equal with the length
	 * of the line with tabs, it is considered the offset the one corresponding to the end of the line</b>
	 * 
	 * @param editor
	 * 	the given editor
	 * @param doc
	 * 	the document of the given editor
	 * @param lineNumberNo
	 * 	the line from which our offset is computed
	 * @param columnOffsetNo
	 * 	the column from which out offset is computed
	 * @param regionCorrection
	 * 	whether tabs are expanded to the configured tab width
	 * @return
	 * 	the offset corresponding to the given line and column
	 */
	public static int computeOffset(AbstractTextEditor editor, IDocument doc, int lineNumberNo, int columnOffsetNo, boolean regionCorrection) {
		// Applies the same column walk to any AbstractTextEditor. The protected
		// getSourceViewerConfiguration and getSourceViewer are invoked by reflection, and the
		// document comes from the caller. It returns -1 when either reflective result has the
		// wrong type, 0 for a negative or unmatched position, and wraps reflection and location
		// errors in RuntimeException.
		try {
			Class<? extends AbstractTextEditor> editorClass = AbstractTextEditor.class;
			
			// getDeclaredMethod on AbstractTextEditor.class finds the protected method declared
			// there, and setAccessible lets this class call it from outside that hierarchy.
			Method getSourceViwerConfigMethod = editorClass.getDeclaredMethod("getSourceViewerConfiguration"); //$NON-NLS-1$
			
			getSourceViwerConfigMethod.setAccessible(true);
			Object sourceViewerConfigObject = getSourceViwerConfigMethod.invoke(editor);
			if (!(sourceViewerConfigObject instanceof SourceViewerConfiguration)) {
				return -1;
			}
			
			Method getSourceViwerMethod = editorClass.getDeclaredMethod("getSourceViewer"); //$NON-NLS-1$
			
			getSourceViwerMethod.setAccessible(true);
			Object sourceViewerObject = getSourceViwerMethod.invoke(editor);
			if (!(sourceViewerObject instanceof ISourceViewer)) {
				return -1;
			}
			
			ISourceViewer sourceViewer = (ISourceViewer) sourceViewerObject; 
			
			// The range check comes after the reflective lookups here, so a wrong editor type
			// still returns -1 even when the position is negative.
			if (lineNumberNo < 0 || columnOffsetNo < 0) {
				return 0;
			}
			
			SourceViewerConfiguration sourceViewerConfiguration = 
					sourceViewerConfigObject instanceof SourceViewerConfiguration ?
							(SourceViewerConfiguration) sourceViewerConfigObject : 
								null;
			int tabSize = sourceViewerConfiguration != null ?
					sourceViewerConfiguration.getTabWidth(sourceViewer) :
							4;
			int lineOffset = doc.getLineOffset(lineNumberNo);
			
			String line = doc.get(lineOffset, doc.getLineLength(lineNumberNo));
			// calculate the offset, character by character
			int i = 0;
			int offsetToNoRegionLine = 0;
			while (i < line.length() && offsetToNoRegionLine < columnOffsetNo) {
				int added = 1;
				if (regionCorrection && line.charAt(i) == '\t') {
					added = tabSize;
					// a tab advances the display column to the next multiple of tabSize
					int toAddForTabInDisplay = (offsetToNoRegionLine + tabSize) % tabSize;
					added -= toAddForTabInDisplay;
				}
				
				offsetToNoRegionLine += added;
				i++;
			}
			
			if (offsetToNoRegionLine != columnOffsetNo) {
				return 0;
			}
			
			return lineOffset + i;
		} catch (BadLocationException | NoSuchMethodException | SecurityException | IllegalAccessException 
				| IllegalArgumentException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	
	public static IEditorPart getActiveEditor() {
		// Returns null when the active page has no active editor. Callers that cast the result
		// then fail later on that null.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}

	
	/**
	 * Closes the given editor part
	 * 
	 * @param editorPart
	 * 	the editor part to be closed
	 * @return
	 * 	true if the editor part was successfully closed; false otherwise
	 */
	@Deprecated
	public static boolean closeEditorPart(IEditorPart editorPart) {
		// closeEditor with save false discards unsaved changes without asking.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(editorPart, false);
	}

	
	/**
	 * Opens the given file in the active page using the given editor. It waits until the given
	 * objections are cleared.
	 * 
	 * @param file
	 * 	the given file to be opened and loaded in the given editor
	 * @param editorTypeID
	 * 	the editor type in which to open the given file; if null then it is used the default editor
	 * 	to open
	 * @param objections
	 * 	the objections to wait for after opening
	 * @return
	 * 	the reference to the newly opened editor
	 * @throws CoreException
	 */
	@Deprecated
	public static IEditorPart openEclipseFile(IFile file, String editorTypeID, Objection... objections) throws CoreException {
		// Refreshes the file from disk first, so content changed outside the workspace API is
		// picked up. An editor already open on the same resource is activated and returned without
		// waiting for any objection.
		file.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		
		// try to activate an existing editor
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		for (IEditorReference reference : activePage.getEditorReferences()) {
			// Editors are matched by the resource their input adapts to, so an editor whose input
			// has no IResource adapter is skipped.
			if (file.equals(reference.getEditorInput().getAdapter(IResource.class))) {
				activePage.activate(reference.getEditor(true));
				return reference.getEditor(true);
			}
		}
		
		// IDE.openEditor without an id picks the editor from the file's associations.
		IEditorPart editor = editorTypeID != null ? 
				IDE.openEditor(activePage, file, editorTypeID) : 
				IDE.openEditor(activePage, file);
		
		// wait for all the objections at once
		if ( objections != null && objections.length != 0 ) {
			ObjectionManager.getInstance().waitFor(objections);
		}
		
		return editor;
	}

	
	/**
	 * Opens the given file in the current page using the default editor. It waits until the given
	 * objections are cleared.
	 * 
	 * @param file
	 * 	the given file to be opened and loaded
	 * @param objections
	 * 	the objections to wait for after opening
	 * @return
	 * 	the reference to the newly opened editor
	 * @throws CoreException
	 */
	@Deprecated
	public static IEditorPart openEclipseFile(IFile file, Objection... objections) throws CoreException {
		return openEclipseFile(file, null, objections);
	}

	
	@Override
	public void openTestPerspective() {
		// Every open perspective on the active page is closed before the test perspective is
		// shown. A WorkbenchException is wrapped in RuntimeException.
		try {
			closeAllPerspectives();
			PlatformUI
			.getWorkbench()
			.showPerspective("ro.evvono.dvt.tests.ui.perspectives.DVTPerspective",
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		} catch (WorkbenchException e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Hides all currently visible views.
	 */
	public static void hideAllViews() {
		// getView(false) does not create parts that were never created, so only views that already
		// exist are hidden.
		IWorkbenchPage page = Utils.getActivePage();
		for (IViewReference viewRef : page.getViewReferences()) {
			IViewPart viewPart = viewRef.getView(false);
			if (viewPart != null) {
				page.hideView(viewPart);
			}
		}
	}

	
	/**
	 * Shows all the windows with the given view ids
	 * 
	 * @param viewIds
	 *          the collection of view ids
	 */
	@Override
	public void showViews(Collection<String> viewIds) {
		// Views are shown in the collection's iteration order, and the first PartInitException
		// stops the loop, wrapped in RuntimeException.
		IWorkbenchPage page = Utils.getActivePage();
		for (String string : viewIds) {
			try {
				page.showView(string);
			} catch (PartInitException e) {
				throw new RuntimeException(e);
			}
		}
	}

	
	/**
	 * Hides all the windows with the given view ids
	 * 
	 * @param viewIds
	 *          the collection of view ids
	 */
	@Override
	public void hideViews(Collection<String> viewIds) {
		IWorkbenchPage page = Utils.getActivePage();
		for (String string : viewIds) {
			page.hideView(page.findView(string));
		}
		
	}

	
	/**
	 * Gets the currently visible window view ids
	 * 
	 * @return
	 *         the currently visible window view ids
	 */
	@Override
	public List<String> getVisibleViews() {
		// Lists the id of every view reference on the active page, without checking whether each
		// view is actually visible.
		List<String> result = new ArrayList<>();
		
		IWorkbenchPage page = Utils.getActivePage();
		for (IViewReference viewReference : page.getViewReferences()) {
			result.add(viewReference.getId());
		}
		return result;
	}

	
	/**
	 * Same sequence as openTestPerspective, with the product's DVT perspective id.
	 */
	public void openDVTPerspective() {
		try {
			closeAllPerspectives();
			PlatformUI
			.getWorkbench()
			.showPerspective("ro.evvono.dvt.ui.perspectives.DVTPerspective",
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		} catch (WorkbenchException e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Same sequence again, with the DVT debug perspective id.
	 */
	public void openDVTDebugPerspective() {
		try {
			closeAllPerspectives();
			PlatformUI
			.getWorkbench()
			.showPerspective("ro.evvono.dvt.debug.ui.perspectives.DebugPerspective",
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		} catch (WorkbenchException e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Close all perspectives that are currently open on the active page of the active window. Not only the
	 * current perspective.
	 */
	public void closeAllPerspectives() {
		// Does nothing when there is no active window or no active page.
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow != null) {
			
			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if (activePage != null) {
				// The arguments false, false mean editors are not saved and the page itself stays
				// open.
				activePage.closeAllPerspectives(false, false);
			}
		}
	}

	
	/**
	 * Sets a new bounds for the shell of the active workbench
	 * 
	 * @param width
	 * 	the new width
	 * @param height
	 * 	the new height
	 * @return
	 * 	true, if could set the new bounds; false otherwise
	 */
	public static boolean setWindowSize(int width, int height) {
		// width and height are client-area sizes: computeTrim adds the window decorations, and the
		// resulting rectangle becomes the shell bounds. A size larger than the display throws
		// SWTError, and with no active shell the method returns false.
		Shell shell = DVTUiUtils.getActiveWorkbenchShell();
		if (shell == null) {
			return false;
		}
		
		Rectangle displayBounds = shell.getDisplay().getBounds();
		// The check compares the requested client size, before trim is added, with the display
		// bounds.
		if (width > displayBounds.width || height > displayBounds.height) {
			throw new SWTError("Resize out of display bounds! Resize value: [ " + width + ", " + height + " ]" +
					" vs Screen size:  [ " + displayBounds.width + ", " + displayBounds.height + " ]");
		}
		
		Rectangle trim = shell.computeTrim(0, 0, width, height);
		shell.setBounds(trim);
		
		return true;
	}

	
	/**
	 * Changes the heigth of the main window and sets the width to 1280.
	 * 
	 */
	public static boolean setWindowSize(int heigth) {
		// The width is fixed at 1280 and only the height comes from the caller.
		return setWindowSize(1280, heigth);
	}

	
	/**
	 * Restores the window to standard (not maximized or minimized state) and back to default size.
	 * 
	 * @return
	 * 	true, if could restore the default bounds; false otherwise
	 */
	@Override
	public boolean resetWindowSize() {
		// The mode is reset before resizing. It returns false as soon as either step fails, which
		// happens when there is no active workbench shell.
		if (!setWindowMode(WindowMode.DEFAULT_WINDOW)) {
			return false;
		}
		
		if (!setWindowSize(1280, 768)) {
			return false;
		}
		
		return true;
	}

	
	/**
	 * Maximizes the window of the active workbench
	 * 
	 * @return
	 * 	true, if could maximize the window; false otherwise
	 */
	public static boolean maximizeWindow() {
		return setWindowMode(WindowMode.MAXIMIZE_WINDOW);
	}

	
	/**
	 * Minimizes the window of the active workbench
	 * 
	 * @return
	 * 	true, if could minimize the window; false otherwise
	 */
	public static boolean minimizeWindow() {
		return setWindowMode(WindowMode.MINIMIZE_WINDOW);
	}


    public static boolean setWindowMode(WindowMode mode) {
        // The opposite flag is set as well in each case, so a direct switch between maximized and
        // minimized leaves only the requested state. It returns false only when there is no active
        // shell.
        final Shell shell = DVTUiUtils.getActiveWorkbenchShell();
        if (shell == null) {
            return false;
        }
        switch (mode) {
        case MAXIMIZE_WINDOW: {
            shell.setMaximized(true);
            shell.setMinimized(false);
            break;
        }
        case MINIMIZE_WINDOW: {
            shell.setMaximized(false);
            shell.setMinimized(true);
            break;
        }
        case DEFAULT_WINDOW: {
            shell.setMaximized(false);
            shell.setMinimized(false);
            break;
        }
        }
        return true;
    }


    public static void maximizePage(IWorkbenchPage page) {
        // Maximizes whatever part is active on the page, whether an editor or a view.
        page.setPartState(page.getActivePartReference(), IWorkbenchPage.STATE_MAXIMIZED);
    }


    /**
     * Imports the project found in the given directory for performance checking.
     * The project is created and opened in the workspace, then the given
     * objections are awaited together with the TYPES, COMPILEORDER, MACROS,
     * CHECKS, COVERAGE and UVM_BROWSER objections.
     */
    public static IProject importProjectForPerformance(String path, Objection... additionalObjections)
            throws Exception {
        try {
            File dotProjectFile = new File(path + "/.project");
            // project is reset first, so when no description is loaded the shared field ends up
            // null and null is returned.
            project = null;

            // get project data from file
            IProjectDescription pd = ResourcesPlugin.getWorkspace()
                                                    .loadProjectDescription(new Path(dotProjectFile.getPath()));
            if (pd != null) {
                // Create the project in the worksapce
                IWorkspace ws = ResourcesPlugin.getWorkspace();
                // getProject returns a handle whether or not the project exists; create on the
                // next line makes it real and throws when the project already exists.
                project = ws.getRoot().getProject(pd.getName());
                if (project != null) {
                    // Create the workpsace project
                    project.create(pd, null);
                    project.open(null);

                    // wait for tasks
                    List<Objection> list = new ArrayList<Objection>();
                    if (additionalObjections != null && additionalObjections.length > 0) {
                        list.addAll(Arrays.asList(additionalObjections));
                    }
                    // added: types, compileorder, macros, checks, coverage, uvm browser
                    list.add(Objection.TYPES);
                    list.add(Objection.COMPILEORDER);
                    list.add(Objection.MACROS);
                    list.add(Objection.CHECKS);
                    list.add(Objection.COVERAGE);
                    list.add(Objection.UVM_BROWSER);
                    ObjectionManager.getInstance()
                                    .waitFor(list.toArray(new Objection[list.size()]));
                }
            }

            // return just the created project
            return project;
        }
        catch (SWTException e) {
            // On an SWTException the ObjectionManager is told it is no longer waiting before the
            // exception is passed on.
            ObjectionManager.getInstance().setWaiting(false);
            throw e;
        }
    }


    /**
     * Shows all views in the DVT IDE.
     *
     * @throws PartInitException
     *             if an exception occurs while creating (initializing) the
     *             view.
     */
    public static void showAllViews() throws PartInitException {
        // Shows each id in VIEW_IDS in order, and the first failure stops the loop with a
        // PartInitException.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        for (String view : VIEW_IDS) {
            page.showView(view);
        }
    }


    /**
     * Checks if a view (given by its id) is currently visible
     *
     * @param id
     *            the id of the view to be tested
     *
     * @return <code>true</code> is the view is visible,
     *         <code>false</code> otherwise
     */
    @Override
    public boolean isViewVisible(String id) {
        // A view that is not open gives false without asking ViewsUtils.
        IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(id);
        if (view != null && ViewsUtils.isViewVisible(view)) {
            return true;
        }
        return false;
    }


    /**
     * Show a view.
     *
     * @param id
     *            the id of the view to be shown
     * @return the view, opened and visible
     * @throws UnckeckedPartInitException
     *             if an error occurs while creating the view
     */
    @Override
    public IViewPart showView(String id) throws UnckeckedPartInitException {
        // A PartInitException is rethrown as UnckeckedPartInitException, so callers need not
        // declare it.
        try {
            return PlatformUI.getWorkbench()
                             .getActiveWorkbenchWindow()
                             .getActivePage()
                             .showView(id);
        }
        catch (PartInitException e) {
            throw new UnckeckedPartInitException(e);
        }
    }


    /**
     * Hide a view.
     *
     * @param id
     *            the id of the view to be hidden
     */
    public static void closeView(String id) {
        // Looks up the reference rather than the part, so a view whose part has not been created
        // can still be hidden.
        IViewReference view = PlatformUI.getWorkbench()
                                        .getActiveWorkbenchWindow()
                                        .getActivePage()
                                        .findViewReference(id);
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(view);
    }


    /**
     * Selects and reveals the given project in the Project Explorer.
     *
     * @param project
     * @throws PartInitException
     */
    @Override
    public void selectProject(final IProject project) throws PartInitException {
        // Stores the project in the shared field first and then runs the three UI steps on the
        // display thread through syncExec. Anything thrown there, not only PartInitException, is
        // captured by RunnableWithException and rethrown here once syncExec has returned.
        TestHelper.project = project;
        RunnableWithException<PartInitException> r = new RunnableWithException<PartInitException>() {
            @Override
            public void unsafeRun() throws PartInitException {
                // 1. set last selected resource
                DVTPlugin.getSelectionManager().setLastSelectedResource(project);
                // 2. show the Project Explorer and select the project in it
                ProjectExplorer view = (ProjectExplorer) PlatformUI.getWorkbench()
                                                                   .getActiveWorkbenchWindow()
                                                                   .getActivePage()
                                                                   .showView(IPageLayout.ID_PROJECT_EXPLORER);
                view.selectReveal(new StructuredSelection(project));
                // 3. select and reveal the project in the workbench window
                BasicNewProjectResourceWizard.selectAndReveal(project,
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow());
            }
        };
        Display.getDefault().syncExec(r);
        r.checkException();
    }


    /**
     * Closes all the open views.
     *
     * @return the list of the closed views
     */
    @Override
    public List<String> closeAllViews() {
        // The ids are collected before anything is closed and returned unchanged, so the caller
        // can reopen the same views later, for example through showViews.
        List<String> openedViews = TestHelper.getInstance().getVisibleViews();
        for (String view : openedViews) {
            TestHelper.closeView(view);
        }
        return openedViews;
    }


    /**
     * Closes all open editors without saving them.
     */
    @Override
    public void closeAllEditors() {
        // closeAllEditors(false) discards unsaved changes without asking.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
    }


    /**
     * Sets the auto build in prefs.
     *
     */
    public static void setAutoBuild(boolean value) {
        // Writes the autobuild flag in the instance scope node of org.eclipse.core.resources.
        Platform.getPreferencesService()
                .getRootNode()
                .node("instance")
                .node("org.eclipse.core.resources")
                .putBoolean("description.autobuilding", value);
    }


    /**
     * Returns the auto build value from prefs.
     *
     */
    public static boolean getAutoBuild() {
        // Reads the same preference, with true as the default when it was never set.
        return Platform.getPreferencesService()
                       .getRootNode()
                       .node("instance")
                       .node("org.eclipse.core.resources")
                       .getBoolean("description.autobuilding", true);
    }


    /**
     * Disables all the decorators of Eclipse.
     */
    @Override
    public void disableDecorators() {
        // Reads every decorator definition from the extension registry through
        // DecoratorRegistryReader's non-public readRegistry method. Each definition is then
        // disabled by id in the workbench decorator manager, caches are cleared, and the
        // enablement change is applied. Any failure, including reflection errors, is wrapped in
        // RuntimeException.
        try {
            DecoratorManager decoratorManager = WorkbenchPlugin.getDefault()
                                                                                 .getDecoratorManager();
            DecoratorRegistryReader reader = new DecoratorRegistryReader();
            // get DecoratorDefinitions
            Method m = reader.getClass().getDeclaredMethod("readRegistry",
                    new Class[] { IExtensionRegistry.class });
            m.setAccessible(true);
            @SuppressWarnings("unchecked")
            Collection<?> definitions = (Collection<DecoratorDefinition>) m.invoke(reader,
                    Platform.getExtensionRegistry());

            // disable all decorators
            Iterator<?> i = definitions.iterator();
            while (i.hasNext()) {
                DecoratorDefinition decor = (DecoratorDefinition) i.next();
                decoratorManager.setEnabled(decor.getId(), false);
            }
            // update manager
            decoratorManager.clearCaches();
            decoratorManager.updateForEnablementChange();

        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * A null varargs array stays null on the way down, so no extra objections are added.
     */
    public static void waitForBuildDone(IProject project, BuildType buildType, boolean addProblemObjections,
            Objection... additionalTaskObjections) {
        waitForBuildDone(project, buildType, addProblemObjections,
                additionalTaskObjections == null ? null : Arrays.asList(additionalTaskObjections));
    }


    /**
     * Wait for the end of the build. If addProblemObjections is set, the
     * objections for problems are added depending on the natures of the
     * project:
     * <tt>LanguageKind.SLN.NATURE_ID</tt>
     * => PROBLEMS_SLN_SM, PROBLEMS_SLN_NC,
     * PROBLEMS_SLN_ST <br/>
     * <tt>LanguageKind.E.NATURE_ID</tt> =>
     * PROBLEMS_E_SM, PROBLEMS_E_NC,
     * PROBLEMS_E_ST<br/>
     * <tt>LanguageKind.VLOG.NATURE_ID</tt>
     * =>
     * PROBLEMS_SV_SM, PROBLEMS_SV_ST<br/>
     * <tt>LanguageKind.VHDL.NATURE_ID</tt>
     * =>
     * PROBLEMS_VHDL_SM, PROBLEMS_VHDL_ST
     *
     * @param project
     *            to wait for
     * @param buildtype
     *            kind of the build to be done. Is used to know which objections
     *            to listen for.
     * @param addProblemObjections
     *            whether to wait for the objections of the problems
     * @param additionalTaskObjections
     *            list of additional objections to wait for.
     */
    public static void waitForBuildDone(IProject project, BuildType buildType, boolean addProblemObjections,
            java.util.Collection<Objection> additionalTaskObjections) {
        // Passes no changed file, so for each language only the project's nature decides whether
        // problem objections are added.
        waitForBuildDone(project, null, buildType, addProblemObjections, additionalTaskObjections);
    }


    public static void waitForBuildDone(IProject project, IFile fileChanged, BuildType buildType, boolean addProblemObjections,
            java.util.Collection<Objection> additionalTaskObjections) {
        // Builds one list of objections and waits for it after the build or restore has started.
        // The list holds the done objection, per-language problem objections when requested,
        // PROBLEMS_BC for most build types, view objections for open and visible views, and then
        // the caller's extras. For example, an INCREMENTAL_NON_TOP_FILE_BUILD with problem
        // objections off and no views visible waits for BUILD and then for BUILD_DONE alone.
        List<Objection> list = new ArrayList<Objection>();
        // build has ben done
        list.add(BuildType.RESTORE == buildType ? Objection.RESTORE_DONE : Objection.BUILD_DONE);

        if (addProblemObjections) {
            // compilation error objections
            if (!(BuildType.PRECOMPILE_LOAD_FAIL == buildType)) {
                if (shouldAddLangProblemsObjections(project, LanguageKind.E, fileChanged, buildType)) {
                    list.add(Objection.PROBLEMS_E_NC);
                    list.add(Objection.PROBLEMS_E_SM);
                    list.add(Objection.PROBLEMS_E_ST);
                }
                if (shouldAddLangProblemsObjections(project, LanguageKind.SLN, fileChanged, buildType)) {
                    list.add(Objection.PROBLEMS_SLN_NC);
                    list.add(Objection.PROBLEMS_SLN_SM);
                    list.add(Objection.PROBLEMS_SLN_ST);
                }
                if (shouldAddLangProblemsObjections(project, LanguageKind.VLOG, fileChanged, buildType)) {
                    list.add(Objection.PROBLEMS_SV_SM);
                    list.add(Objection.PROBLEMS_SV_ST);
                    list.add(Objection.PROBLEMS_SV_SM);
                    list.add(Objection.PROBLEMS_SV_ST);
                    list.add(Objection.PROBLEMS_SV_SM);
                    list.add(Objection.PROBLEMS_SV_ST);
                }
                if (shouldAddLangProblemsObjections(project, LanguageKind.VHDL, fileChanged, buildType)) {
                    list.add(Objection.PROBLEMS_VHDL_SM);
                    list.add(Objection.PROBLEMS_VHDL_ST);
                    list.add(Objection.PROBLEMS_VHDL_SM);
                    list.add(Objection.PROBLEMS_VHDL_ST);
                    list.add(Objection.PROBLEMS_VHDL_SM);
                    list.add(Objection.PROBLEMS_VHDL_ST);
                }
            }
        }

        // behavioral check objections
        if (BuildType.INCREMENTAL_NON_TOP_FILE_BUILD != buildType
                && BuildType.RESTORE != buildType
                && !(BuildType.PRECOMPILE_LOAD_FAIL == buildType)) {
            list.add(Objection.PROBLEMS_BC);
        }

        // types view
        IViewPart view = PlatformUI.getWorkbench()
                                   .getActiveWorkbenchWindow()
                                   .getActivePage()
                                   .findView("ro.evvono.dvt.ui.views.TypesView");
        // TYPES is added only when the Types view is open and visible.
        if (view != null && ViewsUtils.isViewVisible(view)) {
            list.add(Objection.TYPES);
        }
        // compile order
        view = PlatformUI.getWorkbench()
                         .getActiveWorkbenchWindow()
                         .getActivePage()
                         .findView("ro.evvono.dvt.ui.views.CompileOrderView");
        // COMPILEORDER needs the view to be open and visible, and is also skipped after a
        // precompile load failure.
        if (view != null && ViewsUtils.isViewVisible(view) && !(BuildType.PRECOMPILE_LOAD_FAIL == buildType)) {
            list.add(Objection.COMPILEORDER);
        }
        // type hierarchy
        shouldWaitForTypeHierarchy(list);
        // additional wait for something else
        if (additionalTaskObjections != null) {
            list.addAll(additionalTaskObjections);
        }

        // wait for the build (or the restore) to start
        if (BuildType.RESTORE == buildType) {
            ObjectionManager.getInstance().waitFor(Objection.RESTORE_START);
        }
        else {
            ObjectionManager.getInstance().waitFor(Objection.BUILD);
        }
        ObjectionManager.getInstance().waitFor(list.toArray(new Objection[list.size()]));
    }


    /**
     * Returns the objections for problems matching the natures of the given
     * project.
     *
     * @throws CoreException
     */
    public static List<Objection> getProblemsObjections(IProject project) throws CoreException {
        // Returns the problem objections for each nature the project has, in the order E, SLN,
        // VLOG, VHDL. It does not look at the build type or at a changed file.
        List<Objection> list = new ArrayList<Objection>();
        if (project.hasNature(LanguageKind.E.NATURE_ID)) {
            list.add(Objection.PROBLEMS_E_NC);
            list.add(Objection.PROBLEMS_E_SM);
            list.add(Objection.PROBLEMS_E_ST);
        }
        if (project.hasNature(LanguageKind.SLN.NATURE_ID)) {
            list.add(Objection.PROBLEMS_SLN_NC);
            list.add(Objection.PROBLEMS_SLN_SM);
            list.add(Objection.PROBLEMS_SLN_ST);
        }
        if (project.hasNature(LanguageKind.VLOG.NATURE_ID)) {
            list.add(Objection.PROBLEMS_SV_SM);
            list.add(Objection.PROBLEMS_SV_ST);
        }
        if (project.hasNature(LanguageKind.VHDL.NATURE_ID)) {
            list.add(Objection.PROBLEMS_VHDL_SM);
            list.add(Objection.PROBLEMS_VHDL_ST);
        }
        return list;
    }


    /**
     * A failure while checking the nature is printed to err and treated as the nature being
     * absent. Without a build type or file, and for builds other than the two incremental kinds,
     * the nature alone decides. For incremental builds the saved file's editor id must also match:
     * VLOG and VHDL accept either of their two editor ids, so a saved VHDL file in a project with
     * both natures still adds the Verilog problem objections. Other kinds need their own editor
     * id.
     */
    private static boolean shouldAddLangProblemsObjections(IProject project, LanguageKind languageKind, IFile file,
            BuildType buildType) {
        boolean hasProjectTypeOfInterest = false;
        try {
            hasProjectTypeOfInterest = project.hasNature(languageKind.NATURE_ID);
        }
        catch (CoreException e1) {
            e1.printStackTrace(err);
        }
        if (buildType == null || file == null) {
            // no build type or no specific file: just consider the nature
            return hasProjectTypeOfInterest;
        }
        // check only if the file saved is of interest for this language kind.
        // if not, obviously there can be no such problem markers.
        if (BuildType.INCREMENTAL_BUILD == buildType || BuildType.INCREMENTAL_NON_TOP_FILE_BUILD == buildType) {
            String savedFileEditorId = DVTFileUtils.getInstance().getEditorIDForFile(file);
            switch (languageKind) {
            case SLN:
                return hasProjectTypeOfInterest && (languageKind.EDITOR_ID.equals(savedFileEditorId));
            case E:
                return hasProjectTypeOfInterest && (languageKind.EDITOR_ID.equals(savedFileEditorId));
            case VLOG:
            case VHDL:
                return hasProjectTypeOfInterest && (LanguageKind.VLOG.EDITOR_ID.equals(savedFileEditorId)
                        || LanguageKind.VHDL.EDITOR_ID.equals(savedFileEditorId));

            default:
                return hasProjectTypeOfInterest && languageKind.EDITOR_ID.equals(savedFileEditorId);
            }
        }
        else {
            // full build... just consider the nature
            return hasProjectTypeOfInterest;
        }
    }


    /**
     * Adds TYPE_HIERARCHY only when the Type Hierarchy view is open and visible and its htree data
     * holds a non-empty root list whose first root is not a BasicElementWrapper. If any of these
     * checks fails, the list is left unchanged.
     */
    public static void shouldWaitForTypeHierarchy(List<Objection> list) {

        // if the Type Hierarchy view is visible and has contents, then wait
        // for the hierarchy objection
        TypeHierarchyView hierarchyView = (TypeHierarchyView) PlatformUI.getWorkbench()
                                                                        .getActiveWorkbenchWindow()
                                                                        .getActivePage()
                                                                        .findView("ro.evvono.dvt.ui.views.TypeHierarchyView");
        if (hierarchyView == null) {
            return;
        }
        // found, check if it's visible
        if (!ViewsUtils.isViewVisible((IDVTView) hierarchyView)) {
            return;
        }
        // found and visible, check if it will actually perform some hierarchical search
        Tree hierTree = hierarchyView.getTree("htree");
        if (hierTree == null) {
            return;
        }
        // found the tree, check if it has any root
        Object rootContent = hierTree.getData();
        if (rootContent == null) {
            return;
        }
        // The tree's data is cast to an ArrayList of wrappers, so any other data type throws
        // ClassCastException here.
        ArrayList<IDVTElementWrapper> roots = (ArrayList<IDVTElementWrapper>) rootContent;
        // add the objection only if the first root is not a basic element wrapper
        if (roots.size() > 0
                && !(roots.get(0) instanceof BasicElementWrapper)) {
            list.add(Objection.TYPE_HIERARCHY);
        }
    }


    /*****************************************************************************************************************/
    /*****************************************************************************************************************/
    /**************************************** Dynamic Actions related stuff ****************************************/
    /*****************************************************************************************************************/
    /*****************************************************************************************************************/

    /**
     * Returns the toolbar manager
     *
     * @return
     */
    public static IToolBarManager dynamicShortcutsGetToolbarManager() {
        // Returns the toolbar manager registered under the dynamic actions id.
        return DVTUiUtils.getToolbarManager("ro.evvono.dvt.dynamicactions");
    }


    /**
     * Gets all the bindings of the application indexed by command ID
     *
     * @return
     */
    public static Map<String, String> dynamicShortcutsGetAllBindings() {
        // Maps each bound command id to the text of its trigger sequence. When a command has
        // several bindings, the one met last in the binding manager's array overwrites the earlier
        // ones.
        Map<String, String> bindingsMap = new HashMap<String, String>();

        BindingService bs = (BindingService) PlatformUI.getWorkbench().getService(IBindingService.class);
        BindingManager bm = bs.getBindingManager();

        Binding[] bindings = bm.getBindings();
        for (Binding b : bindings) {
            // Bindings without a parameterized command, or whose command is null, are skipped.
            if (b.getParameterizedCommand() != null && b.getParameterizedCommand().getCommand() != null) {
                bindingsMap.put(b.getParameterizedCommand().getCommand().getId(), b.getTriggerSequence().toString());
            }
        }

        return bindingsMap;
    }


    /**
     * Populates the dynamic actions toolbar
     */
    public static void dynamicShortcutsPopulateToolbar() {
        // Rebuilds the dynamic launch toolbar from the current launch configurations.
        DynamicLaunchConfigToolbar.INSTANCE.refresh();
    }


    /**
     * Return the launch manager
     *
     * @return
     */
    public static ILaunchManager dynamicShortcutsGetLaunchManager() {
        return DebugPlugin.getDefault().getLaunchManager();
    }


    /**
     * Creates a launch config based on the arguments given
     */
    public static ILaunchConfiguration dynamicShortcutsCreateLaunchConfig(String name,
            String shortcutIconLetter,
            String shortcutIconBGcolor,
            String shortcutIconPath,
            String shortcutToolbarOrder,
            String shortcutBinding,
            boolean createShortcutButton,
            boolean createKeyboardShortcut)
            throws CoreException {

        // Creates a generic DVT launch configuration with a null container, so it is stored
        // locally rather than in a workspace file. The shortcut attributes are set on the working
        // copy, and the configuration returned by doSave is returned.
        ILaunchManager lManager = dynamicShortcutsGetLaunchManager();
        ILaunchConfigurationType lConfigType = lManager.getLaunchConfigurationType("ro.evvono.dvt.launch.DVTGenericLaunchConfigurationType");

        // Generic launch configuration

        ILaunchConfigurationWorkingCopy launchConfig = lConfigType.newInstance(null, name);

        launchConfig.setAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_PATH", shortcutIconPath);
        launchConfig.setAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_BGCOLOR", shortcutIconBGcolor);
        launchConfig.setAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_LETTER", shortcutIconLetter);

        launchConfig.setAttribute("ro.evvono.dvt.launch.SHORTCUT_TOOLBAR_ORDER", shortcutToolbarOrder);
        launchConfig.setAttribute("ro.evvono.dvt.launch.SHORTCUT_BINDING", shortcutBinding);

        launchConfig.setAttribute("ro.evvono.dvt.launch.CREATE_SHORTCUT", createShortcutButton);
        launchConfig.setAttribute("ro.evvono.dvt.launch.CREATE_ACCELERATOR", createKeyboardShortcut);

        return launchConfig.doSave();
    }


    /**
     * Dispatches on the concrete view class because each view exposes its roots differently: some
     * through lazy tree test utilities, others through the tree with id default-tree. The checks
     * run in the order written, so the first matching type wins. The raw List casts are unchecked,
     * and views of unsupported types throw IllegalArgumentException.
     */
    public static List<IDVTElementWrapper> getViewRoot(IViewPart view) {
        if (view instanceof TypesView) {
            TypesView typesView = (TypesView) view;
            return typesView.getLazyTreeTestUtils().getTreeRoots();
        }
        if (view instanceof MacrosView) {
            MacrosView macrosView = (MacrosView) view;
            return (List) macrosView.getLazyTreeTestUtils().getTreeRootElement("default-tree");
        }
        if (view instanceof CoverageView) {
            CoverageView coverageView = (CoverageView) view;
            return (List) coverageView.getTreeRootElement("default-tree");
        }
        if (view instanceof XVMBrowserView) {
            XVMBrowserView xvmView = (XVMBrowserView) view;
            return (List) xvmView.getTreeRootElement("default-tree");
        }
        if (view instanceof ChecksView) {
            ChecksView checksView = (ChecksView) view;
            return (List) checksView.getTreeRootElement("default-tree");
        }
        if (view instanceof LayersView) {
            LayersView layersView = (LayersView) view;
            return (List) layersView.getTreeRootElement("default-tree");
        }
        if (view instanceof VerificationHierarchyView) {
            VerificationHierarchyView vhView = (VerificationHierarchyView) view;
            return (List) vhView.getLazyTreeTestUtils().getTreeElementsForRoot(null);
        }
        if (view instanceof TypeHierarchyView) {
            TypeHierarchyView thView = (TypeHierarchyView) view;
            return (List) thView.getTreeRootElement("default-tree");
        }
        if (view instanceof CallHierarchyView) {
            CallHierarchyView chView = (CallHierarchyView) view;
            return (List) chView.getTreeRootElement("default-tree");
        }
        if (view instanceof TypesMembersView) {
            TypesMembersView typesMembersView = (TypesMembersView) view;
            return (List) typesMembersView.getTreeRootElement("default-tree");
        }
        if (view instanceof CompileOrderView) {
            CompileOrderView compileOrderView = (CompileOrderView) view;
            // Compile Order content arrives as TreePath objects. Their elements are cast to
            // wrappers, which throws ClassCastException for any element that is not one.
            return compileOrderView.getLazyTreeTestUtils()
                                   .getViewContent()
                                   .stream()
                                   .map(TreePath::getElement)
                                   .map(IDVTElementWrapper.class::cast)
                                   .collect(Collectors.toList());
        }
        if (view instanceof LazyDesignHierarchyView) {
            LazyDesignHierarchyView lazyDesignHierarchyView = (LazyDesignHierarchyView) view;
            // Design hierarchy content is wrapped in new DVTTreeElementWrapper objects on every
            // call, so the returned wrappers are not the objects the view holds. TreePath elements
            // are also stored as the TREE_PATH attribute.
            return lazyDesignHierarchyView.getLazyTreeTestUtils()
                                   .getViewContent()
                                   .stream()
                                   .map(rfElement -> new DVTTreeElementWrapper(rfElement))
                                   .peek(wrapped -> {
                                       if (wrapped.getRfElement() instanceof TreePath) {
                                           wrapped.setAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH, (TreePath) wrapped.getRfElement());
                                       }
                                   })
                                   .collect(Collectors.toList());
        }

        throw new IllegalArgumentException(
                "TestHelper.getViewRoot(IViewPart view) does not support " + view + "!\n");
    }

	/**
	 * Selects the element without emulating a user selection.
	 */
	public static void selectElement(IViewPart view, IDVTElementWrapper wrapper) {
		selectElement(view, wrapper, false);
	}

	/**
	 * Filtered views get the wrapper's SWT item selected in default-tree. Lazy views are not given
	 * the wrapper itself: the wrapper's label text is computed and the first node with that text
	 * is selected, so wrappers with duplicate labels resolve to the first one. Other view types
	 * are ignored, and any exception is wrapped in RuntimeException.
	 */
	public static void selectElement(IViewPart view, IDVTElementWrapper wrapper, boolean emulateUserSelection) {
		try {
			if (view instanceof AbstractFilteredView) {
				((AbstractFilteredView) view).testHelpSelectViewItem((TreeItem) wrapper.getItem(), "default-tree", emulateUserSelection);
			} else if (view instanceof DVTLazyView) {
				ILazyTreeTestUtils lazyTreeTestUtils = ((DVTLazyView) view).getLazyTreeTestUtils();
				// The label comes from the view's own label provider, so the search text is what
				// the view displays for the wrapper.
				String text = ((DVTBaseLabelProvider) ((IDVTLazyView) view).getLabelProvider()).getText(wrapper);
				if (view instanceof LazyDesignHierarchyView) {
					Object element = wrapper.getRfElement();
					// For design hierarchy elements held as a TreePath, the last segment is used
					// as the search text in place of the label.
					if (element instanceof TreePath) {
						TreePath treePath = (TreePath) element;
						text = treePath.getLastSegment();
					}
				}
				lazyTreeTestUtils.selectInLazyTree(text, 0);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Returns the members view top level elements or null if no types view
	 * contributor is available for the given node.
	 * 
	 * @param node
	 *            Element to show members for.
	 * @return The top level elements, or null.
	 */
	public static List<IDVTElementWrapper> getMembersViewElements(IDVTElementWrapper node) {
		// Finds the types-view contributor registered for the node and returns the elements of its
		// members input, computed with a null second argument.
		ITypesViewContributor viewCon = DVTViewContributors.getInstance().getViewContributor(node, ITypesViewContributor.class);
		if (viewCon == null) {
			return null;
		}
		return viewCon.getMembersInput(node, null).getElements();
	}

	
	/**
	 * Testing helper for the "go to" action in the members view. Mimics the
	 * action as if the user chose to go the selected element, if possible.
	 * 
	 * @param element
	 *            Selected element in the members view.
	 * @param node
	 *            Element to get the members for.
	 * @return True if the operation was successful.
	 */
	public static boolean goToSelectionFromMembersView(Object element, IDVTElementWrapper node) {
		// A non-wrapper element returns false. Otherwise the element is selected through the
		// contributor, the Types view is shown, and the contributor navigates using that view's
		// project. The value returned is the selection result alone, whatever the navigation does.
		if (!(element instanceof IDVTElementWrapper)) {
			return false;
		}
		
		ITypesViewContributor viewCon = DVTViewContributors.getInstance().getViewContributor(node, ITypesViewContributor.class);
		
		ViewPart view = (TypesView) TestHelper.getInstance().getView("ro.evvono.dvt.ui.views.TypesView");
		boolean result = ViewsUtils.selectElement(viewCon, null, Arrays.asList((IDVTElementWrapper) element), null);
		
		if (view instanceof TypesView) {
			viewCon.gotoSelectedMember(((TypesView) view).getProject(), (IDVTElementWrapper) element);
		} else if (view instanceof AbstractFilteredView) {
			viewCon.gotoSelectedMember(((AbstractFilteredView) view).getProject(), (IDVTElementWrapper) element);
		}
		return result;
	}

	
	/**
	 * Testing method helping to execute gotoSelectedElement
	 * 
	 * @param view
	 *            of the tree
	 */
	@Override
	public void goToSelectedElement(ViewPart view) {
		// A null view does nothing. Only filtered views and lazy views are handled, both on the
		// tree with id default-tree.
		if (view == null) {
			return;
		}
		if (view instanceof AbstractFilteredView) {
			((AbstractFilteredView) view).gotoSelectedElement("default-tree");
		} else if (view instanceof DVTLazyView) {
			((DVTLazyView) view).gotoSelectedElement("default-tree");
		}
	}

	
	/**
	 * Navigates on the tree with id default-tree; a null view does nothing.
	 */
	public static void goToSelectedElement(DVTLazyView view) {
		if (view == null) {
			return;
		}
		view.gotoSelectedElement("default-tree");
	}

	
	/**
	 * Selection must come first, because navigation acts on whatever is selected in default-tree.
	 */
	public static void selectAndGoToElement(ViewPart view, IDVTElementWrapper wrapper) {
		selectElement(view, wrapper);
		TestHelper.getInstance().goToSelectedElement(view);
	}

	
	/**
	 * Returns the selected item from a view type
	 * 
	 * @param view
	 *            view type
	 * @return item from the view's tree
	 * @throws Exception
	 */
	public static IDVTElementWrapper getSelectedElementFromView(final String view) throws Exception {
		
		// Types and Macros are lazy views and are read through their structured selection, giving
		// null when it is empty or its first element is not a wrapper. Any other id is shown and
		// cast to AbstractFilteredView, which throws for views of another kind. Only the first
		// selected element is returned.
		IDVTElementWrapper selWrapper = null;
		if (view.equals("ro.evvono.dvt.ui.views.TypesView") || view.equals("ro.evvono.dvt.ui.views.MacrosView")) {
			final DVTLazyView lazyview = (DVTLazyView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(view);
			StructuredSelection sel = (StructuredSelection) lazyview.getSelection();
			if (sel == null || sel.size() == 0 || sel.getFirstElement() == null)
				return null;
			if (!(sel.getFirstElement() instanceof IDVTElementWrapper))
				return null;
			selWrapper = (IDVTElementWrapper) sel.getFirstElement();
		} else {
			final AbstractFilteredView afview = (AbstractFilteredView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView(view);
			selWrapper = afview.getSelectedWrapper("default-tree");
		}
		return selWrapper;
	}

	
	/**
	 * Simulates the command activation
	 * 
	 * @param id
	 *            command ID
	 */
	public static void executeCommand(String id) {
		// Runs the command through the workbench handler service without a trigger event. Failures
		// such as a missing handler or a disabled command are wrapped in RuntimeException.
		try {
			IHandlerService handlerService = org.eclipse.ui.PlatformUI.getWorkbench().getService(IHandlerService.class);
			handlerService.executeCommand(id, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Simulates the context menu commands activation for given views
	 * 
	 * @param id
	 *            command ID
	 * @param view
	 *            view ID
	 * @return always true
	 * @throws Exception
	 */
	public static boolean executeContextMenuCommand(String id, String view) throws Exception {
		
		// Executes the command with executeWithChecks and then waits for the objection that
		// matches the command id: LAYERS, TYPE_HIERARCHY or DESIGN_HIERARCHY. Other commands
		// return without waiting. The method returns true whenever it returns; failures surface as
		// exceptions.
		IServiceLocator serviceLocator = PlatformUI.getWorkbench();
		ICommandService commandService = serviceLocator.getService(ICommandService.class);
		Command refAction = commandService.getCommand(id);
		IDVTElementWrapper selWrapper = getSelectedElementFromView(view);
		// The view's selected wrapper, possibly null, is the event trigger, and the current
		// evaluation state is the application context. The empty map means the command receives no
		// parameters.
		refAction.executeWithChecks(new ExecutionEvent(refAction, Collections.EMPTY_MAP, selWrapper,
				serviceLocator.getService(IEvaluationService.class).getCurrentState()));
		if (id.equals("ro.evvono.dvt.ui.views.commands.ShowLayers")) {
			ObjectionManager.getInstance().waitFor(Objection.LAYERS);
		} else if (id.equals("ro.evvono.dvt.ui.views.commands.ShowTypeHierarchy")) {
			ObjectionManager.getInstance().waitFor(Objection.TYPE_HIERARCHY);
		} else if (id.equals("ro.evvono.dvt.ui.views.commands.ShowDesignHierarchy")) {
			ObjectionManager.getInstance().waitFor(Objection.DESIGN_HIERARCHY);
		}
		
		return true;
	}

		
	/**
	 * Reads the private fMenuManager field of AbstractFilteredView by reflection and returns its
	 * current items. The view is shown first, which creates it if needed.
	 */
	public static IContributionItem[] getContextMenuContributors(String viewType) throws Exception{
		final AbstractFilteredView afview = (AbstractFilteredView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(viewType);
		Field f = AbstractFilteredView.class.getDeclaredField("fMenuManager");
		f.setAccessible(true);
		MenuManager menu = (MenuManager) f.get(afview);
		
		return menu.getItems();
	}

	
	public static void waitForSearchViewUpdate() {
		// Maximizes the Search view while TestSyncHelper waits on jobs, passing a filter that is
		// false only for the search page's update job. The tree is then fully expanded and the
		// view restored to its normal state.
		SearchView view = (SearchView) NewSearchUI.getSearchResultView();
		// The part reference is what setPartState needs to change the Search view's state on the
		// page.
		IWorkbenchPartReference ref = DVTUiUtils.getActivePage().getReference(view);
		TestSyncHelper.INSTANCE.runAndWaitForJobs(
				EclipseJobsSyncer.build("WAIT_FOR_SEARCH_VIEW_UPDATE").withJobsFilter(j -> !j.getName().equals(SearchMessages.AbstractTextSearchViewPage_update_job_name)).toSyncer(),
				() -> DVTUiUtils.getActivePage().setPartState(ref, IWorkbenchPage.STATE_MAXIMIZED));
		
		((TreeViewer) ((BaseFileSearchPage) view.getActivePage()).getViewer()).expandAll();
		DVTUiUtils.getActivePage().setPartState(ref, IWorkbenchPage.STATE_RESTORED);
	}

	
	/**
	 * Activates the trace connections view for the given operation at the
	 * given editor position and waits for its results.
	 * 
	 * @param line
	 * @param column
	 * @param operation
	 * @throws Exception
	 */
	public static void doTraceConnectionsInEditorAction(int line, int column, TCOperation operation) throws Exception {
		// Moves the cursor to the tab-expanded position and pauses with delay(300) before the
		// trace command runs, then waits for TRACE_VIEW. On any failure fSearchResult is reset to
		// null before the error is rethrown wrapped in RuntimeException.
		try {
			DVTEditor textEditor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			int offset = TestHelper.getInstance().computeOffset(textEditor, line, column);
			textEditor.setCursor(offset);
			delay(300);
			doTraceConnectionsInEditorAction(textEditor, offset, operation);
			ObjectionManager.getInstance().waitFor(Objection.TRACE_VIEW);		
		} catch (Exception e) {
			fSearchResult = null;
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Activates the trace connections view
	 * @param textEditor where to trace
	 * @param offset offset where to trace
	 * @param operation the operation type to trace
	 * @throws Exception
	 */
	private static void doTraceConnectionsInEditorAction(DVTEditor textEditor, int offset, TCOperation operation) throws Exception {
		
		// Executes the command registered for the operation with the editor as the trigger. When
		// no command is returned, the method does nothing.
		IServiceLocator serviceLocator = PlatformUI.getWorkbench();
		ICommandService commandService = serviceLocator.getService(ICommandService.class);
		Command refAction = commandService.getCommand(ITCPropertyConstants.getCommandID(operation));
		if (refAction == null) {
			return;
		}
		ExecutionEvent  event =new ExecutionEvent(refAction, Collections.EMPTY_MAP, textEditor,
				serviceLocator.getService(IEvaluationService.class).getCurrentState());
		refAction.executeWithChecks(event);

	}

	
	/**
	 * Helper to set a filterText in the TypesView
	 */
	public static void filterTypesView(final String filterText) {
		
		// Sets the filter text and then blocks on the view's objection. Each filter helper below
		// follows the same pattern with its own view's objection.
		final Text typesFilter = getTypesFilter();
		typesFilter.setText(filterText);
		
		ObjectionManager.getInstance().waitFor(Objection.TYPES);
	}

	
	/**
	 * Helper to set a filterText in the Compile Order View
	 */
	public static void filterCompileOrderView(final String filterText) {
		
		final Text covFilter = getCompileOrderFilter();
		covFilter.setText(filterText);
		
		ObjectionManager.getInstance().waitFor(Objection.COMPILEORDER);
	}

	
	/**
	 * Helper to set a filterText in the Macros View
	 */
	public static void filterMacrosView(final String filterText) {
		
		final Text macrosFilter = getMacrosFilter();
		macrosFilter.setText(filterText);
		
		ObjectionManager.getInstance().waitFor(Objection.MACROS);
	}

	
	/**
	 * Helper to set a filterText in the Coverage View
	 */
	public static void filterCoverageView(final String filterText) {
		
		final Text coverageFilter = getCoverageFilter();
		coverageFilter.setText(filterText);
		
		ObjectionManager.getInstance().waitFor(Objection.COVERAGE);
	}

	
	/**
	 * Helper to set a filterText in the Checks View
	 */
	public static void filterChecksView(final String filterText) {
		
		final Text checksFilter = getChecksFilter();
		checksFilter.setText(filterText);
		
		ObjectionManager.getInstance().waitFor(Objection.CHECKS);
	}

	
	/**
	 * Helper to set a filterText in the XVM component browser
	 */
	public static void filterUVMBrowserView(final String filterText) {
		
		final Text uvmCompFilter = getUVMBrowserViewComponentsFilter();
		uvmCompFilter.setText(filterText);
		
		ObjectionManager.getInstance().waitFor(Objection.UVM_BROWSER);
	}

	
	/**
	 * Helper to set a filterText in the TypeHierarchy view
	 */
	public static void filterTypeHierarchyView(final String filterText) {
		
		final Text thvFilter = getTypeHierarchyFilter();
		thvFilter.setText(filterText);
		
		ObjectionManager.getInstance().waitFor(Objection.TYPE_HIERARCHY);
	}

	
	@Override
	public void computeTypeHierarchy(int line, int column) {
		// The cursor is placed by raw column, without tab expansion, before the handler runs on
		// the element at the cursor.
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		int offset = TestHelper.getInstance().computeOffsetUncheckedColumn(editor, line, column);
		editor.setCursor(offset);
		computeTypeHierarchy(editor);
	}

	
	/**
	 * Opens the type hierarchy for the element at the current cursor and waits
	 * for it to be computed.
	 * 
	 * @param editor
	 */
	public static void computeTypeHierarchy(DVTEditor editor) {
		// THViewHandler runs with a null event and the call blocks on TYPE_HIERARCHY. Any
		// exception is wrapped in RuntimeException.
		try {
			new THViewHandler().execute(null);
			ObjectionManager.getInstance().waitFor(Objection.TYPE_HIERARCHY);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	
	public static Object getTypeHierarchyRoot() {
		return getTypeHierarchyRoot("htree");
	}

	
	public static Object getTypeHierarchyMembersRoot() {
		return getTypeHierarchyRoot("mtree");
	}

	
	public static Object getTypeHierarchyMembersRootbyType() {
		return null;
	}

	
	/**
	 * The Type Hierarchy view has two trees: htree for types and mtree for members.
	 */
	private static Object getTypeHierarchyRoot(String id) {
		TypeHierarchyView hierarchyView = ((TypeHierarchyView) TestHelper.getInstance().getView("ro.evvono.dvt.ui.views.TypeHierarchyView"));
		return hierarchyView.getTreeRootElement(id);
	}

	
	/**
	 * Selects the first type with the given name in the type hierarchy tree.
	 * 
	 * @param name
	 */
	public static void selectTypeByName(String name) {
		// Searches the htree items and selects the first item whose text equals name. The
		// recursive helper stops by throwing a RuntimeException, which this method catches and
		// discards together with PartInitException, so a successful selection and no match both
		// return normally.
		IWorkbenchPage activePage;
		try {
			activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			TypeHierarchyView hierarchyView = ((TypeHierarchyView) activePage.showView("ro.evvono.dvt.ui.views.TypeHierarchyView"));
			Object root = hierarchyView.getTree("htree").getItems();
			if (root instanceof TreeItem[]) {
				selectTypeByName(hierarchyView, name, (TreeItem[]) root);
			}
		} catch (PartInitException | RuntimeException e) {}
	}

	
	/**
	 * Searches the tree recursively; throws a RuntimeException once a match is
	 * selected, to stop the search.
	 * 
	 * @param hierarchyView
	 * @param name
	 * @param root
	 */
	private static void selectTypeByName(TypeHierarchyView hierarchyView, String name, TreeItem[] root) {
		// Pre-order: an item is tested before its children, and siblings are taken in tree order,
		// so the first match in display order wins. Only items that already exist in the SWT tree
		// are searched.
		for (TreeItem item : root) {
			if (name.equals(item.getText())) {
				hierarchyView.testHelpSelectViewItem(item, "htree");
				throw new RuntimeException();
			} else {
				selectTypeByName(hierarchyView, name, item.getItems());
			}
		}
	}

	
	public static Text getTypeHierarchyFilter() {
		TypeHierarchyView hierarchyView = ((TypeHierarchyView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.TypeHierarchyView", true));
		return hierarchyView.getTextFilter("hfilter");
	}

	
	public static Object getUVMBrowserComponentsRoot() {
		XVMBrowserView uvmBrowserView = ((XVMBrowserView) TestHelper.getInstance().getView("ro.evvono.dvt.ui.views.UVMComponentsHierarchyView"));
		// The UVM browser has two trees, ctree for components and mtree for members, and cfilter
		// is the component filter.
		return uvmBrowserView.getTreeRootElement("ctree");
	}

	
	public static Text getUVMBrowserViewComponentsFilter() {
		XVMBrowserView uvmBrowserView = ((XVMBrowserView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.UVMComponentsHierarchyView", true));
		return uvmBrowserView.getTextFilter("cfilter");
	}

	
	public static Object getUVMBrowserMembersRoot() {
		XVMBrowserView uvmBrowserView = ((XVMBrowserView) TestHelper.getInstance().getView("ro.evvono.dvt.ui.views.UVMComponentsHierarchyView"));
		return uvmBrowserView.getTreeRootElement("mtree");
	}

	
	public static Object getChecksRoot() {
		ChecksView checksView = ((ChecksView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.ChecksView", true));
		return checksView.getTreeRootElement("default-tree");
	}

	
	public static Text getChecksFilter() {
		ChecksView checksView = ((ChecksView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.ChecksView", true));
		return checksView.getTextFilter("default-filter");
	}

	
	public static Object getCoverageRoot() {
		CoverageView checksView = ((CoverageView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.CoverageView", true));
		return checksView.getTreeRootElement("default-tree");
	}

	
	
	public static Text getCoverageFilter() {
		CoverageView checksView = ((CoverageView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.CoverageView", true));
		return checksView.getTextFilter("default-filter");
	}

	
	public static void computeLayers(int line, int column) {
		// Raw column placement, without tab expansion, followed by the layers computation at the
		// cursor.
		DVTEditor editor = (DVTEditor) getActiveEditor();
		int offset = TestHelper.getInstance().computeOffsetUncheckedColumn(editor, line, column);
		editor.setCursor(offset);
		computeLayers(editor);
	}

	
	public static void computeInspectViewByCursor(int line, int column) {
		// Takes a one-based line and column and moves the selection by raw column. INSPECT is
		// awaited even when the active editor is not a DVTEditor and nothing was moved.
		IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		DVTEditor dvtEditor;
		if ((activeEditor instanceof DVTEditor) && ((dvtEditor = (DVTEditor) activeEditor) == (DVTEditor) activeEditor)) {
			int offset = TestHelper.getInstance().computeOffsetUncheckedColumn(dvtEditor, (line - 1), (column - 1));
			dvtEditor.testGetSourceViewer().setSelectedRange(offset, 0);
		}
		ObjectionManager.getInstance().waitFor(Objection.INSPECT);
	}

	
	@Override
	public void computeCallHierarchy(int line, int column) {
		// Same raw-column placement, then the call hierarchy is computed at the cursor.
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		int offset = TestHelper.getInstance().computeOffsetUncheckedColumn(editor, line, column);
		editor.setCursor(offset);
		computeCallHierarchy(editor);
	}

	
	public static void computeCallHierarchy(DVTEditor editor) {
		try {
			// CallHierarchyViewHandler runs with a null event and the call blocks on
			// CALL_HIERARCHY.
			new CallHierarchyViewHandler().execute(null);
			ObjectionManager.getInstance().waitFor(Objection.CALL_HIERARCHY);
		} catch(ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Opens the layers view for the element at the current cursor and waits
	 * for it to be computed.
	 * 
	 * @param editor
	 */
	public static void computeLayers(DVTEditor editor) {
		try {
			// LayersViewHandler runs with a null event and the call blocks on LAYERS.
			new LayersViewHandler().execute(null);
			ObjectionManager.getInstance().waitFor(Objection.LAYERS);
		} catch(ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

	
	public static Object getLayersRoot() {
		LayersView layersView = ((LayersView) TestHelper.getInstance().getView("ro.evvono.dvt.ui.views.LayersView"));
		return layersView.getTreeRootElement("default-tree");
	}

	
	public static String getLayersText(DVTBaseLabelProvider labelProvider, Object wrapper, int columnIdx) {
		return labelProvider.getColumnText(wrapper, columnIdx);
	}

	
	public static String getTypeHierarchyText(DVTBaseLabelProvider labelProvider, Object wrapper) {
		return labelProvider.getText(wrapper);
	}

	
	public static Image getTypeHierarchyImage(DVTBaseLabelProvider labelProvider, Object wrapper) {
		return labelProvider.getImage(wrapper);
	}

	
	/**
	 * Returns null for a non-wrapper or a childless wrapper, otherwise a copy of the children.
	 */
	public static Object[] getTypeHierarchyChildren(Object wrapper) {
		if (!(wrapper instanceof IDVTElementWrapper)) {
			return null;
		}
		IDVTElementWrapper elem = (IDVTElementWrapper) wrapper;
		if (!elem.hasChildren()) {
			return null;
		}
		return elem.getChildren().toArray();
	}

	
	public static void computeLazyDesignHierarchy() {
		// getView shows the view, which starts its computation, and the call then blocks on
		// DESIGN_HIERARCHY.
		TestHelper.getInstance().getView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
		ObjectionManager.getInstance().waitFor(Objection.DESIGN_HIERARCHY);
	}


	@Override
	public void computeDesignHierarchy(int line, int column) throws ExecutionException, IOException {
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		editor.setCursor(computeOffset(editor, line, column));
		computeDesignHierarchyAtCursor();
		// Only the presence of the environment variable matters; its value is not read.
		String dh_tests_elab = System.getenv("DVT_DH_TESTS_IN_ELAB_MODE");
		if (dh_tests_elab == null) {
			delay(1 * 1000);
		} else {
			IDVTElementWrapper dhRoot = DHViewUtils.getDHRoot();
			if (dhRoot == null) {
				delay(1 * 1000);
				return;
			}

			Object rfElement = dhRoot.getRfElement();
			if (!(rfElement instanceof IRfNamedElement)) {
				delay(1 * 1000);
				return;
			}

			if (rfElement instanceof IRfBlockElement) {
				// A VHDL architecture is replaced by its entity, so the -top line names the
				// entity.
				if (DesignUtils.getDesignKind(rfElement) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
					rfElement = ((IRfBlockElement) rfElement).getEntity();
				}
			}

			IProject project = editor.getProject();
			String activeBuildConfigName = BuildConfigManager.getActiveBuildConfigName(project);
			// The file name comes from the active configuration's name; a configuration named
			// default gives .dvt/default.build.tops.
			File topsFile = new File(project.getLocationURI().getPath(), ".dvt/" + activeBuildConfigName + ".build.tops");
			if (!topsFile.exists()) {
				topsFile.createNewFile();
			}
			String toInsert = "-top " + ((IRfNamedElement) rfElement).getName() + "\n";

			// The whole file is read, and the append flag true keeps the existing lines when the
			// new one is written.
			if (!FileUtils.readFileToString(topsFile).contains(toInsert)) {
				FileUtils.writeStringToFile(topsFile, toInsert, true);
			}
			delay(1 * 1000);
		}
	}


	/**
	 * After the handler runs and DESIGN_HIERARCHY clears, the code still polls for at most 60
	 * seconds, every 100 ms, until a root exists that is not a BasicElementWrapper.
	 */
	public static void computeDesignHierarchyAtCursor() throws ExecutionException {
		final DHViewHandler dhViewHandler = new DHViewHandler();
		dhViewHandler.execute(null);
		ObjectionManager.getInstance().waitFor(Objection.DESIGN_HIERARCHY);

		SYNCER.adaptiveDelay(60 * 1000, 100, () -> {
			return DHViewUtils.getDHRoot() != null && !(DHViewUtils.getDHRoot() instanceof BasicElementWrapper);
		});
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.test.TestHelperCommon#computeVerificationHierarchy(int, int)
	 */
	@Override
	public void computeVerificationHierarchy(int line, int column) throws ExecutionException {
		// The cursor is placed with tab expansion, then VHViewHandler runs and the call blocks on
		// VERIFICATION_HIERARCHY.
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor();
		editor.setCursor(computeOffset(editor, line, column));

		new VHViewHandler().execute(null);
		ObjectionManager.getInstance().waitFor(Objection.VERIFICATION_HIERARCHY);
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.test.TestHelperCommon#computeHidHolderView()
	 */
	@Override
	public void computeHidHolderView() {
		// Shows the HID Holder view and blocks on HIDHOLDER. A PartInitException is logged and
		// then rethrown wrapped.
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("ro.evvono.dvt.tests.ui.views.HidHolderView");
			ObjectionManager.getInstance().waitFor(Objection.HIDHOLDER);
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}
	}


	/**
	 * Create an HID Holder view and set its content without showing the view.
	 *
	 * @param project
	 * @param showHids
	 * @param showPredefined
	 */
	public static HidHolderView computeNonGuiHidHolderView(IProject project, boolean showHids, boolean showPredefined) {
		// The view object is built directly and never added to a workbench page, so only its
		// collection logic runs.
		final HidHolderView hhView = new HidHolderView();
		hhView.testCollectHidHoldersForProject(project, showHids, showPredefined);
		return hhView;
	}


	@Override
	public void setShowHidHoldersOperatorsAndPredefined(boolean showHidHolders, boolean showOperators,
			boolean showPredefined) {
		// The three switches are set in order on the shown view; no objection is awaited here.
		try {
			final HidHolderView hhView = (HidHolderView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView("ro.evvono.dvt.tests.ui.views.HidHolderView");
			hhView.testSetShowHids(showHidHolders);
			hhView.testSetShowOperators(showOperators);
			hhView.testSetShowPredefined(showPredefined);
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}
	}


	/**
	 * Get all existing HID holders.
	 *
	 * @return the roots of the HID Holder view.
	 */
	public static List<IDVTElementWrapper> getHidHolderRoot() {
		try {
			final HidHolderView hhView = (HidHolderView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView("ro.evvono.dvt.tests.ui.views.HidHolderView");
			// The roots are returned through an unchecked raw List cast.
			return (List) hhView.getRoots();
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}
	}


	/**
	 * Obtain the total HIDs from an HID hierarchy.
	 *
	 * @return the total HIDs in all HID hierarchies.
	 */
	public static int getHidHolderTotal() {
		try {
			final HidHolderView hhView = (HidHolderView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView("ro.evvono.dvt.tests.ui.views.HidHolderView");
			return hhView.testGetHidObjectsInHierarchyCount();
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}
	}


	public static int getHidHolderNrUniqueOperators() {
		try {
			final HidHolderView hhView = (HidHolderView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView("ro.evvono.dvt.tests.ui.views.HidHolderView");
			return hhView.testGetUniqueOperatorsCount();
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}

	}


	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.test.TestHelperCommon#getDesignHierarchyRoot()
	 */
	@Override
	public Object getDesignHierarchyRoot() {
		try {
			// Shows the Lazy Design Hierarchy view and returns its first visible element.
			final LazyDesignHierarchyView designHierarchyView = (LazyDesignHierarchyView) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().showView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
			return designHierarchyView.getFirstVisibleElement();

		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}
	}


	/**
	 * Run the Design Hierarchy View 'Show Ports View' action twice, if the action is available.
	 */

	public static void showDesignHierarchyPortsView() {
		Action showPortsViewAction = null;
		final LazyDesignHierarchyView lazyDesignHierarchyView = (LazyDesignHierarchyView) getInstance()
				.getView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
		// The action comes from the lazy tree test utilities. When it is null, nothing runs.
		showPortsViewAction = lazyDesignHierarchyView.getLazyTreeTestUtils().testGetShowPortsViewAction();

		if (showPortsViewAction != null) {
			showPortsViewAction.run();
			showPortsViewAction.run();
		}

	}


	public static Object getVerificationHierarchyRoot() {
		try {
			final VerificationHierarchyView verHierView = (VerificationHierarchyView) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.showView("ro.evvono.dvt.ui.views.VerificationHierarchyView");
			// Shows the Verification Hierarchy view and returns its root. A PartInitException is
			// logged and rethrown wrapped.
			return verHierView.getRoot();
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}
	}


	public static TreeItem[] getVerificationHierarchyTreeItems() {
		try {
			final VerificationHierarchyView verHierView = (VerificationHierarchyView) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.showView("ro.evvono.dvt.ui.views.VerificationHierarchyView");
			return verHierView.getTreeItems();
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}
	}


	public static String getInstanceTreeText(IDHLabelProvider provider, Object wrapper) {
		return provider.getText(wrapper);
	}


	public static Image getInstanceTreeImage(IDHLabelProvider provider, Object wrapper) {
		return provider.getImage(wrapper);
	}


	public static Object[] getInstanceTreeChildren(IDHLabelProvider provider, Object wrapper) {
		if (!(wrapper instanceof IDVTElementWrapper)) {
			return null;
		}

		// The provider argument is not consulted; children come from the wrapper itself, and null
		// is returned when there are none.
		final IDVTElementWrapper wrapper2 = (IDVTElementWrapper) wrapper;
		if (wrapper2.hasChildren()) {
			return wrapper2.getChildren().toArray();
		}

		return null;
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.test.TestHelperCommon#enableGuiFilters(ro.evvono.dvt.test.Objection[])
	 */
	@Override
	public boolean enableGuiFilters(Objection... waitOn) {
		return setApplyGuiFiltersButtonValue(true, waitOn);
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.test.TestHelperCommon#disableGuiFilters(ro.evvono.dvt.test.Objection[])
	 */
	@Override
	public boolean disableGuiFilters(Objection... waitOn) {
		return setApplyGuiFiltersButtonValue(false, waitOn);
	}


	/**
	 * When filtering is already in the requested state, it returns at once without waiting.
	 * Otherwise the GUI filters command toggles it, the given objections are awaited, and the
	 * state read afterwards is returned. A false result from enableGuiFilters therefore means the
	 * toggle did not take effect.
	 */
	private static boolean setApplyGuiFiltersButtonValue(boolean value, Objection... waitOn) {
		if (GUIFiltersHandler.isFilteringEnabled() == value) {
			return value;
		}

		executeCommand("ro.evvono.dvt.actions.uvm.GUIFilters");

		ObjectionManager.getInstance().waitFor(waitOn);
		return GUIFiltersHandler.isFilteringEnabled();
	}


	/**
	 * Splits classNames on semicolons and calls the project's declared getClass(String, boolean)
	 * by reflection, with true, for each name, keeping the results in input order; a;b gives two
	 * lookups. getDeclaredMethod searches only the runtime class itself, not its superclasses.
	 */
	public static List<Object> getClassesFromProject(IRfSingleLangProject project, String classNames) throws Exception {
		final List<Object> clazzes = new ArrayList<Object>();

		final Method getClass = project.getClass().getDeclaredMethod("getClass", String.class, boolean.class);
		getClass.setAccessible(true);
		for (final String name : classNames.split(";")) {
			clazzes.add(getClass.invoke(project, name, true));
		}

		return clazzes;
	}


	/**
	 * Remove text from the selected editor starting at the position given by the line and col parameters and removing
	 * wanted number of characters
	 *
	 * @param editor
	 *            the editor where the text will be removed
	 * @param lineNo
	 *            line number where text will be removed
	 * @param colNo
	 *            column number where text will be removed
	 * @param length
	 *            number of columns to be removed
	 * @return the document content after the removal, or an empty string if the editor has no text viewer
	 */
	public static String removeText(final AbstractTextEditor editor, int lineNo, int colNo, int length)
			throws Exception {

		// Takes a one-based line and column and converts them with tab expansion through the
		// reflective computeOffset, so an unmatched position removes text from offset 0.
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		int realOffset = computeOffset(editor, document, lineNo - 1, colNo - 1, true);

		final Method getSourceViwerMethod = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
		getSourceViwerMethod.setAccessible(true);
		final Object sourceViewerObject = getSourceViwerMethod.invoke(editor);

		// Only a TextViewer exposes getTextWidget here; any other viewer returns the empty string
		// without removing anything.
		if (!(sourceViewerObject instanceof TextViewer)) {
			return "";
		}
		final TextViewer sourceViewer = (TextViewer) sourceViewerObject;

		final StyledText styledText = sourceViewer.getTextWidget();
		// Replacing with empty text removes length characters starting at the offset. The edit
		// goes through the widget rather than directly into the document, and the document text is
		// read afterwards.
		styledText.replaceTextRange(realOffset, length, "");

		return document.get();
	}


	/**
	 * Same removal on the active DVTEditor, with the one-based position converted through the
	 * tab-expanding computeOffset.
	 */
	public static String removeText(int lineNo, int colNo, int length) {
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor();
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());

		int realOffset = getInstance().computeOffset(editor, lineNo - 1, colNo - 1);

		StyledText styledText = editor.getStyledText();
		styledText.replaceTextRange(realOffset, length, "");

		return document.get();
	}


	/**
	 * Simulates user's command line insertions
	 *
	 * @param text
	 *            text to be inserted
	 * @param lineNo
	 *            line number where command line is located
	 * @param colNo
	 *            column number where command insertion starts
	 * @return the document content after the insertion
	 */
	@Override
	public String insertCommand(String text, int lineNo, int colNo, int length) {
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor();
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());

		int realOffset = computeOffset(editor, lineNo - 1, colNo - 1);

		StyledText styledText = editor.getStyledText();

		styledText.replaceTextRange(realOffset, length, text);
		return document.get();
	}


	/**
	 * Resolves the wrapper's model element to a named element and asks it for the image of
	 * fieldName. The instanceof checks run in order, so an element that matches an earlier type
	 * never reaches a later branch. Compile Order file instances and base elements take the image
	 * from the Compile Order or Types view label provider instead. A non-wrapper, or an element
	 * with no named element, gives null, and every failure is wrapped in RuntimeException.
	 */
	public static Image getImageByFieldName(String fieldName, Object with) {
		try {
			if (!(with instanceof IDVTElementWrapper)) {
				return null;
			}

			final Object element = ((IDVTElementWrapper) with).getRfElement();
			IRfNamedElement namedElem = null;
			if (element instanceof IRfNamedElement) {
				namedElem = (IRfNamedElement) element;
			} else if (element instanceof IRfDefElement) {
				namedElem = ((IRfDefElement) element).getNamedElement();
			} else if (element instanceof IDVTFileInstance) {
				final CompileOrderView view = (CompileOrderView) ViewsUtils
						.getViewById("ro.evvono.dvt.ui.views.CompileOrderView", false);
				return view.getLabelProvider().getImage(with);
			} else if (element instanceof TCNode) {
				namedElem = ((TCNode) element).namedElement;
			} else if (element instanceof IAdaptable) {
				final String className = element.getClass().getSimpleName();
				Method accessor = null;
				// For RfXvmComponent the accessor is looked up on the superclass, since
				// getDeclaredMethod does not search inherited methods.
				if ("RfXvmComponent".equals(className)) {
					accessor = element.getClass().getSuperclass().getDeclaredMethod("getNamedElement");
				} else {
					accessor = element.getClass().getDeclaredMethod("getNamedElement");
				}
				accessor.setAccessible(true);
				namedElem = (IRfNamedElement) accessor.invoke(element);
				final Image image = namedElem.testGetImage(fieldName);

				// Only these two simple class names are checked for arrays. The array overlay goes
				// in the bottom-right quadrant, and the composite image comes from the shared
				// image cache.
				if ("RfXvmPort".equals(className) || "RfXvmObjectInstance".equals(className)) {
					final Method isArray = element.getClass().getDeclaredMethod("isArray");
					isArray.setAccessible(true);
					final boolean isArrayBool = (boolean) isArray.invoke(element);
					if (isArrayBool) {
						return DVTImages.imageCache
								.getImage(new DecorationOverlayIcon(image, DVTImages.OVR_ARRAY, IDecoration.BOTTOM_RIGHT));
					} else {
						return image;
					}
				}

				return image;
			} else if (element instanceof IRfBaseElement) {
				final TypesView typesView = (TypesView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.TypesView", false);
				final DVTBaseLabelProvider tvlp = typesView.getLazyTreeTestUtils().getTreeLabelProvider();
				return tvlp.getImage(with);
			}

			return namedElem == null ? null : namedElem.testGetImage(fieldName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}


	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.test.TestHelperCommon#getImageDescriptors(org.eclipse.swt.graphics.Image)
	 */
	@Override
	public List<String> getImageDescriptors(Image image) {
		// When the DVT image cache knows descriptors for the image, each descriptor is mapped to
		// DVTImages field names. Otherwise an Eclipse image name is tried, and as a last resort
		// the image is encoded as PNG and returned as one Base64 string, so the returned list is
		// never empty.
		final List<ImageDescriptor> descriptors = DVTImages.imageCache.getImageDescriptors(image);

		if (descriptors.isEmpty()) {
			final String eclipseImageName = EclipseImageNameTestUtil.getEclipseImageName(image);
			if (eclipseImageName != null) {
				return List.of(eclipseImageName);
			}

			// Fallback for images unknown to both sources: the PNG bytes are returned as one
			// Base64 string, so such images are compared by their encoded pixels.
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final ImageLoader saver = new ImageLoader();
			saver.data = new ImageData[] { image.getImageData() };
			saver.compression = 3;
			saver.save(baos, SWT.IMAGE_PNG);

			final String base64 = new String(Base64.getEncoder().encode(baos.toByteArray()));

			return Arrays.asList(base64);
		} else {
			List<String> results = new ArrayList<>();
			for (ImageDescriptor descriptor : descriptors) {
				// getFieldNameByDescriptor is given all declared fields of DVTImages, so one
				// descriptor can yield several names, all collected in descriptor order.
				results.addAll(getFieldNameByDescriptor(DVTImages.class.getDeclaredFields(), descriptor));
			}
			return results;
		}
	}


	/**
	 * An empty target returns the first descriptor name. Otherwise the target is returned only
	 * when it is among the names. Failing that, overlay icons are unwrapped through their private
	 * base field and named recursively with the suffix _ARRAY, so an overlaid image whose base
	 * maps to X gives X_ARRAY. Cached descriptors without any overlay leave null, and an image
	 * with no cached descriptors gives IMAGE_WAS_NOT_LOADED.
	 */
	public static String getFieldNameByImage(Image image, String targetDescriptorName) throws Exception {
		final List<String> descriptorNames = getInstance().getImageDescriptors(image);
		String result = null;

		if ("".equals(targetDescriptorName) && !descriptorNames.isEmpty()) {
			return descriptorNames.get(0);
		}

		for (String descriptorName : descriptorNames) {
			if (targetDescriptorName.equals(descriptorName)) {
				result = descriptorName;
			}
		}
		if (result == null) {
			final List<ImageDescriptor> descriptors = DVTImages.imageCache.getImageDescriptors(image);
			if (!descriptors.isEmpty()) {
				for (ImageDescriptor imageDescriptor : descriptors) {
					if (imageDescriptor instanceof DecorationOverlayIcon) {
						Field base = imageDescriptor.getClass().getDeclaredField("base");
						base.setAccessible(true);
						Image baseImage = (Image) base.get(imageDescriptor);
						// The recursion passes an empty target, so it returns the first name found
						// for the base image. When several overlay descriptors are present, the
						// last one decides.
						result = getFieldNameByImage(baseImage, "") + "_ARRAY";
					}
				}
			} else {
				result = "IMAGE_WAS_NOT_LOADED";
			}
		}
		return result;
	}


	/**
	 * Retrieves the value of one of the UVM views preferences.
	 *
	 * @param preferenceName
	 *            - name of the preference uniquely identifying the preference.
	 * @return the preference's value, as stored in fHierarchyConstants.
	 */
	public static String getValueOfHierarchyPreference(String preferenceName) {
		// Returns null for a key that is not in fHierarchyConstants.
		return fHierarchyConstants.get(preferenceName);
	}


	/**
	 * Retrieve the Quick Hierarchy elements.
	 *
	 * @return a List of IDVTElementWrapper
	 */
	public static List<IDVTElementWrapper> getQuickTypeHierarchyData() {
		return fQuickHierarchyElements;
	}


	/**
	 * Disable the deprecated build configuration dialog for this session.
	 *
	 * @param value
	 *            if true, the show dialog process switch is disabled.
	 */
	@Override
	public void disableDeprecatedBuildConfigurationDialog(boolean value) {
		DeprecatedBuildConfigurationDialog.setDisableForThisSession(value);
	}


	/**
	 * Verify if there is an image in the DVT cache that equals the image given as argument.
	 *
	 * @param image
	 *            the image to look for among the cached composite images
	 * @return true if a cached composite image equals the given image
	 */
	public static boolean searchForCompositeImage(Image image) throws Exception {
		// Compares with Image.equals against each cached composite image and stops at the first
		// match.
		final List<Image> images = DVTImages.imageCache.getCompositeImages();
		for (final Image cachedImage : images) {
			if (image.equals(cachedImage)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Walks from the first root item. Items are popped from the front and children are appended at
	 * the back, so pending acts as a FIFO queue and items are visited breadth-first: root, then
	 * its children, then grandchildren. n is zero-based, so n = 1 selects the second match in that
	 * order. Fewer than n + 1 matches throw IllegalStateException.
	 */
	public static void selectVerificationHierarchyTreeItemByName(String name, int n) throws Exception {
		final TreeItem[] rootList = getVerificationHierarchyTreeItems();

		// Only the first root and its subtree are searched; an empty root array throws
		// ArrayIndexOutOfBoundsException.
		final TreeItem root = rootList[0];
		Deque<TreeItem> pending = new LinkedList<>();
		pending.push(root);
		int count = n;

		while (!pending.isEmpty()) {
			TreeItem current = pending.pop();
			if (current != null) {
				if (name.equals(current.getText())) {
					// count starts at n and drops by one for each match, so the match met while
					// count is already 0 is the (n + 1)-th.
					if (count == 0) {
						selectVerificationHierarchyTreeItem(current);
						return;
					}
					count--;
				}
				final TreeItem[] children = current.getItems();
				if (children != null) {
					pending.addAll(Arrays.asList(children));
				}
			}
		}

		throw new IllegalStateException("Can't find \u201c" + name + "\u201d in Verification Hierarchy View tree");
	}


	public static void selectVerificationHierarchyTreeItemByName(String name) throws Exception {
		selectVerificationHierarchyTreeItemByName(name, 0);
	}


	/**
	 * Selection goes through the view's test hook on the shown Verification Hierarchy view.
	 */
	public static void selectVerificationHierarchyTreeItem(TreeItem item) {
		final VerificationHierarchyView vhView = (VerificationHierarchyView) TestHelper.getInstance()
				.getView("ro.evvono.dvt.ui.views.VerificationHierarchyView");
		vhView.testHelpSelectVHViewTreeItem(item);
	}


	public static List<?> getVerificationHierarchyPorts() {
		final VerificationHierarchyView vhView = (VerificationHierarchyView) TestHelper.getInstance()
				.getView("ro.evvono.dvt.ui.views.VerificationHierarchyView");
		// Returns the members listed in the view's ports view.
		return vhView.testHelpGetPortsView().testHelpGetMembers();
	}


	public static IMembersLabelProvider getVerificationHierarchyPortsLabelProvider() {
		final VerificationHierarchyView vhView = (VerificationHierarchyView) TestHelper.getInstance()
				.getView("ro.evvono.dvt.ui.views.VerificationHierarchyView");
		return vhView.testHelpGetPortsView().testHelpGetLabelProvider();
	}


	/**
	 * Runs the project importer's startup hook directly on a new importer instance.
	 */
	public static void earlyStartup() {
		final DVTProjectImporter projectImporter = new DVTProjectImporter();
		projectImporter.earlyStartup();
	}


	/**
	 * Scans the public fields of DVTImages, asks the image cache for the image of each descriptor,
	 * and returns the name of the first field whose image equals the given one, in the order
	 * reflection reports the fields. A null image gives null.
	 */
	public static String getFieldNameByImage(Image image) {
		if (image == null) {
			return null;
		}
		try {
			final Field[] fields = DVTImages.class.getFields();
			for (final Field field : fields) {
				final Object candidate = field.get(null);
				if (candidate instanceof ImageDescriptor) {
					if (image.equals(DVTImages.imageCache.getImage(((ImageDescriptor) candidate)))) {
						return field.getName();
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * Builds TEST_IMAGE_CACHE on the first call that finds it empty, timing the build with
	 * StopWatch, and then looks up the hash of the image's pixel data. A null image gives null,
	 * and an unknown image gives null from the map.
	 */
	public static String getFieldNameByImageWithOverlay(Image image) {
		if (image == null) {
			return null;
		}

		// Emptiness is the only sign that the cache has not been built yet.
		if (TEST_IMAGE_CACHE.isEmpty()) {
			try {
				StopWatch.start("initTestImageCache");
				initTestImageCache();
				StopWatch.stop("initTestImageCache").print("Initialization of test image cache");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		// Keys are Arrays.hashCode of the raw pixel bytes from getImageData, so the lookup goes by
		// content and not by Image identity.
		return TEST_IMAGE_CACHE.get(Arrays.hashCode(image.getImageData().data));
	}


	/**
	 * Splits the DVTImages descriptor fields into overlays, whose names start with OVR_ or
	 * DESC_OVR_, and base images. Each base image is stored under its field name, and each
	 * combination of base, overlay and corner under BASE_OVERLAY_CORNER; for example, base X with
	 * OVR_ARRAY at quadrant 3 is stored as X_OVR_ARRAY_BOTTOM_RIGHT. With b bases and o overlays
	 * that makes b x (1 + 4o) puts.
	 */
	private static void initTestImageCache() throws Exception {
		final List<Field> imageFields = new ArrayList<>();
		final List<Field> overlayFields = new ArrayList<>();

		for (final Field field : DVTImages.class.getFields()) {
			final Object candidate = field.get(null);
			if (candidate instanceof ImageDescriptor) {
				if (field.getName().startsWith("OVR_") || field.getName().startsWith("DESC_OVR_")) {
					overlayFields.add(field);
				} else {
					imageFields.add(field);
				}
			}
		}

		for (final Field imageField : imageFields) {
			final ImageDescriptor imageDescriptor = (ImageDescriptor) imageField.get(null);
			final Image image = DVTImages.imageCache.getImage(imageDescriptor);
			// The base entry is put before its overlay variants, and a later put with the same key
			// replaces the earlier name.
			TEST_IMAGE_CACHE.put(Arrays.hashCode(image.getImageData().data), imageField.getName());

			for (final Field overlayField : overlayFields) {
				final ImageDescriptor overlayDescriptor = (ImageDescriptor) overlayField.get(null);

				// All four quadrants are used for each overlay, giving four names per pair of base
				// and overlay.
				for (final int quadrant : DECORATION_QUADRANTS.keySet()) {
					final Image decoratedImage = DVTImages.imageCache
							.getImage(new DecorationOverlayIcon(image, overlayDescriptor, quadrant));
					TEST_IMAGE_CACHE.put(Arrays.hashCode(decoratedImage.getImageData().data),
							imageField.getName() + "_" + overlayField.getName()
									+ "_" + DECORATION_QUADRANTS.get(quadrant));
				}
			}
		}
	}


	/**
	 * Copies the given project file to `project/.dvt/content_filters.xml` and
	 * waits for the given objections.
	 */
	@Override
	public void setContentFiltersXml(IProject project, String string, Objection... objections) throws CoreException {
		// Copies the project file named by string over .dvt/content_filters.xml, creating it when
		// missing. FORCE lets the write go ahead even when the workspace is out of sync with the
		// file system. The given objections are awaited afterwards.
		IFile f = project.getFile(string);
		IFile destination = project.getFile(".dvt/content_filters.xml");
		if (!destination.exists()) {
			destination.create(f.getContents(), IResource.FORCE, null);
		} else {
			destination.setContents(f.getContents(), IResource.FORCE, null);
		}
		ObjectionManager.getInstance().waitFor(objections);
	}


	/**
	 * Deletes file `project/.dvt/content_filters.xml`.
	 */
	@Override
	public void deleteContentFiltersXml(String fullProjectPath) {
		// Deletes through java.io.File, outside the workspace API, so the workspace learns of the
		// change only on a later refresh. The boolean result of delete is not checked.
		new File(fullProjectPath, ".dvt/content_filters.xml").delete();
	}


	/**
	 * Deletes file `project/.dvt/naming_conventions.xml`.
	 */
	public static void deleteNameCheckXml(String fullProjectPath) {
		new File(fullProjectPath, ".dvt/naming_conventions.xml").delete();
	}

	
	/**
	 * Deletes the build config file only when it exists, through java.io.File and outside the
	 * workspace API.
	 */
	public static void deleteBuildConfigXml(String fullProjectPath) {
		File file = new File(fullProjectPath, ".dvt/build_config.xml");
		if (file.exists())
			file.delete();
	}

	
	/**
	 * Removes only the direct entries and then the directory itself. java.io.File.delete does not
	 * remove a directory that still has contents. A null or missing directory returns at once.
	 */
	public static void deleteDirectory(File directory) {
		if (directory == null || !directory.exists())
			return;
		
		File[] listFiles = directory.listFiles();
		if (listFiles != null) {
			for (File f : listFiles) {
				f.delete();
			}
		}
		directory.delete();
	}

	
	/**
	 * Checks whether <code>instance</code> has a port <code>port</code> connected
	 * to a signal <code>signal</code>.
	 */
	public static boolean hasInstancePort(IRfNamedElement instance, final String port, final String signal) {
		// A null port together with a null signal throws, because that combination is meant for
		// positional empty ports. Otherwise any connection position may match.
		if (port == null && signal == null)
			throw new RuntimeException("Please use addVlogInstancePort or hasInstancePort with portIndex for " +
					"positional empty ports.");
		return hasInstancePort(instance, port, signal, -1);
	}

	
	/**
	 * Checks whether <code>instance</code> has a port <code>port</code> connected
	 * to a signal <code>signal</code>.
	 * If <code>portIndex</code> is other than -1 then only the port connection at
	 * the 1-based position <code>portIndex</code> is checked for port
	 * <code>port</code> connected to signal <code>signal</code>.
	 */
	public static boolean hasInstancePort(IRfNamedElement instance, final String port, final String signal,
			int portIndex) {
		// With portIndex -1, returns true for the first connection whose port name matches port
		// and whose signal matches: both absent, any signal HID named signal, or signal open on an
		// open or unconnected connection. A given portIndex checks only the connection at that
		// one-based position. No connections at all return false.
		List<IHidOperator> portConnections = PortConnectionOperatorVisitor.getPortConnections(instance, false);
		if (portConnections == null || portConnections.isEmpty())
			return false;
		
		if (portIndex == -1) {
			// find any port connection that matches name and signal
			for(IHidOperator pc : portConnections) {
				String portName = PortConnectionUtils.getPortName(pc);
				// An empty port name marks a positional connection and is normalized to null, so
				// passing port null matches it.
				if (portName.isEmpty())
					portName = null;
				if (equalString(port, portName)) {
					// matched port name, now match signal
					IHidObject signalObj = PortConnectionUtils.getSignal(pc);
					
					// A null or empty signal matches a connection that has no signal object at
					// all.
					if ((signal == null || signal.isEmpty()) &&
							signalObj == null)
						return true;

					// EnumSet.noneOf passes an empty set of flattening options.
					Set<IHid> signalHids = PortConnectionUtils.getSignalHids(pc, EnumSet.noneOf(HidFlatteningOption.class));
					for (IHid signalHid : signalHids) {
						if (equalString(signal, signalHid.getName()))
							return true;
					}
					// The literal open matches a connection reported as open or unconnected, even
					// when no signal HID has that name.
					if("open".equals(signal) &&
							PortConnectionUtils.isOpenUnconnected(pc))
						return true;
				}
			}
			return false;
		} else {
			// portIndex is one-based, so 2 reads element 1 of the list; an index beyond the list
			// throws.
			IHidOperator pc = portConnections.get(portIndex - 1);
			String portName = PortConnectionUtils.getPortName(pc);
			if (portName.isEmpty())
				portName = null;
			if (!equalString(port, portName))
				return false;
			
			IHidObject signalObj = PortConnectionUtils.getSignal(pc);
			
			if ((signal == null || signal.isEmpty()) &&
					signalObj == null)
				return true;
			
			Set<IHid> signalHids = PortConnectionUtils.getSignalHids(pc, EnumSet.noneOf(HidFlatteningOption.class));
			for (IHid signalHid : signalHids) {
				if (equalString(signal, signalHid.getName()))
					return true;
			}
			
			if("open".equals(signal) &&
					PortConnectionUtils.isOpenUnconnected(pc))
				return true;
			
			return false;
		} 
	}

	
	/**
	 * Checks string equality.
	 * Returns true if 'a' equals 'b' or both are null.
	 */
	public static boolean equalString(String a, String b) {
		if (a == null) {
			if (b == null)
				return true;
			return false;
		} else {
			return a.equals(b);
		}
	}

	
	/**
	 * Calls a method action on first debug target.
	 */
	public static void doDebugAction(int targetIndex, String actionName) {
		// Invokes the named no-argument method declared on the runtime class of the first debug
		// target, by reflection. getDeclaredMethod does not search superclasses, so the method
		// must be declared on that class itself. With no targets, the array access throws and is
		// wrapped in RuntimeException.
		IDebugTarget[] debugTargets = DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		try {
			Method m = debugTargets[0].getClass().getDeclaredMethod(actionName);
			m.setAccessible(true);
			m.invoke(debugTargets[0]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Calls reqCommDoResume(0) on first debug target.
	 */
	public static void doDebugResume(int targetIndex) {
		IDebugTarget[] debugTargets = DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		
		try {
			// reqCommDoResume takes an int and receives 0, on the first debug target.
			Method m = debugTargets[0].getClass().getDeclaredMethod("reqCommDoResume", int.class);
			m.setAccessible(true);
			m.invoke(debugTargets[0], 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Resumes the debug session for interpreters.
	 */
	public static void doInterpreterDebugResume() {
		// Uses the standard IDebugTarget.resume on the first target and does nothing when there
		// are no targets.
		IDebugTarget[] debugTargets = DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		if (debugTargets != null && debugTargets.length != 0) {
			try {
				debugTargets[0].resume();
			} catch (DebugException e) {
				throw new RuntimeException(e);
			}
		}
	}

	
	/**
	 * Calls reqCommDoStepInto() on first debug target.
	 */
	public static void doDebugStepInto(int targetIndex) {
		doDebugAction(targetIndex, "reqCommDoStepInto");
	}

	
	/**
	 * Step into for interpreter.
	 */
	public static void doInterpreterDebugStepInto() {
		// Does nothing when the first target is not an interpreter target; otherwise it steps into
		// through that target's active thread.
		IDebugTarget[] debugTargets = DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		IDebugTarget target = debugTargets[0];
		if (!(target instanceof IntrpDebugTarget))
			return;
		
		IntrpDebugTarget interpreterTarget = (IntrpDebugTarget) target;
		interpreterTarget.getActiveThread().stepInto();
	}

	
	/**
	 * Calls reqCommDoStepOver() on first debug target.
	 */
	public static void doDebugStepOver(int targetIndex) {
		doDebugAction(targetIndex, "reqCommDoStepOver");
	}

	
	/**
	 * Step over for interpreter.
	 */
	public static void doInterpreterDebugStepOver() {
		// Returns quietly when there is no debug target or the first one is not an interpreter
		// target.
		IDebugTarget[] debugTargets = DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		if (debugTargets == null || debugTargets.length == 0)
			return; // there is no debug target
		
		IDebugTarget target = debugTargets[0];
		if (!(target instanceof IntrpDebugTarget))
			return;
		
		IntrpDebugTarget interpreterTarget = (IntrpDebugTarget) target;
		interpreterTarget.getActiveThread().stepOver();
	}

	
	/**
	 * Calls reqCommDoStepReturn() on first debug target.
	 */
	public static void doDebugStepReturn(int targetIndex) {
		doDebugAction(targetIndex, "reqCommDoStepReturn");
	}

	
	/**
	 * Step return for interpreter.
	 */
	public static void doInterpreterDebugStepReturn() {
		IDebugTarget[] debugTargets = DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		// Same pattern for step return through the interpreter target's active thread.
		IDebugTarget target = debugTargets[0];
		if (!(target instanceof IntrpDebugTarget))
			return;
		
		IntrpDebugTarget interpreterTarget = (IntrpDebugTarget) target;
		interpreterTarget.getActiveThread().stepReturn();
	}

	
	/**
	 * Calls disconnect() on first debug target.
	 */
	public static void doDebugDisconnect(int targetIndex) {
		doDebugAction(targetIndex, "disconnect");
	}


	/**
	 * Calls startDebug() on first debug target.
	 */
	public static void doDebugReconnect(int targetIndex) {
		doDebugAction(targetIndex, "startDebug");
	}


	/**
	 * Calls reqCommDoSuspend() on first debug target.
	 */
	public static void doDebugSuspend(int targetIndex) {
		doDebugAction(targetIndex, "reqCommDoSuspend");
	}


	/**
	 * Calls getActiveThread() and getLastExecuteStatement() on first interpreter
	 * debug target.
	 */
	public static IHidObject getInterpreterLastExecutedStatement() {
		// Returns null when the first target is not an interpreter target.
		IDebugTarget[] debugTargets = DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		IDebugTarget target = debugTargets[0];
        if (!(target instanceof IntrpDebugTarget))
            return null;
        
        IntrpDebugTarget interpreterTarget = (IntrpDebugTarget) target;
        return interpreterTarget.getActiveThread().getLastExecuteStatement();
	}


	/**
	 * Terminates all debug targets.
	 */
	public static void doDebugExit() {
		// Terminates every target the launch manager reports, one after another.
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		IDebugTarget[] targets = launchManager.getDebugTargets();
		for (IDebugTarget target : targets) {
			terminate(target);
		}
	}


	/**
	 * Loops until the target reports terminated. On each pass it terminates all processes of its
	 * launch and then the target itself. The process list is read once, before the loop. A
	 * DebugException stops the loop and is rethrown wrapped in RuntimeException.
	 */
	private static void terminate(IDebugTarget target) {
		if (target == null)
			return;

		ILaunch launch = target.getLaunch();
		IProcess[] processes = launch.getProcesses();

		while(!target.isTerminated()) {
	        try {
	        	for (IProcess process : processes) {
	        		process.terminate();
				}
	            target.terminate();
            } catch (DebugException e) {
	            throw new RuntimeException(e);
            }
        }
	}


	/**
	 * Sets the shared dialog return code to 1.
	 */
	public static void setConnectToExisting() {
		fSocketFileExistsDialogReturnCode = 1;
	}


	/**
	 * Sets the shared dialog return code to 0.
	 */
	public static void setNewConnection() {
		fSocketFileExistsDialogReturnCode = 0;
	}


	
	/**
	 * Reads the StopWatch entry named [BUILD]  total, with two spaces, through
	 * timeMillisGCInvariant.
	 */
	public static long getTotalBuildTime() {
		return StopWatch.get("[BUILD]  total").timeMillisGCInvariant();
	}

	
	/** Writes the Specador preference file into the given project directory. */
	public static void generateBatchSpecadorPreferenceXmlFile(File projDir) throws Exception {
		// Creates a parser for specador_preferences.xml in the directory, passing true as its
		// second argument, and saves the document at once.
		File directory = projDir;

		// Create preferences file.
		File file = new File(directory, "specador_preferences.xml");
		SpecadorXMLParser.newParser(file, true).saveDoc();
	}

	
	/**
	 * Writes the Specador preferences of <code>project</code>, applying the
	 * language specific options for each nature the project has.
	 */
	public static void generateMixedSpecadorPreferenceXmlFile(IProject project,
			String rawLocation, boolean cleanLocation, boolean openInBrowser,
			String titleName, String overviewFile, boolean enhanceComments,
			String formattingType, String userDefinedHtml, boolean createdByWatermark, 
			boolean publicOnly, String filtersString, String filterPath, boolean justEnclosing, 
			String externalDocPath,  boolean showExternalDocs, 
			boolean exportVlogModules, boolean exportVlogInterfaces, boolean exportVlogPrograms,
			boolean exportVlogMacros, boolean exportVlogGuards, boolean exportVlogControlDefines, 
			boolean exportVlogGlobalScope, boolean exportVlogPackages, String exportVlogPackageName,
			boolean exportVlogAssertions, boolean exportVlogCovergroups, boolean hideInterfSignals,
			
			boolean exportVhdlLibraries, String selectedVhdlLibrary,
			
			boolean exportEdtMacros, boolean exportEdtPackages, String selectedEdtPackageName,
			boolean exportEdtCovergroups, boolean exportEdtChecks) 
					throws Exception {
		// Fills a SpecadorModel from the arguments: common settings first, then language options
		// only for natures the project has. Verilog options need VlogNature and VHDL options need
		// VhdlNature, and the same E options are applied for either the E nature or the SLN
		// nature. The model is written with saveFileForTest, while the single-language generators
		// below use saveToFile.
		SpecadorModel model = new SpecadorModel();
		model.setProject(project);
		model.setCleanLocation(true);
		model.setRawLocation(rawLocation);
		model.setCleanLocation(cleanLocation);
		model.setTitleText(titleName);
		model.setOpenInBrowser(openInBrowser);
		if (overviewFile != null && !overviewFile.isEmpty()) {
			model.setOverviewFile(overviewFile);
		}
		model.setEnhanceComments(enhanceComments);
		if (formattingType != null && !formattingType.isEmpty()) {
			// auto, javadoc and naturaldocs select their formats, and any other non-empty value
			// selects OLD_VERBATIM. A null or empty value leaves the model's format untouched.
			if( "auto".equals(formattingType))
				model.setDocFormattingType(CommentFormat.AUTO);
			else if ("javadoc".equals(formattingType))
				model.setDocFormattingType(CommentFormat.JAVADOC);
			else if( "naturaldocs".equals(formattingType))
				model.setDocFormattingType(CommentFormat.NATURAL_DOCS);
			else
				model.setDocFormattingType(CommentFormat.OLD_VERBATIM);
		}
		if (filterPath != null && !filterPath.isEmpty()) {
			model.addFilterPath(filterPath);
		}
		model.setCreatedByWatermark(createdByWatermark);
		
		model.setPublicOnlyAPI(publicOnly);
		// filtersString, exportVlogPackageName, selectedVhdlLibrary and selectedEdtPackageName
		// must not be null, because isEmpty is called on them directly.
		if (!filtersString.isEmpty()) {
			model.setFiltersString(filtersString);
		}
		model.setJustProjectFiles(justEnclosing);
		model.setShowExternalDocRefs(showExternalDocs);
		// An external doc path is added only when external doc references are shown and the path
		// is non-empty.
		if (showExternalDocs && externalDocPath != null && !externalDocPath.isEmpty()) {
			model.addExternalDocPath(externalDocPath);
		}
		
		if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
			model.setExportVlogMacros(exportVlogMacros);
			model.setExportVlogControlDefines(exportVlogControlDefines);
			model.setExportVlogModules(exportVlogModules);
			model.setExportVlogInterfaces(exportVlogInterfaces);
			model.setExportVlogPrograms(exportVlogPrograms);
			model.setExportVlogGlobalScope(exportVlogGlobalScope);
			model.setExportVlogPackages(exportVlogPackages);
			if (!exportVlogPackageName.isEmpty()) {
				// A single package name becomes a one-element selection.
				model.setVlogSelectedPackageNames(Collections.singletonList(exportVlogPackageName));
			}
			model.setExportVlogAssertions(exportVlogAssertions);
			model.setExportVlogCovergroups(exportVlogCovergroups);
			model.setHideVlogInterfSignals(hideInterfSignals);
			model.setExportVlogIfndefGuards(exportVlogGuards);
		}
		if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
			model.setExportVhdlLibraries(exportVhdlLibraries);
			if (!selectedVhdlLibrary.isEmpty()) {
				model.setVhdlSelectedLibraryNames(Collections.singleton(selectedVhdlLibrary));
			}
		}
		if (project.hasNature("ro.evvono.edt.enature")) {
			model.setExportEdtChecks(exportEdtChecks);
			model.setExportEdtCovergroups(exportEdtCovergroups);
			model.setExportEdtMacros(exportEdtMacros);
			model.setExportEdtPackages(exportEdtPackages);
			if (!selectedEdtPackageName.isEmpty()) {
				model.setEdtSelectedPackageNames(Collections.singletonList(selectedEdtPackageName));
			}
		}
		
		// The SLN nature receives the same E export options as the E nature.
		if (project.hasNature("ro.evvono.slndt.slnnature")) {
			model.setExportEdtChecks(exportEdtChecks);
			model.setExportEdtCovergroups(exportEdtCovergroups);
			model.setExportEdtMacros(exportEdtMacros);
			model.setExportEdtPackages(exportEdtPackages);
			if (!selectedEdtPackageName.isEmpty()) {
				model.setEdtSelectedPackageNames(Collections.singletonList(selectedEdtPackageName));
			}
		}
		
		model.saveFileForTest();
	}

	
	public static void generateVlogSpecadorPreferenceXmlFile(
			String rawLocation, boolean cleanLocation, boolean openInBrowser,
			String titleName, String overviewFile, boolean enhanceComments,
			String formattingType, String userDefinedHtml, boolean createdByWatermark, 
			boolean publicOnly, String filtersString, String filterPath, boolean justEnclosing, 
			String externalDocPath,  boolean showExternalDocs, 
			boolean exportVlogModules, boolean exportVlogInterfaces, boolean exportVlogPrograms,
			boolean exportVlogMacros, boolean exportVlogGuards, boolean exportVlogControlDefines, 
			boolean exportVlogGlobalScope, boolean exportVlogPackages, String exportVlogPackageName,
			boolean exportVlogAssertions, boolean exportVlogCovergroups, boolean hideInterfSignals) throws CoreException {
		// Same common settings as generateMixedSpecadorPreferenceXmlFile, but the project is the
		// shared static field, only Verilog options are applied, and the model is written with
		// saveToFile.
		SpecadorModel model = new SpecadorModel();
		model.setProject(project);
		model.setCleanLocation(true);
		model.setRawLocation(rawLocation);
		model.setCleanLocation(cleanLocation);
		model.setTitleText(titleName);
		model.setOpenInBrowser(openInBrowser);
		if (overviewFile != null && !overviewFile.isEmpty()) {
			model.setOverviewFile(overviewFile);
		}
		model.setEnhanceComments(enhanceComments);
		if (formattingType != null && !formattingType.isEmpty()) {
			if( "auto".equals(formattingType))
				model.setDocFormattingType(CommentFormat.AUTO);
			else if ("javadoc".equals(formattingType))
				model.setDocFormattingType(CommentFormat.JAVADOC);
			else if( "naturaldocs".equals(formattingType))
				model.setDocFormattingType(CommentFormat.NATURAL_DOCS);
			else
				model.setDocFormattingType(CommentFormat.OLD_VERBATIM);
		}
		if (filterPath != null && !filterPath.isEmpty()) {
			model.addFilterPath(filterPath);
		}
		model.setCreatedByWatermark(createdByWatermark);
		
		model.setPublicOnlyAPI(publicOnly);
		if (!filtersString.isEmpty()) {
			model.setFiltersString(filtersString);
		}
		model.setJustProjectFiles(justEnclosing);
		model.setShowExternalDocRefs(showExternalDocs);
		if (showExternalDocs && externalDocPath != null && !externalDocPath.isEmpty()) {
			model.addExternalDocPath(externalDocPath);
		}
		
		if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
			model.setExportVlogMacros(exportVlogMacros);
			model.setExportVlogControlDefines(exportVlogControlDefines);
			model.setExportVlogModules(exportVlogModules);
			model.setExportVlogInterfaces(exportVlogInterfaces);
			model.setExportVlogPrograms(exportVlogPrograms);
			model.setExportVlogGlobalScope(exportVlogGlobalScope);
			model.setExportVlogPackages(exportVlogPackages);
			if (!exportVlogPackageName.isEmpty()) {
				model.setVlogSelectedPackageNames(Collections.singletonList(exportVlogPackageName));
			}
			model.setExportVlogAssertions(exportVlogAssertions);
			model.setExportVlogCovergroups(exportVlogCovergroups);
			model.setHideVlogInterfSignals(hideInterfSignals);
			model.setExportVlogIfndefGuards(exportVlogGuards);
		}
		
		model.saveToFile();
	}

	
	public static void generateVhdlSpecadorPreferenceXmlFile(
			String rawLocation, boolean cleanLocation, boolean openInBrowser,
			String titleName, String overviewFile, boolean enhanceComments,
			String formattingType, String userDefinedHtml, boolean createdByWatermark, 
			boolean publicOnly, String filtersString, String filterPath, boolean justEnclosing, 
			String externalDocPath,  boolean showExternalDocs, 
			boolean exportVhdlLibraries, String selectedVhdlLibrary
			) throws CoreException {
		// Same common settings, on the shared static project, with only the VHDL library options
		// applied.
		SpecadorModel model = new SpecadorModel();
		model.setProject(project);
		model.setCleanLocation(true);
		model.setRawLocation(rawLocation);
		model.setCleanLocation(cleanLocation);
		model.setTitleText(titleName);
		model.setOpenInBrowser(openInBrowser);
		if (overviewFile != null && !overviewFile.isEmpty()) {
			model.setOverviewFile(overviewFile);
		}
		model.setEnhanceComments(enhanceComments);
		if (formattingType != null && !formattingType.isEmpty()) {
			if( "auto".equals(formattingType))
				model.setDocFormattingType(CommentFormat.AUTO);
			else if ("javadoc".equals(formattingType))
				model.setDocFormattingType(CommentFormat.JAVADOC);
			else if( "naturaldocs".equals(formattingType))
				model.setDocFormattingType(CommentFormat.NATURAL_DOCS);
			else
				model.setDocFormattingType(CommentFormat.OLD_VERBATIM);
		}
		if (filterPath != null && !filterPath.isEmpty()) {
			model.addFilterPath(filterPath);
		}
		model.setCreatedByWatermark(createdByWatermark);
		
		model.setPublicOnlyAPI(publicOnly);
		if (!filtersString.isEmpty()) {
			model.setFiltersString(filtersString);
		}
		model.setJustProjectFiles(justEnclosing);
		model.setShowExternalDocRefs(showExternalDocs);
		if (showExternalDocs && externalDocPath != null && !externalDocPath.isEmpty()) {
			model.addExternalDocPath(externalDocPath);
		}
		
		if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
			model.setExportVhdlLibraries(exportVhdlLibraries);
			if (!selectedVhdlLibrary.isEmpty()) {
				model.setVhdlSelectedLibraryNames(Collections.singleton(selectedVhdlLibrary));
			}
		}
		
		model.saveToFile();
	}

	
	public static void generateESpecadorPreferenceXmlFile(String location, boolean cleanLocation, 
			boolean openInBrowser,
			String title, String overviewFile, boolean enhanceComments, 
			String commentFormatting,
			String userDefinedHtml,
			boolean createdByWatermark, boolean publicOnly, String filtersString,
			String filterPath, boolean justProjectFiles, String externalDocPath, boolean showExternalDocRefs,
			boolean exportEdtMacros, boolean exportEdtPackages, String selectedEdtPackageName, 
			boolean exportEdtCovergroups, boolean exportEdtChecks) throws CoreException {

		// Same common settings, on the shared static project, with the E options applied for the E
		// or SLN nature.
		SpecadorModel model = new SpecadorModel();
		model.setProject(project);
		model.setCleanLocation(true);
		model.setRawLocation(location);
		model.setCleanLocation(cleanLocation);
		
		model.setTitleText(title);
		model.setOpenInBrowser(openInBrowser);
		if (overviewFile != null && !overviewFile.isEmpty()) {
			model.setOverviewFile(overviewFile);
		}
		model.setEnhanceComments(enhanceComments);
		
		if (commentFormatting != null && !commentFormatting.isEmpty()) {
			if ("auto".equals(commentFormatting)) {
				model.setDocFormattingType(DVTComment.CommentFormat.AUTO);
			} else if ("javadoc".equals(commentFormatting)) {
				model.setDocFormattingType(DVTComment.CommentFormat.JAVADOC);
			} else if ("naturaldocs".equals(commentFormatting)) {
				model.setDocFormattingType(DVTComment.CommentFormat.NATURAL_DOCS);
			} else {
				// "Old verbatim"
				model.setDocFormattingType(DVTComment.CommentFormat.OLD_VERBATIM);
			}
		}	
		
		if (filterPath != null && !filterPath.isEmpty()) {
			model.addFilterPath(filterPath);
		}
		
		model.setCreatedByWatermark(createdByWatermark);
		model.setPublicOnlyAPI(publicOnly);
		if (!filtersString.isEmpty()) {
			model.setFiltersString(filtersString);
		}
		model.setJustProjectFiles(justProjectFiles);
		model.setShowExternalDocRefs(showExternalDocRefs);
		if (showExternalDocRefs) {
			if (externalDocPath != null && !externalDocPath.isEmpty()) {
				model.addExternalDocPath(externalDocPath);	
			}
		}
		
		if (project.hasNature("ro.evvono.edt.enature")) {
			model.setExportEdtChecks(exportEdtChecks);
			model.setExportEdtCovergroups(exportEdtCovergroups);
			model.setExportEdtMacros(exportEdtMacros);
			model.setExportEdtPackages(exportEdtPackages);
			if (!selectedEdtPackageName.isEmpty()) {
				model.setEdtSelectedPackageNames(Collections.singletonList(selectedEdtPackageName));
			}
		}
		
		// SLN project nature
		if (project.hasNature("ro.evvono.slndt.slnnature")) {
			model.setExportEdtChecks(exportEdtChecks);
			model.setExportEdtCovergroups(exportEdtCovergroups);
			model.setExportEdtMacros(exportEdtMacros);
			model.setExportEdtPackages(exportEdtPackages);
			if (!selectedEdtPackageName.isEmpty()) {
				model.setEdtSelectedPackageNames(Collections.singletonList(selectedEdtPackageName));
			}
		}

		model.saveToFile();
	}

	
	public static void generateDocumentation(IProject project, String commentFormatting,
			String title, boolean withDiagrams) {
		// Keeps the old default of cleaning the output location.
		generateDocumentation(project, commentFormatting, title, withDiagrams, true);
	}


	public static void generateDocumentation(IProject project, String commentFormatting,
			String title, boolean withDiagrams, boolean cleanLocation) {

		// Unlike the generators above, any value other than the three known ones, including null,
		// selects OLD_VERBATIM. One withDiagrams switch turns all nine diagram kinds on or off
		// together, and the browser is never opened. An exception from join is printed and not
		// rethrown.
		SpecadorModel model = new SpecadorModel();
		model.setProject(project);
		model.setCleanLocation(cleanLocation);
		
		model.setTitleText(title);
		
		if ("auto".equals(commentFormatting)) {
			model.setDocFormattingType(DVTComment.CommentFormat.AUTO);
		} else if ("javadoc".equals(commentFormatting)) {
			model.setDocFormattingType(DVTComment.CommentFormat.JAVADOC);
		} else if ("naturaldocs".equals(commentFormatting)) {
			model.setDocFormattingType(DVTComment.CommentFormat.NATURAL_DOCS);
		} else {
			// "Old verbatim"
			model.setDocFormattingType(DVTComment.CommentFormat.OLD_VERBATIM);
		}	
		
		model.setDesignBlockDiagram(withDiagrams);
		model.setDesignFlowDiagram(withDiagrams);
		model.setDesignSchematicDiagram(withDiagrams);
		model.setFSMDiagram(withDiagrams);
		model.setUMLPackageInheritanceDiagram(withDiagrams);
		model.setUMLDirectAssociationsDiagram(withDiagrams);
		model.setUMLClassInheritanceDiagram(withDiagrams);
		model.setUMLCollaborationDiagram(withDiagrams);
		model.setBitfieldDiagram(withDiagrams);
		
		model.setOpenInBrowser(false);
		
		SpecadorJob job = new SpecadorJob(model);
		// A fresh executor is created for each call and shut down right after the task is
		// submitted; shutdown still lets the running task finish.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {
			job.schedule();
			job.setPriority(Job.LONG);
			try {
				job.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		
		executor.shutdown();
		// isTerminated becomes true only after the task, including job.join, has finished, so the
		// method returns only once the job has ended. Between checks it pauses with
		// DVTJobsUtils.delay(50).
		while (!executor.isTerminated()) {
			DVTJobsUtils.delay(50);
		}
		
	}

	
	@ProductSafe
	public static void runRefactoringThread(RefactoringWizard wizard, Runnable r, String buttonName, String textAreaReplace) {
        // The helper thread repeats passes with a 4000 ms sleep in between. Each pass runs on the
        // display thread, optionally types textAreaReplace into the first Text control, and then
        // presses the button whose text is buttonName. It stops after the first pass that finds a
        // shell with children, whether or not the button was found.
        new Thread(new Runnable() {
        	private volatile boolean finished = false;

			@Override
            public void run() {
	        	 while (!finished) {
		    		 	Display.getDefault().syncExec(() -> {
			    			  // A null shell means there is nothing to act on yet; the pass
			    			  // returns and the thread tries again after the sleep.
			    			  Shell testShell = wizard.getShell();
			    			  if (null == testShell)
			    				  return;
			    			  if (textAreaReplace != null) {
			    				  Text t = findControl(testShell, Text.class);
			    				  if (t != null) {
			    					  // The text is typed one more character at a time with
			    					  // growing pauses; for ab the field gets a, then delay(100),
			    					  // then ab, then delay(200).
			    					  for (int i = 0; i < textAreaReplace.length(); i++) {
			    				          String key = textAreaReplace.substring(0, i + 1); //first i+1 characters of the host string
			    				          t.setText(key);
			    				          TestHelper.delay((i+1)*100);
			    					  }
			    				  }
			    			  }		    				  
				              Control[] children = testShell.getChildren();
				              // optimization greedy:
				              // 		* first search 1st level of children (and the ones inside Composite)
				              //		* then if we do not find what we want find recursively...
				              Queue<Object> childrenList = new LinkedList<>();
				              childrenList.addAll(Arrays.asList(children));
				              // A shell with no children leaves finished false, so the search is
				              // repeated on the next pass.
				              if (children.length > 0) {
				              	// Composites are expanded by appending their children to the
				              	// queue, so buttons are compared level by level, and break stops
				              	// at the first button whose text matches.
				              	while (childrenList.size() > 0) {
				              		Object top = childrenList.poll();
				              		if (top instanceof Composite) {
				              			childrenList.addAll(Arrays.asList(((Composite)top).getChildren()));
				              			continue;
				              		}
				              		if (top instanceof Button) {
				              			Button b = (Button) top;
				              			// The button text must equal buttonName exactly, including
				              			// any mnemonic ampersand in the SWT text.
				              			if (b.getText().equals(buttonName)) {
				              				b.notifyListeners(SWT.Selection, new Event());
				              				break;
				              			}
				              		}
				              		
				              	}
		    			        finished = true;			              
				              }
		    			});
	        		try {
						// The argument to Thread.sleep is in milliseconds. An interrupt only cuts
						// one pause short; the loop continues.
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						
					}
	        	 }
	         }
         
        }).start();

        // syncExec blocks this caller until r finishes. If r opens the wizard modally, the
        // dialog's event loop still runs the helper thread's syncExec blocks, which is how the
        // button can be pressed while r is blocked.
        Display.getDefault().syncExec(r);
    }

	
	@SuppressWarnings("unchecked")
	public static <T extends Control> T findControl(Composite rootControl, Class<T> controlClass) {
		
		if (controlClass.isInstance(rootControl)) {
			return (T) rootControl;
		}

		for (Control control : rootControl.getChildren()) {
			if (controlClass.isInstance(control)) {
				return (T) control;
			}

			if (control instanceof Composite) {
				T foundControl = findControl((Composite) control, controlClass);
				if (foundControl != null) {
					return foundControl;
				}
			}
		}

		return null;
	}


	/**
	 * Does nothing when the listener list was never created.
	 */
	public static void removeListener(ITestHelperListener l) {
		if (getInstance().fListeners == null) {
			return;
		}
		getInstance().fListeners.remove(l);
	}

	
	/**
	 * Notifies each registered listener in list order; with no list, nothing happens.
	 */
	public static void notifyQuery(String string) {
		if (getInstance().fListeners == null) {
			return;
		}
		for (ITestHelperListener l : getInstance().fListeners) {
			l.notifyQuery(string);
		}
	}

	
	@ProductSafe
	public static void sendLanguageObjections(IProject project) {
		if (DVTNature.hasNature(project, "ro.evvono.slndt.slnnature")) {
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SLN_NC);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SLN_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SLN_ST);
		}
		if (DVTNature.hasNature(project, "ro.evvono.edt.enature")) {
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_E_NC);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_E_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_E_ST);
		}
		if (DVTNature.hasNature(project, "ro.evvono.vlogdt.VlogNature")) {
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SV_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SV_ST);

			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SV_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SV_ST);

			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SV_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SV_ST);
		}
		if (DVTNature.hasNature(project, "ro.evvono.vhdldt.VhdlNature")) {
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_VHDL_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_VHDL_ST);

			ObjectionManager.getInstance().clear(Objection.PROBLEMS_VHDL_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_VHDL_ST);

			ObjectionManager.getInstance().clear(Objection.PROBLEMS_VHDL_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_VHDL_ST);
		}

		ObjectionManager.getInstance().clear(Objection.TYPES);
		ObjectionManager.getInstance().clear(Objection.COMPILEORDER);
		ObjectionManager.getInstance().clear(Objection.MACROS);
		ObjectionManager.getInstance().clear(Objection.CHECKS);
		ObjectionManager.getInstance().clear(Objection.COVERAGE);
		ObjectionManager.getInstance().clear(Objection.VERIFICATION_HIERARCHY);
	}


	public static void waitSearchView(Runnable r) throws BadLocationException {
		// Registers a query listener before running r, so a query that finishes quickly is still
		// seen. The finish of any query sets the flag, not only a query started by r.
		AtomicBoolean finished = new AtomicBoolean(false); 
		IQueryListener queryListener = new IQueryListener() {
			public void queryStarting(ISearchQuery query) {
			}
			
			public void queryRemoved(ISearchQuery query) {
			}
			
			@Override
			public void queryFinished(ISearchQuery query) {
				finished.set(true);
			}
			
			@Override
			public void queryAdded(ISearchQuery query) {
			}
		};
		NewSearchUI.addQueryListener(queryListener);
		
		// r runs on the calling thread, after the listener is in place.
		r.run();
		
		// Polls every 100 ms up to the ObjectionManager timeout. The flag may be set from a search
		// job's thread, which is why it is an AtomicBoolean.
		SYNCER.adaptiveDelay(ObjectionManager.getTimeout(), 100L, () -> finished.get());
		Assert.isTrue(finished.get(), "Timed out while waiting for Show Constraints result...");
		
		NewSearchUI.removeQueryListener(queryListener);
		// After the query finishes, the Search view is expanded through waitForSearchViewUpdate.
		waitForSearchViewUpdate();
	}

	
	@Override
	public void disableGitDecorator() {
		try {
			// Turns off the EGit lightweight decorator by its id through the workbench decorator
			// manager.
			IDecoratorManager manager = PlatformUI.getWorkbench().getDecoratorManager();					
			manager.setEnabled("org.eclipse.egit.ui.internal.decorators.GitLightweightDecorator", false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}			
	}


	public static void navigateSearchViewDownArrow() {
	    // Casts the active result page to AbstractTextSearchViewPage and moves to its next match.
	    SearchView view = (SearchView) NewSearchUI.getSearchResultView();    		
		ISearchResultPage activePage = view.getActivePage();
		((AbstractTextSearchViewPage)activePage).gotoNextMatch();
	}

	
	public static void setLazyTreeUpdateOn(String... viewIds) {
		// Sets DVT_DISABLE_LAZY_UPDATE_VIEWS to false and then closes and reopens each view, so
		// each view is recreated after the change.
		DVTEnvChanger.setenv("DVT_DISABLE_LAZY_UPDATE_VIEWS", "false");
		for (String viewId : viewIds) {
			closeView(viewId);
			getInstance().showView(viewId);
		}
	}


	public static void setLazyTreeUpdateOff(String... viewIds) {
		// Same as setLazyTreeUpdateOn, with the variable set to true.
		DVTEnvChanger.setenv("DVT_DISABLE_LAZY_UPDATE_VIEWS", "true");
		for (String viewId : viewIds) {
			closeView(viewId);
			getInstance().showView(viewId);
		}
	}

	
	// send enter key to the specified editor
	public static void pressEnterKey(DVTEditor editor) throws Exception {
		// Builds a synthetic KeyDown event and sends it straight to the text widget's listeners,
		// bypassing the native event queue. start, end and time are filled from the current time,
		// and only KeyDown is sent, no KeyUp.
		Event e = new Event();
		// SWT.CR, the carriage return, is used as both character and key code for Enter.
		e.character = SWT.CR;
		e.start = (int) System.currentTimeMillis();
		e.end = e.start + 40;
		e.text = "";
		e.keyCode = SWT.CR;
		e.keyLocation = 13;
		e.stateMask = 0;
		e.doit = true;
		e.display = editor.getTextViewer().getTextWidget().getDisplay();
		e.widget = editor.getTextViewer().getTextWidget();
		e.time = e.start;
		e.data = "";
		editor.getTextViewer().getTextWidget().notifyListeners(SWT.KeyDown, e);
	}

	
	@Override
	public void applyContentAssist(int proposalNo, int line, int column, AbstractTextEditor editor) {
		// Converts the one-based position to zero-based and gets proposals through getProposals,
		// so tab expansion applies. proposalNo is a zero-based index; an out-of-range index, a
		// non-DVT editor or a missing document does nothing. Afterwards the cursor moves to the
		// end of the proposal's selection, x + y.
		line--;
		column--;
		if (!(editor instanceof DVTEditor)) {
			return;
		}
		IDocument document = ((DVTEditor) editor).getDocument();
		if (document == null) {
			return;
		}
		ICompletionProposal[] caProposals = getInstance().getProposals(line, column);
		if ((null != caProposals) && (proposalNo >= 0) && (proposalNo < caProposals.length)) {
			ICompletionProposal proposal = caProposals[proposalNo];
			if (proposal == null) {
				return;
			}
			if (proposal instanceof TemplateProposal) {
				ITextViewer viewer = ((DVTEditor) editor).getTextViewer();
				// Template proposals are applied through the viewer at the current cursor offset,
				// not at the offset where the proposals were computed.
				int offset = ((DVTEditor) editor).getCursor();
				((TemplateProposal) proposal).apply(viewer, (char) 0, 0, offset);						
			}
			else {
				// Other proposals are applied to the document directly.
				proposal.apply(document);
			}
			Point selectedRegion = proposal.getSelection(document);
			((DVTEditor) editor).setCursor(selectedRegion.x + selectedRegion.y);
		}
	}


	/**
	 * Compares the viewer class exactly against the three known classes, so a subclass falls
	 * through to the general breadcrumb state.
	 */
	public static boolean isBreadcrumbEnabled(Class<?> breadcrumbType) {
		if (breadcrumbType == ScopeBreadcrumbViewer.class) {
			return BreadcrumbMode.SCOPE.isEnabled();
		} 
		else if (breadcrumbType == DHBreadcrumbViewer.class) {	
			return BreadcrumbMode.DESIGN.isEnabled();
		}
		else if (breadcrumbType == FSBreadcrumbViewer.class) {
			return BreadcrumbMode.FILESYSTEM.isEnabled();
		}
		return BreadcrumbStateHandler.isBreadcrumbEnabled();
	}

	
	@Override
	public void addWaiver(String name, String severity, boolean usePath, String path, boolean testUseMessage, String message, String description) throws Exception {
		IFile waiversFile = TestHelper.project.getFile(CompileWaiversConstants.XML_PROJECT_RELATIVE_PATH);
		StringBuilder content = new StringBuilder();
		if (!waiversFile.exists()) {
			// create with force false fails when the file is out of sync with the file system.
			waiversFile.create(EditWaiversHandler.class.getResource("waivers.xml").openStream(), false, null);
		}
		
		// The current text is read from the file's local location through DVTFileUtils, outside
		// the workspace API.
		content.append(DVTFileUtils.getInstance().readFileContent(waiversFile.getLocation().toFile()));
		addWaiver(waiversFile, content, name, severity, usePath, path, testUseMessage, message, description);

		// Push the content back into the file
		waiversFile.setContents(new ByteArrayInputStream(content.toString().getBytes("UTF-8")), IResource.FORCE | IResource.KEEP_HISTORY, null);
		ReapplyWaiversHandler.reapplyWaivers(TestHelper.project);
	}

	
	@Override
	public void deleteWaiversFile() throws Exception {
		IFile waiversFile = TestHelper.project.getFile(CompileWaiversConstants.XML_PROJECT_RELATIVE_PATH);
		if (!waiversFile.exists()) {
			return;
		}
		
		waiversFile.delete(true, null);
	}

	
	/**
	 * Message and path are XML-escaped and the description is trimmed. The format is built first
	 * from optional pieces that use the positional specifiers %1$s to %5$s, then filled by one
	 * String.format call. For example, name w, severity ERROR and a path only give a waiver
	 * element with a match child carrying path, and no description element when the description is
	 * blank.
	 */
	private static void addWaiver(IFile waiversFile, StringBuilder content, String name, String severity, boolean usePath, String path, boolean useMessage, String message, String description) throws Exception {
		message = (null == message ? null : DVTStringUtil.escapeXMLString(message, true));
		path = (null == path ? null : DVTStringUtil.escapeXMLString(path, true));
		description = (null == description ? "" : description.trim());
		
		// Optional pieces are chosen first, so the format holds only the placeholders it uses;
		// extra arguments to the second String.format are ignored.
		String waiverStructure = String.format("%s%s%s%s", 
				"\t<waiver name=\"%1$s\" severity=\"%2$s\">",
				description.isEmpty() ? "" : "\n\t\t<description>%3$s\n\t\t</description>",
				!usePath && !useMessage ? ""
						: new StringBuilder("\n\t\t<match").append(usePath ? " path=\"%4$s\"" : "")
								.append(useMessage ? " message=\"%5$s\"" : "").append("/>").toString(),
				"\n\t</waiver>\n");

		String waiverContents = String.format(waiverStructure,
						name, severity, description, path, message);
		
		// Append the waiver to the file contents
		int idxInsert = content.indexOf("</waivers>");
		content.insert(idxInsert, waiverContents);

		// Push the content back into the file
		waiversFile.setContents(new ByteArrayInputStream(content.toString().getBytes("UTF-8")), IResource.FORCE | IResource.KEEP_HISTORY, null);
		// KEEP_HISTORY keeps the previous content in local history, and refreshLocal then brings
		// the workspace state up to date.
		waiversFile.refreshLocal(IResource.DEPTH_INFINITE, null);
	}


	/**
	 * Builds a parameterized command from the id and parameter map and runs it through the active
	 * window's handler service, returning the handler's result.
	 */
	public static Object runCommand(String commandId, Map<String, String> args) throws Exception {
		IWorkbenchWindow activeWorkbenchWindow = Utils.getActiveWorkbenchWindow();

		IHandlerService handlerService = activeWorkbenchWindow.getService(IHandlerService.class);
		ICommandService commandService = activeWorkbenchWindow.getService(ICommandService.class);

		Command command = commandService.getCommand(commandId);
		ParameterizedCommand reapplyWaiversCommand = ParameterizedCommand.generateCommand(command, args);
		return handlerService.executeCommand(reapplyWaiversCommand, null);
	}

	
	@Override
	@ProductSafe
	public void setLastTokenTime() {
		// Records the time only in test mode.
		if (isTestMode()) {
			fLastTokenTime =  System.currentTimeMillis();
		}
	}

	
	@ProductSafe
	public static Object testRunQuery(ISearchQuery query) {
		AtomicBoolean finished = new AtomicBoolean(false); 
		IQueryListener queryListener = new IQueryListener() {
			public void queryStarting(ISearchQuery query) {
			}
			
			public void queryRemoved(ISearchQuery query) {
			}
			
			@Override
			public void queryFinished(ISearchQuery query) {
				finished.set(true);
			}
			
			@Override
			public void queryAdded(ISearchQuery query) {
			}
		};
		NewSearchUI.addQueryListener(queryListener);
		
    	NewSearchUI.runQueryInBackground(query);
		long timeout = System.currentTimeMillis() + 60000;
    	do {
    		delay(100);
    		Assert.isTrue(System.currentTimeMillis() < timeout, "Timed out while waiting for Show Constraints result...");
    	} while (!finished.get());
    	if (queryListener != null) {
    			NewSearchUI.removeQueryListener(queryListener);
    	}
    	
    	SearchView view = (SearchView) NewSearchUI.getSearchResultView();    		
    	IWorkbenchPartReference ref = DVTUiUtils.getActivePage().getReference(view);
    	DVTUiUtils.getActivePage().setPartState(ref, IWorkbenchPage.STATE_MAXIMIZED);
    		
    	// Give the search result time to be drawn before expanding it
    	delay(3000);
    	TreeViewer viewer = (TreeViewer)((BaseFileSearchPage)view.getActivePage()).getViewer();
		viewer.expandAll();
    		
    	DVTUiUtils.getActivePage().setPartState(ref, IWorkbenchPage.STATE_RESTORED);
		ISearchResult result = (query == null) ? null : query.getSearchResult();
		return result;
	}


    /**
     * Test only helper for {@link CopyHierarchyPathAction}.
     * @param line
     * @param column
     * @return
     */
    public static String doCopyHierarchyWirePathAction(int line, int column) {
        // Moves the cursor to the one-based, tab-expanded position, runs the editor's copy action,
        // and returns what the clipboard holds afterwards. It returns null when the editor has no
        // such action.
        DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        int offset = getInstance().computeOffset(editor, line - 1, column - 1);
        editor.setCursor(offset);
        CopyHierarchyPathAction copyHierarchyPathAction = editor.testHelpCopyHierarchyWirePathAction();
        if (copyHierarchyPathAction == null) {
            return null;
        }
        copyHierarchyPathAction.run();
        return Utils.pasteFromClipboard();
    }


    /**
     * Returns the elaboration memory string of the given project, or null if there is none.
     * @param project
     * @return
     */
    public static String getElaborationMemory(IProject project) {
        // Returns null for a null project or when the manager has no mixed-language project for
        // it.
        if (project == null) {
            return null;
        }
        RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
        if (mixedLangProject == null) {
            return null;
        }
        return mixedLangProject.getELManager().getMemoryString(false);
    }


    /**
     * Tries to get all hyperlinks have text "Open Declaration", otherwise return false;
     *
     * @param lineNumber
     * @param columnNumber
     * @return
     */
    public static boolean openDeclarationHyperlink(int lineNumber, int columnNumber) {
        // Converts to zero-based values and collects hyperlinks with tab expansion, then opens the
        // first link whose text is exactly Open Declaration. It returns false when none matches.
        final int line = lineNumber - 1;
        final int column = columnNumber - 1;
        IHyperlink[] allHyperlinks = getInstance().getAllHyperlinks(line, column);
        if (allHyperlinks != null && allHyperlinks.length > 0) {
            for (IHyperlink hyperlink : allHyperlinks) {
                if ("Open Declaration".equals(hyperlink.getHyperlinkText())) {
                    hyperlink.open();
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Helper method to return the content assist processor for completions.
     * find it from the DVTSourceViewerConfiguration, get the configuration from the DVTEditor, this one is the needed.
     * @param dvtEditor
     * @return
     */
    private static IContentAssistProcessor getContentAssistProcessor(DVTEditor dvtEditor) {
        // Goes through the source viewer configuration rather than the editor's installed
        // assistant. Any missing step returns null.
        DVTSourceViewerConfiguration svc = dvtEditor.testGetSourceViewerConfiguration();
        if (svc == null) {
            return null;
        }
        final ISourceViewer sv = dvtEditor.testGetSourceViewer();
        if (sv == null) {
            return null;
        }
        IContentAssistant contentAssistant = svc.getContentAssistant(sv);
        if (contentAssistant == null) {
            return null;
        }
        // The literal partition type is the value of IDocument.DEFAULT_CONTENT_TYPE.
        IContentAssistProcessor ca = contentAssistant.getContentAssistProcessor("__dftl_partition_content_type");
        return ca;
    }


    /**
     * for positional tooltip.
     * @param dvtEditor
     * @return
     */
    public static IContextInformation getPositionalTooltipInformation(DVTEditor dvtEditor, int currentLine, int currentColumn) {
        // Returns the first context information computed at the tab-expanded offset, or null when
        // the processor or any information is missing.
        final IContentAssistProcessor ca = getContentAssistProcessor(dvtEditor);
        if (ca == null) {
            return null;
        }
        final int offset = getInstance().computeOffset(dvtEditor, currentLine, currentColumn);
        final IContextInformation[] tooltipInfo = ca.computeContextInformation(dvtEditor.getTextViewer(), offset);
        if (tooltipInfo == null || tooltipInfo.length == 0) {
            return null;
        }
        return tooltipInfo[0];
    }


    /**
     * for positional tooltip.
     * @param dvtEditor
     * @return
     */
    public static IContextInformationValidator getContextInformationValidator(DVTEditor dvtEditor, int currentLine, int currentColumn, IContextInformation info,
            TextPresentation presentation) {
        // Only DVTParameterListValidator is supported. It is installed for info at the offset and
        // then asked to update presentation in place, so presentation carries its style ranges
        // when this returns.
        IContentAssistProcessor processor = getContentAssistProcessor(dvtEditor);
        if (processor == null) {
            return null;
        }
        IContextInformationValidator validator = processor.getContextInformationValidator();
        if (!(validator instanceof DVTParameterListValidator)) {
            return null;
        }
        ISourceViewer sourceViewer = dvtEditor.testGetSourceViewer();
        if (sourceViewer == null) {
            return null;
        }
        final int offset = getInstance().computeOffset(dvtEditor, currentLine, currentColumn);
        ((DVTParameterListValidator) validator).install(info, sourceViewer, offset);
        ((DVTParameterListValidator) validator).updatePresentation(offset, presentation);
        return validator;
    }


    /**
     * get information about bold text present in infoDisplayString
     * @param presentation
     * @param info
     * @return
     */
    public static String getBoldRegion(TextPresentation presentation, IContextInformation info) {
        // Returns the part of the display string covered by the first bold style range; a range at
        // start 4 with length 3 over foo(int a) gives int. It returns the empty string when there
        // is no bold range or no display string.
        if (!(info instanceof DVTProposalContextInformation)) {
            return "";
        }
        String infoDisplayString = ((DVTProposalContextInformation) info).getInformationDisplayString();
        if (infoDisplayString == null || infoDisplayString.isEmpty()) {
            return "";
        }
        // Ranges are scanned in presentation order and the first bold one wins. Its start and
        // length index into the display string, so they must lie within it.
        for (Iterator<StyleRange> slIter = presentation.getAllStyleRangeIterator(); slIter.hasNext();) {
            Object obj = slIter.next();
            if ((obj instanceof StyleRange) && (((StyleRange) obj).fontStyle == SWT.BOLD))
                return infoDisplayString.substring(((StyleRange) obj).start, ((StyleRange) obj).start + ((StyleRange) obj).length);
        }
        return "";
    }


    /**
     * Helper method to search for an element in a view
     *
     * @param view
     * @param toSearch
     */
    public static void doSearchInView(IDVTLazyView view, String toSearch) {
        // Does nothing when the view has no lazy tree test utilities.
        ILazyTreeTestUtils lazyTreeTestUtils = view.getLazyTreeTestUtils();
        if (lazyTreeTestUtils == null) {
            return;
        }
        lazyTreeTestUtils.search(toSearch);
    }


    /**
     * Helper method to select an element in a view
     *
     * @param nodeName
     * @param nodeNum
     */
    public static void doSelectionInView(IDVTLazyView view, String nodeName, int nodeNum) {
        // nodeNum picks among nodes with the same name, as selectInLazyTree does with index 0
        // elsewhere in this class.
        ILazyTreeTestUtils lazyTreeTestUtils = view.getLazyTreeTestUtils();
        if (lazyTreeTestUtils == null) {
            return;
        }
        lazyTreeTestUtils.selectInLazyTree(nodeName, nodeNum);
    }


    /**
     * Helper method to run an action in a view
     *
     * @param action
     * @param args
     */
    public static void doActionInView(IDVTLazyView view, LazyTreeAction action, LazyTreeActionArguments args) {
        // Runs the action and, when the arguments carry an objection, waits for it. A view without
        // test utilities does nothing.
        ILazyTreeTestUtils lazyTreeTestUtils = view.getLazyTreeTestUtils();
        if (lazyTreeTestUtils == null) {
            return;
        }
        lazyTreeTestUtils.doAction(action, args);
        if (args != null && args.getObjection() != null) {
            ObjectionManager.getInstance().waitFor(args.getObjection());
        }
    }


    /**
     * Final step which waits the pending job for IOConsole (Console view).
     */
    @Override
    public void waitPendingConsoleUpdates() {
        // Prints a progress line, then runs an empty runnable through TestSyncHelper only to wait
        // on jobs. The wait uses a filter that is false for jobs named IOConsole Updater, and the
        // ObjectionManager timeout.
        out.println("Waiting for IOConsole Updater...");
        TestSyncHelper.INSTANCE.runAndWaitForJobs(
                EclipseJobsSyncer.build("WAIT_PENDING_CONSOLE_UPDATES")
                        .withTimeout(ObjectionManager.getTimeout())
                        .withJobsFilter(j -> !j.getName().equals("IOConsole Updater"))
                        .toSyncer(),
                () -> {});
    }


    @Override
    public List<String> getDHTopModules() {
        return null;
    }


    /**
     * @param kind if null, files of all language kinds are returned
     */
    public static ArrayList<IFile> getCompiledFiles(final LanguageKind kind, IProject project,
            boolean isVisitAutoLinked)
        throws CoreException {
        // Visits the project's resources and collects files whose imported-file property maps to a
        // language syntax of the requested kind, or of any kind when kind is null. Files without
        // the property, or whose value maps to no syntax, are skipped, and the visit goes on.
        final ArrayList<IFile> result = new ArrayList<IFile>();
        project.accept(resource -> {
            // The folder which contains Auto-Linked files is visited only on request.
            if ((resource instanceof IFolder) && "DVT Auto-Linked".equals(resource.getName())) {
                return isVisitAutoLinked;
            }
            if (!(resource instanceof IFile)) {
                return true;
            }
            // The imported-file property is read through the lazy persistent properties manager,
            // and a file without it is skipped.
            final LazyPersistentPropertiesManager.IPropertyValue property = LazyPersistentPropertiesManager.INSTANCE.getProperty(resource,
                    new LazyPersistentPropertiesManager.PropertyKind(PropertyTypes.QN_IMPORTED_FILE));
            if (property == null) {
                return true;
            }

            // LanguageSyntax.from converts the stored value; a null result leaves the file out.
            final IBuildConfigParserConstants.LanguageSyntax languageSyntax = IBuildConfigParserConstants.LanguageSyntax.from(property.value());
            if (languageSyntax != null && (kind == null || kind.equals(languageSyntax.languageKind))) {
                result.add((IFile) resource);
            }
            return true;
        });
        return result;
    }


    /**
     * Set the mode of showing/hiding messages regarding rebuild projects.
     * @param on If true the messages will show
     */
    @Override
    public void showMultipleRebuildMessage(boolean on) {
        // Passes the flag straight to DVTBuildUtils.
        DVTBuildUtils.showMultipleRebuildMessage(on);
    }


    /**
     * use selectAndGoToElementInLazyDH(long timeout) with default 5 seconds timeout.
     */
    public static void selectAndGoToElementInLazyDH() {
        // Uses a timeout of 5000.
        selectAndGoToElementInLazyDH(5_000);
    }


    public static void selectAndGoToElementInLazyDH(long timeout) {
        // Retries until the timeout while the body throws IllegalArgumentException. Each attempt
        // selects the first top-level item of the Lazy Design Hierarchy tree, shows it, notifies
        // listeners and navigates to the selected element.
        SYNCER.runWithRetry(timeout, () -> {
            LazyDesignHierarchyView desHierView = ((LazyDesignHierarchyView) TestHelper.getInstance().getView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView"));
            // getItem(0) throws IllegalArgumentException while the tree has no items yet, which is
            // the exception retried here.
            TreeItem itemSelected = desHierView.getLazyTreeTestUtils().testGetViewTree().getItem(0);
            desHierView.getLazyTreeTestUtils().testGetViewTree().setSelection(itemSelected);
            desHierView.getLazyTreeTestUtils().testGetViewTree().showSelection();
            // setSelection alone does not notify SWT listeners, so a synthetic Selection event is
            // sent to make the view react.
            desHierView.getLazyTreeTestUtils().testGetViewTree().notifyListeners(SWT.Selection, new DVTSyntheticEvent(true));
            desHierView.gotoSelectedElement(null);
        }, new Class[] { IllegalArgumentException.class });
    }


    /**
     * Helper method to pin opened inspect view
     */
    public static void pinInspectView() {
        // Each Inspect view helper shows the view first and does nothing when it is not an
        // InspectView.
        IViewPart view = getInstance().getView("ro.evvono.dvt.ui.views.InspectView");
        if (!(view instanceof InspectView)) {
            return;
        }
        ((InspectView) view).setPinned(true);
    }


    /**
     * Helper method to unpin opened inspect view
     */
    public static void unPinInspectView() {
        IViewPart view = getInstance().getView("ro.evvono.dvt.ui.views.InspectView");
        if (!(view instanceof InspectView)) {
            return;
        }
        ((InspectView) view).setPinned(false);
    }


    /**
     * Helper method to clone opened inspect view
     */
    public static void cloneInspectView() {
        IViewPart view = getInstance().getView("ro.evvono.dvt.ui.views.InspectView");
        if (!(view instanceof InspectView)) {
            return;
        }
        ((InspectView) view).testCloneAction();
    }


    /**
     * Helper method to get number of active instances of InspectView class
     */
    public static int getNoInspectViews() {
        // Returns the count kept by InspectView itself, which may include clones made through
        // cloneInspectView.
        return InspectView.getNoActiveInstances();
    }


    @Override
    public void openFlexiblePerspective(String... viewsToOpen) {
        // Closes every perspective, shows the flexible test perspective, hides all of its views
        // and then shows only the requested ones.
        try {
            closeAllPerspectives();
            PlatformUI.getWorkbench().showPerspective("ro.evvono.dvt.tests.ui.DVTFlexiblePerspective", PlatformUI.getWorkbench().getActiveWorkbenchWindow());
            hideAllViews();
            showViews(viewsToOpen);
        } catch (WorkbenchException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Helper method to set check Group by package in UVMBrowserView
     */
    public static void setCheckUVMGroupByPackageButton(boolean checked) {
        // Sets the button through the view's test hook and blocks on UVM_BROWSER. The prepend
        // helper below follows the same pattern.
        XVMBrowserView uvmBrowserView = (XVMBrowserView) getInstance().getView("ro.evvono.dvt.ui.views.UVMComponentsHierarchyView");
        if (uvmBrowserView == null) {
            throw new RuntimeException("UVM Browser null!");
        }

        uvmBrowserView.testSetCheckGroupByPackageButton(checked);
        ObjectionManager.getInstance().waitFor(Objection.UVM_BROWSER);
    }


    /**
     * Helper method to set check prepend package in UVMBrowserView
     */
    public static void setCheckUVMPrependPackageButton(boolean checked) {
        XVMBrowserView uvmBrowserView = (XVMBrowserView) getInstance().getView("ro.evvono.dvt.ui.views.UVMComponentsHierarchyView");
        if (uvmBrowserView == null) {
            throw new RuntimeException("UVM Browser null!");
        }

        uvmBrowserView.testSetCheckPrependPackageButton(checked);
        ObjectionManager.getInstance().waitFor(Objection.UVM_BROWSER);
    }


    /**
     * Run build phase and returns its setup, or null if it could not be started
     * @param testFileNameChd
     * @param args
     * @return
     */
    public static XUVMElaborationSetup runBuildPhase(String testFileNameChd, String[] args, boolean explicitlySaveModel) {
        // Uses the VLOG elaboration starter on the shared project. It returns null when the
        // starter is missing or the setup equals the cancel status; otherwise it records the CHD
        // file name on the setup and starts it. The setup is returned right after start, and
        // nothing here waits for the phase to finish.
        final IXUVMElaborationStarter uvmEM = XUVMElaborationStarters.getStarter(LanguageKind.VLOG);
        if (uvmEM == null) {
            DVTLogger.INSTANCE.logError("Unable to create UVMElaborationManager");
            return null;
        }
        XUVMElaborationSetup setup = uvmEM.buildSetup(args, project, project.getName(), explicitlySaveModel, true, true, false);
        if (setup == Status.CANCEL_STATUS) {
            return null;
        }
        setup.withCHDFileName(testFileNameChd);
        uvmEM.start(setup);
        return setup;
    }


    /**
     * Run build phase and returns its setup, or null if it could not be started
     * @param testFileNameChd
     * @param args
     * @return
     */
    public static XUVMElaborationSetup runBuildPhase(String testFileNameChd, String[] args) {
        return runBuildPhase(testFileNameChd, args, false);
    }


    public static File searchSerializedXModelTestFileToLoad(String testName) {
        // Reads the metadata of each serialized model of the shared project, in list order, and
        // returns the first file whose test name equals testName. Parse failures are wrapped in
        // RuntimeException, and no match throws IllegalStateException.
        final IXUVMElaborationStarter uvmEM = XUVMElaborationStarters.getStarter(LanguageKind.VLOG);
        List<File> modelFiles = uvmEM.getUVMBuildPhaseSerializedModels(project, false);
        for (File file : modelFiles) {
            Document doc;
            try {
                doc = XVMBuildPhaseXMLParser.getRuntimeElabDocumentMetadata(file);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            final String loadedTestName = XVMBuildPhaseXMLParser.INSTANCE.getTestName(doc);
            if (loadedTestName != null && loadedTestName.equals(testName)) {
                return file;
            }
        }
        throw new IllegalStateException("Unable to locate file with testname serialized " + testName);
    }


    /**
     * Returns the lines of the {@link XConsole} of the project.
     *
     * @param project the project of the console
     * @param isSimulatorMode selects the console by simulator mode
     * @return
     */
    public static Collection<? extends String> getXConsoleContent(IProject project, boolean isSimulatorMode) {
        // the false parameter is for not creating the console
        final XConsole console = XConsoleRegistry.getConsole(project, isSimulatorMode, false);
        // Returns the console text split on newline characters, or an empty list when the console
        // or its content is missing. A trailing newline adds no empty last element, because
        // String.split drops trailing empty strings.
        if (console == null) {
            return Collections.emptyList();
        }
        final String consoleContent = console.testGetConsoleContent();
        if (consoleContent == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(consoleContent.split("\n"));
    }


    public static void clearXConsole(IProject project, boolean isSimulatorMode) {
        // the false parameter is for not creating the console
        final XConsole console = XConsoleRegistry.getConsole(project, isSimulatorMode, false);
        // Does nothing when no console exists for the project and mode.
        if (console == null) {
            return;
        }
        console.testCleanConsole();
    }


    @Override
    public boolean searchInLazyView(String nodeLabel, String viewId) {
        // Waits for loading by default.
        return searchInLazyView(nodeLabel, viewId, true);
    }


    public boolean searchInLazyView(String nodeLabel, String viewId, boolean waitLoading) {
        // Returns false when the view or its test utilities are missing. true means only that the
        // search was issued.
        DVTLazyView view = getInstance().getLazyView(viewId);
        if (view == null) {
            return false;
        }
        ILazyTreeTestUtils lazyTreeTestUtils = view.getLazyTreeTestUtils();
        if (lazyTreeTestUtils == null) {
            return false;
        }
        lazyTreeTestUtils.search(nodeLabel, waitLoading);
        return true;
    }


    public static void setFWidgetDisabled() {
        fWidgetDisabled = true;
    }


    @ProductSafe
    public static boolean isFWidgetDisabled() {
        // Outside test mode this always reports false, whatever the flag holds.
        if (!isTestMode()) {
            return false;
        }
        return fWidgetDisabled;
    }


    @Override
    public void replace(IDocument document, int offset, int length, String text)
            throws BadLocationException {
        // Writes straight into the document, without going through the widget or the viewer.
        document.replace(offset, length, text);
    }


    /**
     * Runs the "IncludingFile" action of the active DVT editor; both the editor before and after it must be DVT editors.
     */
    @Override
    public void showIncludingFile() {
        // Checks the editor type before running the IncludingFile action and again afterwards. The
        // second check reads whichever editor is active when run returns.
        IEditorPart editor = getActiveEditor();
        if (!(editor instanceof DVTEditor)) {
            throw new ClassCastException("Editor should be a DVTEditor!");
        }
        IAction action = ((DVTEditor) editor).getAction("IncludingFile");
        action.run();
        IEditorPart newEditor = getActiveEditor();
        if (!(newEditor instanceof DVTEditor)) {
            throw new ClassCastException("Editor should be a DVTEditor!");
        }
    }


    /**
     * Query listener that clears QUERY_DONE when any query finishes, while
     * waitForQueryDoneObjection blocks until that happens. It receives events only after being
     * registered with NewSearchUI.addQueryListener.
     */
    private static class QueryDoneListener implements IQueryListener {

        @Override
        public void queryAdded(ISearchQuery query) {}

        @Override
        public void queryRemoved(ISearchQuery query) {}

        @Override
        public void queryStarting(ISearchQuery query) {}

        @Override
        public void queryFinished(ISearchQuery query) {
            ObjectionManager.getInstance().clear(Objection.QUERY_DONE);
        }

        public void waitForQueryDoneObjection() {
            ObjectionManager.getInstance().waitFor(Objection.QUERY_DONE);
        }
    }
}
