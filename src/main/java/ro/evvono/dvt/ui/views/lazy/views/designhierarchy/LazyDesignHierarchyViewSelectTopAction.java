/*
 * Offers the user a choice of top design element for the lazy design hierarchy view, either as a
 * drop-down menu or as a filterable selection dialog. Pressing the action asks the inner menu
 * creator for a menu, and the creator decides what to show from the number of candidate tops
 * gathered by LazyDesignHierarchyViewSelectTopUtils. Each choice is a SelectTopItemAction that
 * either shows all tops (the "$root" entry) or resets the view to one top's tree path. The menu
 * creator owns the only live menu and disposes the previous one before building another.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewMessages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Action for selecting the {@code Top} elements for the lazy design hierarchy view.
 */
public class LazyDesignHierarchyViewSelectTopAction extends Action {

  /**
   * The wrapped design hierarchy view
   */
  private LazyDesignHierarchyView view;
  /**
   * The design hierarchy label provider
   */
  private DVTDHLabelProvider labelProvider;
  /**
   * composite used as parent for the top menu
   */
  private Composite composite;
  /**
   * top menu creator
   */
  private LazyDesignHierarchyViewSelectTopMenu topMenuCreator =
          new LazyDesignHierarchyViewSelectTopMenu();

  /**
   * Constructor
   *
   * @param view design hierarchy view
   */
  LazyDesignHierarchyViewSelectTopAction(LazyDesignHierarchyView view, Composite composite) {
    super(DHViewMessages.fDHSelectTopDialogTitle);
    setImageDescriptor(DVTImages.DESIGN_HIERARCHY_TOP);
    setToolTipText(DHViewMessages.fDHSelectTopDialogTitle);
    this.view = view;
    this.composite = composite;
    // The view's label provider must be a DVTDHLabelProvider, otherwise this cast throws
    // ClassCastException; it supplies the icons for menu items and the texts for the dialog.
    this.labelProvider = (DVTDHLabelProvider) view.getLabelProvider();
    this.composite = composite;
  }


  /**
   * Gets the project associated with the current view
   *
   * @return project
   */
  private IProject getProject() {
    return view.getProject();
  }

  public LazyDesignHierarchyViewSelectTopMenu getTopMenuCreator() {
    return topMenuCreator;
  }

  @Override
  public void runWithEvent(Event event) {
    // A null menu means nothing needs to be shown here: either the single top was already applied
    // or the dialog was opened and handled inside getMenu.
    Menu menu = topMenuCreator.getMenu(composite);
    if (menu != null) {
      menu.setVisible(true);
    }
  }


  /**
   * Builds the top-selection menu on demand; getMenu(Control) both decides between running,
   * listing or prompting and performs the chosen path.
   */
  public class LazyDesignHierarchyViewSelectTopMenu implements IMenuCreator {

    /**
     * The last menu built, kept so that it can be disposed before the next build or when the
     * creator is disposed.
     */
    private Menu menu;

    @Override
    public void dispose() {
      if (menu != null) {
        menu.dispose();
        menu = null;
      }
    }

    @Override
    public Menu getMenu(Control parent) {
      // Each call rebuilds from scratch, so the previous menu is released first to avoid leaking
      // SWT resources.
      if (menu != null) {
        menu.dispose();
        menu = null;
      }

      // Items are fetched before the project check below, under a busy indicator, and are grouped
      // by language in the order VHDL then Verilog.
      Map<LanguageKind, Collection<ActionContributionItem>> topItemsByProvider = getTopItems(true);

      ActionContributionItem firstAction = null;
      int n = 0;

      RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(getProject(), true);

      if (rfProject == null) {
        return null;
      }

      // Counts items across all language groups and remembers the first one, so that a single
      // candidate can be run directly.
      for (Collection<ActionContributionItem> c : topItemsByProvider.values()) {
        n += c.size();
        if (firstAction == null && !c.isEmpty()) {
          firstAction = c.iterator().next();
        }
      }

      // With exactly one candidate there is nothing to choose: it is applied at once and no menu
      // is shown.
      if (n == 1 && firstAction != null) {
        firstAction.getAction().run();
        return null;
      }

      // Between 2 and 10 items get a menu, for example 3 VHDL and 2 Verilog tops give n = 5; n of
      // 0 leaves firstAction null and, like 11 or more, falls through to the dialog.
      if (n < 11 && firstAction != null) {
        menu = new Menu(parent);

        boolean first = true;

        // The "$root" entry, when the elaboration manager exists, comes first and is set apart by
        // a separator.
        ActionContributionItem root = getRootEntry(rfProject);
        if (root != null) {
          root.fill(menu, -1);
          (new Separator()).fill(menu, -1);
        }

        for (Map.Entry<LanguageKind, Collection<ActionContributionItem>> entry : topItemsByProvider.entrySet()) {
          for (ActionContributionItem ci : entry.getValue()) {
            ci.fill(menu, -1);
          }
          // Only one separator is added, after the first language group, and only when more than
          // one language has items.
          if (first && topItemsByProvider.keySet().size() > 1) {
            first = false;
            (new Separator()).fill(menu, -1);
          }
        }

        return menu;
      } else {
        // The dialog re-reads the candidates itself and shows a no-data message if there are none.
        showDialog(rfProject);
        return null;
      }

    }


