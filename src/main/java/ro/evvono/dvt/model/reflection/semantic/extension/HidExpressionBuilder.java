package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Builder for an expression.
 * 
 * @see IHidHolder
 */
public abstract class HidExpressionBuilder implements IHidHolder, HidQualifierCache {

	/**
	 * holder which initially is {@link #hidsHolder} but after qualified names 
	 * and complex Hid is changed into a holder for qualified names
	 */
	protected IHidHolder	workingHidHolder;

	/** holder of all gathered Hids and their respective hidStarts */
	protected final IHidHolder		hidsHolder;

	/** holder for all gathered operators and their respective hidStarts */
	protected IHidHolder		operatorsHolder;
	
	/** list of gathered values */
	protected final LinkedList<IHidObject> gatheredValues;

	/** list of gathered starts */
	protected final LinkedList<Integer> gatheredStarts;

	/** the forced flag */
	protected boolean							isForced;

	/** is set secondary scope */
  protected boolean             isSetSecondaryScope;
  
  /** 
	 * direct Hid qualifier over the whole expression.
	 */
	protected long qualifierSet;
	
	/**
	 * The constructor
	 * 
	 * <li/> attach gatheredValues and gatheredStarts lists
	 * 
	 * @param hidsHolder The main holder
	 * @param operatorsHolder The holder for operators
	 * @param isForced Whether we force register the expression.
	 * 
	 */
	protected HidExpressionBuilder (IHidHolder hidsHolder, IHidHolder operatorsHolder, boolean isForced) {
		// The working holder starts out as the main holder. It moves to a partial qualified name
		// holder while a dotted name is being built.
		this.hidsHolder			  = hidsHolder;
		this.workingHidHolder	= hidsHolder;
		this.operatorsHolder  = operatorsHolder; 
    
		// gatheredStarts and gatheredValues are kept in step: each add or remove touches both at
		// the same end. This keeps the last start equal to the start of the last value.
		this.gatheredStarts	  = new LinkedList<Integer>();
		this.gatheredValues   = new LinkedList<IHidObject>();
		
		this.isForced 			  = isForced;
	}
	
	public final void setQualifiers(long qualifiers) {
		this.qualifierSet = qualifiers;
	}
	
	/**
	 * Adds the given qualifiers to {@link #qualifierSet}.
	 * 
	 * @return the previous qualifier set
	 */
	public final long addQualifier(long qualifiers) {
		long prev = qualifierSet;
		// Bitwise OR only adds bits; it never clears them. Use setQualifiers to remove any.
		qualifierSet |= qualifiers;
		return prev;
	}
	
	/**
	 * Getter for {@link #qualifierSet}
	 */
	public final long getQualifiers() {
		return qualifierSet;
	}
	
	/**
	 * Add first value
	 * 
	 * <li/> add first start to {@link #gatheredStarts}
	 * <li/> add first value to {@link #gatheredValues}
	 * 
	 * @param el
	 *          The first value
	 */
	public final void addFirstValue(IHidObject el, int openboundary) {
		// A null value is dropped, and no start is recorded, so the two lists stay the same
		// length.
		if (el == null) {
			return;
		}
		
		addFirstStart(openboundary);
		// Values are stored unwrapped, so later checks in this class see the real hid or operator,
		// not the scope reset wrapper.
		gatheredValues.addFirst(HidScopeResetWrapper.unwrap(el));

	}

	/**
	 * Add first start
	 * 
	 * <li/> add first start only to {@link #gatheredStarts}
	 * 
	 * @param startOffset
	 *            The startOffset of the element
	 */
	private void addFirstStart(int startOffset) {
		gatheredStarts.addFirst(startOffset);
	}

	/**
	 * Add value
	 * 
	 * <li/> add start to {@link #gatheredStarts}
	 * <li/> add value to {@link #gatheredValues}
	 * 
	 * @param el
	 *          The defined element
	 */
	public final void addValue(IHidObject el, int startOffset) {
		if (el == null) {
			return;
		}

		addStart(startOffset);
		gatheredValues.add(HidScopeResetWrapper.unwrap(el));
	}

	/**
	 * Add start
	 * 
	 * <li/> add start only to {@link #gatheredStarts}
	 * 
	 * @param startOffset
	 *          Start offset of the element
	 */
	private void addStart(int startOffset) {
		gatheredStarts.add(startOffset);
	}

	/** remove the last value as well as the corresponding start */
	public final IHidObject removeLastValue() {
		if (gatheredValues.isEmpty())
			return null;

		removeLastStart();
		return gatheredValues.removeLast();
	}
	
