/*
 * Acts as a toolbar menu creator that, instead of showing a menu, opens a filterable dialog for
 * choosing a top or UVM test plus runtime elaboration settings. getMenu resolves the
 * mixed-language project, asks the subclass for candidate actions grouped by language, and passes
 * them to showDialog. getTopsItems turns those actions into HistoryItems and records which action
 * selects each one. While the dialog is open, the object listens for build and factory-init events
 * and refreshes the dialog's list. After OK, it runs the chosen action and stores the chosen
 * settings in uvmElabInfo, which subclasses read through getUVMElabInfo; after Cancel, or when
 * there are no candidates, it sets uvmElabInfo to null.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IXvmFactoryInitListener;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.UVMTestSelectionFilteredList;

public abstract class AbstractSelectTopMenu
    implements IMenuCreator, IXvmFactoryInitListener, IBuildEventManagerListener {
  
  /**
   * Marker searched for in the dialog's additional arguments to pick the test to run by name.
   */
  private static final String UVM_TESTNAME = "+UVM_TESTNAME=";
  
  protected Menu menu;
  /**
   * Outcome of the last dialog; null after Cancel, when there were no candidates, or when the
   * chosen element was not a HistoryItem.
   */
  protected UVMRuntimeSettings uvmElabInfo;
  protected IProject project;
  protected RfMixedLangProject rfProject;
  protected DVTLabelProviderProxy<IVHViewContributor> topLabelProvider = new DVTLabelProviderProxy<IVHViewContributor>(IVHViewContributor.class,
      "default-top-dialog");
  
  private UVMTestSelectionDialog uvmTestSelectDialog;

  /**
   * Filled by getTopsItems with each elaborated or selectable top mapped to its select action;
   * dummy entries get no mapping. It uses identity keys, so lookups must use the exact objects
   * placed in the dialog.
   */
  Map<HistoryItem, Action> historySelect;

  protected AbstractSelectTopMenu(IProject iProject) {
    this.project = iProject;
  }
  
  @Override
  public void dispose() {
    // Listeners are removed only when a menu existed; the dialog path removes its own listeners
    // after the dialog closes.
    if (menu != null) {
      menu.dispose();
      menu = null;

      removeListeners();
    }
  }

  @Override
  public Menu getMenu(Control parent) {
    if (menu != null) {
      menu.dispose();
      menu = null;
    }
    
    rfProject = computeRfProject();
    Map<LanguageKind, List<ActionContributionItem>> topItemsByProvider = getTopItemsByProvider();
    
    if (topItemsByProvider != null && !topItemsByProvider.isEmpty()) {
      showDialog(topItemsByProvider);
    } else {
      uvmElabInfo = null;
    }
    return null;
  }

  public RfMixedLangProject computeRfProject() {
    return RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
  }

  /**
   * Listeners are registered before the blocking open() call so build events arriving while the
   * dialog is shown can refresh its list; both outcomes below unregister them.
   */
  private void showDialog(Map<LanguageKind, List<ActionContributionItem>> topItemsByProvider) {
    
    addListeners();
    uvmTestSelectDialog = new UVMTestSelectionDialog(
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), topLabelProvider, rfProject) {
      private UVMTestSelectionFilteredList list;

      @Override
      protected UVMTestSelectionFilteredList createFilteredList(Composite parent) {
        list = super.createFilteredList(parent);
        list.setFilterMatcher(new UVMTestSelectionFilteredList.FilterMatcher() {

          private StringMatcher localMatcher;

          @Override
          public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
            localMatcher = ViewsUtilsCommon.createCamelCaseOrRegexMatcher(pattern, ignoreCase, ignoreWildCards);
          }

          @Override
          public boolean match(Object element) {
            return ViewsUtilsCommon.matchCamelCaseOrRegex(localMatcher, fFilteredList.getLabelProvider().getText(element));
          }
        });
        return list;
      }
    };
    uvmTestSelectDialog.setTitle(VHViewMessages.fVHSelectTopDialogTitle);
    uvmTestSelectDialog.setMessage(VHViewMessages.fVHSelectTopDialogHeader);
    uvmTestSelectDialog.setMultipleSelection(false);//TODO: support multiple
    uvmTestSelectDialog.setHelpAvailable(false);
    
    // Pre-fills the dialog with the project's configured verbosity, seed and test name.
    uvmTestSelectDialog.setUvmVerbosity(BuildConfigManager.getUvmVerbosity(project).toString());
    uvmTestSelectDialog.setBuildSeed(Integer.toString(BuildConfigManager.getSeed(project)));
    uvmTestSelectDialog.setUvmTestName(BuildConfigManager.getUvmTestname(project));
    
    List<HistoryItem> tops = getTopsItems(topItemsByProvider);
    if (tops != null && !tops.isEmpty()) {
      uvmTestSelectDialog.setElements(tops.toArray());

    } else {
      // With no tops, the dialog lists a single no-data message, which is not a HistoryItem;
      // choosing it leads to a null uvmElabInfo.
      uvmTestSelectDialog.setElements(new Object[] {LazyTreeMessageCompositeType.NO_DATA.getMessage() });
    }

    if (uvmTestSelectDialog.open() == Window.OK) {
      removeListeners();

      // The test may come from a +UVM_TESTNAME= override in the additional arguments rather than
      // from the selected row.
      Object firstObj = computeTestToRun();
      if (!(firstObj instanceof HistoryItem)) {
        uvmElabInfo = null;
        
        return;
      }

      // A null action means the item has no select action, such as a dummy entry, and nothing is
      // run.
      Action abstractSelectTopItemAction = historySelect.get(firstObj);
      if (abstractSelectTopItemAction == null) {
        return;
      }
      // The select action runs before the settings are computed, and the settings are built from
      // the same object.
      abstractSelectTopItemAction.run();

      uvmElabInfo = computeUvmElabInfo(firstObj);
    } else {
      // reset to "no" abstractSelectTopItemAction selected
      uvmElabInfo = null;

      //closing dialog with cancel after receiving a notifychangebuild -> removing the listeners from the following method:
      removeListeners();
    }
  }

  /**
   * Flattens the per-language action lists in map order into HistoryItems, and sets uvmElabInfo to
   * null and the dialog to no-data when the input is empty. It throws IllegalStateException for
   * actions that are neither select actions nor DummyAction.
   */
  public List<HistoryItem> getTopsItems(Map<LanguageKind, List<ActionContributionItem>> topItemsByProvider) {
    if (topItemsByProvider == null || topItemsByProvider.isEmpty()) {
      uvmElabInfo = null;
      if (uvmTestSelectDialog != null) {
        uvmTestSelectDialog.setElements(new Object[] { LazyTreeMessageCompositeType.NO_DATA.getMessage() });
      }
      
      return null;
    }

    List<HistoryItem> tops = new LinkedList<>();
    historySelect = new IdentityHashMap<>();
    
    // Counts the elaborated tops and serves as the insertion position for the configured test. For
    // example, with [A elab, B elab, C, T] and configured test T, index ends at 2, and T is
    // removed from 3 and inserted at 2, giving [A, B, T, C].
    int index = 0;
    for (Map.Entry<LanguageKind, List<ActionContributionItem>> element : topItemsByProvider.entrySet()) {
      
      List<ActionContributionItem> actions = element.getValue();
      for (ActionContributionItem actionContribItem : actions) {
        IAction action = actionContribItem.getAction();
        
        HistoryItem selectedTop;
        if (action instanceof VerificationHierarchyActions.AbstractSelectTopItemAction) {
          VerificationHierarchyActions.AbstractSelectTopItemAction selectAction = (VerificationHierarchyActions.AbstractSelectTopItemAction) action;
          selectedTop = selectAction.getSelectedTop();
          
          if (selectedTop.hasUVMElabModel()) { // elaborated UVM tops come first
            index++;
          }
          
          historySelect.put(selectedTop, (VerificationHierarchyActions.AbstractSelectTopItemAction) action);
          
        } else if (action instanceof DummyAction) {
          DummyAction dummy = (DummyAction) action;
          selectedTop = dummy.getSelectedTop();

        } else{
          uvmElabInfo = null;
          throw new IllegalStateException("Unknown select action element " + action);
        }
        
        tops.add(selectedTop);
      }
    }
    
    // move the configured UVM test right after the elaborated tops
    String uvmTestName = BuildConfigManager.getUvmTestname(project);
    if (uvmTestName != null && !uvmTestName.isEmpty()) {
      // Only the first item with a matching name that is not itself elaborated is moved; if none
      // matches, the order is unchanged.
      int testNameIndex = IntStream.range(0, tops.size())
          .filter(i -> tops.get(i).getElementName().equals(uvmTestName))
          .filter(i -> !tops.get(i).hasUVMElabModel())
          .findFirst()
          .orElse(-1);
      
      if (testNameIndex >= 0) {
        tops.add(index, tops.remove(testNameIndex));
      } 
    }
    
    return tops;
  }

  private void displayTestNotFoundError(String testName) {
    // Shown asynchronously on the UI thread so it does not block the caller that has just handled
    // the closed dialog.
    Utils.asyncExec(() -> {

            MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                "UVM test not found", null,
                "The specified UVM test name '" + testName + "' was not found. Please select an existing UVM test.",
                MessageDialog.ERROR, new String[] { "OK" }, 0);
            dialog.open();
    });
    
  }

  /**
   * When elaboration is on and the arguments contain the marker, the name after its last
   * occurrence is read up to the first space or newline, whichever comes first. For example,
   * "+UVM_TESTNAME=t1\n+x y" yields "t1", and "+UVM_TESTNAME=my_test +v" yields "my_test". The
   * dialog element with that name is returned; otherwise an error is shown and null is returned.
   */
  private Object computeTestToRun() {
    
    String additionalArgs = uvmTestSelectDialog.getAdditionalArgs();
    if (uvmTestSelectDialog.isPerformElab() && additionalArgs != null && additionalArgs.contains(UVM_TESTNAME)) {
      // if we have add args and they contain the UVM_TESTNAME override, retrieve the
      // test name and run that test
      int overridingTestNameStartIndex = additionalArgs.lastIndexOf(UVM_TESTNAME) + UVM_TESTNAME.length();
      String overridingTestName = additionalArgs.substring(overridingTestNameStartIndex);
      int overridingTestNameEndIndex = overridingTestName.indexOf(' ');
      int newLineIndex = overridingTestName.indexOf('\n');
      // Uses the newline when there is no space, or when the newline comes before the space; if
      // neither exists, the end stays -1 and the rest of the string is kept.
      if (overridingTestNameEndIndex == -1 || (newLineIndex != -1 && newLineIndex < overridingTestNameEndIndex)) {
        overridingTestNameEndIndex = newLineIndex;
      }

      if (overridingTestNameEndIndex != -1) {
        overridingTestName = overridingTestName.substring(0, overridingTestNameEndIndex);
      }

      for (Object top : uvmTestSelectDialog.getElements()) {
        String topName = getTestName(top);
        if (Objects.equals(overridingTestName, topName)) {
          return top;
        }
      }
      
      displayTestNotFoundError(overridingTestName);
      return null;
      
    } else {
      
      return uvmTestSelectDialog.getFirstResult();
    }
  }

  /**
   * The test name and history item are always set; seed, verbosity, built-in DPI-C flag and extra
   * arguments are copied only when elaboration was requested, and the other fields keep their
   * defaults otherwise.
   */
  private UVMRuntimeSettings computeUvmElabInfo(Object selectedObject) {
    UVMRuntimeSettings result = new UVMRuntimeSettings(getTestName(selectedObject));
    result.setHistoryItem(selectedObject instanceof HistoryItem? (HistoryItem) selectedObject : null);
    
    boolean isPerformElab = uvmTestSelectDialog.isPerformElab();
    if (isPerformElab) {
      result.setPerformElaboration(isPerformElab);
      result.setSeed(uvmTestSelectDialog.getSeed());
      result.setVerbosity(uvmTestSelectDialog.getVerbosity());
      result.setUseBuiltinDPIC(uvmTestSelectDialog.isBUiltinDPIC());
      result.setAddArguments(uvmTestSelectDialog.getAdditionalArgs());
    }
    return result;
  }

  private String getTestName(Object firstObj) {
    if (firstObj instanceof HistoryItem) {
      return ((HistoryItem) firstObj).getElementName();

    } else {
      return null;
    }
  }

  @Override
  public Menu getMenu(Menu parent) {
    // this control does not have submenu
    return null;
  }

  /**
   * Joins the groups, adding a separator before each non-empty group except the first item
   * overall. For example, [[a, b], [], [c]] gives a, b, separator, c, because empty groups never
   * trigger a separator.
   */
  protected List<ContributionItem> getItemsAndSeparators(Collection<List<ActionContributionItem>> topItemsByProvider) {
    List<ContributionItem> result = new ArrayList<>();
    boolean lastItemWasSeparator = true; //we start with this, to avoid adding an empty line for the first category displayed
    for (List<ActionContributionItem> itemsFromProvider : topItemsByProvider) {
      if (!lastItemWasSeparator && !itemsFromProvider.isEmpty()) {
        result.add(new Separator());
        lastItemWasSeparator = true;
      }
      for (ActionContributionItem item : itemsFromProvider) {
        result.add(item);
        lastItemWasSeparator = false;
      }
    }
    return result;
  }

  protected UVMRuntimeSettings getUVMElabInfo() {
    return uvmElabInfo;
  }
  
  /**
   * Builds a single-entry map under VLOG holding one DummyAction, so getTopsItems can produce a
   * placeholder row.
   */
  protected Map<LanguageKind, List<ActionContributionItem>> getDummyNodeItem(String text) {
    
    Map<LanguageKind, List<ActionContributionItem>> result = new LinkedHashMap<>();
    IAction dummyAction = new DummyAction(text);
    
    ActionContributionItem dummyActionContributionItem = new ActionContributionItem(dummyAction);
    List<ActionContributionItem> value = new ArrayList<>();
    value.add(dummyActionContributionItem);
    
    result.put(LanguageKind.VLOG, value);
    
    return result;
  }
  
  private void addListeners() {
    DVTMixedLangModelManager.getInstance().addXvmFactoryInitListeners(this);
    BuildEventManager.getInstance().registerListener(this);
  }

  private void removeListeners() {
    DVTMixedLangModelManager.getInstance().removeXvmFactoryInitListeners(this);
    BuildEventManager.getInstance().unregisterListener(this);
  }

  @Override
  public void postXvmReadyUpdate() {
    recomputeXVMTops();
  }

  /**
   * syncExec runs the refresh on the UI thread and waits, because it touches dialog widgets while
   * build callbacks may come from other threads. If recomputation yields nothing, a "No data."
   * dummy item is listed instead, and the dialog's title and header text are refreshed either way.
   */
  private void recomputeXVMTops() {
    Display.getDefault().syncExec(() -> {

      Map<LanguageKind, List<ActionContributionItem>> topItemsByProvider = getTopItemsByProvider();
      List<HistoryItem> tops = getTopsItems(topItemsByProvider);
      if (tops == null || tops.isEmpty()) {
        topItemsByProvider=getDummyNodeItem("No data.");
        tops = getTopsItems(topItemsByProvider);
      }
      
      
      if (tops != null) { 
        // notify dialog to reload tree children
        uvmTestSelectDialog.updateElements(tops.toArray());
      }

      // notify dialog to reload title subtitle
      uvmTestSelectDialog.updateLabelInfo();
    
    });
    
  }
  
  @Override
  public void notifyFullBuild(IProject project) {
    // For a Verilog-nature project whose XVM factory is not initialised yet, it starts
    // initialisation instead of refreshing now. The refresh is left to postXvmReadyUpdate, which
    // this object listens for while the dialog is open.
    if (rfProject.hasNature("ro.evvono.vlogdt.VlogNature") && !rfProject.isXVMFactoryInitDone()) {
      rfProject.initXvmFactory();
    } else {
      recomputeXVMTops();
    }
  }

  @Override
  public void notifyCleanBuild(IProject project) {
    // not to be handled
  }

  @Override
  public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> changedFiles,
      Set<String> updateViewIds) {
    if (rfProject.hasNature("ro.evvono.vlogdt.VlogNature") && !rfProject.isXVMFactoryInitDone()) {
      rfProject.initXvmFactory();
    } else {
      recomputeXVMTops();
    }
  }

  @Override
  public void notifyCancel() {
    recomputeXVMTops();
  }
  
  /**
   * Candidates grouped by language; null or empty means there is nothing to choose, and iteration
   * order sets the order of rows in the dialog.
   */
  protected abstract Map<LanguageKind, List<ActionContributionItem>> getTopItemsByProvider(); 
}
