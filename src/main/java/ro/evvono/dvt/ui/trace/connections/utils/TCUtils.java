/*
 * Traces how a selected signal in a tree of TCNode design-hierarchy nodes is driven (DRIVE) or
 * loaded (LOAD). The trace walks port connections up to the parent and down into child instances,
 * and through continuous assignments, port expressions, predefined gates and concurrent blocks.
 * One TCBundle carries the shared state of a trace: the boundary queue of points still to expand,
 * the cause chain, the end set, the redundancy record, the configuration and the cancellation
 * sources. Entry points seed the boundary through addHotSignal, which then drains it with
 * traceSignalIterative; points whose expansion yields no continuation go into the end set.
 * Converted design logic is memoized in TCCache.INSTANCE, and further helpers collect writer and
 * reader statements, copy, prune and label trees, and build a tree from elaboration memory.
 */
package ro.evvono.dvt.ui.trace.connections.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.logic.form.LFConverter;
import ro.evvono.dvt.logic.form.LFConverterOptions;
import ro.evvono.dvt.logic.form.LFOperatorConverter;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPredefinedGate;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.actions.CanceledTraceException;
import ro.evvono.dvt.ui.trace.connections.TCViewMessages;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathChain;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.model.TCPathRedundance;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTJob;
import ro.evvono.dvt.ui.views.TCWrapperAdapter;
import ro.evvono.dvt.ui.views.designhierarchy.IDHNodeFactory;

/**
 * Utility class used to trace design signals.
 */
final public class TCUtils {

	private TCUtils() {}

	/**
	 * Expands one point on the caller's stack rather than through the boundary queue, with the
	 * same end rule as traceSignalIterative; it is reached through startNewTask(hot, bundle).
	 */
	private static void traceSignalRecursive(TCPathPoint hot, TCBundle bundle) throws CanceledTraceException {
		// isEnd starts true and is cleared by any search that chains a continuation; because &= is
		// an assignment and not a short-circuit test, the inside search still runs after the
		// outside search found something.
		boolean isEnd = true;

		isEnd &= traceSignalOutside(hot, bundle);
		isEnd &= traceSignalInside(hot, bundle);

		if(isEnd) {
			bundle.ends.put(hot.node, hot);
		}
	}

	/**
	 * Drains bundle.boundary in FIFO order while expansions append new points through
	 * chainHotSignal. The loop ends because node.addHotSignal refuses a signal already hot on its
	 * node, so a point is queued at most once.
	 */
	private static void traceSignalIterative(TCBundle bundle) throws CanceledTraceException {
		while(!bundle.boundary.isEmpty()) {
			boolean isEnd = true;
			TCPathPoint hot = bundle.boundary.poll();

			isEnd &= traceSignalOutside(hot, bundle);
			isEnd &= traceSignalInside(hot, bundle);

			// Both searches return true only when neither chained anything; for example, a port
			// with no matching connection above and no matching logic below is stored as an end,
			// keyed by its node.
			if(isEnd) {
				bundle.ends.put(hot.node, hot);
			}
		}
	}

	/**
	 * Looks above hot.node at the parent's port connections and, for an interface-instance node,
	 * at the signal seen as a path through that instance. A root node has nothing above it, so
	 * from this side it always counts as an end.
	 */
	private static boolean traceSignalOutside(TCPathPoint hot, TCBundle bundle) throws CanceledTraceException {
		boolean isEnd = true;

		final TCNode ancestor = hot.node.parent;
		if(ancestor == null) {
			return isEnd;
		}

		isEnd &= traceSignalInPortConnectionsOutside(hot, bundle, ancestor,
				ancestor.getClosestAncestorInstanceSkippingBlocks());
		isEnd &= traceSignalOfCompositeOutside(hot, bundle, ancestor);

		return isEnd;
	}

	/**
	 * Applies only when hot.node is an interface instance and the hot signal is a port or field
	 * declared in that interface. The signal is then re-expressed in the parent as the path
	 * instance.signal; for example, data traced inside instance bus continues in the parent as
	 * bus.data.
	 */
	private static boolean traceSignalOfCompositeOutside(TCPathPoint hot, TCBundle bundle, final TCNode ancestor)
			throws CanceledTraceException {
		boolean isEnd = true;
		checkCanceled(bundle);

		if(resolveInterfaceInterest(hot.node.namedElement) != TCInterfaceInterest.INTERFACE_AS_INSTANCE) {
			return isEnd;
		}

		TCInterfaceInterest hotSignalInterest = resolveInterfaceInterest(hot.signal);
		if(hotSignalInterest != TCInterfaceInterest.PORT_OF_INTERFACE
				&& hotSignalInterest != TCInterfaceInterest.FIELD_OF_INTERFACE)
		{
			return isEnd;
		}

		IRfNamedElement interfaceSignal = HierarchicalElement.of(hot.node.namedElement, hot.signal);
		if(interfaceSignal == null) {
			return isEnd;
		}
		TCPathPoint effect = TCPathPoint.of(ancestor, interfaceSignal, null);
		chainHotSignal(effect, hot, bundle);
		isEnd = false;
		return isEnd;
	}

	/**
	 * The inside search starts at hot.node itself and resolves names in the context of the nearest
	 * enclosing instance, skipping blocks.
	 */
	private static boolean traceSignalInside(TCPathPoint hot, TCBundle bundle) throws CanceledTraceException {
		boolean isEnd = true;

		isEnd &= traceSignalInPortConnectionsAndLogic(hot, bundle, hot.node,
				hot.node.getClosestAncestorInstanceSkippingBlocks());

		return isEnd;
	}

	/**
	 * Searches one scope and, before that, recursively each block directly beneath it, all with
	 * the same instance context. For each scope it tries child-instance port connections, then
	 * concurrent blocks, then assignment and port-expression operators. It returns true only if
	 * none of them chained a continuation.
	 */
	private static boolean traceSignalInPortConnectionsAndLogic(TCPathPoint hot, TCBundle bundle, TCNode searchNode,
			TCNode closestAncestorInstanceNode) throws CanceledTraceException {
		boolean isEnd = true;
		checkCanceled(bundle);

		for(TCNode blockNode : searchNode.getDirectDescendantBlocks()) {
			isEnd &= traceSignalInPortConnectionsAndLogic(hot, bundle, blockNode, closestAncestorInstanceNode);
		}

		isEnd &= traceSignalInPortConnectionsInside(hot, bundle, searchNode, closestAncestorInstanceNode);

		// A node whose design cannot be resolved is searched only for port connections.
		IRfNamedElement searchElemType = DesignUtils.getDesign(searchNode.designRequest());

		if(searchElemType == null) {
			return isEnd;
		}

		isEnd &= traceSignalInConcurrentBlocks(hot, bundle, searchNode, closestAncestorInstanceNode, searchElemType);

		// @formatter:off
		List<IHidOperator> assignsAndPortExpressionsLogic = new ArrayList<>(getAssignAndPortExpressionOperators(searchElemType, bundle));
		// The cached operator list was copied above, so adding this gate operator does not change
		// the list TCCache keeps for the design.
		collectPredefinedGateInstanceOperator(assignsAndPortExpressionsLogic, searchElemType, hot.node, bundle);

		if(assignsAndPortExpressionsLogic.isEmpty()) {
			return isEnd;
		}

		// For a predefined gate, the file path and language are taken from the search node's own
		// element instead of from the gate type.
		searchElemType = searchElemType instanceof IRfPredefinedGate ? searchNode.namedElement : searchElemType;
		final String filePath = getFilePath(searchElemType);
		final LanguageKind languageKind = searchElemType.getLanguageKind();

		// A single converter is built per scope and is shared by every assignment operator
		// converted in the loop below.
		LFOperatorConverter converter = newLFOperatorConverter(filePath, languageKind, bundle);

		// Each operator is offered both as an assignment and as a port expression; each method
		// returns early, as an end, unless the operator has the qualifier it handles.
		for(IHidOperator operator : assignsAndPortExpressionsLogic) {
			checkCanceled(bundle);

			isEnd &= traceSignalInAssigns(hot, bundle, operator,
					searchNode, closestAncestorInstanceNode, searchElemType, filePath, languageKind, converter);

			isEnd &= traceSignalInPortExpressions(hot, bundle, operator,
					searchNode, closestAncestorInstanceNode,searchElemType, filePath, languageKind);

		}
		// @formatter:on

		return isEnd;
	}

	private static LFOperatorConverter newLFOperatorConverter(final String filePath, final LanguageKind languageKind,
			TCBundle bundle) {
		// The converter uses the bundle's converter options and assignment flattening, a source
		// supplier for the file, and the trace monitor for progress.
		return new LFOperatorConverter(bundle.converterOptions, bundle.assignHidFlattening,
				GoToInfo.sourceSupplierFor(filePath, languageKind), bundle.monitor);
	}

	private static void collectPredefinedGateInstanceOperator(List<IHidOperator> assignsAndPortExpressionsLogic,
			IRfNamedElement searchElementType,
			TCNode nodeInstance, TCBundle bundle) {
		// Applies only when the design is a predefined gate and the hot node's element is an
		// instance. The gate operator is built once per instance element and memoized in TCCache.
		if(!(searchElementType instanceof IRfPredefinedGate)
			|| nodeInstance == null
			|| !(nodeInstance.namedElement instanceof IRfInstanceElement)
			|| assignsAndPortExpressionsLogic == null) {
			return;
		}

		IHidOperator operator = TCCache.INSTANCE
				.getPredefinedGateOperator((IRfInstanceElement) nodeInstance.namedElement);
		if(operator == null) {
			operator = makeOperatorForPredefinedGateInstance((IRfPredefinedGate) searchElementType, nodeInstance, bundle);
			TCCache.INSTANCE.addPredefinedGateOperator((IRfInstanceElement) nodeInstance.namedElement, operator);
		}
		// A gate instance without port connections yields a null operator, and in that case
		// nothing is added.
		if(operator != null) {
			assignsAndPortExpressionsLogic.add(operator);
		}
	}

	/**
	 * Continues from a port of hot.node into the parent, through the connections of that port on
	 * hot.node's instance.
	 */
	private static boolean traceSignalInPortConnectionsOutside(TCPathPoint hot, TCBundle bundle, TCNode ancestor,
			TCNode closestAncestorInstanceNode) throws CanceledTraceException {
		boolean isEnd = true;
		if(ancestor == null) {
			return isEnd;
		}
		checkCanceled(bundle);

		// Only a port can be followed outward; for a path such as port.field, the first segment
		// decides which port it is.
		IRfPortElement hotPort = getConnectionPort(hot.signal);
		if(hotPort == null) {
			return isEnd;
		}
		// Outward, DRIVE needs an input-capable port, because its drivers sit outside, and LOAD
		// needs an output-capable one; inout and buffer ports pass both. For example, tracing
		// loads from a plain input port stops here.
		boolean hotPortIncludesDirection = internalIncludesDirection(bundle.traceOperation,
				includesInputDirection(hotPort), includesOutputDirection(hotPort));
		TCInterfaceInterest hotPortInterest = resolveInterfaceInterest(hotPort);

		LFOperatorConverter converter = newLFOperatorConverter(getFilePath(hot.node.namedElement),
				hot.node.namedElement.getLanguageKind(), bundle);

		debug("Outside of", hot.node, hot.signal, false); //$NON-NLS-1$
		// Interface and modport ports carry signals in both directions, so they bypass the
		// direction check.
		if(!hotPortIncludesDirection &&
				hotPortInterest != TCInterfaceInterest.INTERFACE_AS_PORT &&
				hotPortInterest != TCInterfaceInterest.MODPORT_AS_PORT)
		{
			return isEnd;
		}

		// @formatter:off
		Set<TCConnSignal> conns = mapInstancePortConnections(hot.node, converter, bundle.portConnectionHidFlattening).get(hotPort);
		if(conns == null) {
			return isEnd;
		}
		// The logic of every connection of the port is merged into one normalized logic form; the
		// statement kept is that of the last connection iterated.
		List<LFProgram> allAssociations = new ArrayList<>(conns.size());
		TCStatement statement = null;
		for(TCConnSignal conn : conns) {
			checkCanceled(bundle);

			// The connection logic is resolved with the parent's design hint and the instance
			// context of the closest enclosing instance, if there is one.
			LogicForm logicForm = conn.getLogicForm(
					ancestor.designHint,
					closestAncestorInstanceNode != null ? closestAncestorInstanceNode.getELInstance() : null);
			if(logicForm != null) {
				allAssociations.addAll(logicForm.content);
			}
			statement = conn.statement;
		}
		LogicForm logicForm = LogicForm.normOf(allAssociations);

		// A null result means no program matched the hot port, and the point stays an end from
		// this side. An empty set, which comes from empty logic, marks the point as not an end
		// even though nothing is chained.
		Set<IRfNamedElement> granted = grantContinueOutside(hot, logicForm, ancestor, closestAncestorInstanceNode, bundle);
		if(granted == null) {
			return isEnd;
		}
		if(granted.isEmpty()) {
			isEnd = false;
		}

		for(IRfNamedElement candidate : granted) {
			checkCanceled(bundle);

			// Each candidate is placed on the node whose design declares it, climbing from the
			// parent through blocks; see getEnclosingNode.
			TCNode candidateEnclosingNode = getEnclosingNode(candidate.getEnclosingScope(), ancestor);
			if(candidateEnclosingNode == null) continue;
			TCPathPoint effect = TCPathPoint.of(candidateEnclosingNode, candidate,
				DesignUtils.getLogicSupplier2(conns, hotPort.isOutput()), statement);

			// A candidate equal to the point that hot came from is not counted as a continuation,
			// so walking back over the same connection does not stop hot from being an end. It is
			// still passed to chainHotSignal, which records it as redundant when it is already
			// hot.
			TCPathPoint causeFromEffect = bundle.causedBy.getCauseFromEffect(hot);
			if(!effect.equals(causeFromEffect)) {
				isEnd = false;
			}
			chainHotSignal(effect, hot, bundle);
		}
		// @formatter:on

		return isEnd;
	}

