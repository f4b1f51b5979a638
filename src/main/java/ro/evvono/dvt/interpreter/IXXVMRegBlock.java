/*
 * Describes a register or a register block, told apart by RegisterKind, with its name, access
 * rights, sequencer, full name, comment, address in hex and decimal, and its named element and
 * class. Nodes form a tree through addChildren and getChildren, and each one serializes into a
 * StringBuilder with a tab prefix.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public interface IXXVMRegBlock {

  public static enum RegisterKind {
    REGISTER, BLOCK
  }

  /**
   * Gives no associated type unless an implementer overrides this.
   */
  public default IRfNamedElement getRegBlockAssocType() {
    return null;
  }

  public RegisterKind getKind();

  public IRfNamedElement getNamedElement();

  public String getName();

  public String getRights();

  public String getSequencerName();

  public String getRegisterFullName();
  
  public void deepClean();

  public GoToInfo getGoToInfo();

  public IRfNamedElement getRfClass();

  public String getComment();
  
  public void setRfNamedElement(IRfNamedElement rfNamedElement);
  
  public void setRfClass(IRfNamedElement rfClass);
  
  public void setComment(String comment);

  public void serializeRegister(StringBuilder serializeCurrentRegister, String tab);

  public void addChildren(IXXVMRegBlock xxvmRegBlock);

  public List<IXXVMRegBlock> getChildren();

  public boolean isBlockRegisters();
  
  /**
   * Utility to easily show address value in hex string representation
   */
  public String getAddressBase16();
  
  /**
   * Utility to easily show address value in decimal string representation
   */
  public String getAddressBase10();
}
