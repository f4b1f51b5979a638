/*
 * Declares the type mapper contract: turning a parameter value into msgpack output and giving the
 * C API type for a type element. It also gathers the SystemVerilog, DPI and C type names and the
 * read/write helper names as shared string constants. DPIMapperOptions packs option flags into one
 * int bit mask built with of and tested with contains. A static helper climbs the scope chain to
 * the nearest enclosing package, design or library element.
 */
package ro.evvono.dvt.interpreter.dpi.types;

import java.io.IOException;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.dpi.XAbstractCAPIType;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;

public interface IXDPITypeMapperManager {
	/**
	 * Each option is a distinct bit, so several options combine into one int without clashing.
	 */
	final class DPIMapperOptions {
		public static final int NONE = 0;
		public static final int IS_OUPUT = 1 << 0;
		public static final int IS_FIXED_SIZE_ARRAY = 1 << 1;
		public static final int READ_OPEN_ARRAY_PTR = 1 << 2;
		public static final int IS_STRUCT_MEMBER = 1 << 3;
		
		/**
		 * ORs all arguments together; with no arguments the result is NONE, and repeating an
		 * option has no effect, e.g. of(IS_OUPUT, IS_STRUCT_MEMBER) is 1 | 8 = 9.
		 */
		public static int of(int...options) {
			int value = NONE;
			for (int c : options) {
				value |= c;
			}
			return value;
		}

		/**
		 * True if any bit of containedOption is set in parentOptions, e.g. contains(9, 8) is true
		 * and contains(9, 2) is false; passing NONE always gives false, and passing a combined
		 * mask matches when any one of its bits is present, not all of them.
		 */
		public static boolean contains(int parentOptions, int containedOption) {
			return (parentOptions & containedOption) != 0;
		}
	}

	String SHORTREAL = "shortreal";
	String REAL = "real";
	String LONGINT = "longint";
	String SHORTINT = "shortint";
	String BYTE = "byte";
	String REG = "reg";
	String LOGIC = "logic";
	String BIT = "bit";
	String VOID = "void";
	String VOID_POINTER = "void *";
	String INT = "int";
	String CHANDLE = "chandle";
	String STRING = "string";
	String SIGNED = "signed";
	String UNSIGNED = "unsigned";
	String SV_BIT_VEC_VAL = "svBitVecVal";
	String SV_LOGIC_VEC_VAL = "svLogicVecVal";
	String SV_OPEN_ARRAY_HANDLE = "svOpenArrayHandle";
	String SV_LOGIC = "svLogic";
	String SV_BIT = "svBit";

	String WRITE_CHANDLE = "write_chandle";
	String READ_CHANDLE = "read_chandle";
	String WRITE_SV_LOGIC_VEC_VAL = "write_sv_logic_vec_val";
	String READ_SV_LOGIC_VEC_VAL = "read_sv_logic_vec_val";
	String READ_SV_BIT_VEC_VAL = "read_sv_bit_vec_val";
	String WRITE_SV_BIT_VEC_VAL = "write_sv_bit_vec_val";
	String WRITE_SV_OPEN_ARRAY_HANDLE = "write_sv_open_array_handle";
	String READ_SV_OPEN_ARRAY_HANDLE = "read_sv_open_array_handle";

	String SHORT = "short";
	String LONG = "long";
	String CONST_CHAR_POINTER = "const char *";
	String CHAR_POINTER = "char *";
	String STR = "str";
	String FLOAT = "float";
	String DOUBLE = "double";
	String LONG_LONG = "long long";
	String CHAR = "char";
	String CONST = "const";

	/**
	 * options is a DPIMapperOptions bit mask; IOException is the failure type of writes to
	 * MessagePacker.
	 */
	void mapValue(IELParamValue value, IRfNamedElement originalType, MessagePacker out, int options, boolean rwOperationsOnly) throws IOException;
	
	XAbstractCAPIType mapTypeStub(IRfAssociatedTypeElement typeElement);

	/**
	 * Starts from el's enclosing scope, so el itself is never returned even if it is a package or
	 * design element. It returns null when there is no enclosing scope or no scope up the chain
	 * qualifies.
	 */
	static IRfNamedElement xGetFirstEnclosingDesignElement(IRfNamedElement el) {
		IRfScopeElement parent = el.getEnclosingScope();
		if (isDesignScope(parent)) {
			return (IRfNamedElement) parent;
		}
		// isDesignScope(null) is false because instanceof is false for null, so a null parent
		// safely reaches this check.
		if (parent == null) {
			return null;
		}
		do {
			if (isDesignScope(parent)) {
				return (IRfNamedElement) parent;
			}
		} while ((parent = parent.getEnclosingScope()) != null);
		return null;
	}

	static boolean isDesignScope(IRfScopeElement parent) {
		return (parent instanceof IRfPackageElement) || (parent instanceof IRfDesignElement) || (parent instanceof IRfLibraryElement);
	}
}
