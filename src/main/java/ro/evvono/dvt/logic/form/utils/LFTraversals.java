/*
 * Walks a program tree breadth-first. newBFS checks its arguments and substitutes a no-op monitor
 * for a null one. start then visits programs level by level, queueing each one's direct children,
 * until the queue drains or the monitor is cancelled.
 */
package ro.evvono.dvt.logic.form.utils;

import java.util.ArrayDeque;
import java.util.Objects;
import java.util.Queue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.logic.form.ILFVisitor;
import ro.evvono.dvt.logic.form.model.LFProgram;

public final class LFTraversals {

	private LFTraversals() {
		/* do nothing */
	}

	public static final LFBFS newBFS(LFProgram program, ILFVisitor visitor, IProgressMonitor monitor) {
		Objects.requireNonNull(program);
		Objects.requireNonNull(visitor);
		return new LFBFS(program, visitor, monitor == null ? new NullProgressMonitor() : monitor);
	}

	public static class LFBFS {
		private ILFVisitor visitor;
		private LFProgram program;
		private IProgressMonitor monitor;

		private LFBFS(LFProgram program, ILFVisitor visitor, IProgressMonitor monitor) {
			this.visitor = visitor;
			this.program = program;
			this.monitor = monitor;
		}

		/**
		 * Returns true both when the walk completes and when it is cancelled. The visitor is
		 * called here with null as its first argument.
		 */
		public boolean start() {
			Queue<LFProgram> boundary = new ArrayDeque<LFProgram>();
			boundary.add(program);

			monitor.beginTask("Work", 0);
			while (!boundary.isEmpty()) {
				if (monitor.isCanceled()) {
					return true;
				}
				LFProgram prog = boundary.poll();
				visitor.visit(null, prog);
				// Non-recursive flattening adds only direct children (an implication's
				// consequence, parallel or sequence members), which keeps the visit in level
				// order.
				LFUtils.flattenToPrograms(prog, boundary, false, false);
			}
			monitor.worked(0);
			return true;
		}

		/**
		 * Cancellation is checked before each program is polled, so the program currently being
		 * visited still finishes.
		 */
		public void cancel() {
			monitor.setCanceled(true);
		}
	}

}
