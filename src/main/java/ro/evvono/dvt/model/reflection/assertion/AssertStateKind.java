/*
 * Kinds of states in an assertion's state machine, also used as the operator of an evaluation
 * context.
 */
package ro.evvono.dvt.model.reflection.assertion;

public enum AssertStateKind {

	HEAD,			// 0
	ATOM,			// 1
	SEQ_ITEM_MATCH,	// 2
	WAITING_EVENT,	// 3
	SUCCESS,		// 4
	FAIL,			// 5
	DELAY,			// 6
	DELAY_RANGE,	// 7
	NOT,			// 8
	OR,				// 9
	AND,			// 10
	INTERSECT,		// 11
	ABBREV,			// 12
	ABBREV_RANGE,	// 13
	PROP_SEQ_CALL;	// 14
}
