package ro.evvono.dvt.diagrams.editor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

import ro.evvono.dvt.diagrams.DDiagram;

/**
 * This class is responsible for storing the input passed to the Diagram
 * Editor
 *
 */
public class DDiagramEditorInput extends DDiagramEditorInputCommon {
  /** The toolbar contributor, if any */
  private final DToolbarContributor toolbarContributor;
  /**
   * mkcContributor and failedDiagramAction may be null.
   */
  private final DMKCContributor mkcContributor;
  private final Runnable failedDiagramAction;

  /**
   * The constructor used by the editor
   * 
   * @param diagram
   *          The input of the Diagram Editor
   * @param menuContributor
   *          The contributor of menu actions for this diagram editor instance
   * @param selectionContributor
   *          The contributor of interactive selection 'on-diagram' for this
   *          diagram editor content.
   * @param transitionTableContributor
   *          The contributor of transition table for this diagram editor content
   * @param miscContributor
   *          The contributor of misc (non selection driven) diagram programmatic
   *          miscellaneous actions
   */
  public DDiagramEditorInput(DDiagram diagram, DToolbarContributor toolbarContributor,
      DMenuContributor menuContributor, DSelectionContributor selectionContributor,
      DTransitionTableContributor transitionTableContributor, DMKCContributor mkcContributor,
      DFocusContributor miscContributor, Runnable failedDiagramAction) {
    // Equality and hashing depend only on this diagram. Two inputs with equal diagrams but
    // different contributors are treated as the same editor input.
    this.diagram = diagram;
    this.toolbarContributor = toolbarContributor;
    this.menuContributor = menuContributor;
    this.selectionContributor = selectionContributor;
    this.transitionTableContributor = transitionTableContributor;
    this.mkcContributor = mkcContributor;
    this.miscContributor = miscContributor;
    this.failedDiagramAction = failedDiagramAction;
  }

  /**
   * getToolbarContributor: the toolbar contributor, if any (else is null)
   */
  public DToolbarContributor getToolbarContributor() {
    return toolbarContributor;
  }

  public DMKCContributor getMKCContributor() {
    return mkcContributor;
  }

  public Runnable getFailedDiagramAction() {
    return failedDiagramAction;
  }

  public boolean hasFailedDiagramAction() {
    // True only when a failure action was supplied to the constructor.
    if (failedDiagramAction != null) {
      return true;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
    // The diagram must be non-null here and in getToolTipText, since both dereference it.
    return diagram.getName();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getToolTipText() {
    return diagram.getFullName();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean exists() {
    // Returning false keeps this input out of the workbench's recently-opened list. Together with
    // a null persistable, the editor is not restored on the next session.
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ImageDescriptor getImageDescriptor() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IPersistableElement getPersistable() {
    return null;
  }

}
