/*
 * Static helpers that the elaboration of a mixed VHDL and Verilog design uses to resolve element
 * paths to elaborated instances, pick bindings, liblists and configuration rules, classify field
 * kinds, decide generate-block conditions and parse Verilog number literals into bit vectors with
 * x and z masks. Expression evaluation goes through evaluate, evaluateForSize and
 * evaluateCondition, which take a guardian from getEvalGuardian. The nested HidEvaluationGuardian
 * holds the evaluation zone, the element and path used for error reports, and a step counter that
 * evaluate and evaluateForSize reset on entry. Evaluation exceptions become null, UNDEFINED_VALUE
 * or BLACK_BOX_VALUE results plus problems reported through the ELManager or the element's
 * project, while build cancellation and thread-control exceptions are rethrown. The depth and
 * visited walks read instances from an IELMemory and stop at the first ancestor path that has no
 * instance.
 */
package ro.evvono.dvt.elaboration;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.ElabLiblist;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XQueueValues;
import ro.evvono.dvt.interpreter.XStopThreadException;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DVTErrorConfiguration;
import ro.evvono.dvt.model.reflection.DVTImplicitConfiguration;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.ConstructorCallInConstantFunctionException;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalJumpStatementException;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvaluationGuardianCacheImpl;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOccurrenceHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalBitstreamCastException;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalPartSelectIndexException;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalRangeException;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsAggregateException;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.ReversedPartSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.SkipLongExpressionEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickfix.QuickFixConstants;
import ro.evvono.dvt.utils.BitSetUtils;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.OptimizedIdentityHashSet;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Implementing ELConstants brings in the sentinels used unqualified below, such as
 * GENERATE_BLOCK_DEFAULT_INSTANCE, RECURRENCE_INSTANCE_TYPE and UNRESOLVED_INSTANCE_TYPE; callers
 * compare them by identity.
 */
public final class ELUtils implements ELConstants {

	private ELUtils() {
		// Utility class, not instantiable
	}

	/************************************************************************************************/
	/* 						PRIMARY UTILITIES FOR THE ELABORATION FRAMEWORK                         */
	/************************************************************************************************/

	public static ElementPath appendToPath(
		final ElementPath parentPath
		, final Object element
	) {
		// The element's toString() becomes the new last segment, so a null element throws
		// NullPointerException here.
		return ElementPath.join(parentPath, element.toString());
	}

	public static ElementPath upperPathOf(final ElementPath parentPath) {
		// Thin delegate so elaboration code can climb paths without referring to ElementPath
		// directly.
		return ElementPath.upperPathOf(parentPath);
	}

	/** Obtain the "design hierarchical path" from the given {@code path}.
	 * <pre>
	 * Example: hierarchy path="a.b.c[2:0]"
	 * 	a=MODULE
	 * 	b=GENERATE_BLOCK
	 * 	c[2]=bit, c[1]=bit, c[0]=bit
	 * The method will return the path "a"
	 * </pre>
	 * 
	 * @param path the path for which we retrieve the upper path
	 * @param mem the elaborated in-memory model
	 * @return the first upper path that is not a generate block, or the given path if it is null/empty or there is no memory
	 */
	public static ElementPath upperPathOfIgnoreGenerates(final ElementPath path, final IELMemory mem) {
		// Degenerate inputs are handed back unchanged, so with no memory the caller gets the
		// original path rather than a parent.
		if((path == null) || path.isEmpty() || (mem == null)) {
			return path;
		}
		
		// Trace: for path a.b.c where b is a generate block, the walk starts at a.b, skips it
		// because it is a generate block, moves to a, which is not one, and returns a. If every
		// ancestor is a generate block, the walk ends on the null or empty path that upperPathOf
		// produces.
		ElementPath parentPath = ElementPath.upperPathOf(path);
		while(parentPath != null && !parentPath.isEmpty()) {
			// Find first non-generate design that has an instance associated
			if (mem.isGenerateBlock(parentPath)) {
				parentPath = ElementPath.upperPathOf(parentPath);
				continue;
			}
			break;
		}
		return parentPath;
	}

	/**
	 * Return the path of the array of instances having elements to the given element's path.
	 * <br><b>Note</b>: the path must be for a simple element (not an array) 
	 * 
	 * @param dummyBlockPath
	 * 	Path to a dummy block index element
	 * 
	 * @return
	 */
	public static ElementPath arrayOfInstancesPath(final ElementPath dummyBlockPath) {
		// Rebuilds the array element's path from the last two segments. For segments p.n.r the
		// result is p followed by one segment made of n and r concatenated, so the dummy block
		// level between the instance name and its range disappears.
		String range = dummyBlockPath.lastSegment();
		String instanceName = dummyBlockPath.prevLastSegment();
		String arrayWithRange = instanceName + range;
		
		ElementPath grandParent = dummyBlockPath.removeLastSegment().removeLastSegment();
		
		return ElementPath.create(grandParent,  arrayWithRange);
	}

	/**
	 * Given a currentContext <b>c1.c2.c3</b> (c1 being the top-most context) and a currentPath <b>p1.p2.p3</b> 
	 * attempt to resolve the instance. It tries the paths (in order):
	 * <ul>
	 * 	<li><b>c1.c2.c3.p1.p2.p3</b> </li>
	 * 	<li><b>c1.c2.c3.p2.p3</b> </li>
	 * 	<li><b>c1.c2.p1.p2.p3</b> </li>
	 * 	<li><b>c1.c2.p2.p3</b> </li>
	 * 	<li><b>c1.p1.p2.p3</b> </li>
	 * 	<li><b>c1.p2.p3</b> </li>
	 * 	<li><b>p1.p2.p3</b> </li>
	 * 	<li><b>p2.p3</b> </li>
	 * 	<li><b>p3</b> </li>
	 * </ul>
	 * 
	 * @param contextPath
	 * 	Current context top-most path (see description above) to start search;
	 * 	if the context path is null the path will be fully resolved (as a absolute elaboration path);
	 * 
	 * @param currentPath
	 * 	Path to search;
	 * 	Must not be null.
	 * 
	 * @param manager
	 * 	Elaboration manager;
	 * 	Must not be null;
	 * 
	 * @return
	 * 	The instance corresponding to the search or null in none was found.
	 * 	
	 */
	public static ELInstance resolvePathToInstance(
		final ElementPath contextPath
		, final @NotNull ElementPath currentPath
		, final @NotNull ELManager manager
		, final boolean useThreadSafeAccess
	) {
		// Both accessors are used the same way below; the flag only chooses between the manager's
		// thread-safe and plain memory lookups.
		Function<ElementPath, ELInstance> instanceFor = useThreadSafeAccess ? manager::safeMemInstanceFor : manager::memInstanceFor;
		
		ELInstance instance;

		// A root-prefixed path is absolute: the root marker is stripped and one lookup is made,
		// with no context search.
		if(currentPath.hasRootPrefix()) {
			instance = instanceFor.apply(currentPath.removeFirstSegment());
			return instance;
		}
		
		ElementPath localContext = contextPath;

		// Try to solve "binding.name" from currentPath
		String bindingName = null;
		ElementPath currentNoBindingPath = null;
		// Each pass joins the current context with the whole path. On a miss it checks whether the
		// context instance's binding has the same name as the path's first segment and, if so,
		// tries the path without that segment. It then climbs one level. The search ends on a hit
		// or after the pass in which the context is null.
		while(true) {
			ElementPath pathToSearch = ElementPath.join(localContext, currentPath);
			instance = instanceFor.apply(pathToSearch);
			if(instance != null) {
				break;
			}
			
			if(localContext == null) {
				break;
			}

			if(bindingName == null) {
				// Taken once, the first time it is needed, and reused by every later pass.
				bindingName = ElementPath.firstPathOf(currentPath).getSegmentName();
			}

			instance = instanceFor.apply(localContext);
			
			// Example: context top.u1 whose binding is named m and path m.x. top.u1.m.x misses,
			// the binding name matches m, so top.u1.x is tried. For the single-segment path m the
			// context instance itself is returned.
			if(instance != null && instance.getBinding(false).getName().equals(bindingName)) {
				if(currentPath.length() == 1) {
					break;
				} else {
					if(currentNoBindingPath == null) {
						// The shortened path is built once and reused as the context climbs.
						currentNoBindingPath = currentPath.removeFirstSegment();
					}
					instance = instanceFor.apply(ElementPath.join(localContext, currentNoBindingPath));
					if(instance != null) {
						break;
					}
				}
			}
			
			// Moves the context one level up, so the next pass searches from the parent.
			localContext = ElementPath.upperPathOf(localContext);
		}
		
		return instance;
	}

	public static boolean hasValidBinding(ELInstance instance) {
		// Only a real design binding counts; the error design placeholder also implements
		// IELDesign, which is why it is excluded explicitly.
		IRfNamedElement binding = instance.getBinding(false); 
		if(binding instanceof IELDesign && !(binding instanceof ErrorDesignElement)) { 
			return true;
		}
		
		return false;
	}
	
	public static boolean isVHDL(final IRfScopeElement namedElement) {
		// Checks the language kind reported by the element; anything that is not an
		// IRfNamedElement, including null, is not VHDL.
		if((namedElement instanceof IRfNamedElement) && (((IRfNamedElement)namedElement).getLanguageKind() == LanguageKind.VHDL)) {
			return true;
		}

		return false;
	}

	public static boolean isVLOG(final IRfScopeElement namedElement) {
		// Same test as isVHDL, for the Verilog language kind.
		if((namedElement instanceof IRfNamedElement) && (((IRfNamedElement)namedElement).getLanguageKind() == LanguageKind.VLOG)) {
			return true;
		}

		return false;
	}
	
	public static boolean isVLOGPortListParam(final IRfFieldElement param, boolean hasMissingParameterPortList) {
		// A local parameter never qualifies. Any other parameter qualifies when it sits in the
		// parameter port list, or whenever the caller says the design has no parameter port list.
		if((param != null) && !param.isLocalParameter() && (hasMissingParameterPortList || param.isInParameterPortList())) {
			return true;
		}
		
		return false;
	}
	
	public static IELDesign getValidDesign(final IRfNamedElement candidate) {
		// Falls back to the UNRESOLVED_INSTANCE_TYPE sentinel instead of null, so callers always
		// get a design to work with.
		return (candidate instanceof IELDesign) ? (IELDesign) candidate : UNRESOLVED_INSTANCE_TYPE;
	}

	@NotNull
	public static ELParamValues getValidParamValues(final ELParamValues paramValues) {
		// Null becomes the shared case-sensitive EMPTY set.
		if (paramValues == null) {
			return ELParamValues.EMPTY;
		}
		
		if (paramValues.isEmpty()) {
			// An empty set is swapped for one of the two shared empty constants with the same case
			// sensitivity, so empty parameter sets all collapse to two objects.
			return paramValues.isCaseSensitive() ? ELParamValues.EMPTY : ELParamValues.EMPTY_CASE_INSENSITIVE;
		}
		
		return paramValues;
	}

