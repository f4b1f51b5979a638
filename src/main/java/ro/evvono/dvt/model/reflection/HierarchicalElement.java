package ro.evvono.dvt.model.reflection;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * <code>IRfNamedElement</code> made of several other <code>IRfNamedElement</code>
 * defining a hierarchy.
 * 
 * <p>
 * segment structure, e.g.: <br>
 * segment[0] : <code>IRfNamedElement</code> <br>
 * segment[1] : <code>IRfNamedElement</code> <br>
 * segment[2] : <code>IRfNamedElement</code> <br>
 * ...
 * <br>
 * segment[segments.size() - 1] : <code>IRfNamedElement</code> <br>
 * 
 */
public class HierarchicalElement implements IRfNamedElement {

	/**
	 * Constructs a new <code>IRfNamedElement</code> based on previously declared <code>IRfNamedElement</code>.
	 * Vertically stacks the provided <code>IRfNamedElement</code> elements into an {@link HierarchicalElement},
	 * flattening nested <code>HierarchicalElement</code> segments.
	 * 
	 * @param segments
	 * 		Parts.
	 * 
	 * @return 
	 * 		{@code null}, a valid {@link IRfNamedElement}, a <code>HierarchicalElement</code> instance. 
	 * 
	 * @see HierarchicalElement
	 */
	public static final IRfNamedElement of(IRfNamedElement... segments) {
		// A null or empty argument array yields null rather than an empty hierarchy.
		if (segments == null || segments.length == 0) {
			return null;
		}
		List<IRfNamedElement> result = new ArrayList<>(segments.length);
		for (IRfNamedElement segment : segments) {
			if (segment == null) {
				// One null segment discards the whole path, even if the other segments are valid.
				return null;
			} else if (segment instanceof HierarchicalElement) {
				// Nested hierarchies are spliced in element by element, so no segment of the
				// result is itself a HierarchicalElement.
				flattenSegments(((HierarchicalElement)segment).segments, result);
			} else {
				result.add(segment);
			}
		}
		if (result.isEmpty()) {
			return null;
		} else if (result.size() == 1 ) {
			return result.get(0);
		} else {
			// The hard limit is the number of arguments, not the flattened size; with of(h, x)
			// where h has three segments, the result has four segments and a hard limit of 2.
			return new HierarchicalElement(result, segments.length);
		}
	}
	
	/**
	 * Recursive depth-first walk that keeps left-to-right order, so nesting at any depth collapses
	 * to one flat list.
	 */
	private static final void flattenSegments(List<IRfNamedElement> original, List<IRfNamedElement> flattened) {
		for (IRfNamedElement segment : original) {
			if (segment instanceof HierarchicalElement) {
				flattenSegments(((HierarchicalElement)segment).segments, flattened);
			} else {
				flattened.add(segment);
			}
		}
	}
	
	/**
	 * Place to start stacking up the path.
	 * 
	 * @param first
	 * 		The upper limit.
	 * 
	 * @param last
	 * 		The last to be on {@link ParserPath}.
	 * 
	 * @param allowUnresolved
	 * 		When {@code true}, unresolved {@link Hid} objects are kept
	 * 		as {@link UnresolvedSegment} segments.
	 * 		When {@code false} and there are unresolved segments,
	 * 		the reflection branch will not be constructed.
	 *		 
	 * @param hardLimit 
	 * 		Only for {@link HierarchicalElement} instances, the index inside
	 * 		the segments collection.
	 */
	public static final IRfNamedElement upwardsOf(Hid last, IHidObject first, boolean allowUnresolved, int hardLimit) {
		if (last == null) {
			return null;
		}
		ArrayDeque<IRfNamedElement> result = new ArrayDeque<>();
		// Walks from the last Hid up through its parents, prepending each one so the final order
		// runs from the outermost to the innermost.
		for (Hid lastHid = last; lastHid != null; lastHid = lastHid.getParentHid()) {
			IRfNamedElement segment = lastHid.getElement();
			// Without allowUnresolved, a single unresolved Hid anywhere on the chain aborts the
			// whole path.
			if (segment == null && !allowUnresolved) {
				return null;
			}
			if (segment == null) {
				segment = new UnresolvedSegment(lastHid);
			}
			if (segment instanceof IRfFieldElement) {
				IRfFieldElement fieldElement = (IRfFieldElement) segment;
				// This writes the hidden flag onto the shared field element, so the element
				// carries the state of whichever Hid was processed last.
				fieldElement.setHidden(lastHid.hasQualifier(HidQualifierCache.HIDDEN));
			}
			result.addFirst(segment);
			// When first is never met, the walk continues up to the root Hid.
			if (lastHid.equals(first)) {
				break;
			}
		}
				
		// The deque always holds at least one entry here, because last is non-null and each pass
		// either adds a segment or returns.
		if (result.size() == 1) {
			return result.getFirst();
		} else {
			// The hard limit is stored as given and is not checked against the segment count.
			return new HierarchicalElement(new ArrayList<>(result), hardLimit);
		}
	}

