/*
 * Converts reflection elements, singly or as a collection, into semantic data abstractions, and
 * classifies such data into a SDataTypeCategory. The boolean flags of the first transform choose
 * how far alias, parent, array, custom-type, multi-type and forward-declaration resolution goes.
 */
package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.util.Collection;
import java.util.HashSet;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

public interface ISTransformer {
	
	public ISDataAbstract transform(IRfNamedElement data, IHidEvaluator hidEvaluator, HashSet<IRfNamedElement> hashSet, boolean noResolveAlias, boolean resolveParents, boolean returnArrays, boolean returnCustomTypes, boolean resolveMultiType, boolean resolveFrwDeclType);

	public ISDataAbstract transform(Collection<? extends IRfNamedElement> collection, boolean b1, boolean b2);

	public SDataTypeCategory getCategory(ISDataAbstract data);
}
