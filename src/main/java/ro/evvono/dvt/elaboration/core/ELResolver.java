/*
 * Resolves an instance hierarchy from the given top instances. For each instance it finds a
 * binding, evaluates parameters, constants and interface port connections, shares equal
 * specializations, registers hierarchical bind targets, and expands arrays of instances and active
 * generate blocks into new tops. resolve first walks the hierarchy depth-first into an ELGraph
 * holding parent-to-child edges and possible defparam edges. A topological sort then runs the
 * second-pass handler (values, specialization, checks) and the third-pass handler (binds, arrays,
 * blocks) on each vertex. resolveOnePass does this per instance in a single DFS, with no graph and
 * no defparam collection. New tops go to manager.recursion after their parent.
 */
package ro.evvono.dvt.elaboration.core;

import static ro.evvono.dvt.elaboration.model.IELParamValue.UNDEFINED_VALUE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELConstants.EvalExceptionZone;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELBindElementPath;
import ro.evvono.dvt.elaboration.model.ELDimension;
import ro.evvono.dvt.elaboration.model.ELInstanceInContext;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValues.BuildConfigParamKeyValueLocationTuple;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamKeyValueLocationTuple;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueType;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.ArrayOfInstancesBlockElement;
import ro.evvono.dvt.model.reflection.BaseConfigInfo;
import ro.evvono.dvt.model.reflection.DVTImplicitConfiguration;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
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
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.GenericValueUtils;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.OptimizedIdentityHashSet;
import ro.evvono.dvt.utils.VhdlFunction;

/**
 * INTERNAL CLASS FOR ENGINE <br>
 * Contains the logic used to fully resolve the instances:<br>
 * - resolve parameters<br>
 * - resolve binds<br>
 * - resolve arrays of instances<br>
 * - resolve blocks<br>
 * - resolve other instances <br> <br>
 * Assumes config binding is already computed.
 * 
 * 
 */
public enum ELResolver {
  /**
   * Single enum constant through which resolve and resolveOnePass are called. Every other method
   * is static and keeps its state only in the ELManager and in the ELInstanceInContext objects
   * passed in.
   */
  INSTANCE;

  /**
   * Entry point to fully resolve the instances: first and second passes + recursion
   * 
   * @param manager
   */
  void resolve(Collection<ELInstanceInContext> tops,  ELManager manager) {
    // The three steps must run in this order. The graph has to hold every instance and defparam
    // edge before the sort evaluates parameters. Generate tops exist only after the third-pass
    // handler has seen each instance's computed values.
    try {
      manager.checkBuildCanceled();

      // A fresh graph for each call, keyed by hierarchy path. secondAndThirdPasses cleans it in a
      // finally block, so it never outlives this call.
      ELGraph<ElementPath, ELInstanceInContext, ELParamValues> graph = new ELGraph<>();
      // The third-pass handler fills this list with one entry per array element and per active
      // generate block instance. Those entries are elaborated only after the whole graph has been
      // sorted and handled.
      List<ELInstanceInContext> generateTops = new ArrayList<>(4);
      
      // we get all direct subinstances
      
      // shallow step
      firstPass(tops, graph, manager);
      
      // parameter resolution step (recursive)
      // get all generate subinstances
      secondAndThirdPasses(tops, graph, generateTops, manager);
      
      // recursive step
      recursion(generateTops, manager);
      
    } catch (BuildCancelException e) {
      // Cancellation exceptions are caught ahead of the generic Exception clause. They are turned
      // into the matching kind through the manager state instead of being logged as failures.
      manager.state.throwBuildCancelException();
    } catch (ElaborationCancelException e) {
      manager.state.throwElaborationCancelException();
    } catch (Exception ex) {
      // Any other exception cancels the elaboration and is logged. Nothing here undoes the
      // instances already stored in memory by this call.
      manager.state.throwElaborationCancelException();
      DVTLogger.INSTANCE.logError(ex);
    } catch (Error ex) {
      // An Error, for example a StackOverflowError raised during deep evaluation, also cancels
      // elaboration. A readable report is built instead of logging the raw Error object.
      manager.state.throwElaborationCancelException();
      StringBuilder sb = new StringBuilder();
      // When the manager state holds a method, the report starts with "After evaluating method"
      // and that method's full name, qualified by its enclosing scope when the scope is named.
      // Otherwise the report starts directly with the exception class.
      IRfNamedElement stackOverflowMethod = manager.state.getStackOverflowMethod();
      if (stackOverflowMethod instanceof IRfMethodElement) {
        IRfScopeElement enclosingScope = stackOverflowMethod.getEnclosingScope();
        sb.append("After evaluating method ");
        if (enclosingScope instanceof IRfNamedElement) {
          sb.append(((IRfNamedElement) enclosingScope).getNameAndEnclosing()).append(".").append(((IRfMethodElement) stackOverflowMethod).getFullName(false));
        } else {
          sb.append(((IRfMethodElement) stackOverflowMethod).getFullName(false));
        }
      }
      sb.append(" Unexpected exception ").append(ex.getClass().getCanonicalName());
      StackTraceElement[] stackTrace = ex.getStackTrace();
      // Appends each stack frame on its own tab-indented line, so the single logged string carries
      // the whole trace.
      for (int i = 0; i < stackTrace.length; i++) {
        String stackText = stackTrace[i].toString();
        sb.append("\n"+"\t"+"at ").append(stackText);
      }
      DVTLogger.INSTANCE.logError(sb.toString());
    }
  }
  
  /**
   * Entry point to fully resolve the instances: first + sec + third passes + recursion in one pass
   * 
   * @param manager
   */
  void resolveOnePass(Collection<ELInstanceInContext> tops, ELManager manager) {
    // Same error handling as resolve, around the single-DFS driver. No graph exists here, so
    // nothing needs cleaning on failure.
    try {
      manager.checkBuildCanceled();
      
      // Unlike resolve, this path never calls computeDefparamAssigns, so it registers no potential
      // defparam values and no ordering edges.
      firstSecondAndThirdPasses(tops, manager);
    } catch (BuildCancelException e) {
      manager.state.throwBuildCancelException();
    } catch (ElaborationCancelException e) {
      manager.state.throwElaborationCancelException();
    } catch (Exception ex) {
      manager.state.throwElaborationCancelException();
      DVTLogger.INSTANCE.logError(ex);
    } catch (Error ex) {
      // The Error report is assembled exactly as in resolve.
      manager.state.throwElaborationCancelException();
      StringBuilder sb = new StringBuilder();
      IRfNamedElement stackOverflowMethod = manager.state.getStackOverflowMethod();
      if (stackOverflowMethod instanceof IRfMethodElement) {
        IRfScopeElement enclosingScope = stackOverflowMethod.getEnclosingScope();
        sb.append("After evaluating method ");
        if (enclosingScope instanceof IRfNamedElement) {
          sb.append(((IRfNamedElement) enclosingScope).getNameAndEnclosing()).append(".").append(((IRfMethodElement) stackOverflowMethod).getFullName(false));
        } else {
          sb.append(((IRfMethodElement) stackOverflowMethod).getFullName(false));
        }
      }
      sb.append(" Unexpected exception ").append(ex.getClass().getCanonicalName());
      StackTraceElement[] stackTrace = ex.getStackTrace();
      for (int i = 0; i < stackTrace.length; i++) {
        String stackText = stackTrace[i].toString();
        sb.append("\n"+"\t"+"at ").append(stackText);
      }
      DVTLogger.INSTANCE.logError(sb.toString());
    }
  }

  /**
   * FIRST PASS : building process de ELGraph
   * 
   * @param manager
   */
  private static void firstPass(Collection<ELInstanceInContext> tops, ELGraph<ElementPath, ELInstanceInContext, ELParamValues> graph, ELManager manager) {

    // Each top starts its own DFS, but all of them share one graph, so every instance under any
    // top ends up in the same topological sort.
    for (ELInstanceInContext top : tops) {
      firstPassDFS(top, graph, manager);
    }
  }

  /**
   * Visits one instance in the first pass and recurses into its non-array children through
   * findDirectSubInstancesIgnoreArrays. Every visited instance becomes a vertex, even when its
   * binding cannot be resolved, so the second-pass handler later records it in memory.
   */
  private static void firstPassDFS(ELInstanceInContext instanceInContext, ELGraph<ElementPath, ELInstanceInContext, ELParamValues> graph, ELManager manager) {
    manager.checkBuildCanceled();

    manager.logger.debug(ElaborationDebugZone.FIRST_PASS, "\n**** Instance: ", instanceInContext);

    // The vertex is added before any early return below, which is what guarantees that every
    // visited instance appears in the graph.
    graph.addVertex(instanceInContext, manager);

    ELInstance instance = instanceInContext.instance;

    // needed for VHDL Packages
    resolveVHDLPackageComponent(instance, manager);

    // resolves instance binding
    computeOrGetBinding(instanceInContext, manager);

    // Runs after the binding is known, because the skip decision reads getBinding(true) and the
    // hierarchy path. It may replace the specialization with the skipped marker.
    checkSkippedInstance(instanceInContext, manager);

    // if the binding is null, we stop
    if (!ELUtils.hasValidBinding(instance)) {
      // Instances without a valid binding stay as leaf vertices. They are not counted as resolved
      // and contribute no defparams and no children.
      return;
    }
    manager.state.increaseNofResolvedInstances();

    // May raise the depth to Integer.MAX_VALUE. For any int maximum, that makes the depth test
    // right below end the descent.
    checkBBoxInstance(instanceInContext, manager);

    // here we stop if the depth is too high
    if (instanceInContext.depth >= manager.getMaxDepth()) {
      return;
    }

    // permanent elaboration: update semantic enablement on instances
    updateInstanceSemanticEnable(instance, manager);

    // permanent elaboration: find imported packages and elaborate them
    searchAndElaborateImportedPackages(instance, manager);

    // permanent elaboration: resolve and check elaboration operators/HIDs
    resolveVHDLHidsAndOperators(instance, manager);

    // add default and defparam values
    // even if some of them have no associated binds on this instance (no bbox)
    computeDefparamAssigns(instanceInContext, graph, manager);

    // we iterate over all direct sub-instances
    // without arrays and blocks to simplify the second phase
    findDirectSubInstancesIgnoreArrays(instanceInContext, graph, manager);
  }

  /**
   * SECOND AND THIRD PASSES : traversal of ELGraph to compute parameters and paramValues + generate
   * instances
   */
  private static void secondAndThirdPasses(Collection<ELInstanceInContext> tops, ELGraph<ElementPath, ELInstanceInContext, ELParamValues> graph, List<ELInstanceInContext> generateTops, ELManager manager) {

    try {
      // The sort runs secondPassHandler and then thirdPassHandler on each vertex. Because edges go
      // from parent to child, a parent is ordered before the children that read its values. A
      // positive count means some vertices stayed unsorted, which this method treats as a cycle.
      int unresolvedCount = graph.topologicalSort(secondPassHandler(manager), thirdPassHandler(generateTops, manager), manager);
      if (unresolvedCount > 0) {
        Map<ElementPath, ELInstanceInContext> unsortedCandidates = graph.getVertices();

        // Vertices that still have a positive degree are the ones stuck in or behind the cycle.
        // Storing them keeps every such instance present in manager memory, even though its values
        // were never computed.
        if (unsortedCandidates != null) {
          for (Map.Entry<ElementPath, ELInstanceInContext> unsortedEntry : unsortedCandidates.entrySet()) {
            ELInstanceInContext unsortedCandidate = unsortedEntry.getValue();
            if (unsortedCandidate.getDegree() > 0) {
              manager.storeInstanceAndParamValues(unsortedCandidate.instance);
            }
          }
        }

        // just choose a top to add marker on
        ELInstanceInContext firstTop = tops.iterator().next();
        manager.reportProblemForElement(ElaborationDebugZone.SECOND_PASS, true, "CYCLICAL_ORDER: Cycle discovered when elaborating parameters", firstTop.instance.getBinding(false), null);

        // Cancellation is signalled through the state and then thrown here as well, so control
        // never reaches recursion after a cycle.
        manager.state.throwElaborationCancelException();
        throw new ElaborationCancelException();
      }
    } finally {
      // Cleaning in finally releases the graph on success, on a cycle and on cancellation alike.
      graph.clean();
    }
  }

  /**
   * SECOND PASS : computes param value and param values
   * 
   */
  static Function<ELInstanceInContext, ELParamValues> secondPassHandler(final ELManager manager) {
    // Second-pass handler: computes the instance's parameter and interface port values, chooses or
    // shares its specialization, and runs the permanent-elaboration checks. The values it returns
    // are what the third-pass handler receives; null means the third pass has nothing to do for
    // this vertex.
    return (instanceInContext) -> {
      ELInstance instance = instanceInContext.instance;
      IRfInstanceElement description = instance.getDescription();
      
      // Unresolved instances are still stored, so memory has an entry for their path. The
      // description's pre-elaboration transient type is also cleared.
      if (!ELUtils.hasValidBinding(instance)) {
        manager.storeInstanceAndParamValues(instance);
        description.cleanPreElabTransientType();
        return null;
      }
      manager.logger.debug(ElaborationDebugZone.SECOND_PASS, "\n**** Instance: ", instance);

      IELDesign binding = (IELDesign) instance.getBinding(false);
      boolean isVHDLDescription = ELUtils.isVHDL(description);
      
      // Runs before the declaration maps are built, because those maps are derived from the
      // description and its binding.
      adjustDelayedUDPInstance(instanceInContext, manager);
      
      // description declarations
      Map<String, IRfNamedElement> instanceConstantsAndInterfacePorts = internalGetInstanceConstantsAndInterfacePorts(instance, manager);
      Map<String, IRfNamedElement> instanceParameters = internalGetInstanceParams(instance, manager);
      Map<String, HidOperatorWrapper> instanceOverrides = internalGetInstanceOverrides(instance, instanceParameters, manager);
      ELParamValues instanceGenerateVariables = internalGetInstanceGenVars(instance);
      // A context without values, as for a top, gets an empty set sized for this instance's
      // constants and ports. Names are case sensitive only when neither the binding nor the
      // description is VHDL; a VHDL design instantiated from Verilog therefore gets a
      // case-insensitive set.
      ELParamValues contextParamValues = instanceInContext.context.getParamValues();
      
      if (contextParamValues == null) {
        boolean isCaseSensitive = !ELUtils.isVHDL(binding) && !isVHDLDescription;
        contextParamValues = ELParamValues.create(instanceConstantsAndInterfacePorts.size(), isCaseSensitive);
      }
      
      // now the instance is processed
      ElementPath hierarchyPath = instance.getHierarchyPath();
      // determinism for SPEC
      manager.storeInstanceAndParamValues(instance);
      
      // here we compute actual parameter values
      // and also actual port values
      ELParamValues values = computeParamValuesAndInterfacePortConnections(instanceInContext, instanceOverrides, instanceConstantsAndInterfacePorts, instanceGenerateVariables, contextParamValues, true, manager);
      
      values = ELUtils.getValidParamValues(values);
      
      // The new specialization packs the binding with the computed values. It carries over the
      // interface port instances and the inner scopes with constants from the instance's current
      // specialization.
      ELSpecialization newSpec = ELSpecialization.packedOf(binding, values, instance.getSpecialization().getInterfacePortInstances(), instance.getSpecialization().getInnerScopesWithConstants());
      ELSpecializationWrapper newSpecWrapper = ELSpecializationWrapper.of(newSpec, description, isVHDLDescription, hierarchyPath);
      // Wraps the parent's specialization. The description records one entry per distinct context,
      // and the new-context tests below rely on that record.
      ELSpecializationWrapper contextSpecWrapper = ELSpecializationWrapper.contextOf(instanceInContext.context.getSpecialization());

      // At maximum depth the caches are only read, never written. An equal existing specialization
      // is reused, but a new one is not registered on the binding, and the context is not added to
      // the description.
      if (instanceInContext.depth >= manager.getMaxDepth()) { // no need to continue
        ELSpecializationWrapper existingSpecWrapper = binding.getSpecialization(newSpecWrapper, manager.getCachedSpecsPerElement());
        if (existingSpecWrapper != null) { // get an older spec to optimize
          newSpec = existingSpecWrapper.spec;
          manager.state.increaseNofOptimizedInstances();
        }

        boolean isNewSpec = existingSpecWrapper == null; // new element specialization added to instance
        // hasSpecialization is negated, so a context counts as new while the description has not
        // recorded it. Because this branch never records it, a later visit at this depth sees it
        // as new again.
        boolean hasNewContext = !description.hasSpecialization(contextSpecWrapper, manager.getCachedSpecsPerInstance()); // new context added
        // Checks run only for a new specialization or a new context, so repeated identical
        // instances do not produce the same reports again.
        if (isNewSpec || hasNewContext) {
          checkParameterOverrides(instanceInContext, instanceOverrides, instanceParameters, instanceConstantsAndInterfacePorts, values, contextParamValues, manager);
          checkPortConnections(instanceInContext, values, contextParamValues, manager);
        }

        // Integer.MAX_VALUE is the black-box marker set by checkBBoxInstance. The computed
        // specialization is replaced by the black-box type only after the checks above have run on
        // the real values.
        if (instanceInContext.depth == Integer.MAX_VALUE) {
          manager.logger.debug(ElaborationDebugZone.SECOND_PASS, "\n**** Black boxed instance: ", hierarchyPath);
          newSpec = ELSpecialization.of(ELConstants.BLACK_BOX_INSTANCE_TYPE);
        }

        instance.setSpecialization(newSpec);
        
        // Inner scope constants are elaborated only for a new specialization or context. This
        // happens after setSpecialization, so the elaboration sees the specialization finally
        // chosen.
        if (isNewSpec || hasNewContext) {
          computeInnerScopesParamValues(instanceInContext, values, manager);
        }

        // Returning null ends the work here. thirdPassHandler returns on null values, so binds,
        // arrays and generate blocks of deep instances are never computed.
        return null;
      }

      // The specialization is set before inner scopes are elaborated, because
      // computeInnerScopesParamValues receives the instance. It is set again below once a shared
      // specialization may have replaced it.
      instance.setSpecialization(newSpec);
      computeInnerScopesParamValues(instanceInContext, values, manager);

      // update element specializations
      ELSpecializationWrapper existingSpecWrapper = binding.putIfAbsentSpecialization(newSpecWrapper, manager.getCachedSpecsPerElement());

      if (existingSpecWrapper != null) { // instance specialization already existed
        newSpec = existingSpecWrapper.spec;
        manager.state.increaseNofOptimizedInstances();
      }

      instance.setSpecialization(newSpec);
      
      // DESCRIPTION CHECKS

      boolean isNewSpec = existingSpecWrapper == null; // new element specialization added to instance
      // Unlike the deep branch, addSpecialization records the context. It returns true only the
      // first time that context is added.
      boolean hasNewContext = description.addSpecialization(contextSpecWrapper, manager.getCachedSpecsPerInstance());
      if (isNewSpec || hasNewContext) {
        checkParameterOverrides(instanceInContext, instanceOverrides, instanceParameters, instanceConstantsAndInterfacePorts, values, contextParamValues, manager);
        checkPortConnections(instanceInContext, values, contextParamValues, manager);
      }
      
      // These values go to the third-pass handler, which uses them for binds, array ranges and
      // generate conditions.
      return values;
    };
  }

