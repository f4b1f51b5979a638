/*
 * Static helpers shared by the tree views: they filter tree nodes by hierarchical path segments
 * and port names, match labels by camel case or regex, and format or trim display text.
 * filterElementComplex drives the recursion. For each node it calls matchesPath, which climbs from
 * the node through its parents and matches the search segments from last to first. It may also
 * call matchesPort, then recurses into the children and prunes or flags those that are not kept.
 * Matchers are built by createCamelCaseOrRegexMatcher and applied by matchCamelCaseOrRegex.
 * hierarchicalSearch runs the same filter through a stub accessor for callers that only hold a
 * label provider and segments.
 */
package ro.evvono.dvt.ui.views;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.diagrams.wave.IDVTWaveView;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.text.ILineElement;
import ro.evvono.dvt.ui.views.config.db.IDVTXConfigDBLabelProviderCommon;
import ro.evvono.dvt.ui.views.interpreter.DVTXInterpreterViewsLabelProvider;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.SpecialStringMatcher;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Miscellaneous utility methods.
 */
public abstract class ViewsUtilsCommon {
	public static final String LAZY_DESIGN_HIERARCHY_PORTS_VIEW_ID = "ro.evvono.dvt.ui.views.lazydesignhierarchy.LazyDesignHierarchyPortsView"; //-NLS-1$
	public static final String PSS_SCENARIO_COVERAGE_VIEW_ID = "ro.evvono.pssdt.coverage.ScenarioCoverageView"; //-NLS-1$

	/** An empty array of string matchers */
	public static final StringMatcher[] EMPTY_SEARCH_SEGMENTS = new StringMatcher[0];

	/** An empty array of boolean */
	public static final boolean[] EMPTY_SEARCH_STRICTNESS = new boolean[0];

