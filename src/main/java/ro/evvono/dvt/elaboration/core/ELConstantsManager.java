package ro.evvono.dvt.elaboration.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamKeyValueLocationTuple;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;

/**
 * Stores the elaboration-time constants of design elements and the potential defparam values
 * collected during elaboration.
 */

public class ELConstantsManager {

    /** Elaboration-time constant values, by the design element (scope) they belong to. */
    private Map<IRfNamedElement, ELParamValues> externalConstants = new ConcurrentHashMap<>();

    /** Potential defparam values, organized by destination context ElementPath and, for each context,
     * by parameter key. */
    private Map<ElementPath, Map<String, List<ParamKeyValueLocationTuple>>> potentialDefparamValues = new HashMap<>();

    /** The lists of {@link #potentialDefparamValues} cross-linked by the defparam location path, to allow
     * fast erase when cleaning a sub hierarchy. */
    private Map<ElementPath, List<List<ParamKeyValueLocationTuple>>> potentialDefparamValuesByLocationPath =
	    new HashMap<>();

    /** Put external constants for given scope and store them. */
    public void addExternalConstants(IRfNamedElement scope, ELParamValues values) {
	if (scope != null && values != null) {
	    externalConstants.put(scope, values);
	}
    }

    /** Retrieve external constants from given scope. Can return null. */
    public ELParamValues getExternalConstants(IRfNamedElement scope) {
	// The emptiness check skips the map lookup when no scope has external constants; a null scope
	// gives null.
	return scope != null && !externalConstants.isEmpty() ? externalConstants.get(scope) : null;
    }

    /** Remove external constants of the given scope. */
    public void removeExternalConstants(IRfNamedElement scope) {
	if (scope != null && !externalConstants.isEmpty()) {
	    externalConstants.remove(scope);
	}
    }

    /** Get the list of defparams by variable name for the given context. */
    public Map<String, List<ELParamValues.ParamKeyValueLocationTuple>>
	    getPotentialDefparamValues(ElementPath key) {
	// Returns null when nothing was added for this context path.
	return potentialDefparamValues != null ? potentialDefparamValues.get(key) : null;
    }

    /** Add a new value to the list of defparams by variable name for the given context & parameter name. */
    public List<ParamKeyValueLocationTuple> addPotentialDefparamValue(ElementPath newKey,
	    ParamKeyValueLocationTuple value) {

	// The tuple is indexed twice: by destination context and key, and by the path where the
	// defparam sits.
	ElementPath defparamLocationPath = value.hierarchyPathLocation;
	Map<String, List<ParamKeyValueLocationTuple>> entries = potentialDefparamValues.computeIfAbsent(newKey,
		(key) -> new OptimizedLinkedHashMap<>());
	List<List<ParamKeyValueLocationTuple>> locationLists = potentialDefparamValuesByLocationPath
		.computeIfAbsent(defparamLocationPath, (key) -> new ArrayList<>());
	// Populate the 2 maps together
	List<ParamKeyValueLocationTuple> defparams = entries.computeIfAbsent(value.key,
		(key) -> new ArrayList<>());
	// The same list object is registered under the location path, so removing by location edits
	// the list seen through the context map.
	defparams.add(value);
	// A list may be added here more than once for the same location, once per value added to it.
	locationLists.add(defparams);
	return defparams;
    }

    public boolean hasPotentialDefparamValues() {
	return !potentialDefparamValues.isEmpty();
    }

    /**
     * Removes only the tuples located exactly at this path. Emptied lists and context entries stay
     * in the main map, so hasPotentialDefparamValues can still be true afterwards.
     */
    public void cleanPotentialDefparam(ElementPath hierarchyPath) {
	List<List<ParamKeyValueLocationTuple>> locationLists =
		potentialDefparamValuesByLocationPath.remove(hierarchyPath);
	if (locationLists == null) {
	    return;
	}
	// Lists shared by several locations keep the tuples that belong to the other locations.
	for (List<ParamKeyValueLocationTuple> potentialDefParams : locationLists) {
	    potentialDefParams.removeIf(tuple -> {
		return tuple.hierarchyPathLocation.equals(hierarchyPath);
	    });
	}
    }