	/**
	 * Handle the vhdl architecture config (from library block config file) of the description model to be elaborated.
	 * Replaces the given binding (description model) if a config with a set architecture is found.
	 * 
	 * @param config Top configuration
	 * @param binding Binding to be checked; may be null
	 * @param pathPrefix Path prefix for the binding to be checked
	 * @return The original binding or an architecture depending on the configuration instance configuration
	 */
	@NotNull
	public static IRfDesignElement computeBindingFromConfig(IRfConfiguration config, IRfDesignElement binding, ElementPath pathPrefix) {
		// First step, for VHDL only: the selected block configuration's mapping for pathPrefix
		// replaces the given binding when that mapping is a design element.
		if(config.getLanguageKind() == LanguageKind.VHDL) {
			IRfConfigurationRule selectedRule = config.getSelectedBlockConfigRule();

			if (selectedRule != null) {
				IRfNamedElement topArchitecture = selectedRule.getResolvedDesignMapping(pathPrefix);
				if(topArchitecture instanceof IRfDesignElement) {
					binding = (IRfDesignElement) topArchitecture;
				}
			}
		}

		// Second step, for either language: an entity is swapped for its architecture. It runs
		// after the configuration step, so a configuration that maps to an entity also ends on its
		// architecture.
		if(DesignUtils.isVHDLEntity(binding)) {
			IRfNamedElement topArchitecture = binding.getArchitecture();
			if(topArchitecture instanceof IRfDesignElement) {
				binding = (IRfDesignElement) topArchitecture;
			}
		}

		return binding;
	}

	/**
	 * Handle the vhdl local config (from binding indications) of the description model to be elaborated.
	 * 
	 * @param topConfig Top configuration
	 * @param pathPrefix Path prefix for the children rules
	 * @return The collection of children rules (potentially null if there are no rules)
	 */
	public static Collection<? extends IRfConfigurationRule> computeChildrenRulesFromConfig(IRfConfiguration topConfig, ElementPath pathPrefix) {
		// Local rules are returned only when the selected rule maps pathPrefix to a design
		// element; every other case, including Verilog configurations, yields null.
		if(topConfig.getLanguageKind() == LanguageKind.VHDL) {
			IRfConfigurationRule selectedRule = topConfig.getSelectedBlockConfigRule();

			if (selectedRule != null) {
				IRfNamedElement topArchitecture = selectedRule.getResolvedDesignMapping(pathPrefix);
				if(topArchitecture instanceof IRfDesignElement) {
					return selectedRule.getLocalRules();
				}
			}
		}

		return null;
	}

	public static Collection<? extends IRfConfigurationRule> computeChildrenRulesFromConfigRule(IRfConfigurationRule configRule) {
		if(configRule == null) {
			return null;
		}

		Collection<? extends IRfConfigurationRule> childrenRules = configRule.getLocalRules();
		// Only a rule with exactly one child, and that child a block rule, yields rules: the block
		// rule's own children. Any other shape yields null.
		if(childrenRules == null || childrenRules.size() != 1) {
			return null;
		}

		IRfConfigurationRule firstBlockRule = childrenRules.iterator().next();
		if(firstBlockRule != null && firstBlockRule.isBlockRule()) {
			return firstBlockRule.getLocalRules();
		} else {
			return null;
		}
	}

	/**
	 * Compute the liblist for the top configuration's scope
	 * 
	 * @param topConfig the top configuration
	 * @param mixedLangProject the mixed language project this scope belongs to
	 * @return
	 */
	@NotNull
	public static ELLiblist computeLiblist(IRfConfiguration topConfig, RfMixedLangProject mixedLangProject) {
		// Precedence: the configuration's explicit default liblist; for Verilog, the enclosing
		// library plus at most one same-named library; for other kinds, every project library. The
		// flag passed to ELLiblist.of is true unless the configuration is implicit.
		List<IRfLibraryElement> defaultLiblist = topConfig.getDefaultLiblist();
		if(!(defaultLiblist == null || defaultLiblist.isEmpty())) {
			return ELLiblist.of(defaultLiblist, !(topConfig instanceof DVTImplicitConfiguration));
		}
		if (topConfig.getLanguageKind() == LanguageKind.VLOG) {
			IRfLibraryElement enclosingLibrary = topConfig.getEnclosingLibrary();
			if(enclosingLibrary != null) {
				String enclosingLibraryName = enclosingLibrary.getName();
				// The enclosing library plus at most one other-language library with the
				// same name (MATCH_EQUALS).
				List<IRfLibraryElement> result = new ArrayList<>(2); // limitation for optimization: expect only one more library
				result.add(enclosingLibrary);
				
				// Only the first same-named library found is added.
				List<IRfLibraryElement> crossLangLibraries = mixedLangProject.getLibrariesWithPrefix(topConfig.getRfProject(), enclosingLibraryName, DVTStringUtil.MATCH_EQUALS);
				if(crossLangLibraries != null && !crossLangLibraries.isEmpty()) {
					result.add(crossLangLibraries.get(0));
				}
				return ELLiblist.of(result, !(topConfig instanceof DVTImplicitConfiguration));
			} else {
				return ELLiblist.EMPTY_LIBLIST;
			}
		} else {
			// Non-Verilog configurations fall back to every library in the mixed-language project.
			defaultLiblist = mixedLangProject.getAllLibraries();
			if(!(defaultLiblist == null || defaultLiblist.isEmpty())) {
				return ELLiblist.of(defaultLiblist, !(topConfig instanceof DVTImplicitConfiguration));
			}
			return ELLiblist.EMPTY_LIBLIST;
		}
	}

	@NotNull
	public static ELLiblist computeLiblist(final ELInstance context, IRfConfiguration config) {
		if(config != null) {
			// The context's stored liblist is reused only when the context was elaborated with
			// this same configuration object (identity comparison).
			if((context != null) && (context.getElaborationConfig() == config)) {
				ELLiblist existing = context.getElaborationLiblist();
				
				if(existing != null) {
					return existing;
				}
			}
			
			List<IRfLibraryElement> defaultLiblist = config.getDefaultLiblist();
			
			if(!(defaultLiblist == null || defaultLiblist.isEmpty())) {
				return ELLiblist.of(defaultLiblist, !(config instanceof DVTImplicitConfiguration));
			}
		}

		// With no configuration, or one without a default liblist, the context's liblist is
		// inherited; with neither, the empty liblist is returned.
		if(context != null) {
			ELLiblist inheritated = context.getElaborationLiblist();
			if(inheritated != null) {
				return inheritated;
			}
		}

		return ELLiblist.EMPTY_LIBLIST;
	}
	
	public static boolean isValidTopConfig(IRfConfiguration candidate) {
		// Null and the error configuration placeholder are the only rejected candidates.
		if((candidate == null) || (candidate instanceof DVTErrorConfiguration)) {
			return false;
		}
		
		return true;
	}

  /**
   * Decides whether a generate block is elaborated. The result is a singleton list holding
   * GENERATE_BLOCK_DEFAULT_INSTANCE (elaborate) or GENERATE_BLOCK_UNDEFINED_INSTANCE (condition
   * missing or unresolved), or null when a condition evaluates false.
   */
  public static List<IRfInstanceElement> elaborateConditionalBlockParameters(
		  final IRfBlockElement blockElement
		  , final boolean hasCondition
		  , final ELParamValues paramValues
		  , final ElementPath hierarchyPath
		  , final ELManager manager)
	{
		// Cancellation is checked before any work, so a cancelled build throws from here.
		manager.checkBuildCanceled();
	  
		// In this mode conditions are not evaluated at all and every generate block is treated as
		// elaborated.
		if(manager.isControlEachGenerateBlockOnce()) {
		  return Collections.singletonList(GENERATE_BLOCK_DEFAULT_INSTANCE);
	  }
	  
	  final String blockName = blockElement.getName();

	  IHidHolder holder = blockElement.getHidHolder();

	  // With no expression objects, hasCondition decides between reporting a missing condition
	  // (UNDEFINED) and treating the block as unconditional (DEFAULT).
	  if(holder == null || holder.isHidObjectsEmpty()) {
		  if(hasCondition) {
				manager.reportProblemForElement(ElaborationDebugZone.EVAL, true, "MISSING_GENERATE_CONDITION: No condition found for generate ''{0}''" , blockElement, hierarchyPath, blockName);
				return Collections.singletonList(GENERATE_BLOCK_UNDEFINED_INSTANCE);
				
			} else {
				return Collections.singletonList(GENERATE_BLOCK_DEFAULT_INSTANCE);
			}
	  }

    // One-element array so the anonymous visitor can write the outcome; it stays null if no if or
    // case-item condition operator is visited.
    final IRfInstanceElement[] result = new IRfInstanceElement[1];
	  
	  // The evaluator resolves names in the block's enclosing scope with the given parameter
	  // values.
	  final ELParamValuesHidEvaluator evaluator = paramValues.getHidEvaluator((IRfNamedElement) blockElement.getEnclosingScope(), hierarchyPath, manager);
	  
	  // The GENERATE_BLOCK zone makes the guardian report isInElaborationZone as true.
	  final IHidEvaluationGuardian guardian = getEvalGuardian(EvalExceptionZone.GENERATE_BLOCK, blockElement, hierarchyPath, false, manager);

	  holder.visitHidObject(null, new HidOperatorVisitor(null, true) {
		  @Override
		  public boolean visit(HidOperator operator) {
	      // Only if-conditions and case-item conditions decide the outcome; for any other operator
	      // the visitor returns true and the traversal goes on.
	      if(operator.isIfCondition() || operator.isCaseItemCondition()) {
		      // UNDEFINED and FALSE are final: the visitor stops as soon as one is set. DEFAULT is
		      // not final, so a later condition can still turn the outcome into FALSE. For
		      // example, a first condition that holds and a second that does not leave FALSE, and
		      // the method returns null.
		      if((result[0] == GENERATE_BLOCK_UNDEFINED_INSTANCE) || (result[0] == GENERATE_BLOCK_FALSE_INSTANCE)) {
			      return false;
		      }

		      guardian.markEvaluated(operator);
			  	IHidObject condition = operator.getLHValue();
			  
					if(condition == null) {
		        manager.reportProblemForElement(ElaborationDebugZone.EVAL, true, "MISSING_GENERATE_CONDITION: No condition found for generate ''{0}''" , blockElement, hierarchyPath, blockName);
		        result[0] = GENERATE_BLOCK_UNDEFINED_INSTANCE;
		        return false;
					}

		      // The condition is normally evaluated in the enclosing scope's context. For VHDL,
		      // when the operator resolves to the "??" function, the context comes from that
		      // function's first argument's data type.
		      BitVectorContext defaultContext = BitVectorContext.of((IRfNamedElement) blockElement.getEnclosingScope(), true);
		      if(blockElement.getLanguageKind() == LanguageKind.VHDL) {
		    	  IRfNamedElement potential = SDataUtils.getVariableElement(operator.getOperatorResolvedType());
		    	  if(potential instanceof IRfMethodElement && "\"??\"".equals(potential.getName())) {
		    		  List<? extends IRfNamedElement> arguments = ((IRfMethodElement)potential).getArguments();
			    	  if(!arguments.isEmpty() && arguments.get(0) instanceof IRfAssociatedTypeElement) {
			    		  defaultContext = ((IRfAssociatedTypeElement)arguments.get(0)).getDataTypeBitVectorContext(evaluator, false, null, manager);
			    	  }
		    	  } 
		      }
					ELParamValueScope conditionalResult = ELUtils.evaluate(condition, evaluator, defaultContext, guardian);

					// A null value is reported with the condition text in VHDL or Verilog
					// notation, matching the block's language.
					if(XUtils.getValue(conditionalResult) == null) {
						manager.reportProblemForElement(ElaborationDebugZone.EVAL, true, "UNRESOLVED_GENERATE_CONDITION: Cannot resolve generate ''{0}'' condition ''{1}''", blockElement, hierarchyPath, blockName, blockElement.getLanguageKind() == LanguageKind.VHDL ? HidUtils.toNiceStringVHDL(condition) : HidUtils.toNiceString(condition));
		      	result[0] = GENERATE_BLOCK_UNDEFINED_INSTANCE;
						return false;
					}
		      
					// Undefined and expression-only results also leave the block undefined, but
					// without a report. A black-box result makes isUnsuccessfulEval throw
					// BBoxEvaluationException from here.
					if(ELUtils.isUnsuccessfulEval(conditionalResult)) {
						result[0] = GENERATE_BLOCK_UNDEFINED_INSTANCE;
						return false;
					}
					
					// isFalse also treats non-bit-vector numbers as false, so such a condition
					// drops the block.
					if(ELUtils.isFalse(XUtils.getValue(conditionalResult))) {
						result[0] = GENERATE_BLOCK_FALSE_INSTANCE;
		      	return false;
					}
		      
		      result[0] = GENERATE_BLOCK_DEFAULT_INSTANCE;
	      }
		    
		    return true;
		  }
	  });

	  // No condition operator was found among the expression objects; handled as in the
	  // empty-holder case.
	  if(result[0] == null) {
		  if(hasCondition) {
				manager.reportProblemForElement(ElaborationDebugZone.EVAL, true, "MISSING_GENERATE_CONDITION: No condition found for generate ''{0}''" , blockElement, hierarchyPath, blockName);
				return Collections.singletonList(GENERATE_BLOCK_UNDEFINED_INSTANCE);
				
			} else {
				return Collections.singletonList(GENERATE_BLOCK_DEFAULT_INSTANCE);
			}
	  }
	  
	  // FALSE falls through to null, so callers see null for a false condition and a singleton
	  // list otherwise.
	  if((result[0] == GENERATE_BLOCK_DEFAULT_INSTANCE) || (result[0] == GENERATE_BLOCK_UNDEFINED_INSTANCE)) {
	    return Collections.singletonList(result[0]);
	  }
	  
	  return null;
  }

