/*
 * Builds display labels and copyable hierarchy paths for design-hierarchy tree nodes, and orders
 * signal lists. getLabelText renders an element according to its kind and calls itself to render
 * an instance's bound type, an entity's architecture or a component's actual design. The
 * getCopyHierarchyName overloads give one name per path segment, which getPathForElement and the
 * TreePath overload join with a separator. getHierarchicalPath and getInstancePath build an
 * ElementPath by walking wrapper parents. SignalViewComparator puts ports first, then names
 * matching a promoted pattern, then optionally sorts alphabetically.
 */
package ro.evvono.dvt.ui.views.designhierarchy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyDesignElement;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DHTrimmedTreePath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

public class DHViewUtilsCommon {

	/**
	 * Gets the label text.
	 * 
	 * @param element
	 *            the element
	 * @param component
	 *            the used/bound component
	 * @param actual_type
	 *            the actual instance type
	 * @param add_lib_to_e
	 *            whether the enclosing library name is prepended
	 * @param automaticIPLookup
	 *            passed along on recursive calls
	 * @return the label text
	 */
	public static String getLabelText(
			IRfNamedElement element,
			IRfNamedElement component,
			IRfNamedElement actual_type,
			boolean add_lib_to_e,
			boolean automaticIPLookup
			) {
		StringBuilder sb = new StringBuilder();
		// The element is passed through DesignUtils before the instanceof chain, so every kind
		// check below applies to the converted element, not to the argument.
		element = DesignUtils.toGenericDesignElement(element);

		// DummyInstance is tested before the general instance branch, so a dummy shows only its
		// name and never gets a " : type" suffix.
		if (element instanceof DummyInstance) {
			sb.append(((IRfInstanceElement) element).getName());
		} else if (element instanceof IRfInstanceElement) {

			IRfInstanceElement ie = (IRfInstanceElement) element;

			sb.append(ie.getName());

			// When the actual type is a design element, the text after " : " is the label of the
			// bound component if there is one, otherwise the label of the actual type itself.
			if (actual_type instanceof IRfDesignElement) {
				sb.append(" : ");

				// The nested call gets actual_type again so that a VHDL component label can show
				// its bound design; component is passed as null so it is not applied a second
				// time.
				String label_text = getLabelText(component != null ? component
						: actual_type, null, actual_type, add_lib_to_e, automaticIPLookup);

				IRfDesignElement designElement = (IRfDesignElement) actual_type;
				// With no component, an architecture or entity label containing " of " is
				// bracketed, so a nested label "rtl of cpu" gives "u1 : [rtl of cpu]".
				if (component == null &&
						(designElement.getKind() == ElementKind.VHDL_ARCHITECTURE ||
						designElement.getKind() == ElementKind.VHDL_ENTITY)
						&&
						label_text.indexOf(" of ") != -1) {
					sb.append("[").append(label_text).append("]");
				} else {
					sb.append(label_text);
				}
			} else {
				// With no resolved design element, the label falls back to the type name stored on
				// the instance; when that name is null, only the instance name is shown.
				String designName = ie.getAssociatedTypeName();
				if (designName != null) {
					sb.append(" : ").append(designName);
				}
			}

		} else if (element instanceof IRfBlockElement) {

			IRfBlockElement be = (IRfBlockElement) element;
			sb.append(be.getName());

			// Architectures read as "arch of entity", with a "lib." prefix when add_lib_to_e is
			// set and the entity has a library (giving "rtl of work.cpu"); any other block appends
			// its expression in brackets when it has one.
			switch (be.getKind()) {

			case VHDL_ARCHITECTURE:
				IRfDesignElement entity = ((IRfBlockElement) element).getEntity();
				if (entity != null) {
					sb.append(" of ");

					if (add_lib_to_e) {
						IRfLibraryElement lib = entity.getEnclosingLibrary();
						if (lib != null) {
							sb.append(lib.getName()).append(".");
						}
					}
					sb.append(entity.getName());
				}
				break;
			default:
				String expression = be.getExpression();
				if (expression != null) {
					sb.append(" [").append(expression).append("]");
				}
				break;
			}

		} else if (element instanceof IRfDesignElement) {

			IRfDesignElement de = (IRfDesignElement) element;

			switch (de.getKind()) {

			case VHDL_ENTITY:

				// An entity with a known architecture takes the architecture's label, which gives
				// "rtl of cpu" when the architecture is a block element; the nested call passes no
				// component and no actual type.
				IRfDesignElement architecture = de.getArchitecture();
				if (architecture != null) {
					sb.append(getLabelText(architecture, null, null, add_lib_to_e, automaticIPLookup));
				} else {
					sb.append(de.getName());
				}

				break;

			case VHDL_COMPONENT:

				// Worked cases for local name "cpu": actual "work.cpu_v2" does not end with "cpu",
				// giving "cpu [work.cpu_v2]"; actual "rtl of cpu" ends with "cpu" and contains "
				// of ", giving "[rtl of cpu]"; actual "work.cpu" gives "work.cpu".
				String local_name = de.getName();
				if (actual_type == null) {
					sb.append(local_name);
				} else {
					String actual_name = getLabelText(actual_type, null, null,
							add_lib_to_e, automaticIPLookup);
					if (!actual_name.endsWith(local_name)) {
						sb.append(local_name).append(" ")
								.append("[").append(actual_name).append("]");
					} else if (actual_name.indexOf(" of ") != -1) {
						sb.append("[").append(actual_name).append("]");
					} else {
						sb.append(actual_name);
					}
				}

				break;
			default:
				// Any other design kind uses its plain name, qualified by its enclosing library
				// when add_lib_to_e is set and a library exists.
				if (add_lib_to_e) {
					IRfLibraryElement lib = de.getEnclosingLibrary();
					if (lib != null) {
						sb.append(lib.getName()).append(".");
					}
				}
				sb.append(de.getName());
				break;
			}

		} else if (element instanceof IRfAssociatedTypeElement) {

			// Elements that carry an associated type read as "name : typeName"; the type part is
			// left out when the type is null.
			sb.append(element.getName());
			IRfNamedElement associatedType = ((IRfAssociatedTypeElement) element).getAssociatedType();
			if (associatedType != null) {
				sb.append(" : ").append(associatedType.getName());
			}

		} else if (element != null) {

			sb.append(element.getName());

		}

		return sb.toString();
	}

