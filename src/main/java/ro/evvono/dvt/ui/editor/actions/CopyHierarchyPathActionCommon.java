/*
 * Turns the element under the editor cursor into a textual hierarchy path joined with a separator
 * taken from preferences. computeResult checks the editor, cursor, element kind and enclosing
 * scope, then computeHierarchyPath gets the elaborated path from DesignPathManager. For Verilog
 * hierarchical access that path is used directly. Otherwise the project's elaboration memory is
 * searched for a path that starts with it and reaches the element to search. Subclasses supply the
 * cursor and the two dialogs, and each failure calls one of them and returns null.
 */
package ro.evvono.dvt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProviderCommon;

public abstract class CopyHierarchyPathActionCommon extends TextEditorAction {

	/**
	 * Constructor for CopyHierarchyPathActionCommon.
	 */
	protected CopyHierarchyPathActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	@Override
	public abstract void run();

	/**
	 * The order matters: a non-DVT editor or a negative cursor returns null silently, while every
	 * later failure also calls notAvailableDialog.
	 */
	public String computeResult() {
		ITextEditor editor = getTextEditor();

		if (!(editor instanceof DVTEditor)) {
			return null;
		}

		DVTEditor dvEditor = (DVTEditor) editor;
		int cursor = getCursor();
		if (cursor < 0) {
			return null;
		}

		// take the element at the cursor
		IRfNamedElementAndScope elementAndScope = dvEditor.getElementFromOffset(cursor);
		if (elementAndScope == null) {
			notAvailableDialog();
			return null;
		}
		IRfNamedElement selection = elementAndScope.getIRfNamedElement();
		if (selection == null) {
			notAvailableDialog();
			return null;
		}

		// Only design, instance and field elements have a hierarchy path here; any other kind is
		// rejected with the dialog.
		if (!(selection instanceof IRfDesignElement) && !(selection instanceof IRfInstanceElement)
				&& !(selection instanceof IRfFieldElement)) {
			notAvailableDialog();
			return null;
		}

		IRfScopeElement enclosingScope = getEnclosingScope(selection);
		
		// without an enclosing scope no path can be computed
		if (enclosingScope == null) {
			notAvailableDialog();
			return null;
		}

		// compute hierarchy path
		return computeHierarchyPath(elementAndScope, enclosingScope, dvEditor);
	}

	protected abstract int getCursor();

	/**
	 * @return the path for the IRfNamedElement or null if something is wrong
	 */
	private String computeHierarchyPath(IRfNamedElementAndScope elementAndScope, IRfScopeElement enclosingScope,
			DVTEditor dvEditor) {
		if (elementAndScope == null || dvEditor == null) {
			notAvailableDialog();
			return null;
		}

		// Elaboration memory is looked up per project; without it no path search is possible.
		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(dvEditor.getProject());
		if (memory == null) {
			notAvailableDialog();
			return null;
		}

		// The separator is read on every call, so a preference change applies to the next copy.
		String segmentSeparator = getCopyHierarchyPathSegmentSeparator();

		// get the selected element and it's path
		IRfNamedElement selection = elementAndScope.getIRfNamedElement();
		IRfScopeElement scope = elementAndScope.getScope();

		// A VHDL architecture is replaced by its entity, so the path and the name appended later
		// refer to the entity.
		if (DesignUtils.getDesignKind(selection) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
			selection = ((IRfBlockElement) selection).getEntity();
		}

		// determine elem to search for
		IRfNamedElement elementToSearch = getElemToSearch(selection, elementAndScope, enclosingScope);
		if (elementToSearch == null) {
			notAvailableDialog();
			return null;
		}

		// determine the path to elem to search
		ElementPath path = DesignPathManager.getInstance().getPathFor(dvEditor, getCursor(), selection, scope, false,
				false, true);

		// The frozen-manager path is a marker compared by identity and is treated like a missing
		// path, which means not elaborated.
		if (path == null || path == DesignPathManager.FROZEN_MANAGER_EL_PATH) {
			notElaboratedDialog();
			return null;
		}

		// With Verilog hierarchical access the manager path already ends at instances and blocks,
		// so only other elements get their own name appended.
		if (dvEditor.getLanguageKind().equals(LanguageKind.VLOG)
				&& DVTRfUtils.isHierarchicalAccess(elementAndScope, getCursor())) {
			if (selection instanceof IRfInstanceElement || selection instanceof IRfBlockElement) {
				return path.toString(segmentSeparator);
			}
			return appendLeaf(segmentSeparator, selection, elementToSearch, path);
		} else {
			// search for that element in the tree from top
			ElementPath finalPath = IDesignPathProviderCommon.getPathPrefixedBy(memory, path, elementToSearch, false);

			// An empty search result counts as failure, the same as null.
			if (finalPath == null || finalPath.isEmpty()) {
				notAvailableDialog();
				return null;
			}

			return appendLeaf(segmentSeparator, selection, elementToSearch, finalPath);
		}
	}

