/*
 * Collects the results that child threads of a concurrent assertion report back to the thread that
 * started them. It decides when that waiting thread may continue and whether the combined result
 * passed. A parent registers each child's thread id through registerChildThread. Each notifyResult
 * call consumes one registered id, stores the result and calls resumeThread on the enclosing
 * thread once the subclass can decide, or after every report for the abbreviated range. The parent
 * then polls isDone and, once it holds, isSuccess.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * This evaluation information structure represents an <b>evaluation context</b> shared by 
 * the child threads of a concurrent assertion instance.<p>
 * 
 * Each instance of evaluation context collects the results notified by its registered 
 * child threads and determines whether the evaluation is done and successful.
 */
public abstract class AbstractSVAEvaluationContext {

	/**
	 * Result a child thread reports. Every context here counts only TRUE as success; WAKE is
	 * handled apart only by the abbreviated range context, and INNER_FALSE ends only an
	 * abbreviated range early.
	 */
	public static enum ContextResult {

		TRUE, TRUE_LH_IMPL, FALSE, INNER_FALSE, WAKE;
	}

	/**
	 * Combines two operand threads with OR or AND. The first and second fields are filled in
	 * arrival order, not by left or right operand, so every check treats them symmetrically.
	 */
	public static class BinarySVAEvaluationContext extends AbstractSVAEvaluationContext {

		private ContextResult first;
		private ContextResult second;

		public BinarySVAEvaluationContext(XThread xThread, AssertStateKind kind) {
			super(xThread, kind);
		}

		@Override
		public boolean isDone() {
			// Done as soon as one operand decides the outcome (a TRUE for OR, a FALSE for AND) or
			// once both have reported; any other kind throws.
			switch (kind) {
				case OR:
					if ((ContextResult.TRUE == first || ContextResult.TRUE == second)) {
						return true;
					}
					if (first != null && second != null) {
						return true;
					}
					break;
				case AND:
					if ((ContextResult.FALSE == first || ContextResult.FALSE == second)) {
						return true;
					}
					if (first != null && second != null) {
						return true;
					}
					break;
				default:
					throw new UnsupportedOperationException("Fail to evaluate context '" + kind +
                                                             "'");
			}
			return false;
		}

		@Override
		public boolean isSuccess() {
			switch (kind) {
				case OR:
					if (ContextResult.TRUE == first || ContextResult.TRUE == second) {
						return true;
					} else {
						return false;
					}
				case AND:
					// Both results must be exactly TRUE, so a TRUE paired with INNER_FALSE,
					// TRUE_LH_IMPL or WAKE also fails an AND.
					if (ContextResult.TRUE == first && ContextResult.TRUE == second) {
						return true;
					}
					return false;
				default:
					throw new UnsupportedOperationException("Fail to evaluate context '" + kind +
                                                             "'");
			}
		}

		@Override
		public boolean notifyResult(int threadId, ContextResult result) {
			// An id that was never registered, or that already reported, is ignored with false, so
			// each child contributes at most one result.
			if (!threadIds.remove(threadId)) {
				return false;
			}
			// A third accepted result has no slot left and is rejected.
			if (null != first  && null != second) {
				throw new IllegalStateException("Unknown result evaluation " + result + " in context of concurrent assertion instance with " + threadId);
			}
			if (first == null) {
				first = result;
			} else {
				second = result;
			}
			// shortCircuit marks a result that settles the outcome alone; for kinds other than OR
			// and AND it stays false, so those wait for both results.
			boolean shortCircuit = false;
			switch (kind) {
				case OR:
					shortCircuit = result == ContextResult.TRUE;
					break;
				case AND:
					shortCircuit = result == ContextResult.FALSE;
					break;
			}
			// The enclosing thread is resumed once both results are in or on a short circuit. For
			// example, with AND a first TRUE returns without resuming, while a first FALSE resumes
			// it at once and isDone already holds.
			if (first != null && second != null) {
				xEnclosingThread.resumeThread();
				return true;
			}
			if (!shortCircuit) {
				return true;
			}
			xEnclosingThread.resumeThread();
			return true;
		}

