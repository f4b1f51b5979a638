package ro.evvono.dvt.draw;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.draw.handlers.DMagnifierHandler;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * Circular magnifier drawn over the canvas; its diameter is a fraction of the display height and
 * its zoom and size ratio are kept in the plugin preferences.
 */
public class DMagnifier extends DViewport {
	public static final int BORDER_WIDTH = 2;
	public static final RGB BORDER_COLOR = ColorFactory.getInstance().getRGB(144, 144, 144);
	private static final int DEFAULT_MAGNIFIER_ZOOM = 5;
	private static final double SIZE_RATIO_UPDATE_STEP = 0.03;
	private static final double MIN_MAGNIFIER_SIZE_RATIO = 0.08;
	private static final double MAX_MAGNIFIER_SIZE_RATIO = 0.5;
	private static final double DEFAULT_MAGNIFIER_SIZE_RATIO = 0.2;
	

	//Event handling
	private final DMagnifierHandler magnifierHandler;

	//Position and size
	private final int screenHeight;
	private int borderX;
	private int borderY;
	private int initBorderX;
	private int initBorderY;
	private int contentX;
	private int contentY;
	private int zoom;
	private int diameter;
	private double sizeRatio;
	
	public DMagnifier(DCanvas canvas) {
		super(canvas);

		magnifierHandler = new DMagnifierHandler(canvas);
		
		// The display height is read once; later size changes by the user do not alter it.
		screenHeight = getDisplayHeight();
		
		//restores preferences
		zoom = DVTPlugin.getDefault().getPreferences().getInt("daigram.magnifier.zoom", DEFAULT_MAGNIFIER_ZOOM);
		// A stored zoom of 0 is replaced by the default and written back.
		if(zoom == 0) {
			zoom = DEFAULT_MAGNIFIER_ZOOM;
			DVTPlugin.getDefault().getPreferences().putInt("daigram.magnifier.zoom", zoom);
		}
		sizeRatio = DVTPlugin.getDefault().getPreferences().getDouble("daigram.magnifier.size_ratio", DEFAULT_MAGNIFIER_SIZE_RATIO);
		// A stored ratio of 0 is replaced by the default and written back.
		if(sizeRatio == 0) {
			sizeRatio = DEFAULT_MAGNIFIER_SIZE_RATIO;
			DVTPlugin.getDefault().getPreferences().putDouble("daigram.magnifier.size_ratio", sizeRatio);
		}
		
		// With the 768 fallback height and the 0.2 default ratio the diameter is 153.
		diameter = (int) (screenHeight * sizeRatio);
	}
	
	/**
	 * Falls back to 768 when no shell, display or bounds are available.
	 */
	private int getDisplayHeight() {
		final Shell shell = DVTUiUtils.getActiveWorkbenchShell();
		
		if(shell == null) {
			return 768;
		}

		final Display display = shell.getDisplay();
		
		if(display == null) {
			return 768;
		}
		
		final Rectangle bounds = display.getBounds();
		
		if(bounds == null) {
			return 768;
		}
		
		return bounds.height;
	}

	/**
	 * Copies pan, scale center and scale from the main viewport so the magnified content lines up
	 * with the original.
	 */
	public void matchTransformToParentViewport(DViewport parent) {
		panX = parent.getPanX();
		panY = parent.getPanY();        //get the scroll offset so we can 
		scaleCenterX = parent.getScaleCenterX();  //put the scaled content of the magnifier
		scaleCenterY = parent.getScaleCenterY(); //where the content in the original is
		setScale(parent.getScale());
		updateTransform();
	}

	public void setContentX(int x) {
		contentX = x;
	}

	public void setContentY(int y) {
		contentY = y;
	}

	/**
	 * The initial border position is remembered so setCanvasSize can tell a border at 0 by choice
	 * from one pushed to 0.
	 */
	public void setBorderX(int x) {
		borderX = x;
		initBorderX = x;
	}

	public void setBorderY(int y) {
		borderY = y;
		initBorderY = y;
	}

	/**
	 * @return the contentX
	 */
	public int getContentX() {
		return contentX;
	}

	/**
	 * @return the contentY
	 */
	public int getContentY() {
		return contentY;
	}

	/**
	 * @return the borderX
	 */
	public int getBorderX() {
		return borderX;
	}

	/**
	 * @return the borderY
	 */
	public int getBorderY() {
		return borderY;
	}

	/**
	 * @return the radius
	 */
	public int getRadius() {
		return (diameter / 2);
	}
	