	/**
	 * Methods are labelled by getName and every other element by toString; null gives "", which is
	 * what SignalViewComparator compares.
	 */
	static public String getSignalLabelText(IRfNamedElement el) {
		if (el instanceof IRfMethodElement) {
			IRfMethodElement me = (IRfMethodElement) el;
			return me.getName();
		} else {
			return (el == null) ? "" : el.toString();
		}
	}

	/**
	 * A root wrapper gives a single-segment path made from its own name, or null when it has no
	 * named element; deeper wrappers get the full path from the root. A null wrapper returns null
	 * here but EMPTY_PATH from getHierarchicalPath.
	 */
	public static ElementPath getInstancePath(IDVTElementWrapper wrapper) {
		if (wrapper == null)
			return null;
		IDVTElementWrapper parent = wrapper.getParent();
		if (parent == null) {
			IRfNamedElement re = wrapper.getRfElement(IRfNamedElement.class);
			return re != null ? ElementPath.join(null, re.getName()) : null;
		} else {
			return getHierarchicalPath(wrapper);
		}
	}

	public static ElementPath getHierarchicalPath(IDVTElementWrapper wrapper) {
		ElementPath res = ElementPath.EMPTY_PATH;
		if (wrapper == null)
			return res;
		IRfNamedElement re = wrapper.getRfElement(IRfNamedElement.class);
		if (re == null)
			return res;
		// The parents are resolved first, so names are appended from root to leaf, giving segments
		// top, u1, u2 for top→u1→u2. A null wrapper, or one without a named element, returns
		// EMPTY_PATH and stops the walk, so ancestors above it are dropped.
		res = getHierarchicalPath(wrapper.getParent());
		res = ElementPath.join(res, re.getName());
		return res;
	}

