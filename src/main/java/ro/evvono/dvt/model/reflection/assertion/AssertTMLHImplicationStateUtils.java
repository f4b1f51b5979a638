package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public class AssertTMLHImplicationStateUtils {

	public static class AssertTMLHImplicationStateSuccess extends AssertTMStateExecute {

		
		private final boolean isNotEnclosed;

		
		public AssertTMLHImplicationStateSuccess(IHidEvaluator evaluator, boolean isNotEnclosed, AssertTM assertTM) {
			super(AssertStateKind.SUCCESS, null, assertTM);
			this.isNotEnclosed = isNotEnclosed; 
		}


		@Override
		public IHidObject execute(AssertTMCursor cursor) {
			IRfAssertExpectElement assertElement = assertTM.getAssertElement();
			IRfDefElement declElement = assertElement.getDeclaration(); 
			ParserPath path = declElement != null ? declElement.getParserPath() : null;
			String msg = assertElement.getName();
			
			IHidEvaluationGuardian guardian = cursor.xThread.getHidEvaluationGuardian();
			// Starts a new concurrent assertion cursor from a copy of the runtime info, so it
			// evolves apart from this cursor's.
			guardian.startConcurrentAssertionCursor(msg, assertTM.getStatement(), assertTM.getStatementEvaluator(), path, cursor.runtimeInfo.copy(false));
			
			if(!isNotEnclosed) {
				// Inside an enclosed SVA from the LH part of the implication, disable the runtime info
				cursor.runtimeInfo.setDisable();
			}

			return null;
		}
		
		
		/**
		 * Check if the SVA started from the left side of an implication is not enclosed
		 * 
		 * @return true if the statement is not enclosed inside the left hand side of an implication
		 */
		public boolean isNotEnclosed() {
			return isNotEnclosed;
		}
	}

	public static class AssertTMLHImplicationStateFail extends AssertTMStateExecute {

		private final boolean isNotEnclosed;

		
		public AssertTMLHImplicationStateFail(IHidEvaluator evaluator, boolean isNotEnclosed, AssertTM assertTM) {
			super(AssertStateKind.FAIL, null, assertTM);
			this.isNotEnclosed = isNotEnclosed; 
		}

		@Override
		public IHidObject execute(AssertTMCursor cursor) {
			// Only a non-enclosed implication reports TRUE and ends its thread on a left-hand
			// failure; enclosed ones just drop the cursor.
			if(isNotEnclosed) {
				cursor.runtimeInfo.notify(cursor.xThread.getId(), AbstractSVAEvaluationContext.ContextResult.TRUE);
				cursor.xThread.localTerminate(true);
			}

			// The cursor is always removed from the assertion, whether or not it was enclosed.
			assertTM.removeCursor(cursor);
			
			return null;
		}
	}


}
