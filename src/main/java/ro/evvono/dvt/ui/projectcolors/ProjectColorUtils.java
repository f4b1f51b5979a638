package ro.evvono.dvt.ui.projectcolors;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.INavigatorContentService;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.IDVTColoredView;
import ro.evvono.dvt.ui.views.IDVTView;
import ro.evvono.dvt.utils.DVTImageColorUtil;

/**
 * Per-project colors for DVT views and editor icons.
 */
public class ProjectColorUtils {

	/** Colors per project name, text color first and background second */
	private static final Map<String, Color[]> COLOR_MAP = new HashMap<String, Color[]>();

	public static final String OVERRIDE_ICON_IMAGE_KEY = "e4_override_icon_image_key";
	private static final String ICON_URI = "IconUriForPart";
	private static final String EDITOR_REFERENCE_KEY = "org.eclipse.ui.IWorkbenchPartReference";

	/**
	 * Load into the in-memory map the colors saved in preferences.
	 */
	public static void injectCustomColors() {
		Map<String, Color[]> prefColors = PrefConst.getAllCustomColorsForProjects();
		// Preference colors overwrite entries already computed for the same project names.
		COLOR_MAP.putAll(prefColors);
	}

	/**
	 * Delete stored color for project from pref page AND from in memory map.
	 * 
	 * @param projectName
	 *            The project name
	 */
	public static void resetColor(String projectName) {
		// pref page
		PrefConst.removeCustomColorForProject(projectName);
		// memory
		COLOR_MAP.remove(projectName);
	}

	/**
	 * Set a new custom color for a project. Set by dragging the slider in the {@link ProjectColorDialog} dialog popped
	 * by {@link PickAColorForProjectCommand} command.
	 * 
	 * @param projectName
	 *            The project
	 * @param hue
	 *            The hue
	 */
	public static void setCustomColor(String projectName, float hue) {

		// The result is written to preferences and then to the map, so both stores hold the same
		// colors.
		final Color[] fgBg = computeFgBgColors(hue, projectName);

		// save to preference
		PrefConst.setCustomColorForProject(projectName, fgBg);
		// save to map
		COLOR_MAP.put(projectName, fgBg);
	}

	/**
	 * New random color. Called by {@link CalculateNewColorForProjectCommand} command.
	 * 
	 * @param projectName
	 *            The project
	 */
	public static void setRandomColor(String projectName) {

		// Reads the map before this project's entry is replaced, so its current hue still counts
		// as occupied.
		float newHue = getRandomHue();
		final Color[] fgBg = computeFgBgColors(newHue, projectName);

		// save to preference
		PrefConst.setCustomColorForProject(projectName, fgBg);
		// save to map
		COLOR_MAP.put(projectName, fgBg);
	}

	/**
	 * Get the project's stored {@link Color} object for its background.
	 * 
	 * @param projectName
	 *            The project
	 * @return The background {@link Color} object
	 */
	public static Color getBackgroundColor(String projectName) {
		Boolean enable = DVTPlugin.getDefault().getPreferenceStore().getBoolean("perProjectColors");
		// Disabled preference or null name yields null, and callers treat null as reset to
		// defaults.
		if (enable == false) {
			// not enabled
			return null;
		}

		if (projectName == null) {
			// not a DVT project
			return null;
		}

		// get color
		computeColorAndUpdateMap(projectName);
		// The entry exists after the call above, so this does not fail on a missing key.
		return COLOR_MAP.get(projectName)[1];
	}

	/**
	 * Get the project's stored {@link Color} object for its text.
	 * 
	 * @param projectName
	 *            The project
	 * @return The text {@link Color} object
	 */
	public static Color getForegroundColor(String projectName) {
		Boolean enable = DVTPlugin.getDefault().getPreferenceStore().getBoolean("perProjectColors");
		if (enable == false) {
			// not enabled
			return null;
		}

		if (projectName == null) {
			// not a DVT project
			return null;
		}

		// get color
		computeColorAndUpdateMap(projectName);
		return COLOR_MAP.get(projectName)[0];
	}

	/**
	 * Redraw views.
	 * <p>
	 * Called when text or background color related preferences were changed.
	 */
	public static void refreshViewsWithNewColors() {

		// make all views redraw colors
		colorFiles();
		updateViews();

		// make project explorer redraw colors
		IWorkbenchPage activePage = Utils.getActivePage();
		if (activePage == null) {
			return;
		}

		// this view is not created unless needed
		final IViewPart viewPart = activePage.findView("org.eclipse.ui.navigator.ProjectExplorer");
		if (!(viewPart instanceof CommonNavigator)) {
			return;
		}

		INavigatorContentService navigatorContentService = ((CommonNavigator) viewPart)
				.getNavigatorContentService();
		if (navigatorContentService == null) {
			return;
		}

		navigatorContentService.update();
	}

