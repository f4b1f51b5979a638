/*
 * Converts one HDL operator into a list of LFProgram logic-form programs. convert checks the
 * progress monitor before and after the work. convertOperator then picks one handler from the
 * operator's qualifiers and the converter options: event control, declaration, assignment or
 * association, alias, or select assignment. Most handlers flatten the left side into written Hids
 * and the right side into driver Hids, and emit one LFFanIn program per written Hid. Ternary
 * conditions, select expressions and assignment patterns wrap those programs in implications. The
 * option sets are fixed at construction and shared by every conversion.
 */
package ro.evvono.dvt.logic.form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.DummyField;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISContext;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.OptimizedUtils;

public class LFOperatorConverter {

	private Set<LFConverterOptions> options;
	private Set<HidFlatteningOption> flatteningOptions;
	/**
	 * Holds the flattening options plus IGNORE_OBJECTS_IN_SELECTS. Comparing a flattening with
	 * this set against one without it finds the left-side Hids that occur only inside selects.
	 */
	private Set<HidFlatteningOption> flatteningOptionsNoSelects;
	private GoToInfo.GoToInfoSupplier goToInfoSupplier;
	private IProgressMonitor monitor;

	public LFOperatorConverter(Set<LFConverterOptions> options, Set<HidFlatteningOption> flatteningOptions, GoToInfo.GoToInfoSupplier goToInfoSupplier, IProgressMonitor monitor) {
		super();
		this.options = options;
		this.flatteningOptions = flatteningOptions;
		this.flatteningOptionsNoSelects = makeFlatteningOptionsNoSelects(flatteningOptions);
		this.goToInfoSupplier = goToInfoSupplier;
		// A null monitor is replaced here, so convert can call isCanceled with no null check.
		this.monitor = (monitor != null) ? monitor : new NullProgressMonitor();
	}
	
	public final List<LFProgram> convert(IHidOperator operator, IRfNamedElement scope) {
		// Cancellation yields null rather than an empty list, so callers can tell it apart from an
		// operator that produced no programs.
		if (monitor.isCanceled())
			return null;
		List<LFProgram> progs = convertOperator(operator, scope);
		if (monitor.isCanceled())
			return null;
		return progs;
	}
	
	// PRIVATE --------------------------------------------------------------------------------------------------------------------
	
	private static final Set<HidFlatteningOption> makeFlatteningOptionsNoSelects(Set<HidFlatteningOption> options) {
		// When the option is already present, the same set instance is returned and both fields
		// share it.
		if (!options.contains(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS)) {
			// EnumSet.copyOf rejects an empty collection that is not itself an EnumSet, so the
			// empty case builds the set with noneOf instead.
			EnumSet<HidFlatteningOption> optionsNoSelects = options.isEmpty() ? EnumSet.noneOf(HidFlatteningOption.class) : EnumSet.copyOf(options);
			optionsNoSelects.add(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS);
			return optionsNoSelects;
		}
		else
			return options;
	}
	
	@NotNull private List<LFProgram> convertOperator(IHidOperator operator, IRfNamedElement scope) {
		if (operator == null)
			return Collections.emptyList();
		// The first matching branch wins, so the order matters. An event-control operator is never
		// treated as an assignment, and a declaration is matched before the assignment kinds.
		// IGNORE_NON_BLOCKING_ASSIGNMENTS only filters VLOG operators. Associations that are
		// argument values or pattern values fall through to the later checks.
		if (operator.hasOccurrence(HidQualifierCache.IS_EVENT_CONTROL_QUALIFIER))
			return convertEventControlOperator(operator);
		else if (operator.hasOccurrence(HidQualifierCache.ALL_DECLARATION_QUALIFIERS) && !options.contains(LFConverterOptions.IGNORE_DECLARATIONS))
			return convertDeclarationOperator(operator, scope);
		else if (operator.hasOccurrence(HidQualifierCache.ALL_BLOCKING_ASSIGN_QUALIFIERS) && !options.contains(LFConverterOptions.IGNORE_BLOCKING_ASSIGNMENTS))
			return convertAssignmentOperator(operator, scope);
		else if (operator.hasOccurrence(HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER) && 
				 !(operator.getLanguageKind() == LanguageKind.VLOG && options.contains(LFConverterOptions.IGNORE_NON_BLOCKING_ASSIGNMENTS)))
			return convertAssignmentOperator(operator, scope);
		else if (operator.hasOccurrence(HidQualifierCache.IS_ASSOCIATION_QUALIFIER) && 
				 !operator.hasOccurrence(HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER) &&
				 !options.contains(LFConverterOptions.IGNORE_ASSOCIATIONS) &&
				 !operator.hasOccurrence(HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER))
			return convertAssignmentOperator(operator, scope);
		else if (operator.hasOccurrence(HidQualifierCache.IS_ALIAS_QUALIFIER) && !options.contains(LFConverterOptions.IGNORE_ALIASES))
			return convertAliasOperator(operator, scope);
		else if (operator.hasOccurrence(HidQualifierCache.ALL_BLOCKING_SELECT_ASSIGN_QUALIFIERS) && !options.contains(LFConverterOptions.IGNORE_BLOCKING_ASSIGNMENTS))
			return convertSelectAssignmentOperator(operator, scope);
		else if (operator.hasOccurrence(HidQualifierCache.IS_NONBLOCKING_SELECT_ASSIGN_QUALIFIER))
			return convertSelectAssignmentOperator(operator, scope);
		else
			return Collections.emptyList();
	}

