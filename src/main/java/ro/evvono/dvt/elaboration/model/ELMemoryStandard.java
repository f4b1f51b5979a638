/*
 * Keeps every elaborated instance in one sorted map from hierarchy path to ELInstance, and answers
 * subtree, neighbour and range queries as key ranges of that map. Parameter values are not stored
 * separately but read from each instance, so put with ELParamValues is refused and hasParamValues
 * follows hasBindings. subMemory, subtreeOf, subMap, nextOf and prevOf are backed by the map
 * itself, so writes or clears through them change this memory. The visit methods walk entries in
 * path order, and the two toString methods render the map into a caller's StringBuilder, ending
 * with an entry count.
 */
package ro.evvono.dvt.elaboration.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELInterfacePortInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecialization;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.QualifiedNameOptions;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.BitVectorContext;

/** Memory-based solution for the elaboration tree which stores a mapping from hierarchical paths to instances with params */
public class ELMemoryStandard implements IELMemory {

	/**
	 * Sorted by ElementPath ordering; the range queries below rely on a path's descendants sorting
	 * directly after it.
	 */
	private NavigableMap<ElementPath, ELInstance> bindingMemory;

	public ELMemoryStandard() {
		bindingMemory = new TreeMap<>();
	}

	/**
	 * Wraps the given map without copying it; subMemory passes a subMap view here, so the new
	 * memory shares entries with its parent.
	 */
	private ELMemoryStandard(NavigableMap<ElementPath, ELInstance> bindingMemory) {
		this.bindingMemory = bindingMemory;
	}

	@Override
	public ELInstance put(ElementPath hierarchyPath, ELInstance instance) {
		return bindingMemory.put(hierarchyPath, instance);
	}

	@Override
	public ELInstance put(ElementPath hierarchyPath, ELParamValues values) {
		throw new UnsupportedOperationException("DO NOT use this method, use ELInstance#setCachedParamValues instead");
	}

	/**
	 * Copies entries only from another ELMemoryStandard, overwriting equal paths here; any other
	 * IELMemory is ignored and nothing is copied.
	 */
	@Override
	public void putAll(IELMemory memory) {
		if (!(memory instanceof ELMemoryStandard)) {
			return; // TODO ensure this doesn't happen
		}
		bindingMemory.putAll(((ELMemoryStandard)memory).getBindingMemoryRaw());
	}

	private NavigableMap<ElementPath, ELInstance> getBindingMemoryRaw() {
		return bindingMemory;
	}

	@Override
	public ELInstance instanceFor(ElementPath hierarchyPath) {
		// TreeMap.get throws NullPointerException for a null key under natural ordering, so a null
		// path is answered with null instead.
		if (hierarchyPath == null) {
			return null;
		}
		return bindingMemory.get(hierarchyPath);
	}

	@Override
	public boolean isEmpty() {
		return bindingMemory.isEmpty();
	}

	@Override
	public ELParamValues paramValuesFor(ElementPath hierarchyPath) {
		ELInstance instance = instanceFor(hierarchyPath);
		if (instance == null) {
			return null;
		}
		return instance.getParamValues();
	}

	@Override
	public IRfNamedElement bindingFor(ElementPath hierarchyPath, boolean stripToEntity) {
		ELInstance instance = instanceFor(hierarchyPath);
		return instance != null ? instance.getBinding(stripToEntity) : null;
	}

	/**
	 * The range runs from instancePath itself, inclusive, up to instancePath joined with '{', so
	 * the result holds the instance and its descendants. It is a live view: TreeMap sub-maps throw
	 * IllegalArgumentException for puts outside that range.
	 */
	@Override
	public IELMemory subMemory(ElementPath instancePath) {
		ElementPath greaterChildKey = ElementPath.join(instancePath, "{"); // { > [a-z][A-Z]
		NavigableMap<ElementPath, ELInstance> subtree = bindingMemory.subMap(instancePath, true, greaterChildKey, true);
		return new ELMemoryStandard(subtree);
	}