	/**
	 * A subroutine to help the others compute text and background colors for a project.
	 * 
	 * @param hue
	 *            The hue to use for this project
	 * @param projectName
	 *            The project
	 * @return Both colors computed, first color is text and second is background
	 */
	public static Color[] computeFgBgColors(float hue, String projectName) {
		// @formatter:off
		Color colorT = DVTColorUtil.INSTANCE.getColor(ProjectColorsRGBUtils.customizeForegroundRGB(projectName, hue));
		Color colorB = DVTColorUtil.INSTANCE.getColor(ProjectColorsRGBUtils.customizeBackgroundRGB(projectName, hue));
		// @formatter:on

		return new Color[] { colorT, colorB };
	}

	/**
	 * Take a black and transparent image and transform it with the color of a project.
	 * 
	 * @param transparentImageDesc
	 *            The transparent image descriptor
	 * @param projectName
	 *            The project for which to do the transformation
	 * @return The transformed {@link Image} object
	 */
	public static Image transformImage(ImageDescriptor transparentImageDesc, String projectName) {

		if (projectName == null) {
			return null;
		}

		Boolean enable = DVTPlugin.getDefault().getPreferenceStore().getBoolean("perProjectColors");
		if (enable == false) {
			// not enabled
			return null;
		}

		// getBackgroundColor repeats the enablement check, so both the name and the preference are
		// tested before coloring.
		return transformImage(transparentImageDesc, getBackgroundColor(projectName));
	}

	/**
	 * Take a black and transparent image and transform it with the a color passed as a parameter.
	 * 
	 * @param transparentImageDesc
	 *            The transparent image descriptor
	 * @param color
	 *            The target color
	 * @return The transformed {@link Image} object
	 */
	public static Image transformImage(ImageDescriptor transparentImageDesc, Color color) {

		if (transparentImageDesc == null) {
			return null;
		}

		if (color == null) {
			return null;
		}

		// Editor icon overrides use Eclipse 4 part data, so no image is produced on older
		// platforms.
		if (!EclipseUtils.isEclipse4x()) {
			return null;
		}

		Image result = DVTImageColorUtil.getInstance().getImage(transparentImageDesc, color.getRGB());

		// @formatter:off
		GC gc = new GC(result);
		// The polygon is filled under the icon first and the black transparent icon is drawn on
		// top, so only the icon shape's interior takes the color.
		gc.setBackground(color);
		if (transparentImageDesc.equals(DVTImages.DESC_PVLOG_MODULE_BLACK_TRANSPARENT)) {
			gc.fillPolygon(new int[] {0, 7, 
									  4, 7, 
									  4, 0, 
									  9, 0,
									  9, 2,
									  11, 2,
									  11, 9,
									  6, 9,
									  6, 15, 
									  0, 15});
		} else {
			gc.fillPolygon(new int[] {3, 1, 
									  8, 1, 8, 5,
									  12, 5, 12, 14,
									  3, 14});
		}
		gc.drawImage(DVTImages.imageCache.getImage(transparentImageDesc), 0, 0);
		// The GC must be disposed, but the returned image is owned by the caller.
		gc.dispose();
		// @formatter:on

		return result;
	}

	/**
	 * The same as {@link #setFgBg(Control, Control, String)} just taking a view object.
	 * 
	 * @param view
	 *            The view to set {@link Color} on
	 * @param projectName
	 *            The project
	 */
	public static void setFgBg(IDVTColoredView view, String projectName) {
		if (view == null) {
			return;
		}

		final Control background = view.getControlToColorBg();
		final Control foreground = view.getControlToColorFg();

		setFgBg(foreground, background, projectName);

	}