	private String appendLeaf(String segmentSeparator, IRfNamedElement selection, IRfNamedElement elementToSearch,
			ElementPath finalPath) {
		// compose the hierarchical name
		StringBuilder hierarchyPathSb = new StringBuilder();
		hierarchyPathSb.append(finalPath.toString(segmentSeparator));

		// append the actual selected element only if its not the same as
		// the searched element
		if (elementToSearch != selection) {
			// Example with separator ".": path top.u1 and a selection sig that differs from the
			// searched element give "top.u1.sig"; when the selection is itself the searched
			// element, its name is not repeated.
			hierarchyPathSb.append(segmentSeparator).append(selection.getName());
		}

		return hierarchyPathSb.toString();
	}

	private IRfNamedElement getElemToSearch(IRfNamedElement selection, IRfNamedElementAndScope elementAndScope,
			IRfScopeElement enclosingScope) {
		// Non-field selections are searched for as they are; only fields are traced through a
		// scope.
		if (!(selection instanceof IRfFieldElement)) {
			return selection;
		}

		// if it's an arch, take it's entity
		if (DesignUtils.getDesignKind(enclosingScope) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
			enclosingScope = ((IRfBlockElement) enclosingScope).getEntity();
		}

		IRfScopeElement scopeElement = elementAndScope.getScope();
		// A field that is a direct member of its own scope is searched for through the enclosing
		// scope (after turning an architecture into its entity); any other field is searched for
		// through its own scope, unwrapped from a definition element.
		if (!(selection instanceof IRfInstanceElement) && isSourcePort(scopeElement, selection)) {
			return (enclosingScope instanceof IRfNamedElement) ? (IRfNamedElement) enclosingScope : null;
		} else {
			if (scopeElement instanceof IRfDefElement) {
				scopeElement = ((IRfDefElement) scopeElement).getNamedElement();
			}

			return (scopeElement instanceof IRfNamedElement) ? (IRfNamedElement) scopeElement : null;
		}
	}

	private boolean isSourcePort(IRfScopeElement scopeElement, IRfNamedElement selection) {
		if (scopeElement == null || selection == null) {
			return false;
		}
		if (scopeElement instanceof IRfDefElement) {
			scopeElement = ((IRfDefElement) scopeElement).getNamedElement();
		}
		if (!(scopeElement instanceof IRfNamedElement)) {
			return false;
		}

		// The member is found by the selection's name, and the check uses object identity, so a
		// different element with the same name does not match.
		IRfNamedElement member = ((IRfNamedElement) scopeElement).getMember(selection.getName(), null, null, true,
				false, false, false, false);
		if (member == selection) {
			return true;
		}
		return false;
	}

	private IRfScopeElement getEnclosingScope(IRfScopeElement elem) {
		if (elem == null) {
			return null;
		}
		if (elem instanceof IRfInstanceElement) {
			// An instance marked for binding takes its bind scope in place of its lexical
			// enclosing scope.
			return ((IRfInstanceElement) elem).isInstanceToBind() ? 
					((IRfInstanceElement) elem).getBindInstanceScope() : elem.getEnclosingScope();
		} else {
			return elem.getEnclosingScope();
		}
	}

	/**
	 * Open a message dialog when the result is not available
	 */
	protected abstract void notAvailableDialog();

	/**
	 * Open a message dialog when the element is not elaborated
	 */
	protected abstract void notElaboratedDialog();

	/**
	 *
	 * @return the separator used for the segments of copy hierarchy path
	 *         command
	 */
	public String getCopyHierarchyPathSegmentSeparator() {
		// No fallback is applied here; the separator is whatever the store returns for this key.
		return DVTPlugin.getDefault().getPreferenceStore()
				.getString("copyHierarchyPathSegmentSeparator");
	}

}
