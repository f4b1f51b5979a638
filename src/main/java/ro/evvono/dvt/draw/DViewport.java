package ro.evvono.dvt.draw;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.DConstants;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Maps content coordinates to canvas pixels: move the scale center to the origin, scale, then move
 * to the pan point.
 */
public class DViewport {
	private static final double SCALE_RESOLUTION = 10.0;
	/**
	 * Scale is an integer in tenths of a power of two: 10 steps double the size, and the range is
	 * 40 steps, that is a factor of 16.
	 */
	private static final int SCALE_RANGE = (int) (4.0 * SCALE_RESOLUTION);
	
	private static enum ZoomType {
		FIT, MANUAL;
	}
	
	/**
	 * Fit scale is divided by about 1.007, leaving a small margin around the content.
	 */
	private static final double FIT_MARGIN_FACTOR = Math.pow(2.0, 0.01);
	private static final double MIN_OBJECT_ZOOM_SIZE = 6;
	private static final double DEFAULT_OBJECT_ZOOM_SIZE = 10.0;

	private final DCanvas canvas;

	// scaling and translation 
	private final AffineTransform transform = new AffineTransform();
	protected double scaleCenterX, scaleCenterY, panX, panY;
	private int fitContentScale;
	private int scale;
	private ZoomType currentZoomType = ZoomType.FIT;

	// this sizes are needed for interaction with this class
	private Rectangle canvasSize = new Rectangle(0, 0, 1, 1);
	private Rectangle contentSize = new Rectangle(0, 0, 1, 1);

	/**
	 * Constructor for the view port that will be associated with the canvas and
	 * automatically compute the scale and positions
	 * by properly setting the two management sizes - image size and canvas size
	 * - and getting the different calls of the methods to zoom, pan and fit
	 * 
	 * @param canvas
	 *            the canvas with which the viewport is associated
	 */
	public DViewport(final DCanvas canvas) {
		this.canvas = canvas;
	}
	
	/**
	 * The 2D affine matrix as six floats in AffineTransform.getMatrix order.
	 */
	public float[] getTransformMatrix() {
		final double[] doubleMatrix = new double[6];
		final float[] transformMatrix = new float[6];
		
		transform.getMatrix(doubleMatrix);
		
		for(int i = 0; i < doubleMatrix.length; i++) {
			transformMatrix[i] = (float) doubleMatrix[i];
		}
		
		return transformMatrix;
	}

	/**
	 * Method for setting canvas size 
	 * 
	 * @param size
	 */
	public void setCanvasSize(final Rectangle size) {
		this.canvasSize = size;

		if (DConstants.DEBUG) {
			this.canvas.getDebug().log("size/canvas", new StringBuilder("[").append(canvasSize.width).append(", ").append(canvasSize.height).append("]").toString());
		}

		// A size change with nonzero width and height recomputes the fit scale; the current
		// transform is not touched.
		updateFitCotentScale();
	}
	
	public Rectangle getCanvasSize() {
		return canvasSize;
	}

	/**
	 * Method for setting the content size
	 * 
	 * @param size
	 */
	public void setContentSize(final Rectangle size) {
		this.contentSize = size;

		if (DConstants.DEBUG) {
			this.canvas.getDebug().log("size/image", new StringBuilder("[").append(contentSize.width).append(", ").append(contentSize.height).append("]").toString());
		}

		updateFitCotentScale();
	}
	
	/**
	 * Keeps a fit view fitted after resizes; a manual view is only redrawn.
	 */
	public void applyCurentZoom() {
		if(currentZoomType == ZoomType.FIT) {
			zoomToFitCanvas();
		}
		else {
			canvas.getRenderer().render();
		}
	}

	/**
	 * Zooms by the given scale increment about the given canvas point
	 * (for instance, the mouse pressed point)
	 * 
	 * @param amount the scale increment
	 * @param canvasX the x coordinate about we want to zoom
	 * @param canvasY the y coordinate about we want to zoom
	 */
	public void zoomIncrementedScaleAboutPoint(final int amount, final double canvasX, final double canvasY) {
		zoomFixedScaleAboutPoint(scale + amount, canvasX, canvasY);
	}
	
	public void zoomIncrementedScaleAboutCenter(final int amount) {
		zoomFixedScaleAboutPoint(scale + amount, canvasSize.width / 2.0, canvasSize.height / 2.0);
	}
	
