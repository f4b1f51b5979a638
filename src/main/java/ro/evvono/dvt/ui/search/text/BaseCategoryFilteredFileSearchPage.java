/*
 * Search result page that lets the user hide categories of matches through a checkbox toolbar
 * action. Categories are CategoryFilterConfig objects. getFilterConfigs scans the current
 * BaseFileSearchResult and offers only the categories that occur; internalGetFilterConfigs copies
 * that list and toggles the action's enabled state. The action's pop-up menu writes the user's
 * choices to preferences and refreshes the page, and the filter from getCategoryFilter then prunes
 * matched lines from the result tree. The toolbar button appears only in non-flat layouts.
 */
package ro.evvono.dvt.ui.search.text;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.search.ui.IContextMenuConstants;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.ISerchResultCategoryFilter;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.RWKind;

public abstract class BaseCategoryFilteredFileSearchPage extends BaseFileSearchPage {

  private static final String IGNORE_POTENTIAL_MATCHES_TEXT_FILTER = "Hide Potential Matches";
  private static final String HIDE_POST_CONFIG_MATCHES_TEXT_FILTER = "Hide Post Config Matches";
  
  private static final String FILTERS_TEXT = "Filters and Customization...";
  
  private static final String FILTERS_SEPARATOR = "FILTERS_SEPARATOR";
  
  private FiltersAction fFiltersAction  = new FiltersAction(FILTERS_TEXT);
  
  /**
   * Hides lines flagged as possible matches; its key is the one whose isEnabled is read through
   * NewSearchUI rather than the plugin store.
   */
  protected static final CategoryFilterConfig POSSIBLE_MATCH_CONFIG = new CategoryFilterConfig(IGNORE_POTENTIAL_MATCHES_TEXT_FILTER, "org.eclipse.search.potentialMatch.ignore") {
    
    @Override
    public boolean filter(LineElement lineElement) {
      return lineElement.isPossibleMatch();
    }
  };
  
  protected static final CategoryFilterConfig POST_CONFIG_MATCH_CONFIG = new CategoryFilterConfig(HIDE_POST_CONFIG_MATCHES_TEXT_FILTER, "search.view.dvt.hide_post_config") {

    @Override
    public boolean filter(LineElement lineElement) {
      return lineElement.isElaborationHit();
    }
  };
  
  public BaseCategoryFilteredFileSearchPage() {
    // With the base getFilterConfigs and no input set yet, the config list comes back empty, so
    // this only disables the action.
    updateActionState();
  }
  
  @Override
  protected void fillToolbar(IToolBarManager tbm) {
    super.fillToolbar(tbm);
    if (getLayout() != FLAG_LAYOUT_FLAT) {
      addFilterActions(tbm);
    }
  }
  
  private void addFilterActions(IToolBarManager tbm) {
    tbm.prependToGroup(IContextMenuConstants.GROUP_SHOW, new Separator(FILTERS_SEPARATOR));
    tbm.prependToGroup(IContextMenuConstants.GROUP_SHOW, getFilterAction());
  }
  
  /**
   * The check mark shows whether any visible config is active; with no configs, only the enabled
   * flag set inside internalGetFilterConfigs changes.
   */
  protected void updateActionState() {
    FiltersAction filterAction = getFilterAction();
    if(filterAction == null) {
      return;
    }

    List<CategoryFilterConfig> filterConfigs = internalGetFilterConfigs();
    if(filterConfigs == null || filterConfigs.isEmpty()) {
      return;
    }
    filterAction.setEnabled(true);
    filterAction.setChecked(CategoryFilterConfig.oneEnabled(filterConfigs));
  }
  
  /**
   * Never returns null: a null or empty list from getFilterConfigs yields an empty list and also
   * disables the action.
   */
  private List<CategoryFilterConfig> internalGetFilterConfigs() {
    ArrayList<CategoryFilterConfig> result = new ArrayList<>();
    List<CategoryFilterConfig> other = getFilterConfigs();
    if(other == null || other.isEmpty()) {
      getFilterAction().setEnabled(false);
    } else {
      result.addAll(other);
      getFilterAction().setEnabled(true);
    }
    return result;
  }
  
  /**
   * Collects, in first-seen order, the categories present among the result's line elements, and
   * notes whether any line has write access RWKind.NONE.
   */
  protected List<CategoryFilterConfig> getFilterConfigs() {
    ISearchResult searchResult = getInput();
    if(!(searchResult instanceof BaseFileSearchResult)) {
      return null;
    }
   
    BaseFileSearchResult baseFileSearchResult = (BaseFileSearchResult) searchResult;
    
    Object[] files = baseFileSearchResult.getElements();
    if(files == null || files.length == 0) {
      return null;
    }
    
    Set<CategoryFilterConfig> result = new LinkedHashSet<>();
    boolean hasNeutralHits = false;
    outer : for (Object file : files) {
      Match[] matchesPerFile = baseFileSearchResult.getMatches(file);
      if(matchesPerFile == null || matchesPerFile.length == 0) {
        continue;
      }
      
      for (Match match : matchesPerFile) {
        if(!(match instanceof BaseFileMatch)) {
          continue;
        }
        
        BaseFileMatch fileMatch = (BaseFileMatch) match;
        LineElement lineElement = fileMatch.getLineElement();
        if(lineElement == null) {
          continue;
        }
        
        if(lineElement.isPossibleMatch()) {
          result.add(POSSIBLE_MATCH_CONFIG);
        } if(lineElement.isElaborationHit()) {
          result.add(POST_CONFIG_MATCH_CONFIG);
        }  
        if(lineElement.getWriteAccess() == RWKind.NONE) {
          hasNeutralHits = true;
        } 
        // Once both base categories are found nothing more can be added, so the scan of the
        // remaining files stops.
        if(hasAllBaseFilters(result)) {
          break outer;
        }
      }
    }
    // Example: if every line is a possible match and no line has RWKind.NONE access, the set holds
    // one config and null is returned, so no filter menu is offered.
    if(!hasNeutralHits && result.size() == 1) {
      return null;
    }
    return new ArrayList<CategoryFilterConfig>(result);
  }
  
