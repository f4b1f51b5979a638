/*
 * Serializable ordered list of pattern strings; equality and hashing compare the list contents in
 * order.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ElabLiblist implements Serializable{
	private static final long	serialVersionUID	= 1L;
	private List<String> elabListlists = new ArrayList<String>();
	
	public void add(String pattern){
		elabListlists.add(pattern);
	}
	
	public boolean isEmpty(){
		return elabListlists.isEmpty();
	}


	/**
	 * Returns the backing list itself, so callers that add to it change this object and its hash.
	 */
	public List<String> getElabListlists() {
		return elabListlists;
	}

	@Override 
	public String toString(){
		// An empty list prints as an empty string rather than "[]"; otherwise output looks like
		// "[a, b]".
		if (elabListlists.isEmpty())
			return "";
		return elabListlists.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((elabListlists == null) ? 0 : elabListlists.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ElabLiblist))
			return false;
		ElabLiblist other = (ElabLiblist) obj;
		if (elabListlists == null) {
			if (other.elabListlists != null)
				return false;
		} else if (!elabListlists.equals(other.elabListlists))
			return false;
		return true;
	}
}