	/**
	 * Placeholder named after a Hid that has no resolved element, so the path can still be built
	 * and shown.
	 */
	public static class UnresolvedSegment extends DummyElement {
		private Hid unresolved;
		public UnresolvedSegment(String name) {
			super(name);
		}
		public UnresolvedSegment(Hid hid) {
			super(hid.getName());
			this.unresolved = hid;
		}
	}
	
	/**
	 * Per the factories, this holds at least two segments and none is a HierarchicalElement.
	 */
	private final List<IRfNamedElement> segments;
	private int hardLimit = 0;
	
	private HierarchicalElement(List<IRfNamedElement> segments, int hardLimit) {
		this.segments = segments;
		this.hardLimit = hardLimit;
	}

	/**
	 * Getter.
	 *
	 * @return the index separating the fixed part from the movable part
	 */
	public int getHardLimit() {
		return hardLimit;
	}

	/**
	 * Getter.
	 * 
	 * @return			The last element in the path.
	 */
	public IRfNamedElement getLastSegment() {
		// Safe to call without a check, because construction guarantees the list is not empty.
		return segments.get(segments.size() - 1);
	}

	/**
	 * Getter.
	 * 
	 * @return			The first element in the hierarchy.
	 */
	public IRfNamedElement getFirstSegment() {
		return segments.get(0);
	}

	/**
	 * Getter.
	 * 
	 * @return			The number of segments in the hierarchy.
	 */
	public int length() {
		return segments.size();
	}

	/**
	 * Ask for subpart of the current parser path
	 * 
	 * @param lowerLimit
	 * 			Inclusive.
	 * 
	 * @param upperlimit
	 * 			Exclusive.
	 * 
	 * @return	{@code null}, a single element or a new <code>HierarchicalElement</code>.
	 */
	public IRfNamedElement getSubPart(int lowerLimit, int upperlimit) {
		// An out-of-range request returns null instead of throwing, and equal limits also give
		// null because of() rejects an empty array.
		if (lowerLimit > upperlimit || lowerLimit < 0) {
			return null;
		}
		if (upperlimit > segments.size()) {
			return null;
		}
		
		// Goes through of(), so a range of one segment comes back as that bare element.
		return of(segments.subList(lowerLimit, upperlimit).toArray(new IRfNamedElement[] {}));
	}

	/**
	 * Get the part to the left side of hard limit.
	 *
	 * @return	The portion before the hard limit.
	 */
	public IRfNamedElement getFixedPart() {
		// A hard limit of 0 gives null, because the range is empty.
		return getSubPart(0, hardLimit);
	}

	/**
	 * Get the movable part of this parser path, the right part
	 * starting with the hard limit
	 *
	 * @return	The floating or independent part on the right side.
	 */
	public IRfNamedElement getMovablePart() {
		// The upper bound is exclusive, so passing the size includes the last segment; with five
		// segments and a hard limit of 2, this returns segments 2, 3 and 4.
		return getSubPart(hardLimit, segments.size());
	}
	
