package ro.evvono.dvt.diagrams.ch.klay;

import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.kiml.options.EdgeRouting;
import de.cau.cs.kieler.kiml.options.HierarchyHandling;
import de.cau.cs.kieler.kiml.options.NodeLabelPlacement;
import de.cau.cs.kieler.kiml.options.PortConstraints;
import de.cau.cs.kieler.kiml.options.PortLabelPlacement;
import de.cau.cs.kieler.kiml.options.SizeConstraint;
import de.cau.cs.kieler.kiml.options.SizeOptions;
import de.cau.cs.kieler.kiml.util.nodespacing.Spacing;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * Stores all information regarding the rendering an properties of the diagram nodes and links.
 * Also contains all the layout options and diagram direction settings.
 *
 */
public abstract class CHKLayRendering {

  // @formatter:off
  /** An opaque alpha level constant */
  public static final int OPAQUE = 0xff;
  /** A transparent constant */
  public static final int TRANSPARENT = 0;

  // Default colors
  /** The standard black color */
  public static final RGB BLACK = ColorFactory.getInstance().getRGB(0,0,0);
  /** The standard white color */
  public static final RGB WHITE = ColorFactory.getInstance().getRGB(255,255,255);
  /** The standard red color */
  public static final RGB RED = ColorFactory.getInstance().getRGB(242,54,54);
  /** The standard blue color */
  public static final RGB BLUE = ColorFactory.getInstance().getRGB(173,215,238);
  /** The standard yellow color */
  public static final RGB YELLOW = ColorFactory.getInstance().getRGB(239,248,146);
  /** The standard purple color */
  public static final RGB PURPLE = ColorFactory.getInstance().getRGB(100,0,178);




  /** The layout algorithm to use for this diagram */
  public static final String LAYOUT_ALGORITHM = "de.cau.cs.kieler.klay.layered";
  /** The diagram direction */
  public static final Direction DIAGRAM_DIRECTION = Direction.RIGHT;
  /** The way edges are routed */
  public static final EdgeRouting EDGE_ROUTING = EdgeRouting.ORTHOGONAL;
  /** The way hierarchies are handled */
  public static final HierarchyHandling HIERARCHY_HANDLING = HierarchyHandling.INCLUDE_CHILDREN;


  /**
   * Font family shared by every diagram label; port label metrics and the port size below are
   * derived from it.
   */
  public static final String LABEL_FONT_NAME = "Ubuntu Mono";
  public static final RGB LABEL_FONT_COLOR = BLACK;
  /**
   * Padding text placed around labels so text does not touch the node border.
   */
  public static final String LABEL_PADDING = " ";


  // Container rendering
  /** The line style of a container */
  public static final LineStyle CONTAINER_LINE_STYLE = LineStyle.SOLID;
  /** The line width of a container */
  public static final float CONTAINER_LINE_WIDTH = 1;
  /** The line width of a container that has an action associated */
  public static final float CONTAINER_ACTION_LINE_WIDTH = 3;
  /** The background color of a container */
  public static final RGB CONTAINER_BG = YELLOW;
  /** The foreground color of a container */
  public static final RGB CONTAINER_FG = BLACK;
  /** The foreground color of a container that has an action associated */
  public static final RGB CONTAINER_ACTION_FG = PURPLE;
  /** The selection line width of a container */
  public static final float CONTAINER_SELECTION_LINE_WIDTH = 3;
  /** The selection background color of a container */
  public static final RGB CONTAINER_SELECTION_BG = RED;
  /** The selection foreground color of a container */
  public static final RGB CONTAINER_SELECTION_FG = CONTAINER_FG;


  /**
   * Container name label sits inside the node at its top center.
   */
  public static final EnumSet<NodeLabelPlacement> CONTAINER_LABEL_PLACEMENT =
      NodeLabelPlacement.insideTopCenter();
  /**
   * Lets the layouter compute insets so ports and the top label fit inside the container border.
   */
  public static final EnumSet<SizeOptions> CONTAINER_SIZE_OPTIONS = EnumSet.of(
      SizeOptions.DEFAULT_MINIMUM_SIZE,
      SizeOptions.COMPUTE_INSETS,
      SizeOptions.APPLY_ADDITIONAL_INSETS);
  /**
   * Container size must be at least the minimum and large enough to hold all ports and their
   * labels.
   */
  public static final EnumSet<SizeConstraint> CONTAINER_SIZE_CONSTRAINTS =
      EnumSet.of(SizeConstraint.MINIMUM_SIZE,
          SizeConstraint.PORTS,
          SizeConstraint.PORT_LABELS);
  public static final PortLabelPlacement CONTAINER_PORT_LABEL_PLACEMENT = PortLabelPlacement.INSIDE;
  public static final PortConstraints CONTAINER_PORT_CONSTRAINTS = PortConstraints.FREE;


  // Ports rendering
  public static final RGB PORT_BG = WHITE;
  public static final RGB PORT_FG = BLACK;
  public static final RGB PORT_SELECTION_BG = WHITE;
  public static final RGB PORT_SELECTION_FG = BLACK;
  /**
   * Port labels use the shared label font at 12 points; the port size below scales with this font.
   */
  public static final FontData PORT_LABEL_FONT_DATA = FontFactory.getInstance().getFontData(LABEL_FONT_NAME, 12, SWT.NORMAL);
  /**
   * Em size of the port label font, measured once when the class is initialized.
   */
  public static final Point PORT_LABEL_EM_SIZE = FontFactory.getInstance().emSize(PORT_LABEL_FONT_DATA);

  // Edge rendering
  public static final LineStyle EDGE_LINE_STYLE = LineStyle.SOLID;
  public static final RGB EDGE_FG = BLACK;
  public static final float EDGE_LINE_WIDTH = 1;
  public static final RGB EDGE_SELECTION_FG = RED;
  public static final float EDGE_SELECTION_LINE_WIDTH = 3;


  // Spacing
  public static final float LABEL_SPACING = 0;
  public static final float SPACING = 20;
  public static final float BORDER_SPACING = 15;
  // Port spacing
  public static final float PORT_SIZE_EM_FACTOR = 1.3f;
  /**
   * Rounds half the scaled em height and doubles it, so the port size is always an even integer;
   * an em height of 15 gives round(9.75) * 2 = 20.
   */
  public static final int PORT_SIZE = Math.round(PORT_SIZE_EM_FACTOR * PORT_LABEL_EM_SIZE.y / 2) * 2;
  public static final float PORT_SPACING_FACTOR = 2.0f;
  public static final float PORT_SPACING_MIN = (float) 15;
  /**
   * Never below 15; with a port size of 20 this gives max(15, 40) = 40.
   */
  public static final float PORT_SPACING = Math.max(PORT_SPACING_MIN, PORT_SPACING_FACTOR * PORT_SIZE);
  public static final float ADDITIONAL_PORT_SPACING_TOP_FACTOR = 0.2f;
  public static final float ADDITIONAL_PORT_SPACING_BOTTOM_FACTOR = 0.2f;
  public static final float ADDITIONAL_PORT_SPACING_TOP_LABEL_FACTOR = 1.2f;
  /**
   * Top and bottom margins are 0.2 of the port spacing, e.g. 8 each for a spacing of 40; left and
   * right are 0.
   */
  public static final Spacing.Margins ADDITIONAL_PORT_SPACING = new Spacing.Margins(
      (double) (ADDITIONAL_PORT_SPACING_TOP_FACTOR * PORT_SPACING), 0.0,
      (double) (ADDITIONAL_PORT_SPACING_BOTTOM_FACTOR * PORT_SPACING), 0.0);
 // @formatter:on


}
