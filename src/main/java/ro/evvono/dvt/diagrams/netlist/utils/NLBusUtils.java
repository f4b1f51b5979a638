/*
 * Rewrites bus bundle gates in a netlist so that each input bit port feeding internal destinations
 * gets a paired output port, then lays the ports out in a fixed order. adjustBusBundleGates walks
 * the subgates of a top instance and passes each bus gate to adjustBundleGate. That method first
 * runs adjustBusPortsDirections, which reroutes external connections through new prefixed output
 * ports and signals. It then runs orderBundleGatePorts, which puts outputs before inputs, aligned
 * by bit field name, and pads a missing partner with a dummy port. A gate marked as adjusted is
 * skipped on later calls, and the name helpers add or strip the prefix and suffix that pair
 * mirrored ports with their source.
 */
package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLBundleGate;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.diagrams.netlist.model.NLFactory;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * Bus bundles support: public methods collection
 *
 */
public enum NLBusUtils {
	/**
	 * Single enum constant; every method here is static, so callers need no instance.
	 */
	INSTANCE;

	// this prefix is prepended in order to avoid duplicates of port names (bus port <--> common signal)
	private static final String OUTPUT_PORT_OR_CONNECTION_PREFIX = "OUTPUT_BUS_PORT_OR_CONNECTION_"; //$NON-NLS-1$

	// this suffix is used on "fake" or "dummy" ports added when creating output mirrored ports
	public static final String MIRROR_DUMMY_PORT_SUFFIX = "_MIRROR_DUMMY_PORT_SUFFIX"; //$NON-NLS-1$

	/**
	 * Prefixes the element's name, so port "a" gives "OUTPUT_BUS_PORT_OR_CONNECTION_a". The same
	 * form names new output ports on the bundle gate and new signals in the enclosing gate, and
	 * adjustBusPortsDirections looks that name up first so an existing port or signal is reused.
	 */
	public static String getOutputPortOrConnectionName(NLAbstractBase port) {
		return new StringBuilder(OUTPUT_PORT_OR_CONNECTION_PREFIX).append(port.getName()).toString();
	}

	/**
	 * String overload giving the same prefixed name when only the port name is at hand.
	 */
	public static String getOutputPortOrConnectionName(String portName) {
		return new StringBuilder(OUTPUT_PORT_OR_CONNECTION_PREFIX).append(portName).toString();
	}

	//---------------------------------------------------------------------------
	private static String getDummyPortName(String actualPortName) {
		// A null name becomes "null", so the result is never null and the suffix is always
		// appended.
		return actualPortName + MIRROR_DUMMY_PORT_SUFFIX;
	}

	//---------------------------------------------------------------------------
	public static String getCleanPortName(NLPort port) {
		// A null port or name gives the empty string. Otherwise the output prefix, the internal
		// marker and the dummy suffix are removed wherever they occur, so
		// "OUTPUT_BUS_PORT_OR_CONNECTION_a" and "a_MIRROR_DUMMY_PORT_SUFFIX" both become "a", the
		// key that alignByOrderedNames matches ports on.
		if (port == null || port.getName() == null) {
			return ""; //$NON-NLS-1$
		}
		String portName = port.getName();
		if (portName == null) {
			return ""; //$NON-NLS-1$
		}
		// this way, "mirrored" ports are better sorted together with their source of truth
		return portName.replace(OUTPUT_PORT_OR_CONNECTION_PREFIX, "") //$NON-NLS-1$
				.replace("__dvt__internal__me__port", "") //$NON-NLS-1$ //$NON-NLS-2$
				.replace(MIRROR_DUMMY_PORT_SUFFIX, ""); //$NON-NLS-1$
	}

	//---------------------------------------------------------------------------
	/**
	 * Finds and adjusts all bus bundle gates inside current instance
	 *
	 * @throws DCanceledException
	 */
	static void adjustBusBundleGates(NLInstanceGate topGate, DProgressMonitor monitor) throws DCanceledException {
		// Loops over a copy of the subgate collection, so the loop does not depend on changes made
		// to that collection while each gate is adjusted.
		for (NLGate g : new ArrayList<>(topGate.getSubGates())) {
			NLBundleGate bg;
			if ((g instanceof NLBundleGate) && (bg = (NLBundleGate) g) == (NLBundleGate) g) {
				// Only bus gates are adjusted; other bundle gates are left untouched.
				if (bg.isBusGate()) {
					adjustBundleGate(bg, monitor);
				}
			}
		}
	}

