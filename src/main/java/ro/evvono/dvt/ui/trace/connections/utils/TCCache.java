package ro.evvono.dvt.ui.trace.connections.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCLogic;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.utils.LRUCache;

/**
 * The class that contains many of the temporary data construct as cache.
 * There are generally 3 phases: 1. the building phase of the chain node, 2. the path creation phase and 3. the
 * hierarchy changing phase
 *
 */
public enum TCCache {
	/**
	 * Single shared instance, so all trace runs see the same cached data until clean or init is
	 * called.
	 */
	INSTANCE;

	/**
	 * The permitted limit for most of the data structs maintained by the cache
	 */
	private static final int CACHE_LIMIT = 5000;

	/**
	 * Initial or current cache limit maintained by the cache for most of the managed constructs
	 */
	private int cacheLimit = CACHE_LIMIT;

	/**
	 * A cache construct used for TCInstance creation phase.
	 */
	private Map<TCNode, Map<IRfPortElement, Set<TCConnSignal>>> portConnections;
	/**
	 * A cache construct used for TCInstance creation phase.
	 */
	private Map<IRfNamedElement, Map<IRfNamedElement, List<IHidOperator>>> concurrentBlockLogic;
	/**
	 * A cache construct used for TCInstance creation phase.
	 */
	private Map<IRfNamedElement, Map<IRfNamedElement, LogicForm>> concurrentBlockLogicForm;
	/**
	 * A cache construct used for TCInstance creation phase.
	 */
	private Map<IRfNamedElement, List<IHidOperator>> assignAndPortExpressionLogic;
	/**
	 * A cache construct used for TCInstance creation phase.
	 */
	private HidOperatorQualifier[] assignAndPortExpressionQualifiers;
	/**
	 * A cache construct used for TCInstance creation phase.
	 */
	private Map<Object, TCLogic> elemLogic;
	/**
	 * A cache construct that is used throughout the entire lifecycle to store LogicForms for trace operators for faster
	 * access.
	 */
	private Map<IHidOperator, LogicForm> elemLogicForm;
	/**
	 * A cache construct used mainly for the creation phase of TCInstance instances.
	 */
	private Map<IRfInstanceElement, IHidOperator> predefinedGateOperators;

	/**
	 * Adds activated connections for an instance in the specified map
	 *
	 * @param instance
	 *            the instance
	 * @param pcs
	 *            the current port connections for the instance of a logical representation
	 */
	public void addPortConnections(TCNode instance, Map<IRfPortElement, Set<TCConnSignal>> pcs) {
		// Null keys are silently ignored rather than stored; the same pattern guards every add
		// method.
		if (instance == null) {
			return;
		}

		if (portConnections == null) {
			// Maps are created lazily on first put, so getters must treat a null map as a cache
			// miss.
			portConnections = new LRUCache<TCNode, Map<IRfPortElement, Set<TCConnSignal>>>(cacheLimit);
		}

		// A null value can be stored, which a later get cannot tell apart from an absent key.
		portConnections.put(instance, pcs);
	}

	/**
	 * Adds the specified concurrent statements drivers for a searchElem into the specified map
	 *
	 * @param searchElemType
	 *            target/search element
	 * @param cbLogic
	 *            the concurrent block statements of the search element
	 */
	public void addConcurrentBlockLogic(IRfNamedElement searchElemType,
			Map<IRfNamedElement, List<IHidOperator>> cbLogic) {
		if (searchElemType == null) {
			return;
		}

		if (concurrentBlockLogic == null) {
			concurrentBlockLogic = new LRUCache<IRfNamedElement, Map<IRfNamedElement, List<IHidOperator>>>(cacheLimit);
		}

		concurrentBlockLogic.put(searchElemType, cbLogic);
	}

