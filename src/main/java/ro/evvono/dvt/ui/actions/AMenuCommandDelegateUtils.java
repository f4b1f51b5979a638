/*
 * Helpers that menu command delegates use with an editor's design-hierarchy breadcrumb. They fetch
 * the breadcrumb input, swap a design element for the elaborated description named by the last
 * breadcrumb segment, compute the segment list leading to an element, and pick the named element
 * behind a scope. The class keeps no per-instance state; callers reach it through a lazily created
 * shared instance.
 */
package ro.evvono.dvt.ui.actions;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;

public class AMenuCommandDelegateUtils {

	private static AMenuCommandDelegateUtils INSTANCE = null;

	private static final Object SYNC_OBJECT = new Object();

	/**
	 * Creates the shared instance on the first call and returns the same object after that.
	 */
	public static AMenuCommandDelegateUtils getInstance() {
		if (INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				INSTANCE = new AMenuCommandDelegateUtils();
			}
		}
		return INSTANCE;
	}

	/**
	 * Looks up the breadcrumb input tied to the design-hierarchy breadcrumb viewer of the given
	 * editor.
	 */
	public BreadcrumbInput getBreadcrumbInput(IDVTBreadcrumbHost editor) {
		return AbstractBreadcrumbUtils.getBreadcrumbInput(
				DHBreadcrumbViewer.class, editor);
	}

	/**
	 * @param project
	 * @param namedElement
	 * @param segments
	 * @return IRfNamedElement
	 */
	public IRfNamedElement getNamedElement(IProject project,
			IRfNamedElement namedElement, List<BreadcrumbSegment> segments) {
		// The given element is replaced only when all of these hold: the project has an
		// elaboration manager, the segment list is non-empty, the last segment's element is an
		// ElementPath whose elaboration form resolves to an instance, and the given element is a
		// design element. A DummyInstance description is unwrapped to its design. In every other
		// case the input element is returned unchanged.
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(
				project);

		if (elManager != null) {
			if (segments != null && !segments.isEmpty()) {
				// last element
				IRfBreadcrumbElement lastElement = segments.get(
						segments.size() - 1).getElement();
				if (lastElement instanceof ElementPath) {
					ELInstance instance = elManager.getMemory().instanceFor(
							((ElementPath) lastElement).toElaborationForm());
					if (instance != null) {
						if (namedElement instanceof IRfDesignElement) {
							namedElement = instance.getDescription();
							if (namedElement instanceof DummyInstance) {
								namedElement = ((DummyInstance) namedElement).design;
							}
						}
					}
				}
			}
		}

		return namedElement;
	}

	/**
	 * @param activeEditor
	 * @param namedElement
	 * @param instanceToAppend
	 * @param fromDHBreadcrumb
	 * @return List<BreadcrumbSegment>
	 */
	public List<BreadcrumbSegment> getDHBreadcrumbFromEditor(
			IEditorPart activeEditor, IRfNamedElement namedElement,
			IRfNamedElement instanceToAppend, boolean fromDHBreadcrumb) {

		// Returns null in any of these cases: the editor is not a breadcrumb host, it has no
		// breadcrumb input, or it has no project. It also returns null when any Throwable is
		// thrown, which is logged first.
		try {
			if (!(activeEditor instanceof IDVTBreadcrumbHost)) {
				return null;
			}
			IDVTBreadcrumbHost dvtEditor = (IDVTBreadcrumbHost) activeEditor;

			AMenuCommandDelegateUtils menuUtils = AMenuCommandDelegateUtils
					.getInstance();
			BreadcrumbInput breadcrumbInput = menuUtils
					.getBreadcrumbInput(dvtEditor);
			if (breadcrumbInput == null) {
				return null;
			}

			IProject project = dvtEditor.getProject();
			if (project == null) {
				return null;
			}

			IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(
					project);

			// When the request comes from the breadcrumb itself, the plain segments are used if
			// the project has no elaboration memory, and the design segments are used otherwise.
			if (fromDHBreadcrumb) {
				if (elMemory == null) {
					return breadcrumbInput.getSegmentsUpTo(namedElement);
				}
				return breadcrumbInput.getDesignSegmentsUpTo(namedElement);
			}

			AbstractBreadcrumbUtils dvtBreadcrumbUtils = dvtEditor
					.getBreadcrumbUtils(DHBreadcrumbViewer.class);
			IRfBreadcrumbElement dhBcElement = DHBreadcrumbUtils.getElemInBc(
					breadcrumbInput, namedElement, dvtBreadcrumbUtils);
			// If the element is already shown in the breadcrumb, the path is cut at it. Otherwise
			// segments are computed for instanceToAppend, with elaboration memory passed through
			// even when it is null.
			if (dhBcElement != null) {
				return breadcrumbInput.getSegmentsUpTo(dhBcElement);
			} else {
				return DHBreadcrumbUtils.computeBCSegmentsForInstance(
						dvtEditor, breadcrumbInput, elMemory, instanceToAppend);
			}
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * @param rfElement
	 * @param forBC
	 * @return IRfNamedElement
	 */
	public IRfNamedElement getScopeElement(IRfNamedElementAndScope rfElement,
			boolean forBC) {
		if (rfElement == null) {
			return null;
		}

		// A def-element scope always yields its named element. A scope that is itself a named
		// element is returned only when forBC is true. Anything else gives null.
		IRfScopeElement scope = rfElement.getScope();
		if (scope instanceof IRfDefElement) {
			return ((IRfDefElement) scope).getNamedElement();
		} else if (forBC && scope instanceof IRfNamedElement) {
			return (IRfNamedElement) scope;
		}

		return null;
	}
}