	public static void reportBindingProblem(
		final IRfNamedElement binding
		, final IRfNamedElement entityElement
		, final IRfInstanceElement description
		, final String assocTypeName
		, final IRfConfigurationRule elaborationRule
		, final ElementPath hierarchyPath
		, final ELManager manager
	) {
		final IRfDefElement declaration = description.getDeclaration();

		// Nothing is reported without a declaration to anchor the marker, inside encrypted code,
		// or without the associated type name.
		if(declaration == null || declaration.isInsideEncrypted() || assocTypeName == null) {
			return;
		}
		
		if(isVHDL(description)) {
			final IDataType dataType = description.getDataType();

			// The marker starts at the data type's offset when there is one, otherwise at the
			// declaration, and spans the type name. Example: offset 120 and name "fifo" give 120
			// to 124.
			final int offsetStart = (dataType != null) ? dataType.getOffset() : declaration.getStartOffset();
			final int offsetEnd = offsetStart + assocTypeName.length();
			final int line = declaration.getStartLine();

			// Only a non-implicit configuration rule selects the longer VHDL messages below.
			final boolean isNonImplicitConfigRule = (elaborationRule != null) && !(elaborationRule.isImplicit());
			
			// VHDL reports one of three cases: recurrence, an entity with no architecture, or an
			// unbound component. Any other VHDL combination reports nothing.
			if(binding == RECURRENCE_INSTANCE_TYPE) {
				final Map<String,Object> attributes = new HashMap<>(4);
				attributes.put("QUICKFIX_ELEMENT_NAME", assocTypeName);
				attributes.put("QUICKFIX_KIND", QuickFixConstants.KIND_RECURRENCE_DETECTED);
				
				
				manager.reportProblem(ElaborationDebugZone.FIRST_PASS, true, "RECURRENCE_DETECTED: Recurrence detected for instance type ''{0}''" , description, declaration, offsetStart, offsetEnd, line, attributes, hierarchyPath, assocTypeName);

			} else if((entityElement != null) && (binding == null)) {				
				final String pattern = (isNonImplicitConfigRule
							? "UNRESOLVED_ENTITY_ARCHITECTURE: Entity ''{0}'' does not have an architecture (instance ''{1}'' cannot be resolved)" 
							: "UNRESOLVED_ENTITY_ARCHITECTURE: Entity ''{0}'' does not have an architecture")
				;
				
				Map<String,Object> attributes = new HashMap<>(4);
				attributes.put("QUICKFIX_ELEMENT_NAME", assocTypeName);
				attributes.put("QUICKFIX_KIND", QuickFixConstants.KIND_UNRESOLVED_ENTITY_ARCHITECTURE);
				
				manager.reportProblem(
					ElaborationDebugZone.FIRST_PASS
					, true
					, pattern
					, description
					, declaration
					, offsetStart
					, offsetEnd
					, line
					, attributes
					, hierarchyPath
					, entityElement.getName()
					, hierarchyPath
				);
				
			} else if((entityElement == null) && DesignUtils.isVHDLComponent(description.getVHDLPreElaborationDesign())) {
				final String pattern = (isNonImplicitConfigRule
							? "UNRESOLVED_COMPONENT: Component ''{0}'' of instance ''{1}'' is not bound (instance ''{2}'' cannot be resolved)" 
							: "UNRESOLVED_COMPONENT: Component ''{0}'' of instance ''{1}'' is not bound")
				;
					
				final Map<String,Object> attributes = new HashMap<>(4);
				attributes.put("QUICKFIX_ELEMENT_NAME", assocTypeName);
				attributes.put("QUICKFIX_KIND", QuickFixConstants.KIND_UNRESOLVED_COMPONENT);
				
				manager.reportProblem(
					ElaborationDebugZone.FIRST_PASS
					, true
					, pattern
					, description
					, declaration
					, offsetStart
					, offsetEnd
					, line
					, attributes
					, hierarchyPath
					, assocTypeName
					, description.getName()
					, hierarchyPath
				);
			}
			
		} else {		
			final IDataType dataType = description.getDataType();

			final int offsetStart = (dataType != null) ? dataType.getOffset() : declaration.getStartOffset();
			final int offsetEnd = offsetStart + assocTypeName.length();
			final int line = declaration.getStartLine();
			
			if(binding == RECURRENCE_INSTANCE_TYPE) {
				final Map<String,Object> attributes = new HashMap<>(4);
				attributes.put("QUICKFIX_ELEMENT_NAME", assocTypeName);
				attributes.put("QUICKFIX_KIND", QuickFixConstants.KIND_RECURRENCE_DETECTED);

				manager.reportProblem(ElaborationDebugZone.FIRST_PASS, true, "RECURRENCE_DETECTED: Recurrence detected for instance type ''{0}''" , description, declaration, offsetStart, offsetEnd, line, attributes, hierarchyPath, assocTypeName);
				
			} else {
				// Unlike the VHDL branch, any rule, implicit or not, selects the longer message,
				// and every non-recurrence case is reported as an undeclared module.
				final String pattern = 
					(elaborationRule != null)
						? "UNDECLARED_MODULE: Module ''{0}'' is not declared (instance ''{1}'' cannot be resolved)"
						: "UNDECLARED_MODULE: Module ''{0}'' is not declared"
				;
						
				final Map<String,Object> attributes = new HashMap<>(4);
				attributes.put("QUICKFIX_ELEMENT_NAME", assocTypeName);
				attributes.put("QUICKFIX_KIND", QuickFixConstants.KIND_DECLARE_MODULE);
				
				manager.reportProblem(
					ElaborationDebugZone.FIRST_PASS
					, true
					, pattern
					, description
					, declaration
					, offsetStart
					, offsetEnd
					, line
					, attributes
					, hierarchyPath
					, assocTypeName
					, hierarchyPath
				);
			}
		}

	}

	/**
	 * These four field kinds hold values.
	 */
	private static boolean isValueParameter(final IRfNamedElement candidate) {
	  // Elements that are not fields, including null, never qualify.
	  if(!(candidate instanceof IRfFieldElement)) {
	    return false;
	  }

	  // The switch compares the whole kind value, so a kind with more than one flag set matches
	  // none of these cases.
	  switch(((IRfFieldElement) candidate).getFieldKind()) {
		  case IRfFieldElement.VLOG_PARAMETER:
		  case IRfFieldElement.VHDL_VARIABLE:
		  case IRfFieldElement.VHDL_CONSTANT:
		  case IRfFieldElement.VHDL_SIGNAL:
	    	return true;
	    
		  default:
	    	return false;
	  }
	}

	public static boolean isFalse(final IELParamValue candidateValue) {
		// Null, undefined and expression-only values count as false; a black-box value throws from
		// isUnsuccessfulEval instead.
		if(isUnsuccessfulEval(candidateValue)) {
			return true;
		}
		
		DVTNumber candidate = candidateValue.getDVTNumber();
		// Any number that is not a VlogBitVector is treated as false.
		if(!(candidate instanceof VlogBitVector)) {
			return true;
		}
		
		// The identity test against the shared ZERO skips the comparison in the common case; other
		// vectors are compared with equalsNoMask.
		if(candidate == VlogBitVector.ZERO) {
			return true;
		} else {
			return ((VlogBitVector)candidate).equalsNoMask(VlogBitVector.ZERO);
		}
	}

	public static final boolean isUnsuccessfulEval(final IELParamValue candidateValue) {
	  // Black-box values are signalled by exception, not by the return value, so callers must be
	  // ready for BBoxEvaluationException.
	  if(candidateValue == IELParamValue.BLACK_BOX_VALUE) {
		 throw new IELParamValue.BBoxEvaluationException();
	  }

	  if(
		  (candidateValue == null)
		  || (candidateValue == IELParamValue.UNDEFINED_VALUE)
		  || (candidateValue instanceof ELParamValues.ParamValueExpression)
	    ) {
	    	return true;
	  }
	  
	  return false;
	}

	public static final boolean isUnsuccessfulEval(final ELParamValueScope candidateValue) {
	  // Checks both the scope's own sentinel and the value it wraps, since either can carry the
	  // black-box marker.
	  if(
		  (candidateValue == ELParamValueScope.BLACK_BOX_VALUE)
			|| ((candidateValue != null) && (candidateValue.value == IELParamValue.BLACK_BOX_VALUE))
	    ) {
		 throw new IELParamValue.BBoxEvaluationException();
	  }

	  // The same unsuccessful cases as the value overload, checked on both the scope and its
	  // wrapped value, plus a scope whose value is null.
	  if(
		(candidateValue == null)
		|| (candidateValue.value == null)
		|| (candidateValue == ELParamValueScope.UNDEFINED_VALUE)
		|| (candidateValue.value == IELParamValue.UNDEFINED_VALUE)
		|| (candidateValue.value instanceof ELParamValues.ParamValueExpression)
	  ) {
		    return true;
	  }
	  
	  return false;
	}
	
