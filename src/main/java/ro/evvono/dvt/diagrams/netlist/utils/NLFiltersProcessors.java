/*
 * Changes which parts of a netlist gate tree a diagram shows. hideEverything climbs to the top
 * gate and recursively hides ports, signals and sub-gates below it, keeping the top gate and its
 * ports visible and removing edge ports and edge connections. applyFilters runs each filter of the
 * config's filter set over the tree, visiting sub-gates before their parent. For each gate it
 * builds strings from the gate's diagram path and hands them to the filter's matches: a match with
 * false hides the element and a match with true shows it, subject to the NLProcessors permission
 * checks. A cancel check on the progress monitor runs at most steps, so a cancel can leave
 * visibility partly changed.
 */
package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.Iterator;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLImplicitGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.utils.INLFilter.NLFilterKind;
import ro.evvono.dvt.model.reflection.ElementPath;

public class NLFiltersProcessors {

	/**
	 * Every member is static, so the private constructor keeps the class from being instantiated.
	 */
	private NLFiltersProcessors() {
	}

	/**
	 * Processor which hides everything in the diagram starting from root.
	 */
	public static void hideEverything(NLGate nlGate, DProgressMonitor progressMonitor) throws DCanceledException {
		// Cancellation is checked before the null test, so a cancel is noticed even when there is
		// nothing to hide.
		checkCanceled(progressMonitor);
		if (nlGate == null) {
			return;
		}
		// Climbing first means the whole diagram is hidden no matter which gate the caller started
		// from.
		while (!nlGate.isTopGate()) {
			nlGate = nlGate.getEnclosingGate();
		}

		hideEverythingDownwards(nlGate, progressMonitor);
	}

	/**
	 * Recursive worker: hides this gate's ports, and for an expanded gate also its signals, then
	 * repeats for every sub-gate. Edge ports and edge connections are removed from their
	 * collections rather than only hidden.
	 */
	private static final void hideEverythingDownwards(NLGate nlGate, DProgressMonitor progressMonitor)
			throws DCanceledException {
		checkCanceled(progressMonitor);
		if (nlGate == null) {
			return;
		}

		if (nlGate.isTopGate()) {
			// the top gate and its ports are kept visible
			NLUtils.makeGateAndPortsVisible(nlGate);
		} else {
			NLUtils.makeInvisible(nlGate);
		}

		// An explicit iterator is used so that remove() can drop edge ports during the loop
		// without a concurrent-modification failure.
		for (Iterator<NLPort> iterator = nlGate.getPorts().iterator(); iterator.hasNext();) {
			NLPort port = iterator.next();
			checkCanceled(progressMonitor);
			// Ports of the top gate were already made visible above and must stay shown.
			if (!nlGate.isTopGate()) {
				NLUtils.makeInvisible(port);
			}

			if (port.isEdgePort()) {
				// edge ports are dropped from the gate
				iterator.remove();
			}
		}

		// A gate that is not expanded keeps its signals and sub-gates untouched; the casts below
		// assume an expanded gate is an NLInstanceGate.
		if (!NLUtils.isExpanded(nlGate)) {
			return;
		}

		for (Iterator<NLConnection> iterator = ((NLInstanceGate) nlGate).getSignals().iterator(); iterator
				.hasNext();) {
			NLConnection conn = iterator.next();
			checkCanceled(progressMonitor);
			NLUtils.makeInvisible(conn);

			if (conn.isEdge()) {
				// edge connections are dropped from the gate
				iterator.remove();
			}
		}

		// and do it for all sub-gates
		for (NLGate gate : ((NLInstanceGate) nlGate).getSubGates()) {
			// Recursion goes depth-first, so a deep tree can abort at any level through the cancel
			// check.
			checkCanceled(progressMonitor);
			hideEverythingDownwards(gate, progressMonitor);
		}
	}

