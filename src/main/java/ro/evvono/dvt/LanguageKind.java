/*
 * Lists the supported language kinds and attaches nine identifier and label strings to each, set
 * once through the constructor as public final fields. Static lookups scan values() in declaration
 * order. They return the first kind whose nature id, editor id or constant name matches, or null
 * when none does. A null field means the kind has no such id, and the id-based lookups skip those
 * kinds rather than match them.
 */
package ro.evvono.dvt;

import java.util.Arrays;
import java.util.Optional;

/**
 * Enumeration of the supported languages. Used to store details about each
 * language (e.g. nature id, view name)
 * 
 */
public enum LanguageKind {

	/**
	 * Arguments follow the constructor order: nature, source, builder, plugin, display name, long
	 * name, view name, editor, perspective. UNKNOWN has no nature id, so from never returns it.
	 */
	UNKNOWN(null, null, "unknown", "unknown", "unknown", "unknown", "unknown", "unknown", "unknown"),

	E("ro.evvono.edt.enature", "ro.evvono.edt.ESource", "ro.evvono.edt.contextbuilder", "ro.evvono.edt", "e Language", "e Language", "e Language", "ro.evvono.edt.ui.editor.EEditor",
			"ro.evvono.edt.ui.perspectives.EDTPerspective"),

	SLN("ro.evvono.slndt.slnnature", "ro.evvono.slndt.SLNSource", "ro.evvono.slndt.contextbuilder", "ro.evvono.slndt", "SLN", "SLN Language", "SLN Language", "ro.evvono.slndt.ui.editor.SLNEditor",
			"ro.evvono.slndt.ui.perspectives.SLNDTPerspective"),

	MSDL("ro.evvono.msdldt.msdlnature", "ro.evvono.msdldt.MSDLSource", "ro.evvono.msdldt.contextbuilder", "ro.evvono.msdldt", "M-SDL", "M-SDL Language", "M-SDL Language",
			"ro.evvono.msdldt.ui.editor.MSDLEditor", "ro.evvono.msdldt.ui.perspectives.MSDLPerspective"),

	PSS("ro.evvono.pssdt.pssnature", "ro.evvono.pssdt.PSSSource", "ro.evvono.pssdt.contextbuilder", "ro.evvono.pssdt", "PSS", "PSS Language", "PSS Language", "ro.evvono.pssdt.ui.editor.PSSEditor",
			"ro.evvono.pssdt.ui.perspectives.PSSPerspective"),

	VLOG("ro.evvono.vlogdt.VlogNature", "ro.evvono.vlogdt.VlogSource", "ro.evvono.vlogdt.VlogBuilder", "ro.evvono.vlogdt", "Verilog", "Verilog/SystemVerilog Language", "SystemVerilog",
			"ro.evvono.vlogdt.ui.editor.VlogEditor", "ro.evvono.vlogdt.ui.perspectives.VlogPerspective"),

	VHDL("ro.evvono.vhdldt.VhdlNature", "ro.evvono.vhdldt.VhdlSource", "ro.evvono.vhdldt.VhdlBuilder", "ro.evvono.vhdldt", "VHDL", "VHDL Language", "VHDL", "ro.evvono.vhdldt.ui.editor.VhdlEditor",
			"ro.evvono.vhdldt.ui.perspectives.VhdlPerspective"),

	/**
	 * CPP and CPP_EXT share the plugin, editor and perspective ids; only their nature ids and
	 * labels differ.
	 */
	CPP("ro.evvono.dvt.cdt.cppnature", null, null, "ro.evvono.dvt.cdt", "C/C++", "C/C++ Language", "C/C++ Language", "org.eclipse.cdt.ui.editor.CEditor", "ro.evvono.dvt.cdt.ui.perspectives.CPPPerspective"),

	CPP_EXT("ro.evvono.dvt.cdt.cppextnature", null, null, "ro.evvono.dvt.cdt", "C/C++ Ext.", "C/C++ Language Extended", "C/C++ Language", "org.eclipse.cdt.ui.editor.CEditor",
			"ro.evvono.dvt.cdt.ui.perspectives.CPPPerspective"),

