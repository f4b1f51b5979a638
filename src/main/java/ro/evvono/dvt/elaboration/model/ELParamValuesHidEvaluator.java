/*
 * Resolves a hierarchical identifier (Hid) to an elaboration value against a single container of
 * parameter values. getValue first looks the name up in the container. If that fails, it attaches
 * the Hid to its declaration under a lock on its ancestor Hid and tries, in order: a VHDL function
 * value, a VHDL enum name, a VHDL alias width, a constant from a package, library, specialization
 * or class, and a type value. When evaluating for size, it finally falls back to the element's bit
 * width. Every container accessor returns the same `values` field, and pushScope/popScope do
 * nothing. Subclasses override these to support nested scopes.
 */
package ro.evvono.dvt.elaboration.model;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.IRfWrapper;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VhdlFunction;

/**
 * Extension of the Hid evaluator, which implements only the methods needed to interface with the ELManager.
 */
public class ELParamValuesHidEvaluator implements IHidEvaluator {

	/** The constant values */
	protected ELParamValues values;

	/** An indication if we found parameter references */
	private final AtomicBoolean hasParamReferences = new AtomicBoolean(false);

	/** Indicates whether the data type cache shall be skipped when evaluating data type width */
	protected boolean noDataTypeCache;

	/**
	 * Create a new constant processor.
	 */
	public ELParamValuesHidEvaluator(IRfNamedElement initialScope, ELParamValues targetValueContainer, ElementPath hierarchyPath,
			ELManager manager) {
		// The subclass passes null for targetValueContainer and keeps its own stack, so `values`
		// may be null; manager, scope and hierarchyPath are fields declared further down.
		values = targetValueContainer;
		this.manager = manager;
		scope = initialScope;
		this.hierarchyPath = hierarchyPath;
		noDataTypeCache = false;
	}

	/**
	 * The name is ignored: the one container is returned whether or not it holds the name, so
	 * callers still null-check because `values` may be null.
	 */
	public ELParamValues getValueContainer(String name) {
		return values;
	}

	@Override
	public IRfNamedElement getNamedElement() {
		return scope;
	}

	@Override
	public void updateValue(String hid, IRfNamedElement valueOwner, IELParamValue value, boolean addScope) {
		// A null name or value is silently dropped rather than stored.
		if (hid == null || value == null) {
			return;
		}
		// addScope writes into the innermost container. Otherwise the value goes where the name
		// already lives, falling back to the innermost container for new names. Here both paths
		// reach `values`.
		if (addScope) {
			getLastValueContainer().putDirectly(hid, value);
		} else {
			ELParamValues relevantContainer = getValueContainer(hid);
			if (relevantContainer == null) {
				relevantContainer = getLastValueContainer();
			}
			relevantContainer.putDirectly(hid, value);
		}
	}

	@Override
	public ELParamValues getLastValueContainer() {
		return values;
	}

	@Override
	public ELParamValues getFirstValueContainer() {
		return values;
	}

	protected Collection<ELParamValues> getValueContainers() {
		// A one-element view, so callers can iterate containers the same way as with the subclass
		// stack.
		return Collections.singletonList(this.values);
	}

	@Override
	public void pushScope(IRfNamedElement scope) {
	}

	@Override
	public void popScope() {
	}

	/** The elaboration manager */
	protected ELManager manager;

	/** The current scope element */
	protected IRfNamedElement scope;

	/** The variable hierarchy path */
	protected ElementPath hierarchyPath;

	@Override
	public ELManager getManager() {
		return manager;
	}

	@Override
	public ElementPath getHierarchyPath() {
		return hierarchyPath;
	}

	@Override
	public IELParamValue getValueDirectly(String hid) {
		ELParamValues relevantContainer = getValueContainer(hid);
		// Returns null both when there is no container and when the container lacks the name.
		return relevantContainer == null ? null : relevantContainer.getValueDirectly(hid);
	}

	@Override
	public void putValueDirectly(String hid, IELParamValue value) {
		ELParamValues relevantContainer = getValueContainer(hid);
		// Nothing is stored when no container is found. In the stacked subclass this means only
		// names already present anywhere on the stack can be overwritten.
		if (relevantContainer == null) {
			return;
		}
		relevantContainer.putValueDirectly(hid, value);
	}