	/**
	 * Shows the ports of the given gate but not the gate itself. For instance gates it also shows
	 * the signals, then shows each sub-gate with its ports and recurses into sub-gates that are
	 * instance gates.
	 */
	private static void showEverything(NLGate gate, boolean detailed, DProgressMonitor progressMonitor)
			throws DCanceledException {
		checkCanceled(progressMonitor);
		if (gate == null) {
			return;
		}

		for (NLPort port : gate.getPorts()) {
			checkCanceled(progressMonitor);
			NLUtils.makeVisible(port);
		}

		if (!(gate instanceof NLInstanceGate)) {
			return;
		}

		for (NLConnection conn : ((NLInstanceGate) gate).getSignals()) {
			checkCanceled(progressMonitor);
			NLUtils.makeVisible(conn);
		}

		for (NLGate subgate : ((NLInstanceGate) gate).getSubGates()) {
			checkCanceled(progressMonitor);
			// The flag is read from the parent gate, so when the parent is a detailed logic gate
			// and detailed is false, every sub-gate is skipped.
			if (gate.hasFlag(NLParameters.NLParametersFlag.IS_DETAILED_LOGIC_GATE) && !detailed) {
				continue;
			}
			NLUtils.makeGateAndPortsVisible(subgate);

			if (subgate instanceof NLInstanceGate) {
				showEverything(subgate, detailed, progressMonitor);
			}
		}
	}

	/**
	 * Filters are applied in the order the set returns them, each over the full tree, so a later
	 * filter can reverse what an earlier one hid or showed.
	 */
	public static void applyFilters(NLInstanceGate ig, NLConfig config, DProgressMonitor progressMonitor)
			throws DCanceledException {
		checkCanceled(progressMonitor);
		if (!config.hasFilters()) {
			return;
		}

		NLFilterSet set = config.getFilterSet();
		for (INLFilter filter : set.getFilters()) {
			checkCanceled(progressMonitor);
			applyFilterToAllElements(ig, filter, config, progressMonitor);
		}
	}

	/**
	 * Post-order walk: children are filtered before the parent, then this gate's ports, the gate
	 * itself, and its instance/type and signal matches run.
	 */
	private static void applyFilterToAllElements(NLGate gate, INLFilter filter, NLConfig config,
			DProgressMonitor progressMonitor) throws DCanceledException {
		checkCanceled(progressMonitor);
		if (gate == null) {
			return;
		}

		if (gate instanceof NLInstanceGate) {
			for (NLGate subgate : ((NLInstanceGate) gate).getSubGates()) {
				applyFilterToAllElements(subgate, filter, config, progressMonitor);
			}
		}

		ElementPath path = NLUtils.getDiagramPath(gate);
		// The gate's diagram path, rendered with "/" as separator, is the string instance and
		// signal filters match against.
		final String fileContent = path.toString("/");

		final LanguageKind lang = gate instanceof NLInstanceGate ? ((NLInstanceGate) gate).getLanguageKind()
				: LanguageKind.VLOG;
		applyFilterToPorts(gate, filter, lang, progressMonitor);
		applyFilterToGates(gate, filter, lang, path,
				config.getFlags().contains(NLConfiguration.DETAILED_ALWAYS_BLOCK_LOGIC), progressMonitor);
		applyFilterToInstances(gate, filter, lang, path, fileContent, progressMonitor);

		// Runs last so that signals just hidden by a signal filter count; an implicit gate with no
		// visible signal is hidden too.
		if (NLUtils.isImplicitGate(gate) && ((NLImplicitGate) gate).hasAllSignalsInvisible()) {
			NLUtils.makeInvisible(gate);
		}
	}

