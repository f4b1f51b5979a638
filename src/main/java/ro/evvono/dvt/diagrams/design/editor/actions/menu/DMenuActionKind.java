/*
 * Names each kind of diagram menu entry; createAction turns a kind into its menu items, and
 * setActionKind records which action opened a new diagram.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

/**
 * Various kinds of actions.
 */
public enum DMenuActionKind {
  SEPARATOR,
  GO_TO_SOURCE,
  GO_TO_DECLARATION,
  STEP_INTO,
  STEP_OUT,
  TRACE_DRIVE_AND_LOAD,
  SHOW_CONNECTIONS,
  SHOW_CONNECTIONS_BETWEEN,
  SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC,
  SHOW_IN_PF_DIAGRAM,
  DELETE, EXPAND,
  COLLAPSE,
  SHOW_SOURCES,
  SHOW_DESTINATIONS,
  ADD,
  ADD_WITH_DRIVERS,
  ADD_WITH_LOADS,
  REVEAL,
  ADD_PORTS,
  ADD_ALL_SIGNALS,
}
