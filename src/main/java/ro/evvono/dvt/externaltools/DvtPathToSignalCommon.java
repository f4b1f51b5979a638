/*
 * Turns the current diagram selection into text that lists hierarchical signal paths, one per
 * distinct selected element. getPathToSignalFromDiagram maps each selected drawing element to its
 * netlist view object and asks computeSelectedElementPath for an ElementPath. It drops repeats by
 * their string form and joins the rest with a separator. Instance gates that are not logic gates
 * yield their own path to the top. Ports and connections yield their instance gate's path with the
 * element's label appended.
 */
package ro.evvono.dvt.externaltools;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.diagrams.editor.DDiagramEditorSelection;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.utils.DVTStringUtil;

abstract class DvtPathToSignalCommon {
	/**
	 * Used when the caller passes a null or empty separator, so each path lands on its own line.
	 */
	private static String DEFAULT_PATH_SEPARATOR = DVTStringUtil.LINE_SEPARATOR;

	/**
	 * Returns "" for a null selection, an empty element set, or when no element resolves to a
	 * path; the output order follows the iteration order of the set returned by getElements.
	 */
	protected static String getPathToSignalFromDiagram(DDiagramEditorSelection selections, String pathSeparator) {
		if (selections == null) {
			return "";
		}

		if (pathSeparator == null || pathSeparator.isEmpty()) {
			pathSeparator = DEFAULT_PATH_SEPARATOR;
		}

		Set<DSelectable> selectedElements = selections.getElements();
		if (selectedElements != null && !selectedElements.isEmpty()) {
			StringBuilder result = new StringBuilder();

			// cache the selected end points, to eliminate the duplicate
			// selections
			Set<String> selectedPaths = new HashSet<String>(1);

			for (DSelectable selectedElement : selectedElements) {

				// Drawing elements without a netlist view object are skipped silently.
				INLViewSelectable nlSelectable = KLayDrawUtils.getNLViewSelectable(selectedElement);
				if (nlSelectable == null) {
					continue;
				}

				ElementPath elementPath = computeSelectedElementPath(nlSelectable);
				if (elementPath == null) {
					continue;
				}

				String selectedPath = elementPath.toString();
				// If two selected connections resolve to the same path P, P appears only once in
				// the output.
				if (selectedPaths.contains(selectedPath)) {
					// some of the selected items are connecting the same 2 way
					// points
					continue;
				} else {
					selectedPaths.add(selectedPath);
				}

				// The separator goes only between entries, never at the start or end.
				if (result.length() != 0) {
					result.append(pathSeparator);
				}

				result.append(selectedPath);

			}

			return result.toString();
		}

		return "";
	}

	/**
	 * Returns null for anything other than a non-logic instance gate, a port or a connection, and
	 * for a port or connection whose enclosing gate is not an instance gate.
	 */
	private static ElementPath computeSelectedElementPath(INLViewSelectable selectable) {

		// Logic gates are also instance gates, so they are excluded here and fall through to the
		// port/connection test.
		if ((selectable instanceof NLInstanceGate) && !(selectable instanceof NLLogicGate)) {
			return NLUtils.getGatePathToTop((NLInstanceGate) selectable);
		}

		if (selectable instanceof NLPort || selectable instanceof NLConnection) {
			NLGate parentGate = ((NLAbstractBase) selectable).getEnclosingGate();

			if (!(parentGate instanceof NLInstanceGate)) {
				return null;
			}

			// The cast on the join below needs the grandparent gate to be an NLInstanceGate.
			if (parentGate instanceof NLLogicGate) {// if is nested components
													// select the parent
				parentGate = parentGate.getEnclosingGate();
			}

			return ElementPath.join(NLUtils.getGatePathToTop((NLInstanceGate) parentGate),
					((NLAbstractBase) selectable).getLabel());

		}

		return null;
	}

}
