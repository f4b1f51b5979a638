/*
 * Holds the state of one rename: the project, the resource search scope, the matches found per
 * resource, the chosen new name and a track-changes flag. Subclasses supply the element, its
 * scope, its old name and signature, and the potential-match test. The hit queries scan the match
 * map and look only at BaseFileMatch entries, returning on the first elaboration, macro-call or
 * comment hit. A null map, or a null array inside it, counts as no hits. Several hooks for
 * renaming across the hierarchy have inert defaults here.
 */
package ro.evvono.dvt.ui.refactor.rename;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.search.BaseFileMatch;

public abstract class DVTRenameRefactorInfo {

	/*
	 * * * * P R I V A T E M E M B E R S * * * *
	 */

	private final static List<String> ELEMENTS_NEED_PARENS = Arrays.asList("function", "task", "procedure");

	private IProject fProject;

	/**
	 * Null until setMatches is called and again after resetMatches; the query methods then return
	 * false.
	 */
	private HashMap<IResource, Match[]> fMatches;

	private String fNewName;

	private boolean fTrackChanges;

	/**
	 * Starts out as the project itself (set in the constructor) until setResourceSearchScope
	 * narrows it.
	 */
	private IResource fResourceSearchScope;

	/*
	 * * * * P U B L I C M E T H O D S * * * *
	 */

	public DVTRenameRefactorInfo(IProject project) {
		fProject = project;
		fResourceSearchScope = project;
	}

	public IResource[] getResources() {
		if (fMatches == null) {
			return null;
		} else {
			// The order follows HashMap key order and is not defined.
			return fMatches.keySet().toArray(new IResource[fMatches.keySet().size()]);
		}
	}

	public abstract String getOldName();

	public abstract String getOldSignature();

	public String getRefactorElementLabel() {
		IRfNamedElement element = getElement();

		if (element == null) {
			return "";
		} else {
			// Example: kind "function" and old name "foo" give "function foo()"; kind "module"
			// gives "module foo".
			return element.getKindName() + " " + getOldName() + (ELEMENTS_NEED_PARENS.contains(element.getKindName()) ? "()" : "");
		}
	}

	public IProject getProject() {
		return fProject;
	}

	public void setMatches(HashMap<IResource, Match[]> matches) {
		// Keeps the caller's map itself, so later changes to that map show here.
		fMatches = matches;
	}

	public HashMap<IResource, Match[]> getMatches() {
		return fMatches;
	}

	public void setNewName(String newName) {
		fNewName = newName;
		// trim the new name
		fNewName = fNewName.trim();
		// escaped identifiers are terminated by a space
		if (!fNewName.isEmpty() && fNewName.charAt(0) == '\\') {
			// Example: "  \abc  " is stored as "\abc " with exactly one trailing space.
			fNewName = fNewName + " ";
		}
	}

	public String getNewName() {
		return fNewName;
	}

	public String getNewName(boolean isEscaped) {
		// With no new name set, the old name is returned. Otherwise a plain name is trimmed. An
		// escaped name is trimmed when isEscaped is true and keeps its terminating space when it
		// is false, e.g. "\abc " gives "\abc" or "\abc ".
		if (fNewName == null) {
			return getOldName();
		} else if (fNewName.charAt(0) != '\\') {
			return fNewName.trim();
		} else if (fNewName.charAt(0) == '\\' && isEscaped) {
			return fNewName.trim();
		} else if (fNewName.charAt(0) == '\\' && !isEscaped) {
			return fNewName;
		} else {
			return fNewName;
		}
	}

	public boolean isTrackChanges() {
		return fTrackChanges;
	}

	public void setTrackChanges(boolean trackChanges) {
		fTrackChanges = trackChanges;
	}

	public abstract boolean hasPotentialMatches();

	/**
	 * Determines whether the provided refactoring info also has any <b>elaboration</b> hits in it.
	 */
	public boolean hasElaborationMatches() {
		HashMap<IResource, Match[]> matches = getMatches();

		if (matches == null) {
			return false;
		}

		// Arrays stored as null are skipped, and non-BaseFileMatch matches never count.
		for (Match[] fileMatches : matches.values()) {
			if (fileMatches == null) {
				continue;
			}
			for (Match match : fileMatches) {
				if (match instanceof BaseFileMatch && ((BaseFileMatch) match).isElaborationHit() == true) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean hasHitsInsideMacroCalls() {
		HashMap<IResource, Match[]> allMatches = getMatches();

		// A null map means no search has been stored yet, so no hits are reported.
		if (allMatches == null) {
			return false;
		}

		/*
		 * Iterate over all matches found
		 */
		for (Match[] fileMatches : allMatches.values()) {
			if (fileMatches == null || fileMatches.length == 0) {
				continue;
			}

			/*
			 * Check whether any of the matches occurs inside a macro call (or a fragment thereof)
			 */
			for (Match match : fileMatches) {
				if (match instanceof BaseFileMatch) {
					if (((BaseFileMatch) match).isInsideMacroCall() == true) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public boolean hasHitsInsideComments() {
		HashMap<IResource, Match[]> allMatches = getMatches();

		if (allMatches == null || allMatches.isEmpty() == true) {
			return false;
		}

		// Null or empty arrays are filtered out. The result is true as soon as any BaseFileMatch
		// lies inside a comment.
		return allMatches.values() //
				.stream() //
				.filter(m -> (m != null && m.length > 0)) //
				.anyMatch(matches -> Stream.of(matches) // 
						.filter(m -> m instanceof BaseFileMatch) //
						.anyMatch(m -> ((BaseFileMatch) m).isInsideComment() == true));
	}

	public abstract IRfScopeElement getScope();

	public abstract IRfNamedElement getElement();

	public IResource getResourceSearchScope() {
		return fResourceSearchScope;
	}

	public void setResourceSearchScope(IResource resourceSearchScope) {
		fResourceSearchScope = resourceSearchScope;
	}

	public void resetMatches() {
		fMatches = null;
	}

	/**
	 * Defaults for subclasses without hierarchy-wide renaming: the button is never grayed out, no
	 * ADH info exists, setters and user input are ignored, makeRADHInfo returns null and
	 * validation always passes.
	 */
	public boolean shouldGrayOutRenameInParentInstancesButton() {
		return false;
	}

	public RenameAcrossHierarchyInfo getRenameADHInfo() {
		return null;
	}

	public void setRenameADHInfo(RenameAcrossHierarchyInfo renameADHinfo) {
		return;
	}

	public void setUserInput(int renameDepth, boolean matchingNames, boolean renameInParentInstances, boolean renameInSubInstances) {
		return;
	}

	public DVTRenameRefactorInfo makeRADHInfo(List<IRfNamedElement> designInstances) {
		return null;
	}

	public boolean validate() {
		return true;
	}

}
