package ro.evvono.dvt.test;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import ro.evvono.dvt.model.reflection.IRfBaseElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.DVTProjectImporter;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.DeprecatedBuildConfigurationDialog;
import ro.evvono.dvt.ui.actions.guifilters.GUIFiltersHandler;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewHandler;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.views.designhierarchy.IDHLabelProvider;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesView;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewHandler;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;
import ro.evvono.dvt.ui.views.semantic.HidHolderView;
import ro.evvono.dvt.utils.benchmark.StopWatch;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * DVT specific tasks are implemented in this class. They build on top of the tasks structure
 * declared in {@link TestHelperCommon}
 */
@ForTestingOrDebuggingOnly
public class TestHelper extends TestHelperCommon {

	@ProductSafe
	public final static List<IDVTElementWrapper> fQuickHierarchyElements = new ArrayList<>();

	private static final Map<Integer, String> TEST_IMAGE_CACHE = new HashMap<>();

	private static final Map<Integer, String> DECORATION_QUADRANTS = new HashMap<>();

	public static void computeDesignHierarchyAtCursor() throws ExecutionException {
		final DHViewHandler dhViewHandler = new DHViewHandler();
		// The handler reads the cursor of the active editor, and the view is filled
		// asynchronously, hence the objection wait that follows.
		dhViewHandler.execute(null);
		ObjectionManager.getInstance().waitFor(Objection.DESIGN_HIERARCHY);

		// Polls for up to 60 s at a 100 ms step until the root exists and is no longer a
		// BasicElementWrapper placeholder, meaning the real hierarchy has replaced it.
		SYNCER.adaptiveDelay(60 * 1000, 100, () -> {
			return DHViewUtils.getDHRoot() != null && !(DHViewUtils.getDHRoot() instanceof BasicElementWrapper);
		});
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.test.TestHelperCommon#computeVerificationHierarchy(int, int)
	 */
	@Override
	public void computeVerificationHierarchy(int line, int column) throws ExecutionException {
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor();
		// The cursor must be placed before the handler runs, since the handler computes the
		// hierarchy at the cursor.
		editor.setCursor(computeOffset(editor, line, column));

		new VHViewHandler().execute(null);
		ObjectionManager.getInstance().waitFor(Objection.VERIFICATION_HIERARCHY);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.test.TestHelperCommon#computeHidHolderView()
	 */
	@Override
	public void computeHidHolderView() {
		try {
			// Showing the view triggers its computation, and the HIDHOLDER objection waits for it
			// to finish. Any PartInitException is logged and rethrown unchecked.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("ro.evvono.dvt.tests.ui.views.HidHolderView");
			ObjectionManager.getInstance().waitFor(Objection.HIDHOLDER);
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Create an HID Holder view and set its content without showing the view.
	 *
	 * @param project
	 * @param showHids
	 * @param showPredefined
	 */
	public static HidHolderView computeNonGuiHidHolderView(IProject project, boolean showHids, boolean showPredefined) {
		// The view is created and filled without being shown, so no workbench page is involved.
		final HidHolderView hhView = new HidHolderView();
		hhView.testCollectHidHoldersForProject(project, showHids, showPredefined);
		return hhView;
	}

	@Override
	public void setShowHidHoldersOperatorsAndPredefined(boolean showHidHolders, boolean showOperators,
			boolean showPredefined) {
		try {
			final HidHolderView hhView = (HidHolderView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView("ro.evvono.dvt.tests.ui.views.HidHolderView");
			hhView.testSetShowHids(showHidHolders);
			hhView.testSetShowOperators(showOperators);
			hhView.testSetShowPredefined(showPredefined);
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Get all existing HID holders.
	 *
	 * @return the roots of the HID Holder view.
	 */
	public static List<IDVTElementWrapper> getHidHolderRoot() {
		try {
			final HidHolderView hhView = (HidHolderView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView("ro.evvono.dvt.tests.ui.views.HidHolderView");
			return (List) hhView.getRoots();
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Obtain the total HIDs from an HID hierarchy.
	 *
	 * @return the total HIDs in all HID hierarchies.
	 */
	public static int getHidHolderTotal() {
		try {
			final HidHolderView hhView = (HidHolderView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView("ro.evvono.dvt.tests.ui.views.HidHolderView");
			return hhView.testGetHidObjectsInHierarchyCount();
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}
	}

	public static int getHidHolderNrUniqueOperators() {
		try {
			final HidHolderView hhView = (HidHolderView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView("ro.evvono.dvt.tests.ui.views.HidHolderView");
			return hhView.testGetUniqueOperatorsCount();
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.test.TestHelperCommon#getDesignHierarchyRoot()
	 */
	@Override
	public Object getDesignHierarchyRoot() {
		try {
			final LazyDesignHierarchyView designHierarchyView = (LazyDesignHierarchyView) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().showView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
			return designHierarchyView.getFirstVisibleElement();

		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Run the Design Hierarchy View 'Show Ports View' action twice, if the action is available.
	 */

	public static void showDesignHierarchyPortsView() {
		Action showPortsViewAction = null;
		final LazyDesignHierarchyView lazyDesignHierarchyView = (LazyDesignHierarchyView) getInstance()
				.getView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
		showPortsViewAction = lazyDesignHierarchyView.getLazyTreeTestUtils().testGetShowPortsViewAction();

		if (showPortsViewAction != null) {
			// Runs the action twice, so the view ends in whatever state the action reaches after
			// two runs. For a toggle, that is its starting state.
			showPortsViewAction.run();
			showPortsViewAction.run();
		}

	}

	public static Object getVerificationHierarchyRoot() {
		try {
			final VerificationHierarchyView verHierView = (VerificationHierarchyView) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.showView("ro.evvono.dvt.ui.views.VerificationHierarchyView");
			return verHierView.getRoot();
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}
	}

	public static TreeItem[] getVerificationHierarchyTreeItems() {
		try {
			final VerificationHierarchyView verHierView = (VerificationHierarchyView) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.showView("ro.evvono.dvt.ui.views.VerificationHierarchyView");
			return verHierView.getTreeItems();
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new RuntimeException(e);
		}
	}

	public static String getInstanceTreeText(IDHLabelProvider provider, Object wrapper) {
		return provider.getText(wrapper);
	}

	public static Image getInstanceTreeImage(IDHLabelProvider provider, Object wrapper) {
		return provider.getImage(wrapper);
	}

	public static Object[] getInstanceTreeChildren(IDHLabelProvider provider, Object wrapper) {
		// Returns null both for non-wrappers and for wrappers without children, never an empty
		// array.
		if (!(wrapper instanceof IDVTElementWrapper)) {
			return null;
		}

		final IDVTElementWrapper wrapper2 = (IDVTElementWrapper) wrapper;
		if (wrapper2.hasChildren()) {
			return wrapper2.getChildren().toArray();
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.test.TestHelperCommon#enableGuiFilters(ro.evvono.dvt.test.Objection[])
	 */
	@Override
	public boolean enableGuiFilters(Objection... waitOn) {
		return setApplyGuiFiltersButtonValue(true, waitOn);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.test.TestHelperCommon#disableGuiFilters(ro.evvono.dvt.test.Objection[])
	 */
	@Override
	public boolean disableGuiFilters(Objection... waitOn) {
		return setApplyGuiFiltersButtonValue(false, waitOn);
	}

	/**
	 * If the filtering state already equals the requested value, no command runs and nothing is
	 * awaited. Otherwise the toggle command flips the state, and the return value reports the
	 * actual state after the given objections complete.
	 */
	private static boolean setApplyGuiFiltersButtonValue(boolean value, Objection... waitOn) {
		if (GUIFiltersHandler.isFilteringEnabled() == value) {
			return value;
		}

		executeCommand("ro.evvono.dvt.actions.uvm.GUIFilters");

		ObjectionManager.getInstance().waitFor(waitOn);
		return GUIFiltersHandler.isFilteringEnabled();
	}

	public static List<Object> getClassesFromProject(IRfSingleLangProject project, String classNames) throws Exception {
		final List<Object> clazzes = new ArrayList<Object>();

		// Calls the project's non-public getClass(String, boolean) by reflection, with true as the
		// second argument for every name. Names are separated by ';', and an empty input string
		// still yields one lookup, for "".
		final Method getClass = project.getClass().getDeclaredMethod("getClass", String.class, boolean.class);
		getClass.setAccessible(true);
		for (final String name : classNames.split(";")) {
			clazzes.add(getClass.invoke(project, name, true));
		}

		return clazzes;
	}

	/**
	 * Remove text from the selected editor starting at the position given by the line and col parameters and removing
	 * wanted number of characters
	 *
	 * @param editor
	 *            the editor where the text will be removed
	 * @param lineNo
	 *            line number where text will be removed
	 * @param colNo
	 *            column number where text will be removed
	 * @param length
	 *            number of columns to be removed
	 * @return the document content after the removal, or an empty string if the editor has no text viewer
	 */
	public static String removeText(final AbstractTextEditor editor, int lineNo, int colNo, int length)
			throws Exception {

		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		// Line and column are 1-based here and converted to the 0-based form that computeOffset
		// expects.
		int realOffset = computeOffset(editor, document, lineNo - 1, colNo - 1, true);

		final Method getSourceViwerMethod = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
		getSourceViwerMethod.setAccessible(true);
		final Object sourceViewerObject = getSourceViwerMethod.invoke(editor);

		// getSourceViewer is protected on AbstractTextEditor, hence the reflective call. When the
		// viewer is not a TextViewer, nothing is removed and "" is returned.
		if (!(sourceViewerObject instanceof TextViewer)) {
			return "";
		}
		final TextViewer sourceViewer = (TextViewer) sourceViewerObject;

		final StyledText styledText = sourceViewer.getTextWidget();
		// Editing through the StyledText widget goes through the viewer's pipeline just as a user
		// edit does. The returned document content reflects the change afterwards.
		styledText.replaceTextRange(realOffset, length, "");

		return document.get();
	}

	public static String removeText(int lineNo, int colNo, int length) {
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor();
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());

		// Also 1-based input; the active editor must be a DVTEditor, or the cast throws
		// ClassCastException.
		int realOffset = getInstance().computeOffset(editor, lineNo - 1, colNo - 1);

		StyledText styledText = editor.getStyledText();
		styledText.replaceTextRange(realOffset, length, "");

		return document.get();
	}

	/**
	 * Simulates user's command line insertions
	 *
	 * @param text
	 *            text to be inserted
	 * @param lineNo
	 *            line number where command line is located
	 * @param colNo
	 *            column number where command insertion starts
	 * @return the document content after the insertion
	 */
	@Override
	public String insertCommand(String text, int lineNo, int colNo, int length) {
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor();
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());

		int realOffset = computeOffset(editor, lineNo - 1, colNo - 1);

		StyledText styledText = editor.getStyledText();

		// Replaces length characters at the position with text; a length of 0 is a pure insertion.
		styledText.replaceTextRange(realOffset, length, text);
		return document.get();
	}

	public static Image getImageByFieldName(String fieldName, Object with) {
		try {
			if (!(with instanceof IDVTElementWrapper)) {
				return null;
			}

			final Object element = ((IDVTElementWrapper) with).getRfElement();
			IRfNamedElement namedElem = null;
			if (element instanceof IRfNamedElement) {
				namedElem = (IRfNamedElement) element;
			} else if (element instanceof IRfDefElement) {
				namedElem = ((IRfDefElement) element).getNamedElement();
			} else if (element instanceof IDVTFileInstance) {
				final CompileOrderView view = (CompileOrderView) ViewsUtils
						.getViewById("ro.evvono.dvt.ui.views.CompileOrderView", false);
				return view.getLabelProvider().getImage(with);
			} else if (element instanceof TCNode) {
				namedElem = ((TCNode) element).namedElement;
			} else if (element instanceof IAdaptable) {
				final String className = element.getClass().getSimpleName();
				Method accessor = null;
				// RfXvmComponent declares getNamedElement on its superclass, because
				// getDeclaredMethod searches only the class itself. Every other IAdaptable is
				// expected to declare it directly, or NoSuchMethodException is raised and rethrown
				// as a RuntimeException.
				if ("RfXvmComponent".equals(className)) {
					accessor = element.getClass().getSuperclass().getDeclaredMethod("getNamedElement");
				} else {
					accessor = element.getClass().getDeclaredMethod("getNamedElement");
				}
				accessor.setAccessible(true);
				namedElem = (IRfNamedElement) accessor.invoke(element);
				final Image image = namedElem.testGetImage(fieldName);

				// Ports and object instances that report isArray get an array overlay in quadrant
				// 3 applied to their base image, so the returned image matches the decorated one
				// the views display.
				if ("RfXvmPort".equals(className) || "RfXvmObjectInstance".equals(className)) {
					final Method isArray = element.getClass().getDeclaredMethod("isArray");
					isArray.setAccessible(true);
					final boolean isArrayBool = (boolean) isArray.invoke(element);
					if (isArrayBool) {
						return DVTImages.imageCache
								.getImage(new DecorationOverlayIcon(image, DVTImages.OVR_ARRAY, 3));
					} else {
						return image;
					}
				}

				return image;
			} else if (element instanceof IRfBaseElement) {
				final TypesView typesView = (TypesView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.TypesView", false);
				final DVTBaseLabelProvider tvlp = typesView.getLazyTreeTestUtils().getTreeLabelProvider();
				return tvlp.getImage(with);
			}

			// Reached by named, def and TCNode elements; null when no named element was resolved.
			return namedElem == null ? null : namedElem.testGetImage(fieldName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.test.TestHelperCommon#getImageDescriptors(org.eclipse.swt.graphics.Image)
	 */
	@Override
	public List<String> getImageDescriptors(Image image) {
		final List<ImageDescriptor> descriptors = DVTImages.imageCache.getImageDescriptors(image);

		// When the image is not in the DVT cache, it is identified first by its Eclipse image
		// name. Failing that, it is identified by a Base64 string of its PNG encoding, so the
		// result is never an empty list.
		if (descriptors.isEmpty()) {
			final String eclipseImageName = EclipseImageNameTestUtil.getEclipseImageName(image);
			if (eclipseImageName != null) {
				return List.of(eclipseImageName);
			}

			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final ImageLoader saver = new ImageLoader();
			saver.data = new ImageData[] { image.getImageData() };
			// Deflate compression level for the PNG saver. The output is used only as an
			// identifier string, so the level just trades encoding time against string length.
			saver.compression = 3;
			saver.save(baos, SWT.IMAGE_PNG);

			final String base64 = new String(Base64.getEncoder().encode(baos.toByteArray()));

			return Arrays.asList(base64);
		} else {
			List<String> results = new ArrayList<>();
			for (ImageDescriptor descriptor : descriptors) {
				results.addAll(getFieldNameByDescriptor(DVTImages.class.getDeclaredFields(), descriptor));
			}
			return results;
		}
	}

	public static String getFieldNameByImage(Image image, String targetDescriptorName) throws Exception {
		final List<String> descriptorNames = getInstance().getImageDescriptors(image);
		String result = null;

		// An empty target means "take the first name", so it returns descriptorNames.get(0) when
		// the list is not empty. If the list is empty, no loop entry can match, so the method
		// falls through to the overlay and not-loaded handling below.
		if ("".equals(targetDescriptorName) && !descriptorNames.isEmpty()) {
			return descriptorNames.get(0);
		}

		for (String descriptorName : descriptorNames) {
			if (targetDescriptorName.equals(descriptorName)) {
				result = descriptorName;
			}
		}
		if (result == null) {
			final List<ImageDescriptor> descriptors = DVTImages.imageCache.getImageDescriptors(image);
			if (!descriptors.isEmpty()) {
				for (ImageDescriptor imageDescriptor : descriptors) {
					if (imageDescriptor instanceof DecorationOverlayIcon) {
						Field base = imageDescriptor.getClass().getDeclaredField("base");
						base.setAccessible(true);
						Image baseImage = (Image) base.get(imageDescriptor);
						// A DecorationOverlayIcon is resolved by reading its private "base" field
						// by reflection and naming the base image, with "_ARRAY" appended. If
						// several overlay descriptors exist, the last one decides the result.
						result = getFieldNameByImage(baseImage, "") + "_ARRAY";
					}
				}
			} else {
				// This sentinel string is returned when the cache holds no descriptors for the
				// image at all.
				result = "IMAGE_WAS_NOT_LOADED";
			}
		}
		return result;
	}

	/**
	 * Retrieves the value of one of the UVM views preferences.
	 *
	 * @param preferenceName
	 *            - name of the preference uniquely identifying the preference.
	 * @return the preference's value, as stored in fHierarchyConstants.
	 */
	public static String getValueOfHierarchyPreference(String preferenceName) {
		return fHierarchyConstants.get(preferenceName);
	}

	/**
	 * Retrieve the Quick Hierarchy elements.
	 *
	 * @return a List of IDVTElementWrapper
	 */
	public static List<IDVTElementWrapper> getQuickTypeHierarchyData() {
		return fQuickHierarchyElements;
	}

	/**
	 * Disable the deprecated build configuration dialog for this session.
	 *
	 * @param value
	 *            if true, the show dialog process switch is disabled.
	 */
	@Override
	public void disableDeprecatedBuildConfigurationDialog(boolean value) {
		DeprecatedBuildConfigurationDialog.setDisableForThisSession(value);
	}

	/**
	 * Verify if there is an image in the DVT cache that equals the image given as argument.
	 *
	 * @param image
	 *            the image to look for among the cached composite images
	 * @return true if a cached composite image equals the given image
	 */
	public static boolean searchForCompositeImage(Image image) throws Exception {
		final List<Image> images = DVTImages.imageCache.getCompositeImages();
		for (final Image cachedImage : images) {
			// This comparison uses Image.equals, so it matches only cached instances, not images
			// with the same pixels.
			if (image.equals(cachedImage)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first search from the first root item for the n-th item (0-based) whose text equals
	 * name. Children are appended to the tail while items are popped from the head, so the
	 * visiting order is not strictly pre-order. Null items are skipped, and an empty root list
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static void selectVerificationHierarchyTreeItemByName(String name, int n) throws Exception {
		final TreeItem[] rootList = getVerificationHierarchyTreeItems();

		final TreeItem root = rootList[0];
		Deque<TreeItem> pending = new LinkedList<>();
		pending.push(root);
		int count = n;

		while (!pending.isEmpty()) {
			TreeItem current = pending.pop();
			if (current != null) {
				if (name.equals(current.getText())) {
					if (count == 0) {
						selectVerificationHierarchyTreeItem(current);
						return;
					}
					count--;
				}
				final TreeItem[] children = current.getItems();
				if (children != null) {
					pending.addAll(Arrays.asList(children));
				}
			}
		}

		// Reached when fewer than n+1 matching items exist.
		throw new IllegalStateException("Can't find \u201c" + name + "\u201d in Verification Hierarchy View tree");
	}

	public static void selectVerificationHierarchyTreeItemByName(String name) throws Exception {
		selectVerificationHierarchyTreeItemByName(name, 0);
	}

	public static void selectVerificationHierarchyTreeItem(TreeItem item) {
		final VerificationHierarchyView vhView = (VerificationHierarchyView) TestHelper.getInstance()
				.getView("ro.evvono.dvt.ui.views.VerificationHierarchyView");
		vhView.testHelpSelectVHViewTreeItem(item);
	}

	public static List<?> getVerificationHierarchyPorts() {
		final VerificationHierarchyView vhView = (VerificationHierarchyView) TestHelper.getInstance()
				.getView("ro.evvono.dvt.ui.views.VerificationHierarchyView");
		return vhView.testHelpGetPortsView().testHelpGetMembers();
	}

	public static IMembersLabelProvider getVerificationHierarchyPortsLabelProvider() {
		final VerificationHierarchyView vhView = (VerificationHierarchyView) TestHelper.getInstance()
				.getView("ro.evvono.dvt.ui.views.VerificationHierarchyView");
		return vhView.testHelpGetPortsView().testHelpGetLabelProvider();
	}

	public static void earlyStartup() {
		final DVTProjectImporter projectImporter = new DVTProjectImporter();
		projectImporter.earlyStartup();
	}

	public static String getFieldNameByImage(Image image) {
		if (image == null) {
			return null;
		}
		try {
			final Field[] fields = DVTImages.class.getFields();
			for (final Field field : fields) {
				final Object candidate = field.get(null);
				if (candidate instanceof ImageDescriptor) {
					// Matches by Image identity through the shared cache, so only an image
					// obtained from DVTImages.imageCache for the same descriptor is recognized.
					if (image.equals(DVTImages.imageCache.getImage(((ImageDescriptor) candidate)))) {
						return field.getName();
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String getFieldNameByImageWithOverlay(Image image) {
		if (image == null) {
			return null;
		}

		// If initialization throws partway, the entries added so far stay in the map, the map is
		// no longer empty, and the next call skips initialization and works from that partial
		// cache.
		if (TEST_IMAGE_CACHE.isEmpty()) {
			try {
				StopWatch.start("initTestImageCache");
				initTestImageCache();
				StopWatch.stop("initTestImageCache").print("Initialization of test image cache");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		// Looks the image up by a hash of its raw pixel bytes, so two distinct Image objects with
		// identical pixels resolve to the same name. The cache is built on the first call only,
		// when it is still empty; an image with no matching entry yields null.
		return TEST_IMAGE_CACHE.get(Arrays.hashCode(image.getImageData().data));
	}

	private static void initTestImageCache() throws Exception {
		final List<Field> imageFields = new ArrayList<>();
		final List<Field> overlayFields = new ArrayList<>();

		for (final Field field : DVTImages.class.getFields()) {
			final Object candidate = field.get(null);
			if (candidate instanceof ImageDescriptor) {
				// Fields prefixed OVR_ or DESC_OVR_ are treated as overlays and never registered
				// as base images. Every other descriptor field becomes a base image that each
				// overlay decorates.
				if (field.getName().startsWith("OVR_") || field.getName().startsWith("DESC_OVR_")) {
					overlayFields.add(field);
				} else {
					imageFields.add(field);
				}
			}
		}

		for (final Field imageField : imageFields) {
			final ImageDescriptor imageDescriptor = (ImageDescriptor) imageField.get(null);
			final Image image = DVTImages.imageCache.getImage(imageDescriptor);
			// Keyed by the hash of the pixel data rather than by the Image, so a later put with
			// the same hash replaces the earlier name. When two images share pixels, the last
			// field visited wins.
			TEST_IMAGE_CACHE.put(Arrays.hashCode(image.getImageData().data), imageField.getName());

			for (final Field overlayField : overlayFields) {
				final ImageDescriptor overlayDescriptor = (ImageDescriptor) overlayField.get(null);

				// Overlay variants are produced only for the quadrants that are keys of
				// DECORATION_QUADRANTS. Nothing in this class adds to that map, so if it is empty
				// only the plain images are registered.
				for (final int quadrant : DECORATION_QUADRANTS.keySet()) {
					final Image decoratedImage = DVTImages.imageCache
							.getImage(new DecorationOverlayIcon(image, overlayDescriptor, quadrant));
					// Names take the form base_overlay_quadrantLabel, for example a base field A
					// with overlay OVR_B in a quadrant labelled X gives "A_OVR_B_X".
					TEST_IMAGE_CACHE.put(Arrays.hashCode(decoratedImage.getImageData().data),
							imageField.getName() + "_" + overlayField.getName()
									+ "_" + DECORATION_QUADRANTS.get(quadrant));
				}
			}
		}
	}
}
