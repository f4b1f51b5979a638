package ro.evvono.dvt.ui.views;

/**
 * Kinds a view registers with: the information kinds state what the view shows, and the CAN_HANDLE
 * kinds state which events it accepts.
 */
public enum ViewKind {
  /** Registers the view as an information view about a project */
  PROJECT_INFORMATION,
  /** Registers the view as an information view about a file */
  FILE_INFORMATION,
  /** Registers the view as an information view about a specific element */
  FIXED_ELEMENT_INFORMATION,
  /** Registers the view as an information view about an element that is dynamically computed */
  DYNAMIC_ELEMENT_INFORMATION,
  /** Registers the view as a non-information view */
  NO_INFORMATION,
  
  
  /** 
   * Registers the view as a view that can handle a resource selection changed.
   * It should be also an information view type */  
  CAN_HANDLE_RESOURCE_SELECTION_CHANGED,
  
  /**
   * Specify that the view is ready to handle all builds events
   */
  CAN_HANDLE_ALL_BUILD_EVENTS,
  /**
   * Specify that the view is ready to handle FULL BUILD events
   */
  CAN_HANDLE_FULL_BUILD,
  /**
   * Specify that the view is ready to handle INCREMENTAL BUILD events
   */
  CAN_HANDLE_INCREMENTAL_BUILD,
  /**
   * Specify that the view is ready to handle CLEAN BUILD events
   */
  CAN_HANDLE_CLEAN_BUILD,
  /**
   * Specify that the view is ready to handle GUI filters clear from action
   */
  CAN_HANDLE_GUI_FILTERS,
  
}
