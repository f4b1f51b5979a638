/*
 * Stores the hid objects of one scope, both identifiers (Hid) and operators (HidOperator), grouped
 * by ParserPath. Each map value is either a List or, for a single entry, the object itself acting
 * as its own container. The map is created on the first add and set back to null once cleaning
 * empties it, so null and empty both count as empty. Another holder's content is merged in through
 * updateHolder, and visitors walk all operators before any identifiers. Subclasses supply the
 * language kind and may override the encryption hooks, which do nothing here.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public abstract class HidHolder implements IHidHolder, Serializable{
	 
	 
	private static final long serialVersionUID = 80L;
 
	/**
	 * Null until addHidObject first runs. Code that may meet a single object rather than a List
	 * checks with instanceof List before treating a value as a list.
	 */
	protected Map<ParserPath, ListContainer<IHidObject>> hidObjectsMap;
	 
	// store the scope of the declaration to parent system
	protected IRfNamedElement scope;
	
	protected HidHolder(IRfNamedElement scope){
		this.scope = scope;
	}
	 
	public IRfNamedElement getScope() {
		return scope;
	}
	 
	/**
	 * Returns true when the scope is one of eight element kinds. A null scope gives false, because
	 * isInstance(null) is false.
	 */
	public boolean isPrecompiledDbRelevantScope() {
		if (IRfInstanceElement.class.isInstance(scope))
			return true;
		if (IRfBlockElement.class.isInstance(scope))
			return true;
		if (IRfConfiguration.class.isInstance(scope))
			return true;
		if (IRfConfigurationRule.class.isInstance(scope))
			return true;
		if (IRfPackageElement.class.isInstance(scope))
			return true;
		if (IRfLibraryElement.class.isInstance(scope))
			return true;
		if (IRfCompositeTypeElement.class.isInstance(scope))
			return true;
		if (IRfClassElement.class.isInstance(scope))
			return true;

		return false;
	}
	
	/**
	 * A null path drops the whole map and does not deep-clean its objects. Any other path
	 * deep-cleans only the Hids stored under it (operators are left alone), clears that container
	 * and removes the entry.
	 */
	public void invalidate(ParserPath parserPath) {
		if (parserPath == null) {
			this.hidObjectsMap = null;
			return;
		} 
		
		if (isHidObjectsEmpty())
			return;
		
		final ListContainer<IHidObject> hidsContainer = hidObjectsMap.get(parserPath);
		if (hidsContainer != null)
			for (final IHidObject hidObject : hidsContainer)
				if (hidObject instanceof Hid)
					((Hid)hidObject).deepClean();
		
		// Only a List container is cleared here; a lone object is just dropped by the remove that
		// follows.
		if (hidsContainer instanceof List)
			((List<?>) hidsContainer).clear();
		
		hidObjectsMap.remove(parserPath);
	}
	 
	@Override
	public boolean removeIdentifier(final String name) {
		if (name == null)
			return false;

		if (isHidObjectsEmpty())
			return false;

		final boolean[] result = new boolean[1];
		
		// Removes, from every parser path, each Hid whose name matches and which has no accesses.
		// The one-element array lets the lambda record a hit, since captured locals must be
		// effectively final, and |= keeps the flag true once any Hid matches.
		cleanHidObjectsKind(hidObject ->  {
			final boolean isHit = (hidObject instanceof Hid) && 
				   				  (name.equals(((Hid)hidObject).getName())) &&
				   				  !(((Hid)hidObject).hasAccesses());
			
			result[0] |= isHit;
			return isHit;
		});
		
		return result[0];
	}

	@Override
	public boolean isRegisterHid(boolean noReparseStack, int idType, IDVTFileInstance fileInstance) {
		// The base holder accepts every registration, whatever arguments it is given.
		return true;
	}
	 
	public Map<ParserPath, ListContainer<IHidObject>> getHidObjectsMap() {
		return hidObjectsMap;
	 
	}

	public void setHidObjectMap(final Map<ParserPath, ListContainer<IHidObject>> hidObjectsMap) {
		this.hidObjectsMap = hidObjectsMap;
	}
	 
	@Override
	public boolean isHidObjectsEmpty() {
		if (hidObjectsMap == null || hidObjectsMap.isEmpty())
			return true;
		else
			return false;
	}
	 
	@Override
	public void updateHolder(IHidHolder updater) {
		// Identifiers are merged first, then operators; both passes copy the updater's encrypted
		// flag.
		addIdentifiers(updater);
		addOperators(updater);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addIdentifiers(IHidHolder updater) {
		// Only another HidHolder with content is merged. Its Hids are added under the same parser
		// path they had in the updater.
		if (updater instanceof HidHolder == false || ((HidHolder)updater).isHidObjectsEmpty())
			return;
		 
		setEncrypted(((HidHolder) updater).isInsideEncrypted());

		for (Map.Entry<ParserPath, ListContainer<IHidObject>> entryHids : ((HidHolder) updater).hidObjectsMap .entrySet()) {
			ParserPath parserPath = entryHids.getKey();

			for (IHidObject hidObject : entryHids.getValue())
				if (hidObject instanceof Hid)
					addHid((Hid)hidObject, parserPath); 
		}
	}

	@SuppressWarnings("unchecked")
	public void addIdentifiersWithScope(IHidHolder updater, IRfNamedElement secondaryScope) {
		if (updater instanceof HidHolder == false || ((HidHolder)updater).isHidObjectsEmpty())
			return;
		
		setEncrypted(((HidHolder) updater).isInsideEncrypted());
		
		for (Map.Entry<ParserPath, ListContainer<IHidObject>> entryHids : ((HidHolder) updater).hidObjectsMap .entrySet()) {
			ParserPath parserPath = entryHids.getKey();
			for (IHidObject hidObject : entryHids.getValue())
				if (hidObject instanceof Hid) {
					// addHid returns the object it was given, so the secondary scope is set on the
					// Hid that was just registered.
					hidObject = addHid((Hid)hidObject, parserPath); 
					((Hid)hidObject).setSecondaryScope(secondaryScope);
				}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void addOperators(IHidHolder updater) {
		if (updater instanceof HidHolder == false || ((HidHolder)updater).isHidObjectsEmpty())
			return;

		setEncrypted(((HidHolder) updater).isInsideEncrypted());

		for (Map.Entry<ParserPath, ListContainer<IHidObject>> entryOperators : ((HidHolder) updater).hidObjectsMap .entrySet()) {
			ParserPath parserPath = entryOperators.getKey();

			for (IHidObject hidObject : entryOperators.getValue())
				if (hidObject instanceof HidOperator)
					addOpi((HidOperator)hidObject, parserPath); 
		}
	}

	@Override
	public HidOperator addOperator(IHidHolderConstants.OperatorRequest operatorRequest) {
		if (operatorRequest == null)
			return null;

		setEncrypted(operatorRequest.isInsideEncrypted);
		
		HidOperator operator = addOpi(operatorRequest.operator, operatorRequest.parserPath);
		return operator;
	}
	 
	@Override
	public IHidHolder addIdentifier(IHidHolderConstants.HidRequest hidRequest, HidAccess access) {
		if (hidRequest == null)
			return null;

		setEncrypted(hidRequest.isInsideEncrypted);
		
		final HidOccurrence occurrence = hidRequest.occurrence;
		// With no access, or an access whose kind is Integer.MIN_VALUE, the occurrence is marked
		// with LAST_QUALIFIER. This has to happen before the next line copies the occurrence's
		// qualifiers onto the hid.
		if (access == null || access.getAccessKind() == Integer.MIN_VALUE) 
			occurrence.addQualifier(HidQualifierCache.LAST_QUALIFIER);
		
		hidRequest.hid.addQualifier(occurrence.getQualifiers());
		
		final Hid hid = addHid(hidRequest.hid, hidRequest.parserPath); 
		
		// Without an access the caller gets the hid wrapped by HidScopeResetWrapper; otherwise it
		// gets whatever hid.addAccess returns.
		if (access == null)
			return HidScopeResetWrapper.of(hid);
		else {
			final HidAccess addedAccess = hid.addAccess(access);
			return addedAccess;
		}
	}

	public boolean removeHidAtParserPath(Hid hid, ParserPath parserPath) {
		return removeHidObjectAtParserPath(hid, parserPath);
	}

	public boolean removeOpiAtParserPath(HidOperator operator, ParserPath parserPath) {
		return removeHidObjectAtParserPath(operator, parserPath);
	}

	/**
	 * listContainerRemove returns a container. If it returns the same reference, nothing was
	 * removed and the method returns false. If it returns null, the path's last object is gone and
	 * the entry is removed. Unlike cleanHidObjectsKind, this leaves an empty map in place instead
	 * of nulling it.
	 */
	private final <T extends IHidObject> boolean removeHidObjectAtParserPath(T hidObject, ParserPath parserPath) {
		if (hidObjectsMap == null || hidObjectsMap.isEmpty())
			return false;

		final ListContainer<IHidObject> hidsContainer = hidObjectsMap.get(parserPath);
		final ListContainer<IHidObject> newHidsContainer = OptimizedUtils.listContainerRemove(hidsContainer, hidObject);

		if (hidsContainer == newHidsContainer)
			return false;

		if (newHidsContainer == null)
			hidObjectsMap.remove(parserPath);
		else
			hidObjectsMap.put(parserPath, newHidsContainer);

		return true;
	}
	 
	public Hid addHid(Hid hid, ParserPath parserPath) {
		return addHidObject(hid, parserPath);
	}

	public HidOperator addOpi(HidOperator operator, ParserPath parserPath) {
		return addHidObject(operator, parserPath);
	}

	/**
	 * Creates the map on demand. The entry is rewritten only when listContainerAdd returns a
	 * different reference, for example when a lone object grows into a list; growth in place keeps
	 * the same container.
	 */
	private final <T extends IHidObject> T addHidObject(T hidObject, ParserPath parserPath) {
		if (hidObjectsMap == null)
			hidObjectsMap = new OptimizedLinkedHashMap<>();

		final ListContainer<IHidObject> hidsContainer = hidObjectsMap.get(parserPath);
		final ListContainer<IHidObject> newHidsContainer = OptimizedUtils.listContainerAdd(hidsContainer, hidObject);
		if (hidsContainer != newHidsContainer)
			hidObjectsMap.put(parserPath, newHidsContainer);

		return hidObject;
	}

	@Override
	public void deepClean() {
		// Drops the scope and deep-cleans every stored object of both kinds before discarding the
		// map.
		this.scope = null;

		if (!isHidObjectsEmpty())
			for (ListContainer<IHidObject> hidsContainer : hidObjectsMap.values()) {
				if (hidsContainer == null)
					continue;

				for (IHidObject hidObject : hidsContainer)
					hidObject.deepClean();
			}

		this.hidObjectsMap = null;
	}

	public void clearOnlyHids() {
		cleanHidObjectsKind(hidObject -> hidObject instanceof Hid);
	}

	public void clearOnlyHidOperators() {
		cleanHidObjectsKind(hidObject -> hidObject instanceof HidOperator);
	}

	/**
	 * Removes every object the predicate accepts, across all paths. Example: a path holding [hidA,
	 * opB] under clearOnlyHids becomes [opB], and because one object remains, the entry's value is
	 * collapsed to opB itself.
	 */
	public final void cleanHidObjectsKind(Predicate<ListContainer<IHidObject>> criteria) {
		if (!resolveHidsCheck())
			return;

		final Iterator<Map.Entry<ParserPath, ListContainer<IHidObject>>> entryIterator = hidObjectsMap.entrySet()
				.iterator();

		while (entryIterator.hasNext()) {
			final Map.Entry<ParserPath, ListContainer<IHidObject>> hidsMapEntry = entryIterator.next();

			final ListContainer<IHidObject> hidObjectsContainer = hidsMapEntry.getValue();
			// A List is filtered element by element. A lone object is tested as a whole at the
			// else branch below.
			if (hidObjectsContainer instanceof List) {
				final Iterator<IHidObject> iterator = hidObjectsContainer.iterator();

				while (iterator.hasNext()) {
					final IHidObject hidObject = iterator.next();
					if (criteria.test(hidObject))
						iterator.remove();
				}

				// An emptied path is removed from the map.
				if (hidObjectsContainer.isEmpty())
					entryIterator.remove();
				else
				if (hidObjectsContainer.size() == 1)
					hidsMapEntry.setValue(hidObjectsContainer.get(0));
			} else {
				if (criteria.test(hidObjectsContainer))
					entryIterator.remove();
			}
		}

		// If the removals emptied the map, this call sets it back to null.
		resolveHidsCheck();
	}

	/**
	 * Besides answering whether there is content, this has a side effect: an empty map is replaced
	 * by null.
	 */
	protected boolean resolveHidsCheck() {
		if (isHidObjectsEmpty()) {
			this.hidObjectsMap = null;
			return false;
		}
		return true;
	}
	 
	public abstract LanguageKind getLanguageKind();

	@SuppressWarnings("unchecked")
	@Override
	public boolean visitHidObject(IRfSingleLangProject rfProject, IHidVisitor<?> visitor) {
		// An encrypted holder that the visitor declines is skipped, and true is returned so the
		// wider walk goes on. The holder is handed to the visitor before the emptiness check, so
		// it is set even when nothing is visited.
		if (isInsideEncrypted() && !visitor.enterEncryptedHolder())
			return true;
		
		((IHidVisitor<IHidHolder>)visitor).setHolder(this);
		
		if (isHidObjectsEmpty())
			return true;
			
		// First pass: operators only. visitParserPath can skip a path, and any operator returning
		// false stops the whole visit with false.
		for (Map.Entry<ParserPath, ListContainer<IHidObject>> entryOperators : hidObjectsMap.entrySet()) {
			ParserPath parserPath = entryOperators.getKey();
			if (!visitor.visitParserPath(parserPath))
				continue;
				
			for (IHidObject hidObject : entryOperators.getValue())
				if (hidObject instanceof HidOperator) {
					visitor.setParserPath(parserPath);
					if (!((HidOperator)hidObject).visitHidObject(rfProject, visitor))
						return false;
				}
		}
		
		// Second pass: identifiers, with the same path filter and the same early stop. Every
		// operator in the holder is therefore seen before any Hid.
		for (Map.Entry<ParserPath, ListContainer<IHidObject>> entryHids : hidObjectsMap.entrySet()) {
			ParserPath parserPath = entryHids.getKey();
			if (!visitor.visitParserPath(parserPath))
				continue;
				
			for (IHidObject hidObject : entryHids.getValue())
				if (hidObject instanceof Hid) {
					visitor.setParserPath(parserPath);
					if (!hidObject.visitHidObject(rfProject, visitor))
						return false;
				}
		}
		
		return true;
	}
	
	/**
	 * Hook that does nothing in the base class; subclasses that track encryption override this
	 * together with isInsideEncrypted.
	 */
	protected void setEncrypted(boolean isEncrypted) {}
	
	public boolean isInsideEncrypted() { return false; }
	
	@Override
	public IHidObject.HidKind getHidKind() {
		return IHidObject.HidKind.HOLDER;
	}
	 
}
