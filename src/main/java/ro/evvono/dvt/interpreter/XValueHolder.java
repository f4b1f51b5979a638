/*
 * Stores the runtime values of one interpreter scope, such as a class object, struct or union,
 * package, design element, block or method frame, as a name-to-value map, and resolves identifiers
 * against it. Lookups enter through getValue/getValueImpl and try, in order, special names, a
 * referenced holder, stored values, the static holder, the package or instance scope and then the
 * enclosing chain. A member that is missing is created on first access by createValue. Class-like
 * holders share their values map on assignment, so handles alias one object, while struct and
 * union holders are copied member by member. initLocalVariables runs declaration initializers,
 * deferring static ones behind lazy placeholders that are evaluated on first read or in a second
 * pass.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.OperationCanceledException;
import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueType;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim.XSimMode;
import ro.evvono.dvt.interpreter.dpi.IXSystemCFactory;
import ro.evvono.dvt.interpreter.dpi.types.IXDPICUtils;
import ro.evvono.dvt.interpreter.dpi.types.IXDPITypePackerManager;
import ro.evvono.dvt.interpreter.sim.XSimRegion.XRegionKind;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfConstraintElement;
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.IRfCovergroup;
import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.QualifiedNameOptions;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidObjectWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.DVTUnpackedStruct;
import ro.evvono.dvt.utils.StructMemberContextInfo;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.UnpackedStructContext;
import ro.evvono.dvt.utils.VhdlEnum;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.dvt.utils.VlogShortrealNumber;

/**
 * Indirection class which will contain final value (Value@String) and can be used
 * instead of final value for getting and updating value
 * 
 */
public class XValueHolder implements IELParamValue
{
	public static final String ROV = "__rov__";
	
	/**
	 * Placeholder put in a values map for a static member whose initializer has not run yet.
	 * getExistingValue calls evaluate() when it meets one and then reads the map again, so an
	 * evaluate implementation must remove or replace its own entry. Every copy or update operation
	 * throws; only the display methods return a pending text.
	 */
	static abstract class XUninitValue implements IELParamValue {
		protected XUninitValue() {
		}
		public abstract void evaluate();
		@Override
		public ELManager getManager() { throw new UnsupportedOperationException(); }
		@Override
		public boolean updateValue(IELParamValue newResult, IHidEvaluationGuardian guardian) { throw new UnsupportedOperationException(); }
		@Override
		public IELParamValue copy() { throw new UnsupportedOperationException(); }
		@Override
		public IELParamValue shallowCopy() { throw new UnsupportedOperationException(); }
		@Override
		public IELParamValue scalarCopy() { throw new UnsupportedOperationException(); }
		@Override
		public String toNiceString(	final BitVectorContext context, final int radix, final boolean useCharLimit, final boolean useLowerCaseMaskType) {
			return "[static init pending ...]";
		}
		@Override
		public String getDebuggerTypeName(boolean isFormal) {
			return "[static init pending ...]";
		}
	}

	/**
	 * Event variable whose state is a trigger count and the time of the last trigger. Both are
	 * kept in one-element arrays so that after assigning one event to another, the two holders
	 * share the same arrays and see each other's triggers.
	 */
	public static class XEventValueHolder extends XValueHolder {
		/**
		 * A timestamp of MINUS_ONE_DECIMAL marks an event that has not been triggered since it was
		 * created or cleared.
		 */
		private BigDecimal[] triggerTimestamp = new BigDecimal[]{ XUtils.MINUS_ONE_DECIMAL };
		private int[] triggerCount = new int[1];
		
		public XEventValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType,
				IELParamValue enclosing, XInstValueHolder instanceScope) {
			super(factory, xAssociatedType, enclosing, instanceScope, false, false);
		}

		/**
		 * Null pointer is used to clear received events
		 */
		@Override
		protected boolean updateValue(IELParamValue newResult, boolean keepRef) {
			
			// NULL_VALUE resets both counters; the update counts as a change only if the event had
			// been triggered before.
			boolean isModified = false;
			if(IELParamValue.NULL_VALUE == newResult) {
				isModified = triggerCount[0] != 0 || triggerTimestamp[0] != XUtils.MINUS_ONE_DECIMAL;
				triggerCount[0] = 0;
				triggerTimestamp[0] = XUtils.MINUS_ONE_DECIMAL;
			} else {
				// Any other argument is cast to XEventValueHolder. The holder then adopts the
				// source's arrays and uniqueId, so trigger() on either name wakes the same waiting
				// threads.
				isModified = triggerCount[0] != ((XEventValueHolder)newResult).triggerCount[0] || triggerTimestamp[0] != ((XEventValueHolder)newResult).triggerTimestamp[0];
				triggerCount = ((XEventValueHolder)newResult).triggerCount;
				triggerTimestamp = ((XEventValueHolder)newResult).triggerTimestamp;
				uniqueId = ((XEventValueHolder)newResult).uniqueId;
			}
			
			// The base update still runs so that the null flag, reference, mirrors and callbacks
			// are handled as for any holder.
			isModified |= super.updateValue(newResult, keepRef);
			
			return isModified;
		}
		
		@Override
		public ELParamValueScope getValue(IHid hid,IHidEvaluator hidEvaluator, BitVectorContext context,
				boolean isMethod, IHidEvaluationGuardian guardian) {
			// Routes every hid lookup to the getValueImpl override below, passing no super access
			// and allowing missing members to be declared.
			return super.getValueImpl(XUtils.getName(hid), hid.getElement(), false, isMethod, true, guardian);
		}
		
		/**
		 * Counts the trigger, stamps it with the current simulation time and wakes threads waiting
		 * on this uniqueId in the Active region.
		 */
		public void trigger() {
			triggerCount[0]++;
			triggerTimestamp[0] = factory.getCurrentSimTime();
			factory.scheduleWaitingThreads(uniqueId, XRegionKind.Active);
		}
		
		@Override
		public 	ELParamValueScope getValueImpl(String name, IRfNamedElement element, boolean isSuperAccess, boolean isMethod, boolean isDeclareMissingVariable, IHidEvaluationGuardian guardian) {
			// The only property an event has is "triggered", read as a 1-bit 1 or 0. Any other
			// name, or a method access, yields the trigger count as a number.
			if(!isMethod && "triggered".equals(name)) {
				return ELParamValueScope.of(
					ParamValueNumber.of(isTriggered(guardian) ? VlogBitVector.BIT_ONE :  VlogBitVector.BIT_ZERO), 
					this
				);
			}
			return ELParamValueScope.of(ParamValueNumber.of(getDVTNumber()), this);
		}
		
		/**
		 * A null event logs an error and reports false. Otherwise the event is triggered only when
		 * the stored timestamp is the very object the factory returns as the current simulation
		 * time, because the comparison uses ==.
		 */
		public boolean isTriggered(IHidEvaluationGuardian guardian) {
			if(isNull()) {
				guardian.logError("Null pointer access ('" + getNamedElement().getName() + "' is null)!");
				return false;
			} else {
				BigDecimal currentSimTime = factory.getCurrentSimTime();
				if(triggerTimestamp[0] == currentSimTime) {
					return true;
				}
				return false;
			}
		}