	@Override
	public ELParamValueScope getValue(IHid iHid, BitVectorContext context, IHidEvaluationGuardian guardian) {
		// Only real Hid objects carry a parent access; other IHid kinds go through the container
		// lookup and then throw at the isHid check below.
		boolean isHid = HidUtils.isHid(iHid);
		HidAccess parentHidAccess = isHid ? ((Hid) iHid).getParentAccess() : null;
		IRfNamedElement origin = (context != null) ? context.getOrigin() : null;
		ParserPath parserPath = origin != null ? origin.getParserPath() : null;
		IRfNamedElement hidElement = iHid.getElement();

		/*
		 * First check whether a value is already known for this name in the value containers. This is skipped for some kinds of
		 * parent access, where the element accessed through the parent is used instead.
		 */
		if (parentHidAccess == null || (parentHidAccess.getAccessKind() != IHidHolderConstants.COLON_COLON_ACCESS
				&& parentHidAccess.getAccessKind() != IHidHolderConstants.DOT_ACCESS
				&& parentHidAccess.getAccessKind() != IHidHolderConstants.ATTRIBUTE_ACCESS)) {
			// Outside size evaluation any stored value is used. During size evaluation, the stored
			// value is trusted only for unresolved Hids or for Hids declared directly in a design
			// element.
			if (!guardian.isEvaluateForSize()
					|| hidElement == null
					|| hidElement.getEnclosingScope() instanceof IRfDesignElement) {
				IELParamValue value = getValueDirectly(iHid.getName());
				if (value != null) {
					Hid hid = (iHid instanceof Hid ? (Hid) iHid : null);
					// a value was found in scope: attach the Hid to its declaration if it is not attached yet
					if (hid != null) {
						// Locking on the ancestor Hid, the same monitor used below, keeps the
						// check-then-resolve of the element from interleaving with another thread
						// resolving a Hid of the same tree.
						synchronized (HidUtils.getAncestorHidFrom(hid)) {
							if (hid.getElement() == null) {
								resolveHidInContext(hid, guardian, parserPath, false);
							}
							// if this is a parameter, remember that parameter references were found
							checkAndIncrementNofParamReferences(hid.getElement());
						}
					}
					// A stored value ends the search, so none of the fallbacks below run.
					return ELParamValueScope.of(value, this);
				}
			}
		}

		// Without a manager there is no elaboration memory to resolve through, so the unknown Hid
		// is reported by exception.
		if (manager == null) {
			throw new UnknownHidObjectEvaluationException(iHid);
		}

		if (!isHid) {
			// only Hid objects can be resolved further
			throw new UnknownHidObjectEvaluationException(iHid);
		}
		Hid hid = (Hid) iHid;

		// synchronized so that the element is not read while another thread resolves the same hid
		boolean isMethodCall = false;
		IRfNamedElement parentAccessType = null;
		ELWidthCheckContext parentAccessDesignContext = null;
		synchronized (HidUtils.getAncestorHidFrom(hid)) {
			// make sure the HID is attached before doing anything else
			if (parentHidAccess != null || hid.getElement() == null || hid.getParametricDependencyValue() == ParametricDependency.ELEMENT_VALUE) {
				// Resolution is repeated when there is a parent access, when the Hid is still
				// unattached, or when its parametric dependency is ELEMENT_VALUE, even if an
				// element is already set.
				resolveHidInContext(hid, guardian, parserPath, false);
			}
			// Element, method-call flag and parent access data are read inside the lock so they
			// come from one consistent resolution.
			hidElement = hid.getElement();
			isMethodCall = hid.isMethodCall(false);
			if (parentHidAccess != null) {
				parentAccessDesignContext = ((Hid) iHid).getParentAccess().getElabContext();
				parentAccessType = ((Hid) iHid).getParentAccess().getAssociatedType();
			}
		}

		// A method call yields null, not UNDEFINED_VALUE, unless the context is a VHDL method.
		// Inside one, generic methods and non-method elements fall through to the checks below.
		if (isMethodCall) {
			if (context == null || !context.isVHDLMethod()) {
				return null;
			}
			if (hidElement instanceof IRfWrapper) {
				// A wrapper is unwrapped to its method element so the instanceof check below can
				// see it.
				hidElement = ((IRfWrapper) hidElement).getNamedElement(IRfMethodElement.class);
			}
			if (hidElement instanceof IRfMethodElement && ((IRfMethodElement) hidElement).isGeneric() == false) {
				// VHDL function call: the value is the function itself, not the values of the call arguments
				return ELParamValueScope.of(ELParamValues.ParamValueNumber.of(new VhdlFunction((IRfMethodElement) hidElement)), this);
			}
		}

		// The fallbacks run in a fixed order and the first non-null result wins: enum name, then
		// alias, then external constant, then type value.
		ELParamValueScope result = getVHDLEnumName(hidElement);
		if (result != null) {
			return result;
		}

		IELParamValue resultValue = computeAndGetVHDLAlias(hidElement, guardian.getHierarchyPath());
		if (resultValue != null) {
			return ELParamValueScope.of(resultValue, this);
		}

		// The last argument lets a Class::NAME access read the constant from the class named by
		// the parent access.
		resultValue = computeAndGetExternalConstantValue(hid.getName(), hidElement, parentAccessType, parentAccessDesignContext,
				parentHidAccess != null && parentHidAccess.getAccessKind() == IHidHolderConstants.COLON_COLON_ACCESS);
		if (resultValue != null) {
			return ELParamValueScope.of(resultValue, this);
		}

		IELParamValue elparamResultValue = computeAndGetTypeValue(hidElement, context, guardian);
		if (elparamResultValue != null) {
			return ELParamValueScope.of(elparamResultValue, this);
		}

		// from here, this method can only return an evaluation if guardian.isEvaluateForSize()
		if (!guardian.isEvaluateForSize()) {
			// When not evaluating for size, a miss is reported as UNDEFINED_VALUE rather than null
			// or an exception.
			return ELParamValueScope.UNDEFINED_VALUE;
		}
		if (hidElement == null) {
			return ELParamValueScope.UNDEFINED_VALUE;
		}
		if (hidElement instanceof IRfDesignElement) {
			return ELParamValueScope.UNDEFINED_VALUE;
		}
		// Only typed elements and types have a width. For example, a field of an 8-bit type yields
		// the number 8 below.
		if (hidElement instanceof IRfAssociatedTypeElement || hidElement instanceof IRfTypeElement) {
			// Type parameters and parameters without a data type have no width to compute.
			if (hidElement instanceof IRfFieldElement &&
					(((IRfFieldElement) hidElement).isTypeParameter() ||
							((IRfFieldElement) hidElement).isParameterNoDataType())) {
				return ELParamValueScope.UNDEFINED_VALUE;
			}

			IHidEvaluator newEvaluator = this;
			// If the Hid's access supplies its own values, the width is evaluated through an
			// evaluator over them. The cast assumes getHidEvaluator returns this class, and its
			// data type cache is turned off.
			ELParamValues newParamValues = hid.getAccessHidEvaluator(this, manager, guardian);
			if (newParamValues != null) {
				newEvaluator = newParamValues.getHidEvaluator(scope, hierarchyPath, manager);
				((ELParamValuesHidEvaluator) newEvaluator).setNoDataTypeCache(true);
			}
			BitVectorContext bitCtx = null;
			if (hidElement instanceof IRfAssociatedTypeElement) {
				bitCtx = ((IRfAssociatedTypeElement) hidElement).getDataTypeBitVectorContext(newEvaluator, false, hierarchyPath, manager);
			} else if (hidElement instanceof IRfTypeElement) {
				bitCtx = ((IRfTypeElement) hidElement).getBitVectorContext(newEvaluator, guardian, origin);
			}
			// Only a numeric width becomes a result. A context without a number falls through to
			// UNDEFINED_VALUE.
			if (bitCtx != null && bitCtx.getContextNumber() != null) {
				return ELParamValueScope.of(ELParamValues.ParamValueNumber.of(bitCtx.getContextNumber()), this);
			}
		}
		return ELParamValueScope.UNDEFINED_VALUE;
	}

