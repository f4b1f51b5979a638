package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * What a breadcrumb bar shows: the chain of segments from the root to the leaf, the project they
 * belong to and the serializer of the breadcrumb kind. A few shared instances are markers that the
 * viewers recognise by identity.
 */
public class BreadcrumbInput {

	/** The breadcrumb bar has to be removed from the host. */
	public static final BreadcrumbInput REMOVE_BREADCRUMB = new BreadcrumbInput();

	/** The breadcrumb bar has to be emptied. */
	public static final BreadcrumbInput CLEAR = new BreadcrumbInput();

	/** The file holds no elaborated design element. */
	public static final BreadcrumbInput NO_ELAB_ELEM_IN_FILE = new BreadcrumbInput();

	/** There is no elaborated design element at the cursor. */
	public static final BreadcrumbInput NO_ELAB_ELEM_AT_CURSOR = new BreadcrumbInput();

	private final IProject fProject;

	private final List<BreadcrumbSegment> fSegments;

	private final IBreadcrumbSerializer fSerializer;

	/** True for the marker instances above, which equal only themselves. */
	private final boolean fMarker;

	/**
	 * Markers have no project, no serializer and an empty segment list. fMarker is true only here.
	 */
	private BreadcrumbInput() {
		fProject = null;
		fSegments = new ArrayList<>();
		fSerializer = null;
		fMarker = true;
	}

	public BreadcrumbInput(IProject project, List<BreadcrumbSegment> segments, IBreadcrumbSerializer serializer) {
		fProject = project;
		// The list is copied, so later changes to the caller's list do not reach this input. Null
		// gives an empty input.
		fSegments = segments != null ? new ArrayList<>(segments) : new ArrayList<>();
		fSerializer = serializer;
		fMarker = false;
	}

	/**
	 * A copy of another input's segments (none for a null input) under the given project and
	 * serializer.
	 */
	public BreadcrumbInput(IProject project, BreadcrumbInput input, IBreadcrumbSerializer serializer) {
		// The other input's segments are copied through the main constructor, so the two inputs do
		// not share a list.
		this(project, input != null ? input.fSegments : null, serializer);
	}

	/**
	 * @return the name a verification component has in a hierarchy path
	 */
	public static String getXXVMName(IXXVMComponent component) {
		return component.getName();
	}

	public IProject getProject() {
		return fProject;
	}

	public IBreadcrumbSerializer getSerializer() {
		return fSerializer;
	}

	/**
	 * @return the segments, root first; the list is not to be changed
	 */
	public List<BreadcrumbSegment> getInputSegments() {
		// The view is read-only but live: later calls to reset or append show through it.
		return Collections.unmodifiableList(fSegments);
	}

	/**
	 * Replaces the segments in place, so whoever holds this input sees the new ones.
	 */
	public void reset(List<BreadcrumbSegment> segments) {
		fSegments.clear();
		if (segments != null) {
			fSegments.addAll(segments);
		}
	}

	/**
	 * @return the hierarchy path of the whole input (see {@link #getElementPathUpTo}), or null for
	 *         an empty input
	 */
	public ElementPath getElementPath() {
		return fSegments.isEmpty() ? null : getElementPathUpTo(getLeafSegment());
	}

	/**
	 * @param stripRootSegment drop the leading "$root" of the design hierarchy, so the path starts
	 *            with the top instance
	 * @return the hierarchy path of the whole input, or null for an empty input
	 */
	public ElementPath getElementPath(boolean stripRootSegment) {
		ElementPath path = getElementPath();
		// The root is stripped only from a non-null path.
		return (path != null && stripRootSegment) ? path.toElaborationForm() : path;
	}

	/**
	 * @return a new, changeable list of the segments' elements, root first
	 */
	public List<IRfBreadcrumbElement> getInputPathElements() {
		List<IRfBreadcrumbElement> elements = new ArrayList<>(fSegments.size());
		for (BreadcrumbSegment segment : fSegments) {
			elements.add(segment.getElement());
		}
		return elements;
	}

	/**
	 * Adds a segment for the element at the leaf end of this input.
	 */
	public void append(IRfBreadcrumbElement element) {
		fSegments.add(new BreadcrumbSegment(element));
	}

