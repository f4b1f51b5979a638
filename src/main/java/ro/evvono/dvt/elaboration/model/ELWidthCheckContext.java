/*
 * Holds the parameter values, hierarchy paths and manager that width checks need to build
 * hierarchical-identifier evaluators, and chooses which values and path apply to a given scope.
 * Callers get instances only through the static factories, which create one of two nested
 * subclasses. The port-connection variant keeps a binding with its own values and path, plus a
 * second set of context values and path, and switches between them by comparing the scope with the
 * binding. The common variant keeps one value set and a collection of paths, and always uses the
 * first path. The reduced-checks flag is mutable per instance, and copies made by getCopy start
 * with it false.
 */
package ro.evvono.dvt.elaboration.model;

import java.util.Collection;
import java.util.Collections;
import java.util.StringJoiner;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

public abstract class ELWidthCheckContext {
	
	/**
	 * Formal-part lookups use paramValues with hierarchyPath, and all other lookups use
	 * contextParamValues with contextHierarchyPath.
	 */
	private static class ELPortConnectionWidthCheckContext extends ELWidthCheckContext {
		private IRfDesignElement binding;
		private ElementPath hierarchyPath;
		private ElementPath contextHierarchyPath;
		private ELParamValues contextParamValues;
				
		/**
		 * Fields are stored as passed, with no null replacement, so any of them may be null here,
		 * unlike the common variant.
		 */
		private ELPortConnectionWidthCheckContext(ELParamValues paramValues, ElementPath hierarchyPath, IRfDesignElement binding,
				ELParamValues contextParamValues, ElementPath contextHierarchyPath, ELManager manager) {
			super(manager);
			this.binding = binding;
			this.paramValues = paramValues;
			this.hierarchyPath = hierarchyPath;
			this.contextParamValues = contextParamValues;
			this.contextHierarchyPath = contextHierarchyPath;
		}
		
		/**
		 * Leaves every field except manager null; getCopy fills them in right after.
		 */
		public ELPortConnectionWidthCheckContext(ELManager manager) {
			super(manager);
		}

		public IHidEvaluator getEvaluatorForPortConnections(IRfNamedElement origin, boolean isFormalPart) {
			if(isFormalPart) {
				return paramValues.getHidEvaluator(origin, hierarchyPath, manager);
			}
			
			return contextParamValues.getHidEvaluator(origin, contextHierarchyPath, manager);
		}

		@Override
		public IHidEvaluator getEvaluator(IRfNamedElement scope) {
			// A scope equal to the binding counts as the formal part. binding must be non-null
			// here, or equals throws a NullPointerException.
			return getEvaluatorForPortConnections(scope, binding.equals(scope));
		}
		
		public ELParamValues getValues(IRfScopeElement enclosingScope) {
			return binding.equals(enclosingScope) ? paramValues : contextParamValues;
		}

		@Override
		public String getPathsTextForError() {
			// Only the context path goes into error text; the empty string for a null path keeps
			// the @NotNull contract of the base declaration.
			return contextHierarchyPath != null ? contextHierarchyPath.toString() : "";
		}
		
		public ElementPath getFirstPath(IRfScopeElement enclosingScope) {
			// Uses the same binding test as getEvaluator, so the path always pairs with the value
			// set chosen by getValues.
			return binding.equals(enclosingScope) ? hierarchyPath : contextHierarchyPath;
		}
		
		public ElementPath getFirstPath(boolean isFormalPart) {
			return isFormalPart ? hierarchyPath : contextHierarchyPath;
		}

		public IRfDesignElement getBinding() {
			return binding;
		}

		@Override
		public ELPortConnectionWidthCheckContext getCopy() {
			// Shallow copy that shares the same binding, value and path objects with the original.
			ELPortConnectionWidthCheckContext copy = new ELPortConnectionWidthCheckContext(manager);
			copy.binding = binding;
			copy.hierarchyPath = hierarchyPath;
			copy.paramValues = paramValues;
			copy.contextHierarchyPath = contextHierarchyPath;
			copy.contextParamValues = contextParamValues;
			
			return copy;
		}
	}
	
	/**
	 * Every evaluator and path query ignores its scope or isFormalPart argument and uses
	 * paramValues with firstPath.
	 */
	private static class ELCommonWidthCheckContext extends ELWidthCheckContext {
		private Collection<ElementPath> paths;
		private ElementPath firstPath;
		