	/** Remove last start */
	private final int removeLastStart() {
		// Returns -1 when the list is empty. Callers pass that on as an open boundary that is not
		// known.
		if (gatheredStarts.isEmpty())
			return -1;
		
		return gatheredStarts.removeLast();
	}
	/** Get the last value @return the last value from list */
	public final IHidObject getLastValue() {
		if (gatheredValues.isEmpty())
			return null;
		
		return gatheredValues.getLast();
	}

	/** Get last start */ 
	private final int getLastStart() {
		if (gatheredStarts.isEmpty())
			return -1;
		
		return gatheredStarts.getLast();
	}

	public final IHidObject getFirstValue() {
		if (gatheredValues.isEmpty())
			return null;
		
		return gatheredValues.getFirst();
	}

	/**
	 * Get last value as string 
	 * @see HidUtils#toNiceString(IHidObject)
	 */
	public final String getLastValueName() {
		return HidUtils.toNiceString(getLastValue());
	}

	/**
	 * Get first value as string 
	 * @see HidUtils#toNiceString(IHidObject)
	 */	
	public final String getFirstValueName() {
		return HidUtils.toNiceString(getFirstValue());
	}
	
	/** Return a list of gathered values */	
	public final @NotNull List<IHidObject> getGatheredValues() {
		if (gatheredValues.isEmpty()) {
			// Returns a shared immutable empty list when there is nothing gathered. Otherwise it
			// returns the live internal list, so changes made through it reach the builder.
			return Collections.emptyList();
		}
		return gatheredValues;
	}

	/** Return a list of gathered starts */
	public final @NotNull List<Integer> getGatheredStarts() {
		if (gatheredStarts.isEmpty()) {
			return Collections.emptyList();
		}
		return gatheredStarts;
	}

	/**
	 * Clear the gathered values, gathered starts and the holders
	 * 
	 * @see #resetWorkingHidHolder()
	 */
	public final void clear() {
		gatheredValues.clear();
		gatheredStarts.clear();
		resetWorkingHidHolder();
	}

	/**
	 * Reset working hid holder to {@link #hidsHolder}
	 */
	public final void resetWorkingHidHolder() {
		this.workingHidHolder = this.hidsHolder;
	}
	
	/**
	 * Override working hid holder with the given holder
	 */
	public final void overrideWorkingHidHolder(IHidHolder override) {
		this.workingHidHolder = override;
	}
	
	/**
	 * Getter for {@link #workingHidHolder}
	 * 
	 * @return The holder we are working on
	 */
	public final IHidHolder getWorkingHidsHolder() {
		return this.workingHidHolder;
	}

	/**
	 * Getter for {@link #hidsHolder}
	 * 
	 * @return The main holder
	 */
	public final IHidHolder getHidsHolder() {
		return this.hidsHolder;
	}
	
	/**
	 * Getter for {@link #operatorsHolder}
	 * 
	 * @return The operators holder
	 */
	public final IHidHolder getOperatorsHolder() {
		return this.operatorsHolder;
	}

	/**
	 * Setter for {@link #operatorsHolder}
	 */
	public final void setOperatorsHolder(IHidHolder operatorHolder) {
    this.operatorsHolder = operatorHolder;
	}
	
	/**
	 * Setter for {@link #isSetSecondaryScope}.
	 * <br>Returns the previous value. 
   * 
   * @param value The value to set.
   * @return the previous {@link #isSetSecondaryScope}.
   */
  public final boolean setSecondaryScope(boolean value) {
    boolean prevValue = isSetSecondaryScope;
    isSetSecondaryScope = value;
    return prevValue;
  }
  
  /**
   * Returns whether or not the secondary scope is set.
   * 
   * @return {@link #isSetSecondaryScope}.
   */
  public final boolean isSetSecondaryScope() { return isSetSecondaryScope; }
    
	/** @see IHidHolder#isEmpty() */
	@Override
	public final boolean isEmpty() {
		return gatheredValues.isEmpty();
	}
	
	/**
	 * Getter for {@link #isForced}
	 * 
	 * @return
	 */
	public final boolean isForced() {
		return this.isForced;
	}
	
	/** @see IHidHolder#isHidObjectsEmpty()  @return Always true */
  @Override
  public final boolean isHidObjectsEmpty() {
    // The builder keeps its values in gatheredValues, not as holder hid objects, so this always
    // reports none.
    return true;
  }
	
	/** Return {@link #gatheredValues} size */
	public final int gatheredValuesSize() {
		return gatheredValues.size();
	}
	
