/*
 * Shared base for verification-hierarchy breadcrumb utilities. Static helpers turn an instance
 * path into breadcrumb segments and a BreadcrumbInput, getDeclaration resolves a hierarchy element
 * to its definition, and the remaining members are abstract hooks or default stubs that concrete
 * subclasses supply. The breadcrumb type it reports is the name of the VERIFICATION mode.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbMode;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbItem;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHLabelProvider;

public abstract class VHBreadcrumbUtilsCommon extends ThickBreadcrumbUtils {
	
	/**
	 * Convert VHBreadcrumbInstancePath into a BreadcrumbInput that can be used
	 * in the {@link VHBreadcrumbViewer}.
	 */
	public static BreadcrumbInput toBreadcrumbInput(IProject project, VHBreadcrumbInstancePath instancePath,
			AbstractBreadcrumbUtils bcUtils) {
		// Segments run from the top element down to the leaf, the order that setPathForWrapper
		// relies on when it treats the last segment as the current element.
		List<BreadcrumbSegment> segments = toBreadcrumbSegments(instancePath);
		// The serializer comes from the given utils, so the input is tied to that utils'
		// serialization.
		return new BreadcrumbInput(project, segments, bcUtils.getBreadcrumbSerializer());
	}
	
	/**
	 * We create breadcrumb segments starting from the root (top) followed
	 * by the instances of the path
	 */
	public static List<BreadcrumbSegment> toBreadcrumbSegments(VHBreadcrumbInstancePath instancePath) {
		// For top T and path [i1, i2], the result is T, i1, i2: the top always comes first and the
		// path follows in getPath order.
		List<BreadcrumbSegment> segments = new ArrayList<>();
		// First add the root (top) as segment
		segments.add(new BreadcrumbSegment(instancePath.getTop()));
		// Now we add the elements from the path
		instancePath.getPath().forEach(instance -> {
			segments.add(new BreadcrumbSegment(instance));
		});
		return segments;
	}
	
	/**
	 * An element that is itself a definition is returned as is; otherwise the named element's
	 * declaration is used, and callers such as getTargetFile handle a null result.
	 */
	protected IRfDefElement getDeclaration(IRfVHBreadcrumbElement element) {
		IRfDefElement varDecl;
		if (element instanceof IRfDefElement) {
			varDecl = (IRfDefElement) element;
		} else {
			varDecl = element.getNamedElement().getDeclaration();
		}
		return varDecl;
	}
	
	@Override
	public String getBCType() {
		return BreadcrumbMode.VERIFICATION.getName();
	}

	/**
	 * No item counts as a dummy root in this breadcrumb.
	 */
	@Override
	public boolean isDummyRootItem(AbstractBreadcrumbItem item) {
		return false;
	}
	
	/**
	 * Base defaults: reports no class in the file and finds no component; subclasses override
	 * these as needed.
	 */
	public boolean checkClassExistsInFile(IProject project, IFile file, IRfNamedElement clazz) {
		return false;
	}
	
	public IXXVMObject findFirstXVMComponentOccurence(IXXVMObject root, String elementName) {
		return null;
	}
	
	/**
	 * getInputFromFile passes limit 2 and displays only the first element returned.
	 */
	protected abstract List<IRfBreadcrumbElement> getVClassesInFile(IDVTBreadcrumbHost editor, int limit);
	
	protected abstract IRfVHBreadcrumbElement getVHElemFromNamedElem(IProject project, IRfNamedElement namedElement);
	
	protected abstract IRfBreadcrumbElement getEnclosingClassOrUnit(IRfBreadcrumbElement bcElement);
	
	protected abstract String getVElementName(IRfVHBreadcrumbElement element);
	
	/**
	 * A false result makes computeBreadcrumbInput remove the breadcrumb before any input source is
	 * tried.
	 */
	public abstract boolean checkClassesInFile(IDVTBreadcrumbHost editor);
	
	/**
	 * Receives the outermost wrapper built by setPathForWrapper.
	 */
	protected abstract void setDummyParent(IDVTElementWrapper wrapper);
	
	public abstract String getUnitOrComponentLabel();
	
	/**
	 * getInputFromFile calls this with a null top element and limit 2 and uses the first entry of
	 * instancePaths.
	 */
	public abstract VHBreadcrumbInstancePathsResult computeVHBreadcrumbInstancePaths(IRfBreadcrumbElement topElement, IRfVHBreadcrumbElement element, int limit, IProgressMonitor progressMonitor);
	
	public abstract IDVTElementWrapper createElementWrapper(IProject project, IRfVHBreadcrumbElement rfElement);
	
	public abstract IVHLabelProvider getVHLabelProvider();
	
	public abstract void openElement(IDVTBreadcrumbHost editor, IProject project, IRfVHBreadcrumbElement element, BreadcrumbInput bcInput);
	
	public abstract void openCreate(IProject project, IRfVHBreadcrumbElement element, BreadcrumbInput bcInput);
	
	public abstract boolean shouldOpenCreate();
	
	public abstract boolean isInsideMacro(IRfVHBreadcrumbElement element);
	
	public abstract List<IRfBreadcrumbElement> getPathSegmentsForDiagram(CHContainer container, boolean all);
	
	/**
	 * Returns true if the breadcrumb was initialized
	 */
	public abstract boolean initializeVHBCModel(IProject project);
	
	/**
	 * Last-resort source in computeBreadcrumbInput; enabled controls only whether notifications
	 * are queued.
	 */
	protected abstract BreadcrumbInput getInputFromFile(IDVTBreadcrumbHost editor, boolean enabled);
	
	/**
	 * Second source in computeBreadcrumbInput; any non-null result is accepted without checking
	 * its segments.
	 */
	protected abstract BreadcrumbInput getInputFromCache(IDVTBreadcrumbHost editor);
	
}