		private ELCommonWidthCheckContext(ELParamValues paramValues, Collection<ElementPath> paths, ELManager manager) {
			super(manager);
			// Null inputs become ELParamValues.EMPTY and an empty list, so later evaluator calls
			// and the loop in getPathsTextForError need no null checks.
			this.paramValues = paramValues != null ? paramValues : ELParamValues.EMPTY;
			this.paths = paths == null ? Collections.emptyList() : paths;
			// firstPath is the first element in the collection's iteration order, or null when it
			// is empty; e.g. paths [top.a, top.b] give top.a.
			this.firstPath = this.paths.isEmpty() ?  null : this.paths.iterator().next();
		}

		/**
		 * Leaves paths and firstPath null; getCopy assigns them.
		 */
		public ELCommonWidthCheckContext(ELManager manager) {
			super(manager);
		}

		@Override
		public IHidEvaluator getEvaluatorForPortConnections(IRfNamedElement origin, boolean isFormalPart) {
			return paramValues.getHidEvaluator(origin, firstPath, manager);
		}
		
		@Override
		public IHidEvaluator getEvaluator(IRfNamedElement scope) {
			return paramValues.getHidEvaluator(scope, firstPath, manager);
		}

		@Override
		public String getPathsTextForError() {
			// Joins with a bare comma, e.g. top.a and top.b give "top.a,top.b"; no paths give "".
			StringJoiner sj = new StringJoiner(",");
			
			for(ElementPath path : paths) {
				sj.add(path.toString());
			}
			
			return sj.toString();
		}
		
		public ElementPath getFirstPath(IRfScopeElement enclosingScope) {
			return firstPath;
		}
		
		public ElementPath getFirstPath(boolean isFormalPart) {
			return firstPath;
		}
		
		@Override
		public ELCommonWidthCheckContext getCopy() {
			ELCommonWidthCheckContext copy = new ELCommonWidthCheckContext(manager);
			copy.paramValues = paramValues;
			copy.paths = paths;
			copy.firstPath = firstPath;
			
			return copy;
		}
	}
	
	/**
	 * Assigned by the subclass constructors and copies, not by the base constructor.
	 */
	protected ELParamValues paramValues;
	protected ELManager manager;
	/**
	 * Starts false, meaning full checks.
	 */
	private boolean isReducedChecks;
	
	/**
	 * Being private, only the nested classes can extend this type.
	 */
	private ELWidthCheckContext(ELManager manager) {
		this.manager = manager;
	}
	
	public ELManager getManager() {
		return manager;
	}

	@NotNull
	public abstract String getPathsTextForError();
	public abstract ElementPath getFirstPath(boolean isFormalPart);
	public abstract ElementPath getFirstPath(IRfScopeElement enclosingScope);
	public abstract IHidEvaluator getEvaluatorForPortConnections(IRfNamedElement origin, boolean isFormalPart);
	public abstract IHidEvaluator getEvaluator(IRfNamedElement scope);
	public abstract ELWidthCheckContext getCopy();
	
	public static ELWidthCheckContext of(ELParamValues paramValues, ElementPath hierarchyPath, IRfDesignElement binding,
			ELParamValues contextParamValues, ElementPath contextHierarchyPath, ELManager manager) {
		return new ELPortConnectionWidthCheckContext(paramValues, hierarchyPath, binding, contextParamValues, contextHierarchyPath, manager);
	}
	
	public static ELWidthCheckContext of(ELParamValues paramValues, Collection<ElementPath> paths, ELManager manager) {
		return new ELCommonWidthCheckContext(paramValues, paths, manager);
	}
	
	public static ELWidthCheckContext empty(ELManager manager) {
		// No paths, so firstPath is null and the error text is "".
		return new ELCommonWidthCheckContext(ELParamValues.EMPTY, null, manager);
	}
	
	/**
	 * Base default. Only the port-connection variant returns a real binding.
	 */
	public IRfDesignElement getBinding() {
		return null;
	}
	
	/**
	 * The common variant inherits this and ignores the scope. The port-connection variant
	 * overrides it.
	 */
	public ELParamValues getValues(IRfScopeElement enclosingScope) {
		return paramValues;
	}
	
	/**
	 * Sets the state of the performed checks, full or reduced checks.
	 * @param value A boolean value, true for reduced checks, false for full checks.
	 * @return The previous value of the reduced checks, true or false.
	 */
	public boolean setReducedChecks(boolean value) {
		// Returning the old value lets a caller switch modes for a nested step and put the earlier
		// mode back afterwards.
		boolean prevValue = isReducedChecks;
		isReducedChecks = value;
		return prevValue;
	}

	/**
	 * Checks if the reduced type of checks are performed during elaboration.
	 * @return True, if reduced checks otherwise false if full checks.
	 */
	public boolean isReducedChecks() {
		return isReducedChecks;
	}
}