	public static boolean isParamValueNumber(IELParamValue candidateValue) {
	  return candidateValue instanceof ELParamValues.ParamValueNumber;
	}
	
	public static boolean isActualValueConstant(final IRfNamedElement field) {
		// Any Verilog constant kind qualifies, but on the VHDL side only plain constants do:
		// isVHDLConstantVariable excludes VHDL enum elements, which isVHDLConstant accepts.
		if(!(isVLOGConstant(field) || isVHDLConstantVariable(field))) {
			return false;
		}
		
		return true;
	}

	public static boolean isVLOGConstant(final IRfNamedElement field) {
		if(!(field instanceof IRfFieldElement)) {
			return false;
		}
		
		final int fieldKind = ((IRfFieldElement)field).getFieldKind();
		// isVLOGEnumName, isVLOGParam,
		// isVLOGTypeParam and isVLOGGenvar test these kinds singly.
		if((fieldKind & (IRfFieldElement.VLOG_ENUM_ELEMENT | IRfFieldElement.VLOG_PARAMETER | IRfFieldElement.VLOG_TYPE_PARAMETER | IRfFieldElement.VLOG_GENVAR)) != 0) {
			return true;
		}
		
		return false;
	}

	public static boolean isVHDLConstant(final IRfNamedElement field) {
		if(!(field instanceof IRfFieldElement)) {
			return false;
		}
		
		final int fieldKind = ((IRfFieldElement)field).getFieldKind();
		// True for VHDL enum elements and VHDL constants, by exact kind comparison.
		return ((fieldKind == IRfFieldElement.VHDL_ENUM_ELEMENT) | (fieldKind == IRfFieldElement.VHDL_CONSTANT) ? true : false);
	}

