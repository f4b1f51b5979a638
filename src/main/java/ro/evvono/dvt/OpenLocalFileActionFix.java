/*
 * Points the workbench's open-local-file action at the folder of a selected resource by writing
 * its filterPath field through reflection on internal Eclipse classes. The first call to
 * setOpenLocalFilePath resolves the reflective handles in computePrerequisites. computeAction then
 * finds the delegate of the action with id 'org.eclipse.ui.openLocalFile' in WWinPluginAction's
 * static action list and caches it in openLocalFileActionReference. Once the reference exists the
 * lookup is not repeated, so an empty reference makes every later call return early. Any error is
 * logged and leaves an empty reference.
 */
package ro.evvono.dvt;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * This is a helper class used to check if the OpenLocalFileAction is available
 * and to set the current file in the native file explorer dialog if it is the
 * case.
 * 
 */
public class OpenLocalFileActionFix {

	private static final String ORG_ECLIPSE_UI_INTERNAL_IDE_ACTIONS_OPEN_LOCAL_FILE_ACTION = "org.eclipse.ui.internal.ide.actions.OpenLocalFileAction";

	private static final String ORG_ECLIPSE_UI_INTERNAL_PLUGIN_ACTION = "org.eclipse.ui.internal.PluginAction";

	private static final String ORG_ECLIPSE_UI_INTERNAL_W_WIN_PLUGIN_ACTION = "org.eclipse.ui.internal.WWinPluginAction";

	private static final String FILTER_PATH = "filterPath";

	private static final String ORG_ECLIPSE_UI_OPEN_LOCAL_FILE = "org.eclipse.ui.openLocalFile";

	private static final String GET_DELEGATE = "getDelegate";

	private static final String STATIC_ACTION_LIST = "staticActionList";

	/**
	 * Null until the first call; after that it is non-null and holds either the delegate or
	 * nothing.
	 */
	private static AtomicReference<Object> openLocalFileActionReference;

	/**
	 * Reflective handles, filled by computePrerequisites and used by computeAction and
	 * setOpenLocalFilePath.
	 */
	private static Field wWinPluginAction_staticActionListField;

	private static Method pluginAction_getDelegateMethod;

	private static Field openLocalFileAction_filterPathField;

	/**
	 * Checks if the OpenLocalFileAction is available and if it is set the current
	 * file location as the current file to be opened.
	 * 
	 * @param resource
	 *            any resource selected to be posted as the location in the native
	 *            file explorer
	 */
	public static void setOpenLocalFilePath(IResource resource) {
		try {
			// The lookup runs only on the first call, and computeAction needs the handles from
			// computePrerequisites, hence this order.
			if (openLocalFileActionReference == null) {
				openLocalFileActionReference = new AtomicReference<Object>();
				if (!computePrerequisites()) {
					return;
				}
				computeAction();
			}

			final Object openLocalFileAction = openLocalFileActionReference.get();
			if (openLocalFileAction == null) {
				return;
			}
			if (resource == null) {
				return;
			}

			// A file is replaced by its parent, so selecting '/proj/src/top.sv' sets the dialog to
			// '/proj/src'.
			if (resource instanceof IFile) {
				resource = resource.getParent();
			}

			if (!(resource instanceof IContainer)) {
				return;
			}
			
			// OS path of the container, as given by DVTFileUtils.resolveAutoLinkPath.
			String path = DVTFileUtils.getInstance().resolveAutoLinkPath(resource).toOSString();

			if (path == null) {
				return;
			}
			// Sets the cached delegate's filterPath field to the resolved folder path.
			openLocalFileAction_filterPathField.set(openLocalFileAction, path);
		} catch (Throwable e) {
			// Any failure, reflective or not, replaces the reference with an empty one, so later
			// calls return early instead of retrying.
			openLocalFileActionReference = new AtomicReference<Object>();
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static void computeAction() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// The field is static, so the receiver passed is null.
		Object staticActionList = wWinPluginAction_staticActionListField.get(null);

		if (staticActionList instanceof ArrayList<?>) {
			ArrayList<Object> actionList = (ArrayList<Object>) staticActionList;

			// The first Action with the open-local-file id wins, and its delegate, not the action
			// itself, is cached.
			for (Object action : actionList) {
				if (action instanceof Action) {
					Action actionI = (Action) action;
					if (ORG_ECLIPSE_UI_OPEN_LOCAL_FILE.equals(actionI.getId())) {
						openLocalFileActionReference.set(pluginAction_getDelegateMethod.invoke(action));
						break;
					}
				}
			}
		}
	}

	/**
	 * Loads the three internal classes and opens the staticActionList field, the getDelegate
	 * method and the filterPath field with setAccessible. A missing class or member throws, and
	 * setOpenLocalFilePath catches it.
	 */
	private static boolean computePrerequisites() throws ClassNotFoundException, NoSuchMethodException, SecurityException, NoSuchFieldException {
		Class<?> wWinPluginActionClass = Class.forName(ORG_ECLIPSE_UI_INTERNAL_W_WIN_PLUGIN_ACTION);
		if (wWinPluginActionClass == null) {
			DVTLogger.INSTANCE.logError("Unable to load class: " + ORG_ECLIPSE_UI_INTERNAL_W_WIN_PLUGIN_ACTION);
			return false;
		}
		wWinPluginAction_staticActionListField = wWinPluginActionClass.getDeclaredField(STATIC_ACTION_LIST);
		if (wWinPluginAction_staticActionListField == null) {
			DVTLogger.INSTANCE.logError("No field: " + ORG_ECLIPSE_UI_INTERNAL_W_WIN_PLUGIN_ACTION + "." + STATIC_ACTION_LIST);
			return false;
		}
		wWinPluginAction_staticActionListField.setAccessible(true);

		Class<?> pluginActionClass = Class.forName(ORG_ECLIPSE_UI_INTERNAL_PLUGIN_ACTION);
		if (pluginActionClass == null) {
			DVTLogger.INSTANCE.logError("Unable to load class: " + ORG_ECLIPSE_UI_INTERNAL_PLUGIN_ACTION);
			return false;
		}
		pluginAction_getDelegateMethod = pluginActionClass.getDeclaredMethod(GET_DELEGATE);
		if (pluginAction_getDelegateMethod == null) {
			DVTLogger.INSTANCE.logError("No method: " + ORG_ECLIPSE_UI_INTERNAL_PLUGIN_ACTION + "." + GET_DELEGATE);
			return false;
		}
		pluginAction_getDelegateMethod.setAccessible(true);

		Class<?> openLocalFileActionClass = Class.forName(ORG_ECLIPSE_UI_INTERNAL_IDE_ACTIONS_OPEN_LOCAL_FILE_ACTION);
		if (openLocalFileActionClass == null) {
			DVTLogger.INSTANCE.logError("Unable to load class: " + ORG_ECLIPSE_UI_INTERNAL_IDE_ACTIONS_OPEN_LOCAL_FILE_ACTION);
			return false;
		}
		openLocalFileAction_filterPathField = openLocalFileActionClass.getDeclaredField(FILTER_PATH);
		if (openLocalFileAction_filterPathField == null) {
			DVTLogger.INSTANCE.logError("No field: " + ORG_ECLIPSE_UI_INTERNAL_IDE_ACTIONS_OPEN_LOCAL_FILE_ACTION + "." + FILTER_PATH);
			return false;
		}
		openLocalFileAction_filterPathField.setAccessible(true);

		return true;
	}
}