  /**
   * THIRD PASS : checks elaboration, computes binds and arrays of instances and generate instances/blocks
   * 
   */
  static BiConsumer<ELInstanceInContext, ELParamValues> thirdPassHandler(List<ELInstanceInContext> generateTops, ELManager manager) {
    // Third-pass handler: for instances that received values, it registers elaborated bind targets
    // and collects array elements and active generate blocks into generateTops for the later
    // recursion.
    return (instanceInContext, values) -> {
      try {
        ELInstance instance = instanceInContext.instance;
        // Unresolved instances and deep instances (null values) return early; the finally block
        // still counts them as complete.
        if (!ELUtils.hasValidBinding(instance)) {
          return;
        }

        if (values == null) {
          return;
        }

        // compute binds
        computeElaboratedBinds(instance, values, manager);

        // we iterate over all direct array sub-instances and active generate blocks
        findDirectArraySubInstances(instanceInContext, values, generateTops, manager);
        // Both searches evaluate against these values, because array ranges and generate
        // conditions can depend on the instance's parameters.
        findActiveBlocks(instanceInContext, values, generateTops, manager);

      } finally {
        // Counted in finally, so the completed count includes instances that returned early or
        // threw.
        manager.state.increaseNofCompleteInstances();
      }
    };
  }
  
  /**
   * better dfs handling for max depth
   * 
   */
  static boolean secondAndThirdPassesDirect(ELInstanceInContext instanceInContext, List<ELInstanceInContext> generateTops, ELManager manager) {
    
    // Does the second- and third-pass work for one instance inside the one-pass DFS. It returns
    // true when the caller should continue into the direct children and the recursion. It returns
    // false for deep or black-boxed instances, for a repeated specialization under
    // controlEachSpecOnce, and for a sub-instance copy. Every false return first removes the
    // binding from the visited set.
    ELInstance instance = instanceInContext.instance;
    
    IRfInstanceElement description = instance.getDescription();
    manager.logger.debug(ElaborationDebugZone.SECOND_PASS, "\n**** Instance: ", instance);

    IELDesign binding = (IELDesign) instance.getBinding(false);
    boolean isVHDLDescription = ELUtils.isVHDL(description);
    
    adjustDelayedUDPInstance(instanceInContext, manager);
    
    Map<String, IRfNamedElement> instanceConstantsAndInterfacePorts = internalGetInstanceConstantsAndInterfacePorts(instance, manager);
    Map<String, IRfNamedElement> instanceParameters = internalGetInstanceParams(instance, manager);
    Map<String, HidOperatorWrapper> instanceOverrides = internalGetInstanceOverrides(instance, instanceParameters, manager);
    ELParamValues instanceGenerateVariables = internalGetInstanceGenVars(instance);
    ELParamValues contextParamValues = instanceInContext.context.getParamValues();
    // Same case-sensitivity rule as in the second-pass handler: case sensitive only when neither
    // the binding nor the description is VHDL.
    if (contextParamValues == null) {
      boolean isCaseSensitive = !ELUtils.isVHDL(binding) && !isVHDLDescription;
      contextParamValues = ELParamValues.create(instanceConstantsAndInterfacePorts.size(), isCaseSensitive);
    }
    
    ElementPath hierarchyPath = instance.getHierarchyPath();
    
    // Stored before evaluation, as in the second-pass handler, so the path exists in memory even
    // if evaluation fails.
    manager.storeInstanceAndParamValues(instance);
    // here we compute actual parameter values
    // and also actual port values
    ELParamValues values = computeParamValuesAndInterfacePortConnections(instanceInContext, instanceOverrides, instanceConstantsAndInterfacePorts, instanceGenerateVariables, contextParamValues, true, manager);
    values = ELUtils.getValidParamValues(values);
    
    ELSpecialization newSpec = ELSpecialization.packedOf(binding, values, instance.getSpecialization().getInterfacePortInstances(), instance.getSpecialization().getInnerScopesWithConstants());
    ELSpecializationWrapper newSpecWrapper = ELSpecializationWrapper.of(newSpec, description, isVHDLDescription, hierarchyPath);
    ELSpecializationWrapper contextSpecWrapper = ELSpecializationWrapper.contextOf(instanceInContext.context.getSpecialization());

    // Same read-only cache handling as the second-pass handler at maximum depth: reuse an existing
    // specialization, but record neither a new one nor the context.
    if (instanceInContext.depth >= manager.getMaxDepth()) { // no need to continue
      ELSpecializationWrapper existingSpecWrapper = binding.getSpecialization(newSpecWrapper, manager.getCachedSpecsPerElement());
      if (existingSpecWrapper != null) { // get an older spec to optimize
        newSpec = existingSpecWrapper.spec;
        manager.state.increaseNofOptimizedInstances();
      }

      boolean isNewSpec = existingSpecWrapper == null; // new element specialization added to instance
      boolean hasNewContext = !description.hasSpecialization(contextSpecWrapper, manager.getCachedSpecsPerInstance()); // new context added
      if (isNewSpec || hasNewContext) {
        checkParameterOverrides(instanceInContext, instanceOverrides, instanceParameters, instanceConstantsAndInterfacePorts, values, contextParamValues, manager);
        checkPortConnections(instanceInContext, values, contextParamValues, manager);
      }

      if (instanceInContext.depth == Integer.MAX_VALUE) {
        manager.logger.debug(ElaborationDebugZone.SECOND_PASS, "\n**** Black boxed instance: ", hierarchyPath);
        newSpec = ELSpecialization.of(ELConstants.BLACK_BOX_INSTANCE_TYPE);
      } 
      
      instance.setSpecialization(newSpec);
      if (isNewSpec || hasNewContext) {
        computeInnerScopesParamValues(instanceInContext, values, manager);
      }
      
      // The visited set holds the bindings on the current path. Removing this binding lets
      // siblings and later instances of the same design be elaborated again.
      instanceInContext.visited.remove(binding);
      return false;
    }

    instance.setSpecialization(newSpec);
    computeInnerScopesParamValues(instanceInContext, values, manager);

    // update element specializations
    ELSpecializationWrapper existingSpecWrapper = binding.putIfAbsentSpecialization(newSpecWrapper, manager.getCachedSpecsPerElement());

    if (existingSpecWrapper != null) { // instance specialization already existed
      newSpec = existingSpecWrapper.spec;
      manager.state.increaseNofOptimizedInstances();
    }

    instance.setSpecialization(newSpec);
    
    // DESCRIPTION CHECKS

    boolean isNewSpec = existingSpecWrapper == null; // new element specialization added to instance
    boolean hasNewContext = description.addSpecialization(contextSpecWrapper, manager.getCachedSpecsPerInstance());
    if (isNewSpec || hasNewContext) {
      checkParameterOverrides(instanceInContext, instanceOverrides, instanceParameters, instanceConstantsAndInterfacePorts, values, contextParamValues, manager);
      checkPortConnections(instanceInContext, values, contextParamValues, manager);
    }
    
    // Reuse handling applies only when an equal specialization already existed and the instance is
    // not a generate block. Blocks are always elaborated fully.
    if (existingSpecWrapper != null && !instance.isBlock()) {
      // remove instance from visited list to keep possible instances with same graphs but different binds/labels
      if (manager.isControlEachSpecOnce()) {
        // With controlEachSpecOnce a repeated specialization is elaborated only once. This
        // instance becomes a black box, and its subtree is not visited.
        newSpec = ELSpecialization.of(ELConstants.BLACK_BOX_INSTANCE_TYPE);
        
        instanceInContext.visited.remove(binding);
        instance.setSpecialization(newSpec);
        return false;
      } 
      // do not allow copies of sub elaboration trees
      if (manager.allowSubInstanceCopies() && 
      // exception for arrays, do not generate too many errors
          !description.isArray() &&
          // vhdl test
          (!isVHDLDescription || testVHDLSubInstanceCopy(instance))) { 
        ElementPath firstPath = (existingSpecWrapper.paths != null && !existingSpecWrapper.paths.isEmpty()) ? existingSpecWrapper.paths.peek() : null; // we display just an original instance path, useless spamming for all repeating instances
        // Applies when sub-instance copies are enabled, the description is not an array, and a
        // VHDL instance passes testVHDLSubInstanceCopy. The copy element points at the first
        // recorded path of the existing specialization, so every repetition refers to the same
        // original. The repeated path is also recorded in the manager.
        if (firstPath != null) {
          newSpec = ELSpecialization.of(new ErrorDesignElement.SubInstanceCopyDesignElement(firstPath));
          manager.addSubInstanceCopyPath(hierarchyPath);
          
          instanceInContext.visited.remove(binding);
          instance.setSpecialization(newSpec);
          return false;
        } 
        
        // With no recorded path, only a debug line is written, and the instance falls through to
        // full elaboration below.
        manager.logger.debug(ElaborationDebugZone.STATS, "No original path found for subInstance path:", hierarchyPath);
      } 
    }
    
    // Reached for new specializations, for blocks, and for repeated specializations that were not
    // replaced above.
    computeElaboratedBinds(instance, values, manager);

    // we iterate over all direct array sub-instances and active generate blocks
    findDirectArraySubInstances(instanceInContext, values, generateTops, manager);
    findActiveBlocks(instanceInContext, values, generateTops, manager);
    // True tells firstSecondAndThirdPassesDFS to descend into the direct children and then run
    // recursion on generateTops.
    return true;
  }

  /**
   * Runs the single-pass DFS from each top in turn. The tops are linked only through the shared
   * manager.
   */
  private static void firstSecondAndThirdPasses(Collection<ELInstanceInContext> tops, ELManager manager) {
    for (ELInstanceInContext top : tops) {
      firstSecondAndThirdPassesDFS(top, manager);
    }
  }

  /**
   * Single-pass visit. It resolves the binding and the skip and black-box state, computes values
   * and specialization through secondAndThirdPassesDirect, recurses into the direct non-array
   * children, and finally hands this instance's arrays and generate blocks to recursion.
   */
  private static void firstSecondAndThirdPassesDFS(ELInstanceInContext instanceInContext, ELManager manager) {
    try {
      manager.checkBuildCanceled();

      manager.logger.debug(ElaborationDebugZone.FIRST_PASS, "\n**** Instance: ", instanceInContext);

      ELInstance instance = instanceInContext.instance;
      IRfInstanceElement description = instance.getDescription();

      // first
      // needed for VHDL Packages
      resolveVHDLPackageComponent(instance, manager);

      // resolves instance binding
      computeOrGetBinding(instanceInContext, manager);

      checkSkippedInstance(instanceInContext, manager);

      // if the binding is null, we stop
      if (!ELUtils.hasValidBinding(instance)) {
        manager.storeInstanceAndParamValues(instance); // We put a null element paramValues wrapper on the template path
        // Also clears the pre-elaboration transient type, as the second-pass handler does for
        // unresolved instances.
        description.cleanPreElabTransientType();
        return;
      }
      manager.state.increaseNofResolvedInstances();

      checkBBoxInstance(instanceInContext, manager);

      // A list for this instance only. It collects this instance's array elements and active
      // blocks for the recursion call at the end.
      List<ELInstanceInContext> generateTops = new ArrayList<>(4);

      // second and third
      // here we stop if the depth is too high
      if (instanceInContext.depth >= manager.getMaxDepth()) {
        // At maximum depth the permanent-elaboration steps are skipped. The direct pass returns
        // false in that case, so no children follow.
        secondAndThirdPassesDirect(instanceInContext, generateTops, manager);
        return;
      }

      // permanent elaboration: update semantic enablement on instances
      updateInstanceSemanticEnable(instance, manager);

      // permanent elaboration: find imported packages and elaborate them
      searchAndElaborateImportedPackages(instance, manager);

      // permanent elaboration: resolve and check elaboration operators/HIDs
      resolveVHDLHidsAndOperators(instance, manager);

      if (!secondAndThirdPassesDirect(instanceInContext, generateTops, manager)) {
        return;
      }

      // A null graph makes findDirectSubInstancesIgnoreArrays recurse into this method instead of
      // into firstPassDFS.
      findDirectSubInstancesIgnoreArrays(instanceInContext, null, manager);
      
      // Generated instances are elaborated only after every direct child subtree has finished.
      recursion(generateTops, manager);
    } finally {
      // Counted for every instance entered, including the early returns above.
      manager.state.increaseNofCompleteInstances();
    }
  }
  
  /**
   * recursion after first and second passes
   * @param generateTops
   * @param manager
   */
  private static void recursion(List<ELInstanceInContext> generateTops, ELManager manager) {
    // Passes the collected array elements and generate-block instances to manager.recursion as new
    // tops.
    manager.recursion(generateTops);
  }
  
  /**
   *  Permanent elaboration: update semantic enablement on instances
   * @param instance
   * @param manager
   */
  private static void updateInstanceSemanticEnable(ELInstance instance, ELManager manager) {
    // Only permanent elaboration copies the manager's raw semantic-enable setting onto the
    // instance.
    if (manager.isPermanentElaboration()) {
      instance.setSemanticEnable(manager.getSemanticEnableRaw());
    }
  }
  
  /**
   * Permanent elaboration: search for imported packages and elaborate them
   * @param instance
   * @param manager
   */
  private static void searchAndElaborateImportedPackages(ELInstance instance, ELManager manager) {
    if (!manager.isPermanentElaboration()) {
      return;
    }
    
    manager.checkBuildCanceled();
    
    // Imported packages are elaborated from the instance's binding. Both callers reach this point
    // only after the valid-binding test.
    IELDesign binding = (IELDesign) instance.getBinding(false);
    binding.elaborateImportedPackages(manager);
  }
  
  /**
   * Permanent elaboration: resolve VHDL package component
   * @param instance
   * @param manager
   */
  private static void resolveVHDLPackageComponent(ELInstance instance, ELManager manager) {
    if (!manager.isPermanentElaboration()) {
      return;
    }
    
    // Called before the binding is computed. When the pre-elaboration design is a VHDL component
    // declared inside a package, that package's constants are elaborated first, so they are
    // available before this instance's values are computed.
    IRfDesignElement preElabDesign = instance.getVHDLPreElaborationDesign();
    if (DesignUtils.getDesignKind(preElabDesign) == IRfNamedElement.ElementKind.VHDL_COMPONENT && preElabDesign.getEnclosingScope() instanceof IRfPackageElement) { // needed for VHDL Packages
      ((IRfPackageElement) preElabDesign.getEnclosingScope()).elaborateConstants(manager);
      manager.logger.debug(ElaborationDebugZone.FIRST_PASS, "* Resolving VHDL Package component:", preElabDesign);
    }
  }
  
  /**
   * Permanent elaboration: resolve HIDs and checks elaboration operators
   * @param instance
   * @param manager
   */
  private static void resolveVHDLHidsAndOperators(ELInstance instance, ELManager manager) {
    if (!manager.isPermanentElaboration()) {
      return;
    }
    
    IELDesign binding = (IELDesign) instance.getBinding(false);
    // Only VHDL bindings are resolved here. They use an empty value set and a width context that
    // holds just this instance's hierarchy path, together with the manager's raw semantic setting.
    if (ELUtils.isVHDL(binding)) {
      binding.resolveHidsFromElaboration(ELWidthCheckContext.of(ELParamValues.EMPTY, Arrays.asList(instance.getHierarchyPath()), manager), true, true, manager.getSemanticEnableRaw());
      manager.logger.debug(ElaborationDebugZone.FIRST_PASS, "* Resolving VHDL Hids and Operators for:", binding);
    }
  }

  /**
   * Second pass: parameter overrides checks are run in this method.
   * the second pass may run multiple times per instance, thus the actual checks
   * only run the first time
   * testbench scope is used for the Width Check
   * 
   * @param instanceInContext
   * @param instanceOverrides
   * @param instanceParameters
   * @param instanceConstants
   * @param values
   * @param contextParamValues
   * @param manager
   */
  private static void checkParameterOverrides(ELInstanceInContext instanceInContext, Map<String, HidOperatorWrapper> instanceOverrides, Map<String, IRfNamedElement> instanceParameters, Map<String, IRfNamedElement> instanceConstants, ELParamValues values, ELParamValues contextParamValues, ELManager manager) {
    IRfInstanceElement description = instanceInContext.instance.getDescription();
    
    // Runs only in permanent elaboration, for real Verilog descriptions. Dummy instances, which
    // this class creates for generate blocks and array elements, are never checked.
    if (!manager.isPermanentElaboration() || description instanceof DummyInstance || !ELUtils.isVLOG(description)) { 
      return;
    }
    
    manager.checkBuildCanceled();
    
    IRfDesignElement binding = (IRfDesignElement) instanceInContext.instance.getBinding(true);
    ElementPath contextHierarchyPath = instanceInContext.context.getHierarchyPath();
    
    // Rebuilt on each call; it carries the mixed-language project parent into the checks.
    BaseConfigInfo configInfo = new BaseConfigInfo(false, manager.getMixedLangProjectParent(), false, null);
    IRfSingleLangProject vlogRfProject =  manager.getSingleLangProjectParent(LanguageKind.VLOG);
    
    // The width-check context pairs this instance's values and path with the context's values and
    // hierarchy path. The flags come from manager settings and from the Verilog project.
    description.checkParameterOverrides(instanceOverrides, instanceParameters, instanceConstants, binding, ELWidthCheckContext.of(values, instanceInContext.instance.getHierarchyPath(), binding, contextParamValues, contextHierarchyPath, manager), manager.shouldTriggerElabError(), vlogRfProject.isIrunRNMTech(),
        manager.isElabWidthCheckDisabled(), manager.isElabWidthCheckFiltered(), configInfo);
    
    manager.logger.debug(ElaborationDebugZone.SECOND_PASS, "* Checked parameter overrides of:", description);
  }