	/**
	 * Get the value of an object that represents possibly a data type else the examination of the fields won't make any sense
	 */
	private IELParamValue computeAndGetTypeValue(IRfNamedElement potentialFieldOrType, BitVectorContext context, IHidEvaluationGuardian guardian) {
		// Type evaluation needs an explicit permission from the context. Without a context,
		// nothing here is treated as a type.
		if (context == null || !context.allowTypeEvaluation()) {
			return null;
		}

		// Aliases are tested before VHDL types and plain types, so an element that is both is
		// handled as an alias.
		if (potentialFieldOrType instanceof IRfTypeAliasElement) {
			BitVectorContext dataTypeContext = ((IRfTypeAliasElement) potentialFieldOrType).getBitVectorContext(this, guardian,
					potentialFieldOrType);
			/* always pick the type and width from the context */
			if (dataTypeContext != null) {
				return ELParamValues.ParamValueType.of(dataTypeContext.getContextType(), dataTypeContext.getContextNumber());
			}
		} else if (potentialFieldOrType instanceof IRfVhdlTypeElement) {
			BitVectorContext dataTypeContext = ((IRfVhdlTypeElement) potentialFieldOrType).getDataTypeBitVectorContext(this, false, guardian.getHierarchyPath(), manager);
			if (dataTypeContext != null) {
				return ELParamValues.ParamValueType.of(dataTypeContext.getContextType(), dataTypeContext.getContextNumber());
			}
		} else if (potentialFieldOrType instanceof IRfTypeElement) {
			BitVectorContext dataTypeContext = ((IRfTypeElement) potentialFieldOrType).getBitVectorContext(this, guardian, potentialFieldOrType);
			// Unlike the two cases above, a plain type always yields a value. The width may be
			// null while the type itself is still carried.
			return ELParamValues.ParamValueType.of(potentialFieldOrType,
					(dataTypeContext != null ? dataTypeContext.getContextNumber() : null)); // even with a null width it holds the data type
		} else if (potentialFieldOrType instanceof IRfInterface || potentialFieldOrType instanceof IRfModportElement
				|| potentialFieldOrType instanceof IRfClockingBlockElement) {
			// Interfaces, modports and clocking blocks are returned as types with no width.
			return ELParamValues.ParamValueType.of(potentialFieldOrType, null);
		}

		return null;
	}