	/** Check if the @param holder is a complete HID */
	private final boolean isCompleteHid(IHidHolder holder) {
		return HidOperator.isValidOperand(HidScopeResetWrapper.unwrap(holder));
	}
	
	
	/**
	 * @return true when a variadic operator with a single operand should be
	 *         replaced by that operand
	 */
	protected boolean ignoreVariadicOperator(long qualifiers, int operatorType, IHidObject singleElement) {
    // A single-operand variadic operator is replaced by its operand only when the occurrence has
    // no qualifiers and the operator type is above NO_TYPE. The operand itself is not looked at
    // here.
    if (qualifiers == 0 && operatorType > IHidOperatorConstants.OperatorType.NO_TYPE.id) {
      return true;
    }
		return false;
	}
	
	/** Hook for reporting operand building failures; does nothing */
	private static final void debug(String s, IHidHolderConstants.OperatorRequest operatorRequest) {
	}
	
	@Override
	public final boolean isRegisterHid(boolean isRegisterHid, int accessKind, IDVTFileInstance file) {
		// A forced builder registers every expression, whatever the working holder decides.
		if (isForced || workingHidHolder.isRegisterHid(isRegisterHid, accessKind, file)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public final HidOperator addOperator(IHidHolderConstants.OperatorRequest operatorRequest) {
		return finishExpression(operatorRequest);
	}
	
	/**
	 * @note The logic is based on OCCURRENCES and not on indexes 
	 * 
	 * @return the added operator in case the building of current operand was OK
	 * @return null otherwise. 
	 */
	private final HidOperator finishExpression(IHidHolderConstants.OperatorRequest operatorRequest) {
		// Operators are built from the operand stack, whose last value is the most recent operand.
		// Every failed step returns null and leaves the operands it already popped off the stack.
		if(operatorRequest == null) {
			return null;
		}
		
		HidOperator operator = operatorRequest.operator;
		HidOccurrence occurrence = operatorRequest.occurrence;
		
		switch (operator.getOperatorKind()) {
		/*
		 * UNARY OPERATOR
		 */
		case UNARY_OPERATOR: 
			// When the operator has no open boundary yet, it takes the start of its operand, so
			// the expression span begins at the first operand.
			if (operator.getOpenBoundary() < 0) {
				operator.setOpenBoundary(getLastStart());				
			}
			if (!operator.addLHValue(removeLastValue())) {
  			debug("UNARY", operatorRequest);
  			return null;
			}
  		operator = operatorsHolder.addOperator(operatorRequest);
  		// The finished operator is pushed back as a single value, so the outer operator uses it as
  		// one operand.
  		addValue(operator, (operator != null ? operator.getOpenBoundary() : -1));
			return operator;
		/*
		 * TERNARY OPERATOR 
		 */
		case TERNARY_OPERATOR: 
  		// A ternary pops one extra right operand and then falls through on purpose into the binary
  		// case, which pops the second right operand and the left one.
  		if (!operator.addRHValue(removeLastValue())) {
  			debug("TERNARY", operatorRequest);
  			return null;
  		}
		/*
		 * BINARY OPERATOR
		 */
		case BINARY_OPERATOR:
  		if (!operator.addRHValue(removeLastValue())) {
  			debug("BINARY", operatorRequest);
  			return null;
  		}
  		if (operator.getOpenBoundary() < 0) {
				operator.setOpenBoundary(getLastStart());				
			}
			// The right operand is popped before the left one because it was pushed last.
			if (!operator.addLHValue(removeLastValue())) {
  			debug("UNARY", operatorRequest);
  			return null;
      }
  		operator = operatorsHolder.addOperator(operatorRequest);
  		addValue(operator, (operator != null ? operator.getOpenBoundary() : -1));
  		return operator;
		/*
		 * VARIADIC OPERATOR
		 */
		case VARIADIC_OPERATOR: 
			// gather right hand values until the left variadic operand is reached
			do {
				// Values are popped from the end into the right-hand side until a variadic marker
				// operand shows up. That marker becomes the left operand.
				if (HidUtils.isVariadicOperand(getLastValue())) {
					if (operator.getOpenBoundary() < 0) {
						operator.setOpenBoundary(getLastStart());				
					}
					IHidObject leftElem = removeLastValue();
					
					ListContainer<IHidObject> rhValues = operator.getRHValues();
					if(rhValues == null || rhValues.isEmpty()) {
						return null;
					}
					else if(rhValues.size() == 1 && ignoreVariadicOperator(occurrence.getQualifiers(), operator.getOperatorType(), rhValues.get(0))) {
						IHidObject addHidValue = rhValues.get(0);
						if(addHidValue.getHidKind() == IHidObject.HidKind.OPERATOR) {
							((HidOperator) addHidValue).setComplete(true);
						}
						addValue(addHidValue, operator.getOpenBoundary());
						return null;
					}
					else if (operator.addLHValue(leftElem)) {
	          operator = operatorsHolder.addOperator(operatorRequest);
	          
	    			addValue(operator, (operator != null ? operator.getOpenBoundary() : -1));
	    			return operator;
	    		}
					else {
						debug("VARIADIC LEFT", operatorRequest);
						return null;
					}
				}
			} while (operator.addRHValue(removeLastValue()));
			debug("VARIADIC RIGHT", operatorRequest);
			return null;
			
		default: 
			return null;
		}
	}
	
	@Override
	public final IHidHolder addIdentifier(IHidHolderConstants.HidRequest hidRequest, HidAccess access) {
		return finishIdentifier(hidRequest, access);
	}
	
	/**
	 * @note Identifier can be an {@link HidAccess} a SV method call, or a 
	 *       named block statement.
	 * 
	 * @return this builder
	 */
	private final IHidHolder finishIdentifier(IHidHolderConstants.HidRequest hidRequest, HidAccess access) {
		if(hidRequest == null) {
			return this;
		}
		// The qualifiers are copied onto the occurrence before it is resolved, so the holder sees
		// them while it handles the identifier.
		addAdditionalQualifiersToOccurrence(hidRequest.occurrence, access);
		IHidHolder el = workingHidHolder.addIdentifier(hidRequest, access);
		
		// A complete hid is pushed as an operand and the builder goes back to the main holder. An
		// incomplete one, such as a partial qualified name, becomes the working holder so the next
		// identifier continues it.
		if(isCompleteHid(el)) {
			// An open boundary of -1 means none was given, so the start falls back to the offset
			// of the occurrence.
			addValue(el, (hidRequest.openBoundary != -1 ? hidRequest.openBoundary : hidRequest.occurrence.getOffset()));
			addAdditionalQualifiersToHid(el);
			resetWorkingHidHolder();			
			return this;
		}
		else {
          // A null result drops the partial name and goes back to the main holder.
          this.workingHidHolder = (el != null ? el: this.hidsHolder);
			return this;
		}
	}
	
	/**
	 * Adds {@link #qualifierSet} to the given hid.
	 * 
	 * @param el The hid.
	 */
	private void addAdditionalQualifiersToHid(IHidHolder el) {
		// For an access, the qualifiers go on its parent hid, and only when the access has one.
		if(qualifierSet == 0)
			return;
  	IHidObject unwraped = HidScopeResetWrapper.unwrap(el);
		
  	if(HidUtils.isHid(unwraped)) {
			((Hid) unwraped).addQualifier(qualifierSet);
		} else if(HidUtils.isHidAccess(unwraped)) {
			if(((HidAccess) unwraped).getParentHid() != null) {
				((HidAccess) unwraped).getParentHid().addQualifier(qualifierSet);
			}
		}
	}
	
	private void addAdditionalQualifiersToOccurrence(HidOccurrence occurrence, HidAccess access) {
		if(occurrence == null || qualifierSet == 0)
			return;
		
		// Only the listed bits are copied onto the occurrence. Any other bit in qualifierSet stays
		// on the builder alone.
		if((qualifierSet & HidQualifierCache.FORMAL_PART_QUALIFIER) !=0) {
			occurrence.addQualifier(HidQualifierCache.FORMAL_PART_QUALIFIER);
		}
		if((qualifierSet & HidQualifierCache.PORT_MAP_FORMAL_PART) !=0) {
			occurrence.addQualifier(HidQualifierCache.PORT_MAP_FORMAL_PART);
		}
		if((qualifierSet & HidQualifierCache.GENERIC_MAP_FORMAL_PART) !=0) {
			occurrence.addQualifier(HidQualifierCache.GENERIC_MAP_FORMAL_PART);
		}
		if((qualifierSet & HidQualifierCache.ACTUAL_PART_QUALIFIER) != 0) {
			occurrence.addQualifier(HidQualifierCache.ACTUAL_PART_QUALIFIER);
		}
		if((qualifierSet & HidQualifierCache.IF_CASE_LOOP_EXPR_QUALIFIER) != 0) {
			occurrence.addQualifier(HidQualifierCache.IF_CASE_LOOP_EXPR_QUALIFIER);
		}
		if((qualifierSet & HidQualifierCache.EVENT_CONTROL_EXPR_QUALIFIER) != 0) {
			occurrence.addQualifier(HidQualifierCache.EVENT_CONTROL_EXPR_QUALIFIER);
		}
		if((qualifierSet & HidQualifierCache.DISABLE_QUALIFIER) != 0) {
			occurrence.addQualifier(HidQualifierCache.DISABLE_QUALIFIER);
		}
		
		if((qualifierSet & HidQualifierCache.TIME_EXPR_QUALIFIER) != 0) {
			occurrence.addQualifier(HidQualifierCache.TIME_EXPR_QUALIFIER);
		}
		if((qualifierSet & HidQualifierCache.TYPE_QUALIFIER) != 0) {
			occurrence.addQualifier(HidQualifierCache.TYPE_QUALIFIER);
		}
		// The method call and statement qualifiers are added only when there is no access, or when
		// its kind is Integer.MIN_VALUE.
		if(access == null || access.getAccessKind() == Integer.MIN_VALUE) {
			if((qualifierSet & HidQualifierCache.POTENTIAL_METHOD_CALL_QUALIFIER) != 0) {
				occurrence.addQualifier(HidQualifierCache.POTENTIAL_METHOD_CALL_QUALIFIER);
			}
		    if((qualifierSet & HidQualifierCache.STATEMENT_QUALIFIER) != 0) {
                occurrence.addQualifier(HidQualifierCache.STATEMENT_QUALIFIER);
            }
		}
		if((qualifierSet & HidQualifierCache.BIND_TARGET_QUALIFIER) != 0) {
			occurrence.addQualifier(HidQualifierCache.BIND_TARGET_QUALIFIER);
		}
    if((qualifierSet & HidQualifierCache.SIGNATURE_TYPE_QUALIFIER) != 0) {
			occurrence.addQualifier(HidQualifierCache.SIGNATURE_TYPE_QUALIFIER);
		}
    if((qualifierSet & HidQualifierCache.ALIAS_TARGET) != 0) {
			occurrence.addQualifier(HidQualifierCache.ALIAS_TARGET);
		}
    if((qualifierSet & HidQualifierCache.EXTERNAL_PATH_NAME) != 0) {
			occurrence.addQualifier(HidQualifierCache.EXTERNAL_PATH_NAME);
		}
    if((qualifierSet & HidQualifierCache.IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK) != 0) {
			occurrence.addQualifier(HidQualifierCache.IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK);
		}
    if((qualifierSet & HidQualifierCache.IS_IN_PARAM_ASSIGNMENT_RH_SIDE) != 0) {
			occurrence.addQualifier(HidQualifierCache.IS_IN_PARAM_ASSIGNMENT_RH_SIDE);
		}
    if((qualifierSet & HidQualifierCache.IS_IN_PORT_CONNECTION_RH_SIDE) != 0) {
			occurrence.addQualifier(HidQualifierCache.IS_IN_PORT_CONNECTION_RH_SIDE);
		}
	}
			
	@Override
	public final void updateHolder(IHidHolder additionalHolder) {
		this.workingHidHolder.updateHolder(additionalHolder);
		// When operators live in a separate holder, the additional holder has its hids cleared and
		// is then merged into the operators holder. This way hids go to the working holder and
		// operators to the operators holder.
		if(this.operatorsHolder != this.workingHidHolder && additionalHolder instanceof HidHolder) {
			((HidHolder)additionalHolder).clearOnlyHids();
			this.operatorsHolder.updateHolder(additionalHolder);
		}
	}
	
	@Override
	public void addIdentifiers(IHidHolder updater) {
		this.workingHidHolder.addIdentifiers(updater);
	}

	@Override
	public void addOperators(IHidHolder updater) {
		this.operatorsHolder.addOperators(updater);
	}
	
	@Override
	public final boolean removeIdentifier(String name) {
		return this.workingHidHolder.removeIdentifier(name);
	}	
	
	@Override
	public final IHidObject.HidKind getHidKind() {
		return IHidObject.HidKind.HOLDER;
	}
	
	/**
	 * Copies only the setup flags and qualifiers. Gathered values, starts and holders are not
	 * copied.
	 */
	public final void copySetupTo(HidExpressionBuilder clone) {
	  if (clone == null)
	    return;
    clone.isForced = this.isForced;
    clone.qualifierSet = this.qualifierSet;
    clone.isSetSecondaryScope = this.isSetSecondaryScope;
  }
	
	@Override
	public final boolean visitHidObject(IRfSingleLangProject rfProject, IHidVisitor<?> visitor) {
		return false;
	}
}
