/*
 * Decides whether a waiver's scope list applies to a token by checking whether it matches, in
 * order, any run of consecutive entries in the token's scope ancestor list. Subclasses supply how
 * the breadcrumb is found, how ancestors are listed and how one entry is compared. The ancestor
 * list for the most recent token is cached in static fields shared by every instance of this
 * class.
 */
package ro.evvono.dvt.exploratory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Waivers having specified a scope matched a certain xpl action only if the specified scope appears recursively somewhere in the scope of this action.
 * 
 */
public abstract class ScopeRecursiveCustomWaiversExploratoryStrategy  implements CustomWaiversExploratoryStrategy{
	
	private List<LinkedHashMap<String, Object>> scopeListFromCustomWaiversFile = new ArrayList<LinkedHashMap<String, Object>>();
	
	/**
	 * Static, so every waiver strategy of this class tested against the same token object reuses
	 * one computed ancestor list; tokens are compared by identity.
	 */
	static private antlr.Token cachedToken;
	static private List<IRfNamedElement> cachedScopeList;

	protected ScopeRecursiveCustomWaiversExploratoryStrategy(
			List<LinkedHashMap<String, Object>> scopeListFromCustomWaiversFile) {
		this.scopeListFromCustomWaiversFile.addAll(scopeListFromCustomWaiversFile);
	}
	
	/**
	 * See {@link ScopeCustomWaiversExploratoryStrategy#computeScopeAncestors}
	 */
	protected abstract List<IRfNamedElement> computeScopeAncestors(IRfBreadcrumbElement scopeBreadcrumb);
	
	/**
	 * See {@link ScopeCustomWaiversExploratoryStrategy#computeScopeForBreadcrumb}
	 */
	protected abstract IRfBreadcrumbElement computeScopeForBreadcrumb(DVTEditor dvtEditor, antlr.Token token);
	
	/**
	 * See {@link ScopeCustomWaiversExploratoryStrategy#testScopeWaiverMatch}
	 */
	protected abstract boolean testScopeWaiverMatch(String waiverType, String waiverTypeName, IRfNamedElement scopeItem);
	
	/**
	 * Returns true if the xpl breadcrumb element hierarchy contains somewhere in its
	 * hierarchy the items specified in the waivers scope list.
	 */
	@Override
	public boolean isApplicable(IFile file, IRfNamedElementAndScope elementAndScope, DVTEditor dvtEditor, antlr.Token token) {
		
		List<IRfNamedElement> scopeListOfNamedElement = new ArrayList<IRfNamedElement>(); 
		
		if(cachedToken == token) {
			scopeListOfNamedElement = cachedScopeList;
		} else {			
			IRfBreadcrumbElement scopeBreadcrumb = computeScopeForBreadcrumb(dvtEditor, token);		
			scopeListOfNamedElement = computeScopeAncestors (scopeBreadcrumb);
			
			cachedToken = token;
			cachedScopeList = scopeListOfNamedElement;
		}
		
		// A null ancestor list, or one shorter than the waiver scope, can hold no match.
		if(scopeListOfNamedElement == null || scopeListOfNamedElement.size() < scopeListFromCustomWaiversFile.size()) {
			return false;
		}
		
		// Slides a window the length of the waiver list over the ancestors; with 4 ancestors and 2
		// waiver items it tries starts 0, 1 and 2, and returns at the first window that matches
		// fully.
		for (int i = 0; i <= scopeListOfNamedElement.size() - scopeListFromCustomWaiversFile.size(); i++) {
			boolean applyWaiver = true;
			
			for (int j = i; j < i + scopeListFromCustomWaiversFile.size(); j++) {
				IRfNamedElement scopeItem = scopeListOfNamedElement.get(j);
				LinkedHashMap<String, Object> scopeItemFromCustomWaiversFile = scopeListFromCustomWaiversFile.get(j - i);
				
				// Only the first entry of each waiver map is used as the type and name, so every
				// map needs at least one entry and a String value.
				Map.Entry<String, Object> scopeElement = scopeItemFromCustomWaiversFile.entrySet().iterator().next();
				
				String waiverType = scopeElement.getKey();
				String waiverTypeName = (String)scopeElement.getValue();
				
				// A null ancestor entry counts as a match for whatever waiver item it faces.
				if(scopeItem != null) {
					if(!testScopeWaiverMatch(waiverType, waiverTypeName, scopeItem)) {
						applyWaiver = false;
						break;
					}
				}
			}
			
			// An empty waiver scope list leaves the inner loop empty, so the first window succeeds
			// and any non-null ancestor list matches.
			if(applyWaiver) {
				return true;
			}
		}
		
		return false;
	}
	
	public List<LinkedHashMap<String, Object>> getScopeList() {
		return scopeListFromCustomWaiversFile;
	}
}
