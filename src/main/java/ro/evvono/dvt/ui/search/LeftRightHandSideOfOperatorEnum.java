package ro.evvono.dvt.ui.search;

/**
 * enum used in a search structure to indicate if the query matched the
 * element on the left hand side or just on the right of the operator.
 *
 */
public enum LeftRightHandSideOfOperatorEnum {
	/** No operator in the query and no filtering was done on left/rigth hand side of the operator. */
	NEUTRAL_MATCH,
	/** Match was just on the LHS of the operator. */
	LEFT_HAND_MATCH,
	/** Match was just on the RHS of the operator. */
	RIGHT_HAND_MATCH;

	/**
	 * True only for NEUTRAL_MATCH, meaning no left or right side filtering applies.
	 */
	public boolean isNeutralMatch() {
		if (this == NEUTRAL_MATCH) {
			return true;
		}
		return false;
	}

}