	private List<LFProgram> convertEventControlOperator(IHidOperator operator) {
		// A ternary operator that carries an event-control qualifier produces no programs.
		if (operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR)
			return Collections.emptyList();
		
		// Sequential or combinational block?
		Set<IHid> clocks = new LinkedHashSet<IHid>();
		// Verilog clock events are collected first, and VHDL ones only if none were found. The set
		// is used only to test whether it is empty.
		DesignUtils.collectVLOGClockEventHids(operator, clocks, true);
		if (clocks.isEmpty())
			DesignUtils.collectVHDLClockEventHids(operator, clocks, true);
		boolean hasClocks = !clocks.isEmpty();
		
		// Filter?
		if ((!hasClocks && options.contains(LFConverterOptions.IGNORE_COMBINATIONAL_EVENT_CONTROLS)) || (hasClocks && options.contains(LFConverterOptions.IGNORE_SEQUENTIAL_EVENT_CONTROLS)))
			return Collections.emptyList();
		
		GoToInfo marker = goToInfoSupplier.get(operator.getOccurrence(), "");
		LFFormula ec = LFFormula.f(operator, marker);
		// A clocked (sequential) block implies BREAK and a combinational one implies CONTINUE.
		LFProgram.LFImplication prog = ec.imply(hasClocks ? LFProgram.BREAK : LFProgram.CONTINUE);
		return Collections.singletonList(prog);
	}

	private List<LFProgram> convertDeclarationOperator(IHidOperator operator, IRfNamedElement declarationScope) {
		GoToInfo marker = goToInfoSupplier.get(operator.getOccurrence(), "");
		List<IHid> lhHids = new ArrayList<IHid>(4);

		// Convert the LHHids
		Predicate<IHidObject> lhSide = (hidObject) -> {
			IHid hid  = HidUtils.getHidFrom(hidObject);
			if (HidUtils.isHidImplicit(hid) && ((IHidImplicit)hid).isID() && declarationScope != null) {
				IRfNamedElement resolvedElement = declarationScope.semanticGetMember(hid.getName(), hid, (declarationScope != null && declarationScope.getDeclaration() != null) ? declarationScope.getDeclaration().getParserPath() : null, declarationScope, null, true, true, false);
				if (resolvedElement != null)
					hid = HidUtils.DEFAULT_BUILDERS.buildHid(resolvedElement.getName(), resolvedElement, new HidOccurrence(-1, -1, -1, HidQualifierCache.FORMAL_PART_QUALIFIER, null), HidQualifierCache.FORMAL_PART_QUALIFIER);
			}
			if (hid != null) lhHids.add(hid);
			return true;
		};
		HidUtils.flattenToObjects(lhSide, operator.getLHValue(), flatteningOptions);
		List<LFProgram> progs = new ArrayList<LFProgram>(lhHids.size());
		
		// Declarations pass no select-only left-side drivers.
		internalConvertAssignmentRHSide(lhHids, OptimizedUtils.asList(operator.getRHValues(), false), Collections.emptyList(), declarationScope, marker, progs);
		return progs;
	}