	public static boolean isVHDLEnumName(final IRfNamedElement field) {
		if(!(field instanceof IRfFieldElement)) {
			return false;
		}
		
		if(((IRfFieldElement)field).getFieldKind() == IRfFieldElement.VHDL_ENUM_ELEMENT) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isVHDLConstantVariable(final IRfNamedElement field) {
		if(!(field instanceof IRfFieldElement)) {
			return false;
		}
		
		if(((IRfFieldElement)field).getFieldKind() == IRfFieldElement.VHDL_CONSTANT) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isVHDLEffectiveConstant(final IRfNamedElement field) {
		if(!(field instanceof IRfFieldElement)) {
			return false;
		}
		
		// Excludes constants that are parameters, leaving VHDL constants and enum elements
		// declared as ordinary items.
		if(!((IRfFieldElement)field).isParameter() && isVHDLConstant(field)) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isVLOGParam(final IRfNamedElement field) {
		if(!(field instanceof IRfFieldElement)) {
			return false;
		}
		
		final int fieldKind = ((IRfFieldElement)field).getFieldKind();

		// Value parameters and type parameters both count, by exact kind comparison.
		return ((fieldKind == IRfFieldElement.VLOG_PARAMETER) | (fieldKind == IRfFieldElement.VLOG_TYPE_PARAMETER) ? true : false);
	}

	public static boolean isVLOGEnumName(final IRfNamedElement field) {
		if(!(field instanceof IRfFieldElement)) {
			return false;
		}
		
		if(((IRfFieldElement)field).getFieldKind() == IRfFieldElement.VLOG_ENUM_ELEMENT) {
			return true;
		}
		
		return false;
	}

	public static boolean isVLOGGenvar(final IRfNamedElement field) {
		if(!(field instanceof IRfFieldElement)) {
			return false;
		}
		
		if(((IRfFieldElement)field).getFieldKind() == IRfFieldElement.VLOG_GENVAR) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isVLOGTypeParam(final IRfNamedElement field) {
		// -1 is the kind used for anything that is not a field element.
		int fieldKind = -1;
		
		if(field instanceof IRfFieldElement) {
			fieldKind = ((IRfFieldElement)field).getFieldKind();
		} 
		
		if(fieldKind == IRfFieldElement.VLOG_TYPE_PARAMETER) {
			return true;
		}
		
		return false;
	}
	
	
	public static IRfNamedElement unwrapArchitecture(final IRfNamedElement element) {
		// An entity complement, such as an architecture, is replaced by its entity; any other
		// element, including null, comes back as is.
		return (element instanceof IRfEntityComplement)
				? ((IRfEntityComplement)element).getEntity()
				: element
			;
	}
	
	/**
	 * Guardian for expressions evaluated during elaboration. It routes evaluation problems to the
	 * manager or the element's project, counts evaluation steps against a limit of 50, tags
	 * evaluated expression objects, and tells the evaluator which parts to skip. Instances are
	 * created only through getEvalGuardian.
	 */
	public static class HidEvaluationGuardian extends HidEvaluationGuardianCacheImpl {
    private ELManager manager;
    private EvalExceptionZone evalZone;
    /**
     * Expression groups that shouldSkip consults; an empty set when the manager gives none.
     */
    private Set<ElaborationExpressionControl> controlGroup;
    /**
     * Operator texts whose operators shouldSkip skips; an empty set when the manager gives none.
     */
    private Set<String> controlText;
    /**
     * Element whose declaration and project anchor error reports; evaluation can replace it
     * through updateElement.
     */
    private IRfNamedElement element;
    private ElementPath hierarchyPath;
    /**
     * Steps counted since the last resetStepCount; compared with 50 in incrementStepCount and
     * checkEvaluationStepLimit.
     */
    private int count;
    /**
     * When true, passing 50 steps aborts the evaluation instead of letting it run.
     */
    private boolean skipLongExpressions;
	/**
	 * When true, evaluated expression objects receive elaborated qualifiers.
	 */
	private boolean markEvaluated;
	  
	  /**
	   * Settings are read from the manager once, here, so later changes in the manager do not
	   * affect an existing guardian.
	   */
	  private HidEvaluationGuardian(final EvalExceptionZone evalZone, final IRfNamedElement element, final ElementPath hierarchyPath, int count, boolean isWidthChecking, final ELManager manager) {
      this.manager = manager;
      this.skipLongExpressions = manager.skipLongExpressions();
	    
	    this.controlGroup = manager.getExpressionControl();
	    if(this.controlGroup == null) {
	    	// Null controls are replaced with empty sets so shouldSkip can call contains without
	    	// null checks.
	    	this.controlGroup = Collections.emptySet();
	    }
	    
	    this.controlText = manager.getExpressionOperatorControl();
	    if(this.controlText == null) {
	    	this.controlText = Collections.emptySet();
	    }
	    
	    this.evalZone = evalZone;
	    this.element = element;
	    this.hierarchyPath = hierarchyPath;
	    this.count = count;
		  // isEvalForSize belongs to the cache superclass; it is set from the caller's
		  // width-checking flag.
		  this.isEvalForSize = isWidthChecking;
		  this.markEvaluated = manager.markElabHidObjects();
	  }

		@Override
		public XValueHolderFactory getFactory() {
			// Elaboration evaluation creates no value holders through a factory, so this is null.
			return null;
		}
		
		@Override
		public boolean isInRangeEvalZone() {
			// True only in the RANGE zone.
			if(evalZone == EvalExceptionZone.RANGE) {
				return true;
			} else {
				return false;
			}
		}
	
		@Override
		public boolean isInPortConnectionZone() {
			// True only in the PORT_CONNECTION zone.
			if(evalZone == EvalExceptionZone.PORT_CONNECTION) {
				return true;
			} else {
				return false;
			}
		}

		@Override
	  public boolean isInElaborationZone() {
		  // These five zones count as elaboration; RANGE, PORT_CONNECTION and TYPE_MATCHING have
		  // their own predicates.
		  if((evalZone == EvalExceptionZone.GENERATE_BLOCK)
				  || (evalZone == EvalExceptionZone.DEFAULT_VALUE_PARAM)
				  || (evalZone == EvalExceptionZone.CONFIG_PARAM)
				  || (evalZone == EvalExceptionZone.DEFPARAM_ASSIGN)
				  || (evalZone == EvalExceptionZone.INSTANCE_PARAM)
		  ) {
			  return true;
		  } else {
			  return false;
		  }
	  }
	  
	  @Override
	  public boolean useHidAccessResolved() {
		  // Resolved accesses are requested only in the TYPE_MATCHING zone.
		  if(evalZone == EvalExceptionZone.TYPE_MATCHING) {
			  return true;
		  } else {
			  return false;
		  }
	  }
	  
	  @Override
	  public ELManager getManager() {
		  return this.manager;
	  }
	  
	  @Override
	  public void updateElement(final IRfNamedElement element) {
	    // Retargets later reports: problems reported after this call point at the new element.
	    this.element = element;
	  }
	  
	  @Override
	  public IRfNamedElement getElement() {
	    return this.element;
	  }

	  @Override
	  public ElementPath getHierarchyPath() {
	    return this.hierarchyPath;
	  }
	  
	  @Override
	  public void report(UnknownEvaluationException ex) {
		  // Passes the zone, element and path along with the exception, so the manager can place
		  // and classify the problem.
		  manager.reportEvalProblem(ex, evalZone, element, hierarchyPath);
	  }

   @Override
   public void report(final IllegalRangeException evalEx) {
     // Range problems are reported only when there is an element, a project and a declaration
     // outside encrypted code; otherwise they are dropped.
     if(this.element == null) {
       return;
     }

     IRfSingleLangProject rfProject = this.element.getRfProject();

     if(rfProject == null) {
	     return;
     }

     final IRfDefElement declaration = this.element.getDeclaration();
     if(declaration == null || declaration.isInsideEncrypted()) {
    	 return;
     }
     
     // For an access, the location comes from its parent expression object.
     IHidObject causeObject = evalEx.getCauseObject();
     if(HidUtils.isHidAccess(causeObject)) {
       causeObject = ((HidAccess) causeObject).getParentHid();
     }

     final HidOccurrence occurrence = (causeObject instanceof IHidOccurrenceHolder)
	     ? ((IHidOccurrenceHolder)causeObject).getOccurrence()
	     : null
     ;

     // Missing positions fall back to the declaration. Example: with no occurrence the marker
     // starts at the declaration's start offset on its start line and ends one character later.
     int line = HidUtils.getLine(occurrence);
     if(line < 0) {
	     line = declaration.getStartLine();
     }

	  int offsetStart = HidUtils.getStartOffset(occurrence);
	  if(offsetStart < 0) {
		  offsetStart = declaration.getStartOffset();
	  }

	  int offsetEnd = HidUtils.getEndOffset(causeObject, offsetStart, occurrence);
	  if(offsetEnd < 0) {
		  offsetEnd = offsetStart + 1;
	  }

     // The message depends on the exception's subtype; an IllegalRangeException of none of these
     // subtypes is not reported.
     if(evalEx instanceof OutOfBoundsAggregateException) {
       final OutOfBoundsAggregateException boundsEx = (OutOfBoundsAggregateException) evalEx;

	     rfProject.addSemanticError(
       		1
       		, "OUT_OF_BOUNDS_VALUE_IN_AGGREGATE: ''{0}'' is not in the range ''{1}''"
			, this.element.getLibPkgScope()
		    , offsetStart
		    , offsetEnd
		    , null
		    , line
		    , declaration.getParserPath()
		    , boundsEx.getOutsideValue()
		    , boundsEx.getCauseMessage()
	     );

     } else if(evalEx instanceof ReversedPartSelectException) {
	     rfProject.addSemanticError(
       		1
       		, "REVERSED_PART_SELECT: Part-select ''{0}'' indices must be reversed"
     		, this.element.getLibPkgScope()
		    , offsetStart
		    , offsetEnd
		    , null
		    , line, declaration.getParserPath()
		    , HidUtils.toStringBuilder(causeObject, true, true, false, true, true, false, this.element.getLanguageKind())
	     );

     } else if(evalEx instanceof IllegalPartSelectIndexException) {
       // Indexed part-selects get the width message, every other part-select the indices message.
       boolean isIndexPartSelect = (causeObject instanceof HidOperator) && (((IHidOperator)causeObject).isPlusIndexPartSelect() || ((IHidOperator)causeObject).isMinusIndexPartSelect());

	     rfProject.addSemanticError(
			1
			, (isIndexPartSelect 
					? "ILLEGAL_INDEXED_PART_SELECT: Indexed part-select ''{0}'' width cannot evaluate to ''x' or ''z'"
					: "ILLEGAL_PART_SELECT: Part-select ''{0}'' indices cannot evaluate to ''x' or ''z'"
			) 
			, this.element.getLibPkgScope()
		    , offsetStart
		    , offsetEnd
		    , null
		    , line
		    , declaration.getParserPath()
		    , HidUtils.toStringBuilder(causeObject, true, true, false, true, true, false, this.element.getLanguageKind())
	     );
	 } else if(evalEx instanceof ConstructorCallInConstantFunctionException) {
	     String parentClassName = ((ConstructorCallInConstantFunctionException)evalEx).getParentClassName();
		 
	     rfProject.addSemanticError(
     		1
			, "ILLEGAL_NONCONSTANT_EXPRESSION: Cannot call constructor of ''{0}'' in constant function"
			, this.element.getLibPkgScope()
		    , offsetStart
		    , offsetEnd
		    , null
		    , line
		    , declaration.getParserPath()
		    , HidUtils.toStringBuilder(causeObject, true, true, false, true, true, false, this.element.getLanguageKind())
		    , parentClassName
		);

     } else if (evalEx instanceof OutOfBoundsSelectException) {
    	 OutOfBoundsSelectException ex = (OutOfBoundsSelectException)evalEx;
    	 String dimension = ex.getPackedDimension();
    	 // One error per out-of-range value, all at the same location; two bad indices produce two
    	 // errors with identical offsets.
    	 for(String value : ex.getOutsideValues()) {
  	       rfProject.addSemanticError(
  	     		  1
					, "OUT_OF_BOUNDS_SELECT: Index ''{0}'' of part-select is out of ''{1}'' bounds"
  	     		  , this.element.getLibPkgScope()
				    , offsetStart
				    , offsetEnd
				    , null
				    , line
				    , declaration.getParserPath()
				    , value
				    , dimension
					);
    	 }
     }
    }

  @Override
  public void report(final IllegalBitstreamCastException ex) {
    // Unlike range reports, this one has no declaration fallback: with no line or start offset it
    // is dropped.
    IHidObject causeObject = ex.getCauseObject();
    if(HidUtils.isHidAccess(causeObject)) {
      causeObject = ((HidAccess) causeObject).getParentHid();
    }

	final HidOccurrence occurrence = (causeObject instanceof IHidOccurrenceHolder)
		? ((IHidOccurrenceHolder)causeObject).getOccurrence()
		: null
	;

    int line = HidUtils.getLine(occurrence);
	if(line < 0) {
		return;
	}
	
	int offsetStart = HidUtils.getStartOffset(occurrence);
	if(offsetStart < 0) {
		return;
	}
	
	int offsetEnd = HidUtils.getEndOffset(causeObject, offsetStart, occurrence);
	if(offsetEnd < 0) {
	  offsetEnd = offsetStart + 1;
	}

	// The element and project come from the exception, not from the guardian.
	final IRfNamedElement element = ex.getElement();
    if(element == null) {
	    	return;
    }

	IRfSingleLangProject rfProject = ex.getRfProject();
    	if(rfProject == null) {
    		return;
    	}

	final IRfDefElement declaration = element.getDeclaration();
    	if(declaration == null) {
    		return;
    	}

  		rfProject.addSemanticError(
			1
			, "ILLEGAL_CAST_OPERATION: Cannot cast ''{0}'' to ''{1}'' (arrays have incompatible dimensions)"
			, element.getLibPkgScope()
	    , offsetStart
	    , offsetEnd
	    , null
	    , line
	    , declaration.getParserPath()
	    , HidUtils.toNiceString(ex.getSourceObject())
	    , HidUtils.toNiceString(ex.getDestObject())
	  );
  }

	  @Override
	  public void incrementStepCount(int value) {
	  	// Steps accumulate until resetStepCount. With skipping on, the evaluation is aborted once
	  	// the total passes 50: a count of 48 plus 3 gives 51 and throws, while exactly 50 does
	  	// not. evaluate catches the exception and reports a long expression.
	  	count += value;
	  	
      if(skipLongExpressions && (count > 50L)) {
	  		throw new SkipLongExpressionEvaluationException();
	  	}
	  	
	  }

	  @Override
	  public void checkEvaluationStepLimit(IHidObject hidObject) {
		 // Reaching 50 steps only writes a debug log entry. It is called from evaluate's finally
		 // block, so it also logs after a failed evaluation.
		 if(count >= 50L) {
			 manager.logger.debugToLog(ElaborationDebugZone.EVAL, "\n[ELABORATION] Long expression:", HidUtils.toNiceString(hidObject));
		 }
	  }

	  @Override
	  public void resetStepCount() {
		  // Called at the start of each evaluate and evaluateForSize, so the limit applies to one
		  // top-level evaluation rather than to the guardian's lifetime.
		  count = 0;
	  }

	  @Override
	  public void checkBuildCanceled() {
		  manager.checkBuildCanceled();
	  }
	  
    @Override
    public void markEvaluated(final Hid hid) {
    	// Tags the hid only when the manager asked for elaborated objects to be marked.
    	if(markEvaluated) {
    		hid.addQualifier(HidQualifierCache.ELABORATED_HID_QUALIFIER);
    	}
    }
    
    @Override
    public void markEvaluated(IHidOperator opi) {
    	// Operators are tagged only when they are HidOperator instances and marking is on.
    	if(markEvaluated && (opi instanceof HidOperator)) {
    		((HidOperator)opi).addQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);
    	}
    }
	  
	  @Override
	  public boolean shouldSkip(IHidObject obj) {
			// With no controls configured nothing is skipped, which avoids the kind switch.
			if(controlGroup.isEmpty() && controlText.isEmpty()) {
				return false;
			}
			
			switch(obj.getHidKind()) {
				case HID:
					return controlGroup.contains(ElaborationExpressionControl.HIDS);

				case IMPLICIT:
					return controlGroup.contains(ElaborationExpressionControl.LITERALS);

				case ACCESS:
					return controlGroup.contains(ElaborationExpressionControl.ACCESS);

				case OPERATOR:
				{
					// For operators the checks run from broad to narrow: all operators, then the
					// operator's arity group, then its exact text. Example: with only a text entry
					// for "+", a binary "+" is skipped while other binary operators are evaluated.
					if(controlGroup.contains(ElaborationExpressionControl.OPERATORS)) {
						return true;
					}

					final HidOperator operator = (HidOperator)obj;
					
					switch(operator.getOperatorKind()) {
						case BINARY_OPERATOR:
							if(controlGroup.contains(ElaborationExpressionControl.BINARY_OP)) {
								return true;
							}
							break;
	
						case TERNARY_OPERATOR:
							if(controlGroup.contains(ElaborationExpressionControl.TERNARY_OP)) {
								return true;
							}
							break;
	
						case UNARY_OPERATOR:
							if(controlGroup.contains(ElaborationExpressionControl.UNARY_OP)) {
								return true;
							}
							break;
	
						case VARIADIC_OPERATOR:
							if(controlGroup.contains(ElaborationExpressionControl.VARIADIC_OP)) {
								return true;
							}
						default:
							break;
					}	
					
					String operatorText = operator.getOperatorText();
					if(controlText.contains(operatorText)) {
						return true;
					}
				}
				default:
					break;
			}

			return false;
	  }

	@Override
	public boolean isInterpreter() {
		return false;
	}

	@Override
	public IXSim.XSimMode simulatorMode() {
		return null;
	}
  }

  public static IHidEvaluationGuardian getEvalGuardian(final EvalExceptionZone evalZone, final IRfNamedElement element, final ElementPath hierarchicalPath, boolean isWidthChecking, final ELManager manager) {
	// Without a manager the shared DUMMY_EVAL_GUARDIAN is returned.
	if(manager == null) {
	    return IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN;
    }
	  
    // Each call builds a new guardian with a step count of 0, so guardians are not shared between
    // callers.
    return new HidEvaluationGuardian(evalZone, element, hierarchicalPath, 0, isWidthChecking, manager);
  }
  
  public static BitVectorContext makeEvaluatorContext(IHidEvaluator evaluator, IRfNamedElement param, ElementPath hierarchyPath, ELManager manager) {
	  // Elements without an associated type yield null, which callers pass on as the evaluation
	  // context.
	  if(!(param instanceof IRfAssociatedTypeElement)) {
		return null;
	  }
	  
	  return ((IRfAssociatedTypeElement)param).getDataTypeBitVectorContext(evaluator, false, hierarchyPath, manager);
  }

  @NotNull
  public static ELParamValueScope evaluate(final IHidObject hidObject, final IHidEvaluator evaluator, final BitVectorContext context, final IHidEvaluationGuardian guardian) {
      try {
		  // The counter is reset before the null check, so each call starts from zero steps.
		  guardian.resetStepCount();

		  if(hidObject == null) {
			  return null;
		  }

		  return hidObject.evaluate(evaluator, context, guardian);

      } catch(SkipLongExpressionEvaluationException e) {
		  guardian.report(new UnknownHidObjectEvaluationException(hidObject, HidUtils.toNiceString(hidObject) + " [LONG EXPRESSION]"));
		  return null; // expression too long: we might consider undefined supposition
      } catch(BuildCancelException | XStopThreadException | XThread.XSuspendThreadException | HidEvalJumpStatementException ex) {
  		  throw ex;
      } catch(IELParamValue.BBoxEvaluationException e) {
		// The black-box path is logged only in UVM runtime elaboration mode with extra debug
		// information enabled.
		if((guardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB) && guardian.isAddExtraDebugInfo()) {
			guardian.logError(new StringBuilder("BlackBox path found: '")
					.append(HidUtils.toNiceString(hidObject)).append("'").toString());
		}
			  
		return ELParamValueScope.BLACK_BOX_VALUE;
      } catch(IllegalRangeException ex) {
		  guardian.report(ex); // error
		  return ELParamValueScope.UNDEFINED_VALUE;
      } catch(IllegalBitstreamCastException ex) {
		  guardian.report(ex); // error
		  return ELParamValueScope.UNDEFINED_VALUE;
      } catch(UnknownEvaluationException ex) {
		  guardian.report(ex); // error
		  guardian.logError(new StringBuilder("UnknownEvaluation: ")
			.append(DVTStringUtil.truncateLongText(hidObject, 200, 300)).toString()
		  );
		  return null;
      } catch(UnsupportedOperationException | ArithmeticException e) {
	      guardian.report(new UnknownHidObjectEvaluationException(hidObject, HidUtils.toNiceString(hidObject) + " [UNSUPPORTED]"));
	      guardian.logError("ELUtils.evaluate(): Unexpected Exception!");
	      return null;
      } catch (XQueueValues.ExceedMaxSize ex) {
    	  // Only logged as a warning; the method then returns UNDEFINED_VALUE.
    	  guardian.logWarning(ex.getMessage());
      } catch(Exception ex) {
	      DVTLogger.INSTANCE.logError(ex);
	      guardian.logError("ELUtils.evaluate(): Unexpected Exception!");
      } finally {
	      // Runs for every outcome, including rethrown exceptions.
	      guardian.checkEvaluationStepLimit(hidObject);
      }

      return ELParamValueScope.UNDEFINED_VALUE;
  }

  @NotNull
  public static ELParamValueScope evaluateForSize(final IHidObject hidObject, final IHidEvaluator evaluator, final IRfNamedElement origin, final IHidEvaluationGuardian guardian) {
      try {
		  guardian.resetStepCount();

		  if(hidObject == null) {
			  return null;
		  }

		  return hidObject.evaluateForSize(evaluator, origin, guardian);

      } catch(SkipLongExpressionEvaluationException e) {
		  guardian.report(new UnknownHidObjectEvaluationException(hidObject, HidUtils.toNiceString(hidObject) + " [LONG EXPRESSION]"));
		  return ELParamValueScope.UNDEFINED_VALUE; // expression too long: we might consider undefined supposition
      } catch(IELParamValue.BBoxEvaluationException e) {
		  return ELParamValueScope.BLACK_BOX_VALUE;
      } catch(IllegalRangeException e) {
		  return ELParamValueScope.UNDEFINED_VALUE; // error
      } catch(BuildCancelException | XStopThreadException | HidEvalJumpStatementException ex) {
  		  throw ex;
      } catch(UnknownEvaluationException ex) {
		  guardian.report(ex); // error
		  return null;
      } catch(UnsupportedOperationException | ArithmeticException e) {
	      guardian.report(new UnknownHidObjectEvaluationException(hidObject, HidUtils.toNiceString(hidObject) + " [UNSUPPORTED]"));
	      return null;
      } catch(Exception ex) {
	      DVTLogger.INSTANCE.logError(ex);
      } finally {
	      guardian.checkEvaluationStepLimit(hidObject);
      }

      return ELParamValueScope.UNDEFINED_VALUE;
  }
  
  public static IELParamValue evaluateCondition(final IHidObject condition, final IHidEvaluator evaluator, final BitVectorContext noContext, final IHidEvaluationGuardian guardian) {
		ELParamValueScope result = null;
		// The active thread is read once so the start and end callbacks receive the same thread.
		XThread xThread = guardian.getActiveThread();

		try {
			guardian.callbackStartStatement(xThread, XUtils.toOperator(condition));
			result = ELUtils.evaluate(condition, evaluator, noContext, guardian);
		} finally {
			// The end callback is in finally, so it fires even when evaluation throws.
			guardian.callbackEndStatement(xThread, condition);
		}

		// Null, undefined and expression-only results become BIT_UNKNOWN; a black-box result
		// throws instead.
		if(isUnsuccessfulEval(result)) {
			return ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_UNKNOWN);
		}

		if(isParamValueNumber(XUtils.getValue(result))) {
			DVTNumber resultNumber = result.getDVTNumber();
			// The four single-bit constants are matched by identity and passed through unchanged.
			if((resultNumber == VlogBitVector.BIT_UNKNOWN) || (resultNumber == VlogBitVector.BIT_ONE) || (resultNumber == VlogBitVector.BIT_ZERO) || (resultNumber == VlogBitVector.BIT_X)) {
				return ELParamValues.ParamValueNumber.of(resultNumber);
			}

			// Non single-bit result: the condition is true when the value is not zero
			resultNumber = DVTNumber.vlogEq(resultNumber, VlogBitVector.BIT_ZERO);
			// Any other number is compared with zero and the comparison is inverted. Example: 5
			// gives vlogEq(5, 0) = BIT_ZERO, so BIT_ONE is returned; 0 gives BIT_ONE, so BIT_ZERO
			// is returned; any other comparison result is returned as is.
			if(resultNumber == VlogBitVector.BIT_ONE) {
				return ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_ZERO);
			}
			
			if(resultNumber == VlogBitVector.BIT_ZERO) {
				return ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_ONE);
			} else {
				return ELParamValues.ParamValueNumber.of(resultNumber);
			}
		}
		
		// Values that are not numbers map to unknown if unknown, to zero if null, and to one
		// otherwise.
		return ELParamValues.ParamValueNumber.of(XUtils.getValue(result).isUnknown() ? VlogBitVector.BIT_UNKNOWN : (result.isNull() ? VlogBitVector.BIT_ZERO : VlogBitVector.BIT_ONE));
	}