	/**
	 * Adds the specified LogicForm for a concurrent statements list in the specified map
	 *
	 * @param searchElemType
	 *            the counterpart element
	 * @param cbLogic
	 *            the concurrent block LogicForm for the signal
	 */
	public void addConcurrentBlocksLogicForm(IRfNamedElement searchElemType, Map<IRfNamedElement, LogicForm> cbLogic) {
		if (searchElemType == null) {
			return;
		}

		if (concurrentBlockLogicForm == null) {
			concurrentBlockLogicForm = new LRUCache<IRfNamedElement, Map<IRfNamedElement, LogicForm>>(cacheLimit);
		}

		concurrentBlockLogicForm.put(searchElemType, cbLogic);
	}

	/**
	 * Adds the specified assign and port expressions for a searchElem into the specified map
	 *
	 * @param searchElemType
	 *            target/search element
	 * @param apLogic
	 *            the port expression
	 */
	public void addAssignAndPortExpressionLogic(IRfNamedElement searchElemType, List<IHidOperator> apLogic) {
		if (searchElemType == null) {
			return;
		}

		if (assignAndPortExpressionLogic == null) {
			assignAndPortExpressionLogic = new LRUCache<IRfNamedElement, List<IHidOperator>>(cacheLimit);
		}

		assignAndPortExpressionLogic.put(searchElemType, apLogic);
	}

	/**
	 * Adds the specified element and logic details into the specified LRUCache
	 *
	 * @param elem
	 *            the element
	 * @param loadDrivers
	 *            logic details structure(drivers/loads)
	 */
	public void addElemLogic(Object elem, TCLogic loadDrivers) {
		if (elem == null) {
			return;
		}

		if (elemLogic == null) {
			elemLogic = new LRUCache<Object, TCLogic>(cacheLimit);
		}

		elemLogic.put(elem, loadDrivers);
	}

	/**
	 * Locally caches a LogicForm associated to the specified hidden operator
	 *
	 * @param elem
	 *            the source of the LogicForm.
	 * @param logicForm
	 *            the LogicForm
	 */
	public void addElemLogicForm(IHidOperator elem, LogicForm logicForm) {
		if (elem == null) {
			return;
		}

		if (elemLogicForm == null) {
			elemLogicForm = new LRUCache<IHidOperator, LogicForm>(cacheLimit);
		}

		elemLogicForm.put(elem, logicForm);
	}

	/**
	 * Caches the specified gate instance and associated operator. This cache is used as a secondary data source for
	 * gate processing methods
	 *
	 * @param gateInstance
	 *            the gate instance
	 * @param operator
	 *            associated hidden operator
	 */
	public void addPredefinedGateOperator(IRfInstanceElement gateInstance, IHidOperator operator) {
		if (gateInstance == null) {
			return;
		}

		if (predefinedGateOperators == null) {
			predefinedGateOperators = new LRUCache<IRfInstanceElement, IHidOperator>(cacheLimit);
		}

		predefinedGateOperators.put(gateInstance, operator);
	}

	/**
	 * Sets cache contents for assign and port expression qualifiers. The qualifiers are prepared only one and stored
	 * for subsequent usages.
	 *
	 * @param qualifiers
	 *            the prepared qualifiers
	 */
	public void setAssignAndPortExpressionQualifiers(HidOperatorQualifier[] qualifiers) {
		// Null never clears the qualifiers; only clean or init resets them.
		if (qualifiers == null) {
			return;
		}

		this.assignAndPortExpressionQualifiers = qualifiers;
	}

	/**
	 * Returns specified instance PortConnection list
	 *
	 * @param instance
	 *            TCInstance to retrieve port connections for
	 * @return {@link #portConnections}
	 */
	public Map<IRfPortElement, Set<TCConnSignal>> getPortConnections(TCNode instance) {
		if (portConnections == null) {
			// Null means either nothing was cached yet or the entry was evicted; callers must
			// recompute in both cases.
			return null;
		}

		return portConnections.get(instance);
	}

