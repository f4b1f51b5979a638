/*
 * Copies an interpreter component's name and SV type once, at construction. The getters then
 * return those copied strings and never consult the component again.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import ro.evvono.dvt.interpreter.IXXVMComponent;

public class XXVMSerializationWrapper {
	
	// ================= Members ================= //
	private String instanceName;
	private String instanceType;
	
	// ================= Constructor ================= //
	public XXVMSerializationWrapper(IXXVMComponent element) {
		instanceName = element.getName();
		instanceType = element.getSVType();
	}
	
	public String getName() {
		return instanceName;
	}
	
	public String getType() {
		return instanceType;
	}
}
