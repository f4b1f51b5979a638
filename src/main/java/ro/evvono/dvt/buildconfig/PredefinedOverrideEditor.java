/*
 * Registry of named editor overrides built once in the static block, where each constructor call
 * registers itself in an insertion-ordered map, so names() follows declaration order. from(name)
 * looks an entry up and, on its first request, asks the workbench editor registry for the
 * descriptor matching the editor id. It then marks the entry cached so later calls skip that
 * lookup. cached is transient, and setCached lets package code reset it to force a fresh lookup.
 */
package ro.evvono.dvt.buildconfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class PredefinedOverrideEditor extends OverrideEditor {
  private static final long serialVersionUID = 1L;

  private static final Map<String, PredefinedOverrideEditor> PREDEFINED_EDITORS_MAP = new LinkedHashMap<String, PredefinedOverrideEditor>();

  static {
    // Instances are not kept here, because the constructor stores each one in the map under its
    // name.
    new PredefinedOverrideEditor("SV", "ro.evvono.vlogdt.ui.editor.VlogEditor", "DVT");
    new PredefinedOverrideEditor("VHDL", "ro.evvono.vhdldt.ui.editor.VhdlEditor", "DVT");
    new PredefinedOverrideEditor("E", "ro.evvono.edt.ui.editor.EEditor", "DVT");
    new PredefinedOverrideEditor("SLN", "ro.evvono.slndt.ui.editor.SLNEditor", "DVT");
    new PredefinedOverrideEditor("PSS", "ro.evvono.pssdt.ui.editor.PSSEditor", "DVT");
    new PredefinedOverrideEditor("M-SDL", "ro.evvono.msdldt.ui.editor.MSDLEditor", "DVT");
    new PredefinedOverrideEditor("BC", "ro.evvono.dvt.ui.editor.BuildConfigEditor", "DVT");
    new PredefinedOverrideEditor("CPP", "org.eclipse.cdt.ui.editor.CEditor", "CDT");

    new PredefinedOverrideEditor("BASH", "basheditor.editors.BashEditor", "BASH");
    new PredefinedOverrideEditor("JAVA", "org.eclipse.jdt.ui.CompilationUnitEditor", "JDT");
    new PredefinedOverrideEditor("LUA", "org.eclipse.ldt.ui.editor", "LUA");
    new PredefinedOverrideEditor("PERL", "org.epic.perleditor.editors.PerlEditor", "PERL");
    new PredefinedOverrideEditor("PYTHON", "org.python.pydev.editor.PythonEditor", "PYTHON");
    new PredefinedOverrideEditor("RUBY", "org.eclipse.dltk.ruby.ui.editor.RubyEditor", "RUBY");
    new PredefinedOverrideEditor("TCL", "org.eclipse.dltk.tcl.ui.editor.TclEditor", "TCL");
  }

  public static final Set<String> names() {
    // Returns the map's key set, a view that reflects the map's current keys.
    return PREDEFINED_EDITORS_MAP.keySet();
  }

  private String name;
  /**
   * Being transient, deserialized copies start uncached and repeat the descriptor lookup.
   */
  private transient boolean cached;
  private final String pluginName;

  private PredefinedOverrideEditor(String name, String editorId, String pluginName) {
    // The descriptor starts null and is filled in only by from.
    super(editorId, null);
    this.pluginName = pluginName;
    this.name = name;
    PREDEFINED_EDITORS_MAP.put(name, this);
  }

  public static PredefinedOverrideEditor from(String name) {
    PredefinedOverrideEditor result = PREDEFINED_EDITORS_MAP.get(name);
    if (result == null)
      return null;

    if (!result.cached) {
      // cached is set before the workbench checks, so if the workbench or registry is missing this
      // call returns null. Later calls then return the entry without a descriptor.
      result.cached = true;

      IWorkbench workbench = PlatformUI.getWorkbench();
      if (workbench == null)
        return null;

      IEditorRegistry editorRegistry = workbench.getEditorRegistry();
      if (editorRegistry == null)
        return null;

      // findEditor returns null when no editor with that id is registered, leaving the descriptor
      // null.
      result.setDescriptor(editorRegistry.findEditor(result.getEditorId()));
    }
    return result;
  }

  public String getPluginName() {
    return pluginName;
  }

  @Override
  public String toString() {
    return String.valueOf(name);
  }

  void setCached(boolean cached) {
    this.cached = cached;
  }
}
