/*
 * Holds the preference keys and default values for the diagram settings, which are stored
 * globally. Each key constant has a matching _DEFAULT constant of the type the setting uses: a
 * boolean, a numeric string, or an RGB color. isDiagramPref recognises diagram keys by prefix, and
 * every key declared here begins with "mdiagram." or "graphviz.", so each one passes that test.
 */
package ro.evvono.dvt.ui.preferences;

import org.eclipse.swt.graphics.RGB;

/**
 * Class to hold constants used in Graphviz Diagram 
 * The constants/values are stored <b>globally</b> 
 * 
 */

public class DiagramPrefConst {
  
  /**
   * Matches on the key prefix only and is case-sensitive: "mdiagram.bgcolor" and
   * "graphviz.umlAutoUpdateDiagram" return true, while "emacs.command" or "MDiagram.x" return
   * false. A null argument throws a NullPointerException at the first startsWith call.
   */
  public static boolean isDiagramPref(String pref) {
    if (pref.startsWith("graphviz.") || pref.startsWith("mdiagram.")) {
      return true;
    }
    
    return false;
  }

  public final static String MDIAGRAM_HIGHLIGHT_NODES_WITH_SUBINSTANCES = "mdiagram.highlightNodesWithSubinstances";
  public final static boolean MDIAGRAM_HIGHLIGHT_NODES_WITH_SUBINSTANCES_DEFAULT = true;
  
  public final static String MDIAGRAM_HIGHLIGHT_NODES_WITH_SUBINSTANCES_THICKNESS = "mdiagram.highlightNodesWithSubinstancesThickness";
  /**
   * The default thickness is kept as the text "2.5" rather than a number, so it is stored and read
   * as a string.
   */
  public final static String MDIAGRAM_HIGHLIGHT_NODES_WITH_SUBINSTANCES_THICKNESS_DEFAULT = "2.5";
  
  public final static String MDIAGRAM_PROPAGATE_PORT_COLOR = "mdiagram.propagateportcolor";
  public final static boolean MDIAGRAM_PROPAGATE_PORT_COLOR_DEFAULT = true;
  
  public final static String MDIAGRAM_BG_COLOR = "mdiagram.bgcolor";
  /**
   * RGB components each range from 0 to 255; (255, 255, 255) makes the default diagram background
   * white.
   */
  public final static RGB MDIAGRAM_BG_COLOR_DEFAULT = new RGB(255, 255, 255);
  
  public final static String MDIAGRAM_GRAPH_LABEL_COLOR = "mdiagram.graphlabelcolor";
  /**
   * Every foreground default in this class, as well as the graph label, is (0, 0, 0), which is
   * black.
   */
  public final static RGB MDIAGRAM_GRAPH_LABEL_COLOR_DEFAULT = new RGB(0, 0, 0);
  
  public final static String MDIAGRAM_IN_PORT_BG_COLOR = "mdiagram.inportbgcolor";
  /**
   * Each port kind has a background and foreground key pair; only the backgrounds differ by
   * default.
   */
  public final static RGB MDIAGRAM_IN_PORT_BG_COLOR_DEFAULT = new RGB(56, 207, 0);
  
  public final static String MDIAGRAM_IN_PORT_FG_COLOR = "mdiagram.inportfgcolor";
  public final static RGB MDIAGRAM_IN_PORT_FG_COLOR_DEFAULT = new RGB(0, 0, 0);
  
  public final static String MDIAGRAM_OUT_PORT_BG_COLOR = "mdiagram.outportbgcolor";
  public final static RGB MDIAGRAM_OUT_PORT_BG_COLOR_DEFAULT = new RGB(191, 146, 48);
  
  public final static String MDIAGRAM_OUT_PORT_FG_COLOR = "mdiagram.outportfgcolor";
  public final static RGB MDIAGRAM_OUT_PORT_FG_COLOR_DEFAULT = new RGB(0, 0, 0);
  
