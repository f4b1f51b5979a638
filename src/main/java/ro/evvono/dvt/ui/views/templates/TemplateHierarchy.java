package ro.evvono.dvt.ui.views.templates;

import java.util.LinkedList;
import java.util.List;

/**
 * Class for hierarchy with templates data
 */
public class TemplateHierarchy implements Comparable<Object> {

	/** Nature type constant */
	static public final String NATURE_TYPE = "nature";

	/** Context type constant */
	static public final String CONTEXT_TYPE = "context";

	/** Template type constant */
	static public final String TEMPLATE_TYPE = "template";

	/** Root type constant */
	static public final String ROOT_TYPE = "root";

	/** The template, nature or context represented by this class */
	Object fData = null;

	/** The type of the item represented by this class */
	String fType = "";

	/** The parent node of this item */
	TemplateHierarchy fParent = null;

	/** The list of children of this item */
	List<TemplateHierarchy> fChildren = new LinkedList<>();

	/**
	 * Creates an entry in the hierarchy of templates representing the given item,
	 * type and parent in the hierarchy
	 * 
	 * @param data
	 *            the item
	 * @param type
	 *            the type
	 * @param parent
	 *            the parent
	 */
	public TemplateHierarchy(Object data, String type, TemplateHierarchy parent) {
		fData = data;
		fType = type;
		fParent = parent;
	}

	public List<TemplateHierarchy> getChildren() {
		return fChildren;
	}

	public Object getData() {
		return fData;
	}

	public String getType() {
		return fType;
	}

	public TemplateHierarchy getParent() {
		return fParent;
	}

	public String getName() {
		if (fType.equals(NATURE_TYPE) || fType.equals(CONTEXT_TYPE)) {
			// For nature and context nodes, the data is the raw id string.
			return (String) fData;
		}

		// Every other type is cast to CustomTemplate, so calling this on a root node throws
		// ClassCastException.
		return ((CustomTemplate) fData).getName();
	}

	public String getNiceName() {
		if (fType.equals(NATURE_TYPE)) {
			return TemplatesViewUtils.getNatureNiceName((String) fData);
		} else if (fType.equals(CONTEXT_TYPE)) {
			return TemplatesViewUtils.getNiceContextId((String) fData);
		}

		return ((CustomTemplate) fData).getName();
	}

	/**
	 * @return the custom template if available (by checking if its data is a CustomTemplate element), null
	 *         otherwise
	 */
	public CustomTemplate getCustomTemplate() {
		if (fData instanceof CustomTemplate) {
			return (CustomTemplate) fData;
		}
		return null;
	}

	/**
	 * @param child
	 *            to add
	 */
	public void addChild(TemplateHierarchy child) {
		fChildren.add(child);
	}

	/**
	 * @return if this entry has children
	 */
	public boolean hasChildren() {
		return !fChildren.isEmpty();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof TemplateHierarchy)) {
			return false;
		}

		TemplateHierarchy th = (TemplateHierarchy) obj;

		// Any two root nodes are equal, whatever their data.
		if (th.getType().equals(ROOT_TYPE)) {
			if (getType().equals(ROOT_TYPE)) {
				return true;
			} else {
				return false;
			}
		}

		if (!th.getType().equals(getType()) || !th.getName().equals(getName())) {
			return false;
		}

		if (th.getType().equals(NATURE_TYPE)) {
			return true;
		}

		if (th.getType().equals(CONTEXT_TYPE)) {
			// Contexts are the same only under an equal nature, so the same context id under two
			// natures gives two different nodes.
			return th.getParent().equals(getParent());
		}

		// now template types
		CustomTemplate thTemplate = th.getCustomTemplate();
		CustomTemplate template = getCustomTemplate();

		// Templates with the same name are told apart by project first, and after that by Template
		// equality.
		if (!thTemplate.getProjectName().equals(template.getProjectName())) {
			return false;
		}

		if (thTemplate.equals(template)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// The hash is built from the same fields equals compares, type, then name, then parent or
		// template, so equal nodes hash the same.
		int result = 1;
		result = 31 * result + ((fType == null) ? 0 : fType.hashCode());

		if (ROOT_TYPE.equals(fType)) {
			return result;
		}

		String name = getName();
		result = 31 * result + ((name == null) ? 0 : name.hashCode());

		if (NATURE_TYPE.equals(fType)) {
			return result;
		}

		if (CONTEXT_TYPE.equals(fType)) {
			result = 31 * result + ((fParent == null) ? 0 : fParent.hashCode());
			return result;
		}

		CustomTemplate template = getCustomTemplate();
		result = 31 * result + ((template == null) ? 0 : template.hashCode());

		return result;
	}

	@Override
	public int compareTo(Object o) {
		if (!(o instanceof TemplateHierarchy)) {
			return -1;
		}

		TemplateHierarchy th = (TemplateHierarchy) o;

		// Orders by type, then by name; a match returns 0 without checking parent or project.
		int cmp = getType().compareTo(th.getType());
		if (cmp != 0) {
			return cmp;
		}

		return getName().compareTo(th.getName());
	}

}
