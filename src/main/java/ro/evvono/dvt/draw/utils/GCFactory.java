/*
 * Probes once, when INSTANCE is created, how far an offscreen GC's drawing quality can be raised,
 * then applies that level to callers' GCs. findMaxQuality enables each feature in turn and returns
 * the last level reached before a check fails. setMaxQuality applies the stored level and may
 * lower it for later calls.
 */
package ro.evvono.dvt.draw.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.draw.render.DQuality;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum GCFactory {
	INSTANCE;
	
	private DQuality maxQuality = null;
	
	private GCFactory () {
		maxQuality = findMaxQuality ();		
	}
	
	private static DQuality findMaxQuality () {
		Image image = null;
		GC gc = null;
		
		try {
			image = new Image (Display.getDefault(), 100, 100);
			gc = new GC (image);
			
			gc.setAdvanced (true);
			// A failed check returns early, but finally still disposes the probe image and GC.
			if (gc.getAdvanced () == false) 
				return DQuality.LOW;
			gc.setAntialias (SWT.ON);
			if (gc.getAntialias () != SWT.ON) 
				return DQuality.MEDIUM;
			gc.setTextAntialias (SWT.ON);
			if (gc.getTextAntialias () != SWT.ON) 
				return DQuality.MEDIUM;

			if (!GCSubpixel.INSTANCE.setSubpixelAntialias (gc)) 
				return DQuality.HIGH;
			if (!GCSubpixel.INSTANCE.setSubpixelTextAntialias (gc)) 
				return DQuality.HIGH;

			return DQuality.SUPER;
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError (e);
		}
		finally {
			if (image != null && !image.isDisposed())
				image.dispose ();
			if (gc != null && !gc.isDisposed ())
				gc.dispose ();
		}
		
		// Reached only after the probe threw.
		return DQuality.LOW;
	}
	
	private boolean setSuperQuality (GC gc) {
		if (!GCSubpixel.INSTANCE.setSubpixelAntialias (gc)) 
			return false;
		if (!GCSubpixel.INSTANCE.setSubpixelTextAntialias (gc)) 
			return false;
		return true;
	}

	private void setHighQuality (GC gc) {
		gc.setAntialias (SWT.ON);
		gc.setTextAntialias (SWT.ON);
	}

	private void setLowQuality (GC gc) {
		gc.setAntialias (SWT.DEFAULT);
		gc.setTextAntialias (SWT.DEFAULT);
	}

	public DQuality setMaxQuality (GC gc) {
		if (maxQuality == DQuality.SUPER) {
			if (!setSuperQuality (gc)) {
				// Lowering the shared level makes later calls skip subpixel attempts.
				maxQuality = DQuality.HIGH;
				setHighQuality (gc);
			}
		}
		else if (maxQuality == DQuality.HIGH)
			setHighQuality (gc);
		else if (maxQuality == DQuality.MEDIUM)
			setLowQuality (gc);
		// LOW leaves the GC unchanged.
		return maxQuality;
	}
}
