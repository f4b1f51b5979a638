package ro.evvono.dvt.model.reflection.util;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;

/*
 *
 * Support for operator expressions.
 *
 */
public class AssociationUtils {

	/*
	 *
	 * Find whether associates to anything.
	 * If association is not an operator or is null then return false.
	 * If it has no occurrence for the qualifier then return false as well.
	 *
	 */
	private static final boolean checkAssociation(IHidObject association, long qualifier) {
		if ((association instanceof IHidOperator) && (((IHidOperator) association).hasOccurrence(qualifier))) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 *
	 * Find whether association has a formal or not.
	 *
	 */
	static final boolean internalHasFormalPart(IHidObject association, long qualifier) {
		// has a formal part?
		if (getNiceFormalPart(association, qualifier) != null) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 *
	 * Returns the formal part of the association.
	 *
	 * Method tries to filter out some special cases that can be mapped to nicer objects.
	 *
	 */
	public static final IHidObject getNiceFormalPart(IHidObject association, long qualifier) {
		// get the internal formal
		IHidObject internalFormal = getFormalPartRaw(association, qualifier);

		// drop unconnected/connected/.* types
		if (isConnectedType(internalFormal) || isUnconnectedType(internalFormal) || isDotStarConnectedType(internalFormal)) {
			return null;
		}

		// the rest should be ok - even if it may be null, an exception or something we don't know
		return internalFormal;
	}

	/*
	 *
	 * Returns the formal part raw, without filtering out any pseudo-types, etc.
	 *
	 */
	public static final IHidObject getFormalPartRaw(IHidObject association, long qualifier) {
		// A non-operator or an operator without an occurrence for this qualifier has no formal
		// part, so null here makes the ordered checks treat it as missing.
		if (!checkAssociation(association, qualifier)) {
			return null;
		}

		return ((IHidOperator) association).getLHValue();
	}

	/*
	 *
	 * Obtain the HID from a formal part of an association
	 * in order to be reused in any other tables
	 * e.g. IMPLICIT hid object = itself;
	 * 		ACCESS	hid object = the parent hid (or the formal part itself if not reduced to a hid).
	 * 		HID     hid object = itself
	 */
	static final IHidObject getHidObjectOfFormalPart(IHidObject formalPart, boolean reduceToHid) {
		// if there is no formal part ( missing association )
		if (formalPart == null) {
			return null;
		}

		switch (formalPart.getHidKind()) {
			case HID:
				return formalPart;
			case IMPLICIT:
				return formalPart;
			case ACCESS: {
				// strip down the arguments, typeconvs, parameter axpansions, etc from ACCESSes.
				// When the single argument of a resolved access evaluates to exactly one HID, that HID is used.
				Hid parentHid = ((HidAccess) formalPart).getParentHid();
				// The argument and type-conversion shortcuts only apply when the access has
				// argument values and its parent HID is resolved; otherwise the access falls
				// through to the final choice.
				if ((formalPart instanceof IHidAccessArgs) && HidUtils.isResolved(parentHid)) {
					List<? extends IHidObject> argumentValues = ((IHidAccessArgs) formalPart).getArgumentValues();

					// Exactly one argument whose value flattens to exactly one HID is required;
					// zero or several HIDs leave the result ambiguous, so the type conversion is
					// tried next.
					if (argumentValues != null && argumentValues.size() == 1) {
								Set<IHid> actualPartHids = MethodCallUtils.getValueHids(argumentValues.get(0),
				 		           HidFlatteningOption.NONE_EXCLUDED);
										if (actualPartHids.size() == 1) {
											return HidUtils.getHidFrom((IHidObject) actualPartHids.iterator().next());
										}
					}
					// try the typeconv - if there is one
					IHid value = HidUtils.getHidFrom(((HidAccess) formalPart).getTypeConversionValue());
					if (value != null) {
						return value;
					}
				}

				// With reduceToHid the parent HID is returned even when unresolved; without it the
				// access object itself is kept so its arguments stay visible.
				return reduceToHid ? parentHid : formalPart;
			}
		}
		// Any other HID kind has no usable object for a formal part and yields null.
		return null;
	}

	/*
	 *
	 * Returns the HID of the formal part.
	 *
	 * Similar with getFormalPartRaw, but returns the HID only.
	 *
	 */
	static final IHid getFormalPartHid(IHidObject association, long qualifier) {
		// The cast holds only because reduceToHid is true, so an ACCESS is reduced to its parent
		// Hid; HID and IMPLICIT kinds are returned as they are.
		return (IHid) getHidObjectOfFormalPart(getFormalPartRaw(association, qualifier), true);
	}

	/*
	 *
	 * Returns the hid object of the formal part.
	 *
	 * Similar with getFormalPartHid, but accesses are not reduced to their parent HID.
	 *
	 */
	static final IHidObject getFormalPartHidObject(IHidObject association, long qualifier) {
		return getHidObjectOfFormalPart(getFormalPartRaw(association, qualifier), false);
	}

	/*
	 *
	 * Returns the name of the nice formal part, or "" if there is none
	 *
	 */
	@NotNull
	static final String getFormalPartName(IHidObject association, long qualifier) {
		// The nice formal part is used, so connected, unconnected and .* formals give null here
		// and the name falls back to "".
		IHid portHid = (IHid) getHidObjectOfFormalPart(getNiceFormalPart(association, qualifier), true);

		return (portHid != null && portHid.getName() != null) ? portHid.getName() : "";
	}


	/*
	 *
	 * Find whether associates to an actual part.
	 *
	 */
	static final boolean internalHasActualPart(IHidObject association, long qualifier) {
		// has actual part?
		if (getActualPart(association, qualifier) != null) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 *
	 * Returns the actual part of the association.
	 *
	 * Method tries to filter out some special cases that can be mapped to nicer objects.
	 *
	 */
	static final IHidObject getActualPart(IHidObject association, long qualifier) {
		// get the internal actual
		IHidObject internalActualPart = getActualPartRaw(association, qualifier);

		// drop unconnected/connected/open types
		if (isConnectedType(internalActualPart) || isUnconnectedType(internalActualPart) || isOpenUnconnectedType(internalActualPart)) {
			return null;
		}

		// the rest should be ok - even if it may be null, an exception or something we don't know
		return internalActualPart;
	}

	/*
	 *
	 * Returns the actual part raw, without filtering out any pseudo-types, etc.
	 *
	 */
	public static final IHidObject getActualPartRaw(IHidObject association, long qualifier) {
		if (!checkAssociation(association, qualifier)) {
			// Unlike the formal side, a non-operator is handed back as its own actual part, so a
			// bare value counts as a positional actual and the open/unconnected type checks still
			// see it.
			return association;
		}

		ListContainer<IHidObject> rhValues = ((IHidOperator) association).getRHValues();

		if (rhValues != null && !rhValues.isEmpty()) {
			// Only the first right-hand value is taken as the actual part; any further values are
			// ignored by every caller in this class.
			return rhValues.get(0);
		}
		// Null and empty right-hand lists both give null, which getActualPart passes on and
		// internalHasActualPart reads as "no actual".
		return null;
	}


	/*
	 *
	 * Returns the valid actual part HID objects. In some cases, the actual part can be
	 * an expression evaluated to multiple HIDs, not just one, this is why a Set of HIDs is returned.
	 */
	@NotNull
	public static final Set<IHid> getActualPartHids(IHidObject association, long qualifier, Set<HidFlatteningOption> options) {
		// A LinkedHashSet keeps the flattening order and drops an HID reached more than once, e.g.
		// two paths to the same signal yield one entry.
		Set<IHid> hids = new LinkedHashSet<IHid>();

		// The predicate always returns true so flattening never stops early; pseudo-types are
		// skipped one by one instead of ending the walk.
		Predicate<IHidObject> hidCollector = element -> {
			IHid hid = HidUtils.getHidFrom(element);
			if (hid != null && !isConnectedType(hid) && !isUnconnectedType(hid) && !isOpenUnconnectedType(hid)) {
				hids.add(hid);
			}
			return true;
		};

		// start flatenning objects
		HidUtils.flattenToObjects(hidCollector, AssociationUtils.getActualPart(association, qualifier), options);

		return hids;
	}

	/*
	 *
	 * Returns the association's offset, -1 if not available.
	 *
	 */
	static final int getOffset(IHidObject association, long qualifier) {
		// All position getters share this guard, so -1 means either not an operator or no
		// occurrence for the qualifier.
		if (!checkAssociation(association, qualifier)) {
			return -1;
		}

		return ((IHidOperator) association).getOccurrence().getOffset();
	}

	/*
	 *
	 * Returns the association's offset outside macro, -1 if not available.
	 *
	 */
	static final int getOffsetOutsideMacro(IHidObject association, long qualifier) {
		if (!checkAssociation(association, qualifier)) {
			return -1;
		}

		return ((IHidOperator) association).getOccurrence().getOffsetOutsideMacro();
	}

	/*
	 *
	 * Returns the association's virtual offset, -1 if not available.
	 *
	 */
	static final int getVirtualOffset(IHidObject association, long qualifier) {
		if (!checkAssociation(association, qualifier)) {
			return -1;
		}

		return ((IHidOperator) association).getOccurrence().getVirtualOffset();
	}


	/*
	 *
	 * Returns the association's line, -1 if not available.
	 *
	 */
	static final int getLine(IHidObject association, long qualifier) {
		if (!checkAssociation(association, qualifier)) {
			return -1;
		}

		return ((IHidOperator) association).getOccurrence().getLine();
	}

	/*
	 *
	 * Returns the association's closed boundary, -1 if not available.
	 *
	 */
	static final int getClosedBoundary(IHidObject association, long qualifier) {
		if (!checkAssociation(association, qualifier)) {
			return -1;
		}

		return ((IHidOperator) association).getOccurrence().getCloseBoundary();
	}

	/*
	 *
	 * Returns the association's open boundary, -1 if not available.
	 *
	 */
	static final int getOpenBoundary(IHidObject association, long qualifier) {
		if (!checkAssociation(association, qualifier)) {
			return -1;
		}

		return ((IHidOperator) association).getOccurrence().getOpenBoundary();
	}


/*
 *
 * Builds the textual form of the association, depending on its kind
 * (open, ordered, .*, .x, named).
 *
 */
	public static final String toStringBuilder(HidOperator association, long qualifier,
			boolean showCompletePath, boolean showCompleteOperator,
			boolean addOperatorParentheses, boolean translateAssociations, boolean showMethodCallArguments, boolean showInvisibleAccess, LanguageKind languageKind) {


    String associationSymbol = association.getOperatorText();

    // first try open unconnected
    if (isOpenUnconnected(association, qualifier)) {
          // in case of ordered we return "open"
          if (isOrderedUnconnected(association, qualifier)) {
              return "open";
          }

          // for defined associations ( named ) we need the formal part
          if (isNamedUnconnected(association, qualifier)) {
              String formalPartText = HidUtils.toStringBuilder(AssociationUtils.getNiceFormalPart(association, qualifier), showCompletePath, showCompleteOperator, addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess, languageKind).toString();
              String valueText = "open";
              return namedAssociationToString(associationSymbol, formalPartText, valueText);
          }
    }

    // then ordered unconnected
    if (isOrderedUnconnected(association, qualifier)) {
        // An ordered unconnected position prints as a single space so the separators of the
        // surrounding list keep their places.
        return " ";
    }

    // then ordered connected
    if (isOrderedConnected(association, qualifier)) {
        return HidUtils.toStringBuilder(AssociationUtils.getActualPart(association, qualifier), showCompletePath, showCompleteOperator, addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess, languageKind).toString();
    }

    // then .*
    if (isDotStarConnected(association, qualifier)) {
        return ".*";
    }

    // then .x
    if (isImplicitNamedConnected(association, qualifier)) {
    	String formalPartText = HidUtils.toStringBuilder(AssociationUtils.getNiceFormalPart(association, qualifier), showCompletePath, showCompleteOperator, addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess, languageKind).toString();
		return new StringBuilder(".").append(formalPartText).toString();
    }

    // then named unconnected
    if (isNamedUnconnected(association, qualifier)) {
    	 String formalPartText = HidUtils.toStringBuilder(AssociationUtils.getNiceFormalPart(association, qualifier), showCompletePath, showCompleteOperator, addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess, languageKind).toString();
    	 return namedAssociationToString(associationSymbol, formalPartText, null);
    }

    // then named connected
    if (isNamedConnected(association, qualifier)) {
    	String formalPartText = HidUtils.toStringBuilder(AssociationUtils.getNiceFormalPart(association, qualifier), showCompletePath, showCompleteOperator, addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess, languageKind).toString();
    	String actualPartText = HidUtils.toStringBuilder(AssociationUtils.getActualPart(association, qualifier), showCompletePath, showCompleteOperator, addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess, languageKind).toString();
    	return namedAssociationToString(associationSymbol, formalPartText, actualPartText);
    }

    // other
    return "";
	}

	/*
	 * The same of "toStringBuilder" but instead the return we use patterns.
	 *
	 */
	public static final String patternToStringBuilder(HidOperator association, long qualifier,
			boolean showCompletePath, boolean showCompleteOperator,
			boolean addOperatorParentheses, boolean translateAssociations, boolean showMethodCallArguments, boolean showInvisibleAccess, LanguageKind languageKind) {


    String associationSymbol = association.getOperatorText();

    // first try open unconnected
    if (isOpenUnconnected(association, qualifier)) {
          // in case of ordered we return "open"
          if (isOrderedUnconnected(association, qualifier)) {
              return "open";
          }

          // for defined associations ( named ) we need the formal part
          if (isNamedUnconnected(association, qualifier)) {
              String formalPartText = HidUtils.toStringBuilder(AssociationUtils.getNiceFormalPart(association, qualifier), showCompletePath, showCompleteOperator, addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess, languageKind).toString();
              String valueText = "open";
              return patternNamedAssociationToString(associationSymbol, formalPartText, valueText);
          }
    }

    // then ordered unconnected
    if (isOrderedUnconnected(association, qualifier)) {
        return " ";
    }

    // then ordered connected
    if (isOrderedConnected(association, qualifier)) {
        return HidUtils.toStringBuilder(AssociationUtils.getActualPart(association, qualifier), showCompletePath, showCompleteOperator, addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess, languageKind).toString();
    }

    // then named unconnected
    if (isNamedUnconnected(association, qualifier)) {
    	 String formalPartText = HidUtils.toStringBuilder(AssociationUtils.getNiceFormalPart(association, qualifier), showCompletePath, showCompleteOperator, addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess, languageKind).toString();
    	 return patternNamedAssociationToString(associationSymbol, formalPartText, null);
    }

    // then named connected
    if (isNamedConnected(association, qualifier)) {
    	String formalPartText = HidUtils.toStringBuilder(AssociationUtils.getNiceFormalPart(association, qualifier), showCompletePath, showCompleteOperator, addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess, languageKind).toString();
    	String actualPartText = HidUtils.toStringBuilder(AssociationUtils.getActualPart(association, qualifier), showCompletePath, showCompleteOperator, addOperatorParentheses, translateAssociations, showMethodCallArguments, showInvisibleAccess, languageKind).toString();
    	return patternNamedAssociationToString(associationSymbol, formalPartText, actualPartText);
    }

    // other
    return "";
	}

	/*
	 * Transform the named association to a string
	 *
	 */
	static final String namedAssociationToString(String associationSymbol, String formalPartText, String actualPartText) {
		// if the symbol is =>
		if ("=>".equals(associationSymbol)) {
			// With "=>" the form is "a => b"; an absent actual gives "a => " with the trailing
			// space kept.
			return new StringBuilder().append(formalPartText).append(" ").append(associationSymbol).append(" ").append((actualPartText != null) ? actualPartText : "").toString();
		}
		// Any other symbol prints as symbol, formal, then the actual in parentheses, e.g. "." +
		// "d" + "(x)" gives ".d(x)", and a null actual gives ".d()".
		return new StringBuilder().append(associationSymbol).append(formalPartText).append("(").append((actualPartText != null) ? actualPartText : "").append(")").toString();
	}

	/*
	 * Transform the named association to a string using pattern
	 *
	 */
	static final String patternNamedAssociationToString(String associationSymbol, String formalPartText, String actualPartText) {
		// if the symbol is =>
		if ("=>".equals(associationSymbol)) {
			return new StringBuilder().append(formalPartText).append(" ").append(associationSymbol).append(" ").append((actualPartText != null) ? actualPartText : "").toString();
		}
		// The pattern form drops the parentheses, e.g. "." + "d" + "x" gives "d.x"; the formal
		// comes before the symbol here.
		return new StringBuilder().append(formalPartText).append(associationSymbol).append((actualPartText != null) ? actualPartText : "").toString();
	}

	/*
	 *
	 * Check whether the object is an unconnected.
	 *
	 */
	public static final boolean isUnconnectedType(IHidObject value) {
		if (value instanceof IHidImplicit) {
			return ((IHidImplicit) value).isUnconnectedAssociation();
		}
		// Besides implicit objects, a plain HID whose name equals the unconnected marker also
		// counts, so both representations are recognised.
		if ((value instanceof IHid) && (IHidImplicitConstants.ImplicitType.IMPLICIT_UNCONNECTED_STRING.equals(((IHid) value).getName()))) {
			return true;
		}
		return false;
	}

	/*
	 *
	 * Check whether the object is an connected.
	 *
	 */
	public static final boolean isConnectedType(IHidObject value) {
		if (value instanceof IHidImplicit) {
			return ((IHidImplicit) value).isConnectedAssociation();
		}

		if ((value instanceof IHid) && (IHidImplicitConstants.ImplicitType.IMPLICIT_CONNECTED_STRING.equals(((IHid) value).getName()))) {
			return true;
		}

		return false;
	}

	/*
	 *
	 * Check whether the object is a .* association.
	 *
	 */
	static final boolean isDotStarConnectedType(IHidObject value) {
		if (value instanceof IHidImplicit) {
			if (((IHidImplicit) value).isDotStarAssociation()) {
				return true;
			}
		}
		return false;
	}

	/*
	 *
	 * Check whether the object is open unconnected.
	 *
	 */
	public static final boolean isOpenUnconnectedType(IHidObject value) {
		if (value instanceof IHidImplicit) {
			if (((IHidImplicit) value).isOpenAssociation()) {
				return true;
			}
		}
		return false;
	}

	/*
	 *
	 * Return whether the port association is "ordered unconnected",
	 * or in other words is not a port.
	 *
	 */
	public static final boolean isOrderedUnconnected(IHidObject association, long qualifier) {
		IHidObject formalPartRaw = getFormalPartRaw(association, qualifier);
		// A missing formal counts as ordered, so a non-operator or operator without an
		// occurrence is reported as ordered unconnected unless it has a real actual.
		if ((formalPartRaw != null && !isUnconnectedType(formalPartRaw))
				|| (formalPartRaw == null && internalHasActualPart(association, qualifier))) {
			return false;
		}
		return true;
	}

	/*
	 *
	 * Return whether the port association is "ordered connected",
	 * or in other words is a normal port association, ordered, not named.
	 *
	 */
	public static final boolean isOrderedConnected(IHidObject association, long qualifier) {
		IHidObject formalPartRaw = getFormalPartRaw(association, qualifier);
		// True needs a missing or connected-marker formal and a real actual after filtering, so an
		// open or unconnected actual makes this false.
		if ((formalPartRaw != null && !isConnectedType(formalPartRaw)) || !internalHasActualPart(association, qualifier)) {
			return false;
		}

		return true;
	}

	/*
	 *
	 * Check whether the object is a .* association.
	 *
	 */
	static final boolean isDotStarConnected(IHidObject association, long qualifier) {
		IHidObject formalPart = getFormalPartRaw(association, qualifier);
		return (isDotStarConnectedType(formalPart));
	}

	/*
	 *
	 * Check whether the object is open unconnected.
	 *
	 */
	static final boolean isOpenUnconnected(IHidObject association, long qualifier) {
		IHidObject actualPart = getActualPartRaw(association, qualifier);
		return (isOpenUnconnectedType(actualPart));
	}

	/*
	 *
	 * Check whether the association is implicit named connected,
	 * in other words if it has a formal part and an implicit connected actual part.
	 *
	 * .d
	 *
	 */
	static final boolean isImplicitNamedConnected(IHidObject association, long qualifier) {
		// The nice formal excludes pseudo-types, so this only matches a real formal paired with
		// the connected marker as actual, e.g. ".d".
		if (internalHasFormalPart(association, qualifier) && (isConnectedType(getActualPartRaw(association, qualifier)))) {
			return true;
		}
		return false;
	}

	/*
	 *
	 * Return whether the port association is "named unconnected",
	 * or in other words looks like .d(open) or .d(), but not .d or .d(d).
	 */
	static final boolean isNamedUnconnected(IHidObject association, long qualifier) {
		IHidObject internalGetActualPart = getActualPartRaw(association, qualifier);
		// The raw actual is used because getActualPart would have filtered the unconnected and
		// open markers this check looks for.
		if (internalHasFormalPart(association, qualifier) && (isUnconnectedType(internalGetActualPart) || isOpenUnconnectedType(internalGetActualPart))) {
			return true;
		}
		return false;
	}

	/*
	 *
	 * Return whether the port association is "named connected",
	 * or in other words is a normal association. Ie .d(d)
	 *
	 */
	static final boolean isNamedConnected(IHidObject association, long qualifier) {
		// Both parts come from the filtered getters, so any marker on either side makes this
		// false.
		if (internalHasFormalPart(association, qualifier) && internalHasActualPart(association, qualifier)) {
			return true;
		}
		return false;
	}

	/*
	 *
	 * Return whether the port association is "unconnected",
	 * whether ordered or named doesn't matter if it's unconnected.
	 *
	 * the "getActualPart(association, qualifier)" doesn't return the unconnected type,
	 * and we need to check for unconnected types here.
	 *
	 */
	static final boolean isUnconnected(IHidObject association, long qualifier) {
		IHidObject actualPartRaw = getActualPartRaw(association, qualifier);

		// The raw actual is needed here, as getActualPart would return null for both markers.
		if (!isUnconnectedType(actualPartRaw) && !isOpenUnconnectedType(actualPartRaw)) {
			return false;
		}

		return true;
	}
	
	/*
	 *
	 * Return whether the association has no real formal part (missing, connected or unconnected).
	 *
	 */
	public static boolean isOrdered(IHidObject association, long qualifier) {
		IHidObject formalPartRaw = getFormalPartRaw(association, qualifier);
		// Formals that are missing or are the connected or unconnected markers all count as
		// ordered; only a real formal, including .*, makes it named.
		if (formalPartRaw != null && !isConnectedType(formalPartRaw) && !isUnconnectedType(formalPartRaw)) {
			return false;
		}
		
		return true;
	}
}
