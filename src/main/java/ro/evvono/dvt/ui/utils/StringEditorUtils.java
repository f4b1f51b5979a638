/*
 * Opens a piece of text in the workbench's default text editor without any file behind it.
 * openString wraps the name and content in a StringEditorInput, which owns a StringStorage; the
 * editor reads the text back through getStorage().getContents() as UTF-8 bytes. Because inputs
 * with the same name and content are equal, the workbench brings an already open editor for that
 * text to the front instead of opening another one. No input is persisted or listed as a recent
 * file.
 */
package ro.evvono.dvt.ui.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Opens a text in a read-only text editor.
 */
public class StringEditorUtils {

	/**
	 * Shared instance; the private constructor keeps it the only one.
	 */
	public static final StringEditorUtils INSTANCE = new StringEditorUtils();

	/**
	 * Id of the platform's plain text editor, so the text gets no language-specific editor.
	 */
	private static final String TEXT_EDITOR_ID = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$

	private StringEditorUtils() {
	}

	/**
	 * Opens the content in a text editor titled with the name. Must run on the UI thread.
	 */
	public void openString(String name, String content) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Without an active page there is nowhere to open the editor, so the call quietly does
		// nothing.
		if (page == null) {
			return;
		}
		try {
			page.openEditor(new StringEditorInput(name, content), TEXT_EDITOR_ID);
		} catch (PartInitException e) {
			// A failure to create the editor is logged rather than passed on to the caller.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private static final class StringStorage implements IStorage {
		private final String fName;
		private final String fContent;

		StringStorage(String name, String content) {
			fName = name;
			fContent = content;
		}

		@Override
		public InputStream getContents() throws CoreException {
			// A fresh stream is built on each call, so every reader starts at the first byte.
			return new ByteArrayInputStream(fContent.getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public IPath getFullPath() {
			// The text lives only in memory, so there is no workspace path.
			return null;
		}

		@Override
		public String getName() {
			return fName;
		}

		@Override
		public boolean isReadOnly() {
			return true;
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return null;
		}
	}

	private static final class StringEditorInput implements IStorageEditorInput {
		private final StringStorage fStorage;

		StringEditorInput(String name, String content) {
			fStorage = new StringStorage(name, content);
		}

		@Override
		public IStorage getStorage() {
			return fStorage;
		}

		@Override
		public boolean exists() {
			// Reporting the input as non-existent keeps it out of the recently opened editors
			// list.
			return false;
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return ImageDescriptor.getMissingImageDescriptor();
		}

		@Override
		public String getName() {
			return fStorage.getName();
		}

		@Override
		public IPersistableElement getPersistable() {
			// With no persistable element, the editor is not restored when the workbench restarts.
			return null;
		}

		@Override
		public String getToolTipText() {
			return fStorage.getName();
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return null;
		}

		@Override
		public boolean equals(Object obj) {
			// Two inputs are equal only when both name and content match, for example ("log", "a")
			// and ("log", "a").
			return obj instanceof StringEditorInput && ((StringEditorInput) obj).fStorage.fName.equals(fStorage.fName)
					&& ((StringEditorInput) obj).fStorage.fContent.equals(fStorage.fContent);
		}

		@Override
		public int hashCode() {
			// Hashing the name alone stays consistent with equals, because equal inputs always
			// share a name; ("log", "a") and ("log", "b") get the same hash but are not equal.
			return fStorage.fName.hashCode();
		}
	}
}