	//---------------------------------------------------------------------------
	static void adjustBundleGate(NLBundleGate bundleGate, DProgressMonitor monitor) throws DCanceledException {
		// Non-bus gates and gates already flagged as adjusted return at once, so a second call
		// doesn't create output ports or reorder a second time.
		if (!bundleGate.isBusGate() || bundleGate.isGateAdjusted()) {
			return;
		}
		// The new signals are added to the enclosing instance, so a gate without one is left
		// unadjusted and unflagged.
		NLInstanceGate enclosingGate = bundleGate.getEnclosingGate();
		if (bundleGate == null || enclosingGate == null) {
			return;
		}

		// Directions must be settled before ordering, because orderBundleGatePorts splits the
		// ports into inputs and outputs by DIR_OUT.
		adjustBusPortsDirections(bundleGate, enclosingGate);

		// other adjustments (proper uniform ports ordering)
		orderBundleGatePorts(bundleGate, monitor);
		// Set only after both steps finish; if cancellation throws DCanceledException first, the
		// flag stays false and a later call processes the gate again.
		bundleGate.setGateAdjusted(true);
	}

	/**
	 * For each port that is not an output, this sets DIR_IN and, if the port has destinations,
	 * creates or reuses a prefixed output port. For each of the port's external connections it
	 * creates or reuses a prefixed signal in the enclosing gate, connects the output port to that
	 * signal and moves every destination from the old connection onto it. For example, input "a"
	 * on net "n" feeding internal port "x" ends with x on signal OUTPUT_..._n, which is driven by
	 * output port OUTPUT_..._a.
	 */
	private static void adjustBusPortsDirections(NLBundleGate bundleGate, NLInstanceGate enclosingGate) {
		NLPort sameNamedPort = bundleGate.getSameNamedPort();

		// process current bundle gate ports
		ArrayList<NLPort> bundleGatePorts = new ArrayList<>(bundleGate.getPorts());
		// Loops over a copy, since removePort and addPort change the gate's own port collection
		// inside the loop.
		for (NLPort bundlePort : bundleGatePorts) {
			// Existing output ports are kept as they are; only the other ports are rewritten.
			if (bundlePort.getDirection() == NLPortDirection.DIR_OUT) {
				continue;
			}

			// The same-named port is switched to COMMON_SIGNAL before its output twin is created,
			// because createPort below copies the kind through getKind.
			if (bundlePort == sameNamedPort) {
				bundlePort.setKind(NLConnectionKind.COMMON_SIGNAL);
			}

			// Any remaining direction is normalized to DIR_IN, so later code can treat every port
			// that is not DIR_OUT as an input.
			bundlePort.setDirection(NLPortDirection.DIR_IN);

			Collection<NLPort> destinationPorts = bundlePort.getDestinationPorts();

			// A port with no destinations needs no output twin; if it also has no sources it
			// connects nothing and is removed.
			if (destinationPorts.isEmpty()) {
				if (bundlePort.getSourcePorts().isEmpty()) {
					bundleGate.removePort(bundlePort);
				}
				continue;
			}

			// create a new output port for BUS bundle gate
			String bundlePortName = getOutputPortOrConnectionName(bundlePort);
			// Looks up the prefixed name first, so a gate that already holds this output port
			// reuses it instead of getting a second one.
			NLPort outputBundlePort = bundleGate.getPort(bundlePortName);
			if (outputBundlePort == null) {
				outputBundlePort = NLFactory.createPort(bundlePortName, bundlePort.getLabel(),
						bundlePort.getEnclosingGate(), NLPortDirection.DIR_OUT, bundlePort.getKind(), false,
						bundlePort.getGoToSource(), NLParametersFlag.OUTER_VISIBLE);
			}
			bundleGate.addPort(outputBundlePort);

			// process external connections of current bundle gate
			for (NLConnection externalConn : bundlePort.getExternalConnections()) {
				// create a new bundle port connection
				String connectionName = getOutputPortOrConnectionName(externalConn);

				// Reuses a signal already present in the enclosing gate under the prefixed name
				// rather than creating another with the same name.
				NLConnection outputBundleConnection = enclosingGate.getSignal(connectionName);
				if (outputBundleConnection == null) {
					outputBundleConnection = NLFactory.createConnection(connectionName, externalConn.getName(),
							externalConn.getEnclosingGate(), externalConn.getKind(), externalConn.getGoToSource());
				}
				// connect bundle port to bundle external connection
				NLFactory.createCommonSignalToPortConnection(outputBundlePort, outputBundleConnection);

				// process current external connection destinations
				for (NLPort destinationPort : destinationPorts) {
					// break current connection...
					destinationPort.addFlag(NLParametersFlag.INNER_VISIBLE);
					// The destination and the bundle input port are both taken off the old net;
					// the destination then hangs on the new signal that the output port drives.
					NLFactory.removeSignalToPortConnection(destinationPort, externalConn);
					NLFactory.removeSignalToPortConnection(bundlePort, externalConn);
					// ...and connect new port to outputBundleConnection
					NLFactory.createCommonSignalToPortConnection(destinationPort, outputBundleConnection);
				}
				// The new or reused signal is added to the enclosing gate after all destinations
				// have been rewired to it.
				enclosingGate.addSignal(outputBundleConnection);
			}

			// remove "internal only" ports
			if (bundlePort.getSourcePorts().isEmpty()) {
				// An input with no sources only served internal destinations, which now hang on
				// the output port, so the input itself is dropped.
				bundleGate.removePort(bundlePort);
			}
		}
	}

