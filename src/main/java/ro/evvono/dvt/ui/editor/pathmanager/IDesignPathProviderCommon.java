package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Common operations for computing the design {@link ElementPath}s of {@link IRfNamedElement}s
 * 
 */
public interface IDesignPathProviderCommon {

  /**
   * Returns the first instance path prefixed by the given instance path for the specified scope,
   * or the given path itself when no child matches and children-only search is not requested
   * 
   * @param elMemory
   * @param instPath
   * @param scope
   * @param childrenOnly
   * @return
   */
  public static ElementPath getPathPrefixedBy(IELMemory elMemory, ElementPath instPath, IRfNamedElement scope,
      boolean childrenOnly) {
    // compute the subtree relative to the specified path
    Map<ElementPath, ELInstance> subtree = elMemory.subtreeOf(instPath, false);
    // Iteration order of the subtree map decides which of several matching children is returned.
    Iterator<Map.Entry<ElementPath, ELInstance>> iterator = subtree.entrySet().iterator();

    while (iterator.hasNext()) {
      Map.Entry<ElementPath, ELInstance> next = iterator.next();
      if (IDesignPathProviderCommon.hasDescriptionOrBinding(scope, next.getValue())) {
        return next.getKey();
      }
    }

    // return instPath if that prefix is allowed
    return !childrenOnly && hasDescriptionOrBinding(scope, elMemory.instanceFor(instPath)) ? instPath : null;
  }

  /**
   * @param scope
   * @param ielInstance
   * @return true if the instance's description or one of its bindings is the given scope
   */
  public static boolean hasDescriptionOrBinding(IRfNamedElement scope, ELInstance ielInstance) {
    IRfInstanceElement description = ielInstance.getDescription();
    // An instance-element scope is matched only against the description, never against bindings.
    if (scope instanceof IRfInstanceElement) {
      return description != null && description.equals(scope);
    } else {
      // The entity binding is checked first, then the architecture binding, then the description's
      // pre-elaboration design.
      IRfNamedElement entityBinding = ielInstance.getBinding(true);
      if (entityBinding != null && entityBinding.equals(scope)) return true;
      IRfNamedElement architectureBinding = ielInstance.getBinding(false);
      if (architectureBinding != null && architectureBinding.equals(scope)) return true;
      // Without a description, only the bindings can match.
      if (description == null) return false;
      // also match the pre-elaboration design of the description
      IRfNamedElement entityOfInstance = description.getVHDLPreElaborationDesign();
      if (entityOfInstance != null && entityOfInstance.equals(scope)) return true;
    }
    return false;
  }

  /**
   * Single allowed path, single case usage
   * 
   * @param element
   * @param proj
   * @return
   */
  public default ElementPath getFirstPathFor(IRfNamedElement element, IProject proj) {
    if (element == null) return null;
    // No elaboration memory for the project means no path can be found.
    IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(proj);
    if (elMemory == null) return null;

    // only the first instance path is needed
    List<ElementPath> instancePathsFor = elMemory.getInstancePathsFor(element, 1);
    // A null or empty result both mean the element has no elaborated instance.
    if (instancePathsFor == null || instancePathsFor.isEmpty()) return null;
    return instancePathsFor.get(0);
  }

  /**
   * Returns the {@link IRfFileDef} for the given file in the given project
   * 
   */
  public IRfFileDef getFileDef(IProject proj, IFile excludeFile);

  /**
   * Hook for storing the given path; does nothing by default.
   * 
   * @param editedProject
   * @param editor
   * @param fileInstance
   * @param fullPath
   */
  public default void setSessionProperty(IProject editedProject, DVTEditor editor, IDVTFileInstance fileInstance, String fullPath) {
    // override if needed
  }

  /**
   * Returns null by default, so callers must treat null as not supported rather than as an empty
   * map.
   */
  public default Map<IRfNamedElement, ElementPath> getAllPathsWithPrefix(Set<IRfNamedElement> scopes, ElementPath prefixPath,
      IProject proj) {
    //not implemented by default
    return null;
  }

