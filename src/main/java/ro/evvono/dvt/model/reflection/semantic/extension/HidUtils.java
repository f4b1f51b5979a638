/*
 * Helpers for expression trees built from IHidObject nodes: Hid names, HidAccess links that carry
 * selects or call arguments, HidOperator nodes and HidImplicit values. The kind tests built on
 * hasHidKind guard the casts that the other methods rely on. toStringBuilderInternal renders a
 * tree to text recursively, and flattenToObjects walks it in pre-order under a Predicate and a set
 * of HidFlatteningOption values, which the flattenTo* collectors use. transformAssignmentPattern
 * and transformAssociation rewrite pattern and association elements into new association operators
 * made through an IHidBuilders; DEFAULT_BUILDERS supplies the StandIn* node classes at the end,
 * which store only the occurrence fields that differ from their defaults. The remaining helpers
 * read offsets, occurrences and qualifier bit sets.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Consumer;
import java.util.function.Predicate;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPropertySequence;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject.HidKind;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorType;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISContext;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.model.reflection.util.GenericValueUtils;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.Pair;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Utility interface used mainly for static methods used with instances of <code>IHidObject</code> interface.
 */
public interface HidUtils {

	/**
	 * Depth limit for toStringBuilderInternal; a subtree that goes past it is printed as "..."
	 * instead of being rendered further.
	 */
	int MAX_TO_STRING_DEPTH = 512;
	/**
	 * Builder set used when callers have no builders of their own; the Hid, three-argument access,
	 * operator and implicit builders create new nodes through the makeStandIn* helpers below.
	 */
	IHidBuilders DEFAULT_BUILDERS = new IHidBuilders() {

		@SuppressWarnings("deprecation")
		@Override
		public Hid buildHid(String name, IRfNamedElement resolved, HidOccurrence occurrence, long hidQualifiers) {
			// makeStandInHid picks a StandInHid subclass from the occurrence, so occurrence must
			// not be null here.
			return makeStandInHid(name, resolved, occurrence, hidQualifiers);
		}

		@Override
		public HidAccess buildAccess(Hid prev, Hid next, int access) {
			// Beyond creating the access, this links it into both Hids: prev gains it as an access
			// and next is added under it.
			return makeStandInAccess(prev, next, access);
		}

		@Override
		public HidAccess buildAccess(Hid prev, Hid next, List<IHidObject> selects, int access) {
			return null;
		}

		@Override
		public HidOperator buildOperator(IHidObject lhSide, List<IHidObject> rhSide, int type, OperatorKind kind, String text,
				HidOperatorOccurrence occurrence, long operatorQualifiers) {
			// makeStandInOperator returns null when either side is null, so callers of this
			// builder must be ready for a null operator.
			return makeStandInOperator(lhSide, rhSide, type, kind, text, occurrence, operatorQualifiers);
		}

		@Override
		public HidImplicit buildImplicit(String name, int type) {
			// Yields null for a null name rather than an implicit without a name.
			return makeStandInImplicit(name, type);
		}

		@Override
		public HidOperator buildDefparamOperator(ElementPath hierarchyPath, IRfScopeElement param, String value, int offset) {
			return null;
		}

		@Override
		public HidOperator buildNotOperator(IHidObject condition, HidOperatorOccurrence occurrence) {
			return null;
		}

		@Override
		public HidOperator buildCycleDelayConstOperator(IHidObject lhSide, List<IHidObject> rhSide, OperatorKind operatorKind,
				HidOperatorOccurrence occurrence) {
			return null;
		}

		@Override
		public HidOperator buildCycleDelayRangeOperator(IHidObject lhSide, List<IHidObject> rhSide, OperatorKind operatorKind,
				HidOperatorOccurrence occurrence) {
			return null;
		}

		@Override
		public HidEvalCenter.SeqBlockStatement buildSeqBlockStatement(String label, ListContainer<IHidObject> rhSide, IRfNamedElement seqBlock,
				HidOperatorOccurrence occurrence) {
			return null;
		}

		@Override
		public HidOperator xBuildSamplingExpressionEvent(IHidObject expression, IHidEvaluator evaluator, boolean isFormal) {
			return null;
		}

		@Override
		public HidOperator xBuildSamplingOccurenceEvent(String eventName, IHidEvaluator evaluator) {
			return null;
		}

		@Override
		public HidOperator xBuildWaitTriggeredStatement(IRfNamedElement namedEvent) {
			return null;
		}

		@Override
		public HidOperator xBuildTriggerEvent(IRfNamedElement eventItem) {
			return null;
		}

		@Override
		public Pair<HidOperator, HidOperator> xBuildEvents(String name, IHidOperator operator, IHidEvaluator evaluator) {
			return null;
		}

		@Override
		public HidOperator propertySequenceCallOperator(IHidObject propertyCall, HidOperator result,
				List<HidOperator> completeRange) {
			return null;
		}

	};

	/**
	 * Null-safe kind test; each is* helper below calls it before casting, so a null or a node of
	 * another kind gives false instead of a ClassCastException.
	 */
	public static boolean hasHidKind(IHidObject co, HidKind kind) {
		boolean rc = false;
		if ((co != null) && (co.getHidKind() == kind)) {
			rc = true;
		}

		return rc;
	}

	public static boolean isHid(IHidObject co) {
		return hasHidKind(co, HidKind.HID);
	}

	/**
	 * True only for a Hid that is not reached through any access, that is the first name of a path
	 * such as a in a.b.
	 */
	public static boolean isSimpleHid(IHidObject co) {
		boolean rc = false;
		if (isHid(co) && (((Hid) co).getParentAccess() == null)) {
			rc = true;
		}
		return rc;
	}

	public static boolean isHidAccess(IHidObject co) {
		return hasHidKind(co, HidKind.ACCESS);
	}

	/**
	 * Checked by interface type rather than kind; the access must also have a parent Hid whose
	 * element is a method, so an unresolved call gives false.
	 */
	public static boolean isHidAccessArgs(IHidObject co) {
		boolean rc = false;
		if ((co instanceof IHidAccessArgs) && (((HidAccess) co).parentHid != null)
				&& (((HidAccess) co).parentHid.getElement() instanceof IRfMethodElement)) {
			rc = true;
		}

		return rc;
	}

	/**
	 * True only for an access whose own flag reports a range select; a plain index or bit select
	 * does not count.
	 */
	public static boolean isHidAccessWithRangeSelect(IHidObject co) {
		boolean rc = false;
		if (hasHidKind(co, HidKind.ACCESS) && ((HidAccess) co).isRangeSelect()) {
			rc = true;
		}

		return rc;
	}

	/**
	 * Counterpart of the range-select test; non-access nodes give false before any cast.
	 */
	public static boolean isHidAccessWithBitSelect(IHidObject co) {
		boolean rc = false;
		if (hasHidKind(co, HidKind.ACCESS) && ((HidAccess) co).isBitSelect()) {
			rc = true;
		}

		return rc;
	}

	public static boolean isHidImplicit(IHidObject co) {
		return hasHidKind(co, HidKind.IMPLICIT);
	}

	public static boolean isOperator(IHidObject co) {
		return hasHidKind(co, HidKind.OPERATOR);
	}

	/**
	 * For operators the result comes from hasOccurrence with the given qualifier bits; any other
	 * kind, including null, gives false.
	 */
	public static boolean isOperator(IHidObject co, long requiredOccurrence) {
		boolean rc = false;
		if (hasHidKind(co, HidKind.OPERATOR)) {
			rc = ((HidOperator) co).hasOccurrence(requiredOccurrence);
		}

		return rc;
	}

	/**
	 * Compares the operator's numeric type against the enum's id field, not the enum itself.
	 */
	public static boolean isOperatorOfType(IHidObject co, OperatorType type) {
		boolean rc = false;
		if (hasHidKind(co, HidKind.OPERATOR)) {
			rc = (((HidOperator) co).getOperatorType() == type.id);
		}

		return rc;
	}