    /**
     * Creates the root entry of the menu
     *
     * @param rfProject The project
     * @return ActionContributionItem the root entry of the menu
     */
    private final ActionContributionItem getRootEntry(RfMixedLangProject rfProject) {
      // Without an elaboration manager there is no root to offer, so the menu is built without
      // that entry.
      ELManager elManager = rfProject.getELManager();
      if (elManager == null) {
        return null;
      }
      RootDesignElement rootDesignElement = elManager.getRoot();

      // The "$root" label is what later marks this choice as "show all tops" rather than a single
      // top.
      SelectTopItemAction topMenuItemAction = new SelectTopItemAction(rootDesignElement, "$root", labelProvider.getImage(new DVTTreeElementWrapper(rootDesignElement)));

      return new ActionContributionItem(topMenuItemAction);
    }

    /**
     * Turns the candidate tops into menu items grouped by language, keeping the grouping order of
     * the utility result; any failure is logged and yields an empty map.
     */
    public Map<LanguageKind, Collection<ActionContributionItem>> getTopItems(boolean runWithBusyIndicator) {
      try {

        Map<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> topModules =
                LazyDesignHierarchyViewSelectTopUtils.getItemsForSelectTopDialog(getProject(), runWithBusyIndicator);

        if (topModules != null && !topModules.isEmpty()) {
          Map<LanguageKind, Collection<ActionContributionItem>> result = new LinkedHashMap<>();

          for (Map.Entry<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> topModuleEntry : topModules.entrySet()) {
            LanguageKind language = topModuleEntry.getKey();
            Collection<LazyDesignHierarchyViewSelectTopDialogElement> topElements = topModuleEntry.getValue();

            for (LazyDesignHierarchyViewSelectTopDialogElement topModule : topElements) {
              IRfNamedElement element = topModule.getElement();

              // Skips entries whose element is not a design element, including the root-shaped
              // entry and entries with no tree path, where getElement returns null.
              if (!(element instanceof IRfDesignElement)) {
                continue;
              }

              String elementLabel = topModule.getElementName();
              // Applies the design hierarchy GUI filter again, matching on the element name, while
              // the menu text shown is the element label.
              if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.DESIGN_HIERARCHY, element, () -> elementLabel) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
                continue;
              }
              SelectTopItemAction topMenuItemAction = new SelectTopItemAction(topModule, topModule.getElementLabel(), labelProvider.getImage(new DVTTreeElementWrapper(element)));

              ActionContributionItem actionContributionItem = new ActionContributionItem(topMenuItemAction);

              // Languages whose items are all skipped get no key, so the key count used for
              // separators counts only non-empty groups.
              if (result.get(language) == null) {
                result.put(language, new ArrayList<>());
              }
              result.get(language).add(actionContributionItem);
            } // for topModule : topElements
          } // for topModuleEntry : topModules

          return result;
        } // if topModules != null && !topModules.isEmpty()
        else {
          return Collections.emptyMap();
        }

      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
      return Collections.emptyMap();
    }

