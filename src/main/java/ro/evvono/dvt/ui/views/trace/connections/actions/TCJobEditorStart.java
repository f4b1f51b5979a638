/*
 * Starts a trace operation for the element under the cursor of a text editor. execute takes the
 * active DVTEditor and derives the project from the IFile behind the editor input. It resolves the
 * cursor element to a signal with getSignalElement and computes its design path through
 * DesignPathManager. It then passes element, path and project to
 * TCViewUtils.startTCEditorJobWithChecks. getSignalElement waits for the reparse build jobs, then
 * rewrites interface, modport and composite-member references into a combined signal;
 * buildHierarchicalSignal assembles chains of composite members into a HierarchicalElement.
 */
package ro.evvono.dvt.ui.views.trace.connections.actions;

import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.trace.connections.utils.TCInterfaceInterest;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtils;
import ro.evvono.dvt.utils.DVTBuildUtils;

public class TCJobEditorStart {

   public Object execute(ExecutionEvent event, TCOperation traceOperation) {
      IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
      if (activeEditor == null) {
         return null;
      }

      IEditorPart tmpEditor = activeEditor;
      if (!(tmpEditor instanceof DVTEditor)) {
         return null;
      }

      DVTEditor textEditor = (DVTEditor) tmpEditor;
      IRfNamedElementAndScope sWrapper = textEditor.getCursorElement();

      // The project is null when the editor input does not adapt to an IFile; getSignalElement
      // then returns null without waiting on builds.
      IProject project = getProject(textEditor);

      // getSignalElement, including its build waits, runs before sWrapper is checked for null
      // below.
      IRfNamedElement tObj = getSignalElement(project, sWrapper);

      if (sWrapper == null) {
         return null;
      }

      IRfScopeElement scope = sWrapper.getScope();
      // In test mode the path manager runs frozen; a result equal to FROZEN_MANAGER_EL_PATH is
      // then never trimmed below.
      boolean frozenMode = TestHelper.isTestMode();
      ElementPath fullElementPath = DesignPathManager.getInstance().getPathFor(textEditor, textEditor.getCursor(), tObj, scope, true, frozenMode, false);

      // The trim applies only when both the element and its scope are instances and the path is a
      // real, non-empty one; for example, a path top.sub.inst becomes top.sub.
      if (tObj instanceof IRfInstanceElement && scope instanceof IRfInstanceElement && fullElementPath != null && fullElementPath != DesignPathManager.FROZEN_MANAGER_EL_PATH && !fullElementPath.isEmpty()) {
         // if the variable is an instance we take the path up to the parent
         fullElementPath = fullElementPath.removeLastSegment();
      }

      // The third argument is true exactly when a path was computed; tObj is passed as is,
      // including null.
      TCViewUtils.startTCEditorJobWithChecks(tObj, fullElementPath, fullElementPath != null, false, project, traceOperation);

      return null;
   }

   protected IProject getProject(IEditorPart textEditor) {
      IFile file = getFile(textEditor);
      if (file == null) {
         return null;
      }
      return file.getProject();
   }

   /**
    * Each missing link (editor, editor input, IFile adapter) yields null, which getProject passes
    * on.
    */
   protected IFile getFile(IEditorPart textEditor) {
      if (textEditor == null) {
         return null;
      }
      IEditorInput editorInput = textEditor.getEditorInput();
      if (editorInput == null) {
         return null;
      }
      IFile file = editorInput.getAdapter(IFile.class);
      return file;
   }