	/**
	 * @param editorArea the canvas' bounds (containing x, y, width, height) 
	 */
	@Override
	public void setCanvasSize(Rectangle editorArea) {
		int width = editorArea.width;
		int height = editorArea.height;
		
		// The diameter is recomputed from the stored ratio; if it would not fit the canvas it
		// shrinks to the smaller side and the border moves by the change.
		int actualDiameter = (int) (screenHeight * DVTPlugin.getDefault().getPreferences().getDouble("daigram.magnifier.size_ratio", DEFAULT_MAGNIFIER_SIZE_RATIO));
		if(actualDiameter > width || actualDiameter > height) {			
			int minDiameter = Math.min(width, height);
			int deltaDiameter = minDiameter - diameter;
			borderX -= deltaDiameter;
			borderY -= deltaDiameter;
			diameter = minDiameter;
			sizeRatio = getSizeRatioFromDiameter();
		}
		
		Rectangle canvasSize = getCanvasSize();
		if(canvasSize == null) {
			return;
		}
		
		//Calculate delta between the previous and the current width/height and correct the initial border
		if(borderX < 0 || (borderX == 0 && initBorderX == 0)) {
			borderX = 0;
		}
		else {
			borderX -= canvasSize.width - width;
		}
		
		if(borderY < 0 || (borderY == 0 && initBorderY == 0)) {
			borderY = 0;
		}
		else {
			borderY -= canvasSize.height - height;
		}
		
		// The old canvas size is needed above, so the base size is replaced only at the end.
		super.setCanvasSize(editorArea);
		
	}
	
	/**
	 * @param size the content bounds (containing x, y, width, height) 
	 */
	@Override
	public void setContentSize(Rectangle size) {
		super.setContentSize(size);
		
		// New content hides and disables the magnifier.
		magnifierHandler.setIsEnabled(false);
		magnifierHandler.setIsVisible(false);
	}
	
	/**
	 * Update size ratio by a step 
	 * @param zoomFactor
	 */
	public void updateSizeRatio(int zoomFactor) {
		// The diameter is clamped to 8%..50% of the display height, but the unclamped ratio is
		// stored; with height 768, 0.2 plus one step of 0.03 gives a diameter of 176.
		double newSizeRatio = sizeRatio + (SIZE_RATIO_UPDATE_STEP * zoomFactor);
		
		//Keep the magnifier diameter between the min and max ratio of the screen height
		double minDiameter = MIN_MAGNIFIER_SIZE_RATIO * screenHeight;
		double maxDiameter = MAX_MAGNIFIER_SIZE_RATIO * screenHeight;
		int newDiameter = (int) (newSizeRatio * screenHeight);
		if(newDiameter > maxDiameter) {
			diameter = (int) (maxDiameter);
		}
		else if(newDiameter < minDiameter) {
			diameter = (int) (minDiameter);
		}
		else {				
			diameter = newDiameter;
		}
		
		sizeRatio = newSizeRatio;
		DVTPlugin.getDefault().getPreferences().putDouble("daigram.magnifier.size_ratio", sizeRatio);
	}
	
	/**
	 * Set the diameter and update the size ratio from it
	 * @param diameter
	 */
	public void setSizeRatio(int diameter) {
		// The ratio follows the given diameter, for example 192 on a 768 high display gives 0.25.
		this.diameter = diameter;
		sizeRatio = getSizeRatioFromDiameter();
		DVTPlugin.getDefault().getPreferences().putDouble("daigram.magnifier.size_ratio", sizeRatio);
	}
	
	/**
	 * Reset size ratio to its initial value (DEFAULT_MAGNIFIER_SIZE_RATIO)
	 */
	public void resetSizeRatio() {
		sizeRatio = DEFAULT_MAGNIFIER_SIZE_RATIO;
		diameter = (int) (screenHeight * sizeRatio);
		DVTPlugin.getDefault().getPreferences().putDouble("daigram.magnifier.size_ratio", sizeRatio);
	}
	
	/**
	 * @return the current diameter 
	 */
	public int getDiameter() {
		return diameter;		
	}
	
	/**
	 * Get size ratio from diameter
	 * @return the size ratio 
	 */
	private double getSizeRatioFromDiameter() {
		return ((double) diameter) / ((double) screenHeight);
	}
	
	/**
	 * Update zoom by a step 
	 * @param zoomFactor
	 */
	public void updateZoom(int zoomFactor) {
		// The zoom is stored without any bound.
		zoom += zoomFactor;
		DVTPlugin.getDefault().getPreferences().putInt("daigram.magnifier.zoom", zoom);
	}
	
	/**
	 * Reset zoom to its initial value
	 */
	public void resetZoom() {
		zoom = DEFAULT_MAGNIFIER_ZOOM;
		DVTPlugin.getDefault().getPreferences().putInt("daigram.magnifier.zoom", zoom);
	}
	
	/**
	 * @return the current zoom 
	 */
	public int getZoom() {
		return zoom;		
	}

	public DMagnifierHandler getHandler() {
		return magnifierHandler;
	}
}