	@Deprecated
	public static int getMinimumNofBits(BigInteger number) {
		// Zero needs one bit; otherwise the result is floor(log2 |n|) + 1. Example: 8 gives 3 + 1
		// = 4 and 7 gives 2 + 1 = 3. A negative value counts only its magnitude, so -8 also gives
		// 4.
		boolean signed = (number.signum() == -1);
		return (number.intValue() == 0)
			? 1
			: ((int)(
				StrictMath.floor(
					StrictMath.log(
						signed ? Math.abs(number.doubleValue()) : number.doubleValue()
					) / StrictMath.log(2))
				) + 1)
		;
	}

	public static VlogBitVector getVlogBitVector(IELParamValue value) {
		// Null for unsuccessful results, undefined numbers and non-bit-vector numbers; a black-box
		// value throws.
		if(isUnsuccessfulEval(value)) {
			return null;
		}
		
		DVTNumber number = value.getDVTNumber();
		
		if(DVTNumber.isUndefined(number)) {
			return null;
		}
		
		if(!(number instanceof VlogBitVector)) {
			return null;
		}
		
		return (VlogBitVector) number;
	}
	
	public static void setUnknownValue(IELParamValue value) {
		if(value instanceof XValueHolder) {
			// The element is taken from the outer holder, and the marking is then applied to the
			// referenced value when the holder points to one.
			IRfNamedElement namedElement = ((XValueHolder)value).getNamedElement();
			value = XUtils.getRefValue(((XValueHolder)value).getRefValueHolder()) != null
					? XUtils.getRefValue(((XValueHolder)value).getRefValueHolder())
					: value
					;
					
			// For dynamic arrays, queues and associative arrays only the size is marked unknown
			// when the value is an array holder. Other array holders are marked unknown and each
			// element is marked recursively.
			if(namedElement.xIsDynamicArray() || namedElement.xIsQueue() || namedElement.xIsAssociativeArray()) {
				if(value instanceof XArrayValueHolder) {
					((XArrayValueHolder)value).setHasUnknownSize(true);
				} else {
					((XValueHolder)value).setIsUnknown(true);
				}
			} else {
				((XValueHolder)value).setIsUnknown(true);

				if(value instanceof XArrayValueHolder) {
					((XArrayValueHolder)value).foreach((key, elementValue) -> {
						setUnknownValue(elementValue);
						return true;
					});
				}
			}
		} else if(value instanceof ELParamValues.ParamValueNumber) {
			// A plain number is replaced in place by an unknown number derived from its current
			// value.
			value.updateValue(ELParamValues.ParamValueNumber.of(DVTNumber.getUnknownNumber(value.getDVTNumber())), null);
		}
	}
	
	/**
	 * Builds a new unknown value shaped like contextValue without modifying it; with any other
	 * context, including null, a generic unknown number is returned.
	 */
	public static IELParamValue createUnknownValue(IELParamValue contextValue) {
		if(contextValue instanceof XValueHolder) {
			// newHolder gives a separate holder, so the context value is left as it was.
			XValueHolder value = (XValueHolder)((XValueHolder)contextValue).newHolder();

			IRfNamedElement namedElement = value.getNamedElement();
			if(namedElement.xIsDynamicArray() || namedElement.xIsQueue() || namedElement.xIsAssociativeArray()) {
				((XArrayValueHolder)value).setHasUnknownSize(true);
			} else {
				value.setIsUnknown(true);
				if(value instanceof XArrayValueHolder) {
					((XArrayValueHolder)value).foreach((key, elementValue) -> {
						setUnknownValue(elementValue);
						return true;
					});
				}
			}
			
			return value;
		} else if(contextValue instanceof ELParamValues.ParamValueNumber) {
			// The new number keeps the element and enum type wrapper of the context number.
			return ELParamValues.ParamValueNumber.of(DVTNumber.getUnknownNumber(contextValue.getDVTNumber()), contextValue.getElement(), contextValue.getEnumTypeWrapper());
		} else {
			return ELParamValues.ParamValueNumber.of(DVTNumber.getUnknownNumber(null));
		}
	}

	/**
	 * Only bit-vector numbers are converted, through a context built from a fixed VlogBitVector
	 * template; every other value gives null.
	 */
	public static DVTNumber convertToString(IELParamValue value) {
		if(value == null) {
			return null;
		}

		if(value instanceof ELParamValues.ParamValueNumber) {
			DVTNumber number = ((ELParamValues.ParamValueNumber)value).getDVTNumber();

			if(number instanceof VlogBitVector) {
				return BitVectorContext.of(VlogBitVector.create(false, 0, 0, null, false, true), null).transform(number);
			}
		}
		
		return null; 
	}
	
	public static String valueToString(IELParamValue value) {
	  if(value == null) {
			return null;
	  }
	  
	  // Type values are excluded; bit vectors flagged as strings are rendered as text.
	  if((value instanceof ELParamValues.ParamValueNumber) && !(value instanceof ELParamValues.ParamValueType)) {
	  	DVTNumber dvtNumber = ((ELParamValues.ParamValueNumber)value).getDVTNumber();
	  	
	  	if(dvtNumber instanceof VlogBitVector) {
	  		VlogBitVector vlogNumber = ((VlogBitVector)dvtNumber);
	  		if(vlogNumber.isString()) {
	  			return vlogNumber.stringValue(true);
	  		}
	  	} 
	  }

	  // Everything else, including non-string vectors, is rendered in decimal.
	  return value.toStringRadix(10);
  }
	
	public static IELParamValue stringToValue(String text) {
	  if(text == null) {
		  // A null text gives UNDEFINED_VALUE rather than null.
		  return IELParamValue.UNDEFINED_VALUE;
	  }

	  return ELParamValues.ParamValueNumber.of(VlogBitVector.stringToValue(text));
	}

