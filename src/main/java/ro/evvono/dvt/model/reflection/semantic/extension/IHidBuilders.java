/*
 * Declares the factory calls that create hid nodes: identifiers, operators, accesses, implicit
 * hids, sequential block statements and event operators. Each call returns a concrete node type,
 * such as Hid, HidOperator or HidAccess, and most of them take a position for the node.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.List;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.Pair;

public interface IHidBuilders
{

	/**
	 * Identifiers take a long position, while the access, implicit and defparam builders take an
	 * int.
	 */
	Hid buildHid(final String name, final IRfNamedElement element, final HidOccurrence occurrence, final long position);
	HidOperator buildOperator(IHidObject operand, List<IHidObject> arguments, int occurrence, IHidOperatorConstants.OperatorKind kind, String name, final HidOperatorOccurrence occurrence2, final long position);
	HidAccess buildAccess(Hid parent, Hid argument, final int position);
	/**
	 * Unlike the two-hid overload, this one also carries an argument list for the access.
	 */
	HidAccess buildAccess(Hid parent, Hid bitAccess, List<IHidObject> args, final int position);
	HidImplicit buildImplicit(String name, final int position);
	HidOperator buildDefparamOperator(ElementPath name, IRfScopeElement parent, String op, final int position);
	HidOperator buildNotOperator(IHidObject operand, final HidOperatorOccurrence occurrence);
	HidOperator buildCycleDelayConstOperator(IHidObject operand, List<IHidObject> arguments, IHidOperatorConstants.OperatorKind kind, final HidOperatorOccurrence occurrence);
	HidOperator buildCycleDelayRangeOperator(IHidObject operand, List<IHidObject> arguments, IHidOperatorConstants.OperatorKind kind, final HidOperatorOccurrence occurrence);
	/**
	 * Wraps the given statement list and parent element into a block statement whose class name is
	 * passed in by the caller.
	 */
	HidEvalCenter.SeqBlockStatement buildSeqBlockStatement(final String className, final ListContainer<IHidObject> statements, final IRfNamedElement parentElement,
			final HidOperatorOccurrence op);
	/**
	 * The builders prefixed with x that take an evaluator create their event operators from that
	 * evaluator's context.
	 */
	HidOperator xBuildSamplingExpressionEvent(IHidObject expression, IHidEvaluator evaluator, boolean isDefaultHid);
	HidOperator xBuildSamplingOccurenceEvent(String event, IHidEvaluator hidEvaluator);
	HidOperator xBuildWaitTriggeredStatement(IRfNamedElement element);
	HidOperator xBuildTriggerEvent(IRfNamedElement element);
	/**
	 * Returns two operators at once as a Pair, built from one method name and a first hid.
	 */
	Pair<HidOperator, HidOperator> xBuildEvents(String method, IHidOperator firstHid, IHidEvaluator hidEvaluator);
	/**
	 * Combines an execution operator and a list of expression operators with the given hid into
	 * one operator.
	 */
	HidOperator propertySequenceCallOperator(IHidObject hid, HidOperator exec, List<HidOperator> exp);
}