	/**
	 * Set foreground and background on the passed {@link Control}.
	 * 
	 * @param foreground
	 *            The Control to set text {@link Color} on
	 * @param background
	 *            The Control to set background {@link Color} on
	 * @param projectName
	 *            The project
	 */
	private static void setFgBg(Control foreground, Control background, String projectName) {

		if (foreground == null) {
			return;
		}

		if (background == null) {
			return;
		}

		final String fgOrBg = DVTPlugin.getDefault().getPreferenceStore()
				.getString("perProjectColorsFgBg");

		// Only one of the two controls carries the project color; the other goes back to its
		// default, so switching modes leaves no stale color.
		if ("background".equals(fgOrBg)) {
			Color color = getBackgroundColor(projectName);
			if (color != null) {
				// set color to background
				DVTColorUtil.INSTANCE.setBackground(background, color);
				// reset foreground to default color
				DVTColorUtil.INSTANCE.setForeground(foreground, DVTColorUtil.INSTANCE.getDefaultForeground(foreground));
				return;
			}
		}

		if ("text".equals(fgOrBg)) {
			Color color = getForegroundColor(projectName);
			if (color != null) {
				// reset background to the parent's color
				DVTColorUtil.INSTANCE.setBackground(background, DVTColorUtil.INSTANCE.getBackground(background.getParent()));
				// set color to foreground
				DVTColorUtil.INSTANCE.setForeground(foreground, color);
				return;
			}
		}

		// reset back to normal if not defined or other value set in fgOrBg
		DVTColorUtil.INSTANCE.setBackground(background, DVTColorUtil.INSTANCE.getDefaultBackground(background));
		DVTColorUtil.INSTANCE.setForeground(foreground, DVTColorUtil.INSTANCE.getDefaultForeground(foreground));
	}

	/**
	 * Pick a random hue.
	 * <p>
	 * Explained in {@link CalculateNewColorForProjectCommand}.
	 * 
	 * @return The new random hue
	 */
	private static float getRandomHue() {

		Set<Float> values = new TreeSet<Float>();

		// fill values from stored in-memory map
		COLOR_MAP.values().forEach(colors -> {
			// Uses the hue of the text color for each project; a duplicate hue collapses into one
			// entry of the set.
			values.add(colors[0].getRGB().getHSB()[0]);
		});

		// we go from 0 to 360
		values.add(360.0f);

		// select the best slot
		float offset = 0;
		float lastEl = 0;
		float maxDiff = 0;
		for (Iterator<Float> iterator = values.iterator(); iterator.hasNext();) {
			final float curentEl = iterator.next();
			final float curentDiff = curentEl - lastEl;
			// Strictly greater, so among equal gaps the lowest one wins.
			if (curentDiff > maxDiff) {
				maxDiff = curentDiff;
				offset = lastEl;
			}
			lastEl = curentEl;
		}

		// select the exact middle of the slot
		return offset + maxDiff / 2;
	}

	/**
	 * Put in COLOR_MAP the {@link Color}s. Compute if not defined.
	 * 
	 * @param projectName
	 *            The project name
	 */
	private static void computeColorAndUpdateMap(String projectName) {

		// already computed
		if (COLOR_MAP.containsKey(projectName)) {
			// end here
			return;
		}

		// not computed yet, compute now
		final Color foreground = DVTColorUtil.INSTANCE
				.getColor(ProjectColorsRGBUtils.makeForegroundRGB(projectName));
		// Names not yet in the map get colors derived from the name itself, so the same name
		// always starts with the same colors.
		final Color background = DVTColorUtil.INSTANCE
				.getColor(ProjectColorsRGBUtils.makeBackgroundRGB(projectName));

		// mem map
		COLOR_MAP.put(projectName, new Color[] { foreground, background });
	}

	/**
	 * Read current views managed by {@link DVTViewManager} and redraw colors.
	 */
	public static void updateViews() {

		// go through all views
		Set<IDVTView> views = DVTViewManager.getInstanceByCurrentWorkbenchWindow().getViews();
		for (IDVTView view : views) {
			// get project for this view
			final IProject project = view.getProject();
			// Closed, missing or non-DVT projects have their view colors reset instead of being
			// skipped, so no earlier color remains.
			if (project == null || !project.isAccessible() || !ro.evvono.dvt.utils.Utils.hasDvtNature(project)) {
				// clear color
				setFgBg(view, null);
				continue;
			}
			
			// clear and reapply
			setFgBg(view, project.getName());
		}
	}

	/** Transparent icon map */
	private static Map<String, String> transparentNameMap = new HashMap<>();
	static {
		transparentNameMap.put("vlog_file_obj.png", "vlog_file_obj_black_transparent.png");
		transparentNameMap.put("e_file_obj.png", "e_file_obj_black_transparent.png");
		transparentNameMap.put("buildfile.png", "buildfile_black_transparent.png");
		transparentNameMap.put("pvlog_file_obj.png", "pvlog_file_obj_black_transparent.png");
	}