  /**
   * Same gating as checkParameterOverrides. The actual port expressions come from the cached port
   * connection list of the description within the parent's binding.
   */
  private static void checkPortConnections(ELInstanceInContext instanceInContext, ELParamValues values, ELParamValues contextParamValues, ELManager manager) {
    IRfInstanceElement description = instanceInContext.instance.getDescription();
    
    if (!manager.isPermanentElaboration() || description instanceof DummyInstance || !ELUtils.isVLOG(description)) {
      return;
    }
    
    manager.checkBuildCanceled();
    
    List<HidOperatorWrapper> portConnections = internalGetPortConnections(description, instanceInContext.context.getBinding(false), manager);
    IRfDesignElement binding = (IRfDesignElement) instanceInContext.instance.getBinding(false);
    ElementPath contextHierarchyPath = instanceInContext.context.getHierarchyPath();

    BaseConfigInfo configInfo = new BaseConfigInfo(false, manager.getMixedLangProjectParent(), false, null);
    IRfSingleLangProject vlogRfProject = manager.getSingleLangProjectParent(LanguageKind.VLOG);
    
    description.checkPortConnections(portConnections, binding, ELWidthCheckContext.of(values, instanceInContext.instance.getHierarchyPath(), binding, contextParamValues, contextHierarchyPath, manager), manager.shouldTriggerElabError(), vlogRfProject.isIrunRNMTech(), manager.isElabWidthCheckDisabled(),
        manager.isElabWidthCheckFiltered(), configInfo);
    
    manager.logger.debug(ElaborationDebugZone.SECOND_PASS, "* Checked port connections of:", description);
  }

  /**
   * Elaborates the constants of the binding's inner scopes for this instance. The assignment
   * inside the condition is a cast whose result always equals the candidate once the instanceof
   * test has passed, so the condition reduces to that test.
   */
  private static void computeInnerScopesParamValues(ELInstanceInContext instanceInContext, ELParamValues values, ELManager manager) {
    IRfNamedElement bindingCandidate = instanceInContext.instance.getBinding(false);
    IRfDesignElement binding;
    if (bindingCandidate instanceof IRfDesignElement && (binding = (IRfDesignElement) bindingCandidate) == bindingCandidate) { // fast instanceof
      binding.elaborateInnerScopesConstans(values, instanceInContext.instance, manager);
    }
  }

  /**
   * Finds the sub-instances of a parent instance ignoring arrays
   * 
   * @param parentInstanceInContext
   * @param graph
   * @param manager
   */
  private static void findDirectSubInstancesIgnoreArrays(ELInstanceInContext parentInstanceInContext, ELGraph<ElementPath, ELInstanceInContext, ELParamValues> graph, ELManager manager) {
    // Serves both drivers. With a graph it adds edges and continues the first pass; with null it
    // continues the one-pass DFS.
    manager.checkBuildCanceled();

    ELInstance parentInstance = parentInstanceInContext.instance;

    // getting the binding
    IRfDesignElement parentBinding = (IRfDesignElement) parentInstance.getBinding(false);
    Collection<? extends IRfInstanceElement> descriptions = parentBinding.getLocalInstances();

    if (descriptions == null || descriptions.isEmpty()) {
      return;
    }
    ElementPath parentPath = parentInstance.getHierarchyPath();
    // Inside an array-of-instances block every local instance maps to the block's own array path,
    // and array descriptions are not skipped.
    boolean isUnderArrayOfInstanceBlock = parentInstance.isArrayOfInstancesBlock();

    boolean isVLOGPermanentBinding = manager.isPermanentElaboration() && ELUtils.isVLOG(parentBinding);
    // For permanent Verilog elaboration, the parent's description drops its pre-elaboration
    // transient type before the children are visited.
    if (isVLOGPermanentBinding) {
      parentInstance.getDescription().cleanPreElabTransientType();
    }
    
    Set<String> visitedNames = new HashSet<>();
    int currentDepth = parentInstanceInContext.depth;
    
    IRfNamedElement.ElementKind parentBindingKind = DesignUtils.getDesignKind(parentBinding);
    // && binds tighter than ||, so this means: the parent is a program, or a Verilog generate
    // block whose own context is under a program. Example: a generate block inside a plain module
    // gives false.
    boolean isUnderProgram = parentBindingKind == IRfNamedElement.ElementKind.VLOG_PROGRAM || parentBindingKind == IRfNamedElement.ElementKind.VLOG_GENERATE && parentInstanceInContext.isUnderProgram();
    
    // compute instances
    for (IRfInstanceElement description : descriptions) {
      manager.checkBuildCanceled();

      // ignoring duplicate instance names
      String newName = description.getName();
      // Only the first description with a given name is visited. The name is recorded before the
      // array test, so an array also hides a later non-array description with the same name.
      if (visitedNames.contains(newName)) {
        continue;
      }
      visitedNames.add(newName);

      // IGNORING ARRAYS UNTIL THE BLOCKS WERE ELABORATED
      if (!isUnderArrayOfInstanceBlock && description.isArray()) {
        // Arrays wait for the third pass, which has the parent's values needed to evaluate their
        // ranges.
        continue;
      }

      ElementPath newPath = isUnderArrayOfInstanceBlock ? ELUtils.arrayOfInstancesPath(parentPath) : ELUtils.appendToPath(parentPath, newName);

      // TODO only depth is needed, could replace visited with int for better performance
      ELInstance subInstance = ELInstance.of(description, newPath, manager);
      // The child's visited set is derived from the parent's, which holds the bindings already on
      // this path.
      ELInstanceInContext subInstanceInContext = ELInstanceInContext.of(subInstance, parentInstance, ELUtils.computeVisited(parentInstanceInContext.visited, false), currentDepth, isUnderProgram);

      // With a graph, the parent-to-child edge orders the parent before the child in the sort, so
      // the child can read the parent's values through its context.
      if (graph != null) { // first pass
        // creating the connection between parent and child
        graph.addEdge(parentInstanceInContext, subInstanceInContext);
        firstPassDFS(subInstanceInContext, graph, manager);
      } else {
        firstSecondAndThirdPassesDFS(subInstanceInContext, manager);
      }
      
      // the sub-instance binding is no longer on the current path
      parentInstanceInContext.visited.remove(subInstance.getBinding(false));
    }
  }

  /**
   * Finds the array of sub-instances of a parent instance
   * 
   * @param parentInstanceInContext
   * @param generateTops
   * @param manager
   */
  private static void findDirectArraySubInstances(ELInstanceInContext parentInstanceInContext, ELParamValues parentParamValues, List<ELInstanceInContext> generateTops, ELManager manager) {
    // Finds the array descriptions among the parent binding's local instances and expands each one
    // into element tops, using the parent's computed values for the ranges.
    manager.checkBuildCanceled();

    if (manager.isControlNoGenerateBlocks()) { // controlnogenerate
      // Under the no-generate control, neither these arrays nor the blocks in findActiveBlocks are
      // expanded.
      return;
    }
    
    ELInstance parentInstance = parentInstanceInContext.instance;

    // getting the binding
    IRfDesignElement parentBinding = (IRfDesignElement) parentInstance.getBinding(false);
    Collection<? extends IRfInstanceElement> descriptions = parentBinding.getLocalInstances();

    if (descriptions == null || descriptions.isEmpty()) {
      return;
    }

    boolean isUnderArrayOfInstanceBlock = parentInstance.isArrayOfInstancesBlock();
    
    IRfNamedElement.ElementKind parentBindingKind = DesignUtils.getDesignKind(parentBinding);
    boolean isUnderProgram = parentBindingKind == IRfNamedElement.ElementKind.VLOG_PROGRAM || parentBindingKind == IRfNamedElement.ElementKind.VLOG_GENERATE && parentInstanceInContext.isUnderProgram();
    
    Set<String> visitedNames = new HashSet<>();

    // compute array instances
    for (IRfInstanceElement description : descriptions) {
      manager.checkBuildCanceled();
      
      // Under an array-of-instances block, arrays were already visited as plain children by
      // findDirectSubInstancesIgnoreArrays, so they are skipped here.
      if (!isUnderArrayOfInstanceBlock && description.isArray()) {
        
        String newName = description.getName();
        if (visitedNames.contains(newName)) {
          continue;
        }
        visitedNames.add(newName);
        
        // The parent serves as both parent and context. bindOrigin is null, which marks these as
        // plain array elements rather than bound ones.
        internalFindArrayOfInstances(description, parentInstance, parentParamValues, parentInstance, null, generateTops, parentInstanceInContext.visited, parentInstanceInContext.depth, isUnderProgram, manager);
      }
    }
  }
  
  /**
   * Finds all the instances in an array of instances
   * 
   * @param arrayDescription
   * @param parentInstance
   * @param parentParamValues
   * @param context
   * @param bindOrigin
   *          - null if this is not for instance bind, for instance bind it is the path of the bind origin
   * @param parentVisited
   * @param manager
   */
  private static void internalFindArrayOfInstances(IRfInstanceElement arrayDescription, ELInstance parentInstance, ELParamValues parentParamValues, ELInstance context, ElementPath bindOrigin, List<ELInstanceInContext> generateTops, Set<IRfNamedElement> parentVisited, int parentDepth, boolean isUnderProgram, ELManager manager) {

    // Ranges are evaluated against the parent's values. Example: a range written with a width
    // parameter uses that parameter's computed value.
    List<ELDimension> ranges = arrayDescription.elaborateArrayRange(parentParamValues, manager);

    String arrayDescrName = arrayDescription.getName();

    // Null or empty ranges are reported once on the array description, at the array's would-be
    // path, and no element is created.
    if (ranges == null || ranges.isEmpty()) {
      manager.reportProblemForElement(ElaborationDebugZone.SECOND_PASS, true, "UNKNOWN_ARRAY_OF_INSTANCES_RANGE: Could not determine range of array of instances ''{0}''", arrayDescription, ELUtils.appendToPath(parentInstance.getHierarchyPath(), arrayDescrName), arrayDescrName);
      return;
    }

    List<String> allRangesText = new ArrayList<>(ranges.size());
    
    // Expands all dimensions into range texts. An empty result, for example with a loop cutoff of
    // zero, creates nothing.
    recursiveComputeAllRangeValues(ranges, 0, new StringBuilder(), allRangesText, manager);
    if (allRangesText.isEmpty()) {
      return;
    }
    
    ElementPath currentPath = parentInstance.getHierarchyPath();
    ELLiblist liblist = context.getElaborationLiblist();
    IRfConfiguration config = context.getElaborationConfig();
    // One dummy block and one dummy instance represent the whole array and are shared by every
    // element; the element instances differ only by path.
    ArrayOfInstancesBlockElement dummyBlock = new ArrayOfInstancesBlockElement(arrayDescription, arrayDescrName);
    DummyInstance dummyBlockInstance = DummyInstance.of(arrayDescrName, dummyBlock);

    // for each computed instance - either original or bound
    for (String rangeText : allRangesText) {
      manager.checkBuildCanceled();

      // bound instances must not already exist
      if (bindOrigin != null) {
        // For bound arrays, an element whose path already exists in memory is reported as a
        // duplicate and skipped. This lookup path appends the array name and the range text as one
        // segment.
        String elaboratedBlockName = arrayDescrName + rangeText;
        ElementPath finalPath = ELUtils.appendToPath(currentPath, elaboratedBlockName);
        ELInstance existingBoundInstance = manager.getMemory().instanceFor(finalPath);

        if (existingBoundInstance != null) {
          // TODO add cross link
          manager.reportProblemForElement(ElaborationDebugZone.BINDS_PASS, true, "DUPLICATE_BOUND_INSTANCE: Duplicate bound instance ''{0}'' added from instance ''{1}''", arrayDescription, null, arrayDescription.getName(), bindOrigin);
          continue;
        }
      }

      // Element path: the parent path, then the array name, then the range text, as separate
      // segments.
      ElementPath newPath = ELUtils.appendToPath(ELUtils.appendToPath(currentPath, arrayDescrName), rangeText);

      // Elements take the context's elaboration config and liblist, so a bound array uses those of
      // the bind target's context.
      ELInstance subInstance = ELInstance.of(dummyBlockInstance, newPath, dummyBlock, config, liblist, null, null, manager);
      
      // computes visited hashset
      Set<IRfNamedElement> visited = null;
      if (bindOrigin != null) { // For binds, when the parent has array, the currentInstance has the same array with different parent
        // TODO currently in case an array within an array is bound, the inner array will not be bound
        visited = ELUtils.computeVisited(parentVisited, true);
      } else {
        // Plain elements also add the nearest enclosing design scope of the dummy instance to
        // their visited set. Bound elements only copy the parent set.
        visited = ELUtils.computeVisited(parentVisited, true);
        IRfScopeElement enclosingDesign = internalGetDesignScope(dummyBlockInstance);
        if (enclosingDesign instanceof IRfNamedElement) {
          visited.add((IRfNamedElement) enclosingDesign);
        }
      }
      // Elements are only collected here; they are elaborated later as generate tops in the given
      // context, starting from the parent's depth.
      generateTops.add(ELInstanceInContext.of(subInstance, context, visited, parentDepth, isUnderProgram));
    }
    
  }
  
  /**
   * testing vhdl components
   * @param instance
   * @return if true control
   */

  private static boolean testVHDLSubInstanceCopy(ELInstance instance) {
    // Allows the sub-instance copy replacement for a VHDL instance only when it is elaborated
    // under an implicit configuration and no configuration rule applies to it.
    IRfConfiguration config = instance.getElaborationConfig();
    if (!(config instanceof DVTImplicitConfiguration)) {
      return false;
    }
    
    IRfConfigurationRule elaborationRule = instance.getElaborationRule();
    if (elaborationRule != null) {
      return false;
    }
  
    return true;
  }

  /**
   * Recursively computes the exact values for each range [left:right]
   * 
   * @param ranges
   * @param index
   * @param current
   * @param result
   * @param manager
   */
  private static void recursiveComputeAllRangeValues(List<ELDimension> ranges, int index, StringBuilder current, List<String> result, ELManager manager) {
    // Base case after the last dimension: the accumulated text becomes one entry. Example:
    // dimensions [1:0] and [0:1] give [0][0], [0][1], [1][0], [1][1], in that order.
    if (index >= ranges.size()) {
      if (current.length() > 0) {
        result.add(current.toString());
      }
      return;
    }

    manager.checkBuildCanceled();

    ELDimension currentRange = ranges.get(index);
    
    int origStart = currentRange.getStart();
    int origEnd = currentRange.getEnd();

    // Indices always run upward from the smaller bound, whatever the declared direction, so [7:0]
    // and [0:7] give the same texts.
    int start = Math.min(origStart, origEnd);

    // we cap the generate block number
    int max_nof_tries = manager.isControlEachGenerateBlockOnce() ? 1 : manager.getLoopBlockCutoff(); // block patch
    
    // The number of indices per dimension is capped. Example: bounds 7 and 0 with a cutoff of 3
    // give start 0 and end min(7, 0 - 1 + 3) = 2, so [0], [1], [2]. With
    // controlEachGenerateBlockOnce the cap is 1, and only [0] remains.
    int end = Math.min(Math.max(origStart,origEnd), start-1+max_nof_tries);

    for (int i = start; i <= end; i++) {
      String addition = new StringBuilder("[").append(i).append("]").toString();

      // Dimension zero starts a fresh builder; deeper dimensions copy the prefix, so sibling
      // indices never share one builder's text.
      StringBuilder nextCurrent = (index == 0) ? new StringBuilder() : new StringBuilder(current);
      nextCurrent.append(addition);

      recursiveComputeAllRangeValues(ranges, index + 1, nextCurrent, result, manager);
    }
  }