	/**
	 * Unlike subMemory, this excludes instancePath itself, because the lower bound is the path
	 * joined with a space segment and is taken exclusively. Space sorts below letters and '{'
	 * sorts just above lowercase letters, so children with letter-led names fall between the
	 * bounds.
	 */
	@Override
	public Map<ElementPath, ELInstance> subtreeOf(ElementPath instancePath, boolean reverseOrder) {
		ElementPath lesserChildKey = ElementPath.join(instancePath, " ");
		ElementPath greaterChildKey = ElementPath.join(instancePath, "{"); // { > [a-z]
		return subMap(lesserChildKey, false, greaterChildKey, true, reverseOrder);
	}

	/**
	 * Clearing the live subtree view deletes those entries from bindingMemory; the entry at
	 * instancePath itself is kept.
	 */
	@Override
	public void removeSubtreeOf(ElementPath instancePath) {
		Map<ElementPath, ELInstance> sub = subtreeOf(instancePath, false);
		sub.clear();
	}

	@Override
	public ELInstance remove(ElementPath elementPath) {
		return bindingMemory.remove(elementPath);
	}

	@Override
	public ELInstance getFirstInstance() {
		Iterator<Map.Entry<ElementPath, ELInstance>> iterator = bindingMemory.entrySet().iterator();
		return iterator.hasNext() ? iterator.next().getValue() : null;
	}

	/**
	 * Returns the first entry strictly after path, which is its first descendant when it has one.
	 * Otherwise it is the next entry outside the subtree, or null when path is last, so callers
	 * must check the key.
	 */
	@Override
	public Map.Entry<ElementPath, ELInstance> getSubtreeFirstEntry(ElementPath path) {
		return bindingMemory.higherEntry(path);
	}

	/**
	 * TreeMap.subMap throws IllegalArgumentException when fromKey sorts after toKey; the catch
	 * turns that, or any other failure, into an immutable empty map. Otherwise the result is a
	 * live view, in descending order when reverseOrder is set.
	 */
	@Override
	public Map<ElementPath, ELInstance> subMap(ElementPath fromKey, boolean fromInclusive, ElementPath toKey, boolean toInclusive, boolean reverseOrder) {
		try {
			NavigableMap<ElementPath, ELInstance> subMap = bindingMemory.subMap(fromKey, fromInclusive, toKey, toInclusive);
			return reverseOrder ? subMap.descendingMap() : subMap;
		}catch (Exception e){ // this may happen if fromKey > toKey
		}
		return Collections.emptyMap();
	}

	/**
	 * Live view of entries strictly after elementPath, in ascending order.
	 */
	@Override
	public Map<ElementPath, ELInstance> nextOf(ElementPath elementPath) {
		return bindingMemory.tailMap(elementPath, false);
	}

	/**
	 * Entries strictly before elementPath, nearest first because of descendingMap.
	 */
	@Override
	public Map<ElementPath, ELInstance> prevOf(ElementPath elementPath) {
		return bindingMemory.headMap(elementPath, false).descendingMap();
	}

	/**
	 * A null path counts the whole memory; otherwise the subtree count excludes elementPath
	 * itself. With filterEncrypted, encrypted instances are skipped, so a subtree of three
	 * instances with one encrypted gives 2.
	 */
	@Override
	public int numOfInstancesInSubtreeOf(ElementPath elementPath, boolean filterEncrypted) {
		Map<ElementPath, ELInstance> subtree = elementPath == null ? bindingMemory : subtreeOf(elementPath, false);
		if (subtree == null) {
			return 0;
		}
		if (!filterEncrypted) {
			return subtree.keySet().size();
		}
		int numOfInstancesInSubtreeOf = 0;
		for (Map.Entry<ElementPath, ELInstance> entry : subtree.entrySet()) {
			ELInstance value = entry.getValue();
			if (value.isEncrypted()) {
				continue;
			}
			numOfInstancesInSubtreeOf++;
		}
		return numOfInstancesInSubtreeOf;
	}

	/**
	 * Walks entries in ascending path order, which visits a parent before its descendants. When
	 * the visitor returns false for an entry of depth d, the entries deeper than d that follow are
	 * skipped until one of depth d or less is reached; that entry resets the skip and is visited.
	 * Example: a (depth 1) returns false, a.b and a.b.c are skipped, and c (depth 1) is visited.
	 */
	@Override
	public void visitBindings(IELMemoryVisitor visitor) {
		int breakDepth = -1;
		for (Map.Entry<ElementPath, ELInstance> entry : this.bindingMemory.entrySet()) {
			ElementPath key = entry.getKey();
			int depth = key.length();
			if (breakDepth != -1) {
				if (breakDepth < depth) {
					continue;
				}
				breakDepth = -1;
			}
			if (!visitor.visitBindings(key, entry.getValue()) && breakDepth == -1) {
				breakDepth = depth; // skip the deeper entries that follow
			}
		}
	}

