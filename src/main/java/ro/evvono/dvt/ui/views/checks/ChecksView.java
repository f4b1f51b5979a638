/*
 * Shows the checks, expects, assertions and assumptions of the selected project in a two-column
 * lazy tree, with a summary label, a text filter and toolbar actions for category sorting and
 * per-kind hiding. update() checks the project, shows a placeholder input and schedules
 * fUpdateJob. updateNonGuiPart asks each registered IChecksViewContributor for input and sums the
 * elements and per-kind counts into fields, which updateGuiPart then reads to fill the tree and
 * the label. The hide and sort choices are stored in PrefConst, and changing any of them runs
 * update() again, so the counts shown in the filter menu come from the latest run.
 */
package ro.evvono.dvt.ui.views.checks;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;

/**
 * Implements IUpdateJobImpl so the constructor can hand this view to its UpdateJob; the work of a
 * refresh is split between updateNonGuiPart, which fills the element list and counters, and
 * updateGuiPart, which reads them.
 */
public class ChecksView extends ChecksViewCommon implements IUpdateJobImpl {

  /**
   * Looked up once when the class loads and shared by every instance; each refresh iterates these
   * contributors in list order, so their elements appear in the tree in that order.
   */
  private final static List<IChecksViewContributor> fAllChecksContibutors = DVTViewContributors
    .getInstance().getAllInstanceOf(
            IChecksViewContributor.class);
  
  // update
  private final UpdateJob fUpdateJob;

  /**
   * Shared with TreeViewContentProvider and with the text filter created under the same
   * "default-tree" id; getLabelProvider exposes this same instance.
   */
  private DVTLabelProviderProxy<IChecksViewContributor> fLabelProvider = new DVTLabelProviderProxy<IChecksViewContributor>(IChecksViewContributor.class, "default-tree");

  private Label fInfo;

  private Tree fTree;

  private TreeViewContentProvider fLazyContentProvider;

  /**
   * Rebuilt as a new list on every updateNonGuiPart run and also returned by getTreeRootElement;
   * it stays null until the first run, which updateGuiPart checks before using it.
   */
  private List<IDVTElementWrapper> fElements;

  /**
   * Its checked state does not record a click: updateActionState sets it from the nine hide
   * preferences, so it shows whether any kind of check is currently hidden.
   */
  private FilterAction fFiltersAction;

  // total number of checks from all the types
  private int fNrTotalChecks;

  // the number of checks after filtering
  private int fNrNotFilteredChecks;

  // e checks
  private int fNrOfEChecks = 0;
  // e expects
  private int fNrOfEExpects = 0;
  // e assertions
  private int fNrOfEAsserts = 0;
  // e assumptions
  private int fNrOfEAssumption = 0;
  
  // vlog immediate assertions
  private int fNrOfVlogImmediateAssertions = 0;
  // vlog concurrent assertions
  private int fNrOfVlogConcurrentAssertions = 0;
  // vlog immediate assumptions
  private int fNrOfVlogImmediateAssumptions = 0;
  // vlog concurrent assumptions
  private int fNrOfVlogConcurrentAssumptions = 0;
  // vlog expects
  private int fNrOfVlogExpects = 0;

  private Label fContentFiltersLabel;
  
  /**
   * Set to false in update() before a job is scheduled, then ORed with each contributor's answer,
   * so it is true if at least one contributor reported filtered content in the latest run.
   */
  private boolean fHasGUIFilteredElements;
  
  private SortByTypeAction fSortByTypeAction;