  /**
   * Finds the active blocks and all the elaborated instances from these blocks
   * 
   * @param parentInstanceInContext
   * @param generateTops
   * @param manager
   */
  private static void findActiveBlocks(ELInstanceInContext parentInstanceInContext, ELParamValues parentParamValues, List<ELInstanceInContext> generateTops, ELManager manager) {
    // Collects the parent binding's generate blocks that are active under the parent's values, and
    // adds one generate top per block instance.
    manager.checkBuildCanceled();

    if (manager.isControlNoGenerateBlocks()) { // controlnogenerate
      return;
    }
    
    ELInstance parentInstance = parentInstanceInContext.instance;

    // getting the binding
    IRfNamedElement parentBinding = parentInstance.getBinding(false);
    Collection<? extends IRfBlockElement> blocks = ((IRfDesignElement) parentBinding).getLocalGenerateBlocks();

    if (blocks == null || blocks.isEmpty()) {
      return;
    }

    IRfConfiguration config = parentInstance.getElaborationConfig();
    ELLiblist liblist = parentInstance.getElaborationLiblist();

    // Blocks arrive grouped by generate construct index; -1 means no construct has been seen yet.
    int generateIndex = -1;
    boolean hasActiveBlock = true;
    
    ElementPath currentPath = parentInstance.getHierarchyPath();
    
    Collection<? extends IRfConfigurationRule> childrenRules = parentInstance.getElaborationChildrenRules();

    Set<String> visitedNames = new HashSet<>();
    
    IRfNamedElement.ElementKind parentBindingKind = DesignUtils.getDesignKind(parentBinding);
    boolean isUnderProgram = parentBindingKind == IRfNamedElement.ElementKind.VLOG_PROGRAM || parentBindingKind == IRfNamedElement.ElementKind.VLOG_GENERATE && parentInstanceInContext.isUnderProgram();
    
    boolean controlEachGenerateBlockOnce = manager.isControlEachGenerateBlockOnce(); // patch generate block
    // Suffix counter for repeated block names under controlEachGenerateBlockOnce. It restarts at 1
    // whenever a fresh name is seen.
    int unambiguousBlockIndex = 1;
    
    // for each block
    for (IRfBlockElement block : blocks) {
      manager.checkBuildCanceled();

      // A new construct index reopens the search for an active branch. Within one construct only
      // the first active block is taken, so later alternatives of the same conditional generate
      // are skipped.
      int newGenerateIndex = block.getGenerateConstructIndex();
      if (newGenerateIndex != generateIndex) {
        generateIndex = newGenerateIndex;
        hasActiveBlock = true;
      }

      // With controlEachGenerateBlockOnce every branch of a construct is tried, not only the first
      // active one.
      if (!hasActiveBlock && !controlEachGenerateBlockOnce) { // patch generate block
        continue;
      }

      boolean isVHDLBlock = ELUtils.isVHDL(block);
      // VHDL else and case-others branches are not evaluated. They are reached only while no
      // earlier branch of the construct was active (or under the control above), and they stand
      // for themselves through the default-instance marker.
      boolean isLeftoverBranchVHDL = isVHDLBlock && (block.isElseGenerate() || block.isCaseOthersGenerate());
      
      // block is active
      List<IRfInstanceElement> blockInstances = isLeftoverBranchVHDL ? Collections.singletonList(ELConstants.GENERATE_BLOCK_DEFAULT_INSTANCE) : block.elaborateBlockParameters(parentParamValues, currentPath, manager);
      // Null or empty means the block is inactive under these values. hasActiveBlock stays true,
      // so the next branch of the same construct is tried.
      if (blockInstances == null || blockInstances.isEmpty()) {
        // block is inactive, continue the cycle for the other blocks
        continue;
      }
      
      hasActiveBlock = false;

      String blockName = block.getName();
      if (visitedNames.contains(blockName)) { // for visited names we will continue, only visiting for active blocks
        if (!controlEachGenerateBlockOnce) { // patch generate block
          continue;
        }
        
        // Repeats are renamed to name<k>. Example: three active blocks named g in a row become g,
        // g<2> and g<3>.
        blockName = new StringBuilder().append(blockName).append("<").append(++unambiguousBlockIndex).append(">").toString(); // <index> notation
      } else {
        unambiguousBlockIndex = 1;
      }

      visitedNames.add(blockName);
      
      for (IRfInstanceElement blockInstance : blockInstances) {
        manager.checkBuildCanceled();

        if (blockInstance == ELConstants.GENERATE_BLOCK_UNDEFINED_INSTANCE) {
          // block element without a condition or an inactive if
          continue;
        }

        String elaboratedBlockName = null;
        // The default marker means the block itself is the only instance, so a dummy instance
        // named after the block is created. Otherwise the block supplied real instances, each with
        // its own name.
        if (blockInstance == ELConstants.GENERATE_BLOCK_DEFAULT_INSTANCE) {
          elaboratedBlockName = blockName;
          blockInstance = DummyInstance.of(elaboratedBlockName, block);
        } else {
          elaboratedBlockName = blockInstance.getName();
        }

        // Create the sub-instance
        DummyInstance blockDummyInstance;
        // The block's configuration rule is looked up with the dummy instance's own values (when
        // it is a dummy), the parent's values, and the parent's child rules. The assignment in the
        // condition is only the cast.
        IRfConfigurationRule blockRule = ELVHDLCore.getBlockConfigurationRule(block, blockInstance instanceof DummyInstance && (blockDummyInstance = (DummyInstance) blockInstance) == blockInstance ? blockDummyInstance.getParamValues() : null, parentParamValues, manager, childrenRules);

        // The rule's local rules become the child rules seen by instances inside this block.
        Collection<? extends IRfConfigurationRule> newChildrenRules = blockRule != null ? blockRule.getLocalRules() : null;

        ElementPath newInstancePath = ELUtils.appendToPath(currentPath, elaboratedBlockName);
        ELInstance subInstance = ELInstance.of(blockInstance, newInstancePath, block, config, liblist, blockRule, newChildrenRules, manager);

        // computes visited hashset
        Set<IRfNamedElement> visited = ELUtils.computeVisited(parentInstanceInContext.visited, true);
        // Each block instance copies the parent's visited set and adds the nearest enclosing
        // design scope of the block.
        IRfScopeElement enclosingDesign = internalGetDesignScope(block);
        if (enclosingDesign instanceof IRfNamedElement) {
          visited.add((IRfNamedElement) enclosingDesign);
        }

        // Block instances keep the parent as context and start from the parent's depth.
        generateTops.add(ELInstanceInContext.of(subInstance, parentInstance, visited, parentInstanceInContext.depth, isUnderProgram));
      }
    }
  }

  /**
   * Walks outward from the element and returns the first scope whose design kind is known and is
   * neither a Verilog generate block nor a VHDL block; it returns null if the chain ends first.
   * Example: a block inside a generate inside a module yields the module.
   */
  private static IRfScopeElement internalGetDesignScope(IRfNamedElement element) {
    IRfScopeElement scope = element;

    do {
      IRfNamedElement.ElementKind designKind = DesignUtils.getDesignKind(scope);
      if (designKind != IRfNamedElement.ElementKind.UNKNOWN && designKind != IRfNamedElement.ElementKind.VLOG_GENERATE && designKind != IRfNamedElement.ElementKind.VHDL_BLOCK) {
        return scope;
      }
    } while ((scope = scope.getEnclosingScope()) != null);

    return null;
  }
  
  /**
   * Lets the description adjust itself to the resolved binding when it is flagged as a delayed UDP
   * instance. Other descriptions are left untouched.
   */
  private static void adjustDelayedUDPInstance(ELInstanceInContext instanceInContext, ELManager manager) {
    manager.checkBuildCanceled();

    ELInstance instance = instanceInContext.instance;
    IRfInstanceElement description = instance.getDescription();
    
    if (!description.isDelayedUDPInstance()) {
      return;
    }
    
    description.adjustDelayedUDPInstance(instance.getBinding(false));
  }
  
  /**
   * Returns the port connection operators of a description. The cache is keyed first by the
   * enclosing instance scope and then by the description.
   */
  private static List<HidOperatorWrapper> internalGetPortConnections(IRfInstanceElement description, IRfNamedElement instanceScope, ELManager manager) {
    ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>>> portConnectionsCache = manager.getPortConnectionsCache();
    
    ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>> localResolvedMap = portConnectionsCache.computeIfAbsent(instanceScope, (key) -> {
      return new ConcurrentHashMap<>();
    });
    
    return localResolvedMap.computeIfAbsent(description, (key) -> {
      List<HidOperatorWrapper> pcWrappers = HidOperatorVisitorWithPaths.getHidOperators(key, ELConstants.PORT_CONNECTIONS_QUALIFIERS_ARRAY, true, true);

      // ConcurrentHashMap cannot hold null values, so an empty list is returned instead. That list
      // is cached, and callers never receive null.
      if (pcWrappers == null) {
        return Collections.emptyList();
      }

      return pcWrappers;
    });
  }
  
  /**
   * Returns the parameter overrides written on the instance. A VHDL component instance is matched
   * against the component declaration from pre-elaboration; other instances are matched against
   * getBinding(true).
   */
  private static Map<String, HidOperatorWrapper> internalGetInstanceOverrides(ELInstance instance, Map<String, IRfNamedElement> instanceParams, ELManager manager) {
    manager.checkBuildCanceled();
    
    IRfNamedElement binding = instance.getBinding(true);
    IRfInstanceElement description = instance.getDescription();
    
    IRfDesignElement componentCandidate = (description.getVHDLPreElaborationDesign());
    IRfDesignElement componentDesign = DesignUtils.isVHDLComponent(componentCandidate) ? componentCandidate : null;
    
    boolean isComponentInstance = componentDesign != null;
    return description.getParameterOverrides(isComponentInstance ? componentDesign : (IRfDesignElement) binding, instanceParams, manager.markElabHidObjects(),manager.getParameterOverridesCache());
  }
  
  /**
   * Uses the same component-or-binding choice as internalGetInstanceOverrides and gives the
   * parameter map that the overrides are resolved against.
   */
  private static Map<String, IRfNamedElement> internalGetInstanceParams(ELInstance instance, ELManager manager) {
    manager.checkBuildCanceled();
    
    IRfNamedElement entityBinding = instance.getBinding(true);
    IRfInstanceElement description = instance.getDescription();
    
    IRfDesignElement componentCandidate = (description.getVHDLPreElaborationDesign());
    IRfDesignElement componentDesign = DesignUtils.isVHDLComponent(componentCandidate) ? componentCandidate : null;
    
    boolean isComponentInstance = componentDesign != null;
    return ELUtils.internalComputeParamMap(isComponentInstance ? componentDesign : (IRfDesignElement) entityBinding, description);
  }
  
  /**
   * Constants and interface ports come from getBinding(false), unlike the parameter map, which
   * uses getBinding(true) or the component.
   */
  private static Map<String, IRfNamedElement> internalGetInstanceConstantsAndInterfacePorts(ELInstance instance, ELManager manager) {
    manager.checkBuildCanceled();
    
    IRfNamedElement architectureBinding = instance.getBinding(false);
    IRfInstanceElement description = instance.getDescription();
    
    return ELUtils.internalComputeConstantsAndInterfacePortsMap((IRfDesignElement) architectureBinding, description);
  }
  
  /**
   * Only dummy instances carry generate variables. Any other description yields null, which the
   * instance part treats as having no generate variables.
   */
  private static ELParamValues internalGetInstanceGenVars(ELInstance instance) {
    IRfInstanceElement description = instance.getDescription();
    
    DummyInstance blockInstance;
    return description instanceof DummyInstance && (blockInstance = (DummyInstance) description) == (DummyInstance) description ? blockInstance.getParamValues() : null;
  }
  
    /**
   * A method for computing bindingOrComponent defaultValues for both bindings and components
   * 
   * @param defaults
   * @param bindingOrComponent
   * @param isCaseSensitive
   * @param manager
   * @return
   */
  @NotNull
  private static Map<String, HidOperatorWrapper> internalGetBindingOrComponentDefaultValues(Object[] defaults, IRfDesignElement bindingOrComponent, boolean isCaseSensitive, ELManager manager) {
    // defaults is a one-slot cache shared by all constants of one parameter computation, so the
    // default assigns are collected only on first use.
    Map<String, HidOperatorWrapper> assigns = (Map<String, HidOperatorWrapper>) defaults[0];

    // Absent or empty assigns are stored as an empty map, so the slot is non-null afterwards and
    // later calls skip the collection. The first call still returns the collected value unchanged,
    // so callers test for both null and empty.
    if (assigns == null) {
      assigns = bindingOrComponent.collectDefaultValueAssigns(isCaseSensitive, manager.markElabHidObjects(), manager.getParameterDefaultValuesCache(isCaseSensitive));

      // can be usefull in future evaluator operations (like Defparams)
      defaults[0] = (assigns == null || assigns.isEmpty()) ? Collections.emptyMap() : assigns;
    }

    return assigns;
  }

  /**
   * Computes the value set of one instance. An optional VHDL component pass first evaluates
   * component generics against the context and merges them into a copy of the context values. The
   * main pass then fills each constant and port from config rule, defparam, instance or component,
   * default and port connection sources. Failures other than build cancellation are logged and
   * yield ELParamValues.EMPTY.
   */
  @NotNull
  private static ELParamValues computeParamValuesAndInterfacePortConnections(ELInstanceInContext instanceInContext, Map<String, HidOperatorWrapper> instanceOverrides, Map<String, IRfNamedElement> constantsAndInterfacePorts, ELParamValues instanceGenerateVariables, ELParamValues contextParamValues, boolean controlDeferredValueEval, ELManager manager) {
    try {
      manager.checkBuildCanceled();

      if (manager.isControlNoParamEval()) { // controlnoparameval semantic action
        return ELParamValues.EMPTY;
      }

      ELInstance instance = instanceInContext.instance;
      ElementPath hierarchyPath = instance.getHierarchyPath();

      // initialize data
      IRfNamedElement binding = instance.getBinding(true);
      IRfNamedElement architectureBinding = instance.getBinding(false);
      IRfInstanceElement description = instance.getDescription();

      // Capacity hint: the binding's local constants plus one slot for a block parameter. Example:
      // three constants in a generate block that has a block parameter give 4.
      int size = binding.getLocalElabConstants().size() + ((description instanceof DummyInstance && (((DummyInstance) description).getBlockParameter() != null)) ? 1 : 0);
      
      // Generate blocks that are not VHDL architectures start from the enclosing values, so outer
      // names stay visible. The set is copied when the size is positive and shared as-is when the
      // size is 0.
      ELParamValues working = internalComputeStartingParamValues((IRfDesignElement) binding, description, contextParamValues, size);
      // With nothing to evaluate, the starting values are returned unchanged and no parameter
      // count is added.
      if (constantsAndInterfacePorts.isEmpty()) {
        return working;
      }
      manager.state.increaseNofParameters(size);

      // updating the data
      ELInstance context = instanceInContext.context;
      IRfConfigurationRule configRule = instance.getElaborationRule();
      
      IRfDesignElement componentCandidate = (description.getVHDLPreElaborationDesign());
      IRfDesignElement componentDesign = DesignUtils.isVHDLComponent(componentCandidate) ? componentCandidate : null;
      
      // Overrides from the configuration rule that applies to this instance, if any.
      Map<String, HidOperatorWrapper> configOverrides = configRule != null ? configRule.getParameterOverrides(manager.markElabHidObjects(), true) : null;
      // Potential defparams registered for this exact hierarchy path, keyed by parameter name.
      Map<String, List<ParamKeyValueLocationTuple>> potentialDefparams = manager.getPotentialDefparamValues(hierarchyPath);
      // Defparams from the build configuration for this path; the flag tells whether the binding
      // is Verilog.
      Map<String, BuildConfigParamKeyValueLocationTuple> buildConfigDefparams = manager.getBuildConfigDefparamValues(hierarchyPath, ELUtils.isVLOG(binding));
      
      Map<String, IRfNamedElement> componentParamMap = ELUtils.internalComputeParamMap(componentDesign, null);
      boolean isComponentInstance = componentDesign != null;
      
      // ### PARAMETERS EVALUATED AGAINST COMPONENT CONTEXT
      if (isComponentInstance) {
        // Component pass: the component's generics get values only from instance overrides,
        // generate variables and the component's defaults. No config rule, defparam or port
        // sources are passed, and deferral is off.
        int componentParamMapSize = componentParamMap.size();
        
        ELParamValues componentWorking = ELParamValues.create(componentParamMapSize, false);
        manager.state.increaseNofParameters(componentParamMapSize);

        boolean[] hasDeferredValues = new boolean[1];
        Object[] defaults = new Object[1];
        computeParamValueCombined(componentWorking, componentParamMap, null, null, null, instanceOverrides, instanceGenerateVariables, null, null, contextParamValues, context.getElaborationConfig(), componentDesign, componentDesign, description,
            false, hierarchyPath, manager, defaults, hasDeferredValues, null, null, null);
        
        // finish component param value update
        componentWorking = finishComputeParamValues(componentWorking, componentParamMap, binding, description, hierarchyPath, manager, false);

        // from now on the contextParamValues are enriched by componentParamValues
        if (!componentWorking.isEmpty()) {
          // Copied before merging, so the parent's own value set is not changed when the component
          // values are added.
          contextParamValues = contextParamValues.copy();
          
          contextParamValues.putAll(componentWorking);
        }
      }
      // END COMPONENT EVALUATION
      
      boolean[] hasDeferredValues = new boolean[1];
      Object[] defaults = new Object[1];

      // Width-check context used when port connections are mapped: this instance's working values
      // and path, together with the context's values and path.
      ELWidthCheckContext elabContext = ELWidthCheckContext.of(working, hierarchyPath, (IRfDesignElement) binding, contextParamValues, instanceInContext.context.getHierarchyPath(), manager);
      // returns PORT_CONNECTIONS values for IRfPort HidOperator
      List<HidOperatorWrapper> portConnections = internalGetPortConnections(description, instanceInContext.context.getBinding(false), manager);
      // Maps each port of the binding to the operator that connects it on this instance.
      Map<IRfPortElement, HidOperator> portConnectionMap = description.getPortConnections(portConnections, (IRfDesignElement) binding, elabContext);
      
      // presence of hasDeferredValues is checked accross all computations
      computeParamValueCombined(working, constantsAndInterfacePorts, isComponentInstance ? componentParamMap : null, configRule, configOverrides, instanceOverrides, instanceGenerateVariables, potentialDefparams, buildConfigDefparams, contextParamValues, context.getElaborationConfig(), (IRfDesignElement) binding, (IRfDesignElement) architectureBinding, description, controlDeferredValueEval, hierarchyPath,
          manager, defaults, hasDeferredValues, instance, elabContext, portConnectionMap);

      // The main pass removes unsuccessful values, unlike the component pass, so later readers see
      // only usable values.
      return finishComputeParamValues(working, constantsAndInterfacePorts, binding, description, hierarchyPath, manager, true);
    } catch (BuildCancelException ex) {
      // Cancellation propagates. Every other exception is logged and produces empty values, so one
      // failing instance does not stop its caller.
      throw ex;
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
      return ELParamValues.EMPTY;
    }
  }
  
 
  /**
   * Extended method for compute param values, prepping all method parameters
   * @param instanceInContext
   * @param controlDeferredValueEval
   * @param manager
   * 
   * @return
   */
  static ELParamValues computeParamValuesAndInterfacePortConnectionsExtended(ELInstanceInContext instanceInContext, boolean controlDeferredValueEval, ELManager manager) {
    // Same preparation as in the second-pass handler, for callers that hold only an instance in
    // context and need its values with a chosen deferred-evaluation flag.
    ELInstance instance = instanceInContext.instance;
    IRfInstanceElement description = instance.getDescription();
    IELDesign binding = (IELDesign) instance.getBinding(false);
    boolean isVHDLDescription = ELUtils.isVHDL(description);
    
    Map<String, IRfNamedElement> instanceConstantsAndInterfacePorts = internalGetInstanceConstantsAndInterfacePorts(instance, manager);
    Map<String, IRfNamedElement> instanceParams = internalGetInstanceParams(instance, manager);
    Map<String, HidOperatorWrapper> instanceOverrides = internalGetInstanceOverrides(instance, instanceParams, manager);
    ELParamValues instanceGenerateVariables = internalGetInstanceGenVars(instance);
    ELParamValues contextParamValues = instanceInContext.context.getParamValues();

    if (contextParamValues == null) {
      boolean isCaseSensitive = !ELUtils.isVHDL(binding) && !isVHDLDescription;
      contextParamValues = ELParamValues.create(instanceConstantsAndInterfacePorts.size(), isCaseSensitive);
    }
    
    return computeParamValuesAndInterfacePortConnections(instanceInContext, instanceOverrides, instanceConstantsAndInterfacePorts, instanceGenerateVariables, contextParamValues, controlDeferredValueEval, manager);
  }

