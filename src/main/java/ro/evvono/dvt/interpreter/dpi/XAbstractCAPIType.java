/*
 * Abstract base for one mapping between a Verilog type and its C API form. It holds fixed names
 * set once in the constructor: the Verilog type, the C base and output types, the names of the
 * read and write helper functions, and a VPI constant with its name. It also holds mutable flags
 * that callers or subclasses change later. Subclasses must supply the read, write, free and C type
 * text. The remaining hooks default to passing the argument name through unchanged, adding no cast
 * and having no flipped-sign variant.
 */
package ro.evvono.dvt.interpreter.dpi;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;

public abstract class XAbstractCAPIType {
	protected final String apiBaseType;
	protected final String apiOutputType;
	protected final String vlogType;
	protected final String cmpReadFunction;
	protected final String cmpWriteFunction;
	protected final int vpiConstType;
	protected final String vpiConstName;

	/**
	 * These flags start false (or null) and are not set by the constructor; isUnsigned changes
	 * only through isUnsignedDefault, and isPointer only through setPointer.
	 */
	protected boolean isUnsigned;
	protected boolean isPackedDataType;
	protected String customArrayType;
	protected boolean isPointer;

	protected XAbstractCAPIType(String vlogType2, String apiBaseType2, String apiOutputType2,
							 String cmpReadFunction2, String cmpWriteFunction2, int vpiConstType2, String vpiConstName2) {
		vlogType = vlogType2;
		apiBaseType = apiBaseType2;
		apiOutputType = apiOutputType2;
		cmpReadFunction = cmpReadFunction2;
		cmpWriteFunction = cmpWriteFunction2;
		vpiConstType = vpiConstType2;
		vpiConstName = vpiConstName2;
	}

	public boolean isUnsigned() {
		return isUnsigned;
	}

	/**
	 * This only ever sets the flag to true; nothing in this class sets it back to false.
	 */
	public void isUnsignedDefault() {
		isUnsigned = true;
	}
	
	public boolean isPackedDataType() {
		return isPackedDataType;
	}

	public boolean isPointer() {
		return isPointer;
	}

	public void setPointer(boolean isPointer2) {
		isPointer = isPointer2;
	}
	
	public String getCmpReadFunction() {
		return cmpReadFunction;
	}

	public String getCmpWriteFunction() {
		return cmpWriteFunction;
	}

	public abstract String read(IXDPIAssociatedType t);

	public abstract String write(IXDPIAssociatedType t);

	public abstract String free(IXDPIAssociatedType t);

	public int getVpiConstType() {
		return vpiConstType;
	}

	public String getVpiConstName() {
		return vpiConstName;
	}

	/**
	 * generates the C API type for the given field
	 */
	public abstract String computeCType(IRfAssociatedTypeElement field, boolean isCLocalVariable);

	/**
	 * same as {@link XAbstractCAPIType#computeCType(IRfAssociatedTypeElement, boolean)}
	 * but adds an extra parameter; by default it is ignored
	 * 
	 * @param excludeConst
	 *            if true, the const will be omitted
	 */
	public String computeCType(IRfAssociatedTypeElement field, boolean isCLocalVariable, boolean excludeConst) {
		return computeCType(field, isCLocalVariable);
	}

	/**
	 * By default all three context flags and isOutput are ignored, so the argument name is used as
	 * is, for example "x" stays "x".
	 */
	public String computeRead(String argName, boolean isImportContext, boolean isExportContext, boolean isOutput) {
		return argName;
	}

	public String computeWrite(String argName, boolean isImportContext, boolean isExportContext, boolean isOutput) {
		return argName;
	}

	@Override
	public String toString() {
		// String concatenation prints a null field as the text "null" rather than failing.
		return vlogType + " " + apiBaseType + " " + apiOutputType;
	}

	public String getApiBaseType() {
		return apiBaseType;
	}

	/**
	 * Returning this means callers always get a usable type; a type with no signed or unsigned
	 * counterpart maps to itself.
	 */
	public XAbstractCAPIType getFlippedSignIntScalar() {
		// base case
		return this;
	}

	/**
	 * An empty string means no cast text is placed in front of the expression.
	 */
	public String getCastOperator(IRfAssociatedTypeElement fieldElement, boolean isOutput) {
		return "";
	}
}