	@SuppressWarnings("deprecation")
	public static Number parseNumberVLOG(final String text
		, final Number defaultValue
		, final BitSet[] masks
		, final BitVectorContext context
		, final int[] nofBits
		, final boolean isRealtimeNumber
	) {
		if(text == null) {
			return defaultValue;
		}
		
		// The literals 0 and 1 return at once as 32-bit values; nofBits[1], nofBits[2] and the
		// masks are left untouched.
		if("0".equals(text)) {
			nofBits[0] = 32;
			return BigInteger.ZERO;
		}
		if("1".equals(text)) {
			nofBits[0] = 32;
			return BigInteger.ONE;
		}
		
		final int length = text.length();
		final StringBuilder number = new StringBuilder(length);
		final StringBuilder numberX = new StringBuilder(length);
		final StringBuilder numberZ = new StringBuilder(length);

		int tickIndex = -1;
		int numberBase = 10;
		int specifiedNumberBase = -1;
		int finalNofBits = 0;
		int baseLength = 1;
		int firstXIndex = -1;
		int firstZIndex = -1;
		
		try {
			boolean isSpecifiedSize = false;

			for(int i = 0; i < length; i++) {
				char currChar = text.charAt(i);
				
				// A decimal point anywhere makes the literal real.
				if (currChar == '.') {
					return Float.MAX_VALUE;
				}

  				if (currChar == '_') {
					continue;
				}

				if(currChar == '\'') {
					tickIndex = i;
					// Digits before the tick are the size, so "'hFF" gives 0 and counts as
					// unsized. The buffers are then cleared, so the size digits are not part of
					// the value.
					finalNofBits = (number.length() == 0)
						? 0
						: Integer.parseInt(number.toString())
					;

  					// Record first size (for conversion to VlogBitVector)
  					if(finalNofBits > 0) {
  						isSpecifiedSize = true;
  						nofBits[1] = finalNofBits;
  					}

  					number.setLength(0);
					numberX.setLength(0);
					numberZ.setLength(0);

					if(i + 1 >= length) {
						return defaultValue; // error
					}

					char first = text.charAt(i + 1);

					// The base letter may follow an s or S signed marker. Each digit covers 1 bit
					// in binary, 3 in octal, 4 in hexadecimal and 1 in decimal; these counts scale
					// the x and z masks and the width.
					if(Character.isAlphabetic(first)) {
						char baseChar = first;
						i++;

						if(first == 's' || first == 'S') {
							if(i+1 >= length) {
								return defaultValue; // error
							} else {
								baseChar = text.charAt(i + 1);
								i++;
							}
						}

						numberBase = DVTStringUtil.numberBaseVLOG(baseChar);
						if(numberBase <= 0) {
							return defaultValue; // error
						}

						baseLength = (numberBase == 2) 
							? 1 
							: ((numberBase == 8) 
								? 3 
								: (numberBase == 16
									? 4
									: 1
								)
							)
						;

						specifiedNumberBase = numberBase;
						nofBits[2] = numberBase;
					}

					// Skip whitespace between base and value
					for(first = text.charAt(i + 1); Character.isWhitespace(first); first = text.charAt(i + 1)) {
						i++;

						if(i+1 >= length) {
							return defaultValue; // error
						}
					}
				} else if(Character.isDigit(currChar)) {
					number.append(currChar);

					numberZ.append("0");
					numberX.append("0");
				} else if(currChar == 'X' || currChar == 'x' || currChar == 'z' || currChar == 'Z' || currChar == '?') {
					// An x or z digit adds 0 to the value and a full digit of ones to its mask
					// ('F', '7' or '1' by base). currentIndex is its digit position from the left;
					// only position 0 matters, later for padding.
					int currentIndex = number.length() * baseLength;
				
					if(currChar == 'X' || currChar == 'x') {
						numberX.append((numberBase == 16) 
							? 'F' 
							: ((numberBase == 8) ? '7' : '1')
						);
						numberZ.append("0");

						if(firstXIndex == -1) {
							// Record first index for the 'x' value in the number
							firstXIndex = currentIndex;
						}

					} else if(currChar == 'Z' || currChar == 'z' || currChar == '?') {
						numberZ.append((numberBase == 16) 
							? 'F' 
							: ((numberBase == 8) ? '7' : '1')
						);
						numberX.append("0");

						if(firstZIndex == -1) {
							// Record first index for the 'z' value in the number
							firstZIndex = currentIndex;
						}
					}
					number.append("0");
				} else if((tickIndex != -1) && (numberBase == 16)) {					
					number.append(currChar);
					numberZ.append("0");
					numberX.append("0");
				} else if((currChar == 'E') || (currChar == 'e') 
						|| (currChar == 'M') || (currChar == 'm') 
						|| (currChar == 'K') || (currChar == 'k')
						|| (currChar == 'u') || (currChar == 'n') 
						|| (currChar == 'p') || (currChar == 'f') 
						|| (currChar == 'a')
				){
					// Numbers with exponents will be converted to real
					return Float.MAX_VALUE;
				} else {
					return defaultValue; // error
				}
			}
			
			if(number.length() == 0) {
				return defaultValue; // error
			}
			
			BigInteger result = new BigInteger(number.toString(), numberBase);
			
			// Width of an unsized literal: 64 for realtime numbers; for a based literal, digits
			// times bits per digit in binary, octal or hexadecimal, or bitLength in decimal, but
			// at least 32; otherwise 32. Example: "'hFFFFFFFFF" (9 digits) gives 36, "'d5" gives
			// 32.
			if(!isSpecifiedSize) {
				if (isRealtimeNumber) {
					finalNofBits = 64;
				} else if(specifiedNumberBase > 0) {
					if(numberBase == 16 || numberBase == 8 || numberBase == 2) {
						finalNofBits = Math.max(32, number.length() * baseLength);
					} else {
						finalNofBits = Math.max(32, (result.equals(BigInteger.ZERO) ? 1 : result.bitLength()));
					}
				} else {
					finalNofBits = 32;
				}
			}
			
			nofBits[0] = finalNofBits;
			
			if((firstXIndex >= 0) || (firstZIndex >= 0)) {
				// The masks are parsed in binary for decimal literals, where x and z stand for
				// single bits.
				if(numberBase == 10) {
					numberBase = 2; // cannot have x/z for base 10
				}

				boolean xPadding = (firstXIndex == 0);
				boolean zPadding = (firstZIndex == 0);
				
				// An x or z in the leftmost digit extends its mask over the whole width, widened
				// to the context size when there is one. Example: unsized "'hx" has width max(32,
				// 4) = 32, so 7 more 'F' digits are prepended and all 32 bits are x.
				if(xPadding || zPadding) {
					if(context != null) {
						finalNofBits = Integer.max(finalNofBits, context.getSize());
					}

					int numberLength = number.length();
					DVTStringBuilder sbX = new DVTStringBuilder(numberX.toString());
					DVTStringBuilder sbZ = new DVTStringBuilder(numberZ.toString());
					while(numberLength < (finalNofBits / baseLength)) {
						if(xPadding) {
							sbX.prepend((numberBase == 16) ? 'F' : (numberBase == 8) ? '7' : '1');
						} else if(zPadding) {
							sbZ.prepend((numberBase == 16) ? 'F' : (numberBase == 8) ? '7' : '1');
						}
						numberLength++;
					}

					masks[0] = BitSetUtils.toBitSet(new BigInteger(sbX.toString(), numberBase));
					masks[1] = BitSetUtils.toBitSet(new BigInteger(sbZ.toString(), numberBase));
				} else {
					masks[0] = BitSetUtils.toBitSet(new BigInteger(numberX.toString(), numberBase));
					masks[1] = BitSetUtils.toBitSet(new BigInteger(numberZ.toString(), numberBase));
				}
			}
			
			// Only bases 2, 8, 10 and 16 give a value; any exception along the way, such as a bad
			// size or a digit that does not fit the base, gives defaultValue.
			switch(numberBase) {
				case 2:
				case 8:
				case 10:
				case 16:
					return result;
				default:
					return defaultValue; // error
			}
		} catch(Exception e) {
			return defaultValue; // error
		}
	}

	public static VlogBitVector parseIntegerNumberVLOG(String name, Number defaultValue, BitVectorContext context) {
		if((name == null) || name.isEmpty()) {
			return null;
		}
		
		// -1 marks entries the parser did not fill; only the final width in entry 0 is used below.
		int[] nofBits = new int[]{-1, -1, -1};
		BitSet[] tmpMask = new BitSet[2]; 
		Number number = ELUtils.parseNumberVLOG(name, defaultValue, tmpMask, context, nofBits, false);
		// Real-literal markers and non-BigInteger defaults give null.
		if(!(number instanceof BigInteger)) {
			return null;
		}
		
		int nofBitsFinal = nofBits[0];
		EnumMap<MaskType, BigInteger> masks = null;
		// Empty masks are dropped, and a map with no masks left becomes null, so plain literals
		// carry no mask map.
		if((tmpMask[0] != null) || (tmpMask[1] != null)) {
			masks = new EnumMap<>(MaskType.class);
			if((tmpMask[0] != null) && !tmpMask[0].isEmpty()) {
				masks.put(MaskType.X, VlogBitVector.createMask(nofBitsFinal, BitSetUtils.toBigInteger(tmpMask[0])));
			}
	
			if((tmpMask[1] != null) && !tmpMask[1].isEmpty()) {
				masks.put(MaskType.Z, VlogBitVector.createMask(nofBitsFinal, BitSetUtils.toBigInteger(tmpMask[1])));
			}
			
			if(masks.isEmpty()) {
				masks = null;
			}
		}
		
		
		// Literals without a tick are signed; with a tick, only an s or S right after it makes
		// them signed. Example: "8'sh7F" is signed with bits 7 down to 0, while "8'h7F" is
		// unsigned.
		boolean isSigned = false;
		int index = name.indexOf('\'');
		if(index < 0) {
			isSigned = true;
		} else {
			char charSign = ((index + 1) < name.length() ? name.charAt(index + 1) : '0');
			isSigned = ((charSign == 's') || (charSign == 'S'));
		}
		
		return VlogBitVector.create(
			isSigned
			, nofBitsFinal - 1
			, 0
			, null
			, true
			, false
			, false
			, false
			, null
			, masks
			, (BigInteger) number
		);
	}

	public static IRfDesignElement getEntityFromMapContainer(IRfNamedElement element) {
		// An instance yields its pre-elaboration design and a configuration rule its mapping for a
		// null path; any other element yields null.
		IRfNamedElement candidate = ((element instanceof IRfInstanceElement)
				? ((IRfInstanceElement)element).getVHDLPreElaborationDesign()
				: (
					(element instanceof IRfConfigurationRule)
						? ((IRfConfigurationRule)element).getResolvedDesignMapping(null)
						: null
				)
			);

		// An architecture is replaced by its entity, so the result is the entity side of the
		// binding.
		return (candidate instanceof IRfDesignElement)
			? (IRfDesignElement) unwrapArchitecture(candidate)
			: null
			;
	}
	