	/**
	 * Descending order visits descendants before their parent, and unlike visitBindings a false
	 * from the visitor stops the whole walk.
	 */
	@Override
	public void visitBindingsReverseOrder(IELMemoryVisitor visitor) {
		for (ElementPath path : bindingMemory.descendingKeySet()) {
			if (!visitor.visitBindings(path, this.bindingMemory.get(path))) {
				break;
			}
		}
	}

	/**
	 * Passes each instance's own param values; a false from the visitor stops the walk.
	 */
	@Override
	public void visitParamValues(IELMemoryVisitor visitor) {
		for (Map.Entry<ElementPath, ELInstance> entry : this.bindingMemory.entrySet()) {
			if (!visitor.visitParamValues(entry.getKey(), entry.getValue().getParamValues())) {
				break;
			}
		}
	}

	@Override
	public boolean hasBindings() {
		return !bindingMemory.isEmpty();
	}

	/**
	 * Param values live on the instances, so any stored binding counts as having values.
	 */
	@Override
	public boolean hasParamValues() {
		return hasBindings(); // TODO check if we need separate implementations
	}

	@Override
	public void serialize() {
    /* No-op */
	}

	@Override
	public int size() {
		return bindingMemory.size();
	}

	/**
	 * Writes one line per entry in path order, the path, an arrow and the printed instance, then
	 * the entry count.
	 */
	@Override
	public void bindingMemoryToString(StringBuilder str) {
		Map<ElementPath, ELInstance> mainMemory = this.bindingMemory;
		for (Map.Entry<ElementPath, ELInstance> bindingsEntry : mainMemory.entrySet()) {
			str.append(bindingsEntry.getKey())
				.append(" <-- ")
				.append(bindingsEntry.getValue().print())
				.append('\n');
		}
		str.append("***Number of entries = " + mainMemory.size());
	}