	private static void applyFilterToPorts(NLGate gate, INLFilter filter, LanguageKind lang,
			DProgressMonitor progressMonitor) throws DCanceledException {
		checkCanceled(progressMonitor);
		if (!filter.getKinds().contains(NLFilterKind.PORT) && !filter.getKinds().contains(NLFilterKind.INPUT_PORT)
				&& !filter.getKinds().contains(NLFilterKind.OUTPUT_PORT)
				&& !filter.getKinds().contains(NLFilterKind.INOUT_PORT)) {
			// filter is type-specific and it's not a port filter. we're out of
			// scope.
			return;
		}

		// Each direction kind present narrows the ports that are matched, and all present ones
		// must hold. With only INPUT_PORT, DIR_IN and DIR_INOUT ports pass; INPUT_PORT together
		// with OUTPUT_PORT lets only DIR_INOUT through.
		for (NLPort port : gate.getPorts()) {
			checkCanceled(progressMonitor);
			if (filter.getKinds().contains(NLFilterKind.INPUT_PORT)) {
				if (port.getDirection() != NLPortDirection.DIR_IN && port.getDirection() != NLPortDirection.DIR_INOUT) {
					// filter is restricted to input ports only. ignore!
					continue;
				}
			}

			if (filter.getKinds().contains(NLFilterKind.OUTPUT_PORT)) {
				if (port.getDirection() != NLPortDirection.DIR_OUT
						&& port.getDirection() != NLPortDirection.DIR_INOUT) {
					// filter is restricted to output ports only. ignore!
					continue;
				}
			}

			if (filter.getKinds().contains(NLFilterKind.INOUT_PORT)) {
				if (port.getDirection() != NLPortDirection.DIR_INOUT) {
					// filter is restricted to inout ports only. ignore!
					continue;
				}
			}

			// For gate path "top/u1", port "clk" and label "c", the string is "top/u1/clk/c",
			// followed by the port's pfInfo when it has one.
			final String fileContent = NLUtils.getDiagramPath(gate).toString("/") + "/" + port.getName()
					+ getPortLabel(port) + (port.getPfInfo() != null ? port.getPfInfo() : "");

			if (filter.matches(fileContent, lang, false)) {
				NLUtils.makeInvisible(true, port);
			}
			// The show test runs after the hide test, so a port matching both ends visible when
			// canMakeVisible allows it.
			if (filter.matches(fileContent, lang, true)) {
				if (!NLProcessors.canMakeVisible(port)) {
					continue;
				}
				NLUtils.makeVisible(port);
			}
		}
	}

	private static void applyFilterToInstances(NLGate gate, INLFilter filter, LanguageKind lang, ElementPath path,
			String fileContent, DProgressMonitor progressMonitor) throws DCanceledException {
		checkCanceled(progressMonitor);
		// Only INSTANCE and DESIGN gates are handled; applyFilterToSignals relies on this, as it
		// casts the gate to NLInstanceGate.
		if (gate.getKind() != NLGateKind.INSTANCE && gate.getKind() != NLGateKind.DESIGN) {
			// filter is designed for instances only
			return;
		}

		// signal filters are applied per instance, it's easy so we do them
		// here
		applyFilterToSignals(gate, filter, lang, fileContent, progressMonitor);

		// Signals of the top gate are still filtered above, but the top gate itself is never
		// hidden or shown by an instance or type filter.
		if (gate.isTopGate() || (!filter.getKinds().contains(NLFilterKind.INSTANCE)
				&& !filter.getKinds().contains(NLFilterKind.TYPE))) {
			// filter is not an instance or type filter. we're out of scope.
			return;
		}

		boolean canMakeInvisible = NLProcessors.canMakeInvisible(gate);

		String fileType = "";
		String gateLabel = gate.getLabel() != null ? gate.getLabel() : "";
		// For a label such as "u1\n(adder)" the type is the text after the first "(" up to the
		// last character, "adder". With parent path "top" the type string becomes "top/adder". A
		// label without a newline yields just the parent path plus "/".
		if (gateLabel.contains("\n")) {
			fileType = gateLabel.substring(gateLabel.indexOf("(") + 1, gateLabel.length() - 1);
		}
		path = path.removeLastSegment();
		fileType = path.toString("/") + "/" + fileType;

		if (canMakeInvisible
				&& ((filter.getKinds().contains(NLFilterKind.INSTANCE) && filter.matches(fileContent, lang, false))
						|| (filter.getKinds().contains(NLFilterKind.TYPE) && filter.matches(fileType, lang, false)))) {
			NLUtils.makeInvisible(true, gate);
		}
		// After showing the gate, its enclosing gates below the top are made visible one by one.
		// The walk ends the method at the first one that cannot be shown.
		if (((filter.getKinds().contains(NLFilterKind.INSTANCE) && filter.matches(fileContent, lang, true))
				|| (filter.getKinds().contains(NLFilterKind.TYPE) && filter.matches(fileType, lang, true)))
				&& NLProcessors.canMakeVisible(gate)) {
			NLUtils.makeGateAndPortsVisible(gate);
			// expand the entire hierarchy if needed
			NLInstanceGate enclosingGate = gate.getEnclosingGate();
			while (enclosingGate != null && !enclosingGate.isTopGate()) {
				checkCanceled(progressMonitor);
				if (!NLProcessors.canMakeVisible(enclosingGate)) {
					// stop at the first enclosing gate that can't be made visible
					return;
				}

				NLUtils.makeVisible(enclosingGate);
				enclosingGate = enclosingGate.getEnclosingGate();
			}
		}
	}