	/**
	 * TCL, SO and BC have no nature id and are therefore left out of valuesWithNature and never
	 * returned by from.
	 */
	TCL(null, null, null, null, "TCL", "Tool Command Language", "TCL", "org.eclipse.dltk.tcl.ui.editor.TclEditor", null),

	PF("ro.evvono.dvt.pfnature", null, null, null, "UPF/CPF", "UPF/CPF Language", "UPF/CPF", "ro.evvono.dvt.tcl.ui.editor.DVTTclEditor", null),

	SO(null, null, null, null, "Shared Object", "Shared Object", "SO", null, "ro.evvono.dvt.cdt.ui.perspectives.CPPPerspective"),

	BC(null, null, null, "ro.evvono.dvt", "Build Config", "Build Config", "BC", "ro.evvono.dvt.ui.editor.BuildConfigEditor", "ro.evvono.dvt.ui.perspectives.DVTPerspective");

	/**
	 * Set only in the constructor; several are null for some kinds, such as EDITOR_ID for SO and
	 * PERSPECTIVE_ID for TCL, so readers can get null.
	 */
	public final String NATURE_ID;

	public final String SOURCE_ID;

	public final String BUILDER_ID;

	public final String PLUGIN_ID;

	public final String DISPLAY_NAME;

	public final String LONG_NAME;

	public final String VIEW_NAME;

	public final String EDITOR_ID;

	public final String PERSPECTIVE_ID;

	private LanguageKind(String natureId, String sourceId, String builderId, String pluginId, String displayName, String longName, String viewName, String editorId, String perspectiveId) {
		this.NATURE_ID = natureId;
		this.SOURCE_ID = sourceId;
		this.BUILDER_ID = builderId;
		this.PLUGIN_ID = pluginId;
		this.DISPLAY_NAME = displayName;
		this.LONG_NAME = longName;
		this.VIEW_NAME = viewName;
		this.EDITOR_ID = editorId;
		this.PERSPECTIVE_ID = perspectiveId;
	}

	/**
	 * Get the <code>LanguageKind</code> by nature id.
	 */
	public static LanguageKind from(String natureID) {
		// Linear scan. A null argument matches nothing, because kinds with a null NATURE_ID are
		// skipped and equals(null) is false.
		for (LanguageKind lk : values()) {
			if (lk.NATURE_ID != null && lk.NATURE_ID.equals(natureID)) {
				return lk;
			}
		}
		return null;
	}

	/**
	 * Get the <code>LanguageKind</code> by editor id.
	 */
	public static LanguageKind fromEditorID(String editorID) {
		// CPP is declared before CPP_EXT, so the shared id 'org.eclipse.cdt.ui.editor.CEditor'
		// resolves to CPP.
		for (LanguageKind lk : values()) {
			if (lk.EDITOR_ID != null && lk.EDITOR_ID.equals(editorID)) {
				return lk;
			}
		}
		return null;
	}

	/**
	 * 
	 * @return an array of {@link LanguageKind} containing all kinds which have a
	 *         <code>not null</code> {@link LanguageKind#NATURE_ID}.
	 */
	public static LanguageKind[] valuesWithNature() {
		// Keeps 9 of the 13 kinds; UNKNOWN, TCL, SO and BC are dropped.
		return Arrays.asList(values()).stream().filter(lk -> lk.NATURE_ID != null).toArray(LanguageKind[]::new);
	}

	/**
	 * Finds a {@link LanguageKind} with the specified name.
	 * 
	 * @param name
	 *            the name to search for
	 * @return the {@link LanguageKind} object with the specified name or
	 *         <code>null</code> if no element with the given name could be found.
	 */
	public static LanguageKind valueWithName(String name) {
		// Compares against the constant name, not DISPLAY_NAME, ignoring case: 'vlog' gives VLOG,
		// while 'Verilog' and null give null.
		Optional<LanguageKind> optional = Arrays.asList(values()).stream().filter(lk -> lk.name().equalsIgnoreCase(name)).findFirst();
		if (optional.isPresent()) {
			return optional.get();
		}
		return null;
	}

	/**
	 * Accessors for the public fields; VLOG, for example, gives 'SystemVerilog' here and
	 * 'Verilog/SystemVerilog Language' from getLongName.
	 */
	public String getViewName() {
		return VIEW_NAME;
	}

	public String getLongName() {
		return LONG_NAME;
	}
}
