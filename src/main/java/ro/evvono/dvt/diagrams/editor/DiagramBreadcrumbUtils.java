package ro.evvono.dvt.diagrams.editor;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbMode;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;

/** BreadcrumbUtils to include types diagrams files. */
public class DiagramBreadcrumbUtils extends DiagramBreadcrumbUtilsCommon {

  /* (non-Javadoc)
   *
   * @return the breadcrumb type identifier */
  @Override
  public String getBCType() {
    return BreadcrumbMode.DESIGN.getName();
  }

  /** The shared instance of this class. */
  static private DiagramBreadcrumbUtils INSTANCE;

  /**
   * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
   * create two instances.
   */
  public synchronized static DiagramBreadcrumbUtils getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new DiagramBreadcrumbUtils();
    }
    return INSTANCE;
  }

  /* (non-Javadoc)
   *
   * @param activeEditor
   *          It can be any compatible editor with breadcrumb
   * @param config
   *          The breadcrumb configuration
   * @return the computed input */
  @Override
  public BreadcrumbInput computeBreadcrumbInput(IDVTBreadcrumbHost activeEditor, AbstractBreadcrumbConfiguration config, boolean shouldShowMultipleInstanceMSW) {

    try {
      // Only diagram editors are handled; returning null here differs from REMOVE_BREADCRUMB,
      // which is returned when the diagram has no bound design element.
      if (!(activeEditor instanceof DDiagramEditor)) {
        return null;
      }

      DDiagramEditor editor = (DDiagramEditor) activeEditor;

      IRfDesignElement designElemInFile = getDesignElementInFile(editor);
      if (designElemInFile == null) {
        return BreadcrumbInput.REMOVE_BREADCRUMB;
      }

      // check if meta-data was set (by an action) and if so, use it
      BreadcrumbInput input = getInputFromMeta(editor);
      // A CLEAR marker drops the cached state and falls through to the cache, split and file
      // lookups, which then rebuild the input.
      if (input == BreadcrumbInput.CLEAR) {
        editor.setBCCache(null, DHBreadcrumbViewer.class);
      } else if (validateInput(input)) {
        // Valid meta-data wins over everything else and is also cached, so later recomputations
        // keep it after the session property is gone.
        editor.setBCCache(input, DHBreadcrumbViewer.class);
        return input;
      }

      // try using current cached state
      input = getInputFromCache(editor);
      if (validateInput(input)) {
        return input;
      }

      // split top chrono-window editor resurrected immediately after cloning
      // from second split
      input = getInputAfterCloneOrSplit(editor);
      // Accepted without validateInput; only a non-null segment list is required here.
      if ((input != null) && (input.getInputSegments() != null)) {
        return input;
      }

      // fallback to auto-selecting the sub-element
      input = getInputFromFile(designElemInFile, editor, shouldShowMultipleInstanceMSW);
      // No elaborated instance was found, so nothing is cached and the breadcrumb stays unset.
      if (input == null) {
        return null;
      }
      editor.setBCCache(input, DHBreadcrumbViewer.class);
      return input;
    } catch (CoreException core) {
      // Session property access is the only source of CoreException here; failures are logged and
      // yield no breadcrumb.
      DVTLogger.INSTANCE.logError(core);
      return null;
    }
  }

  /** Get breadcrumb from meta-data (if any), then remove it and return it. */
  private BreadcrumbInput getInputFromMeta(DDiagramEditor activeEditor) throws CoreException {
    DDiagramEditorInput input = activeEditor.getInput();
    if (input == null) {
      return null;
    }
    // Session properties live on the resource, so an input that does not adapt to IResource
    // carries no meta-data.
    IResource resource = input.getAdapter(IResource.class);

    if (resource == null) {
      return null;
    }
    // check for meta-data that can be used to set input on creation (like for
    // actions)
    BreadcrumbInput meta = (BreadcrumbInput) resource.getSessionProperty(IDVTConstants.DH_BREADCRUMB_QN);

    // clear old meta-data if present
    resource.setSessionProperty(IDVTConstants.DH_BREADCRUMB_QN, null);

    // The property was already cleared above, so meta-data is consumed once: a second call on the
    // same resource returns null.
    return meta;
  }

  /** Get breadcrumb from cache. */
  private BreadcrumbInput getInputFromCache(DDiagramEditor editor) {
    BreadcrumbInput bcCache = editor.getBCCache(DHBreadcrumbViewer.class);
    if (bcCache == null) {
      return null;
    }
    // Builds a fresh input bound to this editor's project and serializer, reusing only the cached
    // segments.
    return new BreadcrumbInput(editor.getProject(), bcCache.getInputSegments(), editor.getBreadcrumbUtils(DHBreadcrumbViewer.class).getBreadcrumbSerializer());
  }

  /** Editor resurrection case.<br>
   * Top editor (2nd chrono-window) with cache miss; get cache from current
   * active editor and set cache on top.<br>
   *
   * @return The computed input or null. */
  private BreadcrumbInput getInputAfterCloneOrSplit(DDiagramEditor diagramEditor) {
    // if we have cache hit for the given editor then just return
    BreadcrumbInput bcCache = diagramEditor.getBCCache(DHBreadcrumbViewer.class);
    // A cache hit means this is not the resurrection case; the caller already handled the cache,
    // so null sends it on to the file lookup.
    if (bcCache != null) {
      return null;
    }

    // else we need to cache miss due to resurrection after split or clone
    // get breadcrumb from active editor in current page (if any)
    IWorkbench workbench = PlatformUI.getWorkbench();
    if (workbench == null) {
      return null;
    }
    IWorkbenchWindow wbWind = workbench.getActiveWorkbenchWindow();
    if (wbWind == null) {
      return null;
    }
    IWorkbenchPage page = wbWind.getActivePage();
    if (page == null) {
      return null;
    }
    IEditorPart editorPart = page.getActiveEditor();
    if (!(editorPart instanceof DDiagramEditor)) {
      return null;
    }
    DDiagramEditor activeDiagramEditor = (DDiagramEditor) editorPart;
    bcCache = activeDiagramEditor.getBCCache(DHBreadcrumbViewer.class);
    // Copies the active editor's cache onto the new editor so both show the same path.
    if (bcCache != null) {
      // trigger set cache on top editor (it will not have input yet, but
      // cache will be retained)
      diagramEditor.setBCCache(bcCache, DHBreadcrumbViewer.class);
    }
    // else we found no breadcrumb in active editor, it will be set up from
    // file and set on memory
    // but it will also be copied in next higher cloned editor (chrono
    // window) from here via cache miss case

    return getInputFromCache(activeDiagramEditor);
  }

  /** @return list of breadcrumb segments to be used in MSW preview */
  public List<BreadcrumbSegment> getBreadcrumbSegments() {
    // if active editor has breadcrumb do not show MSW
    IDVTBreadcrumbHost editor = getActiveEditorWithBreadcrumb();
    // No active editor that hosts a breadcrumb means no MSW preview segments.
    if (editor == null) {
      return null;
    }

    // if there's no breadcrumb control visible then ignore
    if (!editor.hasBreadcrumbViewer(DHBreadcrumbViewer.class)) {
      return null;
    }

    // extract breadcrumb embedded viewer
    AbstractBreadcrumbViewer viewer = editor.getBreadcrumbViewer(DHBreadcrumbViewer.class);
    // Other viewer types are ignored; only a DHBreadcrumbViewer supplies the input used for the
    // preview.
    if (viewer instanceof DHBreadcrumbViewer) {
      DHBreadcrumbViewer dhViewer = (DHBreadcrumbViewer) viewer;
      BreadcrumbInput input = dhViewer.getInput();
      return getBreadcrumbSegments(input);
    }

    return null;
  }

  /** Retrieve active editor with breadcrumb.
   *
   * @see IDVTBreadcrumbHost
   * @return IDVTBreadcrumbHost or null if no valid editor. */
  private IDVTBreadcrumbHost getActiveEditorWithBreadcrumb() {
    IWorkbenchWindow workbenchWindow = Utils.getActiveWorkbenchWindow();
    if (workbenchWindow == null) {
      return null;
    }

    IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
    if (workbenchPage == null) {
      return null;
    }

    IEditorPart editorPart = workbenchPage.getActiveEditor();
    if (!(editorPart instanceof IDVTBreadcrumbHost)) {
      return null;
    }

    IDVTBreadcrumbHost editor = (IDVTBreadcrumbHost) editorPart;

    return editor;
  }

  @Override
  protected boolean shouldInhibitDesignBreadcrumb(IDVTBreadcrumbHost editor) {
    // Never inhibited for diagram editors.
    return false;
  }

  /* (non-Javadoc)
   *
   * @see ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtilsCommon#getProject() */
  @Override
  protected IProject getProject() {
    // The project comes from the workbench's active editor, not from the editor passed to
    // computeBreadcrumbInput.
    IDVTBreadcrumbHost editor = getActiveEditorWithBreadcrumb();
    if (editor == null) {
      return null;
    }
    return editor.getProject();
  }
}
