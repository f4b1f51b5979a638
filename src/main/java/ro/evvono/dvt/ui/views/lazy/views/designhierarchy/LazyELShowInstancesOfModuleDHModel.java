/*
 * Presents a design hierarchy limited to the elaborated instances of one design element. Most
 * queries follow the same chain: the element gives its project, the project gives its
 * mixed-language project, and that gives an ELManager. The manager's memory is then asked for the
 * element's instances, and the first and last instances in that list become the first child and
 * the end of the tree. Next and previous navigation is handed to a ShowInstancesInDHCache keyed on
 * the element, and resetCache and clearModelCaches reset that cache.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.ui.views.lazy.tree.ElTreeIteratorConfig;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

public class LazyELShowInstancesOfModuleDHModel extends AbstractElDesignHierarchyModel {

  /**
   * The element whose instances are listed; getProject starts from it, so a null element makes
   * every manager lookup, and with it every path query, return null.
   */
  private IRfNamedElement designElement;
  
  /**
   * Created with the model, so navigation calls and resetCache always find a cache object here.
   */
  private ShowInstancesInDHCache instancesCache = new ShowInstancesInDHCache();

  public LazyELShowInstancesOfModuleDHModel(IRfNamedElement designElement) {
    this.designElement = designElement;
  }

  @Override
  public TreePath getElEndTreePath(TreePath startTreePath, IProgressMonitor monitor) {
    if (monitor.isCanceled()) {
      return null;
    }
    
    ELManager elMan = getManager();
    if(elMan == null){
      return null;
    }
    
    // Asks for every instance (limit Integer.MAX_VALUE) and takes the final one as the end of the
    // tree; a null or empty list hands a null instance to TreePathUtils.
    List<ELInstance> allInstOfModule = elMan.getMemory().getInstancesFor(designElement, true, Integer.MAX_VALUE);
    
    ELInstance lastInst = (allInstOfModule != null && !allInstOfModule.isEmpty()) ? allInstOfModule.get(allInstOfModule.size() - 1) : null;
    
    return TreePathUtils.getTreePathFromELInstance(null, lastInst, elMan, false, monitor);
  }

  @Override
  public TreePath getFirstChildOfPath(TreePath parentPath, IProgressMonitor monitor) {
    if (monitor.isCanceled()) {
      return null;
    }
    
    ELManager elMan = getManager();
    if(elMan == null){
      return null;
    }
    
    // A limit of 1 fetches just the first instance, which is all that is needed to start the tree.
    List<ELInstance> firstInst = elMan.getMemory().getInstancesFor(designElement, true, 1);
    
    ELInstance firstInstance = (firstInst != null && !firstInst.isEmpty()) ? firstInst.get(0) : null;
    
    TreePath firstTP = TreePathUtils.getTreePathFromELInstance(null, firstInstance, elMan, false, monitor);
    
    // For the dummy top, the last entry of parentsList(firstTP, false) is returned instead of the
    // instance path itself; if that list is null or empty, the instance path is used.
    if(parentPath == TreePath.TOP_DUMMY_TREE_PATH){
      List<TreePath> listOfParent = TreePath.parentsList(firstTP, false);
      if(listOfParent != null && !listOfParent.isEmpty()){
        return listOfParent.get(listOfParent.size() - 1);
      }
    }
    
    return firstTP;
  }

  @Override
  public Map<ElementPath, ELInstance> getElNextInstances(ElementPath elementPath, 
      ELManager elManager, ElTreeIteratorConfig itrConfig, IProgressMonitor monitor) {
    if (monitor.isCanceled()) {
      return null;
    }
    
    // The current design element is passed along with the manager and config, so a replaced
    // element gives different neighbours.
    return instancesCache.getNextFor(designElement, elementPath, elManager, itrConfig);
  }

  @Override
  public Map<ElementPath, ELInstance> getElPrevInstances(ElementPath elementPath, ELManager elManager,
      ElTreeIteratorConfig itrConfig, IProgressMonitor monitor) {
    if(monitor.isCanceled()){
      return null;
    }
    
    return instancesCache.getPrevFor(designElement, elementPath, elManager, itrConfig);
  }

  @Override
  public long getNumberOfElements() {
    ELManager manager = getManager();
    if(manager == null){
      return 0;
    }
    
    // Not cached: every call fetches the full list again, which is why resetNumOfElements has
    // nothing to clear.
    List<ELInstance> instancesOfModule = manager.getMemory().getInstancesFor(designElement, true, Integer.MAX_VALUE);
    if(instancesOfModule == null || instancesOfModule.isEmpty()){
      return 0;
    }
    
    // Counts only instances whose isEncrypted() is false; for example, five instances with two
    // encrypted give 3.
    int numToReturn = 0;
    for(ELInstance instOfM : instancesOfModule){
      if(!instOfM.isEncrypted()){
        numToReturn++;
      }
    }
    
    return numToReturn;
  }

  @Override
  public void resetNumOfElements() {
    return;
  }
  
  /**
   * Replaces the element used by all later queries; instancesCache is not touched here, and
   * resetCache clears it.
   */
  public void setModuleTreePath(IRfNamedElement moduleTreePath){
    this.designElement = moduleTreePath;
  }
  
  /**
   * Walks designElement, then project, then mixed-language project, then ELManager, and returns
   * null at the first missing link.
   */
  private ELManager getManager() {
    IProject project = getProject();
    if (project == null) {
      return null;
    } else {

      RfMixedLangProject rfMixedProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
      if (rfMixedProject == null) {
        return null;
      }

      return rfMixedProject.getELManager();
    }

  }
  
  private IProject getProject() {
    if (designElement == null) {
      return null;
    } else {
      IRfSingleLangProject singleLangProj = designElement.getRfProject();
      if (singleLangProj == null) {
        return null;
      } else {
        return singleLangProj.getProject();
      }
    }

  }

  @Override
  public void resetCache() {
    if(instancesCache != null){
      instancesCache.reset();
    }
    
    super.clearModelCaches();
  }
  
  /**
   * resetCache already runs the superclass clearing, so that clearing happens twice per call.
   */
  @Override
  public void clearModelCaches(){
    resetCache();
    
    super.clearModelCaches();
  }
  
}
