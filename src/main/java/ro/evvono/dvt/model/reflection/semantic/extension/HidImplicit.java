/*
 * Represents an implicit value as an immutable pair of name and parser type, and equality and
 * hashing use exactly these two fields. Java serialization is routed through the project's
 * persistence streams, which can cancel a save or restore and time each read. collectConstraints
 * turns the implicit into a value of a constraint model by evaluating it.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Wraps an implicit, identified by its name and parser type.
 */
public abstract class HidImplicit implements IHidImplicit, Serializable{


	private static final long serialVersionUID = 4L;

	// Name can be null
	protected final String name;
	// Type is LITERAL_XXX, ...
	protected final int type;

	protected HidImplicit(String name, int type){
		// The name is interned through DVTStringUtil before it is stored.
		this.name = DVTStringUtil.intern(name);
		this.type = type;
	}

	/**
	 * @return the hidden name. Can be null.
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @return Parser type.
	 */
	@Override
	public int getType() {
		return type;
	}

	@Override
	public int hashCode() {
		// Combines type and name, the same fields equals compares, with the usual 31 multiplier. A
		// null name contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + type;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The instanceof test makes instances of different subclasses equal when their name and
		// type match.
		if (!(obj instanceof HidImplicit))
			return false;
		HidImplicit other = (HidImplicit) obj;
		if (type != other.type)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return HidUtils.toString(this, false, false);
	}
	
	@Override
	public IHidObject.HidKind getHidKind() {
		return IHidObject.HidKind.IMPLICIT;
	}

	// (-) Serialization
	private void writeObject(final ObjectOutputStream out) throws IOException {
		// Fields are written only to a PersistenceOutputStream; any other stream receives no field
		// data from this object.
		if (!(out instanceof PersistenceOutputStream))
			return;

		final PersistenceBase persistence = ((PersistenceOutputStream)out).getPersistence();
		// The cancel check comes before any data is written, and the exception aborts the whole
		// save.
		if (persistence != null && persistence.isSaveCanceled())
			throw new PersistenceCancelException();

		out.defaultWriteObject();
	}

	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		// On any other stream no fields are read, so the final fields keep their default values.
		if (!(in instanceof PersistenceInputStream))
			return;

		final PersistenceBase persistence = ((PersistenceInputStream)in).getPersistence();
		// The benchmark start is recorded before the cancel check. A cancelled restore therefore
		// never reaches readEnd.
		if (persistence != null)
			persistence.getBenchmark(((PersistenceInputStream)in).getPersistenceModeWrapper()).readStart(this);

		if (persistence != null && persistence.isRestoreCanceled())
			throw new PersistenceCancelException();

		in.defaultReadObject();

		if (persistence != null)
			persistence.getBenchmark(((PersistenceInputStream)in).getPersistenceModeWrapper()).readEnd(this);
	}
	// (-) End Serialization

	@Override
	public HidImplicit internalThis() {
		return this;
	}

	@Override
	public XCValue collectConstraints(XCModel model, XCModel.VariableName nameSegments, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
		try {
			// The name "{}" produces no value.
			if ("{}".equals(this.name))
				return null;
			
			// The name "null" becomes a variable over a cached constant with value zero, built
			// from the arguments true and 32.
			if ("null".equals(this.name))
				return model.createVariable(model.getCachedConstant(true, 32, BigInteger.ZERO), false, null);
	
			// When no context is given, a fresh one is built with BitVectorContext.of(null,
			// false).
			BitVectorContext newContext = (context == null) ? BitVectorContext.of(null, false) : context;
	
			// The evaluation receives a copy of the guardian, and the guardian itself is passed on
			// to createConstant.
			final ELParamValueScope value = ELUtils.evaluate(this, evaluator, newContext, guardian.copy());
			return model.createConstant(XUtils.getValue(value), guardian);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
	
	/**
	 * The base implementation always returns 1.
	 */
	public int evaluateTimescale() {
		return 1;
	}
}
