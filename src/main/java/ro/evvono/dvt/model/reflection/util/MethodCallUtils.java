package ro.evvono.dvt.model.reflection.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * Utility methods to extract a structure of a method call (HID object of type method, task or operator)
 */
public final class MethodCallUtils extends AssociationUtils {
	
	public static final String VHDL_METHOD_SIGNATURE_ARGUMENTS = "@a:"; //$NON-NLS-1$
	public static final String VHDL_METHOD_SIGNATURE_RETURN = "@r:"; //$NON-NLS-1$
	public static final String VHDL_METHOD_SIGNATURE_BODY = "@b:"; //$NON-NLS-1$
	
	public static final String VLOG_FORMAT_SPECIFIERS_GROUP = "FORMATSPECGROUP"; //$NON-NLS-1$
	/**
	 * A specifier is a '%' preceded by an even number of '%' characters (so "%%" is a literal
	 * percent), an optional sign, width and precision, then one letter or digit; for "%%%5.2f" the
	 * group captures "5.2f".
	 */
	public static final Pattern VLOG_FORMAT_SPECIFIER_PATTERN = Pattern.compile("(?<!%)(%%)*%(?<" + VLOG_FORMAT_SPECIFIERS_GROUP + ">[+-]?[0-9]*(\\.[0-9]+)?[a-zA-Z0-9])"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final Set<String> INTEGER_FORMAT_DISPLAY_SPECIFIERS = new HashSet<>(Arrays.asList("h", "x", "d", "o", "b", "c", "u", "z")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	public static final Set<String> REAL_FORMAT_DISPLAY_SPECIFIERS = new HashSet<>(Arrays.asList("e", "f", "g", "t")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	public static final String STRING_FORMAT_DISPLAY_SPECIFIER = "s"; //$NON-NLS-1$
	public static final String NET_SIGNAL_STRENGTH_FORMAT_DISPLAY_SPECIFIER = "v"; //$NON-NLS-1$
	public static final String ASSIGNMENT_PATTERN_FORMAT_DISPLAY_SPECIFIER = "p"; //$NON-NLS-1$
	/**
	 * Both cases of each letter are listed so lookups need no case folding.
	 */
	public static final List<String> VLOG_VALID_FORMAT_SPECIFIERS_WITH_ARGUMENTS = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;

		{
			add("h"); add("H"); // hexadecimal
			add("x"); add("X"); // hexadecimal
			add("d"); add("D"); // decimal
			add("o"); add("O"); // octal
			add("b"); add("B"); // binary
			add("c"); add("C"); // character
			add("v"); add("V"); // net signal strength
			add("p"); add("P"); // pattern expression
			
			add("s"); add("S"); // string
			add("t"); add("T"); // time
			add("u"); add("U"); // unformatted 2-state
			add("z"); add("Z"); // unformatted 4-state
			add("e"); add("E"); // exponential
			add("f"); add("F"); // floating point
			add("g"); add("G"); // best floating or exponential
			
			add("n"); add("N");
		}
	};
	
	/**
	 * These specifiers consume no argument.
	 */
	public static final List<String> VLOG_VALID_FORMAT_SPECIFIERS_WITHOUT_ARGUMENTS = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;

		{
			add("m"); add("M");
			add("l"); add("L");
		}
	};

	
	/**
	 * Gets the method argument
	 * 
	 * @param matchedAssociation
	 * @return formal argument or method element
	 */
	public static final IHid getMethodArgumentHid(IHidObject matchedAssociation) {
		return getFormalPartHid(matchedAssociation, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}
	
	/**
	 * Gets the method argument
	 * 
	 * @param association
	 * @return formal argument or method name
	 */
	@NotNull
	public static final String getMethodArgumentName(IHidObject association) {
		return getFormalPartName(association, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Get the method argument value
	 * 
	 * @param association
	 * @return value
	 */
	public static final IHidObject getValue(IHidObject association) {
		return getActualPart(association, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}
	
	/**
	 * Get the method argument value hids
	 * 
	 * Do not modify the result!!! Create a copy in a new collection...
	 * 
	 * @param association
	 * @return value hids
	 */
	@NotNull
	public static final Set<IHid> getValueHids(IHidObject association, Set<HidFlatteningOption> options) {
		return getActualPartHids(association, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER, options);
	}
	
	/**
	 * Offset of method argument value, may be -1 if not available
	 * 
	 * @see #getOffset(IHidObject, Qualifier)
	 * @param association
	 * @return offset
	 */
	public static final int getOffset(IHidObject association) {
		return getOffset(association, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Virtual offset of method argument value, may be -1 if not available
	 * 
	 * @see #getOffset(IHidObject, Qualifier)
	 * @param association
	 * @return virtual offset
	 */
	public static final int getVirtualOffset(IHidObject association) {
		return getVirtualOffset(association, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}
	
	/**
	 * Line number of method argument value, may not be available (-1).
	 * 
	 * @see #getOffset(IHidObject, Qualifier)
	 * @param association
	 * @return line number
	 */
	public static final int getLine(IHidObject association) {
		return getLine(association, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}
 	
	/**
	 * Closed boundary of method argument, may not be available (-1).
	 * 
	 * @see #getOffset(IHidObject, Qualifier)
	 * @param association
	 * @return closed boundary
	 */
	public static final int getClosedBoundary(IHidObject association) {
		return getClosedBoundary(association, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Open boundary of method argument, may not be available (-1).
	 * 
	 * @see #getOffset(IHidObject, Qualifier)
	 * @param association
	 * @return open boundary
	 */
	public static final int getOpenBoundary(IHidObject association) {
		return getOpenBoundary(association, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}
	
	/**
	 * Build a string representation for a connection
	 * 
	 * @param connection
	 * @param showCompletePath
	 * @param showCompleteOperator
	 * @param addOperatorParentheses
	 * @param translateAssociations
	 * @param showMethodCallArguments
	 * @param showInvisibleAccess
	 * @param languageKind
	 * @return string based representation
	 */
	public static final String toStringBuilder(HidOperator connection, boolean showCompletePath,
			boolean showCompleteOperator, boolean addOperatorParentheses, boolean translateAssociations,
			boolean showMethodCallArguments, boolean showInvisibleAccess, LanguageKind languageKind) {
		return toStringBuilder(connection, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER, showCompletePath, showCompleteOperator,
				addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess,
				languageKind);
	}
	
	/**
	 * Get the list of method calls from a hid.
	 * 
	 * The result keeps track if the call is part of an external expression.
	 * 
	 * @param hid
	 * @return list of method calls - maybe empty if this hid is not a method call
	 */
	public static final List<MethodCall> getMethodCalls(IHid hid) {
		// Non-HID objects carry no method call.
		if (!HidUtils.isHid(hid)) {
			return Collections.<MethodCall> emptyList();
		}
		
		final Hid methodCallHid = (Hid) hid;
		
		final HidOccurrence occurrence = methodCallHid.getOccurrence();
		
		// Starts with the HID's own occurrence; it is dropped if an argument access covers it, and
		// remains only for a call without arguments.
		final Set<HidOccurrence> occurences = new LinkedHashSet<HidOccurrence>(Collections.singletonList(occurrence));
		final List<MethodCall> calls = new ArrayList<MethodCall>(occurences.size());
		
		final Map<IRfNamedElement, List<? extends IRfFieldElement>> methodWithArguments = getMethodsWithFormalArguments(methodCallHid);
		if (methodWithArguments == null || methodWithArguments.isEmpty()) {
			return Collections.<MethodCall> emptyList();
		}
		
		// Only the first resolved method and its formals are used, even if several are returned.
		final IRfNamedElement method = methodWithArguments.keySet().iterator().next();
		final List<? extends IRfFieldElement> methodArguments = methodWithArguments.values().iterator().next();
		
		if (methodCallHid.hasAccesses()) {
			final ListContainer<HidAccess> accesses = methodCallHid.getAccesses();
			// Only accesses that carry at least one argument are treated as calls.
			final List<HidAccess> callAccesses = OptimizedUtils.asList(accesses, false).stream()
					.filter(acc -> acc instanceof IHidAccessArgs
							&& !((IHidAccessArgs) acc).getArgumentValues().isEmpty()).collect(Collectors.toList());
			for (HidAccess callAccess : callAccesses) {
				//Method call can be inside an expression
				final HidOccurrence callOccurrence = callAccess.getOccurrence();
				occurences.remove(callOccurrence);
				
				final MethodCall call = getMethodCall(methodCallHid, method, methodArguments,
						((IHidAccessArgs) callAccess).getArgumentValues(), true, callOccurrence);
				if (call != null) {
					calls.add(call);
				}
			}
		}
		
		for (HidOccurrence occ : occurences) {
			// A call with no argument list gets null argument maps.
			calls.add(getMethodCall(methodCallHid, method, methodArguments, null, false, occ));
		}
		
		return calls;
	}
	
	/**
	 * Returns the method and formal parameters of this HID
	 * 
	 * @param methodHid
	 */
	public static final Map<IRfNamedElement, List<? extends IRfFieldElement>> getMethodsWithFormalArguments(IHid methodHid) {
		return HidUtils.isHid(methodHid) ? ((Hid) methodHid).getMethodsWithArguments() : null;
	}
	
	/**
	 * Build a method call given the method call HID and the method arguments.
	 * 
	 * @param methodCallHid
	 * @param methodElement usually a AST or VPI method
	 * @param argumentValues associations to process in order to get the actual arguments
	 * @return method call
	 */
	public static final MethodCall getMethodCall(IHidObject methodCallHid, IRfNamedElement methodElement,
			List<? extends IRfFieldElement> methodArguments, List<? extends IHidObject> argumentValues,
			boolean createDummyPorts, HidOccurrence occurrence) {
		
		// Null only for a null HID; otherwise a MethodCall is always returned.
		if (methodCallHid == null) {
			return null;
		}
		
		// No actuals means no argument maps, regardless of how many formals the method declares.
		if ( (argumentValues == null) || (argumentValues.isEmpty()) ) {
			// no arguments - maybe method without arguments
			return new MethodCall(methodCallHid, methodElement, null, null, occurrence);
		}
		
		// OBSERVATION: associations is not null
		if ((methodArguments == null) || (methodArguments.size() < argumentValues.size())) {
			// try to handle cases like connection.method(1,2,3,4,5,6) when methods are overloaded (0, 1 or more arguments)
			// or we have a system task/function
			
			final boolean isSystemTaskOrFunction = (methodCallHid instanceof IHid) && ((IHid) methodCallHid).getName().startsWith("$");
			final boolean isRandomizeFunction = (methodCallHid instanceof IHid) && "randomize".equals(((IHid) methodCallHid).getName());
			
			// More actuals than formals on a resolved ordinary method cannot match, so the maps
			// are left null.
			if ( (methodElement != null) && !isSystemTaskOrFunction && !isRandomizeFunction && !createDummyPorts) {
				// the method call cannot possible match the corresponding method detected
				return new MethodCall(methodCallHid, methodElement, null, null, occurrence);
			}
			
			final List<IRfFieldElement> tmpArguments;
			int methodArgumentSize;
			IRfFieldElement lastArgument;
			
			tmpArguments = new ArrayList<IRfFieldElement>(argumentValues.size());
			methodArgumentSize = 0;
			if ( (methodArguments != null) && !methodArguments.isEmpty() ) {
				tmpArguments.addAll(methodArguments);
				lastArgument = methodArguments.get(methodArguments.size() - 1);
				methodArgumentSize =  methodArguments.size();
			} else {
				// this is a function or a method without arguments
				// add the dummy port
				lastArgument = new DummyPort("dummy_arg", isRandomizeFunction ? DummyPort.DummyPortDirection.OUTPUT : DummyPort.DummyPortDirection.INPUT);
			}
			
			// Extra formals are clones of the last one, suffixed with their index; for two formals
			// "a","b" and four actuals this adds "b_2" and "b_3".
			for (int i = methodArgumentSize; i < argumentValues.size(); i++) {
				final String methodArgumentName = lastArgument.getName() + "_" + i;
				final IRfFieldElement methodArgumentElement = lastArgument.clone(methodArgumentName);
				tmpArguments.add(methodArgumentElement);
			}
			
			methodArguments = tmpArguments;
		}
		
		final int argumentsSize = argumentValues.size();
		final Map<IRfFieldElement, Set<IHid>> result = new LinkedHashMap<IRfFieldElement, Set<IHid>>(argumentsSize);
		final Map<IRfFieldElement, IHidObject> resultRaw = new LinkedHashMap<IRfFieldElement, IHidObject>(argumentValues.size());
		
		int index = -1;
		IRfFieldElement methodArgumentElement;
		
		for (IHidObject association : argumentValues) {
			index++;
			
			if (isOrderedConnected(association) || isOrderedUnconnected(association)) {
				// direct association, consider the index of connection
				// note that for ordered connections (i.e. method(a,b,) only as many associations as method arguments are allowed
				if (index >= methodArguments.size()) {
					// Positional actuals past the last formal are dropped.
					continue;
				}
				
				methodArgumentElement = methodArguments.get(index);
				result.put(methodArgumentElement, getValueHids(association, HidFlatteningOption.NONE_EXCLUDED));
				resultRaw.put(methodArgumentElement, getValue(association));
			} else {
				// check if this is a dummy argument
				final String methodArgumentName = getMethodArgumentName(association);
				// A named association without a name cannot be mapped and is skipped.
				if (methodArgumentName.isEmpty()) {
					// unexpected case
					continue;
				}
				
				methodArgumentElement = null;
				for (IRfFieldElement methodArg : methodArguments) {
					if (methodArgumentName.equals(methodArg.getName())) {
						methodArgumentElement = methodArg;
						break;
					}
				}
				
				// Unknown names get an input dummy port; a fresh one per association, so repeated
				// unknown names do not share an entry.
				if (methodArgumentElement == null) {
					methodArgumentElement = new DummyPort(methodArgumentName, DummyPort.DummyPortDirection.INPUT);
				}
				
				Set<IHid> actuals = result.get(methodArgumentElement);
				if (actuals == null) {
					result.put(methodArgumentElement, actuals = new LinkedHashSet<IHid>(2));
				}
				
				// An explicitly unconnected named association clears any actuals gathered for that
				// formal, while the raw map keeps any earlier value.
				if (isNamedUnconnected(association)) {
					//Reset to an unconnected association
					actuals.clear();
				} else {
					//Named connection or a slice that is not actually eliminated by flattening
					final Set<IHid> actualPartHids = getValueHids(association, HidFlatteningOption.NONE_EXCLUDED);
					actuals.addAll(actualPartHids);
					resultRaw.put(methodArgumentElement, getValue(association));
				}
			}
		}
		
		return new MethodCall(methodCallHid, methodElement, result, resultRaw, occurrence);
	}
	
	/**
	 * Accepts only field elements whose field kind is 2 or interface kind is 8.
	 */
	public static final boolean isValidMethodArgument(IRfNamedElement element) {
		if (!(element instanceof IRfFieldElement)) {
			return false;
		}
		
		// VLOG_ARGUMENT fields and VHDL_INTERFACE_ARGUMENT interfaces mark method arguments
		if ( (((IRfFieldElement) element).getFieldKind() != IRfFieldElement.VLOG_ARGUMENT) && (((IRfFieldElement) element).getInterfaceKind() != IRfFieldElement.VHDL_INTERFACE_ARGUMENT) ) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Post-traverse and call consumer for each method matched invocation. No
	 * locations are available.
	 * 
	 * @param methodHid
	 *            a method call
	 * @param consumer
	 */
	public static final void consumeMethodCallArguments(Hid methodHid, BiConsumer<IRfNamedElement, Collection<IHid>> consumer, boolean ignoreEventControlExpr) {
		// Null HID or a HID without accesses produces no callbacks.
		if (methodHid == null) {
			return;
		}
		
		if (!methodHid.hasAccesses()) {
			// unexpected state
			return;
		}
		
		final ListContainer<HidAccess> accesses = methodHid.getAccesses();
		for (HidAccess access : accesses) {
			if (!(access instanceof IHidAccessArgs)) {
				//No access args
				continue;
			}
			
			final Hid parentHid = access.getParentHid();
			// With the flag set, calls whose parent HID is an event control expression are
			// skipped.
			if (ignoreEventControlExpr && (parentHid != null) && parentHid.hasQualifier(HidQualifierCache.EVENT_CONTROL_EXPR_QUALIFIER)) {
				//Process only the event-associations calls, not expressions
				continue;
			}
			
			final MethodCall methodCall = ((IHidAccessArgs) access).getMethodCall();
			// Accesses whose call was never built or has no argument map are skipped.
			if ( (methodCall == null) || (methodCall.argumentValuesMap == null) ) {
				//Not available
				continue;
			}
			
			for (Map.Entry<IRfFieldElement, Set<IHid>> entry : methodCall.argumentValuesMap.entrySet()) {
				consumer.accept(entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**
	 * Checks that this is an positional unnamed association
	 * 
	 * @param association
	 * @return true if this is an unnamed association
	 */
	public static final boolean isOrderedUnconnected(IHidObject association) {
		return isOrderedUnconnected(association, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Checks that this is the actual part of a positional connected association.
	 * 
	 * MIND: if the actual is a Hid, this Hid may have its own actual part
	 * 
	 * @param association
	 * @return true if this is a positional connected association
	 */
	public static final boolean isOrderedConnected(IHidObject association) {
		return isOrderedConnected(association, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Checks that this is an named unconnected association.
	 * 
	 * @param association
	 * @return true if this is a named unconnected association
	 */
	public static final boolean isNamedUnconnected(IHidObject association) {
		return isNamedUnconnected(association, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Checks that this is an named connected association.
	 * 
	 * MIND: if the actual is a Hid, this Hid may have its own actual part
	 * 
	 * @param association
	 * @return true if this is a named connected association
	 */
	public static final boolean isNamedConnected(IHidObject association) {
		return isNamedConnected(association, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Checks that the formal part exists
	 * 
	 * @param association an connection
	 * @return true  if the association is named association using the qualifier used for Method Call processing
	 */
	public static boolean isNamed(IHidObject association) {
		return internalHasFormalPart(association, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Checks that this is an unconnected association.
	 * 
	 * MIND: if the actual is a Hid, this Hid may have its own actual part
	 * 
	 * @param association
	 * @return true if this is an unconnected association
	 */
	public static final boolean isUnconnected(IHidObject association) {
		return isUnconnected(association, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}
	
	/**
	 * @param association a connection association or an array of actuals
	 * @return true if the association is ordered
	 */
	public static boolean isOrdered(IHidObject association) {
		return isOrdered(association, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}
}
