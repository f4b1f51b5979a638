/*
 * Exposes the localized status texts for smart-copy and paste outcomes as public static strings
 * that NLS fills in once, when the class is first loaded.
 */
package ro.evvono.dvt.ui.smartcopy;

import org.eclipse.osgi.util.NLS;

public class SmartCopyMessages extends NLS {

  /**
   * The bundle name is this class's fully qualified name, so the properties file must sit beside
   * it under that name, with one key per field name below.
   */
  private static final String BUNDLE_NAME = SmartCopyMessages.class.getName(); //$NON-NLS-1$

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, SmartCopyMessages.class);
  }

  public static String STATUS_MESSAGE_INFO_FINISHED_COPY;
  public static String STATUS_MESSAGE_INFO_FINISHED_PASTE;
  public static String STATUS_MESSAGE_INFO_EMPTY_FINISHED_PASTE;
  public static String STATUS_MESSAGE_INFO_FIRST_COPY;
  public static String STATUS_MESSAGE_INFO_WRONG_SCOPE;
  public static String STATUS_MESSAGE_ERROR_NULL_SCOPE;
  public static String STATUS_MESSAGE_ERROR_GENERAL_COPY;
  public static String STATUS_MESSAGE_ERROR_GENERAL_PASTE;
  public static String STATUS_MESSAGE_ERROR_UNSUPPORTED_OPERATION;
}