	/**
	 * Supplies transformAssignmentPattern with the member that matches each position or name of a
	 * pattern. The answer comes from the resolved type of the written Hid, and looked-up members
	 * are cached in the instance.
	 */
	private static class LFAssignmentContext implements ISContext {

		private IRfNamedElement correspondentScope;
		private Hid correspondentFieldHid;
		private List<IRfNamedElement> cacheMembers;
		private IRfNamedElement cacheMemberOfList;
		
		/**
		 * Returns null when either part is missing, and callers then skip that written Hid.
		 */
		private static LFAssignmentContext of(IRfNamedElement correspondentScope, Hid correspondentFieldHid) {
			if (correspondentScope == null || correspondentFieldHid == null)
				return null;
			return new LFAssignmentContext(correspondentScope, correspondentFieldHid);
		}

		private LFAssignmentContext(IRfNamedElement correspondentScope, Hid correspondentFieldHid) {
			super();
			this.correspondentScope = correspondentScope;
			this.correspondentFieldHid = correspondentFieldHid;
		}

		/**
		 * For a non-associative list type, every position maps to one cached DummyField typed as
		 * the element type, so a[0] and a[5] get the same member. Associative arrays give null.
		 */
		@Override
		public IRfNamedElement calculateCorrespondentByPosition(int position) {
			if (correspondentScope instanceof IRfListType) {
				IRfListType listScope = (IRfListType)correspondentScope;
				if (listScope == correspondentScope) {
					if (listScope.isAssociativeArray())
						return null;
					if (cacheMemberOfList == null)
						cacheMemberOfList = new DummyField("Pos0", ((IRfListType)correspondentScope).getLanguageKind() == LanguageKind.VHDL ? IRfFieldElement.VHDL_VARIABLE : IRfFieldElement.VLOG_FIELD, IRfFieldElement.VHDL_INTERFACE_NONE, listScope, listScope.getAssociatedType());
					return cacheMemberOfList;
				}
			}
			if (correspondentScope instanceof IRfListType) {
				if (cacheMemberOfList == null) 
					cacheMemberOfList = correspondentFieldHid.getElement();
				return cacheMemberOfList;
			}
			else if (correspondentScope instanceof IRfCompositeTypeElement) {
				// Members are cached on the first call. A null member collection is not cached, so
				// the lookup is retried on the next call.
				if (cacheMembers == null) {
					Collection<? extends IRfNamedElement> members = correspondentScope.getMembers(true, true);
					if (members == null)
						return null;
					cacheMembers = new ArrayList<IRfNamedElement>(members);
				}
				// Out-of-range positions give null; for example, position 3 on a struct with 3
				// members.
				return ((position >= 0) && (position < cacheMembers.size())) ? cacheMembers.get(position) : null;
			}
			else
				return null;
		}

		@Override
		public IRfNamedElement calculateCorrespondentByName(String name, IHidObject originalFormalPart, IRfNamedElement initialScope) {
			// Lookup by name is only possible on composite types. List types and all other scopes
			// give null.
			if (correspondentScope instanceof IRfListType)
				return null;
			else if (!(correspondentScope instanceof IRfCompositeTypeElement))
				return null;
			else {
				return ((IRfCompositeTypeElement)correspondentScope).semanticGetLocalMember(name, null, null, null, new HashSet<IRfNamedElement>(), null, false, true, false);
			}
		}

		@Override
		public Hid getAssignPatternLHSideHid() {
			return correspondentFieldHid;
		}

		@Override
		public boolean isStruct() {
			if (correspondentScope instanceof IRfCompositeTypeElement && ((IRfCompositeTypeElement)correspondentScope).isStruct())
				return true;
			else
				return false;
		}
		
		
	}
	
