/*
 * Turns selections from editors, DVT views, resource trees and diagram editors into Inspect View
 * updates through one shared background job. Callers set a Trigger and its event on the job, then
 * schedule it. run picks the handler that matches the trigger, and that handler turns the event
 * into a HistoryItem or null. A null item, cancellation, an inactive Inspect View, an item without
 * a language or an inaccessible display ends the run with a cancel status. Subclasses supply the
 * tree handler and the display and disabled checks.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISelectionListener;

import ro.evvono.dvt.diagrams.bitfield.BitFieldFactory;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorSelection;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IReflectionContributor;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public abstract class InspectViewSelectionListenerCommon implements ISelectionListener, ISelectionChangedListener {

  protected enum Trigger {
    SELECTION_IN_EDITOR, SELECTION_IN_VIEW, SELECTION_IN_DIAGRAM, SELECTION_IN_TREE
  }

  /**
   * Background job whose trigger and triggerEvent fields are the only inputs to run, so both must
   * be set before the job is scheduled.
   */
  class TriggerInspectUpdateJob extends Job {

    private Trigger trigger = null;
    private Object triggerEvent = null;

    public TriggerInspectUpdateJob() {
      super("Trigger Inspect Update Job");
    }

    public void setTriggerEvent(Object selection) {
      this.triggerEvent = selection;
    }

    public void setTrigger(Trigger trigger) {
      this.trigger = trigger;
    }

    @Override
    public IStatus run(IProgressMonitor monitor) {
      final HistoryItem[] historyItem = new HistoryItem[1];
      if (!InspectView.isActive()) {
        return returnCancel();
      }

      // Each case returns a cancel status as soon as its handler yields null, so the item is
      // non-null past the switch.
      switch (trigger) {
        case SELECTION_IN_EDITOR:
          historyItem[0] = handleSelectionInEditor(triggerEvent, monitor);
          if (historyItem[0] == null) {
            return returnCancel();
          }
          break;
        case SELECTION_IN_VIEW:
          historyItem[0] = handleSelectionInView(triggerEvent, monitor);
          if (historyItem[0] == null) {
            return returnCancel();
          }
          break;
        case SELECTION_IN_TREE:
          historyItem[0] = handleSelectionInTree(triggerEvent, monitor);
          if (historyItem[0] == null) {
            return returnCancel();
          }
          break;
        case SELECTION_IN_DIAGRAM:
          historyItem[0] = handleSelectionInDiagram(triggerEvent, monitor);
          if (historyItem[0] == null) {
            return returnCancel();
          }
          break;
        default:
          return returnCancel();
      }

      if (monitor.isCanceled()) {
        return returnCancel();
      }

      // An item without a language is not shown; otherwise it is cast to InspectViewUpdateEvent
      // and handed to InspectView.update.
      if (historyItem[0] != null && historyItem[0].getLanguage() != null) {
        InspectViewUpdateEvent event = (InspectViewUpdateEvent) historyItem[0];
        if (!isDisplayAccesible()) {
          return returnCancel();
        }
        // A cancellation that arrives after the display check skips the update but still ends the
        // run with OK status.
        if (!monitor.isCanceled()) {
          InspectView.getInstance().update(event);
        }
      }
      else {
        return returnCancel();
      }


      // Every exit path clears triggerEvent, either through returnCancel or here, so the job does
      // not keep the last selection; trigger is left as it was set.
      triggerEvent = null;
      return Status.OK_STATUS;
    }

    private IStatus returnCancel() {
      triggerEvent = null;
      return Status.CANCEL_STATUS;
    }

  }

  /**
   * One job is shared by all triggers, so each new trigger and event overwrites the previous ones
   * on this instance.
   */
  protected TriggerInspectUpdateJob fTriggerInspectView = new TriggerInspectUpdateJob();


  /**
   * Builds an update event from a diagram editor selection.
   */
  private HistoryItem handleSelectionInDiagram(Object triggerEvent, IProgressMonitor monitor) {
    // Accepts only a SelectionChangedEvent whose non-empty selection is a DDiagramEditorSelection;
    // anything else yields null and so a cancelled run.
    if (!(triggerEvent instanceof SelectionChangedEvent)) {
      return null;
    }
    SelectionChangedEvent scevent = (SelectionChangedEvent) triggerEvent;

    ISelection selection = scevent.getSelection();
    if (selection.isEmpty()) {
      return null;
    }
    if (!(selection instanceof DDiagramEditorSelection)) {
      return null;
    }
    DDiagramEditorSelection dddEditorSelection = (DDiagramEditorSelection) selection;

    if (monitor.isCanceled()) {
      return null;
    }

    return DVTInspectViewUtils.getInstance().createEventFromDiagramSelection(dddEditorSelection);

  }

  /**
   * The selection only acts as a signal here: the item is looked up at the current offset, and the
   * selection's contents are never read.
   */
  protected HistoryItem handleSelectionInEditor(Object triggerEvent, IProgressMonitor monitor) {
    if (!(triggerEvent instanceof ISelection)) {
      return null;
    }
    ISelection selection = (ISelection) triggerEvent;
    if (selection.isEmpty()) {
      return null;
    }

    if (selection instanceof StructuredSelection && ((StructuredSelection) selection).isEmpty()) {
      return null;
    }

    if (monitor.isCanceled()) {
      return null;
    }

    final HistoryItem[] historyItem = new HistoryItem[1];
    Utils.safeRunSynchInUIThread(() -> {
      historyItem[0] = ViewsUtils.getHistoryItemAtCurrentOffset(IInspectViewContributor.class, false);
    });

    return historyItem[0];
  }

  /**
   * The subclass maps a resource tree selection to an update event, or returns null to cancel the
   * run.
   */
  protected abstract HistoryItem handleSelectionInTree(Object triggerEvent, IProgressMonitor monitor);

  /**
   * Builds an update event from a selection in a DVT view.
   */
  protected HistoryItem handleSelectionInView(Object triggerEvent, IProgressMonitor monitor) {
    if (!(triggerEvent instanceof SelectionChangedEvent)) {
      return null;
    }
    SelectionChangedEvent scevent = (SelectionChangedEvent) triggerEvent;

    ISelection selection = scevent.getSelection();
    if (selection.isEmpty()) {
      return null;
    }
    if (!(selection instanceof StructuredSelection)) {
      return null;
    }
    StructuredSelection structuredSelection = (StructuredSelection) selection;

    Object obj = structuredSelection.getFirstElement();


    // Only the first selected element is inspected. A wrapper gives its reflection element, while
    // a TreePath gives its element but leaves wrapper null.
    Object rfElement = null;
    IDVTElementWrapper wrapper = null;
    if (obj instanceof IDVTElementWrapper) {
      wrapper = (IDVTElementWrapper) obj;
      rfElement = wrapper.getRfElement();
    }
    if (obj instanceof TreePath) {
      TreePath path = (TreePath) obj;
      rfElement = path.getElement();
    }

    if (monitor.isCanceled()) {
      return null;
    }


    List<IReflectionContributor> rfContributors = RfMixedLangManager.getReflectionContributors();

    // A definition element is replaced by the first non-null result from the reflection
    // contributors, in list order; if none gives one, it stays unchanged.
    if (rfElement instanceof IRfDefElement) {
      for (IReflectionContributor rfContributor : rfContributors) {
        IRfNamedElement pandaElem = rfContributor.getVrAdEnumItemFromStructLayer((IRfDefElement) rfElement);
        if (pandaElem != null) {
          rfElement = pandaElem;
          break;
        }
      }
    }


    // If there is a VMRegBlock selected, display the struct
    // of the reg block regBlockAssocType.
    IXXVMRegBlock regBlock = null;
    // The reg block is kept for the event, while its associated type takes its place as the
    // element to model.
    if (rfElement instanceof IXXVMRegBlock) {
      regBlock = (IXXVMRegBlock) rfElement;
      rfElement = regBlock.getRegBlockAssocType();
    }

    if (rfElement instanceof IRfNamedElement) {
      // Use the prepended scope type, if the wrapper provides one
      if (wrapper != null) {
        // A scope type from the wrapper replaces the element, including one taken from a reg
        // block, before the model is built.
        Object prependedScope = wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SEQ_TREE_PREPEND_SCOPE_TYPE);
        if (prependedScope instanceof IRfNamedElement) {
          rfElement = (IRfNamedElement) prependedScope;
        }
      }

      // When a bit-field model exists for the element at the empty path, it wins over the wrapper
      // fallback; regBlock may be null here.
      BitFieldModel regModel = BitFieldFactory.getModel((IRfNamedElement) rfElement, ElementPath.EMPTY_PATH);
      if (regModel != null) {
        return new InspectViewUpdateEvent(regModel, regBlock, scevent);
      }
    }

    // With no model, only a wrapper can give an event, so a TreePath or any other element yields
    // null.
    if (wrapper == null) {
      return null;
    }


    HistoryItem historyItem = new InspectViewUpdateEvent(wrapper, scevent);
    return historyItem;
  }

  /**
   * Checked by the job just before it updates the Inspect View; false cancels the run.
   */
  protected abstract boolean isDisplayAccesible();

  protected abstract boolean isInspectViewDisabled();

}
