/*
 * Builds the SWT/JFace panel where a user picks files and directories under a project root to
 * exclude, and two checkboxes for other filter modes that disable the tree while either is set.
 * Directory listings are gathered in a progress dialog, bounded by a child count and a timeout,
 * cached in maps, and read by the tree's content provider from that cache. Linked resources from
 * the project description are shown under their project path but resolved to their real location.
 * Selection lives in three File sets (checked, partly checked, cached snapshot), which refresh()
 * pushes into the viewer and getCheckedPaths() reduces to root-relative paths. createGroup must
 * run first, since refresh() does nothing and getCheckedPaths() reads the tree until the widgets
 * exist.
 */
package ro.evvono.dvt.resourcefilters;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.resourcefilters.autofilters.AutoFiltersManager;
import ro.evvono.dvt.resourcefilters.lazyfilters.FirstLevelFiltersManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Each instance serves one root path and keeps its own caches, so the same object must create the
 * widgets and later be asked for the checked paths.
 */
public class ResourceFilterControlGroupIO {
    private static final String FILTER_BY_NAME_ANY_STRING_ANY_CHARACTER = "Filter by: name (* = any string, ? = any character)"; //$NON-NLS-1$

    /**
     * Kept as text so its length (4) can cap the count field, which therefore accepts at most
     * 9999; the right-click dialog shows it only in its prompt.
     */
    public static final String CHILDREN_LIMIT = "9999";
    public static final String AUTO_BUTTON_TEXT = "Bring only compilation related resources";
    public static final String FIRST_LEVEL_BUTTON_TEXT = "Lazy bring-up resources";

    private static final String AUTO_MORE_INFO = "Bring only the compilation related files and directories, based on the active build configuration.";
    private static final String FIRST_LEVEL_MORE_INFO = new StringBuilder(
            "Bring only the files and directories (without their content) located directly under the project root.")//$NON-NLS-1$
                    .append(System.lineSeparator())
                    .append("Double click a directory to further bring in its contents.")//$NON-NLS-1$
                    .toString();

    /**
     * Default of 50 children per directory; the label and check logic compare counts against it to
     * mark a directory as truncated, and it changes only through the Refresh button.
     */
    public final AtomicInteger CURRENT_NUMBER_OF_CHILDREN = new AtomicInteger(50);
    /**
     * Starts at 10000 ms; the Refresh button replaces it with the combo value in seconds times
     * 1000.
     */
    public final AtomicInteger CURRENT_TIMEOUT_MILLISECONDS = new AtomicInteger(10000);

    /**
     * Absolute root of the tree; root-relative paths are made by string-replacing this value plus
     * a separator.
     */
    private String fRootPath;
    private IProject fProject = null;
    /**
     * Cached sorted children per directory, keyed by absolute path string, and the only source the
     * content provider reads, so a directory not yet counted shows no children.
     */
    private Map<String, File[]> fFilesMap = new HashMap<>();
    private Group templatesTreeGroup;
    private CheckboxTreeViewer fFilesTree;
    private Text fFilterText;
    private Label filesNrLimitLabel;
    private Button refreshFilesNr;
    private Text filesNrLimit;
    private Button selectAllButton;
    private Button deSelectAllButton;
    private Label timeoutLimitLabel;
    private Label noteRightClickMenu;
    private CustomCheckStateListener fCustomCheckStateListener;

    /**
     * The checked registry that refresh() pushes into the viewer; a checked directory stands for
     * its whole subtree.
     */
    private final Set<File> fCheckedFilesReg = new HashSet<>();
    /**
     * Snapshot returned by getCheckedPaths() while the tree is disabled, so toggling an
     * alternative filter mode does not lose the last tree selection.
     */
    private final Set<File> fCachedCheckedFilesReg = new HashSet<>();
    /**
     * Subset of the checked registry drawn gray: a checked directory whose listed children are not
     * all fully checked.
     */
    private final Set<File> fPartCheckedFilesReg = new HashSet<>();
    /**
     * When true, resetToSerializedCheckedPaths does nothing, so stored filters never seed the
     * selection.
     */
    private boolean fIgnoreSerializedFilters = false;
    private RecursiveSymLinks fRecursiveSymLinks = null;
    /**
     * Link entries from the project description, keyed by their path under the root; only these
     * get the link overlay icon.
     */
    private Map<File, LinkDescription> fLinkFiles = new HashMap<>();
    /**
     * Maps a displayed path to the real file it stands for, both for link roots and for every
     * child listed inside a linked directory.
     */
    private Map<File, File> fTranslatedLink = new HashMap<>();
    /**
     * Link files grouped by the directory that contains them, appended to that directory's listing
     * because they may not exist on disk there.
     */
    private Map<File, List<File>> fLinkParents = new HashMap<>();
    /**
     * Raw child count per directory before any filtering; a count at or above the current limit
     * marks the directory as truncated.
     */
    private Map<File, Integer> fNrOfFiles = new HashMap<>();
    /**
     * Count shown in the label; it is a recursive count for small directories and the raw count
     * otherwise, and grows as children are counted.
     */
    private Map<File, Integer> fNrOfFilesRecursively = new HashMap<>();
    /**
     * Records directories already counted on expansion so re-expanding does not list them again;
     * cleared by Refresh.
     */
    private Map<File, Boolean> fWasExpanded = new HashMap<>();
    /**
     * Per-directory child limit set from the right-click menu, overriding the global count for
     * that directory only.
     */
    private Map<File, Integer> fCountLimit = new HashMap<>();
    private Combo fTimeOutLimit;
    private Set<String> fExcludedPaths;
    private Button firstLevelFilterCheckbox;
    private Button autoFilterCheckbox;

