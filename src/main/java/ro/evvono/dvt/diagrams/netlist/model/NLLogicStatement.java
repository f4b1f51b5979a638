package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Objects;

import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;

/**
 * The source of a logic gate: a statement of the design (assign, alias, port connection or always
 * block) with the logic it computes.<br>
 * Logic gates are keyed by name and the name is {@link #toString()}, so two logic statements for
 * the same statement are equal whatever their logic.
 */
public class NLLogicStatement {

	/**
	 * The sequential logic of a flow diagram; it has no statement of its own.
	 */
	public static final NLLogicStatement FLOW_SEQ = new NLLogicStatement(null, null);

	/**
	 * This name is used only when the statement is null.
	 */
	private static final String FLOW_SEQ_NAME = "flow_seq";

	/**
	 * The logic of the statement; may be set after creation.
	 */
	public LogicForm logic;

	/**
	 * The statement is the whole identity. Any instance built through of with a null statement
	 * equals FLOW_SEQ and is named flow_seq.
	 */
	public final TCStatement statement;

	private NLLogicStatement(LogicForm logic, TCStatement statement) {
		this.logic = logic;
		this.statement = statement;
	}

	public static NLLogicStatement of(LogicForm logic, TCStatement statement) {
		return new NLLogicStatement(logic, statement);
	}

	@Override
	public int hashCode() {
		// A null statement hashes to 0, consistent with equals.
		return Objects.hashCode(statement);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NLLogicStatement)) {
			return false;
		}
		return Objects.equals(statement, ((NLLogicStatement) obj).statement);
	}

	@Override
	public String toString() {
		return statement != null ? statement.toString() : FLOW_SEQ_NAME;
	}
}
