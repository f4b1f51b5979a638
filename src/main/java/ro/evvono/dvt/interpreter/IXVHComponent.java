/*
 * Verification-hierarchy object that builds itself into a component model, given the builder, the
 * parent model component and the parent hierarchy component.
 */
package ro.evvono.dvt.interpreter;

public interface IXVHComponent extends IXVHObject {

	public void build(IXUVMElaborationBuilder xvmBuilder, IXXVMComponent parentComponent,
			IXVHComponent parentXvhComponent);

}
