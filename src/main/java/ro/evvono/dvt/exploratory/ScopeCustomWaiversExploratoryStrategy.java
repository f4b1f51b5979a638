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
 * Waivers having specified a scope match a certain xpl action only if they have a certain scope. 
 * 
 *
 */
public abstract class ScopeCustomWaiversExploratoryStrategy implements CustomWaiversExploratoryStrategy {

	/**
	 * Each map holds a single entry, a scope type mapped to its name, and only the first entry is
	 * read. List order is the outer-to-inner order that gets matched.
	 */
	private List<LinkedHashMap<String, Object>> scopeListFromCustomWaiversFile = new ArrayList<LinkedHashMap<String, Object>>();
	
	/**
	 * Static, so all instances and subclasses share a one-token cache, compared by identity.
	 * Several waivers checked against the same token compute the ancestors once.
	 */
	static private antlr.Token cachedToken;
	static private List<IRfNamedElement> cachedScopeList;
	
	protected ScopeCustomWaiversExploratoryStrategy(
			List<LinkedHashMap<String, Object>> scopeListFromCustomWaiversFIle) {
		scopeListFromCustomWaiversFile.addAll(scopeListFromCustomWaiversFIle);
	}

	/**
	 * @param waiverType The type of the current scope item from waivers file (module, class, interface, program).
	 * @param waiverTypeName The name of the current scope item from waivers file (mod_name, class_name, interface_name, program_name).
	 * @param scopeItem The current scope item as matched from the XPL Breadcrumb.
	 * @return True if the current scope item matches the one specified in the waivers file.
	 */
	protected abstract boolean testScopeWaiverMatch(String waiverType, String waiverTypeName, IRfNamedElement scopeItem);

	/**
	 * @param scopeBreadcrumb
	 * @return Returns the list of scope items matching the SCOPE of the XPL breadcrumb for this token.
	 */
	protected abstract List<IRfNamedElement> computeScopeAncestors(IRfBreadcrumbElement scopeBreadcrumb);
	
	/**
	 * @param dvtEditor
	 * @param token
	 * @return Returns the xpl breadcrumb for the token starting from the scope of this breadcrumb.
	 */
	protected abstract IRfBreadcrumbElement computeScopeForBreadcrumb(DVTEditor dvtEditor, antlr.Token token);
	
	/**
	 * Tests whether the items of the scopeListFromCustomWaiversFile list match, in order,
	 * the leading items of the scopeListOfNamedElement list.
	 * Returns false if at any point the check fails.
	 */
	@Override
	public boolean isApplicable(IFile file, IRfNamedElementAndScope elementAndScope, DVTEditor dvtEditor, antlr.Token token) {
		
		List<IRfNamedElement> scopeListOfNamedElement = new ArrayList<IRfNamedElement>(); 
		
		// A hit reuses the list from the last token, even if a different subclass computed it.
		if(cachedToken == token) {
			scopeListOfNamedElement = cachedScopeList;
		} else {			
			IRfBreadcrumbElement scopeBreadcrumb = computeScopeForBreadcrumb(dvtEditor, token);		
			scopeListOfNamedElement = computeScopeAncestors (scopeBreadcrumb);
			
			cachedToken = token;
			cachedScopeList = scopeListOfNamedElement;
		}
		
		// A null scope, or one shorter than the waiver scope, can never match.
		if(scopeListOfNamedElement == null || scopeListOfNamedElement.size() < scopeListFromCustomWaiversFile.size()) {
			return false;
		}
		
		int index = 0;
		
		// This is a prefix match. Waiver items are compared with the leading ancestors, e.g.
		// waiver [module m, class c] matches ancestors [m, c, f] but not [x, m, c]. With an empty
		// waiver list get(0) throws.
		for (IRfNamedElement scopeItem : scopeListOfNamedElement) {
			LinkedHashMap<String, Object> scopeItemFromCustomWaiversFile = scopeListFromCustomWaiversFile.get(index++);
			
			Map.Entry<String, Object> scopeElement = scopeItemFromCustomWaiversFile.entrySet().iterator().next();
			String type = scopeElement.getKey();
			String typeName = (String)scopeElement.getValue();
			
			// Null ancestors match any waiver item.
			if(scopeItem != null) {
				if(!testScopeWaiverMatch(type, typeName, scopeItem)) {
					return false;
				}
			}
			
			// Stops once every waiver item has been checked, so extra ancestors are ignored.
			if(index == scopeListFromCustomWaiversFile.size()) {
				break;
			}
		}
		
		return true;
	}
	
	public List<LinkedHashMap<String, Object>> getScopeList() {
		return scopeListFromCustomWaiversFile;
	}
}
