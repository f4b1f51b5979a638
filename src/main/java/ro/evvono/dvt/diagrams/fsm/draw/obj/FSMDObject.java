/*
 * Base for all FSM drawing objects: a drawing group with its own DProperties map. Layout, colours,
 * widths, line style and the backing KGraph element are passed in through that map before forge
 * builds the children. The selection-name constants are the keys that FSMDrawUtils writes into a
 * selection map and that the subclasses' select methods compare against. Value strings come either
 * from the backing model object or from the property map.
 */
package ro.evvono.dvt.diagrams.fsm.draw.obj;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import java.util.Comparator;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public abstract class FSMDObject extends DGroup {
  /**
   * Selection names for the driver, load and shared groups; the main selection uses the literal
   * MAIN_SELECTION in the subclasses instead.
   */
  public static final String DRIVER = "DRIVER_SELECTION";
  public static final String LOAD = "LOAD_SELECTION";
  public static final String DRIVER_AND_LOAD = "DRIVER_AND_LOAD_SELECTION";

  /**
   * Orders objects by kind: null first (-1), other subclasses next (0), then containers (1),
   * labels including selectable labels (2), and edges last (3). Sorting ascending therefore puts
   * containers before labels and labels before edges.
   */
  public static final Comparator<FSMDObject> COMPARATOR = new Comparator<FSMDObject>() {
    @Override
    public int compare(FSMDObject o1, FSMDObject o2) {
      return Integer.compare(position(o1), position(o2));
    }

    private int position(FSMDObject o) {
      if (o == null)
        return -1;
      if (o instanceof FSMDContainer)
        return 1;
      if (o instanceof FSMDLabel)
        return 2;
      if (o instanceof FSMDEdge)
        return 3;
      return 0;
    }
  };

  /**
   * The layout graph element this drawing stands for; FSMDrawUtils reads it to reach the model
   * object.
   */
  public static final DProperties.Key<KGraphElement> KELEMENT = new DProperties.Key<KGraphElement>("FSMDObject.KELEMENT");

  public static final DProperties.Key<Rectangle> LAYOUT = new DProperties.Key<Rectangle>("FSMDObject.LAYOUT");

  /**
   * Each colour and width comes as a base value plus four selected variants, one per selection
   * name, which select chooses between.
   */
  public static final DProperties.Key<RGBV> LINE_COLOR = new DProperties.Key<RGBV>("FSMDObject.LINE_COLOR");
  public static final DProperties.Key<RGBV> SELECTED_LINE_COLOR = new DProperties.Key<RGBV>("FSMDObject.SELECTED_LINE_COLOR");
  public static final DProperties.Key<RGBV> SELECTED_DRIVER_LINE_COLOR = new DProperties.Key<RGBV>("FSMDObject.SELECTED_DRIVER_LINE_COLOR");
  public static final DProperties.Key<RGBV> SELECTED_LOAD_LINE_COLOR = new DProperties.Key<RGBV>("FSMDObject.SELECTED_LOAD_LINE_COLOR");
  public static final DProperties.Key<RGBV> SELECTED_DRIVER_AND_LOAD_LINE_COLOR = new DProperties.Key<RGBV>("FSMDObject.SELECTED_DRIVER_AND_LOAD_LINE_COLOR");
  
  public static final DProperties.Key<RGBV> FILL_COLOR = new DProperties.Key<RGBV>("FSMDObject.FILL_COLOR");
  public static final DProperties.Key<RGBV> SELECTED_FILL_COLOR = new DProperties.Key<RGBV>("FSMDObject.SELECTED_FILL_COLOR");
  public static final DProperties.Key<RGBV> SELECTED_DRIVER_FILL_COLOR = new DProperties.Key<RGBV>("FSMDObject.SELECTED_DRIVER_FILL_COLOR");
  public static final DProperties.Key<RGBV> SELECTED_LOAD_FILL_COLOR = new DProperties.Key<RGBV>("FSMDObject.SELECTED_LOAD_FILL_COLOR");
  public static final DProperties.Key<RGBV> SELECTED_DRIVER_AND_LOAD_FILL_COLOR = new DProperties.Key<RGBV>("FSMDObject.SELECTED_DRIVER_AND_LOAD_FILL_COLOR");
  
  public static final DProperties.Key<Integer> LINE_WIDTH = new DProperties.Key<Integer>("FSMDObject.LINE_WIDTH");
  public static final DProperties.Key<Integer> SELECTED_LINE_WIDTH = new DProperties.Key<Integer>("FSMDObject.SELECTED_LINE_WIDTH");
  public static final DProperties.Key<Integer> SELECTED_DRIVER_LINE_WIDTH = new DProperties.Key<Integer>("FSMDObject.SELECTED_DRIVER_LINE_WIDTH");
  public static final DProperties.Key<Integer> SELECTED_LOAD_LINE_WIDTH = new DProperties.Key<Integer>("FSMDObject.SELECTED_LOAD_LINE_WIDTH");
  public static final DProperties.Key<Integer> SELECTED_DRIVER_AND_LOAD_LINE_WIDTH = new DProperties.Key<Integer>("FSMDObject.SELECTED_DRIVER_AND_LOAD_LINE_WIDTH");
  
  public static final DProperties.Key<Integer> LINE_STYLE = new DProperties.Key<Integer>("FSMDObject.LINE_STYLE");

  /**
   * Per-object store behind getProperty, setProperty and removeProperty. forge implementations
   * read from it, so properties must be set before forge runs.
   */
  private final DProperties properties = new DProperties();

  public FSMDObject(String name) {
    super(name);
  }

  public FSMDObject() {
    super();
  }

  public <T> T getProperty(DProperties.Key<T> key) {
    return properties.get(key);
  }

  public <T> void removeProperty(DProperties.Key<T> key) {
    properties.remove(key);
  }

  public <T> void setProperty(DProperties.Key<T> key, T value) {
    properties.put(key, value);
  }

  /**
   * Builds the child drawing primitives from the current properties; subclasses keep references to
   * them for later selection changes.
   */
  public abstract void forge();

  @Override
  public String shortValueString() {
    // Returns the model object's name through FSMDrawUtils, or null when no IFSMBase stands behind
    // this drawing.
    return FSMDrawUtils.getFSMNameFromFSMDObject(this);
  }

  @Override
  public String longValueString() {
    return properties.toString();
  }
}
