package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.power.format.DVTPFInfo;

/**
 * Gate for a power domain; its mapping is expected to be the power format info that supplies
 * color, name and source location.
 */
public class NLPDInstanceGate extends NLInstanceGate {

    @Override
    protected NLPDInstanceGate init(Object mapping) {
        setMapping(mapping);
        setParameters(NLFactory.createParameters());
        setKind(NLGateKind.POWER_DOMAIN);
        return this;
    }

    /**
     * Constructor.
     *
     * @param name the name of the new instance gate
     * @param enclosingGate the enclosing gate in the hierarchy
     */
    protected NLPDInstanceGate(String name, NLInstanceGate enclosingGate) {
        super(name, enclosingGate);
    }

    /**
     * @return the RGB color
     */
    public RGB getColor() {
        DVTPFInfo pfInfo = getPFInfo();
        return pfInfo != null ? pfInfo.getPowerDomainBgRGB() : null;
    }

    @Override
    public Collection<GoToInfo> getGoToSource() {
        DVTPFInfo pfInfo = getPFInfo();
        if (pfInfo == null) {
            return null;
        }
        GoToInfo goToInfo = GoToInfo.of(pfInfo.getFilePath(), -1, -1, pfInfo.getStartLine(), pfInfo.getEndLine(),
                pfInfo.getPowerDomainName(), LanguageKind.PF);
        return Collections.singleton(goToInfo);
    }

    /**
     * @return Power Domain pfInfo - see {@link DVTPFInfo}
     */
    public DVTPFInfo getPFInfo() {
        return getMapping(DVTPFInfo.class);
    }

    /**
     * @return the name of the Power Domain
     */
    public String getPowerDomainName() {
        // Empty name instead of null when the mapping is missing or of another type.
        DVTPFInfo pfInfo = getPFInfo();
        if (pfInfo == null) {
            return "";
        }
        return pfInfo.getPowerDomainName();
    }

}