	/**
	 * Getter.
	 *
	 * @return	The collection made of dot separated entities.
	 */
	public List<IRfNamedElement> getSegments() {
		// This is the live internal list, so changing it breaks the invariants the factories set
		// up.
		return segments;
	}

	/**
	 * Return <code>HierarchicalElement</code> instance with hidden parts excluded, or <code>null</code>.
	 *
	 * @return	The new built <code>HierarchicalElement</code> 
	 * instance with hidden members excluded.
	 */
	public IRfNamedElement getSegmentsWithoutHidden() {
		List<IRfNamedElement> segmentsWithoutHidden = new ArrayList<>();
		for (IRfNamedElement segment : segments) {
			if (segment instanceof IRfFieldElement) {
				IRfFieldElement fieldElement = (IRfFieldElement) segment;
				if (!fieldElement.isHidden()) {
					segmentsWithoutHidden.add(fieldElement);
				}
			} else {
				segmentsWithoutHidden.add(segment);
			}
		}
		
		// Returns null when every segment is hidden, and a bare element when only one remains.
		if (segmentsWithoutHidden.isEmpty()) {
			return null;
		}
		return of(segmentsWithoutHidden.toArray(new IRfNamedElement[] {}));
	}

	/**
	 * Tests whether or not the current parser path has hidden parts.
	 * 
	 * @return	<code>false</code> Or <code>true</code>.
	 */
	public boolean hasHiddenSegments() {
		return segments.stream().anyMatch(segment -> { 
			if (segment instanceof IRfFieldElement) {
				IRfFieldElement fieldElement = (IRfFieldElement) segment;
				return fieldElement.isHidden();
			} else {
				return false;
			}
		});
	}

	@Override
	public String toString() {
		// Spaced dots set this apart from getFullName, which joins with a plain dot.
		return DVTStringUtil.join(segments.toArray(), " . ");
	}

	@Override
	public String getKindName() {
		return "[unknown]";
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		// Project, scope, declaration and location queries all delegate to the first segment,
		// while image, escaping and tooltip delegate to the last.
		return getFirstSegment().getRfProject();
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		return getFirstSegment().getEnclosingScope();
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
		return getFirstSegment().getEnclosingScope(clazz);
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		return getFirstSegment().getEnclosingScope(classes);
	}

	/**
	 * @return the elements fullname excluding the hidden elements.
	 */
	public String getFullNameExcludingHiddenSegments() {
		List<IRfNamedElement> segmentsExcludingHidden = new ArrayList<>();
		for (IRfNamedElement segment : segments) {
			if (segment instanceof IRfFieldElement) {
				IRfFieldElement fieldElement = (IRfFieldElement) segment;
				if (!fieldElement.isHidden()) {
					segmentsExcludingHidden.add(fieldElement);
				}
			} else {
				segmentsExcludingHidden.add(segment);
			}
		}
		return DVTStringUtil.join(segmentsExcludingHidden, ".");
	}

	/**
	 * @return the elements fullname.
	 */
	public String getFullName() {
		return DVTStringUtil.join(segments.toArray(), ".");
	}

	@Override
	public String getName() {
		// The name is the first segment's name, not the full dotted path.
		return getFirstSegment().getName();
	}

	@Override
	public String getLowerCaseName() {
		String name = getName();
		return name == null ? null : name.toLowerCase();
	}

	@Override
	public String getNameForNoDuplicateList() {
		return getName();
	}

	@Override
	public String getNameForDiagram() {
		return getName();
	}

	@Override
	public boolean isEscaped() {
		return getLastSegment().isEscaped();
	}

	@Override
	public IRfDefElement getDeclaration() {
		return getFirstSegment().getDeclaration();
	}

	@Override
	public String getTooltipSignature(IRfScopeElement scope, ElementPath hierarchyPath, Hid hid,
			boolean useCharLimit) {
		return getLastSegment().getTooltipSignature(scope, hierarchyPath, hid, useCharLimit);
	}