		@Override
		public String toString() {
			// Any kind other than OR or AND prints as intersect.
			return first +
			   (kind == AssertStateKind.OR ? " or " : kind == AssertStateKind.AND ? " and " : " intersect ") +
			   second + "WAIT_FOR(" + threadIds + ")";
		}
	}

	/**
	 * Collects results of the threads spawned for a delay range; a maximumSize of -1 means no
	 * upper bound on how many results may arrive.
	 */
	public static class DelayRangeSVAEvaluationContext extends AbstractSVAEvaluationContext {

		private final int maximumSize;
		private final List<ContextResult> listResults;

		public DelayRangeSVAEvaluationContext(XThread xThread, int maximumSize) {
			super(xThread, AssertStateKind.DELAY_RANGE);
			this.maximumSize = maximumSize;
			this.listResults = maximumSize != -1 ? new ArrayList<ContextResult>(maximumSize) : new ArrayList<ContextResult>();
		}

		@Override
		public boolean isDone() {
			// With maximumSize 3, two FALSE results leave it pending; a third FALSE fills the list
			// and finishes it with isSuccess false, while a TRUE at any point finishes it with
			// success. When unbounded, only a TRUE ends it.
			if (listResults.size() == maximumSize && maximumSize != -1) {
				return true;
			}
			if (listResults.contains(ContextResult.TRUE)) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isSuccess() {
			return listResults.contains(ContextResult.TRUE);
		}

		@Override
		public boolean notifyResult(int threadId, ContextResult result) {
			if (!threadIds.remove(threadId)) {
				return false;
			}
			// A bounded list that is already full rejects further results.
			if (maximumSize != -1 && listResults.size() >= maximumSize) {
				throw new IllegalStateException("Unknown result evaluation " + result + " in context of concurrent assertion instance with " + threadId);
			}
			listResults.add(result);
			// Resuming mirrors isDone: the enclosing thread wakes on a TRUE or when the bounded
			// list fills; size never equals -1, so an unbounded context resumes only on TRUE.
			if (result == ContextResult.TRUE || listResults.size() == maximumSize) {
				xEnclosingThread.resumeThread();
			}
			return true;
		}

		@Override
		public String toString() {
			return kind + "@" + maximumSize + "(" + DVTStringUtil.join(listResults, ",") + ")" + "WAIT_FOR(" + threadIds + ")";
		}
	}

	/**
	 * Holds the single result of a negation's child: the first accepted report ends it and resumes
	 * the enclosing thread, a second accepted report throws, and isSuccess holds only for TRUE.
	 */
	public static class NotSVAEvaluationContext extends AbstractSVAEvaluationContext {

		private ContextResult result;

		protected NotSVAEvaluationContext(XThread xThread, AssertStateKind kind) {
			super(xThread, kind);
		}

		@Override
		public boolean isDone() {
			if (null != result) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isSuccess() {
			if (null != result && result == ContextResult.TRUE) {
				return true;
			}
			return false;
		}

		@Override
		public boolean notifyResult(int threadId, ContextResult result) {
			if (!threadIds.remove(threadId)) {
				return false;
			}
			if (null != this.result ) {
				throw new IllegalStateException("Unknown result evaluation " + result + " in context of concurrent assertion instance with " + threadId);
			}
			this.result = result;
			xEnclosingThread.resumeThread();
			return true;
		}

		@Override
		public String toString() {
			return kind + "@" + result + "WAIT_FOR(" + threadIds + ")";
		}
		
	}

	/**
	 * Collects results for an abbreviated range. Unlike the delay range, it resumes the enclosing
	 * thread after every accepted report, leaving the waiting thread to recheck isDone, and it
	 * also ends on any INNER_FALSE.
	 */
	public static class AbbrevRangeSVAEvaluationContext extends AbstractSVAEvaluationContext {

		private final int maximumSize;
		private final List<ContextResult> listResults;
		private boolean isAbbrevWake;

