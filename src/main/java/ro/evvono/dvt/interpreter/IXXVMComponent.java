package ro.evvono.dvt.interpreter;

import com.google.re2j.Pattern;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;

/**
 * Interface used for elements which hold data corresponding to an xvm 'Component'. An object implementing this
 * interface may hold other children implementing the same interface, in order to give a hierarchical structure of the model.
 */
public interface IXXVMComponent extends IRfVHBreadcrumbElement, IXXVMObject {
  /**
   * Class names that count as TLM FIFOs; the set is unmodifiable, so adding to it at runtime
   * throws.
   */
  public Set<String> TLM_FIFOS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("uvm_tlm_fifo_base", "uvm_tlm_fifo", //$NON-NLS-1$ //$NON-NLS-2$
      "uvm_tlm_analysis_fifo", "uvm_sequencer_analysis_fifo", "tlm_fifo_base", "tlm_fifo", "tlm_analysis_fifo", "analysis_fifo", "sequencer_analysis_fifo", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
      "uvm_fifo"))); //$NON-NLS-1$

  /**
   * Matches both the "uvm_" and "ovm_" prefixes of the component base class name.
   */
  Pattern XVM_COMPONENT_PATTERN = Pattern.compile("(u|o)vm_component"); //$NON-NLS-1$

  /**
   * Matches both the "uvm_" and "ovm_" spellings of the test top name.
   */
  Pattern XVM_TEST_TOP_PATTERN = Pattern.compile("(u|o)vm_test_top"); //$NON-NLS-1$

  /**
   * Adds a child xml contributor to this xml contributor
   *
   * @param child
   *          child that is added to this xml contributor
   */
  public void addChildren(IXXVMComponent child);


  public void addPorts(IXXVMComponent port);

  /**
   * Components default to the Verilog language kind unless an implementation overrides this.
   */
  public default LanguageKind getLanguageKind() {
    return LanguageKind.VLOG;
  }

  /**
   * Returns a list containing all the ports of this component
   *
   * @return a list containing all the ports of this component
   */
  public List<IXXVMComponent> getPorts();

  public IRfNamedElement getRfClass();

  /**
   * Returns the sanitized type of the component
   */
  public String getSanitizedType(LanguageKind lKind, boolean withParentName);

  public IXXVMComponent getParent();

  /**
   * Sets the name element associate with this component
   *
   * @param name
   *          name element associated with this component
   */
  public void setNamedElement(IRfNamedElement name);

  @Override
  public IRfNamedElement getNamedElement();

  public List<IXXVMComponent> getChildren();

  public IProject getIProject();

  /**
   * Collects the xml data corresponding to this component and its children into the xmlBuilder
   *
   * @param xmlBuilder
   *          the string builder containing the xml data
   */
  public void collectXML(StringBuilder xmlBuilder, StringBuilder tailBuffer, String indent);

  /**
   * Serialize this component and all its children into the xmlBuilder
   *
   * @param xmlBuilder
   *          the string builder containing the xml data
   */
  public void serializeComponent(StringBuilder xmlBuilder, StringBuilder tailBuffer, String indent);

  /**
   * Returns the time stamp of the component
   */
  public String getTimeStamp();

  /**
   * Return true if factory was overridden for this component
   */
  public boolean getIsFactoryOverriden();

  /**
   * Returns the type name of the component
   *
   * @return type of the component
   */
  public String getTypeName();

  /**
   * A component counts as encrypted only when it has a named element that lies inside encrypted
   * source; with no named element it is never encrypted.
   */
  public default boolean isEncrypted() {
    IRfNamedElement name = getNamedElement();
    if (name != null && name.isInsideEncrypted()) {
      return true;
    }
    return false;
  }

}