	/**
	 * Builds the programs for one assignment. Written Hids in lhHids each get a fan-in from the
	 * right-side Hids plus the non-implicit lhDrivers. Assignment patterns are expanded into
	 * per-member associations. Empty or null lhHids produce nothing.
	 */
	private void internalConvertAssignmentRHSide(Collection<IHid> lhHids, Collection<IHidObject> rhSideObjects, Collection<IHid> lhDrivers, IRfNamedElement declarationScope, GoToInfo marker, Collection<LFProgram> result) {
		if ((lhHids == null) || lhHids.isEmpty())
			return;
		List<IHid> collectedDrivers = new ArrayList<IHid>(4);
		List<LFProgram> collectedAssociations = new ArrayList<LFProgram>(2);
		AtomicBoolean isObjectAssignmentPattern = new AtomicBoolean(false);
		
		// For each LHHid and RHSide element create an LFProgram
		Predicate<IHidObject> rhSide = (hidObject) -> {
			// Assignment patterns and aggregates add no Hids of their own to collectedDrivers.
			// Each written Hid instead gets the pattern rewritten against its type.
			if (HidUtils.isOperator(hidObject) && (((HidOperator)hidObject).isAssignmentPattern() || ((HidOperator)hidObject).isAggregate())) {
				isObjectAssignmentPattern.set(true);
				for(IHid correspondentHid : lhHids) {
					// The transformation works on an upwards copy of the written Hid.
					// makeLHSideHid returns null for an IHid that is not a Hid.
					correspondentHid = makeLHSideHid(correspondentHid);
					LFAssignmentContext context = makeAssignmentPatternContext(correspondentHid);
					if (context == null)
						continue;
					HidOperator newAssignPattern = HidUtils.transformAssignmentPattern((HidOperator)hidObject, context, declarationScope, false, HidUtils.DEFAULT_BUILDERS);
					// Null or the unchanged pattern means nothing could be mapped, so this written
					// Hid gets no associations.
					if ((newAssignPattern == null) || (newAssignPattern == hidObject))
						continue;
					ListContainer<IHidObject> associationOperators = newAssignPattern.getRHValues();
					for(IHidObject operator : associationOperators) {
						// Only operators with the pattern-value qualifier are member associations.
						// Each one is converted as its own binary assignment.
						if (!HidUtils.isOperator(operator) || !((HidOperator)operator).hasOccurrence(HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER))
							continue;
						HidOperator association = (HidOperator)operator;
						internalConvertBinaryOperator(association.getLHValue(), OptimizedUtils.asList(association.getRHValues(), false), false, declarationScope, marker, collectedAssociations);
					}
				}
				return false;
			}
			else {
				IHid hid = HidUtils.getHidFrom(hidObject);
				if (hid != null)
					collectedDrivers.add(hid);
				return true;
			}
		};
		HidUtils.flattenToObjects(rhSide, rhSideObjects, flatteningOptions);
		// One implication with an empty formula over the sequence of all associations is added per
		// written Hid. For example, two written Hids and three associations give two implications
		// that share one three-step sequence.
		if (!collectedAssociations.isEmpty()) {
			int lhSize = lhHids.size();
			LFProgram implied = LFUtils.makeSequence(collectedAssociations);
			for(int i=0 ; i<lhSize ; ++i) {
				LFProgram.LFImplication prog = LFUtils.makeImplication(LFFormula.EMPTY, implied);
				addProg(prog, result);
			}
		}

		
		// Add all the non-implicit lhDrivers to "collectedDrivers"
		if (lhDrivers != null && !lhDrivers.isEmpty()){
			for(IHid lhDriver : lhDrivers) {
				if (lhDriver instanceof HidImplicit)
					continue;
				collectedDrivers.add(lhDriver);
			}
		}
		
		// With this option, a pattern assignment with no drivers keeps only its association
		// programs and gets no fan-ins.
		if (isObjectAssignmentPattern.get() && options != null && options.contains(LFConverterOptions.IGNORE_NULL_DRIVERS_ASSOCIATIONS_IN_ASSIGNMENT_PATTERNS) && collectedDrivers.isEmpty()) {
			return;
		}
	
		// Every written Hid gets its own LFFanIn with the same driver list and the assignment
		// marker. Hids for which LFFanIn.of gives null are skipped.
		for(IHid written : lhHids) {
			LFFanIn fan = LFFanIn.of(written);
			if (fan == null)
				continue;
			fan.addAllToBorder(collectedDrivers);
			fan.setMarker(marker);
			addProg(LFProgram.p(fan), result);
		}
	}

	private static Hid makeLHSideHid(IHid hid) {
		return HidUtils.isHid(hid) ? ((Hid)hid).upwardsCopy(true) : null;
	}