	@Override
	public String getComment() {
		return getFirstSegment().getComment();
	}

	@Override
	public Image getImage() {
		return getLastSegment().getImage();
	}

	@Override
	public Collection<? extends IRfDefElement> getDeclarations() {
		return getFirstSegment().getDeclarations();
	}

	@Override
	public IResource getFileAdapter() {
		return getFirstSegment().getFileAdapter();
	}

	@Override
	public boolean hasNoDefs(boolean rawDefs) {
		return getFirstSegment().hasNoDefs(rawDefs);
	}

	@Override
	public int getLine() {
		return getFirstSegment().getLine();
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return getFirstSegment().getEnclosingLibrary();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The segments field is final and always set, so the null branch never runs for instances
		// the factories build.
		result = prime * result + ((segments == null) ? 0 : segments.hashCode());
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
		HierarchicalElement other = (HierarchicalElement) obj;
		// Equality depends on the segments in order only; the hard limit is ignored, which stays
		// consistent with hashCode.
		if (segments.size() != other.segments.size()) {
			return false;
		}
		return Arrays.equals(segments.toArray(), other.segments.toArray());
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix,
			int matchType) {
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public boolean checkEquals(Object obj) {
		// Always false, even when an instance is compared with itself, unlike equals.
		return false;
	}

	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public boolean isPredefined() {
		return false;
	}

	@Override
	public Image testGetImage(String imageName) {
		return getLastSegment().testGetImage(imageName);
	}
	
	@Override
	public List<IRfInstanceElement> getBindInstances(long useCacheTimestamp) {
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean local) {
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean local,
			boolean enterEncryptedCode) {
		return null;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor) {
		return false;
	}

	@Override
	public IHidHolder getHidHolder() {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetMember(String name, IHid hid, ParserPath parserPath,
			IRfNamedElement initialScope, IRfNamedElement prevScope, boolean isFirst, boolean isLast,
			boolean recursiveCall) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid hid, ParserPath parserPath, IRfNamedElement prevScope,
			Set<IRfNamedElement> visited, List<String> enumNameProposals, boolean isFirst, boolean isLast,
			boolean recursiveCall) {
		return null;
	}

	@Override
	public LibraryPackageScope getLibPkgScope() {
		return null;
	}

	@Override
	public boolean isDirtyElement() {
		return false;
	}

	@Override
	public Collection<? extends IRfNamedElement> getMembers(boolean rawMembers, boolean unpackDuplicates) {
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classes, String name,
			IRfNamedElement exclude) {
		return null;
	}

	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> result, String prefix, int matchType,
			int local, boolean isFirst, AccessModifier accessModifier, IRfElementFilter elementFilter) {
	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> classes,
			IRfNamedElement exclude, Set<IRfNamedElement> visited, List<String> enumNameProposals, boolean isFirst,
			boolean isLast, boolean isOnlyType, boolean skipParents) {
		return null;
	}

	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		return null;
	}

	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement exclude,
			boolean isFirst, boolean isLast, boolean includeEnums, boolean isOnlyType, boolean skipParents) {
		return null;
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> clazz, String prefix,
			List<String> enumPrefixProposals, int matchType, boolean isFirst, AccessModifier accessModifier,
			IRfElementFilter elementFilter) throws MaxSizeReachedException {
	}

	@Override
	public boolean hasReferenceToIdentifierName(String name) {
		return false;
	}

	@Override
	public boolean isNonStandard() {
		return false;
	}
	
	@Override
	public String elementPathName() {
		return null;
	}

	@Override
	public IRfNamedElement elementPathMember(String name, boolean isFirst, boolean isLast, boolean includeEnums,
			boolean isOnlyType, IRfNamedElement bindInstanceScope, Set<Class<? extends IRfNamedElement>> classes,
			IRfNamedElement exclude, ParserPath parserPath, int line) {
		return null;
	}
}
