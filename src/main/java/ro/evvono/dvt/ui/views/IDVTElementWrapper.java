package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.DummyDesignElement;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfBaseElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.ui.decorators.util.ILazyOverlayElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;

/**
 * Common base for all the the wrapper lazy classes used by DVT.
 * 
 * 
 */
public abstract class IDVTElementWrapper implements IAdaptable, ILazyOverlayElement, ISymbolCollectorPrerequisite {

	/**
	 * Expansion states given to setExpanded and returned by getExpanded.
	 */
	public final static int COLLAPSED = -2;
	public final static int ALL_LEVELS = -1;
	public final static int IRRELEVANT = 0;
	public final static int EXPANDED = 1;

	public enum Attribute {
		ARHITECTURE, MATCH, TO_STRING, WHYPATHNODE, SHOW_LINE_NUMBERS, PREPEND_TEXT, OVR_OUTSIDE_PACKAGE, WHEN_SUBTYPE, TYPES_MEMBERS_DEF, CHILDREN_COMPUTED,
		// String - shown on the seq tree
		SEQ_TREE_ARGUMENT_SEQ_ITEM_TYPE,
		// SequenceItemTypeHelper - used for prepending item type to an invoked method
		SEQ_TREE_PREPEND_SCOPE_TYPE,
		// RfNamedElement - scope of an arrow
		SEQ_TREE_METHOD_CALL_INFO,
		// XXVMCallWithArgsInfo - call info such as direct/physical
		SEQ_TREE_ROOT_COMMENT,
		// IDVTElementWrapper - root of an item which has a context menu
		// bring up a powerdomain associated with this seq item
		POWER_DOMAIN_NAME, POWER_DOMAIN_BG_RGB, POWER_DOMAIN_FG_RGB,
		/** boolean specifying the property was filtered by GUI FILTERs */
		IS_FILTERED,
		/** if it is dummy/placeholder component wrapper */
		IS_DUMMY,
		/** if it is a message (generally for the xvm browser) */
		IS_MESSAGE,
		/**
		 * has children - can be added for containers so that' faster to retrieve node
		 * expansion state
		 */
		HAS_CHILDREN,
		/** the parent wrapper as a member (used in the xxvm browser and others) */
		MEMBER_PARENT_WRAPPER,
		/** The scoped and pagckage types tab Index order */
		TYPES_INDEX,
		/** property for xvm browser when the seq is physical */
		XVM_BROWSER_IS_PHYSICAL_SEQ,
		/** the associated instance port for an Rf element (used for the seq builder) */
		PORT_INSTANCE,
		/** To store macro expansion detailed text */
		CDT_MACRO_EXPANSION, TREE_PATH,
		/**
		 * Allows a property to store the list of VHDL built-in named associated vhdl
		 * rules
		 */
		VHDL_RULES, PF_RULE_NAME,
		/** key-value, where value will be in [0, 255] */
		CLAMP_VALUE, QUICK_QUERY_EXTRA_INFO,
		ELEMENT_PATH
	}

	protected IProject fProject;
	protected Object fElement;
	/**
	 * Created on first set, so lookups and removals on a wrapper without entries return null.
	 */
	protected Map<Object, Object> fAdditionalInfo;

	public IDVTElementWrapper(Object element) {
		this.fElement = element;
	}

	/**
	 * Get the unwrapped item of this node
	 * 
	 * @return the original item
	 */
	public abstract Object getItem();

	/**
	 * Set the expansion state of this node.
	 * 
	 * @param expandLevels one of {@link #COLLAPSED}, {@link #ALL_LEVELS},
	 *                     {@link #IRRELEVANT}, {@link #EXPANDED}
	 */
	public abstract void setExpanded(int expandLevels);

	/**
	 * @return the expansion state of this node
	 */
	public abstract int getExpanded();

	/**
	 * @return a SV Rf element for this wrapped element; null if undefined
	 */
	public Object getRfElement() {
		return fElement;
	}

	/**
	 * @Return the Rf element if compatible class; otherwise null
	 */
	public <T> T getRfElement(Class<T> fClass) {
		if (fClass == null) {
			return null;
		}
		if (fClass.isInstance(fElement)) {
			// Safe cast, since isInstance was checked just above.
			return (T) fElement;
		}
		return null;
	}

	/**
	 * @return the computed children of this node
	 */
	public <T extends IDVTElementWrapper> List<T> getAllChildren() {
		return getChildren();
	}

	/**
	 * @return the cached children of this node
	 */
	public abstract <T extends IDVTElementWrapper> List<T> getChildren();

