package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * The string constants are the internal type names that getInternalType returns.
 */
public interface IXXVMObject {

  static String OBJECT = "object"; //$NON-NLS-1$
  static String COMPONENT = "component"; //$NON-NLS-1$
  static String PORT = "port"; //$NON-NLS-1$
  static String CUSTOM_PORT = "custom-port"; //$NON-NLS-1$

  public String getSanitizedFullName();

  /*
   * The name of the objects as it is declared in UVM. E.g uvm_object_wrapper, etc.
   */
  public String getSVType();

  public GoToInfo getCreateCallGoToInfo();

  public GoToInfo getDeclarationTypeGoToInfo();

  public String getName();

  public void serializeBasicData(StringBuilder sb);

  public String getInternalType();
}
