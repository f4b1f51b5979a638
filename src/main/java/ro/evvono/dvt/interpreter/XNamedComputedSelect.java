/*
 * Computed select that prints as its select object. toString goes through
 * DVTStringUtil.appendString and toNiceString goes through HidUtils.toNiceString, both on
 * getSelectObject(), while the select object and computed values go unchanged to XComputedSelect.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTStringUtil;

public class XNamedComputedSelect extends XComputedSelect {

  public XNamedComputedSelect(IHid selectObject, IELParamValue... computedValues) {
    super(selectObject, computedValues);
  }

  @Override
  public String toString() {
    final IHidObject selectObject = getSelectObject();
    return DVTStringUtil.appendString(selectObject);
  }
    
  @Override
  public String toNiceString() {
    final IHidObject selectObject = getSelectObject();
    return HidUtils.toNiceString(selectObject);
  }  

}