	private static LFAssignmentContext makeAssignmentPatternContext(IHid lhHid) {
		// The context type is the resolved type of the written element, with one level of type
		// alias unwrapped. An element without an associated type gives a null context.
		IRfNamedElement element = HidUtils.getResolvedElement(lhHid);
		IRfNamedElement assoc = (element instanceof IRfAssociatedTypeElement) ? ((IRfAssociatedTypeElement)element).getResolvedType(true) : null;
		if (assoc instanceof IRfTypeAliasElement)
			assoc = ((IRfTypeAliasElement)assoc).getTranslatedType();
		LFAssignmentContext context = LFAssignmentContext.of(assoc, (Hid)lhHid);
		return context;
	}
	
	/**
	 * The left value is the select expression. Only a single right value that is an operator is
	 * converted, and its programs are sequenced under expression ⇒ sequence.
	 */
	private List<LFProgram> convertSelectAssignmentOperator(IHidOperator operator, IRfNamedElement declarationScope) {
		GoToInfo marker = goToInfoSupplier.get(operator.getOccurrence(), "");
		List<LFProgram> progs = new ArrayList<LFProgram>();
		
		LFFormula expression = LFFormula.f(operator.getLHValue(), marker);
		ListContainer<IHidObject> rhValues = operator.getRHValues();
		// With several right values, or when makeSequence gives null, the unwrapped and possibly
		// empty list is returned.
		if (rhValues.size() == 1) {
			IHidObject rfHidObject = rhValues.get(0);
			if (HidUtils.isOperator(rfHidObject)) {
				IHidOperator assignment = (IHidOperator)rfHidObject;
				internalConvertBinaryOperator(assignment.getLHValue(), OptimizedUtils.asList(assignment.getRHValues(), false), true, declarationScope, marker, progs);
			}
			LFProgram conj = LFUtils.makeSequence(progs);
			if (conj != null) {
				return Collections.singletonList(expression.imply(conj));
			}
		}
		return progs;
	}

	/**
	 * Every alias value is treated as written, with all the other values as its drivers. Values a,
	 * b and c give a←{b,c}, b←{a,c} and c←{a,b}.
	 */
	private List<LFProgram> convertAliasOperator(IHidOperator operator, IRfNamedElement declarationScope) {
		GoToInfo marker = goToInfoSupplier.get(operator.getOccurrence(), "");
		List<IHidObject> aValues = OptimizedUtils.asList(operator.getRHValues(), false);
		List<LFProgram> progs = new ArrayList<LFProgram>();
		
		for(IHidObject aValue : aValues) {
			List<IHidObject> other = new ArrayList<IHidObject>(aValues);
			// remove drops the first element equal to aValue. A value that appears twice therefore
			// still drives itself once.
			other.remove(aValue);
			internalConvertBinaryOperator(aValue, other, false, declarationScope, marker, progs);
		}
		return progs;
	}
	
	private List<LFProgram> convertAssignmentOperator(IHidOperator operator, IRfNamedElement declarationScope) {
		GoToInfo marker = goToInfoSupplier.get(operator.getOccurrence(), "");
		List<LFProgram> progs = new ArrayList<LFProgram>();
		
		ListContainer<IHidObject> rhValues = operator.getRHValues();
		// Only the first right value is tested. If it is a ternary, any further right values are
		// not converted.
		if (!rhValues.isEmpty() && isTernaryOperator(rhValues.get(0))) {
			internalConvertTernaryOperator(operator.getLHValue(), (IHidOperator)rhValues.get(0), true, declarationScope, marker, progs);
		}
		else {
			internalConvertBinaryOperator(operator.getLHValue(), OptimizedUtils.asList(rhValues, false), true, declarationScope, marker, progs);
		}
		return progs;
	}
	