	/**
	 * Unmodifiable set of view IDs, built once at class load, so callers may share it but not
	 * change it.
	 */
	public static final Set<String> ALL_VIEWS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
	    "ro.evvono.dvt.ui.views.RefactoringConnectView", "ro.evvono.dvt.ui.views.LazyDesignHierarchyView",
	    "ro.evvono.dvt.ui.views.TraceConnectionsView", LAZY_DESIGN_HIERARCHY_PORTS_VIEW_ID,
	    PSS_SCENARIO_COVERAGE_VIEW_ID, "ro.evvono.dvt.ui.views.TraceConnectionsPortsView",
	    "ro.evvono.dvt.ui.views.TypesView", "ro.evvono.dvt.ui.views.TypesMembersView",
	    "ro.evvono.dvt.ui.views.UVMSequenceTreeView", "ro.evvono.dvt.ui.views.UVMComponentsHierarchyView",
	    "ro.evvono.dvt.ui.views.VerificationHierarchyView", "ro.evvono.dvt.ui.views.VerificationHierarchyPortsView",
	    "ro.evvono.dvt.ui.views.TypeHierarchyView", "ro.evvono.dvt.ui.views.MacrosView",
	    "ro.evvono.dvt.ui.views.ChecksView", "ro.evvono.dvt.ui.views.CoverageView", "ro.evvono.dvt.ui.views.LayersView",
	    "ro.evvono.dvt.ui.views.CallHierarchyView", "ro.evvono.dvt.tests.ui.views.HidHolderView",
	    "ro.evvono.dvt.ui.views.CompileOrderView", "ro.evvono.dvt.ui.views.templates.CodeTemplatesView",
	    "ro.evvono.dvt.ui.views.IntrpProfilerView", "ro.evvono.dvt.ui.views.RegistersView",
	    "ro.evvono.dvt.ui.views.FactoryOverridesView", "ro.evvono.dvt.ui.views.ConfigDBView",
	    "ro.evvono.dvt.ui.views.WaveViewerSignalTableView", "ro.evvono.dvt.ui.views.PowerDomainView",
	    "ro.evvono.dvt.ui.views.WaveViewerSignalsPanelView",
	    "ro.evvono.dvt.ui.views.WaveViewerLeftSignalsInstancesPanelView", "ro.evvono.dvt.ui.views.InspectView")));

	/**
	 * Second unmodifiable set of view IDs, a subset of ALL_VIEWS without entries such as the
	 * design hierarchy, trace connections and wave viewer signals panel views.
	 */
	public static final Set<String> ALL_BUT_DH_VIEWS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
	    LAZY_DESIGN_HIERARCHY_PORTS_VIEW_ID, "ro.evvono.dvt.ui.views.TraceConnectionsPortsView",
	    "ro.evvono.dvt.ui.views.TypesView", "ro.evvono.dvt.ui.views.TypesMembersView",
	    "ro.evvono.dvt.ui.views.UVMSequenceTreeView", "ro.evvono.dvt.ui.views.UVMComponentsHierarchyView",
	    "ro.evvono.dvt.ui.views.VerificationHierarchyView", "ro.evvono.dvt.ui.views.VerificationHierarchyPortsView",
	    "ro.evvono.dvt.ui.views.TypeHierarchyView", "ro.evvono.dvt.ui.views.MacrosView",
	    "ro.evvono.dvt.ui.views.ChecksView", "ro.evvono.dvt.ui.views.CoverageView", "ro.evvono.dvt.ui.views.LayersView",
	    "ro.evvono.dvt.ui.views.CallHierarchyView", "ro.evvono.dvt.tests.ui.views.HidHolderView",
	    "ro.evvono.dvt.ui.views.CompileOrderView", "ro.evvono.dvt.ui.views.templates.CodeTemplatesView",
	    "ro.evvono.dvt.ui.views.WaveViewerSignalTableView", "ro.evvono.dvt.ui.views.RegistersView",
	    "ro.evvono.dvt.ui.views.PowerDomainView")));

	/**
	 * Orders elements by name with a case-sensitive String.compareTo, so "B" sorts before "a". A
	 * null element and a null name are treated alike: both sort first, and two of them compare as
	 * equal.
	 */
	public static final Comparator<IRfNamedElement> NAMED_ELEMENT_LEXICAL_COMPARATOR = new Comparator<IRfNamedElement>() {
		@Override
		public int compare(IRfNamedElement o1, IRfNamedElement o2) {
			if (getName(o1) == null && getName(o2) == null) {
				return 0;
			} else if (getName(o1) == null) {
				return -1;
			} else if (getName(o2) == null) {
				return 1;
			} else {
				return getName(o1).compareTo(getName(o2));
			}
		}

		private String getName(IRfNamedElement namedElement) {
			return namedElement == null ? null : namedElement.getName();
		}
	};

	/**
	 * Creates a {@link StringMatcher} containing the filter expression.
	 * 
	 * @param viewTreeFilter
	 *            the input text
	 * @param defaultIgnoreCase
	 *            if <code>true</code>, the matching is case-insensitive
	 * @param defaultIgnoreWildCards
	 *            if <code>true</code>, wildcards match themselves
	 * @return a {@link StringMatcher} containing the filter expression, or <code>null</code> for a blank filter
	 */
	public static StringMatcher createCamelCaseOrRegexMatcher(String viewTreeFilter, boolean defaultIgnoreCase,
	    boolean defaultIgnoreWildCards) {
		// Returns null for a null or whitespace-only filter; callers pass that null on to
		// matchCamelCaseOrRegex, which treats it as match-everything.
		StringMatcher matcher = null;
		if (viewTreeFilter != null && !viewTreeFilter.trim().isEmpty()) {
			// A plain identifier gets a camel-case StringMatcher. Any other text goes to
			// SpecialStringMatcher, and so does an identifier ending in "$", so "foo$" is not
			// treated as a plain identifier.
			if (DVTStringUtil.isIdentifier(viewTreeFilter) && !viewTreeFilter.endsWith("$")) { //-NLS-1$
				matcher = new StringMatcher(viewTreeFilter, defaultIgnoreCase, defaultIgnoreWildCards);
			} else {
				matcher = SpecialStringMatcher.make(viewTreeFilter, defaultIgnoreCase, defaultIgnoreWildCards);
			}
		}
		return matcher;
	}

	/**
	 * Verifies if the given input text matches the provided {@link StringMatcher}
	 * 
	 * @param matcher
	 *            the matcher containing the search string
	 * @param inputText
	 *            the text to match
	 */
	public static boolean matchCamelCaseOrRegex(StringMatcher matcher, String inputText) {
		try {
			// A null matcher or null text counts as a match, so an empty search keeps every
			// element.
			if (matcher != null && inputText != null) {
				final String searchString = matcher.getPattern();
				// SpecialStringMatcher matches the whole text itself; a plain matcher only
				// supplies its pattern, which is tested against each identifier piece of the text.
				if (matcher instanceof SpecialStringMatcher) {
					return matcher.match(inputText);
				} else {
					return matchCamelCaseOnWordPieces(searchString, inputText);
				}
			} else { // search for empty set
				return true;
			}
		} catch (PatternSyntaxException pExc) {
			// exception is thrown for incomplete regular expressions, which
			// is
			// the state while user is writing potential regex
		} catch (Exception e) {
			// Any other failure is logged and the text counts as not matching.
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	/**
	 * Splits the input text into identifier pieces and matches each piece against the given pattern.
	 * 
	 * @param pattern
	 * @param inputText
	 * @return <b>true</b> if any piece of the input string matches the given pattern, <b>false</b> otherwise.
	 */
	private static boolean matchCamelCaseOnWordPieces(String pattern, String inputText) {
		// Splits the text at every character that cannot be part of a Java identifier. For
		// "top.u_core[3]" the pieces are "top", "u_core" and "3". Each piece is tested as a
		// case-insensitive prefix or camel-case match, and the first piece that matches returns
		// true.
		StringBuilder pieceOfTheToken = new StringBuilder();
		for (int index = 0; index < inputText.length(); index++) {
			if (Character.isJavaIdentifierPart(inputText.charAt(index))) {
				pieceOfTheToken.append(inputText.charAt(index));
			} else {
				if (pieceOfTheToken.length() > 0) {
					final boolean pieceMatches = DVTStringUtil.regionMatches(pieceOfTheToken.toString(), pattern, DVTStringUtil.MATCH_PREFIX | DVTStringUtil.MATCH_CAMEL_CASE | DVTStringUtil.MATCH_IGNORE_CASE);
					if (pieceMatches) {
						return true;
					}
					// Clears the buffer so the next piece starts empty; runs of separators produce
					// no empty pieces, because of the length check above.
					pieceOfTheToken.delete(0, pieceOfTheToken.length());
				}
			}
		}
		// check the pieceOfTheToken for the end of the text
		if (pieceOfTheToken.length() > 0) {
			// The last piece has no trailing separator to trigger the check inside the loop, so it
			// is tested here.
			final boolean pieceMatches = DVTStringUtil.regionMatches(pieceOfTheToken.toString(), pattern, DVTStringUtil.MATCH_PREFIX | DVTStringUtil.MATCH_CAMEL_CASE | DVTStringUtil.MATCH_IGNORE_CASE);
			if (pieceMatches) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a unit name: the prefix, then the unit name (with an "s" appended unless the number of units is 1), then
	 * the suffix.
	 * 
	 * @param unitName
	 *            the base unit name
	 * @param numberOfUnits
	 *            the number of units
	 * @param statusReport
	 *            the prefix
	 * @param specifier
	 *            the suffix
	 * @return the composed unit name
	 */
	public static String getUnitName(String unitName, int numberOfUnits, String statusReport, String specifier) {
		// Example: getUnitName("file", 2, "Found ", " in project") gives "Found files in project".
		// Every count other than 1 pluralizes, including 0 and negatives. A null or empty prefix
		// or suffix is simply left out.
		StringBuilder unitNameBuilder = statusReport != null && !statusReport.isEmpty() ? new StringBuilder(statusReport)
		    : new StringBuilder();
		if (numberOfUnits != 1) {
			unitNameBuilder.append(unitName).append("s"); //-NLS-1$
		} else {
			unitNameBuilder.append(unitName);
		}
		if (specifier != null && !specifier.isEmpty()) {
			unitNameBuilder.append(specifier);
		}
		return unitNameBuilder.toString();
	}

	/**
	 * Convenience overload: no progress reporting, and nodes that fail the filter are removed from
	 * their parent's child list.
	 */
	public static boolean filterElementComplex(IDVTElementWrapper node, ComplexFilter view) {
		return filterElementComplex(node, view, false, new NullProgressMonitor());
	}

	public static boolean filterElementComplex(IDVTElementWrapper node, ComplexFilter view, IProgressMonitor progressMonitor) {
		return filterElementComplex(node, view, false, progressMonitor);
	}

	/**
	 * Filters the subtree under node in place and returns true when the node itself should be
	 * dropped, that is, when neither it nor any descendant is kept.
	 */
	public static boolean filterElementComplex(IDVTElementWrapper node, ComplexFilter view, boolean doNotFilterChildren,
	    IProgressMonitor progressMonitor) {
		// An invalid or inactive filter reports the node as removed without touching its children.
		if (!isValid(view)) {
			return true;
		} else if (ViewsUtils.isCanceled(view) || progressMonitor.isCanceled()) {
			return false;
		} else {
			boolean keepNode = false;
			if (node == null) {
				return false;
			}
			// apply path filter
			boolean matches = matchesPath(node, view.view);
			// apply port filter if needed
			if (view.matchPort) {
				matches = matches && matchesPort(node, view.view);
			}
			// When the filter keeps children for a matching parent and this node matches, the
			// children are neither visited nor pruned, so the whole subtree stays.
			final boolean keepFilteredChildren = view.keepChildrenForParentMatch && matches;
			// verify if it's a leaf
			final List<IDVTElementWrapper> allChildren = node.getAllChildren();
			// The child list is changed through its iterator, so getAllChildren must return a
			// modifiable list whenever pruning can happen.
			if (!keepFilteredChildren && allChildren != null) {
				for (Iterator<IDVTElementWrapper> childrenIterator = allChildren.iterator(); childrenIterator.hasNext();) {
					if (ViewsUtils.isCanceled(view) || progressMonitor.isCanceled()) {
						return false;
					}
					IDVTElementWrapper childWrapper = childrenIterator.next();
					if (childWrapper == null) {
						continue;
					}
					// Clears any IS_FILTERED flag left from an earlier run before the child is
					// evaluated again.
					childWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.IS_FILTERED, false);
					boolean nodeRemoved = filterElementComplex(childWrapper, view, doNotFilterChildren, progressMonitor);
					if (nodeRemoved) {
						// With doNotFilterChildren the failed child stays in the list but is
						// flagged IS_FILTERED; otherwise it is removed from the list.
						if (doNotFilterChildren) {
							childWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.IS_FILTERED, true);
						} else {
							childrenIterator.remove();
						}
					} else {
						node.setAdditionalInfo(IDVTElementWrapper.Attribute.HAS_CHILDREN, true);
					}
					// One surviving child is enough to keep this node, even if the node itself
					// does not match.
					keepNode = keepNode || !nodeRemoved;
				}
			}
			// Checked again after the loop, since cancellation during the last child would
			// otherwise fall through to counting.
			if (ViewsUtils.isCanceled(view) || progressMonitor.isCanceled()) {
				return false;
			}
			// if a leaf node and matches search criteria than it should be
			// kept
			if (matches) {
				// Marks a matching node with the MATCH attribute and adds it to the filter's match
				// count, unless the filter excludes the node from counting.
				node.setAdditionalInfo(IDVTElementWrapper.Attribute.MATCH, "*"); //-NLS-1$
				if (!view.shouldSkipCount(node)) {
					view.matchCount++;
				}
			}
			keepNode = keepNode || matches;
			// if updating node (created by lazy system) do not keep it in the
			// tree
			Object element = node.getRfElement();
			if (element instanceof IRfNamedElement) {
				// Nodes whose name contains the lazy "Updating..." placeholder text are dropped
				// even when they match or have kept children.
				keepNode = keepNode && !((IRfNamedElement) element).getName().contains("Updating..."); //-NLS-1$
			}
			// when node is not kept it is removed from filtered tree
			return !keepNode;
		}
	}

	private static boolean isValid(ComplexFilter view) {
		// The filter counts as active only when its accessor exists, its segment array is
		// non-null, and it has at least one segment or a non-empty port search.
		if (view == null || view.view == null) {
			return false;
		} else if (view.view.getTreeSearchSegments() == null) {
			return false;
		} else if (view.view.getTreeSearchSegments().length == 0 && //
		    (view.view.getTreeSearchPort() == null || view.view.getTreeSearchPort().isEmpty())) {
			return false;
		}
		return true;
	}

	/**
	 * Matches against a single label column (column 0).
	 */
	public static boolean matchesPath(Object node, IRfFilterableTreeAccessor view) {
		final ILabelProvider labelProvider = view.getTreeLabelProvider();
		final StringMatcher[] searchSegments = view.getTreeSearchSegments();
		final boolean[] searchStrictness = view.getTreeSearchStrictness();
		return matchesPath(node, labelProvider, searchSegments, searchStrictness, view.getUpdateJob(), 1);
	}

	/**
	 * Walks up from node, matching searchSegments from last to first; searchStrictness must be at
	 * least as long as searchSegments. Example with non-strict segments ["top","core"] on the path
	 * top/sub/core: "core" matches segment 1, "sub" fails but is skipped, and "top" matches
	 * segment 0. The index then reaches -1 and the next pass returns true.
	 */
	public static boolean matchesPath(Object node, ILabelProvider labelProvider, StringMatcher[] searchSegments,
	    boolean[] searchStrictness, UpdateJob updateJob, int viewsColumn) {
		int searchSegmentsLength = searchSegments.length;
		Object parent = node;
		int searchSegmentIndex = searchSegmentsLength - 1;
		Object bestParent = null;
		int bestSearchSegment = searchSegmentsLength;
		// A cancelled update job ends the loop and the path counts as not matching.
		while (!ViewsUtils.isCanceled(updateJob)) {
			if (searchSegmentIndex < 0) {
				return true;
			}
			// Reaching a null ancestor, or an object getParent cannot climb from, with segments
			// still left means the path does not match.
			if (parent == null) {
				return false;
			}
			// get the segment
			StringMatcher currentSearchSegment = searchSegments[searchSegmentIndex];
			if (currentSearchSegment == null) {
				return false;
			}
			// get the label
			String label = "";
			boolean segmentMatches = false;
			// Tries label columns 0 to viewsColumn-1 and stops at the first column that matches
			// the segment; the label is fetched according to the provider type.
			for (int column = 0; column < viewsColumn; column++) {
				if (labelProvider instanceof DVTXInterpreterViewsLabelProvider) {
					label = ((DVTXInterpreterViewsLabelProvider) labelProvider).getColumnTextWithoutTrimming(parent, column);
				} else if (labelProvider instanceof DVTBaseLabelProvider) {
					label = ((DVTBaseLabelProvider) labelProvider).getColumnText(parent, column);
				} else {
					label = labelProvider.getText(parent);
				}
				// ignore null labels for the config DB label provider
				if (labelProvider instanceof IDVTXConfigDBLabelProviderCommon && label == null) {
					continue;
				}
				// match the segment
				segmentMatches = matchCamelCaseOrRegex(currentSearchSegment, label);
				if (segmentMatches) {
					break;
				}
			}
			if( !segmentMatches) {
				// strict segments do not allow parent traversal
				if (searchStrictness[searchSegmentIndex]) {
					if (bestSearchSegment < searchSegmentsLength) {
						if (bestParent != null) {
							parent = bestParent;
							searchSegmentIndex = bestSearchSegment;
						} else {
							return false; // The match failed.
						}
					} else {
						return false; // The match failed.
					}
				}
			} else {
				// Only non-strict matches are recorded as backtrack points, and a later non-strict
				// match replaces the earlier one.
				if (!searchStrictness[searchSegmentIndex]) {
					bestParent = parent;
					bestSearchSegment = searchSegmentIndex;
				}
				searchSegmentIndex--;
			}
			// A failed non-strict segment leaves the index unchanged, so the same segment is tried
			// on the next ancestor.
			parent = getParent(parent);
		}
		return false;
	}

	/**
	 * Supports four node kinds; any other object has no parent here, so matching and path building
	 * stop at it.
	 */
	private static Object getParent(Object modelObject) {
		if (modelObject instanceof IDVTElementWrapper) {
			return ((IDVTElementWrapper) modelObject).getParent();
		} else if (modelObject instanceof ILineElement) {
			return ((ILineElement) modelObject).getParent();
		} else if (modelObject instanceof IResource) {
			return ((IResource) modelObject).getParent();
		} else if (modelObject instanceof TreePath) {
			return ((TreePath) modelObject).getParent();
		} else {
			return null;
		}
	}

	/**
	 * An empty port search matches everything. A node without member names does not match.
	 * Otherwise the node matches when any member name matches the search case-insensitively; the
	 * member names are fetched before the empty-search check.
	 */
	private static boolean matchesPort(IDVTElementWrapper node, IRfFilterableTreeAccessor view) {
		if (node == null || view == null) {
			return false;
		} else if (ViewsUtils.isCanceled(view.getUpdateJob())) {
			return false;
		} else {
			String portSearch = view.getTreeSearchPort();
			List<String> portNames = view.getMemberNames(node);
			if (portSearch == null || portSearch.isEmpty()) {
				return true;
			} else if (portNames == null || portNames.isEmpty()) {
				return false;
			} else {
				StringMatcher matcher = createCamelCaseOrRegexMatcher(portSearch, true, false);
				for (String port : portNames) {
					if (ViewsUtils.isCanceled(view.getUpdateJob())) {
						return false;
					} else if (matchCamelCaseOrRegex(matcher, port)) {
						return true;
					}
				}
				return false;
			}
		}
	}

	/**
	 * Same rules as matchesPort, but it uses the unfiltered member names and only fetches them
	 * when a port search is set.
	 */
	public static boolean matchesUnfilteredPort(IDVTElementWrapper node, IRfFilterableTreeAccessor view) {
		if (node == null || view == null) {
			return false;
		} else if (ViewsUtils.isCanceled(view.getUpdateJob())) {
			return false;
		} else {
			String portSearch = view.getTreeSearchPort();
			if (portSearch == null || portSearch.isEmpty()) {
				return true;
			} else {
				List<String> portNames = view.getUnfilteredMemberNames(node);
				if (portNames == null || portNames.isEmpty()) {
					return false;
				}
				StringMatcher matcher = createCamelCaseOrRegexMatcher(portSearch, true, false);
				for (String port : portNames) {
					if (ViewsUtils.isCanceled(view.getUpdateJob())) {
						return false;
					} else if (matchCamelCaseOrRegex(matcher, port)) {
						return true;
					}
				}
				return false;
			}
		}
	}

	/**
	 * Wave views match against their port labels. Other views match against their port elements,
	 * whose names get a "[iS] " or "[S] " prefix before matching, so a shallow-compiled port "clk"
	 * is tested as "[S] clk".
	 */
	public static boolean matchesPort(TreePath node, IRfFilterableTreeAccessor view) {
		if (node == null || view == null) {
			return false;
		} else if (ViewsUtils.isCanceled(view.getUpdateJob())) {
			return false;
		} else {
			String portSearch = view.getTreeSearchPort();
			if (view instanceof IDVTWaveView) {
				List<String> portsLabels = ((IDVTWaveView) view).getPortsLabels(node);
				if (portSearch == null || portSearch.isEmpty()) {
					return true;
				} else if (portsLabels == null || portsLabels.isEmpty()) {
					return false;
				} else {
					StringMatcher matcher = createCamelCaseOrRegexMatcher(portSearch, true, false);
					for (String port : portsLabels) {
						if (ViewsUtils.isCanceled(view.getUpdateJob())) {
							return false;
						} else if (matchCamelCaseOrRegex(matcher, port)) {
							return true;
						}
					}
					return false;
				}
			}
			List<? extends IRfNamedElement> ports = view.getPorts(node);
			if (portSearch == null || portSearch.isEmpty()) {
				return true;
			} else if (ports == null || ports.isEmpty()) {
				return false;
			} else {
				StringMatcher matcher = createCamelCaseOrRegexMatcher(portSearch, true, false);
				for (IRfNamedElement portElem : ports) {
					if (ViewsUtils.isCanceled(view.getUpdateJob())) {
						return false;
					}
					String port = portElem.getName();
					// The incremental flag is checked first, so an element that reports both flags
					// gets the "[iS] " prefix.
					if (portElem.isIncrementalShallowCompiled()) {
						port = "[iS] " + port; //-NLS-1$
					} else if (portElem.isShallowCompiled()) {
						port = "[S] " + port; //-NLS-1$
					}
					if (matchCamelCaseOrRegex(matcher, port)) {
						return true;
					}
				}
				return false;
			}
		}
	}

	/**
	 * Delegates with keepChildrenForParentMatch set to false.
	 */
	public static boolean hierarchicalSearch(final IDVTElementWrapper elementWrapper, final DVTBaseLabelProvider labelProvider,
	    final UpdateJob updateJob, final StringMatcher[] searchSegments, final boolean[] searchStrictness) {
		return hierarchicalSearch(elementWrapper, labelProvider, updateJob, searchSegments, searchStrictness, false);
	}

	/**
	 * Returns the result of filterElementComplex, true when the element is not kept. A null or
	 * empty segment array returns true without visiting the tree.
	 */
	public static boolean hierarchicalSearch(final IDVTElementWrapper elementWrapper, final DVTBaseLabelProvider labelProvider,
	    final UpdateJob updateJob, final StringMatcher[] searchSegments, final boolean[] searchStrictness,
	    boolean keepChildrenForParentMatch) {
		// Without this early return the stub's null port search would make the filter invalid, and
		// filterElementComplex would also return true.
		if (searchSegments == null || searchSegments.length == 0) {
			return true;
		}
		// stub IRfFilterableTreeAccessor instance needed by the ComplexFilter
		final IRfFilterableTreeAccessor filterAccesor = new IRfFilterableTreeAccessor() {

			@Override
			public boolean isFiltered() {
				return false;
			}

			@Override
			public StringMatcher[] getTreeSearchSegments() {
				return searchSegments;
			}

			@Override
			public String getTreeSearchPort() {
				return null;
			}

			@Override
			public ILabelProvider getTreeLabelProvider() {
				return labelProvider;
			}

			@Override
			public UpdateJob getUpdateJob() {
				return null;
			}

			@Override
			public List<String> getMemberNames(IDVTElementWrapper dvtElementWrapper) {
				return null;
			}

			@Override
			public boolean[] getTreeSearchStrictness() {
				return searchStrictness;
			}
		};
		// apply filter
		return filterElementComplex(elementWrapper, new ComplexFilter(filterAccesor, false, keepChildrenForParentMatch));
	}

	/**
	 * Verifies if the update job is canceled
	 * 
	 * @param view
	 */
	public static boolean isCanceled(ComplexFilter view) {
		// Requires view and its accessor to be non-null.
		return ViewsUtils.isCanceled(view.view.getUpdateJob());
	}

	/**
	 * @param project
	 * @return <b>true</b> if the project has more than one DVT Nature.
	 */
	public static boolean hasMoreThanOneDVTNature(IProject project) {
		// Returns true as soon as a second known nature is found. A null or inaccessible project
		// gives false, and any exception, such as one from hasNature, is logged and gives false.
		try {
			if (project != null && project.isAccessible()) {
				String[] natures = new String[] { "ro.evvono.vlogdt.VlogNature", "ro.evvono.edt.enature", //-NLS-1$ //-NLS-2$
				    "ro.evvono.vhdldt.VhdlNature", "ro.evvono.slndt.slnnature", "ro.evvono.msdldt.msdlnature", //-NLS-1$ //-NLS-2$ //-NLS-3$
				    "ro.evvono.pssdt.pssnature", "ro.evvono.dvt.cdt.cppextnature", //-NLS-1$ //-NLS-2$
				};
				int nofNatures = 0;
				for (String nature : natures) {
					if (project.hasNature(nature)) {
						nofNatures++;
					}
					if (nofNatures == 2) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	/**
	 * Updates the specified <code>view</code>. If the view is visible or
	 * <code>viewWillBecomeVisible</code> is true, updates the view. A view that
	 * is not visible is marked as dirty.
	 * 
	 * @param view
	 *            the view to update
	 * @param event
	 *            the build event passed to the view's update
	 * @param viewWillBecomeVisible
	 *            forces the view to be updated
	 */
	public static void updateView(IDVTView view, BuildEvents event, boolean viewWillBecomeVisible) {
		// A view that is not visible is marked dirty even when the update is forced, so it is
		// still flagged to be refreshed later.
		boolean viewVisible = ViewsUtils.isViewVisible(view);
		view.setDirty(!viewVisible);
		if (viewVisible || viewWillBecomeVisible) {
			view.update(event);
		}
	}

	/**
	 * Keeps the last lengthToKeep characters behind "...": ("abcdefgh", 3) gives "...fgh", and a
	 * length of 0 gives "...". Null or empty text is returned as it is, and a negative length
	 * turns non-empty text into "".
	 */
	public static String trimBeginningText(String text, int lengthToKeep) {
		String newComment = text;
		if (newComment != null && !newComment.isEmpty()) {
			if (lengthToKeep <= -1) {
				return ""; //-NLS-1$
			} else {
				if (newComment.length() > lengthToKeep) {
					newComment = "..." + newComment.substring(newComment.length() - lengthToKeep, newComment.length()); //-NLS-1$
				}
			}
		}
		return newComment;
	}

	/**
	 * Keeps the first lengthToKeep characters followed by "...": ("hello world", 5) gives
	 * "hello...". Null or empty text gives "", and line breaks are turned into spaces first when
	 * requested.
	 */
	public static String trimText(String text, int lengthToKeep, boolean replaceNewLineWithSpace) {
		String newComment = ""; //-NLS-1$
		if (text != null && !text.isEmpty()) {
			if (replaceNewLineWithSpace) {
				newComment = DVTStringUtil.replaceAll(DVTStringUtil.NEW_LINE, text, " "); //-NLS-1$
			} else {
				newComment = text;
			}
			if (newComment.length() > lengthToKeep) {
				newComment = newComment.substring(0, lengthToKeep) + "..."; //-NLS-1$
			}
		}
		return newComment;
	}

	/**
	 * Builds a root-first path by prepending names while climbing parents, so a node "leaf" under
	 * "mid" under "top" with separator "." gives "top.mid.leaf".
	 */
	public static String pathToRoot(Object wrapper, String separator, ViewsUtils.ITreePathAccessor<Object> acc) {
		DVTStringBuilder pathBuilder = new DVTStringBuilder();
		pathToRootRecursive(wrapper, pathBuilder, separator, acc);
		if (pathBuilder.length() == 0) {
			return ""; //-NLS-1$
		} else {
			return pathBuilder.toString();
		}
	}

	/**
	 * Stops at a null node, a null accessor, a null or empty name, or a node type without a known
	 * parent. The separator is only prepended once the path already holds text, so the result
	 * never starts or ends with a separator.
	 */
	private static void pathToRootRecursive(Object wrapper, DVTStringBuilder path, String separator,
	    ViewsUtils.ITreePathAccessor<Object> acc) {
		if (wrapper == null || acc == null) {
			return;
		}
		String text = acc.getNameForPath(wrapper);
		if (text == null || text.isEmpty()) {
			return;
		} else {
			if (path.length() != 0) {
				path.prepend(separator);
			}
			path.prepend(text);
			Object parent;
			if (wrapper instanceof TreePath) {
				parent = ((TreePath) wrapper).getParent();
			} else if (wrapper instanceof IDVTElementWrapper) {
				parent = ((IDVTElementWrapper) wrapper).getParent();
			} else {
				return;
			}
			pathToRootRecursive(parent, path, separator, acc);
		}
	}

}
