package ro.evvono.dvt.model.reflection.semantic.extension;

import java.math.BigInteger;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.LazyString;

/**
 * Expander that the constraint model calls to unroll a foreach constraint. It first refreshes the
 * model's values, then looks up the variable name for the iterated list and asks the owning
 * statement to collect a constraint over the loop body. It then posts an equality between that
 * constraint's integer variable and the foreach variable, and records readable text for it. The
 * size variable comes from getVariable: a solver variable when the size is not fixed, otherwise a
 * cached constant. Every failure inside expand is logged rather than thrown.
 */
class HidEvalCenter$ForeachLoopStatement$1 implements Model.IForeachExpander {
   final HidEvalCenter.ForeachLoopStatement statement;
   private final XCModel model;
   private final IHidEvaluationGuardian guardian;
   private final IELParamValue listValue;
   private final String indexName;
   private final XArrayValueHolder arrayValueHolder;
   private final ListContainer<IHidObject> statements;
   private final BitVectorContext context;
   private final IHidEvaluator evaluator;
   private final IntVariable foreachVar;
   private final XCValue sizeXCValue;
   private final int size;

   HidEvalCenter$ForeachLoopStatement$1(HidEvalCenter.ForeachLoopStatement statement, XCModel model, IHidEvaluationGuardian guardian, IELParamValue listValue, String indexName, XArrayValueHolder arrayValueHolder, ListContainer<IHidObject> statements, BitVectorContext context, IHidEvaluator evaluator, IntVariable foreachVar, XCValue sizeXCValue, int size) {
     this.statement = statement;
     this.model = model;
     this.guardian = guardian;
     this.listValue = listValue;
     this.indexName = indexName;
     this.arrayValueHolder = arrayValueHolder;
     this.statements = statements;
     this.context = context;
     this.evaluator = evaluator;
     this.foreachVar = foreachVar;
     this.sizeXCValue = sizeXCValue;
     this.size = size;
   }

   /**
    * Each early return leaves the model unchanged after the partial update; no constraint is
    * posted.
    */
   public void expand() {
     try {
       // Values are updated first, so the size variable read below reflects the current partial
       // solution.
       this.model.partialUpdateValues(this.guardian);

       // intValueExact throws ArithmeticException if the size does not fit an int; the catch below
       // logs it. The computed size is used only for the debug message.
       int computedSize = getVariable().value().intValueExact();
       if (this.guardian.getFactory().isAddExtraDebugInfo()) {
         this.guardian.logWarning(new StringBuilder().append("Computed array size ").append(getVariable().getName()).append(" is ").append(computedSize).append(" (id:0015)").toString());
       }

       // Looks up the variable name for the iterated list; a null name ends the expansion with a
       // logged error.
       XCModel.VariableName name = this.model.getRandomFieldName(this.listValue, true, this.guardian.getFactory());
       if (name == null) {
         this.guardian.logError("Fail to determine the variable name (id: 0052)");
         return;
       }
       // A null result means no constraint was produced, so the method returns without posting
       // anything.
       XCValue value = this.statement.collectConstraint(this.model, name, this.indexName, this.arrayValueHolder, this.statements, this.context, this.evaluator, this.guardian);
       if (value == null)
       {
         return;
       }

       // Posts value == foreachVar and keeps the returned constraint so readable text can be
       // attached to it.
       AbstractConstraint constraint = value.getIntVar().eq(this.foreachVar).post();
       // The readable text is built lazily from the statement, so the string is produced only if
       // it is requested; the line and parser path come from the statement.
       XCModel.Text constraintText = new XCModel.Text(LazyString.create(() -> HidUtils.toConstraintString(this.statement)), this.statement.getLine(), this.statement.getParserPath());
       this.model.addCspToReadableTextMap(constraint, constraintText);
     } catch (Exception e) {
       DVTLogger.INSTANCE.logError(e);
     }
   }

   /**
    * Example: with size 4 this returns a cached 32-bit constant 4, while with size 0 and a size
    * value present it returns that value's integer variable.
    */
   public Variable getVariable() {
     // A non-positive size is treated as unknown, but only when a size value exists; with no size
     // value, even 0 yields a constant.
     if ((this.sizeXCValue != null) && (this.size <= 0)) {
       return this.sizeXCValue.getIntVar();
     }
     return this.model.getCachedConstant(true, 32, BigInteger.valueOf(this.size));
   }
}
