package ro.evvono.dvt.ui.editor.emulation;

import java.util.ArrayList;
import java.util.List;

/**
 * The Enum EditorEmulationMode.
 */
public enum EditorEmulationMode {

  ECLIPSE("eclipse", new DefaultEmulationHandler()), //$NON-NLS-1$
  VI("vi", new ViEmulationHandler()), //$NON-NLS-1$
  EMACS("emacs", new EmacsEmulationHandler()); //$NON-NLS-1$

  private final String name;

  private final EditorEmulationHandler handler;

  private boolean isEnabled;

  private final static List<EditorEmulationMode> AVAILABLE_MODES = new ArrayList<EditorEmulationMode>();

  static {
    for (EditorEmulationMode emulationMode : EditorEmulationMode.values()) {
      if (emulationMode.handler.isAvailable()) {
        AVAILABLE_MODES.add(emulationMode);
      }
    }
  }

  private EditorEmulationMode(String name, EditorEmulationHandler handler) {
    this.name = name;
    this.handler = handler;
    // Every constant calls this, but only the first successful call does anything, since
    // initBindings returns early once the service is cached.
    EditorEmulationHelper.INSTANCE.initBindings();
  }

  /**
   * Gets the name.
   *
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * Activate.
   */
  public void activate() {
    List<EditorEmulationMode> availableModes = getAvailableModes();
    for (EditorEmulationMode availableMode : availableModes) {
      // Every mode is deactivated first, this one included, so at most one mode is enabled
      // afterwards.
      availableMode.deactivate();
    }
    handler.activate();
    isEnabled = true;
  }

  /**
   * Deactivate.
   */
  public void deactivate() {
    isEnabled = false;
    handler.deactivate();
  }

  /**
   * Checks if is enabled.
   *
   * @return true, if is enabled
   */
  public boolean isEnabled() {
    return isEnabled;
  }

  /**
   * Gets the available modes.
   *
   * @return the available modes
   */
  public static List<EditorEmulationMode> getAvailableModes() {
    return AVAILABLE_MODES;
  }

  /**
   * Checks if is available.
   *
   * @return true, if is available
   */
  public static boolean isAvailable() {
    return !AVAILABLE_MODES.isEmpty();
  }

  /**
   * Value of available.
   *
   * @param value
   *          the value
   * @return the editor emulation mode
   */
  public static EditorEmulationMode valueOfAvailable(String value) {
    for (EditorEmulationMode availableMode : AVAILABLE_MODES) {
      if (availableMode.getName().equals(value)) {
        return availableMode;
      }
    }
    // Unknown, null or empty names all give ECLIPSE, even when ECLIPSE is not in the available
    // list.
    return EditorEmulationMode.ECLIPSE;
  }
}
