/*
 * Event that wakes the threads the factory has waiting on one unique id.
 */
package ro.evvono.dvt.interpreter.sim;

import ro.evvono.dvt.interpreter.XValueHolderFactory;

public class XResumeThreadEvent implements IXSimEvent {

	private final int uniqueId;
	private XValueHolderFactory factory;
	
	public XResumeThreadEvent(int uniqueId, XValueHolderFactory factory) {
		super();
		this.uniqueId = uniqueId;
		this.factory = factory;
	}

	@Override
	public void execute() {
		factory.resumeWaitingThreads(uniqueId);
	}

	/**
	 * Equality and hash use only uniqueId, so a region holds at most one resume per id; for id 5
	 * the hash is 31 + 5 = 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + uniqueId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof XResumeThreadEvent))
			return false;
		XResumeThreadEvent other = (XResumeThreadEvent) obj;
		if (uniqueId != other.uniqueId)
			return false;
		return true;
	}

}