	private IELParamValue computeAndGetExternalConstantValue(String currentHid, IRfNamedElement hidElement,
			IRfNamedElement parentAccessType, ELWidthCheckContext parentAccessContext, boolean isColonColon) {
		// Only Verilog or VHDL constants are looked up here. Everything else, including a null
		// element, returns null.
		boolean isVlogConstant = ELUtils.isVLOGConstant(hidElement);
		if (hidElement == null || !(isVlogConstant || ELUtils.isVHDLConstant(hidElement))) {
			return null;
		}

		String elName = currentHid;
		// VHDL enum literals are stored under their elaboration name rather than the written Hid
		// name.
		if (ELUtils.isVHDLEnumName(hidElement)) {
			elName = hidElement.getElabName(false);
		}
		if (parentAccessContext != null) {
			// When the parent access has its own elaboration context, the value is read there and
			// the scope rules below are skipped.
			return parentAccessContext.getEvaluator(null).getValueDirectly(elName);
		}
		IRfScopeElement enclosing = hidElement.getEnclosingScope();
		// An enum literal's owner is the enum itself, so the search steps out one level to the
		// scope that declares the enum.
		if (enclosing instanceof IRfEnumElement) {
			enclosing = enclosing.getEnclosingScope();
		}
		// Constants outside a package, and Verilog constants outside a library, can only come from
		// a specialization or a class.
		if (!(enclosing instanceof IRfPackageElement)
				&& !(isVlogConstant && enclosing instanceof IRfLibraryElement)) {
			if (this instanceof ELParamValuesHidMethodEvaluator) {
				ELParamValuesHidMethodEvaluator castedEval = (ELParamValuesHidMethodEvaluator) this;
				IRfScopeElement methodContext = castedEval.getEnclosingMethodScope();
				// Composite types around the method are skipped to reach the scope that owns it.
				while (methodContext instanceof IRfCompositeTypeElement) {
					methodContext = methodContext.getEnclosingScope();
				}
				// A method inside a specialization of the constant's generic owner reads the
				// specialized value.
				if (methodContext instanceof IRfSpecializedTypeElement
						&& ((IRfSpecializedTypeElement) methodContext).getGenericElement() == enclosing) {
					return ((IRfSpecializedTypeElement) methodContext).getElabConstantValue(elName);
				}
			}
			if (isColonColon && parentAccessType instanceof IRfClassElement) {
				return ((IRfClassElement) parentAccessType).getElabConstantValue(elName);
			}
			return null;
		}

		// From here the enclosing scope is a package, or a library holding a Verilog constant, and
		// the cast treats it as a constants holder.
		IRfConstantsHolderElement holder = (IRfConstantsHolderElement) enclosing;

		// Holder constants are elaborated lazily on first access and then read from the manager. A
		// holder that still has none after elaboration yields null.
		ELParamValues values = manager.getExternalConstants(holder);
		if (values == null) {
			holder.elaborateConstants(manager);
			values = manager.getExternalConstants(holder);
			if (values == null || values.isEmpty()) {
				return null;
			}
		}

		return values.getValueDirectly(elName);
	}