  /**
   * Two icons are kept because on newer Eclipse the label swaps its image, while older versions
   * keep the enabled icon and only toggle the label's enabled state.
   */
  private Image fContentFiltersEnabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI);
  private Image fContentFiltersDisabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI_DISABLED);

  /**
   * The job is created once here and reused; update() and clean() cancel and reschedule this same
   * instance.
   */
  public ChecksView() {
    super();
    fUpdateJob = new UpdateJob("Update Checks View", this);
  }

  /**
   * Builds, top to bottom in a one-column grid with no margins or spacing: a row holding the
   * content-filter icon and the info label, the text filter, then a fill composite holding the
   * tree; toolbar actions are added in between.
   */
  public void customCreatePartControl(Composite parent) {

    GridData gridData = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
    parent.setLayoutData(gridData);

    GridLayout layout = new GridLayout(1, true);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.verticalSpacing = 0;
    parent.setLayout(layout);
    
    // create a composite to place the labels on the same line
    Composite labelComposite = new Composite(parent, SWT.NONE);
    GridLayout labelLayout = new GridLayout(2, false);
    labelComposite.setLayout(labelLayout);
    labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    
    // create a label displaying a Content Filtered message with an appropriate icon
    fContentFiltersLabel = new Label(labelComposite, SWT.NONE);
    // At creation fHasGUIFilteredElements is still false unless a run has completed, so newer
    // Eclipse versions start with the disabled icon.
    if (EclipseUtils.isAtLeastEclipse419()) {
      // filters icon is different on this version enabled/disabled
      fContentFiltersLabel.setImage(fHasGUIFilteredElements ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
    } else {
      fContentFiltersLabel.setImage(fContentFiltersEnabledIcon);
    }
    fContentFiltersLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    fContentFiltersLabel.setToolTipText("Content Filters matched!");
    fContentFiltersLabel.setEnabled(fHasGUIFilteredElements);
    
    // create a label displaying information
    fInfo = new Label(labelComposite, SWT.LEFT);
    fInfo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // The filter id "default-filter" and tree id "default-tree" used here must match the ids later
    // passed to getSearchSegments, getStringMatcher, getKeyListener and gotoSelectedElement.
    createTextFilter("default-filter", parent, "default-tree", false);

    // by default set the filter name to be the hierarchical once
    setTextFilterMessage("default-filter", "Filter by: hierarchical name");

    // Parent composite
    Composite composite = new Composite(parent, SWT.NONE);

    // parent layout data
    GridData compositeGridData = new GridData(GridData.VERTICAL_ALIGN_FILL
            | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
            | GridData.GRAB_VERTICAL);
    composite.setLayoutData(compositeGridData);

    composite.setLayout(new FillLayout(SWT.HORIZONTAL));

    // toolbar actions
    createToolbar(parent);

    // create the tree
    fTree = new Tree(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);

    fTree.setHeaderVisible(true);

    // create the first column
    TreeColumn checksColumn = new TreeColumn(fTree, SWT.LEFT);
    checksColumn.setText("Checks");
    checksColumn.setWidth(400);

    // create the second column
    TreeColumn commentsColumn = new TreeColumn(fTree, SWT.LEFT);
    commentsColumn.setText("Comments");
    commentsColumn.setWidth(100);
    
    fLazyContentProvider = new TreeViewContentProvider(fTree, fLabelProvider);

    // add the listeners
    fTree.addKeyListener(getKeyListener("default-filter", "default-tree"));
    // Double-clicking a row jumps to its source through the contributor that owns the row; single
    // clicks do nothing here.
    fTree.addMouseListener(new MouseAdapter() {

      public void mouseDoubleClick(MouseEvent e) {
        gotoSelectedElement("default-tree");
      }

      public void mouseDown(MouseEvent e) {

      }

    });

    // add selection listener and context menu listener
    installContextMenuAndSelectionListener(fTree);
  }

  /**
   * Toolbar order is: category sort, filters drop-down, then collapse-all and expand-all,
   * separated by separators. fFiltersAction must exist before updateActionState runs at the end.
   */
  private void createToolbar(Composite parent) {

    // create the tool bar actions
    IActionBars actionBars = getViewSite().getActionBars();

    IToolBarManager tbm = actionBars.getToolBarManager();
    fFiltersAction = new FilterAction();
    fSortByTypeAction = new SortByTypeAction();

    tbm.add(new Separator());
    
    tbm.add(fSortByTypeAction);

    tbm.add(new Separator());

    // add the filters action
    tbm.add(fFiltersAction);

    tbm.add(new Separator());

    // collapse all elements
    tbm.add(new AbstractFilteredView.CollapseAllAction());

    // expand all elements
    tbm.add(new AbstractFilteredView.ExpandAllAction());

    // The drop-down menu comes from a ChecksViewMenuCreator, the same kind of menu that
    // FilterAction.run shows when the button itself is clicked.
    fFiltersAction.setMenuCreator(new ChecksViewMenuCreator());

    updateActionState();
  }
  
  /**
   * Toggle button whose state is saved as a preference; the preference is read again in
   * updateNonGuiPart and passed to each contributor through ChecksViewInputConfigurator.
   */
  class SortByTypeAction extends Action {

    public SortByTypeAction() {
      super("Category Sort", IAction.AS_CHECK_BOX);

      setDescription("Sort by Category");
      setToolTipText("Sort Elements by Category");
      setImageDescriptor(DVTImages.CATEGORY_SORT);
      
      // Starts from the stored preference, so the button matches the last saved choice when the
      // view opens.
      setChecked(PrefConst.getChecksViewSortByType());
    }
    
    public void run() {
      // The new sort choice is saved before update(null) runs, because the rescheduled job reads
      // it from PrefConst rather than from this action.
      PrefConst.setChecksViewSortByType(isChecked());
      update(null);
    }
  }

  /**
   * Entry point for every refresh: the build events argument is ignored, so callers inside the
   * view pass null.
   */
  @Override
  public void update(BuildEvents updateEvent) {
    
    try {

      // fTree is null before customCreatePartControl runs and after dispose, so no job is
      // scheduled in either state.
      if (fTree == null) {
        return;
      }
  
      IProject project = getProject();
      // A missing project, one that is not accessible, or one without the DVT nature empties the
      // view through clean() instead of running a job.
      if (project == null || ((project != null) && !project.isAccessible())
              || (!Utils.hasDvtNature(project))) {
        clean();
        return;
      }
  
      // When this check on the project returns false, the method returns without showing a
      // placeholder or scheduling a job.
      if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
        // do not run another job
        return;
      }
  
      // A placeholder is shown at once so the tree does not keep stale rows while the job runs; it
      // is a copy, so the shared constant list is never handed to the provider.
      fLazyContentProvider.setInput(new ArrayList<>(UPDATE_JOB_MESSAGE_INPUT), fExpandLevel);
      
      // reset it
      fHasGUIFilteredElements = false;
  
      // run the update job
      fUpdateJob.cancel();
      // Cancelling first asks a run started for older settings to stop; updateNonGuiPart polls for
      // cancellation before each contributor.
      fUpdateJob.schedule();
      
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Starts from zeroed counters and a new list, then adds each contributor's elements and counts
   * in turn. A cancel or an exception leaves whatever was summed so far in the fields.
   */
  public void updateNonGuiPart(UpdateJob updateJob) {
    
    try {
      
      resetElementCount();
      
      fElements = new ArrayList<IDVTElementWrapper>();
  
      boolean firstElemSelected = false;
      for (IChecksViewContributor checksViewContentProvider : fAllChecksContibutors) {
        
        if (ViewsUtils.isCanceled(updateJob)) {
          return;
        }
        
        // The project and filter settings are read again for each contributor, so every
        // contributor gets its own configurator built from the current values.
        IProject project = getProject();
        ChecksViewInput input = checksViewContentProvider.getInput(new ChecksViewInputConfigurator(project, getSearchSegments("default-filter"), getSearchStrictness("default-filter"), ViewsUtils
                .hasMoreThanOneDVTNature(project), PrefConst.getChecksViewSortByType(), updateJob));
  
        List<IDVTElementWrapper> origElems = input.getElements();
        // Only the first contributor that returns elements and reports a selection is asked; once
        // selectFirstElement returns true, later contributors are skipped for this step.
        if (!firstElemSelected && !origElems.isEmpty()) {
          firstElemSelected = ViewsUtils.selectFirstElement(checksViewContentProvider, getLightStringMatcher(), origElems);
        }
  
        fElements.addAll(origElems);
  
        fNrTotalChecks += input.getTotalChecks();
        fNrNotFilteredChecks += input.getNotFilteredChecks();
        // e
        fNrOfEChecks += input.getNrOfEChecks();
        fNrOfEExpects += input.getNrOfEExpects();
        fNrOfEAsserts += input.getNrOfEAsserts();
        fNrOfEAssumption += input.getNrOfEAssumption();
        // sv
        fNrOfVlogImmediateAssertions += input.getNrOfVlogImmediateAssertions();
        fNrOfVlogConcurrentAssertions += input.getNrOfVlogConcurrentAssertions();
        fNrOfVlogImmediateAssumptions += input.getNrOfVlogImmediateAssumptions();
        fNrOfVlogConcurrentAssumptions += input.getNrOfVlogConcurrentAssumptions();
        fNrOfVlogExpects += input.getNrOfVlogExpects();
        
        // compute filtered elements of the GUI itself
        fHasGUIFilteredElements = fHasGUIFilteredElements || input.hasGUIFilteredElements();
      }
      
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

  }

  /**
   * Reads the fields filled by updateNonGuiPart and pushes them into the widgets. The null checks
   * cover a view disposed while the job was running, since dispose clears these references.
   */
  public void updateGuiPart(UpdateJob updateJob) {

    try {
      IProject project = getProject();
      if (fLazyContentProvider != null && fElements != null && fInfo != null && project != null) {
        
        // Set before each setInput call below so every input in this method is given the same
        // expand level.
        fExpandLevel = -1;
  
        StringMatcher sm = getStringMatcher("default-filter");
        if (fElements.isEmpty()) {
          
          // Empty results are told apart in priority order: a non-empty text filter pattern gives
          // the no-matches message, GUI content filters give their own message, and anything else
          // gives the no-data message.
          if (sm != null && !sm.getPattern().isEmpty()) {
            fLazyContentProvider.setInput(new ArrayList<>(NO_MATCHES_FOUND), fExpandLevel);
          } else if (fHasGUIFilteredElements) {
            // this is a GUI filter content state
            fLazyContentProvider.setInput(new ArrayList<>(GUI_FILTERED_EMPTY_CONTENT), fExpandLevel);
          } else {
            fLazyContentProvider.setInput(new ArrayList<>(NO_DATA_MESSAGE), fExpandLevel);
          }
  
        } else {
          // have elements
          fLazyContentProvider.setInput(fElements, fExpandLevel);
        }
  
        StringBuilder infoText = new StringBuilder();
        infoText.append("[").append(project.getName()).append("]").append("[");
        // Shows one number when nothing was filtered, otherwise "shown/total"; with project "p", 7
        // of 10 checks kept, the text begins "[p][7/10", then the unit from getUnitName for 10,
        // then "]".
        if (fNrTotalChecks == fNrNotFilteredChecks) {
          infoText.append(fNrTotalChecks);
        } else {
          infoText.append(fNrNotFilteredChecks).append("/").append(fNrTotalChecks);
        }
        infoText.append(ViewsUtils.getUnitName("check", fNrTotalChecks, " ", ""));
        infoText.append("]");
  
        fInfo.setText(infoText.toString());
  
        // put the color for the text
        ProjectColorUtils.setFgBg(this, project.getName());
        // set the icon for Content filtered label
        if (EclipseUtils.isAtLeastEclipse419()) {
          // filters icon is different on this version enabled/disabled
          fContentFiltersLabel.setImage(fHasGUIFilteredElements ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
        }
        // set for Content filtered label
        fContentFiltersLabel.setEnabled(fHasGUIFilteredElements);
      }
      
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }
  
  /**
   * Reduces the text filter to its last hierarchical segment. For "top/sub/chk//" the "//" is
   * removed, giving "top/sub/chk"; splitting on "/" leaves "chk", which becomes "*chk". A pattern
   * with no "/" is used whole, and a null matcher gives null.
   */
  private StringMatcher getLightStringMatcher() {

    // current matcher
    StringMatcher currentStringMatcher = getStringMatcher("default-filter");
    if (currentStringMatcher == null) {
      return null;
    }
    String currentPattern = currentStringMatcher.getPattern().replace("//", "");
    if (!currentPattern.contains("/")) {
      return new StringMatcher(currentPattern, true, false);
    }

    String[] parts = currentPattern.split("/");
    String newPattern = parts[parts.length - 1];
    // The leading "*" lets the last segment match names that only end with it.
    if (!newPattern.startsWith("*")) {
      newPattern = "*" + newPattern;
    }

    return new StringMatcher(newPattern, true, false);
  }

  /**
   * Disposes only widgets that are not already disposed, then clears the references so update()
   * returns early and updateGuiPart skips its work if a job finishes afterwards.
   */
  public void dispose() {
    if (fTree != null && !fTree.isDisposed()) {
      fTree.dispose();
    }
    if (fInfo != null && !fInfo.isDisposed()) {
      fInfo.dispose();
    }
    if (fContentFiltersLabel != null && !fContentFiltersLabel.isDisposed()) {
      fContentFiltersLabel.dispose();
    }
    
    fTree = null;
    fInfo = null;
    fLazyContentProvider = null;
    fContentFiltersLabel = null;
    
    super.dispose();
  }

  public void setFocus() {
    fTree.setFocus();
  }

  /**
   * Clicking the button, rather than its drop-down arrow, builds a new menu and shows it right
   * away.
   */
  class FilterAction extends Action {

    public FilterAction() {
      super("Filters...", IAction.AS_CHECK_BOX);

      setDescription("Filters...");
      setToolTipText("Filters...");
      setImageDescriptor(DVTImages.FILTER);
    }

    public void run() {
      new ChecksViewMenuCreator().getMenu(getViewSite().getShell()).setVisible(true);
      // A check-box action flips its checked state when clicked; calling updateActionState resets
      // it to match the stored hide preferences.
      updateActionState();
    }
  }

  private IChecksViewContributor getViewContributor(IDVTElementWrapper wrapper) {
    return DVTViewContributors.getInstance().getViewContributor(wrapper, IChecksViewContributor.class);
  }

  /**
   * Does nothing when no row is selected or when no checks contributor claims the selected
   * wrapper; otherwise that contributor opens the element for the current project.
   */
  @Override
  public void gotoSelectedElement(String treeId) {
    IDVTElementWrapper selectedWrapper = getSelectedWrapper(treeId);
    if (selectedWrapper == null) {
      return;
    }
    if (getViewContributor(selectedWrapper) == null) {
      return;
    }
    getViewContributor(selectedWrapper).gotoElement(getProject(), selectedWrapper);
  }

  /**
   * Turning redraw off around update(null) hides the switch to the placeholder input; the real
   * rows arrive later from the scheduled job.
   */
  @Override
  public void stringMatcherUpdated(String textFilterId) {
    try {
      fTree.setRedraw(false);
      update(null);
      fTree.setRedraw(true);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * The view has a single tree, so every tree id maps to it.
   */
  @Override
  public Tree getTree(String treeId) {
    return fTree;
  }

  @Override
  public String prepareText(String textFilterId, String text) {

    if (text.trim().length() != 0) {

      // done with function segments
      if (!text.endsWith("//") || !text.endsWith("/")) {
        // only the name
        text += "//";
      }

    }

    return text;
  }

  /**
   * Creates a new menu on each call, with one check item per kind of check that had at least one
   * hit in the latest run; kinds with a zero count get no item.
   */
  class ChecksViewMenuCreator implements IMenuCreator {
    Menu fMenu = null;

    /**
     * Menus as submenus are not supported here, so this variant returns null.
     */
    public Menu getMenu(Menu parent) {
      return null;
    }

    public Menu getMenu(Control parent) {
      fMenu = new Menu(parent);
      fMenu.setVisible(true);

      // The E and SLN items share one block; the language label is a space followed by the E
      // display name, the SLN display name, or both joined with "/", depending on which natures
      // the project has.
      boolean hasENature = ViewsUtils.projectContainsENature(getProject());
      boolean hasSlnNature = ViewsUtils.projectContainsSLNNature(getProject());

      if (hasENature || hasSlnNature) {
        String language = " ";
        language += (hasENature && hasSlnNature) ? (LanguageKind.E.DISPLAY_NAME + "/" + LanguageKind.SLN.DISPLAY_NAME) : (hasENature) ? LanguageKind.E.DISPLAY_NAME : ((hasSlnNature) ? LanguageKind.SLN.DISPLAY_NAME : "");

        //
        // E checkboxes
        //
        if (fNrOfEChecks > 0) {
          MenuItem menuItem = new MenuItem(fMenu, SWT.CHECK);
          menuItem.setText("Hide" + language + " Checks [" + fNrOfEChecks + "]");
          menuItem.setSelection(PrefConst.getChecksViewEdtHideChecks());
          menuItem.setEnabled(true);
          menuItem.addSelectionListener(new SelectionListener() {

            // Every item handler follows the same steps: store the new selection as a preference,
            // refresh the filter button state, then rerun update(null) so contributors apply the
            // change.
            public void widgetSelected(SelectionEvent e) {
              if (!(e.widget instanceof MenuItem)) {
                return;
              }

              PrefConst.setChecksViewEdtHideChecks(((MenuItem) e.widget).getSelection());
              updateActionState();
              update(null);

            }

            // Default selection is handled the same way as a normal selection.
            public void widgetDefaultSelected(SelectionEvent e) {
              widgetSelected(e);
            }
          });
        }

        if (fNrOfEExpects > 0) {
          MenuItem menuItem = new MenuItem(fMenu, SWT.CHECK);
          menuItem.setText("Hide" + language + " Expects [" + fNrOfEExpects + "]");
          menuItem.setSelection(PrefConst.getChecksViewEdtHideExpects());
          menuItem.setEnabled(true);
          menuItem.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
              if (!(e.widget instanceof MenuItem)) {
                return;
              }

              PrefConst.setChecksViewEdtHideExpects(((MenuItem) e.widget).getSelection());
              updateActionState();
              update(null);

            }

            public void widgetDefaultSelected(SelectionEvent e) {
              widgetSelected(e);
            }
          });
        }

        if (fNrOfEAsserts > 0) {
          MenuItem menuItem = new MenuItem(fMenu, SWT.CHECK);
          menuItem.setText("Hide" + language + " Assertions [" + fNrOfEAsserts + "]");
          menuItem.setSelection(PrefConst.getChecksViewEdtHideAssertions());
          menuItem.setEnabled(true);
          menuItem.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
              if (!(e.widget instanceof MenuItem)) {
                return;
              }

              PrefConst.setChecksViewEdtHideAssertions(((MenuItem) e.widget).getSelection());
              updateActionState();
              update(null);

            }

            public void widgetDefaultSelected(SelectionEvent e) {
              widgetSelected(e);
            }
          });
        }

        if (fNrOfEAssumption > 0) {
          MenuItem menuItem = new MenuItem(fMenu, SWT.CHECK);
          menuItem.setText("Hide" + language + " Assumptions [" + fNrOfEAssumption + "]");
          menuItem.setSelection(PrefConst.getChecksViewEdtHideAssumptions());
          menuItem.setEnabled(true);
          menuItem.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
              if (!(e.widget instanceof MenuItem)) {
                return;
              }

              PrefConst.setChecksViewEdtHideAssumptions(((MenuItem) e.widget).getSelection());
              updateActionState();
              update(null);

            }

            public void widgetDefaultSelected(SelectionEvent e) {
              widgetSelected(e);
            }
          });
        }
        
        // check if we need a menu separator
        if ((fNrOfEAsserts + fNrOfEAssumption + fNrOfEChecks + fNrOfEExpects) > 0
                && ((fNrOfVlogImmediateAssumptions + fNrOfVlogConcurrentAssertions + fNrOfVlogConcurrentAssumptions
                        + fNrOfVlogImmediateAssertions + fNrOfVlogExpects) > 0)) {
          new MenuItem(fMenu, SWT.SEPARATOR);
        }

      }
      
      // SystemVerilog items depend on the project's SystemVerilog nature, independent of the E/SLN
      // check above, and each is again shown only for a non-zero count.
      if (ViewsUtils.projectContainsVlogNature(getProject()) ) {
        if (fNrOfVlogImmediateAssertions > 0) {
          MenuItem menuItem = new MenuItem(fMenu, SWT.CHECK);
          menuItem.setText("Hide SystemVerilog Immediate Assertions [" + fNrOfVlogImmediateAssertions + "]");
          menuItem.setSelection(PrefConst.getChecksViewVlogdtHideImmediateAssertions());
          menuItem.setEnabled(true);
          menuItem.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
              if (!(e.widget instanceof MenuItem)) {
                return;
              }

              PrefConst.setChecksViewVlogdtHideImmediateAssertions(((MenuItem) e.widget).getSelection());
              updateActionState();
              update(null);

            }

            public void widgetDefaultSelected(SelectionEvent e) {
              widgetSelected(e);
            }
          });
        }

        if (fNrOfVlogConcurrentAssertions > 0) {

          MenuItem menuItem = new MenuItem(fMenu, SWT.CHECK);
          menuItem.setText("Hide SystemVerilog Concurrent Assertions [" + fNrOfVlogConcurrentAssertions + "]");
          menuItem.setSelection(PrefConst.getChecksViewVlogdtHideConcurrentAssertions());
          menuItem.setEnabled(true);
          menuItem.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
              if (!(e.widget instanceof MenuItem)) {
                return;
              }

              PrefConst.setChecksViewVlogdtHideConcurrentAssertions(((MenuItem) e.widget).getSelection());
              updateActionState();
              update(null);

            }

            public void widgetDefaultSelected(SelectionEvent e) {
              widgetSelected(e);
            }
          });

        }

        if (fNrOfVlogImmediateAssumptions > 0) {
          MenuItem menuItem = new MenuItem(fMenu, SWT.CHECK);
          menuItem.setText("Hide SystemVerilog Immediate Assumptions [" + fNrOfVlogImmediateAssumptions + "]");
          menuItem.setSelection(PrefConst.getChecksViewVlogdtHideImmediateAssumptions());
          menuItem.setEnabled(true);
          menuItem.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
              if (!(e.widget instanceof MenuItem)) {
                return;
              }

              PrefConst.setChecksViewVlogdtHideImmediateAssumptions(((MenuItem) e.widget).getSelection());
              updateActionState();
              update(null);

            }

            public void widgetDefaultSelected(SelectionEvent e) {
              widgetSelected(e);
            }
          });
        }

        if (fNrOfVlogConcurrentAssumptions > 0) {

          MenuItem menuItem = new MenuItem(fMenu, SWT.CHECK);
          menuItem.setText("Hide SystemVerilog Concurrent Assumptions [" + fNrOfVlogConcurrentAssumptions + "]");
          menuItem.setSelection(PrefConst.getChecksViewVlogdtHideConcurrentAssumptions());
          menuItem.setEnabled(true);
          menuItem.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
              if (!(e.widget instanceof MenuItem)) {
                return;
              }

              PrefConst.setChecksViewVlogdtHideConcurrentAssumptions(((MenuItem) e.widget).getSelection());
              updateActionState();
              update(null);

            }

            public void widgetDefaultSelected(SelectionEvent e) {
              widgetSelected(e);
            }
          });

        }
        
        if (fNrOfVlogExpects > 0) {
          MenuItem menuItem = new MenuItem(fMenu, SWT.CHECK);
          menuItem.setText("Hide SystemVerilog Expects [" + fNrOfVlogExpects + "]");
          menuItem.setSelection(PrefConst.getChecksViewVlogdtHideExpects());
          menuItem.setEnabled(true);
          menuItem.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
              if (!(e.widget instanceof MenuItem)) {
                return;
              }

              PrefConst.setChecksViewVlogdtHideExpects(((MenuItem) e.widget).getSelection());
              updateActionState();
              update(null);

            }

            public void widgetDefaultSelected(SelectionEvent e) {
              widgetSelected(e);
            }
          });
        }
        
      }


      return fMenu;
    }

    /**
     * Disposes only the menu made by the most recent getMenu call, because fMenu is overwritten on
     * each call.
     */
    public void dispose() {
      if (fMenu != null) {
        fMenu.dispose();
      }
    }
  }

  /**
   * The filters button is checked when any one of the nine hide preferences (four E/SLN, five
   * SystemVerilog) is set, and unchecked only when none is.
   */
  protected void updateActionState() {
    if (PrefConst.getChecksViewEdtHideChecks() || PrefConst.getChecksViewEdtHideExpects() || PrefConst.getChecksViewEdtHideAssertions()
            || PrefConst.getChecksViewEdtHideAssumptions() || PrefConst.getChecksViewVlogdtHideImmediateAssertions()
            || PrefConst.getChecksViewVlogdtHideConcurrentAssertions() || PrefConst.getChecksViewVlogdtHideImmediateAssumptions()
            || PrefConst.getChecksViewVlogdtHideConcurrentAssumptions() || PrefConst.getChecksViewVlogdtHideExpects()) {
      fFiltersAction.setChecked(true);
    } else {
      fFiltersAction.setChecked(false);
    }
  }

  /**
   * Returns the element list from the latest run, which is null before the first run and may be
   * partial if that run was cancelled.
   */
  public Object getTreeRootElement(String treeId) {
    return fElements;
  }

  public DVTLabelProviderProxy<IChecksViewContributor> getLabelProvider() {
    return fLabelProvider;
  }

  public void refreshSelection(IResource resource) {

  }

  /**
   * fHasGUIFilteredElements is not cleared here; update() resets it before a job is scheduled.
   */
  private void resetElementCount() {
    
    // reset the count of the elements
    fNrTotalChecks = 0;
    fNrNotFilteredChecks = 0;
    fNrOfEChecks = 0;
    fNrOfEExpects = 0;
    fNrOfEAsserts = 0;
    fNrOfEAssumption = 0;
    fNrOfVlogImmediateAssertions = 0;
    fNrOfVlogConcurrentAssertions = 0;
    fNrOfVlogImmediateAssumptions = 0;
    fNrOfVlogConcurrentAssumptions = 0;
    fNrOfVlogExpects = 0;
  }
  
  /**
   * Cancels any job first so a late run cannot overwrite the emptied view. A project that is
   * accessible and has the DVT nature shows zero checks and the no-data message; otherwise the
   * view asks the user to select a project or file.
   */
  @Override
  public void clean() {
    
    fUpdateJob.cancel();
    
    resetElementCount();
    
    IProject project = getProject();
    // Requires a non-null, accessible project with the DVT nature, the same conditions under which
    // update() would schedule a job.
    if (project != null && (project == null || project.isAccessible()) && (Utils.hasDvtNature(project))){
      fInfo.setText("[" + project.getName() + "][" + fNrTotalChecks + " checks]");
      ProjectColorUtils.setFgBg(this, project.getName());
      fLazyContentProvider.setInput(new ArrayList<>(NO_DATA_MESSAGE), fExpandLevel);
      // state of the content filters label
      fContentFiltersLabel.setEnabled(fHasGUIFilteredElements);
    } else {
      fInfo.setText("[no DVT Project or file selected]");
      ProjectColorUtils.setFgBg(this, null);
      fLazyContentProvider.setInput(new ArrayList<>(INPUT_SELECT_PROJECT_OR_FILE), fExpandLevel);
      // state of the content filters label
      fContentFiltersLabel.setEnabled(false);
    }

  }

  @Override
  public TreeViewContentProvider getExpandableContentProvider() {
    return fLazyContentProvider;
  }

  /**
   * The row holding the info label provides the background for project coloring, and the info
   * label itself provides the foreground.
   */
  @Override
  public Control getControlToColorBg() {
    return fInfo.getParent();
  }

  @Override
  public Control getControlToColorFg() {
    return fInfo;
  }
  
}
