/*
 * A signal met along a trace connection, identified by a HID or, when it was not found in the
 * design, by its name, together with its statement. Both factories return null for a null
 * identification, and the private constructor keeps signal either an IHid or a String. The
 * enclosing operator and the logic form are not stored; the suppliers are called for each request
 * with a design/instance context. Equality and hashing use only the signal and the statement.
 */
package ro.evvono.dvt.ui.trace.connections.model;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

public class TCConnSignal {

	/** the signal identification, either a HID (signal or variable) or a String for cases when the signal was not
	 * found in the design */
	public final Object signal;
	public final TCStatement statement;
	/**
	 * Always null for instances made from a name.
	 */
	public final IHidObject signalObject;
	
	
	/**
	 * May be null; getEnclosingOperator then returns null.
	 */
	private final DesignUtils.SupplierInDesign<IHidOperator> enclosingOperatorSupplier;
	
	private final DesignUtils.SupplierInDesign<LogicForm> logicFormSupplier;
	
	public static TCConnSignal of(String signalName, TCStatement statement, DesignUtils.SupplierInDesign<IHidOperator> enclosingOperatorSupplier,
			DesignUtils.SupplierInDesign<LogicForm> logicFormSupplier) {
		if (signalName == null)
			return null;
		// The name becomes the signal itself, with no signal object.
		return new TCConnSignal(signalName, null, statement, enclosingOperatorSupplier, logicFormSupplier);
	}
	
	public static TCConnSignal of(IHid hid, IHidObject signalObject,
			TCStatement statement, DesignUtils.SupplierInDesign<IHidOperator> enclosingOperatorSupplier,
			DesignUtils.SupplierInDesign<LogicForm> logicFormSupplier) {
		if (hid == null)
			return null;
		return new TCConnSignal(hid, signalObject, statement, enclosingOperatorSupplier, logicFormSupplier);
	}
	
	/**
	 * Private, so only the two factories set signal, which lets getSignalName cast a non-IHid
	 * signal to String.
	 */
	private TCConnSignal(Object signal, IHidObject signalObject, TCStatement statement,
			DesignUtils.SupplierInDesign<IHidOperator> enclosingOperatorSupplier,
			DesignUtils.SupplierInDesign<LogicForm> logicFormSupplier) {
		this.signal = signal;
		this.statement = statement;
		this.signalObject = signalObject;
		this.enclosingOperatorSupplier = enclosingOperatorSupplier;
		this.logicFormSupplier = logicFormSupplier;
	}
	
	public String getSignalName() {
		// For a HID the name comes from the HID; for a String signal the string itself is
		// returned.
		return signal instanceof IHid ? ((IHid)signal).getName() : (String)signal;
	}

	public IHid getSignalHid() {
		return signal instanceof IHid ? (IHid)signal : null;
	}

	public IHidOperator getEnclosingOperator(IRfNamedElement enclosingDesignOrInstance, ELInstance closestAncestorInstance) {
		// The supplier is called again on every request; results are not cached.
		return enclosingOperatorSupplier != null ? enclosingOperatorSupplier.get(enclosingDesignOrInstance, closestAncestorInstance) : null;
	}

	public LogicForm getLogicForm(IRfNamedElement enclosingDesignOrInstance, ELInstance closestAncestorInstance) {
		return logicFormSupplier != null ? logicFormSupplier.get(enclosingDesignOrInstance, closestAncestorInstance) : null;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// signalObject and the suppliers are left out, so instances with the same signal and
		// statement are equal. A String signal never equals an IHid signal.
		result = prime * result + ((signal == null) ? 0 : signal.hashCode());
		result = prime * result
				+ ((statement == null) ? 0 : statement.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TCConnSignal other = (TCConnSignal) obj;
		if (signal == null) {
			if (other.signal != null)
				return false;
		} else if (!signal.equals(other.signal))
			return false;
		if (statement == null) {
			if (other.statement != null)
				return false;
		} else if (!statement.equals(other.statement))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return getSignalName();
	}
	
}