  /**
   * True only when both base configs are in the set; a null set counts as false.
   */
  protected boolean hasAllBaseFilters(Set<CategoryFilterConfig> result) {
    if(result == null) {
      return false;
    }
    
    if(result.contains(POSSIBLE_MATCH_CONFIG) && result.contains(POST_CONFIG_MATCH_CONFIG)) {
      return true;
    }
    
    return false;
  }
  
  protected FiltersAction getFilterAction() {
    return fFiltersAction ;
  }
  
  class FiltersAction extends Action {
    
    public FiltersAction(String name) {
      super(name, AS_CHECK_BOX);
      setDescription(name);
      setToolTipText(name);
      setImageDescriptor(DVTImages.FILTER);
    }
    
    @Override
    public void run() {
      Menu menu = new Menu(getViewPart().getViewSite().getShell());
      List<CategoryFilterConfig> configs = internalGetFilterConfigs();
      final int buttonStyle = getButtonStyle();
      // With no configs, an empty menu is shown and the action state is refreshed before
      // returning.
      if(configs == null || configs.isEmpty()) {
        menu.setVisible(true);
        updateActionState();
        return;
      }
      for (final CategoryFilterConfig config : configs) {
        if(config.isHidden()) {
          continue;
        }
        MenuItem menuItem = new MenuItem(menu, buttonStyle);
        menuItem.setText(config.label);
        // For the inverted-logic config a checked item means its preference is false, so both the
        // initial selection and the stored value are negated.
        final boolean isShowLogicFilterExpection = CategoryFilterConfig.isShowLogicFilterExpection(config);
        final boolean buttonEnabled = isShowLogicFilterExpection ? !config.isEnabled() : config.isEnabled();
        menuItem.setSelection(buttonEnabled);
        menuItem.addSelectionListener(new SelectionAdapter() {
          
          @Override
          public void widgetSelected(SelectionEvent e) {
            if(!(e.widget instanceof MenuItem)) {
              return;
            }
            
            config.setEnabled(isShowLogicFilterExpection ? !((MenuItem)e.widget).getSelection() : ((MenuItem)e.widget).getSelection());
            updateActionState();
            // Refreshing reapplies the category filter, so the toggled lines disappear or come
            // back.
            refresh(true);
          }
        });
      }
      
      menu.setVisible(true);
      updateActionState();
    }
  }
  
  @Override
  protected ISerchResultCategoryFilter getCategoryFilter() {
    return this::categoryFilter;
  }

  /**
   * Walks the tree below root depth first, removing from filteredMap's child sets each LineElement
   * that an enabled config filters, and sets hasFilteredElements when it does. A non-line child
   * survives only if its own subtree keeps something. Returns false and drops root from the map
   * when nothing is left. Example: a file whose two lines are both possible matches, with hiding
   * on, loses both lines and returns false, so its parent removes it too.
   */
  boolean categoryFilter(Object root, Map<Object, Set<Object>> filteredMap, AtomicBoolean hasFilteredElements) {
    Set children = filteredMap.get(root);
    if (children == null) {
      return false;
    }
    for (Iterator iterator = children.iterator(); iterator.hasNext();) {
      Object child = iterator.next();
      boolean keep = false;
      if (child instanceof LineElement) {
        LineElement line = (LineElement) child;
        // The config list is rebuilt for each line by rescanning the current result, and isEnabled
        // reads the preferences at that moment.
        List<CategoryFilterConfig> filterConfigs = internalGetFilterConfigs();
        if(filterConfigs == null) {
          return true;
        }
        boolean removed = false;
        for (CategoryFilterConfig config : filterConfigs) {
          if (config.isEnabled() && config.filter(line)) {
            iterator.remove();
            if(!hasFilteredElements.get()) {
              hasFilteredElements.set(true);
            }
            removed = true;
            break;
          }
        }
        // already removed from the set, must not be removed twice
        if (removed) {
          continue;
        }
        keep = true;
      } else {
        keep = categoryFilter(child, filteredMap, hasFilteredElements);
      }
      if (!keep) {
        iterator.remove();
      }
    }
    if (children.isEmpty()) {
      filteredMap.remove(root);
      return false;
    }
    return true;
  }
  
  public int getButtonStyle() {
    return SWT.CHECK;
  }
}
