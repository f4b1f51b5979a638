/*
 * Base editor for the DVT language editors, built on the Eclipse text editor. createSourceViewer
 * and createPartControl build the widget tree: a top container with a notification strip above a
 * control parent that holds the projection viewer. They then turn on folding, install the line
 * background painter and call installListeners. Caret moves go through
 * handleCursorPositionChanged, which refreshes breadcrumbs, occurrence annotations, the range
 * indication, the inspect view job and the AI hotspot, in that order. Document edits schedule
 * reparses and timed content assist. Saves can be held back while a blocking job runs and are
 * flushed later by a job-change listener or by dispose, which also tears down widgets, listeners,
 * jobs and document position categories. fSourceViewer, fAnnotationModel, fFoldingManager and
 * fPrefStore are shared by nearly every action and listener, so those must be set up first.
 */
package ro.evvono.dvt.ui.editor;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.internal.resources.MarkerInfo;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSessionEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IDocumentRewriteSessionListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ISynchronizable;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension2;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.IShowInSource;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ResourceAction;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

import ro.evvono.dvt.DVTHelp;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIHostContributorManager;
import ro.evvono.dvt.ai.IAIHostContributor;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.debug.ui.view.QuickLazyDVTVariablesView;
import ro.evvono.dvt.diagrams.bitfield.BitFieldUtils;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBaseElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.ReadOnlyNotification;
import ro.evvono.dvt.ui.SimpleDVTNotification;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.custompragma.CustomPragmaPosition;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUtils;
import ro.evvono.dvt.ui.editor.actions.CopyHierarchyPathAction;
import ro.evvono.dvt.ui.editor.actions.DVTHippieCompleteAction;
import ro.evvono.dvt.ui.editor.actions.IReferencesAction;
import ro.evvono.dvt.ui.editor.actions.SelectAnnotationRulerAction;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.elaborationhighlight.ElaborationHighlightListener;
import ro.evvono.dvt.ui.editor.emulation.EditorEmulationHelper;
import ro.evvono.dvt.ui.editor.floatingwidgets.FMouseDownFilterListener;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.IFNotificationHost;
import ro.evvono.dvt.ui.editor.formatter.detectindentation.DVTAutoIndentDetectionManager;
import ro.evvono.dvt.ui.editor.formatter.detectindentation.DVTAutoIndentDetector;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.DVTSemanticHighlighter;
import ro.evvono.dvt.ui.editor.highlight.SemanticHighlightJob;
import ro.evvono.dvt.ui.editor.lazy.outline.DVTLazyOutlinePage;
import ro.evvono.dvt.ui.editor.lazy.outline.QuickLazyOutlineView;
import ro.evvono.dvt.ui.editor.pathmanager.DPMListenerManager;
import ro.evvono.dvt.ui.editor.pathmanager.DPMNotification;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.search.ui.IBaseShowConstraintsAction;
import ro.evvono.dvt.ui.search.ui.IBaseShowEmittersAction;
import ro.evvono.dvt.ui.search.ui.IBaseShowInstancesAction;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.inspect.InspectView;
import ro.evvono.dvt.ui.views.inspect.InspectViewSelectionListener;
import ro.evvono.dvt.ui.views.inspect.WaveDromListener;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.MatchBeginEndPositionInfo;
import ro.evvono.dvt.workspace.WorkspaceDiskSpaceOnSaveChecker;

/**
 * Base class for the language specific DVT editors.
 * <p>
 * This class is not useful by itself; subclasses extend and customize it.
 * </p>
 */
@SuppressWarnings("restriction")
public abstract class DVTEditor extends DVTEditorCommon implements ILabelProviderListener, IFNotificationHost {
    /**
     * createActions parses this variable's value with new Boolean(String), so only the text "true"
     * (any case) removes the word completion action. An unset or any other value keeps it.
     */
    public static final String DVT_HIPPIE_COMPLETION_PROPOSAL_DISABLE_ENVVAR = "DVT_HIPPIE_COMPLETION_PROPOSAL_DISABLE";
    /**
     * Each display name below is the key given to setAction in createActions, and is paired with
     * the command definition id that follows it.
     */
    private static final String SELECT_AND_FIND_PREVIOUS = "Select and Find Previous";
    private static final String SELECT_AND_FIND_PREVIOUS_ACTION_ID = "ro.evvono.dvt.ui.editor.SelectAndFindPrevious";
    private static final String SELECT_AND_FIND_NEXT = "Select and Find Next";
    private static final String SELECT_AND_FIND_NEXT_ACTION_ID = "ro.evvono.dvt.ui.editor.SelectAndFindNext";
    private static final String JUMP_BEFORE_LEFT_BRACKET = "Jump before Left Bracket";
    private static final String JUMP_BEFORE_LEFT_BRACKET_ID = "ro.evvono.dvt.ui.editor.JumpBeforeLeftBracket";
    private static final String JUMP_AFTER_RIGHT_BRACKET = "Jump after Right Bracket";
    private static final String JUMP_AFTER_RIGHT_BRACKET_ID = "ro.evvono.dvt.ui.editor.JumpAfterRightBracket";
    private static final String SELECT_ANNOTATION_RULER_ACTION = "Select Annotation Ruler";
    private static final String SELECT_ANNOTATION_RULER_ACTION_ID = "ro.evvono.dvt.ui.editor.SelectAnnotationRulerAction";
    public static final String REFERENCES_SUBMENU_COMMON_ID = "ro.evvono.dvt.ui.editor.ReferencesSubMenu";
    public static final String SHOW_READERS_USAGES = "ro.evvono.dvt.ui.views.commands.ShowReaders";
    public static final String SHOW_WRITERS_USAGES = "ro.evvono.dvt.ui.views.commands.ShowWriters";
    /**
     * Opened from the link in the content assist notification built by
     * createContentAssistNotification.
     */
    public static final String KEYS_PREFERENCE_PAGE_ID = "org.eclipse.ui.preferencePages.Keys";

    /**
     * Holds at most one running semantic highlight job. startHighlightJob cancels the old one
     * before making a new one, and partHidden and dispose cancel it and clear the field.
     */
    private SemanticHighlightJob fHighlightJob;
    /**
     * A single instance is cancelled and rescheduled on every viewport change, so a burst of
     * scroll events leads to one highlight recompute after the scrolling pauses.
     */
    private SHInvalidateJob fSHInvalidateJob = new SHInvalidateJob();
    /**
     * Delay in milliseconds between the last viewport change and the semantic highlight
     * invalidation.
     */
    private static final int HIGHLIGHT_SCROLL_DELAY = 100;
    /**
     * Registered with DPMListenerManager in registerToPathManager and set to null by
     * disposeListeners.
     */
    private ElaborationHighlightListener fElaborationBreadcrumbHighlightListener = new ElaborationHighlightListener(this);
    private PopReadOnlyNotificationJob fReadOnlyNotificationJob = new PopReadOnlyNotificationJob();
    private ReadOnlyNotification fReadOnlyNotification;
    /**
     * Set to true on an ALT key press and back to false on release by fAltKeyListener. Read
     * through isAltPressed.
     */
    private final AtomicBoolean fIsAltPressed = new AtomicBoolean(false);
    private LineBackgroundPainter fLineBackgroundPainter;
    /**
     * Must be set through setPrefStore before createPartControl runs, because the line background
     * painter, installListeners and FormatSourceAction all read it without a null check.
     */
    private IPreferenceStore fPrefStore;

    /** Selection history used by the enclosing element selection; equal consecutive selections are pushed once */
    private Deque<Point> fSelectionStack = new ArrayDeque<Point>() {
        private static final long serialVersionUID = 1L;

        @Override
        public void push(final Point item) {
            // Only the top entry is compared. Pushing (10,5) twice keeps one entry, but (10,5),
            // (20,3), (10,5) keeps all three.
            if (!isEmpty() && item.equals(peek())) {
                return;
            }
            super.push(item);
        }
    };

    /**
     * Set by OnePreferenceListener for any preference whose name does not start with "highlight".
     * Nothing in this class clears it again.
     */
    protected boolean fPropertyChangedEvent;
    protected IHandlerService fHandlerService;
    /**
     * Every activation stored here is deactivated through fHandlerService in dispose.
     */
    protected Map<String, IHandlerActivation> fSubmenuHandlerActivations = new HashMap<>();
    /**
     * Cleared in setFocus. Set by fSelectAndNotRevealListener after the first selection, so other
     * editors' selections are collapsed at most once per focus gain.
     */
    private boolean fSelectionCleared;
    /**
     * Strip above the editor control where notifications are hosted; built in
     * createNotificationsHostComposite.
     */
    private Composite fNotificationsHostComposite;
    /**
     * Parent handed to the inherited createPartControl, so the source viewer lives below the
     * notification strip.
     */
    private Composite fControlParent;
    private DHBreadcrumbViewer fDHBreadcrumbViewer;
    private VHBreadcrumbViewer fVHBreadcrumbViewer;
    private ScopeBreadcrumbViewer fScopeBreadcrumbViewer;
    private FSBreadcrumbViewer fFilesystemBreadcrumbViewer;
    /**
     * Global operation history listener made in installListeners. It tags operations added during
     * formatting and restores the caret when they are undone or redone.
     */
    private IOperationHistoryListener fUndoListener;
    /**
     * Read once when the editor is constructed. After that MarkOccurencesPreferenceListener keeps
     * it in step with the preference.
     */
    private boolean fMatchPartialWords = DVTPlugin.getDefault().getPreferenceStore().getBoolean("editor.markOccurencesMatchPartialWords");
    /**
     * Taken from the viewer once projection is on in createPartControl, and taken again in
     * doSetInput because the model can change with the input.
     */
    private ProjectionAnnotationModel fAnnotationModel;
    private ProjectionSupport fProjectionSupport;

    /**
     * Recomputes the occurrence highlights when any of the four mark-occurrence limits or the
     * partial-word option changes in the plugin preference store.
     */
    private class MarkOccurencesPreferenceListener implements IPropertyChangeListener {
        @Override
        public void propertyChange(final PropertyChangeEvent event) {
            if ("editor.markOccurencesNumberOfLines".equals(event.getProperty()) || "editor.markOccurencesNumberOfMatches".equals(event.getProperty())
                || "editor.markOccurencesNumberOfMatchesPerLine".equals(event.getProperty())
                || "editor.markOccurencesMatchPartialWords".equals(event.getProperty())) {

                final IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
                // Nothing is recomputed while mark occurrences is off.
                if (store.getBoolean("markOccurrences") == false) {
                    return;
                }

                final IDocumentProvider documentProvider = getDocumentProvider();
                if (documentProvider == null) {
                    return;
                }

                final IEditorInput editorInput = getEditorInput();
                if (editorInput == null) {
                    return;
                }

                final IDocument document = documentProvider.getDocument(editorInput);
                if (document == null) {
                    return;
                }

                // The cached partial-word flag is flipped here instead of being read back from the
                // store.
                if ("editor.markOccurencesMatchPartialWords".equals(event.getProperty())) {
                    fMatchPartialWords = !fMatchPartialWords;
                }

                // The reset stops the selection-expansion shortcut in updateOccurrenceAnnotations
                // from skipping the search. Passing true for realUpdate forces a new search even
                // when the target region has not changed.
                fPrevOccurrencesWrapper.reset();
                updateOccurrenceAnnotations(document, fCursorOffset, true);
            }
        }
    }

    /**
     * Performs the language specific part of submenues installation.
     *
     * Calls setAction for the things that can be called directly or
     * activateSubmenuAction for those that must be handle by the parts' htm.
     */
    protected abstract void installSubmenuActions();

    // Intentionally does nothing, so that the editor notifications stay active.
    @Override
    public void setVisible(final boolean isVisible) {
    }

    /**
     * @return true if the editor supports formatting, false otherwise
     */
    protected abstract boolean canFormat();

    /**
     * Only records that some non-highlight preference changed. It does not react to the change
     * itself.
     */
    private class OnePreferenceListener implements IPropertyChangeListener {
        @Override
        public void propertyChange(final PropertyChangeEvent event) {
            if (!event.getProperty().startsWith("highlight")) {
                fPropertyChangedEvent = true;
            }
        }
    }

    protected OnePreferenceListener fPreferenceListener = new OnePreferenceListener();
    protected MarkOccurencesPreferenceListener fMarkOccurencesPreferenceListener = new MarkOccurencesPreferenceListener();

    /**
     * At most one such notification exists at a time. createContentAssistNotification reuses it
     * while its composite is alive, and destroyContentAssistNotification clears it.
     */
    private SimpleDVTNotification fContentAssistNotification;

    /**
     * Formats the whole document. It either hands the work to an external command or runs the
     * viewer's FORMAT operation with all folds expanded and the formatting flag set around it.
     */
    public class FormatSourceAction extends TextEditorAction {
        public FormatSourceAction(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
            super(bundle, prefix, editor);
        }

        @Override
        public void run() {
            // Subclasses that report no formatting support turn this action into a no-op.
            if (canFormat() == false) {
                return;
            }

            final DVTEditor editor = DVTEditor.this;
            final IEditorInput editorInput = editor.getEditorInput();
            // When the backing file is read-only, validateState and updateState are run first so
            // the user can make it writable before the format goes on.
            if (editorInput != null) {
                final IResource fileRes = editorInput.getAdapter(IResource.class);
                if (fileRes != null) {
                    final ResourceAttributes attributes = fileRes.getResourceAttributes();
                    if (attributes != null) {
                        if (attributes.isReadOnly()) {
                            editor.validateState(editorInput);
                            editor.updateState(editorInput);

                            // this fixes the UI/editor readonly state
                            final IEditorSite editorSite = editor.getEditorSite();
                            if (editorSite != null) {
                                final IWorkbenchPage wbPage = editorSite.getPage();
                                if (wbPage != null) {
                                    final IWorkbenchPartReference activePartRef = wbPage.getActivePartReference();
                                    if (activePartRef != null) {
                                        // Re-runs the file-access decorator for the active part so
                                        // the editor's read-only look matches the file's new
                                        // state.
                                        FileAcessEditorDecorator.getInstance().partActivated(activePartRef);
                                    }
                                }
                            }

                            // prevent formatting if the file still is readonly
                            if (fileRes.getResourceAttributes() != null && fileRes.getResourceAttributes().isReadOnly()) {
                                // Attributes are read again because validateState may have changed
                                // them. If the file is still read-only the format is abandoned.
                                return;
                            }
                        }
                    }
                }
            }

            // the formatting can be delegated to an external tool
            final IPreferenceStore prefStore = fPrefStore;
            // With an external formatter, none of the in-editor steps below run, including fold
            // expansion and the formatting flag.
            if (prefStore.getBoolean("format.external") == true) {
                DVTExternalToolFormatter.format(editor, prefStore.getString("format.external.command"));
                return;
            }

            // The viewer is always the DVTProjectionViewer made in createSourceViewer, so the cast
            // holds once the part control exists.
            final ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();
            if (viewer.isEditable()) {
                try {
                    // Redraw stays off during fold expansion and formatting so the widget paints
                    // once. The finally block turns it back on even when an exception is logged.
                    viewer.setRedraw(false);

                    // make sure all folding regions are expanded before
                    // formatting
                    fAnnotationModel.expandAll(0, editor.getDocument().getLength());
                    // Forces pending paint events so the expansions are on screen before the
                    // document is rewritten.
                    PlatformUI.getWorkbench().getDisplay().update();

                    // While this flag is set, the undo listener attaches a
                    // CursorOffsetBeforeFormatting context to each operation added to the history.
                    // That lets an undo of the format put the caret back.
                    setFormattingOperationInProgress();

                    viewer.doOperation(ISourceViewer.FORMAT);

                    // Cleared right after the format, so later edits are not tagged as formatting.
                    resetFormattingOperationInProgress();
                } catch (final Exception exception) {
                    DVTLogger.INSTANCE.logError(exception);
                } finally {
                    viewer.setRedraw(true);
                }
            }
        }
    }

    /**
     * Read only by the operation history listener installed in installListeners.
     */
    private boolean fFormattingOperationInProgress;

    public void setFormattingOperationInProgress() {
        fFormattingOperationInProgress = true;
    }

    public void resetFormattingOperationInProgress() {
        fFormattingOperationInProgress = false;
    }

    /**
     * Manually defines a folding region
     */
    public class DefineFoldingRegionAction extends TextEditorAction {
        public DefineFoldingRegionAction(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
            super(bundle, prefix, editor);
        }

        /**
         * getAdapter on this editor passes ProjectionAnnotationModel requests to
         * ProjectionSupport, so this yields the viewer's projection annotation model, or null
         * before projection is installed.
         */
        private IAnnotationModel getAnnotationModel(final ITextEditor editor) {
            final IAnnotationModel model = (IAnnotationModel) editor.getAdapter(ProjectionAnnotationModel.class);
            return model;
        }

        @Override
        public void run() {
            final ITextEditor editor = getTextEditor();
            final ISelection sel = editor.getSelectionProvider().getSelection();

            if (sel instanceof ITextSelection == false) {
                return;
            }
            final ITextSelection textSel = (ITextSelection) sel;
            if (textSel.isEmpty()) {
                return;
            } else {
                final IAnnotationModel model = getAnnotationModel(editor);
                if (model != null) {
                    final int startLine = textSel.getStartLine();
                    final int endLine = textSel.getEndLine();
                    try {
                        final IDocumentProvider provider = editor.getDocumentProvider();
                        final IDocument document = provider.getDocument(editor.getEditorInput());
                        final int start = document.getLineOffset(startLine);
                        final int end = document.getLineOffset(endLine + 1);

                        final Position position = new DVTCustomFoldingPosition(start, end - start);
                        // A failure while computing line offsets or adding the annotation is
                        // logged, and no fold is added.
                        model.addAnnotation(new ProjectionAnnotation(), position);
                    } catch (final Exception e) {
                        DVTLogger.INSTANCE.logError(e);
                    }
                }
            }
        }
    }