	/**
	 * Succeeds on the first matching type id; an empty type list or a non-operator gives false.
	 */
	public static boolean isOperatorOfAnyType(IHidObject co, OperatorType... type) {
		if (!hasHidKind(co, HidKind.OPERATOR)) {
			return false;
		}

		for (OperatorType t : type) {
			if (((HidOperator) co).getOperatorType() == t.id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Operator kind is compared by enum identity, unlike the numeric type id tests above.
	 */
	public static boolean isOperatorOfKind(IHidObject co, OperatorKind kind) {
		boolean rc = false;
		if (hasHidKind(co, HidKind.OPERATOR)) {
			rc = (((HidOperator) co).getOperatorKind() == kind);
		}

		return rc;
	}

	public static boolean isHidHolder(IHidObject co) {
		return hasHidKind(co, HidKind.HOLDER);
	}

	/**
	 * Only implicit values can be variadic operands; every other kind gives false.
	 */
	public static boolean isVariadicOperand(IHidObject co) {
		boolean rc = false;
		if (isHidImplicit(co) && ((IHidImplicit) co).isVariadicOperand()) {
			rc = true;
		}

		return rc;
	}

	/**
	 * Generates a String representation of an {@link IHidObject} instance.
	 *
	 * @param hidObject
	 * @param showCompletePath
	 * @param showCompleteOperator
	 * @return
	 */
	public static @NotNull String toString(IHidObject hidObject, boolean showCompletePath, boolean showCompleteOperator) {
		// Fixed flags: no operator parentheses and no association translation, but call arguments
		// and invisible accesses are printed.
		return toStringBuilder(hidObject, showCompletePath, showCompleteOperator, false, false, true, true).toString();
	}

	/**
	 * Returns the string representation of the current expression and the associated elements
	 *
	 * @param hidObject
	 * @return
	 */
	public static String toConstraintString(IHidObject hidObject) {
		// Delegates to the object's own constraint formatter, so the caller must not pass null.
		return hidObject.toConstraintString();
	}

	/**
	 * This is a nice toString for expressions
	 *
	 * @param hidObject
	 * @return
	 */
	public static @NotNull String toNiceString(IHidObject hidObject) {
		// Turns on parentheses, association translation and call arguments, but leaves invisible
		// accesses out, so RANDOMIZE_ACCESS, ARGUMENT_ACCESS and accesses under HIDDEN Hids do not
		// show in the printed path.
		return toStringBuilder(hidObject, true, true, true, true, true, false).toString();
	}

	/**
	 * This is a nice toString for expressions for VHDL
	 * @param hidObject
	 * @return
	 */
	public static @NotNull String toNiceStringVHDL(IHidObject hidObject) {
		// Same flags as toNiceString, but with VHDL forced, so selects print with parentheses
		// instead of square brackets.
		return toStringBuilder(hidObject, true, true, true, true, true, false,LanguageKind.VHDL).toString();
	}

	/**
	 * Computes the number of bits of an expression.
	 *
	 * @param hidObject
	 * @param evaluator
	 * @param isItemSelect if true, the size of a single element of an unpacked array (or of a single bit of a bit
	 * 	vector) is returned
	 * @return the number of bits, or -1 if it cannot be determined
	 */
	public static int nofBits(IHidObject hidObject, IHidEvaluator evaluator, boolean isItemSelect) {
		// A null node has no known size and gets the same -1 as any other undeterminable case.
		if (hidObject == null) {
			return -1;
		}
		switch (hidObject.getHidKind()) {
		case HID:
			IRfFieldElement fe;
			// Only Hids resolved to a field element have a size; the field is asked for its data
			// type bit vector context in the evaluator's hierarchy path.
			if ((((Hid) hidObject).getElement() instanceof IRfFieldElement)
					&& ((fe = (IRfFieldElement) ((Hid) hidObject).getElement()) == (IRfFieldElement) ((Hid) hidObject).getElement())) {
				BitVectorContext dataTypeBitVectorSize = fe.getDataTypeBitVectorContext(evaluator, false,
						evaluator.getHierarchyPath(), evaluator.getManager());
				if (dataTypeBitVectorSize != null) {
					// For an item select on an unpacked array the size of one element is returned,
					// e.g. a memory of sixteen 8-bit words gives 8 rather than the whole array.
					if (isItemSelect && dataTypeBitVectorSize instanceof UnpackedArrayContext) {
						BitVectorContext contextForElement = ((UnpackedArrayContext) dataTypeBitVectorSize)
								.contextForElement(null, null);
						return contextForElement != null ? contextForElement.getSize() : -1;
					}
					DVTNumber bitLength = dataTypeBitVectorSize.getContextNumber();
					// An item select into a packed bit vector addresses one bit, so the answer is
					// 1 whatever the vector width.
					if (isItemSelect && bitLength instanceof VlogBitVector) {
						return 1;
					}
					// Without an item select the full width of the context number is returned, or
					// -1 when the context has no number.
					return bitLength != null ? bitLength.getSize() : -1;
				}
			}
			return -1;
		case ACCESS:
			// Only the first select decides: a range or part select asks the parent for its full
			// width (isItemSelect false), while a plain index asks for the size of one item, e.g.
			// a[3] on an 8-bit vector gives 1 and a[7:0] gives 8.
			final ListContainer<IHidObject> selects = ((HidAccess) hidObject).getSelectsContainer();
			if (selects != null && !selects.isEmpty()) {
				IHidObject hidObject2 = selects.get(0);
				boolean isRangeSelect = isOperator(hidObject2) && ((HidOperator) hidObject2).isRangeOrPartSelect();
				return nofBits(((HidAccess) hidObject).parentHid, evaluator, !isRangeSelect);
			}
			return -1;
		case OPERATOR:
			int nofBits = 0;
			// A concatenation's width is the sum of its operands, e.g. operands of 4 and 8 bits
			// give 12; any operand whose size is zero or unknown makes the whole result -1.
			if (((IHidOperator) hidObject).hasOccurrence(HidQualifierCache.IS_CONCATENATION_QUALIFIER)) {
				final ListContainer<IHidObject> rHValues = ((IHidOperator) hidObject).getRHValues();
				for (IHidObject object : rHValues) {
					int subNofBits = nofBits(object, evaluator, false);
					if (subNofBits > 0) {
						nofBits += subNofBits;
						continue;
					}
					return -1; // abort if the size of any concatenated value is unknown
				}
				return nofBits;
			}
			// Operators other than concatenations return 0 here, not the -1 used for unknown sizes
			// elsewhere.
			return nofBits;
		default:
			return -1;
		}
	}

	public static StringBuilder toStringBuilder(IHidObject co, boolean showCompletePath, boolean showCompleteOperator,
			boolean addOperatorParentheses, boolean translateAssociations, boolean showMethodCallArguments,
			boolean showInvisibleAccess, LanguageKind languageKind) {
		// The depth counter starts at 0; a null languageKind lets each access fall back to its own
		// language when printing selects.
		StringBuilder rez = toStringBuilderInternal(co, showCompletePath, showCompleteOperator, addOperatorParentheses,
				translateAssociations, showMethodCallArguments, showInvisibleAccess, languageKind, 0);
		return rez;
	}

	public static StringBuilder toStringBuilder(IHidObject co, boolean showCompletePath, boolean showCompleteOperator,
			boolean addOperatorParentheses, boolean translateAssociations, boolean showMethodCallArguments,
			boolean showInvisibleAccess) {
		// Same as the overload above with no forced language, so select brackets follow each
		// access's own language.
		StringBuilder rez = toStringBuilderInternal(co, showCompletePath, showCompleteOperator, addOperatorParentheses,
				translateAssociations, showMethodCallArguments, showInvisibleAccess, null, 0);
		return rez;
	}

	public static StringBuilder toStringBuilderInternal(IHidObject co, boolean showCompletePath,
			boolean showCompleteOperator, boolean addOperatorParentheses, boolean translateAssociations,
			boolean showMethodCallArguments, boolean showInvisibleAccess, LanguageKind languageKind, int callcount) {
		// The counter is raised once here and once more by the test below, so it grows by two per
		// nesting level: the top call tests 1, its children test 3, and "..." appears once 2n+1
		// exceeds MAX_TO_STRING_DEPTH, at about level 256.
		callcount++;
		if (callcount++ > MAX_TO_STRING_DEPTH) {
			return new StringBuilder("...");
		}
		// A null child prints as nothing, so missing LH values or operands leave no placeholder
		// text.
		if (co == null) {
			return new StringBuilder("");
		}

		StringBuilder text = new StringBuilder();

		switch (co.getHidKind()) {
		case HID:
			Hid hid = (Hid) co;
			// An external-name Hid with accesses is printed entirely through its first access
			// instead of by its own name.
			if (hid.isExternalName() && hid.hasAccesses()) {
				return toStringBuilderInternal(hid.getAccesses().get(0), showCompletePath, showCompleteOperator,
						addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess,
						languageKind, callcount);
			}
			HidAccess parentAccess = hid.getParentAccess();
			// The parent access prints its own parent Hid and separator first, so the path builds
			// from the root: for c in a.b.c the text becomes "a.b." and then "c".
			if (showCompletePath && (parentAccess != null)
					&& (showInvisibleAccess || !isInvisibleAccess(parentAccess))) {
				text.append(toStringBuilderInternal(parentAccess, showCompletePath, showCompleteOperator,
						addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess,
						languageKind, callcount));
			}
			text.append(hid.getName());
			break;
		case IMPLICIT:
			HidImplicit implicit = (HidImplicit) co;
			String implicitName = implicit.getName();
			if (implicitName != null) {
				// Generated names starting with struct/, enum/ or union/ collapse to the bare
				// keyword; other names print as they are, and a nameless implicit prints its type
				// number in parentheses.
				text.append(
						implicitName.startsWith("struct/") 
						? "struct" 
						: implicitName.startsWith("enum/") 
							? "enum" 
							: implicitName.startsWith("union/") 
								? "union" : implicitName);
			} else {
				text.append("(").append(implicit.getType()).append(")");
			}
			break;
		case ACCESS:
			HidAccess access = (HidAccess) co;
			Hid parentHid = access.getParentHid();
			// An external-name access skips its parent Hid, which mirrors the HID case above where
			// such a Hid defers to its first access.
			if (showCompletePath && (parentHid != null) && !access.isExternalName()) {
				text.append(toStringBuilderInternal(parentHid, showCompletePath, showCompleteOperator,
						addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess,
						languageKind, callcount));
			}
			IDataType dt = access.getDataType();
			// leading type cast case (i.e. signed'(), unsigned'())
			if (dt != null) {
				// Sign code 1 prints " signed" and 2 prints " unsigned", each with a leading
				// space, before any arguments or selects; other codes print nothing.
				if (dt.getSign() == 1) {
					text.append(" signed");
				} else if (dt.getSign() == 2) {
					text.append(" unsigned");
				}
			}
			// Remembered for the select step below, where VHDL selects are left out if arguments
			// have already been printed in parentheses.
			boolean hasArgumentValues = false;
			if (access instanceof IHidAccessArgs) {
				List<? extends IHidObject> argValues = ((IHidAccessArgs) access).getArgumentValues();
				// Explicit empty parentheses win; otherwise non-empty arguments print joined by ",
				// " when showMethodCallArguments is set, else they collapse to "()". A call with
				// no arguments and no parentheses prints nothing here.
				if (((IHidAccessArgs) access).hasEmptyParentheses()) {
					text.append("()");
				} else if ((argValues != null) && (argValues.isEmpty() == false)) {
					hasArgumentValues = true;
					if (showMethodCallArguments) {
						StringJoiner sj = new StringJoiner(", ");
						for (IHidObject argValue : argValues) {
							sj.add(toStringBuilderInternal(argValue, showCompletePath, true, addOperatorParentheses,
									translateAssociations, showMethodCallArguments, showInvisibleAccess, languageKind,
									callcount));
						}
						text.append("(").append(sj.toString()).append(")");
					} else {
						text.append("()");
					}
				}
				// A with clause follows the arguments after one space and is always printed in
				// full operator form.
				IHidObject withClause = ((IHidAccessArgs) access).getWithClause();
				if (withClause != null) {
					text.append(" ").append(
							toStringBuilderInternal(withClause, showCompletePath, true, addOperatorParentheses,
									translateAssociations, showMethodCallArguments, showInvisibleAccess, languageKind,
									callcount));
				}
			}
			// hids with selects
			if (access.isSelect()) {
				// This local fallback applies only to the rest of this access and the selects it
				// renders, not to the caller.
				if (languageKind == null) {
					languageKind = access.getLanguageKind();
				}
				if (LanguageKind.VHDL != languageKind || !hasArgumentValues) {
					String selectsSymbol = LanguageKind.VHDL == languageKind ? "()" : "[]";
					for (IHidObject select : access.getSelectsContainer()) {
						// Range or part selects and external-name operators print their own
						// delimiters in the OPERATOR case, so brackets are added only around plain
						// index selects: a[3] gets "[" "3" "]" here, while a[7:0] comes out whole
						// from the range operator.
						boolean isRangeSelect = (select instanceof HidOperator)
								&& ((HidOperator) select).isRangeOrPartSelect();
						boolean isExternalName = isOperatorOfType(select, OperatorType.EXTERNAL_NAME);
						// append first symbol (i.e. [ , ()
						if (!isRangeSelect && !isExternalName) {
							text.append(selectsSymbol.charAt(0));
						}
						// Selects are rendered with operator parentheses turned off, so an index
						// such as i+1 prints as [i + 1] and not [(i + 1)].
						text.append(toStringBuilderInternal(select, showCompletePath, true, false, translateAssociations,
								showMethodCallArguments, showInvisibleAccess, languageKind, callcount));
						// append last symbol (i.e. ], ) )
						if (!isRangeSelect && !isExternalName) {
							text.append(selectsSymbol.charAt(1));
						}
					}
				}
			}
			// Integer.MIN_VALUE marks an access that adds no separator at all; performNullCheck
			// sets it for a moment to print an access this way.
			int accessKind = access.getAccessKind();
			if (accessKind != Integer.MIN_VALUE) {
				// DOT_ACCESS, RANDOMIZE_ACCESS and ARGUMENT_ACCESS print as ".", except after an "@" external path name, which is
				// followed directly by its path.
				if ((accessKind == IHidHolderConstants.DOT_ACCESS || accessKind == IHidHolderConstants.RANDOMIZE_ACCESS || accessKind == IHidHolderConstants.ARGUMENT_ACCESS)
						&& (parentHid == null || !parentHid.hasQualifier(HidQualifierCache.EXTERNAL_PATH_NAME)
								|| !"@".equals(parentHid.getName()))) {
					text.append(".");
				}
				// COLON_ACCESS prints ":", COLON_COLON_ACCESS prints "::" and ATTRIBUTE_ACCESS prints "'"; other kinds add no
				// separator.
				if (accessKind == IHidHolderConstants.COLON_ACCESS) {
					text.append(":");
				}
				if (accessKind == IHidHolderConstants.COLON_COLON_ACCESS) {
					text.append("::");
				}
				if (accessKind == IHidHolderConstants.ATTRIBUTE_ACCESS) {
					text.append("'");
				}
			}
			break;
		case OPERATOR:
			HidOperator operator = (HidOperator) co;
			OperatorKind operatorKind = operator.getOperatorKind();
			// Without the full operator form only the operator text is printed, e.g. "+" for an
			// addition, and all operands are dropped.
			if (!showCompleteOperator) {
				text.append(operator.getOperatorText());
				break;
			}
			// these operations do not depend on their kind
			if (translateAssociations) {
				if (operator.hasOccurrence(HidOperatorQualifier.IS_ARGUMENT_VALUE)) {
					text.append(MethodCallUtils.toStringBuilder(operator, showCompletePath, showCompleteOperator,
							addOperatorParentheses, translateAssociations, showMethodCallArguments,
							showInvisibleAccess, languageKind));
					break;
				}
				if (operator.hasOccurrence(HidOperatorQualifier.IS_GENERIC_VALUE)) {
					text.append(GenericValueUtils.toStringBuilder(operator, showCompletePath, showCompleteOperator,
							addOperatorParentheses, translateAssociations, showMethodCallArguments,
							showInvisibleAccess, languageKind));
					break;
				}
				if (operator.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION)) {
					text.append(PortConnectionUtils.toStringBuilder(operator, showCompletePath, showCompleteOperator,
							addOperatorParentheses, translateAssociations, showMethodCallArguments,
							showInvisibleAccess, languageKind));
					break;
				}
				if (operator.hasOccurrence(HidOperatorQualifier.IS_PATTERN_VALUE)) {
					text.append(AssociationUtils.patternToStringBuilder(operator,HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER,
							showCompletePath, showCompleteOperator, addOperatorParentheses, translateAssociations,
							showMethodCallArguments, showInvisibleAccess, languageKind));
					break;
				}
			}

			// A select operator from the interpreter prints as its LH value followed by
			// "[left:right]" from its stored bounds.
			if (co instanceof XInstValueHolder.XSelectOperator) {
				text.append(toStringBuilderInternal(((XInstValueHolder.XSelectOperator) co).getLHValue(), showCompletePath, showCompleteOperator,
						addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess,
						languageKind, callcount));
				text.append("[").append(((XInstValueHolder.XSelectOperator) co).getLeft()).append(":").append(((XInstValueHolder.XSelectOperator) co).getRight()).append("]");
				break;
			}

			// If/else statements return at once: one RH value gives "cond -> expr", two give "if (
			// cond ) { a } else { b }", any other count gives empty text; closing symbols and
			// parentheses below are never added.
			if (operator.getOperatorType() == OperatorType.IF_ELSE_STATEMENT.id) {
				ListContainer<IHidObject> rhValues = operator.getRHValues();
				StringBuilder leftHandSide = toStringBuilderInternal(operator.getLHValue(), showCompletePath,
						showCompleteOperator, addOperatorParentheses, translateAssociations, showMethodCallArguments,
						showInvisibleAccess, languageKind, callcount);
				if (rhValues.size() == 1) {
					// this is for the first section of the if <cond> -> <expression> statement
					// where <expression> is of the kind: seq_init then final:
					// the_clock throughout seq_init[*0:$ first_match(a ##[1:2] b)] ##1 final
					text.append(leftHandSide).append(" -> ");
					text.append(toStringBuilderInternal(rhValues.get(0), showCompletePath, showCompleteOperator,
							addOperatorParentheses, translateAssociations, showMethodCallArguments,
							showInvisibleAccess, languageKind, callcount));
				} else if (rhValues.size() == 2) {
					text.append("if ( ").append(leftHandSide).append(" ) { ");
					text.append(toStringBuilderInternal(rhValues.get(0), showCompletePath, showCompleteOperator,
							addOperatorParentheses, translateAssociations, showMethodCallArguments,
							showInvisibleAccess, languageKind, callcount));
					text.append(" } else { ");
					text.append(toStringBuilderInternal(rhValues.get(1), showCompletePath, showCompleteOperator,
							addOperatorParentheses, translateAssociations, showMethodCallArguments,
							showInvisibleAccess, languageKind, callcount));
					text.append(" }");
				}
				return text;
			}

			// right-hand side operands, stored in reverse order
			ListContainer<IHidObject> rhValues = operator.getRHValues();
			if (rhValues != null) {
				int size = rhValues.size();
				// External names use three fixed RH slots printed as slot 2, slot 1, then " : "
				// and slot 0; the closing " >>" is appended further down.
				if (isOperatorOfType(operator, OperatorType.EXTERNAL_NAME)) {
					// external name case
					text.append(toStringBuilderInternal(rhValues.get(2), showCompletePath, showCompleteOperator,
							addOperatorParentheses, translateAssociations, showMethodCallArguments,
							showInvisibleAccess, languageKind, callcount));
					text.append(" ");
					text.append(toStringBuilderInternal(rhValues.get(1), showCompletePath, showCompleteOperator,
							addOperatorParentheses, translateAssociations, showMethodCallArguments,
							showInvisibleAccess, languageKind, callcount));
					text.append(" : ");
					text.append(toStringBuilderInternal(rhValues.get(0), showCompletePath, showCompleteOperator,
							addOperatorParentheses, translateAssociations, showMethodCallArguments,
							showInvisibleAccess, languageKind, callcount));
				} else {
					// Operands are walked from last to first because they are stored reversed, so
					// the output follows source order. Ternary operands are split by " : " or a
					// space, variadic ones by ", ", and other kinds get no separator.
					for (int i = size - 1; i >= 0; i--) {
						IHidObject obj = rhValues.get(i);
						text.append(toStringBuilderInternal(obj, showCompletePath, showCompleteOperator,
								addOperatorParentheses, translateAssociations, showMethodCallArguments,
								showInvisibleAccess, languageKind, callcount));
						if (i > 0) {
							if (operatorKind == OperatorKind.TERNARY_OPERATOR) {
								text.append(operator.isConditionalTernary() ? " : " : " ");
							} else if (operatorKind == OperatorKind.VARIADIC_OPERATOR) {
								// no comma separator next to a concatenation replication
								IHidObject nextValue = rhValues.get(i - 1);
								// A separator is left out when either neighbour is a concatenation
								// replication, so the replication count sits directly against the
								// value it repeats.
								boolean isRhConcatReplic = obj instanceof HidImplicit && ((HidImplicit) obj).isConcatenationReplication();
								boolean isNvConcatReplic = nextValue instanceof HidImplicit && ((HidImplicit) nextValue).isConcatenationReplication();
								if (!isRhConcatReplic && !isNvConcatReplic) {
									text.append(", ");
								}
							}
                        }
                    }
                }
            }

			String operatorText = operator.getOperatorText();
			String spaceBefore = "";
			// For binary and ternary operators the operator text is put in front of the operands:
			// with LH a, single RH b and text +, the text "b" becomes "+ b" here and "a + b" once
			// the LH is prepended below.
			if ((operatorKind == OperatorKind.BINARY_OPERATOR) || (operatorKind == OperatorKind.TERNARY_OPERATOR)) {
				spaceBefore = " ";
				// Cycle delay ranges and operators with no text leave the operand text alone; the
				// else branch only copies it into a new builder.
				if (operatorText != null && !operatorText.isEmpty() && !operator.isSequenceExprCycleDelayRange()) {
					// we check for performance only the first character, if its ' then it is an assignment pattern
					// in type conversion in the following form:
					// unsigned'( var )
					boolean isAssigmentPatternWithTick = (operatorText.charAt(0) == '\'') 
							&& text.length() > 1 
							&& (text.charAt(0) == '\'') 
							&& (text.charAt(1) == '{');
					if (!isAssigmentPatternWithTick) {
						text = new StringBuilder().append(operatorText).append(" ").append(text);
					}
				} else {
					text = new StringBuilder().append(text);
				}
			}
			char leftHandCharacter = 0;
			StringBuilder leftHandSide = toStringBuilderInternal(operator.getLHValue(), showCompletePath,
					showCompleteOperator, addOperatorParentheses, translateAssociations, showMethodCallArguments,
					showInvisibleAccess, languageKind, callcount);
			// The space between LH and the rest is dropped when nothing else was printed, so a
			// lone LH gives "a" rather than "a ".
			spaceBefore = text.length() == 0 ? "" : spaceBefore;
			// An LH of one character is kept unless it is ',' or '|'; that character is remembered
			// for the constraint-block test below, and stays 0 for longer or empty LH text.
			if (leftHandSide.length() > 1) {
				text = leftHandSide.append(spaceBefore).append(text);
			} else if (leftHandSide.length() == 1) {
				leftHandCharacter = leftHandSide.charAt(0);
				if ((',' != leftHandCharacter) && ('|' != leftHandCharacter)) {
					text = leftHandSide.append(spaceBefore).append(text);
				}
			}

			// These groupings close with "}" and expect the LH text to provide the opening; only
			// the constraint sequence block checks that the LH was exactly "{".
			if (operator.isConcatOrAssignPatternOperator() || operator.isSeqBlockStatement()
					|| (operator.isConstraintSeqBlock() && ('{' == leftHandCharacter)) || operator.isInsideSet()
					|| operator.isDistSet()) {
				text.append("}");
			} else {
				// Signatures, type references and range selects wrap themselves in brackets and
				// turn off the outer parentheses so they are not bracketed twice.
				if (operator.isAggregate()) {
					text.append(")");
				} else if (operator.isExternalName()) {
					text.append(" >>");
				} else if (operator.isSignature()) {
					addOperatorParentheses = false;
					text = new StringBuilder().append("[").append(text).append("]");
				} else if (operator.isTypeReference()) {
					addOperatorParentheses = false;
					text = new StringBuilder().append("(").append(text).append(")");
				} else if (operator.isRangeOrPartSelect()) {
					addOperatorParentheses = false;
					// The language here is whatever reached this call; because the ACCESS case
					// settles the language before rendering its selects, a range select under a
					// VHDL access uses parentheses even if the caller passed null.
					String selectsSymbol = LanguageKind.VHDL == languageKind ? "()" : "[]";
					// append first symbol (i.e. [ , ()
					text = new StringBuilder().append(selectsSymbol.charAt(0)).append(text)
							// append last symbol (i.e. ], ) )
							.append(selectsSymbol.charAt(1));
				}
			}

			// Unary operator ( pre increment / post decrement, etc. )
			if (operatorKind == OperatorKind.UNARY_OPERATOR) {
				// Deferred increments and decrements put the operator after the operand with one
				// space, e.g. "i ++"; other unary operators go in front, with a space only when
				// there is operand text.
				if ((operatorText != null) && !operatorText.isEmpty()) {
					// special case for updates like ++var / var++
					if (operator.isIncrementOrDecrement()
							&& operator.hasOccurrence(HidQualifierCache.IS_DEFERRED_UPDATE_QUALIFIER)) {
						text.append(" ").append(operatorText);
					} else {
						text = new StringBuilder().append(operatorText).append(text.length() == 0 ? "" : " ")
								.append(text);
					}
				}
				// close the repetition brackets
				if (operator.isSequenceRepetition() || operator.isTransRepetition()) {
					text.append("]");
				}
			}

			// Parentheses wrap only binary and ternary operators, and only if no branch above
			// turned them off, e.g. "(a + b)".
			if (addOperatorParentheses && ((operatorKind == OperatorKind.BINARY_OPERATOR)
					|| (operatorKind == OperatorKind.TERNARY_OPERATOR))) {
				text = new StringBuilder("(").append(text).append(")");
			}
			break;
		default:
			break;
		}

		return text;
	}

	/**
	 * RANDOMIZE_ACCESS and ARGUMENT_ACCESS, and accesses whose parent Hid carries HIDDEN, are not shown in printed paths.
	 * makeAssociationSide marks generated pattern keys HIDDEN for this reason.
	 */
	public static boolean isInvisibleAccess(HidAccess access) {
		if ((access.getAccessKind() == IHidHolderConstants.RANDOMIZE_ACCESS) || (access.getAccessKind() == IHidHolderConstants.ARGUMENT_ACCESS)
				|| ((access.getParentHid() != null) && access.getParentHid().hasQualifier(HidQualifierCache.HIDDEN))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns <code>true</code> iff the <code>IHidObject</code> instance contains an associated element.
	 * <p>
	 * For <code>HID</code>, it will look for the element in the HID itself.
	 *
	 * @param co
	 * @return <code>true</code> iff the object has an associated element
	 */
	public static boolean isResolved(IHidObject co) {
		if (co == null) {
			return false;
		}

		// An access counts as resolved through its parent Hid's element or its own associated
		// type; an operator needs a resolved type; implicits and other kinds are never resolved.
		switch (co.getHidKind()) {
		case HID:
			if (((Hid) co).getElement() != null) {
				return true;
			}
			return false;
		case ACCESS:
			HidAccess access = (HidAccess) co;
			if (((access.getParentHid() != null) && (access.getParentHid().getElement() != null))
					|| (access.getAssociatedType() != null)) {
				return true;
			}
			return false;
		case OPERATOR:
			if (((HidOperator) co).getOperatorResolvedType() != null) {
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	/**
	 * Returns the Resolved Element for an {@link IHidObject} or {@code null}.
	 * 
	 * @param co
	 *            an {@link IHidObject}
	 * @return the Resolved Element for an {@link IHidObject} or {@code null}
	 */
	public static IRfNamedElement getResolvedElement(final IHidObject co) {
		if (co == null) {
			return null;
		}
		// Unlike isResolved, accesses and implicits give null here; only Hids and operators with a
		// resolved type yield an element.
		switch (co.getHidKind()) {
		case HID:
			return ((Hid) co).getElement();
		case OPERATOR:
			// The operator's resolved type is turned into a data type by SDataUtils, and that data
			// type's declared element is returned, or null when there is none.
			final ISDataAbstract type = ((HidOperator) co).getOperatorResolvedType();
			final ISDataType dataType = SDataUtils.getDataType(type);
			return dataType != null ? dataType.getType() : null;
		default:
			return null;
		}
	}

	public static IRfPropertySequence getPropertySequenceElement(IHidObject hidObj) {
		IHid hid;
		// A Hid yields its own element and an access its parent Hid's element; the element must be
		// a property sequence or the cast throws ClassCastException.
		if (hidObj instanceof IHid && ((hid = (IHid) hidObj) == (IHid) hidObj)) {
			return (IRfPropertySequence) hid.getElement();
		} else {
			HidAccess access;
			if (hidObj instanceof HidAccess && ((access = (HidAccess) hidObj) == (HidAccess) hidObj)) {
				return (IRfPropertySequence) access.getParentHid().getElement();
			}
		}

		// Any other kind, including null, is rejected with an exception rather than a null result.
		throw new UnsupportedOperationException("");
	}

	/**
	 * Returns a {@link Set} of unique Hids contained in {@code values}.
	 * <p>
	 * The returned {@link Set} is identity based.
	 * <p>
	 * If {@code values} is {@code null} or empty, an empty set is returned.
	 *
	 * @param values a {@link List} of {@link IHidObject IHidObjects}
	 * @param options a {@link Set} of {@link HidFlatteningOption HidFlatteningOptions}
	 * @return a {@link Set} of unique Hids contained in {@code values}
	 */
	public static @NotNull Set<IHid> flattenToUniqueHids(List<IHidObject> values, Set<HidFlatteningOption> options) {
		if (values == null || values.isEmpty()) {
			return Collections.emptySet();
		}

		// Identity-based set: two distinct Hid objects that compare equal are both kept, and the
		// iteration order is unspecified.
		final Set<IHid> hids = Collections.newSetFromMap(new IdentityHashMap<IHid, Boolean>());
		// The predicate always returns true so the walk never stops early; getHidFrom maps
		// accesses to their parent Hid and drops operators, so an operator only contributes the
		// Hids beneath it.
		Predicate<IHidObject> result = element -> {
			final IHid hid = getHidFrom(element);
			if (hid != null) {
				hids.add(hid);
			}
			return true;
		};

		for (IHidObject value : values) {
			flattenToObjects(result, value, options);
		}

		return hids;
	}

	/**
	 * Returns a {@link Set} of the Hids appearing in {@code values}, without duplicates and in traversal order.
	 * <p>
	 * If <code>values</code> is <code>null</code> or empty returns an empty set.
	 *
	 * @param values
	 * @param options a {@link Set} of {@link HidFlatteningOption HidFlatteningOptions}
	 * @return
	 */
	public static @NotNull Set<IHid> flattenToHids(List<IHidObject> values, Set<HidFlatteningOption> options) {
		if (values == null || values.isEmpty()) {
			return Collections.emptySet();
		}

		// A LinkedHashSet relies on the Hids' equals and hashCode, unlike the identity-based
		// variant, and keeps the order in which Hids were first met.
		final Set<IHid> hids = new LinkedHashSet<>();
		Predicate<IHidObject> result = element -> {
			final IHid hid = getHidFrom(element);
			if (hid != null) {
				hids.add(hid);
			}
			return true;
		};

		// Values are walked in list order, so Hids from earlier values come first in the result.
		for (IHidObject value : values) {
			flattenToObjects(result, value, options);
		}
		return hids;
	}

	/**
	 * Returns a {@link Set} of unique Hids contained in a {@link IHidObject}'s hierarchy.
	 * <p>
	 * The returned {@link Set} is identity based.
	 * <p>
	 * If {@code value} is {@code null}, an empty set is returned.
	 *
	 * @param value object to traverse
	 * @param options a {@link Set} of {@link HidFlatteningOption HidFlatteningOptions}
	 * @return a {@link Set} of unique Hids contained in a {@link IHidObject}'s hierarchy
	 * @see #flattenToHids(IHidObject, Set)
	 */
	public static @NotNull Set<IHid> flattenToUniqueHids(IHidObject value, Set<HidFlatteningOption> options) {
		if (value == null) {
			return Collections.emptySet();
		}

		// Same identity-based collection as the list variant, applied to the hierarchy of one
		// value.
		final Set<IHid> hids = Collections.newSetFromMap(new IdentityHashMap<IHid, Boolean>());
		Predicate<IHidObject> result = element -> {
			final IHid hid = getHidFrom(element);
			if (hid != null) {
				hids.add(hid);
			}
			return true;
		};

		flattenToObjects(result, value, options);

		return hids;
	}

	/**
	 * Convenience method that flattens {@code value} into a {@link Set} of {@link IHid}s.
	 *
	 * @param value object to traverse
	 * @param options a {@link Set} of {@link HidFlatteningOption HidFlatteningOptions}
	 * @return a {@link Set} of {@link IHid}s contained in {@code value}
	 */
	public static @NotNull Set<IHid> flattenToHids(IHidObject value, Set<HidFlatteningOption> options) {
		if (value == null) {
			return Collections.emptySet();
		}
		// Same collection as flattenToHids for a list, for one value; the set keeps pre-order
		// traversal order.
		Set<IHid> hids = new LinkedHashSet<>();
		Predicate<IHidObject> result = element -> {
			final IHid hid = getHidFrom(element);
			if (hid != null) {
				hids.add(hid);
			}
			return true;
		};

		flattenToObjects(result, value, options);

		return hids;
	}

	/**
	 * Performs a pre-order traversal on {@code value} and applies a {@link Predicate} to the current object.
	 * <p>
	 * The shape of the traversed object hierarchy can be influenced via the {@code options} parameter.
	 *
	 * @param result the {@link Predicate} applied to an {@link IHidObject} <br>
	 * to define the logic to apply when visiting the {@link IHidObject} (e.g. <i>add to list</i>) and <br>
	 * may signal the pre-order traversal to stop by returning {@code false}
	 * @param value the object to traverse
	 * @param options a {@link Set} of {@link HidFlatteningOption HidFlatteningOptions}
	 */
	public static @NotNull void flattenToObjects(Predicate<IHidObject> result, IHidObject value,
			Set<HidFlatteningOption> options) {
		// A null child ends that branch only; callers pass LH and RH values here without checking
		// for null.
		if (value == null) {
			return;
		}

		final IHidObject.HidKind hidKind = value.getHidKind();
		switch (hidKind) {
		case ACCESS:
			HidAccess access = (HidAccess) value;
			// IGNORE_HIDS drops the whole access, including its selects and arguments, not only
			// the Hid itself.
			if (options.contains(HidFlatteningOption.IGNORE_HIDS)) {
				break;
			}
			// Before the access itself, the path above it is climbed access by access, and the
			// selects of each select access on the way are flattened, so for the access after b in
			// a[i].b the index i is visited.
			if (!options.contains(HidFlatteningOption.IGNORE_SELECTS)
					&& !options.contains(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS)) {
				Hid parentHid = access.getParentHid();
				HidAccess associatedAccess = null;
				while ((parentHid != null) && ((associatedAccess = parentHid.getParentAccess()) != null)) {
					if (associatedAccess.isSelect()) {
						if (options.contains(HidFlatteningOption.IGNORE_IMPLICITS_IN_SELECTS)) {
							flattenToObjectsIgnoringImplicitsInSelects(result, associatedAccess, options);
						} else {
							flattenToObjects(result, associatedAccess.getSelectsContainer(), options);
						}
					}
					parentHid = associatedAccess.getParentHid();
				}
			}

			// A method call first offers the access to the predicate; its arguments are flattened
			// only if the predicate returns true and arguments are not excluded.
			if (access.isMethodCall(false)) {
				if (!options.contains(HidFlatteningOption.IGNORE_METHOD_CALLS)) {
					if (result.test(value) && !options.contains(HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS)) {
						// With this option the arguments are skipped, through the break out of the
						// switch, unless the called Hid carries either nature attribute qualifier.
						if (options.contains(HidFlatteningOption.IGNORE_NON_VAMS_ACCESS_FUNCTION_ARGUMENTS)) {
							final Hid parentHid = access.getParentHid();
							if (!parentHid.hasOccurrence(HidQualifierCache.NATURE_ATTR_QUALIFIER
											| HidQualifierCache.POTENTIAL_NATURE_ATTR_QUALIFIER)) {
								// skip the arguments
								break;
							}
						}
						if (options.contains(HidFlatteningOption.IGNORE_IMPLICITS_IN_METHOD_CALLS)) {
							flattenToObjectsIgnoringImplicitsInMethodCalls(result, access, options);
						} else {
							flattenToObjects(result, ((IHidAccessArgs)access).getArgumentValues() , options);
						}
					}
				}
			} else if (access.isNoAccess()) {
				result.test(value);
			} else if (access.isSelect()) {
				// The predicate's answer decides whether the select expressions are entered, so a
				// visitor can prune selects by returning false.
				if (!options.contains(HidFlatteningOption.IGNORE_SELECTS) && result.test(value)) {
					if (!options.contains(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS)) {
						if (options.contains(HidFlatteningOption.IGNORE_IMPLICITS_IN_SELECTS)) {
							flattenToObjectsIgnoringImplicitsInSelects(result, access,
									options);
						} else {
							flattenToObjects(result, access.getSelectsContainer(), options);
						}
					}
				}
			}
			break;
		case HID:
			if (options.contains(HidFlatteningOption.IGNORE_HIDS)) {
				break;
			}
			// Same upward walk as in the ACCESS case, starting from the Hid itself, so indices on
			// its path are visited before the Hid.
			if (!options.contains(HidFlatteningOption.IGNORE_SELECTS)
					&& !options.contains(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS)) {
				Hid hid = (Hid) value;
				HidAccess parentAccessOfHidObject = null;
				while (hid != null && (parentAccessOfHidObject = hid.getParentAccess()) != null) {
					if (parentAccessOfHidObject.isSelect()) {
						if (options.contains(HidFlatteningOption.IGNORE_IMPLICITS_IN_SELECTS)) {
							flattenToObjectsIgnoringImplicitsInSelects(result, parentAccessOfHidObject,
									options);
						} else {
							flattenToObjects(result, parentAccessOfHidObject.getSelectsContainer(), options);
						}
					}
					hid = parentAccessOfHidObject.getParentHid();
				}
			}

			// A Hid has no children here, so the predicate's return value is ignored; method-call
			// Hids are skipped when method calls are excluded.
			if (((Hid) value).isMethodCall(false) && options.contains(HidFlatteningOption.IGNORE_METHOD_CALLS)) {
				break;
			} else {
				result.test(value);
			}

			break;
		case IMPLICIT:
			if (options.contains(HidFlatteningOption.IGNORE_IMPLICITS)) {
				break;
			}
			// Implicit identifiers are always offered, while literal constants are skipped under
			// IGNORE_CONSTANTS.
			if (((IHidImplicit) value).isID() || !options.contains(HidFlatteningOption.IGNORE_CONSTANTS)) {
				result.test(value);
			}
			break;
		case OPERATOR:
			HidOperator currentOperator = (HidOperator) value;
			// Pre-order: the operator is tested before its operands, even when it is an excluded
			// concatenation or assignment pattern; its operands are entered only if the predicate
			// returns true and the operator is not excluded.
			if (result.test(currentOperator) && (!options.contains(HidFlatteningOption.IGNORE_CONCAT_AND_ASSIGN_PATTERNS)
					|| !currentOperator.isConcatOrAssignPatternOperator())) {
				// The LH is skipped for variadic operators, and for associations when
				// IGNORE_ASSOCIATIONS is set, so the formal part is dropped while the actual part
				// in the RH is still visited.
				if (currentOperator.getOperatorKind() != OperatorKind.VARIADIC_OPERATOR
						&& ((currentOperator.getOperatorType() != OperatorType.ASSOCIATION.id) || !options.contains(HidFlatteningOption.IGNORE_ASSOCIATIONS))) {
					flattenToObjects(result, currentOperator.getLHValue(), options);
				}
				// RH values are visited in stored order, after the LH; an iff expression's RH is
				// skipped under IGNORE_IFF_EXPRESSION.
				if (!(options.contains(HidFlatteningOption.IGNORE_IFF_EXPRESSION) && currentOperator.isIffExpression())) {
					flattenToObjects(result, currentOperator.getRHValues(), options);
				}
			}
			break;
		default:
			break;
		}
	}

	public static void flattenToObjectsIgnoringImplicitsInSelects(Predicate<IHidObject> result, HidAccess access,
			Set<HidFlatteningOption> options) {
		// A missing selects container is treated as empty.
		final ListContainer<IHidObject> selectsContainer = access.getSelectsContainer();
		final ListContainer<IHidObject> selects = selectsContainer != null ? selectsContainer
				: ListContainer.emptyContainer();
		for (IHidObject select : selects) {
			// Both implicit and operator selects are skipped, so an index such as i+1 contributes
			// nothing; only Hids and accesses in selects are flattened.
			if (select.getHidKind() != HidKind.IMPLICIT && select.getHidKind() != HidKind.OPERATOR) {
				flattenToObjects(result, select, options);
			}
		}
	}

	public static void flattenToObjectsIgnoringImplicitsInMethodCalls(Predicate<IHidObject> result, HidAccess access,
			Set<HidFlatteningOption> options) {
		// The access must implement IHidAccessArgs for this cast; the ACCESS case only calls this
		// for method calls.
		List<? extends IHidObject> args = ((IHidAccessArgs)access).getArgumentValues();
		if (args != null) {
			for (IHidObject argValue : args) {
				// Implicit arguments are dropped outright; an operator argument is dropped if its
				// LH or any RH value is implicit, e.g. x + 1, while x + y is flattened.
				if (argValue.getHidKind() == HidKind.IMPLICIT) {
					// value not interesting...
					continue;
				} else if (argValue.getHidKind() == HidKind.OPERATOR) {
					boolean hasImplicitsInOperator = ((HidOperator) argValue).getLHValue() instanceof HidImplicit;
					Iterator<IHidObject> rhValuesIterator = null;
					ListContainer<IHidObject> rhValues = ((HidOperator) argValue).getRHValues();
					if (rhValues != null) {
						rhValuesIterator = rhValues.iterator();
					}

					while (rhValuesIterator != null && rhValuesIterator.hasNext()) {
						IHidObject hidObject = rhValuesIterator.next();
						if (hidObject.getHidKind() == HidKind.IMPLICIT) {
							hasImplicitsInOperator = true;
						}
					}
					if (hasImplicitsInOperator) {
						continue;
					}
				}
				flattenToObjects(result, argValue, options);
			}
		}
	}

	/**
	 * Flattens each of {@code values}; does nothing for {@code null} or empty {@code values}.
	 */
	public static void flattenToObjects(Predicate<IHidObject> result, Collection<? extends IHidObject> values,
			Set<HidFlatteningOption> options) {
		if ((values == null) || (values.isEmpty() == true)) {
			return;
		}

		for (IHidObject value : values) {
			flattenToObjects(result, value, options);
		}
	}

	/**
	 * Flattens each of {@code values}; does nothing for {@code null} or empty {@code values}.
	 */
	public static void flattenToObjects(Predicate<IHidObject> result, ListContainer<? extends IHidObject> values,
			Set<HidFlatteningOption> options) {
		if ((values == null) || (values.isEmpty() == true)) {
			return;
		}

		for (IHidObject value : values) {
			flattenToObjects(result, value, options);
		}
	}

	/**
	 * Similarly to <code>flattenToObjects</code> starts on the operator to flatten and recursively
	 * the operands on the element to populate the result.
	 */
	public static void flattenToOperators(Consumer<IHidOperator> result, IHidOperator operator,
			Set<HidFlatteningOption> excludeOptions) {
		// Post-order, unlike flattenToObjects: nested operators are reported before their parent,
		// so for an operator whose LH is a+b the addition is passed to the consumer first and the
		// enclosing operator last.
		if (operator == null) {
			return;
		}
		if (excludeOptions.contains(HidFlatteningOption.IGNORE_CONCAT_AND_ASSIGN_PATTERNS)
				&& operator.isConcatOrAssignPatternOperator()) {
			return;
		}
		// Only operator children are entered; operators inside accesses or selects are not
		// reached, and variadic operators skip their LH as in flattenToObjects.
		if (operator.getOperatorKind() != OperatorKind.VARIADIC_OPERATOR) {
			IHidObject obj = operator.getLHValue();
			if (isOperator(obj)) {
				flattenToOperators(result, (IHidOperator) obj, excludeOptions);
			}
		}
		ListContainer<IHidObject> rhValues = operator.getRHValues();
		if (rhValues != null) {
			for (IHidObject obj : rhValues) {
				if (isOperator(obj)) {
					flattenToOperators(result, (IHidOperator) obj, excludeOptions);
				}
			}
		}
		result.accept(operator);
	}

	/**
	 * Returns the operators nested in {@code operator}, including itself, or an empty set for {@code null}.
	 */
	public static @NotNull Set<IHidOperator> flattenToOperators(IHidOperator operator) {
		if (operator == null) {
			return Collections.emptySet();
		}
		Set<IHidOperator> operators = new LinkedHashSet<IHidOperator>();
		Consumer<IHidOperator> result = element -> operators.add(element);
		// NONE_EXCLUDED keeps concatenations and assignment patterns; the LinkedHashSet keeps the
		// post-order of the walk.
		flattenToOperators(result, operator, HidFlatteningOption.NONE_EXCLUDED);
		return operators;
	}

	/**
	 * Retrieve the IHid of an IHidObject, if one exists.
	 *
	 * @param hidObject one of ACCESS, IMPLICIT, HID
	 * @return <ul>
	 *         <li>null if hidObject is null
	 *         <li>otherwise:
	 *         <ul>
	 *         <li>ACCESS - the parent HID
	 *         <li>IMPLICIT - the implicit value casted to {@link IHid}
	 *         <li>HID - the hid itself
	 *         </ul>
	 *         </ul>
	 */
	public static IHid getHidFrom(IHidObject hidObject) {
		if (hidObject == null) {
			return null;
		}
		switch (hidObject.getHidKind()) {
		case ACCESS:
			return ((HidAccess) hidObject).getParentHid();
		case HID:
			return (Hid) hidObject;
		case IMPLICIT:
			// An implicit is returned as an IHid itself, so implicit identifiers and constants
			// both appear in the flattenTo*Hids results.
			return (HidImplicit) hidObject;
		default:
			return null;
		}
	}

	/**
	 * Obtains the ancestor Hid from a Hid contained within an {@link IHidObject}
	 * 
	 * @param hidObject
	 * @return the ancestor Hid from a Hid contained within an {@link IHidObject}
	 */
	public static IHid getAncestorHidFrom(final IHidObject hidObject) {
		// Only real Hid instances have an ancestor; implicits, operators and null give null.
		final IHid hid = getHidFrom(hidObject);
		return hid instanceof Hid ? ((Hid) hid).getAncestorHid() : null;
	}

	/**
	 * Casts {@link IHidObject} as {@link IHidOperator} or returns {@code null}.
	 * 
	 * @param co
	 * @return {@link IHidOperator} or {@code null}
	 */
	public static IHidOperator getOperatorFrom(IHidObject co) {
		if (co == null) {
			return null;
		}
		// A kind check rather than instanceof, so only nodes reporting OPERATOR are cast.
		return co.getHidKind() == HidKind.OPERATOR ? (IHidOperator) co : null;
	}

	/**
	 * Converts a vararg of {@link HidOperatorQualifier HidOperatorQualifiers} to a qualifier set (i.e. OR'ing of the
	 * particular qualifier values).
	 *
	 * @param qualifiers
	 * @return
	 */
	public static long toQualifiersSet(HidOperatorQualifier... qualifiers) {
		// Bitwise OR of each qualifier's value, e.g. values 0x1 and 0x4 give 0x5; a null array
		// gives the empty set 0.
		if (qualifiers == null) {
			return 0;
		}

		long result = 0;
		for (HidOperatorQualifier qualifier : qualifiers) {
			result |= qualifier.value();
		}

		return result;
	}

	/**
	 * Converts a vararg of {@link HidQualifier HidQualifiers} to a qualifier set (i.e. OR'ing of the particular
	 * qualifier values).
	 *
	 * @param qualifiers
	 * @return
	 */
	public static long toQualifiersSet(HidQualifier... qualifiers) {
		// Same OR folding as the operator-qualifier overload, for Hid qualifiers.
		if (qualifiers == null) {
			return 0;
		}

		long result = 0;
		for (HidQualifier qualifier : qualifiers) {
			result |= qualifier.value();
		}

		return result;
	}

	/**
	 * Returns a list of the {@link HidQualifier HidQualifiers} contained within {@code qualifiers}, in the order of
	 * {@link HidQualifier#values()}.
	 *
	 * @param qualifiers a set of {@link HidQualifier HidQualifiers}
	 * @return the list of {@link HidQualifier HidQualifiers}
	 *
	 * @see HidQualifier
	 */
	public static List<HidQualifier> toHidQualifiers(long qualifiers) {
		// Enum constants are tested in declaration order; bits that match no constant are dropped,
		// and a constant whose value is 0 is never listed.
		List<HidQualifier> result = new ArrayList<>();
		for (HidQualifier qualifier : HidQualifier.values()) {
			if ((qualifiers & qualifier.value()) != 0) {
				result.add(qualifier);
			}
		}

		return result;
	}

	/**
	 * Returns a list of the {@link HidOperatorQualifier HidOperatorQualifiers} contained within {@code qualifiers},
	 * in the order of {@link HidOperatorQualifier#values()}.
	 *
	 * @param qualifiers set of {@link HidOperatorQualifier HidOperatorQualifiers} as returned by
	 *			{@link HidOperator#getQualifiers()}
	 * @return the list of {@link HidOperatorQualifier HidOperatorQualifiers}
	 *
	 * @see HidOperatorQualifier
	 */
	public static List<HidOperatorQualifier> toOperatorQualifiers(long qualifiers) {
		// The inverse of toQualifiersSet for operator qualifiers: each constant with a bit in
		// common with the mask is listed once, in declaration order.
		List<HidOperatorQualifier> result = new ArrayList<>();
		for (HidOperatorQualifier qualifier : HidOperatorQualifier.values()) {
			if ((qualifiers & qualifier.value()) != 0) {
				result.add(qualifier);
			}
		}

		return result;
	}

	/**
	 * @return <code>null</code> if <code>hidObject</code> value should not be matched by the associated type, otherwise
	 *         returns a {@link Hid} to resolve
	 */
	static Hid getHidToResolveInContext(IHidObject hidObject, IHidEvaluationGuardian guardian) {
		if (hidObject == null) {
			return null;
		}
		Hid nextHid = null;
		HidAccess nextAccess = null;

		switch (hidObject.getHidKind()) {
		case HID:
			// first phase: validate arguments to determine which Hid will be resolved
			Hid hid = (Hid) hidObject;
			HidAccess parentAccess = hid.getParentAccess();
			IRfNamedElement element = hid.getElement();
			// An unqualified Hid that is already resolved needs no new resolution.
			if (parentAccess == null && element != null) {
				return null;
			}
			// A constant reached through a package-scope access is not resolved again.
			if (parentAccess != null && parentAccess.isPackageScopeAccess()) {
				if (ELUtils.isVLOGConstant(element)) {
					return null;
				}
			}
			nextHid = hid;
			break;
		case ACCESS:
			// first phase: validate arguments to determine which Hid will be resolved
			HidAccess access = (HidAccess) hidObject;
			Hid parentHid = access.getParentHid();
			parentAccess = parentHid.getParentAccess();
			element = parentHid.getElement();
			// These early exits apply only when the guardian allows resolved accesses: a resolved
			// top-level parent is returned for resolution only if the access has no associated
			// type yet.
			if (guardian.useHidAccessResolved()) {
				if (parentAccess == null && element != null) {
					return (((HidAccess) hidObject).associatedType == null) ? parentHid : null;
				}
				if (parentAccess != null && parentAccess.isPackageScopeAccess()) {
					if (ELUtils.isVLOGConstant(element)) {
						return null;
					}
				}
			}
			nextHid = parentHid;
			break;
		default:
			return null;
		}

		// second phase: determine the Hid to be resolved by climbing up the tree
		while (nextHid.getParentAccess() != null) {
			nextAccess = nextHid.getParentAccess();
			// stop climbing at an access with a resolved associated type while evaluating ranges
			if (nextAccess.associatedType != null && nextAccess.getAccessKind() == IHidHolderConstants.RANDOMIZE_ACCESS
					&& guardian.isInRangeEvalZone()) {
				break;
			}
			nextHid = nextAccess.getParentHid();
		}

		// third phase: during elaboration, a resolved Hid without hierarchy path, interface port or type parameter
		// references is not resolved again
		if (guardian.isInElaborationZone() && nextHid.getElement() != null
				&& !nextHid.hasHierarchyPathReferences()) {
			if (!nextHid.hasInterfacePortOrTypeParameterReference()) {
				return null;
			}
		}

		return nextHid;
	}

	/**
	 * Collects the operators in {@code co} whose occurrence matches {@code qualifiers}.
	 * Encrypted holders are entered only if {@code enterEncryptions} is set.
	 * 
	 * @param co an {@link IHidObject} holder
	 * @param qualifiers a value determining which {@link IHidOperator IHidOperators} to return
	 * @param enterEncryptions whether encrypted holders are visited
	 * @return all {@link IHidOperator IHidOperators} whose occurrence matches {@code qualifiers}
	 */
	public static @NotNull List<IHidOperator> filterOperators(IHidHolder co, long qualifiers, boolean enterEncryptions) {
		// A zero qualifier mask selects nothing, so the holder is not visited at all.
		if ((co == null) || (qualifiers == 0L)) {
			return Collections.emptyList();
		}

		final List<IHidOperator> result = new ArrayList<>();
		// The visitor ignores holder and parser path context, keeps every operator whose
		// occurrence matches, and always returns true so the visit continues; the result follows
		// the holder's visiting order.
		co.visitHidObject(null, new IHidVisitor<HidOperator>() {
			@Override
			public void setHolder(IHidHolder hidHolder) {
			}

			@Override
			public void setParserPath(ParserPath parserPath) {
			}

			@Override
			public boolean visit(HidOperator operator) {
				if (operator.hasOccurrence(qualifiers)) {
					result.add(operator);
				}
				return true;
			}

			@Override
			public Class<HidOperator> getType() {
				// Restricts visit callbacks to HidOperator nodes.
				return HidOperator.class;
			}

			@Override
			public boolean enterEncryptedHolder() {
				return enterEncryptions;
			}
		});

		return result;
	}

	/**
	 * True only for a select access hanging from a top-level Hid, e.g. a[3] but not x.a[3] or a
	 * plain call.
	 */
	public static boolean isSimpleHidAccessWithSelects(IHidObject co) {
		if (!isHidAccess(co)) {
			return false;
		}

		boolean rc = false;
		HidAccess access = (HidAccess) co;
		Hid hid = null;

		if (access.isSelect()) {
			hid = access.getParentHid();
		}

		if ((hid != null) && (hid.getParentAccess() == null)) {
			rc = true;
		}

		return rc;
	}

	public static void addFormalPartQualifierToHidAndOccurrence(IHid co, boolean removeActualPartQualifier) {
		if (!isHid(co)) {
			return;
		}

		Hid current = (Hid) co;
		// Walks from the given Hid up through getParentHid, so every Hid on the path is tagged:
		// for c in a.b.c, c, b and a all gain the formal part qualifier.
		while (current != null) {
			current.addQualifier(HidQualifierCache.FORMAL_PART_QUALIFIER);
			if (removeActualPartQualifier) {
				current.removeQualifier(HidQualifierCache.ACTUAL_PART_QUALIFIER);
			}

			current = current.getParentHid();
		}
	}

	/**
	 * Adds a {@link HidQualifier} to {@code co}. All ascendent {@link IHid IHids}, if any exist, are ignored.
	 * 
	 * @param co a valid {@link IHid}
	 * @param qualifier a {@link HidQualifier} to add
	 */
	public static void addQualifierToHid(IHid co, long qualifier) {
		// Nodes not of kind HID and a zero qualifier are silently ignored; unlike
		// addFormalPartQualifierToHidAndOccurrence, parent Hids are left unchanged.
		if (!isHid(co)) {
			return;
		}

		if (qualifier != 0) {
			Hid hid = (Hid) co;
			hid.addQualifier(qualifier);
		}
		return;
	}

	/**
	 * Returns the selections (if any) of {@code elem}, or an {@link Collections#emptyList() empty list}.
	 * 
	 * @param elem a valid {@link IHidObject}
	 * 
	 * @return the selections (if any) of {@code elem}, or an {@link Collections#emptyList() empty list}
	 */
	public static List<IHidObject> getSelects(IHidObject elem) {
		// Only accesses have selects; other kinds and null give an immutable empty list.
		if (!isHidAccess(elem)) {
			return Collections.emptyList();
		}
		HidAccess hidAccess = (HidAccess) elem;
		return flattenSelects(hidAccess.getSelectsContainer());
	}

	public static List<IHidObject> flattenSelects(ListContainer<IHidObject> selects) {
		if (selects == null || selects.isEmpty()) {
			return Collections.emptyList();
		}
		List<IHidObject> result = new ArrayList<>();
		// Null entries are skipped and select-list operators are expanded, so a[1,2] contributes
		// two selects instead of one operator.
		for (IHidObject sel : selects) {
			if (sel == null) {
				continue;
			}
			result.addAll(flattenSelect(sel));
		}

		return result;
	}

	public static List<IHidObject> flattenSelect(IHidObject sel) {
		// A select list's RH values are stored reversed and are reversed back, so stored [c, b, a]
		// comes out as [a, b, c]; any other select comes back as a one-element list.
		if ((sel instanceof HidOperator) && ((HidOperator) sel).isSelectList()) {
			ListContainer<IHidObject> rhValues = ((HidOperator) sel).getRHValues();
			ArrayListContainer<IHidObject> select = new ArrayListContainer<>((rhValues.size()));
			select.addAll(OptimizedUtils.asList(rhValues, false));
			Collections.reverse(select);
			return select;
		} else {
			return Collections.singletonList(sel);
		}
	}

	/**
	 * Returns the line associated to {@code occurrence}.
	 * 
	 * @param occurrence an {@link HidOccurrence}
	 * @return the line associated to {@code occurrence} or {@code -1} if {@code null}
	 */
	public static int getLine(HidOccurrence occurrence) {
		return (occurrence != null) ? occurrence.getLine() : -1;
	}

	/**
	 * Returns the start offset of {@code occurrence}.
	 * <p>
	 * In case {@code occurrence} is an operator, the start offset is the same as the {@link IHidOperator}'s "open
	 * boundary".
	 * 
	 * @param occurrence an {@link HidOccurrence}
	 * @return the start offset of {@code occurrence} or {@code -1} if null
	 * @see HidOperatorOccurrence
	 * @see HidOperatorOccurrence#getOpenBoundary()
	 */
	public static int getStartOffset(HidOccurrence occurrence) {
		if (occurrence == null) {
			return -1;
		}
		// Operators start at their open boundary rather than the recorded offset.
		return ((occurrence instanceof HidOperatorOccurrence)
				? ((HidOperatorOccurrence) occurrence).getOpenBoundary()
				: occurrence.getOffset());
	}

	/**
	 * Returns the absolute offset of the given {@link IHidObject} if possible.
	 * 
	 * @param hidObject an {@link IHidObject}
	 * 
	 * @return the offset of {@link IHidObject} if possible, otherwise {@code -1}
	 */
	public static int getOffset(IHidObject hidObject) {
		if (hidObject == null) {
			return -1;
		}
		// Accesses take the offset of their parent Hid; implicits and accesses without a parent
		// give -1.
		int offset = -1;
		switch (hidObject.getHidKind()) {
		case HID:
			offset = ((Hid) hidObject).getOffset();
			break;
		case ACCESS:
			Hid parentHid = ((HidAccess) hidObject).getParentHid();
			if (parentHid == null) {
				return -1;
			}
			offset = parentHid.getOffset();
			break;
		case OPERATOR:
			offset = ((IHidOperator) hidObject).getOffset();
			break;
		default:
			return -1;
		}
		return offset;
	}

	/**
	 * Returns the virtual offset of the given {@link IHidObject} if possible.
	 * 
	 * @param hidObject an {@link IHidObject}
	 * 
	 * @return the virtual offset of {@link IHidObject} if possible, otherwise {@code -1}
	 */
	public static int getVirtualOffset(IHidObject hidObject) {
		if (hidObject == null) {
			return -1;
		}
		// Same dispatch as getOffset, using virtual offsets.
		int virtualOffset = -1;
		switch (hidObject.getHidKind()) {
		case HID:
			virtualOffset = ((Hid) hidObject).getVirtualOffset();
			break;
		case ACCESS:
			Hid parentHid = ((HidAccess) hidObject).getParentHid();
			if (parentHid == null) {
				return -1;
			}
			virtualOffset = parentHid.getVirtualOffset();
			break;
		case OPERATOR:
			virtualOffset = ((IHidOperator) hidObject).getVirtualOffset();
			break;
		default:
			return -1;
		}
		return virtualOffset;
	}

	/**
	 * Computes the end offset for the given {@link IHidObject} using the supplied {@code startOffset}.
	 * 
	 * @param hidObject an {@link IHidObject}
	 * @param startOffset the element's start offset
	 * @param occurrence the associated {@link HidOccurrence}
	 * 
	 * @return the end offset for the given {@link IHidObject} using the supplied {@code startOffset}
	 */
	public static int getEndOffset(IHidObject hidObject, int startOffset, HidOccurrence occurrence) {
		if (hidObject == null) {
			// With no object the given start offset is returned unchanged rather than -1.
			return startOffset;
		}
		switch (hidObject.getHidKind()) {
		case HID:
			Hid hid = (Hid) hidObject;
			String hidName = hid.getName();
			if (hidName == null) {
				return -1;
			}
			// A Hid ends after its name, e.g. start 100 with name data gives 104; a nameless Hid
			// gives -1.
			return startOffset + hidName.length();
		case ACCESS:
			Hid parentHid = ((HidAccess) hidObject).getParentHid();
			if (parentHid == null) {
				return -1;
			}
			String name = parentHid.getName();
			if (name == null) {
				return -1;
			}
			return startOffset + name.length();
		case OPERATOR:
			if (!(occurrence instanceof HidOperatorOccurrence)) {
				return -1;
			}
			// For operators startOffset is ignored and the close boundary of the operator
			// occurrence is used; a plain occurrence gives -1.
			return ((HidOperatorOccurrence) occurrence).getCloseBoundary();
		default:
			return -1;
		}
	}

	/**
	 * Returns a {@link HidOccurrence} or {@code null}.
	 * 
	 * @param co
	 * @return a {@link HidOccurrence} or {@code null}
	 */
	public static HidOccurrence getOccurrence(IHidObject co) {
		// co must not be null because its kind is read at once; implicits and other kinds give
		// null.
		switch (co.getHidKind()) {
		case HID:
			return ((Hid) co).getOccurrence();
		case ACCESS:
			return ((HidAccess) co).getOccurrence();
		case OPERATOR:
			return ((HidOperator) co).getOccurrence();
		}
		return null;
	}

	public static IHidObject resolveOperatorInContext(IHidObject co, ISContext context,
			IRfNamedElement initialScope, IHidBuilders builders) {
		if (co == null) {
			return null;
		}
		switch (co.getHidKind()) {
		case HID:
			Hid hid = (Hid) co;
			Hid targetHid = hid;
			// Only a standalone unresolved Hid with a scope to search is looked up; resolved Hids,
			// Hids with accesses and Hids under a parent access are returned unchanged.
			if (!(isResolved(hid) || initialScope == null || hid.getParentAccess() != null || hid.hasAccesses())) {
				String name = hid.getName();

				// The parser path of the scope's declaration, if any, is passed to the member
				// lookup.
				ParserPath parserPath = (initialScope.getDeclaration() != null)
						? initialScope.getDeclaration().getParserPath() : null;
				IRfNamedElement correspondent = initialScope.semanticGetMember(name, hid, parserPath,
						initialScope, null, true, true, false);

				if (correspondent != null) {
					//check if we have to add a source reference for both old library and correspondent new library
					IRfLibraryElement initialScopeEnclosingLibrary = initialScope.getEnclosingLibrary();
					if (initialScopeEnclosingLibrary != null && correspondent.getEnclosingScope() != null) {
						initialScopeEnclosingLibrary.addReferenceInClosestContainer(correspondent.getEnclosingScope().getName(), initialScope);
					}
					//also add a references for the old identifier name, even if the new resolved is different.
					initialScope.addReferenceToIdentifierNameInClosestContainer(correspondent.getName());
				}

				// A new Hid is built even when the lookup found nothing, with the original
				// occurrence and qualifiers 0, so the original Hid's qualifiers are not carried
				// over.
				targetHid = builders.buildHid(name, correspondent, hid.getOccurrence(), 0);
			}
			return targetHid;
		case OPERATOR:
			HidOperator op = (HidOperator) co;
			// Operators are changed in place: LH and each RH value are replaced by their resolved
			// versions, and the RH list is rebuilt in the same order.
			op.setLHValue(resolveOperatorInContext(op.getLHValue(), context, initialScope, builders));
			ListContainer<IHidObject> rhValues = op.getRHValues();
			List<IHidObject> resolvedValues = new ArrayList<>();
			if (rhValues != null) {
				for (IHidObject rh : rhValues) {
					resolvedValues.add(resolveOperatorInContext(rh, context, initialScope, builders));
				}
			}
			op.setRHValues(OptimizedUtils.listContainerCreate(resolvedValues, true));
			return co;
		default:
			return co;
		}
	}

	public static boolean transformAssociation(Hid assignLHSideHid, IHidObject co, int index, ISContext context,
			IRfNamedElement initialScope, HidOperatorOccurrence enclosingOperatorOccurrence, long qualifiers,
			boolean changeOriginalLHSide, List<HidOperator> collected, IHidBuilders builders) {
		// Turns one element of a pattern or connection list into a "formal : actual" association
		// added to collected; false means a builder returned null or a nested choice failed.
		IHidObject actualPart = AssociationUtils.getActualPartRaw(co, HidQualifierCache.IS_ASSOCIATION_QUALIFIER);

		boolean isPortConnection = (qualifiers & HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER) != 0;
		boolean isPatternValue = (qualifiers & HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER) != 0;

		// Positional element: the formal is found by index, e.g. with three stored values
		// transformAssignmentPattern passes index 2 for the first, matching the reversed storage.
		if (AssociationUtils.isOrdered(co, HidQualifierCache.IS_ASSOCIATION_QUALIFIER)) {
			IRfNamedElement correspondent = context.calculateCorrespondentByPosition(index);

			HidOccurrence formalPartOccurrence = null;
			// Only pattern values tag the generated formal part as a pattern key and formal part.
			long hidQualifiers = isPatternValue
					? HidQualifierCache.PATTERN_KEY_QUALIFIER
							| HidQualifierCache.FORMAL_PART_QUALIFIER
					: 0;

			HidOperatorOccurrence assocOccurrence = null;
			long assocQualifiers = 0;

			// When co is already an association, its occurrence and qualifiers are copied and the
			// formal part is placed at its offset.
			HidOperator association = isOperator(co, HidQualifierCache.IS_ASSOCIATION_QUALIFIER) ? (HidOperator) co
					: null;
			if (association != null) {
				assocOccurrence = new HidOperatorOccurrence(association.getOccurrence());
				assocQualifiers = association.getQualifiers();

				int offset = assocOccurrence.getOffset();
				int virtualOffset = assocOccurrence.getVirtualOffset();
				int line = assocOccurrence.getLine();

				formalPartOccurrence = new HidOccurrence(offset, virtualOffset, line, hidQualifiers, null);

				if (changeOriginalLHSide) {
					// If asked, an unresolved top-level formal Hid in the original operator is
					// replaced by one resolved to the positional correspondent.
					IHidObject originalFormalPart = AssociationUtils.getFormalPartRaw(co,
							HidQualifierCache.IS_ASSOCIATION_QUALIFIER);
					IHid originalFormalPartHid = originalFormalPart instanceof IHid ? (IHid) originalFormalPart : null;
					if (originalFormalPartHid != null && !isResolved(originalFormalPartHid)
							&& (originalFormalPartHid.getParentHid() == null)) {
						originalFormalPartHid = builders.buildHid(originalFormalPartHid.getName(), correspondent,
								formalPartOccurrence, hidQualifiers);

						((HidOperator) co).setLHValue(originalFormalPartHid);
					}
				}
			} else {
				// co is a bare value, so the enclosing operator's occurrence supplies all
				// positions and must not be null on this path.
				int offset = enclosingOperatorOccurrence.getOffset();
				int virtualOffset = enclosingOperatorOccurrence.getVirtualOffset();
				int line = enclosingOperatorOccurrence.getLine();

				formalPartOccurrence = new HidOccurrence(offset, virtualOffset, line, hidQualifiers, null);

				assocQualifiers = qualifiers;
				assocOccurrence = new HidOperatorOccurrence(offset, virtualOffset, line,
						enclosingOperatorOccurrence.getOpenBoundary(),
						enclosingOperatorOccurrence.getOpenVirtualBoundary(),
						enclosingOperatorOccurrence.getCloseBoundary(),
						enclosingOperatorOccurrence.getCloseVirtualBoundary(), assocQualifiers, null);
			}

			String correspondentHidName = AssociationUtils.isOrderedUnconnected(co,
					HidQualifierCache.IS_ASSOCIATION_QUALIFIER)
							? IHidImplicitConstants.ImplicitType.IMPLICIT_UNCONNECTED_STRING
							: IHidImplicitConstants.ImplicitType.IMPLICIT_CONNECTED_STRING;

			// Only pattern values attach the generated formal part under the assignment target;
			// connections keep it standalone.
			IHidObject formalPart = makeAssociationSide(isPatternValue ? assignLHSideHid : null, null, correspondent,
					correspondentHidName, builders, formalPartOccurrence, hidQualifiers);
			HidOperator result = builders.buildOperator(formalPart, Collections.singletonList(actualPart),
					OperatorType.ASSOCIATION.id, OperatorKind.BINARY_OPERATOR, ":", assocOccurrence, assocQualifiers);

			// A builder that cannot build operators ends the transformation with false before
			// anything is collected for this element.
			if (result == null) {
				return false;
			}
			collected.add(result);
		} else {
			// Named branch: co must be an operator here, and positions are taken from it unless
			// the formal has its own occurrence.
			HidOperator association = (HidOperator) co;
			HidOperatorOccurrence assocOccurrence = new HidOperatorOccurrence(association.getOccurrence());
			long assocQualifiers = association.getQualifiers();

			int offset = assocOccurrence.getOffset();
			int virtualOffset = assocOccurrence.getVirtualOffset();
			int line = assocOccurrence.getLine();

			IHidObject originalFormalPart = AssociationUtils.getFormalPartRaw(association,
					HidQualifierCache.IS_ASSOCIATION_QUALIFIER);

			boolean structContext = context.isStruct();
			// A pattern key listing choices, e.g. a | b : v, yields one association per choice;
			// each recursive call gets a context that answers only the correspondent found for
			// that choice, and unresolved choices are skipped.
			if (isPatternValue && isOperator(originalFormalPart) && ((IHidOperator) originalFormalPart).isChoicesOR()) {
				ListContainer<IHidObject> listOfCorrespondents = ((IHidOperator) originalFormalPart).getRHValues();
				for (IHidObject correspondent : listOfCorrespondents) {
					IRfNamedElement correspondentElement = isHid(correspondent)
							? context.calculateCorrespondentByName(((Hid) correspondent).getName(), originalFormalPart,
									initialScope)
							: context.calculateCorrespondentByPosition(0);// take the first correspondent
					if (correspondentElement == null) {
						continue;
					}

					HidOperator intermediaryAssociation = builders.buildOperator(correspondent,
							Collections.singletonList(actualPart), OperatorType.ASSOCIATION.id,
							OperatorKind.BINARY_OPERATOR, ":", assocOccurrence, assocQualifiers);

					ISContext newContext = new ISContext() {
						@Override
						public IRfNamedElement calculateCorrespondentByPosition(int position) {
							return correspondentElement;
						}

						@Override
						public IRfNamedElement calculateCorrespondentByName(String name, IHidObject originalFormalPart,
								IRfNamedElement initialScope) {
							return correspondentElement;
						}
					};
					// Index -1 and changeOriginalLHSide false, since the context ignores the
					// position and the original operator must not be rewritten per choice; the
					// first failure aborts the whole element.
					boolean success = transformAssociation(assignLHSideHid, intermediaryAssociation, -1, newContext,
							initialScope, assocOccurrence, assocQualifiers, false, collected, builders);
					if (!success) {
						return false;
					}
				}
				return true;
			} else if (isHid(originalFormalPart)
					|| (isHidImplicit(originalFormalPart) && ((IHidImplicit) originalFormalPart).isID())) {
				// Positions are taken from the formal's own occurrence when it has one, otherwise
				// the association's are kept.
				HidOccurrence occurrence = ((IHid) originalFormalPart).getOccurrence();
				if (occurrence != null) {
					offset = occurrence.getOffset();
					virtualOffset = occurrence.getVirtualOffset();
					line = occurrence.getLine();
				}

				String correspondentName = ((IHid) originalFormalPart).getName();
				IRfNamedElement correspondent = null;
				// A pattern key outside a struct is resolved through its existing element or a
				// scope lookup; struct members and connections ask the context by name.
				if (isPatternValue && !structContext) {
					if (isHid(originalFormalPart)) {
						final Hid originalFormalPartHid = (Hid) originalFormalPart;
						if (originalFormalPartHid.getParentAccess() != null
								&& isResolved(originalFormalPart)) {
							correspondent = originalFormalPartHid.getElement();
						} else if (originalFormalPartHid.getParentAccess() == null && initialScope != null) {
							ParserPath parserPath = (initialScope.getDeclaration() != null)
									? initialScope.getDeclaration().getParserPath() : null;
							correspondent = initialScope.semanticGetMember(correspondentName, originalFormalPartHid,
									parserPath, initialScope, null, true, true, false);
						}
					}
				} else {
					correspondent = context.calculateCorrespondentByName(correspondentName, originalFormalPart,
							initialScope);
				}
				// Unlike the positional branch, the formal part is tagged as a pattern key only in
				// a struct context.
				long formalPartQualifiers = structContext
						? HidQualifierCache.PATTERN_KEY_QUALIFIER | HidQualifierCache.FORMAL_PART_QUALIFIER
						: 0;
				HidOccurrence formalPartOccurrence = new HidOccurrence(offset, virtualOffset, line,
						formalPartQualifiers, null);

				if (changeOriginalLHSide) {
					IHid originalFormalPartHid = (IHid) originalFormalPart;
					if (!isResolved(originalFormalPartHid)) {
						// Besides top-level formals, an unresolved formal reached through "::"
						// with a known correspondent is also rebuilt.
						boolean isHidSel = originalFormalPartHid.getParentHid() != null
								&& correspondent != null
								&& isHid(originalFormalPartHid)
								&& ((Hid) originalFormalPartHid).getParentAccess()
										.getAccessKind() == IHidHolderConstants.COLON_COLON_ACCESS;
						if (originalFormalPartHid.getParentHid() == null || isHidSel) {
							originalFormalPartHid = builders
									.buildHid(originalFormalPartHid.getName(), correspondent,
											formalPartOccurrence, formalPartQualifiers);
							association.setLHValue(originalFormalPartHid);

							// add references
							IRfNamedElement element = originalFormalPartHid.getElement();
							if (element != null && initialScope != null
									&& originalFormalPartHid.getParentHid() == null) {
								//check if we have to add a source reference for both old library and correspondent new library
								IRfLibraryElement initialScopeEnclosingLibrary = initialScope.getEnclosingLibrary();
								if (initialScopeEnclosingLibrary != null && element.getEnclosingScope() != null) {
									initialScopeEnclosingLibrary.addReferenceInClosestContainer(element.getEnclosingScope().getName(), initialScope);
								}
								//also add a references for the old identifier name, even if the new resolved is different.
								initialScope.addReferenceToIdentifierNameInClosestContainer(element.getName());
							}
						}
					}
				}

				// Only struct contexts attach the formal part under the assignment target.
				IHidObject formalPart = makeAssociationSide(structContext ? assignLHSideHid : null,
						isHid(originalFormalPart) ? (Hid) originalFormalPart : null, correspondent, correspondentName,
						builders, formalPartOccurrence, formalPartQualifiers);
				HidOperator result = builders.buildOperator(formalPart, Collections.singletonList(actualPart),
						OperatorType.ASSOCIATION.id, OperatorKind.BINARY_OPERATOR, ":", assocOccurrence,
						assocQualifiers);

				if (result == null) {
					return false;
				}
				collected.add(result);
			} else if (isPatternValue && originalFormalPart instanceof IHidOperator) {
				HidOperator originalOp = (HidOperator) originalFormalPart;
				IHidObject resolvedFormalPart = resolveOperatorInContext(originalOp, context, initialScope, builders);
				if (changeOriginalLHSide) {
					association.setLHValue(resolvedFormalPart);
				}

				HidOperator result = builders.buildOperator(resolvedFormalPart, Collections.singletonList(actualPart),
						OperatorType.ASSOCIATION.id, OperatorKind.BINARY_OPERATOR, ":", assocOccurrence,
						assocQualifiers);
				if (result == null) {
					return false;
				}
				collected.add(result);
				return true;
			}
			// Port connection
			else if (isPortConnection && isHidAccess(originalFormalPart)) {
				collected.add(association);
				return true;
			} else {
				collected.add(association);
				return true;
			}
		}
		return true;
	}

	/**
	 * Transform implicit connection correspondent/actual parts into association operator of form <Hid, Value>
	 * <p>
	 * Example for ESL design: sc_module tx1 dut1("tx1", dut1_scoket);
	 * <p>
	 * correspondent value is recalculated by correspondent name and the value is set resolved by context
	 */
	public static boolean transformImplicitAssociation(HidOperator implicitConnection, String correspondentName,
			ISContext context, HidOperatorOccurrence hidOperatorOccurrence, long operatorQualifiers,
			boolean changeOriginalLHSide, final List<HidOperator> collected, IHidBuilders builders) {
		// Both sides use correspondentName: the actual part is built from the context's implicit
		// connection value and the formal part from the correspondent found by that name.
		IRfNamedElement rhSide = context.getImplicitConnectionValue();
		int offset = hidOperatorOccurrence.getOffset();
		int virtualOffset = hidOperatorOccurrence.getVirtualOffset();
		int line = hidOperatorOccurrence.getLine();
		HidOccurrence actualPartOccurrence = new HidOccurrence(offset, virtualOffset, line, 0, null);
		IHidObject actualPart = makeAssociationSide(null, null, rhSide, correspondentName, builders,
				actualPartOccurrence, 0);
		if (actualPart == null) {
			return false;
		}
		IRfNamedElement correspondent = context.calculateCorrespondentByName(correspondentName, null, null);

		HidOccurrence formalPartOccurrence = new HidOccurrence(offset, virtualOffset, line, 0, null);

		// The original operator's formal is replaced only when it is an unresolved top-level Hid
		// or implicit.
		if (changeOriginalLHSide && (implicitConnection != null)) {
			IHidObject originalFormalPart = AssociationUtils.getFormalPartRaw(implicitConnection,
					HidQualifierCache.IS_ASSOCIATION_QUALIFIER);

			IHid originalFormalPartHid = (isHid(originalFormalPart) || isHidImplicit(originalFormalPart))
					? (IHid) originalFormalPart
					: null;
			if (originalFormalPartHid != null && !isResolved(originalFormalPartHid)) {
				if (originalFormalPartHid.getParentHid() == null) {
					originalFormalPartHid = builders.buildHid(originalFormalPartHid.getName(), correspondent,
							formalPartOccurrence, 0);
					implicitConnection.setLHValue(originalFormalPartHid);
				}
			}
		}

		IHidObject formalPart = makeAssociationSide(null, null, correspondent, correspondentName, builders,
				formalPartOccurrence, 0);
		// False means the builder produced no formal Hid, so no association is collected.
		if (formalPart == null) {
			return false;
		}

		long assocQualifiers = operatorQualifiers;
		HidOperatorOccurrence assocOccurrence = new HidOperatorOccurrence(hidOperatorOccurrence);
		HidOperator result = builders.buildOperator(formalPart, Collections.singletonList(actualPart),
				OperatorType.ASSOCIATION.id, OperatorKind.BINARY_OPERATOR, ":", assocOccurrence, assocQualifiers);
		if (result == null) {
			return false;
		}
		collected.add(result);

		return true;
	}

	public static HidOperator transformAssignmentPattern(HidOperator assignPattern, ISContext context,
			IRfNamedElement initialScope, boolean changeOriginalLHSide, IHidBuilders builders) {
		// The pattern is returned unchanged when inputs are missing, when it is a replication
		// whose second-to-last stored value is a concatenation replication, or when it holds only
		// an empty-type implicit.
		if ((assignPattern == null) || (context == null) || (builders == null)) {
			return assignPattern;
		}

		ListContainer<IHidObject> rhValues = assignPattern.getRHValues();
		if (rhValues == null) {
			return assignPattern;
		}

		int size = rhValues.size();
		List<HidOperator> newRHValues = new ArrayList<>(size);

		if (size > 2) {
			IHidObject candidate = rhValues.get(size - 2);
			if (isHidImplicit(candidate) && ((HidImplicit) candidate).isConcatenationReplication()) {
				return assignPattern;
			}
		}
		if (size == 1) {
			IHidObject candidate = rhValues.get(0);
			if (isHidImplicit(candidate) && ((HidImplicit) candidate).isEmptyType()) {
				return assignPattern;
			}
		}

		Hid lhSideHid = context.getAssignPatternLHSideHid();
		// Index size-i-1 maps stored positions back to source positions, e.g. with three values
		// i=0 gets 2 and i=2 gets 0; any failed element returns the original pattern.
		for (int i = 0; i < size; ++i) {
			IHidObject originalAssociation = rhValues.get(i);
			boolean success = transformAssociation(lhSideHid, originalAssociation, size - i - 1, context, initialScope,
					assignPattern.getOccurrence(), HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER, changeOriginalLHSide,
					newRHValues, builders);

			if (!success) {
				return assignPattern;
			}
		}

		// The new pattern keeps the LH, type, kind, text and qualifiers of the original, with a
		// copied occurrence and the transformed associations as RH values.
		HidOperator newAssignPattern = builders.buildOperator(assignPattern.getLHValue(), new ArrayList<>(newRHValues),
				assignPattern.getOperatorType(), assignPattern.getOperatorKind(), assignPattern.getOperatorText(),
				new HidOperatorOccurrence(assignPattern.getOccurrence()), assignPattern.getQualifiers());

		return newAssignPattern;
	}

	public static IHidObject makeAssociationSide(Hid assignLHSide, Hid correspondentHid,
			IRfNamedElement correspondent, String correspondentName, IHidBuilders builders, HidOccurrence occurrence,
			long qualifiers) {
		IHidObject formalPart;

		// A dotted formal (other than ARGUMENT_ACCESS, or a resolved "::" access) is copied upwards, so the
		// key keeps its full path without changing the original.
		if ((correspondentHid != null) && (correspondentHid.getParentAccess() != null)
				&& (correspondentHid.getParentAccess().getAccessKind() != IHidHolderConstants.ARGUMENT_ACCESS)
				&& !((correspondent != null)
						&& (correspondentHid.getParentAccess().getAccessKind() == IHidHolderConstants.COLON_COLON_ACCESS))) {
			// The copy keeps resolution and is tagged HIDDEN, so accesses hanging from it are not
			// shown by isInvisibleAccess-aware printing.
			Hid patternKeyHid = correspondentHid.upwardsCopy(true);
			addQualifierToHid(patternKeyHid, HidQualifierCache.HIDDEN);
			// The top of the copied path is the Hid that is reattached or detached below.
			Hid ancestorHid = patternKeyHid.getAncestorHid();

			if (assignLHSide != null) {
				// With an assignment target, the copied path is reattached under it through an
				// invisible ARGUMENT_ACCESS. Otherwise the copy is detached to stand alone.
				builders.buildAccess(assignLHSide, ancestorHid, IHidHolderConstants.ARGUMENT_ACCESS);
			} else {
				// The parent access is cleared directly on the field, which leaves the copied path
				// standing alone.
				ancestorHid.parentAccess = null;
			}

			formalPart = patternKeyHid;
		} else {

			// The new key Hid always carries HIDDEN on top of the given qualifiers.
			Hid patternKeyHid = builders.buildHid(correspondentName, correspondent, occurrence,
					qualifiers | HidQualifierCache.HIDDEN);

			// It is attached under the assignment target only if unresolved, or resolved to a
			// field other than the target's own element, so a key naming the target itself stays
			// detached.
			if ((assignLHSide != null) && ((correspondent == null)
					|| ((correspondent instanceof IRfFieldElement)
							&& (getResolvedElement(assignLHSide) != correspondent)))) {
				builders.buildAccess(assignLHSide, patternKeyHid, IHidHolderConstants.ARGUMENT_ACCESS);
			}

			formalPart = patternKeyHid;
		}
		return formalPart;
	}

	public static Hid makeStandInHid(String name, IRfNamedElement resolved, HidOccurrence occurrence,
			long hidQualifiers) {
		// The occurrence's qualifiers are set by create and hidQualifiers are added on top;
		// occurrence must not be null.
		StandInHid hid = StandInHid.create(name, null, resolved, occurrence);
		hid.addQualifier(hidQualifiers);

		return hid;
	}

	public static HidAccess makeStandInAccess(Hid prev, Hid next, int accessKind) {
		// The access has no selects and no associated type; prev must not be null since it
		// receives the access.
		StandInHidAccess access = new StandInHidAccess(accessKind, null, null);
		prev.addAccess(access);
		access.addHid(next);
		return access;
	}

	public static HidOperator makeStandInOperator(IHidObject lhSide, List<IHidObject> rhSide, int type,
			OperatorKind kind, String text, HidOperatorOccurrence occurrence, long operatorQualifiers) {
		// A null side gives null instead of a partial operator; this is the null result
		// transformAssociation checks for.
		if ((lhSide == null) || (rhSide == null)) {
			return null;
		}

		StandInOperator operator = StandInOperator.create(type, kind, text, occurrence, LanguageKind.UNKNOWN);

		operator.addLHValue(lhSide);
		// RH values are added in list order, and the language is always UNKNOWN for operators
		// built here.
		for (IHidObject rhValue : rhSide) {
			operator.addRHValue(rhValue);
		}
		operator.addQualifier(operatorQualifiers);

		return operator;
	}

	public static HidImplicit makeStandInImplicit(String name, int type) {
		if (name == null) {
			return null;
		}

		return new StandInHidImplicit(name, type);
	}

	public static void performNullCheck(IHidObject hidObject, IHidEvaluationGuardian guardian) {
		Hid parentHid = null;
		// Accesses are checked through their parent Hid; other kinds and null return without
		// logging.
		if (isHidAccess(hidObject)) {
			parentHid = ((HidAccess) hidObject).getParentHid();
		} else if (isHid(hidObject)) {
			parentHid = ((Hid) hidObject);
		}

		if (parentHid == null) {
			return;
		}
		HidAccess parentAccess = parentHid.getParentAccess();
		if (parentAccess == null) {
			return;
		}

		int accessKind = parentAccess.getAccessKind();
		// A "::" access is never reported; for other accesses the kind is set to Integer.MIN_VALUE
		// while the message is built, which toStringBuilderInternal prints without a separator,
		// and is restored in finally even if logging throws.
		if (accessKind != IHidHolderConstants.COLON_COLON_ACCESS) {
			try {
				parentAccess.setAccessKind(Integer.MIN_VALUE);
				guardian.logError("Null pointer access ('" + parentAccess + "' is null)!");
			} finally {
				parentAccess.setAccessKind(accessKind);
			}
		}
	}

	public static IRfFieldElement getUnresolvedTypeParameter(final IHidObject hidObject) {
		if (hidObject == null
				|| (hidObject.getHidKind() != HidKind.HID && hidObject.getHidKind() != HidKind.ACCESS)) {
			return null;
		}
		HidAccess hidAccess = null;
		if (hidObject.getHidKind() == HidKind.HID) {
			Hid hid = (Hid) hidObject;
			// A Hid resolved directly to a type parameter is returned at once; otherwise the
			// accesses above it are searched.
			if (hid.getElement() instanceof IRfFieldElement && ((IRfFieldElement) hid.getElement()).isTypeParameter()) {
				return (IRfFieldElement) hid.getElement();
			} else if (hid.getParentAccess() == null) {
				return null;
			} else {
				hidAccess = hid.getParentAccess();
			}
		} else if (hidObject.getHidKind() == HidKind.ACCESS) {
			hidAccess = (HidAccess) hidObject;
		} else {
			return null;
		}
		// Each step checks an access's associated type and then moves up to the access above its
		// parent Hid, ending at the top of the path with null.
		do {
			if (hidAccess.getAssociatedType() instanceof IRfFieldElement
					&& ((IRfFieldElement) hidAccess.getAssociatedType()).isTypeParameter()) {
				return (IRfFieldElement) hidAccess.getAssociatedType();
			}
			hidAccess =  hidAccess.getParentHid().getParentAccess();
		} while (hidAccess != null);

		return null;
	}

	public static ElementPath getElementPathForHid(IHidObject hidOject, ElementPath startPath) {
		Hid hid;
		HidAccess access;
		if (hidOject instanceof HidAccess && ((access = (HidAccess) hidOject) == (HidAccess) hidOject)) {
			hid = access.getParentHid();
		} else if (hidOject instanceof Hid) {
			hid = (Hid) hidOject;
		} else {
			return null;
		}
		int hidLength = 0;
		// Counts the Hids from the given one up to the root, e.g. c in a.b.c gives 3, and hands
		// that count to ElementPath.relativize.
		do {
			hidLength++;
			hid = hid.getParentHid();
		} while (hid != null);
		return ElementPath.relativize(startPath, hidLength);
	}

	static class StandInHidImplicit extends HidImplicit {
		private static final long serialVersionUID = 1L;

		public StandInHidImplicit(String name, int type) {
			super(name, type);
		}
	}

	/**
	 * Access built by makeStandInAccess; it always reports UNKNOWN as its language.
	 */
	static class StandInHidAccess extends HidAccess {
		private static final long serialVersionUID = 1L;

		public StandInHidAccess(int accessKind, List<IHidObject> selects, IRfNamedElement associatedType) {
			super(accessKind, selects);
			this.associatedType = associatedType;
		}

		@Override
		public final StandInHidAccess deepCopy() {
			// The copy takes the selects through OptimizedUtils.asList, drops the associated type
			// and deep-copies every child Hid below it.
			StandInHidAccess result = new StandInHidAccess(accessKind,
					OptimizedUtils.asList(selectsContainer, false), null);
			if (!isHidObjectsEmpty()) {
				for (Hid hid : hidsContainer) {
					result.addHid(hid.deepCopy());
				}
				return result;
			}
			return result;
		}

		@Override
		public StandInHidAccess upwardsCopy(boolean addResolved) {
			// Copies upwards only: the parent chain is copied and linked back to the result, while
			// child Hids are not copied; the associated type is kept only when addResolved is set.
			StandInHidAccess result = new StandInHidAccess(accessKind,
					OptimizedUtils.asList(selectsContainer, false), null);
			if (addResolved) {
				result.associatedType = associatedType;
			}
			if (parentHid != null) {
				result.parentHid = parentHid.upwardsCopy(addResolved);
				result.parentHid.addAccess(result);
			}

			return result;
		}

		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.UNKNOWN;
		}
	}

	static class StandInHid extends Hid {
		private static final long serialVersionUID = 1L;

		public static StandInHid create(String name, IRfNamedElement secondaryScope, IRfNamedElement element,
				HidOccurrence occurrence) {
			StandInHid result = null;

			// Picks one of four classes by whether the virtual offset differs from -1 and whether
			// reparse info differs from default_RI, e.g. virtual offset 57 with default reparse
			// info gives StandInHid_VO___; only non-default values get a field.
			if (occurrence.getVirtualOffset() == -1 && occurrence.getReparseInfo() == default_RI) {
				result = new StandInHid(name, secondaryScope, occurrence.getOffset(), occurrence.getVirtualOffset(),
						occurrence.getLine(), occurrence.getQualifiers(), occurrence.getReparseInfo());
			} else if (occurrence.getVirtualOffset() != -1
					&& occurrence.getReparseInfo() == default_RI) {
				result = new StandInHid_VO___(name, secondaryScope, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getQualifiers(),
						occurrence.getReparseInfo());
			} else if (occurrence.getVirtualOffset() == -1
					&& occurrence.getReparseInfo() != default_RI) {
				result = new StandInHid____RI(name, secondaryScope, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getQualifiers(),
						occurrence.getReparseInfo());
			} else {
				result = new StandInHid_VO_RI(name, secondaryScope, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getQualifiers(),
						occurrence.getReparseInfo());
			}
			// The resolved element is set after construction because the constructors do not take
			// it.
			result.element = element;
			return result;
		}
	
		/**
		 * Extends the virtual-offset class, so it holds both the virtual offset and the reparse
		 * info.
		 */
		private static class StandInHid_VO_RI extends StandInHid_VO___ {
			
			private static final long serialVersionUID = 1L;
			private IReparseInfo reparseInfo;
			
			public StandInHid_VO_RI(String name, IRfNamedElement secondaryScope, int offset, int virtualOffset, int line, long qualifiers, IReparseInfo reparseInfo) {
				super( name, secondaryScope, offset, virtualOffset, line, qualifiers, reparseInfo );
				this.reparseInfo = reparseInfo;
			}			
			
			@Override
			public IReparseInfo getReparseInfo() {
				return reparseInfo;
			}
			
		} // class StandInHid_VO_RI
		
		private static class StandInHid_VO___ extends StandInHid {
			
			private static final long serialVersionUID = 1L;
			private int virtualOffset;
			
			public StandInHid_VO___(String name, IRfNamedElement secondaryScope, int offset, int virtualOffset, int line, long qualifiers, IReparseInfo reparseInfo) {
				super( name, secondaryScope, offset, virtualOffset, line, qualifiers, reparseInfo );
				this.virtualOffset = virtualOffset;
			}			
			
			@Override
			public int getVirtualOffset() {
				return virtualOffset;
			}
			
		} // class StandInHid_VO___

		private static class StandInHid____RI extends StandInHid {
			
			private static final long serialVersionUID = 1L;
			private IReparseInfo reparseInfo;
			
			public StandInHid____RI(String name, IRfNamedElement secondaryScope, int offset, int virtualOffset, int line, long qualifiers, IReparseInfo reparseInfo) {
				super( name, secondaryScope, offset, virtualOffset, line, qualifiers, reparseInfo );
				this.reparseInfo = reparseInfo;
			}			
			
			@Override
			public IReparseInfo getReparseInfo() {
				return reparseInfo;
			}
			
		} // class StandInHid____RI

		/**
		 * Only name, scope, offset, line and qualifiers reach Hid; virtualOffset and reparseInfo
		 * are kept only by the subclasses that store them.
		 */
		private StandInHid(String name, IRfNamedElement secondaryScope, int offset, int virtualOffset, int line, long qualifiers, IReparseInfo reparseInfo) {
			super( name, secondaryScope, offset, line, qualifiers );
	    } 
	    
		
		@Override
		public StandInHid shallowCopy(boolean copyResolution) {
			// Goes through create with the current occurrence, so the copy gets the same subclass;
			// the element is copied only with copyResolution, and the qualifier set is assigned
			// directly.
			StandInHid result = create(name, secondaryScope, copyResolution ? element : null,
					getOccurrence());
			result.qualifierSet = qualifierSet;

			return result;
		}

		@Override
		public StandInHid deepCopy() {
			// Copies downwards: an unresolved copy of this Hid plus deep copies of all its
			// accesses.
			StandInHid result = shallowCopy(false);
			if (hasAccesses()) {
				for (HidAccess access : getAccesses()) {
					result.addAccess(access.deepCopy());
				}
				return result;
			}
			return result;
		}

		@Override
		public StandInHid upwardsCopy(boolean addResolved) {
			// Copies the path above this Hid, keeping resolution only when addResolved is set, and
			// links the copied parent access back to the result.
			StandInHid result = shallowCopy(addResolved);

			if (parentAccess != null) {
				result.parentAccess = parentAccess.upwardsCopy(addResolved);
				result.parentAccess.addHid(result);
			}
			return result;
		}
	}

	static class StandInOperator extends HidOperator {
		private LanguageKind languageKind;
		private static final long serialVersionUID = 1L;
		public static StandInOperator create( int operatorType, IHidOperatorConstants.OperatorKind operatorKind,
				String operatorText, HidOperatorOccurrence occurrence, LanguageKind languageKind ) {
			
			StandInOperator result = null;
			// Chooses among sixteen classes, one per combination of four non-default values:
			// virtual offset, reparse info, open and close virtual boundary. E.g. virtual offset
			// -1, default reparse info, open virtual boundary 10 and close virtual boundary -1
			// gives StandInOperator_______OV___.
			if( occurrence.getVirtualOffset() == -1 && occurrence.getReparseInfo() == default_RI 
			&& occurrence.getOpenVirtualBoundary() == -1 && occurrence.getCloseVirtualBoundary() == -1) {
				result = new StandInOperator( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			} else if( occurrence.getVirtualOffset() == -1 && occurrence.getReparseInfo() == default_RI 
			&& occurrence.getOpenVirtualBoundary() == -1 && occurrence.getCloseVirtualBoundary() != -1) {
				result = new StandInOperator__________CV( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			} else if( occurrence.getVirtualOffset() == -1 && occurrence.getReparseInfo() == default_RI 
			&& occurrence.getOpenVirtualBoundary() != -1 && occurrence.getCloseVirtualBoundary() == -1) {
				result = new StandInOperator_______OV___( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			} else if( occurrence.getVirtualOffset() == -1 && occurrence.getReparseInfo() == default_RI 
			&& occurrence.getOpenVirtualBoundary() != -1 && occurrence.getCloseVirtualBoundary() != -1) {
				result = new StandInOperator_______OV_CV( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			} else if( occurrence.getVirtualOffset() == -1 && occurrence.getReparseInfo() != default_RI 
			&& occurrence.getOpenVirtualBoundary() == -1 && occurrence.getCloseVirtualBoundary() == -1) {
				result = new StandInOperator____RI______( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			} else if( occurrence.getVirtualOffset() == -1 && occurrence.getReparseInfo() != default_RI 
			&& occurrence.getOpenVirtualBoundary() == -1 && occurrence.getCloseVirtualBoundary() != -1) {
				result = new StandInOperator____RI____CV( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			} else if( occurrence.getVirtualOffset() == -1 && occurrence.getReparseInfo() != default_RI 
			&& occurrence.getOpenVirtualBoundary() != -1 && occurrence.getCloseVirtualBoundary() == -1) {
				result = new StandInOperator____RI_OV___( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			} else if( occurrence.getVirtualOffset() == -1 && occurrence.getReparseInfo() != default_RI 
			&& occurrence.getOpenVirtualBoundary() != -1 && occurrence.getCloseVirtualBoundary() != -1) {
				result = new StandInOperator____RI_OV_CV( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			
			
			} else if( occurrence.getVirtualOffset() != -1 && occurrence.getReparseInfo() == default_RI 
			&& occurrence.getOpenVirtualBoundary() == -1 && occurrence.getCloseVirtualBoundary() == -1) {
				result = new StandInOperator_VO_________( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			} else if( occurrence.getVirtualOffset() != -1 && occurrence.getReparseInfo() == default_RI 
			&& occurrence.getOpenVirtualBoundary() == -1 && occurrence.getCloseVirtualBoundary() != -1) {
				result = new StandInOperator_VO_______CV( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			} else if( occurrence.getVirtualOffset() != -1 && occurrence.getReparseInfo() == default_RI 
			&& occurrence.getOpenVirtualBoundary() != -1 && occurrence.getCloseVirtualBoundary() == -1) {
				result = new StandInOperator_VO____OV___( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			} else if( occurrence.getVirtualOffset() != -1 && occurrence.getReparseInfo() == default_RI 
			&& occurrence.getOpenVirtualBoundary() != -1 && occurrence.getCloseVirtualBoundary() != -1) {
				result = new StandInOperator_VO____OV_CV( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			} else if( occurrence.getVirtualOffset() != -1 && occurrence.getReparseInfo() != default_RI 
			&& occurrence.getOpenVirtualBoundary() == -1 && occurrence.getCloseVirtualBoundary() == -1) {
				result = new StandInOperator_VO_RI______( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			} else if( occurrence.getVirtualOffset() != -1 && occurrence.getReparseInfo() != default_RI 
			&& occurrence.getOpenVirtualBoundary() == -1 && occurrence.getCloseVirtualBoundary() != -1) {
				result = new StandInOperator_VO_RI____CV( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			} else if( occurrence.getVirtualOffset() != -1 && occurrence.getReparseInfo() != default_RI 
			&& occurrence.getOpenVirtualBoundary() != -1 && occurrence.getCloseVirtualBoundary() == -1) {
				result = new StandInOperator_VO_RI_OV___( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			} else {
				result = new StandInOperator_VO_RI_OV_CV( operatorType, operatorKind, operatorText, occurrence.getOffset(),
						occurrence.getVirtualOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
						occurrence.getOpenVirtualBoundary(), occurrence.getCloseBoundary(),
						occurrence.getCloseVirtualBoundary(), occurrence.getQualifiers(), occurrence.getReparseInfo() );
			}
			// A null language falls back to UNKNOWN so getLanguageKind never returns null for
			// these operators.
			result.languageKind = (languageKind != null) ? languageKind : LanguageKind.UNKNOWN;
			return result;
		}
	
	
		/**
		 * Each VO class extends the class with the same other flags, and each RI class extends its
		 * counterpart without RI, so every class gathers exactly the fields its name lists.
		 */
		private static class StandInOperator_VO_RI_OV_CV extends StandInOperator____RI_OV_CV {

			private static final long serialVersionUID = 1L;
			
			private int virtualOffset;

			public StandInOperator_VO_RI_OV_CV(int operatorType, OperatorKind operatorKind, String operatorText,
					int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
					int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
				super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
						openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
				this.virtualOffset = virtualOffset;
			}				
			
			@Override
			public int getVirtualOffset() {
				return virtualOffset;
			}
			
		}

		private static class StandInOperator_VO_RI_OV___ extends StandInOperator____RI_OV___ {

			private static final long serialVersionUID = 1L;
			
			private int virtualOffset;

			public StandInOperator_VO_RI_OV___(int operatorType, OperatorKind operatorKind, String operatorText,
					int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
					int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
				super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
						openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
				this.virtualOffset = virtualOffset;
			}				
			
			@Override
			public int getVirtualOffset() {
				return virtualOffset;
			}
			
		}

		private static class StandInOperator_VO_RI____CV extends StandInOperator____RI____CV {

			private static final long serialVersionUID = 1L;
			
			private int virtualOffset;

			public StandInOperator_VO_RI____CV(int operatorType, OperatorKind operatorKind, String operatorText,
					int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
					int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
				super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
						openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
				this.virtualOffset = virtualOffset;
			}				
			
			@Override
			public int getVirtualOffset() {
				return virtualOffset;
			}
			
		}

		private static class StandInOperator_VO_RI______ extends StandInOperator____RI______ {

			private static final long serialVersionUID = 1L;
			
			private int virtualOffset;

			public StandInOperator_VO_RI______(int operatorType, OperatorKind operatorKind, String operatorText,
					int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
					int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
				super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
						openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
				this.virtualOffset = virtualOffset;
			}				
			
			@Override
			public int getVirtualOffset() {
				return virtualOffset;
			}
			
		}

		private static class StandInOperator_VO____OV_CV extends StandInOperator_______OV_CV {

			private static final long serialVersionUID = 1L;
			
			private int virtualOffset;

			public StandInOperator_VO____OV_CV(int operatorType, OperatorKind operatorKind, String operatorText,
					int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
					int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
				super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
						openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
				this.virtualOffset = virtualOffset;
			}				
			
			@Override
			public int getVirtualOffset() {
				return virtualOffset;
			}
			
		}

		private static class StandInOperator_VO____OV___ extends StandInOperator_______OV___ {

			private static final long serialVersionUID = 1L;
			
			private int virtualOffset;

			public StandInOperator_VO____OV___(int operatorType, OperatorKind operatorKind, String operatorText,
					int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
					int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
				super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
						openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
				this.virtualOffset = virtualOffset;
			}				
			
			@Override
			public int getVirtualOffset() {
				return virtualOffset;
			}
			
		}

		private static class StandInOperator_VO_______CV extends StandInOperator__________CV {

			private static final long serialVersionUID = 1L;
			
			private int virtualOffset;

			public StandInOperator_VO_______CV(int operatorType, OperatorKind operatorKind, String operatorText,
					int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
					int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
				super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
						openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
				this.virtualOffset = virtualOffset;
			}				
			
			@Override
			public int getVirtualOffset() {
				return virtualOffset;
			}
			
		}

		private static class StandInOperator_VO_________ extends StandInOperator {

			private static final long serialVersionUID = 1L;
			
			private int virtualOffset;

			public StandInOperator_VO_________(int operatorType, OperatorKind operatorKind, String operatorText,
					int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
					int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
				super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
						openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
				this.virtualOffset = virtualOffset;
			}				
			
			@Override
			public int getVirtualOffset() {
				return virtualOffset;
			}
			
		}

		private static class StandInOperator____RI_OV_CV extends StandInOperator_______OV_CV {

			private static final long serialVersionUID = 1L;
			
			private IReparseInfo reparseInfo;

			public StandInOperator____RI_OV_CV(int operatorType, OperatorKind operatorKind, String operatorText,
					int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
					int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
				super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
						openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
				this.reparseInfo = reparseInfo;
			}				
			
			@Override
			public IReparseInfo getReparseInfo() {
				return reparseInfo;
			}
			
		}

		private static class StandInOperator____RI_OV___ extends StandInOperator_______OV___ {

			private static final long serialVersionUID = 1L;
			
			private IReparseInfo reparseInfo;

			public StandInOperator____RI_OV___(int operatorType, OperatorKind operatorKind, String operatorText,
					int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
					int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
				super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
						openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
				this.reparseInfo = reparseInfo;
			}				
			
			@Override
			public IReparseInfo getReparseInfo() {
				return reparseInfo;
			}
			
		}

		private static class StandInOperator____RI____CV extends StandInOperator__________CV {

			private static final long serialVersionUID = 1L;
			
			private IReparseInfo reparseInfo;

			public StandInOperator____RI____CV(int operatorType, OperatorKind operatorKind, String operatorText,
					int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
					int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
				super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
						openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
				this.reparseInfo = reparseInfo;
			}				
			
			@Override
			public IReparseInfo getReparseInfo() {
				return reparseInfo;
			}
			
		}

		private static class StandInOperator____RI______ extends StandInOperator {

			private static final long serialVersionUID = 1L;
			
			private IReparseInfo reparseInfo;

			public StandInOperator____RI______(int operatorType, OperatorKind operatorKind, String operatorText,
					int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
					int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
				super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
						openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
				this.reparseInfo = reparseInfo;
			}				
			
			@Override
			public IReparseInfo getReparseInfo() {
				return reparseInfo;
			}
			
		}

		/**
		 * Extends the close-boundary class, so it stores both virtual boundaries.
		 */
		private static class StandInOperator_______OV_CV extends StandInOperator__________CV {

			private static final long serialVersionUID = 1L;
			
			private int openVirtualBoundary;

			public StandInOperator_______OV_CV(int operatorType, OperatorKind operatorKind, String operatorText,
					int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
					int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
				super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
						openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
				this.openVirtualBoundary = openVirtualBoundary;
			}				
			
			@Override
			public int getOpenVirtualBoundary() {
				return openVirtualBoundary;
			}
			
		}

		private static class StandInOperator_______OV___ extends StandInOperator {

			private static final long serialVersionUID = 1L;
			
			private int openVirtualBoundary;

			public StandInOperator_______OV___(int operatorType, OperatorKind operatorKind, String operatorText,
					int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
					int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
				super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
						openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
				this.openVirtualBoundary = openVirtualBoundary;
			}				
			
			@Override
			public int getOpenVirtualBoundary() {
				return openVirtualBoundary;
			}
			
		}

		private static class StandInOperator__________CV extends StandInOperator {
			
			private static final long serialVersionUID = 1L;
			
			private int closeVirtualBoundary;

			public StandInOperator__________CV(int operatorType, OperatorKind operatorKind, String operatorText, int offset,
					int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
					int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
				super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
						openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
				this.closeVirtualBoundary = closeVirtualBoundary;
			}				
			
			@Override
			public int getCloseVirtualBoundary() {
				return closeVirtualBoundary;
			}
			
		}

		/**
		 * Only type, kind, text, offset, line, open and close boundaries and qualifiers reach
		 * HidOperator; the virtual values and reparse info are kept by the subclasses.
		 */
		private StandInOperator(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText, int offset,
				int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary,
				long qualifiers, IReparseInfo reparseInfo) {
			super(operatorType, operatorKind, operatorText, offset, line, openBoundary, closeBoundary, qualifiers );
		}

		@Override
		public int getUsageIndex() {
			// These operators always report usage index -1.
			return -1;
		}

		@Override
		public LanguageKind getLanguageKind() {
			return languageKind;
		}
	}
}