	/**
	 * Zooms in when the object's smaller side would appear under 6 pixels, and recenters on it if
	 * the scale changes or the object is not wholly visible.
	 */
	public void zoomToCurrentContentObject(final DObject object) {
		final Rectangle cb = getTransformedBounds();
		final Rectangle ob = object.getBounds();
		int newScale = scale;
		
		double objectMinSize = (double) Math.min(ob.width, ob.height);
		if(objectMinSize * getExpScale() < MIN_OBJECT_ZOOM_SIZE) {
			// For example a 5 pixel object at scale 1 is below 6, so the target scale is about 10
			// / 5 / 1.007, which is step 9.
			newScale = expScaleToScale(DEFAULT_OBJECT_ZOOM_SIZE / objectMinSize / FIT_MARGIN_FACTOR);
		}
	
		if(newScale != scale || (cb.x > ob.x || cb.y > ob.y || cb.x + cb.width < ob.x + ob.width || cb.y + cb.height < ob.y + ob.height)) {
			currentZoomType = ZoomType.MANUAL;
			scaleCenterX = ob.x + ob.width / 2.0;
			scaleCenterY = ob.y + ob.height / 2.0;
			panX = canvasSize.width / 2.0;
			panY = canvasSize.height / 2.0;
			setScale(newScale);
			updateTransform();
		}
		
		this.canvas.getRenderer().render();
	}
	
	/**
	 * Centers on the union of the objects' bounds, fits it to the canvas but never beyond
	 * lastScale; objects without bounds are skipped and if none remain the whole content is
	 * fitted.
	 */
	public void zoomToNewContentObject(final DObject[] objects, final double lastScale) {
		Rectangle sb = null;

		//Union of the bounds of all given objects
		for (DObject object : objects) {
			final Rectangle ob = object.getBounds();
			
			if(ob != null) {
				if(sb == null) {
					sb = new Rectangle(ob.x, ob.y, ob.width, ob.height);
				}
				else {
					sb.add(ob);
				}
			}
		}
		
		if(sb == null) {
			zoomToFitCanvas();
			return;
		}
		
		currentZoomType = ZoomType.MANUAL;
		scaleCenterX = sb.width / 2.0 + sb.x;
		scaleCenterY = sb.height / 2.0 + sb.y; 
		panX = canvasSize.width / 2.0;
		panY = canvasSize.height / 2.0;
		double newScale = Math.min(((double) canvasSize.width) / sb.width, ((double) canvasSize.height) / sb.height);
		newScale = Math.min(lastScale, newScale);

		double objectMinSize = (double) Math.min(sb.width, sb.height);
		// A union smaller than 6 pixels on screen is scaled so its smaller side shows as 10
		// pixels.
		if(objectMinSize * newScale < MIN_OBJECT_ZOOM_SIZE) {
			newScale = DEFAULT_OBJECT_ZOOM_SIZE / objectMinSize;
		}
		
		setScale(expScaleToScale(newScale));
		updateTransform();
		this.canvas.getRenderer().render();
	}

	public void zoomFixedScaleAboutPoint(final int scale, final double canvasX, final double canvasY) {
		currentZoomType = ZoomType.MANUAL;
		// The content point under the given canvas point becomes the scale center, so it stays
		// under that canvas point after zooming.
		Point2D scaleCenter = getInverseTransformPoint(canvasX, canvasY);
		scaleCenterX = scaleCenter.getX();
		scaleCenterY = scaleCenter.getY();
		panX = canvasX;
		panY = canvasY;
		setScale(scale);
		updateTransform();
		this.canvas.getRenderer().render();
	}
	
	/**
	 * Zooms to fit the contentSize image to the canvasSize used for this viewport
	 */
	public void zoomToFitCanvas() {
		currentZoomType = ZoomType.FIT;
		scaleCenterX = contentSize.width / 2.0 + contentSize.x;
		scaleCenterY = contentSize.height / 2.0 + contentSize.y;
		panX = canvasSize.width / 2.0;
		panY = canvasSize.height / 2.0;
		setScale(fitContentScale);
		updateTransform();
		this.canvas.getRenderer().render();
	}
	
	/**
	 * Resets the zoom to the default scale about the canvas center
	 */
	public void zoomReset() {
		// Scale 0 is a factor of 1.
		zoomFixedScaleAboutPoint(0, canvasSize.width / 2.0, canvasSize.height / 2.0);
	}
	
	/**
	 * Method that scrolls the image relative to the user coordinates
	 * 
	 * @param dx the x displacement
	 * @param dy the y displacement
	 */
	public void pan(double dx, double dy) {
		currentZoomType = ZoomType.MANUAL;
		panX += dx;
		panY += dy;
		updateTransform();
		this.canvas.getRenderer().render();
	}
	
