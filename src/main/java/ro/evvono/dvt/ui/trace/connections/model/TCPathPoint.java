/*
 * Models one point on a traced connection path as a node plus a signal, with an optional statement
 * that locates the code and an optional supplier that produces the enclosing logic form on demand.
 * Points are built only through the static factories, which go through the private constructor.
 * Equality and hashing use the node and the signal only, so two points that differ only in
 * statement or supplier collide in sets and maps.
 */
package ro.evvono.dvt.ui.trace.connections.model;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement.TCStatementKind;

public class TCPathPoint {
	/**
	 * TCNode that is the container of this connection point
	 */
	public TCNode node;

	/**
	 * Connection signal's interested element that identifies unique this connection point.
	 */
	public IRfNamedElement signal;

	/**
	 * A Statement (as a TCStatement instance) that identifies uniquely the code location of this connection link.
	 */
	public TCStatement statement;

	/**
	 * This is null when the point is built by the three-argument factory, and
	 * getEnclosingLogicForm then returns null.
	 */
	private DesignUtils.SupplierInDesign<LogicForm> enclosingLogicFormSupplier;

	public static final TCPathPoint of(TCNode node, IRfNamedElement hotSignal,
			DesignUtils.SupplierInDesign<LogicForm> logicSupplier, TCStatement statement) {
		TCPathPoint point = new TCPathPoint(node, hotSignal);
		point.enclosingLogicFormSupplier = logicSupplier;
		point.statement = statement;

		return point;
	}

	/**
	 * Passes a null supplier, so a point built here never yields an enclosing logic form.
	 */
	public static final TCPathPoint of(TCNode node, IRfNamedElement hotSignal, TCStatement statement) {
		return of(node, hotSignal, null, statement);
	}

	private TCPathPoint(TCNode node, IRfNamedElement hotSignal) {
		this.node = node;
		this.signal = hotSignal;
	}

	/**
	 * Both arguments go unchanged to the supplier, and this method stores nothing, so each call
	 * asks the supplier again.
	 */
	public LogicForm getEnclosingLogicForm(IRfNamedElement enclosingDesignOrInstance, ELInstance closestAncestorInstance) {
		return enclosingLogicFormSupplier != null
				? enclosingLogicFormSupplier.get(enclosingDesignOrInstance, closestAncestorInstance) : null;
	}

	public boolean isPortConnection() {
		if (statement != null && TCStatementKind.PORT_CONNECTION == statement.kind) {
			return true;
		}
		return false;
	}

	public boolean isPortExpression() {
		if (statement != null && TCStatementKind.PORT_EXPRESSION == statement.kind) {
			return true;
		}
		return false;
	}

	/**
	 * A null statement gives a null kind, which matches none of the four kinds. WRITER, READER and
	 * both port kinds also return false.
	 */
	public boolean isLogic() {
		TCStatementKind kind = (statement != null) ? statement.kind : null;
		if (TCStatementKind.ASSIGN == kind || TCStatementKind.ALIAS == kind
				|| TCStatementKind.CONCURRENT_ALWAYS_BLOCK == kind || TCStatementKind.SEQUENTIAL_ALWAYS_BLOCK == kind) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((node == null) ? 0 : node.hashCode());
		result = prime * result + ((signal == null) ? 0 : signal.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof TCPathPoint)) {
			return false;
		}
		TCPathPoint other = (TCPathPoint) obj;
		// Nodes are compared by reference, not by equals.
		if (node != other.node) {
			return false;
		}
		// Signals are compared by value only when both sides are hierarchical elements; any other
		// mix falls back to reference comparison.
		if (signal instanceof HierarchicalElement && other.signal instanceof HierarchicalElement) {
			return signal.equals(other.signal);
		}
		if (signal != other.signal) {
			return false;
		}
		return true;
	}

	public String toString() {
		// A null node or signal prints as empty text, so a point with no signal prints as the node
		// followed by " . ".
		return new StringBuilder(node != null ? node.toString() : "").append(" . ")
				.append(signal != null ? signal.toString() : "").toString();
	}


}
