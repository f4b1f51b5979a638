/*
 * Config-DB get-call record that can be associated with a set call and return it.
 */
package ro.evvono.dvt.interpreter;

public interface IXXVMConfigDBGetCallInfo extends IXXVMConfigDBSetGetCallInfo {
  
  public void setHasBeenAssociated(IXXVMConfigDBSetCallInfo associatedSetCall);
  
  public IXXVMConfigDBSetCallInfo getAssociatedSetCall();
  
}