	/**
	 * Looks at each child instance of searchNode for port connections whose actual expression
	 * contains the hot signal, and continues on the child's port.
	 */
	private static boolean traceSignalInPortConnectionsInside(TCPathPoint hot, TCBundle bundle,
			TCNode searchNode, TCNode closestAncestorInstanceNode) throws CanceledTraceException {
		boolean isEnd = true;
		checkCanceled(bundle);

		debug("Inside of", hot.node, hot.signal, false); //$NON-NLS-1$

		boolean ignoreDirection = bundle.configurations.contains(TCConfiguration.IGNORE_DIRECTION);
		for(TCNode descendent : searchNode.getDirectDescendantInstances()) {
			checkCanceled(bundle);
			// Skips a child when the hot signal is already a path through it, for example bus.data
			// when bus is this child instance; the composite case handles such paths.
			if(hot.signal instanceof HierarchicalElement
				&& ((HierarchicalElement) hot.signal).getFirstSegment() == descendent.namedElement) {
				continue;
			}
			// @formatter:off
			LFOperatorConverter converter = newLFOperatorConverter(
					getFilePath(descendent.namedElement), descendent.namedElement.getLanguageKind(), bundle);
			for(Map.Entry<IRfPortElement, Set<TCConnSignal>> entryPC : mapInstancePortConnections(descendent, converter, bundle.portConnectionHidFlattening).entrySet()) {
				checkCanceled(bundle);

				IRfPortElement portPC = entryPC.getKey();
				// The direction arguments are swapped compared with the outside search: inward,
				// DRIVE needs an output-capable child port, because it drives into this scope, and
				// LOAD needs an input-capable one.
				boolean portIncludesDirection = internalIncludesDirection(bundle.traceOperation, includesOutputDirection(portPC), includesInputDirection(portPC));
				TCInterfaceInterest portPCInterest = resolveInterfaceInterest(portPC);

				// With IGNORE_DIRECTION set, every port is followed. Otherwise only ports in the
				// traced direction and interface or modport ports are followed.
				if(!ignoreDirection
					&& !portIncludesDirection
					&& portPCInterest != TCInterfaceInterest.INTERFACE_AS_PORT
					&& portPCInterest != TCInterfaceInterest.MODPORT_AS_PORT) {
					continue;
				}

				Set<TCConnSignal> conns = entryPC.getValue();
				for(TCConnSignal conn : conns) {
					checkCanceled(bundle);

					LogicForm logicForm = conn.getLogicForm(searchNode.designHint, null);
					// A null result means the hot signal does not appear in this connection's
					// expression, so the connection is skipped.
					Set<IRfNamedElement> granted = grantContinueInside(hot, logicForm, searchNode, closestAncestorInstanceNode, bundle);
					if(granted == null) {
						continue;
					}
					// grantContinueInside returns at most one candidate, so this loop runs at most
					// once per connection, and the break only ends it early.
					for(IRfNamedElement candidate : granted) {
						TCPathPoint effect = TCPathPoint.of(descendent, candidate,
								DesignUtils.getLogicSupplier2(conns, portPC.isOutput()), conn.statement);

						TCPathPoint causeFromEffect = bundle.causedBy.getCauseFromEffect(hot);
						if(!effect.equals(causeFromEffect)) {
							isEnd = false;
						}
						if(chainHotSignal(effect, hot, bundle)) {
							break;
						}
					}
				}
			}
			// @formatter:on
		}

		return isEnd;
	}

