package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Data structure used for referencing a {@link IRfDefElement} across EDT Nature instances ({@link IRfSingleLangProject} and sessions. Supports
 * serialization and {@link #equals(Object)}.
 */
public class RfDefElementPath extends RfElementPathBase implements Serializable {
	/** Serial version UID. */
	private static final long serialVersionUID = 1L;

	/** The separator. */
	private static final char SEPARATOR = ' ';

	/** A pattern used for splitting path elements. */
	public static final Pattern SPLIT_PATTERN = Pattern.compile(Character.toString(SEPARATOR));

	/** The unknown element path where this represented element cannot be located. */
	public static final RfDefElementPath UNKNOWN_ELEMENT_PATH = new RfDefElementPath("ro.evvono.dvt.dvtnature"); //$NON-NLS-1$

	/** The nature id. */
	private String fNatureID;

	/**
	 * The name of the referenced element.
	 */
	
	private String fName;

	/**
	 * The virtual offset of the breadcrumb element we are looking for.
	 */
	private int fVirtualOffset = -1;

	/**
	 * Converts to the real element.
	 * @param proj - the EDT project where we want to find the real element
	 * @return the real breadcrumb element
	 */
	public IRfBreadcrumbElement toDefElement(IProject proj) {
		if (proj == null) {
			return null;
		}

		// Each failed lookup returns null: a missing project, a missing nature, no EDT nature, no
		// matching file or the wrong file class.
		IRfSingleLangProject harlProject = RfMixedLangManager.getInstance()
				.getRfSingleLangProject(proj, fNatureID, false);
		if (harlProject == null) {
			return null;
		}

		if (!hasEDTNature(fNatureID)) {
			return null;
		}
		IRfNamedElement el = ((IRfNamedElement) harlProject).elementPathMember(fDefFileName, true, false, true, false, null,
				new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(fDefFileClass)), null, null, -1);
		if (el == null) {
			return null;
		}

		// The class must match exactly; a subclass instance is rejected.
		if (fDefFileClass != null && !fDefFileClass.equals(el.getClass())) {
			return null;
		}

		if (!(el instanceof IRfFileDef)) {
			return null;
		}

		if (fDefFileClass != null && !fDefFileClass.equals(el.getClass())) {
			return null;
		}

		IRfFileDef def = (IRfFileDef) el;
		// The element is looked up again by name, real offset and virtual offset inside the
		// resolved defining file.
		IRfBreadcrumbElement result = def.getDefElementForBC(fName, fOffset, fVirtualOffset);
		if (result == null){
			return null;
		}
		else{
			
			return result;
		}
	}

	/**
	 * Instantiates a new {@link RfDefElementPath} that points to the element known <b>el</b>.
	 * @param el - IRfDefElement element
	 */
	private RfDefElementPath(IRfDefElement el) {
		IRfNamedElement ne = el.getNamedElement();
		if (ne == null) {
			// When the element cannot be resolved, the constructor returns early. The fields stay
			// unset and the virtual offset stays -1, so the path is neither equal to nor
			// resolvable as any element.
			return;
		}

		IRfSingleLangProject harlProject = ne.getRfProject();
		if (harlProject == null) {
			return;
		}
		fNatureID = harlProject.getNature();
		if (!hasEDTNature(fNatureID)) {
			return;
		}
		fOffset = el.getStartOffset();
		fName = el.getName();
		// The virtual offset is part of the identity, so elements at the same real offset can
		// still be told apart.
		fVirtualOffset = el.getStartVirtualOffset();

		// get reference of the defining file
		IRfFileDef defSession = el.getDefFile();
		if (!(defSession instanceof IRfNamedElement)) {
			return;
		}
		
		fDefFileName = ((IRfNamedElement) defSession).getName();
		fDefFileClass = ((IRfNamedElement) defSession).getClass();
	}

	/**
	 * Creates a path that only carries the given nature id.
	 * @param natureId
	 */
	private RfDefElementPath(String natureId) {
		super();
		fNatureID = natureId;
	}

	/**
	 * Prints the Nature ID, File Name, File Class, name and offset of the serialized IRfDefElement.
	 * @see RfElementPathBase#toString()
	 */
	public String toString() {
		if (!hasEDTNature(fNatureID)) {
			return super.toString();
		}
		StringBuilder sb = new StringBuilder();
		sb.append(fNatureID).append(SEPARATOR);
		sb.append(fDefFileName).append(SEPARATOR);
		// This throws if the defining file class was never set, for example when the defining file
		// is not a named element.
		sb.append(fDefFileClass.getName()).append(SEPARATOR);
		sb.append(fName).append(SEPARATOR);
		sb.append(fOffset);
		return sb.toString();
	}

	/**
	 * Gives a more user friendly printout of this.
	 * 
	 * @return nice string description
	 */
	public String toNiceString() {
		if (!hasEDTNature(fNatureID)) {
			return super.toString();
		}
		StringBuilder sb = new StringBuilder();
		sb.append(fName).append("@").append(fOffset).append(" in ").append(fDefFileName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return sb.toString();
	}

	/**
	 * Returns an {@link RfDefElementPath} for the element that has as def element <b>el</b>.
	 * 
	 * @param el - the IRfDefElement element
	 * @return the associated RfDefElementPath
	 */
	public static final RfDefElementPath path(IRfDefElement el) {
		return new RfDefElementPath(el);
	}

	/**
	 * Instantiates a {@link RfElementPathInProject}.
	 * 
	 * @param defPath - the RfDefElementPath path
	 * @param proj - the related EDT project
	 * @return the related RfElementPathInProject or null in case of lack of info (defPath or proj is not given)
	 */
	public static final RfElementPathInProject pathInProject(RfDefElementPath defPath, IProject proj) {
		// Returns null unless both arguments are given.
		return (defPath != null && proj != null) ? new RfElementPathInProject(defPath, proj) : null;
	}

	/**
	 * Version of {@linkplain RfDefElementPath#pathInProject(RfDefElementPath, IProject)} that takes the project from the
	 * defining element.
	 * @param def path
	 * @return the corresponding RfElementPathInProject
	 */
	public static final RfElementPathInProject pathInProject(IRfDefElement def) {
		return pathInProject(path(def), DVTUtilsCommon.INSTANCE.getProject(def));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Negative offsets hash as 0, so unset offsets of -1 hash alike.
		result = prime * result + ((fVirtualOffset < 0) ? 0 : fVirtualOffset);
		result = prime * result + ((fOffset < 0) ? 0 : fOffset);
		result = prime * result + ((fName == null) ? 0 : fName.hashCode());
		result = prime * result + ((fDefFileName == null) ? 0 : fDefFileName.hashCode());
		result = prime * result + ((fDefFileClass == null) ? 0 : fDefFileClass.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		RfDefElementPath ep = (RfDefElementPath) obj;

		// Paths whose nature is not EDT are never equal, not even to an identical copy; only the
		// same instance matches. The same holds when the name or defining file is null.
		if (hasEDTNature(fNatureID)) {
			if (fOffset != ep.getOffset()) {
				return false;
			}
			
			if (fVirtualOffset != ep.fVirtualOffset) {
				return false;
			}
			if (fName == null) {
				return false;
			}

			if (!fName.equals(ep.fName)) {
				return false;
			}

			if (fDefFileName == null) {
				return false;
			}

			// This compares the file name with ep.getDefClassName(). That value comes from the
			// base class.
			if (!fDefFileName.equals(ep.getDefClassName())) {
				return false;
			}

			if (fDefFileClass == null) {
				return false;
			}

			if (!fDefFileClass.equals(ep.getDefClass())) {
				return false;
			}

			return true;
		}

		return false;
	}
}
