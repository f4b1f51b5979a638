/*
 * Runs a trace operation from a diagram editor by finding and running the matching entry of that
 * editor's own context menu. execute ignores any active editor that is not a DDiagramEditor and
 * always returns null. doTraceOperationAction asks the input's menu contributor for the menu items
 * of the current selection. It takes a cascade from them and runs the DTraceConnectionsMenuAction
 * child whose operation equals the requested one. A missing selection, input, contributor, cascade
 * or matching child ends the call without doing anything.
 */
package ro.evvono.dvt.ui.views.trace.connections.actions;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.diagrams.design.editor.actions.menu.DTraceConnectionsMenuAction;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorSelection;
import ro.evvono.dvt.diagrams.editor.DMenuCascade;
import ro.evvono.dvt.diagrams.editor.DMenuContributor;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;

public class TCJobDiagramEditorStart {

   public Object execute(ExecutionEvent event, TCOperation traceOperation) {
      IEditorPart tmpEditor = HandlerUtil.getActiveEditor(event);
      if (!(tmpEditor instanceof DDiagramEditor)) {
         return null;
      }

      DDiagramEditor textEditor = (DDiagramEditor) tmpEditor;
      doTraceOperationAction(textEditor, traceOperation);

      return null;
   }

   public void doTraceOperationAction(DDiagramEditor textEditor, TCOperation traceOperation) {
      DDiagramEditorSelection selection = (DDiagramEditorSelection) textEditor.getSelection();
      if (selection == null) {
         return;
      }

      DDiagramEditorInput input = textEditor.getInput();
      if (input == null) {
         return;
      }

      DMenuContributor menuContributor = input.getMenuContributor();
      if (menuContributor == null) {
         return;
      }

      Set<DSelectable> selectionMap = selection.getElements();
      // Menu items are built for the current selection, so the action found below acts on the
      // selected diagram elements.
      List<DMenuItem> menuItems = menuContributor.getMenuItems(textEditor, selectionMap);
      if (menuItems == null) {
         return;
      }

      // Any one DMenuCascade is taken, and only its children are searched for the trace action; if
      // there are several cascades, findAny does not fix which one is used.
      Optional<DMenuItem> cascadeItem = menuItems.stream().filter(mi -> mi instanceof DMenuCascade).findAny();
      if (!cascadeItem.isPresent()) {
         return;
      }

      DMenuCascade traceMenuCascade = (DMenuCascade) cascadeItem.get();
      List<DMenuItem> traceMenuItems = traceMenuCascade.getChildren();
      if (traceMenuItems == null || traceMenuItems.isEmpty()) {
         return;
      }

      // The operation is matched with ==, which compares TCOperation enum constants by identity.
      Optional<DMenuItem> traceAction = traceMenuItems.stream().filter(mi -> mi instanceof DTraceConnectionsMenuAction && traceOperation == ((DTraceConnectionsMenuAction) mi).getOperation()).findAny();
      if (!traceAction.isPresent()) {
         return;
      }

      ((DTraceConnectionsMenuAction) traceAction.get()).run();
   }
}