	private static boolean traceSignalInAssigns(TCPathPoint hot, TCBundle bundle, IHidOperator assign,
			TCNode searchNode, TCNode closestAncestorInstanceNode, IRfNamedElement searchElemType,
			final String filePath, final LanguageKind languageKind, LFOperatorConverter converter)
			throws CanceledTraceException {
		// Handles declaration assignments, declaration expressions, continuous and select
		// continuous assignments, and aliases; any other operator returns true here and is left to
		// the port-expression check.
		boolean isEnd = true;

		if(hot == null || bundle == null || assign == null || searchElemType == null || filePath == null) {
			return isEnd;
		}
		checkCanceled(bundle);

		// The qualifiers are tested in a fixed priority order; below, only whether one was found
		// matters.
		HidOperatorQualifier assignQualifier = assign.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)
				? HidOperatorQualifier.IS_DECLARATION_ASSIGN
				: assign.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_EXPRESSION)
						? HidOperatorQualifier.IS_DECLARATION_EXPRESSION
						: assign.hasOccurrence(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN)
								? HidOperatorQualifier.IS_CONTINUOUS_ASSIGN
								: assign.hasOccurrence(HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN)
										? HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN
										: assign.hasOccurrence(HidOperatorQualifier.IS_ALIAS)
												? HidOperatorQualifier.IS_ALIAS
												: null;
		if(assignQualifier == null) {
			return isEnd;
		}

		// Each operator's normalized logic form is converted once, with this scope's converter,
		// and then memoized per operator.
		LogicForm logicForm = TCCache.INSTANCE.getElemLogicForm(assign);
		if(logicForm == null) {
			logicForm = LFConverter.INSTANCE.convertOperatorAndNormalize(converter, assign, searchElemType);
			TCCache.INSTANCE.addElemLogicForm(assign, logicForm);
		}
		debug("Assign", hot.node, hot.signal, false, " in \"", assign, "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// @formatter:off
		Supplier<TCStatement> statementSupplier = new Supplier<TCStatement>() {
			@Override
			public TCStatement get() {
				// Runs only when a writer or reader is recorded. It points at the operator's
				// occurrence in filePath with an empty label.
				HidOperatorOccurrence occurrence = assign.getOccurrence();
				GoToInfo goToInfo = GoToInfo.of(filePath, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), "", languageKind); //$NON-NLS-1$
				TCStatement statement = TCStatement.of(TCStatement.TCStatementKind.ASSIGN, goToInfo);
				return statement;
			}
		};
		isEnd &= internalTraceSignalInAssigns(hot, logicForm, searchNode, closestAncestorInstanceNode, statementSupplier, TCStatement.TCStatementKind.ASSIGN, bundle, false);
		// @formatter:on

		return isEnd;
	}

	/**
	 * Shared by single assignments (isInBlock false) and concurrent blocks (isInBlock true). It
	 * asks grantContinue which signals continue the trace, then either records the statement as a
	 * writer or reader, or chains each candidate onto the node that declares it.
	 */
	private static boolean internalTraceSignalInAssigns(TCPathPoint hot, LogicForm logicForm, TCNode searchNode,
			TCNode closestAncestorInstanceNode, Supplier<TCStatement> statementSupplier,
			TCStatement.TCStatementKind statementKind,
			TCBundle bundle,
			boolean isInBlock) throws CanceledTraceException {
		boolean isEnd = true;

		// @formatter:off
		Map<IRfNamedElement, GoToInfo> granted = grantContinue(hot, bundle, logicForm,
				searchNode, closestAncestorInstanceNode, isInBlock);
		if(granted == null) {
			return isEnd;
		}

		// When writer and reader collection is active, the statement is recorded instead of
		// chaining candidates, and isEnd stays true.
		if(addWriterOrReader(searchNode, statementSupplier, bundle)) {
			return isEnd;
		}

		for(Map.Entry<IRfNamedElement, GoToInfo> entry : granted.entrySet()) {
			checkCanceled(bundle);

			IRfNamedElement candidate = entry.getKey();
			GoToInfo goToInfo = entry.getValue();
			TCNode candidateEnclosingNode = getEnclosingNode(candidate.getEnclosingScope(), searchNode);
			if(candidateEnclosingNode == null) continue;
			// Inside a block, the statement carries both the block's location and the marker of
			// the matching assignment; outside a block, it carries only the marker.
			TCStatement statement = isInBlock
					? TCStatement.of(statementKind,
							statementSupplier.get().goToInfo, goToInfo)
					: TCStatement.of(statementKind, goToInfo);
			TCPathPoint effect = TCPathPoint.of(candidateEnclosingNode, candidate, DesignUtils.getLogicSupplier2(logicForm), statement);

			// Skips a candidate identical to hot, as in a = a, which would otherwise chain a point
			// onto itself.
			if(hot.equals(effect)) {
				continue;
			}
			chainHotSignal(effect, hot, bundle);
			isEnd = false;
		}

		// An empty but non-null map means a program matched the hot signal without giving a valid
		// candidate; the point is still not treated as an end.
		if(granted.isEmpty()) {
			isEnd = false;
		}
		// @formatter:on

		return isEnd;
	}

	private static boolean traceSignalInPortExpressions(TCPathPoint hot, TCBundle bundle,
			IHidOperator portExpression, TCNode searchNode, TCNode closestAncestorInstanceNode,
			IRfNamedElement searchElemType, final String filePath, final LanguageKind languageKind)
			throws CanceledTraceException {
		// Handles only operators qualified as port expressions; every other operator returns true,
		// as an end for this search.
		boolean isEnd = true;

		if(hot == null || bundle == null || portExpression == null || searchElemType == null || filePath == null) {
			return isEnd;
		}
		checkCanceled(bundle);

		if(!portExpression.hasOccurrence(HidOperatorQualifier.IS_PORT_EXPRESSION)) {
			return isEnd;
		}
		debug("PortExpression", hot.node, hot.signal, false); //$NON-NLS-1$

		// skip port expressions whose both sides are the same signal
		IHidObject lhSide = portExpression.getLHValue();
		IHidObject rhSide = portExpression.getFirstRHValue();
		if((lhSide instanceof IHid && rhSide instanceof IHid
			&& ((IHid) lhSide).getName().equals(((IHid) rhSide).getName()))) {
			return isEnd;
		}

		// isRightSide is fixed to true, so the hot signal is looked for among the right-hand
		// identifiers and candidates come from the left-hand side.
		isEnd = traceSignalInPortExpressionsSide(true, hot, bundle, portExpression, searchNode, closestAncestorInstanceNode,
				filePath,
				languageKind);

		return isEnd;
	}

	private static boolean traceSignalInPortExpressionsSide(boolean isRightSide, //
			TCPathPoint hot, //
			TCBundle bundle, IHidOperator portExpression, TCNode searchNode, TCNode closestAncestorInstanceNode, //
			final String filePath, final LanguageKind languageKind) //
			throws CanceledTraceException {
		// Finds the first identifier on the chosen side that matches hot.signal. It then either
		// records the port expression as a writer or reader, or chains each valid identifier from
		// the other side onto hot.node. The final break means only the first match is handled.
		boolean isEnd = true;
		checkCanceled(bundle);

		for(IHid hid : (isRightSide ? portExpression.getRHHids(bundle.assignHidFlattening)
				: portExpression.getLHHids(bundle.assignHidFlattening))) {
			checkCanceled(bundle);

			if(!isSameOrCompatibleSignal2(hot.signal, resolveSignal(hid, searchNode, closestAncestorInstanceNode, true))) {
				continue;
			}

			if(addWriterOrReader(portExpression, searchNode, filePath, TCStatement.TCStatementKind.PORT_EXPRESSION,
					languageKind, bundle)) {
				return isEnd;
			}

			// @formatter:off
			for(IHid candidateHid : isRightSide
					? portExpression.getLHHids(bundle.assignHidFlattening)
					: portExpression.getRHHids(bundle.assignHidFlattening)) {
				checkCanceled(bundle);

				IRfNamedElement candidate = resolveSignal(candidateHid, searchNode, closestAncestorInstanceNode, true);
				// Identifiers that do not resolve, or that fail isValidSignalCandidate, are
				// skipped without affecting isEnd.
				if(candidate == null || !DesignUtils.isValidSignalCandidate(candidate, null)) continue;
				HidOperatorOccurrence occurrence = portExpression.getOccurrence();
				GoToInfo goToInfo = GoToInfo.of(filePath, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), candidate.toString(), languageKind);
				TCStatement statement = TCStatement.of(TCStatement.TCStatementKind.PORT_EXPRESSION, goToInfo);
				TCPathPoint effect = TCPathPoint.of(hot.node, candidate, null, statement);
				if(hot.equals(effect)) {
					continue;
				}
				chainHotSignal(effect, hot, bundle);
				isEnd = false;
			}
			// @formatter:on
			break;
		}

		return isEnd;
	}

	private static boolean traceSignalInConcurrentBlocks(TCPathPoint hot, TCBundle bundle,
			TCNode searchNode, TCNode closestAncestorInstanceNode, IRfNamedElement searchElemType)
			throws CanceledTraceException {
		// Treats each concurrent block of the design as one logic form and continues through it
		// with isInBlock set, so signals local to the block are accepted as candidates as well.
		boolean isEnd = true;

		if(hot == null || searchNode == null || bundle == null || searchElemType == null) {
			return isEnd;
		}
		checkCanceled(bundle);

		LanguageKind languageKind = searchElemType.getLanguageKind();
		// @formatter:off
		if((languageKind == LanguageKind.VLOG && bundle.configurations.contains(TCConfiguration.IGNORE_COMBINATIONAL_ALWAYS_BLOCKS))
			|| (languageKind == LanguageKind.VHDL && bundle.configurations.contains(TCConfiguration.IGNORE_PROCESSES))) {
			return isEnd;
		}
		// @formatter:on

		Map<IRfNamedElement, LogicForm> concurrentBlocksLogicForm = TCCache.INSTANCE
				.getConcurrentBlocksLogicForm(searchElemType);
		// The map from block to logic form is built once per design and memoized; the
		// LinkedHashMap keeps the blocks in the order they were collected.
		if(concurrentBlocksLogicForm == null) {
			concurrentBlocksLogicForm = new LinkedHashMap<>(4);
			DesignUtils.collectConcurrentBlocksWithOperators(searchElemType,
					concurrentBlocksLogicForm, bundle.converterOptions, bundle.assignHidFlattening,
					bundle.monitor);

			TCCache.INSTANCE.addConcurrentBlocksLogicForm(searchElemType, concurrentBlocksLogicForm);
		}
		if(concurrentBlocksLogicForm.isEmpty()) {
			return isEnd;
		}
		debug("Concurrent blocks", searchNode, hot.signal, false); //$NON-NLS-1$

		for(Map.Entry<IRfNamedElement, LogicForm> logicFormOfBlock : concurrentBlocksLogicForm.entrySet()) {
			checkCanceled(bundle);

			final IRfNamedElement searchBlock = logicFormOfBlock.getKey();
			final LogicForm logicForm = logicFormOfBlock.getValue();

			Supplier<TCStatement> statementSupplier = new Supplier<TCStatement>() {
				@Override
				public TCStatement get() {
					IRfDefElement declaration = searchBlock.getDeclaration();

					// -1 marks an unknown line or offset when the block has no declaration. The
					// virtual offset is taken from the first program's marker only for Verilog.
					int line = declaration != null ? declaration.getStartLine() : -1;
					int offset = declaration != null ? declaration.getStartOffset() : -1;
					int virtualOffset = -1;
					ParserPath fileParserPath = declaration != null ? declaration.getParserPath() : null;
					String filePath = fileParserPath != null ? fileParserPath.path : null;
					if(languageKind == LanguageKind.VLOG) {
						GoToInfo firstMarker = !logicForm.content.isEmpty() ? logicForm.content.get(0).getMarker() : null;
						virtualOffset = firstMarker != null ? firstMarker.virtualOffset : -1;
					}

					GoToInfo goToInfo = GoToInfo.of(filePath, offset, virtualOffset, line, "", languageKind); //$NON-NLS-1$
					TCStatement statement = TCStatement.of(TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK, goToInfo);
					return statement;
				}
			};

			// Passing true lets candidates that pass isValidBlockSignalCandidate continue, and
			// makes statements carry the block location as well as the assignment marker.
			isEnd &= internalTraceSignalInAssigns(hot, logicForm, searchNode, closestAncestorInstanceNode,
					statementSupplier, TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK, bundle, true);
		}

		return isEnd;
	}

	@NotNull
	private static Map<IRfPortElement, Set<TCConnSignal>> mapInstancePortConnections(TCNode node,
			LFOperatorConverter converter,
			Set<HidFlatteningOption> signalHidFlattening) {
		// Only instance nodes have port connections; any other kind gets an immutable empty map.
		// The map is memoized per node, so the converter and flattening of the first call decide
		// what later calls receive.
		if(node.type != TCNode.TCNodeType.INSTANCE) {
			return Collections.emptyMap();
		}
		Map<IRfPortElement, Set<TCConnSignal>> portConnections = TCCache.INSTANCE.getPortConnections(node);
		if(portConnections != null) {
			return portConnections;
		}

		portConnections = DesignUtils.mapInstancePortConnections(
				node.designRequest(), node.dummyPortMap, signalHidFlattening, true, false, converter);
		TCCache.INSTANCE.addPortConnections(node, portConnections);
		return portConnections;
	}

	private static IHidOperator makeOperatorForPredefinedGateInstance(IRfPredefinedGate gateType, TCNode node,
			TCBundle bundle) {
		// The connections are fetched with a null converter. When there are none, no gate operator
		// is built and the caller caches null.
		Map<IRfPortElement, Set<TCConnSignal>> portConnections = mapInstancePortConnections(
				node, null,
				bundle.portConnectionHidFlattening);
		if(portConnections.isEmpty()) {
			return null;
		}
		// @formatter:off
		return DesignUtils.makeOperatorForPredefinedGateInstance(gateType,
				(IRfInstanceElement) node.namedElement, GoToInfo.sourceOf(node.namedElement),
				node.dummyPortMap, portConnections, bundle.portConnectionHidFlattening);
		// @formatter:on
	}

	@NotNull
	private static List<IHidOperator> getAssignAndPortExpressionOperators(IRfNamedElement searchElemType,
			TCBundle bundle) {
		// The local assignment and port-expression operators of a design, selected by the
		// qualifiers from getAssignAndPortExpressionQualifiers, are collected once and memoized.
		// Callers copy the list before adding to it.
		List<IHidOperator> assignsAndPortExpressionsLogic = TCCache.INSTANCE
				.getAssignAndPortExpressionLogic(searchElemType);
		if(assignsAndPortExpressionsLogic == null) {
			assignsAndPortExpressionsLogic = new ArrayList<>();
			DesignUtils.collectLocalOperators(assignsAndPortExpressionsLogic, searchElemType,
					getAssignAndPortExpressionQualifiers(bundle));
			TCCache.INSTANCE.addAssignAndPortExpressionLogic(searchElemType, assignsAndPortExpressionsLogic);
		}
		return assignsAndPortExpressionsLogic;
	}

	@NotNull
	private static Map<IRfNamedElement, GoToInfo> grantContinue(TCPathPoint hot, TCBundle bundle,
			LogicForm normLogicForm,
			TCNode searchNode, TCNode closestAncestorInstanceNode, boolean isInBlock) {
		// Returns null for empty logic, and when no program grants anything. Otherwise it returns
		// the union of each program's grants in program order.
		if(normLogicForm == null || normLogicForm.isEmpty()) {
			return null;
		}

		Map<IRfNamedElement, GoToInfo> granted = null;
		for(LFProgram prog : normLogicForm.content) {
			// LOAD looks for programs that read the hot signal; any other operation looks for
			// programs that assign it.
			Map<IRfNamedElement, GoToInfo> result = bundle.traceOperation == TCOperation.LOAD
					? internalGrantContinueToLoads(prog,
							hot, searchNode, closestAncestorInstanceNode, isInBlock, bundle.assignHidFlattening)
					: internalGrantContinueToDrivers(prog,
							hot, searchNode, closestAncestorInstanceNode, isInBlock, bundle.assignHidFlattening);
			if(result == null) {
				continue;
			}

			if(granted == null) {
				granted = new LinkedHashMap<>(4);
			}
			for(Map.Entry<IRfNamedElement, GoToInfo> entry : result.entrySet()) {
				// putIfAbsent keeps the first marker seen, so a signal granted by two programs
				// points at the earlier program.
				granted.putIfAbsent(entry.getKey(), entry.getValue());
			}
		}
		return granted;
	}

	@NotNull
	private static Set<IRfNamedElement> grantContinueOutside(TCPathPoint hot, LogicForm normLogicForm,
			TCNode searchNode, TCNode closestAncestorInstanceNode, TCBundle bundle) {
		// Empty logic returns an empty set rather than null, which the outside caller treats as
		// not an end.
		if(normLogicForm == null || normLogicForm.isEmpty()) {
			return Collections.emptySet();
		}

		Set<IRfNamedElement> granted = null;
		for(LFProgram prog : normLogicForm.content) {
			// The fan-in center is the assigned side and the border is the reading side. A program
			// qualifies when its center resolves to a signal compatible with the hot port.
			LFFanIn fanIn = LFUtils.getExtendedFanInOfProgram(prog, bundle.portConnectionHidFlattening);
			if(fanIn == null) {
				continue;
			}
			IRfNamedElement load = fanIn.getCenterResolved(
					searchNode.designRequest(),
					closestAncestorInstanceNode != null ? closestAncestorInstanceNode.getELInstance() : null,
					null);
			if(isSameOrCompatibleSignal2(hot.signal, load)) {
				// @formatter:off
				for(IHid driverHid : fanIn.getBorder()) {
					// Border identifiers are grafted onto the hot signal's path. Those failing
					// isValidSignalCandidate instead record the connection as a writer or reader,
					// when collection is active.
					IRfNamedElement driver = graftSignalToCandidate(resolveSignal(driverHid, searchNode, closestAncestorInstanceNode, true), hot.signal);
					if(DesignUtils.isValidSignalCandidate(driver, null)) {
						if(granted == null) {
							granted = new LinkedHashSet<>(2);
						}
						granted.add(driver);
					}
					else {
						addWriterOrReader(prog.getMarker(), searchNode, TCStatement.TCStatementKind.PORT_CONNECTION, bundle);
					}
				}
			}
			// @formatter:on
		}
		return granted;
	}

	private static Set<IRfNamedElement> grantContinueInside(TCPathPoint hot, LogicForm normLogicForm,
			TCNode searchNode,
			TCNode closestAncestorInstanceNode, TCBundle bundle) {
		// Returns, as a singleton, the grafted fan-in center of the first program whose border
		// contains the hot signal; it returns null when the logic is empty or no program
		// qualifies.
		if(normLogicForm == null || normLogicForm.isEmpty()) {
			return null;
		}

		for(LFProgram prog : normLogicForm.content) {
			LFFanIn fanIn = LFUtils.getExtendedFanInOfProgram(prog, bundle.portConnectionHidFlattening);
			if(fanIn == null) {
				continue;
			}
			if(internalIncludesSignal(fanIn.getBorder(), hot.signal, searchNode, closestAncestorInstanceNode)) {
				IRfNamedElement load = fanIn.getCenterResolved(
						searchNode.designRequest(),
						closestAncestorInstanceNode != null ? closestAncestorInstanceNode.getELInstance() : null,
						null);
				load = graftSignalToCandidate(load, hot.signal);
				if(DesignUtils.isValidSignalCandidate(load, null)) {
					return Collections.singleton(load);
				}
			}
		}
		return null;
	}

	private static Map<IRfNamedElement, GoToInfo> internalGrantContinueToDrivers(LFProgram prog, TCPathPoint hot,
			TCNode searchNode,
			TCNode closestInstanceNode, boolean isInBlock, Set<HidFlatteningOption> hidFlattening) {
		// @formatter:off
		if(prog instanceof LFProgram.LFImplication) {
			// implication
			LFProgram.LFImplication impli = (LFProgram.LFImplication) prog;
			return internalGrantContinueToDriversForImplication(impli, hot, searchNode,
					closestInstanceNode, isInBlock, hidFlattening);
		}
		else {
			LFFanIn fanIn = LFUtils.getExtendedFanInOfProgram(prog, hidFlattening);
			if(fanIn == null) return null;

			IRfNamedElement load = getFanInCenterResolved(fanIn, searchNode, closestInstanceNode);
			if(isSameOrCompatibleSignal2(hot.signal, load)) {
				Map<IRfNamedElement, GoToInfo> result = new LinkedHashMap<>(fanIn.size());
				collectDriversFromHids(fanIn.getBorder(), hot, searchNode, closestInstanceNode,
						prog.getMarker(), isInBlock, result);
				return result;
			}
		}
		return null;
		// @formatter:on
	}

	// @formatter:off
	private static Map<IRfNamedElement, GoToInfo> internalGrantContinueToDriversForImplication(
			LFProgram.LFImplication impli, TCPathPoint hot,
			TCNode searchNode, TCNode closestInstanceNode, boolean isInBlock, Set<HidFlatteningOption> hidFlattening) {
		// Both the consequent's readers and the antecedent's identifiers drive the center; for
		// example, tracing a in if (en) a = b grants b with the consequent marker and en with the
		// antecedent marker. The consequent goes first, so a signal in both keeps the consequent
		// marker.
		LFFanIn fanIn = extractFanIn(impli);
		if(fanIn == null) return null;

		IRfNamedElement load = getFanInCenterResolved(fanIn, searchNode, closestInstanceNode);
		if(!isSameOrCompatibleSignal2(hot.signal, load)) {
			return null;
		}

		Map<IRfNamedElement, GoToInfo> result = new LinkedHashMap<>(fanIn.size());
		collectDriversFromHids(fanIn.getBorder(), hot, searchNode, closestInstanceNode,
				impli.conseq.getMarker(), isInBlock, result);

		collectDriversFromHids(collectAntecHids(impli, hidFlattening), hot, searchNode,
				closestInstanceNode, impli.antec.getMarker(), isInBlock, result);

		return result;
	}

	private static Map<IRfNamedElement, GoToInfo> internalGrantContinueToLoads(LFProgram prog, TCPathPoint hot,
			TCNode searchNode,
			TCNode closestInstanceNode, boolean isInBlock, Set<HidFlatteningOption> hidFlattening) {
		// Implications are handled separately so that a hot signal in the condition also yields
		// the assigned signal.
		if(prog instanceof LFProgram.LFImplication) {
			// implication
			LFProgram.LFImplication impli = (LFProgram.LFImplication) prog;
			// @formatter:on
			return internalGrantContinueToLoadsForImplication(impli, hot,
					searchNode, closestInstanceNode, isInBlock, hidFlattening);
		}
		else {
			// @formatter:off
			LFFanIn fanIn = LFUtils.getExtendedFanInOfProgram(prog, hidFlattening);
			if(fanIn == null) return null;

			// A plain program yields its grafted center as the single load when the hot signal is
			// among its border identifiers; for example, tracing b in a = b & c grants a.
			if(internalIncludesSignal(fanIn.getBorder(), hot.signal, searchNode, closestInstanceNode)) {
				IRfNamedElement load = graftFanInCenter(fanIn, searchNode, closestInstanceNode, hot.signal);
				// Inside a block, a load passes if either the block-specific check or the general
				// check accepts it.
				if((isInBlock && DesignUtils.isValidBlockSignalCandidate(load)) || DesignUtils.isValidSignalCandidate(load, null)) {
					return Collections.singletonMap(load, prog.getMarker());
				}
			}
			return null;
			// @formatter:on
		}
	}

	// @formatter:off
	private static Map<IRfNamedElement, GoToInfo> internalGrantContinueToLoadsForImplication(
			LFProgram.LFImplication impli, TCPathPoint hot,
			TCNode searchNode, TCNode closestInstanceNode, boolean isInBlock, Set<HidFlatteningOption> hidFlattening) {
		// The consequent's center is a load when the hot signal is read by the consequent or
		// appears in the antecedent condition; for example, in if (en) a = b both b and en lead to
		// a. The marker tells which part matched, and the consequent is checked first.
		LFFanIn fanIn = extractFanIn(impli);
		if(fanIn == null) return null;

		List<IHid> antectHids = collectAntecHids(impli, hidFlattening);
		
		if(internalIncludesSignal(fanIn.getBorder(), hot.signal, searchNode, closestInstanceNode)) {
			IRfNamedElement load = graftFanInCenter(fanIn, searchNode, closestInstanceNode, hot.signal);
			if((isInBlock && DesignUtils.isValidBlockSignalCandidate(load)) || DesignUtils.isValidSignalCandidate(load, null)) {
				return Collections.singletonMap(load, impli.conseq.getMarker());
			}
		}
		if(internalIncludesSignal(antectHids, hot.signal, searchNode, closestInstanceNode)) {
			IRfNamedElement load = graftFanInCenter(fanIn, searchNode, closestInstanceNode, hot.signal);
			if((isInBlock && DesignUtils.isValidBlockSignalCandidate(load)) || DesignUtils.isValidSignalCandidate(load, null)) {
				return Collections.singletonMap(load, impli.antec.getMarker());
			}
		}
		return null;
	}
	// @formatter:on

	private static LFFanIn extractFanIn(LFProgram.LFImplication impli) {
		// Only an atomic consequent has a fan-in. A deep copy is returned, so callers do not share
		// the program's own fan-in object.
		if(!(impli.conseq instanceof LFProgram.LFAtomicProgram)) {
			return null;
		}
		return ((LFProgram.LFAtomicProgram) impli.conseq).fan.deepCopy();
	}

	private static IRfNamedElement getFanInCenterResolved(LFFanIn fanIn, TCNode searchNode,
			TCNode closestInstanceNode) {
		// The center is resolved in the search node's design with the closest instance's
		// elaboration context, or with none when there is no such instance.
		return fanIn.getCenterResolved(
				searchNode.designRequest(),
				closestInstanceNode != null ? closestInstanceNode.getELInstance() : null,
				null);
	}

	private static void collectDriversFromHids(Collection<IHid> hids, TCPathPoint hot, TCNode searchNode,
			TCNode closestInstanceNode, GoToInfo marker, boolean isInBlock, Map<IRfNamedElement, GoToInfo> result) {
		// Each identifier is resolved locally and grafted onto the hot signal's path. putIfAbsent
		// keeps the first marker for a driver already in result.
		for(IHid driverHid : hids) {
			IRfNamedElement driver = graftSignalToCandidate(
					resolveSignal(driverHid, searchNode, closestInstanceNode, true), hot.signal);
			if((isInBlock && DesignUtils.isValidBlockSignalCandidate(driver))
				|| DesignUtils.isValidSignalCandidate(driver, null)) {
				result.putIfAbsent(driver, marker);
			}
		}
	}

	private static List<IHid> collectAntecHids(LFProgram.LFImplication impli, Set<HidFlatteningOption> hidFlattening) {
		// Collects every identifier of the antecedent condition with the given flattening options.
		List<IHid> result = new ArrayList<>();
		impli.antec.collectExprHids(result, hidFlattening);
		return result;
	}

	private static IRfNamedElement graftFanInCenter(LFFanIn fanIn, TCNode searchNode, TCNode closestInstanceNode,
			IRfNamedElement hotSignal) {
		IRfNamedElement centerResolved = getFanInCenterResolved(fanIn, searchNode, closestInstanceNode);
		return graftSignalToCandidate(centerResolved, hotSignal);
	}

	private static TCNode getEnclosingNode(IRfScopeElement scope, TCNode startNode) {
		// Finds the node whose design is scope, starting at startNode and climbing only while the
		// current node is a block. For example, starting at block g inside module m returns m's
		// node if scope is m's design, and also returns m if nothing matched, since m is not a
		// block. It falls back to startNode when scope is null or the climb passes the root.
		if(scope == null || startNode == null) {
			return startNode;
		}
		TCNode currentNode = startNode;
		do {
			if(scope == DesignUtils.getDesign(currentNode.designRequest())) {
				return currentNode;
			}
		}
		while(currentNode.type == TCNode.TCNodeType.BLOCK && (currentNode = currentNode.parent) != null);

		return currentNode != null ? currentNode : startNode;
	}

	private static String getFilePath(IRfNamedElement searchElemType) {
		// Returns null when there is no declaration or parser path; the assignment and
		// port-expression searches then return early.
		IRfDefElement declaration = searchElemType.getDeclaration();
		ParserPath fileParserPath = declaration != null ? declaration.getParserPath() : null;
		return fileParserPath != null ? fileParserPath.path : null;
	}

	private static boolean includesOutputDirection(IRfPortElement port) {
		// Inout and buffer ports count as both output-capable and input-capable.
		if(!port.isOutput() && !port.isInout() && !port.isBuffer()) {
			return false;
		}
		return true;
	}

	private static boolean includesInputDirection(IRfPortElement port) {
		if(!port.isInput() && !port.isInout() && !port.isBuffer()) {
			return false;
		}
		return true;
	}

	private static boolean internalIncludesDirection(TCOperation traceOperation, boolean directionForDrive,
			boolean directionForLoad) {
		// Selects the flag for the operation: DRIVE takes the first, LOAD the second, and any
		// other operation gets false.
		return traceOperation == TCOperation.DRIVE
				? directionForDrive
				: traceOperation == TCOperation.LOAD
						? directionForLoad
						: false;
	}

	private static IRfPortElement getConnectionPort(IRfNamedElement signal) {
		// For a hierarchical path, the connection port is its first segment.
		if(signal instanceof HierarchicalElement) {
			signal = ((HierarchicalElement) signal).getFirstSegment();
		}
		return signal instanceof IRfPortElement ? (IRfPortElement) signal : null;
	}

	private static IRfNamedElement resolveSignal(Object signal, TCNode searchNode,
			TCNode closestAncestorInstanceNode,
			boolean local) {
		// The closest instance's elaboration context is passed to DesignUtils.resolveSignal; it is
		// null when there is no such instance.
		ELInstance closestAncestorInstance = closestAncestorInstanceNode != null
				? closestAncestorInstanceNode.getELInstance()
				: null;

		// Without a node, resolution uses an empty design request.
		if(searchNode == null) {
			return DesignUtils.resolveSignal(signal, DesignUtils.DesignRequest.of(null, null), closestAncestorInstance, null);
		}

		IRfNamedElement candidate = DesignUtils.resolveSignal(signal,
				searchNode.designRequest(),
				closestAncestorInstance,
				searchNode.dummyPortMap);

		if(candidate != null) {
			return candidate;

		}
		// non-local resolution continues upwards through the enclosing blocks
		if(!local && searchNode.type == TCNode.TCNodeType.BLOCK) {
			return resolveSignal(signal, searchNode.parent, closestAncestorInstanceNode, local);
		}
		return null;
	}

	private static IRfNamedElement graftSignalToCandidate(IRfNamedElement candidate, IRfNamedElement hotSignal) {
		// Only a hierarchical hot signal changes the candidate; plain hot signals return it
		// unchanged.
		if(candidate == null) {
			return null;
		}
		if(hotSignal instanceof HierarchicalElement) {
			return graftHierarchicalSignalToCandidate(candidate, (HierarchicalElement) hotSignal);
		}
		return candidate;
	}

	private static IRfNamedElement graftHierarchicalSignalToCandidate(IRfNamedElement candSignal,
			HierarchicalElement hotSignal) {
		// Walks both segment lists, skipping modport and clocking-block segments, until a run of
		// loosely matching segments reaches the end of the candidate. For example, with candidate
		// p and hot p.mp.s, where mp is a modport, p matches p, the candidate ends, and the
		// rebuilt path is p.s.
		List<IRfNamedElement> candList = (candSignal instanceof HierarchicalElement)
				? ((HierarchicalElement) candSignal).getSegments()
				: Collections.singletonList(candSignal);
		List<IRfNamedElement> hotList = hotSignal.getSegments();
		int candSize = candList.size();
		int hotSize = hotList.size();

		int candIndex = 0;
		int hotIndex = 0;

		IRfNamedElement cand = candList.get(candIndex);

		IRfNamedElement hot = hotList.get(hotIndex);

		boolean found = false;

		while(hotIndex < hotSize || candIndex < candSize) {

			if(cand instanceof IRfModportElement || cand instanceof IRfClockingBlockElement) {
				if(++candIndex < candSize) {
					cand = candList.get(candIndex);
				}
				else {
					// we have reached the end of candList so there is no reason to continue
					break;
				}
			}
			else if(hot instanceof IRfModportElement || hot instanceof IRfClockingBlockElement) {
				if(++hotIndex < hotSize) {
					hot = hotList.get(hotIndex);
				}
				else {
					// we have reached the end of hotList so there is no reason to continue
					break;
				}
			}
			else {
				boolean partialFound = isSameOrCompatibleSegment(cand, hot, false);
				// A mismatch after a match has started abandons grafting, and the candidate is
				// returned unchanged.
				if(found && !partialFound) {
					// a started match was interrupted
					found = false;
					break;
				}
				else {
					found |= partialFound;

					if(found) {
						candIndex++;
						hotIndex++;

						if(candIndex < candSize) {
							cand = candList.get(candIndex);
						}
						else {
							// we found the end of candList
							// there is no reason to continue
							break;
						}

						if(hotIndex < hotSize) {
							hot = hotList.get(hotIndex);
						}
					}
					else {
						// search another occurrence of cand
						if(candIndex + 1 < candSize) {
							cand = candList.get(++candIndex);
						}
						else if(hotIndex + 1 < hotSize) {
							hot = hotList.get(++hotIndex);
						}
						else {
							// neither in cand list nor in hot there is a reason to continue
							break;
						}
					}
				}
			}
		}

		if(!found) {
			return candSignal;
		}

		// keep the non modport and non ClockingBlock segments of cand and append the remaining ones from hot

		List<IRfNamedElement> newSegments = new ArrayList<>(candList.size());

		for(IRfNamedElement segment : candList) {
			if(!(segment instanceof IRfModportElement || segment instanceof IRfClockingBlockElement)) {
				newSegments.add(segment);
			}
		}

		while(hotIndex < hotSize) {
			IRfNamedElement remaining = hotList.get(hotIndex++);

			if(!(remaining instanceof IRfModportElement || remaining instanceof IRfClockingBlockElement)) {
				newSegments.add(remaining);
			}
		}

		return HierarchicalElement.of(newSegments.toArray(new IRfNamedElement[newSegments.size()]));
	}

	private static boolean hasSubPart(HierarchicalElement h1, IRfNamedElement h2) {
		// True when h2's segments match a prefix of h1's; for example, h1 a.b.c with h2 a.b is
		// true, while h2 a.x fails at the second pair. It is also false when h2 is longer than h1.
		if(h1 == null || h2 == null) {
			return false;
		}

		List<IRfNamedElement> h2Segments = h2 instanceof HierarchicalElement ? ((HierarchicalElement) h2).getSegments()
				: Collections.singletonList(h2);

		Iterator<IRfNamedElement> ownIter = h1.getSegments().iterator();
		Iterator<IRfNamedElement> otherIter = h2Segments.iterator();

		// strict means no modport and no ClockingBlock allowed
		boolean strictMatch = true;

		while(ownIter.hasNext() && otherIter.hasNext()) {
			IRfNamedElement segment = ownIter.next();
			if(segment instanceof IRfModportElement) {
				strictMatch = false;
				if(ownIter.hasNext()) {
					segment = ownIter.next();
				}
			}
			if(segment instanceof IRfClockingBlockElement) {
				strictMatch = false;
				if(ownIter.hasNext()) {
					segment = ownIter.next();
				}
			}

			IRfNamedElement otherSegment = otherIter.next();
			if(otherSegment instanceof IRfModportElement) {
				strictMatch = false;
				if(!otherIter.hasNext()) {
					break;
				}
				otherSegment = otherIter.next();
			}
			if(otherSegment instanceof IRfClockingBlockElement) {
				strictMatch = false;
				if(!otherIter.hasNext()) {
					break;
				}
				otherSegment = otherIter.next();
			}

			boolean partialFound = isSameOrCompatibleSegment(segment, otherSegment, strictMatch);
			if(!partialFound) {
				return false;
			}
		}
		return !otherIter.hasNext();
	}

	private static boolean isSameOrCompatibleSegment(IRfNamedElement first, IRfNamedElement second,
			boolean strictMatch) {
		// Checks identity first. Ports of a modport or clocking block are then replaced by their
		// design unit port, and a strict match accepts only identity after that mapping.
		if(first == second) {
			return true;
		}
		if(first == null || second == null) {
			return false;
		}

		TCInterfaceInterest firstInterfaceInterest = resolveInterfaceInterest(first);
		TCInterfaceInterest secondInterfaceInterest = resolveInterfaceInterest(second);

		// For example, a port declared in a modport is compared as the port returned by
		// getDesignUnitPort, so it can equal that port reached another way.
		if(firstInterfaceInterest == TCInterfaceInterest.PORT_OF_MODPORT_OR_CLOCKING_BLOCK
			&& first instanceof IRfPortElement) {
			first = ((IRfPortElement) first).getDesignUnitPort();
		}

		if(secondInterfaceInterest == TCInterfaceInterest.PORT_OF_MODPORT_OR_CLOCKING_BLOCK
			&& second instanceof IRfPortElement) {
			second = ((IRfPortElement) second).getDesignUnitPort();
		}

		if(strictMatch) {
			if(first == second) {
				return true;
			}
			else {
				return false;
			}
		}

		// In loose mode, any two interface-like handles (interface or modport ports, interface
		// instances, virtual interfaces or modports) are compatible, whichever interface they
		// refer to.
		boolean isFirstInteresting = firstInterfaceInterest == TCInterfaceInterest.INTERFACE_AS_PORT
				|| firstInterfaceInterest == TCInterfaceInterest.MODPORT_AS_PORT
				|| firstInterfaceInterest == TCInterfaceInterest.INTERFACE_AS_INSTANCE
				|| firstInterfaceInterest == TCInterfaceInterest.VIRTUAL_INTERFACE
				|| firstInterfaceInterest == TCInterfaceInterest.VIRTUAL_MODPORT;

		boolean isSecondInteresting = secondInterfaceInterest == TCInterfaceInterest.INTERFACE_AS_PORT
				|| secondInterfaceInterest == TCInterfaceInterest.MODPORT_AS_PORT
				|| secondInterfaceInterest == TCInterfaceInterest.INTERFACE_AS_INSTANCE
				|| secondInterfaceInterest == TCInterfaceInterest.VIRTUAL_INTERFACE
				|| secondInterfaceInterest == TCInterfaceInterest.VIRTUAL_MODPORT;

		if(isFirstInteresting && isSecondInteresting) {
			return true;
		}

		IRfNamedElement firstAssocType = first instanceof IRfAssociatedTypeElement
				? ((IRfAssociatedTypeElement) first).getResolvedType(true) : null;
		IRfNamedElement secondAssocType = second instanceof IRfAssociatedTypeElement
				? ((IRfAssociatedTypeElement) second).getResolvedType(true) : null;

		// Otherwise the segments are compatible when their resolved associated types are the same
		// object.
		if(firstAssocType == secondAssocType) {
			return true;
		}

		return false;
	}

	private static boolean isSameOrCompatibleSignal2(IRfNamedElement hotSignal, IRfNamedElement otherSignal) {
		// Identity first. A hierarchical hot signal matches a hierarchical other when either is a
		// prefix of the other, and matches a plain other only when that other is a prefix of it.
		// For example, hot bus.data matches other bus.
		if(hotSignal == otherSignal) {
			return true;
		}

		if(hotSignal instanceof HierarchicalElement) {
			HierarchicalElement hierarchicalHotSignal = (HierarchicalElement) hotSignal;
			if(otherSignal instanceof HierarchicalElement) {
				HierarchicalElement hierarchicalOtherSignal = (HierarchicalElement) otherSignal;
				if(hasSubPart(hierarchicalHotSignal, otherSignal)
					|| hasSubPart(hierarchicalOtherSignal, hotSignal)) {
					return true;
				}
				else {
					return false;
				}
			}
			else {
				return hasSubPart(hierarchicalHotSignal, otherSignal);
			}
		}

		// A plain hot signal matches a hierarchical other only by loosely comparing it with the
		// other's first segment.
		if(otherSignal instanceof HierarchicalElement) {
			HierarchicalElement hierarchicalOtherSignal = (HierarchicalElement) otherSignal;
			IRfNamedElement firstSegment = hierarchicalOtherSignal.getFirstSegment();
			if(isSameOrCompatibleSegment(hotSignal, firstSegment, false)) {
				return true;
			}
		}
		return false;
	}

	private static boolean internalIncludesSignal(Collection<IHid> searchHids, IRfNamedElement hotSignal,
			TCNode searchNode, TCNode closestAncestorInstanceNode) {
		// True as soon as any identifier resolves, locally, to a signal compatible with the hot
		// signal; null or empty collections give false.
		if(searchHids == null || searchHids.isEmpty()) {
			return false;
		}

		for(IHid hid : searchHids) {
			if(!isSameOrCompatibleSignal2(hotSignal,
					resolveSignal(hid, searchNode, closestAncestorInstanceNode, true))) {
				continue;
			}
			return true;
		}

		return false;
	}

	private static boolean addHotSignal(TCPathPoint effect, TCBundle bundle) throws CanceledTraceException {
		// Seeds a trace. If the signal was not yet hot on its node, it is queued and the boundary
		// is drained right away, so the whole trace runs inside this call. No cause link is
		// recorded for the seed point.
		if(effect.node.addHotSignal(effect.signal, bundle.traceOperation)) {
			debug("\n--- Added signal", effect.node, effect.signal, true); //$NON-NLS-1$
			checkCanceled(bundle);
			bundle.boundary.add(effect);

			startNewTask(bundle);
			return true;
		}

		return false;
	}

	private static boolean chainHotSignal(TCPathPoint effect, TCPathPoint cause, TCBundle bundle)
			throws CanceledTraceException {
		// Returns true when the effect was collected as a writer or reader, or was newly added to
		// the trace.
		checkCanceled(bundle);

		// While collection is active, every effect goes to extendedBoundary and is never queued
		// for expansion.
		if(addWriterOrReader(effect, bundle)) {
			return true;
		}

		// A newly hot signal gets its cause link and is queued. A signal already hot on that node
		// is recorded as redundant with this cause instead, so each alternative route stays
		// visible.
		if(effect.node.addHotSignal(effect.signal, bundle.traceOperation)) {
			debug("\n--- Chained signal", effect.node, effect.signal, true); //$NON-NLS-1$
			bundle.causedBy.addLink(effect, cause);
			bundle.boundary.add(effect);

			return true;
		}
		bundle.redundance.addRedundant(effect, cause);

		return false;
	}

	private static boolean addWriterOrReader(TCPathPoint effect, TCBundle bundle) {
		// Collection happens only when the bundle has an extendedBoundary and
		// COLLECT_WRITERS_AND_READERS is set; otherwise this returns false and the caller goes on
		// tracing.
		if(bundle.extendedBoundary != null && effect != null
			&& bundle.configurations.contains(TCConfiguration.COLLECT_WRITERS_AND_READERS)) {
			debug("\n--- Collected writer/reader", effect.node, effect.signal, true); //$NON-NLS-1$
			bundle.extendedBoundary.add(effect);

			return true;
		}

		return false;
	}

	private static boolean addWriterOrReader(GoToInfo goToInfo, TCNode searchNode,
			TCStatement.TCStatementKind statementKind,
			TCBundle bundle) {
		// Records a statement without a signal; getSignalWritersOrReaders2 fills in the traced
		// signal later.
		if(bundle.extendedBoundary != null && goToInfo != null
			&& bundle.configurations.contains(TCConfiguration.COLLECT_WRITERS_AND_READERS)) {
			bundle.extendedBoundary.add(
					TCPathPoint.of(searchNode, null, TCStatement.of(statementKind, goToInfo)));

			return true;
		}

		return false;
	}

	private static boolean addWriterOrReader(IHidOperator candidate, TCNode searchNode, final String filePath,
			TCStatement.TCStatementKind statementKind, final LanguageKind languageKind, TCBundle bundle) {
		// Also needs a file path, since the statement location is built from the operator's
		// occurrence within that file.
		if(bundle.extendedBoundary != null && candidate != null && filePath != null
			&& bundle.configurations.contains(TCConfiguration.COLLECT_WRITERS_AND_READERS)) {
			debug("\n--- Collected writer/reader", searchNode, null, true); //$NON-NLS-1$
			HidOperatorOccurrence occurence = candidate.getOccurrence();
			GoToInfo goToInfo = GoToInfo.of(
					filePath, occurence.getOffset(), occurence.getVirtualOffset(), occurence.getLine(), "", languageKind); //$NON-NLS-1$
			bundle.extendedBoundary.add(TCPathPoint.of(searchNode, null, TCStatement.of(statementKind, goToInfo)));

			return true;
		}

		return false;
	}

	private static boolean addWriterOrReader(TCNode searchNode,
			Supplier<TCStatement> statementSupplier,
			TCBundle bundle) {
		// The supplier is called only when collecting, so the statement is not built otherwise.
		if(bundle.extendedBoundary != null
			&& bundle.configurations.contains(TCConfiguration.COLLECT_WRITERS_AND_READERS)) {
			debug("\n--- Collected writer/reader", searchNode, null, true); //$NON-NLS-1$
			TCStatement statement = statementSupplier.get();
			bundle.extendedBoundary.add(TCPathPoint.of(searchNode, null, statement));

			return true;
		}

		return false;
	}

	/**
	 * Runs the queued work synchronously, on the calling thread.
	 */
	private static void startNewTask(TCBundle bundle) throws CanceledTraceException {
		traceSignalIterative(bundle);
	}

	private static void startNewTask(TCPathPoint hot, TCBundle bundle) throws CanceledTraceException {
		traceSignalRecursive(hot, bundle);
	}

	/**
	 * The body is empty, so the debug calls throughout produce no output.
	 */
	private static void debug(String message, TCNode node, IRfNamedElement hotSignal, boolean addNewLine,
			Object... additions) {}

	public static void traceSignalGeneric(TCOperation traceOperation, TCNode selectedNode,
			IRfNamedElement selectedSignal, TCEndSet ends, TCPathChain causedBy, TCPathRedundance redundance,
			Set<TCConfiguration> configs, IProgressMonitor monitor)
			throws CanceledTraceException {
		// Runs a single DRIVE or LOAD trace from selectedSignal on selectedNode, filling ends,
		// causedBy and redundance. Any other operation, a missing node, signal or cause chain, or
		// an end set that already has entries returns without tracing.
		if(traceOperation != TCOperation.DRIVE && traceOperation != TCOperation.LOAD) {
			return;
		}
		if(selectedNode == null || selectedSignal == null || causedBy == null) {
			return;
		}
		if(!ends.isEmpty()) return;

		Set<HidFlatteningOption> commonHidFlattening = null;
		Set<HidFlatteningOption> assignAndPortExpressionHidFlattening = null;
		// IGNORE_CONCAT_AND_ASSIGN_PATTERNS extends copies of both default flattening sets.
		// Without it, both stay null and TCBundle falls back to the defaults.
		if(configs != null && configs.contains(TCConfiguration.IGNORE_CONCAT_AND_ASSIGN_PATTERNS)) {
			commonHidFlattening = EnumSet.copyOf(DesignUtils.PORT_CONNECTION_HID_FLATTENING);
			commonHidFlattening.add(HidFlatteningOption.IGNORE_CONCAT_AND_ASSIGN_PATTERNS);
			assignAndPortExpressionHidFlattening = EnumSet.copyOf(DesignUtils.ASSIGN_HID_FLATTENING);
			assignAndPortExpressionHidFlattening.add(HidFlatteningOption.IGNORE_CONCAT_AND_ASSIGN_PATTERNS);
		}

		// No extendedBoundary is given, so writer and reader collection never takes over and the
		// trace expands fully.
		TCBundle startingBundle = new TCBundle(null, traceOperation, ends, causedBy, new ArrayDeque<>(), null,
				redundance, configs,
				getConverterOptionsFromConfiguration(configs),
				commonHidFlattening, assignAndPortExpressionHidFlattening,
				monitor, null);
		addHotSignal(TCPathPoint.of(selectedNode, selectedSignal, null), startingBundle);
	}

	public static void traceSignal(TCNode selectedNode, IRfNamedElement selectedSignal, TCEndSet sourceNodes,
			TCEndSet destinationNodes, TCPathChain driveCausedBy, TCPathChain loadCausedBy,
			TCPathRedundance driveRedundance, TCPathRedundance loadRedundance, Set<TCConfiguration> traceConfigs,
			IProgressMonitor monitor)
			throws CanceledTraceException {
		// Traces drivers and then loads of the same signal into separate end sets, cause chains
		// and redundancy records.
		if(selectedNode == null || selectedSignal == null) {
			return;
		}

		TCNode origRoot = null;
		try {
			origRoot = getNodeRoot(selectedNode);

			// preorder search to isolate the selected node
			if(isNodeInTree(origRoot, selectedNode, monitor) == false) {
				throw new CanceledTraceException("Internal Error: selected node not found"); //$NON-NLS-1$
			}

			monitor.subTask(TCViewMessages.fJobTaskTraceDriveText);
			traceSignalGeneric(TCOperation.DRIVE, selectedNode, selectedSignal, sourceNodes, driveCausedBy,
					driveRedundance, traceConfigs, monitor);

			monitor.subTask(TCViewMessages.fJobTaskTraceLoadText);
			traceSignalGeneric(TCOperation.LOAD, selectedNode, selectedSignal, destinationNodes, loadCausedBy,
					loadRedundance, traceConfigs, monitor);
		}
		catch(CanceledTraceException e) {
			// A cancellation in either trace is rethrown as a new CanceledTraceException without a
			// message, so the internal-error text does not reach the caller.
			throw new CanceledTraceException();
		}
		finally {
			origRoot = null;
		}
	}

	public static void traceSignalInFullHierarchy(TCNode selectedNode, IRfPortElement selectedPort, TCPathChain causedBy,
			Set<TCConfiguration> configs, IProgressMonitor monitor) throws CanceledTraceException {
		// Traces both directions from a port on two fresh copies of the tree, ignoring direction,
		// so the two traces do not mark each other's nodes. Hot signals found are then copied back
		// onto the original nodes. Both traces share the same causedBy.
		if(selectedNode == null || selectedPort == null || causedBy == null) {
			return;
		}

		TCNode origRoot = getNodeRoot(selectedNode);

		// search the tree to isolate the selected node
		TCNode[] origPreOrder = preOrderSubtree(origRoot, monitor);
		int idx = -1;
		for(int i = 0; i < origPreOrder.length; ++i) {
			if(origPreOrder[i] == selectedNode) {
				idx = i;
				break;
			}
		}
		if(idx == -1) {
			throw new CanceledTraceException("Internal Error: selected node not found"); //$NON-NLS-1$
		}

		TCNode sigSrcTreeRoot = copyColdTree(origRoot, monitor);
		TCNode sigDestTreeRoot = copyColdTree(origRoot, monitor);

		TCNode[] sigSrcPreorder = preOrderSubtree(sigSrcTreeRoot, monitor);
		TCNode[] sigDestPreorder = preOrderSubtree(sigDestTreeRoot, monitor);

		if(configs == null) {
			configs = EnumSet.of(TCConfiguration.IGNORE_DIRECTION);
		}
		// A non-null configuration set passed by the caller gets IGNORE_DIRECTION added in place.
		if(!configs.contains(TCConfiguration.IGNORE_DIRECTION)) {
			configs.add(TCConfiguration.IGNORE_DIRECTION);
		}
		traceSignalGeneric(TCOperation.DRIVE, sigSrcPreorder[idx], selectedPort, new TCEndSet(), causedBy, null, configs,
				monitor);
		traceSignalGeneric(TCOperation.LOAD, sigDestPreorder[idx], selectedPort, new TCEndSet(), causedBy, null, configs,
				monitor);

		// copy the hot signals from the two copies onto the originals
		for(int i = 0; i < origPreOrder.length; ++i) {
			TCNode origNode = origPreOrder[i];
			// Every hot signal from either copy is added to the original as DRIVE, and only on
			// nodes that accept hot data.
			if(origNode.hotApplicable()) {
				for(TCNode x : new TCNode[] { sigSrcPreorder[i], sigDestPreorder[i] }) {
					for(IRfNamedElement s : x.getHotSignals()) {
						origNode.addHotSignal(s, TCOperation.DRIVE);
					}
				}
			}
		}
	}

	public static List<TCPathPoint> getSignalWritersOrReaders2(final TCOperation operation,
			TCPathPoint hot,
			TCNode searchNode, IDVTJob updateJob, boolean isJumpToAssignment) {
		// @formatter:off
		try {
			// trace modules and et al
			Set<TCConfiguration> configuration = EnumSet.of(
					TCConfiguration.IGNORE_CONTINUOUS_ASSIGNS, 
					TCConfiguration.IGNORE_COMBINATIONAL_ALWAYS_BLOCKS, 
					TCConfiguration.IGNORE_PROCESSES, 
					TCConfiguration.COLLECT_WRITERS_AND_READERS);
			// With COLLECT_WRITERS_AND_READERS set and an extendedBoundary present, chainHotSignal
			// sends every effect to extendedBoundary, so the two calls below take exactly one
			// step.
			TCBundle bundle = new TCBundle(
					null, 
					operation,
					null, 
					new TCPathChain(), 
					new ArrayDeque<>(),
					new ArrayDeque<>(),
					null, 
					configuration, 
					LFConverterOptions.TRACE_WRITERS_AND_READERS, 
					HidFlatteningOption.NONE_EXCLUDED, 
					HidFlatteningOption.NONE_EXCLUDED,
					new NullProgressMonitor(),
					updateJob);
			traceSignalOutside(hot, bundle);
			traceSignalInside(hot, bundle);

			// trace all of the design elements
			bundle = new TCBundle(
					null,
					operation,
					null,
					bundle.causedBy,
					bundle.boundary,
					bundle.extendedBoundary, 
					null,
					configuration,
					LFConverterOptions.TRACE_WRITERS_AND_READERS_NO_ASSOCIATIONS,
					HidFlatteningOption.NONE_EXCLUDED, 
					HidFlatteningOption.NONE_EXCLUDED, 
					new NullProgressMonitor(),
					updateJob);
			// The second bundle reuses causedBy, boundary and extendedBoundary, so both phases add
			// to the same result queue.
			collectSignalWritersOrReadersInDesign(hot, searchNode, bundle, isJumpToAssignment);
			List<TCPathPoint> result = new ArrayList<>();
			
			// manage traced statements
			Iterator<TCPathPoint> iterator = bundle.extendedBoundary.iterator();
			// Statements are deduplicated by equality, and the first point for each statement is
			// kept.
			Set<TCStatement> uniqueStatements = new LinkedHashSet<>(bundle.extendedBoundary.size());
			while(iterator.hasNext()) {
				// && binds tighter than ||, so a point is dropped when it has no statement while
				// isJumpToAssignment is false, or when its statement was already seen. For
				// example, two points from the same assignment keep only the first.
				TCPathPoint point = iterator.next();
				// filter the statements that are probably not assignments when isJumpToAssignment pref is false
				if(isJumpToAssignment == false && point.statement == null
					|| uniqueStatements.contains(point.statement)) {
					iterator.remove();
					continue;
				}
				uniqueStatements.add(point.statement);
				
				// Points recorded from statements carry no signal, so they are given the traced
				// one.
				if(point.signal == null) {
					point.signal = hot.signal;
				}
				result.add(point);
			}
			
			return result;
		} catch(CanceledTraceException e) {
			// nothing to do
			return Collections.emptyList();
		}
		// @formatter:on
	}

	private static void collectSignalWritersOrReadersInDesign(TCPathPoint hot, TCNode searchNode, TCBundle bundle,
			boolean isJumpToAssignments)
			throws CanceledTraceException {
		// Converts searchNode's whole design into a normalized logic form and records every
		// program that assigns the hot signal (DRIVE: center matches) or reads it (LOAD: border
		// contains it).
		if(hot == null || searchNode == null || bundle == null) {
			return;
		}
		checkCanceled(bundle);

		IRfNamedElement searchElemType = DesignUtils.getDesign(searchNode.designRequest());
		if(searchElemType == null) {
			return;
		}

		// convert element
		LogicForm normLogicForm = LFConverter.INSTANCE.convertElementAndNormalize(searchElemType, null,
				bundle.converterOptions, bundle.assignHidFlattening, bundle.monitor);
		// For a VHDL architecture, the entity's logic is appended as well, so statements declared
		// in the entity are searched too.
		if(DesignUtils.getDesignKind(searchElemType) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
			IRfDesignElement entity = ((IRfBlockElement) searchElemType).getEntity();
			LogicForm normLogicForm2 = LFConverter.INSTANCE.convertElementAndNormalize(entity, null, bundle.converterOptions,
					bundle.assignHidFlattening, bundle.monitor);
			if(normLogicForm2 != null) {
				if(normLogicForm != null) {
					normLogicForm.content.addAll(normLogicForm2.content);
				}
				else {
					normLogicForm = normLogicForm2;
				}
			}
		}
		if(normLogicForm == null) {
			return;
		}
		debug("All Writers and Readers", searchNode, hot.signal, false); //$NON-NLS-1$

		checkCanceled(bundle);
		// @formatter:off
		TCNode closestAncestorInstanceNode = searchNode.getClosestAncestorInstanceSkippingBlocks();
		for(LFProgram prog : normLogicForm.content) {
			checkCanceled(bundle);
			if(prog instanceof LFProgram.LFImplication) {
				// implication
				LFProgram.LFImplication impli = (LFProgram.LFImplication) prog;
				collectWritersOrReadersFromImplication(impli, hot, searchNode, closestAncestorInstanceNode, bundle);
			}
			else {
				collectWritersOrReadersFromAtomicProgram(prog, hot, searchNode, closestAncestorInstanceNode, bundle);
			}
		}
		// @formatter:on
	}

	private static void collectWritersOrReadersFromAtomicProgram(LFProgram prog, TCPathPoint hot, TCNode searchNode,
			TCNode closestAncestorInstanceNode, TCBundle bundle) {
		LFFanIn extendedFanIn = LFUtils.getExtendedFanInOfProgram(prog, bundle.assignHidFlattening);

		// A program with no fan-in border has no readers and is never recorded.
		if(extendedFanIn == null || !extendedFanIn.hasBorder()) {
			return;
		}
		if(bundle.traceOperation == TCOperation.LOAD) {
			if(!internalIncludesSignal(extendedFanIn.getBorder(), hot.signal, searchNode,
					closestAncestorInstanceNode)) {
				return;
			}
		}
		else if(bundle.traceOperation == TCOperation.DRIVE) {
			IRfNamedElement center = extendedFanIn.getCenterResolved(
					searchNode.designRequest(),
					closestAncestorInstanceNode != null ? closestAncestorInstanceNode.getELInstance() : null,
					null);

			if(!isSameOrCompatibleSignal2(hot.signal, center)) {
				return;
			}
		}

		addWriterOrReader(prog.getMarker(), searchNode, TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK, bundle);
	}

	// @formatter:off
	private static void collectWritersOrReadersFromImplication(LFProgram.LFImplication impli, TCPathPoint hot,
			TCNode searchNode, TCNode closestAncestorInstanceNode, TCBundle bundle) {
		// Only implications with an atomic consequent are considered. The consequent's fan-in is
		// copied before it is resolved.
		if(!(impli.conseq instanceof LFProgram.LFAtomicProgram)) {
			return;
		}

		LFProgram.LFAtomicProgram conseq = (LFProgram.LFAtomicProgram) impli.conseq;
		LFFanIn conseqFanIn = conseq.fan.deepCopy();
		if(!conseqFanIn.hasBorder()) {
			return;
		}
		GoToInfo conseqMarker = impli.conseq.getMarker();

		if(bundle.traceOperation == TCOperation.LOAD) {
			// For LOAD, a consequent that reads the hot signal records the consequent's marker and
			// stops.
			if(internalIncludesSignal(conseqFanIn.getBorder(), hot.signal, searchNode, closestAncestorInstanceNode)) {
				addWriterOrReader(conseqMarker, searchNode, TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK, bundle);
				return;
			}

			// Otherwise, each flattened sub-formula that mentions the hot signal is recorded with
			// its own marker, for example the condition of an if that tests it.
			LFFormula formulaFromProgram = LFUtils.getFormulaFromProgram(impli);
			LFUtils.flattenFormula(formulaFromProgram, formula -> {
				Set<IHid> hids = new LinkedHashSet<>();
				formula.collectExprHids(hids, HidFlatteningOption.NONE_EXCLUDED);

				boolean hasHotSignal = hids.stream().anyMatch(
					hid -> isSameOrCompatibleSignal2(hot.signal,
							resolveSignal(hid, searchNode, closestAncestorInstanceNode, true)));

				if(hasHotSignal) {
					addWriterOrReader(formula.getMarker(), searchNode, TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK,
						bundle);
				}
				return true;
			});
		}
		// For DRIVE, the implication is recorded only when the consequent assigns the hot signal.
		if(bundle.traceOperation == TCOperation.DRIVE) {
			IRfNamedElement load = conseqFanIn.getCenterResolved(
					searchNode.designRequest(),
					closestAncestorInstanceNode != null ? closestAncestorInstanceNode.getELInstance() : null,
					null);
			if(!isSameOrCompatibleSignal2(hot.signal, load)) {
				return;
			}
			addWriterOrReader(conseqMarker, searchNode, TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK, bundle);
		}
	}
	// @formatter:on

	public static TCNode getNodeRoot(TCNode node) throws IllegalArgumentException {
		// Climbs parent links to the top; a null node gives null.
		if(node == null) {
			return null;
		}
		while(node.parent != null) {
			node = node.parent;
		}
		return node;
	}

	private static TCNode[] preOrderSubtree(TCNode root, IProgressMonitor monitor) throws CanceledTraceException {
		// Despite the name, this is a breadth-first listing through a FIFO queue, in the same
		// order copyColdTree builds its copy, which makes the indices line up.
		List<TCNode> result = new ArrayList<>();
		Queue<TCNode> q = new ArrayDeque<>();
		q.add(root);
		while(!q.isEmpty()) {
			checkCanceled(monitor);
			TCNode n = q.remove();
			result.add(n);
			for(TCNode child : n.getChildren()) {
				checkCanceled(monitor);
				q.add(child);
			}
		}

		return result.toArray(new TCNode[0]);
	}

	private static boolean isNodeInTree(TCNode root, TCNode node, IProgressMonitor monitor)
			throws CanceledTraceException {
		// A depth-first search that compares nodes by identity.
		if(root == node) {
			return true;
		}
		checkCanceled(monitor);
		for(TCNode child : root.getChildren()) {
			checkCanceled(monitor);
			if(isNodeInTree(child, node, monitor)) {
				return true;
			}
		}

		return false;
	}

	private static TCNode copyColdTree(TCNode node, IProgressMonitor monitor) throws CanceledTraceException {
		// Rebuilds the whole tree of node's root from new nodes, breadth-first. Only type, element
		// and design hint are carried over; the root keeps dummyPortMap and the children get null.
		TCNode oldRoot = getNodeRoot(node);
		if(oldRoot == null) {
			return oldRoot;
		}

		TCNode newRoot = new TCNode(oldRoot.type, null, oldRoot.namedElement, oldRoot.dummyPortMap, true);
		newRoot.setDesignHint(oldRoot.designHint);

		Queue<TCNode> oldQueue = new ArrayDeque<>();
		Queue<TCNode> newQueue = new ArrayDeque<>();
		oldQueue.add(oldRoot);
		newQueue.add(newRoot);
		while(!oldQueue.isEmpty()) {
			checkCanceled(monitor);
			TCNode old = oldQueue.remove();
			TCNode fresh = newQueue.remove();
			for(TCNode oldChild : old.getChildren()) {
				checkCanceled(monitor);
				TCNode freshChild = new TCNode(oldChild.type, fresh, oldChild.namedElement, null, false);
				freshChild.setDesignHint(oldChild.designHint);

				fresh.addChild(freshChild);
				oldQueue.add(oldChild);
				newQueue.add(freshChild);
			}

		}

		return newRoot;
	}

	public static void clearHotData(TCNode node, boolean startWithTop) {
		// Clears hot data on node and on all its descendants, starting from the root when
		// startWithTop is set.
		if(startWithTop) {
			node = getNodeRoot(node);
		}
		if(node == null) {
			return;
		}

		node.clearHotData();
		for(TCNode child : node.getChildren()) {
			clearHotData(child, false);
		}

		return;
	}

	private static void checkCanceled(TCBundle bundle) throws CanceledTraceException {
		// Either the update job or the progress monitor can cancel a trace.
		if(bundle.updateJob != null && bundle.updateJob.isCanceled()) {
			throw new CanceledTraceException();
		}

		if(bundle.monitor != null && bundle.monitor.isCanceled()) {
			throw new CanceledTraceException();
		}
	}

	private static void checkCanceled(IProgressMonitor monitor) throws CanceledTraceException {
		if(monitor != null && monitor.isCanceled()) {
			throw new CanceledTraceException();
		}
	}

	private static HidOperatorQualifier[] getAssignAndPortExpressionQualifiers(TCBundle bundle) {
		// The qualifier array is built from the first bundle that gets here and is cached
		// globally. Later calls return the cached array whatever their own configuration is.
		HidOperatorQualifier[] searchQualifiers = TCCache.INSTANCE.getAssignAndPortExpressionQualifiers();
		if(searchQualifiers == null) {

			// @formatter:off
			List<HidOperatorQualifier> searchQualifiersList = new ArrayList<>(4);
			if(!bundle.configurations.contains(TCConfiguration.IGNORE_CONTINUOUS_ASSIGNS)) {
				searchQualifiersList.add(HidOperatorQualifier.IS_DECLARATION_ASSIGN);
				searchQualifiersList.add(HidOperatorQualifier.IS_DECLARATION_EXPRESSION);
				searchQualifiersList.add(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN);
				searchQualifiersList.add(HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN);
				searchQualifiersList.add(HidOperatorQualifier.IS_ALIAS);
			}
			if(!bundle.configurations.contains(TCConfiguration.IGNORE_PORT_EXPRESSIONS)) {
				searchQualifiersList.add(HidOperatorQualifier.IS_PORT_EXPRESSION);
			}
			searchQualifiers = searchQualifiersList.toArray(new HidOperatorQualifier[searchQualifiersList.size()]);
			TCCache.INSTANCE.setAssignAndPortExpressionQualifiers(searchQualifiers);
			// @formatter:on
		}
		return searchQualifiers;
	}

	@NotNull
	private static Set<LFConverterOptions> getConverterOptionsFromConfiguration(Set<TCConfiguration> config) {
		// IGNORE_NONBLOCKING_ASSIGNMENTS selects the non-blocking converter option set; any other
		// configuration, or null, selects the default set.
		if(config != null && config.contains(TCConfiguration.IGNORE_NONBLOCKING_ASSIGNMENTS)) {
			return LFConverterOptions.TRACE_NON_BLOCKING_SET;
		}
		return LFConverterOptions.TRACE_SET;
	}

	public static final TCInterfaceInterest resolveInterfaceInterest(IRfNamedElement hotSignal) {
		// Classifies a signal by its role relative to Verilog interfaces. Hierarchical paths and
		// signals in other languages have no interest.
		if(hotSignal instanceof HierarchicalElement) {
			return TCInterfaceInterest.NO_INTEREST;
		}

		// filter vhdl
		if(hotSignal.getLanguageKind() != LanguageKind.VLOG) {
			return TCInterfaceInterest.NO_INTEREST;
		}

		if(hotSignal instanceof IRfModportElement) {
			return TCInterfaceInterest.MODPORT_OF_INTERFACE;
		}

		IRfNamedElement enclosingScope = (IRfNamedElement) hotSignal.getEnclosingScope();
		IRfNamedElement.ElementKind enclosingScopeDesignKind = DesignUtils.getDesignKind(
				DesignUtils.toGenericDesignElement(enclosingScope));

		// Climbs out of VHDL blocks and Verilog generate blocks, so a signal declared in a
		// generate inside an interface still counts as declared in the interface.
		while(enclosingScopeDesignKind == IRfNamedElement.ElementKind.VHDL_BLOCK
			|| enclosingScopeDesignKind == IRfNamedElement.ElementKind.VLOG_GENERATE) {
			enclosingScope = (IRfNamedElement) enclosingScope.getEnclosingScope();
			enclosingScopeDesignKind = DesignUtils.getDesignKind(DesignUtils.toGenericDesignElement(enclosingScope));
		}

		// signal declared in interface
		if(enclosingScopeDesignKind == IRfNamedElement.ElementKind.VLOG_INTERFACE) {
			// Inside an interface, only ports and field signals are of interest.
			if(hotSignal instanceof IRfPortElement) {
				return TCInterfaceInterest.PORT_OF_INTERFACE;
			}
			else if(DesignUtils.isFieldSignal(hotSignal)) {
				return TCInterfaceInterest.FIELD_OF_INTERFACE;
			}
			else {
				return TCInterfaceInterest.NO_INTEREST;
			}
		}

		// Outside interfaces, a port is classified as a port of a modport or clocking block, a
		// modport port, an interface port, or nothing, checked in that order.
		if(hotSignal instanceof IRfPortElement) {
			if(enclosingScope instanceof IRfModportElement || enclosingScope instanceof IRfClockingBlockElement) {
				return TCInterfaceInterest.PORT_OF_MODPORT_OR_CLOCKING_BLOCK;
			}
			else if(((IRfPortElement) hotSignal).isModportPort()) {
				return TCInterfaceInterest.MODPORT_AS_PORT;
			}
			else if(((IRfPortElement) hotSignal).isInterfacePort()) {
				return TCInterfaceInterest.INTERFACE_AS_PORT;
			}
			else {
				return TCInterfaceInterest.NO_INTEREST;
			}
		}
		else if(DesignUtils.isInterfaceInstance(hotSignal)) {
			return TCInterfaceInterest.INTERFACE_AS_INSTANCE;
		}
		else if(DesignUtils.isFieldSignal(hotSignal)) {
			// A field whose resolved type is an interface counts as a virtual interface, and one
			// whose type is a modport counts as a virtual modport.
			IRfNamedElement associatedType = ((IRfAssociatedTypeElement) hotSignal).getResolvedType(true);
			if(DesignUtils.getDesignKind(
					DesignUtils.toGenericDesignElement(associatedType)) == IRfNamedElement.ElementKind.VLOG_INTERFACE) {
				return TCInterfaceInterest.VIRTUAL_INTERFACE;
			}
			else if(associatedType instanceof IRfModportElement) {
				return TCInterfaceInterest.VIRTUAL_MODPORT;
			}
			else {
				return TCInterfaceInterest.NO_INTEREST;
			}
		}
		else {
			return TCInterfaceInterest.NO_INTEREST;
		}
	}

	public static IRfNamedElement makeInterfaceSignal(IRfNamedElement particular,
			IRfNamedElement signalOrModport) {
		// Builds the path through which an interface-like handle reaches a signal. For example,
		// interface port bus with field data gives bus.data, and a modport of the interface gives
		// bus itself. A handle that is not interface-like, or a modport port with no design unit
		// port, gives null.
		TCInterfaceInterest pi = resolveInterfaceInterest(particular);
		TCInterfaceInterest smi = resolveInterfaceInterest(signalOrModport);

		if((pi == TCInterfaceInterest.INTERFACE_AS_PORT
			|| pi == TCInterfaceInterest.MODPORT_AS_PORT
			|| pi == TCInterfaceInterest.INTERFACE_AS_INSTANCE
			|| pi == TCInterfaceInterest.VIRTUAL_INTERFACE
			|| pi == TCInterfaceInterest.VIRTUAL_MODPORT) == false) {
			return null;
		}

		// we resolve the port corresponding to the modport port
		if(smi == TCInterfaceInterest.PORT_OF_MODPORT_OR_CLOCKING_BLOCK) {
			IRfNamedElement designPort = ((IRfPortElement) signalOrModport).getDesignUnitPort();

			if(designPort == null /* if we could not unravel the port - we don't have interest */) {
				return null;
			}

			signalOrModport = designPort;
			smi = resolveInterfaceInterest(signalOrModport);
		}

		if(smi == TCInterfaceInterest.MODPORT_OF_INTERFACE) {
			return particular;
		}
		else if(smi == TCInterfaceInterest.PORT_OF_INTERFACE
			|| smi == TCInterfaceInterest.FIELD_OF_INTERFACE) {
			return HierarchicalElement.of(particular, signalOrModport);
		}

		return null;
	}

	private static void serializeTree(TCNode root, Deque<TCNode> serial, IProgressMonitor monitor)
			throws CanceledTraceException {
		// Adding each node first while walking in preorder leaves the deque in reverse preorder,
		// so every node comes after all its descendants and the root comes last.
		if(root == null) {
			return;
		}

		serial.addFirst(root);
		for(TCNode child : root.getChildren()) {
			checkCanceled(monitor);
			serializeTree(child, serial, monitor);
		}
	}

	// @formatter:off
	public static void pruneEmptyInterfaceShellLeaves(TCNode root, boolean includeColdParents,
			TCOperation operation,
			TCEndSet sources, TCPathChain driveCausedBy,
			TCEndSet destinations, TCPathChain loadCausedBy,
			IProgressMonitor monitor) throws CanceledTraceException {
		// @formatter:on
		if(root == null) {
			return;
		}
		// Removes leaf nodes that are empty interface shells, moving their end entry back to the
		// point that caused the shell's signal.
		checkCanceled(monitor);

		// Pruning starts from the topmost node that getAncestors keeps above root.
		Deque<TCNode> ancestors = getAncestors(root, includeColdParents);
		if(ancestors.isEmpty()) return;
		root = ancestors.getFirst();
		Deque<TCNode> toPrune = new ArrayDeque<>();
		serializeTree(root, toPrune, monitor);
		// removeLast drops the top node, so it is never pruned.
		toPrune.removeLast();
		// Children come before their parents, so a parent left without children by earlier
		// removals is examined later in the same pass.
		while(!toPrune.isEmpty()) {
			checkCanceled(monitor);
			TCNode node = toPrune.remove();
			if(node.hasChildren() == true) {
				continue;
			}
			HierarchicalElement interfaceSignal = node.isInterfaceShell();
			if(interfaceSignal == null) {
				continue;
			}

			checkCanceled(monitor);
			// we are an empty leaf sitting on an empty shell
			TCPathPoint singlePoint = TCPathPoint.of(node, interfaceSignal, null);

			// clear node and hotSignal from ends and causedBy
			switch(operation) {
				// break leaves the switch and prunes the node, while continue moves on to the next
				// node. A node is pruned only when it is an end for the operation and its cause is
				// known; DRIVE_AND_LOAD needs both.
				case DRIVE: {
					if(sources != null && sources.isEndNode(node)) {
						TCPathPoint driveCause = driveCausedBy.getCauseFromEffect(singlePoint);
						if(driveCause == null) continue;
						removeNodeFromEnds(sources, node, singlePoint, driveCause);
						break;
					}
					continue;
				}
				case LOAD: {
					if(destinations != null && destinations.isEndNode(node)) {
						TCPathPoint loadCause = loadCausedBy.getCauseFromEffect(singlePoint);
						if(loadCause == null) continue;
						removeNodeFromEnds(destinations, node, singlePoint, loadCause);
						break;
					}
					continue;
				}
				case DRIVE_AND_LOAD: {
					if((sources != null && sources.isEndNode(node))
						&& (destinations != null && destinations.isEndNode(node))) {
						TCPathPoint driveCause = driveCausedBy.getCauseFromEffect(singlePoint);
						TCPathPoint loadCause = loadCausedBy.getCauseFromEffect(singlePoint);
						if(driveCause == null || loadCause == null) {
							continue;
						}
						removeNodeFromEnds(sources, node, singlePoint, driveCause);
						removeNodeFromEnds(destinations, node, singlePoint, loadCause);
						break;
					}
					continue;
				}
			}

			// we removed the leaf if we need
			node.parent.removeChild(node);
			// The top node was removed from the deque, so every node reaching the unlink above has
			// a parent.
			node.deepClean();
		}
		return;
	}

	// @formatter:off
	private static void removeNodeFromEnds(TCEndSet ends, TCNode node, TCPathPoint singlePoint,
			TCPathPoint driveCause) {
		// The cause becomes an end in place of the shell point, which is removed together with the
		// pruned node's end entries.
		ends.put(driveCause.node, driveCause);
		ends.removeSignalPoint(singlePoint);
		ends.removeNode(node);
	}
	// @formatter:on

	public static Deque<TCNode> getAncestors(TCNode traceStart, boolean includeColdParents) {
		// Returns the chain from traceStart upward, topmost first. Unless includeColdParents is
		// set, climbing stops at the first parent that can be hot but is not visibly hot, and
		// leading nodes that cannot be hot are trimmed.
		Deque<TCNode> ancestors = new ArrayDeque<>();
		ancestors.addFirst(traceStart);
		for(TCNode p = traceStart.parent; p != null; p = p.parent) {
			// @formatter:off
			if(includeColdParents == true
				|| p.hotVisible() == true
				|| p.hotApplicable() == false ) {
				ancestors.addFirst(p);
			} else {
				break;
			}
			// @formatter:on
		}

		if(includeColdParents == false) {
			while(!ancestors.isEmpty() && ancestors.getFirst().hotApplicable() == false) {
				ancestors.removeFirst();
			}
		}

		return ancestors;
	}

	public static IRfNamedElement adjustInterfaceWithModport(IRfNamedElement signalType,
			IRfPortElement connectedPort) {
		// Replaces an interface type with the modport named by a generic modport port. It returns
		// null when the port gives no modport name or the interface has no such modport, and
		// returns other types unchanged.
		if(signalType instanceof IRfDesignElement
			&& DesignUtils.getDesignKind(signalType) == IRfNamedElement.ElementKind.VLOG_INTERFACE
			&& connectedPort.isGenericModportPort()) {

			String modportName = connectedPort.getGenericModportName();
			if(modportName == null) {
				return null;
			}

			IRfModportElement modportType = ((IRfDesignElement) signalType).getModportWithPrefix(modportName, 1);

			if(modportType == null) {
				return null;
			}

			return modportType;
		}

		return signalType;
	}

	public static TCNode makeDesignHierarchyElabMode(IRfSingleLangProject rfProject,
			ElementPath dhTopElementPath,
			Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap) {

		// Builds a TCNode tree from the project's elaboration memory under dhTopElementPath; it
		// returns null when the project, manager, memory or root wrapper is missing.
		if(rfProject == null || dhTopElementPath == null) {
			return null;
		}

		ELManager elManager = rfProject.getELManager();
		if(elManager == null) {
			return null;
		}

		IELMemory memory = elManager.getMemory();
		if(memory == null) {
			return null;
		}

		IDVTElementWrapper rootWrapper = buildDHElabMode(dhTopElementPath, dummyPortMap, memory);
		if(rootWrapper == null) {
			return null;
		}

		return rootWrapper.getRfElement(TCNode.class);
	}

	public static IDVTElementWrapper buildDHElabMode(ElementPath rootPath,
			Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap, IELMemory memory) {
		// Builds one wrapper per elaborated instance under rootPath and links each to the wrapper
		// of its parent path.
		if(rootPath == null || memory == null) {
			return null;
		}

		// Every wrapper wraps a fresh TCNode that shares dummyPortMap, and empty generate blocks
		// are kept.
		IDHNodeFactory<TCWrapperAdapter> factory = new IDHNodeFactory<TCWrapperAdapter>() {
			@Override
			public TCWrapperAdapter create(IRfNamedElement element) {
				TCNode node = TCNode.of(element, dummyPortMap);
				return new TCWrapperAdapter(node);
			}

			@Override
			public boolean allowEmptyGenerateBlocks() {
				return true;
			}
		};

		ELInstance rootElInstance = memory.instanceFor(rootPath);
		if(rootElInstance == null) {
			return null;
		}

		IDVTElementWrapper rootWrapper = createTCNodeWrapperNewElab(rootElInstance, factory);
		if(rootWrapper == null) {
			return null;
		}

		Map<ElementPath, IDVTElementWrapper> wrappersByElementPath = new HashMap<>();
		wrappersByElementPath.put(rootPath, rootWrapper);

		Map<ElementPath, ELInstance> subtreeOf = memory.subtreeOf(rootPath, false);
		if(subtreeOf == null || subtreeOf.isEmpty()) {
			return rootWrapper;
		}

		for(Map.Entry<ElementPath, ELInstance> entry : subtreeOf.entrySet()) {
			ELInstance elInstance = entry.getValue();
			// Encrypted instances are skipped, and so are their descendants, because those later
			// find no registered parent.
			if(elInstance.isEncrypted()) continue;
			ElementPath elementPath = entry.getKey();

			IDVTElementWrapper childWrapper = createTCNodeWrapperNewElab(elInstance, factory);
			if(childWrapper == null) {
				continue;
			}
			ElementPath parentPath = ElementPath.upperPathOf(elementPath);
			if(parentPath == null || parentPath.isEmpty()) {
				continue;
			}

			// A child is attached only if its parent path was registered earlier in the iteration;
			// an entry met before its parent is dropped.
			IDVTElementWrapper parentWrapper = wrappersByElementPath.get(parentPath);
			if(parentWrapper == null) {
				continue;
			}
			childWrapper.setParent(parentWrapper);
			parentWrapper.addChild(childWrapper);
			wrappersByElementPath.put(elementPath, childWrapper);
		}

		return rootWrapper;
	}

	public static IDVTElementWrapper createTCNodeWrapperNewElab(ELInstance instance,
			IDHNodeFactory<? extends IDVTElementWrapper> factory) {
		// Returns null unless the instance has a description, binds to a design element, and the
		// factory produces a TCWrapperAdapter.
		if(factory == null || instance == null) {
			return null;
		}

		IRfNamedElement element = instance.getDescription();
		if(element == null) {
			return null;
		}

		IRfNamedElement designElement = instance.getBinding(false);
		if(!(designElement instanceof IRfDesignElement)) {
			return null;
		}

		IDVTElementWrapper childWrapper = factory.create(element);
		if(!(childWrapper instanceof TCWrapperAdapter)) {
			return null;
		}
		childWrapper.setInstanceType((IRfDesignElement) designElement);

		TCNode chidlTCNode = childWrapper.getRfElement(TCNode.class);
		if(chidlTCNode == null) {
			return childWrapper;
		}

		// Generate instances are labelled with their name.
		if(element instanceof DummyInstance && ((DummyInstance) element).isGenerateInstance()) {
			chidlTCNode.setLabel(((DummyInstance) element).getName());
		}

		ElementPath elementPath = instance.getHierarchyPath();
		// Array instances are labelled with the last segment of their hierarchy path, so elements
		// of the same array get distinct labels.
		if(element instanceof IRfInstanceElement && ((IRfInstanceElement) element).isArray()) {
			if(elementPath != null && !elementPath.isEmpty())
				chidlTCNode.setLabel(elementPath.lastSegment());
		}

		return childWrapper;
	}

	public static IELMemory getELMemory(TCNode topNode) {
		// Looks up the elaboration memory of the project that owns the top node's element; it
		// returns null if any link is missing.
		if(topNode == null) return null;
		IRfNamedElement namedElement = topNode.namedElement;
		if(namedElement == null) return null;
		IRfSingleLangProject rfProject = namedElement.getRfProject();
		if(rfProject == null) return null;
		return RfMixedLangManager.getInstance().getELMemory(rfProject.getProject());
	}

	/**
	 * Per-trace state passed to every step. The constructor replaces null arguments with defaults,
	 * except for executor, extendedBoundary, monitor and updateJob, which stay null.
	 */
	public static class TCBundle {

		// @formatter:off
		public final ExecutorService executor;
		public final TCOperation traceOperation;
		/**
		 * Points whose expansion found no continuation, keyed by their node.
		 */
		public final TCEndSet ends;
		/**
		 * Links each chained effect to the point that caused it.
		 */
		public final TCPathChain causedBy;
		public final Set<TCConfiguration> configurations;
		public final Set<LFConverterOptions> converterOptions;
		public final Set<HidFlatteningOption> portConnectionHidFlattening;
		public final Set<HidFlatteningOption> assignHidFlattening;
		public final IProgressMonitor monitor;
		public final IDVTJob updateJob;
		/**
		 * Points marked hot and still waiting to be expanded.
		 */
		public final Queue<TCPathPoint> boundary;
		/**
		 * Receives writer and reader statements; when null, collection is off.
		 */
		public final Queue<TCPathPoint> extendedBoundary;
		/**
		 * Records effects reached again after they were already hot, together with their cause.
		 */
		public final TCPathRedundance redundance;

		public TCBundle(ExecutorService executor, TCOperation traceOperation, TCEndSet sourcesOrDestinations, 
				TCPathChain causedBy, Queue<TCPathPoint> boundary, Queue<TCPathPoint> extendedBoundary,
				TCPathRedundance redundance, Set<TCConfiguration> configurations, 
				Set<LFConverterOptions> converterOptions,
				Set<HidFlatteningOption> commonHidFlattening, Set<HidFlatteningOption> assignAndPortExpressionHidFlattening, 
				IProgressMonitor monitor, IDVTJob updateJob) {
			// @formatter:on
			this.executor = executor;
			// A null operation defaults to DRIVE.
			this.traceOperation = traceOperation != null ? traceOperation : TCOperation.DRIVE;
			this.ends = sourcesOrDestinations != null ? sourcesOrDestinations : new TCEndSet();
			this.causedBy = causedBy != null ? causedBy : new TCPathChain();
			this.boundary = boundary != null ? boundary : new ArrayDeque<>();
			this.extendedBoundary = extendedBoundary;
			this.configurations = configurations != null ? configurations : EnumSet.noneOf(TCConfiguration.class);
			// Without explicit options, they are derived from the configuration argument, which
			// may still be null at this point.
			this.converterOptions = converterOptions != null ? converterOptions : getConverterOptionsFromConfiguration(configurations);
			this.portConnectionHidFlattening = commonHidFlattening != null ? commonHidFlattening : DesignUtils.PORT_CONNECTION_HID_FLATTENING;
			this.assignHidFlattening = assignAndPortExpressionHidFlattening != null ? assignAndPortExpressionHidFlattening : DesignUtils.ASSIGN_HID_FLATTENING;
			this.redundance = redundance != null ? redundance : new TCPathRedundance();
			this.monitor = monitor;
			this.updateJob = updateJob;
		}
		
	}
}
