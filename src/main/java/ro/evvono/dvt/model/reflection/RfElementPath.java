package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Data structure used for referencing a {@link IRfNamedElement} across projects and sessions: the
 * nature of its project and the element path names from the project down to the element. Supports
 * serialization and {@link #equals(Object)}; the string form starts with the nature id.
 */
public class RfElementPath extends RfElementPathBase {

	private static final long serialVersionUID = 1L;

	/** The separator. */
	private static final char SEPARATOR = ' ';

	/** A pattern used for splitting path elements. */
	public static final Pattern SPLIT_PATTERN = Pattern.compile(Character.toString(SEPARATOR));

	/** The unknown element path where this represented element cannot be located. */
	public static final RfElementPath UNKNOWN_ELEMENT_PATH = new RfElementPath("ro.evvono.dvt.dvtnature", //$NON-NLS-1$
			Collections.emptyList(), null);

	private final String fNatureID;

	/** Element path names from the outermost scope down to the element. */
	private final List<String> fSegments;

	/** The class of the element. */
	private final Class<?> fElementClass;

	private RfElementPath(String natureID, List<String> segments, Class<?> elementClass) {
		fNatureID = natureID;
		fSegments = segments;
		fElementClass = elementClass;
	}

	/**
	 * @return the path of the element; the unknown path when the element has no project
	 */
	public static RfElementPath path(IRfNamedElement element) {
		IRfSingleLangProject rfProject = element.getRfProject();
		if (rfProject == null) {
			return UNKNOWN_ELEMENT_PATH;
		}
		List<String> segments = new ArrayList<>();
		IRfNamedElement current = element;
		// Walks outward through named enclosing scopes and stops at the project or at an unnamed
		// scope. The project itself is never a segment.
		while (current != null && !(current instanceof IRfSingleLangProject)) {
			segments.add(current.elementPathName());
			IRfScopeElement scope = current.getEnclosingScope();
			current = scope instanceof IRfNamedElement ? (IRfNamedElement) scope : null;
		}
		// Reversed so the segments run from the outermost scope down to the element, e.g. [pkg,
		// cls, field].
		Collections.reverse(segments);
		// The element class is kept so resolution can tell apart same-named members of different
		// classes.
		RfElementPath result = new RfElementPath(rfProject.getNature(), segments, element.getClass());
		// Without a declaration the offset stays -1.
		if (element.getDeclaration() != null) {
			result.fOffset = element.getDeclaration().getStartOffset();
		}
		return result;
	}

	/**
	 * @return the path of the element with the project of the element
	 */
	public static RfElementPathInProject pathInProject(IRfNamedElement element) {
		return new RfElementPathInProject(path(element), DVTUtilsCommon.INSTANCE.getProject(element));
	}

	/**
	 * @return the element this path points to in the project, or null when it no longer exists
	 */
	public IRfNamedElement toNamedElement(IProject project) {
		// Paths whose nature is not a language nature, and paths without segments, never resolve.
		if (project == null || !hasEDTNature(fNatureID) || fSegments.isEmpty()) {
			return null;
		}
		IRfSingleLangProject rfProject = RfMixedLangManager.getInstance().getRfSingleLangProject(project, fNatureID, false);
		if (rfProject == null) {
			return null;
		}
		IRfNamedElement current = (IRfNamedElement) rfProject;
		for (int i = 0; i < fSegments.size() && current != null; i++) {
			boolean isLast = i == fSegments.size() - 1;
			// Only the last segment is filtered by element class; enclosing scopes are looked up
			// by name alone. The loop ends with null once a segment is not found.
			current = current.elementPathMember(fSegments.get(i), true, false, true, false, null,
					isLast && fElementClass != null
							? new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(elementClass()))
							: null,
					null, null, -1);
		}
		return current;
	}

	@SuppressWarnings("unchecked")
	private Class<? extends IRfNamedElement> elementClass() {
		// The cast holds for paths built by path(), which stores the class of an IRfNamedElement.
		// It is only called when that class is not null.
		return (Class<? extends IRfNamedElement>) fElementClass;
	}

	/**
	 * @return the element path name of the element, or null for the unknown path
	 */
	public String getElementName() {
		return fSegments.isEmpty() ? null : fSegments.get(fSegments.size() - 1);
	}

	/**
	 * @return the element path names joined with '.', for display (the nature id left out)
	 */
	public String toNiceString() {
		if (!hasEDTNature(fNatureID)) {
			return super.toString();
		}
		return String.join(".", fSegments);
	}

	@Override
	public String toString() {
		// The nature id, then each segment after a space, e.g. "natureId pkg cls", which
		// SPLIT_PATTERN splits back.
		if (!hasEDTNature(fNatureID)) {
			return super.toString();
		}
		StringBuilder sb = new StringBuilder(fNatureID);
		for (String segment : fSegments) {
			sb.append(SEPARATOR).append(segment);
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		// The element class is left out of the hash; equals also compares it, which keeps the two
		// consistent.
		return 31 * fSegments.hashCode() + (fNatureID == null ? 0 : fNatureID.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		RfElementPath other = (RfElementPath) obj;
		// Paths whose nature is not a language nature equal only the same instance, through the
		// identity check above.
		return hasEDTNature(fNatureID) && fNatureID.equals(other.fNatureID) && fSegments.equals(other.fSegments)
				&& fElementClass == other.fElementClass;
	}
}