	/**
	 * Useful for checking if a node is a leaf without computing all the children. Can be implemented to lazily compute the first child.
	 * @return
	 */
	public abstract IDVTElementWrapper getFirstChild();

	/**
	 * Set the unwrapped item of this node;
	 */
	public abstract void setItem(Object item);

	/**
	 * Get the selected element (string) associated with this node, thw selected
	 * element being if possible an index of the selected combo element
	 */
	public abstract Object getSelectedElement();

	/**
	 * Set the selected element (string) associated with this node
	 */
	public abstract void setSelectedElement(Object selectedElement);

	/**
	 * get and internal user key-value pair.
	 */
	public <V> V getAdditionalInfo(Object key) {
		if (fAdditionalInfo == null)
			return null;
		// Unchecked cast: a wrong V type only fails where the caller uses the value.
		return (V) fAdditionalInfo.get(key);
	}

	/**
	 * set and internal user key-value pair.
	 */
	public <T, V> void setAdditionalInfo(T key, V value) {
		if (fAdditionalInfo == null)
			fAdditionalInfo = new HashMap<Object, Object>();
		fAdditionalInfo.put(key, value);
	}

	/**
	 * Remove an additionalInfo mapping, returning it.
	 */
	public <V> V removeAdditionalInfo(Object key) {
		if (fAdditionalInfo == null)
			return null;
		return (V) fAdditionalInfo.remove(key);
	}

	/**
	 * Returns the parent element
	 */
	public abstract IDVTElementWrapper getParent();

	/**
	 * Sets the parent of the component
	 */
	public abstract void setParent(IDVTElementWrapper parent);

	/**
	 * Returns a flag indicating to the standard label providers that a grayed image
	 * should be displayed.
	 * 
	 * @return
	 */
	public abstract boolean isGrayIcon();

	/**
	 * Set unique id of the element
	 */
	public abstract void setUniqueID(long l);

	public abstract long getUniqueID();

	/**
	 * Clones the object.
	 * 
	 * @return
	 */
	public abstract IDVTElementWrapper create();

	/**
	 * Adds a child to the current wrapper
	 * 
	 * @param child
	 */
	public abstract void addChild(IDVTElementWrapper child);

	/**
	 * Add children to the current wrapper
	 * 
	 * @param child
	 * 
	 */
	public abstract <T extends IDVTElementWrapper> void addChildren(List<T> child);

	/**
	 * Set children to the current wrapper
	 * 
	 * @param children
	 * 
	 */
	public abstract <T extends IDVTElementWrapper> void setChildren(List<T> children);

	/**
	 * @return if this IDVTElementWrapper contains any children
	 * 
	 */
	public abstract boolean hasChildren();

	/**
	 * Removes a child from the wrapper. Needs to be properly dereferenced.
	 * 
	 * @param wrapper
	 */
	public abstract void removeChild(IDVTElementWrapper wrapper);

	/**
	 * Unlike the clean method, it also sets the children to null and the parent. To
	 * be used in order to avoid memory leaks
	 */
	public abstract void deepClean();

	/**
	 * Should every style range of this element use the color given by {@link #getCustomColor()}?
	 */
	public boolean shouldHaveCustomColor() {
		return false;
	}

	/**
	 * @return the project set on this node; otherwise the project of the wrapped
	 *         Rf element or XVM component; null if none can be established
	 */
	@Override
	public IProject getProject() {
		if (fProject != null) {
			return fProject;
		}
		if (fElement == null) {
			return null;
		}
		IProject val = null;

		if ((fElement instanceof IRfBaseElement) && (((IRfBaseElement) fElement).getRfProject() != null)) {
			IRfSingleLangProject rfProject = ((IRfBaseElement) fElement).getRfProject();

			if (rfProject != null) {
				val = rfProject.getProject();
				return val;
			} else {
				return null;
			}
		} else if (fElement instanceof IXXVMComponent) {
			val = ((IXXVMComponent) fElement).getIProject();
		}
		return val;
	}

	/**
	 * Set a project to this node, replacing any previously set project
	 * 
	 * @param iProject2
	 */
	public void setProject(IProject iProject2) {
		fProject = iProject2;
	}

	/**
	 * @return if the access points decorator is enabled for this element or not
	 */
	public abstract boolean getAccessDecoratorEnable();

	/**
	 * @return the language kind, or null if could not be established
	 */
	public abstract LanguageKind getLanguageKind();

	/**
	 * Gets the tree's path with wrapped element index the source of truth. Useful
	 * when filtering elements needs to preserve the original tree path from which
	 * the filter was invoked
	 */
	public ElementPath getInstancePath() {
		return DHViewUtils.getInstancePath(this);
	}

