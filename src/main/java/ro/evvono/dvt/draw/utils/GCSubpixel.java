package ro.evvono.dvt.draw.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GCData;

/**
 * Reaches GTK-only SWT internals by reflection to switch a GC's Cairo drawing and Pango text to
 * subpixel antialiasing. Each setter returns false when that is not possible.
 */
public enum GCSubpixel {
	INSTANCE;
	
	// we're using reflection here because GC
	// makes these methods either private or restricts them
	// to the swt package in general

	// Class: GC
	// field: private GCData data;
	private final Field gcDataField;
	// Class: GCData
	// field: int /*long*/ cairo;
	private final Field gcDataCairoField;
	// Class: GCData
	// field: int /*long*/ context;
	private final Field gcDataContextField;
	// Class: GC
	// method: private void initCairo()
	private final Method gcInitCairoMethod;
	// Class: GC
	// method: private void createLayout()
	private final Method gcCreateLayoutMethod;
	// Class: org.eclipse.swt.internal.cairo.Cairo
	// method: public static final native void cairo_set_antialias (int /*long*/ cr, int antialias);
	private final Method cairoSetAntialiasMethod;
	// Class: org.eclipse.swt.internal.cairo.Cairo
	// method: public static final native void cairo_font_options_destroy (int /*long*/ options);
	private final Method cairoFontOptionsDestroy;
	// Class: org.eclipse.swt.internal.cairo.Cairo
	// method: public static final native  int /*long*/	cairo_font_options_create ();
	private final Method cairoFontOptionsCreateMethod;
	// Class: org.eclipse.swt.internal.cairo.Cairo
	// method: public static final native void	cairo_font_options_set_antialias (int /*long*/ options, int antialias);
	private final Method cairoFontOptionsSetAntialias;
	// Class org.eclipse.swt.internal.gtk.OS
	// method:   public static final native void pango_cairo_context_set_font_options (int /*long*/ context, int /*long*/ options);
	private final Method osPangoCairoContextSetFontOptionsMethod;;

	// this flag helps us know if the easy step of enabling subpixel antialiasing is available
	private boolean SUBPIXEL_ANTIALIAS_AVAILABLE;
	
