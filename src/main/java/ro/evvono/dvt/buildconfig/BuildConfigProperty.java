/*
 * One build config entry: an integer kind taken from the constants below, an optional name, a
 * value and a map of serializable attributes. setName and setAttribute return this so calls can be
 * chained. equals and hashCode compare all four fields. Two entries with the same kind, name and
 * value but different attributes are therefore unequal, and mutating an entry changes its hash, so
 * it should not be modified while it sits in a hash-based collection.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a simple build config property
 */
public class BuildConfigProperty implements Serializable {

	/**
	 * setKind and the constructors accept any int without checking it against these values.
	 */
	public final static int PATH = 0;
	public final static int DEFINE = 1;
	public final static int INCDIR = 2;
	public final static int LIBEXT = 3;
	public final static int LIBDIR = 4;
	public final static int LIBFILE = 5;
	public final static int READLIB = 6;
	public final static int SHELL = 7;
	public final static int INCRBUILD = 8;
	public final static int FULLBUILD = 9;
	public final static int LIBRESCAN = 10;
	public final static int DVT_CONFIG = 11;
	public final static int CMD_FILE_CALL = 12;
	public final static int ENV_VAR_DEFS = 13;
	public final static int LIBMAP = 14;
	public final static int ELAB_TOP = 15;
	public final static int KEYWORDSET_SETTINGS = 16;
	public final static int ATTRIBUTE_HOLDER = 17;
	public static final int UNDEFINE = 18;
	public static final int POWER_FORMAT_FILE = 19;
	public static final int PKGSEARCH = 20;
	public static final int LIBLIST = 21;
	public static final int VERIFICATION_TOP = 22;	
	public static final int COMPILE_WAIVERS_FILE = 23;
	public static final int TIMESCALE = 24;
	public static final int OVERRIDE_TIMESCALE = 25;

	private static final long serialVersionUID = 1L;

	private String fValue;
	private String fName;
	private int fKind;
	private Map<String, Serializable> fAttributes = new HashMap<String, Serializable>();

	public BuildConfigProperty(int kind, String name, String value) {
		fKind = kind;
		fName = name;
		fValue = value;
	}

	/**
	 * The name stays null, so toString prints it as "null", e.g. (INCDIR, "rtl") gives "INCDIR :
	 * null rtl, Attr:{}".
	 */
	public BuildConfigProperty(int kind, String path) {
		fKind = kind;
		fValue = path;
	}

	public BuildConfigProperty setName(String name) {
		fName = name;
		return this;
	}

	public int getKind() {
		return fKind;
	}

	public String getName() {
		return fName;
	}

	public String getValue() {
		return fValue;
	}

	public void setValue(String path) {
		this.fValue = path;
	}

	public void setKind(int kind) {
		this.fKind = kind;
	}

	@SuppressWarnings("unchecked")
	public <T> T getAttribute(String attrName, T defVal) {
		// A null default gives null whatever is stored, since there is no class to check against.
		if (defVal == null) {
			return null;
		} else {
			Object result = fAttributes.get(attrName);

			// The check uses the runtime class of the default. With Integer 5 stored,
			// getAttribute("n", 0) gives 5 and getAttribute("n", "x") gives "x". A missing key
			// yields null, which fails isInstance and so returns the default.
			if (defVal.getClass().isInstance(result)) {
				return (T) result;
			} else {
				return defVal;
			}
		}
	}

	public Object getAttribute(String attrName) {
		return fAttributes.get(attrName);
	}

	public boolean hasAttribute(String attrName) {
		return fAttributes.containsKey(attrName);
	}

	public BuildConfigProperty setAttribute(String attrName, Serializable attrValue) {
		// HashMap accepts a null value, so hasAttribute then reports true while the typed
		// getAttribute returns the default.
		fAttributes.put(attrName, attrValue);

		return this;
	}

	@Override
	public String toString() {
		return new StringBuilder(getKindName(fKind)).append(" : ").append(fName).append(" ").append(fValue).append(", Attr:")
				.append(fAttributes).toString();
	}

	private static String getKindName(int kind) {
		// POWER_FORMAT_FILE prints as UPF_FILE, and any kind without a case prints as UNKNOWN.
		switch (kind) {
		case PATH:
			return "PATH";
		case DEFINE:
			return "DEFINE";
		case INCDIR:
			return "INCDIR";
		case LIBEXT:
			return "LIBEXT";
		case LIBDIR:
			return "LIBDIR";
		case LIBFILE:
			return "LIBFILE";
		case READLIB:
			return "READLIB";
		case SHELL:
			return "SHELL";
		case INCRBUILD:
			return "INCRBUILD";
		case FULLBUILD:
			return "FULLBUILD";
		case LIBRESCAN:
			return "LIBRESCAN";
		case DVT_CONFIG:
			return "DVT_CONFIG";
		case CMD_FILE_CALL:
			return "CMD_FILE_CALL";
		case ENV_VAR_DEFS:
			return "ENV_VAR_DEFS";
		case LIBMAP:
			return "LIBMAP";
		case ELAB_TOP:
			return "ELAB_TOP";
		case KEYWORDSET_SETTINGS:
			return "KEYWORDSET_SETTINGS";
		case ATTRIBUTE_HOLDER:
			return "ATTRIBUTE_HOLDER";
		case POWER_FORMAT_FILE:
			return "UPF_FILE";
		case VERIFICATION_TOP:
			return "VERIFICATION_TOP";
		default:
			return "UNKNOWN";
		}
	}

	public Map<String, Serializable> getAttributes() {
		return fAttributes;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the same four fields that equals compares, so equal entries always hash alike.
		result = prime * result + ((fAttributes == null) ? 0 : fAttributes.hashCode());
		result = prime * result + fKind;
		result = prime * result + ((fName == null) ? 0 : fName.hashCode());
		result = prime * result + ((fValue == null) ? 0 : fValue.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// instanceof also accepts subclasses as candidates for equality.
		if (!(obj instanceof BuildConfigProperty))
			return false;
		BuildConfigProperty other = (BuildConfigProperty) obj;
		if (fAttributes == null) {
			if (other.fAttributes != null)
				return false;
		} else if (!fAttributes.equals(other.fAttributes))
			return false;
		if (fKind != other.fKind)
			return false;
		if (fName == null) {
			if (other.fName != null)
				return false;
		} else if (!fName.equals(other.fName))
			return false;
		if (fValue == null) {
			if (other.fValue != null)
				return false;
		} else if (!fValue.equals(other.fValue))
			return false;
		return true;
	}

}