    /**
     * Shows the first level of folded regions
     */
    public class ShowFirstLevelAction extends TextEditorAction {
        public ShowFirstLevelAction(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
            super(bundle, prefix, editor);
        }

        @Override
        public void run() {
            try {
                // Same pattern in every folding action: redraw off, change annotations, redraw
                // back on in finally, so many annotation changes repaint once.
                fSourceViewer.setRedraw(false);
                fFoldingManager.expandFirst(fAnnotationModel);
            } catch (final Exception exception) {
                DVTLogger.INSTANCE.logError(exception);
            } finally {
                fSourceViewer.setRedraw(true);
            }
        }
    }

    /**
     * Collapses all folded regions
     */
    public class CollapseAllLevelsAction extends TextEditorAction {
        public CollapseAllLevelsAction(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
            super(bundle, prefix, editor);
        }

        @Override
        public void run() {
            try {
                fSourceViewer.setRedraw(false);
                fAnnotationModel.collapseAll(0, getDocument().getLength());
            } catch (final Exception exception) {
                DVTLogger.INSTANCE.logError(exception);
            } finally {
                fSourceViewer.setRedraw(true);
            }
        }
    }

    /**
     * Expands all folded regions
     */
    public class ExpandAllLevelsAction extends TextEditorAction {
        public ExpandAllLevelsAction(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
            super(bundle, prefix, editor);
        }

        @Override
        public void run() {
            try {
                fSourceViewer.setRedraw(false);
                fAnnotationModel.expandAll(0, getDocument().getLength());
            } catch (final Exception exception) {
                DVTLogger.INSTANCE.logError(exception);
            } finally {
                fSourceViewer.setRedraw(true);
            }
        }
    }

    /**
     * Shows only the `ifdef branches that are active
     */
    public class ShowActivePreprocessingAction extends TextEditorAction {
        public ShowActivePreprocessingAction(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
            super(bundle, prefix, editor);
        }

        @Override
        public void run() {
            try {
                fSourceViewer.setRedraw(false);
                fFoldingManager.showActivePreprocessing(getDocument(), fAnnotationModel);
            } catch (final Exception exception) {
                DVTLogger.INSTANCE.logError(exception);
            } finally {
                fSourceViewer.setRedraw(true);
            }
        }
    }

    /**
     * Toggles the fold at fCursorOffset, the offset cached by the last
     * handleCursorPositionChanged, not at a fresh caret read.
     */
    public class ToggleCollapseLineAction extends TextEditorAction {
        public ToggleCollapseLineAction(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
            super(bundle, prefix, editor);
        }

        @Override
        public void run() {
            try {
                fSourceViewer.setRedraw(false);

                final IDocumentProvider documentProvider = getDocumentProvider();
                if (documentProvider == null) {
                    // Returning inside the try still runs the finally block, so redraw is always
                    // restored.
                    return;
                }

                final IDocument doc = documentProvider.getDocument(getEditorInput());
                fFoldingManager.toggleAtOffset(fAnnotationModel, doc, fCursorOffset);
            } catch (final Exception exception) {
                DVTLogger.INSTANCE.logError(exception);
            } finally {
                fSourceViewer.setRedraw(true);
            }
        }
    }

    /**
     * Expands every fold inside the innermost fold that contains the cached caret offset, as found
     * by getRangeIndicationPosition.
     */
    public class ToggleExpandScopeAction extends TextEditorAction {
        public ToggleExpandScopeAction(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
            super(bundle, prefix, editor);
        }

        @Override
        public void run() {
            try {
                fSourceViewer.setRedraw(false);

                final IDocumentProvider documentProvider = getDocumentProvider();
                if (documentProvider == null) {
                    return;
                }

                final IDocument doc = documentProvider.getDocument(getEditorInput());
                // With no enclosing fold this is the (0,0) placeholder position, and it is null
                // when there is no annotation model.
                final Position position = getRangeIndicationPosition(fCursorOffset);
                fFoldingManager.expandAllInScope(fAnnotationModel, doc, position);
            } catch (final Exception exception) {
                DVTLogger.INSTANCE.logError(exception);
            } finally {
                fSourceViewer.setRedraw(true);
            }
        }
    }

    public class ForwardEndOfWord extends TextEditorAction {
        public ForwardEndOfWord(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
            super(bundle, prefix, editor);
        }

        @Override
        public void run() {
            final IDocumentProvider documentProvider = getDocumentProvider();
            if (documentProvider == null) {
                return;
            }

            final IDocument document = documentProvider.getDocument(getEditorInput());
            final StyledText textWidget = fSourceViewer.getTextWidget();
            // The search starts at the cached model offset, so the result is in document
            // coordinates and must be mapped to the widget.
            int modelOffset = fCursorOffset;
            int caretOffset = -1;
            int previousOffset;
            // The loop keeps moving while the word boundary falls inside folded text, which has no
            // widget offset. It stops at offset 0, when the offset no longer changes, or at the
            // first boundary that is visible.
            do {
                previousOffset = modelOffset;
                modelOffset = fWordFinder.goToEndOfWord(document, modelOffset);
                caretOffset = modelOffset2WidgetOffset(fSourceViewer, modelOffset);
            } while (modelOffset > 0 && modelOffset != previousOffset && caretOffset < 0);

            // When every boundary it tried was folded away, the caret is left where it was.
            if (caretOffset >= 0) {
                textWidget.setCaretOffset(caretOffset);
                textWidget.showSelection();
                // setCaretOffset is followed by an explicit SWT.Selection notification, so
                // selection listeners such as the one that clears fSelectionStack see the move.
                doFireSelectionChanged(textWidget);
            }
        }

        /**
         * Fires that selection has changed.
         */
        private void doFireSelectionChanged(final StyledText textWidget) {
            final Event event = new Event();
            event.x = textWidget.getSelection().x;
            event.y = textWidget.getSelection().y;
            textWidget.notifyListeners(SWT.Selection, event);
        }
    }

    /**
     * Mirror of ForwardEndOfWord that moves to the previous word start.
     */
    public class BackwardStartOfWord extends TextEditorAction {
        public BackwardStartOfWord(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
            super(bundle, prefix, editor);
        }

        @Override
        public void run() {
            final IDocumentProvider documentProvider = getDocumentProvider();
            if (documentProvider == null) {
                return;
            }

            final IDocument document = documentProvider.getDocument(getEditorInput());
            final StyledText textWidget = fSourceViewer.getTextWidget();
            int modelOffset = fCursorOffset;
            int caretOffset = -1;
            // Unlike the forward loop, this one has no same-offset guard. It ends only at offset 0
            // or at the first start-of-word offset that is visible in the widget.
            do {
                modelOffset = fWordFinder.goToStartOfWord(document, modelOffset);
                caretOffset = modelOffset2WidgetOffset(fSourceViewer, modelOffset);
            } while (modelOffset > 0 && caretOffset < 0);

            if (caretOffset >= 0) {
                textWidget.setCaretOffset(caretOffset);
                textWidget.showSelection();
                doFireSelectionChanged(textWidget);
            }
        }

        /**
         * Fires that selection has changed.
         */
        private void doFireSelectionChanged(final StyledText textWidget) {
            final Event event = new Event();
            event.x = textWidget.getSelection().x;
            event.y = textWidget.getSelection().y;
            textWidget.notifyListeners(SWT.Selection, event);
        }
    }

    /**
     * The listener that clears fSelectionStack is detached around the programmatic selection.
     * Otherwise selecting the enclosing or restored range would wipe the history these actions
     * depend on.
     */
    private void expandSelectionAndReveal(final int offset, final int length) {
        getTextViewer().getTextWidget().removeSelectionListener(fSelectionListenerForEnlosingScope);
        selectAndReveal(offset, length);
        getTextViewer().getTextWidget().addSelectionListener(fSelectionListenerForEnlosingScope);
    }

    /**
     * Walks back through the selections pushed by SelectEnclosingElement.
     */
    public class RestoreLastSelection extends TextEditorAction {
        public RestoreLastSelection(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
            super(bundle, prefix, editor);
        }

        @Override
        public void run() {
            if (fSelectionStack.isEmpty()) {
                return;
            }

            // Trace: starting at (45,5), two expansions push (45,5) and then (40,20) and select
            // (30,50). A restore selects (40,20), and the next one (45,5). If the last expansion
            // found nothing, the current selection equals the top entry, so that entry is dropped
            // and the one below is used.
            final Point currentSelection = fSourceViewer.getSelectedRange();
            Point top = fSelectionStack.pop();
            if (currentSelection.x == top.x && currentSelection.y == top.y) {
                // the current selection is the one at the top of the stack
                if (fSelectionStack.isEmpty()) {
                    return;
                }
                top = fSelectionStack.pop();
            }
            expandSelectionAndReveal(top.x, top.y);
        }
    }

    public class SelectEnclosingElement extends SelectEnclosingElementCommon {
        public SelectEnclosingElement(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
            super(bundle, prefix, editor);
        }

        @Override
        public void run() {
            try {
                final IDocumentProvider documentProvider = getDocumentProvider();
                if (documentProvider == null) {
                    return;
                }
                final IDocument document = documentProvider.getDocument(getEditorInput());
                if (document == null) {
                    return;
                }
                final Point sel = fSourceViewer.getSelectedRange();
                // The current selection is pushed before computing the new range so
                // RestoreLastSelection can return to it. The stack's push skips it if it equals
                // the top entry.
                fSelectionStack.push(sel);
                // The line information is only checked for null. Its value is not used further.
                final IRegion region = document.getLineInformationOfOffset(getCursor());
                if (region == null) {
                    return;
                }

                // peek returns the selection just pushed, or the equal entry already on top.
                final Point selectionRange = fSelectionStack.peek();
                if (selectionRange == null) {
                    return;
                }
                // The enclosing range is computed from the word at the caret together with the
                // current selection range.
                final SelectEnclosingElementCommon.EnclosingElementRange viabledRange = getEnclosingElementRange(
                        fWordFinder.getWordAtOffset(document, getCursor()), selectionRange);
                if (viabledRange == null) {
                    return;
                }

                expandSelectionAndReveal(viabledRange.getOffset(), viabledRange.getLength());
            } catch (final BadLocationException x) {
                DVTLogger.INSTANCE.logError(x);
            }
        }

        @Override
        protected int getBeginOffset(final int offset, final IDocument document) throws BadLocationException, BadPartitioningException {
            // Begin offsets come from the matching left bracket found by DVTDocumentUtils.
            return DVTDocumentUtils.getMatchingLeftBracketOffset(offset, DVTEditor.this, document);
        }

        @Override
        protected IDocument getDocument() {
            final IDocumentProvider documentProvider = getDocumentProvider();
            if (documentProvider == null) {
                return null;
            }

            final IDocument doc = documentProvider.getDocument(getEditorInput());
            return doc;
        }

        /**
         * This and the next two overrides ask the owning editor when it is a DVTEditor, and
         * otherwise return -1 or null.
         */
        @Override
        protected int getCursorLineNumber() {
            final ITextEditor textEditor = getTextEditor();
            if (textEditor instanceof DVTEditor == false) {
                return -1;
            }

            final DVTEditor dvtEditor = (DVTEditor) textEditor;
            return dvtEditor.getCursorLineNumber();
        }

        @Override
        protected Position[] getFoldingPositions() {
            final ITextEditor textEditor = getTextEditor();
            if (textEditor instanceof DVTEditor == false) {
                return null;
            }

            final DVTEditor dvtEditor = (DVTEditor) textEditor;
            return dvtEditor.getFoldingPositions();
        }

        @Override
        protected int getCursor() {
            final ITextEditor textEditor = getTextEditor();
            if (textEditor instanceof DVTEditor == false) {
                return -1;
            }

            final DVTEditor dvtEditor = (DVTEditor) textEditor;
            return dvtEditor.getCursor();
        }

        /**
         * Exposes the stack top without removing it.
         */
        @Override
        public Point getPeekSelection() {
            return fSelectionStack.peek();
        }
    }

    /**
     * Collects the position of every annotation in the viewer's projection model, not just
     * ProjectionAnnotations, in iterator order.
     */
    private Position[] getFoldingPositions() {
        final ArrayList<Position> foldingpositions = new ArrayList<Position>();
        final ProjectionAnnotationModel model = fSourceViewer.getProjectionAnnotationModel();
        Position position;
        for (final Iterator<?> iter = model.getAnnotationIterator(); iter.hasNext();) {
            final Annotation annotation = (Annotation) iter.next();
            position = model.getPosition(annotation);
            foldingpositions.add(position);
        }
        return foldingpositions.toArray(new Position[foldingpositions.size()]);
    }

    /**
     * Action for jumping to the matching bracket or to the matching begin/end block.
     */
    public class GoToPairMatchingBeginEndBlockOrPairBracket extends TextEditorAction {
        /**
         * The pair matcher.
         */
        private ICharacterPairMatcher fBracketMatcher;

        /**
         * The target offset.
         */
        private int fOffset = -1;

        /**
         * Start offset of the word last evaluated. While the caret stays in that word,
         * computeOffsetAndSetName returns true and reuses fOffset and fTextName without searching
         * again.
         */
        private int fLastOffset = -1;
        private String fTextName = null;

        /**
         * Only these language kinds fall back to begin/end block matching when no bracket pair is
         * found.
         */
        private List<LanguageKind> fBeginEndMatchSupportedLanguageKinds = new ArrayList<LanguageKind>(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL));

        public GoToPairMatchingBeginEndBlockOrPairBracket(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
            super(bundle, prefix, editor);
            // The matcher is fetched once, when the action is built.
            fBracketMatcher = DVTEditor.this.getBracketMatcher();
        }

        /**
         * When a target was found the menu label becomes the matching kind. Otherwise the previous
         * label is kept.
         */
        @Override
        public void update() {
            final boolean result = computeOffsetAndSetName();
            if (result) {
                if (fTextName != null) {
                    setText(fTextName);
                }
                super.update();
            } else {
                super.update();
            }
        }

        @Override
        public void run() {
            final boolean result = computeOffsetAndSetName();

            if (!result || fSourceViewer == null) {
                return;
            }

            final StyledText text = fSourceViewer.getTextWidget();
            if (fOffset >= 0) {
                // place the caret after the matching character
                fOffset = modelOffset2WidgetOffset(fSourceViewer, fOffset + 1);
                if (fOffset > -1) {
                    text.setCaretOffset(fOffset);
                }
                text.showSelection();
                doFireSelectionChanged(text);
            }
        }

        private boolean computeOffsetAndSetName() {
            final IDocument doc = getDocument();
            final IDocumentProvider documentProvider = getDocumentProvider();
            final int cursor = getCursor();
            // Any missing collaborator, or a caret of -1, clears the cached state and reports no
            // target.
            if (fBracketMatcher == null || fWordFinder == null || doc == null || documentProvider == null || cursor == -1) {
                fLastOffset = -1;
                fTextName = null;
                return false;
            }

            IRegion word = fWordFinder.getWordAtOffset(doc, cursor, true);
            // The search runs again when the word changes or when the caret is on no word at all,
            // reported as region (0,0).
            if ((word.getOffset() == 0 && word.getLength() == 0) || word.getOffset() != fLastOffset) {
                fLastOffset = word.getOffset();
                // The bracket region spans both brackets. Example "(a+b)" at offset 10: the region
                // is (10,5). Anchor LEFT targets offset 14, the ")", and the caret ends at 15.
                // Anchor RIGHT targets 10 and the caret ends at 11.
                word = fBracketMatcher.match(DVTEditor.this.getDocument(), getCursor());
                // if there are no brackets/parentheses around the cursor try for language supported
                // begin-end blocks
                if (word == null && fBeginEndMatchSupportedLanguageKinds.contains(getLanguageKind())) {
                    boolean shouldLookForAdditionalSyntax = false;
                    // if VHDL is the currently active language, then perform a more complex split-word-cycle
                    // check when searching for begin-end blocks
                    if (getLanguageKind() == LanguageKind.VHDL) {
                        shouldLookForAdditionalSyntax = true;
                    }
                    final MatchBeginEndPositionInfo matchingBeginEndRegionInfo = DVTDocumentUtils
                            .getMatchingBeginEndBlockForOffset(cursor, doc, fWordFinder, shouldLookForAdditionalSyntax);
                    if (matchingBeginEndRegionInfo != null && matchingBeginEndRegionInfo.getBeginEndRegion() != null
                            && matchingBeginEndRegionInfo.getPositionSubType() != null) {
                        final IRegion beginEndRegion = matchingBeginEndRegionInfo.getBeginEndRegion();
                        switch (matchingBeginEndRegionInfo.getPositionSubType()) {
                            case START:
                                // START jumps to the last character of the block region. A region
                                // (100,3) gives fOffset 102, and run places the caret at 103.
                                fOffset = (beginEndRegion.getOffset() + beginEndRegion.getLength()) - 1;
                                fTextName = "Jump To Matching End Block";
                                break;
                            case END:
                                // if the match is positioned at the beginning of the document (line 0, column 0)
                                // then don't subtract anything from the offset
                                fOffset = (beginEndRegion.getOffset() == 0) ? (beginEndRegion.getOffset()) : (beginEndRegion.getOffset() - 1);
                                fTextName = "Jump to Matching Begin Block";
                                break;
                            default:
                                fLastOffset = -1;
                                fTextName = null;
                                return false;
                        }
                        return true;
                    }
                    fLastOffset = -1;
                    fTextName = null;
                    return false;
                } else if (word != null) {
                    final int anchor = fBracketMatcher.getAnchor();
                    fOffset = word.getOffset();
                    if (anchor == ICharacterPairMatcher.LEFT) {
                        fOffset += word.getLength() - 1;
                    }
                    fTextName = "Jump To Pair Bracket";
                    return true;
                }

                fLastOffset = -1;
                fTextName = null;
                return false;
            }
            // Reached only when the caret is still inside the word evaluated last time.
            return true;
        }

