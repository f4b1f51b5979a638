/*
 * Listens for part activations in every workbench window. For editors showing an accessible,
 * non-virtual workspace resource with a file system location, it resets the tab title to the
 * resource name. When the preference is on and the file on disk isn't writable, the title gets the
 * configured read-only marker as a prefix. The constructor registers with each open window and
 * with the workbench, and windowOpened/windowClosed keep the part listeners in step with windows.
 * The protected setPartName is looked up once by reflection in the static block and invoked from
 * outside the editor.
 */
package ro.evvono.dvt.ui.editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

import ro.evvono.dvt.DVTPlugin;

/**
 * Tracks the lifecycle of Eclipse editor parts (shows the name of the opened file readonly in the tab title)
 */
public class FileAcessEditorDecorator implements IPartListener2, IWindowListener {
	/**
	 * Holds fully qualified class names and matches them exactly, so a subclass of an excluded
	 * editor is still decorated.
	 */
	private static final Set<String> EXCLUDED_EDITORS = new HashSet<String>();
	private static final Method SET_PART_NAME_METHOD;
	private static volatile FileAcessEditorDecorator fInstance;
	private static final Object fSyncInstance;
	static {
		Method setPartName = null;
		try {
			// getDeclaredMethod finds only methods declared on EditorPart itself, and
			// setAccessible lets invoke reach the protected method. A failed lookup is swallowed
			// and leaves the field null.
			setPartName = EditorPart.class.getDeclaredMethod("setPartName", String.class);
			setPartName.setAccessible(true);
		} catch (SecurityException | NoSuchMethodException e) {
		}
		SET_PART_NAME_METHOD = setPartName;
		fSyncInstance = new Object();
	}

	public static void excludeEditor(Class<?> editor) {
		if (editor != null) {
			EXCLUDED_EDITORS.add(editor.getName());
		}
	}

	/**
	 * Creating the instance registers listeners with the workbench, so this needs a running
	 * workbench.
	 */
	public static FileAcessEditorDecorator getInstance() {
		if (fInstance == null)
			synchronized (fSyncInstance) {
				fInstance = new FileAcessEditorDecorator();
			}

		return fInstance;
	}

	private FileAcessEditorDecorator() {
		PlatformUI.getWorkbench().addWindowListener(this);
		for (IWorkbenchWindow oWindow : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			oWindow.getPartService().addPartListener(this);
		}
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {

	}

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		// Only activation refreshes the title, so a changed write permission shows up the next
		// time the user switches to the editor.
		handleRO(partRef);
	}

	public void handleRO(IWorkbenchPartReference partRef) {
		// With false, a part that hasn't been created yet is not restored; it comes back null and
		// is skipped.
		final IWorkbenchPart part = partRef.getPart(false);

		if (part == null)
			return;

		if (!(part instanceof EditorPart))
			return;

		if (EXCLUDED_EDITORS.contains(part.getClass().getName()))
			return;

		EditorPart editor = (EditorPart) part;
		IEditorInput input = editor.getEditorInput();

		if (!(input instanceof IPathEditorInput))
			return;

		final IResource resource = input.getAdapter(IResource.class);
		if (resource != null && resource.isAccessible() && !resource.isVirtual()) {
			// Example: with the marker preference "[RO]" and a non-writable file a.sv, the title
			// becomes "[RO] a.sv"; a writable file gives "a.sv".
			String prefix = "";
			// getLocation is null when the resource has no local location, and then the title is
			// left as it is.
			IPath path = resource.getLocation();
			if (path != null) {
				if (DVTPlugin.getDefault().getPreferenceStore().getBoolean("showReadOnlyDecorators"))
					if (!path.toFile().canWrite())
						prefix = DVTPlugin.getDefault().getPreferenceStore().getString("readOnlyDecorator") + " ";
				String tabTitle = resource.getName();
				try {
					SET_PART_NAME_METHOD.invoke(editor, prefix + tabTitle);
				} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				}
			}
		}
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {

	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {

	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {

	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {

	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {

	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {

	}

	@Override
	public void windowActivated(IWorkbenchWindow window) {

	}

	@Override
	public void windowDeactivated(IWorkbenchWindow window) {

	}

	@Override
	public void windowClosed(IWorkbenchWindow window) {

		window.getPartService().removePartListener(this);
	}

	@Override
	public void windowOpened(IWorkbenchWindow window) {

		// New windows get the same part listener, so editors opened there are decorated too.
		window.getPartService().addPartListener(this);
	}

}
