/*
 * Shows a design-hierarchy path as a breadcrumb bar above an editor, keeps it in step with the
 * cursor, and turns clicks, drop-down opens and context-menu choices into navigation.
 * designPathNotification saves the cursor and skips work while the cursor stays in the last
 * visited region; otherwise updateNonGUIPart computes a BreadcrumbInput on the calling thread and
 * applies it on the UI thread. Segment actions branch on the host: a DVTEditor tags the target
 * file, jumps to the declaration and updates DesignPathManager, while a DDiagramEditor opens a new
 * block, flow or schematic diagram that keeps the old filters and port-width setting. A background
 * job decides whether the select-other-instance button is enabled, and the read-only flag is
 * static, so every viewer shares it.
 */
package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DBlockDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.IMenuCommandDelegate;
import ro.evvono.dvt.ui.actions.MenuCommandDelegatesManager;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbMode;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbStateHandler;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbItem;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.DHBreadcrumbItem;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.SelectOtherDHInstanceDialog;
import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.pathmanager.DPMNotification;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManagerCommon;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathListener;
import ro.evvono.dvt.ui.editor.pathmanager.VisitedRegionWrapper;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

public class DHBreadcrumbViewer extends ThickBreadcrumbViewer implements IDesignPathListener {
  
  /**
   * Texts of the context-menu items; the two message constants below are the labels of the panels
   * shown instead of the breadcrumb items.
   */
  private static final String OPEN_INSTANCE = "Open Instance";
  private static final String SHOW_DIAGRAM = "Show Diagram";
  private static final String COPY_HIERARCHY_PATH = "Copy Hierarchy Path";
  private static final String REVEAL_IN_DESIGN_HIERARCHY = "Reveal in Design Hierarchy";
  private static final String NO_ELAB_ELEM_IN_FILE = "No elaborated design elements in this file";
  private static final String NO_ELAB_ELEM_AT_CURSOR = "No elaborated design element at cursor";
  
  /**
   * Passed as the source id when a diagram is shown from the Show Diagram context-menu item.
   */
  public static final String ID = "ro.evvono.dvt.ui.editor.breadcrumb.DHBreadcrumbViewer";
  
  /** Control that is displayed when there are no elaborated design elements in file */
  private Composite noElabElemInFileComposite;
  
  /** Control that is displayed when there is no elaborated design element at cursor */
  private Composite noElabElemAtCursorComposite;
  
  /**
   * Reapplied by the instance job each time it changes the button state.
   */
  private static final String SOI_TOOLTIP_TEXT = "Select Instance Path";
  
  /**
   * Static, so a single flag serves every viewer: setModelReady on any instance changes what
   * isReadOnly returns for all of them.
   */
  private static boolean isReadOnly;
  
  /** Save the cursor position of the current editor */
  private int editorCursor;
  
  /** Save the element at UI cursor position for the current editor */
  private IRfDesignElement designElementAtCursor;
  
  /**
   * Region around the cursor position of the last applied update; notifications without a kind
   * whose cursor stays inside it skip recomputation.
   */
  private VisitedRegionWrapper lastVisitedRegion;
  
  /**
   * Kept in a field only so tests can fetch it; every build of a context menu overwrites it with
   * the listener of the newest Copy Hierarchy Path item.
   */
  private SelectionListener copyHierarchyPathListener;
  
  /** Constructs a design breadcrumb viewer for the given editor.
   * 
   * @param editor Editor on which this viewer is created. */
  public DHBreadcrumbViewer(IDVTBreadcrumbHost editor, Composite topContainer) {
    super(editor, topContainer);
    // Created once per viewer and bound to its host editor; updated after each recomputation in
    // designPathNotification.
    lastVisitedRegion = new VisitedRegionWrapper(editor);
  }
  
  @Override
  public boolean isReadOnly() {
    // Reads the shared static flag, not per-viewer state.
    return isReadOnly;
  }
  
  public static void setReadOnly(boolean readOnlyState) {
    isReadOnly = readOnlyState;
  }
  
  @Override
  public void setModelReady(boolean isModelReady) {
    // A ready model means not read-only; updateNonGUIPart calls this with true once a new input is
    // computed, which also clears the flag for every other viewer.
    setReadOnly(!isModelReady);
  }
  
  @Override
  public void createBreadcrumbSWTComponents(Composite topContainer) {
    // The stack and host composites used below must exist at this point; the two message panels
    // become children of the stack, and setNoElabComposite later makes one of them the topControl.
    super.createBreadcrumbSWTComponents(topContainer);
    
    /* Composite for "No Elab Elements in File" message */
    noElabElemInFileComposite = new Composite(fStackComposite, SWT.NONE);
    // Fills the width and sticks to the top without taking extra vertical space, so the message
    // label sits in a one-row strip.
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false)
      .applyTo(noElabElemInFileComposite);
    GridLayoutFactory.fillDefaults().applyTo(noElabElemInFileComposite);
    