        /**
         * Fires that selection has changed.
         */
        private void doFireSelectionChanged(final StyledText textWidget) {
            final Event event = new Event();
            event.x = textWidget.getSelection().x;
            event.y = textWidget.getSelection().y;
            textWidget.notifyListeners(SWT.Selection, event);
        }
    }

    /**
     * Searches the workbench help for the selected text. It opens the empty help search page when
     * nothing is selected or the selection is not a TextSelection.
     */
    public class OpenHelpSearch extends Action {
        public OpenHelpSearch() {

        }

        @Override
        public void run() {
            // The whole action does nothing unless this help check passes.
            if (DVTHelp.getHelpTest() == false) {
                return;
            }

            DVTJobsUtils.runWithBusyIndicator(new Runnable() {
                @Override
                public void run() {
                    final ISelection sel = fSourceViewer.getSelectionProvider().getSelection();
                    if (sel instanceof TextSelection) {
                        if (!sel.isEmpty()) {
                            if (((TextSelection) sel).getText().length() != 0) {
                                PlatformUI.getWorkbench().getHelpSystem().search(((TextSelection) sel).getText());
                            } else {
                                PlatformUI.getWorkbench().getHelpSystem().displaySearch();
                            }
                        } else {
                            PlatformUI.getWorkbench().getHelpSystem().displaySearch();
                        }
                    } else {
                        PlatformUI.getWorkbench().getHelpSystem().displaySearch();
                    }
                }
            });
        }
    }

    /**
     * Reset to -1 whenever occurrence annotations are removed.
     */
    private long fMarkOccurrenceModificationStamp = -1;
    /**
     * The region whose occurrences were last searched. An equal region on the next caret move
     * skips the search unless realUpdate is true.
     */
    private IRegion fMarkOccurrenceTargetRegion;
    /**
     * Annotations the finder job installed last, replaced or removed as a group.
     */
    private Annotation[] fOccurrenceAnnotations;
    /**
     * Master switch read in handleCursorPositionChanged. It changes through
     * enableOccurrenceAnnotations and is set to false in dispose.
     */
    private boolean fMarkOccurrenceAnnotations = true;

    /**
     * Are the occurrence annotations sticky?
     */
    private boolean fStickyOccurrenceAnnotations;

    /**
     * Replaced on each search. Any previous instance is cancelled first by
     * updateOccurrenceAnnotations or by the document canceler.
     */
    private OccurrencesFinderJob fOccurrencesFinderJob;

    private DVTWordFinder fWordFinder;
    /**
     * The presentation reconciler from the viewer configuration, cast in createPartControl. All
     * fold operations go through it.
     */
    private DVTPresentationReconciler fFoldingManager;

    /** Cancels the occurrences finder job on document changes. */
    private OccurrencesFinderJobCanceler fOccurrencesFinderJobCanceler;

    /** The source viewer associated with this editor. */
    private DVTProjectionViewer fSourceViewer;

    /**
     * True if read only notification was shown (or not), so it won't be shown
     * again.
     */
    private boolean hasShownReadOnly;

    private KeyListener fAltKeyListener;

    private FocusListener fFocusListener;
    private SelectionListener fSelectionListenerForEnlosingScope;
    private SelectionAdapter fSelectAndNotRevealListener;
    /**
     * SWT event time of the last focus loss, written by fFocusListener.
     */
    public int fFocusLostEventTime;
    /**
     * Wall-clock milliseconds of the last setFocus call.
     */
    public long fLastFocusedTimestamp;

    private IPartListener2 fPartListener;
    private IViewportListener fScrollingViewportListener;
    private RebuildTriggerListener fRebuildListener;
    private IDocumentRewriteSessionListener fRewriteSessionListener;
    private ContentAssistListener fContentAssistListener;
    private IPropertyChangeListener fPropertyChangeListener;
    private DocumentChangedAfterCursorMovedListener fDocumentChangedAfterCursorMovedListener;
    private IJobChangeListener fJobChangeListener;
    /**
     * Model offset cached by handleCursorPositionChanged and read by the folding actions, the word
     * motions, occurrence updates and PopReadOnlyNotificationJob.
     */
    private int fCursorOffset;

    /** Whether a save operation is pending */
    private AtomicBoolean fBufferSavePending = new AtomicBoolean(false);
    /**
     * Shown while a save is buffered, and destroyed once the buffered save runs from the
     * job-change listener.
     */
    private PersistentDVTNotification fPendingSaveNotification;
    /**
     * Set only around the buffered save in the job-change listener. It stops a second buffered
     * save and makes doSave buffer instead of saving.
     */
    private boolean fBufferSaveInProgress;

    protected DVTEditor() {
        // getWordFinder is abstract and runs from this constructor, before a subclass's own field
        // initializers. Implementations must not rely on those fields.
        fWordFinder = getWordFinder();

        // Records when the editor was constructed for the test helper.
        TestHelper.fOpenEditorTime = System.currentTimeMillis();
    }

    /**
     * The document argument is ignored; this behaves like the no-argument constructor.
     */
    protected DVTEditor(final IDocument document) {
        this();
    }

    @Override
    public void dispose() {

        try {
            // Actions keep a reference to their editor, so they are detached before teardown.
            TextEditorAction action = (TextEditorAction) getAction("ToggleMarkOccurrences"); //$NON-NLS-1$
            if (action != null) {
                action.setEditor(null);
            }

            action = (TextEditorAction) getAction("ToggleComment"); //$NON-NLS-1$
            if (action != null) {
                action.setEditor(null);
            }

            fAnnotationModel = null;
            fMarkOccurrenceTargetRegion = null;
            // Must run while fSourceViewer is still set, because the canceler's uninstall removes
            // its text input listener from the viewer.
            uninstallOccurrencesFinder();
            fOccurrenceAnnotations = null;
            if (fSourceViewer != null) {
                fSourceViewer.unconfigure();
            }
            fFoldingManager = null;

            if (fProjectionSupport != null) {
                fProjectionSupport.dispose();
                fProjectionSupport = null;
            }

            // With the switch off, no later caret event can reinstall occurrence annotations
            // during teardown.
            fMarkOccurrenceAnnotations = false;
            removeOccurrenceAnnotations();

            CustomPragmaUtils.removeListener(fLineBackgroundPainter);
            if (fSourceViewer != null) {
                ((ITextViewerExtension2) fSourceViewer).removePainter(fLineBackgroundPainter);
                if (fSourceViewer.getTextWidget() != null) {
                    // Disposing the text widget fires the dispose listener added in
                    // installListeners, which removes the key, focus, caret, modify and selection
                    // listeners.
                    fSourceViewer.getTextWidget().dispose();
                }
            }

            fLineBackgroundPainter = null;

            // save if a save operation was stacked in the buffer
            if (fBufferSavePending.get() == true && fBufferSaveInProgress == false) {
                doRegularSave();
            }
            // Cleared so the job-change listener, which checks for null, stops trying buffered
            // saves for this editor.
            fBufferSavePending = null;

            // dispose handlers
            if (fSubmenuHandlerActivations != null && !fSubmenuHandlerActivations.isEmpty() && fHandlerService != null) {
                for (final Iterator<IHandlerActivation> iterator = fSubmenuHandlerActivations.values().iterator(); iterator.hasNext();) {
                    final IHandlerActivation aHandlerActivation = iterator.next();
                    fHandlerService.deactivateHandler(aHandlerActivation);
                }
            }
            fHandlerService = null;
            fSubmenuHandlerActivations = null;

            if (fHighlightJob != null) {
                fHighlightJob.cancel();
                fHighlightJob = null;
            }

            // Inner composites are disposed before fTopContainer, and each field is cleared so
            // later calls see null.
            if (fNotificationsHostComposite != null) {
                fNotificationsHostComposite.dispose();
                fNotificationsHostComposite = null;
            }
            if (fControlParent != null) {
                fControlParent.dispose();
                fControlParent = null;
            }
            if (fTopContainer != null) {
                fTopContainer.dispose();
                fTopContainer = null;
            }

            fSourceViewer = null;

            // unregister the editor from the DesignPathManager
            DesignPathManager.getInstance().unregister(this);

            DPMListenerManager.INSTANCE.unregister(this);

            // deepClean runs before super.dispose, while the document can still be reached, so it
            // can drop its position categories.
            deepClean();

            FWidgetFactory.INSTANCE.disposeWidgets(this);
        } catch (final Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            super.dispose();
        }
    }

    public boolean isAltPressed() {
        return fIsAltPressed.get();
    }

    @Override
    protected ISourceViewer createSourceViewer(final Composite parent, final IVerticalRuler ruler, final int styles) {

        // Annotation access and the overview ruler are set up before the viewer is built, because
        // the constructor call below asks for the overview ruler.
        fAnnotationAccess = getAnnotationAccess();
        fOverviewRuler = createOverviewRuler(getSharedColors());

        final ISourceViewer viewer = new DVTProjectionViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles, this);
        // A typed reference is kept so the rest of the class can use DVTProjectionViewer and
        // ProjectionViewer members without casting.
        fSourceViewer = (DVTProjectionViewer) viewer;

        // Uses the lazy override of getSourceViewerDecorationSupport, so the DVT decoration
        // support is the one that gets configured.
        final SourceViewerDecorationSupport support = getSourceViewerDecorationSupport(viewer);
        configureSourceViewerDecorationSupport(support);
        return viewer;
    }

    /**
     * Builds a single-column grid: the notification strip on top takes its natural height, and
     * fControlParent below grabs all remaining space. The control parent copies the parent's
     * FillLayout or GridLayout so the editor control fills it the same way.
     */
    private void createNotificationsHostComposite(final Composite parent) {
        fTopContainer = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(fTopContainer);

        fNotificationsHostComposite = new Composite(fTopContainer, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(fNotificationsHostComposite);
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(fNotificationsHostComposite);

        fControlParent = new Composite(fTopContainer, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(fControlParent);
        if (parent.getLayout() instanceof FillLayout) {
            fControlParent.setLayout(new FillLayout());
        } else if (parent.getLayout() instanceof GridLayout) {
            GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(fControlParent);
        }
    }

    @Override
    public void createPartControl(final Composite parent) {
        // Without input nothing is built and fSourceViewer stays null, which most other methods
        // check for.
        if (getEditorInput() == null) {
            return;
        }

        createNotificationsHostComposite(parent);
        // The inherited call builds the viewer inside fControlParent through createSourceViewer,
        // so fSourceViewer is set from here on.
        super.createPartControl(fControlParent);

        fProjectionSupport = new ProjectionSupport(fSourceViewer, getAnnotationAccess(), getSharedColors());
        configureProjectionSupport(fProjectionSupport);
        fProjectionSupport.install();
        // TOGGLE turns on projection mode. The projection annotation model is only available
        // afterwards, which is why it is read on the next line.
        fSourceViewer.doOperation(ProjectionViewer.TOGGLE);
        fAnnotationModel = fSourceViewer.getProjectionAnnotationModel();

        configureSourceViewerConfiguration(fAnnotationModel);

        fFoldingManager = (DVTPresentationReconciler) getSourceViewerConfiguration().getPresentationReconciler(fSourceViewer);

        // install mark occurrences finder
        installOccurrencesFinder(true);

        // draw colored background for specific file sections (eg: inactive code,
        // protected code, etc)
        fLineBackgroundPainter = new LineBackgroundPainter(fSourceViewer, fPrefStore, getProject());
        CustomPragmaUtils.addListener(fLineBackgroundPainter);
        ((ITextViewerExtension2) fSourceViewer).addPainter(fLineBackgroundPainter);

        // Seeds the painter with positions the document may already hold for each category.
        // Categories with no positions yield an empty list.
        updateBackgroundHighlightPositions("__dvt_pverilog_preproc_code_position");
        updateBackgroundHighlightPositions("__dvt_pverilog_generated_code_position");
        updateBackgroundHighlightPositions("__dvt_inactive_code_position");
        updateBackgroundHighlightPositions("__dvt_protected_code_position");
        updateBackgroundHighlightPositions("CUSTOM_PRAGMA");

        FWidgetFactory.INSTANCE.createWidgets(this);

        // Listeners go in last because they assume the viewer, its text widget, the document and
        // fPrefStore all exist.
        installListeners();

        EditorMaximizeListener.INSTANCE.editorOpened(this);

        EditorEmulationHelper.INSTANCE.manageContentAssistNotifications(Arrays.asList(new IEditorPart[] { this }));
    }

    public void installListeners() {
        fRebuildListener = new RebuildTriggerListener();
        fRewriteSessionListener = new DocumentRewriteSessionListener();
        fContentAssistListener = new ContentAssistListener();

        fDocumentChangedAfterCursorMovedListener = new DocumentChangedAfterCursorMovedListener();

        // Every job that finishes anywhere triggers a check. If a save is pending, the UI thread
        // runs it once no save is in progress and no blocking job touches this file; otherwise the
        // save stays pending for the next job completion.
        fJobChangeListener = new JobChangeAdapter() {
            @Override
            public void done(final IJobChangeEvent event) {
                if (fBufferSavePending != null && fBufferSavePending.get()) {
                    Display.getDefault().asyncExec(() -> {
                        final IResource fileRes = (IResource) getAdapter(IResource.class);
                        if (fBufferSaveInProgress == false && DVTJobsUtils.isBlockingJobInProgress(fileRes) == false) {
                            fBufferSaveInProgress = true;
                            doRegularSave();
                            fBufferSaveInProgress = false;

                            if (fPendingSaveNotification != null) {
                                fPendingSaveNotification.destroy();
                                fPendingSaveNotification = null;
                            }
                        }
                    });
                }
            }
        };

        Job.getJobManager().addJobChangeListener(fJobChangeListener);

        fPropertyChangeListener = new IPropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                // A changed trigger list is parsed again so new trigger strings apply at once.
                if (event.getProperty().equals("ca.chars_trigger")) {
                    fContentAssistListener.initialize();
                }
            }
        };

        fScrollingViewportListener = new IViewportListener() {
            @Override
            public void viewportChanged(final int verticalOffset) {
                // In test mode scrolling does not schedule the highlight recompute.
                if (TestHelper.isTestMode() == false) {
                    fSHInvalidateJob.cancel();
                    fSHInvalidateJob.schedule(HIGHLIGHT_SCROLL_DELAY);
                }

                // Floating widget details are disposed on every scroll.
                disposeFloatingWidgetsDetails();
            }
        };

        fPartListener = new IPartListener2() {
            @Override
            public void partBroughtToTop(final IWorkbenchPartReference partRef) {
            }

            @Override
            public void partActivated(final IWorkbenchPartReference partRef) {
            }

            // The listener is page-wide, so this fires for any part opened on the page and reports
            // this editor's own file as a recent file.
            @Override
            public void partOpened(final IWorkbenchPartReference partRef) {
                if (fCurrentFile == null) {
                    return;
                }
                final IPath location = fCurrentFile.getLocation();
                if (location == null) {
                    return;
                }
                final IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
                if (aiHostContributor != null) {
                    aiHostContributor.addRecentFile(location.toOSString());
                }
            }

            @Override
            public void partInputChanged(final IWorkbenchPartReference partRef) {
            }

            // Fires for any hidden part. The highlight job is stopped only when this editor itself
            // is no longer visible.
            @Override
            public void partHidden(final IWorkbenchPartReference partRef) {
                if (partRef.getPage().isPartVisible(DVTEditor.this) == false) {
                    if (fHighlightJob != null) {
                        fHighlightJob.cancel();
                        fHighlightJob = null;
                    }
                }
            }

            @Override
            public void partVisible(final IWorkbenchPartReference partRef) {
            }

            @Override
            public void partClosed(final IWorkbenchPartReference partRef) {
            }

            @Override
            public void partDeactivated(final IWorkbenchPartReference partRef) {
            }
        };

        fAltKeyListener = new KeyListener() {
            @Override
            public void keyReleased(final KeyEvent e) {
                if (e.keyCode == SWT.ALT) {
                    fIsAltPressed.set(false);
                }
            }

            @Override
            public void keyPressed(final KeyEvent e) {
                if (e.keyCode == SWT.ALT) {
                    fIsAltPressed.set(true);
                }
            }
        };

        fFocusListener = new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                // Records when focus was lost and stops the mouse-down filter for this editor's
                // notification canvas until focus returns.
                fFocusLostEventTime = e.time;
                FMouseDownFilterListener.INSTANCE.removeDisplayFilter(getFNotificationHostCanvas());
            }

            @Override
            public void focusGained(final FocusEvent e) {
                FMouseDownFilterListener.INSTANCE.addDisplayFilter(getFNotificationHostCanvas());
            }

        };

        // On the first selection after focus, and only if the clear_selection_focus_lost
        // preference is on, non-empty selections in other DVT editors collapse to a caret at their
        // start.
        fSelectAndNotRevealListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                if (!fSelectionCleared) {
                    if (DVTPlugin.getDefault().getPreferenceStore().getBoolean("clear_selection_focus_lost")) {
                        fSelectionCleared = true;
                        for (final IEditorReference editorRef : Utils.getCurrentlyOpenEditorReferences()) {
                            final IEditorPart editor = editorRef.getEditor(false);
                            if (editor == null || editor == DVTEditor.this) {
                                continue;
                            }
                            if (!(editor instanceof IDVTEditor)) {
                                continue;
                            }
                            final ISelection sel = ((TextEditor) editor).getSelectionProvider().getSelection();
                            if (sel instanceof TextSelection) {
                                if (((TextSelection) sel).getLength() != 0) {
                                    ((IDVTEditor) editor).selectAndNotReveal(((TextSelection) sel).getOffset(), 0);
                                }
                            }
                        }
                    }
                }
            }
        };

        // Any selection change that reaches the widget's listeners clears the enclosing-selection
        // history. expandSelectionAndReveal detaches this listener so its own changes do not
        // count.
        fSelectionListenerForEnlosingScope = new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                fSelectionStack.clear();
            }
        };

        fSourceViewer.getTextWidget().addKeyListener(fAltKeyListener);
        fSourceViewer.getTextWidget().addFocusListener(fFocusListener);
        fSourceViewer.getTextWidget().addCaretListener(fDocumentChangedAfterCursorMovedListener);
        fSourceViewer.getTextWidget().addModifyListener(fDocumentChangedAfterCursorMovedListener);
        installSelectionListener(fSourceViewer.getTextWidget());

        // Removes the widget-level listeners when the text widget goes away, whether through
        // dispose or otherwise.
        fSourceViewer.getTextWidget().addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                if (e.widget instanceof StyledText) {
                    ((StyledText) e.widget).removeKeyListener(fAltKeyListener);
                    ((StyledText) e.widget).removeFocusListener(fFocusListener);
                    ((StyledText) e.widget).removeCaretListener(fDocumentChangedAfterCursorMovedListener);
                    ((StyledText) e.widget).removeModifyListener(fDocumentChangedAfterCursorMovedListener);

                    removeSelectionListener(((StyledText) e.widget));

                    fAltKeyListener = null;
                    fFocusListener = null;
                }
            }
        });
        final IPreferenceStore store = getPluginSpecificPreferenceStore();
        if (store != null) {
            store.addPropertyChangeListener(fPropertyChangeListener);
        }

        final IDocument document = getDocument();
        if (document != null) {
            // The rebuild listener schedules reparses. The content assist listener watches typed
            // characters.
            document.addDocumentListener(fRebuildListener);
            document.addDocumentListener(fContentAssistListener);

            // Rewrite sessions are tracked separately so a batch of changes triggers one reparse
            // when the session stops.
            if (document instanceof IDocumentExtension4) {
                ((IDocumentExtension4) document).addDocumentRewriteSessionListener(fRewriteSessionListener);
            }
        }

        fSourceViewer.addViewportListener(fScrollingViewportListener);
        DVTUiUtils.getActivePage().addPartListener(fPartListener);
        // fPrefStore must already be set here.
        fPrefStore.addPropertyChangeListener(fPreferenceListener);
        DVTPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(fMarkOccurencesPreferenceListener);

        fUndoListener = new IOperationHistoryListener() {
            private final String FORMATTING_EVENT_LABEL = "Formatting in progress";

            @Override
            public void historyNotification(final OperationHistoryEvent event) {
                final IUndoableOperation operation = event.getOperation();
                if (operation == null) {
                    return;
                }

                final int eventType = event.getEventType();
                // While formatting, each added operation gets a context that captures the caret
                // offset at that moment. Other history events during formatting are ignored.
                if (fFormattingOperationInProgress) {
                    if (eventType == OperationHistoryEvent.OPERATION_ADDED) {
                        operation.addContext(new ObjectUndoContext(new CursorOffsetBeforeFormatting(), FORMATTING_EVENT_LABEL));
                    }
                    return;
                }

                // On undo or redo of a tagged operation the caret goes back to the captured
                // offset. Example: caret at 120 before formatting, undo calls
                // selectAndReveal(120,0). A captured -1 means there was a selection, and the scan
                // stops.
                if (eventType == OperationHistoryEvent.UNDONE || eventType == OperationHistoryEvent.REDONE) {
                    final IUndoContext[] contexts = operation.getContexts();
                    if (contexts == null) {
                        return;
                    }

                    for (int i = 0; i < contexts.length; i++) {
                        final IUndoContext context = contexts[i];
                        if (context instanceof ObjectUndoContext) {
                            final String label = ((ObjectUndoContext) context).getLabel();
                            if (label != null && FORMATTING_EVENT_LABEL.equals(label)) {
                                final Object obj = ((ObjectUndoContext) context).getObject();
                                if (obj instanceof CursorOffsetBeforeFormatting) {
                                    final int offset = ((CursorOffsetBeforeFormatting) obj).getCursorOffsetBeforeFormatting();
                                    if (offset != -1) {
                                        selectAndReveal(offset, 0);
                                    } else {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        // Registered on the global operation history, so events from every editor pass through
        // this listener.
        OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(fUndoListener);
    }

    /**
     * Captures the caret when constructed. It holds -1 when text was selected. When the viewer's
     * selection is not a TextSelection it keeps its default of 0.
     */
    private class CursorOffsetBeforeFormatting {
        private int fCursorOffset;

        public CursorOffsetBeforeFormatting() {
            final ISelection sel = fSourceViewer.getSelection();
            if (sel instanceof TextSelection == false) {
                return;
            }

            // a selection is present: don't restore the cursor
            if (((TextSelection) sel).getLength() != 0) {
                fCursorOffset = -1;
                return;
            }
            fCursorOffset = getCursor();
        }

        public int getCursorOffsetBeforeFormatting() {
            return fCursorOffset;
        }
    }

    /**
     * Counterpart of installListeners for the document, store, viewer, page, job manager and
     * history listeners. It also disposes the four breadcrumb viewers and clears all their
     * references.
     */
    public void disposeListeners() {
        final IPreferenceStore store = getPluginSpecificPreferenceStore();
        if (store != null && fPropertyChangeListener != null) {
            store.removePropertyChangeListener(fPropertyChangeListener);
        }

        final IDocument document = getDocument();
        if (document != null) {
            document.removeDocumentListener(fRebuildListener);
            document.removeDocumentListener(fContentAssistListener);

            if (document instanceof IDocumentExtension4) {
                ((IDocumentExtension4) document).removeDocumentRewriteSessionListener(fRewriteSessionListener);
            }
        }

        if (fSourceViewer != null) {
            fSourceViewer.removeViewportListener(fScrollingViewportListener);
        }

        if (fPartListener != null) {
            getSite().getPage().removePartListener(fPartListener);
        }

        if (fPrefStore != null) {
            fPrefStore.removePropertyChangeListener(fPreferenceListener);
            fPrefStore.removePropertyChangeListener(fMarkOccurencesPreferenceListener);
        }
        DVTPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(fMarkOccurencesPreferenceListener);

        fElaborationBreadcrumbHighlightListener = null;
        if (fDHBreadcrumbViewer != null) {
            fDHBreadcrumbViewer.dispose();
        }
        if (fVHBreadcrumbViewer != null) {
            fVHBreadcrumbViewer.dispose();
        }
        if (fScopeBreadcrumbViewer != null) {
            fScopeBreadcrumbViewer.dispose();
        }

        if (fFilesystemBreadcrumbViewer != null) {
            fFilesystemBreadcrumbViewer.dispose();
        }

        if (fJobChangeListener != null) {
            Job.getJobManager().removeJobChangeListener(fJobChangeListener);
        }

        if (fUndoListener != null) {
            OperationHistoryFactory.getOperationHistory().removeOperationHistoryListener(fUndoListener);
        }

        fDHBreadcrumbViewer = null;
        fVHBreadcrumbViewer = null;
        fScopeBreadcrumbViewer = null;
        fFilesystemBreadcrumbViewer = null;
        fPropertyChangeListener = null;
        fRebuildListener = null;
        fContentAssistListener = null;
        fScrollingViewportListener = null;
        fPartListener = null;
        fPreferenceListener = null;
        fMarkOccurencesPreferenceListener = null;
        fUndoListener = null;
    }

    /**
     * Documents listener for document changed events
     */
    private class RebuildTriggerListener implements IDocumentListener {
        private boolean fActualChange;

        @Override
        public void documentAboutToBeChanged(final DocumentEvent event) {
            // Detects replacements that leave the text unchanged. Replacing "abc" with "abc" sets
            // fActualChange to false, so no reparse follows.
            fActualChange = true;
            try {
                if (event.fDocument == null) {
                    return;
                }
                final String changed = event.fDocument.get(event.fOffset, event.fLength);
                if (changed.equals(event.fText)) {
                    fActualChange = false;
                }
            } catch (final Exception exception) {
                DVTLogger.INSTANCE.logError((exception));
            }
        }

        @Override
        public void documentChanged(final DocumentEvent event) {
            try {
                // Subclasses can switch off reparse on edit through this hook.
                if (isNoIncrementalTrigger() == true) {
                    return;
                }

                if (fActualChange == false) {
                    return;
                }

                if (getLanguageKind() == null) {
                    return;
                }

                // skip changes made inside a rewrite session
                if (event.getDocument() instanceof IDocumentExtension4) {
                    if (((IDocumentExtension4) event.getDocument()).getActiveRewriteSession() != null) {
                        return;
                    }
                }

                final IFile file = getEditorInput().getAdapter(IFile.class);
                if (file == null) {
                    return;
                }
                // Files in projects without the editor language's nature are never reparsed from
                // here.
                if (file.getProject().hasNature(getLanguageKind().NATURE_ID) == false) {
                    return;
                }

                scheduleReparse(event.getDocument(), file);
            } catch (final Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }

        }

    }

    /**
     * Documents listener for document rewrite session changed events
     */
    private class DocumentRewriteSessionListener implements IDocumentRewriteSessionListener {
        /**
         * Only SESSION_STOP events lead to a reparse, so a whole batch of rewrites costs one
         * reparse.
         */
        @Override
        public void documentRewriteSessionChanged(final DocumentRewriteSessionEvent event) {
            if (DocumentRewriteSessionEvent.SESSION_STOP.equals(event.getChangeType()) == false) {
                return;
            }

            try {
                if (getLanguageKind() == null) {
                    return;
                }

                final IFile file = getEditorInput().getAdapter(IFile.class);
                if (file == null) {
                    return;
                }
                if (file.getProject().hasNature(getLanguageKind().NATURE_ID) == false) {
                    return;
                }

                scheduleReparse(event.getDocument(), file);
            } catch (final Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
    }

    /**
     * Whether the document changed events should trigger incremental builds or
     * not. Default is false.
     *
     * @return true if document changes should not trigger a reparse
     */
    protected boolean isNoIncrementalTrigger() {
        return false;
    }

    protected abstract IPreferenceStore getPluginSpecificPreferenceStore();

    public abstract void showContentAssistProposalsForCreatedFile();

    protected abstract void scheduleReparse(IDocument doc, IFile file);

    public abstract void configureProjectionSupport(ProjectionSupport projectionSupport);

    public abstract void configureSourceViewerConfiguration(ProjectionAnnotationModel annotationModel);

    /**
     * Starts timed content assist when the user types a character that completes one of the
     * configured trigger strings.
     */
    class ContentAssistListener implements IDocumentListener {
        /**
         * Trigger character for format-string content; only it is looked at inside string and
         * literal partitions.
         */
        private final char AMPERSAND_CHAR = '%';

        private List<String> fContentAssistStrings;
        private int fMaxStringLength;

        public ContentAssistListener() {
            initialize();
        }

        /**
         * Splits the comma-separated trigger preference and drops empty and duplicate entries.
         * Example "." and "::" give a list of two with fMaxStringLength 2.
         */
        public void initialize() {
            final IPreferenceStore pluginPrefs = getPluginSpecificPreferenceStore();
            final String value = pluginPrefs.getString("ca.chars_trigger");
            fContentAssistStrings = new ArrayList<String>();
            fMaxStringLength = 0;
            for (final String s : Arrays.asList(value.split(","))) {
                if (s.isEmpty()) {
                    continue;
                }
                if (fContentAssistStrings.contains(s)) {
                    continue;
                }

                fMaxStringLength = Math.max(s.length(), fMaxStringLength);
                fContentAssistStrings.add(s);
            }
        }

        @Override
        public void documentAboutToBeChanged(final DocumentEvent event) {
            // do nothing about it
        }

        @Override
        public void documentChanged(final DocumentEvent event) {
            // Every change, including rewrite-session changes and changes in inactive editors, is
            // appended to currentEditEvents, which is created lazily.
            if (currentEditEvents == null) {
                currentEditEvents = new ArrayList<>();
            }

            currentEditEvents.add(event);

            // skip changes made inside a rewrite session
            if (event.getDocument() instanceof IDocumentExtension4) {
                if (((IDocumentExtension4) event.getDocument()).getActiveRewriteSession() != null) {
                    return;
                }
            }

            if (isActivePart() == false) {
                // trigger content assist only if the editor is active (so we
                // don't interfere with other editors)
                return;
            }

            // Only a single inserted character counts. Typing "." gives fLength 0 and fText ".",
            // while a paste of "ab" or a deletion yields '\0' and stops here.
            final char currChar = (event.fLength == 0 && event.fText.length() == 1) ? event.fText.charAt(0) : '\0';
            if (currChar == '\0') {
                return;
            }

            String previousChars = null;

            boolean formatString = false;
            try {
                // The partition at the insertion point decides the mode. String and literal
                // partitions use format-string mode. Otherwise only default code, escaped
                // identifiers and PSL code go on. Partitioning errors end the check silently.
                final String partition = DVTFileUtils.getInstance().getPartitioning((IDocumentExtension3) event.fDocument);
                final String contentType = ((IDocumentExtension3) event.fDocument).getContentType(partition, event.fOffset, false);
                if (contentType == null) {
                    return;
                }
                formatString = contentType.equals("__e_string") || contentType.equals("__vlog_literal");
                if (formatString == false) {
                    if (contentType.equals(IDocument.DEFAULT_CONTENT_TYPE) == false
                        && contentType.equals("__vlog_escaped_id") == false
                        && contentType.equals("__vhdl_psl_code") == false) {
                        return;
                    }
                }
            } catch (BadLocationException | BadPartitioningException e) {
                return;
            }

            if (formatString) {
                // format string
                if (currChar == AMPERSAND_CHAR && fContentAssistStrings.contains(String.valueOf(currChar))) {
                    // the content assist is triggered after a configurable delay
                    doContentAssist();
                }
                return;
            }

            for (final String singleCAString : fContentAssistStrings) {
                // The cheap last-character test runs first, so the document is read only for
                // triggers ending in the typed character.
                if (currChar != singleCAString.charAt(singleCAString.length() - 1)) {
                    continue;
                }

                try {
                    int offset = event.fOffset;
                    if (previousChars == null) {
                        // take into consideration the length of the
                        // string + whether the document starts from this point
                        offset = Math.max(event.fOffset - fMaxStringLength + 1, 0);
                        previousChars = event.fDocument.get(offset, fMaxStringLength);
                    }
                    if (previousChars.endsWith(singleCAString) == false) {
                        continue;
                    }

                    // the content assist is triggered after a configurable delay
                    doContentAssist();
                    return;
                } catch (final BadLocationException e) {
                    // A window reaching past the document end throws; that trigger is skipped and
                    // the next one is tried.
                    continue;
                }
            }
        }

        class ContentAssistTriggerJob extends UIJob {
            public ContentAssistTriggerJob() {
                super("DVT Content Assist");
            }

            /**
             * Both shouldSchedule and shouldRun check the disable preference, so turning
             * auto-complete off between scheduling and running also prevents the popup.
             */
            @Override
            public boolean shouldSchedule() {
                return !DVTPlugin.getDefault().getPreferenceStore().getBoolean("editor.disable_auto_complete");
            }

            @Override
            public boolean shouldRun() {
                return !DVTPlugin.getDefault().getPreferenceStore().getBoolean("editor.disable_auto_complete");
            }

            @Override
            public IStatus runInUIThread(final IProgressMonitor monitor) {
                final ProjectionViewer projectionViewer = (ProjectionViewer) getSourceViewer();
                projectionViewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
                return Status.OK_STATUS;
            }

        }

        /**
         * One job instance per listener, scheduled after the ca.delay_trigger delay in
         * milliseconds.
         */
        private ContentAssistTriggerJob fTrigger = new ContentAssistTriggerJob();

        private void doContentAssist() {
            fTrigger.schedule(DVTPlugin.getDefault().getPreferenceStore().getInt("ca.delay_trigger"));
        }
    }

    /**
     * Schedules the read-only custom pragma notification when the caret moves or the text is modified.
     */
    class DocumentChangedAfterCursorMovedListener implements CaretListener, ModifyListener {
        /**
         * Slot 0 holds the latest caret event and slot 1 the one before it.
         */
        private CaretEvent[] fLastCaretMovedEvent = new CaretEvent[2];
        private ModifyEvent fLastModifyEvent;

        @Override
        public void caretMoved(final CaretEvent event) {
            if (BuildConfigManager.getCustomPragmas(getProject()).isEmpty()) {
                return;
            }

            fLastCaretMovedEvent[1] = fLastCaretMovedEvent[0];
            fLastCaretMovedEvent[0] = event;
            fReadOnlyNotificationJob.cancel();
            fReadOnlyNotificationJob.schedule(300);
        }

        @Override
        public void modifyText(final ModifyEvent e) {
            if (BuildConfigManager.getCustomPragmas(getProject()).isEmpty()) {
                return;
            }

            // The job is rescheduled at once, without delay, when an earlier modify event exists
            // and its time differs from that of the second-latest caret event.
            if (fLastModifyEvent != null && fLastCaretMovedEvent[1] != null && fLastCaretMovedEvent[1].time != fLastModifyEvent.time) {
                fReadOnlyNotificationJob.cancel();
                fReadOnlyNotificationJob.schedule();
            }
            fLastModifyEvent = e;

            // An edit while the read-only notification is shown makes it blink.
            if (fReadOnlyNotification != null && !fReadOnlyNotification.isDestroyed()) {
                fReadOnlyNotification.blink();
            }
        }
    }

    /**
     * Shows the AutoInstantiation proposals.
     * <p>
     * Base implementation. If an editor (subclass) want to do something
     * domain-specific it will override this method.
     * </p>
     */
    public void showAutoInstanceProposals() {
    }

    /**
     * Invoke the AIAssistant (if present).
     * <p>
     * Base implementation. If an editor (subclass) want to do something
     * domain-specific it will override this method.
     * </p>
     */
    public void showAIAssistantProposals() {
    }

    public ProjectionSupport getProjectionSupport() {
        return fProjectionSupport;
    }

    public ProjectionAnnotationModel getProjectionAnnotationModel() {
        return fAnnotationModel;
    }

    public DVTPresentationReconciler getFoldingManager() {
        return fFoldingManager;
    }

    /**
     * Reads the selection when asked rather than when built, so a Show In target sees the
     * selection current at that moment.
     */
    private static class LazyShowInContext extends ShowInContext {
        private ISelectionProvider fSelectionProvider;

        public LazyShowInContext(final Object input, final ISelectionProvider selectionProvider) {
            super(input, null);
            fSelectionProvider = selectionProvider;
        }

        @Override
        public ISelection getSelection() {
            if (fSelectionProvider == null) {
                return null;
            }
            return fSelectionProvider.getSelection();
        }

    }

    @Override
    public Object getAdapter(@SuppressWarnings("rawtypes") final Class adapter) {
        // A fresh IShowInSource is returned on each request and wraps the editor input and the
        // live selection provider.
        if (adapter == IShowInSource.class) {
            return new IShowInSource() {
                @Override
                public ShowInContext getShowInContext() {
                    return new LazyShowInContext(getEditorInput(), getSelectionProvider());
                }
            };
        }

        if (adapter == IResource.class) {
            return getEditorInput().getAdapter(IResource.class);
        }

        // Projection-related adapters, such as the projection annotation model, are answered
        // before falling back to the inherited lookup.
        if (fProjectionSupport != null) {
            final Object adapted = fProjectionSupport.getAdapter(fSourceViewer, adapter);
            if (adapted != null) {
                return adapted;
            }
        }

        return super.getAdapter(adapter);
    }

    /**
     * Returns null while there is no input or document provider, so callers must check.
     */
    @Override
    public IDocument getDocument() {
        final IEditorInput input = getEditorInput();
        if (input == null) {
            return null;
        }

        final IDocumentProvider provider = getDocumentProvider();
        if (provider == null) {
            return null;
        }

        final IDocument doc = provider.getDocument(input);
        return doc;
    }

    /**
     * Maps the widget caret to a document offset, which differs when folds are collapsed. It is -1
     * before the viewer exists or after dispose.
     */
    @Override
    public int getCursor() {
        if (fSourceViewer == null) {
            return -1;
        }

        final StyledText textWidget = fSourceViewer.getTextWidget();
        if (textWidget == null) {
            return -1;
        }

        return widgetOffset2ModelOffset(fSourceViewer, textWidget.getCaretOffset());
    }

    public void setCursor(final int position) {
        setCursor(position, false);
    }

    /**
     * With set true, the caret-change work runs immediately instead of waiting for the viewer's
     * own notification.
     */
    public void setCursor(final int position, final boolean set) {
        final StyledText textWidget = fSourceViewer.getTextWidget();
        textWidget.setCaretOffset(modelOffset2WidgetOffset(fSourceViewer, position));

        if (set == true) {
            handleCursorPositionChanged();
        }
    }

    public abstract IRfScopeElement getCursorScope();

    public abstract IRfBreadcrumbElement getCursorScopeForBreadcrumb(final boolean forceRebuild);

    public void goToLine(final int line) {
        int realLine = line - 1;
        // in case of editor 1+ values will be provided
        realLine = Math.max(0, realLine); // 0 <= realLine
        final IDocumentProvider provider = getDocumentProvider();
        if (provider == null) {
            return;
        }
        final IDocument doc = provider.getDocument(getEditorInput());
        if (doc == null) {
            return;
        }

        try {
            final int offset = doc.getLineOffset(realLine);
            final int length = doc.getLineLength(realLine);
            selectAndReveal(offset, length);
        } catch (final Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * One worker thread runs AI hotspot updates off the UI thread, in the order they were queued.
     */
    private static final ExecutorService hotspotUpdateExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void handleCursorPositionChanged() {
        super.handleCursorPositionChanged();

        // Breadcrumb errors are logged so the occurrence, range indication and inspect updates
        // below still run.
        try {
            if (fCurrentFile != null) {
                updateDesignBreadcrumb();

                // The VH breadcrumb is refreshed only when the file carries the VH breadcrumb
                // session property.
                final Object vhBcQn = fCurrentFile.getSessionProperty(IDVTConstants.VH_BREADCRUMB_QN);
                if (vhBcQn != null) { // vh_breadcrumb is enabled
                    updateBreadcrumb(VHBreadcrumbViewer.class, null);
                }

                updateScopeBreadcrumb(false);
            }
        } catch (final Throwable e) {
            DVTLogger.INSTANCE.logError(e);
        }

        final IDocument doc = this.getDocumentProvider().getDocument(getEditorInput());
        if (doc == null) {
            return;
        }

        // Cached before the steps below, which all read fCursorOffset.
        fCursorOffset = getCursor();

        if (fMarkOccurrenceAnnotations) {
            updateOccurrenceAnnotations(doc, fCursorOffset, false);
        }

        // Shows the innermost fold around the caret in the ruler. The (0,0) placeholder or null
        // both remove the indication.
        final Position rangeIndicationPosition = getRangeIndicationPosition(fCursorOffset);
        if (rangeIndicationPosition == null) {
            getSourceViewer().removeRangeIndication();
        } else {
            if (rangeIndicationPosition.getOffset() == 0 && rangeIndicationPosition.getLength() == 0) {
                getSourceViewer().removeRangeIndication();
            } else {
                getSourceViewer().setRangeIndication(rangeIndicationPosition.getOffset(), rangeIndicationPosition.getLength(), false);
            }
        }

        triggerInspectViewSelectorJob(doc, fCursorOffset);

        final IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
        if (aiHostContributor != null) {
            // The task reads fCursorOffset and fCurrentFile when it runs on the worker, not when
            // it is queued.
            hotspotUpdateExecutor.execute(() -> {
                aiHostContributor.addEditorHotspot(fCurrentFile, fCursorOffset);
            });
        }

        ObjectionManager.getInstance().clear(Objection.CURSOR_POSITION_CHANGED);
    }

    /**
     * Registers the editor with the design path manager if needed and marks it dirty when metadata
     * differs. It creates the design breadcrumb on first use and notifies it, forcing an update
     * only when the editor was not registered on entry.
     */
    private void updateDesignBreadcrumb() {
        final boolean isRegistered = DesignPathManager.getInstance().isRegistered(this);
        if (!isRegistered) {
            DesignPathManager.getInstance().registerEditor(this);
        }

        if (DesignPathManager.getInstance().isMetadataDifferent(this)) {
            DesignPathManager.getInstance().setDirty(this, true);
        }

        if (!DesignPathManager.getInstance().isRegistered(this)) { // not valid
            return;
        }

        if (fDHBreadcrumbViewer == null) {
            createBreadcrumb(DHBreadcrumbViewer.class, null);
        }

        DPMListenerManager.INSTANCE.notifyListener(fDHBreadcrumbViewer, isRegistered ? null : DPMNotification.DPMNotificationKind.FORCE_UPDATE);
    }

    /**
     * Builds a scope breadcrumb configuration from the scope at the caret and the file, then hands
     * it to the scope breadcrumb. Nothing happens when the utilities are not scope breadcrumb
     * utilities.
     */
    public void updateScopeBreadcrumb(final boolean forceRebuild) {
        try {
            final AbstractBreadcrumbUtils util = getBreadcrumbUtils(ScopeBreadcrumbViewer.class);
            if (util instanceof ScopeBreadcrumbUtils == false) {
                return;
            }

            final IRfBreadcrumbElement scope = ((ScopeBreadcrumbUtils) util).getScopeForBreadcrumb(this, getCursor(), forceRebuild);
            final ScopeBreadcrumbConfiguration bcConfig = new ScopeBreadcrumbConfiguration(scope, getCursor(),
                (IFile) getAdapter(IResource.class), forceRebuild);
            updateBreadcrumb(ScopeBreadcrumbViewer.class, bcConfig);
        } catch (final Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }
    }

    /**
     * Finds the region to highlight from the selection and caret, searches the document for its
     * occurrences and installs them through OccurrencesFinderJob. Unless sticky mode is on, old
     * highlights are removed when nothing qualifies.
     */
    protected void updateOccurrenceAnnotations(final IDocument doc, final int cursorPosition, final boolean realUpdate) {
        if (fOccurrencesFinderJob != null) {
            fOccurrencesFinderJob.doCancel();
        }

        final IDocumentProvider documentProvider = getDocumentProvider();
        if (documentProvider == null) {
            return;
        }

        final IAnnotationModel annotationModel = documentProvider.getAnnotationModel(getEditorInput());
        if (annotationModel == null) {
            return;
        }

        // Check selection
        IRegion region = null;
        // Widget selection range: x is the start and y the length.
        final Point selectionRegion = fSourceViewer.getTextWidget().getSelectionRange();
        // see if selection is expanded from one selected term
        if (!fPrevOccurrencesWrapper.isEmptySelection() && fPrevOccurrencesWrapper.getNofOccurrences() <= 1
            && selectionExpansion(selectionRegion)) {
            fPrevOccurrencesWrapper.setSelectionRange(selectionRegion);
            if (!fStickyOccurrenceAnnotations) {
                removeOccurrenceAnnotations();
            }
            return;
        }

        // finding the expression to be highlighted
        final IRegion wordAtCursor = fWordFinder.getWordAtOffset(doc, cursorPosition);
        if (selectionRegion.y > 0) {
            // a selection is present
            // check if the selection corresponds to the word on which the cursor is placed
            final IRegion wordAtPrecedingOffset = fWordFinder.getWordAtOffset(doc, Math.max(0, cursorPosition - 1));
            if (wordAtCursor.getOffset() == selectionRegion.x && wordAtCursor.getLength() == selectionRegion.y) {
                region = wordAtCursor;
            } else if (wordAtPrecedingOffset.getOffset() == selectionRegion.x && wordAtPrecedingOffset.getLength() == selectionRegion.y) {
                region = wordAtPrecedingOffset;
            } else if (fMatchPartialWords) {
                // the selection is not a full word
                region = new Region(selectionRegion.x, selectionRegion.y);
            }
        } else {
            // no selection
            region = wordAtCursor;
        }

        // No usable target, such as whitespace under the caret, resets the expansion state.
        if (region == null || region.getLength() == 0) {
            fPrevOccurrencesWrapper.reset();
            if (!fStickyOccurrenceAnnotations) {
                removeOccurrenceAnnotations();
            }

            return;
        }

        // The same region as last time keeps the current highlights unless a forced update was
        // asked for.
        if (fMarkOccurrenceTargetRegion != null && fMarkOccurrenceTargetRegion.equals(region)) {
            if (realUpdate == false) {
                return;
            }
        }

        fMarkOccurrenceTargetRegion = region;

        Map<Annotation, Position> annotationMap = null;
        try {
            final String partitionContent = doc.get(region.getOffset(), region.getLength());
            // Case-insensitive only for the VHDL editor. Partial words count only when the
            // preference allows it.
            annotationMap = fWordFinder.getSequenceOccurrences(doc, partitionContent, isMarkOccurrencesCaseInsensitive(), fMatchPartialWords);

            fPrevOccurrencesWrapper.setNofOccurrences(annotationMap == null ? 0 : annotationMap.size());
            fPrevOccurrencesWrapper.setSelectionRange(selectionRegion);
        } catch (final Exception exception) {
            DVTLogger.INSTANCE.logError(exception);
            return;
        }

        if (annotationMap == null || annotationMap.size() == 0) {
            if (!fStickyOccurrenceAnnotations) {
                removeOccurrenceAnnotations();
            }

            return;
        }

        // run is called directly on the current thread, so annotations are installed before this
        // method returns and the job is never scheduled.
        fOccurrencesFinderJob = new OccurrencesFinderJob(doc, annotationMap);
        fOccurrencesFinderJob.run(new NullProgressMonitor());
    }

    /**
     * Returns if an expansion of last selected word has been performed
     *
     * @param selectionRegion
     * @return true if the selection was expanded to the left or to the right
     */
    private boolean selectionExpansion(final Point selectionRegion) {
        if (selectionLeftExpansion(selectionRegion) || selectionRightExpansion(selectionRegion)) {
            return true;
        }
        return false;
    }

    /**
     * True when the new selection keeps the previous end and starts at or before the previous
     * start.
     */
    private boolean selectionLeftExpansion(final Point selectionRegion) {
        if (selectionRegion.x + selectionRegion.y == fPrevOccurrencesWrapper.getSelectionRange().x + fPrevOccurrencesWrapper.getSelectionRange().y
            && selectionRegion.x <= fPrevOccurrencesWrapper.getSelectionRange().x) {
            return true;
        }
        return false;
    }

    /**
     * True when the new selection keeps the previous start and is at least as long.
     */
    private boolean selectionRightExpansion(final Point selectionRegion) {
        if (selectionRegion.x == fPrevOccurrencesWrapper.getSelectionRange().x && selectionRegion.y >= fPrevOccurrencesWrapper.getSelectionRange().y) {
            return true;
        }
        return false;
    }

    /**
     * Decided by comparing the concrete editor id, so only that editor matches case-insensitively.
     */
    private boolean isMarkOccurrencesCaseInsensitive() {
        if ("ro.evvono.vhdldt.ui.editor.VhdlEditor".equals(getEditorID())) {
            // VHDL is case insensitive
            return true;
        }

        // everything else is case sensitive
        return false;
    }

    /**
     * Remembers the last selection range and how many occurrences it produced, for the expansion
     * shortcut in updateOccurrenceAnnotations.
     */
    private DVTWordOccurrencesWrapper fPrevOccurrencesWrapper = new DVTWordOccurrencesWrapper();

    /**
     * Returns the projection position that contains the caret (start <= caret < end) and has the
     * greatest start. Example: folds (10,200) and (50,30) with the caret at 60 give (50,30) in
     * either order. It returns (0,0) if none qualifies and null without a model.
     */
    private Position getRangeIndicationPosition(final int cursorOffset) {
        if (fAnnotationModel != null) {
            Position position;
            final Iterator<?> iter = fAnnotationModel.getAnnotationIterator();

            Position lastOne = new DVTPosition(0, 0);

            while (iter.hasNext()) {
                final Object entry = iter.next();
                if (entry instanceof ProjectionAnnotation == false) {
                    continue;
                }
                position = fAnnotationModel.getPosition((ProjectionAnnotation) entry);

                // The placeholder starts at 0 and starts must be strictly increasing, so a fold
                // starting at offset 0 is never chosen.
                if (lastOne.getOffset() < position.getOffset() && position.getOffset() <= cursorOffset
                    && position.getOffset() + position.getLength() > cursorOffset) {
                    lastOne = position;
                }
            }
            return lastOne;
        }
        return null;
    }

    @Override
    protected void configureSourceViewerDecorationSupport(final SourceViewerDecorationSupport support) {
        // The matcher must be set before the inherited configuration so bracket highlighting uses
        // the editor's own matcher.
        support.setCharacterPairMatcher(getBracketMatcher());
        super.configureSourceViewerDecorationSupport(support);
    }

    /**
     * Turning it on recomputes for the cached caret offset without forcing. Turning it off also
     * clears the target region so the next enable searches again.
     */
    public void enableOccurrenceAnnotations(final boolean enable) {
        if (enable) {
            fMarkOccurrenceAnnotations = true;

            final IDocumentProvider documentProvider = getDocumentProvider();
            if (documentProvider == null) {
                return;
            }

            final IEditorInput editorInput = getEditorInput();
            if (editorInput == null) {
                return;
            }

            final IDocument document = documentProvider.getDocument(editorInput);
            if (document == null) {
                return;
            }

            updateOccurrenceAnnotations(document, fCursorOffset, false);
        } else {
            fMarkOccurrenceAnnotations = false;
            fMarkOccurrenceTargetRegion = null;
            removeOccurrenceAnnotations();
        }
    }

    @Override
    public void labelProviderChanged(final LabelProviderChangedEvent event) {
        if (event == null) {
            return;
        }

        // No element list means everything changed, so the title is always refreshed.
        final Object[] elements = event.getElements();
        if (elements == null) {
            firePropertyChange(PROP_TITLE);
            return;
        }

        for (int i = 0; i < elements.length; i++) {
            final Object element = elements[i];
            // The title is refreshed when the event names this editor or the file behind its
            // input.
            if (element instanceof DVTEditor) {
                if (element.equals(this)) {
                    firePropertyChange(PROP_TITLE);
                    return;
                }
            } else if (element instanceof IFile) {
                if (getEditorInput() == null) {
                    return;
                }
                final IFile file = getEditorInput().getAdapter(IFile.class);
                if (element.equals(file)) {
                    firePropertyChange(PROP_TITLE);
                    return;
                }
            }
        }
    }

    /**
     * Forwards a synthetic event to the text widget's listeners.
     */
    public void notifyListeners(final int eventType, final Event event) {
        fSourceViewer.getTextWidget().notifyListeners(eventType, event);
    }

    /**
     * Installs the listener that cancels the occurrences finder job on document changes.
     *
     * @param forceUpdate
     *            <code>true</code> if the update should be forced
     */
    private void installOccurrencesFinder(final boolean forceUpdate) {
        // Creating the canceler only once keeps repeated calls from adding duplicate document
        // listeners.
        if (fOccurrencesFinderJobCanceler == null) {
            fOccurrencesFinderJobCanceler = new OccurrencesFinderJobCanceler();
            fOccurrencesFinderJobCanceler.install();
        }
    }

    /**
     * Uninstalls the occurrences finder.
     */
    private void uninstallOccurrencesFinder() {
        // Stops any finder job, detaches the canceler and clears highlights.
        if (fOccurrencesFinderJob != null) {
            fOccurrencesFinderJob.cancel();
            fOccurrencesFinderJob = null;
        }

        if (fOccurrencesFinderJobCanceler != null) {
            fOccurrencesFinderJobCanceler.uninstall();
            fOccurrencesFinderJobCanceler = null;
        }

        removeOccurrenceAnnotations();
    }

    /**
     * Removes all occurrence annotations from the editor's annotation model.
     */
    private void removeOccurrenceAnnotations() {
        // Clearing the target region makes the next update search again even for the same word.
        fMarkOccurrenceModificationStamp = -1;
        fMarkOccurrenceTargetRegion = null;

        final IDocumentProvider documentProvider = getDocumentProvider();
        if (documentProvider == null) {
            return;
        }

        final IAnnotationModel annotationModel = documentProvider.getAnnotationModel(getEditorInput());
        if (annotationModel == null || fOccurrenceAnnotations == null) {
            return;
        }

        // Changes happen under the model's lock. Models with the extension remove all annotations
        // in one replace call; others remove them one at a time.
        synchronized (getLockObject(annotationModel)) {
            if (annotationModel instanceof IAnnotationModelExtension) {
                ((IAnnotationModelExtension) annotationModel).replaceAnnotations(fOccurrenceAnnotations, null);
            } else {
                for (int i = 0, length = fOccurrenceAnnotations.length; i < length; i++) {
                    annotationModel.removeAnnotation(fOccurrenceAnnotations[i]);
                }
            }
            fOccurrenceAnnotations = null;
        }
    }

    /**
     * Returns the lock object for the given annotation model.
     *
     * @param annotationModel
     *            the annotation model
     * @return the annotation model's lock object
     */
    private Object getLockObject(final IAnnotationModel annotationModel) {
        // Falls back to the model itself when it offers no lock object.
        if (annotationModel instanceof ISynchronizable) {
            final Object lock = ((ISynchronizable) annotationModel).getLockObject();
            if (lock != null) {
                return lock;
            }
        }
        return annotationModel;
    }

    /**
     * Cancels the occurrences finder job upon document changes.
     */
    class OccurrencesFinderJobCanceler implements IDocumentListener, ITextInputListener {
        /*
         * @see IDocumentListener#documentAboutToBeChanged(DocumentEvent)
         */
        @Override
        public void documentAboutToBeChanged(final DocumentEvent event) {
            if (fOccurrencesFinderJob != null) {
                fOccurrencesFinderJob.doCancel();
            }
        }

        /*
         * @see IDocumentListener#documentChanged(DocumentEvent)
         */
        @Override
        public void documentChanged(final DocumentEvent event) {
        }

        public void install() {
            final StyledText text = fSourceViewer.getTextWidget();
            // Without a live text widget nothing is attached.
            if (text == null || text.isDisposed()) {
                return;
            }

            fSourceViewer.addTextInputListener(this);

            final IDocument document = fSourceViewer.getDocument();
            if (document != null) {
                document.addDocumentListener(this);
            }
        }

        public void uninstall() {
            fSourceViewer.removeTextInputListener(this);

            final IDocumentProvider documentProvider = getDocumentProvider();
            if (documentProvider != null) {
                final IDocument document = documentProvider.getDocument(getEditorInput());
                if (document != null) {
                    document.removeDocumentListener(this);
                }
            }
        }

        /*
         * @see
         * ITextInputListener#inputDocumentAboutToBeChanged(IDocument, IDocument)
         */
        @Override
        public void inputDocumentAboutToBeChanged(final IDocument oldInput, final IDocument newInput) {
            if (oldInput == null) {
                return;
            }

            oldInput.removeDocumentListener(this);
        }

        /*
         * @see
         * ITextInputListener#inputDocumentChanged(IDocument, IDocument)
         */
        @Override
        public void inputDocumentChanged(final IDocument oldInput, final IDocument newInput) {
            if (newInput == null) {
                return;
            }
            newInput.addDocumentListener(this);
        }
    }

    /**
     * Installs a prepared set of occurrence annotations into the editor's annotation model,
     * replacing the previous set.
     */
    class OccurrencesFinderJob extends Job {

        private final IDocument fDocument;
        private final Map<Annotation, Position> fAnnotationMap;
        private boolean fCanceled = false;

        public OccurrencesFinderJob(final IDocument document, final Map<Annotation, Position> annotationMap) {
            super("Occurrence finder job");
            fDocument = document;
            fAnnotationMap = annotationMap;
        }

        /**
         * The job's own flag is what run checks, since updateOccurrenceAnnotations passes a
         * NullProgressMonitor and calls run directly.
         */
        void doCancel() {
            fCanceled = true;
            cancel();
        }

        private boolean isCanceled(final IProgressMonitor progressMonitor) {
            // An active linked-mode session on the document also counts as cancelled, so
            // highlights never install over linked editing.
            return fCanceled || progressMonitor.isCanceled() || LinkedModeModel.hasInstalledModel(fDocument);
        }

        /*
         * @see Job#run(IProgressMonitor)
         */
        @Override
        public IStatus run(final IProgressMonitor progressMonitor) {
            if (isCanceled(progressMonitor)) {
                return Status.CANCEL_STATUS;
            }

            if (fSourceViewer == null) {
                return Status.CANCEL_STATUS;
            }

            final IDocument document = fSourceViewer.getDocument();
            if (document == null) {
                return Status.CANCEL_STATUS;
            }

            final IDocumentProvider documentProvider = getDocumentProvider();
            if (documentProvider == null) {
                return Status.CANCEL_STATUS;
            }

            final IAnnotationModel annotationModel = documentProvider.getAnnotationModel(getEditorInput());
            if (annotationModel == null) {
                return Status.CANCEL_STATUS;
            }

            // Checked again after the lookups, in case a document change cancelled the job
            // meanwhile.
            if (isCanceled(progressMonitor)) {
                return Status.CANCEL_STATUS;
            }

            synchronized (getLockObject(annotationModel)) {
                if (annotationModel instanceof IAnnotationModelExtension == false) {
                    // Without the extension the old set is removed first, which also clears
                    // fOccurrenceAnnotations, and the new annotations are added one by one.
                    removeOccurrenceAnnotations();
                    for (final Iterator<java.util.Map.Entry<Annotation, Position>> iter = fAnnotationMap.entrySet().iterator(); iter.hasNext();) {
                        final Map.Entry<Annotation, Position> mapEntry = iter.next();
                        annotationModel.addAnnotation(mapEntry.getKey(), mapEntry.getValue());
                    }
                } else {
                    ((IAnnotationModelExtension) annotationModel).replaceAnnotations(fOccurrenceAnnotations, fAnnotationMap);
                }
                // Recorded under the lock so the next replace or remove works on exactly this set.
                fOccurrenceAnnotations = fAnnotationMap.keySet().toArray(new Annotation[fAnnotationMap.keySet().size()]);
            }

            return Status.OK_STATUS;

        }
    }

    /**
     * Returns if the specified part is active.
     */
    protected boolean isActivePart() {
        // True only when the workbench window's active part is this editor instance.
        final IWorkbenchPart part = getActivePart();
        if (part != null && part.equals(this)) {
            return true;
        }

        return false;
    }

    private IWorkbenchPart getActivePart() {
        final IWorkbenchWindow window = getSite().getWorkbenchWindow();
        final IPartService service = window.getPartService();
        final IWorkbenchPart part = service.getActivePart();
        return part;
    }

    public abstract DVTWordFinder getWordFinder();

    /**
     * Updates one background kind in the painter from the document's positions in a category. A
     * missing category gives an empty list, which clears that kind, and an unlisted category name
     * passes a null kind.
     */
    @Override
    public void updateBackgroundHighlightPositions(final String category) {
        final IDocument document = getDocument();
        if (document == null) {
            return;
        }

        if (fLineBackgroundPainter == null) {
            return;
        }

        try {
            final Position[] positions;
            if (document.containsPositionCategory(category) == false) {
                positions = new Position[0];
            } else {
                positions = document.getPositions(category);
            }

            LineBackgroundPainter.LineBackgroundKind kind = null;
            switch (category) {
                case "CUSTOM_PRAGMA":
                    kind = LineBackgroundPainter.LineBackgroundKind.CUSTOM;
                    break;
                case "__dvt_inactive_code_position":
                    kind = LineBackgroundPainter.LineBackgroundKind.INACTIVE;
                    break;
                case "__dvt_pverilog_preproc_code_position":
                    kind = LineBackgroundPainter.LineBackgroundKind.PVLOG_PREPROC;
                    break;
                case "__dvt_protected_code_position":
                    kind = LineBackgroundPainter.LineBackgroundKind.PROTECTED;
                    break;
                case "__dvt_pverilog_generated_code_position":
                    kind = LineBackgroundPainter.LineBackgroundKind.PVLOG_GENERATED;
                    break;
                case "__dvt_inactive_generate_branch_position":
                    kind = LineBackgroundPainter.LineBackgroundKind.INACTIVE_GENERATE_BRANCH;
                    break;
                default:
                    break;
            }

            final List<Position> positionList = new ArrayList<Position>(Arrays.asList(positions));
            fLineBackgroundPainter.setHighlightPositions(positionList, kind);
        } catch (final Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public void setPrefStore(final IPreferenceStore prefStore) {
        fPrefStore = prefStore;
    }

    public IAnnotationModel getAnnotationModel() {
        if (fSourceViewer == null) {
            return null;
        }

        return fSourceViewer.getAnnotationModel();
    }

    @Override
    protected void validateState(final IEditorInput input) {
        // Inputs that do not adapt to a resource use the inherited check unchanged.
        final IResource fileRes = input.getAdapter(IResource.class);
        if (fileRes == null) {
            super.validateState(input);
            return;
        }

        // fix the file modification validator permissions before validating
        DVTFileUtils.getInstance().fixFileModificationValidatorPermissions(new IResource[] { fileRes }, new Callable<IStatus>() {
            @Override
            public IStatus call() {
                DVTEditor.super.validateState(input);
                return Status.OK_STATUS;
            }
        }, true, null);

        final File ioFile = fileRes.getLocation().toFile();
        if (ioFile.canWrite() != true) {
            // The read-only dialog appears at most once per editor instance, however often
            // validation runs.
            if (!hasShownReadOnly) {
                hasShownReadOnly = true; // prevent stacking too many notifications
                final MessageDialog msgDlg = new MessageDialog(getSite().getShell(), "Read-only file", null, "The file you are trying to edit is read-only:",
                    MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0) {
                    @Override
                    protected Control createCustomArea(final Composite parent) {
                        // The path is shown in a non-editable Text instead of the message label,
                        // so it can be selected and copied.
                        final Text t = new Text(parent, SWT.NONE);
                        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false);
                        DVTColorUtil.INSTANCE.setBackground(t, DVTColorUtil.INSTANCE.getBackground(parent), true);
                        t.setEditable(false);
                        t.setText(ioFile.getAbsolutePath());

                        return t;
                    }
                };

                msgDlg.open();
            }
        }
    }

    public ITextViewer getTextViewer() {
        return fSourceViewer;
    }

    /**
     * Indentation detected from the document wins over the configuration's tab width.
     */
    public int getTabWidth() {
        final DVTAutoIndentDetector.DetectedIndentation indInfo = DVTAutoIndentDetectionManager.INSTANCE.getDetectedIndentationForDocument(getDocument());
        if (indInfo != null) {
            return indInfo.getTabWidth();
        }

        return getSourceViewerConfiguration().getTabWidth(fSourceViewer);
    }

    @Override
    public boolean isInsertSpaces(final IPreferenceStore store) {
        // Detected indentation decides tabs versus spaces. Without it, the store's spaces-for-tabs
        // setting does.
        final DVTAutoIndentDetector.DetectedIndentation indInfo = DVTAutoIndentDetectionManager.INSTANCE.getDetectedIndentationForDocument(getDocument());
        if (indInfo != null) {
            return indInfo.getInsertSpaces();
        } else {
            return TextUtils.getEditorSpacesForTabs(store);
        }
    }

    /** FNotification host support methods */
    @Override
    public Canvas getFNotificationHostCanvas() {
        // The viewer's StyledText is the canvas that floating notifications attach to, so this is
        // null once the viewer is gone.
        return getStyledText();
    }

    public StyledText getStyledText() {
        if (fSourceViewer == null) {
            return null;
        }

        return fSourceViewer.getTextWidget();
    }

    public IContentAssistant testGetContentAssistant() {
        return getSourceViewerConfiguration().getContentAssistant(fSourceViewer);
    }

    public IQuickAssistAssistant testGetQuickAssistAssistant() {
        return getSourceViewerConfiguration().getQuickAssistAssistant(fSourceViewer);
    }

    public ISourceViewer testGetSourceViewer() {
        return fSourceViewer;
    }

    /**
     * Method used for testing purpose
     * <p>
     * This will be used for various GUI related assertions
     * </p>
     *
     * @return the Rf related hyperlink detectors registered in this editor
     */
    public IHyperlinkDetector testGetRfHyperlinkDetector() {
        // Any non-null array element passes the instanceof test, so this returns the first
        // non-null detector or null.
        final IHyperlinkDetector[] detectors = getSourceViewerConfiguration().getHyperlinkDetectors(fSourceViewer);
        for (int i = 0; i < detectors.length; i++) {
            if (detectors[i] instanceof IHyperlinkDetector) {
                return detectors[i];
            }
        }

        return null;
    }

    public IHyperlinkDetector[] testGetAllHyperlinkDetectors() {
        return getSourceViewerConfiguration().getHyperlinkDetectors(fSourceViewer);
    }

    /**
     * A 0-based widget line, unlike getCursorLineNumber, which returns a 1-based document line.
     */
    public int testGetCurrentLine() {
        final StyledText textWidget = fSourceViewer.getTextWidget();
        return textWidget.getLineAtOffset(textWidget.getCaretOffset());
    }

    /**
     * A 0-based column in widget coordinates.
     */
    public int testGetCurrentColumn() {
        final StyledText textWidget = fSourceViewer.getTextWidget();
        final int line = textWidget.getLineAtOffset(textWidget.getCaretOffset());
        final int lineStart = textWidget.getOffsetAtLine(line);

        return textWidget.getCaretOffset() - lineStart;
    }

    /**
     * For testing purpose only.
     *
     * @param contentType
     *            inner or outer partition
     * @return text hover for specified content type
     */
    public ITextHover testGetTextHover(final String contentType) {
        return getSourceViewerConfiguration().getTextHover(fSourceViewer, contentType);
    }

    @Override
    public String getTitleToolTip() {
        String ttt = super.getTitleToolTip();

        // replace the tooltip with the resolved file location, if any
        final IFile fileRes = (IFile) getAdapter(IResource.class);
        if (fileRes == null) {
            return ttt;
        }

        // Auto-linked files show their resolved target path. Other files show their file system
        // location, and files without a location keep the inherited tooltip.
        if (ttt.contains("DVT Auto-Linked")) {
            final IPath resolved = DVTFileUtils.getInstance().resolveAutoLinkPath(fileRes);
            ttt = resolved.toOSString();
        } else if (fileRes.getLocation() != null) {
            ttt = fileRes.getLocation().toOSString();
        } else {
            return ttt;
        }

        return ttt;
    }

    /**
     * Method used for testing purpose
     * <p>
     * This will allow selection of current element and call its handler.
     * </p>
     */
    public abstract TextEditorAction testGetReferencesInWorkspaceAction();

    public abstract TextEditorAction testGetReferencesInProjectAction();

    public abstract TextEditorAction testGetReferencesInFileAction();

    public abstract IBaseShowConstraintsAction testGetShowConstraintsAction();

    public abstract IBaseShowEmittersAction testGetShowEmittersAction();

    public IReferencesAction testGetShowReadersUsagesAction() {
        return null;
    }

    public IReferencesAction testGetShowWritersUsagesAction() {
        return null;
    }

    public abstract IBaseShowInstancesAction testGetShowInstancesAction();

    public abstract DVTSourceViewerConfiguration testGetSourceViewerConfiguration();

    /**
     * Method used for testing the editor's elaboration mechanism
     * <p>
     * In this method the specified line (1+) and column (1 +) are used to get an elaborated & resolved item that is
     * situated in that position (including its scope if any).
     * <p>
     * In this way, various GUI related elements can be tested (e.g.: breadcrumbs) without simulating keyboard events
     * </p>
     * <p>
     * NOTE: subclasses must decide the order of the parameters (line/col or col/line). This method is not the most
     * practical to use!
     * </p>
     *
     * @param line
     *            starts from 1
     * @param column
     *            starts from 1
     *
     * @return the elaborated element
     */
    public abstract IRfNamedElementAndScope testGetNamedElementAndScopeAtPosition(int line, int column);

    /**
     * Method used for testing the editor's elaboration mechanism
     * <p>
     * In this method the specified line (1+) and column (1 +) are used to get an elaborated & resolved item that is
     * situated in that position.
     * <p>
     * In this way, various GUI related elements can be tested (e.g.: breadcrumbs) without simulating keyboard events
     * </p>
     * <p>
     * NOTE: subclasses must decide the order of the parameters (line/col or col/line). This method is not the most
     * practical to use!
     * </p>
     *
     * @param line
     *            starts from 1
     * @param column
     *            starts from 1
     *
     * @return the named element, or null if none is found
     */
    public IRfNamedElement testGetNamedElementAtPosition(final int line, final int column) {
        // Returns null when no element and scope is found at that position.
        final IRfNamedElementAndScope elem = testGetNamedElementAndScopeAtPosition(line, column);
        return (elem == null) ? null : elem.getIRfNamedElement();
    }

    @Override
    protected void doSetInput(final IEditorInput input) throws CoreException {
        super.doSetInput(input);

        // The breadcrumb caches belong to the old input and are dropped.
        fDHBCCache = null;
        fVHBCCache = null;

        final DVTLazyOutlinePage page = getOutlinePage();
        if (page != null) {
            page.update(true);
        }

        // the annotation model may have changed so re-set it
        if (fSourceViewer != null) {
            fAnnotationModel = fSourceViewer.getProjectionAnnotationModel();
            configureSourceViewerConfiguration(fAnnotationModel);
        }

        try {
            // When this returns false, the rest is skipped, including the update of fCurrentFile.
            if (!shouldUpdateMarkersOnOpen()) {
                return;
            }
            if (input == null) {
                return;
            }

            fCurrentFile = (IFile) input.getAdapter(IResource.class);
            if (fCurrentFile == null) {
                return;
            }

            if (fFilesystemBreadcrumbViewer != null) {
                // update the filesystem breadcrumb
                updateBreadcrumb(FSBreadcrumbViewer.class, new FSBreadcrumbConfiguration(null));
            }

            // Each registered problems updater refreshes the UI for the newly opened file.
            for (final DVTProblemsUiUpdater updater : DVTProblemsUiUpdaterRegistry.getAll()) {
                updater.update(fCurrentFile, false);
            }
        } catch (final Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public abstract DVTLazyOutlinePage getOutlinePage();

    public boolean shouldUpdateMarkersOnOpen() {
        return true;
    }

    @Override
    protected void createActions() {
        super.createActions();

        // The last constructor argument chooses direction: true searches forward, false backward.
        ResourceAction action = new SelectAndFindNextAction(this, DVTEditorMessages.getResourceBundle(), "SelectAndFindNext.", this, true); //$NON-NLS-1$
        action.setActionDefinitionId(SELECT_AND_FIND_NEXT_ACTION_ID);
        setAction(SELECT_AND_FIND_NEXT, action);
        markAsContentDependentAction(SELECT_AND_FIND_NEXT, true);

        action = new SelectAndFindNextAction(this, DVTEditorMessages.getResourceBundle(), "SelectAndFindPrevious.", this, false); //$NON-NLS-1$
        action.setActionDefinitionId(SELECT_AND_FIND_PREVIOUS_ACTION_ID);
        setAction(SELECT_AND_FIND_PREVIOUS, action);
        markAsContentDependentAction(SELECT_AND_FIND_PREVIOUS, true);

        // The annotation ruler action is added only when the editor adapts to a vertical ruler.
        final IVerticalRulerInfo vruler = (IVerticalRulerInfo) getAdapter(IVerticalRulerInfo.class);
        if (vruler != null) {
            action = new SelectAnnotationRulerAction(DVTEditorMessages.getResourceBundle(), "SelectAnnotationRulerAction.", this, vruler);
            action.setActionDefinitionId(SELECT_ANNOTATION_RULER_ACTION_ID);
            setAction(SELECT_ANNOTATION_RULER_ACTION, action);
            markAsContentDependentAction(SELECT_ANNOTATION_RULER_ACTION, true);
        }


        action = new DVTTextOperationAction(DVTEditorMessages.getResourceBundle(), "Editor.QuickAssist.", this, ISourceViewer.QUICK_ASSIST);
        action.setText("Quick Fix");
        action.setHelpContextId("org.eclipse.ui.quick_assist_action_context");
        action.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.correction.assist.proposals");
        setAction("QuickAssist", action);
        // State-dependent actions are re-enabled with the editor's editable state.
        // Content-dependent ones follow the content and selection.
        markAsStateDependentAction("QuickAssist", true);


        action = new DVTTextOperationAction(DVTEditorMessages.getResourceBundle(), "Editor.ContentAssistContextInformation.", this,
            ISourceViewer.CONTENTASSIST_CONTEXT_INFORMATION);
        action.setHelpContextId("org.eclipse.ui.content_assist_context_information_action_context");
        action.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.contextInformation");
        setAction("ContentAssistContextInformation", action);
        markAsStateDependentAction("ContentAssistContextInformation", true);

        action = new JumpAroundBracketAction(this, DVTEditorMessages.getResourceBundle(), "JumpAfterRightBracket.", true);
        action.setActionDefinitionId(JUMP_AFTER_RIGHT_BRACKET_ID);
        setAction(JUMP_AFTER_RIGHT_BRACKET, action);
        markAsContentDependentAction(JUMP_AFTER_RIGHT_BRACKET, true);

        action = new JumpAroundBracketAction(this, DVTEditorMessages.getResourceBundle(), "JumpBeforeLeftBracket.", false);
        action.setActionDefinitionId(JUMP_BEFORE_LEFT_BRACKET_ID);
        setAction(JUMP_BEFORE_LEFT_BRACKET, action);
        markAsContentDependentAction(JUMP_BEFORE_LEFT_BRACKET, true);

        final Boolean contentAssistPropDisabledEnv = new Boolean(System.getenv(DVT_HIPPIE_COMPLETION_PROPOSAL_DISABLE_ENVVAR));
        // Only the value "true" (any case) in the environment variable suppresses this action.
        if (contentAssistPropDisabledEnv == false) {
            action = new DVTHippieCompleteAction(DVTEditorMessages.getResourceBundle(), "Editor.HippieCompletion.", this);
            action.setHelpContextId("org.eclipse.ui.hippie_completion_action_context");
            action.setActionDefinitionId("org.eclipse.ui.edit.text.hippieCompletion");
            action.setText("Word Completion");
            setAction("HIPPIE_COMPLETION", action); //$NON-NLS-1$
        }

        // Subclass submenu actions are installed last, after all common actions exist.
        installSubmenuActions();
    }

    @Override
    public void setFocus() {
        super.setFocus();

        // Lets fSelectAndNotRevealListener clear other editors' selections again after this focus
        // gain.
        fSelectionCleared = false;
        fLastFocusedTimestamp = System.currentTimeMillis();
        registerToPathManager();

        // Breadcrumb work is posted to the UI queue so focus handling finishes first. The
        // filesystem breadcrumb is created on first focus and refreshed after that.
        Display.getCurrent().asyncExec(() -> {
            updateBreadcrumb(VHBreadcrumbViewer.class, null);
            if (fDHBreadcrumbViewer != null) {
                fDHBreadcrumbViewer.changeReadOnlyState();
            }
            if (fFilesystemBreadcrumbViewer == null) {
                updateBreadcrumb(FSBreadcrumbViewer.class, new FSBreadcrumbConfiguration(null));
            } else {
                fFilesystemBreadcrumbViewer.refresh();
            }

            updateScopeBreadcrumb(true);
        });

        // when the view changes refresh the outline if it's dirty
        final Object outlineView = getAdapter(IContentOutlinePage.class);
        // A dirty outline page is rebuilt and marked clean when the editor gets focus.
        if (outlineView instanceof DVTLazyOutlinePage && ((DVTLazyOutlinePage) outlineView).isDirty()) {
            ((DVTLazyOutlinePage) outlineView).update(true);
            ((DVTLazyOutlinePage) outlineView).setDirty(false);
        }

        handleFloatingNotifications();
    }

    /**
     * Registers eligible editors with the design path manager, creates or re-registers the design
     * breadcrumb and the highlight listener, then asks listeners to show breadcrumb notifications.
     */
    public void registerToPathManager() {
        if (!DesignPathManager.getInstance().isEligible(this)) {
            return;
        }

        DesignPathManager.getInstance().registerEditor(this);

        if (DesignPathManager.getInstance().isMetadataDifferent(this)) {
            DesignPathManager.getInstance().setDirty(this, true);
        }

        if (fDHBreadcrumbViewer == null) {
            createBreadcrumb(DHBreadcrumbViewer.class, null);
        } else {
            DPMListenerManager.INSTANCE.register(this, fDHBreadcrumbViewer);
        }

        DPMListenerManager.INSTANCE.register(this, fElaborationBreadcrumbHighlightListener);
        DPMListenerManager.INSTANCE.notifyListeners(this, DPMNotification.DPMNotificationKind.SHOW_BC_NOTIFICATIONS);
    }

    public ElaborationHighlightListener getElaborationHighlightListener() {
        return fElaborationBreadcrumbHighlightListener;
    }

    /**
     * Replaces any existing breadcrumb of the given type with a new one in fTopContainer. Only the
     * design breadcrumb is registered with DPMListenerManager here. It is a no-op before
     * createPartControl or after dispose.
     */
    @Override
    public void createBreadcrumb(final Class<?> breadcrumbType, final AbstractBreadcrumbConfiguration breadcrumbConf) {
        try {
            if (fTopContainer == null || fTopContainer.isDisposed()) {
                return;
            }

            if (breadcrumbType == DHBreadcrumbViewer.class) {
                if (fDHBreadcrumbViewer != null) {
                    fDHBreadcrumbViewer.dispose();
                }

                fDHBreadcrumbViewer = new DHBreadcrumbViewer(this, fTopContainer);
                DPMListenerManager.INSTANCE.register(this, fDHBreadcrumbViewer);
            } else if (breadcrumbType == VHBreadcrumbViewer.class) {
                if (fVHBreadcrumbViewer != null) {
                    fVHBreadcrumbViewer.dispose();
                }

                fVHBreadcrumbViewer = new VHBreadcrumbViewer(this, fTopContainer);
            } else if (breadcrumbType == ScopeBreadcrumbViewer.class) {
                if (fScopeBreadcrumbViewer != null) {
                    fScopeBreadcrumbViewer.dispose();
                }

                fScopeBreadcrumbViewer = new ScopeBreadcrumbViewer(this, fTopContainer);
            } else if (breadcrumbType == FSBreadcrumbViewer.class) {
                if (fFilesystemBreadcrumbViewer != null) {
                    fFilesystemBreadcrumbViewer.dispose();
                }
                fFilesystemBreadcrumbViewer = new FSBreadcrumbViewer(this, fTopContainer);
            }
        } catch (final Throwable e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Both listeners go on the same widget. expandSelectionAndReveal later detaches and reattaches
     * only the stack-clearing one.
     */
    public void installSelectionListener(final StyledText textWidget) {
        textWidget.addSelectionListener(fSelectionListenerForEnlosingScope);
        textWidget.addSelectionListener(fSelectAndNotRevealListener);
    }

    /**
     * Besides detaching both listeners, this clears their fields.
     */
    public void removeSelectionListener(final StyledText textWidget) {
        textWidget.removeSelectionListener(fSelectionListenerForEnlosingScope);
        textWidget.removeSelectionListener(fSelectAndNotRevealListener);
        fSelectionListenerForEnlosingScope = null;
        fSelectAndNotRevealListener = null;
    }

    @Override
    public void selectAndNotReveal(final int offset, final int length) {
        if (fSourceViewer == null) {
            return;
        }

        // The old position enters navigation history only when the previous selection is not
        // (0,0). The new one is always recorded, and the viewer is not scrolled to it.
        final ISelection sel = getSelectionProvider().getSelection();
        if (sel instanceof ITextSelection) {
            if (((ITextSelection) sel).getOffset() != 0 || ((ITextSelection) sel).getLength() != 0) {
                markInNavigationHistory();
            }
        }

        final StyledText widget = fSourceViewer.getTextWidget();
        widget.setRedraw(false);
        fSourceViewer.setSelectedRange(offset, length);
        markInNavigationHistory();
        widget.setRedraw(true);
    }

    @Override
    protected void restoreSelection() {
        // force reset of the selection state (via reflection),
        // otherwise the editor thinks we have a selection of one element and
        // will break other functionality
        // (e.g: double click no longer semantically unfolds/folds a region).
        try {
            final StyledText textWidget = fSourceViewer.getTextWidget();
            // Reads the text widget's private click count by reflection and resets a count of 1 to
            // 0. Any reflection failure is logged and the inherited restore still runs.
            final Field clickCountField = StyledText.class.getDeclaredField("clickCount");
            clickCountField.setAccessible(true);

            final int clickCount = clickCountField.getInt(textWidget);
            if (clickCount == 1) {
                clickCountField.set(textWidget, 0);
            }
        } catch (final Throwable e) {
            DVTLogger.INSTANCE.logError(e);
        }

        super.restoreSelection();
    }

    /**
     * Configures the ToggleComment action with the viewer and configuration, only when it is an
     * IToggleCommentAction.
     */
    protected void configureToggleCommentAction() {
        IAction action = getAction("ToggleComment");
        if (action instanceof IToggleCommentAction) {
            ISourceViewer sourceViewer = getSourceViewer();
            SourceViewerConfiguration configuration = getSourceViewerConfiguration();
            ((IToggleCommentAction) action).configure(sourceViewer, configuration);
        }
    }

    public static void addOverrideIndications(final Map<Annotation, Position> aditions, final DVTEditor dvtEditor) {
        // Replaces all override indicator annotations with the given map.
        updateAnnotations(DVTEditorCommon.OverrideIndicator.class, aditions, dvtEditor);
    }

    public static void updateAnnotations(final Class<? extends Annotation> annotationType, final Map<? extends Annotation, Position> aditions,
        final DVTEditor dvtEditor) {
        // After 100 ms on the UI thread, removes every annotation of the given type and adds the
        // new map. The map is read when the job runs, so callers must not change it in the
        // meantime.
        final UIJob job = new UIJob(PlatformUI.getWorkbench().getDisplay(), "Update Override Annotations") {
            @Override
            public IStatus runInUIThread(final IProgressMonitor monitor) {
                try {
                    final IAnnotationModel model = dvtEditor.getAnnotationModel();
                    if (model == null) {
                        ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
                        return Status.OK_STATUS;
                    }

                    final Iterator<?> iterator = model.getAnnotationIterator();

                    final List<Annotation> deletions = new ArrayList<Annotation>();
                    while (iterator.hasNext()) {
                        final Object next = iterator.next();
                        if (!annotationType.isInstance(next)) {
                            continue;
                        }
                        // Models with the extension do the removals and additions in one replace
                        // call. Others remove through the iterator and add one by one.
                        if (model instanceof IAnnotationModelExtension) {
                            deletions.add((Annotation) next);
                        } else {
                            iterator.remove();
                        }
                    }

                    if (model instanceof IAnnotationModelExtension) {
                        ((IAnnotationModelExtension) model).replaceAnnotations(deletions.toArray(new Annotation[deletions.size()]), aditions);
                    } else {
                        for (final Map.Entry<? extends Annotation, Position> e : aditions.entrySet()) {
                            model.addAnnotation(e.getKey(), e.getValue());
                        }
                    }

                } catch (final Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }

                // The objection is cleared on every path, including a missing model and a logged
                // exception.
                ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule(100);
    }

    /**
     * Method used for updating the folding regions
     *
     * @param model
     * @param annotations
     * @param newFoldingRegions
     */
    protected static void replaceFoldingAnnotations(final ProjectionAnnotationModel model, final Collection<Annotation> annotations,
        final Map<ProjectionAnnotation, Position> newFoldingRegions) {
        // Replaces folding annotations on the UI thread after 250 ms. The collection is copied to
        // an array only when the job runs.
        final UIJob job = new UIJob(PlatformUI.getWorkbench().getDisplay(), "Create Semantic Folding") { //$NON-NLS-1$
            @Override
            public IStatus runInUIThread(final IProgressMonitor monitor) {
                try {
                    model.replaceAnnotations(annotations.toArray(new Annotation[annotations.size()]), newFoldingRegions);
                } catch (final Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }

                return Status.OK_STATUS;
            }
        };

        job.setSystem(true);
        job.schedule(250);
    }

    /**
     * Whether single proposals should be automatically inserted or a proposal
     * window should pop up.
     *
     * @return true if proposals should be automatically inserted
     */
    public final boolean isAutoInsertSingleProposals() {
        // Read from the plugin preference store on every call.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("ca.auto_insert_single");
    }

    public int getCursorLineNumber() {
        // Returns a 1-based document line, or Integer.MAX_VALUE when there is no document or the
        // lookup fails. Off the UI thread the work is sent to the display with syncExec.
        final AtomicInteger result = new AtomicInteger(Integer.MAX_VALUE);
        final Runnable r = () -> {
            try {
                final IDocument document = getDocument();
                if (document == null) {
                    return;
                }
                final int cursorOffset = getCursor();
                result.set(document.getLineOfOffset(cursorOffset) + 1);
            } catch (final Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        };

        // run directly on the UI thread, otherwise synchronously on the display
        if (Display.getCurrent() != null) {
            r.run();
        } else {
            DVTUiUtils.getActiveWorkbenchShell().getDisplay().syncExec(r);
        }

        return result.get();
    }

    public int getCursorColNumber() {
        // Returns a 0-based column: line start 100 and caret 104 give 4. It returns
        // Integer.MAX_VALUE on failure.
        final AtomicInteger result = new AtomicInteger(Integer.MAX_VALUE);
        final Runnable r = () -> {
            try {
                final IDocument document = getDocument();
                if (document == null) {
                    return;
                }

                final int cursorOffset = getCursor();
                final int line = document.getLineOfOffset(cursorOffset);
                final int lineStart = document.getLineOffset(line);

                result.set(cursorOffset - lineStart);
            } catch (final Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        };

        // run directly on the UI thread, otherwise synchronously on the display
        if (Display.getCurrent() != null) {
            r.run();
        } else {
            DVTUiUtils.getActiveWorkbenchShell().getDisplay().syncExec(r);
        }

        return result.get();
    }

    @Override
    protected void handleEditorInputChanged() {
        // The current buffer goes into local history before the inherited handler reacts to the
        // input change.
        DVTFileUtils.createHistoryEntryFromString((IFile) getAdapter(IResource.class), getDocument().get());

        super.handleEditorInputChanged();
    }

    /**
     * UI Support methods
     */
    @Override
    public Composite getNotificationsHostComposite() {
        return fNotificationsHostComposite;
    }

    @Override
    public AbstractBreadcrumbViewer getBreadcrumbViewer(final Class<?> breadcrumbType) {
        if (breadcrumbType == DHBreadcrumbViewer.class) {
            return fDHBreadcrumbViewer;
        } else if (breadcrumbType == VHBreadcrumbViewer.class) {
            return fVHBreadcrumbViewer;
        } else if (breadcrumbType == ScopeBreadcrumbViewer.class) {
            return fScopeBreadcrumbViewer;
        } else if (breadcrumbType == FSBreadcrumbViewer.class) {
            return fFilesystemBreadcrumbViewer;
        }

        return null;
    }

    /**
     * A cached line number for the scope breadcrumb, stored and read by its users.
     */
    public int getScopeBCLineCache() {
        return fScopeBCLineCache;
    }

    public void setScopeBCLineCache(final int scopeBCLineCache) {
        fScopeBCLineCache = scopeBCLineCache;
    }

    private int fScopeBCLineCache;
    private Composite fTopContainer;

    public abstract DVTSourceViewerConfiguration makeSourceViewerConfiguration();

    /**
     * Whether the hovering support should be disabled, base on editor's' specific (or user) criteria.
     *
     * @return <code>true</code> callers should disable their own hovering support or <code>false</code>
     */
    public abstract boolean isHoverDisabled();

    public abstract String getEditorID();

    public void startHighlightJob(final DVTSemanticHighlighter<IRfBaseElement> semanticHighlighter, final IRfFileDef file,
        final boolean isSemanticHighlightEnabled) {
        // Only one highlight job runs per editor; the previous one is cancelled before the new one
        // is scheduled at DECORATE priority under the shared highlight scheduling rule.
        if (fHighlightJob != null) {
            fHighlightJob.cancel();
            fHighlightJob = null;
        }

        fHighlightJob = new SemanticHighlightJob(semanticHighlighter, file, this, isSemanticHighlightEnabled);
        fHighlightJob.setPriority(Job.DECORATE);
        fHighlightJob.setRule(DVTHlUtils.JOB_SCHED_RULE);
        fHighlightJob.setSystem(true);
        fHighlightJob.schedule();
    }

    /**
     * Recomputes highlight positions for the visible text after scrolling; a missing document ends
     * it quietly.
     */
    class SHInvalidateJob extends UIJob {
        public SHInvalidateJob() {
            super("Invalidate Visible Text for Semantic Highlight");
            setPriority(Job.INTERACTIVE);
            setSystem(true);
        }

        @Override
        public IStatus runInUIThread(final IProgressMonitor monitor) {
            try {
                if (getDocument() == null) {
                    return Status.OK_STATUS;
                }
                recomputeHighlightPositionsAndInvalidateEditor();
            } catch (final Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
            return Status.OK_STATUS;
        }
    }

    private static final String NOT_SAVED_NOTIFICATION = "NOT_SAVED_NOTIFICATION";
    private static final String NOT_SAVED_MESSAGE = "Pending save (waiting for build/restore to finish)";

    @Override
    public void doSave(final IProgressMonitor progressMonitor) {
        // When the preference asks for it, an ongoing incremental build is cancelled before
        // saving.
        final boolean cancelIncremental = PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE");
        if (cancelIncremental) {
            ChangedFilesManager.cancelBuildJob();
        }

        // postpone the save while a blocking operation is in progress
        final IResource fileRes = (IResource) getAdapter(IResource.class);
        // With buffering enabled and a blocking job or buffered save active, the save is only
        // marked pending. A single notification says so, and the job-change listener or dispose
        // performs the save later.
        if (DVTPlugin.getDefault().getPreferenceStore().getBoolean("bufferSaveWhenOverlappingOperationInProgress")
            && (fBufferSaveInProgress || DVTJobsUtils.isBlockingJobInProgress(fileRes))) {
            fBufferSavePending.set(true);
            if (fPendingSaveNotification == null) {
                fPendingSaveNotification = new PersistentDVTNotification(this, SWT.HORIZONTAL, NOT_SAVED_NOTIFICATION);
                fPendingSaveNotification.setText(NOT_SAVED_MESSAGE);
                fPendingSaveNotification.create();
            }
            return;
        }

        doRegularSave();
    }

    /**
     * Checks disk space, performs the inherited save and clears the pending flag. Both doSave and
     * the buffered paths end here.
     */
    private void doRegularSave() {
        WorkspaceDiskSpaceOnSaveChecker.tryDiskSpaceCheckOnSave(this);
        super.doSave(getProgressMonitor());
        fBufferSavePending.set(false);
    }

    /**
     * Drops references and the document's DVT position categories, unless a cloned editor still
     * shares the document.
     */
    public void deepClean() {
        fSHInvalidateJob = null;
        fReadOnlyNotificationJob = null;
        fPrefStore = null;
        fSelectionStack = null;
        fCurrentFile = null;
        fVHBCCache = null;
        fDHBCCache = null;
        fWordFinder = null;
        fReadOnlyNotification = null;

        final IDocument document = getDocument();
        // the position categories are still used by a cloned editor sharing the document
        if (DVTUtilsCommon.INSTANCE.isOpenClonedEditorSharingSameDocument(document)) {
            return;
        }
        if (document == null) {
            return;
        }

        try {
            // Each category is removed in its own try, so a missing category does not stop the
            // rest from being removed.
            document.removePositionCategory("SEMANTIC_HIGHLIGHT");
        } catch (final BadPositionCategoryException e) {
        }
        try {
            document.removePositionCategory("__dvt_folding_position");
        } catch (final BadPositionCategoryException e) {
        }
        try {
            document.removePositionCategory("REFLECTION");
        } catch (final BadPositionCategoryException e) {
        }
        try {
            document.removePositionCategory("__dvt_macro_position");
        } catch (final BadPositionCategoryException e) {
        }
        try {
            document.removePositionCategory("__dvt_inactive_code_position");
        } catch (final BadPositionCategoryException e) {
        }
        try {
            document.removePositionCategory("__dvt_protected_code_position");
        } catch (final BadPositionCategoryException e) {
        }
        try {
            document.removePositionCategory("CUSTOM_PRAGMA");
        } catch (final BadPositionCategoryException e) {
        }
        try {
            document.removePositionCategory("__dvt_pverilog_preproc_code_position");
        } catch (final BadPositionCategoryException e) {
        }
        try {
            document.removePositionCategory("__dvt_pverilog_generated_code_position");
        } catch (final BadPositionCategoryException e) {
        }
    }

    public abstract String getCodePartition();

    /**
     * Exact match against the listed comment partition names; null gives false.
     */
    public static boolean isCommentPartition(final String partition) {
        return "__vlog_sl_comment".equals(partition) || "__vlog_ml_comment".equals(partition)
            || "__vhdl_sl_comment".equals(partition) || "__vhdl_ml_comment".equals(partition)
            || "__e_sl_comment".equals(partition) || "__e_ml_comment".equals(partition) || "__e_sv_ml_comment".equals(partition)
            || "__pss_sl_comment".equals(partition) || "__pss_ml_comment".equals(partition);
    }

    private InspectViewSelectorJob fInspectViewSelectorJob = new InspectViewSelectorJob();
    /**
     * Any value of the variable, even empty, disables the inspect update.
     */
    private static final boolean INSPECT_DISABLED = System.getenv("DISABLE_INSPECT_VIEW") != null;
    private static final boolean WAVEDROM_DISABLED = System.getenv("DVT_DISABLE_WAVEDROM") != null;
    /**
     * The delay in milliseconds before the inspect job runs after a caret move.
     */
    private static final long TRIGGER_WAVEDROM_UPDATE_FROM_EDITOR_JOB_DELAY = 300;

    private void triggerInspectViewSelectorJob(final IDocument document, final int cursorOffset) {
        if (INSPECT_DISABLED) {
            return;
        }

        // The single job is cancelled and given the newest document and caret before rescheduling,
        // so rapid caret moves lead to one run.
        fInspectViewSelectorJob.cancel();
        fInspectViewSelectorJob.setContent(document, cursorOffset);
        fInspectViewSelectorJob.schedule(TRIGGER_WAVEDROM_UPDATE_FROM_EDITOR_JOB_DELAY);
    }

    /**
     * Runs off the UI thread and reads the partition and caret through syncExec. It sends the
     * inspect view a diagram payload when one is found, and otherwise the caret selection.
     */
    class InspectViewSelectorJob extends Job {
        private IDocument fDocument;
        private int fCursorOffset;

        public InspectViewSelectorJob() {
            super("Trigger Inspect Update From Editor Job");
        }

        public void setContent(final IDocument document, final int cursorOffset) {
            fDocument = document;
            fCursorOffset = cursorOffset;
        }

        @Override
        public IStatus run(final IProgressMonitor progressMonitor) {
            try {
                if (!InspectView.isActive()) {
                    return Status.OK_STATUS;
                }

                if (getCodePartition() == null || getCodePartition().isEmpty()) {
                    return Status.OK_STATUS;
                }

                if (!WAVEDROM_DISABLED) {
                    // The partition type at the caret decides between parsing a diagram described
                    // in a comment and building a bit-field model for the element under the caret.
                    final AtomicReference<String> partition = new AtomicReference<>();
                    Display.getDefault().syncExec(() -> {
                        try {
                            partition.set(((IDocumentExtension3) fDocument).getContentType(getCodePartition(), fCursorOffset, false));
                        } catch (final Exception e) {
                            DVTLogger.INSTANCE.logError(e);
                        }
                    });

                    JavascriptDiagramPayload payload = null;
                    if (isCommentPartition(partition.get())) {
                        // diagram described in a comment
                        final JavascriptDiagramCommentParser.ParserResult<JavascriptDiagramPayload> result = JavascriptDiagramCommentParser
                            .parseCommentDiagramText(fDocument, fCurrentFile, fCursorOffset, getCodePartition(), partition.get(),
                                JavascriptDiagramCommentParser.JavascriptDiagramTrigger.INSPECT);
                        if (result.isSuccess()) {
                            payload = result.content();
                        }
                    } else {
                        // bit field diagram of the element under cursor
                        final AtomicInteger cursor = new AtomicInteger(-1);
                        Display.getDefault().syncExec(() -> cursor.set(getCursor()));
                        final IRfNamedElementAndScope cursorElement = getCursorElementNonUi(cursor.get());
                        payload = BitFieldUtils.getModelForEditor(DVTEditor.this, cursorElement, cursor.get());
                    }

                    // A non-empty payload goes to the WaveDrom listener and the plain selection
                    // update is skipped.
                    if (payload != null && !payload.isEmpty()) {
                        WaveDromListener.INSTANCE.runInspectViewJob(payload);
                        return Status.OK_STATUS;
                    }
                }

                // Reached when WaveDrom is disabled or no payload was found.
                InspectViewSelectionListener.getInstance().resourceSelectionChanged(new TextSelection(fDocument, fCursorOffset, 0));
            } catch (final Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * Shows (or hides) the read-only notification for the custom pragma position under cursor.
     */
    class PopReadOnlyNotificationJob extends Job {
        public PopReadOnlyNotificationJob() {
            super("Pop up Read Only Notification");
            setPriority(Job.INTERACTIVE);
            setSystem(true);
        }

        @Override
        protected IStatus run(final IProgressMonitor monitor) {
            try {
                final IDocument document = getDocument();
                if (document == null) {
                    return Status.OK_STATUS;
                }

                if (!document.containsPositionCategory("CUSTOM_PRAGMA")) {
                    if (fReadOnlyNotification != null) {
                        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> fReadOnlyNotification.destroy());
                    }
                    return Status.OK_STATUS;
                }

                CustomPragmaPosition potentialPosition = null;
                final Position[] positions = document.getPositions("CUSTOM_PRAGMA");
                // Keeps the last position containing the caret and stops at the first
                // non-containing one after a match. Example: (0,50), (10,20), (100,5) with the
                // caret at 15 picks (10,20).
                for (final Position position : positions) {
                    if (position instanceof CustomPragmaPosition) {
                        if (position.includes(fCursorOffset)) {
                            potentialPosition = (CustomPragmaPosition) position;
                        } else if (potentialPosition != null) {
                            break;
                        }
                    }
                }

                if (potentialPosition == null) {
                    if (fReadOnlyNotification != null) {
                        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> fReadOnlyNotification.destroy());
                    }
                    return Status.OK_STATUS;
                }

                if (!potentialPosition.isReadOnly()) {
                    if (fReadOnlyNotification != null) {
                        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> fReadOnlyNotification.destroy());
                    }
                    return Status.OK_STATUS;
                }

                final CustomPragmaPosition pragmaPosition = potentialPosition;
                if (fReadOnlyNotification != null && !fReadOnlyNotification.isDestroyed()) {
                    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> fReadOnlyNotification.setText(pragmaPosition.getPragmaName()));
                    return Status.OK_STATUS;
                }

                PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                    fReadOnlyNotification = new ReadOnlyNotification(DVTEditor.this);
                    fReadOnlyNotification.create();
                    fReadOnlyNotification.setText(pragmaPosition.getPragmaName());
                });
                return Status.OK_STATUS;
            } catch (final BadPositionCategoryException e) {
                DVTLogger.INSTANCE.logError(e);
                return Status.OK_STATUS;
            }
        }
    }

    public ReadOnlyNotification testGetReadOnlyNotification() {
        return fReadOnlyNotification;
    }

    public CopyHierarchyPathAction testHelpCopyHierarchyWirePathAction() {
        return null;
    }

    public abstract void recomputeHighlightPositionsAndInvalidateEditor();

    public boolean isVisible() {
        // False when there is no active window or page; otherwise whether that page shows this
        // editor.
        final IWorkbenchWindow activeWorkbenchWindow = DVTUiUtils.getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) {
            return false;
        }

        final IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        if (activePage == null) {
            return false;
        }

        return activePage.isPartVisible(this);
    }

    @Override
    public void createContentAssistNotification(final Binding contentAssistBinding) {
        final String message = "Autocomplete shortcut is \"" + contentAssistBinding.getTriggerSequence().toString()
            + "\". Click <a href=\"showKeysPrefPage\">here</a> to configure.";

        // A live notification only gets its message reset. A notification whose composite is null
        // leaves things as they are.
        if (fContentAssistNotification != null) {
            final Composite notificationComposite = fContentAssistNotification.getNotificationComposite();
            if (notificationComposite == null) {
                return;
            }
            if (!notificationComposite.isDisposed()) {
                fContentAssistNotification.resetText(message);
                return;
            }
        }

        // The link in the message opens the Keys preference page. The notification is created on
        // the UI thread with syncExec.
        fContentAssistNotification = new SimpleDVTNotification(this, SWT.HORIZONTAL, "CONTENT_ASSIST_NOTIFICATION").setText(message)
            .setShowPreferenceKey("show.content.assist.notifications").setListener("showKeysPrefPage", new Runnable() {
                @Override
                public void run() {
                    PreferencesUtil.createPreferenceDialogOn(DVTUiUtils.getActiveWorkbenchShell(), KEYS_PREFERENCE_PAGE_ID, null, null).open();
                }
            });
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> fContentAssistNotification.create());
    }

    @Override
    public void destroyContentAssistNotification() {
        if (fContentAssistNotification == null) {
            return;
        }

        // Destroyed synchronously on the UI thread before the field is cleared.
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> fContentAssistNotification.destroy());
        fContentAssistNotification = null;
    }

    void reInstallTabsToSpacesConverter() {
        super.installTabsToSpacesConverter();
    }

    public ParserPath getParserPath() {
        // Returns null when there is no input or it does not adapt to a file.
        final IEditorInput input = getEditorInput();
        if (input == null) {
            return null;
        }

        final IFile file = input.getAdapter(IFile.class);
        if (file == null) {
            return null;
        }

        return DVTFileUtils.getInstance().resource2parser(file);
    }

    protected SourceViewerDecorationSupport getSourceViewerDecorationSupport(final ISourceViewer viewer) {
        // Built once and configured here. On first use createSourceViewer configures it again.
        if (fSourceViewerDecorationSupport == null) {
            fSourceViewerDecorationSupport = new DVTSourceViewerDecorationSupport(viewer, getOverviewRuler(), getAnnotationAccess(), getSharedColors());
            configureSourceViewerDecorationSupport(fSourceViewerDecorationSupport);
        }
        return fSourceViewerDecorationSupport;
    }

    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * Creates and returns the <i>Quick Outline</i> view for use in the current editor context.
     *
     * @return the Quick Outline view
     */
    public abstract QuickLazyOutlineView createQuickOutlineView();

    /**
     * Creates and returns the <i>Quick Variables (Lazy)</i> view for use in the current editor context.
     *
     * @return the Quick Variables (Lazy) view
     */
    public QuickLazyDVTVariablesView createQuickLazyDVTVariablesView() {
        return new QuickLazyDVTVariablesView(this);
    }

    /**
     * Try to set the bc path according to the specified marker's element path attribute
     *
     * @param m
     */
    protected void updateBreadcrumb(final IMarker m) {
        // The marker's info is looked up in the workspace marker manager directly, and null means
        // the marker is gone. Only the text before the first comma is used as a dotted element
        // path, so "top.u1.r,x" gives "top.u1.r".
        final MarkerInfo markerInfo = ((Workspace) ResourcesPlugin.getWorkspace()).getMarkerManager().findMarkerInfo(m.getResource(), m.getId());
        if (markerInfo == null) { // marker deleted
            return;
        }
        final Object attr = markerInfo.getAttribute("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE");
        if (attr instanceof String == false) {
            return;
        }
        String lrmPath = (String) attr;
        if (lrmPath.indexOf(",") != -1) {
            lrmPath = lrmPath.substring(0, lrmPath.indexOf(","));
        }

        final ElementPath path = ElementPath.from(lrmPath, ".");
        DesignPathManager.getInstance().updateFor(this, path);
    }

    public void updateEditorNotification(final ParserPath maxPath) {
        // implemented by subclasses
    }

    /**
     * UI Support
     */
    @Override
    public DVTProjectionViewer getFNotificationHostTextViewer() {
        return fSourceViewer;
    }

    /**
     * Returns whether tabs-to-spaces conversion should occur. Should be overridden for auto-detection conversion.
     *
     * @return true if the default conversion should be used
     */
    public boolean shouldUseDefaultTabsToSpacesConversion() {
        return true;
    }

    /**
     * Detects the indentation of the document using the source viewer configuration.
     */
    public void detectIndentation() {
        // Does nothing unless the configuration is a DVTSourceViewerConfiguration.
        final SourceViewerConfiguration conf = getSourceViewerConfiguration();
        if (conf instanceof DVTSourceViewerConfiguration == false) {
            return;
        }
        ((DVTSourceViewerConfiguration) conf).detectIndentation();
    }
}
