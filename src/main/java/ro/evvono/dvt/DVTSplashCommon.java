/*
 * Common base for the checks. FN maps encoded feature strings to project nature ids. Every check
 * or release goes through hasFeature or i0, which decode with the subclass's dec and call DFLI.I.c
 * or DFLI.I.a. The F636F7265 feature is special-cased throughout: it is requested when any FN
 * nature is present or when the environment variable is set, and released otherwise.
 */
package ro.evvono.dvt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.flclient.DFLI;
import ro.evvono.dvt.utils.Utils;

abstract class DVTSplashCommon {

  protected static final boolean DVT_LICENSE_CORE_CHECKOUT_FORCE;

  static {
    // Read once at class load; any value, even an empty one, turns it on.
    DVT_LICENSE_CORE_CHECKOUT_FORCE = System.getenv("DVT_LICENSE_CORE_CHECKOUT_FORCE") != null;
  }

  /**
   * The keys stay encoded until hasFeature or i0 decodes them. As a HashMap, its iteration order
   * in z is unspecified.
   */
  protected static final Map<String, String> FN = new HashMap<>();
  static {
    FN.put("F65", "ro.evvono.edt.enature");
    FN.put("F736C6E", "ro.evvono.slndt.slnnature");
    FN.put("F73646C", "ro.evvono.msdldt.msdlnature");
    FN.put("F707373", "ro.evvono.pssdt.pssnature");
    FN.put("F7376", "ro.evvono.vlogdt.VlogNature");
    FN.put("F7668646C", "ro.evvono.vhdldt.VhdlNature");
    FN.put("F6370705F657874", "ro.evvono.dvt.cdt.cppextnature");
  }

  public boolean c() {
    // With no environment variable and no FN nature open, returns false without calling
    // hasFeature.
    if (DVT_LICENSE_CORE_CHECKOUT_FORCE || !getNatures().isEmpty()) {
      return hasFeature("F636F7265");
    }
    return false;
  }

  public boolean ccc() {
    return hasFeature("F636F7265");
  }

  /**
   * Returns false for a null or inaccessible project, for an unknown key, for a missing nature, or
   * on any exception, which includes a null feature. F636F7265 is checked against
   * Utils.hasDvtNature instead of FN. Only after those checks pass are hasFeature(F636F7265) and
   * then hasFeature(feature) called, so F636F7265 is queried twice when it is the feature itself.
   */
  public boolean c(IProject project, String feature) {
    try {
      if (project == null || !project.isAccessible()) {
        return false;
      }
      if (feature.equals("F636F7265")) {
        if (!Utils.hasDvtNature(project)) {
          return false;
        }
      } else {
        if (!FN.containsKey(feature)) {
          return false;
        }
        if (!project.hasNature(FN.get(feature))) {
          return false;
        }
      }
    } catch (Exception e) {
      return false;
    }
    if (hasFeature("F636F7265")) {
      if (hasFeature(feature)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * The form some callers use for {@link #c(IProject, String)}: the same check.
   */
  public boolean check(IProject project, String feature) {
    return c(project, feature);
  }

  /**
   * Core feature checkout, as {@link #ccc()}.
   */
  public boolean isLicensed() {
    return ccc();
  }

  /**
   * Checks out or releases the features again after the projects' natures changed, as {@link #z()}.
   */
  public void refresh() {
    z();
  }

  public abstract boolean cc(String... features);

  public void i(String feature) {
    i0(feature);
  }

  /**
   * Does nothing by default; DVTSplash installs display filters here.
   */
  public void x() {
  }

  public void z() {
    Set<String> natures = getNatures();
    for (Map.Entry<String, String> entry : FN.entrySet()) {
      if (natures.contains(entry.getValue())) {
        hasFeature(entry.getKey());
      } else {
        i0(entry.getKey());
      }
    }
    if (!DVT_LICENSE_CORE_CHECKOUT_FORCE && natures.isEmpty()) {
      i0("F636F7265");
    } else {
      hasFeature("F636F7265");
    }
  }

  /**
   * Final, so every subclass decodes and checks features the same way.
   */
  protected final boolean hasFeature(String feature) {
    return DFLI.I.c(dec(feature));
  }

  protected final void i0(String feature) {
    DFLI.I.a(dec(feature));
  }

  protected abstract Set<String> getNatures();

  public abstract String dec(String encoded);

}
