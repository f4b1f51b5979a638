/*
 * Wraps one model object as a node of a tree view, keeping parent and child links, selection,
 * display flags, expansion state, an id and the associated component, binding and design
 * references. Children added through addChild get their parent set before they are appended, and
 * deepClean tears a whole subtree down bottom-up. getAdapter resolves BCFileInstance and BCDvtInit
 * elements to project files, and the BCDvtInit type also selects the custom blue color.
 */
package ro.evvono.dvt.model.reflection.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCDvtInit;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;

public class BCTreeElementWrapper extends IDVTElementWrapper {
	/**
	 * Starting size of the child list, which is created lazily on the first addChild.
	 */
	private static final int	INITIAL_CAPACITY	= 4;
	/**
	 * Stays null until a child is added or setChildren is called, so readers should go through
	 * hasChildren or getFirstChild, which both handle null.
	 */
	protected List<BCTreeElementWrapper>			fChildren;
	private boolean				fOverlayStatus;
	private boolean 			fAccessDecoratorEnable;
	private BCTreeElementWrapper				fSelected;
	private BCTreeElementWrapper 				fParent;
	private boolean				fGrayIcon;
	private Object				fItem;
	private int 				fExpanded;
	private long				uniqueID;
	private String 				fTreeName;
	private IRfNamedElement		fInstanceType;
	private IRfNamedElement 	fComponent;
	private BindingRuleWrapper 	fBindResult;
	private IRfNamedElement 	fEntity;
	private Object 				fGoToElement;

	/**
	 * Adds the given wrapper as a child of this element and sets this element as its parent.
	 *
	 * @param child
	 */
	@Override
	public void addChild(IDVTElementWrapper child) {
		// Lazy creation means leaf nodes, which never get children, never allocate a list.
		if(fChildren == null) {
			fChildren = new ArrayList<BCTreeElementWrapper>(INITIAL_CAPACITY);
		}
		((BCTreeElementWrapper)child).setParent(this);
		fChildren.add((BCTreeElementWrapper) child);
	}

	/**
	 * The access flag is fixed at construction because no setter exists for it.
	 */
	public BCTreeElementWrapper(Object element, boolean access) {
		super(element);
		fElement = element;
		fAccessDecoratorEnable = access;
	}

	/**
	 * Create a ElementWrapper as root element.
	 */
	public BCTreeElementWrapper(Object element) {
		super(element);
		fElement = element;
		fAccessDecoratorEnable = false;
	}

	/**
	 * Builds a node with no element, and the access decorator flag keeps its default false.
	 */
	public BCTreeElementWrapper() {
		super(null);
	}

	@Override
	public Object getAdapter(Class adapter) {
		// Only IResource adaptation is supported. Both element kinds look up their parser path
		// through getProject, which prefers a project set on this node. Any other adapter class or
		// element type yields null.
		if (adapter == IResource.class) {
			if(fElement instanceof BCFileInstance) {
				return DVTFileUtils.getInstance().findProjectFile(getProject(), ((BCFileInstance)fElement).getParserPath().path);
			}
			else if (fElement instanceof BCDvtInit) {				
				return DVTFileUtils.getInstance().findProjectFile(getProject(), ((BCDvtInit)fElement).getParserPath().path);
			}
		}
		return null;
	}

	/**
	 * @return overlayStatus
	 */
	@Override
	public boolean getOverlayStatus() {
		return fOverlayStatus;
	}

	public void setOverlayStatus(boolean status) {
		fOverlayStatus = status;
	}

	@Override
	public boolean getAccessDecoratorEnable(){
		return fAccessDecoratorEnable;
	}

	public BCTreeElementWrapper getSelectedElement(){
		return fSelected;
	}

	/**
	 * Sets the selected element; values that are neither null nor a BCTreeElementWrapper are ignored.
	 *
	 * @param selected
	 */
	@Override
	public void setSelectedElement (Object selected){
		if (selected==null || selected instanceof BCTreeElementWrapper){
			fSelected = (BCTreeElementWrapper) selected;
		}
	}

	protected void setParent(BCTreeElementWrapper parent) {
		this.fParent = parent;
	}

	@Override
	public void setParent(IDVTElementWrapper parent) {
		// The cast selects the protected BCTreeElementWrapper overload, so this delegates and does
		// not recurse. A parent of any other wrapper type leaves the current parent unchanged.
		if(parent instanceof BCTreeElementWrapper || parent == null) {
			this.setParent((BCTreeElementWrapper)parent);
		}
	}

	@Override
	public BCTreeElementWrapper getParent() {
		return fParent;
	}

	public void setGrayIcon(boolean gray){
		this.fGrayIcon = gray;
	}

	@Override
	public boolean isGrayIcon(){
		return fGrayIcon;
	}

	@Override
	public void setItem(Object item) {
		fItem = item;
	}

