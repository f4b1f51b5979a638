package ro.evvono.dvt.diagrams.ch.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Abstract DVT connectivity diagram model element.
 *
 */
public abstract class CHObject implements ICHElement {
  /**
   * Captures the last identifier after any "pkg::" scopes, dropping whatever follows it, such as a
   * "#(...)" parameter list; "p::q::fifo #(8)" gives "fifo".
   */
  protected static final Pattern TYPE_PATTERN = Pattern.compile("^(?:[a-zA-Z_$][a-zA-Z\\d_$]*::)*([a-zA-Z_$][a-zA-Z\\d_$]*)\\s*#*.*");
  private final String path;
  private final String name;
  private final String type;
  private final String svType;
  private final CHContainer parent;

  private boolean isInterpMode;
  private boolean isVisible = true;
  private boolean isRelevant = true;

  private CHParameters parameters;

  protected CHObject(String path, String name, String type, String svType, CHContainer parent) {
    this.path = path;
    this.name = name;
    this.type = type;
    this.svType = svType;
    this.parent = parent;
    // Each object gets its own parameters object, so flags are never shared between instances.
    this.parameters = CHParameters.getDefault();
  }

  /**
   * @return the path
   */
  public String getPath() {
    return path;
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @return the type
   */
  public String getType() {
    return type;
  }

  /**
   * @return true if the diagram element should be visible
   */
  public boolean isVisible() {
    return isVisible;
  }

  /**
   * Sets whether the element is visible or not
   * <p>
   * Won't change the visibility of the element if it is not marked as relevant
   * @param value the visibility
   * @param isRelevant whether the visibility may be changed
   */
  public void setIsVisible(boolean value, boolean isRelevant) {
    // When isRelevant is false, the current visibility is kept.
    this.isVisible = isRelevant ? value : this.isVisible;
  }

  /**
   * Set as visible or invisible the diagram element
   */
  public void setVisible(boolean isVisible) {
    this.isVisible = isVisible;
  }

  /**
   * @return true if this element is marked as relevant
   */
  public boolean isRelevant() {
    return isRelevant;
  }

  public void setIsRelevant(boolean value) {
    isRelevant = value;
  }

  /**
   * Resets both visibility and relevancy of this element
   */
  public void resetVisibilityAndRelevant() {
    this.isVisible = true;
    this.isRelevant = true;
  }

  public CHParameters getParameters() {
    // With null parameters this returns a new default each time, so flags set on the result are
    // lost; addFlag and removeFlag do nothing in that case.
    return (parameters != null) ? parameters : CHParameters.getDefault();
  }

  public void setParameters(CHParameters parameters) {
    this.parameters = parameters;
  }

  public void addFlag(CHParameters.CHParametersFlag flag) {
    if (parameters != null) {
      parameters.addFlag(flag);
    }
  }

  public void removeFlag(CHParameters.CHParametersFlag flag) {
    if (parameters != null) {
      parameters.removeFlag(flag);
    }
  }

  public boolean hasFlag(CHParameters.CHParametersFlag flag) {
    if (parameters != null) {
      return parameters.hasFlag(flag);
    }

    return false;
  }

  /**
   * Return the type stripped of any annotations
   *
   * return the bare type, or if missing, the bare name
   */
  public String getSanitizedType(LanguageKind languageKind, boolean acceptName) {
    if (type == null) {
      return acceptName ? name : null;
    }

    // Types in these languages are returned unchanged; no scope stripping is done.
    if (languageKind == LanguageKind.E || languageKind == LanguageKind.SLN) {
      return type;
    } else {
      Matcher matcher = TYPE_PATTERN.matcher(type);
      if (!matcher.matches()) {
        return type;
      }

      // Input that does not match the pattern is returned unchanged above.
      return matcher.group(1);
    }
  }

  /**
   * Returns the name without any index (for verilog arrays)
   */
  public String getSanitizedName(LanguageKind languageKind) {
    if (languageKind == LanguageKind.VLOG) {
      // Only a bracket after the first character is stripped; "mem[3]" gives "mem", while a name
      // starting with "[" is kept whole.
      int indexArray = name.indexOf("[");
      if (indexArray > 0) {
        return name.substring(0, indexArray);
      }
    }
    return name;
  }

  /**
   * @return SV type
   */
  public String getSVType() {
    return svType;
  }

  /**
   * @return the parent
   */
  public CHContainer getParent() {
    return parent;
  }

  /**
   * Returns the marker for the inspect view associated with this element
   * <p>
   * No marker is available by default
   */
  @Override
  public GoToInfo getInspectViewMarker() {
    return null;
  }

  /**
   * @return true if the CHObject has the design as a parent
   */
  public boolean isInsideDesign() {
    CHContainer parent = getParent();

    // Walks all ancestors, not just the direct parent.
    while (parent != null) {
      if (parent instanceof CHDesign) {
        return true;
      }

      parent = parent.getParent();
    }

    return false;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Identity is name and path only; type, parent and flags are ignored.
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + ((path == null) ? 0 : path.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    CHObject other = (CHObject) obj;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    if (path == null) {
      if (other.path != null)
        return false;
    } else if (!path.equals(other.path))
      return false;
    return true;
  }

  /**
   * @return true when the element is in interpolated mode (false otherwise)
   */
  public boolean isInterpMode() {
    return isInterpMode;
  }

  public void setInterpMode(boolean isInterpMode) {
    this.isInterpMode = isInterpMode;
  }
}