	/**
	 * Handles GATE filters for every gate but the top one. A ".*" text selects gates either
	 * unconditionally, when the filter path is empty, or by the parent path. Any other text
	 * matches the full path of INSTANCE and BLOCK gates only.
	 */
	private static void applyFilterToGates(NLGate gate, INLFilter filter, LanguageKind lang, ElementPath path,
			boolean detailedAlwaysBlock, DProgressMonitor progressMonitor) throws DCanceledException {
		checkCanceled(progressMonitor);
		if (gate.isTopGate()) {
			// skip the top gate - no filter should be applied there!
			return;
		}

		if (!filter.getKinds().contains(NLFilterKind.GATE)) {
			// filter is not a gate filter
			return;
		}

		boolean changes = false;

		boolean canMakeInvisible = NLProcessors.canMakeInvisible(gate);

		String fileContent = path.toString("/");
		// With a ".*" text the text itself selects everything, so the filter path alone decides
		// which gates are affected.
		if (filter.getText().equals(".*")) {
			// use path in order to match the gate
			if (filter.getPath().isEmpty()) {
				if (filter.isHide() && canMakeInvisible) {
					NLUtils.makeInvisible(true, gate);
					changes = true;
				} else if (filter.isShow() && NLProcessors.canMakeVisible(gate)) {
					if (gate instanceof NLLogicGate.NLInternalLogicGate) {
						final boolean showInternalGates = detailedAlwaysBlock;
						if (!showInternalGates) {
							// internal logic gates are only shown with the
							// detailedAlwaysBlock config active
							return;
						}
					}

					// In this branch ports are shown along with the gate, while the filter-path
					// branch below shows only the gate.
					NLUtils.makeGateAndPortsVisible(gate);
					changes = true;
				}
			} else {
				// path is not empty. we're in module context now.
				path = path.removeLastSegment();
				// match the filter path against the enclosing path
				if (!filter.matchesPath(path.toString("/") + "/", lang == LanguageKind.VLOG)) {
					return;
				}

				if (filter.isHide() && canMakeInvisible) {
					NLUtils.makeInvisible(true, gate);
					changes = true;
				} else if (filter.isShow() && NLProcessors.canMakeVisible(gate)) {
					if (gate instanceof NLLogicGate.NLInternalLogicGate) {
						final boolean showInternalGates = detailedAlwaysBlock;
						if (!showInternalGates) {
							// internal logic gates are only shown with the
							// detailedAlwaysBlock config active
							return;
						}
					}

					NLUtils.makeVisible(gate);
					changes = true;
				}
			}
		} else if (gate.getKind() == NLGateKind.INSTANCE || gate.getKind() == NLGateKind.BLOCK) {
			// use the entire diagram path in order to find the filtered element (which is an instance)
			if (canMakeInvisible && filter.matches(fileContent, lang, false)) {
				NLUtils.makeInvisible(true, gate);
				changes = true;
			}
			if (NLProcessors.canMakeVisible(gate) && filter.matches(fileContent, lang, true)) {
				NLUtils.makeVisible(gate);
				changes = true;
				// expand the entire hierarchy if needed
				NLInstanceGate enclosingGate = gate.getEnclosingGate();
				// Unlike the instance case, this walk stops quietly at the first enclosing gate
				// that cannot be shown and lets the method continue.
				while (enclosingGate != null && !enclosingGate.isTopGate() && NLProcessors.canMakeVisible(enclosingGate)) {
					NLUtils.makeVisible(enclosingGate);
					enclosingGate = enclosingGate.getEnclosingGate();
				}
			}
		}

		// When a BLOCK gate changed, its direct sub-gates follow its new visibility, each only if
		// the permission check allows. The casts assume a BLOCK gate is an NLInstanceGate.
		if (changes && gate.getKind() == NLGateKind.BLOCK) {
			// process all its children if the gate has become visible/invisible
			if (NLUtils.isVisible(gate)) {
				for (NLGate subgate : ((NLInstanceGate) gate).getSubGates()) {
					if (!NLProcessors.canMakeVisible(subgate)) {
						continue;
					}

					NLUtils.makeVisible(subgate);
				}
			} else {
				for (NLGate subgate : ((NLInstanceGate) gate).getSubGates()) {
					if (!NLProcessors.canMakeInvisible(subgate)) {
						continue;
					}

					NLUtils.makeInvisible(true, subgate);
				}
			}
		}
	}