	/**
	 * A container to store an relationship between a component -> binding rules ->
	 * design (instance of the component in the binding rule). Allows storage of run
	 * time info into the tree itself
	 */
	public void setAssociatedElements(IRfNamedElement connectComponent, BindingRuleWrapper connectBind,
			IRfNamedElement connectDesign) {
	}

	/**
	 * From the connect element relationship container
	 */
	public IRfNamedElement getConnectComponent() {
		return null;
	}

	/**
	 * From the connect element relationship container
	 */
	public BindingRuleWrapper getConnectBind() {
		return null;
	}

	/**
	 * From the connect element relationship container
	 */
	public IRfNamedElement getConnectDesign() {
		return null;
	}

	/** store an instance type with the destination component (i.e. port) */
	public void setInstanceType(IRfDesignElement rfElement) {
	}

	/** get an instance type with the destination component (i.e. port) */
	public IRfNamedElement getInstanceType() {
		return null;
	}

	/**
	 * @param addSelf - return the breadcrumb segment for the current element
	 * @param forVH   - return the item type along the path instead of an instance
	 * @return the list of vh-aware breadcrumb segment which connect the current
	 *         element to its parents
	 */
	public List<BreadcrumbSegment> getAllElementsToRoot(boolean addSelf, boolean forVH) {
		IRfBreadcrumbElement element = getRfElement(IRfBreadcrumbElement.class);
		if (element == null) {
			return null;
		}
		List<BreadcrumbSegment> list = new ArrayList<>();

		if (addSelf) {
			addSegment(element, list, forVH);
		}
		IDVTElementWrapper parentObj = getParent();
		while (true) {
			if (parentObj == null) {
				break;
			}
			element = parentObj.getRfElement(IRfBreadcrumbElement.class);
			if (element == null || element instanceof DummyDesignElement || element instanceof ErrorDesignElement) {
				break;
			}

			addSegment(element, list, forVH);
			parentObj = parentObj.getParent();
		}

		if (list.isEmpty()) {
			addSegment(getRfElement(IRfBreadcrumbElement.class), list, forVH);
		}
		Collections.reverse(list);
		return list;
	}

	/**
	 * Adds the breadcrumb segment as an index element or its instance definition
	 * 
	 * @param currentElement
	 * @param list
	 * @param forVH
	 */
	private void addSegment(IRfBreadcrumbElement currentElement, List<BreadcrumbSegment> list, boolean forVH) {
		if (!forVH) {
			list.add(new BreadcrumbSegment(currentElement));
			return;
		}
		IRfBreadcrumbElement bseg = currentElement;
		if (currentElement instanceof IRfNamedElement) {
			// For VH the named element's declaration is used; it is cast without a check, so it
			// must be a breadcrumb element.
			bseg = (IRfBreadcrumbElement) ((IRfNamedElement) currentElement).getDeclaration();
		}
		list.add(new BreadcrumbSegment(bseg));
	}

	/**
	 * First entry is the root: an instance root is replaced by its design. If any later segment is
	 * not a named element, the whole result is empty.
	 */
	public List<IRfNamedElement> getAllNamedElementsToRoot(boolean addSelf) {

		List<IRfNamedElement> ret = new ArrayList<>();

		List<BreadcrumbSegment> allElementsToRoot = getAllElementsToRoot(addSelf , false);

		if (allElementsToRoot == null || allElementsToRoot.isEmpty()) {
			return Collections.emptyList();
		}

		BreadcrumbSegment rootToHere = allElementsToRoot.get(0);

		if (rootToHere.getElement() instanceof IRfInstanceElement) {
			ret.add(DesignUtils.getDesign(DesignUtils.DesignRequest.of((IRfNamedElement) rootToHere.getElement())));
		} else {
			// Unchecked cast: a root that is not a named element throws.
			ret.add((IRfNamedElement) rootToHere.getElement());
		}

		if (allElementsToRoot.size() == 1)
			return ret;


		for (int i = 1; i < allElementsToRoot.size(); i++) {
			BreadcrumbSegment breadcrumbSegment = allElementsToRoot.get(i);
			if (breadcrumbSegment.getElement() instanceof IRfNamedElement) {
				ret.add((IRfNamedElement) breadcrumbSegment.getElement());
			} else {
				return Collections.emptyList();
			}
		}

		return ret;
	}

	/** Optional to implement */
	public void unfilter() {
	}
	
	/**
	 * Should this element return a non-zero custom color
	 * 
	 * @return
	 */
	public int getCustomColor() {
		// Zero means no custom color.
		return 0;
	}
}
