package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Provides a bridge between the RF Compiler and the {@link DesignPathManager} view
 *
 */
public interface IDesignPathProvider extends IDesignPathProviderCommon {
  /**
   * Updates the {@link DesignPathManager} existing instance with the selected path
   * 
   * @param treePath
   *          - {@link TreePath} selected
   */
  public static void updatePathManagerForActiveEditor(TreePath treePath) {
    if (treePath == null)
      return;

    Object rfElement = treePath.getElement();
    // Dummy elements are named elements too, but they are excluded from tracing.
    if (!(rfElement instanceof IRfNamedElement) || rfElement instanceof RfDummyElement)
      return;

    IRfNamedElement toTrace = (IRfNamedElement) rfElement;

    boolean isBlock = DesignUtils.isBlock(toTrace);

    //if it's a block it has to be computed the full E-L path, not just from this element
    ElementPath elementPath = null;
    // A block always gets the full E-L path; any other element gets it only when the tree path has
    // exactly one segment. A null segment array counts as not single.
    List<ElementPath> elPathsFromPath = isBlock ? TreePathUtils.getELElementsFromPath(treePath, true)
        : TreePathUtils.getELElementsFromPath(treePath, treePath.getSegments() != null && treePath.getSegments().length == 1);
    // The list runs from root to the selected element, so the last entry is the selection. An
    // empty list throws here.
    elementPath = elPathsFromPath.get(elPathsFromPath.size() - 1); //get the last element, since the path contains elements from root to design to the selected element

    // get the active editor
    IEditorPart activeEditor = DVTFileUtils.getInstance().getActiveEditor();
    // Any other kind of active editor, or none, leaves the manager untouched.
    if (activeEditor instanceof DVTEditor) {
      DesignPathManager.getInstance().updateFor((DVTEditor) activeEditor, elementPath);
    }

  }

  /**
   * Updates the {@link DesignPathManager} existing instance with the selected path
   *
   * @param elementPath
   *          - {@link ElementPath} selected
   */
  public static void updatePathManagerForActiveEditor(ElementPath elementPath) {
    if (elementPath == null)
      return;

    // get the active editor
    IEditorPart activeEditor = DVTFileUtils.getInstance().getActiveEditor();
    if (activeEditor instanceof DVTEditor) {
      DesignPathManager.getInstance().updateFor((DVTEditor) activeEditor, elementPath);
    }
  }

  /**
   * Stores the given wrapper as a session property on the file that declares its element
   * 
   * @param iDVTElementWrapper
   */
  public static void setTypesDataForPathManager(IDVTElementWrapper iDVTElementWrapper) {
    // Any CoreException raised while setting the property is logged, not propagated.
    try {
      if (iDVTElementWrapper == null) return;
      Object rfElement = iDVTElementWrapper.getRfElement();
      if (!(rfElement instanceof IRfNamedElement)) return;

      IRfDefElement definingElement = ((IRfNamedElement) rfElement).getDeclaration();
      if (definingElement == null) return;

      IRfFileDef containingFileDef = definingElement.getDefFile();
      if (containingFileDef == null) return;

      // Only file defs that adapt to a workspace resource can carry a session property.
      IResource res = (IResource) containingFileDef.getAdapter(IResource.class);
      if (res == null) return;

      // The property goes on the file that declares the element, not the file being edited, and
      // replaces any wrapper stored there before.
      res.setSessionProperty(IDVTConstants.FILE_INSTANCE_QN, iDVTElementWrapper);
    }
    catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Get the path from include scope if it exists
   * 
   * @param file
   * @param cleanProp
   *          - clear the session property after reading it
   * @return the stored path, or null
   */
  default public ElementPath getPathFromIncludeScope(IFile file, boolean cleanProp) {
    try {
      if (file == null) return null;
      Object propValue = file.getSessionProperty(IDVTConstants.PATH_FROM_INCLUDE_SCOPE_QN);
      // A missing property or one of another type both yield null, and then the property is never
      // cleared.
      if (!(propValue instanceof ElementPath)) return null;
      if (cleanProp) {
        // Clearing makes the stored path a one-time read for later callers.
        file.setSessionProperty(IDVTConstants.PATH_FROM_INCLUDE_SCOPE_QN, null);
      }
      return (ElementPath) propValue;
    }
    catch (CoreException e) {
      // On failure null is returned, as if no path had been stored.
      DVTLogger.INSTANCE.logError(e);
      return null;
    }
  }

  /**
   * Returns the first instance in the subtree of the given path whose description or binding is the given scope
   * 
   * @param elMemory
   * @param instPath
   * @param scope
   * @return the found instance, or null
   */
  public static ELInstance getInstancePrefixedBy(IELMemory elMemory, ElementPath instPath, IRfNamedElement scope) {
    // compute the subtree relative to the specified path
    Map<ElementPath, ELInstance> subtree = elMemory.subtreeOf(instPath, false);
    Iterator<Map.Entry<ElementPath, ELInstance>> iterator = subtree.entrySet().iterator();

    // The first match in the subtree map's iteration order wins. The path itself is not checked
    // here, unlike in getPathPrefixedBy.
    while (iterator.hasNext()) {
      Map.Entry<ElementPath, ELInstance> next = iterator.next();
      if (IDesignPathProviderCommon.hasDescriptionOrBinding(scope, next.getValue())) {
        return next.getValue();
      }
    }
    return null;
  }

  /**
   * @param node
   * @return the element path of the node, or null if it has no named element
   */
  public static Object getPathFromTCNode(TCNode node) {
    // A node without a named element has no path to report, even if one could be computed.
    if (node == null || node.namedElement == null) 
      return null;
    
    return node.getElementPath();
  }

  /**
   * @return the languge nature-name of this provider
   */
  public String getLangNature();

  @Override
  public IDVTFileInstance getFileInstance(IFile rootFile, boolean addToProject);

  @Override
  public IRfFileDef getFileDef(IProject proj, IFile excludeFile);

  /**
   * Get the instance of the given defElement in the current scope
   * 
   * @param childDef
   * @param fileInstance
   * @return
   */
  public IRfNamedElement getBindingInScope(IRfDefElement childDef, IDVTFileInstance fileInstance);

  /**
   * Returns true iff the field is a port
   * 
   * @param elem
   * @return
   */
  public default boolean isPort(IRfFieldElement elem) {
    // By default no field is a port; language providers override this.
    return false;
  }

  /**
   * For environments that compute paths in 2 passes and cache them - notify that tracing from edited file/from a path will be used 
   * @param proj
   * @param scopePath path to be traced 
   * @param editedFilePath full path of the currently edited file
   */
  public default void checkPathFromInclude(IProject proj, ElementPath scopePath, String editedFilePath) {
    //noop
  }

}