	/**
	 * Colour the different file icons from editors.
	 */
	public static void colorFiles() {
		try {
			boolean doIt = DVTPlugin.getDefault().getPreferenceStore()
					.getBoolean("perProjectColors");

			if (doIt) {
				// on
				for (IEditorReference ref : Utils.getCurrentlyOpenEditorReferences()) {

					// get transient data via reflection
					Map<String, Object> transientData = safeSetPartIcon(ref);
					if (transientData == null) {
						// A reflection failure on one editor stops the whole loop, on the
						// assumption that the other editors would fail the same way.
						return;
					}

					// get the path to the icon we are replacing
					String pathToIcon = (String) transientData.get(ICON_URI);
					if (pathToIcon == null) {
						continue;
					}

					// know the exact file name of the icon to be replaced
					String newIconName = getBlackTransparentIconName(pathToIcon);
					if (newIconName == null) {
						continue;
					}

					// locate black and transparent icon
					ImageDescriptor transparentID = Utils.createDescriptor("obj16", newIconName);

					// get project name
					String projectName = getProjectName(ref);
					if (projectName == null) {
						continue;
					}

					// transform icon
					Image newImage = transformImage(transparentID, projectName);
					
					// replace old icon
					transientData.put(OVERRIDE_ICON_IMAGE_KEY, newImage);
				}

			} else {
				// off
				for (IEditorReference ref : Utils.getCurrentlyOpenEditorReferences()) {

					// get transient data via reflection
					Map<String, Object> transientData = safeSetPartIcon(ref);
					if (transientData == null) {
						return;
					}

					// remove old icon
					transientData.remove(OVERRIDE_ICON_IMAGE_KEY);
				}
			}

		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}

	/**
	 * Resolve and access editor internals by passing a {@link IEditorReference} object.
	 * 
	 * @param ref
	 *            The editor
	 * @return The transient data map or null if failure
	 */
	private static Map<String, Object> safeSetPartIcon(IEditorReference ref) {
		try {
			// access editor reference
			Method getModelMethod = getDeclaredMethodRecursive(ref, "getModel");
			if (getModelMethod == null) {
				return null;
			}

			// get the model part
			Object part = getModelMethod.invoke(ref);
			if (part == null) {
				return null;
			}

			// extract transient data map
			Method getTransientDataMethod = getDeclaredMethodRecursive(part, "getTransientData");
			if (getTransientDataMethod == null) {
				return null;
			}

			Object transientData = getTransientDataMethod.invoke(part);

			// The instanceof test already rejects null; the cast below is unchecked and assumes
			// string keys.
			if (transientData == null || !(transientData instanceof Map)) {
				return null;
			}

			return (Map<String, Object>) transientData;

		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return null;
		}

	}

	/**
	 * Access methods from different hierarchy levels by means of Java reflection.
	 * 
	 * Looks up a declared method on the object's class and then on its superclasses.
	 * 
	 * @param o
	 *            object
	 * @param methodName
	 *            methodName
	 * @param parameterTypes
	 *            parameterTypes
	 * @return method, or null if not found
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 */
	public static Method getDeclaredMethodRecursive(Object o, String methodName, Class<?>... parameterTypes)
			throws NoSuchMethodException, SecurityException {

		if (o == null || methodName == null) {
			return null;
		}

		Method result = null;
		// Private methods declared on superclasses are found too, unlike Class.getMethod, and the
		// search ends at Object.
		for (Class<?> objectClass = o.getClass(); objectClass != null;) {
			try {
				// Missing methods and access errors are swallowed per class so the search moves on
				// to the superclass.
				result = objectClass.getDeclaredMethod(methodName, parameterTypes);
			} catch (Throwable discard) {
			}

			// found something, return
			if (result != null) {
				return result;
			}

			objectClass = objectClass.getSuperclass();
		}

		// not found
		return null;
	}

	/**
	 * Resolve the project name of the file opened in an editor.
	 * 
	 * @param editorRef
	 *            The editor
	 * @return The project name
	 */
	private static String getProjectName(IEditorReference editorRef) {
		try {

			if (!(editorRef.getEditorInput() instanceof FileEditorInput)) {
				return null;
			}

			final IFile iFile = ((FileEditorInput) editorRef.getEditorInput()).getFile();
			if (iFile == null) {
				return null;
			}

			final IProject project = iFile.getProject();
			if (project == null) {
				return null;
			}

			return project.getName();

		} catch (Exception e) {

			return null;
		}
	}

	private static String getBlackTransparentIconName(String path) {
		String fileName = Path.fromOSString(path).lastSegment();
		// Only the four mapped icon names are recolored; all other editor icons keep their
		// original look.
		return fileName == null ? null : transparentNameMap.get(fileName);
	}
}