	private static void applyFilterToSignals(NLGate gate, INLFilter filter, LanguageKind lang, String fileContent,
			DProgressMonitor progressMonitor) throws DCanceledException {
		checkCanceled(progressMonitor);
		if (!filter.getKinds().contains(NLFilterKind.SIGNAL)) {
			return;
		}

		for (NLConnection conn : ((NLInstanceGate) gate).getSignals()) {
			checkCanceled(progressMonitor);
			// The match string is the instance path, "/", and the signal label, followed by the
			// pfInfo of each target port in target order.
			StringBuilder content = new StringBuilder(fileContent + "/" + conn.getLabel());
			for (NLPort port : conn.getTargets()) {
				if (port.getPfInfo() != null) {
					content.append(port.getPfInfo());
				}
			}

			if (!filter.getKinds().contains(NLFilterKind.SIGNAL)) {
				// filter is type-specific and it's not a signal filter. we're out of
				// scope.
				continue;
			}

			if (filter.matches(content.toString(), lang, false)) {
				// NEVER make a focused element invisible!
				if (!conn.hasFlag(NLParameters.NLParametersFlag.IS_FOCUSED)) {
					NLUtils.makeInvisible(true, conn);
				}
			}
			if (filter.matches(content.toString(), lang, true) && NLProcessors.canMakeVisible(conn)) {
				NLUtils.makeVisible(conn);
			}
		}

	}

	/**
	 * Gives the label part of a port's match string: "/" plus the port's own label if it is
	 * non-empty, else "/" plus the label of its first implicit-signal connection, else an empty
	 * string.
	 */
	private static String getPortLabel(NLPort port) {
		if (port == null) {
			return "";
		}

		if (port.getLabel() != null && !port.getLabel().isEmpty()) {
			return "/" + port.getLabel();
		}

		for (NLConnection conn : port.getConnections()) {
			if (conn.isImplicitSignal()) {
				return "/" + conn.getLabel();
			}
		}

		return "";
	}

	/**
	 * A null monitor turns cancellation off. Otherwise checkCanceled throws DCanceledException,
	 * which ends the whole traversal at that point.
	 */
	private static void checkCanceled(DProgressMonitor progressMonitor) throws DCanceledException {
		if (progressMonitor != null) {
			progressMonitor.checkCanceled();
		}
	}
}
