package ro.evvono.dvt.ui.views.designhierarchy;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Node in the design hierarchy tree, with children of type T, an instance type and an optional
 * connected component.
 */
public interface IDHNode<T> {

	Object getRfElement();

	List<T> getChildren();

	void setInstanceType(IRfDesignElement instanceType);

	void addChild(T child);

	/**
	 * Sets the unique id.
	 * 
	 * @param uniqueID the new unique id
	 */
	void setUniqueID(long uniqueID);

	/**
	 * Gets the instance type.
	 * 
	 * @return the instance type
	 */
	IRfNamedElement getInstanceType();
	
	IRfNamedElement getConnectComponent();
	/**
	 * Sets the additional info.
	 * 
	 * @param attr the attrib
	 * @param data the data
	 */
	void setAdditionalInfo(IDVTElementWrapper.Attribute attr, String data);

}
