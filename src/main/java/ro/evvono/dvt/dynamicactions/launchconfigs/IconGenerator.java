/*
 * Draws round badge icons at runtime: a circle in the chosen colour with a highlight toward the
 * upper left, a black rim, and one centred character. Drawing goes through a GC onto an opaque
 * 32-bit image. The pixels are then read back, transparency is applied by scanning inward from the
 * top and bottom edges, and a new Image is built from that data while the drawing image is
 * disposed. Colour channels are read from different byte positions on Windows than on other
 * platforms.
 */
package ro.evvono.dvt.dynamicactions.launchconfigs;

import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class IconGenerator {

	/**
	 * Padding, rim width and font size all scale with the dimension: 16 pixels gives padding 1 and
	 * an 8-point font, while the 64-pixel preview gives padding 4 and a 32-point font.
	 */
	public static final int ICON_DIMENSION = 16;
	public static final int PREVIEW_ICON_DIMENSION = 64;

	public static final boolean IS_WIN = "win32".equals(Platform.getOS());

    // converts a six-digit hex string (rrggbb) into an RGB color;
    // invalid input gives black
    private static RGB stringToRGB(String string) { 
    	if (string.length() != 6){
    		return new RGB(0,0,0);
    	}
    	
    	int r=0, g=0, b=0;
    	
    	try{
	    	// Each pair is parsed as hex, e.g. "ff8000" gives 255, 128, 0; a pair that is not hex
	    	// throws, and the result falls back to black.
	    	r = Integer.decode("0x" + string.substring(0, 2));
	    	g = Integer.decode("0x" + string.substring(2, 4));
	    	b = Integer.decode("0x" + string.substring(4, 6));
    	}catch (Exception e){
    		return new RGB(0,0,0);
    	}
    	
    	return new RGB(r, g, b);
    } 
    
    /**
     * Inverse of stringToRGB: each channel becomes two lower-case, zero-padded hex digits, so
     * RGB(255, 8, 0) gives "ff0800".
     */
    public static String rgbToString(RGB rgb){    	
    	String r_s = Integer.toHexString(rgb.red);
    	String g_s = Integer.toHexString(rgb.green);
    	String b_s = Integer.toHexString(rgb.blue);
    	if (r_s.length() == 1){
    		r_s = "0" + r_s; 
    	}
    	if (g_s.length() == 1){
    		g_s = "0" + g_s; 
    	}
    	if (b_s.length() == 1){
    		b_s = "0" + b_s; 
    	}
    	return r_s + g_s + b_s;
    }


	
	public static Image generateIcon(String character, String hexColor) throws Exception{
		return generateSWTImage(ICON_DIMENSION, character, hexColor);
	}
	

	public static Image generatePreview(String character, String hexColor) throws Exception{
		return generateSWTImage(PREVIEW_ICON_DIMENSION, character, hexColor);
	}
	
	
	/**
	 * Only the first character of the label is drawn, and a null label falls back to the default.
	 */
	private static Image generateSWTImage(int dimension, String character, String hexColor) {
		
		if ( character==null ){
			character = DynamicLaunchConfigUtils.DEFAULT_ICON_LABEL;
		}
		if (character.length() > 1){
			character = Character.toString( character.charAt(0) );
		}
		
		RGB rgb = stringToRGB(hexColor);
		Display display = Display.getDefault();
		
		Image image = createOpaqueImage(dimension);
		GC gc = new GC(image);			
		
		gc.setAdvanced(true);
		gc.setAntialias(SWT.ON);
		gc.setTextAntialias(SWT.ON);		
		
		
		//fill the entire image with white pixels (made transparent later)
		gc.setBackground( display.getSystemColor(SWT.COLOR_WHITE) );
		gc.fillRectangle(0, 0, dimension, dimension);
		
		
		// define a padding. the full dimension can be used, but the 
		// padding makes it better. 
		int padding = dimension/16;
		
		// fill the oval with the selected color
		if (rgb.blue == 0 && rgb.red == 0 && rgb.green == 0)
			rgb = new RGB(1,1,1); //pure black is not used, so the selected color is not skipped below
		// Each Color holds a native resource, so it is disposed as soon as it has been used.
		Color tempColor = new Color(display, rgb);
		gc.setBackground( tempColor );
		gc.fillOval(padding, padding,  dimension - 2 * padding, dimension - 2 * padding);
		tempColor.dispose();
		
		//generate the light spot
		double a = dimension/4.0;
		// The highlight centre sits a quarter of the way in. For 16 pixels it is (4, 4): that
		// pixel moves 0.8 of its distance toward white, while (15, 15), about 15.6 away, moves
		// only about 0.02. White pixels stay white because their gap to white is zero.
		ImageData imageData = image.getImageData();
		for (int x=0; x<dimension; x++){
			for (int y=0; y<dimension; y++){
				double distance = Math.sqrt( (x-a)*(x-a) + (y-a)*(y-a) );
				// Clamping keeps the coefficient at zero or above, so no pixel is darkened.
				if (distance > dimension){
					distance = dimension;
				}				
				int currColor = imageData.getPixel(x, y);
				int r,g,b;
			   	// Which byte holds which channel depends on the platform, so the shifts are chosen
			   	// through IS_WIN.
			   	if ( IS_WIN ) {
		            r = ( currColor >>> 8 ) & 0xFF;
		            g = ( currColor >>> 16 ) & 0xFF;
		            b = ( currColor >>> 24 ) & 0xFF;
		        } else {
		            r = ( currColor >>> 16 ) & 0xFF;
		            g = ( currColor >>> 8 ) & 0xFF;
		            b = ( currColor >>> 0 ) & 0xFF;
		        }
			   	if (r == 0 && b == 0 && g == 0){
			   		continue;
			   	}
				
				//white (to original color)
				double coeficient = 0.8 - 0.8 * distance/dimension;
				int r2 = 255-r, g2 = 255-g, b2 = 255-b;
				int rNew = r + (int) (coeficient * r2);
				int gNew = g + (int) (coeficient * g2);
				int bNew = b + (int) (coeficient * b2);				
				tempColor = new Color(display, new RGB(rNew, gNew, bNew));
				gc.setForeground( tempColor );
				gc.drawPoint(x, y);
				tempColor.dispose();				
			}
		}
		
		
		//draw the black edge
		gc.setLineWidth(padding);
		// The rim is a padding-wide line centred half a padding inside the edge, so it covers the
		// outer border of the filled circle.
		gc.setForeground( display.getSystemColor(SWT.COLOR_BLACK) );
		gc.drawOval(padding/2, padding/2, dimension - padding, dimension - padding);
		
		
		// add the text on center
		Font font = new Font(display, new FontData("Sans", dimension/2, SWT.BOLD));
		gc.setFont(font);
		// center the text on both sides	
		Point strSize = gc.stringExtent(character);
		// Centring rounds up. For example, text 9 wide and 12 high on 16 pixels starts at x =
		// (16-9+1)/2 = 4 and y = (16-12+1)/2 = 2.
		gc.drawString(character, (dimension - strSize.x + 1)/2, (dimension - strSize.y + 1)/2, true);
		font.dispose();
		gc.dispose();

		// set the transparency for the background
		imageData = image.getImageData();
		
		// The drawing image is released once its pixels are copied, and the caller owns the new
		// Image that is returned.
		image.dispose();
		return createTransparentImage(imageData, dimension);
	}

	/**
	 * Starts fully opaque, with a direct red-green-blue palette, so the later alpha changes have a
	 * known starting point.
	 */
	private static Image createOpaqueImage(int dimension) {
		ImageData opaqueImageData = new ImageData(dimension, dimension, 32, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
		byte[] alphas = new byte[dimension*dimension];
		Arrays.fill(alphas, (byte) 0xFF);
		opaqueImageData.setAlphas(0, 0, dimension*dimension, alphas, 0);
		return new Image(Display.getDefault(), opaqueImageData);
	}

	/**
	 * Scans each column from the top down to the middle and from the bottom up to the middle,
	 * stopping at the first pixel setTransparency treats as a boundary. Only the white area
	 * outside the rim turns transparent; light pixels inside the circle stay opaque.
	 */
	private static Image createTransparentImage(ImageData imageData, int dimension) {
		for (int x=0; x<dimension; x++){
			for (int y=0; y<dimension/2; y++){
				if ( !setTransparency(imageData, x, y) )
					break;
			}
		}
		for (int x=0; x<dimension; x++){
			for (int y=dimension-1; y>=dimension/2; y--){
				if ( !setTransparency(imageData, x, y) )
					break;
			}
		}
		return new Image(Display.getDefault(), imageData);
	}

	/**
	 * White becomes fully transparent and the scan continues. Pure black stops the scan. Any other
	 * grey becomes black with alpha 255 minus its level, e.g. grey 200 becomes black at alpha 55,
	 * and also stops the scan. Coloured pixels are left unchanged and let the scan continue.
	 */
	private static boolean setTransparency(ImageData imageData, int x, int y) {
		//convert the color from the pallete to RGB colors
       int r,g,b;
       int currColor = imageData.getPixel(x, y);
       if ( IS_WIN ) {
           r = ( currColor >>> 8 ) & 0xFF;
           g = ( currColor >>> 16 ) & 0xFF;
           b = ( currColor >>> 24 ) & 0xFF;
       } else {
           r = ( currColor >>> 16 ) & 0xFF;
           g = ( currColor >>> 8 ) & 0xFF;
           b = ( currColor >>> 0 ) & 0xFF;
       }

       if (r == 0 && g == 0 && b == 0){
    	   return false;
       }
       
       if (r == 255 && g == 255 && b == 255)
       	imageData.setAlpha(x, y, 0);
       else if (r == g && g == b){
           imageData.setPixel(x, y, 0);//BLACK
           imageData.setAlpha(x, y, 255-r);
           return false;
       }

       return true;
	}
	
}
