package ro.evvono.dvt.ui.editor.fsbreadcrumb;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbMode;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSerializerRepo;
import ro.evvono.dvt.ui.editor.breadcrumb.DummyBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.SlimBreadcrumbUtils;

/**
 * Utilities class for the file system breadcrumb.
 */
public class FSBreadcrumbUtils extends SlimBreadcrumbUtils {

	private static FSBreadcrumbUtils INSTANCE;

	private static final Object SYNC_OBJECT = new Object();

	/**
	 * Listings are capped at threshold + 1 entries, so a list longer than the threshold shows
	 * there are more children; the dropdown compares list sizes against this value.
	 */
	public static final int DROPDOWN_ELEMENT_THRESHOLD = 100;

	public static final String SEARCH = "Searching...";

	public static final String UPDATE = "Updating...";

	public static final String SHOW_ALL = "Showing " + DROPDOWN_ELEMENT_THRESHOLD
			+ ". Search or click for more";

	/**
	 * @return Returns an unique instance of this class.
	 */
	public static FSBreadcrumbUtils getInstance() {
		// The check before the lock is not repeated inside it, so two threads can each create an
		// instance; callers must not rely on identity.
		if (INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				INSTANCE = new FSBreadcrumbUtils();
			}
		}

		return INSTANCE;
	}

	/**
	 * @see ro.evvono.dvt.ui.editor.breadcrumb.SlimBreadcrumbUtils#computeBreadcrumbInput(IDVTBreadcrumbHost,
	 *      AbstractBreadcrumbConfiguration, boolean)
	 */
	@Override
	public BreadcrumbInput computeBreadcrumbInput(IDVTBreadcrumbHost editor,
			AbstractBreadcrumbConfiguration configuration, boolean processAllProjects) {
		try {
			// Check editor type
			if (!(editor instanceof DVTEditor)) {
				return null;
			}
			// No input is built unless this check on the project passes.
			if (!DVTPlugin.getDefault().collect().c(editor.getProject(), "F636F7265")) {
				return null;
			}
			if (!(configuration instanceof FSBreadcrumbConfiguration)) {
				return null;
			}
			DVTEditor dvtEditor = (DVTEditor) editor;
			FSBreadcrumbConfiguration fsConfig = (FSBreadcrumbConfiguration) configuration;
			IFile currentFile = dvtEditor.getCurrentFile();
			// An editor backed by an out-of-sync workspace file gets no breadcrumb.
			if (currentFile != null && !currentFile.isSynchronized(IResource.DEPTH_ZERO)) {
				return null; // Compute the input only if the editor content is
											// backed by a resource which is in-sync
			}
			URI rawLocationURI = getFileURI(fsConfig.getElement(), dvtEditor);
			if (rawLocationURI == null) {
				return null;
			}
			List<BreadcrumbSegment> segments = new ArrayList<>();
			// Initialize with the current file
			File currentRawFile = new File(rawLocationURI);
			// Walking up getParentFile() and inserting at index 0 orders segments root first and
			// the file last; e.g. /a/b.txt yields [/, /a, /a/b.txt].
			while (currentRawFile != null) {
				FSBCResourceWrapper element = new FSBCResourceWrapper(currentRawFile, editor.getProject());
				segments.add(0, new BreadcrumbSegment(element));
				currentRawFile = currentRawFile.getParentFile();
			}
			// Set the parent for each segment's element
			for (int i = 1; i < segments.size(); i++) {
				BreadcrumbSegment segment = segments.get(i);
				FSBCResourceWrapper element = (FSBCResourceWrapper) segment.getElement();
				element.setParent((FSBCResourceWrapper) segments.get(i - 1).getElement());
			}
			return new BreadcrumbInput(editor.getProject(), segments, getBreadcrumbSerializer());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	private URI getFileURI(FSBCResourceWrapper oldWrapper, DVTEditor dvtEditor) {
		// A configuration element takes priority over the editor's own file.
		if (oldWrapper != null) {
			return oldWrapper.getURI();
		}
		IFile currentFile = dvtEditor.getCurrentFile();
		if (currentFile != null) {
			URI rawLocationURI = currentFile.getRawLocationURI();
			// A raw location may be relative, e.g. to a path variable; only an absolute one is
			// returned as is.
			if (rawLocationURI.isAbsolute()) {
				return rawLocationURI;
			}
			return currentFile.getLocationURI(); // Note: this is the actual physical
																						// location
		}
		IEditorInput input = dvtEditor.getEditorInput();
		if (input instanceof FileStoreEditorInput) {
			return ((FileStoreEditorInput) input).getURI();
		}
		if (input instanceof FileEditorInput) {
			return ((FileEditorInput) input).getURI();
		}
		return null;
	}

	/**
	 * @see ro.evvono.dvt.ui.editor.breadcrumb.SlimBreadcrumbUtils#getBCType()
	 */
	@Override
	public String getBCType() {
		return BreadcrumbMode.FILESYSTEM.getName();
	}

	/**
	 * @see ro.evvono.dvt.ui.editor.breadcrumb.SlimBreadcrumbUtils#validateScopeForBreadcrumb(ro.evvono.dvt.model.reflection.IRfBreadcrumbElement)
	 */
	@Override
	public boolean validateScopeForBreadcrumb(IRfBreadcrumbElement elem) {
		return false;
	}

	@Override
	public IBreadcrumbSerializer getBreadcrumbSerializer() {
		return BreadcrumbSerializerRepo.getSerializer(LanguageKind.UNKNOWN,
				DummyBreadcrumbSerializer.class);
	}

	/**
	 * @param inputElement
	 *          the element whose children are computed
	 * @param computeAllDDChildren
	 *          {@code true} if all children have to be computed, {@code false}
	 *          otherwise
	 * @return The children for the given element. If {@code null} is given, a
	 *         {@code null} list is returned
	 */
	public List<Object> getChildren(FSBCResourceWrapper inputElement, boolean computeAllDDChildren) {
		if (inputElement == null) {
			return null;
		}
		if (!inputElement.isDirectory()) {
			return null;
		}
		// One extra child beyond the threshold is requested so a directory with more entries can
		// be told apart; e.g. threshold 100 requests 101.
		return inputElement
				.getChildrenFiles(computeAllDDChildren ? Integer.MAX_VALUE : DROPDOWN_ELEMENT_THRESHOLD + 1);
	}

	/**
	 * Creates a placeholder item that shows the given text.
	 * 
	 * @param text
	 *          the text to show
	 * @return the placeholder item
	 */
	public static FSBCResourceWrapper createDummyItem(final String text) {
		// The wrapper has no file or project; it only shows text and marks itself as a dummy so
		// callers can tell it from a real entry.
		return new FSBCResourceWrapper(null, null) {

			@Override
			public String getName() {
				return text;
			}

			@Override
			public boolean isDummy() {
				return true;
			}
		};
	}
}