	@NotNull
	public static Map<String, IRfNamedElement> internalComputeConstantsMap(final IRfDesignElement binding, final IRfInstanceElement description) {
		if(binding == null) {
			return Collections.emptyMap();
		}
		
		Map<String, IRfNamedElement> result = new LinkedHashMap<>(4);
		boolean isVHDLBinding = isVHDL(binding);
		// Keys are case-sensitive only when neither the binding nor the description is VHDL.
		boolean isCaseSensitive = (!isVHDLBinding && !isVHDL(description));

		// A dummy instance's block parameter goes in first. LinkedHashMap keeps that first
		// position if a local constant with the same key later overwrites its value.
		if(description instanceof DummyInstance) {
			IRfFieldElement overrideParam = ((DummyInstance) description).getBlockParameter();
			if(overrideParam != null) {
				result.put(overrideParam.getElabName(isCaseSensitive), overrideParam);
			}
		}

		Collection<? extends IRfNamedElement> localParameters = binding.getLocalElabConstants();

		if(localParameters == null) {
			return result;
		}

		for(IRfNamedElement param : localParameters) {
			result.put(param.getElabName(isCaseSensitive), param);
		}

		return result;
	}

	@NotNull
	public static Map<String, IRfNamedElement> internalComputeConstantsAndInterfacePortsMap(final IRfDesignElement binding, final IRfInstanceElement description) {
		if(binding == null) {
			return Collections.emptyMap();
		}
		
		Map<String, IRfNamedElement> result = new LinkedHashMap<>(4);
		boolean isVHDLBinding = isVHDL(binding);
		boolean isCaseSensitive = (!isVHDLBinding && !isVHDL(description));

		// As in internalComputeConstantsMap, the block parameter comes first and keeps its place
		// under a later duplicate key.
		if(description instanceof DummyInstance) {
			IRfFieldElement overrideParam = ((DummyInstance) description).getBlockParameter();
			if(overrideParam != null) {
				result.put(overrideParam.getElabName(isCaseSensitive), overrideParam);
			}
		}

		Collection<? extends IRfNamedElement> localConstantsAndPorts = binding.getLocalElabConstantsAndInterfacePorts();

		if(localConstantsAndPorts == null) {
			return result;
		}

		for(IRfNamedElement constantOrPort : localConstantsAndPorts) {
			result.put(constantOrPort.getElabName(isCaseSensitive), constantOrPort);
		}

		return result;
	}

	@NotNull
	public static Map<String, IRfNamedElement> internalComputeParamMap(final IRfDesignElement binding, final IRfNamedElement descriptionOrConfigRule) {
		// Dummy instances get an empty map, as does a null binding; otherwise the map holds only
		// the binding's port-list parameters.
		if((binding == null) || (descriptionOrConfigRule instanceof DummyInstance)) {
			return Collections.emptyMap();
		}
		
		Map<String, IRfNamedElement> result = new LinkedHashMap<>();
		
		boolean isCaseSensitive = (!isVHDL(binding) && !isVHDL(descriptionOrConfigRule));

		Collection<? extends IRfNamedElement> localParameters = binding.getPortListParameters();

		if(localParameters == null) {
			return result;
		}

		for(IRfNamedElement param : localParameters) {
			result.put(param.getElabName(isCaseSensitive), param);
		}

		return result;
	}

	public static Set<IRfNamedElement> computeVisited(Set<IRfNamedElement> visited, boolean makeCopy) {
		// Without copying the caller's set, even null, is returned and later additions change it;
		// with copying, a new set is always returned, so branches of a walk do not share entries.
		if(!makeCopy) {
			return visited;
		}

		Set<IRfNamedElement> result = new OptimizedIdentityHashSet<>();
		if(visited == null || visited.isEmpty()) {
			return result;
		}
	
		result.addAll(visited);

		return result;
	}
	
	/**
	 * Collects visited hierarchical modules and counts the depth of the provided visited path. 
	 * Used for preventing recurrence and computing the exclusive depth for the hierarchical path.
	 * 
	 * @param originalPath
	 * 	Path to parse. Pre-condition: must be at least at depth 1 (an object that has a parent)
	 * 
	 * @param visited
	 * 	Visited modules;
	 * 	Pre-condition: must not be null;
	 * 
	 * @param depth
	 * 	Computed depth;
	 * 	Pre-condition: must be an array with one element.
	 * 
	 * @param memory
	 * 	Elaborated in-memory model;
	 * 	Pre-condition: must not be null;
	 * 
	 */
	public static void computeVisitedAndDepthFromElementPath(final ElementPath originalPath, final Set<IRfNamedElement> visited, final int[] depth, final IELMemory memory) {
		// The walk starts at the parent, so the element itself is neither added nor counted.
		// Example: for top.g.u.x where g is a generate block, u and top add 1 each and g adds
		// none, so depth[0] grows by 2 on top of its incoming value.
		ElementPath starting = ElementPath.upperPathOf(originalPath);
		if((starting == null) || starting.isEmpty()) {
			return;
		}

		do {
			ELInstance instance = memory.instanceFor(starting);
			
			if(instance == null) {
				return;
			}
				
			IRfNamedElement binding = instance.getBinding(false);
	
			visited.add(binding);
			
			if(!DesignUtils.isBlock(binding)) {
				depth[0]++; // generate block do not increment hierarchical level
			}
			
			starting = upperPathOf(starting);
		} while((starting != null) && !starting.isEmpty());
	}

	/**
	 * Compute the depth from the provided visitedPath. 
	 * Upper modules which are found in visitedPath are not included
	 * 
	 * @param visitedPath
	 * 	Path to parse
	 * 	
	 * @param memory
	 * 	Elaborated in-memory model;
	 * 	Pre-condition: must not be null.
	 * 
	 * @return
	 */
	public static int computeDepth(ElementPath visitedPath, final IELMemory memory) {
		// Same count as computeVisitedAndDepthFromElementPath, starting from 0 and without
		// collecting bindings; for a.b.c with no blocks, a.b and a give 2.
		ElementPath starting = ElementPath.upperPathOf(visitedPath);
		if((starting == null) || starting.isEmpty()) {
			return 0;
		}
	
		int depth = 0;

		do {
			ELInstance instance = memory.instanceFor(starting);
			
			if(instance == null) {
				return depth;
			}

			if(!DesignUtils.isBlock(instance.getBinding(false))) {
				depth++; // generate block do not increment hierarchical level
			}

			starting = upperPathOf(starting);
		} while((starting != null) && !starting.isEmpty());

		return depth;
	}
	
	/**
	 * Adjusts default liblist using the list from the project's build configuration.
	 * Will not do adjustments if the scope elements have default liblist set
	 * 
	 * @param topConfig
	 * @param mixedLangProject
	 */
	public static void adjustNonCustomLiblist(
		IRfConfiguration topConfig
		, RfMixedLangProject mixedLangProject
	) {
		// Do not override
		if(!(topConfig instanceof DVTImplicitConfiguration)
		   && !(topConfig.getDefaultLiblist() == null || topConfig.getDefaultLiblist().isEmpty()))
			return;
		
		ElabLiblist elabLiblistWrapper = BuildConfigManager.getElabLiblist(mixedLangProject.getProject());
		
		if(elabLiblistWrapper == null || elabLiblistWrapper.isEmpty())
			return;

		Collection<IRfLibraryElement> allLibraries = mixedLangProject.getAllLibraries();
		List<IRfLibraryElement> result = new ArrayList<>(2);
		
		// Libraries follow the order of names in the build configuration; a name matching no
		// library is skipped.
		for(String elabLiblist : elabLiblistWrapper.getElabListlists()) {
			for(IRfLibraryElement lib : allLibraries) {
				if(elabLiblist.equals(lib.getName())) {
					result.add(lib);
				}
			}
		}
		
		// The configuration keeps its liblist when no configured name matched.
		if(!result.isEmpty()) {
			topConfig.setDefaultLiblist(result);			
		}
	}
	
	
	public static List<ELInstance> getChildInstances(final IELMemory memory, final ElementPath parent, int limit) {
		if(memory == null) {
			return Collections.emptyList();
		}
		final Map<ElementPath, ELInstance> subtree = memory.subtreeOf(parent, false);
		if (subtree == null) {
			return Collections.emptyList();
		}
		final List<ELInstance> result = new ArrayList<>();
		// Only direct children of parent are kept; deeper entries of the subtree are skipped. The
		// limit is checked after each candidate, so a negative limit never matches and every
		// direct child is returned.
		for (final ElementPath candidate : subtree.keySet()) {
			if (parent.isDirectParentOf(candidate)) {
				result.add(memory.instanceFor(candidate));
			}
			if (result.size() == limit) {
				return result;
			}
		}
		return result;
	}
	
	public static IRfScopeElement computeElaboratedScope(IRfScopeElement scope) {
		if(scope == null) {
			return null;
		}

		if(scope instanceof IRfPackageElement) {
			// Only ELAB_FULL_CHECKS counts as elaborated. Other scopes defer to their
			// enclosing scope, and null means none was found.
			return ((IRfPackageElement)scope).getSemanticEnableRaw() == IRfDesignElement.ELAB_FULL_CHECKS ? scope : null;
		}
		else if(scope instanceof IRfDesignElement) {
			return ((IRfDesignElement)scope).getSemanticEnableRaw() == IRfDesignElement.ELAB_FULL_CHECKS ? scope : null;
		}
		
		// The recursion ends at a package or design element, or when the enclosing scope is null.
		return computeElaboratedScope(scope.getEnclosingScope());
	}
	
	/* Collect all block's parameter values hierarchically */
	public static ELParamValues collectParamValuesFromBlockAncestors(ElementPath hierarchyPath, ELManager manager) {
	  // Merges parameter values down a chain of block instances. Example: for m.g1.g2 where g1 and
	  // g2 are blocks, the stack holds m, g1, g2 from the top, and their values are merged in that
	  // order.
	  ELInstance instance = manager.memInstanceFor(hierarchyPath);
	  if (instance == null) {
	  	return null;
	  }

		Deque<ELInstance> ancestors = new ArrayDeque<>();
		ELInstance ancestor = instance;
		
		// push adds to the front of the deque, so the later iteration runs from the outermost
		// ancestor down to the instance.
		while(ancestor != null && ancestor.isBlock()) {
			ancestors.push(ancestor);
			hierarchyPath = ElementPath.upperPathOf(hierarchyPath);
			ancestor = manager.memInstanceFor(hierarchyPath);
		}
		
		// The non-block ancestor is added only if at least one block was passed and it exists. That
		// ancestor may be null when the chain reaches the root.
		if(ancestor != null && ancestor != instance) {
			ancestors.push(ancestor);
		}

		ELParamValues parentParamValues = null;

		if(!ancestors.isEmpty()) {
			// Case sensitivity follows the instance's own binding, not the ancestors'.
			boolean isCaseSensitive = !isVHDL(instance.getBinding(false));
			
		  parentParamValues = ELParamValues.create(4, isCaseSensitive);
			for(ELInstance acestorInstance: ancestors) {
				parentParamValues.putAll(acestorInstance.getParamValues());
			}
			
			return parentParamValues;
		}

		parentParamValues = instance.getParamValues();
		return parentParamValues;
	}
}