	/**
	 * Writes one line per entry as path <-- (...), where the parentheses list the instance's local
	 * constants, its interface port bindings and its inner-scope constants. Entries whose binding
	 * is not an IRfDesignElement get an empty (). Each item starts with a newline and tab, and
	 * items are comma-joined.
	 */
	@Override
	public void parameterMemoryToString(StringBuilder str, ELManager manager, int radix) {
		boolean testMode = TestHelper.isTestMode();
		Map<ElementPath, ELInstance> paramValueMemory = bindingMemory;
		for (Map.Entry<ElementPath, ELInstance> paramValueEntry : paramValueMemory.entrySet()) {
			StringJoiner joiner = new StringJoiner(",");
			ELInstance instance = paramValueEntry.getValue();
			IRfNamedElement binding = instance.getBinding(false);
			ELParamValues values = instance.getParamValues();
			ELParamValuesHidEvaluator evaluator = values.getHidEvaluator(binding, instance.getHierarchyPath(), manager);
			if (binding instanceof IRfDesignElement) {
				for (IRfNamedElement constant : binding.getLocalElabConstants()) {
					// Outside test mode the list is cut with '...' once the joined text passes
					// 1000 characters; test mode keeps every constant.
					if (!testMode && joiner.length() > 1000) {
						joiner.add("...");
						break;
					}
					// Constants without a stored value are left out rather than printed empty.
					IELParamValue value = values.getValueDirectly(constant.getElabName(true));
					if (value == null) { // TODO try to speed up
						continue;
					}
					// Each value is formatted with an evaluator context built for its constant, in
					// the caller's radix.
					BitVectorContext context = ELUtils.makeEvaluatorContext(evaluator, constant, null, manager);
					String toNiceString = value.toNiceString(context, radix, false, false);
					StringBuilder constantSb = new StringBuilder("\n\t").append(constant.getName()).append(" = ").append(toNiceString);
					if (testMode) { // for test mode also include binary representation
						if (ELUtils.isParamValueNumber(value)) {
							constantSb.append(" (").append(value.toStringRadix(2)).append(")");
						}
					}
					joiner.add(constantSb.toString());
				}
				// Each port is shown as the port name and the hierarchy path of the instance bound
				// to it, or null when the port instance has no ELInstance. Ports with no port
				// instance at this path are skipped.
				Map<String, ELInterfacePortInstance.InterfacePortInstanceSupplier> interfacePortInstances = instance.getSpecialization().getInterfacePortInstances();
				if (interfacePortInstances != null) {
					for (Map.Entry<String, ELInterfacePortInstance.InterfacePortInstanceSupplier> portInstanceEntry : interfacePortInstances.entrySet()) {
						if (!testMode && joiner.length() > 1000) {
							joiner.add("...");
							break;
						}
						String port = portInstanceEntry.getKey();
						ELInterfacePortInstance interfacePortInstance = portInstanceEntry.getValue().getInterfacePortInstance(instance.getHierarchyPath());
						if (interfacePortInstance == null) {
							continue;
						}
						ELInstance portInstance = interfacePortInstance.getInstance();
						joiner.add(new StringBuilder("\n\t").append(port).append(" : ").append(portInstance != null ? portInstance.getHierarchyPath() : null).toString());
					}
				}

				ELSpecialization specialization = instance.getSpecialization();
				if (specialization.getInnerScopesWithConstants() != null) {
					// in test mode, nested scopes are sorted by declaration offset
					Comparator<Map.Entry<? extends IRfConstantsHolderElement, ELParamValues>> comparator = Comparator.comparingInt(entry -> {
						// A scope with no declaration gets Integer.MAX_VALUE, so it sorts after
						// every declared scope.
						IRfDefElement decl = Optional.ofNullable(entry.getKey().getDeclaration()).orElseGet(() -> null);
						return Optional.ofNullable(decl).map(IRfDefElement::getStartOffset).orElse(Integer.MAX_VALUE);
					});
					// Outside test mode the map's own entry order is used unchanged.
					Set<? extends Map.Entry<? extends IRfConstantsHolderElement, ELParamValues>> innerScopes = testMode ?
						specialization.getInnerScopesWithConstants().entrySet().stream().collect(Collectors.toCollection(() -> new TreeSet<>(comparator)))
						: specialization.getInnerScopesWithConstants().entrySet();
					for (Map.Entry<? extends IRfConstantsHolderElement, ELParamValues> innerScopeWithConstants : innerScopes) { // this is only used for inner scopes
						IRfConstantsHolderElement constantsHolderElement = innerScopeWithConstants.getKey();
						// TODO[REFACTOR] stop using qualified name here
						String scopePrefix = constantsHolderElement.getQualifiedName(binding, null, QualifiedNameOptions.WITH_SCOPE_PREFIX | QualifiedNameOptions.WITH_GENERATED_NAMES | QualifiedNameOptions.USE_SCOPE_RELATIVE_PREFIX | QualifiedNameOptions.USE_ALT_NAMES);
						ELParamValues innerScopeValues = innerScopeWithConstants.getValue();
						for (IRfNamedElement param : constantsHolderElement.getLocalElabConstants()) {
							// This limit applies in test mode too, unlike the two earlier ones.
							if (joiner.length() > 1000) {
								joiner.add("...");
								break;
							}
							IELParamValue value = innerScopeValues.getValueDirectly(param.getElabName(true));
							if (value == null) { // TODO try to speed up
								continue;
							}
							// Uses the instance's evaluator for the context, while the values come
							// from the inner scope's own ELParamValues.
							BitVectorContext context = ELUtils.makeEvaluatorContext(evaluator, param, null, manager);
							String toNiceString = value.toNiceString(context, radix, false, false);
							StringBuilder constantSb = new StringBuilder("\n\t").append(scopePrefix).append('.').append(param.getName()).append(" = ").append(toNiceString);
							joiner.add(constantSb.toString());
						}
					}
				}
			}
			str.append(paramValueEntry.getKey()).append(" <-- ").append(new StringBuilder("(").append(joiner.toString()).append(")").toString()).append('\n');
		}
		// The count covers every entry, including non-design ones printed as ().
		str.append("***Number of design entries = " + paramValueMemory.size());
	}
}