    Label noElabElemInFileMessage = new Label(noElabElemInFileComposite, SWT.CENTER);
    noElabElemInFileMessage.setLayoutData(
      new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
    noElabElemInFileMessage.setText(NO_ELAB_ELEM_IN_FILE);
    
    /* Composite for "No Elab Element At Cursor" message */
    noElabElemAtCursorComposite = new Composite(fStackComposite, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false)
      .applyTo(noElabElemAtCursorComposite);
    GridLayoutFactory.fillDefaults().applyTo(noElabElemAtCursorComposite);
    
    Label noElabElemAtCursorMessage = new Label(noElabElemAtCursorComposite, SWT.CENTER);
    noElabElemAtCursorMessage.setLayoutData(
      new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
    noElabElemAtCursorMessage.setText(NO_ELAB_ELEM_AT_CURSOR);
    
    // Set the select other instance button
    selectOtherInstanceButton = new Button(fBreadcrumbHostComposite, SWT.PUSH);
    selectOtherInstanceButton.setToolTipText(SOI_TOOLTIP_TEXT);
    selectOtherInstanceButton.setImage(DVTImages.imageCache.getImage(DVTImages.DESIGN_HIERARCHY));
    selectOtherInstanceButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
    selectOtherInstanceButton.setEnabled(false); // disable between computation
    // Both normal and default selection open the dialog for the element found at the cursor by the
    // instance job.
    selectOtherInstanceButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        // A real click leaves event data unset, so the index is -1; only an event carrying an
        // Integer in its data passes a specific index to the dialog.
        int instanceIndex = (e.data instanceof Integer) ? (Integer) e.data : -1;
        
        IWorkbench workbench = PlatformUI.getWorkbench();
        Display d = workbench.getDisplay();
        Runnable runnable = () ->
          new SelectOtherDHInstanceDialog(fActiveEditor, designElementAtCursor).open(instanceIndex);
        
        // With an index in test mode the dialog is opened synchronously, so the caller returns
        // only after it ran; otherwise asyncExec lets the selection handler return before the
        // dialog opens.
        if (instanceIndex != -1 && TestHelper.isTestMode()) {
          d.syncExec(runnable);
        } else {
          d.asyncExec(runnable);
        }
      }
      
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });
  }
  
  @Override
  public void createListeners() {
    // Base listeners are created first; the three calls below then fill the click, context-menu
    // and drop-down-open listener fields with this viewer's handlers.
    super.createListeners();
    createElementClickListener();
    createContextMenuListener();
    createOpenFromDropDownListener();
  }
  
  private void createOpenFromDropDownListener() {
    // Handles opening an entry from a segment's drop-down list; every failed check returns
    // quietly, and any exception is logged rather than thrown to SWT.
    fOpenFromDropDownListener = e -> {
      try {
        // Check selected element
        Object eventSource = e.getSource();
        // The editor is read from the event's source viewer, so events from other viewer types are
        // ignored.
        if (!(eventSource instanceof DHBreadcrumbViewer)) {
          return;
        }
        ISelection selection = e.getSelection();
        if (!(selection instanceof StructuredSelection)) {
          return;
        }
        DHBreadcrumbViewer breadcrumbViewer = (DHBreadcrumbViewer) eventSource;
        IDVTBreadcrumbHost editor = breadcrumbViewer.getEditor();
        if (editor == null) {
          return;
        }
        Object selectedElement = ((StructuredSelection) selection).getFirstElement();
        if (!(selectedElement instanceof ElementPath)) {
          return;
        }
        ElementPath currentPath = (ElementPath) selectedElement;
        
        // Check if project exists
        IProject project = getProject();
        if (project == null) {
          return;
        }
        
        // A DVTEditor host resolves the destination with the third argument true and navigates in
        // text, while diagram hosts use false further down.
        if (editor instanceof DVTEditor) { // Type-based design hierarchy
          IRfNamedElement destinationElement =
            DHBreadcrumbUtilsCommon.getDestinationElement(project, selectedElement, true);
          if (destinationElement == null) {
            return;
          }
          
          // Suppress DPM update on the query name
          IRfDefElement declaration = destinationElement.getDeclaration();
          if (declaration == null) {
            return;
          }
          
          IRfFileDef defFile = declaration.getDefFile();
          if (defFile == null) {
            return;
          }
          
          // The session property is set on the declaration's file before the jump, so the flag is
          // in place when that file opens; the path manager is then told the selected path
          // explicitly.
          IResource file = (IResource) defFile.getAdapter(IResource.class);
          if (file == null) {
            return;
          }
          file.setSessionProperty(IDVTConstants.INHIBIT_DPM_UPDATE_QN, new Object());
          
          DVTRfUtils.goToDeclaration(destinationElement, true);
          // The active editor is read after goToDeclaration, so the update goes to whichever
          // editor the jump brought forward, which may differ from this host.
          DesignPathManager.getInstance().updateFor((DVTEditor) DVTFileUtils.getInstance().getActiveEditor(),
            (ElementPath) selectedElement);
          return;
        }
        
        if (!(editor instanceof DDiagramEditor)) {
          return;
        }
        
        // Check selected element is not a generate block
        ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
        // Both the manager and its memory are needed for the generate-block test below.
        if (elManager == null || elManager.getMemory() == null) {
          return;
        }
        // Generate-block segments do nothing in diagram hosts, matching filterItem, which grays
        // them out there.
        if (elManager.getMemory().isGenerateBlock(currentPath)) {
          return;
        }
        
        // Resolve the destination element
        IRfNamedElement destinationElement =
          DHBreadcrumbUtilsCommon.getDestinationElement(project, selectedElement, false);
        if (destinationElement == null) {
          return;
        }
        
        // Check diagram exists
        DDiagramEditorInput input = ((DDiagramEditor) editor).getInput();
        if (input == null) {
          return;
        }
        DDiagram diagram = input.getDiagram();
        
        // Only top-path diagrams carry the NLConfig whose breadcrumb input, filters and port-width
        // setting are carried over below.
        if (!(diagram instanceof DTopPathDiagram)) {
          return;
        }
        
        // Create the new breadcrumb input
        BreadcrumbInput breadcrumbInput =
          DiagramBreadcrumbUtils.getInstance().toBreadcrumbInput(currentPath, editor);
        // When the path cannot be turned into a breadcrumb input, no diagram is opened.
        if (breadcrumbInput != null) {
          // Replacing the input of the current configuration with the new one
          NLConfig config = new NLConfig(DDesignEditorFactory.getInstance().getDefaultNLConfiguration());
          config.setBreadcrumbInput(breadcrumbInput);
          
          // Replace the current filters and port width nodes configured by the user
          NLConfig oldConfig = ((DTopPathDiagram) diagram).getConfig();
          if (oldConfig != null) {
            config.setFilterSet(oldConfig.getFilterSet());
            config.setDiagramShowPortWidth(oldConfig.getDiagramShowPortWidth());
          }
          
          // Open the new editor
          if (diagram instanceof DBlockDiagram) {
            DDesignEditorFactory.getInstance().newBlockDiagram(destinationElement, config, currentPath).openEditor();
          }
          if (diagram instanceof DFlowDiagram) {
            DDesignEditorFactory.getInstance().newFlowDiagram(destinationElement, config, currentPath).openEditor();
          }
          if (diagram instanceof DSchematicDiagram) {
            DDesignEditorFactory.getInstance().newSchematicDiagram(destinationElement, config, currentPath).openEditor();
          }
        }
      } catch (Exception e1) {
        DVTLogger.INSTANCE.logError(e1);
      }
    };
  }
  
  private void createContextMenuListener() {
    // Right-click on a bar segment; the menu is built with inDD false, so no drop-down is closed
    // by its actions.
    fContextMenuListener = e -> {
      // Get the selected element
      ISelection selection = getSelection();
      if (!(selection instanceof IStructuredSelection)) {
        return;
      }
      Object element = ((IStructuredSelection) selection).getFirstElement();
      if (!(element instanceof ElementPath)) {
        return;
      }
      
      // A fresh menu is created on each right-click, parented to the bar's container.
      Menu contextMenu = new Menu(getContainer());
      ElementPath breadcrumbElement = (ElementPath) element;
      addContextMenuActions(contextMenu, breadcrumbElement, false);
      
      // Popup the context menu
      contextMenu.setLocation(e.x, e.y);
      contextMenu.setVisible(true);
    };
  }
  
  private void createElementClickListener() {
    // Double-click on a bar segment; unlike the drop-down path, a diagram gets a breadcrumb input
    // made from the bar's own segments cut at the clicked one.
    fElementClickListener = e -> {
      try {
        Object eventSource = e.getSource();
        
        if (!(eventSource instanceof DHBreadcrumbViewer)) {
          return;
        }
        
        // No elaboration manager for the project means nothing can be resolved, so the click is
        // ignored.
        ELManager elManager = RfMixedLangManager.getInstance().getELManager(getProject());
        if (elManager == null)
          return;
        
        DHBreadcrumbViewer breadcrumbViewer = (DHBreadcrumbViewer) eventSource;
        IDVTBreadcrumbHost editor = breadcrumbViewer.getEditor();
        
        // Get the first element from the selection
        Object selectionElement = ((IStructuredSelection) e.getSelection()).getFirstElement();
        if (!(selectionElement instanceof ElementPath)) {
          return;
        }
        
        ElementPath elementPath = (ElementPath) selectionElement;
        
        // Generate blocks are skipped only in diagram hosts; a DVTEditor still navigates to them.
        if (editor instanceof DDiagramEditor &&
          elManager.getMemory().isGenerateBlock(elementPath)) {
          return;
        }
        
        if (fBreadcrumbInput == null) {
          return;
        }
        
        // For bar segments [top, a, b, c], clicking b gives index 2 and the sublist below holds
        // the first three segments [top, a, b]; a path not in the bar gives a negative index and
        // the click is ignored.
        int indexOfSelectedElement = fBreadcrumbInput.indexOfSegment(elementPath);
        if (indexOfSelectedElement < 0) {
          return;
        }
        List<BreadcrumbSegment> inputSegments = fBreadcrumbInput.getInputSegments();
        if (inputSegments == null) {
          return;
        }
        // subList returns a view over inputSegments, not a copy, so it reflects that list as long
        // as it is used.
        List<BreadcrumbSegment> subList = inputSegments.subList(0, indexOfSelectedElement + 1);
        
        ElementPath currentPath = elementPath;
        
        IProject project = fActiveEditor.getProject();
        if (project == null) {
          return;
        }
        // Same text navigation as the drop-down handler: tag the file, jump to the declaration,
        // then set the path on the active editor.
        if (editor instanceof DVTEditor) { // Type-based design hierarchy
          IRfNamedElement destinationElement =
            DHBreadcrumbUtilsCommon.getDestinationElement(project, elementPath, true);
          if (destinationElement == null) {
            return;
          }
          
          IRfDefElement declaration = destinationElement.getDeclaration();
          if (declaration == null) {
            return;
          }
          
          IRfFileDef defFile = declaration.getDefFile();
          if (defFile == null) {
            return;
          }
          
          IResource file = (IResource) defFile.getAdapter(IResource.class);
          file.setSessionProperty(IDVTConstants.INHIBIT_DPM_UPDATE_QN, new Object());
          DVTRfUtils.goToDeclaration(destinationElement, true);
          DesignPathManager.getInstance().updateFor((DVTEditor) DVTFileUtils.getInstance().getActiveEditor(),
            elementPath);
          return;
        }
        
        if (!(editor instanceof DDiagramEditor)) {
          return;
        }
        
        DDiagramEditorInput input = ((DDiagramEditor) editor).getInput();
        if (input == null) {
          return;
        }
        
        
        IRfNamedElement destinationElement =
          DHBreadcrumbUtilsCommon.getDestinationElement(project, elementPath, false);
        // A destination without a declaration opens no diagram.
        if (destinationElement == null || destinationElement.getDeclaration() == null) {
          return;
        }
        
        DDiagram diagram = input.getDiagram();
        // Hosts whose diagram is not a top-path diagram fall through with no action.
        if (diagram instanceof DTopPathDiagram) {
          
          // Replacing the input of the current configuration with the new one
          NLConfig config = new NLConfig(DDesignEditorFactory.getInstance().getDefaultNLConfiguration());
          // The new input holds the segments up to and including the clicked one, using the
          // diagram breadcrumb serializer.
          config.setBreadcrumbInput(new BreadcrumbInput(editor.getProject(), subList,
            DiagramBreadcrumbUtils.getInstance().getBreadcrumbSerializer()));
          
          // Replace the current filters and port width nodes configured by the user
          NLConfig oldConfig = ((DTopPathDiagram) diagram).getConfig();
          if (oldConfig != null) {
            config.setFilterSet(oldConfig.getFilterSet());
            config.setDiagramShowPortWidth(oldConfig.getDiagramShowPortWidth());
          }
          
          // Converted to elaboration form before being passed to the diagram factory.
          currentPath = currentPath.toElaborationForm();
          
          // Open the new editor
          if (diagram instanceof DBlockDiagram) {
            DDesignEditorFactory.getInstance().newBlockDiagram(destinationElement, config, currentPath).openEditor();
          }
          if (diagram instanceof DFlowDiagram) {
            DDesignEditorFactory.getInstance().newFlowDiagram(destinationElement, config, currentPath).openEditor();
          }
          if (diagram instanceof DSchematicDiagram) {
            DDesignEditorFactory.getInstance().newSchematicDiagram(destinationElement, config, currentPath).openEditor();
          }
          return;
        }
      } catch (Exception e1) {
        DVTLogger.INSTANCE.logError(e1);
      } finally {
        // The click objection is cleared on every exit, including early returns and logged
        // exceptions.
        ObjectionManager.getInstance().clear(Objection.DESIGN_BC_CLICK_ELEMENT);
      }
    };
  }
  
  /**
   * Builds the menu in a fixed order: Open Instance, Show Diagram, Reveal in Design Hierarchy, a
   * separator, then Copy Hierarchy Path; the first two add themselves only when their checks pass,
   * and inDD tells the actions whether to close a drop-down.
   */
  private void addContextMenuActions(Menu contextMenu, ElementPath breadcrumbElement,
    boolean inDD) { // Add the "Open Instance" context menu entry
    addOpenInstanceMenuItem(breadcrumbElement, contextMenu, inDD);
    
    addShowDiagramMenuItem(breadcrumbElement, contextMenu, inDD);
    
    addShowInDesignHierarchyMenuItem(breadcrumbElement, contextMenu);
    
    // Add separator if the menu already has items
    if (contextMenu.getItemCount() != 0) {
      new MenuItem(contextMenu, SWT.SEPARATOR);
    }
    
    addCopyHierarcyPathMenuItem(breadcrumbElement, contextMenu, inDD);
  }
  
  /**
   * The copy action takes the full path from the bar's input up to the chosen element, in
   * elaboration form, joined with the separator set in the plugin preferences.
   */
  private void addCopyHierarcyPathMenuItem(ElementPath bcElement, Menu contextMenu,
    boolean inDD) {
    // Create context menu item
    MenuItem mi = new MenuItem(contextMenu, SWT.NONE);
    mi.setText(COPY_HIERARCHY_PATH);
    
    // Add selection listener
    copyHierarchyPathListener = new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        // Get the ElementPath for the selected element
        ElementPath elToSearch = bcElement;
        String lineDelimiter =
          DVTDocumentCommon.getLineDelimiterByProject(getEditor().getProject());
        
        // create new element path up to the bcElement
        ElementPath path = fBreadcrumbInput.getElementPathUpTo(bcElement);
        path = path.toElaborationForm();
        // Get the path segment separator from the preferences
        String pathDelim = DVTPlugin.getDefault()
          .getPreferenceStore().getString("copyHierarchyPathSegmentSeparator");
        String fullPath = new StringBuilder(path.toString(pathDelim)).append(lineDelimiter)
          .toString();
        
        // Copy the path to clipboard
        Utils.copyToClipboard(fullPath.trim(), DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);
        
        // From a drop-down, the element is a child of a bar segment, so that segment's drop-down
        // is closed: the path is rooted if needed, its last segment dropped, and the resulting
        // parent path looked up in the bar.
        if (inDD) {
          // If not rooted, then prepend the root to the path
          if (!elToSearch.startsWith(ElementPath.$ROOT_NAME_PATH)) {
            List<String> segments = new LinkedList<>();
            Collections.addAll(segments, elToSearch.getSegments());
            segments.add(0, ElementPath.$ROOT_NAME_PATH.firstSegment());
            elToSearch = ElementPath.create(segments);
          }
          
          // Create an element path from bcElement - 1
          ElementPath elementPath = elToSearch.removeLastSegment();
          // Search for the index of the segment in Breadcrumb
          int itemToCloseIndex = fBreadcrumbInput.indexOfSegment(elementPath);
          // Compute the index of CompositeControl
          if (!DHBreadcrumbUtilsCommon.hasMultipleTops(getProject())) {
            // With a single top, the item index is one below the segment index; for example a
            // parent at segment index 3 closes item 2.
            itemToCloseIndex--;
          }
          // Close the drop-down menu
          getItem(itemToCloseIndex).closeDropDownMenu();
        }
      }
      
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    };
    
    // Add copy hierarchy path listener
    mi.addSelectionListener(copyHierarchyPathListener);
  }
  
  /**
   * Adds Open Instance only when the element is not the bar's root and the elaboration memory
   * holds an instance with a description for it.
   */
  private void addOpenInstanceMenuItem(ElementPath element, Menu contextMenu, boolean inDD) {
    ELManager elManager = RfMixedLangManager.getInstance().getELManager(getProject());
    if (elManager == null) {
      return;
    }
  
    // If the element is the root element, we don't have an instance for it
    if (fBreadcrumbInput.isRoot(element, inDD)) {
      return;
    }
    
    // Try to find if there is an instance, if not, don't draw the item
    ELInstance instanceFor = elManager.getMemory().instanceFor(element.toElaborationForm());
    if (instanceFor == null) {
      return;
    }
    
    // Get the target element for the selection listening
    IRfNamedElement targetElement = instanceFor.getDescription();
    if (targetElement == null) {
      return;
    }
    
    // Create context menu item
    MenuItem mi = new MenuItem(contextMenu, SWT.NONE);
    mi.setText(OPEN_INSTANCE);
    
    // Add selection listener
    mi.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        try {
          // Drop-down closing and file tagging happen before the jump, so they act on the state
          // that existed when the item was chosen.
          setBreadcrumbDataBeforeOpenInstance();
          
          DVTRfUtils.goToDeclaration(targetElement, true);
          
          // In non-DVT hosts the jump to the declaration is the whole action.
          if (!(fActiveEditor instanceof DVTEditor)) { // only for DVT editors
            return;
          }
          // The path manager receives the path with its last segment removed, not the chosen
          // element's own path.
          ElementPath newElementPath = element.removeLastSegment();
          DesignPathManager.getInstance().updateFor((DVTEditor) DVTFileUtils.getInstance().getActiveEditor(),
            newElementPath);
        } catch (Exception t) {
          DVTLogger.INSTANCE.logError(t);
        }
      }
      
      // Returns early, with nothing tagged or closed, when the target has no declaration or its
      // definition file does not adapt to an IFile.
      private void setBreadcrumbDataBeforeOpenInstance() {
        try {
          // Get the Definition file for the target element
          IRfDefElement targetDefElement = targetElement.getDeclaration();
          if (targetDefElement == null) {
            return;
          }

          Object targetFile = targetDefElement.getDefFile().getAdapter(IResource.class);
          if (!(targetFile instanceof IFile)) {
            return;
          }

          // Find the index of the clickedElement
          int indexOfClickedElement = fBreadcrumbInput.indexOfSegment(element);
          if (indexOfClickedElement == -1) {
            ElementPath elToSearch = element.removeLastSegment();
            if (!elToSearch.startsWith(ElementPath.$ROOT_NAME_PATH)) {
              // Create a new Element path using the segments from elToSearch and up to root
              List<String> segments = new LinkedList<>();
              Collections.addAll(segments, elToSearch.getSegments());
              segments.add(0, ElementPath.$ROOT_NAME_PATH.firstSegment());
              elToSearch = ElementPath.create(segments);
            }
            indexOfClickedElement = 1 + fBreadcrumbInput.indexOfSegment(elToSearch);
          }

          IFile file = (IFile) targetFile;

          if (inDD) {
            // Get the index of the composite breadcrumb element to which we want to hide the
            // drop-down menu
            int itemToCloseIndex = indexOfClickedElement - 1;
            // Compute the index of CompositeControl
            if (!DHBreadcrumbUtilsCommon.hasMultipleTops(getProject())) {
              itemToCloseIndex--;
            }
            // Close the drop-down menu of the breadcrumb element
            getItem(itemToCloseIndex).closeDropDownMenu();
          }

          // The file is tagged only when the path manager handles the active editor.
          if (DesignPathManager.getInstance().isEligible(fActiveEditor)) {
            file.setSessionProperty(IDVTConstants.INHIBIT_DPM_UPDATE_QN, new Object());
          }
        } catch (CoreException e) {
          DVTLogger.INSTANCE.logError(e);
        }
      }
      
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });
  }
  
  /**
   * Reveal is added with no checks; the tree path is computed from the elaborated path up to the
   * element when the item is selected.
   */
  private void addShowInDesignHierarchyMenuItem(ElementPath bcElement, Menu contextMenu) {
    // Create context menu item
    MenuItem mi = new MenuItem(contextMenu, SWT.NONE);
    mi.setText(REVEAL_IN_DESIGN_HIERARCHY);
    
    // Add selection listener
    mi.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        // Get the path for the selected element
        ElementPath path = fBreadcrumbInput.getElementPathUpTo(bcElement).toElaborationForm();
        
        // Reveal the element in the design hierarchy
        TreePath top =
          TreePathUtils.computeTreePathFromBreadrumbElementPath(path, fActiveEditor.getProject());
        DVTQuickViewersUtil.revealInDesignHierarchyView(top);
      }
      
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });
  }
  
  /**
   * Show Diagram is never offered in drop-down menus, and only for elaborated instances that are
   * not generate blocks.
   */
  private void addShowDiagramMenuItem(ElementPath element, Menu contextMenu, boolean fromDD) {
    ELManager elManager = RfMixedLangManager.getInstance().getELManager(getProject());
    if (elManager == null) {
      return;
    }
  
    if (fromDD) {
      return;
    }
    
    // Try to find if there is an instance, if not, don't draw the item
    ElementPath elaborationForm = element.toElaborationForm();
    IELMemory memory = elManager.getMemory();
    ELInstance instanceFor = memory.instanceFor(elaborationForm);
    if (instanceFor == null) {
      return;
    }
    
    if (memory.isGenerateBlock(elaborationForm)) {
      return;
    }
    
    IRfInstanceElement namedElem = instanceFor.getDescription();
    // For a DummyInstance the diagram is shown for its design field rather than the instance
    // itself.
    IRfNamedElement designElem = namedElem instanceof DummyInstance ? ((DummyInstance) namedElem).design : namedElem;
    if (designElem == null) {
      return;
    }
    IRfNamedElement targetElement = designElem;
    
    // Create context menu item
    MenuItem mi = new MenuItem(contextMenu, SWT.NONE);
    mi.setText(SHOW_DIAGRAM);
    
    // Add selection listener
    mi.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        IDVTElementWrapper wrapper = new DVTTreeElementWrapper(targetElement);
        // When no command delegate matches the wrapped element, selecting the item does nothing.
        IMenuCommandDelegate delegate = MenuCommandDelegatesManager.getCommandDelegate(wrapper);
        if (delegate == null) {
          return;
        }
        delegate.showDiagram(wrapper, ID);
      }
      
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });
  }
  
  @Override
  public void configureDropDownViewer(ColumnViewer viewer, Object input) {
    if (!(viewer instanceof TreeViewer)) {
      return;
    }
    TreeViewer treeViewer = (TreeViewer) viewer;
    
    // add a context menu detect listener to display menus when right-click
    Tree tree = treeViewer.getTree();
    tree.addMenuDetectListener(e -> {
      ISelection selection = viewer.getSelection();
      if (!(selection instanceof IStructuredSelection)) {
        return;
      }
      Object selectedElem = ((IStructuredSelection) selection).getFirstElement();
      if (!(selectedElem instanceof ElementPath)) {
        return;
      }
      
      // Create a new context menu
      Menu contextMenu = new Menu(fBreadcrumbHostComposite);
      // inDD is true here, so the chosen action also closes the drop-down it came from.
      addContextMenuActions(contextMenu, (ElementPath) selectedElem, true);
      
      // Show the context menu
      contextMenu.setLocation(e.x, e.y);
      contextMenu.setVisible(true);
    });
    
    // set the providers
    viewer.setContentProvider(fDropDownContentProvider);
    viewer.setLabelProvider(fDropDownLabelProvider);
  }
  
  @Override
  public void computeDropdownElements(Object inputElement) {
    // Stores the drop-down children of an ElementPath in fDropdownElements; a wrong provider type,
    // input type or a null result leaves the previous list in place.
    if (!(fDropDownContentProvider instanceof DHBCDropDownContentProvider)) {
      return;
    }
    if (!(inputElement instanceof ElementPath)) {
      return;
    }
    
    Object[] ddElements = ((DHBCDropDownContentProvider) fDropDownContentProvider).getElements(inputElement);
    if (ddElements == null) {
      return;
    }
    fDropdownElements = Arrays.asList(ddElements);
  }
  
  @Override
  protected int getWidthOfExtraWidgets() {
    // The select-instance button is the only extra widget whose width is reported beside the
    // items.
    return selectOtherInstanceButton.getBounds().width;
  }
  
  @Override
  public void createBreadcrumbDropDownProviders() {
    // The drop-down content provider gets this viewer, while its label provider gets only the
    // editor.
    fDropDownContentProvider = new DHBCDropDownContentProvider(this);
    fDropDownLabelProvider = new DHBCDropDownLabelProvider(getEditor());
  }
  
  @Override
  public void createBreadcrumbInputProviders() {
    fInputContentProvider = new DHBCInputContentProvider(this);
    fInputLabelProvider = new DHBCInputLabelProvider(this);
    fInputTooltipProvider = new DHBCToolTipProvider(this);
  }
  
  @Override
  public void setBackgroundImageForErrorComposites(Image image) {
    // Both message panels get the same background image.
    noElabElemInFileComposite.setBackgroundImage(image);
    noElabElemAtCursorComposite.setBackgroundImage(image);
  }
  
  @Override
  public void scheduleComputeOtherInstancesJob() {
    // The instance check runs as a system job off the UI thread, and only the button update is
    // posted back to the display.
    final Job computeInstances =
      new Job("Design Breadcrumb: Computing Other Instances for " + getActiveEditorName()
        + "...") {
        
        protected IStatus run(IProgressMonitor monitor) {
          // compute if SOI is enabled
          final boolean isEnabled = isSOIEnabled();
          
          // sync with the UI thread to change the status of the button
          PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            // The button may already be disposed when the posted code runs; the objection is still
            // cleared on that path.
            if (selectOtherInstanceButton == null || selectOtherInstanceButton.isDisposed()) {
              ObjectionManager.getInstance().clear(Objection.DESIGN_BC_SOI);
              return;
            }
            selectOtherInstanceButton.setEnabled(isEnabled);
            selectOtherInstanceButton.setToolTipText(SOI_TOOLTIP_TEXT);
            // Relaying out the host and the stack's parent lets the bar react to the button's new
            // state.
            fBreadcrumbHostComposite.layout();
            fStackComposite.getParent().layout();
            ObjectionManager.getInstance().clear(Objection.DESIGN_BC_SOI);
          });
          
          return Status.OK_STATUS;
        }        
        
        // Outside the path manager, or with a negative saved cursor, the leaf design element
        // resolved to its architecture is checked with a count of 2; otherwise the element at the
        // cursor is checked, with the VHDL-entity flag from its kind and a count of 2 for an
        // elaborated path or 1 when the path is missing or the frozen marker.
        private boolean isSOIEnabled() {
          if (fBreadcrumbInput == null) {
            return false;
          }
          IRfDesignElement leafDesignElement =
            fBreadcrumbInput.getLeafDesignElement();
          IRfBreadcrumbElement leafSegment = fBreadcrumbInput.getLeafSegment();
          if (!(leafSegment instanceof ElementPath)) {
            return false;
          }
          
          ELManager manager = RfMixedLangManager.getInstance().getELManager(getProject());
          if (manager == null) {
            return false;
          }
          IELMemory memory = manager.getMemory();
          
          AbstractBreadcrumbUtils breadcrumbUtils = fActiveEditor.getBreadcrumbUtils(DHBreadcrumbViewer.class);
          if (!(breadcrumbUtils instanceof DHBreadcrumbUtils)) {
            return false;
          }
          
          // Reaching the DVTEditor cast below requires the path manager to accept the editor and a
          // saved cursor of 0 or more.
          if (!DesignPathManager.getInstance().isEligible(fActiveEditor) || editorCursor < 0) {
            // DPM not eligible/not used. Showing SOI for the leaf
            return memory.hasInstancesFor(((DHBreadcrumbUtils) breadcrumbUtils).resolveToArchitecture(leafDesignElement),
              false, 2);
          }
          
          DVTEditor editor = (DVTEditor) fActiveEditor;
          ElementPath pathAtCursor =
            DesignPathManager.getInstance().getPathFor(editor, editorCursor, false, true);
          IRfNamedElement elementAtCursor =
            DesignPathManager.getInstance().getElementFor(editor, editorCursor, true);
          if (!(elementAtCursor instanceof IRfDesignElement)) {
            return false;
          }
          // Written on the job thread and later read on the UI thread when the button opens its
          // dialog.
          designElementAtCursor = (IRfDesignElement) elementAtCursor;
          
          // get the design element based on cursor
          boolean isElaboratedPath =
            pathAtCursor != null && pathAtCursor != DesignPathManagerCommon.FROZEN_MANAGER_EL_PATH;
          
          return memory.hasInstancesFor(designElementAtCursor,
            IRfNamedElement.ElementKind.VHDL_ENTITY.equals(designElementAtCursor.getKind()),
            isElaboratedPath ? 2 : 1);
          
        }
      };
    computeInstances.setSystem(true);
    computeInstances.schedule();
  }
  
  @Override
  protected AbstractBreadcrumbItem createItem() {
    return new DHBreadcrumbItem(this, getContainer());
  }
  
  @Override
  protected void filterItem(AbstractBreadcrumbItem item, Object element) {
    // Root text is hidden in any host; gray state is applied only in diagram hosts, and both
    // branches set it, so an item never keeps a previous gray flag.
    ELManager elManager = RfMixedLangManager.getInstance().getELManager(getProject());
    if (elManager == null)
      return;
    
    if (!(element instanceof ElementPath)) {
      return;
    }
    if (ElementPath.$ROOT_NAME_PATH.equals(element)) {
      item.setShowText(false);
    }
    
    if (!(fActiveEditor instanceof DDiagramEditor)) {
      return;
    }
    
    // Gray out generate blocks
    if (elManager.getMemory().isGenerateBlock((ElementPath) element)) {
      item.setGrayedOut(true);
    } else {
      item.setGrayedOut(false);
    }
  }
  
  @Override
  public void setSelectOtherInstancesButtonEnable(boolean isReadOnly) {
    // The argument goes straight to setEnabled, so true enables the button; a missing or disposed
    // button is ignored.
    if ((selectOtherInstanceButton == null) || selectOtherInstanceButton.isDisposed()) {
      return;
    }
    selectOtherInstanceButton.setEnabled(isReadOnly);
  }
  
  @Override
  public void designPathNotification(DPMNotification notification) {
    try {
      if (notification == null) {
        return;
      }
      
      // On any notification save the editor cursor position
      editorCursor = getEditorCursor();
      if (editorCursor == -1) {
        return;
      }
      
      boolean enabled = BreadcrumbStateHandler.isBreadcrumbEnabled()
        && BreadcrumbMode.DESIGN.isEnabled();
      if (!enabled) {
        // Hiding is posted to the UI thread, but the input is still computed below with enabled
        // false.
        Display.getDefault().asyncExec(() -> hideBreadcrumb());
      }
      
      if (notification.getKind() != null) {
        boolean forceUpdate = isReadOnly() ||
          notification.getKind() == DPMNotification.DPMNotificationKind.FORCE_UPDATE;
        updateNonGUIPart(DHBreadcrumbViewer.class, new DHBreadcrumbConfiguration(forceUpdate, editorCursor), enabled);
        // Cursor position was saved above, update the last visited region
        lastVisitedRegion.updateLastVisitedRegion(editorCursor);
        return;
      }
      if (lastVisitedRegion.isInsideLastRegion(editorCursor)) {
        ObjectionManager.getInstance().clear(Objection.DESIGN_BC);
        return;
      }
      
      updateNonGUIPart(DHBreadcrumbViewer.class, new DHBreadcrumbConfiguration(false, editorCursor), enabled);
      
      // Cursor position was saved above, update the last visited region
      lastVisitedRegion.updateLastVisitedRegion(editorCursor);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }
  
  @Override
  public DVTEditor getDVTEditor() {
    // Returns null for diagram and other non-DVT hosts.
    return fActiveEditor instanceof DVTEditor ? (DVTEditor) fActiveEditor : null;
  }
  
  private int getEditorCursor() {
    // A list serves as a mutable holder because the lambda can capture only effectively final
    // locals; syncExec finishes before get(0) reads the value.
    final ArrayList<Integer> cursorWrapper = new ArrayList<>();
    Display.getDefault().syncExec(() -> {
      if (fActiveEditor == null) {
        cursorWrapper.add(-1);
        return;
      }
      cursorWrapper.add(fActiveEditor.getCursor());
    });
    return cursorWrapper.get(0);
  }
  
  @Override
  public void updateNonGUIPart(Class<?> breadcrumbType,
    AbstractBreadcrumbConfiguration configuration, boolean enabled) {
    // Editors the path manager does not handle use the base update.
    if (!DesignPathManager.getInstance().isEligible(fActiveEditor)) {
      super.updateNonGUIPart(breadcrumbType, configuration, enabled);
      return;
    }
    
    try {
      AbstractBreadcrumbUtils bcUtils = fActiveEditor.getBreadcrumbUtils(breadcrumbType);
      if (bcUtils == null) {
        return;
      }
      
      // The input is computed on the calling thread; setModelReady(true) then clears the shared
      // read-only flag.
      fBreadcrumbInput = bcUtils.computeBreadcrumbInput(fActiveEditor, configuration, enabled);
      setModelReady(true);
      
      // Captured in a local so the UI update applies exactly this input even if the field is
      // reassigned before it runs.
      final BreadcrumbInput bcInput = fBreadcrumbInput;
      // syncExec blocks until the UI update ends; errors there are logged and the objection is
      // still cleared.
      Display.getDefault().syncExec(() -> {
        try { // Do not allow failure on the update
          updateGuiPart(enabled, bcInput);
          changeReadOnlyState();
        } catch (Throwable t) {
          DVTLogger.INSTANCE.logError(t);
        } finally {
          ObjectionManager.getInstance().clear(Objection.DESIGN_BC);
        }
      });
    } catch (Throwable t) {
      DVTLogger.INSTANCE.logError(t);
    }
  }
  
  @Override
  protected boolean setNoElabComposite(BreadcrumbInput bcInput) {
    // The two message inputs are compared by identity; true tells the caller that a message panel
    // has been placed on top instead of the items.
    if (BreadcrumbInput.NO_ELAB_ELEM_IN_FILE == bcInput) {
      fStackLayout.topControl = noElabElemInFileComposite;
      return true;
    }
    
    if (BreadcrumbInput.NO_ELAB_ELEM_AT_CURSOR == bcInput) {
      fStackLayout.topControl = noElabElemAtCursorComposite;
      return true;
    }
    
    return false;
  }
  
  @Override
  protected AbstractBreadcrumbUtils getUtils() {
    if (fActiveEditor == null) {
      return null;
    }
    // The utils are looked up by this viewer's class, so the host decides which implementation is
    // returned.
    return fActiveEditor.getBreadcrumbUtils(DHBreadcrumbViewer.class);
  }
  
  
  // ######################### Getters for jUnit Tests #########################
  public boolean testIsEnabledSelectOtherInstanceButton() {
    // isDisposed is checked first because SWT throws on other calls to a disposed widget.
    if (!selectOtherInstanceButton.isDisposed()
      && selectOtherInstanceButton.isEnabled() && selectOtherInstanceButton.isVisible()) {
      return true;
    }
    return false;
  }
  
  public BreadcrumbInput testGetBreadcrumbInput() {
    return fBreadcrumbInput;
  }
  
  public IDoubleClickListener testGetElementClickListener() {
    return fElementClickListener;
  }
  
  public IOpenListener testGetClickFromDropDownListener() {
    return fOpenFromDropDownListener;
  }
  
  @Override
  public Button testGetSelectOtherInstanceButton() {
    return selectOtherInstanceButton;
  }
  
  @Override
  public MenuDetectListener testGetMenuDetectListener() {
    return fContextMenuListener;
  }

  /**
   * Returns the listener of the most recently built copy item, or null before any context menu was
   * shown.
   */
  public SelectionListener testGetCopyHierarchyPathListener() {
    return copyHierarchyPathListener;
  }
}
