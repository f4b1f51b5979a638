/*
 * Config-DB set-call record collecting its associated get calls and reporting whether it is
 * read-only.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;

public interface IXXVMConfigDBSetCallInfo extends IXXVMConfigDBSetGetCallInfo {

  void addAssociatedConfigDBGet(IXXVMConfigDBGetCallInfo associatedConfigDBGet);

  public List<IXXVMConfigDBGetCallInfo> getXAssociatedGetters();

  public boolean isReadOnly();
  
}