		protected AbbrevRangeSVAEvaluationContext(XThread xThread, int maximumSize) {
			super(xThread, AssertStateKind.ABBREV_RANGE);
			this.maximumSize = maximumSize;
			this.listResults = maximumSize != -1 ? new ArrayList<ContextResult>(maximumSize) : new ArrayList<ContextResult>();
		}

		@Override
		public boolean isDone() {
			if (listResults.size() == maximumSize && maximumSize != -1) {
				return true;
			}
			if (listResults.contains(ContextResult.TRUE)) {
				return true;
			}
			if (listResults.contains(ContextResult.INNER_FALSE) &&
				!listResults.contains(ContextResult.TRUE)) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isSuccess() {
			return listResults.contains(ContextResult.TRUE);
		}

		@Override
		public boolean notifyResult(int threadId, ContextResult result) {
			if (!threadIds.remove(threadId)) {
				return false;
			}
			if (maximumSize != -1 && listResults.size() > maximumSize) {
				throw new IllegalStateException("Unknown result evaluation " + result + " in context of concurrent assertion instance with " + threadId);
			}
			// A WAKE is not stored as a result. The reporting thread's id is registered again so
			// that thread can report later, and isAbbrevWake records the wake for the caller,
			// which can reset it through setAbbrevWake.
			if (result == ContextResult.WAKE) {
				isAbbrevWake = true;
				registerChildThread(threadId);
			} else {
				listResults.add(result);
			}
			xEnclosingThread.resumeThread();
			return true;
		}

		@Override
		public String toString() {
			return kind + "@" + maximumSize + "(" + DVTStringUtil.join(listResults, ",") + ")" + "WAIT_FOR(" + threadIds + ")";
		}

		/**
		 * Counts stored results only; WAKE reports are not included.
		 */
		public int size() {
			return listResults.size();
		}

		public boolean isAbbrevWake() {
			return isAbbrevWake;
		}

		public void setAbbrevWake(boolean isAbbrevWake) {
			this.isAbbrevWake = isAbbrevWake;
		}
	}

	/**
	 * Ids of children still expected to report; notifyResult removes an id as it accepts that
	 * child's result.
	 */
	protected final Set<Integer> threadIds = new HashSet<Integer>();
	/**
	 * Thread that waits on this context and is resumed by notifyResult.
	 */
	protected final XThread xEnclosingThread;
	protected final AssertStateKind kind;

	protected AbstractSVAEvaluationContext(XThread xThread, AssertStateKind kind) {
		this.xEnclosingThread = xThread;
		this.kind = kind;
	}
	
	abstract public boolean isDone();

	abstract public boolean isSuccess();

	abstract public boolean notifyResult(int threadId, ContextResult result);
	
	/**
	 * The kind must be OR or AND, since isDone and isSuccess throw UnsupportedOperationException
	 * for any other kind.
	 */
	public static BinarySVAEvaluationContext createBinaryEvaluationContext(XThread xThread, AssertStateKind kind) {
		final BinarySVAEvaluationContext ctx = new BinarySVAEvaluationContext(xThread, kind);
		return ctx;
	}

	public static DelayRangeSVAEvaluationContext createDelayRangeEvaluationContext(XThread xThread, int maximumSize) {
		final DelayRangeSVAEvaluationContext ctx = new DelayRangeSVAEvaluationContext(xThread, maximumSize);
		return ctx;
	}

	public static NotSVAEvaluationContext createNotEvaluationContext(XThread xThread, AssertStateKind kind) {
		final NotSVAEvaluationContext ctx = new NotSVAEvaluationContext(xThread, kind);
		return ctx;		
	}

	public static AbbrevRangeSVAEvaluationContext createAbbrevRangeEvaluationContext(XThread xThread, int maximumSize) {
		final AbbrevRangeSVAEvaluationContext ctx = new AbbrevRangeSVAEvaluationContext(xThread, maximumSize);
		return ctx;		
	}

	/**
	 * Ids live in a set, so registering the same id twice keeps one entry, and a second report
	 * from it returns false.
	 */
	protected final void registerChildThread(int threadId) {
		threadIds.add(threadId);
	}
}