  /**
   * Reports parameters left without a value and, when asked, drops every unsuccessful value. Ports
   * are passed over here.
   */
  private static ELParamValues finishComputeParamValues(ELParamValues working, Map<String, IRfNamedElement> constantsAndInterfacePorts, IRfNamedElement binding, IRfInstanceElement description, ElementPath hierarchyPath, ELManager manager, boolean removeUnsuccessfulEvals) {
    for (Map.Entry<String, IRfNamedElement> entry : constantsAndInterfacePorts.entrySet()) {
      String paramName = entry.getKey();
      IRfNamedElement paramElement = entry.getValue();
      
      if (paramElement instanceof IRfPortElement) { // port
        // unconnected ports are not reported here
      } else {  // parameter not connected
        IELParamValue finalValue = working.getValueDirectly(paramName);
        if (ELUtils.isUnsuccessfulEval(finalValue)) {
          
          // Only a missing value (null) is reported, not an undefined one, and VHDL effective
          // constants are exempt. For a dummy instance under a VHDL entity the binding's
          // declaration is used; otherwise the description's declaration is used.
          if (finalValue == null && !ELUtils.isVHDLEffectiveConstant(paramElement)) {
            
            // report only if the parameter is displayed on the instance
            IRfDefElement declaration = description instanceof DummyInstance && DesignUtils.getDesignKind(binding) == IRfNamedElement.ElementKind.VHDL_ENTITY ? binding.getDeclaration() : description.getDeclaration();
            if (declaration == null) { // implicit declaration
              continue;
            }
            
            // The marker spans the instance label: from its start offset, for the length of the
            // instance name.
            int offsetStart = declaration.getLabelStartOffset();
            int offsetEnd = offsetStart + description.getName().length();
            int line = declaration.getLabelStartLine();
            
            manager.reportProblem(ElaborationDebugZone.SECOND_PASS, true, "UNCONNECTED_PARAMETER: Parameter ''{0}'' of {2} ''{1}'' is not connected", description, declaration, offsetStart, offsetEnd, line, null, hierarchyPath, paramElement.getName(), binding.getName(), DesignUtils.getDesignKindInstanceText(binding));
          }
          
          // After removal the name is absent from the returned set rather than present with an
          // undefined value.
          if (removeUnsuccessfulEvals) {
            working.removeDirectly(paramName);
          }
        }
      }
    }
    
    return working;
  }
  
 /**
  * initializing working paramvalues
  * @param binding
  * @param description
  * @param contextParamValues
  * @param workingSize
  * @return
  */
  
  @NotNull
  private static ELParamValues internalComputeStartingParamValues(IRfDesignElement binding, IRfInstanceElement description, ELParamValues contextParamValues, int workingSize) {
    // Block bindings other than VHDL architectures inherit the context's values. Everything else
    // starts empty, case sensitive only when neither the binding nor the description is VHDL.
    if (binding instanceof IRfBlockElement && DesignUtils.getDesignKind(binding) != IRfNamedElement.ElementKind.VHDL_ARCHITECTURE && contextParamValues != null) {
      return workingSize > 0 ? contextParamValues.copy() : contextParamValues;
    }
    
    boolean isCaseSensitive = !ELUtils.isVHDL(binding) && !ELUtils.isVHDL(description);
    return ELParamValues.create(workingSize, isCaseSensitive); 
  }
  
  /**
   * Evaluates one defparam's right-hand side and stores the result under the parameter name. On
   * failure it returns false, so the caller's later sources (instance actuals, defaults) can still
   * provide a value. On success it stores a value marked with the defparam's location.
   */
  private static boolean internalComputeDefparamValue(String paramName, IRfNamedElement param, IHidOperator defparam, IRfNamedElement defparamScope, ParserPath defparamParserPath, ElementPath defparamHierarchyPath, ELParamValues working, IHidEvaluator contextEvaluator, ELParamValues paramValuesForDefparams, IHidEvaluationGuardian guardian, ElementPath hierarchyPath, ELManager manager) {
    IHidObject valueHidObject = defparam.getFirstRHValue();

    // The guardian is pointed at the defparam's scope, which is null for build-config defparams.
    guardian.updateElement(defparamScope);
    // Names on the right-hand side are resolved in the defparam's own scope and values. The
    // bit-vector context comes from the target parameter, through the target's evaluator.
    ELParamValuesHidEvaluator evaluator = paramValuesForDefparams.getHidEvaluator(defparamScope, hierarchyPath, manager);
    
    BitVectorContext context = ELUtils.makeEvaluatorContext(contextEvaluator, param, hierarchyPath, manager);
    
    IELParamValue finalValue = XUtils.getValue(ELUtils.evaluate(valueHidObject, evaluator, context, guardian));
    manager.state.increaseNofParameterEvals(finalValue);
    
    if (ELUtils.isUnsuccessfulEval(finalValue)) {
      // TODO for now creating an error for the direct match. This should change.
      if (defparamScope != null && defparamScope.getDeclaration() != null) {
        // Errors are reported only for defparams whose scope has a declaration. Build-config
        // defparams pass a null scope and just return false.
        int startOffset = defparam.getOccurrence().getOffset();
        int endOffset = startOffset + 1;
        int line = defparam.getOccurrence().getLine();
        
        // When the guardian holds a non-empty hierarchy path, it is attached to the problem as an
        // attribute.
        ElementPath errorHierarchyPath = guardian.getHierarchyPath();
        Map<String, Object> attributes = new HashMap<>(4);
        if (errorHierarchyPath != null && !errorHierarchyPath.isEmpty()) {
          attributes.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", errorHierarchyPath.toString());
        }
        
        manager.reportProblem(1, ElaborationDebugZone.SECOND_PASS, true, "UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}", defparamScope, defparamScope.getDeclaration(), startOffset, endOffset, line, attributes.isEmpty() ? null : attributes, hierarchyPath, "defparam", paramName, HidUtils.toNiceString(valueHidObject));
      }
      
      return false;
    } else {
      // getDefParamActualValue tags the value with the left-hand occurrence offset, the parser
      // path and the hierarchy path of the defparam.
      working.putDirectly(paramName, getDefParamActualValue(finalValue, defparam, defparamParserPath, defparamHierarchyPath));
      
      manager.logger.debug(ElaborationDebugZone.SECOND_PASS, "* put(", paramName, ",", finalValue, ")");
      return true;
    }
  }
  
  /**
   * Returns the value tagged with where the defparam was written. It returns null when the left
   * side is not a plain Hid or has no occurrence.
   */
  private static IELParamValue getDefParamActualValue(IELParamValue finalValue, IHidOperator defparamOperator, ParserPath parserPath, ElementPath defparamHierarchyPath) {
    IHidObject lhValue = defparamOperator.getLHValue();
    if (!(lhValue instanceof Hid)) {
      return null;
    }
    
    Hid hid = (Hid) lhValue;
    HidOccurrence occurrence = hid.getOccurrence();
    if (occurrence == null) {
      return null;
    }
    
    return finalValue.setFromDefparam(occurrence.getOffset(), parserPath, defparamHierarchyPath);
  }

  /**
   * Registers every defparam found in this instance's binding as a potential value for each path
   * it may target. Only the first pass calls this.
   */
  private static void computeDefparamAssigns(ELInstanceInContext instanceInContext, ELGraph<ElementPath, ELInstanceInContext, ELParamValues> graph, ELManager manager) {
    manager.checkBuildCanceled();
    
    if (manager.skipDefparams()) { // optimization semantic to avoid defparam cache and save cache 
      return;
    }
    
    // Without parameter evaluation, defparams would never be read.
    if (manager.isControlNoParamEval()) {
      return;
    }
    
    ELInstance instance = instanceInContext.instance;
    ElementPath hierarchyPath = instance.getHierarchyPath();
    // With an incremental instance supplier, potential defparams previously registered for this
    // path are cleared first, so old entries do not survive a re-elaboration.
    if (manager.hasInstanceSupplierIncremental()) {
      manager.cleanPotentialDefParams(hierarchyPath);
    }
    
    IRfNamedElement binding = instance.getBinding(false);

    // Collected from the binding through a cache held by the manager.
    List<HidOperatorWrapper> defparams = ((IELDesign) binding).collectDefparams(manager.markElabHidObjects(), manager.getDefparamsCache());
    
    if (defparams == null || defparams.isEmpty()) {
      return;
    }
    
    // binding is passed both as the binding and as the defparam scope, which is the case
    // internalComputeDefparamAssigns registers.
    for (HidOperatorWrapper defparamWrapper : defparams) {
      // get and filter defparam values
      internalComputeDefparamAssigns(defparamWrapper.hidObject, binding, binding, defparamWrapper.path, instanceInContext, hierarchyPath, graph, manager);
    }
  }
  
  /*
   * HID EVALUATION ONLY TAKES PLACE INSIDE THE ELABORATION. ONLY INSTANCES WITH BINDINGS ARE EVALUATED. THE DEFPARAM ASSIGNS ARE CACHE IN THE ELABORATION TOP LEVEL
   */
  
  private static void internalComputeDefparamAssigns(HidOperator operator, IRfNamedElement binding, IRfNamedElement defparamScope, ParserPath parserPath, ELInstanceInContext instanceInContext, ElementPath hierarchyPath, ELGraph<ElementPath, ELInstanceInContext, ELParamValues> graph, ELManager manager) {
    // Turns one defparam operator into potential values. Only assignments whose left side is a
    // hierarchical name with a parent access and a name qualify. Example: a left side u1.u2.W
    // gives the parameter W and the relative target path u1.u2.
    IHidObject paramHidObject = operator.getLHValue();
    
    if (!HidUtils.isHid(paramHidObject)) { // this is a reference to another value
      return;
    }
    
    if (!operator.hasRHValues()) { // tests if operator is a defparam assign
      return;
    }
    
    Hid paramHid = (Hid) paramHidObject;
    HidAccess parentAccess = paramHid.getParentAccess();
    
    if (parentAccess == null) { // this is a reference to another value
      return;
    }
    
    String paramName = paramHid.getName();
    
    if(paramName == null) { // this is a reference to another value
      return;
    }
    
    ElementPath path;
    IRfInstanceElement description;
    // Inside a loop generate the target path may use the generate variable. The parent part of the
    // name is therefore evaluated with the dummy block instance's values, so an index becomes the
    // current iteration's number.
    boolean isLoopGenerate = binding instanceof IRfBlockElement && ((IRfBlockElement)binding).isLoopGenerate();
    DummyInstance blockInstance;
    if (isLoopGenerate && (description = instanceInContext.instance.getDescription()) instanceof DummyInstance && (blockInstance = (DummyInstance) description) == (DummyInstance) description) {
      // we need to alter the defparam scope path
      ELParamValues values = blockInstance.getParamValues();
      
      IHidEvaluator evaluator = values.getHidEvaluator(binding, hierarchyPath, manager);
      IHidEvaluationGuardian guardian = ELUtils.getEvalGuardian(EvalExceptionZone.GENERATE_BLOCK, binding, hierarchyPath, false, manager);
      
      List<HidNameAndSelects> hidAccessList = parentAccess.getParentHid().getHidAccessList(evaluator, guardian);
      path = ElementPath.from(hidAccessList);
      
      // An empty or missing target path means there is nothing to register.
      if (path == null || path.length() < 1) {
        return;
      }
    } else {
      // Elsewhere the parent access is printed to text and split at dots, with no evaluation.
      path = ElementPath.from(HidUtils.toStringBuilder(parentAccess, true, true, false, true, true, false).toString(), ".");
    
      if (path == null || path.length() < 1) {
        return;
      }
    }
    
    IHidObject valueHidObject = operator.getFirstRHValue();
    
    // checks whether the defparam value depends on elements of the binding scope
    boolean hasDependency = false;

    // Dependency test: the value depends on the binding scope when any name in it resolves to an
    // element of the binding, or to one in a scope reached by climbing the binding's enclosing
    // blocks.
    Set<IHid> valueHids = HidUtils.flattenToHids(valueHidObject, HidFlatteningOption.IMPLICITS_EXCLUDED);
    if (valueHids != null) {
      // Names are resolved against empty values; only the element each name refers to is used
      // here, not its value.
      IHidEvaluator evaluator = ELParamValues.EMPTY.getHidEvaluator(binding, hierarchyPath, manager);
      IHidEvaluationGuardian guardian = ELUtils.getEvalGuardian(EvalExceptionZone.DEFPARAM_ASSIGN, binding, hierarchyPath, false, evaluator.getManager());
      
      valueLoop:
      for (IHid valueHid : valueHids) {
        if (!HidUtils.isHid(valueHid)) {
          continue;
        }
        
        IRfNamedElement valueElement = null;
        Hid ancestorValueHid = ((Hid) valueHid).getAncestorHid();
        
        // Resolving and reading the element happen under the Hid's lock, so another thread
        // resolving the same Hid cannot interleave between the two steps.
        synchronized (ancestorValueHid) {
          ancestorValueHid.resolveInContext(evaluator, guardian, parserPath, null, false);
          valueElement = ancestorValueHid.getElement();
        }
        
        if (valueElement == null) {
          continue;
        }
        
        // Direct case: the value's element is enclosed, at the binding's class, by the binding
        // itself.
        hasDependency = valueElement.getEnclosingScope(binding.getClass()) == binding;
        if (hasDependency) {
          break;
        }
        
        // Otherwise the code climbs from the binding through enclosing blocks. Reaching the
        // value's enclosing scope counts as a dependency; reaching a non-block moves on to the
        // next name.
        IRfScopeElement searched = binding;
        IRfScopeElement valueEnclosing = valueElement.getEnclosingScope();
        do {
          if (!DesignUtils.isBlock(searched)) {
            continue valueLoop;
          }
          
          searched = searched.getEnclosingScope();
          hasDependency = searched == valueEnclosing;
        } while (!hasDependency);
        
        // The climb ended with a dependency, so no further names are checked.
        break;
      }
    }

    // TODO could be slow because we need to clear this up for every instance created, even if unknown
    // this method is tricky to generalize because we need a key path from where to start fetch the defparam

    if (binding != null && binding.equals(defparamScope)) {
      // Registration happens only when the scope that owns the defparam is this binding.
      ElementPath pathPrefix = hierarchyPath;

      // Registers the target relative to this path and to every ancestor, down to the bare path.
      // Example: at top.u, a target a.b is registered for top.u.a.b, then top.a.b, then a.b.
      do {
        ElementPath newAbsolutePath = ElementPath.join(pathPrefix, path);
        manager.addPotentialDefparamValue(newAbsolutePath, new ParamKeyValueLocationTuple(paramName, operator, hierarchyPath, binding, parserPath));

        if (hasDependency) {
          // Only value-dependent defparams add a possible edge from this instance to the target
          // path, so the sort orders the target after the values it reads.
          graph.addPossibleEdge(instanceInContext, newAbsolutePath);
        }

        if (pathPrefix.isEmpty()) { // never entered the absolute case
          break;
        }

        pathPrefix = pathPrefix.removeLastSegment();
      } while (true);
    }
    
  }

  /**
   * Computes the final value for the parameters and port connections for an ELInstance. <br>
   * <b>deferred</b> values are not reported as problems.
   * 
   * @param working
   * @param constantsAndInterfacePorts
   * @param componentParamMap
   * @param configRule
   * @param configOverrides
   * @param instanceOverrides
   * @param instanceGenerateVariables
   * @param potentialDefparams
   * @param buildConfigDefparams
   * @param contextParamValues
   * @param config
   * @param binding
   * @param architectureBinding
   * @param description
   * @param controlDeferredValueEval
   * @param hierarchyPath
   * @param manager
   * @param defaults
   * @param hasDeferredValues
   * @param instance
   * @param context
   * @param portConnections
   * @return
   */
  private static boolean computeParamValueCombined(ELParamValues working, Map<String, IRfNamedElement> constantsAndInterfacePorts, Map<String, IRfNamedElement> componentParamMap, IRfConfigurationRule configRule, Map<String, HidOperatorWrapper> configOverrides, Map<String, HidOperatorWrapper> instanceOverrides, ELParamValues instanceGenerateVariables, Map<String, List<ParamKeyValueLocationTuple>> potentialDefparams, Map<String, BuildConfigParamKeyValueLocationTuple> buildConfigDefparams, ELParamValues contextParamValues, IRfConfiguration config, IRfDesignElement binding, IRfDesignElement architectureBinding, IRfInstanceElement description, boolean controlDeferredValueEval,
      ElementPath hierarchyPath, ELManager manager, Object[] defaults, boolean[] hasDeferredValues, ELInstance instance, ELWidthCheckContext context, Map<IRfPortElement, HidOperator> portConnections) {

    IHidEvaluationGuardian configRuleGuardian;
    IHidEvaluationGuardian defparamGuardian;
    IHidEvaluationGuardian instanceGuardian;

    // Each source gets its own guardian, with its own exception zone and its own element for
    // problem locations.
    configRuleGuardian = ELUtils.getEvalGuardian(EvalExceptionZone.CONFIG_PARAM, configRule, hierarchyPath, false, manager);
    defparamGuardian = ELUtils.getEvalGuardian(EvalExceptionZone.DEFPARAM_ASSIGN, binding, hierarchyPath, false, manager);
    instanceGuardian = ELUtils.getEvalGuardian(EvalExceptionZone.INSTANCE_PARAM, description, hierarchyPath, false, manager);

    IHidEvaluationGuardian defaultGuardian = ELUtils.getEvalGuardian(EvalExceptionZone.DEFAULT_VALUE_PARAM, binding, hierarchyPath, false, manager);

    // The bit-vector context of each constant comes from the working set, so a constant can use
    // values already computed for earlier entries of the map.
    ELParamValuesHidEvaluator constantContextEvaluator = working.getHidEvaluator(binding, hierarchyPath, manager);
    
    // For a VHDL component binding, the context evaluator instead reads a copy of the context
    // values, in the description's enclosing scope at the parent path.
    if (DesignUtils.isVHDLComponent(binding)) {
      // use library architecture path in this case
      ELParamValues enclosingParamValues = contextParamValues.copy();
      constantContextEvaluator = enclosingParamValues.getHidEvaluator((IRfNamedElement) description.getEnclosingScope(), ElementPath.upperPathOf(hierarchyPath), manager);
    }
    
    // Actual expressions are evaluated in the parent: the parent's values and path, in the
    // description's enclosing scope, or in the description itself when it has a bind instance
    // scope.
    ELParamValuesHidEvaluator evaluator = contextParamValues.getHidEvaluator(description.getBindInstanceScope() != null ? (IRfNamedElement) description : (IRfNamedElement) description.getEnclosingScope(), ElementPath.upperPathOf(hierarchyPath), manager);

    ELParamValues localConfigParamValues = contextParamValues;
    ELParamValuesHidEvaluator localConfigEvaluator = evaluator;

    // Config overrides see the configuration's own constants merged over a copy of the context
    // values, evaluated in the config rule's scope.
    if (configOverrides != null && !configOverrides.isEmpty()) {
      config.elaborateConstants(manager);
      ELParamValues configWorking = manager.getExternalConstants(config);

      if (configWorking != null && !configWorking.isEmpty()) {
        localConfigParamValues = contextParamValues.copy();
        localConfigParamValues.putAll(configWorking);
        localConfigEvaluator = localConfigParamValues.getHidEvaluator(configRule, hierarchyPath, manager);
      }
    }

    // Keeps the largest override count seen, for statistics.
    if (instanceOverrides != null && !instanceOverrides.isEmpty()) {
      manager.state.maxNofParameterOverrides(instanceOverrides.size());
    }

    boolean hasExplicitConfigOverrides = configOverrides != null && !configOverrides.isEmpty();
    boolean isVHDLBinding = ELUtils.isVHDL(binding);
    boolean isVHDLDescription = ELUtils.isVHDL(description);
    
    boolean hasMissingParameterPortList = binding.hasMissingParameterPortList();

    // Each entry takes the first source that sets it, in this priority: config rule, defparam,
    // then component values or instance actuals and generate variables, then the default, then the
    // port connection. Every step returns false once isSet is true.
    for (Map.Entry<String, IRfNamedElement> entry : constantsAndInterfacePorts.entrySet()) {

      String constantOrPortName = entry.getKey();
      IRfNamedElement constantOrPortElement = entry.getValue();
      boolean isSet = false;

      isSet |= computeConstantValueFromConfigRulePart(isSet, working, constantOrPortName, constantOrPortElement, configRule, configOverrides, constantContextEvaluator, localConfigEvaluator, hierarchyPath, configRuleGuardian, manager);
      // A failed config override still counts as set and stores an undefined value. A failed
      // defparam returns false and lets the next sources try.
      isSet |= computeConstantValueFromDefparamPart(isSet, working, constantOrPortName, constantOrPortElement, potentialDefparams, buildConfigDefparams, constantContextEvaluator, hasMissingParameterPortList, hierarchyPath, defparamGuardian, manager);
      
      if (componentParamMap != null) { // we are candidates for using component context only
        if (!hasExplicitConfigOverrides) { // the only place where explicit config rule overrides are not checked
          // Copies the value of the same name from the context, which the component pass has
          // enriched.
          isSet |= computeConstantValueFromImplicitConfigRulePart(isSet, working, constantOrPortName, componentParamMap, contextParamValues, manager);
        }
      } else {
        // Instance part for ordinary instances: generate variables first, then actual overrides.
        isSet |= computeConstantValueFromInstancePart(isSet, working, constantOrPortName, constantOrPortElement, instanceOverrides, instanceGenerateVariables, constantContextEvaluator, evaluator, description, isVHDLBinding, isVHDLDescription, hierarchyPath, instanceGuardian, manager);
      }
      
      // Defaults are evaluated against the values computed so far for this instance.
      isSet |= computeConstantValueFromDefaultPart(isSet, working, constantOrPortName, constantOrPortElement, defaults, constantContextEvaluator, architectureBinding, isVHDLBinding, isVHDLDescription, controlDeferredValueEval, hasDeferredValues, hierarchyPath, defaultGuardian,
                    manager);
      // Ports come last and only when nothing else set them. They add interface port instances to
      // the instance rather than values.
      isSet |= computeInterfacePortConnection(isSet, constantOrPortName, constantOrPortElement, portConnections, instance, evaluator, manager);
    }

    // When HID objects are marked, defaults are collected even if no constant needed them.
    if (manager.markElabHidObjects()) {
      internalGetBindingOrComponentDefaultValues(defaults, architectureBinding, !isVHDLBinding && !isVHDLDescription, manager);
    }

   
    return false;
  }
  
