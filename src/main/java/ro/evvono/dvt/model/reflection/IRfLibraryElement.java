/*
 * Library of named elements. It fills caller-supplied maps or collections with members that match
 * a prefix, records references under a name and returns them, and answers bind-instance queries
 * for a search session. getMembers declares MaxSizeReachedException alongside its maxSize limit.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.interpreter.XValueHolderFactory;

public interface IRfLibraryElement extends IRfNamedElement, IRfConstantsHolderElement {
	
	<T extends IRfNamedElement> void getMembersWithPrefix(Map<String, T> membersList, 
			String prefix, boolean isCaseSensitive, int prefixMatchType);
		

	// can return null
	default List<? extends IRfInstanceElement> getBindInstances(IRfNamedElement moduleDeclaration, long searchSession) {
		return null;
	}

	
	default Map<IRfNamedElement, List<IRfInstanceElement>> collectAllBindInstances(long searchSession) {
		return null;
	}
	

	<T extends IRfNamedElement> void getMembers(Collection<T> membersList, Class<T> cls, String prefix,
			List<String> suffixBlackList, int maxSize, int prefixMatchType, boolean isCaseSensitive,
			AccessModifier accessModifier, IRfElementFilter filter) throws MaxSizeReachedException;

	
	default void addReference(String name, IRfNamedElement reference) {
	}

	
	default void addReferenceInClosestContainer(String name, IRfNamedElement reference) {
	}
	 
	
	Collection<IRfNamedElement> getReferences(String name);


	/**
	 * By default nothing is cleared; only overriding libraries drop elaboration info from their
	 * designs.
	 */
	default void cleanElaborationInfoFromDesigns() {
	}

	
	/**
	 * Libraries count as static value holders whatever converter is passed.
	 */
	@Override
	default boolean xIsStaticValueHolder(XValueHolderFactory designToValueHolderConverter) {
		return true;
	}
	
	
	default List<? extends IRfPackageElement> getLocalPackages() {
		return null;
	}

	
	default boolean isVendorLibrary() {
		return false;
	}
}
