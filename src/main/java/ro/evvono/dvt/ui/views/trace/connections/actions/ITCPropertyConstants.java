/*
 * Holds the property names, command and context identifiers, and context menu id used by the
 * trace-connection actions, plus a mapping from each TCOperation to its command id.
 */
package ro.evvono.dvt.ui.views.trace.connections.actions;

import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;

public interface ITCPropertyConstants {

   public static final String TRACE_IN_EDITOR_AND_VIEWS = "canTraceInEditorAndViews";

   public static final String TRACE_SELECTED_ELEMENT = "canTraceSelectedElement";

   public static final String TRACE_DRIVE_COMMAND_ID = "ro.evvono.dvt.ui.trace.connections.actions.drive";

   public static final String TRACE_LOAD_COMMAND_ID = "ro.evvono.dvt.ui.trace.connections.actions.load";

   public static final String TRACE_DRIVE_AND_LOAD_COMMAND_ID = "ro.evvono.dvt.ui.trace.connections.actions.drive.and.load";

   public static final String TRACE_CONNECTIONS_CONTEXT_ID = "ro.evvono.dvt.ui.trace.connections.actions.context";

   public static final String TRACE_CONNECTIONS_MENU_ID = "#TCContextMenu";

   /**
    * DRIVE, LOAD and DRIVE_AND_LOAD map to their command ids, and any other constant gives "". A
    * null op makes the enum switch throw NullPointerException.
    */
   static String getCommandID(TCOperation op) {
      switch (op) {
         case DRIVE:
            return TRACE_DRIVE_COMMAND_ID;
         case LOAD:
            return TRACE_LOAD_COMMAND_ID;
         case DRIVE_AND_LOAD:
            return TRACE_DRIVE_AND_LOAD_COMMAND_ID;
         default:
            return "";
      }
   }
}
