/*
 * Integer codes for ways of accessing a hid, plus two immutable request objects that pair a hid or
 * an operator with its parser path and occurrence. Each request class can only be built through
 * its static of() factory, which returns null instead of an object whenever a required reference
 * is missing, so every request that exists has non-null core fields.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.ParserPath;

public interface IHidHolderConstants {
	/**
	 * Integer.MIN_VALUE keeps the "no access" marker far from the small access codes 0 to 5; the
	 * codes are not declared in numeric order.
	 */
	public static final int NO_ACCESS = Integer.MIN_VALUE;
	public static final int DOT_ACCESS = 0;
	public static final int COLON_ACCESS = 1;
	public static final int ARGUMENT_ACCESS = 4;
	public static final int COLON_COLON_ACCESS = 2;
	public static final int RANDOMIZE_ACCESS = 3;
	public static final int ATTRIBUTE_ACCESS = 5;

	public static class HidRequest {

		public final Hid hid;
		public final ParserPath parserPath;
		public final HidOccurrence occurrence;
		public final int openBoundary;
		public final boolean isInsideEncrypted;

		/**
		 * Private so that every instance passes the null checks in of().
		 */
		private HidRequest(Hid hid, ParserPath parserPath, HidOccurrence occurrence, int openBoundary, boolean isInsideEncrypted) {
			this.hid = hid;
			this.parserPath = parserPath;
			this.occurrence = occurrence;
			this.openBoundary = openBoundary;
			this.isInsideEncrypted = isInsideEncrypted;
		}

		/**
		 * Returns null, not an exception, when hid, parserPath or occurrence is null, so callers
		 * must check the result; openBoundary and isInsideEncrypted are stored unchecked.
		 */
		public final static HidRequest of(Hid hid, ParserPath parserPath, HidOccurrence occurrence, int openBoundary, boolean isInsideEncrypted) {
			if (hid == null || parserPath == null || occurrence == null) {
				return null;
			} else {
				return new HidRequest(hid, parserPath, occurrence, openBoundary, isInsideEncrypted);
			}
		}

		/**
		 * Cannot fail on hid or occurrence, since of() rejects nulls for both.
		 */
		@Override
		public String toString() {
			// Renders as name@[offset]; a null name prints as "null".
			return hid.name + "@[" + occurrence.getOffset() + "]";
		}
	}

	/**
	 * Same shape and null rules as HidRequest, for an operator, without an open boundary.
	 */
	public static class OperatorRequest {
		public final HidOperator operator;
		public final ParserPath parserPath;
		public final HidOperatorOccurrence occurrence;
		public final boolean isInsideEncrypted;

		private OperatorRequest(HidOperator operator, ParserPath parserPath, HidOperatorOccurrence occurrence, boolean isInsideEncrypted) {
			this.operator = operator;
			this.parserPath = parserPath;
			this.occurrence = occurrence;
			this.isInsideEncrypted = isInsideEncrypted;
		}

		/**
		 * Returns null when operator, parserPath or occurrence is null.
		 */
		public final static OperatorRequest of(HidOperator operator, ParserPath parserPath, HidOperatorOccurrence occurrence, boolean isInsideEncrypted) {
			if (operator == null || parserPath == null || occurrence == null) {
				return null;
			} else {
				return new OperatorRequest(operator, parserPath, occurrence, isInsideEncrypted);
			}
		}

		@Override
		public String toString() {
			// The operator text comes from HidUtils, with the occurrence offset appended in
			// brackets.
			return HidUtils.toString(operator, true, true) + "@[" + occurrence.getOffset() + "]";
		}
	}
}