	/**
	 * Returns specified search element concurrent block statements
	 *
	 * @param searchElem
	 *            target element
	 * @return {@link #concurrentBlockLogic}
	 */
	public Map<IRfNamedElement, List<IHidOperator>> getConcurrentBlockLogic(IRfNamedElement searchElem) {
		if (concurrentBlockLogic == null) {
			return null;
		}

		return concurrentBlockLogic.get(searchElem);
	}

	/**
	 * Returns specified search element concurrent block logic form
	 *
	 * @param searchElem
	 *            target element
	 * @return {@link #concurrentBlockLogicForm}
	 */
	public Map<IRfNamedElement, LogicForm> getConcurrentBlocksLogicForm(IRfNamedElement searchElem) {
		if (concurrentBlockLogicForm == null) {
			return null;
		}

		return concurrentBlockLogicForm.get(searchElem);
	}

	/**
	 * Returns the port expression of the specified search element
	 *
	 * @param searchElem
	 *            target element
	 * @return {@link #assignAndPortExpressionLogic}
	 */
	public List<IHidOperator> getAssignAndPortExpressionLogic(IRfNamedElement searchElem) {
		if (assignAndPortExpressionLogic == null) {
			return null;
		}

		return assignAndPortExpressionLogic.get(searchElem);
	}

	/**
	 * Returns cached logic for specified element
	 *
	 * @param elem
	 *            search element
	 * @return {@link #elemLogic}
	 */
	public TCLogic getElemLogic(Object elem) {
		if (elemLogic == null) {
			return null;
		}

		return elemLogic.get(elem);
	}

	/**
	 * Returns locally stored LogicForm of the specified hidden operator
	 *
	 * @param elem
	 *            the hidden operator
	 * @return the LogicForm if exists. null otherwise
	 */
	public LogicForm getElemLogicForm(Object elem) {
		if (elemLogicForm == null) {
			return null;
		}

		// Accepts any Object while keys are IHidOperator, so a key of another type simply misses.
		return elemLogicForm.get(elem);
	}

	/**
	 * Returns associated operator for the specified gate instance
	 *
	 * @param predefinedGateInstance
	 *            the gate instance
	 * @return the operator associated
	 */
	public IHidOperator getPredefinedGateOperator(IRfInstanceElement predefinedGateInstance) {
		if (predefinedGateOperators == null) {
			return null;
		}

		return predefinedGateOperators.get(predefinedGateInstance);
	}

	/**
	 * Returns prepared assign and operator expression qualifiers.
	 *
	 * @return the prepared qualifiers, if already set. null, otherwise.
	 */
	public HidOperatorQualifier[] getAssignAndPortExpressionQualifiers() {
		return assignAndPortExpressionQualifiers;
	}

	/**
	 * Deletes cache content and makes the TCCache as if it was just initiated
	 */
	public void clean() {
		// Dropping the maps rather than clearing them lets the next add rebuild them with the
		// current cacheLimit.
		portConnections = null;
		concurrentBlockLogic = null;
		concurrentBlockLogicForm = null;
		assignAndPortExpressionLogic = null;
		elemLogic = null;
		elemLogicForm = null;
		predefinedGateOperators = null;
		assignAndPortExpressionQualifiers = null;
	}

	/**
	 * Initializes the TCCache with the specified cacheLimit
	 *
	 * @param cacheLimit
	 *            initialization cache limit for specific TCCache data structs
	 *
	 * @throws IllegalArgumentException
	 *             - if the cacheLimit is less or equals to 0
	 */
	public void init(int cacheLimit) {
		// Zero or negative limits are rejected before any state changes, so a failed call leaves
		// the cache intact.
		if (cacheLimit <= 0) {
			throw new IllegalArgumentException("Illegal cache limit: " + cacheLimit);
		}

		// The limit is set before clean so the maps rebuilt afterwards use the new bound.
		this.cacheLimit = cacheLimit;

		// clean the cache
		clean();
	}

}
