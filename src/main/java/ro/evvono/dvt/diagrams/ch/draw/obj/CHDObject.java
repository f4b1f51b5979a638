package ro.evvono.dvt.diagrams.ch.draw.obj;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import java.util.Comparator;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

/**
 * The abstract object which contains the properties that are necessary to draw
 * the objects of basic type from the diagram.
 */
public abstract class CHDObject extends DGroup {

	/**
	 * The comparator that orders the {@link CHDObject}s by their print order:
	 * 1) the containers 2) the labels 3) the edges 4) the ports.
	 */
	public static final Comparator<CHDObject> COMPARATOR = new Comparator<CHDObject>() {
		@Override
		public int compare(CHDObject co1, CHDObject co2) {
			// Lower positions sort first: null comes before everything, then unknown types at 0,
			// then containers, labels, edges and ports. Ports therefore come last in the print
			// order.
			return Integer.compare(position(co1), position(co2));
		}

		private int position(CHDObject co) {
			// Nulls are accepted and sort before every object instead of throwing.
			if (co == null) {
				return -1;
			}
			if (co instanceof CHDContainer) {
				return 1;
			}
			// CHDSelectableLabel extends CHDLabel, so it also falls into position 2.
			if (co instanceof CHDLabel) {
				return 2;
			}
			if (co instanceof CHDEdge) {
				return 3;
			}
			if (co instanceof CHDPort) {
				return 4;
			}
			// Any other subclass, including the scene, sorts at 0, ahead of containers.
			return 0;
		}
	};

	/**
	 * A {@link Key} that places a <code>KGraphElement</code> into the properties
	 * to be linked with this {@link CHDObject}
	 */
	public static final DProperties.Key<KGraphElement> KELEMENT = new DProperties.Key<KGraphElement>(
			"CHDObject.KELEMENT");

	/**
	 * A {@link Key} to differentiate that this object contains the rectangle
	 * which it fit in
	 */
	public static final DProperties.Key<Rectangle> LAYOUT = new DProperties.Key<Rectangle>(
			"CHDObject.LAYOUT");

	/**
	 * A {@link Key} to differentiate that this object contains the line color
	 * which will represent the contour of this object
	 */
	public static final DProperties.Key<RGBV> LINE_COLOR = new DProperties.Key<RGBV>(
			"CHDObject.LINE_COLOR");

	/**
	 * A {@link Key} to differentiate that this object contains the color of the
	 * line desired when the object is selected
	 */
	public static final DProperties.Key<RGBV> SELECTED_LINE_COLOR = new DProperties.Key<RGBV>(
			"CHDObject.SELECTED_LINE_COLOR");

	/**
	 * A {@link Key} to differentiate that this object contains the fill color
	 * which will represent the inside of this object
	 */
	public static final DProperties.Key<RGBV> FILL_COLOR = new DProperties.Key<RGBV>(
			"CHDObject.FILL_COLOR");

	/**
	 * A {@link Key} to differentiate that this object contains the fill color
	 * desired when the object is selected
	 */
	public static final DProperties.Key<RGBV> SELECTED_FILL_COLOR = new DProperties.Key<RGBV>(
			"CHDObject.SELECTED_FILL_COLOR");

	/**
	 * A {@link Key} to differentiate that this object contains the line width
	 * for the border
	 */
	public static final DProperties.Key<Integer> LINE_WIDTH = new DProperties.Key<Integer>(
			"CHDObject.LINE_WIDTH");

	/**
	 * A {@link Key} to differentiate that this object contains the line width
	 * for the border when selected
	 */
	public static final DProperties.Key<Integer> SELECTED_LINE_WIDTH = new DProperties.Key<Integer>(
			"CHDObject.SELECTED_LINE_WIDTH");

	/**
	 * A {@link Key} to differentiate that this object contains the line style
	 * for the border.
	 */
	public static final DProperties.Key<Integer> LINE_STYLE = new DProperties.Key<Integer>(
			"CHDObject.LINE_STYLE");

	/**
	 * A {@link DProperties} that contains pairs of {@link Key}s and Values
	 */
	private final DProperties properties = new DProperties();

	/**
	 * Constructor for calling the super constructor.
	 * 
	 * @param name
	 *            the name of the object
	 */
	public CHDObject(String name) {
		// The name goes to the group base class; the no-argument constructor leaves it to the base
		// default.
		super(name);
	}

	public CHDObject() {
	}

	/**
	 * Returns the value of {@link Key} <code>key</code> if it was set, or null.
	 * 
	 * @param <T>
	 *            parameter type
	 * @param key
	 *            the key whose property is searched next
	 * @return the value of the key or null
	 */
	public <T> T getProperty(DProperties.Key<T> key) {
		// Every value read through here may be null when its key was never set; callers that unbox
		// or dereference it must set it first.
		return properties.get(key);
	}

	/**
	 * Removes the <code>key</code> pair of the properties.
	 * 
	 * @param <T>
	 *            the type of the value
	 * @param key
	 *            the key to be cleaned
	 */
	public <T> void removeProperty(DProperties.Key<T> key) {
		properties.remove(key);
	}

	/**
	 * Sets the value of {@link Key} <code>key</code> to <code>value</code>
	 * 
	 * @param <T>
	 *            parameter type
	 * @param key
	 *            the key parameter
	 * @param value
	 *            the value parameter
	 */
	public <T> void setProperty(DProperties.Key<T> key, T value) {
		// A key holds a single value, so setting it again replaces the old one.
		properties.put(key, value);
	}

	/**
	 * Creates the children and attaches them to this object.
	 */
	public abstract void forge();

	@Override
	public String shortValueString() {
		// The short form is derived from the CH adapters rather than the properties.
		return CHAdapters.getCHNameFromCHDObject(this);
	}

	@Override
	public String longValueString() {
		// The long form dumps every stored property, which makes it useful when debugging.
		return properties.toString();
	}
}