	/**
	 * Lookups happen only under the gtk windowing system; elsewhere every handle stays null and
	 * the flag stays false. Locals let each final field be assigned exactly once, even when a
	 * lookup throws.
	 */
	private GCSubpixel () {
		// now this is system dependendent
		// in some systems private might mean inaccesible while
		// in others, just the methods are private
		Field _gcDataField = null;
		Field _gcDataCairoField = null;
		Field _gcDataContextField = null;
		Method _gcInitCairoMethod = null;
		Method _gcCreateLayoutMethod = null;
		Method _cairoSetAntialiasMethod = null;
		Method _cairoFontOptionsDestroy = null;
		Method _cairoFontOptionsCreateMethod = null;
		Method _cairoFontOptionsSetAntialias = null;
		Method _osPangoCairoContextSetFontOptionsMethod = null;
		boolean avaialble = false;

		// you have to have gtk in order to set subpixel antialias
		if ("gtk".equals (Platform.getWS ())) {
			try {
				// Class: GC
				// field: private GCData data;
				_gcDataField = GC.class.getDeclaredField ("data");
				_gcDataField.setAccessible (true);
				// Class: GCData
				// field: int /*long*/ cairo;
				_gcDataCairoField = GCData.class.getField ("cairo");
				// Class: GCData
				// field: int /*long*/ context;
				_gcDataContextField = GCData.class.getField ("context");
				// Class: GC
				// method: private void initCairo()
				_gcInitCairoMethod = GC.class.getDeclaredMethod ("initCairo");
				_gcInitCairoMethod.setAccessible (true);
				// Class: GC
				// method: private void createLayout()
				_gcCreateLayoutMethod = GC.class.getDeclaredMethod ("createLayout");
				_gcCreateLayoutMethod.setAccessible (true);
				// Class: org.eclipse.swt.internal.cairo.Cairo
				// method: public static final native void cairo_set_antialias (int /*long*/ cr, int antialias);
				Class<?> cairoClass = Class.forName ("org.eclipse.swt.internal.cairo.Cairo");
				// The native methods are looked up with long parameters, so an SWT whose
				// signatures take int fails here and leaves the feature unavailable.
				_cairoSetAntialiasMethod = cairoClass.getDeclaredMethod ("cairo_set_antialias", long.class, int.class);
				// Class: org.eclipse.swt.internal.cairo.Cairo
				// method: public static final native void cairo_font_options_destroy (int /*long*/ options);
				_cairoFontOptionsDestroy = cairoClass.getDeclaredMethod ("cairo_font_options_destroy", long.class);

				// Class: org.eclipse.swt.internal.cairo.Cairo
				// method: public static final native  int /*long*/	cairo_font_options_create ();
				_cairoFontOptionsCreateMethod = cairoClass.getDeclaredMethod ("cairo_font_options_create");
				// Class: org.eclipse.swt.internal.cairo.Cairo
				// method: public static final native void	cairo_font_options_set_antialias (int /*long*/ options, int antialias);
				_cairoFontOptionsSetAntialias = cairoClass.getDeclaredMethod ("cairo_font_options_set_antialias", long.class, int.class);
				// Class org.eclipse.swt.internal.gtk.OS
				// method:   public static final native void pango_cairo_context_set_font_options (int /*long*/ context, int /*long*/ options);
				Class<?> osClass = Class.forName ("org.eclipse.swt.internal.gtk.OS");
				_osPangoCairoContextSetFontOptionsMethod = osClass.getDeclaredMethod ("pango_cairo_context_set_font_options", long.class, long.class);
		
				// Reached only when every field and method was found.
				avaialble = true;
			} 
			catch (NoSuchFieldException | SecurityException | ClassNotFoundException | NoSuchMethodException e) {
				avaialble = false;
			}
		}
			
		gcDataField = _gcDataField;
		gcDataCairoField = _gcDataCairoField;
		gcDataContextField = _gcDataContextField;
		gcInitCairoMethod = _gcInitCairoMethod;
		gcCreateLayoutMethod = _gcCreateLayoutMethod;
		cairoSetAntialiasMethod = _cairoSetAntialiasMethod;
		cairoFontOptionsDestroy = _cairoFontOptionsDestroy;
		cairoFontOptionsCreateMethod = _cairoFontOptionsCreateMethod;
		cairoFontOptionsSetAntialias = _cairoFontOptionsSetAntialias;
		osPangoCairoContextSetFontOptionsMethod = _osPangoCairoContextSetFontOptionsMethod;

		SUBPIXEL_ANTIALIAS_AVAILABLE = avaialble;
	}
	
	/**
	 * Makes sure the GC has a Cairo context before setting its antialias mode. Any reflective
	 * failure clears the flag for good, so later calls return false without retrying.
	 */
	public boolean setSubpixelAntialias (GC gc) {
		if (SUBPIXEL_ANTIALIAS_AVAILABLE) {
			try {
				gcInitCairoMethod.invoke (gc);
				cairoSetAntialiasMethod.invoke (null, gcDataCairoField.get (gcDataField.get (gc)), 3); // 3 means FONT_ANTIALIAS_SUBPIXEL
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				SUBPIXEL_ANTIALIAS_AVAILABLE = false;
				return false;
			}
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * Font options are built on their own and then pushed into the Pango context of the GC.
	 */
	public boolean setSubpixelTextAntialias (GC gc) {
		if (SUBPIXEL_ANTIALIAS_AVAILABLE) {
			try {
				gcInitCairoMethod.invoke (gc);
				long options = (long)cairoFontOptionsCreateMethod.invoke (null);
				cairoFontOptionsSetAntialias.invoke (null, options, 3); // 3 means FONT_ANTIALIAS_SUBPIXEL
				// A zero context means the GC has no Pango layout yet; creating one gives it a
				// context to receive the options.
				if (((long)gcDataContextField.get (gcDataField.get (gc)) == 0)) 
					gcCreateLayoutMethod.invoke (gc);
				osPangoCairoContextSetFontOptionsMethod.invoke (null, (long)gcDataContextField.get (gcDataField.get (gc)), options);
				// Pango keeps its own copy of the options, so they are destroyed right after being
				// applied.
				cairoFontOptionsDestroy.invoke (null, options);			
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				SUBPIXEL_ANTIALIAS_AVAILABLE = false;
				return false;
			}
		}
		else {
			return false;
		}
		return true;
	}

}
