/*
 * Answers two enablement tests: whether tracing is possible in the active editor or view, and
 * whether the first element of a structured selection can be traced. Unknown properties, a null
 * receiver and receivers of other types all give false.
 */
package ro.evvono.dvt.ui.views.trace.connections.actions;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.ui.trace.connections.model.TCNodeSignalPair;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.dvt.ui.views.trace.connections.TraceConnectionsView;

public class TCPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (receiver == null) {
			return false;
		}
		if ("canTraceInEditorAndViews".equals(property)) {
			if (receiver instanceof EditorPart) {
				IWorkbenchPartSite site = ((EditorPart) receiver).getEditorSite();
				if (site == null) {
					return false;
				}
				String activeEditorID = site.getId();
				// Only these four editor ids accept tracing; any other editor id gives false.
				if (!"ro.evvono.dvt.diagrams.editor".equals(activeEditorID)
						&& !"ro.evvono.vlogdt.ui.editor.VlogEditor".equals(activeEditorID)
						&& !"ro.evvono.vlogdt.ui.editor.VlogAmsEditor".equals(activeEditorID)
						&& !"ro.evvono.vhdldt.ui.editor.VhdlEditor".equals(activeEditorID)) {
					return false;
				}
				return true;

			} else if (receiver instanceof ViewPart) {
				// Since && binds tighter than ||, this reads as a trace connections view that can
				// trace, or a lazy design hierarchy view that can trace; other views fall through
				// to false.
				if ((receiver instanceof TraceConnectionsView) && ((TraceConnectionsView) receiver).candDoTraceOperationAction()
						|| (receiver instanceof LazyDesignHierarchyView)
								&& ((LazyDesignHierarchyView) receiver).canDoTraceOperationAction()) {
					return true;
				}
			}

		} else if ("canTraceSelectedElement".equals(property) && receiver instanceof StructuredSelection) {
			// Only the first element counts, so a multi-element selection is judged by it alone.
			// An empty selection yields null, which fails the wrapper check.
			Object firstElement = ((StructuredSelection) receiver).getFirstElement();
			if (!(firstElement instanceof IDVTElementWrapper)) {
				return false;
			}

			Object element = ((IDVTElementWrapper) firstElement).getRfElement();
			if (element instanceof TCNodeSignalPair) {
				// A node-signal pair is judged by its hot signal rather than by the pair itself.
				element = ((TCNodeSignalPair) element).hotSignal;
			}
			if (element instanceof IRfPortElement || element instanceof HierarchicalElement) {
				return true;
			}
			if (element instanceof IRfFieldElement) {
				// Fields are traceable unless they are instance elements or their actual value is
				// a constant.
				if ((element instanceof IRfInstanceElement) || ELUtils.isActualValueConstant((IRfFieldElement) element)) {
					return false;
				}
				return true;
			}
		}
		return false;
	}

}
