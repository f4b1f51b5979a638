/*
 * Holds the translated titles of the diagram menu actions as static strings, which NLS fills from
 * a resource bundle when the class first loads.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import org.eclipse.osgi.util.NLS;

/**
 * Translation strings for diagram menu actions texts.
 */
public class DMenuActionMessages extends NLS {

  /**
   * The fully qualified class name serves as the bundle base name, so the properties file sits in
   * this package with this class's simple name.
   */
  private static final String BUNDLE_NAME = DMenuActionMessages.class.getName();

  /**
   * NLS assigns each public static field from the bundle key with the same name as the field.
   */
  public static String stepIntoTitle;
  public static String stepOutTitle;
  public static String goToSourceTitle;
  public static String goToDeclarationTitle;
  public static String traceTitle;
  public static String traceDriveTitle;
  public static String traceLoadTitle;
  public static String traceDriveAndLoadTitle;
  public static String showConnectionsTitle;
  public static String showConnectionsBetweenTitle;
  public static String showConnectionsBetweenFlowToSchematicTitle;
  public static String showInSNDiagram;
  public static String deleteTitle;
  public static String expandTitle;
  public static String collapseTitle;
  public static String showPortSourceTitle;
  public static String showPortDestinationTitle;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, DMenuActionMessages.class);
  }

  /**
   * Private so the class is used only through its static fields.
   */
  private DMenuActionMessages() {}
}
