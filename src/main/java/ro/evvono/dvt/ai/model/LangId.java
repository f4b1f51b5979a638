/*
 * Lists languages, each tied to the string that getValue returns for IStringRepresentableEnum; for
 * example, VLOG gives systemverilog and UNKNOWN gives unknown.
 */
package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

public enum LangId implements IStringRepresentableEnum {
    VLOG("systemverilog"),
    VHDL("vhdl"),
    E("elanguage"),
    PSS("pss"),
    UNKNOWN("unknown");

    String id;

    LangId(String langId) { this.id = langId; }

    @Override
    public String getValue() {
        return id;
    }
}