  public final static String MDIAGRAM_INOUT_PORT_BG_COLOR = "mdiagram.inoutportbgcolor";
  public final static RGB MDIAGRAM_INOUT_PORT_BG_COLOR_DEFAULT = new RGB(182, 87, 230);
  
  public final static String MDIAGRAM_INOUT_PORT_FG_COLOR = "mdiagram.inoutportfgcolor";
  public final static RGB MDIAGRAM_INOUT_PORT_FG_COLOR_DEFAULT = new RGB(0, 0, 0);
  
  public final static String MDIAGRAM_INTERFACE_PORT_BG_COLOR = "mdiagram.interfaceportbgcolor";
  /**
   * The interface port, interface instance and interface edge defaults share (142, 140, 255), so
   * all interface elements have matching colors by default.
   */
  public final static RGB MDIAGRAM_INTERFACE_PORT_BG_COLOR_DEFAULT = new RGB(142, 140, 255);
  
  public final static String MDIAGRAM_INTERFACE_PORT_FG_COLOR = "mdiagram.interfaceportfgcolor";
  public final static RGB MDIAGRAM_INTERFACE_PORT_FG_COLOR_DEFAULT = new RGB(0, 0, 0);
  
  public final static String MDIAGRAM_OTHER_PORT_BG_COLOR = "mdiagram.otherportbgcolor";
  public final static RGB MDIAGRAM_OTHER_PORT_BG_COLOR_DEFAULT = new RGB(221, 221, 221);
  
  public final static String MDIAGRAM_OTHER_PORT_FG_COLOR = "mdiagram.otherportfgcolor";
  public final static RGB MDIAGRAM_OTHER_PORT_FG_COLOR_DEFAULT = new RGB(0, 0, 0);
  
  public final static String MDIAGRAM_INST_BG_COLOR = "mdiagram.instbgcolor";
  public final static RGB MDIAGRAM_INST_BG_COLOR_DEFAULT = new RGB(255, 255, 255);
  
  public final static String MDIAGRAM_INST_FG_COLOR = "mdiagram.instfgcolor";
  public final static RGB MDIAGRAM_INST_FG_COLOR_DEFAULT = new RGB(0, 0, 0);
  
  public final static String MDIAGRAM_INTERFACE_INSTANCE_BG_COLOR = "mdiagram.interfaceinstancebgcolor";
  public final static RGB MDIAGRAM_INTERFACE_INSTANCE_BG_COLOR_DEFAULT = new RGB(142, 140, 255);
  
  public final static String MDIAGRAM_INTERFACE_INSTANCE_FG_COLOR = "mdiagram.interfaceinstancefgcolor";
  public final static RGB MDIAGRAM_INTERFACE_INSTANCE_FG_COLOR_DEFAULT = new RGB(0, 0, 0);
  
  /**
   * Unidirectional and bidirectional edges get distinct default colors so the two directions can
   * be told apart.
   */
  public final static String MDIAGRAM_UNIDIR_EDGE_COLOR = "mdiagram.unidiredgecolor";
  public final static RGB MDIAGRAM_UNIDIR_EDGE_COLOR_DEFAULT = new RGB(28, 134, 238);
  
  public final static String MDIAGRAM_BIDIR_EDGE_COLOR = "mdiagram.bidiredgecolor";
  public final static RGB MDIAGRAM_BIDIR_EDGE_COLOR_DEFAULT = new RGB(255, 127, 0);
  
  public final static String MDIAGRAM_INTERFACE_EDGE_COLOR = "mdiagram.interfaceedgecolor";
  public final static RGB MDIAGRAM_INTERFACE_EDGE_COLOR_DEFAULT = new RGB(142, 140, 255);
  
  /**
   * This is the only key here that uses the "graphviz." prefix.
   */
  public final static String UML_AUTO_UPDATE_DIAGRAM = "graphviz.umlAutoUpdateDiagram";
  public final static boolean UML_AUTO_UPDATE_DIAGRAM_DEFAULT = true;
}