	/**
	 * Calculates and returns the viewport coordinates of the rectangle bounds in the 
	 * canvas coordinates
	 * @return rectangle in viewport coordinates coresponding to on canvas bounds
	 */
	public Rectangle getTransformedBounds() {
		// The canvas corners mapped back to content, widened by one pixel on each side.
		Point2D p1 = getInverseTransformPoint(0, 0);
		Point2D p2 = getInverseTransformPoint(canvasSize.width, canvasSize.height);
		
		return new Rectangle(Math.round((float) (p1.getX() - 1)),
				Math.round((float) (p1.getY() - 1)),
				Math.round((float) (p2.getX() - p1.getX() + 2)),
				Math.round((float) (p2.getY() - p1.getY() + 2)));
	}

	/**
	 * Return the viewport coordinates of the given point (x, y) according to the current scale
	 * @param x
	 * @param y
	 * @return
	 */
	public Point getTransformedPoint(int x, int y) {
		Point2D point = getInverseTransformPoint(x, y);
		return new Point(Math.round((float)point.getX()), Math.round((float)point.getY()));
	}

	/**
	 * Rebuilds the transform from the pan offset, the scale and the scale center
	 */
	protected void updateTransform() {
		// Order matters: AffineTransform concatenates, so the last translate is applied to points
		// first.
		double expScale = getExpScale();
		// update transformation matrix
		transform.setToIdentity();
		transform.translate(panX, panY);
		transform.scale(expScale, expScale);
		transform.translate(-scaleCenterX, -scaleCenterY);
		
		if(DConstants.DEBUG) {
			//log scale in Debug module
			this.canvas.getDebug().log("viewport/scale", scale);
			this.canvas.getDebug().log("viewport/expScale", expScale);
			this.canvas.getDebug().log("viewport/panX", panX);
			this.canvas.getDebug().log("viewport/panY", panY);
			this.canvas.getDebug().log("viewport/scaleCenterX", scaleCenterX);
			this.canvas.getDebug().log("viewport/scaleCenterY", scaleCenterY);
		}
	}
	
	private void updateFitCotentScale() {
		// For a 1000x500 canvas and 2000x500 content the ratio is 0.5; divided by the margin and
		// taken as floor(log2 * 10) it gives -11.
		final double fitRatio = Math.min(((double) canvasSize.width) / contentSize.width, ((double) canvasSize.height) / contentSize.height);
		if (fitRatio > 0) {
			fitContentScale = expScaleToScale(fitRatio / FIT_MARGIN_FACTOR);
		}
	}
	
	protected int expScaleToScale(final double expScale) {
		// Floors, so the resulting scale never exceeds the requested one; for example 2.0 gives
		// 10.
		return Math.round((float) Math.floor(Math.log(expScale) / Math.log(2.0) * SCALE_RESOLUTION));
	}

	/**
	 * sets the scale to the specified value; if the given scale is not within specified lower, upper bounds
	 * it will be clamped to them
	 * 
	 * @param scale 
	 */
	protected void setScale(final int scale) {
		this.scale = scale;

		// The lower bound is 40 steps below the fit scale; the upper bound is a fixed 40, a factor
		// of 16.
		if(scale < fitContentScale - SCALE_RANGE) {
			this.scale = fitContentScale - SCALE_RANGE;
		}
		else if(scale > SCALE_RANGE) {
			this.scale = SCALE_RANGE;
		}
	}

	public double getExpScale() {
		return Math.pow(2.0, scale / SCALE_RESOLUTION);
	}

	/**
	 * @return the panX
	 */
	public double getPanX() {
		return panX;
	}

	/**
	 * @return the panY
	 */
	public double getPanY() {
		return panY;
	}

	/**
	 * @return the scaleCenterX
	 */
	public double getScaleCenterX() {
		return scaleCenterX;
	}

	/**
	 * @return the scaleCenterY
	 */
	public double getScaleCenterY() {
		return scaleCenterY;
	}

	/**
	 * @return the scale
	 */
	public int getScale() {
		return scale;
	}
	
	/**
	 * Method that returns coordinates of a point in the world (image coordinate system) from given parameters of the AffineTransform
	 * @param x
	 * @param y
	 * @return
	 */
	private Point2D getInverseTransformPoint(final double x, final double y) {
		// If the transform cannot be inverted the error is logged and the input point is returned
		// unchanged.
		Point2D point = new Point2D.Double(x, y);	
		
		try {
			transform.inverseTransform(point, point);
		}
		catch(final NoninvertibleTransformException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return point;
	}
}