   /**
    * Routine that resolves interface interest, etc... and gives back the proper IRfNamedElement
    */
   private IRfNamedElement getSignalElement(IProject project, IRfNamedElementAndScope namedElementAndScope) {
      // A null project returns null before any build wait.
      if (project == null) {
         return null;
      }

      // Blocks the calling thread until all jobs of both reparse families are done, before the
      // cursor element is resolved.
      DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VLOG_FAMILY_REPARSE);
      DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VHDL_FAMILY_REPARSE);

      if (namedElementAndScope == null) {
         return null;
      }

      IRfNamedElement element = namedElementAndScope.getIRfNamedElement();
      if (element == null) {
         return null;
      }

      TCInterfaceInterest interfaceInterest = TCUtils.resolveInterfaceInterest(element);
      switch (interfaceInterest) {
         case PORT_OF_INTERFACE:
         case PORT_OF_MODPORT_OR_CLOCKING_BLOCK:
            // Both port cases fall through (there is no break) into the FIELD_OF_INTERFACE
            // handling below. Only the modport-or-clocking-block case may first swap the port.
            if (interfaceInterest == TCInterfaceInterest.PORT_OF_MODPORT_OR_CLOCKING_BLOCK) {
               if (element instanceof IRfPortElement) {
                  // A port with no enclosing modport keeps the original element; otherwise the
                  // design-unit port replaces it.
                  IRfModportElement modPort = element.getEnclosingScope(IRfModportElement.class);
                  if (modPort != null) {
                     element = ((IRfPortElement) element).getDesignUnitPort();
                  }
               }
            }
         case FIELD_OF_INTERFACE:
            Deque<? extends IRfNamedElementAndScope> stack = namedElementAndScope.getElementAndScopeStack();
            if (stack == null || stack.isEmpty()) {
               break;
            }

            IRfNamedElement particular = null;
            IRfNamedElement possParent;
            // Walks the scope stack in iterator order, so the last entry that is an interface or
            // modport instance, port or virtual form wins; a null entry aborts with null.
            Iterator<? extends IRfNamedElementAndScope> sIt = stack.iterator();
            while (sIt.hasNext()) {
               IRfNamedElementAndScope possParentWrapper = sIt.next();
               if (possParentWrapper == null) {
                  return null;
               }

               possParent = possParentWrapper.getIRfNamedElement();
               TCInterfaceInterest possParentInterest = TCUtils.resolveInterfaceInterest(possParent);
               if (possParentInterest == TCInterfaceInterest.INTERFACE_AS_INSTANCE
                     || possParentInterest == TCInterfaceInterest.INTERFACE_AS_PORT
                     || possParentInterest == TCInterfaceInterest.MODPORT_AS_PORT
                     || possParentInterest == TCInterfaceInterest.VIRTUAL_INTERFACE
                     || possParentInterest == TCInterfaceInterest.VIRTUAL_MODPORT) {
                  particular = possParent;
               } else {
                  continue;
               }
            }

            // With such a parent the result comes from makeInterfaceSignal. Without one, the break
            // leads to the composite-member handling below.
            if (particular != null) {
               return TCUtils.makeInterfaceSignal(particular, element);
            }
            break;
         // MODPORT_OF_INTERFACE yields no signal; interest values not listed skip the switch
         // entirely.
         case MODPORT_OF_INTERFACE:
            return null;
      }

      // A chain of composite members, when one is built, replaces the element; the result is
      // returned only if isValidSignalCandidate accepts it.
      IRfNamedElement signal = buildHierarchicalSignal(element, namedElementAndScope);
      if (signal != null) {
         element = signal;
      }

      return DesignUtils.isValidSignalCandidate(element, null) ? element : null;
   }

   // Builds a hierarchical signal from the enclosing composite members on the element's scope stack
   private IRfNamedElement buildHierarchicalSignal(IRfNamedElement element, IRfNamedElementAndScope namedElementAndScope) {
      if (!DesignUtils.isMemberOfComposite(element)) {
         return null;
      }

      Deque<? extends IRfNamedElementAndScope> stack = namedElementAndScope.getElementAndScopeStack();
      if (stack == null || stack.isEmpty()) {
         return null;
      }

      List<IRfNamedElement> path = new ArrayList<IRfNamedElement>();
      path.add(element);
      // Walks the stack from tail to head, prepending each parent, and stops after the first
      // parent that is not itself a composite member, or at a null entry. For example, element f
      // with tail entries s (a member) then v (not a member) gives the path [v, s, f].
      Iterator<? extends IRfNamedElementAndScope> it = stack.descendingIterator();
      while (it.hasNext()) {
         IRfNamedElementAndScope wrapper = it.next();
         if (wrapper == null) {
            break;
         }

         IRfNamedElement parent = wrapper.getIRfNamedElement();
         if (parent == null) {
            break;
         }

         path.add(0, parent);
         if (!DesignUtils.isMemberOfComposite(parent)) {
            break;
         }
      }

      // A path of size one means no parent was added, so null is returned and the caller keeps the
      // original element.
      if (path.size() >= 2) {
         return HierarchicalElement.of(path.toArray(new IRfNamedElement[0]));
      }

      return null;
   }
}
