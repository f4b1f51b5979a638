/*
 * Shared base for design-diagram breadcrumb helpers. It finds the design element bound to a
 * diagram's top path, builds a breadcrumb input from that element's first elaborated instance, and
 * shortens input segments for the preview. getDesignElementInFile takes its project from the
 * abstract getProject that subclasses supply, while getInputFromFile takes the project from the
 * editor it is given.
 */
package ro.evvono.dvt.diagrams.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;

/** BreadcrumbUtils to include types diagrams files. */
public abstract class DiagramBreadcrumbUtilsCommon extends DHBreadcrumbUtils {

  /** Get breadcrumb segments to be used in MSW preview. */
  public List<BreadcrumbSegment> getBreadcrumbSegments(BreadcrumbInput input) {

    // A null input and an empty segment list both give null, but a list holding only root segments
    // gives an empty list.
    if (input == null) {
      return null;
    }
    List<BreadcrumbSegment> segments = input.getInputSegments();
    if ((segments == null) || segments.isEmpty()) {
      return null;
    }

    List<BreadcrumbSegment> resultSegments = new ArrayList<>();
    for (BreadcrumbSegment segment : segments) {
      // Root segments are skipped, so the preview starts at the first named level.
      if (ElementPath.$ROOT_NAME_PATH.equals(segment.getElement())) {
        continue;
      }
      // Each segment's element is cast to ElementPath; only its last segment is kept and rebuilt
      // into a new path, with "." given as the separator.
      String name = ((ElementPath) segment.getElement()).lastSegment();
      ElementPath path = ElementPath.from(name, ".");
      BreadcrumbSegment newSegment = new BreadcrumbSegment(path);
      resultSegments.add(newSegment);
    }

    return resultSegments;
  }

  /**
   * Null counts as invalid, so callers can pass the result of a lookup that found nothing
   * directly; otherwise the input's own validate decides.
   */
  protected boolean validateInput(BreadcrumbInput input) {
    if (input == null) {
      return false;
    }
    return input.validate();
  }

  /** Builds the breadcrumb input from the first elaborated instance of the given design element. */
  protected BreadcrumbInput getInputFromFile(IRfDesignElement designElemInFile, DDiagramEditor activeEditor, boolean shouldShowMultipleInstanceMSW) {
    IProject project = activeEditor.getProject();
    if (project == null) {
      return null;
    }

    ELManager elMngr = RfMixedLangManager.getInstance().getELManager(project);
    if (elMngr == null) {
      return null;
    }

    // The boolean passed to the lookup is false only when the design element is a VHDL
    // architecture; an empty result means no elaborated instance, so no input is built and no
    // notification is shown.
    List<ELInstance> instances = elMngr.getMemory().getInstancesFor(designElemInFile, !IRfNamedElement.ElementKind.VHDL_ARCHITECTURE.equals(designElemInFile.getKind()), 2);
    if (instances.isEmpty()) {
      return null;
    }
    // show notification
    showNotifications(activeEditor, false, designElemInFile, instances.size() > 1, shouldShowMultipleInstanceMSW);

    // Having more than one instance only changes the notification; the breadcrumb always follows
    // the hierarchy path of the first instance returned.
    return new BreadcrumbInput(project, toBreadcrumbInput(instances.get(0).getHierarchyPath(), activeEditor), getBreadcrumbSerializer());
  }

  /** @return the design element bound to the diagram's top path, or null */
  protected IRfDesignElement getDesignElementInFile(DDiagramEditor editor) {
    // The project comes from the subclass's getProject, not from the editor passed in.
    IProject project = getProject();
    if (project == null) {
      return null;
    }

    ELManager elMngr = RfMixedLangManager.getInstance().getELManager(project);
    if (elMngr == null) {
      return null;
    }
    DDiagramEditorInput diagramEditorInput = editor.getInput();
    if (diagramEditorInput == null) {
      return null;
    }
    DDiagram diagram = diagramEditorInput.getDiagram();
    // Only top-path diagrams carry a top path; any other diagram kind, or a null or empty top
    // path, gives null.
    if (!(diagram instanceof DTopPathDiagram)) {
      return null;
    }
    DTopPathDiagram topPathDiagram = (DTopPathDiagram) diagram;
    ElementPath topPath = topPathDiagram.getTopPath();
    if ((topPath == null) || topPath.isEmpty()) {
      return null;
    }

    // The top path is looked up in the elaboration memory, and the instance's binding is accepted
    // only when it is a design element.
    ELInstance instance = elMngr.getMemory().instanceFor(topPath);
    if (instance == null) {
      return null;
    }

    IRfNamedElement binding = instance.getBinding(true);
    if (!(binding instanceof IRfDesignElement)) {
      return null;
    }
    return (IRfDesignElement) binding;
  }

  /** @return the project for the active editor */
  abstract protected IProject getProject();

}