	@Override
	public Object getItem() {
		return fItem;
	}

	@Override
	public void setExpanded(int expanded) {
		fExpanded = expanded;
	}

	@Override
	public int getExpanded() {
		return fExpanded;
	}

	@Override
	public void setInstanceType(IRfDesignElement instanceType) {
		// This is the only place fInstanceType gets a non-null value, so it always holds an
		// IRfDesignElement, and the cast in create relies on that.
		fInstanceType = instanceType;
	}

	@Override
	public IRfNamedElement getInstanceType() {
		return fInstanceType;
	}

	@Override
	public void setUniqueID(long id) {
		uniqueID = id;
	}

	@Override
	public long getUniqueID() {
		return uniqueID;
	}

	@Override
	public void setAssociatedElements(IRfNamedElement component, BindingRuleWrapper bindResult, IRfNamedElement entity) {
		fComponent = component;
		fBindResult = bindResult;
		fEntity = entity;
	}

	@Override
	public IRfNamedElement getConnectComponent() {
		return fComponent;
	}

	@Override
	public BindingRuleWrapper getConnectBind() {
		return fBindResult;
	}

	@Override
	public IRfNamedElement getConnectDesign() {
		return fEntity;
	}

	/**
	 * @return new ElementWrapper for the same element and instance type, without parent and children
	 */
	@Override
	public IDVTElementWrapper create() {
		// The copy shares the wrapped element but starts with default flags, no id and no
		// associated elements.
		BCTreeElementWrapper element = new BCTreeElementWrapper(fElement);
		element.setInstanceType((IRfDesignElement)fInstanceType);
		return element;
	}

	@Override
	public void deepClean() {
		// Children are cleaned before this node's references are cleared, so every node in the
		// subtree drops its links. Afterwards getChildren and getParent return null.
		if(fChildren != null){
			for (BCTreeElementWrapper child : fChildren){
				child.deepClean();
			}
		}

		fChildren = null;
		fParent = null;
		fSelected = null;
		fBindResult = null;
		fAdditionalInfo = null;
		fComponent = null;
		fElement = null;
		fEntity = null;
		fItem = null;
		fInstanceType = null;
		fProject = null;
	}

	public void setTreeName(String treeName){
		fTreeName = treeName;
	}

	public String getTreeName(){
		return fTreeName;
	}

	@Override
	public List<BCTreeElementWrapper> getChildren() {
		// Returns the live list, not a copy, or null when no child was ever added, so changing it
		// changes this node.
		return fChildren;
	}

	@Override
	public IDVTElementWrapper getFirstChild() {
		return fChildren != null && !fChildren.isEmpty() ? fChildren.get(0) : null;
	}

	/**
	 * Add all children to this element
	 * @param children
	 */
	@Override
	public <T extends IDVTElementWrapper> void addChildren(List<T> children) {
		// A null or empty list is a no-op. Each element goes through addChild, so every added
		// child gets this node as its parent.
		if(children == null || children.isEmpty()) {
			return;
		}

		for (IDVTElementWrapper elementWrapper : children) {
			this.addChild(elementWrapper);
		}
	}

	@Override
	public <T extends IDVTElementWrapper> void setChildren(List<T> children) {
		// Stores the given list as it is, and the children's parent links are not set here.
		fChildren = (List<BCTreeElementWrapper>) children;
	}

	@Override
	public boolean hasChildren() {
		if(fChildren == null || fChildren.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Remove the specified child if it is the child of this element.
	 *
	 * @param child
	 */
	@Override
	public void removeChild(IDVTElementWrapper child) {
		// This guards against the null list. Removal uses the list's equals-based remove, drops
		// only the first match and leaves the removed child's parent link as it was.
		if(!hasChildren()) {
			return;
		}
		fChildren.remove(child);
	}

	@Override
	public IProject getProject() {
		// A project stored on this node overrides the one the superclass would compute.
		if (fProject != null)
			return fProject;

		return super.getProject();
	}

	public String toString(){
		Object rfElement = getRfElement();
		// Nodes with no reflection element print as an empty string rather than "null".
		return rfElement != null ? rfElement.toString() : "";
	}

	public Object getGoToElement() {
		return fGoToElement;
	}

	public void setGoToElement(Object fgoToElement) {
		this.fGoToElement = fgoToElement;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.BC;
	}

	@Override
	public boolean shouldHaveCustomColor() {
		// This uses the same BCDvtInit test as getCustomColor, so the two methods agree for every
		// element.
		if(this.fElement instanceof BCDvtInit) {
			return true;
		}
		return false;
	}

	@Override
	public int getCustomColor() {
		if(this.fElement instanceof BCDvtInit) {
			// BCDvtInit nodes get SWT's system blue constant, and every other element gets 0.
			return SWT.COLOR_BLUE;
		}
		return 0;
	}
}
