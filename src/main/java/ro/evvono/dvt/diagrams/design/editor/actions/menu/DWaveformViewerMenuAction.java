package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLTCInstanceGate;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.GoToInfoWithBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;

/**
 * Base class for DWaveformViewer related menu actions
 */
public abstract class DWaveformViewerMenuAction extends DMenuAction {
	
	/**
	 * Selection passed to the context menu
	 */
	protected Set<DSelectable> selection;
	
	/**
	 * Default constructor
	 * 
	 * @param localSelection
	 * 		selection passed to the context menu
	 * @param diagram
	 * 		the diagram which contains this item
	 * @param unlocal
	 * 		human readable localizable name of 
	 * 		the action (displayed in the context menu)
	 */
	protected DWaveformViewerMenuAction(Set<DSelectable> localSelection, DDiagram diagram, String unlocal) {
		super(diagram, unlocal);
		// The set is stored as given, not copied, so later changes to the caller's set show up in
		// every later visibility check.
		selection = localSelection;
	}
	
	/**
	 * This method will return an element path using the path present in the
	 * breadcrumb as the base path.
	 * 
	 * @return The element path or null, if the breadcrumb is not available
	 * 
	 */
	protected ElementPath getPathFromBreadcrumb() {
		
		// Obtaining the breadcrumb
		BreadcrumbInput bc = getBreadcrumbInput();
		// With no breadcrumb there is no base path, so callers that build on it also return null.
		if (bc == null) {
			return null;
		}
		
		// Returning the path, including top token
		return bc.getElementPath(true);
	}
	
	/**
	 * This method returns the element path for a given port.
	 * 
	 * First the parent gate will be visited and its path will be obtained using
	 * the method {@link #getElementPathFromGate}.
	 * 
	 * @param port
	 * 		the port for which we retrieve the path
	 * @return
	 * 		the element path of this port or null, if the path could not be deducted
	 */
	protected ElementPath getElementPathFromPort(NLPort port) {
		
		// Getting the port's parent gate
		NLGate portParentGate = port.getEnclosingGate();
		
		// Excluding non instance based parent gates
		if (portParentGate instanceof NLInstanceGate == false) {
			// Only ports whose enclosing gate is an NLInstanceGate can be resolved. A port on any
			// other gate, or with no enclosing gate, gives null.
			return null;
		}
		
		// Passing the call to the appropriate method
		return getElementPathFromGate((NLInstanceGate) portParentGate);
		
	}

	/**
	 * This method will return an element path using the path present in the
	 * breadcrumb as the base path.
	 * 
	 * If the passed gate is a testcase gate then its path is simply retrieved
	 * using {@link NLUtils#getGatePathToTop}.
	 * 
	 * If the gate supplied is a logic gate then the path of the next parent
	 * will be used.
	 * 
	 * If the passed gate is null then null is returned.
	 * 
	 * @param inst
	 * 			The gate for which we need the path
	 * @return The element path or null, if <br>
	 * 			- the gate is null <br>
	 * 			- the breadcrumb is invalid <br>
	 * 
	 */
	protected ElementPath getElementPathFromGate(NLInstanceGate inst) {
		
		// Excluding null gates
		if (inst == null) {
			// A logic gate is replaced by its enclosing gate below, so its ports resolve to the
			// path of the instance that contains it.
			return null;
		}
			
		// Checking if instance is a logic gate
		if (inst.getKind() == NLGateKind.LOGIC) {
			
			// Picking up the parent gate's path
			inst = inst.getEnclosingGate();
		}
		
		// Excluding null gates again
		if (inst == null) {
			// The enclosing gate of a logic gate may be null, so the check is repeated after the
			// swap.
			return null;
		}
		
		// Handling TC
		if (inst instanceof NLTCInstanceGate) {
			// Testcase gates take their full path from NLUtils and never consult the breadcrumb.
			return NLUtils.getGatePathToTop(inst);
		}

		// Obtaining the path from the breadcrumb
		ElementPath base = getPathFromBreadcrumb();
		// Only non-testcase gates need the breadcrumb as the base of their path.
		if (base == null) {
			return null;
		}
		
		// Stack used to hold the gate path tokens
		Deque<String> pathStack = new ArrayDeque<>();
		
		// Walking up the instance until reaching the top
		while ((inst != null) && (inst.isTopGate() == false)) {
			
			// Adding the token in the stack
			String token = inst.getName();
			// The walk goes upward, so addFirst leaves the tokens top-down. For example, visiting
			// c, then b, then a gives [a, b, c]. The top gate's own name is never added; the
			// breadcrumb base stands in for it.
			pathStack.addFirst(token);
			
			// Passing to the next gate
			inst = inst.getEnclosingGate();
		}
		
		// Creating a list out of the stack
		List<String> pathTokens = new ArrayList<>(pathStack);
		
		// Creating the complete path
		return ElementPath.join(base, pathTokens);
	}
	
	/**
	 * This method will attempt to retrieve the source element for the given
	 * port. If the information is not present, null will be returned.
	 * 
	 * @param port
	 * 		The port for which the source element is searched
	 * @return
	 * 		the source element of the port or null, if it is not present 
	 */
	protected IRfNamedElement getElementFromPort(NLPort port) {
		
		// Obtaining the port's source information
		Collection<GoToInfo> sourceCollection = port.getGoToSource();

		// Nothing to do?
		if ((sourceCollection == null) || (sourceCollection.isEmpty())) {
			// A null or empty source collection yields null.
			return null;
		}

		// Getting the first accessible element
		GoToInfo info = sourceCollection.iterator().next();
		
		// Checking to see if the InfoWithBreadcrumb variant is used
		if (!(info instanceof GoToInfoWithBreadcrumbElement)) {
			// Only the first entry is examined. If it is not the breadcrumb variant the result is
			// null, even when a later entry would qualify.
			return null;
		}
		
		// Obtaining the breadcrumb element
		IRfBreadcrumbElement root = ((GoToInfoWithBreadcrumbElement) info).element;
		
		// Is this a named element?
		if (!(root instanceof IRfNamedElement)) {
			// Breadcrumb elements that are not named elements cannot be returned, so they give
			// null.
			return null;
		}
		
		// It is a named element
		return (IRfNamedElement) root;
	}
}