    private FieldDecoration infoField = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);

    public ResourceFilterControlGroupIO(final String rootPath, final IProject project,
            final boolean ignoreSerializedFilters) {
        this(rootPath, project, ignoreSerializedFilters, Collections.emptySet());
    }

    /**
     * Links are resolved here so that the first count in createGroup can follow linked directories
     * and append link entries.
     */
    public ResourceFilterControlGroupIO(final String rootPath, final IProject project,
            final boolean ignoreSerializedFilters, final Set<String> excludedPaths) {
        fRootPath = rootPath;
        fProject = project;
        fIgnoreSerializedFilters = ignoreSerializedFilters;
        fRecursiveSymLinks = new RecursiveSymLinks(new File(rootPath));
        updateLinks();
        this.fExcludedPaths = excludedPaths;
    }

    public Button getFirstLevelFilterCheckbox() {
        return firstLevelFilterCheckbox;
    }

    public Button getAutoFilterCheckbox() {
        return autoFilterCheckbox;
    }

    /**
     * Zero height and width select the 500 by 600 defaults in the full overload.
     */
    public Composite createGroup(final Composite composite) {
        return createGroup(composite, 0, 0);
    }

    /**
     * Builds every widget into the caller's composite and returns that same composite; the caller
     * is expected to give it a three-column grid since spans of 3 are used.
     */
    public Composite createGroup(final Composite composite, final int height, final int width) {

        // The root's children and grandchildren are listed before the tree exists, so the viewer
        // input set below already has cached elements.
        countFiles(new File(fRootPath));
        // The warning offers a link to the platform's resource filter page only when a project is
        // known, since the property dialog needs one.
        if (ResourceFilterUtils.hasOtherFiltersDefined(fRootPath)) {
            Link warningLink = new Link(composite, SWT.NONE);
            warningLink.setText(new StringBuilder(
                    "Warning! This project contains filters that can interfere with DVT filters and cause unexpected behavior.\n")
                            .append("It is recommended to remove them")
                            .append(fProject != null ? " from <a>here</a>" : "")
                            .append(" before applying the DVT filters.").toString());
            DVTUiUtils.setPlatformLinkColor(warningLink);
            warningLink.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

            warningLink.addListener(SWT.Selection, new Listener() {

                @Override
                public void handleEvent(final Event event) {
                    // Selections made in this panel but not yet in the stored filters are captured
                    // first, because the reset after the dialog reloads stored filters and would
                    // otherwise drop them.
                    Set<File> filesSelectedNow = getFilesSelectedDelta();

                    String remoteWizardID = "org.eclipse.ui.propertypages.resource.filters";
                    PreferenceDialog pref = PreferencesUtil.createPropertyDialogOn(getShell(), fProject, remoteWizardID,
                            null, null, SWT.NONE);
                    if (pref != null) {
                        pref.open();
                    }

                    // The dialog may have changed the project's filters, so the selection is
                    // rebuilt from storage plus the captured delta.
                    resetToSerializedCheckedPaths(filesSelectedNow);
                }
            });
        }

        GridData checkboxData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        autoFilterCheckbox = new Button(composite, SWT.CHECK);
        autoFilterCheckbox.setText(AUTO_BUTTON_TEXT);
        // Each checkbox starts from whether the project already has that filter kind.
        autoFilterCheckbox.setSelection(AutoFiltersManager.INSTANCE.hasAutoFilters(fProject));
        autoFilterCheckbox.setLayoutData(checkboxData);
        ControlDecoration autoDecoration = new ControlDecoration(autoFilterCheckbox,
                SWT.LEFT | SWT.TOP);
        autoDecoration.setImage(infoField.getImage());
        autoDecoration.setDescriptionText(AUTO_MORE_INFO);

        firstLevelFilterCheckbox = new Button(composite, SWT.CHECK);
        firstLevelFilterCheckbox.setText(FIRST_LEVEL_BUTTON_TEXT);
        // Both checkboxes share one GridData instance spanning two columns.
        firstLevelFilterCheckbox.setSelection(FirstLevelFiltersManager.INSTANCE.hasFirstLevelFilters(fProject));
        firstLevelFilterCheckbox.setLayoutData(checkboxData);
        ControlDecoration firstLevelDecoration = new ControlDecoration(firstLevelFilterCheckbox,
                SWT.LEFT | SWT.TOP);
        firstLevelDecoration.setImage(infoField.getImage());
        firstLevelDecoration.setDescriptionText(FIRST_LEVEL_MORE_INFO);

        templatesTreeGroup = new Group(composite, SWT.NONE);
        templatesTreeGroup.setLayout(new GridLayout(3, false));
        GridData gdTemplatesGroup = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        templatesTreeGroup.setLayoutData(gdTemplatesGroup);
        templatesTreeGroup.setText("You can select which files/directories to exclude from the project directory:");

        fFilterText = new Text(templatesTreeGroup, SWT.BORDER);
        fFilterText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
        fFilterText.setMessage(FILTER_BY_NAME_ANY_STRING_ANY_CHARACTER);
        fFilterText.setText(""); //$NON-NLS-1$
        DVTColorUtil.INSTANCE.setForeground(fFilterText,
                JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.foregroundColor"), true);
        // Arrow keys move focus into the tree so the user can browse results without leaving the
        // keyboard; the background color marks whether a filter is typed.
        fFilterText.addKeyListener(new KeyListener() {
            @Override
            public void keyReleased(final KeyEvent e) {
                setFilterTextColor();
            }

            @Override
            public void keyPressed(final KeyEvent e) {
                if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
                    fFilesTree.getTree().setFocus();
                }
                setFilterTextColor();
            }

            private void setFilterTextColor() {
                if (fFilterText.getText().length() == 0) {
                    DVTColorUtil.INSTANCE.setBackground(fFilterText, JFaceResources.getColorRegistry()
                            .get("ro.evvono.dvt.ui.filter.emptyBackgroundColor"));
                } else {
                    DVTColorUtil.INSTANCE.setBackground(fFilterText,
                            JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.backgroundColor"));
                }
            }
        });
        // Each edit replaces any previous filter with one for the new text, then reapplies check
        // marks because the viewer rebuilds its items.
        fFilterText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                String filterText = fFilterText.getText();

                fFilesTree.resetFilters();
                fFilesTree.addFilter(new CustomViewFilter(filterText));
                refresh();
            }
        });

        // The tree is virtual, so items are created as they become visible; hash lookup relies on
        // File equality to find items for setChecked.
        fFilesTree = new CheckboxTreeViewer(templatesTreeGroup,
                SWT.VIRTUAL | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        fFilesTree.setUseHashlookup(true);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        gd.heightHint = height == 0 ? 500 : height;
        gd.widthHint = width == 0 ? 600 : width;
        fFilesTree.getTree().setLayoutData(gd);

        ContentProvider provider = new ContentProvider();
        fFilesTree.setContentProvider(provider);
        ColumnViewerToolTipSupport.enableFor(fFilesTree, ToolTip.NO_RECREATE);
        fFilesTree.setLabelProvider(new LabelProvider());

        // The input is the root File; getElements returns its cached children rather than listing
        // the disk.
        fFilesTree.setInput(new File(fRootPath));
        fFilesTree.getTree().setFocus();

        fCustomCheckStateListener = new CustomCheckStateListener();
        fFilesTree.addCheckStateListener(fCustomCheckStateListener);

        // Expansion counts a directory only once and then makes its children mirror the parent's
        // check state.
        fFilesTree.addTreeListener(new ITreeViewerListener() {
            @Override
            public void treeExpanded(final TreeExpansionEvent event) {
                final File elem = (File) event.getElement();

                // A first expansion lists this directory and its children, then refreshes it
                // asynchronously so the new cached entries become items.
                if (!fWasExpanded.containsKey(elem) || !fWasExpanded.get(elem)) {
                    countFiles(elem);
                    fWasExpanded.put(elem, true);
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            fFilesTree.refresh(elem, true);
                        }
                    });

                }

                // Only the directory's cached children are inspected; uncounted children are
                // unaffected.
                boolean isChecked = fCheckedFilesReg.contains(elem);

                boolean isAnyChildChecked = false;
                File[] files = customListFiles(elem);

                for (int i = 0; !isAnyChildChecked && i < files.length; i++) {
                    isAnyChildChecked = fCheckedFilesReg.contains(files[i]);
                }

                // A checked parent that already has some checked child keeps its finer selection.
                // For example, with a checked and child x checked but y not, expanding a leaves x
                // checked and y unchecked instead of checking y.
                if (isAnyChildChecked && isChecked) {
                    refresh();
                    return;
                }

                // Otherwise the children follow the parent: all are checked under a checked
                // parent, and all lose both full and partial marks under an unchecked one.
                for (int i = 0; i < files.length; i++) {
                    if (isChecked) {
                        fCheckedFilesReg.add(files[i]);
                    } else {
                        fCheckedFilesReg.remove(files[i]);
                        fPartCheckedFilesReg.remove(files[i]);
                    }
                }
                refresh();
            }

            @Override
            public void treeCollapsed(final TreeExpansionEvent event) {
                File elem = (File) event.getElement();

                boolean isChecked = fCheckedFilesReg.contains(elem);

                boolean isAnyChildUnChecked = false;
                File[] files = customListFiles(elem);

                // A child counts as not fully selected when it is missing from the checked
                // registry or is only partly checked.
                for (int i = 0; !isAnyChildUnChecked && i < files.length; i++) {
                    isAnyChildUnChecked = !fCheckedFilesReg.contains(files[i])
                            || fPartCheckedFilesReg.contains(files[i]);
                }

                // Collapsing a checked directory with some unchecked or partly checked child keeps
                // the registry as is; otherwise child entries are dropped, which is safe because the checked
                // parent implies them.
                if (isAnyChildUnChecked && isChecked) {
                    return;
                }

                for (int i = 0; i < files.length; i++) {
                    fCheckedFilesReg.remove(files[i]);
                    fPartCheckedFilesReg.remove(files[i]);
                }
                refresh();
            }
        });

        // right click menu
        fFilesTree.getTree().addListener(SWT.MenuDetect, new Listener() {
            @Override
            public void handleEvent(final Event event) {
                // A new pop-up menu is built on each right-click and disposed afterwards, so no
                // menu state persists between clicks.
                Menu menu = new Menu(getShell(), SWT.POP_UP);
                MenuItem item_new = new MenuItem(menu, SWT.PUSH | SWT.BORDER);
                item_new.setText("Show more files...");
                item_new.addListener(SWT.Selection, new Listener() {
                    @Override
                    public void handleEvent(final Event e) {
                        // The selection is read when the item is chosen, which is the directory
                        // the menu was opened on.
                        ITreeSelection selection = (ITreeSelection) fFilesTree.getSelection();
                        final File selectedFile = (File) selection.getFirstElement();
                        InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), "Show More Children",
                                "How many children (min 1; max " + CHILDREN_LIMIT + "):",
                                CURRENT_NUMBER_OF_CHILDREN + "", null);

                        if (dlg.open() == Window.OK) {
                            try {
                                // Non-numeric input throws and is swallowed below, leaving limits
                                // unchanged.
                                int newNr = Integer.parseInt(dlg.getValue());

                                // Zero or negative values are ignored, but the directory is still
                                // recounted with whatever limit it already has.
                                if (newNr > 0) {
                                    fCountLimit.put(selectedFile, newNr);
                                }

                                // Recounting replaces this directory's cached listing, so the new
                                // limit takes effect in the tree after the asynchronous refresh.
                                countFiles(selectedFile);

                                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        refresh();
                                    }
                                });
                            } catch (Exception ex) {
                                // throw it away (intentionally), only a valid positive int is accepted
                            }
                        }
                    }
                });

                // Links are resolved to their target so a linked directory also gets the menu;
                // files and empty selections get no menu.
                ITreeSelection selection = (ITreeSelection) fFilesTree.getSelection();
                File firstElement = (File) selection.getFirstElement();
                if (fTranslatedLink.containsKey(firstElement)) {
                    firstElement = fTranslatedLink.get(firstElement);
                }
                if (firstElement == null || !firstElement.isDirectory()) {
                    menu.dispose();
                    return;
                }
                menu.setLocation(event.x, event.y);
                menu.setVisible(true);

                // The menu is shown modelessly, so this nested event loop keeps the handler alive
                // until the menu closes, then disposes it.
                while (!menu.isDisposed() && menu.isVisible()) {
                    if (!PlatformUI.getWorkbench().getDisplay().readAndDispatch()) {
                        PlatformUI.getWorkbench().getDisplay().sleep();
                    }
                }
                menu.dispose();
            }
        });

        filesNrLimitLabel = new Label(templatesTreeGroup, SWT.NONE);
        filesNrLimitLabel.setText("Maximum number of children for each directory (between 1 and " + CHILDREN_LIMIT
                + "):");
        filesNrLimitLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        // Shows the current global child limit and accepts at most four characters.
        filesNrLimit = new Text(templatesTreeGroup, SWT.BORDER);
        filesNrLimit.setText(CURRENT_NUMBER_OF_CHILDREN + "");
        filesNrLimit.setLayoutData(new GridData(SWT.FILL, GridData.FILL, true, false));
        filesNrLimit.setTextLimit(CHILDREN_LIMIT.length());

        refreshFilesNr = new Button(templatesTreeGroup, SWT.NONE);
        refreshFilesNr.setText("Refresh");
        refreshFilesNr.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 2));
        // Applies a new global child limit and timeout: every listing cache is dropped and the
        // root is counted again, while the checked registries are kept.
        refreshFilesNr.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                String nrStr = filesNrLimit.getText();

                try {
                    Integer nr = Integer.parseInt(nrStr);

                    // Zero or negative values leave everything unchanged and keep the typed text.
                    if (nr <= 0) {
                        return;
                    }

                    CURRENT_NUMBER_OF_CHILDREN.set(nr);

                    // Fresh maps discard cached listings, per-directory limits and expansion
                    // records, so every directory is listed again under the new limit.
                    fFilesMap = new HashMap<>();
                    fCountLimit = new HashMap<>();
                    fWasExpanded = new HashMap<>();
                    fNrOfFilesRecursively = new HashMap<>();
                    fRecursiveSymLinks = new RecursiveSymLinks(new File(fRootPath));
                    fFilesTree.collapseAll();
                    countFiles(new File(fRootPath));

                    // The timeout is read only after the root was recounted, so that recount still
                    // used the previous timeout; a combo value of 6 becomes 6000 ms for later
                    // listings.
                    String nrStr2 = fTimeOutLimit.getText();
                    Integer nr2 = Integer.parseInt(nrStr2);
                    CURRENT_TIMEOUT_MILLISECONDS.set(nr2 * 1000);

                    BusyIndicator.showWhile(PlatformUI.getWorkbench().getDisplay(), new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                } catch (Exception ex) {
                    // Any parse failure restores the field to the limit in force.
                    filesNrLimit.setText(CURRENT_NUMBER_OF_CHILDREN + "");
                }
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                widgetSelected(e);
            }
        });

        this.timeoutLimitLabel = new Label(templatesTreeGroup, SWT.NONE);
        timeoutLimitLabel.setText("Timeout for children listing (in seconds):");
        timeoutLimitLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        // Read-only choices 1 to 9 seconds; index 5 preselects 6.
        fTimeOutLimit = new Combo(templatesTreeGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        for (int i = 1; i < 10; i++) {
            fTimeOutLimit.add(i + "");
        }
        fTimeOutLimit.select(5);
        filesNrLimit.setLayoutData(new GridData(SWT.FILL, GridData.FILL, true, false));

        noteRightClickMenu = new Label(templatesTreeGroup, SWT.NONE);
        noteRightClickMenu
        .setText("NOTE: You can also right-click on a directory and select how many children to be displayed");
        noteRightClickMenu.setLayoutData(new GridData(SWT.FILL, GridData.FILL, true, false, 3, 1));

        Composite selectDeselectButtonsComposite = new Composite(templatesTreeGroup, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        selectDeselectButtonsComposite.setLayout(layout);
        selectDeselectButtonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

        selectAllButton = new Button(selectDeselectButtonsComposite, SWT.NONE);
        selectAllButton.setText("Select All");
        selectAllButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        // Select All marks only files that are listed and reachable through expanded directories,
        // plus the viewer's own items, because unlisted descendants are implied by their checked
        // parents.
        selectAllButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // The walk starts from the root's cached children and descends only into expanded
                // directories.
                List<File> expandedChildren = getAllExpandedChildrenFiles(new File(fRootPath));

                for (File file : expandedChildren) {
                    if (fPartCheckedFilesReg.contains(file)) {
                        // The gray mark is cleared in the viewer before the partly-checked set is
                        // emptied, so no item stays gray.
                        fFilesTree.setGrayChecked(file, false);
                    }
                    fCheckedFilesReg.add(file);
                }

                fPartCheckedFilesReg.clear();
                fFilesTree.setAllChecked(true);

            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                widgetSelected(e);
            }
        });

        deSelectAllButton = new Button(selectDeselectButtonsComposite, SWT.NONE);
        deSelectAllButton.setText("Deselect All");
        deSelectAllButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        deSelectAllButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Clearing both registries also empties the stored selection that
                // getCheckedPaths() would report while the tree is enabled.
                fFilesTree.setAllChecked(false);
                fCheckedFilesReg.clear();
                fPartCheckedFilesReg.clear();
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                widgetSelected(e);
            }
        });

        // The tree starts enabled only when neither alternative filter mode is selected.
        setContentEnabledState(ResourceFilterUtils.getFiltersSelection(this)
                == ResourceFiltersManager.FiltersSelectionType.NONE);
        // Both checkboxes share the rule that the tree is usable only while both are cleared.
        autoFilterCheckbox.addListener(SWT.Selection, event -> {
            boolean enabledSTate = !autoFilterCheckbox.getSelection()
                    && !firstLevelFilterCheckbox.getSelection();
            setContentEnabledState(enabledSTate);
        });
        firstLevelFilterCheckbox.addListener(SWT.Selection, event -> {
            boolean enabledSTate = !autoFilterCheckbox.getSelection()
                    && !firstLevelFilterCheckbox.getSelection();
            setContentEnabledState(enabledSTate);
        });

        // An empty delta loads only the stored filters and excluded paths.
        resetToSerializedCheckedPaths(new HashSet<>());
        return composite;
    }

    /**
     * Rebuilds the viewer's check marks from the registries; safe to call before createGroup,
     * where it returns at once.
     */
    public void refresh() {
        if (fFilesTree == null) {
            return;
        }

        // Clearing first removes marks for files that left the registry, since only registry
        // members are re-marked.
        fFilesTree.setAllChecked(false);
        for (File file : fCheckedFilesReg) {
            if (fPartCheckedFilesReg.contains(file)) {
                // Partly checked files are drawn gray; others get a plain check and any earlier
                // gray mark removed.
                fFilesTree.setGrayChecked(file, true);
            } else {
                fFilesTree.setGrayChecked(file, false);
                fFilesTree.setChecked(file, true);
            }
        }

        // A deferred full refresh updates labels and colors after the check marks are set.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> fFilesTree.refresh(true));
    }

    /**
     * Replaces the whole selection with the given files plus the stored filters and the excluded
     * paths, and seeds the cached snapshot with the same set.
     */
    public void resetToSerializedCheckedPaths(final Set<File> files) {
        if (fIgnoreSerializedFilters) {
            return;
        }

        fCheckedFilesReg.clear();
        fCachedCheckedFilesReg.clear();
        fPartCheckedFilesReg.clear();

        fCheckedFilesReg.addAll(files);
        fCachedCheckedFilesReg.addAll(files);

        // Stored filters are root-relative, so each is joined to the root path before marking.
        Set<String> previoulsyCheckedPaths = ResourceFilterUtils.getFilteredPathsFromProject(fRootPath);

        for (String path : previoulsyCheckedPaths) {
            File file = new File(fRootPath + File.separator + path);
            checkOldPaths(file);
        }

        // Excluded paths may be absolute or root-relative; relative ones are resolved against the
        // root.
        for (String path : fExcludedPaths) {
            File file = new File(path);
            if (!file.isAbsolute()) {
                file = new File(fRootPath + File.separator + path);
            }

            checkOldPaths(file);
        }
        refresh();
    }

    /**
     * Marks a stored path as checked and every ancestor below the root as checked and partly
     * checked. For example, a/b/c under root marks a and a/b gray and c checked.
     */
    private void checkOldPaths(final File file) {
        File parent = file.getParentFile();

        // The climb stops at the root path, or at the top of the file system for a path outside
        // the root.
        while (parent != null && !parent.getAbsolutePath().equals(fRootPath)) {
            fPartCheckedFilesReg.add(parent);
            fCachedCheckedFilesReg.add(parent);
            fCheckedFilesReg.add(parent);
            parent = parent.getParentFile();
        }

        fCheckedFilesReg.add(file);
        fCachedCheckedFilesReg.add(file);
    }

    /**
     * Rebuilds the three link maps from the project description; without a project nothing changes
     * and the maps stay empty.
     */
    public void updateLinks() {
        if (fProject != null) {
            fLinkFiles = new HashMap<>();
            fLinkParents = new HashMap<>();
            fTranslatedLink = new HashMap<>();

            ProjectDescription projectDescription = ResourceFilterUtils.getProjectDescription(fRootPath);

            if (projectDescription == null) {
                return;
            }

            HashMap<IPath, LinkDescription> links = projectDescription.getLinks();

            if (links == null) {
                return;
            }
            for (Map.Entry<IPath, LinkDescription> entry : links.entrySet()) {
                IPath key = entry.getKey();

                // Links whose first segment is the auto-linked folder name are left out of the
                // tree.
                if (key.segment(0).equals("DVT Auto-Linked")) {
                    continue;
                }

                LinkDescription linkDesc = entry.getValue();

                // skip virtual folders
                if (linkDesc.getLocationURI().toString().startsWith("virtual:/virtual")) {//$NON-NLS-1$
                    continue;
                }

                // The link is placed at its project-relative path under the root.
                File linkFile = new File(fRootPath + File.separator + key.toOSString());
                File linkParent = linkFile.getParentFile();

                fLinkFiles.put(linkFile, entry.getValue());

                // The target location has the tool's environment variables expanded and system
                // variables replaced, with unknown variables left as written.
                String uriStr = ResourceFilterUtils.expandDvtEnvVars(URIUtil.toPath(linkDesc.getLocationURI()).toOSString());
                File translatedFile = new File(
                        DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(uriStr,
                                DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED, null));

                fTranslatedLink.put(linkFile, translatedFile);

                // Links sharing a parent are collected in one list so collectChildren can append
                // them all to that parent's listing.
                List<File> list = fLinkParents.get(linkParent);

                if (list == null) {
                    list = new ArrayList<File>();
                }

                list.add(linkFile);
                fLinkParents.put(linkParent, list);
            }
        }
    }

    /**
     * Returns checked files whose root-relative path is not among the stored filters, so new
     * selections can survive a reload.
     */
    private Set<File> getFilesSelectedDelta() {
        HashSet<File> filesSelectedNow = new HashSet<>();

        Set<String> previoulsyCheckedPaths = ResourceFilterUtils.getFilteredPathsFromProject(fRootPath);

        for (File file : fCheckedFilesReg) {
            // Relative paths are made by removing the root prefix and separator, matching the form
            // stored filters use.
            if (!previoulsyCheckedPaths.contains(
                    file.getAbsolutePath().replace(fRootPath + File.separator, ""))) { //$NON-NLS-1$
                filesSelectedNow.add(file);
            }
        }

        return filesSelectedNow;
    }

    /**
     * Collects checked files strictly under the given directory by path prefix; the trailing
     * separator keeps a sibling such as ab from matching a.
     */
    private Set<File> getAllCheckedChildren(final File root) {
        Set<File> result = new HashSet<>();

        Iterator<File> it = fCheckedFilesReg.iterator();
        while (it.hasNext()) {
            File selectedPath = it.next();
            if (selectedPath.getPath().startsWith(root.getPath() + File.separator)) {
                result.add(selectedPath);
            }
        }

        return result;
    }

    /**
     * Returns the selection as root-relative paths: a directory whose listed children are all
     * fully checked is reported alone, otherwise its checked descendants are reported instead.
     */
    public Set<String> getCheckedPaths() {
        Set<String> result = new HashSet<>();

        Set<File> tmpFiles = new HashSet<>();
        // While the tree is disabled the snapshot is used, so switching to an alternative filter
        // mode keeps the last tree selection available.
        Set<File> returnedCheckedFilesReg = fFilesTree.getTree().getEnabled() ? fCheckedFilesReg
                : fCachedCheckedFilesReg;

        tmpFiles.addAll(returnedCheckedFilesReg);

        Iterator<File> it = returnedCheckedFilesReg.iterator();
        while (it.hasNext()) {
            File checkedFile = it.next();

            if (fTranslatedLink.containsKey(checkedFile)) {
                checkedFile = fTranslatedLink.get(checkedFile);
            }

            // A fully checked directory replaces its descendants. For example, with a checked and
            // its listed children x and y both checked, x and y are dropped and only a remains; a
            // checked directory never counted has no listed children and counts as fully checked.
            if (checkedFile.isDirectory() && hasAllChildrenChecked(checkedFile)) {
                tmpFiles.removeAll(getAllCheckedChildren(checkedFile));
            }
        }

        it = tmpFiles.iterator();
        while (it.hasNext()) {
            File selectedPath = it.next();
            boolean isExcluded = false;

            // A path without all children checked is dropped when another selected path lies
            // beneath it. For example, with a, a/x and a/y selected but a/z not, a is dropped and
            // a/x and a/y are reported.
            if (!hasAllChildrenChecked(selectedPath)) {
                Iterator<File> it2 = tmpFiles.iterator();

                while (!isExcluded && it2.hasNext()) {
                    File selectedPath2 = it2.next();
                    if (!selectedPath2.equals(selectedPath) && selectedPath2.getAbsolutePath()
                            .startsWith(selectedPath.getAbsolutePath() + File.separator)) {
                        isExcluded = true;
                    }
                }
            }
            if (!isExcluded) {
                // Paths are made relative by string replacement of the root prefix and separator.
                result.add(selectedPath.getPath()
                        .replace(fRootPath + File.separator, ""));//$NON-NLS-1$
            }
        }

        return result;
    }

    /**
     * Lists the given directory and then each of its children, so that children already know
     * whether they can expand; the work runs in a cancellable progress dialog.
     */
    private void countFiles(final File root) {
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());

        try {
            // The dialog runs the work off the UI thread and can be cancelled; errors in either
            // layer are logged rather than thrown.
            dialog.run(true, true, monitor -> {
                monitor.beginTask("List directory's children...", -1);

                // A limit set for this directory from the right-click menu overrides the global
                // one and applies to both levels.
                int fileCountLimit = CURRENT_NUMBER_OF_CHILDREN.get();
                if (fCountLimit.containsKey(root)) {
                    fileCountLimit = fCountLimit.get(root);
                }
                long startTimeMillis = System.currentTimeMillis();

                try {
                    List<File> firstChildren = collectChildren(root, CURRENT_TIMEOUT_MILLISECONDS.get(), fileCountLimit,
                            monitor);

                    // Grandchildren are listed only while the dialog is not cancelled and the
                    // overall timeout has not passed, so large trees show partial counts.
                    for (File file : firstChildren) {
                        if ((!monitor.isCanceled()) && System.currentTimeMillis()
                                - startTimeMillis < CURRENT_TIMEOUT_MILLISECONDS.get()) {
                            collectChildren(file, CURRENT_TIMEOUT_MILLISECONDS.get(), fileCountLimit, monitor);
                        } else {
                            return;
                        }
                    }
                } catch (Exception e1) {
                    DVTLogger.INSTANCE.logError(e1);
                }

                monitor.done();
            });
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Lists one directory, filters the result, records it in the caches and returns it; the
     * caller's path is the cache key even when a linked target is listed.
     */
    private List<File> collectChildren(File root, final long timeout, final int limit,
            final IProgressMonitor monitor) {
        boolean isLinkedResource = false;
        File originalRoot = root;

        List<File> links = new ArrayList<>();

        // Link entries for this directory are taken before any translation, since they are keyed
        // by the displayed path.
        if (fLinkParents.containsKey(root)) {
            links = fLinkParents.get(root);
        }

        // A linked path is listed at its target location, and its children are later renamed back
        // under the displayed path.
        if (fTranslatedLink.containsKey(root)) {
            root = fTranslatedLink.get(root);
            isLinkedResource = true;
        }

        if (!root.isDirectory()) {
            return new ArrayList<>();
        }

        List<File> tmp = new ArrayList<>();

        // A null result makes it fall back to a full listing without the limit or timeout; a null
        // from that listing yields an empty result that is not cached.
        List<File> children = ResourceFilterUtils.customOptListFiles(root, limit, timeout);
        int nrOfChildren = 0;

        if (children == null) {
            File[] listFiles = root.listFiles();

            if (listFiles == null) {
                return new ArrayList<>();
            }

            tmp = new ArrayList<>(Arrays.asList(listFiles));
        } else {
            tmp = children;
        }

        // The count is taken before filtering, so hidden restricted names and unreadable files
        // still count toward truncation.
        nrOfChildren = tmp.size();

        List<File> tmpList = new ArrayList<>();
        for (File file : tmp) {
            // Unreadable files and names on the restricted list are dropped, as are symlinked
            // directories that loop back into the tree, so expansion cannot recurse endlessly.
            if (file.canRead() && !ResourceFilterUtils.RESTRICTED_PATHS_LIST.contains(file.getName())) {
                if (!ResourceFilterUtils.isSymlink(file) || !file.isDirectory()
                        || !fRecursiveSymLinks.isRecursiveLink(file)) {
                    tmpList.add(file);
                }
            }
        }
        tmp = tmpList;

        // Children of a linked directory are shown under the displayed path and mapped to their
        // real file, so later listings and icons resolve them through the translation map.
        if (isLinkedResource) {
            tmpList = new ArrayList<>();
            for (File file : tmp) {
                File nFile = new File(originalRoot + File.separator + file.getName());
                fTranslatedLink.put(nFile, file);
                tmpList.add(nFile);
            }
            tmp = tmpList;
        }

        // Link entries appended here may not exist on disk at this path; they resolve through the
        // translation map.
        if (!links.isEmpty()) {
            tmp.addAll(links);
        }

        // Sorting uses File ordering, so link entries mix with real children by path.
        Collections.sort(tmp);
        fFilesMap.put(originalRoot.getAbsolutePath(), tmp.toArray(new File[0]));
        fNrOfFiles.put(originalRoot, nrOfChildren);
        // Small directories (under a fixed 50) get a recursive count for the label; larger ones
        // show their raw count.
        if (nrOfChildren < 50) {
            fNrOfFilesRecursively.put(originalRoot,
                    ResourceFilterUtils.countChildrenRecursively(root, limit, timeout, false));
        } else {
            fNrOfFilesRecursively.put(originalRoot, nrOfChildren);
        }

        // A counted parent's label total grows by this directory's raw child count, so counting a
        // child can raise its parent's shown number.
        File parentFile = originalRoot.getParentFile();
        if (parentFile != null && fNrOfFilesRecursively.containsKey(parentFile)) {
            fNrOfFilesRecursively.put(parentFile, nrOfChildren + fNrOfFilesRecursively.get(parentFile));
        }

        return tmp;
    }

    /**
     * Returns only cached listings; an uncounted directory yields an empty array rather than
     * touching the disk.
     */
    private File[] customListFiles(final File root) {
        if (!fFilesMap.containsKey(root.getAbsolutePath())) {
            return new File[0];
        }

        return fFilesMap.get(root.getAbsolutePath());
    }

    /**
     * True when every listed child is checked and none is partly checked; a directory with no
     * cached children is always true.
     */
    private boolean hasAllChildrenChecked(final File rootFile) {
        File[] children = customListFiles(rootFile);
        for (File child : children) {
            if (!fCheckedFilesReg.contains(child) || fPartCheckedFilesReg.contains(child)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Dialogs open on the active workbench window's shell.
     */
    private Shell getShell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /**
     * Serves the tree purely from the listing cache, so items appear only for counted directories.
     */
    private class ContentProvider implements ITreeContentProvider {
        public ContentProvider() {
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
        }

        @Override
        public Object[] getElements(final Object inputElement) {
            File file = (File) inputElement;
            return customListFiles(file);
        }

        @Override
        public Object[] getChildren(final Object parentElement) {
            File parent = (File) parentElement;
            return customListFiles(parent);
        }

        @Override
        public Object getParent(final Object element) {
            File r = (File) element;
            return r.getParentFile();
        }

        /**
         * Only directories with cached children get an expand arrow; since counting covers two
         * levels, a newly shown directory usually already has one.
         */
        @Override
        public boolean hasChildren(final Object element) {
            File file = (File) element;
            if (customListFiles(file).length > 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Labels and colors come from the count maps and the global limit, so they change only after
     * counting or a Refresh.
     */
    private class LabelProvider extends ColumnLabelProvider {

        @Override
        public void addListener(final ILabelProviderListener listener) {
        }

        @Override
        public void dispose() {
        }

        @Override
        public boolean isLabelProperty(final Object element, final String property) {
            return false;
        }

        @Override
        public void removeListener(final ILabelProviderListener listener) {
        }

        /**
         * Link entries get the link overlay chosen by the target's kind; other entries are
         * resolved through the translation map first so children inside linked directories show
         * the right icon.
         */
        @Override
        public Image getImage(final Object element) {
            File file = (File) element;
            if (fLinkFiles.containsKey(file)) {
                file = fTranslatedLink.get(file);
                if (file.isDirectory()) {
                    return DVTImages.imageCache.getImage(new DecorationOverlayIcon(
                            PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER),
                            DVTImages.DESC_OVR_LINK, IDecoration.BOTTOM_RIGHT));
                } else {
                    return DVTImages.imageCache.getImage(new DecorationOverlayIcon(
                            PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE),
                            DVTImages.DESC_OVR_LINK, IDecoration.BOTTOM_RIGHT));
                }
            } else {
                if (fTranslatedLink.containsKey(file)) {
                    file = fTranslatedLink.get(file);
                }
                if (file.isDirectory()) {
                    return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
                } else {
                    return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
                }
            }
        }

        /**
         * Appends the shown count when one is known. For example, with a limit of 50 a count of 50
         * reads "(more than 50 children)" and a count of 12 reads "(12 children)".
         */
        @Override
        public String getText(final Object element) {
            File file = (File) element;

            Integer nr = fNrOfFilesRecursively.get(file);
            if (nr != null && nr > 0) {
                if (nr >= CURRENT_NUMBER_OF_CHILDREN.get()) {
                    return file.getName() + "  (more than " + CURRENT_NUMBER_OF_CHILDREN.get()
                    + " children)";
                } else {
                    return file.getName() + "  (" + nr + " children)";
                }
            } else {
                return file.getName();
            }
        }

        /**
         * The tooltip gives the real location, which differs from the shown path for linked
         * entries.
         */
        @Override
        public String getToolTipText(final Object element) {
            if (fTranslatedLink.containsKey(element)) {
                return fTranslatedLink.get(element).getAbsolutePath();
            } else {
                return ((File) element).getAbsolutePath();
            }
        }

        /**
         * Entries below a truncated ancestor are grayed, and directories that are themselves
         * truncated are red.
         */
        @Override
        public Color getForeground(final Object element) {
            File file = (File) element;
            File parentFile = file.getParentFile();

            // The climb stops at the root or at the first uncounted ancestor, so only counted
            // ancestors can gray an entry.
            while (parentFile != null && !parentFile.getAbsolutePath().equals(fRootPath)
                    && fNrOfFiles.containsKey(parentFile)) {
                if (fNrOfFiles.get(parentFile) >= CURRENT_NUMBER_OF_CHILDREN.get()) {
                    return DVTColorUtil.INSTANCE.getColor(192, 192, 192);
                }

                parentFile = parentFile.getParentFile();
            }

            // Red is derived from the label text, so it applies exactly when getText chose the
            // truncated form.
            if (getText(element).contains("more than")) { //$NON-NLS-1$
                return DVTColorUtil.INSTANCE.getColor(255, 0, 0);
            }

            return super.getForeground(element);
        }
    }

    /**
     * Returns the cached children of the given directory plus, recursively, the children of those
     * that are expanded; collapsed subtrees contribute only their top entries.
     */
    private List<File> getAllExpandedChildrenFiles(final File root) {
        List<File> result = new ArrayList<File>();
        result.addAll(Arrays.asList(customListFiles(root)));
        List<File> tmp = new ArrayList<File>();

        for (File file : result) {
            if (fFilesTree.getExpandedState(file)) {
                tmp.addAll(getAllExpandedChildrenFiles(file));
            }
        }
        result.addAll(tmp);
        return result;
    }

    /**
     * Shows entries whose name contains the typed pattern, the pattern being wrapped in * on both
     * sides.
     */
    private class CustomViewFilter extends ViewerFilter {
        private StringMatcher fMatcher;

        public CustomViewFilter(final String pattern) {
            if (pattern.isEmpty()) {
                fMatcher = null;
            }

            fMatcher = new StringMatcher("*" + pattern + "*", true, false);
        }

        @Override
        public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
            if (fMatcher == null) {
                return false;
            } else if (element instanceof File) {
                File file = (File) element;

                // An expanded directory stays visible only if some shown descendant matches, so
                // matches deep in open subtrees keep their path visible.
                if (fFilesTree.getExpandedState(file)) {
                    ITreeContentProvider provider = (ITreeContentProvider) fFilesTree.getContentProvider();
                    Object[] children = provider.getChildren(element);
                    for (Object child : children) {
                        if (select(viewer, element, child)) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    // A collapsed entry, or a plain file, is judged by its own name only.
                    return fMatcher.match(file.getName());
                }
            }
            return false;
        }
    }

    /**
     * Keeps the registries consistent with a click: descendants follow the clicked entry,
     * ancestors become checked or unchecked, and ancestors' partly checked marks are recomputed.
     */
    private class CustomCheckStateListener implements ICheckStateListener {
        public CustomCheckStateListener() {
        }

        @Override
        public void checkStateChanged(final CheckStateChangedEvent event) {
            File clickedFile = (File) event.getElement();
            File clickedFileParent = clickedFile.getParentFile();

            boolean isChecked = event.getChecked();

            // An entry below a truncated ancestor cannot be toggled; the viewer mark is reverted
            // and the registries stay as they were.
            while (clickedFileParent != null && !clickedFileParent.getAbsolutePath().equals(fRootPath)
                    && fNrOfFiles.containsKey(clickedFileParent)) {
                if (fNrOfFiles.get(clickedFileParent) >= CURRENT_NUMBER_OF_CHILDREN.get()) {
                    fFilesTree.setChecked(clickedFile, !isChecked);
                    return;
                }

                clickedFileParent = clickedFileParent.getParentFile();
            }
            clickedFileParent = clickedFile.getParentFile();

            // The clicked entry is updated first so the parent checks below see its new state.
            if (isChecked) {
                fCheckedFilesReg.add(clickedFile);
            } else {
                fCheckedFilesReg.remove(clickedFile);
                fPartCheckedFilesReg.remove(clickedFile);
            }

            // if clicked element is unselected => remove all elements behind it
            if (!isChecked) {
                Set<File> checkedElems = new HashSet<File>();
                checkedElems.addAll(fCheckedFilesReg);

                for (File file : checkedElems) {
                    if (file.getAbsolutePath()
                            .startsWith(clickedFile.getAbsolutePath() + File.separator)) {
                        fCheckedFilesReg.remove(file);
                        fPartCheckedFilesReg.remove(file);
                    }
                }
            } else if (fFilesTree.getExpandedState(clickedFile)) {
                // Checking an expanded directory checks its listed descendants in expanded
                // subtrees; deeper ones are implied by the checked parent.
                List<File> expandedChildren = getAllExpandedChildrenFiles(clickedFile);
                for (File childfile : expandedChildren) {
                    fCheckedFilesReg.add(childfile);
                }
            }

            // if the element was selected => all parents must be selected
            if (isChecked) {
                // Every ancestor below the root is checked, whether it exists on disk or is a
                // translated path.
                while (clickedFileParent != null
                        && (clickedFileParent.exists() || fTranslatedLink.containsKey(clickedFileParent))
                        && !clickedFileParent.getAbsolutePath().equals(fRootPath)) {
                    fCheckedFilesReg.add(clickedFileParent);
                    clickedFileParent = clickedFileParent.getParentFile();
                }
                // if nothing is selected for a directory => parent is not selected
            } else {
                // Walking upward, an ancestor loses its check when none of its listed children
                // remains checked, until the root is reached.
                while (clickedFileParent != null && clickedFileParent.exists() || fTranslatedLink.containsKey(clickedFileParent)) {
                    if (clickedFileParent.getAbsolutePath().equals(fRootPath)) {
                        break;
                    }

                    boolean anythingSelected = false;
                    File[] files = customListFiles(clickedFileParent);

                    for (int i = 0; !anythingSelected && i < files.length; i++) {
                        anythingSelected = fCheckedFilesReg.contains(files[i]);
                    }

                    if (!anythingSelected) {
                        fCheckedFilesReg.remove(clickedFileParent);
                    }
                    clickedFileParent = clickedFileParent.getParentFile();
                }
            }

            // Partly checked marks are recomputed for the whole ancestor chain. For example,
            // checking x under a whose other child y is unchecked makes a checked and gray.
            clickedFileParent = clickedFile.getParentFile();
            while (clickedFileParent != null
                    && (clickedFileParent.exists() || fTranslatedLink.containsKey(clickedFileParent))
                    && !clickedFileParent.getAbsolutePath().equals(fRootPath)) {
                if (!hasAllChildrenChecked(clickedFileParent)
                        && fCheckedFilesReg.contains(clickedFileParent)) {
                    fPartCheckedFilesReg.add(clickedFileParent);
                } else {
                    fPartCheckedFilesReg.remove(clickedFileParent);
                }

                clickedFileParent = clickedFileParent.getParentFile();
            }

            refresh();
        }
    }

    /**
     * Enables or disables every tree-related widget together; the two filter checkboxes themselves
     * stay enabled.
     */
    private void setContentEnabledState(final boolean enabledState) {
        templatesTreeGroup.setEnabled(enabledState);
        fFilesTree.getTree().setEnabled(enabledState);
        fFilterText.setEnabled(enabledState);
        filesNrLimitLabel.setEnabled(enabledState);
        refreshFilesNr.setEnabled(enabledState);
        filesNrLimit.setEnabled(enabledState);
        selectAllButton.setEnabled(enabledState);
        deSelectAllButton.setEnabled(enabledState);
        timeoutLimitLabel.setEnabled(enabledState);
        noteRightClickMenu.setEnabled(enabledState);
        fTimeOutLimit.setEnabled(enabledState);
    }

    /**
     * Copies the live selection into the snapshot that getCheckedPaths() reports while the tree is
     * disabled.
     */
    public void updateCachedCheckedFiles() {
        fCachedCheckedFilesReg.clear();
        fCachedCheckedFilesReg.addAll(fCheckedFilesReg);
    }

    /**
     * Selecting checkboxes programmatically does not fire their Selection listeners, so the tree
     * is disabled directly here.
     */
    public void activateBothFilterCheckboxed() {
        firstLevelFilterCheckbox.setSelection(true);
        autoFilterCheckbox.setSelection(true);

        setContentEnabledState(false);
    }
}