  /**
   * calculate value from implicit config rule
   * @param isSet
   * @param working
   * @param constantName
   * @param componentConstantMap
   * @param contextParamValues
   * @param manager
   * @return
   */
  private static boolean computeConstantValueFromImplicitConfigRulePart(boolean isSet, ELParamValues working, String constantName, Map<String, IRfNamedElement> componentConstantMap, ELParamValues contextParamValues, ELManager manager) {
    if (isSet) {
      return false;
    }
    
    // Looks up the same name in the context values. No evaluation happens, so whatever the context
    // holds, including nothing, is stored.
    IRfNamedElement constantComponentElement = componentConstantMap.get(constantName);
    if (constantComponentElement == null) {
      return false;  // there's no corresponding element in componentMap anyway
    }
    
    IELParamValue finalValue = contextParamValues.getValueDirectly(constantName);
    working.putDirectly(constantName, finalValue);
    
    manager.logger.debug(ElaborationDebugZone.SECOND_PASS, "* put(", constantName, ",", finalValue, ")");
    
    return true;
  }
  
  /**
   * Evaluates a constant's declared default. Once a default assignment with a right-hand side
   * exists, the constant always counts as set, and UNDEFINED_VALUE is stored when evaluation gives
   * nothing. Unresolved defaults that use hierarchical path references are deferred instead of
   * reported.
   */
  private static boolean computeConstantValueFromDefaultPart(boolean isSet, ELParamValues working, String constantName, IRfNamedElement constant, Object[] defaults, ELParamValuesHidEvaluator constantContextEvaluator, IRfDesignElement bindingOrComponent, boolean isVHDLBinding, boolean isVHDLDescription,
      boolean controlDeferredValueEval, boolean[] hasDeferredValues, ElementPath hierarchyPath, IHidEvaluationGuardian guardian, ELManager manager) {
    
    if (isSet) {
      return false;
    }
    
    boolean isCaseSensitive = !isVHDLBinding && !isVHDLDescription;
    // Default assigns are taken from the binding or component, under the same case-sensitivity
    // rule as the values.
    Map<String, HidOperatorWrapper> assigns = internalGetBindingOrComponentDefaultValues(defaults, bindingOrComponent, isCaseSensitive, manager);
    if (assigns == null || assigns.isEmpty()) { // YES here we return!!!
      return false;
    }
    
    HidOperatorWrapper assignWrapper = assigns.get(constantName);
    if (assignWrapper == null) {
      return false;
    }
    
    // evaluate the HidOperator
    HidOperator assign = assignWrapper.hidObject;
    ListContainer<IHidObject> valueHidObjects = assign.getRHValues();
    
    if (valueHidObjects == null || valueHidObjects.isEmpty()) { // YES here we return!!!
      return false;
    }
    
    // The right-hand side is evaluated against the working values in the binding's scope, so a
    // default can use parameters computed earlier for this instance.
    ELParamValuesHidEvaluator evaluator = working.getHidEvaluator(bindingOrComponent, hierarchyPath, manager);
    IELParamValue finalValue = null;
    IHidObject valueHidObject = valueHidObjects.get(0);
    
    boolean isUnresolvedOrIncompleteEvaluation = true;
    // Type parameters are not evaluated as expressions. Their value is the data type from the
    // declaration's bit-vector context, and they count as unresolved while that type is missing or
    // incomplete.
    boolean isTypeParameter = (constant instanceof IRfFieldElement) && ((IRfFieldElement) constant).isTypeParameter();
    if (isTypeParameter) {
      BitVectorContext defaultContext = ((IRfFieldElement) constant).getDataTypeBitVectorContext(evaluator, true, hierarchyPath, manager);
      if (defaultContext != null && defaultContext.getContextType() != null) { // type parameters are a special case
        IRfNamedElement contextType = defaultContext.getContextType();
        isUnresolvedOrIncompleteEvaluation = (contextType instanceof IRfTypeElement) && !((IRfTypeElement) contextType).isComplete();
        
        finalValue = ParamValueType.of(contextType, defaultContext.getContextNumber());
      }
    } else {
      ISDataAbstract operatorResolvedType = assign.getOperatorResolvedType();
      
      boolean valueIsAggregate = HidUtils.isOperator(valueHidObject) && ((HidOperator) valueHidObject).isAggregate();
      // An illegal resolved type, or an aggregate whose type is undefined, skips evaluation and
      // stores an undefined value.
      if (!SDataUtils.isIllegalDataType(operatorResolvedType) && (!valueIsAggregate || operatorResolvedType != SDataAbstracts.UNDEFINED)) {
        guardian.updateElement(constant);

        BitVectorContext context = ELUtils.makeEvaluatorContext(constantContextEvaluator, constant, hierarchyPath, manager);
        finalValue = XUtils.getValue(ELUtils.evaluate(valueHidObject, evaluator, context, guardian));
      } else {
        finalValue = UNDEFINED_VALUE;
      }
      
      // For field elements, the parametric dependency of the initial value is updated whether or
      // not evaluation ran.
      if (constant instanceof IRfFieldElement) {
        ((IRfFieldElement) constant).updateInitialValueParametricDependencyValue(valueHidObject.getInducedParametricDependencyValue());
      }
      
      isUnresolvedOrIncompleteEvaluation = ELUtils.isUnsuccessfulEval(finalValue);
    }
    
    // Deferred case: with deferral allowed, an unresolved default of a field whose initial value
    // references hierarchy paths is not reported. The instance path is registered once per
    // computation through hasDeferredValues. A type parameter's partial value is dropped.
    if (controlDeferredValueEval && isUnresolvedOrIncompleteEvaluation && (constant instanceof IRfFieldElement) && ((IRfFieldElement) constant).hasInitialValueWithHierarchyPathReferences()) {
      if (isTypeParameter) {
        finalValue = null;
      }
      
      if (!hasDeferredValues[0]) {
        manager.addDeferredParamValues(hierarchyPath);
        hasDeferredValues[0] = true;
      }
    } else if (finalValue == null && !hasDeferredValues[0]) {
      // THIS MEANS THAT THE EVALUATION IS UNABLE TO DETERMINE
      
      int startOffset = constant.getDeclaration().getStartOffset();
      // Only a truly missing value is reported, and only while no deferral has been registered in
      // this computation. The marker spans the constant's name from its declaration start.
      int endOffset = startOffset + constantName.length();
      int line = constant.getDeclaration().getStartLine();
      
      ElementPath errorHierarchyPath = guardian.getHierarchyPath();
      Map<String, Object> attributes = new HashMap<>(4);
      if (errorHierarchyPath != null && !errorHierarchyPath.isEmpty()) {
        attributes.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", errorHierarchyPath.toString());
      }
      manager.reportProblem(ElaborationDebugZone.SECOND_PASS, true, "UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}", constant, constant.getDeclaration(), startOffset,
          endOffset, line, attributes.isEmpty() ? null : attributes, hierarchyPath, "default", constant.getNameAndEnclosing(), constant.getLanguageKind() == LanguageKind.VHDL ? HidUtils.toNiceStringVHDL(valueHidObject) : HidUtils.toNiceString(valueHidObject));
    }
    
    // null is stored as UNDEFINED_VALUE, so the name is present; finishComputeParamValues may
    // remove it later.
    working.putDirectly(constantName, finalValue != null ? finalValue : UNDEFINED_VALUE);

    manager.logger.debug(ElaborationDebugZone.SECOND_PASS, "* put(", constantName, ",", finalValue, ")");
    
    
    manager.state.increaseNofParameterEvals(finalValue);
    manager.state.incrementNofParameterDefaultEvals();
    
    return true;
  }
  
  
  /**
   * Takes the value from the instance itself: a generate variable of the same name, otherwise the
   * actual override. Returns true whenever an override with a value expression exists, even if its
   * evaluation failed.
   */
  private static boolean computeConstantValueFromInstancePart(boolean isSet, ELParamValues working, String constantName, IRfNamedElement constant, Map<String, HidOperatorWrapper> overrides, ELParamValues instanceGenerateVariables, ELParamValuesHidEvaluator constantContextEvaluator, ELParamValuesHidEvaluator evaluator,
      IRfInstanceElement description, boolean isVHDLBinding, boolean isVHDLDescription, ElementPath hierarchyPath, IHidEvaluationGuardian guardian, ELManager manager) {
    if (isSet) {
      return false;
    }

    // Generate variables take priority over overrides and are stored without evaluation.
    if (instanceGenerateVariables != null) {
      IELParamValue value = instanceGenerateVariables.getValue(constantName);
      if (value != null) {
        manager.logger.debug(ElaborationDebugZone.SECOND_PASS, "* put(", constantName, ",", value, ")");
        
        manager.state.increaseNofParameterEvals(value);
        
        working.putDirectly(constantName, value);
        return true;
      }
    }

    if (overrides == null || overrides.isEmpty()) {
      return false;
    }

    HidOperatorWrapper overrideWrapper = overrides.get(constantName);
    if (overrideWrapper == null) {
      return false;
    }

    HidOperator override = overrideWrapper.hidObject;
    
    // An override without a value expression leaves the constant to later sources.
    IHidObject valueHidObject = GenericValueUtils.getValue(override);
    if (valueHidObject == null) {
      return false;
    }

    IELParamValue finalValue = null;

    ISDataAbstract operatorResolvedType = override.getOperatorResolvedType();
    
    boolean valueIsAggregate = HidUtils.isOperator(valueHidObject) && ((HidOperator) valueHidObject).isAggregate();
    
    if (!SDataUtils.isIllegalDataType(operatorResolvedType) && (!valueIsAggregate || operatorResolvedType != SDataAbstracts.UNDEFINED)) { // if an operator results in an undefined data the operator has errors and we will stop at this
      // Evaluation happens under the override's lock, since the same operator may be evaluated for
      // other instances of this description.
      synchronized (override) {
        guardian.updateElement(description);

        // Type-like constants (type parameters, VHDL types and type aliases) get a type context.
        // VHDL method generics get a function context, and all other constants get a context built
        // from their declaration.
        boolean isTypeParameter = ((constant instanceof IRfFieldElement) && ((IRfFieldElement) constant).isTypeParameter()) || constant instanceof IRfVhdlTypeElement || constant instanceof IRfTypeAliasElement;
        boolean isVHDLMethodParameter = isVHDLBinding && (constant instanceof IRfMethodElement);
         
        BitVectorContext context = isTypeParameter ? BitVectorContext.of(constant, true) : isVHDLMethodParameter ? BitVectorContext.of(VhdlFunction.FUNCTION_CONTEXT, constant) : ELUtils.makeEvaluatorContext(constantContextEvaluator, constant, hierarchyPath, manager);

        if (context != null) {
          // The expression's timescale is taken from the scope where the instance is written.
          context.setTimescaleScope((IRfNamedElement) description.getEnclosingScope());
        }

        finalValue = XUtils.getValue(ELUtils.evaluate(valueHidObject, evaluator, context, guardian));

        // When a Verilog instance of a VHDL design passes a number to an unconstrained array
        // generic, the number is converted through the context. An undefined conversion counts as
        // a failure.
        if (isVHDLBinding && !isVHDLDescription && context != null && context.hasUnconstrainedFirstDimension() && (finalValue instanceof ParamValueNumber) && !(finalValue instanceof ParamValueType)) {
          DVTNumber newNumber = context.getVLOGValueForUnconstrainedVHDLArray(finalValue.getDVTNumber());
          finalValue = newNumber == DVTNumber.UNDEFINED ? null : ParamValueNumber.of(newNumber);
        }

        if (finalValue == null) {
          ElementPath errorHierarchyPath = guardian.getHierarchyPath();
          Map<String, Object> attributes = new HashMap<>(4);
          if (errorHierarchyPath != null && !errorHierarchyPath.isEmpty()) {
            attributes.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", errorHierarchyPath.toString());
          }

          // For fully named Verilog connections the marker spans the parameter name; otherwise it
          // spans the whole operator text.
          if (ELUtils.isVLOG(constant) && GenericValueUtils.isFullNamedConnected(override)) {
            int startOffset = override.getOffset();
            int endOffset = startOffset + constantName.length();

            int line = override.getLine();

            manager.reportProblem(ElaborationDebugZone.SECOND_PASS, true, "UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}", description, description.getDeclaration(), startOffset, endOffset,
                line, attributes.isEmpty() ? null : attributes, hierarchyPath, "actual", constant.getNameAndEnclosing(), HidUtils.toNiceString(valueHidObject));
          } else {
            int startOffset = override.getOffset();
            int endOffset = startOffset + override.getOperatorText().length();
            int line = override.getLine();

            manager.reportProblem(ElaborationDebugZone.SECOND_PASS, true, "UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}", description, description.getDeclaration(), startOffset, endOffset,
                line, attributes.isEmpty() ? null : attributes, hierarchyPath, "actual", constant.getNameAndEnclosing(), description.getLanguageKind() == LanguageKind.VHDL ? HidUtils.toNiceStringVHDL(valueHidObject) : HidUtils.toNiceString(valueHidObject));
          }
        }
      }
    } else {
      finalValue = UNDEFINED_VALUE;
    }

    // Failed evaluations are stored as UNDEFINED_VALUE and still count as set.
    working.putDirectly(constantName, finalValue != null ? finalValue : UNDEFINED_VALUE);

    manager.logger.debug(ElaborationDebugZone.SECOND_PASS, "* put(", constantName, ",", finalValue, ")");
    
    manager.state.increaseNofParameterEvals(finalValue);

    return true;
  }
  
