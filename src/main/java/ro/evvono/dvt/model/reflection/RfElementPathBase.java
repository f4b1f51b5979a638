package ro.evvono.dvt.model.reflection;

import java.io.Serializable;

import ro.evvono.dvt.LanguageKind;

/**
 * Common part of the serializable paths to reflection elements: the defining file (name and class)
 * and the offset of the element in it.
 */
public abstract class RfElementPathBase implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The name of the defining file. */
	protected String fDefFileName;

	/** The class of the defining file element. */
	protected Class<? extends IRfNamedElement> fDefFileClass;

	/** The offset of the element. */
	protected int fOffset = -1;

	/**
	 * @return true when the nature id is the nature of one of the languages (a path in a project
	 *         of that language can be resolved)
	 */
	protected static boolean hasEDTNature(String natureID) {
		// A null id is never a language nature.
		return natureID != null && LanguageKind.from(natureID) != null;
	}

	/**
	 * -1 when no offset is known, such as for an element without a declaration.
	 */
	public int getOffset() {
		return fOffset;
	}

	/**
	 * @return the name of the defining file
	 */
	public String getDefClassName() {
		return fDefFileName;
	}

	public Class<? extends IRfNamedElement> getDefClass() {
		return fDefFileClass;
	}

	@Override
	public String toString() {
		// Fallback text, used by subclasses for paths that cannot be resolved.
		return "<unknown element>";
	}
}
