/*
 * Common data of a config-DB set or get call: type, context, instance, field, value, source
 * location and method call. It has a settable evaluation id, adds itself to a String-keyed map of
 * call lists, and serializes into a StringBuilder at an indent.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.MethodCall;

public interface IXXVMConfigDBSetGetCallInfo {

  public String getParameterizedTypeName();

  public String getContext();

  public String getInstName();

  public String getFieldName();

  public String getValue();

  public GoToInfo getGoToInfo();

  public int getIdEvaluation();
  
  public void xAddToCallType(Map<String, List<IXXVMConfigDBSetGetCallInfo>> callTypeMap);
  
  public IRfNamedElement getRfFunction();
  
  public MethodCall getMethodCall();
  
  public boolean isXVMPath();
  
  public void serializeConfigDBCall(StringBuilder sb, String indent);
  
  public void setIdEvaluation(int newIdEvaluation);
  
}