  /**
   * Defparam source of a constant. Source defparams are filtered, and the last one that may
   * legally override is the candidate. A build-config defparam for the same name is tried first;
   * when its operator can be built, its result is final for this step. Returns true only when a
   * defparam value was evaluated successfully.
   */
  public static boolean computeConstantValueFromDefparamPart(boolean isSet, ELParamValues working, String constantName, IRfNamedElement constant, Map<String, List<ParamKeyValueLocationTuple>> potentialDefparams, Map<String, BuildConfigParamKeyValueLocationTuple> buildConfigDefparams, ELParamValuesHidEvaluator constantContextEvaluator, boolean hasMissingParameterPortList, ElementPath hierarchyPath, IHidEvaluationGuardian guardian, ELManager manager) {
    if (isSet) {
      return false;
    }

    ParamKeyValueLocationTuple lastParamTuple = null;


    if (potentialDefparams != null && !potentialDefparams.isEmpty()) {

      List<ParamKeyValueLocationTuple> defparamTuples = potentialDefparams.get(constantName);
      if (defparamTuples != null) { // both vhdl and vlog defparams are in the same map
        for (ParamKeyValueLocationTuple defparamTuple : defparamTuples) {
          if (defparamTuple == null) {
            continue;
          }
          
          if (ELUtils.isVLOGTypeParam(constant)) { // VALUES CANNOT BE OVERRIDEN FOR TYPE PARAMETER
            // Each tuple that targets a type parameter is skipped; it is reported when it has a
            // scope location.
            if (defparamTuple.scopeLocation != null) {
              IHidObject paramHidCandidate = defparamTuple.assign.getLHValue();

              // The marker is placed on the left-hand name's occurrence, or on the operator when
              // the name has none.
              HidOccurrence ocurrence = HidUtils.isHid(paramHidCandidate) ? ((Hid) paramHidCandidate).getOccurrence() : null;
              if (ocurrence == null) {
                ocurrence = defparamTuple.assign.getOccurrence();
              }

              int startOffset = ocurrence.getOffset();
              int endOffset = startOffset + constantName.length();
              int line = ocurrence.getLine();

              String message = "NON_OVERRIDABLE_PARAMETER: Type parameter ''{0}'' cannot be overridden by defparam assignment";
              manager.reportProblem(1, ElaborationDebugZone.SECOND_PASS, false, message, defparamTuple.scopeLocation, defparamTuple.scopeLocation.getDeclaration(), startOffset, endOffset, line, null, hierarchyPath, constantName);
            }

            continue;
          } else if (ELUtils.isVLOGParam(constant) && !ELUtils.isVLOGPortListParam((IRfFieldElement) constant, hasMissingParameterPortList) && defparamTuple.scopeLocation != null) { // NO OVERRIDE FOR PARAMETERS OUTSIDE THE PARAMETER PORT LIST
            // Applies to tuples with a scope location: localparams and Verilog parameters outside
            // the parameter port list are reported and skipped, with the message telling the two
            // apart.
            IHidObject paramHidCandidate = defparamTuple.assign.getLHValue();

            HidOccurrence ocurrence = HidUtils.isHid(paramHidCandidate) ? ((Hid) paramHidCandidate).getOccurrence() : null;
            if (ocurrence == null) {
              ocurrence = defparamTuple.assign.getOccurrence();
            }

            int startOffset = ocurrence.getOffset();
            int endOffset = startOffset + constantName.length();
            int line = ocurrence.getLine();

            String message = ((IRfFieldElement) constant).isLocalParameter() ? "NON_OVERRIDABLE_PARAMETER: Localparam ''{0}'' cannot be overridden by defparam assignment" : "NON_OVERRIDABLE_PARAMETER: Parameter ''{0}'' cannot be overridden by defparam assignment (is outside parameter port list)";
            manager.reportProblem(1, ElaborationDebugZone.SECOND_PASS, false, message, defparamTuple.scopeLocation, defparamTuple.scopeLocation.getDeclaration(), startOffset, endOffset, line, null, hierarchyPath, constantName);

            continue;
          }

          // Later tuples replace earlier ones, so the last valid defparam in list order is used.
          // Example: with two valid tuples for W, only the second is evaluated.
          lastParamTuple = defparamTuple;
        }
      }
    }

    if (buildConfigDefparams != null && !buildConfigDefparams.isEmpty()) {
      BuildConfigParamKeyValueLocationTuple defparamTuple = buildConfigDefparams.get(constantName); // both vhdl and vlog buildconfig defparams are in the same map

      // Build-config defparams never apply to type parameters.
      if (defparamTuple != null && !ELUtils.isVLOGTypeParam(constant)) {
        IRfSingleLangProject project = null;
        if (ELUtils.isVLOG(constant)) {
          project = manager.getStartingVLOGProject();
        } else if (ELUtils.isVHDL(constant)) {
          project = manager.getStartingVHDLProject();
        } else {
          // A constant that is neither Verilog nor VHDL ends the defparam step without a value.
          return false;
        }

        ELParamValues defParamContextValues = ELParamValues.create(false);

        // TODO this operator is not cached, store it somewhere
        HidOperator assign = project.getHidBuilders().buildDefparamOperator(defparamTuple.hierarchyPathLocation, constant, defparamTuple.value, defparamTuple.offset);
        // The build-config value is turned into a defparam operator by the project's HID builders
        // and evaluated with empty values and no scope. If no operator can be built, the step
        // falls back to the source defparam.
        if (assign != null) {
          return internalComputeDefparamValue(constantName, constant, assign, null, defparamTuple.parserPathLocation, defparamTuple.hierarchyPathLocation, working, constantContextEvaluator, defParamContextValues, guardian, hierarchyPath, manager);
        }
      }
    }
    
    // With no usable source defparam, the next source gets its turn.
    if (lastParamTuple == null) {
      return false;
    }
    

    ELParamValues defParamContextValues = null;
    if (lastParamTuple.hierarchyPathLocation != null) {
      // The defparam is evaluated with values collected from the block ancestors of the place
      // where it was written, so enclosing generate values are visible. Without a location it gets
      // an empty set.
      defParamContextValues = ELUtils.collectParamValuesFromBlockAncestors(lastParamTuple.hierarchyPathLocation, manager);
    }

    defParamContextValues = ((defParamContextValues != null) ? defParamContextValues : ELParamValues.create(false));
    return internalComputeDefparamValue(constantName, constant, lastParamTuple.assign, lastParamTuple.scopeLocation, lastParamTuple.parserPathLocation, lastParamTuple.hierarchyPathLocation, working, constantContextEvaluator, defParamContextValues, guardian, hierarchyPath, manager);
  }

  /**
   * Takes the value from a configuration rule override. Any override with a value expression marks
   * the constant as set, even when evaluation fails; a failed value is reported and stored as
   * undefined.
   */
  private static boolean computeConstantValueFromConfigRulePart(boolean isSet, ELParamValues working, String constantName, IRfNamedElement constant, IRfConfigurationRule configRule, Map<String, HidOperatorWrapper> overrides, IHidEvaluator contextEvaluator, IHidEvaluator evaluator, ElementPath hierarchyPath, IHidEvaluationGuardian guardian, ELManager manager) {
    if (isSet) {
      return false;
    }

    if (overrides == null || overrides.isEmpty() || configRule == null) {
      return false;
    }

    HidOperatorWrapper overrideWrapper = overrides.get(constantName);
    if (overrideWrapper == null) {
      return false;
    }

    HidOperator override = overrideWrapper.hidObject;
    
    IHidObject valueHidObject = GenericValueUtils.getValue(override);
    if (valueHidObject == null) {
      return false;
    }

    // The evaluator passed in sees the config constants merged over the context. The timescale
    // comes from the rule's enclosing scope.
    guardian.updateElement(configRule);
    BitVectorContext context = ELUtils.makeEvaluatorContext(contextEvaluator, constant, hierarchyPath, manager);

    if (context != null) {
      context.setTimescaleScope((IRfNamedElement) configRule.getEnclosingScope());
    }

    IELParamValue finalValue = XUtils.getValue(ELUtils.evaluate(valueHidObject, evaluator, context, guardian));

    if (finalValue == null) {
      
      ElementPath errorHierarchyPath = guardian.getHierarchyPath();
      Map<String, Object> attributes = new HashMap<>(4);
      if (errorHierarchyPath != null && !errorHierarchyPath.isEmpty()) {
        attributes.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", errorHierarchyPath.toString());
      }
      
      if (ELUtils.isVLOG(constant) && GenericValueUtils.isFullNamedConnected(override)) {
        int startOffset = override.getOffset();
        int endOffset = startOffset + constantName.length();

        int line = override.getLine();

        manager.reportProblem(ElaborationDebugZone.SECOND_PASS, true, "UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}", configRule, configRule.getDeclaration(), startOffset, endOffset, line, attributes.isEmpty() ? null : attributes, hierarchyPath,
            "config", constant.getNameAndEnclosing(), HidUtils.toNiceString(valueHidObject));
      } else {
        int startOffset = override.getOffset();
        int endOffset = startOffset + override.getOperatorText().length();
        int line = override.getLine();

        manager.reportProblem(ElaborationDebugZone.SECOND_PASS, true, "UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}", configRule, configRule.getDeclaration(), startOffset, endOffset, line,
            attributes.isEmpty() ? null : attributes, hierarchyPath, "config", constant.getNameAndEnclosing(), configRule.getLanguageKind() == LanguageKind.VHDL ? HidUtils.toNiceStringVHDL(valueHidObject) : HidUtils.toNiceString(valueHidObject));
      }
    }
    
    // Successful values are tagged with the override offset and its path; anything unsuccessful
    // becomes UNDEFINED_VALUE.
    working.putDirectly(constantName, (finalValue != null && !ELUtils.isUnsuccessfulEval(finalValue)) ? finalValue.setFromConfig(override.getOffset(), overrideWrapper.path) : UNDEFINED_VALUE);

    manager.logger.debug(ElaborationDebugZone.SECOND_PASS, "* put(", constantName, ",", finalValue, ")");
    manager.state.increaseNofParameterEvals(finalValue);

    return true;
  }
  
  /**
   * Connects one interface port of the binding to its actual on the instance, when the entry is a
   * port and nothing else set it. Returns true only when an actual interface supplier was computed
   * and added.
   */
  private static boolean computeInterfacePortConnection(boolean isSet, String portName, IRfNamedElement portCandidate, Map<IRfPortElement, HidOperator> portConnections, ELInstance instance, ELParamValuesHidEvaluator evaluator, ELManager manager) {
    if (!isSet && (portCandidate instanceof IRfPortElement)) {
      IRfPortElement port = (IRfPortElement) portCandidate;
      manager.state.increaseNofInterfacePortsComputed();
      
      HidOperator association = portConnections.get(port);
      if (association == null) { // there is no association
        return false;
      }
      
      IRfInstanceElement description = instance.getDescription();
      // The description maps the association's right-hand values to an actual interface, evaluated
      // in the parent's scope.
      ELInterfacePortInstance.InterfacePortInstanceSupplier actualInterfaceSupplier = description.computeInterfacePortConnection(port, association.getRHValues(), evaluator);
      
      if (actualInterfaceSupplier == null) { // could not compute an actual interface, mapping could not determine
        return false;
      }
      
      instance.addInterfacePortInstance(portName, actualInterfaceSupplier);
      manager.state.increaseNofInterfacePortsSuccComputed();
      return true;
    } 
    
    return false;
  }
  
  /**
   * Computes the instance binding according to the library and binding configuration
   * 
   * @param instanceInContext
   * @param manager
   */
  private static void computeOrGetBinding(ELInstanceInContext instanceInContext, ELManager manager) {
    // Computes a binding only when none is set yet, so a binding already present on the instance
    // is kept.
    ELInstance instance = instanceInContext.instance;
    IRfNamedElement binding = instance.getBinding(false);

    if (binding == null) {
      IRfConfiguration config = instanceInContext.context.getElaborationConfig();
      boolean isImplicitConfig = config instanceof DVTImplicitConfiguration;

      // The VHDL finder is used when the context's configuration is VHDL, or when it is implicit
      // and the description is VHDL. Every other case uses the Verilog finder; for example, an
      // explicit Verilog configuration always takes the Verilog finder.
      IELBindingFinder finder = (ELUtils.isVHDL(config) || (isImplicitConfig && ELUtils.isVHDL(instance.getDescription()))) ? ELVHDLCore::computeConfigBinding : ELVLOGCore::computeConfigBinding;
      finder.computeConfigBinding(instanceInContext, manager);
    }
  }
  
  /**
   * Checks if the instance is skipped and report the appropriate errors
   * 
   * @param instanceInContext
   * @param manager
   */
  private static void checkSkippedInstance(ELInstanceInContext instanceInContext, ELManager manager) {
    // Marks an instance as skipped when its final binding or its path matches the skip settings.
    // The specialization becomes the skipped marker, and a problem is reported at the instance
    // label.
    ELInstance instance = instanceInContext.instance;

    // only for permanent elaboration of non-top instances
    if (!manager.isPermanentElaboration() || instance.isTop()) { 
      return;
    }

    // we get the final binding of the instance
    IRfNamedElement binding = instance.getBinding(true);
    ElementPath hierarchyPath = instance.getHierarchyPath();

    // here we check if we need to skip the instance
    if (!manager.skipBinding(binding) && !manager.skipHierarchyPath(hierarchyPath)) {
      return;
    }

    manager.logger.debug(ElaborationDebugZone.FIRST_PASS, "\n**** Skipped instance: ", hierarchyPath);

    boolean isBlock = instance.isBlock();
    
    ELSpecialization newSpec = ELSpecialization.of(ELConstants.SKIPPED_INSTANCE_TYPE);
    IRfNamedElement prevBinding = instance.getBinding(false);
    // The previous binding leaves the visited set, so other paths can still elaborate that design.
    instanceInContext.visited.remove(prevBinding);
    instance.setSpecialization(newSpec);

    // ERROR REPORTING ON BLOCKS AND INSTANCES
    IRfInstanceElement description = instance.getDescription();
    IRfDefElement declaration = description.getDeclaration();
    if (declaration == null) { // happens for implicit instance generation
      return;
    }
    
    String descrName = description.getName();
    String bindingName = binding.getName();

    int offsetStart = declaration.getLabelStartOffset();
    // The marker starts at the label. For generate blocks it spans the binding name, for instances
    // the instance name; the line is the declaration's start line.
    int offsetEnd = offsetStart + (isBlock ? bindingName.length() : descrName.length());
    int line = declaration.getStartLine();

    manager.reportProblem(2, ElaborationDebugZone.FIRST_PASS, true, isBlock ? "SKIPPED_GENERATE_BLOCK: Generate block ''{0}'' is skipped" : "SKIPPED_INSTANCE: Instance ''{0}'' is skipped", 
        description, declaration, offsetStart, offsetEnd, line, null, hierarchyPath, descrName);
  }
  
  /**
   * Checks if the instance is black boxed and report the appropriate errors
   * 
   * @param instanceInContext
   * @param manager
   */
  private static void checkBBoxInstance(ELInstanceInContext instanceInContext, ELManager manager) {
    // Same selection as checkSkippedInstance, but for the black-box settings. The instance keeps
    // its binding and values; only its depth is raised.
    ELInstance instance = instanceInContext.instance;

    // only for permanent elaboration of non-top instances
    if (!manager.isPermanentElaboration() || instance.isTop()) {
      return;
    }

    // we get the final binding of the instance
    IRfNamedElement binding = instance.getBinding(true);
    ElementPath hierarchyPath = instance.getHierarchyPath();

    // here we check if we need to black box the instance
    if (!manager.bboxBinding(binding) && !manager.bboxHierarchyPath(hierarchyPath)) {
      return;
    }

    // a black boxed instance is marked with the maximum depth
    boolean isBlock = instance.isBlock();
    // Integer.MAX_VALUE is later read as the black-box marker by the depth checks in both drivers.
    instanceInContext.depth = Integer.MAX_VALUE;

    // ERROR REPORTING ON BLOCKS AND INSTANCES
    IRfInstanceElement description = instance.getDescription();
    IRfDefElement declaration = description.getDeclaration();

    if (declaration == null) { // happens for implicit instance generation
      return;
    }
    
    String descrName = description.getName();
    String bindingName = binding.getName();

    int offsetStart = declaration.getLabelStartOffset();
    int offsetEnd = offsetStart + (isBlock ? bindingName.length() : descrName.length());
    int line = declaration.getStartLine();

    manager.reportProblem(2, ElaborationDebugZone.FIRST_PASS, true, isBlock ? "BLACK_BOXED_GENERATE_BLOCK: Generate block ''{0}'' is black boxed" : "BLACK_BOXED_INSTANCE: Instance ''{0}'' is black boxed", description, declaration, offsetStart,
        offsetEnd, line, null, hierarchyPath, descrName);
  }

  /**
   * computes hierarchical name bind which are elaborated (with generate variables)
   * @param instance
   * @param cachedValues
   * @param manager
   */
  static void computeElaboratedBinds(ELInstance instance, ELParamValues cachedValues, ELManager manager) {
    // Turns pending binds that may target this instance into elaborated target paths. Binds
    // registered for the instance's binding element use absolute or relative paths; binds
    // registered under the binding's name use the type-name forms.
    manager.checkBuildCanceled();

    ElementPath hierarchyPath = instance.getHierarchyPath();
    IRfNamedElement basicBinding = instance.getBinding(true);

    // Design bindings also record this path as an elaborated bind scope path;
    // findBoundInstancesNew later reads those paths when expanding type-name binds.
    if (basicBinding instanceof IELDesign) {
      manager.updateElaboratedBindScopePath(basicBinding, hierarchyPath);
    }
    
    List<ELManager.PreElaboratedBindInstance> bindsByElement = manager.getPotentialBindsByElement(basicBinding);
    if (bindsByElement != null) {
      for (ELManager.PreElaboratedBindInstance preElabInstance : bindsByElement) {
        ELBindElementPath.ELBindElementPathKind kind = preElabInstance.preElab.getKind();
        
        if (kind == ELBindElementPath.ELBindElementPathKind.BY_TYPE_NAME || kind == ELBindElementPath.ELBindElementPathKind.BY_TYPE_NAME_AND_INSTANCE_NAME) { // this should not happen 
          manager.logger.debug(ElaborationDebugZone.BINDS_PASS, "Found wrong type name/instance name pre-elaboration for instance and bind:", instance, preElabInstance.description.getNameAndEnclosing());
          continue;
        }
        
        IHidObject hidObject = preElabInstance.preElab.getTarget();
        if (hidObject == null) {
          continue;
        }
        
        // get the target HID and resolve it against the basic bind
        Hid hid;
        // Only a plain Hid, or the parent of an access, becomes the target. Other forms are logged
        // and skipped.
        switch (hidObject.getHidKind()) {
          case HID:
            hid = (Hid) hidObject;
            break;
          case ACCESS:
            hid = ((HidAccess) hidObject).getParentHid();
            break;
          default:
            manager.logger.debug(ElaborationDebugZone.BINDS_PASS, "No pre-elaboration was found for instance and bind:", instance, preElabInstance.description.getNameAndEnclosing());
            continue;
        }
        
        // Callers may pass null; the instance's own values are then used for every bind that
        // follows.
        if (cachedValues == null) {
          cachedValues = instance.getParamValues();
        }
        
        IHidEvaluator evaluator = cachedValues.getHidEvaluator(basicBinding, hierarchyPath, manager);
        IHidEvaluationGuardian guardian = ELUtils.getEvalGuardian(EvalExceptionZone.BIND, basicBinding, hierarchyPath, false, manager);
        
        // WE ALLOW HID TO RESOLVE HID & HID ACCESS
        List<HidNameAndSelects> hidAccessList = hid.getHidAccessList(evaluator, guardian);
     
        // builds an elementpath
        ElementPath newPath = ElementPath.from(hidAccessList);
        // Relative targets are joined to this instance's path; absolute ones stand as built.
        // Example: at top.u, a relative target a.b becomes top.u.a.b.
        if (kind == ELBindElementPath.ELBindElementPathKind.BY_RELATIVE_PATH) {
          if (newPath == null || newPath.isEmpty()) { // this should not happen
            newPath = null;
          } else {
            newPath = ElementPath.join(hierarchyPath, newPath);
          }
        }

        if (newPath == null) {
          manager.logger.debug(ElaborationDebugZone.BINDS_PASS, "No pre-elaboration was found for instance and bind:", instance, preElabInstance.description.getNameAndEnclosing());
          continue;
        }

        // The origin is this instance's path. It later serves as the bound instance's origin in
        // duplicate checks and reports.
        ELManager.ElaboratedTargetPathWithOrigin newBindWithOrigin = ELManager.ElaboratedTargetPathWithOrigin.of(newPath, preElabInstance.preElab.getKind(), hierarchyPath);
        
        manager.addElaboratedBind(preElabInstance.description, newBindWithOrigin);
        
        manager.logger.debug(ElaborationDebugZone.BINDS_PASS, "\n**** Added bind: ", newBindWithOrigin);
      }    
    }
    
    // Binds by type name are found through the binding's name, not through its element.
    List<ELManager.PreElaboratedBindInstance> bindsByName = manager.getPotentialBindsByName(basicBinding.getName());
    if (bindsByName != null) {
      for (ELManager.PreElaboratedBindInstance preElabInstance : bindsByName) {
        ElementPath newPath = null;
        
        switch(preElabInstance.preElab.getKind()) {
          case BY_ABSOLUTE_PATH: // do nothing 
          case BY_RELATIVE_PATH: // do nothing
            manager.logger.debug(ElaborationDebugZone.BINDS_PASS, "Found wrong absolute/relative pre-elaboration for instance and bind:", instance, preElabInstance.description.getNameAndEnclosing());
            continue;
          case BY_TYPE_NAME: // in this case the newPath is the elementPath of the current instance
            newPath = hierarchyPath;
            break;
          case BY_TYPE_NAME_AND_INSTANCE_NAME: // in this case we also check the target path
            IHidObject hidObject = preElabInstance.preElab.getTarget();
            if (hidObject == null) { // this should not happen
              continue;
            }
            
            // get the target HID and resolve it against the basic bind
            Hid hid;
            switch (hidObject.getHidKind()) {
              case HID:
                hid = (Hid) hidObject;
                break;
              case ACCESS:
                hid = ((HidAccess) hidObject).getParentHid();
                break;
              default:
                continue;
            }
            
            if (cachedValues == null) {
              cachedValues = instance.getParamValues();
            }
            
            IHidEvaluator evaluator = cachedValues.getHidEvaluator(basicBinding, hierarchyPath, manager);
            IHidEvaluationGuardian guardian = ELUtils.getEvalGuardian(EvalExceptionZone.BIND, basicBinding, hierarchyPath, false, manager);

            List<HidNameAndSelects> hidAccessList = hid.getHidAccessList(evaluator, guardian);
            ElementPath targetPath = ElementPath.from(hidAccessList);
            
            IRfInstanceElement description = instance.getDescription();
            // The instance-name form matches only when the target has exactly one segment equal to
            // the instance name. Example: an instance u1 matches a target u1 but not x.u1.
            if (description.getName() != null && targetPath != null && targetPath.length() == 1 && description.getName().equals(targetPath.getSegment(0))) {
              newPath = hierarchyPath;
            }
            
            break;
        }

        if (newPath == null) {
          continue;
        }

        // Name-based binds get the library path as their origin.
        ELManager.ElaboratedTargetPathWithOrigin newBindWithOrigin = ELManager.ElaboratedTargetPathWithOrigin.of(newPath, preElabInstance.preElab.getKind(), ELConstants.LIBRARY_PATH);

        manager.addElaboratedBind(preElabInstance.description, newBindWithOrigin);
        
        manager.logger.debug(ElaborationDebugZone.BINDS_PASS, "\n**** Added bind: ", newBindWithOrigin);
      }
    }
  }