	/**
	 * Gets the design hint from wrapper.
	 * 
	 * @param selection
	 *            the selection
	 * @return the design hint from wrapper
	 */
	public static IRfNamedElement getDesignHintFromWrapper(
			IDVTElementWrapper selection) {
		// Returns the wrapper's instance type, not its element; getElementFromWrapper gives the
		// element.
		return selection == null ? null : selection.getInstanceType();
	}

	/**
	 * Gets the element from wrapper.
	 * 
	 * @param selection
	 *            the selection
	 * @return the element from wrapper
	 */
	public static IRfNamedElement getElementFromWrapper(
			IDVTElementWrapper selection) {
		if (selection == null)
			return null;
		return selection.getRfElement(IRfNamedElement.class);
	}

	/**
	 * Gets the copy hierarchy name: for architecture and loop we don't have the
	 * expression set as name.
	 * 
	 * @param wrapper
	 *            the wrapper
	 * @param isVHDL
	 *            the is vhdl
	 * @return the copy hierarchy name
	 */
	public static String getCopyHierarchyName(IDVTElementWrapper wrapper,
			boolean isVHDL) {
		if (wrapper == null)
			return "";
		// A wrapper whose element is not a named element contributes an empty segment rather than
		// null.
		Object element = wrapper.getRfElement();
		if (!(element instanceof IRfNamedElement))
			return "";
		return getCopyHierarchyName((IRfNamedElement) element, isVHDL);
	}

	/**
	 * Gets the copy hierarchy name of an element.
	 * 
	 * @param element
	 *            the element
	 * @param isVHDL
	 *            the is vhdl
	 * @return the copy hierarchy name
	 */
	public static String getCopyHierarchyName(IRfNamedElement element,
			boolean isVHDL) {
		// An architecture block contributes its entity's name, so copied paths read through entity
		// names; without an entity it falls through to its own name. This check comes before the
		// null test, which is harmless because instanceof is false for null.
		if ((element instanceof IRfBlockElement)
				&& ((DesignUtils.getDesignKind(element) == ElementKind.VHDL_ARCHITECTURE))) {
			IRfDesignElement entity = ((IRfBlockElement) element).getEntity();
			if (entity != null) {
				return entity.getName();
			}
		}
		// Null, dummy and error elements contribute an empty segment.
		if (element == null || element instanceof DummyDesignElement
				|| element instanceof ErrorDesignElement) {
			return "";
		}
		String result = element.getName();
		if (result != null) {
			// Loop-generate blocks get an index placeholder: "gen_loop" becomes "gen_loop(i)" in
			// VHDL and "gen_loop[i]" otherwise.
			if (element instanceof IRfBlockElement
					&& ((IRfBlockElement) element).isLoopGenerate()) {
				result += isVHDL ? "(i)" : "[i]";
			}
		}
		return result != null ? result : "";
	}

	/**
	 * Sorts ports before other elements, then names matching portToPromote before the rest, and
	 * breaks ties case-insensitively only when alphabeticalSort is set.
	 */
	public static class SignalViewComparator implements Comparator<IRfNamedElement> {

		/**
		 * When null, no name is promoted and only the port grouping and the alphabetical order
		 * apply.
		 */
		private StringMatcher portToPromote;
		private boolean alphabeticalSort;

		public SignalViewComparator(StringMatcher portToPromote,
				boolean alphabeticalSort) {
			this.portToPromote = portToPromote;
			this.alphabeticalSort = alphabeticalSort;
		}