    /**
     * Show the select top dialog
     *
     * @param rfProject The project
     */
    private void showDialog(RfMixedLangProject rfProject) {
      try {
        // A single-selection dialog over all candidates plus the "$root" entry, whose filter box
        // uses camel-case or regex matching instead of the default prefix matching.
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(PlatformUI
                .getWorkbench().getActiveWorkbenchWindow().getShell(), labelProvider) {
          @Override
          protected FilteredList createFilteredList(Composite parent) {
            FilteredList list = super.createFilteredList(parent);
            list.setFilterMatcher(new FilteredList.FilterMatcher() {

              private StringMatcher localMatcher;

              @Override
              public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
                // The matcher is rebuilt every time the pattern text changes, and match() uses the
                // latest one.
                localMatcher = ViewsUtils.createCamelCaseOrRegexMatcher(pattern, ignoreCase, ignoreWildCards);
              }

              @Override
              public boolean match(Object element) {
                // Anything else in the list, such as the no-data message, never matches the filter
                // text.
                if (!(element instanceof LazyDesignHierarchyViewSelectTopDialogElement)) {
                  return false;
                }
                LazyDesignHierarchyViewSelectTopDialogElement selectTopElement =
                        (LazyDesignHierarchyViewSelectTopDialogElement) element;

                Object selectTopActualElement = null;
                // The root entry is matched by the text of its root design element, every other
                // entry by the text of its tree path, both taken from the dialog's label provider.
                if ((selectTopElement.getRootConfig() != null) && ("$root".equals(selectTopElement.getElementLabel()))) {
                  selectTopActualElement = selectTopElement.getRootConfig();
                } else {
                  selectTopActualElement = selectTopElement.getTreePath();
                }

                return ViewsUtils.matchCamelCaseOrRegex(localMatcher, fFilteredList.getLabelProvider().getText(selectTopActualElement));
              }
            });
            return list;
          }
        };
        dialog.setTitle(DHViewMessages.fDHSelectTopDialogTitle);
        dialog.setMessage(DHViewMessages.fDHSelectTopDialogHeader);
        dialog.setMultipleSelection(false);
        dialog.setHelpAvailable(false);

        Map<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> tops =
                LazyDesignHierarchyViewSelectTopUtils.getItemsForSelectTopDialog(getProject(), true);

        if (tops != null && !tops.isEmpty()) {
          List<LazyDesignHierarchyViewSelectTopDialogElement> elements = new ArrayList<>();
          // The root entry is added only when the top list is non-empty and an elaboration manager
          // exists, and it is placed before every language's tops.
          if (rfProject != null) {
            ELManager elManager = rfProject.getELManager();
            if (elManager != null) {
              elements.add(new LazyDesignHierarchyViewSelectTopDialogElement(elManager.getRoot(), "$root"));
            }
          }

          for (Map.Entry<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> top : tops.entrySet()) {
            elements.addAll(top.getValue());
          }
          dialog.setElements(elements.toArray());

        } else {
          // With no tops the dialog lists only the no-data message, which cannot be chosen as a
          // top because of the type check after the dialog closes.
          dialog.setElements(AbstractFilteredView.NO_DATA_MESSAGE.toArray());
        }

        if (dialog.open() != IDialogConstants.OK_ID) {
          return;
        }

        Object firstObj = dialog.getFirstResult();
        if (!(firstObj instanceof LazyDesignHierarchyViewSelectTopDialogElement)) {
          return;
        }
        LazyDesignHierarchyViewSelectTopDialogElement firstResult =
                (LazyDesignHierarchyViewSelectTopDialogElement) firstObj;

        // Picking the root entry shows all tops instead of resetting to a single path.
        if ((firstResult.getRootConfig() != null) && ("$root".equals(firstResult.getElementLabel()))) {
          view.showAllTops();
          return;
        }
        TreePath topTreePath = firstResult.getTreePath();
        String configName = firstResult.getConfigName();

        // A top with no tree path or no configuration name is ignored and the view stays as it is.
        if (topTreePath == null || configName == null) {
          return;
        }

        view.resetForTop(topTreePath);
      } catch (CoreException e) {
        DVTLogger.INSTANCE.logError(e);
      }
    }

    /**
     * No cascading submenu is offered inside another menu.
     */
    @Override
    public Menu getMenu(Menu parent) {
      return null;
    }
  }

  /**
   * One entry of the top menu: built from either a candidate top or the root design element, and
   * exactly one of those two fields is set by each constructor.
   */
  public class SelectTopItemAction extends Action {
    private LazyDesignHierarchyViewSelectTopDialogElement topModuleDialogElement;
    private RootDesignElement rootDesignElement;


    public SelectTopItemAction(LazyDesignHierarchyViewSelectTopDialogElement topModuleDialogElement, String label, Image image) {
      super(label);

      this.setImageDescriptor(ImageDescriptor.createFromImage(image));
      this.topModuleDialogElement = topModuleDialogElement;
    }

    public SelectTopItemAction(RootDesignElement rootDesignElement, String label, Image image) {
      super(label);

      this.setImageDescriptor(ImageDescriptor.createFromImage(image));
      this.rootDesignElement = rootDesignElement;
    }


    @Override
    public void run() {
      // The root entry takes precedence and shows every top.
      if (rootDesignElement != null) {
        view.showAllTops();
        return;
      }


      if (topModuleDialogElement == null) {
        return;
      }

      TreePath topTreePath = topModuleDialogElement.getTreePath();
      String configName = topModuleDialogElement.getConfigName();

      // Mirrors the dialog path: both the tree path and the configuration name are required before
      // the view is reset.
      if (topTreePath == null || configName == null) {
        return;
      }

      view.resetForTop(topTreePath);
    }

    public LazyDesignHierarchyViewSelectTopDialogElement getTopModuleDialogElement() {
      return topModuleDialogElement;
    }
  }
}