	/**
	 * Manage correctly the special case when we want to get the already calculated value from a derived bucket of VHDL's enum
	 */
	private ELParamValueScope getVHDLEnumName(IRfNamedElement candidate) {
		// An enum name is looked up under its elaboration name in this evaluator's containers
		// instead of being recomputed.
		if (candidate != null && ELUtils.isVHDLEnumName(candidate)) {
			String enumName = candidate.getElabName(false);

			IELParamValue value = getValueDirectly(enumName);
			return ELParamValueScope.of(value, this);
		}
		return null;
	}

	private IELParamValue computeAndGetVHDLAlias(IRfNamedElement hidElement, ElementPath hierarchyPath) {
		// Only VHDL elements that are both a type alias and a field qualify.
		if (!(ELUtils.isVHDL(hidElement) && hidElement instanceof IRfTypeAliasElement && hidElement instanceof IRfFieldElement)) {
			return null;
		}

		IRfFieldElement fld = (IRfFieldElement) hidElement;
		int interfaceKind = fld.getInterfaceKind();
		// VHDL_INTERFACE_GENERIC fields are never evaluated as aliases.
		if (interfaceKind == IRfFieldElement.VHDL_INTERFACE_GENERIC) {
			return null;
		}

		BitVectorContext bitVectorContext = ((IRfTypeAliasElement) hidElement).getDataTypeBitVectorContext(this, false, hierarchyPath, manager);
		if (bitVectorContext == null) {
			return null;
		}

		// A width is produced only in VHDL method or package-instantiation contexts; other alias
		// contexts return null.
		if (bitVectorContext.isVHDLMethod() || bitVectorContext.isVHDLPackageInstantiation()) {
			return ELParamValues.ParamValueNumber.of(bitVectorContext.getContextNumber());
		}
		return null;
	}

	/**
	 * Check if this hid is a parameter and then mark that parameter references were found
	 *
	 * @param hidElement
	 *                   the hid element
	 */
	protected void checkAndIncrementNofParamReferences(IRfNamedElement hidElement) {
		// The flag is only ever set, never cleared here, so once it is true the constant checks
		// are skipped.
		if (hasParamReferences.get() == true) {
			return;
		}

		if (ELUtils.isVLOGConstant(hidElement) || ELUtils.isVHDLConstant(hidElement)) {
			hasParamReferences.set(true);
		}
	}

	@Override
	public AtomicBoolean hasParamReferences() {
		// The shared AtomicBoolean itself is returned, so callers see later updates and can reset
		// it.
		return hasParamReferences;
	}

	@Override
	public boolean noDataTypeCache() {
		return noDataTypeCache;
	}

	public void setNoDataTypeCache(boolean value) {
		// Set to true on the temporary evaluator in getValue so width evaluation there bypasses
		// the data type cache.
		noDataTypeCache = value;
	}

} // end class
