/*
 * Contract for a language-specific contributor that computes a wrapper pairing an element path
 * with a named element.
 */
package ro.evvono.dvt.typeparametersinfo;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

/**
 * Interface for the type parameters info contributors
 * 
 *
 */
public interface ITypeParametersInfoContributor {
	
	public ITypeParametersInfoWrapper computeAssociatedAliasedTypeWrapper(IELMemory elMemory, ElementPath bcphTypespecRef, IRfNamedElement parent, IRfSingleLangProject rfProject);
	
	/**
	 * The registry enum keys contributors by this value, so a later contributor for the same
	 * language kind replaces an earlier one.
	 */
	public LanguageKind getLanguageKind();
	
}
