package ro.evvono.dvt.ui.editor.hyperlink;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtilsCommon;

/**
 * DVTHyperlinkUtils class is a class used for source viewer hyperlinks to
 * reduce the hyperlink detectors code and to be able to reuse some code.
 */
public class DVTHyperlinkUtils extends DVTHyperlinkUtilsCommon {
	/**
	 * Instance of DVTHyperlinkUtils
	 */
	private static DVTHyperlinkUtils INSTANCE;
	/**
	 * Synchronize object
	 */
	private static final Object SYNC_OBJECT = new Object();
	/**
	 * [HYPERLINKS] Element from cursor benchmark: 
	 */
	private static final String HYPERLINKS_ELEMENT_FROM_CURSOR_BENCHMARK = "[HYPERLINKS] Element from cursor benchmark: ";
	/**
	 * [HYPERLINKS] Hyperlink propopals benchmark: 
	 */
	private static final String HYPERLINKS_HYPERLINK_PROPOPALS_BENCHMARK = "[HYPERLINKS] Hyperlink propopals benchmark: ";
	
	/**
	 * SHOW_MORE_HYPERLINKS and SHOW_MORE_PREFIX are public so hyperlink detectors share the same
	 * label text.
	 */
	public static final String SHOW_MORE_HYPERLINKS = "Show more...";
	public static final String SHOW_MORE_PREFIX = "+ ";
	public static final int NO_OF_PVLOG_HYPERLINKS = 1;



	/**
	 * Get the hyperlink utility instance
	 * @return	an	instance of DVTHyperlinkUtils
	 */
	public static DVTHyperlinkUtils getInstance() {
		// The null check is outside the lock and not repeated inside it, so concurrent first calls
		// may each create an instance; a caller may briefly hold a different object than later
		// callers.
		if (INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				INSTANCE = new DVTHyperlinkUtils();
			}
		}
		return INSTANCE;
	}

	/**
	 * Report the time it takes to get to element to generate the list of hyperlinks
	 * @param pAHyperlinkMeasure The time it takes to get to get the element from the cursor location
	 */
	public void reportHyperlinkElementFromCursorBenchmark(
			long pAHyperlinkMeasure) {
		// The duration is logged as given with an "ms" suffix, so callers must pass milliseconds.
		DVTLogger.INSTANCE.logInfo(HYPERLINKS_ELEMENT_FROM_CURSOR_BENCHMARK  + pAHyperlinkMeasure + "ms");
	}

	/**
	 * Report the time it takes to create the hyperlinks for an element
	 * @param pAHyperlinkMeasure The time it takes to create all the hyperlinks for this element
	 */
	public void reportHyperlinkProposalsBenchmark(long pAHyperlinkMeasure) {
		DVTLogger.INSTANCE.logInfo(HYPERLINKS_HYPERLINK_PROPOPALS_BENCHMARK  +  pAHyperlinkMeasure + "ms");
	}	

	@Override
	protected IRfNamedElement getEnclosingDesignOrInstance(IRfNamedElement pASignal,
			int pAOffset, DVTEditor editor) {
		// This cast assumes the editor returns a ScopeBreadcrumbUtils for ScopeBreadcrumbViewer;
		// another type throws ClassCastException, unlike the guarded check in
		// getEnclosingScopeElement.
		AbstractBreadcrumbUtils utils = editor.getBreadcrumbUtils(ScopeBreadcrumbViewer.class);
		IRfBreadcrumbElement elem = ((ScopeBreadcrumbUtils) utils).getScopeForBreadcrumb(editor, pAOffset, true);

		IRfScopeElement enclosingScopeOfSignal = pASignal.getEnclosingScope();
		// Falls back to the module or entity when the signal's scope is not a named element.
		IRfNamedElement namedDeclBreadcrumb = enclosingScopeOfSignal instanceof IRfNamedElement ? 
				(IRfNamedElement) enclosingScopeOfSignal : TCViewUtilsCommon.getModuleOrEntity(pASignal);

				// When the cursor sits in an instance of the very design that declares the signal,
				// the instance is returned so the result follows the instantiation, not the
				// generic design.
				if (elem instanceof IRfInstanceElement && enclosingScopeOfSignal instanceof IRfDesignElement
						&& ((IRfInstanceElement) elem).getInstantiatedDesign() == enclosingScopeOfSignal) {
					namedDeclBreadcrumb = (IRfNamedElement) elem;
				}

				return namedDeclBreadcrumb;
	}
	
	@Override
	protected IRfNamedElementAndScope getNamedElementAndScope(int pAOffset,
			DVTEditor pADvtEditor) {
		return pADvtEditor.getElementFromOffset(pAOffset);
	}
	@Override
	protected IEditorPart openEditor(IFile pANextFile) throws PartInitException {
		IWorkbench workbench = PlatformUI.getWorkbench();
		// Opens in the active page of the active window, so this must run on the UI thread while a
		// workbench window is active.
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();				

		// false keeps the editor from taking focus when it opens.
		IEditorPart openEditor = IDE.openEditor(page, pANextFile, false);
		return openEditor;	
	}
	@Override
	protected IRfScopeElement getEnclosingScopeElement(DVTEditor editor, IEditorPart openEditor, TCPathPoint finalPathPoint) {
		AbstractBreadcrumbUtils scopeBreadcrumbUtils = editor.getBreadcrumbUtils(ScopeBreadcrumbViewer.class);
		if (!(scopeBreadcrumbUtils instanceof ScopeBreadcrumbUtils)) {
			return null;
		}

		// openEditor is cast to ITextEditor, so the opened editor must be a text editor. The scope
		// is looked up at the final path point's go-to offset.
		IRfBreadcrumbElement enclosingScope = ((ScopeBreadcrumbUtils) scopeBreadcrumbUtils).getScopeForBreadcrumb((ITextEditor) openEditor, finalPathPoint.statement.goToInfo.offset, true);
		// An instance is replaced by its enclosing scope so the caller gets the scope that
		// contains the instantiation.
		if (enclosingScope instanceof IRfInstanceElement) {
			enclosingScope = (IRfBreadcrumbElement) enclosingScope.getEnclosingScope();
		}

		// Anything that is not a scope element, including null, gives null.
		return (enclosingScope instanceof IRfScopeElement ? (IRfScopeElement) enclosingScope : null);
	}

}