		@Override
		public DVTNumber getDVTNumber() {
			// The numeric value of an event is the number of triggers since it was created or last
			// cleared with NULL_VALUE.
			return VlogBitVector.createConstant(triggerCount[0]);
		}
	}
	
	/**
	 * Scope for a loop body that adds one extra name, the loop index, on top of an existing
	 * holder. It shares the enclosing holder's values map and points refValueHolder at it. Writes
	 * to any name other than the index therefore land in the enclosing map.
	 */
	public static class XForIndexHolder extends XValueHolder
	{
		private final String indexName;
		private final IELParamValue indexValue;
		
		public XForIndexHolder(XValueHolder enclosing, String indexName, IELParamValue indexValue) {
			super(enclosing.getFactory(), enclosing.getXNamedElement(), enclosing, enclosing.instanceScope, 
					 enclosing.isStaticHolder(),
					 enclosing.isNull()
			);
			// Shares the map object itself rather than copying it, so the loop scope and the
			// enclosing holder stay in step.
			this.values = enclosing.values;
			this.refValueHolder = enclosing;
			this.indexName = indexName;
			this.indexValue = indexValue;
		}

		@Override
		public String toUniqueString(boolean isFullQualified) {
			// Reports the enclosing holder's identity, so a loop scope prints as the scope that
			// contains it.
			return ((XValueHolder)enclosing).toUniqueString(isFullQualified);
		}
		
		public IELParamValue getIndexValue() {
			return indexValue;
		}

		@Override
		public ELParamValueScope getValue(IHid hid, BitVectorContext context, IHidEvaluationGuardian guardian) {
			// For example, with indexName "i", a hid named "i" returns indexValue scoped to the
			// enclosing holder; any other name falls through to the normal lookup.
			IELParamValue value = indexName.equals(XUtils.getName(hid)) ? indexValue : null;
			if(value != null) {
				return ELParamValueScope.of(value, enclosing);
			}
			return super.getValue(hid, context, guardian);
		}
		
		@Override
		public ELParamValueScope getValueImpl(String name, IRfNamedElement element, boolean isSuperAccess, boolean isMethod, boolean isDeclareMissingVariable, IHidEvaluationGuardian guardian) {
			IELParamValue value = indexName.equals(name) ? indexValue : null;
			if(value != null) {
				return ELParamValueScope.of(value, enclosing);
			}
			return super.getValueImpl(name, element, isSuperAccess, isMethod, isDeclareMissingVariable, guardian);
		}
		
		@Override
		public IELParamValue getValueDirectly(String name) {
			IELParamValue value = indexName.equals(name) ? indexValue : null;
			if(value != null) {
				return value;
			}
			return super.getValueDirectly(name);
		}
	}

	/**
	 * Supplies unique ids, evaluation guardians, new holders, the simulation time and thread
	 * scheduling.
	 */
	protected final XValueHolderFactory factory;
	/**
	 * The type or scope whose members this holder stores. getNamedElement prefers the referenced
	 * holder's type, which gives the dynamic type of a class handle.
	 */
	final protected XNamedElement xAssociatedType;
	/**
	 * The outer scope consulted when a name is not found here. Most code casts it to XValueHolder.
	 */
	protected IELParamValue enclosing;
	/**
	 * The shared holder for static members. The constructor sets it only for non-static holders
	 * whose element is not marked xIsNonStaticValueHolder.
	 */
	protected XValueHolder staticHolder;
	/**
	 * The design instance that owns this scope. getInstanceScope fills it lazily.
	 */
	protected XInstValueHolder instanceScope;
	/**
	 * The holder that a class or interface handle refers to, set by updateValue when keepRef is
	 * true. Data lookups on instance references and virtual method dispatch are redirected through
	 * it.
	 */
	protected XValueHolder refValueHolder;
	/**
	 * The name-to-value map. Non-struct assignment shares this map object, so its identity stands
	 * for object identity in equals, hashCode and vlogEq.
	 */
	protected ELParamValues values;
	/**
	 * Sampled values kept apart from the live ones; getValueImpl reads them when the guardian is
	 * evaluating an assertion.
	 */
	protected ELParamValues preponedValues;
	protected boolean isUnknown;
	private boolean isNull;
	private boolean isStatic;
	private boolean isConstraintModeOn;
	/**
	 * Another holder to which every updateValue call on this one is also applied.
	 */
	private IELParamValue original;
	/**
	 * The bit or part selection this holder was taken from. When it is set, updateValue writes
	 * changes back into the selected value.
	 */
	private XSelectProxy selectProxy;
	protected IRfNamedElement element;
	/**
	 * Key under which threads waiting on this value are scheduled. It is renewed when the holder
	 * is set to null.
	 */
	protected int uniqueId;
	/**
	 * Identifies the object's contents. It is copied on assignment, so handles to one object share
	 * it. It appears in the holder's string form and keys rand-mode settings in the factory.
	 */
	protected int uniqueValuesId;
	
	/**
	 * Create new XValueHolder which will contain value of WITH associated type and
	 * enclosing WITH enclosing object
	 *
	 * @param factory
	 * @param xAssociatedType
	 * @param enclosing
	 * @param instanceScope
	 * @param isStaticHolder
	 * @param isNull
	 */
	public XValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing, 
			XInstValueHolder instanceScope, boolean isStaticHolder, boolean isNull) {
		// A static holder created in linter static analysis mode starts out unknown.
		this(factory, xAssociatedType, enclosing, instanceScope, isStaticHolder, isNull, 
			isStaticHolder && factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode());
	}
	
	/**
	 * Builds an empty map and draws two fresh ids. It then registers frames with their enclosing
	 * holder, preloads static holders with elaborated constants and attaches a static holder to
	 * non-static ones.
	 */
	public XValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing, 
			XInstValueHolder instanceScope, boolean isStaticHolder, boolean isNull, boolean isUnknown) {
		this.factory = factory;
		this.xAssociatedType = xAssociatedType;
		this.enclosing = enclosing;
		this.instanceScope = instanceScope;
		// Whether names in the map are case sensitive depends on the associated type.
		this.values = ELParamValues.create(XValueHolderFactory.isCaseSensitive(xAssociatedType));
		this.uniqueId = factory.getUniqueId();
		this.uniqueValuesId = factory.getUniqueId();
		
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		// In linter mode a specialized type is replaced by its generic element. This rebinds only
		// the parameter used below; the field set above keeps the value that was passed in.
		if(factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode() && namedElement instanceof IRfSpecializedTypeElement) {
			namedElement = ((IRfSpecializedTypeElement)namedElement).getGenericElement();
			xAssociatedType = XNamedElement.create(namedElement, null);
		}	
		
		boolean isNamedActionBlock = namedElement instanceof IRfActionBlockElement && !namedElement.isAnonymous();
		boolean isGenerateBlock = namedElement instanceof IRfBlockElement;
		boolean isMethod =  namedElement instanceof IRfMethodElement;
		
		// Named action blocks, generate blocks and methods register themselves in the enclosing
		// holder under their name, so later lookups of that name find this frame.
		if(enclosing instanceof XValueHolder && (isNamedActionBlock || isGenerateBlock || isMethod)) {
			((XValueHolder)enclosing).putValue(XUtils.getName(namedElement), this);
		}
		
		// Unknown takes precedence: an unknown holder is never null.
		this.isNull = isNull && !isUnknown;
		this.isUnknown = isUnknown;
		// Design and modport elements always get a static holder, whatever the caller asked for.
		this.isStatic = isStaticHolder 
				|| namedElement instanceof IRfDesignElement
				|| namedElement instanceof IRfModportElement;
		this.isConstraintModeOn = true;
		
		// Package and library holders are not preloaded, because their elaborated constants are
		// read from the manager during lookup. Other static holders copy their local elaborated
		// constants in at once.
		if(isStatic) {
			ELParamValues elabConstantValues = (namedElement instanceof IRfPackageElement) || (namedElement instanceof IRfLibraryElement) ? 
					null : xAssociatedType.getLocalElabConstantValues(factory.getManager());
			if(elabConstantValues != null) {
				values.putAll(elabConstantValues);
			}
		} else if(!namedElement.xIsNonStaticValueHolder()) {
			this.staticHolder = factory.createStaticValueHolder(
				xAssociatedType
			);
		}
	}

	public XValueHolder getRefValueHolder() {
		return refValueHolder;
	}
	
	@Override
	public boolean isClass() {
		return getNamedElement() instanceof IRfClassElement;
	}

	public ELParamValues getValues() {
		return values;
	}

	public XValueHolderFactory getFactory() {
		return factory;
	}
	
	@Override
	public IHidEvaluationGuardian getCachedSimGuardian(boolean createCopy) {
		return factory.xSim.getEvaluationGuardian(createCopy);
	}
	
	@Override
	public IRfNamedElement getElement() {
		return element;
	}
	
	@Override
	public IRfNamedElement setElement(IRfNamedElement element) {
		IRfNamedElement result = this.element;
		this.element = element;
		return result;
	}
	
	@Override
	public ELParamValues getLastValueContainer() {
		return values;
	}
	
	@Override
	public ELParamValues getFirstValueContainer() {
		return values;
	}
	
	
	public boolean isStaticHolder() {
		return this.isStatic;
	}
	
	@Override
	public void setOriginal(IELParamValue original) {
		this.original = original;
	}
	
	/**
	 * Matches equals. Struct holders hash by content, and all other holders hash by the identity
	 * of their values map, so two handles to one object hash alike. 1231 and 1237 are the values
	 * of Boolean.hashCode.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (isStaticHolder() ? 1231 : 1237);
		result = prime * result + (isNull ? 1231 : 1237);
		if(isStruct(false))
		{
			result = prime * result + values.internalHashCode();
		}
		else
		{
			result = prime * result + (values == null ? 0 : System.identityHashCode(values));
		}
		return result;
	}

	/**
	 * Struct holders are equal when they have the same named element and equal contents. All other
	 * holders are equal only when they share the same values map and have the same null flag,
	 * static flag and named element. A mismatch in the unknown flag always makes them unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		XValueHolder other = (XValueHolder) obj;
		if (isUnknown() ^ other.isUnknown()) {
			return false;
		}
		if(isStruct(false) && other.isStruct(false))
		{
			if(this.getNamedElement() == other.getNamedElement())
			{
				if(values.internalEquals(other.values))
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			if (values != other.values) {
				return false;
			}
			if (isNull != other.isNull) {
				return false;
			}
			if (isStaticHolder() != other.isStaticHolder()) {
				return false;
			}
			if (getNamedElement() == other.getNamedElement()) {
				return true;
			}
			return false;
		}
	}

	@Override
	public XSelectProxy getSelectProxy() {
		return this.selectProxy;
	}
	
	@Override
	public void setSelectProxy(XSelectProxy selectProxy) {
		this.selectProxy = selectProxy;
	}
	
	@Override
	public void prepareHotSwap() {
		IELParamValue.super.prepareHotSwap();
		factory.prepareHotSwap();
	}

	public void setConstraintModeOn(boolean isConstraintModeOn) {
		this.isConstraintModeOn = isConstraintModeOn;
	}
	
	public boolean isConstraintModeOn() {
		return isConstraintModeOn;
	}
	
	@Override
	public ELParamValueScope getValue(IHid hid, BitVectorContext context,
			IHidEvaluationGuardian guardian) {
		// The holder itself is the initial scope, and the access is treated as a data access
		// rather than a method call.
		return getValue(hid, this, context, false, guardian);
	}

	/**
	 * Resolves one hid. Enum literals and type references are handled here, then Scope::name and
	 * super accesses are sorted out, and everything else goes to getValueImpl.
	 */
	@Override
	public ELParamValueScope getValue(IHid hid, IHidEvaluator hidInitialScope,
			BitVectorContext context, boolean isMethod, IHidEvaluationGuardian guardian) {
		String name = XUtils.getName(hid);
		// The name "void" resolves to null rather than to a value.
		if("void".equals(name)) {
			return null;
		}
		IRfNamedElement element = hid.getElement();
		// An enum literal is answered from its parent enum type's item values and never looked up
		// as a member of this scope.
		if(element instanceof IRfFieldElement 
				&& ((IRfFieldElement)element).isEnumElement()) {
			
			IRfNamedElement parentEnumType = ((IRfFieldElement)element).getParentEnumType();
			ELEnumTypeWrapper enumType = createEnumTypeWrapper(parentEnumType);
			if(enumType != null) {
				IELParamValue enumItemValue = enumType.getItemValue(element.getName());				
				return ELParamValueScope.of(enumItemValue, this);
			} else {
				return ELParamValueScope.UNDEFINED_VALUE;
			}
		}
		
		boolean isSuperAccess = false;
		
		if(HidUtils.isHid(hid)) {
			
			HidAccess firstAccess = ((Hid)hid).getFirstAccess();
			
			boolean isType = false;
			
			// In coverage mode a type reference also requires the first hid of the access to carry
			// the coverage option qualifier.
			if(factory.isCoverage()) {
				isType = ((Hid)hid).hasQualifier(HidQualifierCache.TYPE_QUALIFIER) && element != null
						&& (!(element instanceof IRfFieldElement) || ((IRfFieldElement)element).isTypeParameter())
					&& firstAccess != null && firstAccess.getFirstHid().hasQualifier(HidQualifierCache.IS_COVERAGE_OPTION_QUALIFIER);
			} else {
				isType = ((Hid)hid).hasQualifier(HidQualifierCache.TYPE_QUALIFIER) && element != null 
						&& (!(element instanceof IRfFieldElement) || ((IRfFieldElement)element).isTypeParameter());
			}
			
			// Handles Scope::name. If Scope is a class that the current object can be cast to, and
			// the access is not type-qualified, a new holder of that class is bound to the current
			// object. Base::member inside a derived method thus reads the current object's data.
			// Any other scope yields its static holder.
			if(firstAccess != null && firstAccess.getAccessKind() == IHidHolderConstants.COLON_COLON_ACCESS) {
				IRfNamedElement associatedType = firstAccess.xRecomputeAssociatedType(hidInitialScope);
				if(associatedType == null) {
					return ELParamValueScope.UNDEFINED_VALUE;
				} else {
					if(associatedType instanceof IRfClassElement) {
						XValueHolder enclosingClassValueHolder = getEnclosingClassValueHolder();
						if(enclosingClassValueHolder != null) {
							if(enclosingClassValueHolder.getNamedElement().xCanCastTo(associatedType)
								&& !firstAccess.getFirstHid().hasOccurrence(HidQualifierCache.TYPE_QUALIFIER)) {
								
								IELParamValue resultHolder = factory.createValueHolder(associatedType, null, instanceScope);
								((XValueHolder)resultHolder).updateValue(enclosingClassValueHolder, true);
								return ELParamValueScope.of(resultHolder);
							}
						}
					}
					
					return ELParamValueScope.of((factory.createStaticValueHolder(XNamedElement.create(
							associatedType, null, true, factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode()))));	
				}
			}
			
			// Verilog type references become values. A class yields its static holder, a data type
			// yields a ParamValueType built from its bit-vector context, and anything else yields
			// a static holder. Covergroups declared in classes and types inside coverpoints fall
			// through to the ordinary lookup.
			if(isType) {
				IRfNamedElement associatedType = 
						firstAccess != null ? firstAccess.xRecomputeAssociatedType(hidInitialScope)
								: (((Hid)hid).xRecomputeElementType(hidInitialScope));
				if(associatedType == null) {
					return ELParamValueScope.UNDEFINED_VALUE;
				} else {
					IRfScopeElement enclosingScope = associatedType.getEnclosingScope();
					if(associatedType.getLanguageKind() == LanguageKind.VLOG
						&& (!(associatedType instanceof IRfCovergroup) || !(enclosingScope instanceof IRfClassElement))
						&& (!(enclosingScope instanceof IRfFieldElement) || !((IRfFieldElement)enclosingScope).isCoverpoint())
					) {
						
						if(associatedType instanceof IRfClassElement) {
							return ELParamValueScope.of((factory.createStaticValueHolder(XNamedElement.create(
									associatedType, null, true, factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode()))));
						} else if(associatedType instanceof IRfTypeElement) {
							BitVectorContext typeContext = ((IRfTypeElement)associatedType).getBitVectorContext(this, guardian, null);
							
							return typeContext != null ? ELParamValueScope.of(
									ParamValueType.of(typeContext.getContextType(), typeContext.getContextNumber())	
							) : ELParamValueScope.UNDEFINED_VALUE;
						} else {
							return ELParamValueScope.of((factory.createStaticValueHolder(XNamedElement.create(
									associatedType, null, true, factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode()
							))));
						}
					}
				}
			}
			
			HidAccess parentAccess = ((Hid)hid).getParentAccess();
			
			// super.name counts as super access, and so does Scope::name when this holder is not
			// static, that is, when it is inside an object.
			isSuperAccess = isSuperDotAccess(hid);
			if(parentAccess != null && parentAccess.getAccessKind() == IHidHolderConstants.COLON_COLON_ACCESS) {
				isSuperAccess = !isStaticHolder();
			}
			
		}
		return getValueImpl(name, element, isSuperAccess, isMethod, true, guardian);
	}
	
	/**
	 * True only for a hid reached through a dot access whose parent hid is named "super".
	 */
	public static boolean isSuperDotAccess(IHidObject hid) {
		if(HidUtils.isHid(hid)) {
			HidAccess parentAccess = ((Hid)hid).getParentAccess();
			if(parentAccess != null && parentAccess.getAccessKind() == IHidHolderConstants.DOT_ACCESS) {
				Hid parentHid = parentAccess.getParentHid();
				if(parentHid != null && "super".equals(XUtils.getName(parentHid))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Unwraps type aliases before testing, so a typedef of an enum counts as an enum, and VHDL
	 * enumeration types count as well.
	 */
	public static boolean isEnum(IRfScopeElement element) {
		element = XValueHolderFactory.unwrapTypeAlias((IRfNamedElement)element);
		if((element instanceof IRfCompositeTypeElement && ((IRfCompositeTypeElement)element).isEnum()) 
				|| (element instanceof IRfVhdlTypeElement && ((IRfVhdlTypeElement)element).isEnumType())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Uses this holder's own associated type rather than a referenced one. Any struct or union
	 * that is not packed counts as unpacked.
	 */
	public boolean isUnpackedStructOrUnion() {
		IRfNamedElement element = xAssociatedType.getNamedElement();
		boolean structOrUnion = isStructOrUnion(element);
		if(!structOrUnion) {
			return false;
		}
		
		return ! ((IRfCompositeTypeElement)element).isPacked();
	}

	public static boolean isStructOrUnion(IRfScopeElement element) {
		element = XValueHolderFactory.unwrapTypeAlias((IRfNamedElement)element);
		if(element instanceof IRfCompositeTypeElement 
				&& (((IRfCompositeTypeElement)element).isStruct() || ((IRfCompositeTypeElement)element).isUnion())) {
			return true;
		}
		return false;
	}
	
	public IELParamValue getEnclosingValue() {
		return enclosing;
	}
	
	/**
	 * Walks the enclosing chain up to the nearest class scope and returns that class, or null when
	 * no enclosing holder is a class.
	 */
	public IRfNamedElement getEnclosingClass() {
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		
		if(XValueHolderFactory.xIsClass(namedElement)) {
			return xAssociatedType.getNamedElement();
		} else if(enclosing != null) {
			return ((XValueHolder)enclosing).getEnclosingClass();
		}
		
		return null;
	}
	
	/**
	 * Like getEnclosingClass, but returns the holder itself. Scope::name resolution uses it to
	 * find the object to bind a base-class view to.
	 */
	private XValueHolder getEnclosingClassValueHolder() {
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		
		if(XValueHolderFactory.xIsClass(namedElement)) {
			return this;
		} else if(enclosing != null) {
			return ((XValueHolder)enclosing).getEnclosingClassValueHolder();
		}
		
		return null;
	}
	
	@Override
	public boolean is4State() {
		return false;
	}

	@Override
	public boolean isString() {
		return false;
	}

	@Override
	public boolean isAmbiguous() {
		return false;
	}

	/**
	 * Uses the dynamic type and does not unwrap aliases. With isStructOrUnion set to true, unions
	 * are accepted as well as structs.
	 */
	@Override
	public boolean isStruct(boolean isStructOrUnion) {
		IRfNamedElement namedElement = getNamedElement();
		boolean isStruct = (namedElement instanceof IRfCompositeTypeElement 
				&& ((IRfCompositeTypeElement)namedElement).isStruct());
		boolean isUnion = namedElement instanceof IRfCompositeTypeElement 
				&& ((IRfCompositeTypeElement)namedElement).isUnion();
		if(!isStruct && !(isStructOrUnion && isUnion)) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean isUnion() {
		IRfNamedElement namedElement = getNamedElement();
		if(namedElement instanceof IRfCompositeTypeElement 
				&& ((IRfCompositeTypeElement)namedElement).isUnion()) {
			return true;
		}
		return false;
	}

	/**
	 * After the lookup, a field read while the guardian evaluates an assertion returns the
	 * preponed sample if one was stored, and a field read during default-value sampling returns
	 * the factory's initial value. When no such value exists, the live result is returned.
	 */
	public ELParamValueScope getValueImpl(String name, IRfNamedElement element, boolean isSuperAccess,
			boolean isMethod, boolean isDeclareMissingVariable, IHidEvaluationGuardian guardian) {
		
		ELParamValueScope valueScope = internalGetValueImpl(name, element, isSuperAccess, isMethod, isDeclareMissingVariable, guardian);
		
		IELParamValue value = XUtils.getValue(valueScope);
		if(value != null && element instanceof IRfFieldElement
				&& guardian != null && (guardian.isEvalAssert() || guardian.isDefaultValueSampling())) {
			
			IELParamValue preponedValue = guardian.isEvalAssert() ? getPreponedValueDirectly(name) : factory.getInitValue(value);
			return preponedValue != null ? ELParamValueScope.of(preponedValue, this) : valueScope ;
		}
		
		return valueScope;
	}
	
	/**
	 * Lookup order: sub-instances, then "new", methods, "this", "super" and "$root", then
	 * redirection through an instance reference, then stored values. After that the member is
	 * resolved differently for static and non-static holders, package or library members are
	 * delegated, and a missing member is created if allowed. Unresolved names fall back to the
	 * instance scope and then to the enclosing chain.
	 */
	private ELParamValueScope internalGetValueImpl(String name, IRfNamedElement element, boolean isSuperAccess,
			boolean isMethod, boolean isDeclareMissingVariable, IHidEvaluationGuardian guardian) {
		
		// For an instance element read through a scope that is not itself an instance holder, the
		// owning instance's sub-instances are tried first.
		if(element instanceof IRfInstanceElement && !(this instanceof XInstValueHolder) && instanceScope != null) {
			ELParamValueScope memberValue = instanceScope.getSubInstance(name);
			if(!ELUtils.isUnsuccessfulEval(memberValue)) {
				return memberValue;
			}
		}
	
		// This local shadows the field, and calling getInstanceScope may also fill in the field as
		// a side effect.
		XInstValueHolder instanceScope = getInstanceScope();
		if("new".equals(name)) {
			return getConstructor(isSuperAccess, instanceScope);
		}
		if(isMethod) {
			
			// A method called through a handle bound to an instance holder is dispatched on that
			// instance.
			if(refValueHolder instanceof XInstValueHolder) {
				return refValueHolder.getMethod(name, element, isSuperAccess, (XInstValueHolder)refValueHolder);
			}
			
			return getMethod(name, element, isSuperAccess, instanceScope);
		}
		if("this".equals(name)) {
			return getThis();
		}
		if("super".equals(name)) {
			return getSuper(instanceScope);
		}
		if("$root".equals(name)) {
			

			// Climbs the instanceScope links to the outermost instance; for a scope inside top.a.b
			// this returns the holder for top.
			XInstValueHolder rootInstanceScope = instanceScope;
			while(rootInstanceScope != null && rootInstanceScope.instanceScope != null) {
				rootInstanceScope = rootInstanceScope.instanceScope;
			}
			
			return ELParamValueScope.of(rootInstanceScope);
		}
				
		
		// A handle that refers to an instance holder has no data of its own, so every data lookup
		// is delegated to the referenced instance.
		if(XUtils.isInstanceRef(refValueHolder) && refValueHolder != this && !isMethod)
		{
			return refValueHolder.getValueImpl(name, element, isSuperAccess, 
					isMethod, isDeclareMissingVariable, guardian);
		}
		
		// A value already stored here or in the static holder short-circuits member resolution and
		// creation.
		ELParamValueScope existingValue = getExistingValue(name, element);
		
		if(existingValue != null)
		{
			return existingValue;
		}
		
		IRfNamedElement elementAssocType = xAssociatedType.getNamedElement();
		
		IRfNamedElement member = null;
		if(isStatic) {
			
			// Static scopes ignore instance elements. A DummyPort on a design is used as the
			// member directly, and package, library and design members are resolved semantically.
			// Other static scopes, such as class static holders, accept only members that
			// isLocalMember and factory.hasMember confirm.
			if(element instanceof IRfInstanceElement) {
				element = null;
			}
			
			if((elementAssocType instanceof IRfDesignElement) && element instanceof DummyPort) {
				member = element;
			} else if(elementAssocType instanceof IRfLibraryElement || elementAssocType instanceof IRfPackageElement
					|| elementAssocType instanceof IRfDesignElement) {
				member = getMemberSemantic(name, element, elementAssocType);	
			}
			else {
				boolean isLocalMember = isLocalMember(element, elementAssocType);
				if(isLocalMember && factory.hasMember(elementAssocType, name)) {
					member = elementAssocType.xGetMember(name);
				}
			}
			
			// A static member that is not found locally is looked for in the parent class's static
			// holder, which covers inherited statics.
			if(member == null) {
				XNamedElement parent = xGetParent();
				if(parent != null) {
					XValueHolder parentValueHolder = factory.createStaticValueHolder(parent);
					ELParamValueScope memberValue = parentValueHolder.getValueImpl(name, element, isSuperAccess, 
							isMethod, isDeclareMissingVariable,  guardian);
					if(!ELUtils.isUnsuccessfulEval(memberValue)) {
						return memberValue;
					}
				}
			}
			
		} else {
			// An interface-typed handle bound to an instance reads the instance's map directly,
			// even when that read yields null.
			if(refValueHolder instanceof XInstValueHolder && 
					(elementAssocType instanceof IRfInterface
							|| "interface".equals(elementAssocType.getName()))) {
				
				IELParamValue value = refValueHolder.getValueDirectly(name);
				return ELParamValueScope.of(value, refValueHolder);
			}
			
			// Inside a design, or an action block directly inside one, a semantically resolved
			// member is kept only if it comes from a package, such as an imported name. Any other
			// member is dropped so that factory.hasMember decides.
			if(member == null && 
					(
							elementAssocType instanceof IRfDesignElement
							|| (
									elementAssocType instanceof IRfActionBlockElement
									&& elementAssocType.getEnclosingScope() instanceof IRfDesignElement
							)
					)
					
					) {
				member = getMemberSemantic(name, element, elementAssocType);
				
				if(member != null && !(member.getEnclosingScope() instanceof IRfPackageElement)) {
					member = null;
				}
			}
			
			if(member == null && factory.hasMember(elementAssocType, name)) {
				member = elementAssocType.xGetMember(name);
			}
		}
		
		// Names that are not members are tried against the instance scope when the element is a
		// design. Otherwise the lookup moves up the enclosing chain, and the outermost holder
		// answers UNDEFINED_VALUE.
		if(member == null) {
			if(element instanceof IRfDesignElement && instanceScope != null) {
				ELParamValueScope memberValue = instanceScope.getValueImpl(name, element,
						isSuperAccess, isMethod, isDeclareMissingVariable, guardian);
				if(memberValue != null) {
					return memberValue;
				}		
			}
			
			if(enclosing != null) {
				return ((XValueHolder)enclosing).getValueImpl(name, element, isSuperAccess, isMethod, isDeclareMissingVariable, guardian);
			}			
			return ELParamValueScope.UNDEFINED_VALUE;
		}

		ELParamValueScope memberValue = null;
		// A member declared in a VHDL package body is attributed to the package declaration, so
		// the body and the declaration resolve through one holder.
		IRfNamedElement memberEnclosingScope = (IRfNamedElement)member.getEnclosingScope();
		
		if (memberEnclosingScope instanceof IRfPackageElement && 
				((IRfPackageElement)memberEnclosingScope).isPackageBody()){
			
			IRfPackageElement vhdlPackage = ((IRfPackageElement)memberEnclosingScope).getPackage();
			if (vhdlPackage != null){
				memberEnclosingScope = vhdlPackage;
			}
		}
		
		// For package and library members, a design or instance named like this instance holder
		// resolves to the holder itself. Otherwise the manager's elaborated constants win unless
		// they are unpacked arrays or structs. Remaining members are delegated to the static
		// holder of the member's scope.
		if (memberEnclosingScope instanceof IRfLibraryElement || memberEnclosingScope instanceof IRfPackageElement) {
			
			if((member instanceof IRfDesignElement 
					|| member instanceof IRfInstanceElement)
					&& this instanceof XInstValueHolder
					&&	name.equals(((XInstValueHolder)this).getInstancePath().getName())) {
				return ELParamValueScope.of(this);
			}
			
			ELManager manager = factory.getManager();
			ELParamValues elabValues = manager.getExternalConstants(memberEnclosingScope);
			if(elabValues != null) {
				IELParamValue value = elabValues.getValue(name);
				if(value != null && !(value.getDVTNumber() instanceof DVTUnpackedArray)
									&& !(value.getDVTNumber() instanceof DVTUnpackedStruct)) {
					return ELParamValueScope.of(value, this);					
				}
			}
			
			if(memberEnclosingScope != elementAssocType) {
				// A different scope object with the same class and name as this holder's own type
				// yields null instead of a recursive delegation.
				if(memberEnclosingScope.getClass() == elementAssocType.getClass()
						&& memberEnclosingScope.getName().equals(elementAssocType.getName()))
				{
					return null;
				}
				
				XNamedElement simpleXNamedElement = XNamedElement.create(memberEnclosingScope, null, true, 
						factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode());
                XValueHolder enclosingScopeValueHolder = factory.createStaticValueHolder(
                    simpleXNamedElement);
            
                // avoid recursing into the same holder
                if(enclosingScopeValueHolder == this)
                {
                    return null;
                }
               
                if(enclosingScopeValueHolder == null)
                {
                    return null;
                }
               
                return enclosingScopeValueHolder.getValueImpl(name, member, isSuperAccess, 
                        isMethod, isDeclareMissingVariable, guardian);
			}
		}
		else {
			// A static member seen from a non-static holder goes to the static holder. Otherwise
			// only a static holder reads the map directly; a non-static holder gets no value here,
			// which leads to member creation below.
			if(staticHolder != null && member.xIsStaticMember())
			{
				return staticHolder.getValueImpl(name, member, isSuperAccess,
						isMethod, isDeclareMissingVariable, guardian);
			}
			else {
				IELParamValue value = isStatic ? getValueDirectly(name) : null;
				memberValue = ELParamValueScope.of(value, this, name, null);
			}
		}
		
		// Instance members of a non-static holder can still be taken from the instance scope's
		// map.
		if(staticHolder != null && memberValue == null && 
				member instanceof IRfInstanceElement && instanceScope != null) {
			
			memberValue = ELParamValueScope.of(instanceScope.getValueDirectly(name), this);
		}
		
		if(isDeclareMissingVariable && memberValue == null) {
			boolean isEvaluateForSize = guardian != null && guardian.isEvaluateForSize();
			// A static and non-static mismatch is logged, but the member is still created.
			// Evaluations done only to compute sizes skip these messages.
			if(!isEvaluateForSize && isStatic && !member.xIsStaticMember()) {
				
				factory.logError(member.isInsideEncrypted() ? "Runtime problem in encrypted code" : 
					DVTStringUtil.appendString("Fail to evaluate non-static member '", name, "' in static scope of '", this, "'" ));
				
			} else if(!isEvaluateForSize && !isStatic && member.xIsStaticMember()) {
				
				factory.logError(member.isInsideEncrypted() ? "Runtime problem in encrypted code" :
						DVTStringUtil.appendString("Fail to evaluate static member '", name, "' in non-static scope of '", this, "'" ));
			}
			
			// The first existing-value lookup used the caller's element. It is repeated here with
			// the resolved member before a new value is made.
			memberValue = getExistingValue(name, member);
			if(memberValue != null)
			{
				return memberValue;
			}
			
			memberValue = createMemberValue(member);
		}
		
		return memberValue;
	}

	/**
	 * Returns a stored value, evaluating a pending static initializer first. The element is kept
	 * as a key only for fields of classes; for anything else the lookup is by name alone. In a
	 * class scope a null element returns null, which forces full resolution.
	 */
	private ELParamValueScope getExistingValue(String name, IRfNamedElement element) {
		
		if(element == null && XUtils.isClassScope(this)) {
			return null;
		}
		
		if((element instanceof IRfFieldElement) && 
				XValueHolderFactory.xIsClass((IRfNamedElement)element.getEnclosingScope(), false)) {
			// skip
		} else {
			element = null;
		}
		
		// Static members are read from the local map only when this holder is itself static; for
		// object holders they are read from staticHolder below.
		if(isStatic || element == null || !element.xIsStaticMember()) {
			IELParamValue value = values.getValue(name, element);
			if(value != null) {
				if(value instanceof XUninitValue)
				{
					((XUninitValue)value).evaluate();
					value = values.getValue(name, element);
				}
				return ELParamValueScope.of(value, this);
			}
		}
		
		if(staticHolder != null && (element == null || element.xIsStaticMember())) {
			IELParamValue value = staticHolder.values.getValue(name, element);
			if(value != null) {
				if(value instanceof XUninitValue)
				{
					((XUninitValue)value).evaluate();
					// After lazy evaluation the static entry is re-read from the static map it
					// was found in.
					value = staticHolder.values.getValue(name, element);
				}
				return ELParamValueScope.of(value, staticHolder);
			}
		}
		
		return null;
	}

	/**
	 * Returns the caller's element when there is one. Otherwise it does a semantic member lookup
	 * in the given type. For a package it retries in the package body only when getPackageBody
	 * returns that same package element.
	 */
	private IRfNamedElement getMemberSemantic(String name,
			IRfNamedElement element, IRfNamedElement elementAssocType) {
		if(element != null) {
			return element;
		}
		
		element = elementAssocType.semanticGetMember(name, null, null, elementAssocType, elementAssocType, 
				true, true, false);
		
		if(element != null) {
			return element;
		}
		
		if(element == null && elementAssocType instanceof IRfPackageElement) {
			IRfPackageElement vhdlPackageBody = ((IRfPackageElement)elementAssocType).getPackageBody();
			if (vhdlPackageBody != null && vhdlPackageBody == elementAssocType)
			{
					return vhdlPackageBody.semanticGetMember(name, null, null, elementAssocType, elementAssocType,
							true, true, false);
			}	
		}

		return element;
	}
	
	/**
	 * Caches its result. It uses the field if set, then a scope derived from the reference and
	 * enclosing chain, and finally the factory's top instance holder.
	 */
	public XInstValueHolder getInstanceScope() {
		
		if(instanceScope != null) {
			return instanceScope;
		}
		
		instanceScope = internalGetInstanceScope();
		
		if(instanceScope != null) {
			return instanceScope;
		}
		
		instanceScope = factory.getTopInstanceValueHolder();
		
		return instanceScope;
	}
	
	/**
	 * Unlike getInstanceScope, this has no top-level fallback. A reference is followed only for
	 * design-typed holders, such as interface handles.
	 */
	protected XInstValueHolder internalGetInstanceScope() {
		if(instanceScope != null) {
			return instanceScope;
		}
		
		if(refValueHolder != null && getNamedElement() instanceof IRfDesignElement) {
			return refValueHolder.internalGetInstanceScope();
		}
			
		if(enclosing instanceof XValueHolder) {
			XValueHolder enclosingValueHolder = (XValueHolder)enclosing;
			return enclosingValueHolder.internalGetInstanceScope();
		}
		
		return null;
	}

	/**
	 * An element counts as local when it is null, has no scope, or has a scope that is the
	 * containing element or has the same name. The name test lets specialized and generic copies
	 * of one type match.
	 */
	private boolean isLocalMember(IRfNamedElement elementCandidate, IRfNamedElement containingMember) {
		if(elementCandidate == null) {
			return true;
		}
		IRfScopeElement enclosingScope = elementCandidate.getEnclosingScope();
		if(enclosingScope == null) {
			return true;
		}
		if(enclosingScope == containingMember) {
			return true;
		}
		if(enclosingScope.getName().equals(containingMember.getName())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Recurses through list types, so arrays of interfaces count as interface instances.
	 */
	private boolean isInterfaceInstance(IRfNamedElement member) {
		IRfNamedElement associatedType = factory.xGetAssociatedType((IRfAssociatedTypeElement)member, this);
		if(associatedType == null) {
			return false;
		}
		if(associatedType instanceof IRfInterface) {
			return true;
		}
		if(associatedType instanceof IRfListType) {
			return isInterfaceInstance(associatedType);
		}
		return false;
	}
	
	/**
	 * Builds the initial value for one member, choosing by member kind. It returns a number, a
	 * nested holder, UNDEFINED_VALUE, BLACK_BOX_VALUE, or null for kinds it does not handle. The
	 * caller createMemberValue stores the result.
	 */
	public IELParamValue createValue(IRfNamedElement member) {
		
		boolean isLinterStaticAnalysisMode = factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode();
		boolean isMemberEncrypted = member.isInsideEncrypted();
		
		XInstValueHolder instanceScope = getInstanceScope();
		IELParamValue memberValue = null;
	
		// A VHDL type member without an associated type becomes a holder for the member itself.
		// Otherwise it becomes a scalar built from its bit-vector context, or a holder of the
		// associated type when no scalar can be made.
		if(member instanceof IRfTypeElement 
				&& LanguageKind.VHDL == member.getLanguageKind()) {
			
			IRfNamedElement associatedType = factory.xGetAssociatedType((IRfAssociatedTypeElement)member, this);
			if(associatedType == null) {
				memberValue = factory.createValueHolder(XNamedElement.create(member, this, true, isLinterStaticAnalysisMode), this, instanceScope);
				if(!ELUtils.isUnsuccessfulEval(memberValue)) {
					((XValueHolder)memberValue).setElement(member);
				}
			} else {
				BitVectorContext memberContext = ((IRfAssociatedTypeElement)member).getDataTypeBitVectorContext(this, true, null, getManager());
				if(memberContext == null) {
					memberContext = getBitVectorContext(associatedType);
				}
				
				memberValue = createNumericScalarMemberValue(member, memberContext, member instanceof IRfTypeAliasElement);
				if(memberValue == null) {
					memberValue = factory.createValueHolder(XNamedElement.create(associatedType, null, true, isLinterStaticAnalysisMode), this, instanceScope);
					if(!ELUtils.isUnsuccessfulEval(memberValue)) {
						((XValueHolder)memberValue).setElement(member);
					}
				}

			}
			
		} else if(member instanceof IRfCoverpoint || member instanceof IRfCoverbin) {
			
			memberValue = factory.createValueHolder(XNamedElement.create(member, this, true, isLinterStaticAnalysisMode), this, instanceScope);
			
		} else if(member instanceof IRfAssociatedTypeElement) {
			boolean isInstance = member instanceof IRfInstanceElement;
			// In linter static analysis mode instances are never materialized.
			if(isInstance && isLinterStaticAnalysisMode) {
				return IELParamValue.UNDEFINED_VALUE;
			}
			
			// Without factory.isInstanceAllowed, instances and designs become black boxes unless
			// they are interface instances. The error is reported only in simulator mode.
			if((isInstance || member instanceof IRfDesignElement) && !factory.isInstanceAllowed && !isInterfaceInstance(member)) {

				if(factory.getEvaluationGuardian(false).simulatorMode() == XSimMode.SIMULATOR) {
					String typeName = XNamedElement.create(member, this, true, isLinterStaticAnalysisMode).getQualifiedName(true);
					String typeKind = member instanceof IRfInstanceElement ? "instance" : "design";
					
					String errorMessage = DVTStringUtil.appendString("Internal error evaluating " , 
							typeKind , " '" , member.getName() , "' of type '" , typeName , "' (see error log for thrown exceptions)");
					factory.logError(isMemberEncrypted ? "Runtime problem in encrypted code" : errorMessage, member.getDeclaration());
					
					DVTLogger.INSTANCE.logError(new Exception(errorMessage));
				}
				
				return IELParamValue.BLACK_BOX_VALUE;
			}
			
			IHidObject dataTypeExpression = (member instanceof IRfAssociatedTypeElement) ?
					((IRfAssociatedTypeElement)member).getDataTypePortExpression() : null;
			IELParamValue value = null;
			
			// When the port's data type is given by an operator expression that evaluates to a bit
			// vector, the member gets that vector's default value and no holder is created.
			if(dataTypeExpression instanceof HidOperator) {
				
				value = XUtils.getValue(ELUtils.evaluate(dataTypeExpression, this, BitVectorContext.of(member, false), 
						factory.getEvaluationGuardian(true))) ;
				if(!ELUtils.isUnsuccessfulEval(value)) {
					
					if(value.getDVTNumber() instanceof VlogBitVector) {
						
						VlogBitVector actualValue = (VlogBitVector)value.getDVTNumber();
						return ParamValueNumber.of(
							actualValue.getDefaultValue(false), 
							member, 
							null
						);
					}
				}
			}
			
			BitVectorContext memberContext = null;
			
			IRfNamedElement associatedType = 
					factory.xGetAssociatedType((IRfAssociatedTypeElement)member, this);
			
			if(associatedType == null) {
				
				// Members of system functions and tasks may lack a type without an error being
				// logged.
				if(!XUtils.isSystemFunctionOrTask(member.getEnclosingScope())) {
					factory.logError(isMemberEncrypted ? "Runtime problem in encrypted code" : 
						("Unknown associated type of '" + member.getName() + "' in scope of '" + toUniqueString(true) + "'"), member.getDeclaration());
				}
				
				
				return IELParamValue.UNDEFINED_VALUE;
			}
			
			// Instance arrays become an XArrayValueHolder named after the member.
			if(isInstance
					&& associatedType instanceof IRfListType) {
				
				memberValue = new XArrayValueHolder(factory, 
						XNamedElement.create(associatedType, null, true, isLinterStaticAnalysisMode),
						this, instanceScope, member.getName());
				((XArrayValueHolder)memberValue).setElement(member);
				
			} else if(associatedType != null && 
					associatedType.isPredefined() && 
					"chandle".equals(associatedType.getName())) {
				
				memberValue = factory.createValueHolder(
					XNamedElement.create(associatedType, null, true, isLinterStaticAnalysisMode), 
						null, instanceScope);
				if(!ELUtils.isUnsuccessfulEval(memberValue)) {
					((XValueHolder)memberValue).setElement(member);
				}
				
			} else if(isLinterStaticAnalysisMode && associatedType instanceof IRfFieldElement && ((IRfFieldElement)associatedType).isTypeParameter()) {
				
				memberValue = createNumericScalarMemberValue(member, getBitVectorContext(associatedType), false);
				
			} else if(!XValueHolderFactory.xIsClass(associatedType, true)) {
				if(member instanceof IRfListType || ELUtils.isVHDL(member)) {
					memberContext = ((IRfAssociatedTypeElement)member).getDataTypeBitVectorContext(this, true, null, getManager());
				} else {
					memberContext = ((IRfAssociatedTypeElement)member).xGetDefaultDataTypeBitVectorContext();
				}
				
				if(memberContext == null) {
					memberContext = getBitVectorContext(associatedType);
				}
				
				memberValue = createNumericScalarMemberValue(member, memberContext, member instanceof IRfTypeAliasElement);
			}
			
			// When no scalar was made, a holder is created. An unpacked array context switches its
			// type to the context type. Lists, covergroups, structs and unions get this holder as
			// enclosing, so lookups and union synchronisation can reach it; classes get no
			// enclosing scope.
			if(memberValue == null) {
				IRfNamedElement newAssociatedType = (memberContext == null || !(memberContext instanceof UnpackedArrayContext)) ? 
						associatedType : memberContext.getContextType();
				
				XValueHolder enclosing = (newAssociatedType instanceof IRfListType 
						|| newAssociatedType instanceof IRfCovergroup
						|| (newAssociatedType instanceof IRfCompositeTypeElement 
								 && (((IRfCompositeTypeElement)newAssociatedType).isStruct() 
										 || ((IRfCompositeTypeElement)newAssociatedType).isUnion()))) ? this : null;
				
				// VHDL holders also carry the member's element constraints.
				if(member.getLanguageKind() == LanguageKind.VHDL) {
					memberValue = factory.createValueHolder(
							XNamedElement.create(
								newAssociatedType, null,
								((IRfAssociatedTypeElement)member).xGetVHDLElementConstraints(),
								true,
								isLinterStaticAnalysisMode
						), 
						enclosing, instanceScope);
				} else {
					memberValue = factory.createValueHolder(
							XNamedElement.create(
								newAssociatedType, null, 
								true, 
								isLinterStaticAnalysisMode
						), 
						enclosing, instanceScope);
				}
				
				if(!ELUtils.isUnsuccessfulEval(memberValue)) {
					((XValueHolder)memberValue).setElement(member);
				}
			}
			
		} else if(member instanceof IRfConstraintElement) {
			
			memberValue = factory.createValueHolder(XNamedElement.create(member, this, true, isLinterStaticAnalysisMode), this, instanceScope);
			if(!ELUtils.isUnsuccessfulEval(memberValue)) {
				((XValueHolder)memberValue).setElement(member);
			}
			
		} else if(
				member instanceof IRfPackageElement
				|| member instanceof IRfDesignElement
				|| member instanceof IRfModportElement
				|| member instanceof IRfClockingBlockElement
				|| member instanceof IRfClassElement
		) {
			// Packages, designs, modports, clocking blocks and nested classes resolve to shared
			// static holders rather than per-object values.
			memberValue = factory.createStaticValueHolder(XNamedElement.create(member, this, true, isLinterStaticAnalysisMode));
			if(!ELUtils.isUnsuccessfulEval(memberValue)) {
				((XValueHolder)memberValue).setElement(member);
			}
		} else if(member instanceof IRfCovergroup) {
			
			memberValue = factory.createValueHolder(XNamedElement.create(member, this, true, isLinterStaticAnalysisMode), this, instanceScope);
			if(!ELUtils.isUnsuccessfulEval(memberValue)) {
				((XValueHolder)memberValue).setElement(member);
			}
				
		} else if(member instanceof IRfActionBlockElement) {
			
			memberValue = factory.createValueHolder(XNamedElement.create(member, this, true, isLinterStaticAnalysisMode), this, instanceScope);
			if(!ELUtils.isUnsuccessfulEval(memberValue)) {
				((XValueHolder)memberValue).setElement(member);
			}
				
		} else if(member instanceof IRfCompositeTypeElement) {
			
			BitVectorContext memberContext = getBitVectorContext(member);
			memberValue = createNumericScalarMemberValue(member, memberContext, member instanceof IRfTypeAliasElement);
			
		} else if (member instanceof IRfAssertExpectElement) {
			
			// Assertion and expect members evaluate to the constant 0.
			memberValue = ParamValueNumber.of(VlogBitVector.createConstant(0));
		}
		
		return memberValue;
	}
	
	/**
	 * Stores the created value under the member's name and wraps it in a scope. Failures become
	 * UNDEFINED_VALUE without storing anything. Struct and union values get all their fields
	 * created at once.
	 */
	public ELParamValueScope createMemberValue(IRfNamedElement member) {
		IELParamValue memberValue = createValue(member);
		
		if(ELUtils.isUnsuccessfulEval(memberValue)) {
			return ELParamValueScope.UNDEFINED_VALUE;
		}

		if(memberValue != null) {
			// Members added to an unknown holder are reported to the guardian as value updates.
			if(isUnknown()) {
				factory.getEvaluationGuardian(false).guardValueUpdate(member, null, null, memberValue);
			}
			
			putValue(member.getName(), memberValue);
		}
		
		if(memberValue instanceof XValueHolder && 
				isStructOrUnion(memberValue.getNamedElement())) {
			((XValueHolder)memberValue).initLocalVariables(false);
		}
		
		return ELParamValueScope.of(memberValue, this, member.getName(), null);
	}

	/**
	 * Turns a member's bit-vector context into a fresh scalar. It returns null when the member
	 * needs a holder instead, that is, when there is no context or the context is an unpacked
	 * struct or array.
	 */
	protected IELParamValue createNumericScalarMemberValue(IRfNamedElement member, BitVectorContext memberContext, boolean isTypeAlias) {
		if(memberContext == null || memberContext instanceof UnpackedStructContext || memberContext instanceof UnpackedArrayContext) {
			return null;
		}else{
	
			boolean isMemberEncrypted = member.isInsideEncrypted();
			boolean isVlog = member.getLanguageKind() == LanguageKind.VLOG;
	
			boolean isParameter = (member instanceof IRfFieldElement) && ((IRfFieldElement)member).isParameter();
			
			IRfNamedElement elementType = memberContext.getOrigin();
			IRfNamedElement.NetType netType = XUtils.netType(elementType);
			
			DVTNumber contextNumber = memberContext.getContextNumber();
			
			// A parameter with no context number defaults to a signed [31:0] zero.
			if(contextNumber == null && isParameter) {
				return ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.ZERO));
			}
			
			if(contextNumber == null) {
				IRfNamedElement contextType = memberContext.getContextType();
				
				if(contextType == null) {
					factory.logError(isMemberEncrypted ? "Runtime problem in encrypted code" : 
						"Fail to create scalar value for '" + member.getName() + "'", member.getDeclaration());
					
					return IELParamValue.UNDEFINED_VALUE;
				}
				
				// In linter mode a packed composite type with no number gets a placeholder value
				// with unknown bits, matching the type's sign and state where those are used.
				// Outside linter mode the result is null.
				if(factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode() 
						&& contextType instanceof IRfCompositeTypeElement) {
					IRfCompositeTypeElement type = (IRfCompositeTypeElement) contextType;
					if(type.isPacked()) {
						if(type.isStruct()) {
							return ParamValueNumber.of(
									VlogBitVector.create(
										type.getSign() == 1,
										0,
										0,
										VlogBitVector.BIT_UNKNOWN.getPacked(), 
										type.getBitState() == 2,
										false,
										true,
										true, null, 
										VlogBitVector.BIT_UNKNOWN.getMasks()
									)
							);
						} else if(type instanceof IRfListType) {
							IRfListType listType = (IRfListType) type;
							if(listType.xGetAssociatedBaseType(this) instanceof IRfFieldElement) {
								return ParamValueNumber.of(VlogBitVector.copy(VlogBitVector.BIT_UNKNOWN, true, null));
							} else {
								return ParamValueNumber.of(
									VlogBitVector.create(
										listType.getSign() == 1,
										0,
										0,
										new int[listType.getNofDimensions()*2], 
										listType.getBitState() == 2,
										memberContext.isString(),
										memberContext.isPackedStructContext(),
										true, null, 
										VlogBitVector.BIT_UNKNOWN.getMasks()
										
									)
								);
							}
						} else {
							return ParamValueNumber.of(VlogBitVector.copy(VlogBitVector.BIT_UNKNOWN, true, null));
						}
					}
				}
				
				return null;
			}
			
			
			DVTNumber resultNumber;
			// tri0, tri1, supply0 and supply1 nets take their net-type default. A 4-state Verilog
			// value takes the member's initial mask type across its full size. Other number kinds
			// are copied, and unsupported kinds log an error.
			if(contextNumber instanceof VlogBitVector && (
					netType == IRfNamedElement.NetType.TRI_0
					|| netType == IRfNamedElement.NetType.TRI_1
					|| netType == IRfNamedElement.NetType.SUPPLY0
					|| netType == IRfNamedElement.NetType.SUPPLY1)
			) {
				resultNumber = VlogBitVector.getNetTypeDefault(netType, (VlogBitVector)contextNumber);
			} else if(contextNumber.is4State() && isVlog) {
				resultNumber = VlogBitVector.copy((VlogBitVector)contextNumber, 
						VlogBitVector.createMaskOfType(member.xGetInitMaskType(), contextNumber.getSize()));
			} else if(contextNumber instanceof VhdlEnum) {
				resultNumber = ((VhdlEnum)contextNumber).copy();
			} else if(contextNumber instanceof VlogBitVector) {
				resultNumber = VlogBitVector.copy((VlogBitVector)contextNumber);
			} else if(contextNumber instanceof VlogShortrealNumber) {
				resultNumber = VlogShortrealNumber.copy((VlogShortrealNumber) contextNumber);
			} else if(contextNumber instanceof VlogRealNumber){
				resultNumber = VlogRealNumber.copy((VlogRealNumber) contextNumber);
			} else {
				factory.logError(isMemberEncrypted ? "Runtime problem in encrypted code" : 
					"Fail to create scalar value for '" + member.getName() + "'");
				return IELParamValue.UNDEFINED_VALUE;
			}
			
			ELEnumTypeWrapper enumType = isEnum(elementType) ? factory.createEnumType(elementType) : null;
			
			// An enum declared inside a specialized class may have no items yet; they are filled
			// from that class's elaborated constants.
			if(enumType != null && enumType.getItemValues().isEmpty()) {
				IRfScopeElement enclosingScope = elementType.getEnclosingScope();
				if(enclosingScope instanceof IRfClassElement) {
					IRfClassElement enclosing = (IRfClassElement)enclosingScope;
					if(enclosing instanceof IRfSpecializedTypeElement) {
						enumType.updateValues(enclosing.getLocalElabConstantValues());
					}
				}
			}
			
			// Type alias members yield a ParamValueType, which is a type value, rather than a
			// number.
			return isTypeAlias ? ParamValueType.of(memberContext.getContextType(), resultNumber) :
						ParamValueNumber.of(resultNumber, member, enumType);
		}
	}
	
	/**
	 * Picks the bit-vector context source by element kind. Linter mode gives type parameters an
	 * unknown bit. Elements of any other kind return null.
	 */
	public BitVectorContext getBitVectorContext(IRfNamedElement potentialFieldOrType) {
		
		IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(true);
		
		if(potentialFieldOrType instanceof IRfTypeAliasElement) {
			return ((IRfTypeAliasElement)potentialFieldOrType).getBitVectorContext(this, guardian, getElement());
		} else if(potentialFieldOrType instanceof IRfTypeElement && ELUtils.isVLOG(potentialFieldOrType)) {
			return ((IRfTypeElement)potentialFieldOrType).getBitVectorContext(this, guardian, potentialFieldOrType);
		} else if(potentialFieldOrType instanceof IRfAssociatedTypeElement){
			if(guardian.isLinterStaticAnalysisMode()	
					&& potentialFieldOrType instanceof IRfFieldElement
					&& ((IRfFieldElement)potentialFieldOrType).isTypeParameter()) {
				return BitVectorContext.of(VlogBitVector.copy(VlogBitVector.BIT_UNKNOWN, true, null), null, potentialFieldOrType);
				
			}
			return ((IRfAssociatedTypeElement)potentialFieldOrType).getDataTypeBitVectorContext(this, true, null, getManager());
		}
		return null;
	}
		
	/**
	 * Keeps several values under one name, told apart by their element, such as same-named fields
	 * from different classes in a hierarchy. Lookups compare element identity, and every
	 * element-based method refuses a null element. Evaluation methods are not supported.
	 */
	public static class XShadowHolder implements IELParamValue {
		
		public List<IELParamValue> values;
		
		public XShadowHolder(IELParamValue... values) {
			this.values = new ArrayList<>(Arrays.asList(values));
		}

		@Override
		public ELManager getManager() {
			return null;
		}

		@Override
		public boolean updateValue(IELParamValue newResult, IHidEvaluationGuardian guardian) {
			throw new UnsupportedOperationException();		
		}

		@Override
		public IELParamValue copy() {
			throw new UnsupportedOperationException();		
		}

		@Override
		public IELParamValue shallowCopy() {
			throw new UnsupportedOperationException();				
		}

		@Override
		public IELParamValue scalarCopy() {
			throw new UnsupportedOperationException();		
		}
		
		@Override
		public String toNiceString(BitVectorContext context, int radix,
				boolean useCharLimit, boolean useLowerCaseMaskType) {
			throw new UnsupportedOperationException();		
		}

		@Override
		public String getDebuggerTypeName(boolean isFormal) {
			throw new UnsupportedOperationException();							
		}
		
		public void add(IELParamValue value) {
			values.add(value);
		}
		
		public IELParamValue get(IRfNamedElement element) {
			if(element == null) {
				throw new UnsupportedOperationException();
			}
			Iterator<IELParamValue> iterator = values.iterator();
			while(iterator.hasNext())
			{
				IELParamValue value = iterator.next();
				if(value.getElement() == element)
				{
					return value;
				}
			}
			
			return null;
		}
		
		public IELParamValue remove(IRfNamedElement element) {
			if(element == null) {
				throw new UnsupportedOperationException();
			}
			Iterator<IELParamValue> iterator = values.iterator();
			while(iterator.hasNext())
			{
				IELParamValue value = iterator.next();
				// Removal matches on the generic class that owns the element, so specialized and
				// generic versions of one class match, and only the first match is removed.
				IRfClassElement classScope1 = XValueHolder.getOriginClassScope(element);
				IRfClassElement classScope2 = XValueHolder.getOriginClassScope(value.getElement());
				if(classScope1 == classScope2)
				{
					iterator.remove();
					return value;
				}
			}
			
			return null;
		}
		
		/**
		 * Replaces the entry with the same element, or appends the value when there is none.
		 */
		public void setOrAdd(IELParamValue value) {
			if(value.getElement() == null) { throw new UnsupportedOperationException(); }
			
			for(int i = 0;i<values.size();i++)
			{
				IELParamValue item = values.get(i);
				if(item.getElement() == value.getElement())
				{
					values.set(i, value);
					return;
				}
			}
			values.add(value);
		}
	}

	@Override
	public IELParamValue getValueDirectly(String name) {
		// Reads the map by name only. A shadowed name has no single value without an element, so
		// it throws.
		IELParamValue result = values.getValue(name);
		if(result instanceof XShadowHolder)
		{
			throw new UnsupportedOperationException();
		}
		else
		{
			return result;
		}
	}
	
	@Override
	public void putValueDirectly(String name, IELParamValue value) {
		values.putValueDirectly(name, value);
	}
	
	public void putValue(String name, IELParamValue value) {
		values.put(name, value);
	}
	
	@Override
	public IELParamValue getOriginal() {
		return original;
	}
	
	/**
	 * super.new binds the constructor to this holder. A plain new binds it to a fresh non-null
	 * holder of the same type, so the call produces a new object. A type without a constructor
	 * yields UNDEFINED_VALUE.
	 */
	private ELParamValueScope getConstructor(boolean isSuperAccess, XInstValueHolder instanceScope) {
	
		XNamedElement member = getConstructor(instanceScope);
		
		if(isSuperAccess) {
			if(member != null) {
				return factory.createMethodValueHolder(member, this, instanceScope);				
			} else {
				return ELParamValueScope.UNDEFINED_VALUE;
			}
		} else {
			if(member != null) {
				
				XValueHolder newValueHolder = (XValueHolder)
					factory.createValueHolder(xAssociatedType, enclosing, instanceScope);
				newValueHolder.setIsNull(false);
				
				return factory.createMethodValueHolder(member, newValueHolder, instanceScope);				
			} else {
				return ELParamValueScope.UNDEFINED_VALUE;
			}
		}
		
	}

	private XNamedElement getConstructor(XInstValueHolder instanceScope) {
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		
		if(namedElement == null) {
			return null;
		}
		
		// Inside a method frame, the constructor is looked up on the enclosing scope.
		if(namedElement instanceof IRfMethodElement && enclosing != null) {
			return ((XValueHolder)enclosing).getConstructor(instanceScope);
		}
		
		IRfNamedElement localConstructor = namedElement.xGetConstructor();
		
		if(localConstructor == null) {
			return null;
		}
		
		return XNamedElement.create(localConstructor, this, true, 
				factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode());
	}

	/**
	 * Package methods are resolved semantically. Others are searched as members up the enclosing
	 * chain, with a semantic lookup only when that search returns UNDEFINED_VALUE.
	 */
	protected ELParamValueScope getMethod(String name, IRfNamedElement element, boolean isSuperAccess, XInstValueHolder instanceScope) {
		if(element != null && element.getEnclosingScope() instanceof IRfPackageElement) {
			return getMehodSemantic(name, element, instanceScope);
		}
		
		ELParamValueScope result = getMethodMember(name, isSuperAccess, instanceScope);
		
		if(result == ELParamValueScope.UNDEFINED_VALUE) {
			result = getMehodSemantic(name, element, instanceScope);
		}
		return result;
	}

	private ELParamValueScope getMethodMember(String name, boolean isSuperAccess, XInstValueHolder instanceScope) {
		XNamedElement xMethod = getMethodMember(this, name, isSuperAccess, instanceScope);
		if(xMethod != null) {
			return factory.createMethodValueHolder(xMethod, this, instanceScope);
		}
		if(enclosing != null) {
			return ((XValueHolder)enclosing).getMethodMember(name, isSuperAccess, instanceScope);
		}
		return ELParamValueScope.UNDEFINED_VALUE;
	}
	
	private XNamedElement getMethodMember(XValueHolder value, String name, boolean isSuperAccess, XInstValueHolder instanceScope) {
		// Virtual dispatch: unless the call goes through super, a virtual class method is looked
		// up from the referenced object's type. For a base handle to a derived object, the derived
		// override is found.
		if(refValueHolder != null && !isSuperAccess)
		{
			XNamedElement xAssociatedType = value.getXNamedElement();
			if(XValueHolderFactory.xIsClass(xAssociatedType))
			{
				IRfMethodElement methodElement = xAssociatedType.getNamedElement().xGetClassMethod(name);
				if(factory.isVirtual(methodElement))
				{
					value = value.refValueHolder;
				}
			}
		}
		
		XNamedElement xAssociatedType = value.xAssociatedType;	
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		
		if(namedElement == null) {
			return null;
		}
		
		IRfMethodElement localMember = namedElement.xGetLocalMethod(name);
		
		// If the type has no local method, a user-defined method from the SystemC factory is
		// tried.
		if(localMember == null) {
			IXValueHolderFactoryContributor vlogContributor = factory.getVlogContributor();
			if(vlogContributor != null) {
				IXSystemCFactory systemCFactory = vlogContributor.getSystemCFactory();
				if(systemCFactory != null) {
					localMember = systemCFactory.getUserDefinedMethod(name);
				}
			}
		}
		
		if(localMember != null) {			
			return XNamedElement.create(localMember, value, true, 
					factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode());
		} else if(XValueHolderFactory.xIsClass(xAssociatedType)
				&& xAssociatedType.getNamedElement().xGetParent() != null) {
			IELParamValue parentValue = XUtils.getValue(value.getSuper(instanceScope));
			if(parentValue instanceof XValueHolder) {
				return getMethodMember((XValueHolder)parentValue, name, true, instanceScope);
			} else {
				return null;
			}
		}
		
		return null;
	}

	/**
	 * Binds a semantically found method to the nearest enclosing scope that is the instance
	 * scope's element. The walk stops early at a library, leaving no scope holder. A method with
	 * no enclosing scope binds to the outermost enclosing holder.
	 */
	private ELParamValueScope getMehodSemantic(String name, IRfNamedElement element, XInstValueHolder instanceScope) {
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		if(namedElement == null) {
			return null;
		}
		IRfNamedElement member = getMemberSemantic(name, element, namedElement);
		if(member instanceof IRfMethodElement) {
			IRfScopeElement memberEnclosingScope = member.getEnclosingScope();
			XValueHolder enclosingScope = null;
			if(memberEnclosingScope != null) {
				do {
					if(memberEnclosingScope instanceof IRfLibraryElement) {
						break;
					}
					if(instanceScope != null && memberEnclosingScope == instanceScope.getNamedElement()) {
						enclosingScope = instanceScope;
						break;
					}
					memberEnclosingScope = memberEnclosingScope.getEnclosingScope();
				} while(memberEnclosingScope != null);
			} else {
				enclosingScope = this;
				while(enclosingScope.enclosing != null) { enclosingScope = (XValueHolder)enclosingScope.enclosing; }
			}
			return factory.createMethodValueHolder(XNamedElement.create(member, enclosingScope, true,
					factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode()), this, instanceScope);
		} else if(enclosing != null) {
			return ((XValueHolder)enclosing).getMehodSemantic(name, element, instanceScope);
		} 
		return ELParamValueScope.UNDEFINED_VALUE;
	}

	/**
	 * Returns the nearest class holder up the enclosing chain, or UNDEFINED_VALUE outside any
	 * class.
	 */
	private ELParamValueScope getThis() {
		if(XValueHolderFactory.xIsClass(xAssociatedType))
		{
			return ELParamValueScope.of(this,this);
		} 
		else if(enclosing != null)
		{
			return ((XValueHolder)enclosing).getThis();
		}
		return ELParamValueScope.UNDEFINED_VALUE;
	}

	/**
	 * Builds a holder of the parent class type that refers to this object through updateValue with
	 * keepRef. Members read through super therefore come from this object's values.
	 */
	public ELParamValueScope getSuper(XInstValueHolder instanceScope) {
		if(XValueHolderFactory.xIsClass(xAssociatedType)) {
			XNamedElement parent = xGetParent();
			if(parent != null) {
				IELParamValue parentValueHolder = factory.createValueHolder(parent, enclosing, instanceScope);
				((XValueHolder)parentValueHolder).updateValue(this, true);
				return ELParamValueScope.of(parentValueHolder, enclosing);
			} else {
				return ELParamValueScope.UNDEFINED_VALUE;
			}
		} else if(enclosing != null) {
			return ((XValueHolder)enclosing).getSuper(instanceScope);
		}
		return ELParamValueScope.UNDEFINED_VALUE;
	}

	public XNamedElement xGetParent() {
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		if(namedElement == null) {
			return null;
		} else {
			IRfNamedElement parent = namedElement.xGetParent();
			if(parent == null) {
				return null;
			}
			return XNamedElement.create(parent, null, true, 
					factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode());
		}
	}
	
	/**
	 * Handle equality: unknown on either side gives an ambiguous result, and two nulls are equal.
	 * Holders are equal only when they share one values map.
	 */
	@Override
	public IELParamValue vlogEq(IELParamValue obj, BitVectorContext context) {

		if(!isUnknown() && !obj.isUnknown()) {
			if(isNull() && obj.isNull()) {
				return IELParamValue.getTrueInContext(context);
			} 
			if(isNull() || obj.isNull()) {
				return IELParamValue.getFalseInContext(context);
			}
			if(obj instanceof XValueHolder) {
				XValueHolder other = (XValueHolder)obj;
				return values == other.values ? IELParamValue.getTrueInContext(context) :
						IELParamValue.getFalseInContext(context); 
			}
			return IELParamValue.getFalseInContext(context);			
		} else {
			return IELParamValue.getAmbiguousInContext(context, true);
		}
	
	}

	@Override
	public IELParamValue vlogNeq(IELParamValue obj, BitVectorContext context) {
		
		if(!isUnknown() && !obj.isUnknown()) {
			if(isNull() && obj.isNull()) {
				return IELParamValue.getFalseInContext(context);
			} 
			if(isNull() || obj.isNull()) {
				return IELParamValue.getTrueInContext(context);
			}
			if(obj instanceof XValueHolder) {
				XValueHolder other = (XValueHolder)obj;
				return values != other.values ? IELParamValue.getTrueInContext(context) :
						IELParamValue.getFalseInContext(context); 
			}
			return IELParamValue.getFalseInContext(context);			
		} else {
			return IELParamValue.getAmbiguousInContext(context, true);
		}
	}

	/**
	 * Assigns one named member. Inside an enum scope the value is stored directly. Otherwise the
	 * member is resolved, and created if missing, then updated in place.
	 */
	@Override
	public void updateValue(String name, IRfNamedElement element, IELParamValue newResult, boolean asDeclaration) {
		if(isEnum(xAssociatedType.getNamedElement())) {
			
			putValue(name, newResult); 
		} else {
			IELParamValue value = XUtils.getValue(getValueImpl(
					name, null, false, false, true, null
			));
			
			value.updateValue(newResult, factory.getEvaluationGuardian(false));
		}
	}
	
	@Override
	public boolean updateValue(IELParamValue newResult, IHidEvaluationGuardian guardian) {
		IRfNamedElement namedElement = getNamedElement();
		// Structs and unions are assigned by content, and all other holders by reference.
		return updateValue(newResult, !isStructOrUnion(namedElement));
	}
	
	/**
	 * Core assignment. Null clears the holder, struct sources are copied member by member, and
	 * other holders share the source's map. A scalar of unknown size marks the holder unknown. The
	 * change then goes to original and the select proxy, and the guardian is called back when
	 * anything changed.
	 */
	protected boolean updateValue(IELParamValue newResult, boolean keepRef) {
		
		IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(false);
		
		boolean isModified = false;
		
		// Setting to null installs a fresh empty map, so other handles that shared the old map
		// keep their data. New ids are drawn and the reference is dropped. A holder that is
		// already null is left alone.
		if(IELParamValue.NULL_VALUE == newResult) {
			if(!isNull) {
				isNull = true;
				values = ELParamValues.create(XValueHolderFactory.isCaseSensitive(this.xAssociatedType));
				uniqueId = factory.getUniqueId();
				uniqueValuesId = factory.getUniqueId();
				refValueHolder = null;
				isModified = true;
			}
		} else if(newResult instanceof XValueHolder) {
			
			XValueHolder xNewResult = (XValueHolder)newResult;
			
			// A reference follows one level of indirection: the source's own referenced holder is
			// shared unless it is this holder, which avoids a self-reference. Design-typed handles
			// also take the referenced instance scope.
			if(keepRef && xNewResult != this) {
				if(xNewResult.refValueHolder != null) {
					if(xNewResult.refValueHolder != this) {
						refValueHolder = xNewResult.refValueHolder;
						
						if(getNamedElement() instanceof IRfDesignElement) {
							instanceScope = refValueHolder.internalGetInstanceScope();
						}
					}
				} else {
					refValueHolder = xNewResult;
					
					if(getNamedElement() instanceof IRfDesignElement) {
						instanceScope = refValueHolder.internalGetInstanceScope();
					}
				}
			}
			
			isNull = xNewResult.isNull;
			isUnknown = xNewResult.isUnknown;
			this.uniqueValuesId = xNewResult.uniqueValuesId;
			this.isConstraintModeOn = xNewResult.isConstraintModeOn;
			
			IRfNamedElement namedElement = newResult.getNamedElement();			
			// Member-wise copy: existing members are updated in place, so proxies and handles into
			// them stay valid. Missing members are inserted as copies and members absent from the
			// source are removed. An enclosing union is then synchronised.
			if(isStructOrUnion(namedElement)) {
				Map<String, IELParamValue> entries = xNewResult.values.getEntries();
				
				AtomicBoolean isModifiedTemp = new AtomicBoolean(false);
				
				for(Map.Entry<String, IELParamValue> entry : entries.entrySet()) {
					
					IELParamValue currentValue = values.getValue(entry.getKey());
					IELParamValue newValue = entry.getValue().copy();
					
					if(currentValue != null) {
						currentValue.doUpdate(null, newValue, 0, isModifiedTemp, 
								this, null, guardian);
					} else {
						isModifiedTemp.set(true);
						values.put(entry.getKey(), newValue);
					}
				}
				
				isModified |= isModifiedTemp.get();
				
				Iterator<String> iterator = values.getEntries().keySet().iterator();
				while(iterator.hasNext()) {
					if(!entries.containsKey(iterator.next())) {
						iterator.remove();
						isModified |= true;
					}
				}
				
				updateUnion(this);
				
			} else {
				// Reference assignment: after a = b both holders share one map, so later writes
				// through b are seen through a. It counts as a change when the uniqueIds differ.
				isModified = this.uniqueId != xNewResult.uniqueId;
				this.values = xNewResult.values;
			}
		} else if(newResult != null && newResult.getDVTNumber() != null && newResult.getDVTNumber().hasUnknownSize()) {
			setIsUnknown(true);
		}
		
		if(original instanceof XValueHolder) {
			((XValueHolder)original).updateValue(newResult, keepRef);
		}
		
		isModified |= updateProxy();
		
		
		if(isModified) {
			guardian.callbackValueChanged(this);
		}
		
		// Waiting threads are scheduled even when nothing changed.
		factory.scheduleWaitingThreads(uniqueId, XRegionKind.Active);
		
		return isModified;
	}
	
	/**
	 * After a struct inside a union changes, copies its bits into every other struct member of the
	 * union. Enclosing structs are walked up to the union first. Leaf fields are paired from the
	 * low bits up and split at the narrower width.
	 */
	private void updateUnion(XValueHolder structValueHolder) {
		if(structValueHolder.enclosing == null) {
			return;
		}
		
		if(structValueHolder.enclosing.isStruct(false)) {
			updateUnion((XValueHolder)structValueHolder.enclosing);
			return;
		} else if(!structValueHolder.enclosing.isUnion()) {
			return;
		}
		
		XValueHolder unionValueHolder = (XValueHolder)structValueHolder.enclosing;		
		for(IELParamValue value : unionValueHolder.values.getEntries().values()) {
			
			if(value == structValueHolder) {
				continue;
			}
			
			if(!(value instanceof XValueHolder) || !value.isStruct(true)) {
				continue;
			}
		
			List<ParamValueNumber> values1 = structValueHolder.getParamValueNumbers();
			List<ParamValueNumber> values2 = ((XValueHolder)value).getParamValueNumbers();
			
			Iterator<ParamValueNumber> iterator1 = values1.iterator();
			Iterator<ParamValueNumber> iterator2 = values2.iterator();
			
			ParamValueNumber reminder1 = null;
			ParamValueNumber reminder2 = null;
			
			// Example: a struct of two 8-bit fields a and b against a struct with one 16-bit field
			// c. a goes into c[7:0], c[15:8] remains, then b goes into that remainder. The loop
			// stops when either side runs out.
			while(iterator1.hasNext() || iterator2.hasNext()) {
				ParamValueNumber part1 = reminder1 != null ? reminder1 : iterator1.hasNext() ? iterator1.next() : null;
				ParamValueNumber part2 = reminder2 != null ? reminder2 : iterator2.hasNext() ? iterator2.next() : null;
				if(part1 == null || part2 == null) {
					break;
				}
				int nofBits1 = part1.getSize();
				int nofBits2 = part2.getSize();
				
				int nofBits = Math.min(nofBits1, nofBits2);
				
				ParamValueNumber masked1 = getMasked(part1, nofBits);
				ParamValueNumber masked2 = getMasked(part2, nofBits);
				
				masked2.updateValue(masked1, factory.getEvaluationGuardian(false));
				
				reminder1 = getReminder(part1, nofBits);
				reminder2 = getReminder(part2, nofBits);
			}
		}
		
	}

	/**
	 * The bits above the first nofBits, as a select proxy, or null when nothing remains.
	 */
	private ParamValueNumber getReminder(ParamValueNumber value, int nofBits) {
		if(value.getSize() <= nofBits) {
			return null;
		}
		IELParamValue selectValue = XValueHolderFactory.createSelectProxyValue(
				nofBits, value.getSize() - 1, value, null, false, false, 
				factory.getEvaluationGuardian(true), LanguageKind.VLOG);
		return (ParamValueNumber) selectValue;
	}

	/**
	 * The lowest nofBits bits as a select proxy, or the value itself when it is not wider.
	 */
	private ParamValueNumber getMasked(ParamValueNumber value, int nofBits) {
		if(value.getSize() <= nofBits) {
			return value;
		}
		IELParamValue selectValue = XValueHolderFactory.createSelectProxyValue(
				0, nofBits - 1, value, null, false, false, 
				factory.getEvaluationGuardian(true), LanguageKind.VLOG);
		return (ParamValueNumber) selectValue;
	}

	private List<ParamValueNumber> getParamValueNumbers() {
		List<ParamValueNumber> result = new ArrayList<>();
		collectParamValueNumbers(result);
		return result;
	}

	/**
	 * Flattens a struct into its leaf numbers in map order, recursing into nested holders. For a
	 * union only the first struct member is followed.
	 */
	private void collectParamValueNumbers(List<ParamValueNumber> result) {

		if(isStruct(false)) {
			for(IELParamValue value : values.getEntries().values()) {
				if(value instanceof XValueHolder) {
					((XValueHolder)value).collectParamValueNumbers(result);
				} else {
					result.add((ParamValueNumber)value);
				}
			}
			
			return;
		} 
		
		for(IELParamValue value : values.getEntries().values()) {
			if(!(value instanceof XValueHolder) || !value.isStruct(true)) {
				continue;
			}
			((XValueHolder)value).collectParamValueNumbers(result);
			return;
		}
	}

	/**
	 * Structs and unions get a deep copy of their entries. Every other holder returns itself, so
	 * copying a handle keeps the same object.
	 */
	@Override
	public XValueHolder copy() {
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		if(isStructOrUnion(namedElement)) {
			XValueHolder result = new XValueHolder(factory, this.xAssociatedType, this.enclosing, 
					this.instanceScope, this.isStaticHolder(), this.isNull, isUnknown);
			Map<String, IELParamValue> entries = values.getEntries();
			
			for(Entry<String, IELParamValue> entry : entries.entrySet()) {
				result.values.put(entry.getKey(), entry.getValue().copy());
			}
			
			return result;
		}
		else 
		{
			return this;
		}
	}

	/**
	 * Creates a new holder with fresh ids and puts this holder's entries into its map. The entry
	 * values are shared, not copied.
	 */
	public XValueHolder partialCopy()
	{
		XValueHolder result = new XValueHolder(factory, xAssociatedType, enclosing, instanceScope, isStaticHolder(), isNull);
		Map<String, IELParamValue> entries = values.getEntries();
		
		result.values.getEntries().putAll(entries);
		
		return result;
	}
	
	/**
	 * Shallow copy of a class object: a new holder of the dynamic type, with nested holders and
	 * shadow holders shared and scalars copied. Non-class holders return themselves.
	 */
	@Override
	public XValueHolder shallowCopy() {
		if(XValueHolderFactory.xIsClass(this.xAssociatedType)) {
			
			XNamedElement xAssociatedType = (refValueHolder != null ? refValueHolder : this).xAssociatedType;
			XValueHolder result = new XValueHolder(factory, xAssociatedType, this.enclosing, 
					this.instanceScope, this.isStaticHolder(), this.isNull, isUnknown);
			Map<String, IELParamValue> entries = values.getEntries();
			
			for(Entry<String, IELParamValue> entry : entries.entrySet()) {
				if(entry.getValue() instanceof XValueHolder) {
					result.values.put(entry.getKey(), entry.getValue());
				} else if(entry.getValue() instanceof XShadowHolder) {
					result.values.put(entry.getKey(), entry.getValue());
				} else {
					result.values.put(entry.getKey(), entry.getValue().scalarCopy());
				}
			}
			
			return result;
		}
		else 
		{
			return this;
		}
	}
	
	@Override
	public IELParamValue scalarCopy() {
		return IELParamValue.NULL_VALUE;
	}
	
	/**
	 * A separate holder that shares this one's map, ids and reference. It identifies the same
	 * object, for example when used as a map key.
	 */
	public IELParamValue createKeyCopy()
	{
		XValueHolder result = new XValueHolder(factory, xAssociatedType, enclosing, 
				instanceScope, isStaticHolder(), isNull, isUnknown);
		
		result.values = values;
		result.uniqueId = uniqueId;
		result.uniqueValuesId = uniqueValuesId;
		result.refValueHolder = refValueHolder;
		
		return result;
	}
	
	/**
	 * Pushes this holder's new value back into the value it was selected from, if any, and reports
	 * whether that changed anything.
	 */
	protected boolean updateProxy() {
		if(selectProxy == null) {
			return false;
		}
		IELParamValue valueBeforeSelect = selectProxy.getValueBeforeSelect();
		if(valueBeforeSelect == null) {
			return false;
		}
		return valueBeforeSelect.updateProxyValue(selectProxy, this, false);
	}
	
	@Override
	public IELParamValue createEnclosedValueHolder(IRfNamedElement namedElement) {
		if(this.xAssociatedType.getNamedElement() == namedElement) {
			return this;
		}
		return factory.createValueHolder(XNamedElement.create(namedElement, this, true, 
				factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode()), this, getInstanceScope());
	}

	/**
	 * Creates the enclosing static holder first, so the enum's literals have a scope to be
	 * initialized in, and then asks the factory for the enum wrapper.
	 */
	@Override
	public ELEnumTypeWrapper createEnumTypeWrapper(IRfNamedElement namedElement) {
		XNamedElement xAssociatedType = XNamedElement.create(namedElement, this, true, 
				factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode());
		
		factory.createEnclosingStaticValueHolder(xAssociatedType);
		
		return factory.createEnumType(xAssociatedType.getNamedElement());
	}
	
	
	/**
	 * Pairs a declaration assignment with its parser path and the member it initializes.
	 */
	private static class HidOperatorElementWrapper extends HidObjectWrapper<HidOperator> {
		
		private IRfNamedElement element;
		
		private HidOperatorElementWrapper(HidOperator hidObject, ParserPath path, IRfNamedElement element) {
			super(hidObject, path);
			this.element = element;
		}
		
		public static HidOperatorElementWrapper of(HidOperator hidObject, ParserPath path, IRfNamedElement element) {
			return new HidOperatorElementWrapper(hidObject, path, element);
		}
	}
	
	/**
	 * Runs declaration initializers for this scope. With onlyStaticMembers true it handles
	 * parameters, consts, statics and enum items as lazy placeholders. With false it creates
	 * struct fields and runs non-static initializers in order. Exceptions other than build
	 * cancellation are logged, except in linter mode, where they are rethrown.
	 */
	public void initLocalVariables(boolean onlyStaticMembers) {
		
		
		IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(true);
		
		try {

			IRfNamedElement namedElement = xAssociatedType.getNamedElement();
			
			if(!onlyStaticMembers) {
				// Struct and union fields are created first, so the initializers that follow have
				// targets to write into.
				if(isStructOrUnion(namedElement)) {
					Collection<? extends IRfNamedElement> localMembers = namedElement.xGetLocalMembers();
					if(localMembers != null && !localMembers.isEmpty()){
						for(IRfNamedElement localMember : localMembers) {
							if(localMember instanceof IRfFieldElement) {
								createMemberValue(localMember);
							}
						}
					}
				}
			}
			
			final boolean isInstanceHolder = this instanceof XInstValueHolder;
			
			final List<HidOperatorElementWrapper> filteredAssigns = new ArrayList<>();

			final HidOperatorVisitor visitor = new HidOperatorVisitor(ELConstants.DECLARATION_OPERATOR_QUALIFIERS_ARRAY, true) {
				
				@Override
				public boolean enterEncryptedHolder() {
					return true;
				}
				
				@Override
				public boolean visitHit(HidOperator operator, IRfNamedElement scope) {
					
					IHidObject lhValue = operator.getLHValue();
					if(!(lhValue instanceof IHid)) {
						return true;
					}
					
					String name = XUtils.getName((IHid)lhValue);
					
					// In static mode, enum items are collected whatever kind their member is.
					if(onlyStaticMembers && XValueHolder.isEnum(scope)) {
						
						IRfNamedElement candidate = scope.xGetMember(name);
						
						filteredAssigns.add(HidOperatorElementWrapper.of(operator, parserPath, candidate));
						
					} else {
						IRfNamedElement candidate = scope.xGetMember(name);
						if(!(candidate instanceof IRfFieldElement)) {
							return true;
						}
						
						// Instance holders collect only in static mode, and then only parameters
						// that have no value (with a warning) and consts.
						if(isInstanceHolder) {
							if(onlyStaticMembers 
									&& ((IRfFieldElement)candidate).isParameter()
									&& XValueHolder.this.values.getValue(name) == null) {
								
								XValueHolder.this.factory.logWarning("'" + name + "' parameter value is unknown (re-evaluate)", 
										candidate.getDeclaration());
								filteredAssigns.add(HidOperatorElementWrapper.of(operator, parserPath, candidate));
							}
							if(onlyStaticMembers && ((IRfFieldElement)candidate).isConst()) {
								filteredAssigns.add(HidOperatorElementWrapper.of(operator, parserPath, candidate));
							}
							return true;
						}
						
						// Type parameters and genvars have no runtime initializer here.
						if(((IRfFieldElement)candidate).isTypeParameter()) {
							return true;
						}
						
						if(((IRfFieldElement)candidate).isGenvar()) {
							return true;
						}
						
						boolean isLinterStaticAnalysisMode = guardian.isLinterStaticAnalysisMode();
						
						if(((IRfFieldElement)candidate).isParameter()) {
							// Outside linter mode, parameters in a parameter port list are
							// skipped. Parameters declared in another scope, and those that
							// already hold a scalar value, are skipped too.
							if(!isLinterStaticAnalysisMode && ((IRfFieldElement)candidate).isInParameterPortList()) {
								return true;
							}
							
							IRfNamedElement genericNamedElement = namedElement instanceof IRfSpecializedTypeElement ? 
									((IRfSpecializedTypeElement)namedElement).getGenericElement() : namedElement;
							
							if(candidate.getEnclosingScope() != genericNamedElement) {
								return true;
							}
							
							IELParamValue existingValue = XValueHolder.this.values.getValueDirectly(candidate.getName());
							if(existingValue != null
									 && !(existingValue.getDVTNumber() instanceof DVTUnpackedArray)
										&& !(existingValue.getDVTNumber() instanceof DVTUnpackedStruct)) {
								return true;
							}
						}
						
						if(isLinterStaticAnalysisMode) {
							IHidObject lhSide = operator.getLHValue();
							// In linter mode an implicit left-hand side is replaced by an explicit
							// hid for the candidate, on a copy, so the shared operator is not
							// changed.
							if(lhSide instanceof HidImplicit) {
								operator = operator.shallowCopy();
								operator.setLHValue(((IRfFieldElement)candidate).xMakeHid(operator.getOccurrence()));
							}
						}
						
						boolean isClockingOrModport = 
								scope instanceof IRfClockingBlockElement
								|| scope instanceof IRfModportElement;
						
						// Skips static port members of clocking blocks and modports in static
						// mode. From the rest, static mode takes static members that are not
						// method arguments, and instance mode takes non-static members.
						if(!onlyStaticMembers || 
								!candidate.xIsStaticMember() 
									|| !(candidate instanceof IRfPortElement) || !isClockingOrModport) {
							
							if(onlyStaticMembers && candidate.xIsStaticMember() && 
									!MethodCallUtils.isValidMethodArgument(candidate)) {
								filteredAssigns.add(HidOperatorElementWrapper.of(operator, parserPath, candidate));
							} else if(!onlyStaticMembers && !candidate.xIsStaticMember()) {
								filteredAssigns.add(HidOperatorElementWrapper.of(operator, parserPath, candidate));
							}
						}
					}

					return true;
				}
			};	
			
			// Also visits nested enum members, and nested structs and unions in static mode. A
			// VHDL package body also visits its package declaration.
			visitHidObjectsLocalAndEnums(visitor, namedElement, onlyStaticMembers);
			
			if (namedElement instanceof IRfPackageElement && 
					((IRfPackageElement)namedElement).isPackageBody()){
				
				IRfNamedElement vhdlPackage = ((IRfPackageElement)namedElement).getPackage();
				if (vhdlPackage != null){
					visitHidObjectsLocalAndEnums(visitor, vhdlPackage, onlyStaticMembers);
				}
			}

			// Elaboration constants are initialized first, then the other assignments in operator
			// order.
			Collections.sort(filteredAssigns, INIT_ASSIGN_WRAPPER_COMPARATOR);
			
			final Map<String, IELParamValue> entries = values.getEntries();
			final XValueHolder evaluator = this;
			
			// Nothing to initialize means no start or end callbacks either; action blocks never
			// fire them.
			if(filteredAssigns.isEmpty()) {
				return;
			}
			
			IRfNamedElement enclosingNamedElement = getNamedElement();
			
			if(!(enclosingNamedElement instanceof IRfActionBlockElement)) {
				guardian.callbackStartInitVars(onlyStaticMembers);
			}
			
			// First pass: every static name gets a placeholder. An initializer that reads a member
			// not yet initialized triggers that member's evaluation through getExistingValue. For
			// example, if b = a + 1 is sorted before a = 5, evaluating b runs a first, and the
			// second pass then skips a.
			if(onlyStaticMembers) {
				for(HidOperatorElementWrapper operatorWrapper : filteredAssigns) {
					
					final String name = operatorWrapper.element.getName();
					
					entries.put(name, new XUninitValue() {
						@Override
						public void evaluate() {
							// The placeholder removes itself before evaluating, so a reentrant
							// read of the same name does not meet the placeholder again.
							entries.remove(name);
							initEvaluateAssign(onlyStaticMembers, operatorWrapper, evaluator, guardian);
						}
					});
				}
				
				for(HidOperatorElementWrapper operatorWrapper : filteredAssigns) {
					
					final String name = operatorWrapper.element.getName();
					
					IELParamValue existingValue = entries.get(name);
					if(!(existingValue instanceof XUninitValue)) {
						continue;
					}
					
					// Second pass: evaluates only names still pending, removing each placeholder
					// before its initializer runs.
					entries.remove(name);
					
					initEvaluateAssign(onlyStaticMembers, operatorWrapper, evaluator, guardian);
				}
			} else {
				for(HidOperatorElementWrapper operatorWrapper : filteredAssigns) {
					initEvaluateAssign(onlyStaticMembers, operatorWrapper, evaluator, guardian);						
				}
			}
			
			if(!(enclosingNamedElement instanceof IRfActionBlockElement)) {
				guardian.callbackEndInitVars(onlyStaticMembers);
			}
					
		} catch(BuildCancelException e) { 
			throw e;
		} catch(Exception e) {
			if(guardian.isLinterStaticAnalysisMode()) {
				throw e;
			}
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Evaluates one initializer inside its own frame scope, with statement callbacks. The finally
	 * block always ends the statement and closes the scope.
	 */
	private void initEvaluateAssign(final boolean onlyStaticMembers, final HidOperatorElementWrapper operatorWrapper,
			final XValueHolder evaluator, IHidEvaluationGuardian guardian) {
		
		HidOperator operator = operatorWrapper.hidObject;
		IRfNamedElement candidate = operatorWrapper.element;
		
		BitVectorContext noContext = ELUtils.makeEvaluatorContext(evaluator, candidate, null, getManager());
		XEvalScope xEvalScope = new XFrameBlockEvalScope(
				null, evaluator, noContext, guardian, 
				operator, operatorWrapper.path, 
				(onlyStaticMembers ? "init static var" : "init var") 
					+ " of " + evaluator.toNiceString(null, 10, false, false), true);
		
		XThread xThread = guardian.getActiveThread();
		
		try {
			guardian.startEvalScope(xEvalScope);
			guardian.callbackStartStatement(xThread, operator);			

			IRfNamedElement namedElement = getNamedElement();
			// An enum item takes its elaborated constant if one exists, or else its evaluated
			// right-hand side. It is wrapped with the enum type and stored both in the enum
			// wrapper and in this map. An item with no right-hand side is left alone.
			if(onlyStaticMembers && candidate instanceof IRfFieldElement
					&& ((IRfFieldElement)candidate).isEnumElement()) {
				
				ListContainer<IHidObject> valueHidObjects = operator.getRHValues();
				if(valueHidObjects == null || valueHidObjects.isEmpty()) {
					return;
				}
				
				ELParamValues elabValues = getFactory().getManager().getExternalConstants(namedElement);
				IELParamValue elabValue = elabValues != null ? elabValues.getValue(candidate.getName()) : null;
				
				ELEnumTypeWrapper enumType = evaluator.createEnumTypeWrapper(((IRfFieldElement)candidate).getParentEnumType());
				
				IHidObject valueHidObject = valueHidObjects.get(0);
				IELParamValue value = elabValue != null ? elabValue
						: XUtils.getValue(ELUtils.evaluate(valueHidObject, evaluator, 
					noContext, guardian.copy()));
				
				if(ELUtils.isUnsuccessfulEval(value)) {
					guardian.logError("Fail to evaluate '" + operator + "' in scope of '" + evaluator + "' (id:0008)");
				}
				
				value = ParamValueNumber.of(value.getDVTNumber(), candidate, enumType);
				enumType.updateItemValue(candidate.getName(), value);
				values.put(candidate.getName(), value);
				
				return;
			}
			
			ELParamValues elabValues = (namedElement instanceof IRfPackageElement) || (namedElement instanceof IRfLibraryElement) ? 
					getFactory().getManager().getExternalConstants(namedElement) : null;
			IELParamValue elabValue = elabValues != null ? elabValues.getValue(candidate.getName()) : null;
			
			// Package and library constants that elaboration already gives as scalars are not
			// evaluated; lookups read them from the manager.
			if(elabValue != null
					&& !(elabValue.getDVTNumber() instanceof DVTUnpackedArray) 
					&& !(elabValue.getDVTNumber() instanceof DVTUnpackedStruct)) {
				return;
			}
			
			// Evaluating the assignment operator writes the result into this scope through the
			// evaluator.
			ELParamValueScope valueScope = ELUtils.evaluate(operator, evaluator, noContext, guardian.copy());
			if(ELUtils.isUnsuccessfulEval(valueScope)) {
				guardian.logError("Fail to evaluate '" + operator + "' in scope of '" + evaluator + "' (id:0009)");
			}
		} finally {			
			guardian.callbackEndStatement(xThread, operator);
			guardian.endEvalScope(xEvalScope);
		}
	}
	
	/**
	 * Elaboration constants sort before all other assignments; ties fall back to HidOperator's
	 * ordering.
	 */
	private static final Comparator<HidOperatorElementWrapper> INIT_ASSIGN_WRAPPER_COMPARATOR = (o1, o2) -> {
		boolean firstIsElabConstant = o1.element instanceof IRfFieldElement && ((IRfFieldElement)o1.element).isElabConstant();
		boolean secondIsElabConstant = o2.element instanceof IRfFieldElement && ((IRfFieldElement)o2.element).isElabConstant();
		
		if(firstIsElabConstant == secondIsElabConstant) {
			return HidOperator.OPERATOR_COMPARATOR.compare(o1.hidObject, o2.hidObject);
		} else {
			return firstIsElabConstant ? -1 : 1;
		}
	};
	
	/**
	 * Visits the element's own declarations, using the generic element for specializations, plus
	 * nested enums, and structs or unions when allowDepthEnumSearch is set. Covergroups are
	 * skipped. Cancellations propagate and other failures are logged; the result is always true.
	 */
	private final boolean visitHidObjectsLocalAndEnums(IHidVisitor<?> visitor, IRfNamedElement visitNamedElement,
			boolean allowDepthEnumSearch) {
		
		if (visitNamedElement instanceof IRfCovergroup){
			return true;
		}
		
		IHidHolder hidHolder = visitNamedElement.getHidHolder();
		if(visitNamedElement instanceof IRfSpecializedTypeElement) {
			hidHolder = ((IRfSpecializedTypeElement)visitNamedElement).getGenericElement().getHidHolder();
		}
		
		try {
			if(hidHolder != null) {
				hidHolder.visitHidObject(null, visitor);
			}
			Collection<? extends IRfNamedElement> members = visitNamedElement.xGetLocalMembers();
			if(members != null) {
				for(IRfNamedElement member : members ) {
					if(isEnum(member) || 
							(allowDepthEnumSearch && isStructOrUnion(member))) {
						member.visitHidObject(null, visitor);
					}
				}
			}
		} catch(BuildCancelException | OperationCanceledException e) {
			throw e;
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return true;
	}
	
	@Override
	public IRfNamedElement getNamedElement() {
		// The dynamic type: for a handle that refers to another holder, the referenced holder's
		// type.
		return (refValueHolder != null ? refValueHolder : this).xAssociatedType.getNamedElement();
	}
	
	@Override
	public String getDebuggerTypeName(boolean isFormal) {
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		
		// With isFormal, or without a reference, the declared type is shown; otherwise the
		// referenced object's type is shown. Design instances show their simple name and encrypted
		// types are hidden.
		if(namedElement != null && (isFormal || refValueHolder == null)) {
			if(namedElement.isInsideEncrypted()) {
				return "<encrypted element>";
			}
			if(this instanceof XInstValueHolder) {
				if(namedElement instanceof IRfDesignElement) {
					return namedElement.getName();
				}
			}
			
			return xAssociatedType.getQualifiedName(false);
		} else if(refValueHolder == null) {
			return "N/A";
		} else {
			namedElement = refValueHolder.xAssociatedType.getNamedElement();
			if(namedElement != null) {
				if(namedElement.isInsideEncrypted()) {
					return "<encrypted element>";
				}
				if(refValueHolder instanceof XInstValueHolder) {
					if(namedElement instanceof IRfDesignElement) {
						return namedElement.getName();
					}
				}
				return refValueHolder.xAssociatedType.getQualifiedName(false);
			} else {
				return "N/A";
			}
		}
	}
	
	@Override
	public boolean isNull() {
		// A struct or union is never reported as null, whatever its flag says.
		if(isNull && !isStructOrUnion(getNamedElement())) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isUnknown() {
		return isUnknown;
	}
	
	@Override
	public void setIsNull(boolean isNull) {
		// An unknown holder cannot be marked null.
		this.isNull = isNull && !isUnknown;
	}
	
	/**
	 * Marking unknown clears the null flag and empties the map in place, which also empties it for
	 * every holder that shares the map.
	 */
	public void setIsUnknown(boolean isUnknown) {
		this.isNull = false;
		this.isUnknown = isUnknown;
		if(isUnknown) {
			values.getEntries().clear();
		}
		
		updateProxy();
	}

	@Override
	public ELManager getManager() {
		return factory.getManager();
	}
		
	public String toStringConfigDB() {
		return refValueHolder != null ? refValueHolder.toStringConfigDB() :
			xAssociatedType.isInsideEncrypted() ? "<encrypted element>" : xAssociatedType.getQualifiedName(true);
	}

	@Override
	public String toStringRadix(int radix) {
		return toNiceString(null, radix, false, false);
	}
	
	@Override
	public String toNiceString(BitVectorContext context, int radix, boolean useCharLimit, boolean useLowerCaseMaskType) {
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		
		if(namedElement != null && namedElement.isInsideEncrypted()) {
			return "<encrypted element>";
		}
		
		// Structs and unions print as an assignment pattern such as '{a:'h5, b:'hx}. Fields with
		// no value show 'hx, numbers are shown in hex, and other values use their hex string.
		if(namedElement != null && isStructOrUnion(namedElement)){
			StringBuilder result = new StringBuilder("'{");
			Collection<? extends IRfNamedElement> fields = namedElement.xGetLocalMembers();
			
			for(IRfNamedElement field : fields) {
				// The builder starts with the two characters '{, so a separator is added before
				// every field except the first.
				if(result.length() > 2) {
					result.append(", ");
				}
				IELParamValue fieldValue = getValueDirectly(field.getName());
				
				result.append(field.getName());
				if (fieldValue == null){
					result.append(":'hx");
				}
				else if (fieldValue instanceof ParamValueNumber && !fieldValue.isString()){
					result.append(":'h");
					XUtils.stripLeadingZeroes(result, fieldValue.toStringRadix(16));
				}
				else {
					result.append(":").append(fieldValue.toStringRadix(16));
				}
			}
			
			result.append("}");
			
			return result.toString();
			
		} else {
			return toUniqueString(true);
		}
		
	}
	
	/**
	 * Returns the identifier of this holder, followed by the one of the referenced holder if any.
	 */
	@Override
	public String toString() {
		if(refValueHolder != null && refValueHolder != this) {
			return internalUniqueString(true) + " -> " + refValueHolder.internalUniqueString(true);
		}
		return internalUniqueString(true);
	}
	
	/**
	 * Returns the identifier of the referenced holder, or of this one when there is none.
	 */
	public String toUniqueString(boolean isFullQualified) {
		if(refValueHolder != null && refValueHolder != this) {
			return refValueHolder.toUniqueString(isFullQualified);
		}
		return internalUniqueString(isFullQualified);
	}
	
	/**
	 * The total size of a struct or union is the sum of its fields' sizes, creating missing fields
	 * along the way. Any negative field size logs an error and gives -1, as do types that are not
	 * structs or unions.
	 */
	@Override
	public int getSize() {
		IRfNamedElement namedElement = getNamedElement();
		if(!isStructOrUnion(namedElement)) {
			return -1;
		}
		
		int resultSize = 0;
		
		Collection<? extends IRfNamedElement> fields = namedElement.xGetLocalMembers();
		
		for(IRfNamedElement field : fields) {
			IELParamValue fieldValue = XUtils.getValue(getValueImpl(field.getName(), field, false, false, true, null));
			int size = fieldValue.getSize();
			
			if(size < 0) {
				
				factory.logError(field.isInsideEncrypted() ? "Runtime problem in encrypted code" :
					("Fail to get size of '" + fieldValue + "'"));
				return -1;
			}
			
			resultSize += size;
		}
		
		return resultSize;
	}
	
	/**
	 * Formats as path or qualified name, then '@' and uniqueValuesId, with S for static holders
	 * and -NULL or -UNKNOWN flags, for example cls@42S.
	 */
	private String internalUniqueString(boolean isFullQualified) {
		return String.valueOf(this instanceof XInstValueHolder ? ((XInstValueHolder)this).getInstancePath() : xAssociatedType.getQualifiedName(isFullQualified)) + '@' + uniqueValuesId + (isStaticHolder() ? "S" : "") + (isNull() ? "-NULL" : "") + (isUnknown() ? "-UNKNOWN" : "");
	}

	public int uniqueId()
	{
		return this.uniqueId;
	}

	public XNamedElement getXNamedElement() {
		return xAssociatedType;
	}
	
	/**
	 * "this" sets the mode of every rand field of the object. Any other name is stored in the
	 * factory under uniqueValuesId, so handles to the same object share the setting.
	 */
	public void setRandMode(String name, boolean isRand) {
		
		if("this".equals(name)) {
			IRfNamedElement associatedType = getNamedElement();
			setRandModeRecursive(associatedType, isRand);
		} else {
			factory.setRandMode(uniqueValuesId, name, isRand);
		}
	}
	
	/**
	 * Also applies the mode to the rand fields of the member's own type.
	 */
	public void setRandMode(IRfNamedElement namedElement, boolean isRand) {
		factory.setRandMode(uniqueValuesId, namedElement.getName(), isRand);
		
		IRfNamedElement associatedType = factory.xGetAssociatedType((IRfAssociatedTypeElement)namedElement, this);
		
		setRandModeRecursive(associatedType, isRand);
	}

	/**
	 * Walks the class hierarchy and applies the mode to each rand or randc field, then to all
	 * fields of a struct or union type. Keys are member names under this holder's uniqueValuesId.
	 */
	private void setRandModeRecursive(IRfNamedElement associatedType, boolean isRand) {
		while(associatedType instanceof IRfClassElement) {
			
			Collection<? extends IRfNamedElement> members = associatedType.xGetLocalMembers();
			
			if(members != null && !members.isEmpty()) {
				for(IRfNamedElement member : members) {
					if(member instanceof IRfFieldElement && (member.isRand() || member.isRandc())) {
						setRandMode(member, isRand);
					}
				}
			}
			
			associatedType = associatedType.xGetParent();
		}
		
		if(isStructOrUnion(associatedType)) {
			
			Collection<? extends IRfNamedElement> members = associatedType.xGetLocalMembers();
			
			if(members != null && !members.isEmpty()) {
				for(IRfNamedElement member : members) {
					if(member instanceof IRfFieldElement) {
						setRandMode(member, isRand);
					}
				}
			}
		}
	}
	
	public boolean getRandMode(String name, boolean isRand) {
		return factory.getRandMode(uniqueValuesId, name, isRand);
	}

	/**
	 * Builds the debugger's variable list, sorted by variable type and then by name. It adds, in
	 * order, the interface's parent instance, own and static variables, enclosing variables for
	 * first frames and fork blocks, and "this" or enclosing statics for method frames. With
	 * isBreakOnFirst it returns as soon as anything is found.
	 */
	@Override
	public Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(boolean isFirstStackFrame, boolean isBreakOnFirst) {
		TreeMap<DVTXVariableInfo, IELParamValue> result = new TreeMap<DVTXVariableInfo, IELParamValue>((o1, o2) -> {
			// Null keys compare as equal.
			if(o1 == null || o2 == null)
				return 0;
			
			DVTXVariableType o1Type = o1.getVariableType();
			DVTXVariableType o2Type = o2.getVariableType();
			
			if (o1Type == o2Type) {
				return o1.getVariableName().compareTo(o2.getVariableName());
			} else {
				return o1Type.compareTo(o2Type);
			}
		});
		
		int instCount = 0;
		if(getNamedElement() instanceof IRfInterface && refValueHolder != null 
				&& refValueHolder.instanceScope != null) {
			result.put(new DVTXVariableInfo(XUtils.prefix(refValueHolder.instanceScope.path.lastSegment(), instCount++), DVTXVariableType.PARENT), refValueHolder.instanceScope);
			if(isBreakOnFirst) {
				return result;
			}
		}
		
		// Static class holders list their parent's static variables first, then their own, marked
		// static.
		if(isStatic && getNamedElement().xIsClass(true)) {
			XNamedElement xParentElement = xGetParent();
			
			if(xParentElement != null) {
				XValueHolder parentValueHolder = factory.getStaticValueHolder(xParentElement);
				if(parentValueHolder != null) {
					result.putAll(parentValueHolder.debuggerGetVariables(isFirstStackFrame, isBreakOnFirst));
				}
			} 
			
			if(isBreakOnFirst && !result.isEmpty()) {
				return result;
			}
			
			debuggerCollectVariables(result, isBreakOnFirst, true);
			
			if(isBreakOnFirst && !result.isEmpty()) {
				return result;
			}
		} else {
			
			debuggerCollectVariables(result, isBreakOnFirst, false);
			
			if(isBreakOnFirst && !result.isEmpty()) {
				return result;
			}
			
			// Method frames include static members only when the enclosing scope is itself static,
			// or when there is no enclosing scope.
			if(staticHolder != null 
					&& (!(xAssociatedType.getNamedElement() instanceof IRfMethodElement) 
							|| enclosing == null || ((XValueHolder)enclosing).isStaticHolder())) {
				result.putAll(staticHolder.debuggerGetVariables(isFirstStackFrame, isBreakOnFirst));
			}
			
			if(isBreakOnFirst && !result.isEmpty()) {
				return result;
			}
		}
		
		IRfNamedElement associatedType = xAssociatedType.getNamedElement();
		
		// Enclosing variables are added without overriding names already present.
		if(enclosing != null && ((isFirstStackFrame && associatedType instanceof IRfActionBlockElement) 
				|| hasForkBlockEnclosing())) {
			
			Map<DVTXVariableInfo, IELParamValue> enclosingVariables = 
					enclosing.debuggerGetVariables(isFirstStackFrame, isBreakOnFirst);
			
			for(Entry<DVTXVariableInfo, IELParamValue> enclosingVariable : enclosingVariables.entrySet()) {
				result.putIfAbsent(enclosingVariable.getKey(), enclosingVariable.getValue());
			}
		}
		
		if(!(associatedType instanceof IRfMethodElement)) {
			return result;
		}
		
		// Object methods show the object as "this"; other methods inherit the enclosing scope's
		// variables.
		if(enclosing != null && !((XValueHolder)enclosing).isStaticHolder()) {
			
			result.put(new DVTXVariableInfo("this", DVTXVariableType.THIS), enclosing);
			
			if(isBreakOnFirst) {
				return result;
			}
		} else if(enclosing != null && ((XValueHolder)enclosing).getInstanceScope() != this) {
			
			Map<DVTXVariableInfo, IELParamValue> enclosingVariables = 
					((XValueHolder)enclosing).debuggerGetVariables(isFirstStackFrame, isBreakOnFirst);
			
			for(Entry<DVTXVariableInfo, IELParamValue> enclosingVariable : enclosingVariables.entrySet()) {
				result.putIfAbsent(enclosingVariable.getKey(), enclosingVariable.getValue());
			}
		}

		return result;
	}

	/**
	 * Adds this map's entries as debugger variables, skipping frames, encrypted elements, struct
	 * or union elements, hidden internal signals and enum literals. A literal also removes any
	 * entry already listed under its name.
	 */
	private void debuggerCollectVariables(Map<DVTXVariableInfo, IELParamValue> result, boolean isBreakOnFirst, boolean staticVisualDecoration) {
		Set<Entry<String, IELParamValue>> entries = values.getEntries().entrySet();
		
		for(Entry<String, IELParamValue> entry : entries) {
			IELParamValue value = entry.getValue();
			
			IRfNamedElement namedElement = value.getNamedElement();
			if(namedElement instanceof IRfActionBlockElement
					|| namedElement instanceof IRfBlockElement
					|| namedElement instanceof IRfMethodElement
					) {
				continue;
			}

			IRfNamedElement element = value.getElement();

			if (element != null && element.isInsideEncrypted()) {
				continue;
			}

			if (isStructOrUnion(element)) {
				continue;
			}
			
			if(!XUtils.isShowInternalSignals() && XUtils.isInternalSignal(entry.getKey())) {
				continue;
			}
			
			boolean isEnumMember = false;
			ELEnumTypeWrapper enumType = value.getEnumTypeWrapper();
			if(element != null && enumType != null) {
				Collection<IELParamValue> enumMemberValues = enumType.getItemValues();
				
				if(enumMemberValues != null && !enumMemberValues.isEmpty()) {
					for(IELParamValue enumMemberValue : enumMemberValues) {
						if(element.equals(enumMemberValue.getElement())) {
							
							DVTXVariableInfo varInfo = new DVTXVariableInfo(element.getName(), DVTXVariableType.NO_TYPE);
							if(result.containsKey(varInfo)) {
								result.remove(varInfo);
							}
							
							isEnumMember = true;
							
							break;
						}
					}
					
					if(isEnumMember) {
						continue;
					}
				}
			}
			
			// Entries are marked static only when decoration is on and the entry is a static
			// member, a type value or a pending placeholder.
			if(!staticVisualDecoration 
					|| !(element != null && element.xIsStaticMember() 
					|| value instanceof ParamValueType
					|| value instanceof XUninitValue
					)) {
				// The input side of a clocking-block inout, stored under a key ending in "<in_",
				// is shown under the port's plain name.
				if(element instanceof IRfPortElement 
						&& element.getEnclosingScope() instanceof IRfClockingBlockElement
						&& ((IRfPortElement)element).isInout()
						&& entry.getKey().endsWith("<in_")) {
					
					result.put(new DVTXVariableInfo(element.getName(), DVTXVariableType.NO_TYPE), value);
					
				} else {
					result.put(new DVTXVariableInfo(entry.getKey(), DVTXVariableType.NO_TYPE), value);
					
				}
			} else {
				result.put(new DVTXVariableInfo(entry.getKey(), DVTXVariableType.STATIC), value);
			}
			
			
			if(isBreakOnFirst) {
				return;
			}
		}
	}
	
	/**
	 * True when any action block from this scope outward contains a fork-join.
	 */
	private boolean hasForkBlockEnclosing() {
		IRfNamedElement temp = xAssociatedType == null ? null : xAssociatedType.getNamedElement();
		
		while(temp instanceof IRfActionBlockElement) {
			if(((IRfActionBlockElement)temp).hasForkJoin()) {
				return true;
			}
			temp = (IRfNamedElement)temp.getEnclosingScope();
		}
		
		return false;
	}

	/**
	 * Resolves a dotted path such as cfg.mode one segment at a time without creating missing
	 * members. The element is used only for the last segment. Names starting with $, failed
	 * segments, methods and exceptions all yield null.
	 */
	@Override
	public IELParamValue debuggerGetVariable(String variableName, IRfNamedElement element) {
		try {
			if(variableName == null || variableName.startsWith("$")) {
				return null;
			}
			
			String[] variables = DVTStringUtil.split(".", variableName);
			
			IELParamValue variableScope = this;
			
			for(int i = 0;i<variables.length;i++) {
				if(!(variableScope instanceof XValueHolder)) {
					return null;
				}
				String variable = variables[i];
				ELParamValueScope value = ((XValueHolder)variableScope).getValueImpl(
					variable, 
					i == variables.length - 1 ? element : null, 
					false, false, false, null
				);
				
				if(ELUtils.isUnsuccessfulEval(value)) {
					return null;
				}
				variableScope = XUtils.getValue(value);
			}
			
			if(variableScope.getElement() instanceof IRfMethodElement) {
				return null;
			}
			
			return variableScope;
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	public IELParamValue newHolder() {
		return factory.createValueHolder(getXNamedElement(), enclosing, getInstanceScope());
	}
	/**
	 * Shows enum-typed members as a literal: the value's radix-2 text selects the enum item, which
	 * is rendered with radix -2. Undefined numbers and other members use the default rendering.
	 */
	@Override
	public String debuggerGetValueString(String variableName,
			IELParamValue variableValue) {
		
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		IRfNamedElement member = variableValue.getElement() != null ? variableValue.getElement() :
			namedElement.xGetMember(variableName);
		
		if(member instanceof IRfAssociatedTypeElement) {
			IRfNamedElement associatedType = ((IRfAssociatedTypeElement)member).getAssociatedType();
			if(associatedType instanceof IRfAssociatedTypeElement
					&& !(associatedType instanceof IRfListType)) {
				associatedType = ((IRfAssociatedTypeElement)associatedType).xGetAssociatedType(this);
				if(isEnum(associatedType)) {
					ELEnumTypeWrapper enumType = createEnumTypeWrapper(associatedType);
					if(enumType != null) {
						DVTNumber number = variableValue.getDVTNumber();
						if(DVTNumber.isUndefined(number)) {
							return IELParamValue.super.debuggerGetValueString(variableName, variableValue);
						}
						
						IELParamValue enumStringValue = enumType.getItemValue(variableValue.toNiceString(
								null, 2, false, false));
						
						if (enumStringValue != null){
							return enumStringValue.toNiceString(null, -2, false, false);
						}
					}
				}	
			}
		}
		
		return IELParamValue.super.debuggerGetValueString(variableName,
				variableValue);
	}
	
	/**
	 * Returns the generic class of the element if it is a class, otherwise that of its enclosing
	 * class, or null when neither is a class.
	 */
	public static IRfClassElement getOriginClassScope(IRfNamedElement element)
	{
		IRfNamedElement classCandidate = element;
		if(classCandidate instanceof IRfClassElement)
		{
			return ((IRfClassElement)classCandidate).getGenericClass();
		}
		else
		{
			IRfScopeElement enclosingScope = element.getEnclosingScope();
			if(enclosingScope instanceof IRfClassElement)
			{
				return ((IRfClassElement)enclosingScope).getGenericClass();
			}
			else
			{
				return null;
			}
		}
	}
	
	@Override
	public boolean isInterpreter() {
		return IELParamValue.super.isInterpreter();
	}

	public boolean hasMember(String name) {
		return factory.hasMember(getNamedElement(), name);
	}
	
	public ParserPath getParserPath() {
		return XUtils.getParserPath(getNamedElement(), null);
	}

	/**
	 * Anonymous scopes take their enclosing path. Static holders under a package or library become
	 * "name::". Otherwise the type signature is appended to the enclosing path, skipping a project
	 * root, so blk inside top.u1 gives top.u1.blk.
	 */
	public ElementPath getInstancePath() {
		IRfNamedElement namedElement = getNamedElement();
		if(enclosing instanceof XValueHolder && namedElement.isAnonymous()) {
			return ((XValueHolder)enclosing).getInstancePath();
		}
		if (isStaticHolderPath()){
			return ElementPath.create(new String[]{namedElement.getName() + "::"});
		}
		
		ElementPath prefixPath = null;
		if(enclosing != null && !(((XValueHolder)enclosing).getNamedElement() instanceof IRfSingleLangProject)) {
			prefixPath = ((XValueHolder)enclosing).getInstancePath();
		}
		
		String path = getTypeSignature();
		if(prefixPath == null && path == null) {
			return ElementPath.EMPTY_PATH;
		}
		
		if(prefixPath == null) {
			return ElementPath.join(null, path);
		}
		
		if(path == null || path.isEmpty()) {
			return prefixPath;
		}
		
		return ElementPath.join(prefixPath, path);
	}

	protected String getTypeSignature() {
		IRfNamedElement namedElement = getNamedElement();
		return namedElement.getName();
	}
	
	/**
	 * Climbs the enclosing static holders until a library or package (true) or an instance or
	 * design (false).
	 */
	private boolean isStaticHolderPath() {
		if(!isStaticHolder()) {
			return false;
		}
		
		if(enclosing == null) {
			return false;
		}
	
		IRfNamedElement namedElement = ((XValueHolder)enclosing).getNamedElement();
		
		if(namedElement instanceof IRfLibraryElement) {
			return true;
		}
		if(namedElement instanceof IRfPackageElement) {
			return true;
		}
		if(namedElement instanceof IRfInstanceElement) {
			return false;
		}
		if(namedElement instanceof IRfDesignElement) {
			return false;
		}
		
		return ((XValueHolder)enclosing).isStaticHolderPath();
	}

	public IELParamValue getInstanceValue(String instanceName) {
		XInstValueHolder instanceScope = getInstanceScope();
		if(instanceScope != null) {
			return instanceScope.getInstanceValue(instanceName);
		}
		return null;
	}
	
	
	/**
	 * Packs a struct for SystemC by packing each field in declaration order, flagged as a struct
	 * member. A field whose type cannot be translated throws. Non-struct holders pack nothing.
	 */
	@Override
	public void xSystemCPackValue(IRfNamedElement typeElement, int options, MessagePacker buffer, boolean preSpecifyMaker) throws Exception {
		
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		
		if(namedElement instanceof IRfCompositeTypeElement 
				&& ((IRfCompositeTypeElement)namedElement).isStruct()) {
            
			Collection<? extends IRfNamedElement> structMembers = namedElement.xGetLocalMembers();
			for(IRfNamedElement member : structMembers) {
				
				if(!(member instanceof IRfFieldElement)) {
					continue;
				}
				
				IELParamValue memberValue = getValueDirectly(member.getName());
				IRfNamedElement memeberType = IXDPICUtils.getTranslatedType(
						((IRfAssociatedTypeElement)member).getResolvedType(true)
				);
				
                if(memeberType == null) 
                {
                	throw new UnknownMethodEvaluationException(
                        "Unable to pack field '" + member.getName() + "' of struct '" + namedElement.getName() + "'"

                 );
                }
                              
				memberValue.xSystemCPackValue(memeberType, IXDPITypePackerManager.DPIPackerOptions.of(options, IXDPITypePackerManager.DPIPackerOptions.IS_STRUCT_MEMBER), buffer, preSpecifyMaker);
			}
		}
	}
	
	/**
	 * Joins the enclosing scope name and the struct's qualified name with a double underscore, for
	 * example pkg__my_s; non-structs give null.
	 */
	public String computeCStructName() {
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		if(namedElement instanceof IRfCompositeTypeElement 
				&& ((IRfCompositeTypeElement)namedElement).isStruct()) {
			
			String name = xAssociatedType.getQualifiedName(QualifiedNameOptions.NONE);
			String enclosingScope = namedElement.getEnclosingScope().getName();

			return enclosingScope + "__" + name;
			
		} else {
			return null;
		}
	}
	
	public boolean hasValue(String name) {
		if(values != null && values.containsKey(name)) {
			return true;
		}
		return false;
	}

	public int uniqueValuesId() {
		return uniqueValuesId;
	}
	
	public XValueHolder getStaticHolder() {
		return staticHolder;
	}

	public ELInstance getElInstance() {
		if(instanceScope != null) {
			return instanceScope.getElInstance();
		}
		instanceScope = getInstanceScope();
		if(instanceScope != null) {
			return instanceScope.getElInstance();
		}
		return null;
	}

	@Override
	public boolean isDVTNumber() {
		return false;
	}

	/**
	 * Structs and unions report their packed flag here; all other holders report false.
	 */
	@Override
	public boolean hasUnknownSize() {
		IRfNamedElement namedElement = getNamedElement();
		if(isStructOrUnion(namedElement)) {
			return ((IRfCompositeTypeElement)namedElement).isPacked();
		}
		return false;
	}

	/**
	 * Converts a struct or union to a number. Packed types become one bit vector built by shifting
	 * and OR-ing field values. Unpacked types become a DVTUnpackedStruct with per-field numbers
	 * and offsets. Other types, and any exception, give UNDEFINED.
	 */
	@Override
	public DVTNumber getDVTNumber() {
		
		try {
			
			IRfNamedElement namedElement = xAssociatedType.getNamedElement();
			
			if(isStructOrUnion(namedElement)) {
				
				boolean isPacked = ((IRfCompositeTypeElement)namedElement).isPacked();
				
				boolean isUnion = ((IRfCompositeTypeElement)namedElement).isUnion();
				
				boolean hasUnknownSize = false;
				
				int totalSize = 0;
				int memberSize = 0;
				
				Map<String, StructMemberContextInfo> membersInfo = new LinkedHashMap<>();
				Map<String, DVTNumber> membersByName = new LinkedHashMap<>();
				
				DVTNumber numberResult = VlogBitVector.BIT_ZERO;
				
				Collection<? extends IRfNamedElement> fields = namedElement.xGetLocalMembers();
				
				for(IRfNamedElement field : fields) {
					
					BitVectorContext memberContext = getBitVectorContext(field);
					
					membersInfo.put(field.getName(), 
							new StructMemberContextInfo(totalSize, field.getName(), memberContext));
					
					IELParamValue fieldValue = getValueDirectly(field.getName());
					VlogBitVector tempOp = VlogBitVector.ZERO;
					
					// A field with no value contributes its context's size. If that context is not
					// a bit vector, the whole result is undefined.
					if(ELUtils.isUnsuccessfulEval(fieldValue)) {
						if(memberContext == null || !(memberContext.getContextNumber() instanceof VlogBitVector)) {
							return DVTNumber.UNDEFINED;
						}
						
						tempOp = (VlogBitVector) memberContext.getContextNumber();
						
						hasUnknownSize |= tempOp.hasUnknownSize();
						
						memberSize = tempOp.getSize();
						
					} else if(isPacked) {
						DVTNumber dvtNumber = fieldValue.getDVTNumber();
						if(dvtNumber instanceof VlogBitVector) {
							tempOp = (VlogBitVector) dvtNumber;
						}
						
						hasUnknownSize |= fieldValue.hasUnknownSize();
						memberSize = fieldValue.getSize();
						
						numberResult = DVTNumber.shiftLeft(numberResult, tempOp.getSize(), totalSize + memberSize);
						
						numberResult = DVTNumber.or(numberResult, tempOp);
					} else {
						DVTNumber fieldNumberValue = fieldValue.getDVTNumber();
						
						membersByName.put(field.getName(), fieldNumberValue);
						
						hasUnknownSize |= fieldNumberValue.hasUnknownSize();
						
						memberSize = fieldNumberValue.getSize();
					}
					
					// Union members all start at offset 0, and the packed width is the size of the
					// last field visited. For example, two 4-bit struct fields give [7:0].
					if(!isUnion) {
						totalSize += memberSize;
					}
				}
				
				if(isPacked) {
					boolean isSigned = ((IRfCompositeTypeElement)namedElement).getSign() == 1;
					
					VlogBitVector result = VlogBitVector.create(isSigned, 
							isUnion ? memberSize - 1 : totalSize - 1,
							0,
							new int[]{
									isUnion ? memberSize - 1 : totalSize - 1,
									0
							},
							false, 
							false, 
							isUnion, false, membersInfo, numberResult.getMasks(), numberResult.bigIntegerValue());
					
					if(hasUnknownSize) {
						result = VlogBitVector.copy(result, true, null);
					}
					
					return result;
				} else {
					UnpackedStructContext context = new UnpackedStructContext(factory, 
							(IRfCompositeTypeElement)namedElement, membersInfo, namedElement);
					
					return new DVTUnpackedStruct(context, membersByName);
				}
			} else {
				return DVTNumber.UNDEFINED;
			}
			
		} catch(Exception e) {
			
			DVTLogger.INSTANCE.logError(e);
			return DVTNumber.UNDEFINED;
		}
		
	}

	/**
	 * Returns the first clocking block that is declared or set as default, or null.
	 */
	public IRfClockingBlockElement getDefaultClockingBlock() {
		IRfNamedElement element = xAssociatedType.getNamedElement();
		if(element == null) {
			return null;
		}
		
		List<? extends IRfClockingBlockElement> clockingBlocks = element.xGetClockingBlocks();
		
		if(clockingBlocks == null || clockingBlocks.isEmpty()) {
			return null;
		}
		
		for(IRfClockingBlockElement clocking : clockingBlocks) {
			if(clocking.isDefault() || clocking.isSetAsDefault()) {
				return clocking;
			}
		}
		
		return null;
	}
	
	/**
	 * The map is created on first use; getValueImpl reads it while assertions are evaluated.
	 */
	public void putPreponedValueDirectly(String key, IELParamValue value) {
		if(preponedValues == null) {
			preponedValues = ELParamValues.create(XValueHolderFactory.isCaseSensitive(this.xAssociatedType));
		}
		preponedValues.putValueDirectly(key, value);	
	}

	public IELParamValue getPreponedValueDirectly(String key) {
		return preponedValues != null ? preponedValues.getValueDirectly(key) : null;
	}
	
}