	//---------------------------------------------------------------------------
	private static void orderBundleGatePorts(NLBundleGate bundleGate, DProgressMonitor monitor)
			throws DCanceledException {
		// Rebuilds the port list with outputs first, then inputs in reverse order, both aligned by
		// bit name and each led by its same-named port. Example: bit fields [a,b], inputs a and b,
		// and one output OUTPUT_..._a. The outputs become [OUTPUT_..._a, b dummy] and the inputs
		// [a,b], reversed to [b,a]. The final order is OUTPUT_..._a, b dummy, b, a.
		NLUtils.checkCanceled(monitor);
		if (!bundleGate.isBusGate()) {
			return;
		}
		Collection<NLPort> ports = bundleGate.getPorts();
		if (ports == null || ports.isEmpty()) {
			return;
		}
		// get names local lists
		NLPort sameNamedPort = bundleGate.getSameNamedPort();
		NLPort outputSameNamedPort = bundleGate.getOutputSameNamedPort();

		IRfNamedElement resolvedType = DesignUtils.getResolvedType(bundleGate.getMapping());
		// The mapping must resolve to an IRfCompositeTypeElement; any other resolved type fails
		// this cast with ClassCastException.
		List<String> orderedBitFieldNames = ((IRfCompositeTypeElement) resolvedType).getOrderedBitFieldNames();

		// get separated input and outputs, excluding sameNamed and mirrored ports
		List<NLPort> inputPorts = ports.stream().filter(p -> !p.isMirroredPort())
				.filter(p -> p.getDirection() != NLPortDirection.DIR_OUT).collect(Collectors.toList());
		// Mirrored ports are kept out of both lists, so the loops at the end don't add them back
		// to the gate.
		List<NLPort> outputPorts = ports.stream().filter(p -> !p.isMirroredPort())
				.filter(p -> p.getDirection() == NLPortDirection.DIR_OUT).collect(Collectors.toList());

		// The same-named ports are taken out so that alignment neither pads nor reorders them;
		// they are put back at index 0 below.
		if (sameNamedPort != null) {
			inputPorts.remove(sameNamedPort);
		}
		if (outputSameNamedPort != null) {
			outputPorts.remove(outputSameNamedPort);
		}

		// corner case where a discrepancy exists between number of bits(ordered bit field names) and ports
		alignByOrderedNames(bundleGate, inputPorts, outputPorts, orderedBitFieldNames, monitor);

		// The output same-named port goes first among the outputs; if it has no input partner, a
		// dummy input carrying its name plus the suffix keeps both lists the same length so the
		// pairs line up.
		if (outputSameNamedPort != null) {
			outputPorts.add(0, outputSameNamedPort);

			// invisible input dummy port
			if (sameNamedPort == null) {
				NLPort port = NLFactory.createPort(outputSameNamedPort.getName() + MIRROR_DUMMY_PORT_SUFFIX, null,
						bundleGate, NLPortDirection.DIR_IN, NLConnectionKind.COMMON_SIGNAL, false,
						Collections.emptyList(), NLParametersFlag.OUTER_VISIBLE);
				inputPorts.add(0, port);
			}
		}
		// This runs after the output block, so when both same-named ports exist each ends up at
		// index 0 of its own list.
		if (sameNamedPort != null) {
			inputPorts.add(0, sameNamedPort);
			// invisible output dummy port
			if (outputSameNamedPort == null) {
				NLPort port = NLFactory.createPort(sameNamedPort.getName() + MIRROR_DUMMY_PORT_SUFFIX, null,
						bundleGate, NLPortDirection.DIR_OUT, NLConnectionKind.COMMON_SIGNAL, false,
						Collections.emptyList(), NLParametersFlag.OUTER_VISIBLE);
				outputPorts.add(0, port);
			}
		}

		// reverse input port ordering
		Collections.reverse(inputPorts);

		// reorder ports
		bundleGate.getPorts().clear();
		// Outputs are added before inputs. The check runs before each port is added, so a cancel
		// here leaves the gate holding only the ports added so far, and adjustBundleGate does not
		// mark it adjusted.
		for (NLPort port : outputPorts) {
			NLUtils.checkCanceled(monitor);
			bundleGate.addPort(port);
		}
		for (NLPort port : inputPorts) {
			NLUtils.checkCanceled(monitor);
			bundleGate.addPort(port);
		}
	}

