/*
 * Computes the verification-hierarchy breadcrumb input for an editor by trying sources in a fixed
 * order: a one-shot input stored as a session property on the edited file, the editor's breadcrumb
 * cache, an input preserved by the subclass, and finally a fresh computation from the verification
 * classes declared in the file. Each accepted result is written back to the editor's cache under
 * VHBreadcrumbViewer. openFieldDeclaration produces the session property by storing the current
 * input on the declaring file before navigating there. A computation from the file can queue UI
 * notifications about multiple classes or instances, after which the viewer's notifications are
 * turned off. setPathForWrapper rebuilds a wrapper parent chain from breadcrumb segments.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.SimpleDVTNotification;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHLabelProvider;

public abstract class VHBreadcrumbUtils extends VHBreadcrumbUtilsCommon {
	
	/**
	 * Notification family identifiers, passed to SimpleDVTNotification and compared in
	 * createNotification to choose which notification builder runs.
	 */
	private static final String BC_NOTIFICATION_MULTIPLE_VERIFICATION_ELEMENTS = "BC_NOTIFICATION_MULTIPLE_VERIFICATION_ELEMENTS";
	private static final String BC_NOTIFICATION_MULTIPLE_INSTANCES = "BC_NOTIFICATION_MULTIPLE_INSTANCES";
	
	/**
	 * Returns REMOVE_BREADCRUMB when the file has no verification elements, otherwise the first
	 * usable input; view-meta and preserved inputs count only when they carry segments, while any
	 * non-null cache entry is accepted. Returns null without touching the cache when the file
	 * computation yields null or any Throwable is caught and logged.
	 */
	@Override
	public BreadcrumbInput computeBreadcrumbInput(IDVTBreadcrumbHost editor, AbstractBreadcrumbConfiguration configuration, boolean enabled) {
		BreadcrumbInput result;
		try{
			
			boolean hasVerificationElements = checkClassesInFile(editor);
			if(!hasVerificationElements) {
				return BreadcrumbInput.REMOVE_BREADCRUMB;
			}
			
			// Must run first because reading the session property also clears it, so the stored
			// input is seen by this call only.
			result = getInputFromViewMeta(editor);
			
			if (result != null && result.getInputSegments() != null) {
				editor.setBCCache(result,VHBreadcrumbViewer.class);
				return result;
			}
			
			result = getInputFromCache(editor);
			if (result != null)  {
				editor.setBCCache(result,VHBreadcrumbViewer.class);
				return result;
			}
			result = getPreservedInput(editor); 
			if (result != null && result.getInputSegments() != null){
				editor.setBCCache(result,VHBreadcrumbViewer.class);
				return result;
			}
			result = getInputFromFile(editor, enabled);
			if (result == null) {
				return null;
			}
			editor.setBCCache(result,VHBreadcrumbViewer.class);
			return result;
			
		}catch(Throwable e){
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}
	
	@Override
	protected BreadcrumbInput getInputFromFile(IDVTBreadcrumbHost editor, boolean enabled) {
		// Only the first class is displayed; the list size matters only for the size() > 1
		// notification check below.
		List<IRfBreadcrumbElement> classesInFile = getVClassesInFile(editor, 2);
		if (classesInFile == null || classesInFile.isEmpty()) {
			return BreadcrumbInput.REMOVE_BREADCRUMB;
		}
		
		IRfBreadcrumbElement displayedClass = classesInFile.get(0);
		// A non-hierarchy element yields null rather than REMOVE_BREADCRUMB, so the caller returns
		// null and caches nothing.
		if (!(displayedClass instanceof IRfVHBreadcrumbElement)) {
			return null;
		}
		
		// Null top element, limit 2 and a NullProgressMonitor, so the computation reports no
		// progress and cannot be cancelled from here.
		VHBreadcrumbInstancePathsResult instancePathsResult = computeVHBreadcrumbInstancePaths(null, 
				(IRfVHBreadcrumbElement) displayedClass, 2, new NullProgressMonitor());
		
		if (instancePathsResult == null || instancePathsResult.isEmpty()) {
			return null;
		}
		
		AbstractBreadcrumbViewer breadcrumbViewer = editor.getBreadcrumbViewer(VHBreadcrumbViewer.class);
		
		// Without a VHBreadcrumbViewer no input is returned at all, even though the input itself
		// does not depend on the viewer.
		if (!(breadcrumbViewer instanceof VHBreadcrumbViewer)) {
			return null;
		}
		
		// The first instance path is shown; the notification text points the user to the Select
		// Instance button for the others.
		VHBreadcrumbInstancePath displayedInstance = instancePathsResult.instancePaths.get(0); 
		BreadcrumbInput breadcrumbInput = toBreadcrumbInput(editor.getProject(), displayedInstance,
				editor.getBreadcrumbUtils(VHBreadcrumbViewer.class));
		
		// Once notifications are off on the viewer, the input is returned without any notification
		// being queued.
		if (((VHBreadcrumbViewer) breadcrumbViewer).getNotificationsVisibility() == false) {
			return breadcrumbInput;
		}
		
		// enabled gates only the notifications: visibility is still switched off afterwards, so a
		// call with enabled false also suppresses notifications on later calls. With two classes,
		// two instances and enabled true, both notifications are queued.
		if (classesInFile.size() > 1 && enabled) {
			createNotification(editor, displayedClass, BC_NOTIFICATION_MULTIPLE_VERIFICATION_ELEMENTS);
		}
		if (instancePathsResult.instancePaths.size() > 1 && enabled) {
			createNotification(editor, displayedInstance, BC_NOTIFICATION_MULTIPLE_INSTANCES);
		}
		
		((VHBreadcrumbViewer) breadcrumbViewer).setNotificationsVisibility(false);
		
		return breadcrumbInput;
	}

	/**
	 * Posts the work to the default Display with asyncExec, so the notification is built on the UI
	 * thread after this call has returned; the null editor check runs inside that deferred
	 * runnable.
	 */
	private void createNotification(IDVTBreadcrumbHost editor, Object element, String family) {
		Display.getDefault().asyncExec(() -> {
			if (editor == null)
				return;
	
			if (BC_NOTIFICATION_MULTIPLE_VERIFICATION_ELEMENTS.equals(family)) {
				createMultipleVerificationElemNotification(editor, element);
			} else if (BC_NOTIFICATION_MULTIPLE_INSTANCES.equals(family)) {
				createMultipleInstancesNotification(editor, element);
			}
		});
	}
	
	/**
	 * Silently shows nothing when the element is not a breadcrumb element or when the class name
	 * or the subclass-supplied label is null or empty.
	 */
	private void createMultipleVerificationElemNotification(IDVTBreadcrumbHost editor, Object element) {
		if (!(element instanceof IRfBreadcrumbElement)) {
			return;
		}
		
		IRfBreadcrumbElement displayedClass = (IRfBreadcrumbElement) element;
		String displayedClassName = displayedClass.getName();
		
		if (displayedClassName == null || displayedClassName.isEmpty()) {
			return;
		}
		
		String unitOrComponentLabel = getUnitOrComponentLabel();
		
		if (unitOrComponentLabel == null || unitOrComponentLabel.isEmpty()) {
			return;
		}
		
		new SimpleDVTNotification(editor, SWT.HORIZONTAL, BC_NOTIFICATION_MULTIPLE_VERIFICATION_ELEMENTS)
			.setText("There are several " + unitOrComponentLabel + " declared in this file. "
					+ "Showing breadcrumb for '" + displayedClassName + "'")
			.setShowPreferenceKey("show.breadcrumb.notifications")
			.create();
	}
	
	/**
	 * Names the notification after the leaf of the chosen instance path; nothing is shown when
	 * that name is null or empty.
	 */
	private void createMultipleInstancesNotification(IDVTBreadcrumbHost editor, Object element) {
		if (!(element instanceof VHBreadcrumbInstancePath)) {
			return;
		}
		
		VHBreadcrumbInstancePath displayedInstance = (VHBreadcrumbInstancePath) element;
		String vElementName = getVElementName(displayedInstance.getLeaf());
		
		if (vElementName == null || vElementName.isEmpty()) {
			return;
		}
		
		new SimpleDVTNotification(editor, SWT.HORIZONTAL, BC_NOTIFICATION_MULTIPLE_INSTANCES)
			.setText("There are multiple instances of '" + vElementName + "'. "
					+ "Use 'Select Instance' button to change.")
			.setShowPreferenceKey("show.breadcrumb.notifications")
			.create();
	}
	
	/**
	 * Rebuilds a new BreadcrumbInput from the cached segments with the current project and
	 * serializer instead of returning the cached object; a cache entry without segments counts as
	 * a miss.
	 */
	@Override
	protected BreadcrumbInput getInputFromCache(IDVTBreadcrumbHost editor) {
		BreadcrumbInput bcCache = editor.getBCCache(VHBreadcrumbViewer.class);
		if (bcCache == null) {
			return null;
		}
		List<BreadcrumbSegment> inputSegments = bcCache.getInputSegments();
		if (inputSegments == null) {
			return null;
		}
		return new BreadcrumbInput(editor.getProject(), inputSegments, editor
				.getBreadcrumbUtils(VHBreadcrumbViewer.class).getBreadcrumbSerializer());
	}
	
	/**
	 * Reads the VH_BREADCRUMB_QN session property from the IFile adapted from a DVTEditor input,
	 * or from the IResource adapted from a DDiagramEditor input; any other host type gets null.
	 */
	private BreadcrumbInput getInputFromViewMeta(IDVTBreadcrumbHost editor) throws CoreException {
		if (editor instanceof DVTEditor) {
			IFile currentFile = editor.getEditorInput().getAdapter(IFile.class);
			if (currentFile == null)
				return null;
			BreadcrumbInput result;
			result = (BreadcrumbInput) currentFile.getSessionProperty(IDVTConstants.VH_BREADCRUMB_QN);
			// Clearing makes the stored input one-shot, so a later recompute falls through to the
			// cache.
			currentFile.setSessionProperty(IDVTConstants.VH_BREADCRUMB_QN, null);
			return result;
		} else if (editor instanceof DDiagramEditor) {
			DDiagramEditorInput editorInput = ((DDiagramEditor) editor).getInput();
			if (editorInput == null) {
				return null;
			}
			IResource adapter = editorInput.getAdapter(IResource.class);
			if (adapter == null) {
				return null;
			}
			BreadcrumbInput result;
			result = (BreadcrumbInput) adapter.getSessionProperty(IDVTConstants.VH_BREADCRUMB_QN);
			adapter.setSessionProperty(IDVTConstants.VH_BREADCRUMB_QN, null);
			return result;
		}
		return null;
	}
	
	/**
	 * Stores bcInput on the declaring file before navigating, so computeBreadcrumbInput for the
	 * editor opened there picks it up through getInputFromViewMeta; without a target file neither
	 * the store nor the navigation happens.
	 */
	public void openFieldDeclaration(IRfVHBreadcrumbElement element, BreadcrumbInput bcInput) throws CoreException {
		IResource targetFile = getTargetFile(element);
		if (targetFile == null)
			return;
		targetFile.setSessionProperty(IDVTConstants.VH_BREADCRUMB_QN, bcInput);
		IRfNamedElement namedElement = element.getNamedElement();
		DVTRfUtils.goToDeclaration(namedElement, true);
	}
	
	/**
	 * Resolves the declaration, then its defining file, adapted to IResource; returns null when
	 * either step yields nothing.
	 */
	protected IResource getTargetFile(IRfVHBreadcrumbElement element) {
		IRfDefElement varDecl = getDeclaration(element);
		if (varDecl == null) {
			return null;
		}
		IRfFileDef defFile = varDecl.getDefFile();
		if (defFile == null) {
			return null;
		}
		return (IResource) defFile.getAdapter(IResource.class);
	}
	
	/**
	 * The last segment is taken to be currentDVTWrapper itself, so the loop starts at the
	 * second-to-last and links each new wrapper as parent of the previous one. For segments [T, a,
	 * b], i=1 makes wrapper a parent of b and i=0 makes T parent of a; T then gets the dummy
	 * parent. A non-hierarchy segment stops the walk without a dummy parent, and with fewer than
	 * two segments the current wrapper receives the dummy parent directly.
	 */
	public void setPathForWrapper(IDVTElementWrapper currentDVTWrapper, List<BreadcrumbSegment> inputSegments) {
		IProject project1 = currentDVTWrapper.getProject();
		if (project1 == null) {
			return;
		}
		IDVTElementWrapper preElementWrapper = currentDVTWrapper;
		for (int i = inputSegments.size() - 2; i >= 0; i--) {
			BreadcrumbSegment breadcrumbSegment = inputSegments.get(i);
			IRfBreadcrumbElement element = breadcrumbSegment.getElement();
			if (!(element instanceof IRfVHBreadcrumbElement)) {
				return;
			}
			IDVTElementWrapper elementWrapper =
				createElementWrapper(project1, (IRfVHBreadcrumbElement) element);
			preElementWrapper.setParent(elementWrapper);
			elementWrapper.addChild(preElementWrapper);
			preElementWrapper = elementWrapper;
		}
		setDummyParent(preElementWrapper);
	}

	/**
	 * Default returns an empty string; the following label, text and image methods likewise
	 * default to null or empty results.
	 */
	public String getCHGText(IRfVHBreadcrumbElement element){
		return "";
	}
	
	public IVHLabelProvider getXxvmLabelProvider() {
		return null;
	}
	
	public String getXXVMText(IRfVHBreadcrumbElement element) {
		return "";
	}
	
	public Image getCHGDiagramImage(CHUVMComponent component, boolean diagramsAsImages) {
		return null;
	}
	
	/**
	 * Third source in computeBreadcrumbInput, consulted after the cache and used only when it
	 * carries segments.
	 */
	protected abstract BreadcrumbInput getPreservedInput(IDVTBreadcrumbHost editor);
	
	public void initXVM(IProject project) {}
	
}
