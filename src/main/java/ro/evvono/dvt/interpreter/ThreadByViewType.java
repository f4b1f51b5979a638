package ro.evvono.dvt.interpreter;

/**
 * The view that an interpreter thread serves.
 */
public enum ThreadByViewType {
  /**
   * Generic Value Holder view
   */
  VH_VIEW, 
  /**
   * UVM HW registers view
   */
  REGISTERS_VIEW,
  /**
   * UVM Config DB view (for displaying Set and Get calls made on UVM Config DB)
   */
  CONFIG_DB_VIEW,
  /**
   * UVM Factory override view (for displaying Factory override operations)
   */
  FACTORY_OVERRIDES_VIEW
}
