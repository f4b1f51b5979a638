package ro.evvono.dvt.utils;

import java.io.Serializable;
import java.util.Objects;

/**
 * A small immutable pair record, meant for light use.
 * 
 * @param <F> type of the first element
 * @param <S> type of the second element
 */
public record Pair<F, S>(F first, S second) implements Serializable {

    /**
	 *	default 
	 */
	
	private static final long serialVersionUID = 1L;

	@Override
	public final int hashCode() {
		
		// Built from both fields, in step with equals below.
		return Objects.hashCode(first) + 31 * Objects.hashCode(second);
	}
	
	@Override
	public final boolean equals(final Object obj) {
		
		if (this == obj) {
			
			return true;
		}
		
		Pair<?,?> p;
		
		// The second test always holds, since p is assigned obj; the check rests on instanceof
		// alone.
		if ((obj instanceof Pair) && (p = (Pair<?,?>)obj) == (Pair<?,?>)obj) {
			
			return Objects.equals(first, p.first) && Objects.equals(second, p.second);
		}
		
		return false;
	}
	
	@Override
	public final String toString() {
		
		return "(" + first + ", " + second + ")";
	}
}
