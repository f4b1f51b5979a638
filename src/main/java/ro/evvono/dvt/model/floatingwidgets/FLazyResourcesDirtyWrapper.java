package ro.evvono.dvt.model.floatingwidgets;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The roots (files or folders) loaded on top of the include filtering of a project, and whether
 * the user already opened the notification about them.
 */
public class FLazyResourcesDirtyWrapper extends FNotificationDirtyResource {

	/**
	 * Insertion ordered and without duplicates; adding a root again keeps its first position.
	 */
	private final Set<String> roots = new LinkedHashSet<>();

	private boolean fileOpened;

	public FLazyResourcesDirtyWrapper(FNotificationDirtyReason dirtyReason) {
		super(dirtyReason);
	}

	public void addRoot(String root) {
		roots.add(root);
	}

	public void removeRoot(String root) {
		roots.remove(root);
	}

	/**
	 * Returns the live set, so changes made through it change this wrapper.
	 */
	public Collection<String> getRoots() {
		return roots;
	}

	public boolean isFileOpened() {
		return fileOpened;
	}

	public void setFileOpened(boolean fileOpened) {
		this.fileOpened = fileOpened;
	}
}