		@Override
		public int compare(IRfNamedElement e1, IRfNamedElement e2) {
			// Null elements and null labels are placed first.
			if (e1 == null) {
				return -1;
			}
			String s1 = DHViewUtilsCommon.getSignalLabelText(e1);
			if (s1 == null) {
				return -1;
			}
			if (e2 == null) {
				return 1;
			}
			String s2 = DHViewUtilsCommon.getSignalLabelText(e2);
			if (s2 == null) {
				return 1;
			}

			boolean match1 = false;
			boolean match2 = false;
			if (portToPromote != null) {
				match1 = ViewsUtils.matchCamelCaseOrRegex(portToPromote, s1);
				match2 = ViewsUtils.matchCamelCaseOrRegex(portToPromote, s2);
			}
			boolean port1 = e1 instanceof IRfPortElement;
			boolean port2 = e2 instanceof IRfPortElement;

			// Two ports, or two non-ports, are compared by match status, and equal matches tie;
			// with alphabeticalSort off the tie returns 0, so a stable sort keeps the input order.
			if ((port1 && port2) || (!port1 && !port2)) {
				if ((match1 && match2) || (!match1 && !match2)) {
					return alphabeticalSort ? s1.compareToIgnoreCase(s2) : 0;
				}

				// Exactly one name matched at this point, so the matching one goes first.
				return match1 ? -1 : match2 ? 1 : (alphabeticalSort ? s1
						.compareToIgnoreCase(s2) : 0);
			}
			// Exactly one of the two is a port here, and the port sorts first.
			return port1 ? -1 : 1;
		}
	}

	/**
	 * Returns "" when the path, its element or its project is missing. Projects with elaboration
	 * memory use the path's own segments; all others map each element on the path through
	 * getCopyHierarchyName.
	 */
	public static String getCopyHierarchyName(TreePath treePath, String pathSeparator) {
		if (treePath == null)
			return "";
		IRfNamedElement element = treePath.getNamedElement();
		if (element == null)
			return "";
		final IRfSingleLangProject project = element.getRfProject();
		if (project == null)
			return "";
		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(project.getProject());
		if (memory != null) {
			return getELCopyHierarchyName(treePath, pathSeparator);
		}

		List<String> result = new ArrayList<String>(5);
		List<IRfNamedElement> elementsFromPath = TreePathUtils
				.getElementsFromPath(treePath, true);
		for (IRfNamedElement e : elementsFromPath) {
			// Each element uses its own language, so a mixed-language path can contain both "(i)"
			// and "[i]" segments.
			result.add(getCopyHierarchyName(e, isVhdl(e)));
		}
		return DVTStringUtil.join(result, pathSeparator);
	}

	public static String getELCopyHierarchyName(TreePath treePath, String pathSeparator) {
		List<String> result = new ArrayList<String>(5);
		// A trimmed tree path supplies its segments up to the root; any other path uses its raw
		// segments.
		if (treePath instanceof DHTrimmedTreePath) {
			result = ((DHTrimmedTreePath) treePath).getSegmentsToRoot();
		} else {
			result = Arrays.asList(treePath.getSegments());
		}
		return DVTStringUtil.join(result, pathSeparator);
	}

	public static boolean isVhdl(IRfNamedElement element) {
		// The element must not be null, because getLanguageKind is called on it directly.
		if (element.getLanguageKind() == LanguageKind.VHDL) {
			return true;
		}
		return false;
	}

	public static String getPathForElement(Object element, String pathSeparator) {
		// For wrappers the separator comes from PrefConst and the pathSeparator argument is not
		// used; TreePaths use the argument. Any other object returns null.
		if (element instanceof IDVTElementWrapper) {
			IDVTElementWrapper selectedWrapper = (IDVTElementWrapper) element;
			// get the hierarchical path from the selected item
			ViewsUtils.ITreePathAccessor<Object> viewsUtils = wrapper -> {
				if (!(wrapper instanceof IDVTElementWrapper))
					return "";
				// The language is decided for each wrapper on the walk to the root, so each
				// segment gets its own loop-index placeholder style.
				boolean isVHDL = ((IDVTElementWrapper) wrapper).getLanguageKind() == LanguageKind.VHDL;
				return DHViewUtils.getCopyHierarchyName(((IDVTElementWrapper) wrapper), isVHDL);
			};
			return ViewsUtils.pathToRoot(selectedWrapper, PrefConst
					.getCopyHierarchyPathSegmentSepartor(), viewsUtils);
		} else if (element instanceof TreePath) {
			return DHViewUtils.getCopyHierarchyName((TreePath) element, pathSeparator);
		}
		return null;
	}
}
