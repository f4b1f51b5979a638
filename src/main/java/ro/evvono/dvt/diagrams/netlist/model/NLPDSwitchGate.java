/*
 * Represents a power-switch gate whose mapping is a UPF power switch description. init sets the
 * mapping, fresh parameters and the POWER_SWITCH kind. The navigation and name getters read that
 * mapping back, giving null or an empty name when none is mapped.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Collection;
import java.util.Collections;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.power.format.upf.DVTUPFPowerSwitchInfo;

public class NLPDSwitchGate extends NLInstanceGate {

  protected NLPDSwitchGate(String name, NLInstanceGate enclosingGate) {
    super(name, enclosingGate);
  }

  @Override
  protected NLInstanceGate init(Object src) {
    setMapping(src);
    setParameters(NLFactory.createParameters());
    setKind(NLGateKind.POWER_SWITCH);
    return this;
  }

  @Override
  public Collection<GoToInfo> getGoToSource() {
    final DVTUPFPowerSwitchInfo switchInfo = getPFSwitchInfo();
    if (switchInfo == null) {
      return null;
    }
    // Builds a single navigation target for the switch's start-to-end line range in its file,
    // passing -1 for the two arguments before that range and the PF language kind.
    return Collections.singleton(
        GoToInfo.of(switchInfo.getFilePath(), -1, -1, switchInfo.getStartLine(), switchInfo.getEndLine(),
            switchInfo.getName(), LanguageKind.PF));
  }

  public DVTUPFPowerSwitchInfo getPFSwitchInfo() {
    return getMapping(DVTUPFPowerSwitchInfo.class);
  }

  public String getPowerSwichName() {
    final DVTUPFPowerSwitchInfo switchInfo = getPFSwitchInfo();
    if (switchInfo == null) {
      return "";
    }
    return switchInfo.getName();
  }

}