  /**
   * Finds all the connections from binds to binded instances. This method is not optimal, it iterates again over ELMemory. <br>
   * It computes in all situations the parameter values.
   * 
   * @param newTops
   *          add the bound instances
   */
  static void findBoundInstancesNew(List<ELInstanceInContext> newTops, boolean incremental, ELManager manager) {
    // Consumes the elaborated binds. Each valid target path produces bound instances added to
    // newTops, and handled paths are removed so a later call does not add them again. Targets that
    // fail a check are reported and stay in the list.
    manager.checkBuildCanceled();

    Map<IRfInstanceElement, List<ELManager.ElaboratedTargetPathWithOrigin>> bindsMap = manager.getElaboratedBinds();
    if (bindsMap == null || bindsMap.isEmpty()) {
      return;
    }

    // used for detecting duplicate binds
    // each bind has an assigned unique path
    // if a path already exists from another bind we add it
    Map<ElementPath, ElementPath> visited = new LinkedHashMap<>();
    
    // visited, declared just above with insertion order, maps each new bound-instance path to the
    // origin that created it, across all binds handled in this call.
    Iterator<Map.Entry<IRfInstanceElement, List<ELManager.ElaboratedTargetPathWithOrigin>>> entryIterator = bindsMap.entrySet().iterator();
    
    IELMemory memory = manager.getMemory();
    
    // for each bind
    while (entryIterator.hasNext()) {
      manager.checkBuildCanceled();

      Map.Entry<IRfInstanceElement, List<ELManager.ElaboratedTargetPathWithOrigin>> entry = entryIterator.next();
      IRfInstanceElement description = entry.getKey();

      // for each bound hid
      List<ELManager.ElaboratedTargetPathWithOrigin> targetPathsWithOrigins = entry.getValue();
      // Binds without any targets are dropped from the map.
      if (targetPathsWithOrigins == null || targetPathsWithOrigins.isEmpty()) {
        entryIterator.remove();
        continue;
      }
      
      List<ElementPath> elaboratedOrigins = null;

      Iterator<ELManager.ElaboratedTargetPathWithOrigin> targetPathsIterator = targetPathsWithOrigins.iterator();
      while (targetPathsIterator.hasNext()) {
        
        manager.checkBuildCanceled();

        ELManager.ElaboratedTargetPathWithOrigin targetPathWithOrigin = targetPathsIterator.next();
        ElementPath targetPath = targetPathWithOrigin.targetPath;
        ELBindElementPath.ELBindElementPathKind preElabKind = targetPathWithOrigin.kind;

        // we get the instance corresponding to the targetPath
        ELInstance targetInstance = memory.instanceFor(targetPath);
        // Checks in order: the target exists, is resolved, is not itself a bound instance, and
        // matches the bind's target scope name.
        if (targetInstance == null) { // invalid target path, the instance does not exist
          manager.reportProblemForElement(ElaborationDebugZone.BINDS_PASS, true, "UNELABORATED_BIND_TARGET: Hierarchical name ''{0}'' is not elaborated", description, null, targetPath);
          manager.logger.debug(ElaborationDebugZone.BINDS_PASS, "Bind target path not found:", targetPath);
          continue;
        }

        IRfInstanceElement targetInstanceDescription = targetInstance.getDescription();
        if (!ELUtils.hasValidBinding(targetInstance)) { // if the target instance is unresolved report an error
          String unresolvedModule = targetInstanceDescription.getAssociatedTypeName();
          manager.reportProblemForElement(ElaborationDebugZone.BINDS_PASS, true, "UNRESOLVED_BIND_TARGET_INSTANCE: Module ''{0}'' of bind target instance ''{1}'' is not declared", description, null, unresolvedModule, targetPath);
          manager.logger.debug(ElaborationDebugZone.BINDS_PASS, "Bind target", unresolvedModule, "is unresolved:", targetPath);
          continue;
        }

        if (targetInstanceDescription.isInstanceToBind()) { // if the target instance is a bind instance report an error
          manager.reportProblemForElement(ElaborationDebugZone.BINDS_PASS, true, "INVALID_BIND_UNDERNEATH_BIND_INSTANCE: Cannot bind instance ''{0}'' underneath bind instance ''{1}''", description, null, description.getName(), targetInstanceDescription.getName());
          manager.logger.debug(ElaborationDebugZone.BINDS_PASS, "Bind underneath bind", description.getName());
          continue;
        }

        // if the instance has a label bind check that the parent data type of the bind equals the data type of the target instance
        if (description.getTargetScope() != null) {
          IRfNamedElement targetBinding = targetInstance.getBinding(true);
          String targetScopeName = description.getTargetScope();

          if (!targetScopeName.equals(targetBinding.getName())) {
            manager.reportProblemForElement(ElaborationDebugZone.BINDS_PASS, true, "INVALID_BIND_TARGET_SCOPE: Bind target scope ''{0}'' and module ''{1}'' of bind target instance ''{2}'' must match", description, null, targetScopeName, targetBinding.getName(),
                targetPath);
            manager.logger.debug(ElaborationDebugZone.BINDS_PASS, "Bind target scope", targetScopeName, "is different from target instance type", targetBinding.getName(), "for path:",
                targetPath);
            continue;
          }
        }

        // Type-name binds are created once per elaborated origin of the bind's enclosing scope,
        // since one module can be elaborated at several paths.
        if (preElabKind == ELBindElementPath.ELBindElementPathKind.BY_TYPE_NAME || preElabKind == ELBindElementPath.ELBindElementPathKind.BY_TYPE_NAME_AND_INSTANCE_NAME) {
          // Origins are fetched once per bind and reused for all of its targets.
          if (elaboratedOrigins == null) {
            elaboratedOrigins = manager.getElaboratedBindScopePaths(description.getEnclosingScope(), description);
          }
          
          if (elaboratedOrigins != null && !elaboratedOrigins.isEmpty()) { // now it is possible to have multiple elaborated origins from generates with the same module
            targetPathsIterator.remove();
            
            // The bound instance's path is the target path extended by the bind description.
            ElementPath newPath = ELUtils.appendToPath(targetPath, description);
            
            Iterator<ElementPath> elaboratedOriginsIterator = elaboratedOrigins.iterator();
            while (elaboratedOriginsIterator.hasNext()) {
              ElementPath elaboratedOrigin = elaboratedOriginsIterator.next();

              // for type name bbox where visited objects originate from the target scope instead of the eleborated origin path
              internalFindBoundInstanceNew(newTops, description, elaboratedOrigin, newPath, targetInstance, preElabKind == ELBindElementPath.ELBindElementPathKind.BY_TYPE_NAME, incremental, visited, manager);
            }
            
            continue;
          }
          
          // inactive binds are kept, it happens for mutually exclusive generates
          manager.logger.debug(ElaborationDebugZone.BINDS_PASS, "Found inactive type name/instance name bind:", description.getNameAndEnclosing());
        } else {
          // Path-based binds are consumed immediately and use the origin recorded with the target.
          targetPathsIterator.remove();

          ElementPath newPath = ELUtils.appendToPath(targetPath, description); // this will create a unique id for the bind instance in the given targetPath
          
          // finding the binding scope since it is different from the enclosing scope of the instance
          internalFindBoundInstanceNew(newTops, description, targetPathWithOrigin.origin, newPath, targetInstance, false, incremental, visited, manager);
        }
      }

      // we remove binds with no remaining target paths
      if (targetPathsWithOrigins.isEmpty()) {
        // Binds whose targets were all consumed leave the map.
        entryIterator.remove();
      }
    }
  }
  
  /**
   * extended internal find bound instances
   * @param newTops
   * @param bind
   * @param bindOrigin
   * @param newPath
   * @param targetInstance
   * @param bindByTypeName
   * @param visited
   * @param manager
   */
  private static void internalFindBoundInstanceNew(List<ELInstanceInContext> newTops, IRfInstanceElement bind, ElementPath bindOrigin, ElementPath newPath, ELInstance targetInstance, boolean bindByTypeName, boolean incremental, Map<ElementPath, ElementPath> visited, ELManager manager) {

    // Creates the bound instance for one target, or reports why it cannot. A path already produced
    // in this call is a duplicate. Both origins are reported, the smaller one first, so the
    // message is the same whichever bind came first.
    ElementPath visitedBindOrigin = visited.get(newPath);
    if (visitedBindOrigin != null) {
      int compare = visitedBindOrigin.compareTo(bindOrigin);

      // report the origins in a deterministic order
      ElementPath first = compare >= 0 ? bindOrigin : visitedBindOrigin;
      ElementPath second = (compare >= 0) ? visitedBindOrigin : bindOrigin;

      manager.reportProblemForElement(ElaborationDebugZone.BINDS_PASS, true, "DUPLICATE_BOUND_INSTANCE: Duplicate bound instance ''{0}''\n    added from both instance ''{1}'' and instance ''{2}''", bind, null, bind.getName(), first, second);
      return;
    }
    // Recorded before the checks below, so even a rejected target blocks later duplicates in this
    // call.
    visited.put(newPath, bindOrigin);
    
    IRfNamedElement targetBinding = targetInstance.getBinding(false);
    if (!(targetBinding instanceof IRfDesignElement)) { // IT CANNOT BE A BBOX, ONLY A DESIGN
      return;
    }
    
    // checking for collisions at target name
    boolean hasDuplicateElement = false;

    // The first placement of a bind sets its bind scope. Collisions with existing members of the
    // target design are reported, local names are resolved, editor references are added, and the
    // target design registers the bind. Later placements into another design are only logged.
    IRfNamedElement prevBindScope = bind.getBindInstanceScope();
    if (prevBindScope == null) { // this must be the first time that we add this bind to a parent, flag it as reported
      IRfNamedElement localMember = targetBinding.getLocalMember(null, bind.getName(), null);
      if (localMember != null) {
        IRfDefElement firstDecl = localMember.getDeclaration();
        if (firstDecl != null) {
          hasDuplicateElement = true;

          manager.reportProblemForElement(ElaborationDebugZone.BINDS_PASS, true, "DUPLICATE_BOUND_INSTANCE: Name collision in target scope of bound instance ''{0}'' with element declared\n    at line {1,number,#######} in {2}",
              bind, null, bind.getName(), firstDecl.getStartLine(), firstDecl.getParserPath());

        }
      }

      // we also keep a binding scope for the elaborated bind to create unique annotated paths
      bind.setBindInstanceScope(targetBinding);
      bind.resolveBindLocalHids();

      IRfLibraryElement enclosingLibrary = bind.getEnclosingLibrary();
      if (enclosingLibrary != null) {
        
        // connecting the bind to the target binding for the editor
        IRfNamedElement reference = (targetBinding instanceof IRfEntityComplement) ? ((IRfEntityComplement) targetBinding).getEntity() : targetBinding;
        // The reference uses the entity's name when the target binding is an entity complement;
        // otherwise it uses the binding's own name.
        enclosingLibrary.addReference(reference.getName(), bind); // adding each target instance binding to allow go to implementation

        // for instance name binds, we add a reference also to the target instance named elements, this allows refs from pre-elaboration to searchrefs
        if (!bindByTypeName) {
          // Instance-name and path binds also add a reference under the target instance's name.
          enclosingLibrary.addReference(targetInstance.getDescription().getName(), bind); // adding each target instance binding to allow go to implementation
        }
      }

      // link the bind to the target binding to find internal keys
      ((IRfDesignElement) targetBinding).addBindInstance(bind);
    } else if (!prevBindScope.equals(targetBinding)) {
      manager.logger.debug(ElaborationDebugZone.BINDS_PASS, "Different bind target scope", targetBinding, " from previous bind target", prevBindScope);
    }
    
    ELInstance targetContext = targetInstance;

    // Bound instances take the target instance as their context, so their parameter expressions
    // see the target's values.
    ELParamValues targetParamValues = targetInstance.getParamValues();
    
    // The visited set and depth are rebuilt from the path in memory, because bound instances are
    // not reached by the DFS; the depth starts at -1 before that computation.
    Set<IRfNamedElement> subInstanceVisited = new OptimizedIdentityHashSet<>();
    int[] parentDepth = { -1 };

    // get visited elements and computed max depth based on the target path
    ELUtils.computeVisitedAndDepthFromElementPath(newPath, subInstanceVisited, parentDepth, manager.getMemory());

    // Under a program when the target binding is a program, or when the target sits inside
    // generate blocks of a program.
    boolean isUnderProgram = DesignUtils.getDesignKind(targetBinding) == IRfNamedElement.ElementKind.VLOG_PROGRAM || internalIsUnderGenerateInProgram(newPath, manager.getMemory());
    
    if (bind.isArray()) {
      // Arrays are expanded with this bind's origin, which turns on the duplicate check for each
      // element. Type-name binds keep the rebuilt visited set; others get an empty one.
      internalFindArrayOfInstances(bind, targetInstance, targetParamValues, targetContext, bindOrigin, newTops, bindByTypeName ? subInstanceVisited : new OptimizedIdentityHashSet<>(), parentDepth[0], isUnderProgram, manager);
    } else {
      ELInstance existingInstance = manager.getMemory().instanceFor(newPath);
      // Outside incremental runs, an existing instance at this path is a duplicate. No second
      // message is issued when the name collision was already reported.
      if (!incremental && existingInstance != null) {
        // we could have a namecross problem with an actual element in the target scope
        if (!hasDuplicateElement) {
          manager.reportProblemForElement(ElaborationDebugZone.BINDS_PASS, true, "DUPLICATE_BOUND_INSTANCE: Duplicate bound instance ''{0}'' added from instance ''{1}''", bind, null, bind.getName(), bindOrigin);
        }
        return;
      }

      ELInstance subInstance = ELInstance.of(bind, newPath, manager);
      // Uses the same visited rule as for arrays.
      newTops.add(ELInstanceInContext.of(subInstance, targetContext, bindByTypeName ? subInstanceVisited : new OptimizedIdentityHashSet<>(), parentDepth[0], isUnderProgram));
    }
  }

  /**
   * Checks whether the instance at the given path is enclosed, through generate blocks only, by a program.
   * 
   * @param targetInstancePath
   * @param memory
   * @return
   */
  private static boolean internalIsUnderGenerateInProgram(ElementPath targetInstancePath, IELMemory memory) {
    // A missing path or memory gives false.
    if (targetInstancePath == null || memory == null) {
      return false;
    }
    
    // The climb starts at the parent of the target path.
    ElementPath starting = ElementPath.upperPathOf(targetInstancePath);
    if (starting == null || starting.isEmpty()) {
      return false;
    }
    
    IRfNamedElement.ElementKind designKind = IRfNamedElement.ElementKind.UNKNOWN;

    // Stops at the first ancestor that is not a Verilog generate block. A missing instance along
    // the way gives false.
    do { // climb up through the enclosing generate blocks
      ELInstance instance = memory.instanceFor(starting);
      if (instance == null) {
        return false;
      }
      
      designKind = DesignUtils.getDesignKind(instance.getBinding(false));
      if (designKind != IRfNamedElement.ElementKind.VLOG_GENERATE) {
        break;
      }
      
      starting = ELUtils.upperPathOf(starting);
    } while (starting != null && !starting.isEmpty());

    // Only a program as that first non-generate ancestor gives true. Reaching the root through
    // generate blocks alone gives false.
    if (designKind == IRfNamedElement.ElementKind.VLOG_PROGRAM) {
      return true;
    }
    
    return false;
  }
}