	//---------------------------------------------------------------------------
	private static void alignByOrderedNames(NLBundleGate bundleGate, List<NLPort> inputPorts,
			List<NLPort> outputPorts, List<String> orderedBitFieldNames, DProgressMonitor monitor)
					throws DCanceledException {

		// if ordered names are available, keep those used by existing ports AND in same order
		// if not available, keep clean names of existing ports, AND ordered alphabetically

		Map<String, NLPort> inByName = new HashMap<>();
		// Keyed by clean name, so an output OUTPUT_..._a and an input a share the key "a"; if two
		// ports on the same side share a clean name, the later one replaces the earlier.
		for (NLPort p : inputPorts) {
			NLUtils.checkCanceled(monitor);
			inByName.put(getCleanPortName(p), p);
		}
		Map<String, NLPort> outByName = new HashMap<>();
		for (NLPort p : outputPorts) {
			NLUtils.checkCanceled(monitor);
			outByName.put(getCleanPortName(p), p);
		}
		// The union of clean names across both sides decides which bits get a row.
		Set<String> existingNames = new HashSet<>();
		existingNames.addAll(inByName.keySet());
		existingNames.addAll(outByName.keySet());

		List<String> existingOrderedBitFieldNames = new ArrayList<>();
		// When a field order is given, only names that some port carries are kept, in field order;
		// a port whose clean name is not in that order gets no row and is dropped from both lists.
		if (orderedBitFieldNames != null && !orderedBitFieldNames.isEmpty()) {
			for (String orderedBitFieldName : orderedBitFieldNames) {
				NLUtils.checkCanceled(monitor);
				if (existingNames.contains(orderedBitFieldName)) {
					existingOrderedBitFieldNames.add(orderedBitFieldName);
				}
			}
		} else {
			// Without a field order, all existing names are sorted in natural String order.
			existingOrderedBitFieldNames.addAll(existingNames);
			Collections.sort(existingOrderedBitFieldNames);
		}

		List<NLPort> newInputs = new ArrayList<>(existingOrderedBitFieldNames.size());
		List<NLPort> newOutputs = new ArrayList<>(existingOrderedBitFieldNames.size());

		// Each name yields exactly one input and one output, using a dummy where a side lacks the
		// port. Example: order [a,b,c], inputs a and c, output OUTPUT_..._a gives inputs [a,c] and
		// outputs [OUTPUT_..._a, c dummy].
		for (String name : existingOrderedBitFieldNames) {
			NLUtils.checkCanceled(monitor);
			NLPort in = inByName.get(name);
			NLPort out = outByName.get(name);
			newInputs.add(in != null ? in : createDummyPort(bundleGate, name, NLPortDirection.DIR_IN));
			newOutputs.add(out != null ? out : createDummyPort(bundleGate, name, NLPortDirection.DIR_OUT));
		}

		// Results are written into the caller's lists in place, because orderBundleGatePorts keeps
		// using those same list objects.
		inputPorts.clear();
		inputPorts.addAll(newInputs);
		outputPorts.clear();
		outputPorts.addAll(newOutputs);
	}

	//---------------------------------------------------------------------------
	private static NLPort createDummyPort(NLBundleGate enclosingGate, String baseName, NLPortDirection dir) {
		// A dummy has the base name plus the suffix, no label, no go-to sources and COMMON_SIGNAL
		// kind; getCleanPortName strips the suffix back off, so it sorts with its partner.
		String dummyName = getDummyPortName(baseName);
		return NLFactory.createPort(dummyName, null, enclosingGate, dir, NLConnectionKind.COMMON_SIGNAL, false,
				Collections.emptyList(), NLParametersFlag.OUTER_VISIBLE);
	}

	//---------------------------------------------------------------------------
	public static void appendBusLabel(NLBundleGate bundleGate, StringBuilder gateLabel) {
		// With width label W this appends "\n(W bus)"; with a null width it appends "\n(bus)".
		gateLabel.append("\n("); //$NON-NLS-1$
		String busWidth = bundleGate.getBusWidthLabel();
		if (busWidth != null) {
			gateLabel.append(busWidth).append(" "); //$NON-NLS-1$
		}
		gateLabel.append("bus)"); //$NON-NLS-1$
	}

}
