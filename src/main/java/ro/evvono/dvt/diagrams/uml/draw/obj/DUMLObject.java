/*
 * Base for the diagram's drawable elements. It holds a typed property map that callers fill before
 * forge turns those properties into child shapes. It also defines the property keys shared by
 * subclasses and a comparator that orders objects by kind.
 */
package ro.evvono.dvt.diagrams.uml.draw.obj;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import java.util.Comparator;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public abstract class DUMLObject extends DGroup {

	/**
	 * Ranks null as -1, other types as 0, containers as 1, labels (including the selectable ones)
	 * as 2 and edges as 3. Sorting [edge, label, container] therefore gives [container, label,
	 * edge].
	 */
	public static final Comparator<DUMLObject> COMPARATOR = new Comparator<DUMLObject>() {

		@Override
		public int compare(DUMLObject o1, DUMLObject o2) {
			return Integer.compare(position(o1), position(o2));
		}

		private int position(DUMLObject o) {
			if (o == null) {
				return -1;
			}
			if (o instanceof DUMLContainer) {
				return 1;
			}
			if (o instanceof DUMLLabel) {
				return 2;
			}
			if (o instanceof DUMLEdge) {
				return 3;
			}
			return 0;
		}

	};

	/**
	 * Links a drawn object to its element in the layout graph.
	 */
	public static final DProperties.Key<KGraphElement> KELEMENT = new DProperties.Key<>("DUMLObject.KELEMENT");
	/**
	 * Bounds that the container and label subclasses read in forge to place their shapes.
	 */
	public static final DProperties.Key<Rectangle> LAYOUT = new DProperties.Key<>("DUMLObject.LAYOUT");
	public static final DProperties.Key<RGBV> LINE_COLOR = new DProperties.Key<>("DUMLObject.LINE_COLOR");
	/**
	 * The SELECTED_ keys replace their plain counterparts in the subclasses' select methods while
	 * an object is selected.
	 */
	public static final DProperties.Key<RGBV> SELECTED_LINE_COLOR = new DProperties.Key<>("DUMLObject.SELECTED_LINE_COLOR");
	public static final DProperties.Key<RGBV> FILL_COLOR = new DProperties.Key<>("DUMLObject.FILL_COLOR");
	public static final DProperties.Key<RGBV> SELECTED_FILL_COLOR = new DProperties.Key<>("DUMLObject.SELECTED_FILL_COLOR");
	public static final DProperties.Key<Integer> LINE_WIDTH = new DProperties.Key<>("DUMLObject.LINE_WIDTH");
	public static final DProperties.Key<Integer> SELECTED_LINE_WIDTH = new DProperties.Key<>("DUMLObject.SELECTED_LINE_WIDTH");
	public static final DProperties.Key<Integer> LINE_STYLE = new DProperties.Key<>("DUMLObject.LINE_STYLE");
	public static final DProperties.Key<String> URL = new DProperties.Key<>("DUMLObject.URL");

	public DUMLObject(String name) {
		super(name);
	}

	public DUMLObject() {
		super();
	}

	/**
	 * Every getProperty and setProperty call goes through this single map, keyed by the typed keys
	 * above.
	 */
	private final DProperties properties = new DProperties();

	public <T> T getProperty(DProperties.Key<T> key) {
		return properties.get(key);
	}

	public <T> void removeProperty(DProperties.Key<T> key) {
		properties.remove(key);
	}

	/**
	 * Subclasses may override this to push a change into shapes already built, as the container
	 * does for URL.
	 */
	public <T> void setProperty(DProperties.Key<T> key, T value) {
		properties.put(key, value);
	}

	/**
	 * Implementations read their properties here and create child shapes, so the properties they
	 * need must be set before this call.
	 */
	public abstract void forge();
}
