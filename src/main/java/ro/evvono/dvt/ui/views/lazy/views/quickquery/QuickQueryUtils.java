/*
 * Resolves a selected quick query tree path to the source location of its element. getSymbolKind
 * classifies the element on the path, and goToElement dispatches on that kind to one of three
 * private helpers. Types and macros are opened through the RfMixedLangManager singleton, and
 * compiled files through a compile order view contributor looked up for the wrapper. For types,
 * the wrapper is first stored as a session property on the declaring file's resource, before the
 * manager is asked to open it. Each helper returns silently when a value is null or of an
 * unexpected type.
 */
package ro.evvono.dvt.ui.views.lazy.views.quickquery;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.DVTSymbolKind;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class QuickQueryUtils {

	/**
	 * Only static members are used, so the private constructor blocks instantiation.
	 */
	private QuickQueryUtils() {

	}

	/**
	 * Yields null both for a null path and for an element that is not an
	 * ISymbolCollectorPrerequisite; callers treat null as nothing to open.
	 */
	public static DVTSymbolKind getSymbolKind(TreePath treePath) {
		if (treePath == null) {
			return null;
		}

		Object element = treePath.getElement();

		if (!(element instanceof ISymbolCollectorPrerequisite)) {
			return null;
		}

		return DVTSymbolKind.of((ISymbolCollectorPrerequisite) element);
	}

	/**
	 * Opens the element of the given tree path in the given project, according to its symbol kind
	 * 
	 * @param treePath
	 *            - TreePath of the selected element
	 * @param project
	 *            - Selected project
	 */
	protected static void goToElement(TreePath treePath, final IProject project) {

		if (treePath == null) {
			return;
		}

		DVTSymbolKind symbolKind = getSymbolKind(treePath);
		if (symbolKind == null) {
			return;
		}

		// Kinds other than TYPE, MACRO and COMPILED_FILE are ignored, so the selection opens
		// nothing.
		switch (symbolKind) {
			case TYPE:
				goToTypesElement(treePath, project);
				break;
			case MACRO:
				goToMacroElement(treePath, project);
				break;
			case COMPILED_FILE:
				goToCompileOrderElement(treePath, project);
				break;
			default:
				return;
		}
	}

	private static void goToMacroElement(TreePath selection, IProject project) {
		Object elementToSelect = selection.getElement();

		if (elementToSelect == null) {
			return;
		}

		Object userData = elementToSelect;

		// Macros are passed to gotoElement as the bare named element, whereas types pass their
		// wrapper.
		if (!(userData instanceof IRfNamedElement)) {
			return;
		}

		RfMixedLangManager.getInstance().gotoElement(project, userData);
	}

	private static void goToTypesElement(final TreePath selectedPath, IProject project) {
		try {
			Object elementToSelect = selectedPath.getElement();

			if (!(elementToSelect instanceof IDVTElementWrapper)) {
				return;
			}

			IDVTElementWrapper wrapper = (IDVTElementWrapper) elementToSelect;
			// Runs before gotoElement so that the declaring resource already carries the wrapper
			// when the element is opened.
			setDataForPathManager(wrapper);
			RfMixedLangManager.getInstance().gotoElement(project, wrapper);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Walks wrapper to reflection element, declaration, definition file and IResource, stopping at
	 * the first null or type mismatch; only a complete chain stores the wrapper under
	 * FILE_INSTANCE_QN.
	 */
	private static void setDataForPathManager(IDVTElementWrapper wrapper) throws CoreException {
		if (wrapper == null) {
			return;
		}

		Object currentElement = wrapper.getRfElement();
		if (!(currentElement instanceof IRfNamedElement)) {
			return;
		}

		IRfDefElement rfDefElement = ((IRfNamedElement) currentElement).getDeclaration();
		if (rfDefElement == null) {
			return;
		}

		IRfFileDef rfFileDef = rfDefElement.getDefFile();
		if (rfFileDef == null) {
			return;
		}

		IResource resource = (IResource) rfFileDef.getAdapter(IResource.class);
		if (resource == null) {
			return;
		}

		resource.setSessionProperty(IDVTConstants.FILE_INSTANCE_QN, wrapper);
	}

	private static void goToCompileOrderElement(final TreePath selectedPath, final IProject project) {
		// Unlike the other helpers, this one also requires a non-null project.
		if (selectedPath == null || project == null) {
			return;
		}

		Object userData = selectedPath.getElement();

		if (!(userData instanceof IDVTElementWrapper)) {
			return;
		}

		IDVTElementWrapper wrapper = (IDVTElementWrapper) userData;
		ICompileOrderViewContributor contributor = DVTViewContributors.getInstance().getViewContributor(wrapper,
				ICompileOrderViewContributor.class);

		// With no contributor registered for this wrapper, the selection opens nothing.
		if (contributor != null) {
			contributor.gotoElement(project, wrapper);
		}

	}
}