	/**
	 * @return true when the input has segments and every elaborated path among them still names an
	 *         instance of the project's elaboration; false for the marker instances
	 */
	public boolean validate() {
		// Marker instances and empty inputs are never valid.
		if (fMarker || fSegments.isEmpty()) {
			return false;
		}
		// Without a project there is no elaboration memory. Any non-empty elaborated path then
		// fails the check below.
		IELMemory memory = fProject != null ? RfMixedLangManager.getInstance().getELMemory(fProject) : null;
		for (BreadcrumbSegment segment : fSegments) {
			IRfBreadcrumbElement element = segment.getElement();
			if (element == null) {
				return false;
			}
			// Segments that are not hierarchy paths are not checked against the elaboration.
			if (!(element instanceof ElementPath)) {
				continue;
			}
			ElementPath path = ((ElementPath) element).toElaborationForm();
			if (path.isEmpty()) {
				// the dummy root
				continue;
			}
			if (memory == null || memory.instanceFor(path) == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the input one level up: without the leaf segment and without the generate blocks
	 *         that end the remaining path; null when nothing is left
	 */
	public BreadcrumbInput getParentInputExcludingGenerates() {
		if (fSegments.isEmpty()) {
			return null;
		}
		// The leaf is always dropped, even when it is a generate block. The loop then trims
		// trailing generate blocks: A/B/gen1/gen2/C, with gen1 and gen2 generate blocks, gives
		// A/B.
		List<BreadcrumbSegment> segments = new ArrayList<>(fSegments.subList(0, fSegments.size() - 1));
		IELMemory memory = fProject != null ? RfMixedLangManager.getInstance().getELMemory(fProject) : null;
		// Without an elaboration memory, only the leaf is dropped.
		while (memory != null && !segments.isEmpty()) {
			IRfBreadcrumbElement leaf = segments.get(segments.size() - 1).getElement();
			if (!(leaf instanceof ElementPath)) {
				break;
			}
			ElementPath path = ((ElementPath) leaf).toElaborationForm();
			// Trimming stops at the dummy root and at the first segment that is not a generate
			// block.
			if (path.isEmpty() || !memory.isGenerateBlock(path)) {
				break;
			}
			segments.remove(segments.size() - 1);
		}
		if (segments.isEmpty()) {
			return null;
		}
		// This input is left unchanged. The parent keeps its project and serializer.
		return new BreadcrumbInput(fProject, segments, fSerializer);
	}

	public boolean isEmpty() {
		return fSegments.isEmpty();
	}

	/**
	 * @return the element of the segment at the given index (0 is the root)
	 */
	public IRfBreadcrumbElement getSegment(int index) {
		// An index out of range throws IndexOutOfBoundsException.
		return fSegments.get(index).getElement();
	}

	/**
	 * @return the element of the first segment, or null for an empty input
	 */
	public IRfBreadcrumbElement getRootElement() {
		return fSegments.isEmpty() ? null : getSegment(0);
	}

	/**
	 * @return the element of the last segment, or null for an empty input
	 */
	public IRfBreadcrumbElement getLeafSegment() {
		return fSegments.isEmpty() ? null : getSegment(fSegments.size() - 1);
	}

	/**
	 * @return the design of the last segment, or null
	 */
	public IRfDesignElement getLeafDesignElement() {
		return fSegments.isEmpty() ? null : fSegments.get(fSegments.size() - 1).getDesignElement(fProject);
	}

	/**
	 * @return the index of the segment holding the element, or -1
	 */
	public int indexOfSegment(IRfBreadcrumbElement element) {
		for (int i = 0; i < fSegments.size(); i++) {
			// Equality is checked with equals, so a null element matches a segment holding null.
			if (Objects.equals(fSegments.get(i).getElement(), element)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the segments from the root up to and including the one holding the element; empty
	 *         when the element is not in this input
	 */
	public List<BreadcrumbSegment> getSegmentsUpTo(IRfBreadcrumbElement element) {
		int index = indexOfSegment(element);
		if (index < 0) {
			return new ArrayList<>();
		}
		// A copy, not a view, so later changes to this input do not reach the returned list.
		return new ArrayList<>(fSegments.subList(0, index + 1));
	}

	/**
	 * @return the segments from the root up to and including the first one whose design (or
	 *         element) is the given element; empty when no segment matches
	 */
	public List<BreadcrumbSegment> getDesignSegmentsUpTo(IRfNamedElement designElement) {
		for (int i = 0; i < fSegments.size(); i++) {
			BreadcrumbSegment segment = fSegments.get(i);
			// A segment matches either through its own element or through the design it resolves
			// to in this input's project.
			if (Objects.equals(segment.getElement(), designElement)
					|| Objects.equals(segment.getDesignElement(fProject), designElement)) {
				return new ArrayList<>(fSegments.subList(0, i + 1));
			}
		}
		return new ArrayList<>();
	}

	/**
	 * @return the hierarchy path made of the names of the segments from the root up to the one
	 *         holding the element, or null when the element is not in this input
	 */
	public ElementPath getElementPathUpTo(IRfBreadcrumbElement element) {
		int index = indexOfSegment(element);
		if (index < 0) {
			return null;
		}
		// Names are joined from the root down. Verification components use getXXVMName instead of
		// getName.
		ElementPath path = ElementPath.EMPTY_PATH;
		for (int i = 0; i <= index; i++) {
			IRfBreadcrumbElement segment = getSegment(i);
			path = ElementPath.join(path, (segment instanceof IXXVMComponent) ? getXXVMName((IXXVMComponent) segment) : segment.getName());
		}
		return path;
	}

	/**
	 * @param element an element of the bar or of a drop down
	 * @param inDropDown whether the element comes from a drop down (drop down elements are never
	 *            the first segment)
	 * @return true for the dummy root of the design hierarchy and, outside drop downs, for the
	 *         first segment
	 */
	public boolean isRoot(IRfBreadcrumbElement element, boolean inDropDown) {
		// The dummy root counts as a root in drop downs as well.
		if (ElementPath.$ROOT_NAME_PATH.equals(element)) {
			return true;
		}
		return !inDropDown && !fSegments.isEmpty() && indexOfSegment(element) == 0;
	}

	@Override
	public int hashCode() {
		// The serializer and the marker flag are left out. All markers share a hash, which is
		// allowed because equal inputs still hash alike.
		return Objects.hash(fProject, fSegments);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		BreadcrumbInput other = (BreadcrumbInput) obj;
		// Markers equal only themselves, which the identity check above already covers. Two
		// markers with the same empty contents stay unequal.
		if (fMarker || other.fMarker) {
			return false;
		}
		// The serializer is not compared, so inputs that differ only in their serializer are
		// equal.
		return Objects.equals(fProject, other.fProject) && fSegments.equals(other.fSegments);
	}

	@Override
	public String toString() {
		return fSegments.toString();
	}
}
