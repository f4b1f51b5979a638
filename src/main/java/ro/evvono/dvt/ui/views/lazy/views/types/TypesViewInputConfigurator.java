/*
 * Holds the settings used to build the Types view input: the project, the name-pattern matcher,
 * the sort and display flags, the tree view and an optional progress monitor. The hide-duplicates
 * flag is read from the project's build configuration once, at construction. One constructor takes
 * every value directly. The other copies its values from a SymbolCollectorConfigurator through the
 * superclass and turns off language-name roots and member display. isCanceled combines the
 * monitor, the view's update job and symbol collection into a single stop signal.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.symbolcollector.BaseSymbolInputConfigurator;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class TypesViewInputConfigurator extends BaseSymbolInputConfigurator {
  
  final private IProject fProject;
  final private StringMatcher fMatcher;
  final private boolean fCategorySort;
  final private boolean fShowLanguageNameAsRoot;
  final private boolean fShowMembers;
  final private boolean fHideDuplicates;
  final private IRfFilterableTreeAccessor fView;
  final private IProgressMonitor fMonitor;
  
  /**
   * Calls the superclass no-argument constructor implicitly, so getView and getProject are
   * answered only by the fields set here.
   */
  protected TypesViewInputConfigurator(IRfFilterableTreeAccessor view,
             IProject project, StringMatcher matcher,
             boolean categorySort,boolean showLanguageNameAsRoot, 
             boolean showMembers,IProgressMonitor monitor) {
    
    fProject = project;
    fMatcher = matcher;
    fCategorySort = categorySort;
    fShowLanguageNameAsRoot = showLanguageNameAsRoot;
    fShowMembers = showMembers;
    // Read once here, so later changes to the build configuration are not seen by this instance.
    fHideDuplicates = BuildConfigManager.isHideDuplicateTypesView(fProject);
    fView = view;
    
    fMonitor = monitor;
  }

  /**
   * The project, matcher, sort flag and view are taken from the superclass after super() has
   * stored the symbol configurator; no progress monitor is available on this path.
   */
  protected TypesViewInputConfigurator(SymbolCollectorConfigurator symbolConfigurator) {
    super(symbolConfigurator);
    fProject = super.getProject();
    fMatcher = super.getQueryPatternMatcher();
    fCategorySort = super.sortByCategory();
    fShowLanguageNameAsRoot = false;
    fShowMembers = false;
    fHideDuplicates = BuildConfigManager.isHideDuplicateTypesView(fProject);
    fView = super.getView();
    fMonitor = null;
  }

  /**
   * Returns the matcher for the processed pattern
   */
  public StringMatcher getStringMatcher () {
    return fMatcher;
  }
  
  /**
   * Whether or not the elements should be categorized
   */
  public boolean isCategorySort (){
    return fCategorySort;
  }
  
  /**
   * The project
   */
  @Override
  public IProject getProject (){
    return fProject;
  }
  
  /**
   * Whether the root element is the language name 
   */
  public boolean isShowLanguageNameAsRootElement() {
    return fShowLanguageNameAsRoot;
  }
  
  /**
   * The job used for updating the view
   * @return the job for updating the view
   */
  public UpdateJob getUpdateJob () {
    return fView.getUpdateJob ();
  }
  
  /**
   * Whether the inner elements should be shown or not
   */
  public boolean isShowMembers() {
    return fShowMembers;
  }

  
  public boolean hideDuplicates () {
    return fHideDuplicates;
  }
  
  @Override
  public IRfFilterableTreeAccessor getView () {
    return fView;
  }

  /**
   * Null when the object was built from a SymbolCollectorConfigurator.
   */
  public IProgressMonitor getMonitor () {
    return fMonitor;
  }

  
  /**
   * Returns true when any source reports cancellation: first the monitor (skipped when null), then
   * the view's update job, then symbol collection; it returns false only when none of them does.
   */
  public boolean isCanceled (){
    
    if (fMonitor != null && fMonitor.isCanceled()) return true;
    
    if (ViewsUtils.isCanceled (getUpdateJob ()) || 
        isSymbolCollectionCanceled()){
      return true;
    }
    
    return false;
  }
}
