package ro.evvono.dvt.model.reflection.assertion;

import java.util.Objects;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Key identifying an event control together with the evaluator in which it is used. Equality and hash code depend only on the event
 * control key and the evaluator, not on the event control operator.
 */
public class XEventControlKey {

	/**
	 * Only this key and the evaluator take part in equals and hashCode.
	 */
	private final String eventControlKey;
	/**
	 * Excluded from equality: two keys that differ only in operator are equal, so a map keeps
	 * whichever operator was stored first.
	 */
	private final IHidOperator eventControlOp;
	private final IHidEvaluator evaluator;

	public XEventControlKey(String eventControlKey, IHidOperator eventControlOp, IHidEvaluator evaluator) {
		this.eventControlKey = eventControlKey;
		this.eventControlOp = eventControlOp;
		this.evaluator = evaluator;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, which keeps hash-based lookups consistent; null
		// fields are allowed.
		return Objects.hash(this.eventControlKey, this.evaluator);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof XEventControlKey)) {
			return false;
		}
		XEventControlKey other = (XEventControlKey) obj;
		if (!Objects.equals(this.eventControlKey, other.eventControlKey)
				|| !Objects.equals(this.evaluator, other.evaluator)) {
			return false;
		}
		return true;
	}

	public IHidOperator getEventControlOp() {
		return eventControlOp;
	}

	public IHidEvaluator getEvaluator() {
		return evaluator;
	}

}
