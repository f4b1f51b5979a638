/*
 * Describes an element's kind as a pair of type name and language, with value equality so
 * instances can serve as hash set members. The nested enums parse strings case-insensitively after
 * trimming and return null for null or unknown input. equals compares both enum fields by
 * identity, while hashCode hashes the language and name strings concatenated.
 */
package ro.evvono.dvt.ui.guifilters;

import java.util.Arrays;

import ro.evvono.dvt.utils.DVTStringUtil;

public class ElementType {
	public enum ElementTypeName {
		ASSERT,
		CHECK,
		EVENT,
		EXPECT,
		MACRO,
		METHOD,
		METHOD_TYPE,
		ONEVENT,
		STRUCT,
		CHECKER,
		CHECKER_INSTANCE,
		CLASS,
		CLOCKING_BLOCK,
		CONSTRAINT,
		COVER_GROUP,
		COVER_POINT,
		COVER_CROSS,
		COVER_TRANSITION,
		FIELD,
		FUNCTION,
		GENERATE_BLOCK,
		INTERFACE,
		INTERFACE_INSTANCE,
		MODPORT,
		MODULE,
		MODULE_INSTANCE,
		PACKAGE,
		LIBRARY,
		PRIMITIVE,
		PROGRAM,
		PROGRAM_INSTANCE,
		PROPERTY_SEQUENCE,
		TASK,
		PARAMETER,
		TYPE_PARAMETER,

		// VHDL
		ARCHITECTURE,
		BLOCK,
		COMPONENT,
		CONFIGURATION,
		ENTITY,
		INSTANCE,
		PACKAGE_BODY,
		PORT,
		PROCESS,
		SIGNAL,
		TYPE,
		TYPE_BODY,
		VARIABLE,
		VUNIT,

		// SLN
		ALIAS,
		PACKAGE_INSTANCE,
		SUBPROGRAM_INSTANCE,
		TOKEN,

		// MSDL
		ACTION,
		ACTIVITY,
		EXEC_BLOCK,
		MSDL_ACTOR,
		MSDL_SCENARIO,
		MSDL_MODIFIER,

		// C/C++
		UNION,
		NAMESPACE,
		LINKAGE,
		TYPEDEF;

		/**
		 * Example: " module " trims and matches MODULE, while "mod" matches no constant and yields
		 * null.
		 */
		public static ElementTypeName from(String n) {
			if (n == null)
				return null;

			for (ElementTypeName type : values())
				if (type.toString().equalsIgnoreCase(n.trim()))
					return type;

			return null;
		}

		/**
		 * Constants are joined in declaration order, separated by commas with no spaces.
		 */
		public static String valuesList() {
			return DVTStringUtil.join(Arrays.asList(ElementTypeName.values()), ",");
		}
	}

	public enum ElementTypeLanguage {
		E,
		SV,
		VHDL,
		SLN,
		MSDL,
		PSS,
		CPP; // C/C++

		public static ElementTypeLanguage from(String n) {
			if (n == null)
				return null;

			for (ElementTypeLanguage type : values())
				if (type.toString().equalsIgnoreCase(n.trim()))
					return type;

			return null;
		}

		public static String valuesList() {
			return DVTStringUtil.join(Arrays.asList(ElementTypeLanguage.values()), ",");
		}
	}

	private ElementTypeName fElementTypeName;
	private ElementTypeLanguage fLanguage;

	public ElementType(ElementTypeName elementTypeName, ElementTypeLanguage elementTypeLanguage) {
		this.fElementTypeName = elementTypeName;
		this.fLanguage = elementTypeLanguage;
	}

	public ElementTypeName getElementTypeName() {
		return fElementTypeName;
	}

	/**
	 * Changing either field after the instance is in a HashSet changes its hash, and the set can
	 * then no longer find it.
	 */
	public void setElementTypeName(ElementTypeName elementTypeName) {
		this.fElementTypeName = elementTypeName;
	}

	public ElementTypeLanguage getLanguage() {
		return fLanguage;
	}

	public void setLanguage(ElementTypeLanguage language) {
		this.fLanguage = language;
	}

	public int hashCode() {
		// Throws NullPointerException if either field is null, because toString is called on both.
		// Example: SV with MACRO hashes the string "SVMACRO".
		return (fLanguage.toString() + fElementTypeName.toString()).hashCode();
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ElementType)) return false;

		ElementType elementType = (ElementType) o;
		if (fLanguage != elementType.getLanguage()) return false;
		if (fElementTypeName != elementType.getElementTypeName()) return false;

		return true;
	}

	public String toString() {
		// The leading empty string makes null fields print as "null" instead of throwing. Example:
		// "SV MACRO".
		return "" + fLanguage + " " + fElementTypeName;
	}
}