    /**
     * Replaces each non-empty map with a new one instead of clearing it, so maps already handed
     * out keep their contents.
     */
    public void deepClean() {
	// Non-empty maps are replaced with new ones instead of being cleared.
	externalConstants = externalConstants.isEmpty() ? externalConstants : new ConcurrentHashMap<>();
	potentialDefparamValues = potentialDefparamValues.isEmpty() ? potentialDefparamValues : new HashMap<>();
	potentialDefparamValuesByLocationPath =
		potentialDefparamValuesByLocationPath.isEmpty() ? potentialDefparamValuesByLocationPath
			: new HashMap<>();
    }

    /** Prints the parameter values of all scopes that have external constants. */
    public void parameterMemoryToString(StringBuilder str, ELManager manager, int radix) {
	// The entries are copied before sorting because the concurrent map has no order.
	List<Entry<IRfNamedElement, ELParamValues>> sortedEntries = new ArrayList<>(externalConstants.entrySet());
	sortedEntries.sort((leftEntry, rightEntry) -> {
	    IRfNamedElement leftElement = leftEntry.getKey();
	    IRfNamedElement rightElement = rightEntry.getKey();
	    // The same scope compares equal, so a sort against itself never reaches the declaration
	    // order test.
	    if (leftElement == rightElement) {
		return 0;
	    }
	    LanguageKind leftLanguageKind = leftElement.getLanguageKind();
	    LanguageKind rightLanguageKind = rightElement.getLanguageKind();
	    if (leftLanguageKind != rightLanguageKind) {
		// Verilog scopes always come before scopes of any other language.
		return leftLanguageKind == LanguageKind.VLOG ? -1 : 1;
	    }
	    int leftDeclIdx = leftElement.getDeclarationIndex();
	    int rightDeclIdx = rightElement.getDeclarationIndex();
	    // When both are declared, the source declaration order inside the project of that language
	    // decides.
	    if (leftDeclIdx != -1 && rightDeclIdx != -1) {
		return leftElement.isDeclaredBefore(manager.getSingleLangProjectParent(leftLanguageKind),
			rightElement) ? -1 : 1;
	    } else {
		// If they have the same declaration index, both are undeclared. Order them by name.
		return leftDeclIdx == rightDeclIdx
			? leftElement.getName().compareTo(rightElement.getName())
			: Integer.compare(leftDeclIdx, rightDeclIdx);
	    }
	});
	// In test mode the output is never truncated and numbers also get a binary form, which keeps
	// expected test output stable.
	boolean testMode = TestHelper.isTestMode();
	int nofSkippedEntries = 0;
	for (Entry<IRfNamedElement, ELParamValues> constantsValuesWithScope : sortedEntries) {
	    IRfNamedElement constantsScope = constantsValuesWithScope.getKey();
	    // Predefined scopes are skipped here and are also not counted in the final total.
	    if (constantsScope.isPredefined()) {
		++nofSkippedEntries;
		continue;
	    }
	    ELParamValues constantsValues = constantsValuesWithScope.getValue();
	    ELParamValuesHidEvaluator evaluator = constantsValues.getHidEvaluator(constantsScope, null, manager);
	    StringJoiner joiner = new StringJoiner(",");
	    for (IRfNamedElement param : constantsScope.getLocalElabConstants()) {
		if (!testMode) {
		    // Only the text already joined is measured, so the line can pass 1000 characters by
		    // one parameter before "..." is added.
		    if (joiner.length() > 1000) {
			// Cut printing of parameters if the scope has huge constants.
			joiner.add("...");
			break;
		    }
		}
		// Constants with no stored value are left out of the printed list.
		IELParamValue value = constantsValues.getValueDirectly(param.getElabName(true));
		if (value == null) {
		    continue;
		}
		BitVectorContext context = ELUtils.makeEvaluatorContext(evaluator, param, null, manager);
		String toNiceString = value.toNiceString(context, radix, false, false);
		StringBuilder paramSb = new StringBuilder("\n\t")
			.append(param.getName()).append(" = ").append(toNiceString);
		if (testMode && ELUtils.isParamValueNumber(value)) {
		    // In test mode, numbers are also printed in binary, whatever the radix.
		    paramSb.append(" (").append(value.toStringRadix(2)).append(")");
		}
		joiner.add(paramSb.toString());
	    }
	    str.append(constantsScope.getQualifiedName())
		    .append(" <-- ").append("(" + joiner.toString() + ")").append('\n');
	}
	// The count is the number of printed, non-predefined scopes: map size minus the predefined
	// ones skipped.
	str.append("***Number of non-design entries = " + (externalConstants.size() - nofSkippedEntries));
    }
}