  /**
   * Compute which element is hyperlinked with the current element.
   * 
   * @param current
   * @param element
   * @param hyperLinkNested
   * @return
   */
  public IRfNamedElement computeHyperlinkNamedElement(IRfNamedElement current, IRfDesignElement element, boolean hyperLinkNested);

  /**
   * Tells if the given design scope is a valid one
   * 
   * @param scope
   * @return
   */
  public boolean validDesignScope(Object scope);

  public boolean isInstanceDef(IRfDefElement previousPackage);

  public default boolean interestingDesignElement(Object ret) {
    return true;
  }

  /**
   * Get the {@link IDVTFileInstance} from the path
   * 
   * @param rootFile
   * @param addToProject
   * @return
   */
  public IDVTFileInstance getFileInstance(IFile rootFile, boolean addToProject);

  /**
   * Fills the paths map with the instance paths of the given bindings, keyed by their declarations; if the pathFromInclude is not null,
   * only paths prefixed by it are used
   * 
   * @param paths
   * @param topBindings
   * @param pathFromInclude
   * @param proj
   */
  public default void populateInstanceMap(Map<IRfDefElement, ElementPath> paths, Set<IRfNamedElement> topBindings, ElementPath pathFromInclude,
      IProject proj) {
    IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(proj);
    if (elMemory == null) return;
    if (paths == null || topBindings == null) return; //no arguments
    if (topBindings.isEmpty()) return; //everything is computed already
    // Found bindings are removed from this copy, so the caller's set stays unchanged and the walk
    // can stop early.
    Set<IRfNamedElement> topBindingsCopy = new HashSet<>(topBindings); //we need to modify locally

    elMemory.visitBindings(new IELMemory.IELMemoryVisitor() {
      @Override
      public boolean visitBindings(ElementPath path, ELInstance instance) {
        // Returning false once every binding is found or the instance is encrypted ends the visit
        // early.
        if (topBindingsCopy.isEmpty() || instance.isEncrypted()) return false;
        //if checking pathFromInclude, check that the final set of paths are only prefixed by that path
        if (pathFromInclude == null || path.startsWith(pathFromInclude)) {
          IRfNamedElement instArchBinding = instance.getBinding(false);
          // Contains with a null binding matches only if the set holds null. Each binding kind is
          // stored under its declaration, and a later match for the same declaration would
          // overwrite the path.
          if (topBindingsCopy.contains(instArchBinding)) {
            paths.put(instArchBinding.getDeclaration(), path);
          }
          IRfNamedElement instEntBinding = instance.getBinding(true);
          if (topBindingsCopy.contains(instEntBinding)) {
            paths.put(instEntBinding.getDeclaration(), path);
          }
          IRfNamedElement instElabConfig = instance.getElaborationConfig();
          if (topBindingsCopy.contains(instElabConfig)) {
            paths.put(instElabConfig.getDeclaration(), path);
          }

          // Removing after a match means the first visited path for a binding is kept. A later
          // path for that binding is never recorded, because it is no longer in the copy.
          topBindingsCopy.remove(instArchBinding);
          topBindingsCopy.remove(instEntBinding);
          topBindingsCopy.remove(instElabConfig);
        }
        // True lets the visit continue, including past paths outside pathFromInclude.
        return true;
      }
    });
  }

  /**
   * Return all the {@link IRfNamedElement}'s which may be hyperlinked.
   * 
   * @param defElement
   * @return
   */
  public Set<IRfNamedElement> getNamedElementsSet(IRfDefElement defElement);

  /**
   * Get the scope {@link IRfNamedElement} from the given {@link IDVTFileInstance}
   * 
   * @param childInstance
   * @return
   */
  public IRfNamedElement getScopeFromFileInstance(IDVTFileInstance childInstance);
}