	private void internalConvertBinaryOperator(IHidObject lhValue, List<IHidObject> rhValues, boolean testNoSelects, IRfNamedElement declarationScope, GoToInfo marker, List<LFProgram> progs) {
		Collection<IHid> lhHidsSelects = HidUtils.flattenToHids(lhValue, flatteningOptions);
		// When testNoSelects is false, both names refer to the same collection, so no select-only
		// drivers can arise.
		Collection<IHid> lhHidsNoSelects = testNoSelects ? HidUtils.flattenToHids(lhValue, flatteningOptionsNoSelects) : lhHidsSelects;
		boolean hasHidsInSelects = false;
		// The counts differ when some Hids occur only inside selects. removeAll leaves just those
		// in lhHidsSelects. For example, a[i] flattens to {a, i} with selects and to {a} without,
		// so i becomes a driver.
		if (lhHidsSelects.size() != lhHidsNoSelects.size())
			hasHidsInSelects = lhHidsSelects.removeAll(lhHidsNoSelects);
		internalConvertAssignmentRHSide(lhHidsNoSelects, rhValues, hasHidsInSelects ? lhHidsSelects : Collections.emptyList(), declarationScope, marker, progs);
	}
	
	private void internalConvertTernaryOperator(IHidObject lhValue, IHidOperator rhTernaryOperator, boolean testNoSelects, IRfNamedElement declarationScope, GoToInfo assignmentMarker, List<LFProgram> progs) {
		Collection<IHid> lhHidsSelects = HidUtils.flattenToHids(lhValue, flatteningOptions);
		Collection<IHid> lhHidsNoSelects = testNoSelects ? HidUtils.flattenToHids(lhValue, flatteningOptionsNoSelects) : lhHidsSelects;
		boolean hasHidsInSelects = false;
		if (lhHidsSelects.size() != lhHidsNoSelects.size())
			hasHidsInSelects = lhHidsSelects.removeAll(lhHidsNoSelects);
		internalRecursiveConvertTernaryOperator(lhHidsNoSelects, rhTernaryOperator, hasHidsInSelects ? lhHidsSelects : Collections.emptyList(), declarationScope, assignmentMarker, progs);
	}
	
	/**
	 * Recursively turns a chain of ternaries into implications. The value at index 1 is implied by
	 * the condition and the value at index 0 by its negation, and index 1 is emitted first. Leaf
	 * programs are wrapped one by one, while a nested ternary's programs are sequenced under one
	 * implication. For x = c ? A : B, with rhValues [B, A], the output is c⇒fan(x←A) followed by
	 * ¬c⇒fan(x←B).
	 */
	private List<LFProgram> internalRecursiveConvertTernaryOperator(Collection<IHid> lhHids, IHidOperator ternaryOperator, Collection<IHid> lhDrivers, IRfNamedElement declarationScope, GoToInfo assignmentMarker, List<LFProgram> progs) {
		// Conditions carry the ternary's own marker, while the fan-ins keep the assignment marker.
		GoToInfo conditionMarker = goToInfoSupplier.get(ternaryOperator.getOccurrence(), "");
		IHidObject condition = ternaryOperator.getLHValue();
		LFFormula conditionFormula = LFFormula.f(condition, conditionMarker);
		
		ListContainer<IHidObject> rhValues = ternaryOperator.getRHValues();
		
		for(int index = 1 ; index >= 0 ; --index) {
			IHidObject ternaryPartValue = rhValues.get(index);
			LFFormula implyingFormula = (index == 1) ? conditionFormula : conditionFormula.not();
			if (!isTernaryOperator(ternaryPartValue)) {
				List<LFProgram> rhProgs = new ArrayList<LFProgram>(2);
				internalConvertAssignmentRHSide(lhHids, Collections.singletonList(ternaryPartValue), lhDrivers, declarationScope, assignmentMarker, rhProgs);
				for(LFProgram rhProg : rhProgs) {
					progs.add(implyingFormula.imply(rhProg));
				}
			}
			else {
				List<LFProgram> rhProgs = new ArrayList<LFProgram>(2);
				internalRecursiveConvertTernaryOperator(lhHids, (IHidOperator)ternaryPartValue, lhDrivers, declarationScope, assignmentMarker, rhProgs);
				progs.add(implyingFormula.imply(LFUtils.makeSequence(rhProgs)));
			}
		}
		return progs;
	}
	
	private boolean isTernaryOperator(IHidObject hidObject) {
		if (hidObject instanceof IHidOperator && ((IHidOperator)hidObject).isConditionalTernary())
			return true;
		else
			return false;
	}

	/**
	 * Null programs, such as an implication whose parts could not be built, are dropped.
	 */
	private void addProg(LFProgram prog, Collection<LFProgram> progs) {
		if (prog == null)
			return;
		progs.add(prog);
	}
	
}
