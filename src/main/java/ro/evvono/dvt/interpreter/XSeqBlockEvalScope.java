package ro.evvono.dvt.interpreter;

import java.util.BitSet;
import java.util.Collections;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * This type of EvalScope keeps the statements to be evaluated in a block. 
 */
public class XSeqBlockEvalScope extends XEvalScope {

	/** statements to be evaluated, null if there are none */
	private IHidObject[] statements;

	/** index of the statement last returned, -1 before the first one */
	protected int pc = -1;

	/** statement last returned, refreshed on a hotSwap */
	protected IHidObject nextStatement = null;

	/**
	 * Bit set indexed by thread id, created on first use.
	 */
	protected BitSet killedThreadState;

	/** true if this is the eval scope of a fork statement */
	private boolean isForkEvalScope = false;

	public XSeqBlockEvalScope(IHidOperator parentOperator, IHidEvaluator evaluator, BitVectorContext bvContext, IHidEvaluationGuardian guardian, ListContainer<IHidObject> statements) {
		super(null, parentOperator, evaluator, bvContext, guardian);
		setStatements(statements);
	}

	public XSeqBlockEvalScope(IHidOperator parentOperator, IHidEvaluator evaluator, BitVectorContext bvContext, IHidEvaluationGuardian guardian, IHidObject[] statements) {
		super(null, parentOperator, evaluator, bvContext, guardian);
		this.statements = statements;
	}

	public void setForkEvalScope(boolean isForkEvalScope) {
		this.isForkEvalScope = isForkEvalScope;
	}

	@Override
	public void setDisabled() {
		super.setDisabled();
		// Integer.MAX_VALUE marks the scope as finished, so no further statement is returned.
		pc = Integer.MAX_VALUE;
	}

	@Override
	protected IHidObject getNextStatement() {
		if (isDisabled)
			return null;

		nextStatement = getNextStatementInternal();
		return nextStatement;
	}

	private IHidObject getNextStatementInternal() {
		if (statements == null)
			return null;
		else if (pc == Integer.MAX_VALUE)
			return null;

		// Pre-increment: pc starts at -1, so the first call returns statements[0].
		pc++;
		if (pc < statements.length)
			return statements[pc];
		else
			return null; //end of the statements have been reached
	}

	@Override
	protected boolean isLoopEvalScope() {
		return false;
	}

	@Override
	public void setStatements(ListContainer<IHidObject> statements) {
		this.statements = toArray(statements);
	}

	private IHidObject[] toArray(ListContainer<IHidObject> statements) {
		if (statements == null || statements.isEmpty())
			return null;
		else if (statements.size() == 1)
			return new IHidObject[] { statements.get(0) };

		IHidObject[] result = new IHidObject[statements.size()];
		// Assumes a list with more than one element is an ArrayListContainer.
		result = ((ArrayListContainer<IHidObject>) statements).toArray(result);
		return result;
	}

	@Override
	public ListContainer<IHidObject> getStatements() {
		if (statements == null)
			return null;

		if (statements.length == 1)
			return statements[0]; // improve storage and access to one-element lists

		ArrayListContainer<IHidObject> result = new ArrayListContainer<IHidObject>(statements.length);

		Collections.addAll(result, statements);

		return result;
	}

	public IHidObject getLastStatement() {
		if (statements != null && statements.length > 0)
			return statements[statements.length - 1];

		return null;
	}

	public void hotSwap(ListContainer<IHidObject> statements) {
		setStatements(statements);

		// Keeps the current position and reloads the statement at pc from the new list; an
		// out-of-range pc leaves the previous statement.
		if (this.statements != null && pc >= 0 && pc < this.statements.length) {
			nextStatement = this.statements[pc];
		}
	}

	public IHidObject getNextStatementNoIncrement() {
		return nextStatement;
	}

	public void setParentOperator(IHidOperator parentOperator) {
		this.parentOperator = parentOperator;
	}

	/**
	 * steps back so that the current statement is returned again.
	 */
	public void decrementPc() {
		pc--;
	}

	/**
	 * makes the next statement to start from the beginning of the block.
	 */
	public void resetStatementNum() {
		pc = -1;
		nextStatement = null;
	}

	@Override
	protected boolean isForkEvalScope() {
		return isForkEvalScope;
	}

	public void setKilledThreadState(int threadId) {
		if (killedThreadState == null)
			killedThreadState = new BitSet();
		killedThreadState.set(threadId);
	}

	public boolean isKilledThreadState(int threadId) {
		if (this.killedThreadState != null && killedThreadState.get(threadId))
			return true;
		return false;
	}
}
