package ro.evvono.dvt.ui.views.checks;

import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Result of one checks computation. The total and shown counts are fixed at construction, while
 * the per-language counters start at zero and are filled in through setters afterwards.
 */
public class ChecksViewInput {
	
	/**
	 * Total number of checks
	 */
	private final int fTotalChecks;
	
	/**
	 * Number of checks that will be shown (not filtered)
	 */
	private final int fNotFilteredChecks;

	/**
	 * 	e language checks
	 */
	private int fNrOfEChecks = 0;

	/**
	 * 	e language expect
	 */
	private int fNrOfEExpects = 0;

	/**
	 * e language asserts
	 */
	private int fNrOfEAsserts = 0;

	/**
	 * 	e language assumptions
	 */
	private int fNrOfEAssumption = 0;
	
	/**
	 * 	vlog language immediate assertions
	 */
	private int fNrOfVlogImmediateAssertions = 0;

	/**
	 * 	vlog language concurrent assertions
	 */
	private int fNrOfVlogConcurrentAssertions = 0;

	/**
	 * 	vlog language immediate assumptions
	 */
	private int fNrOfVlogImmediateAssumptions = 0;

	/**
	 * 	vlog language concurrent assumptions
	 */
	private int fNrOfVlogConcurrentAssumptions = 0;
	
	/**
	 * 	vlog language expects
	 */
	private int fNrOfVlogExpects = 0;

	
	/**
	 * The list of to be shown check elements that will be shown in the view
	 */
	private List<IDVTElementWrapper> fElements;
	
	/**
	 * True indicates that the list of wrapper elements has at least one wrapper element
	 * hidden from view by the GUI filters
	 */
	private boolean fHasGUIFilteredElements;
	
	/**
	 * The element list is kept as given, not copied. The per-language counters stay at zero until
	 * their setters are called.
	 */
	public ChecksViewInput(int totalChecks, int notFilteredChecks, List<IDVTElementWrapper> elements, boolean hasGUIFilteredElements) {
		this.fTotalChecks = totalChecks;
		this.fNotFilteredChecks = notFilteredChecks;
		this.fElements = elements;
		this.fHasGUIFilteredElements = hasGUIFilteredElements; 
	}
	
	public List<IDVTElementWrapper> getElements() {
		return fElements;
	}
	
	public int getTotalChecks() {
		return fTotalChecks;
	}
	
	/**
	 * Can be lower than getTotalChecks when filters hide checks.
	 */
	public int getNotFilteredChecks() {
		return fNotFilteredChecks;
	}
	
	public int getNrOfEChecks() {
		return fNrOfEChecks;
	}

	public void setNrOfEChecks(int nrOfEChecks) {
		this.fNrOfEChecks = nrOfEChecks;
	}

	public int getNrOfEExpects() {
		return fNrOfEExpects;
	}

	public void setNrOfEExpects(int nrOfEExpects) {
		this.fNrOfEExpects = nrOfEExpects;
	}

	public int getNrOfEAsserts() {
		return fNrOfEAsserts;
	}

	public void setNrOfEAsserts(int nrOfEAsserts) {
		this.fNrOfEAsserts = nrOfEAsserts;
	}

	/**
	 * The singular name is used in both the getter and the setter, so callers must match it.
	 */
	public int getNrOfEAssumption() {
		return fNrOfEAssumption;
	}

	public void setNrOfEAssumption(int nrOfEAssumption) {
		this.fNrOfEAssumption = nrOfEAssumption;
	}

	public int getNrOfVlogImmediateAssertions() {
		return fNrOfVlogImmediateAssertions;
	}

	public void setNrOfVlogImmediateAssertions(int nrOfVlogImmediateAssertions) {
		this.fNrOfVlogImmediateAssertions = nrOfVlogImmediateAssertions;
	}

	public int getNrOfVlogConcurrentAssertions() {
		return fNrOfVlogConcurrentAssertions;
	}

	public void setNrOfVlogConcurrentAssertions(int nrOfVlogConcurrentAssertions) {
		this.fNrOfVlogConcurrentAssertions = nrOfVlogConcurrentAssertions;
	}

	public int getNrOfVlogImmediateAssumptions() {
		return fNrOfVlogImmediateAssumptions;
	}

	public void setNrOfVlogImmediateAssumptions(int nrOfVlogImmediateAssumptions) {
		this.fNrOfVlogImmediateAssumptions = nrOfVlogImmediateAssumptions;
	}

	public int getNrOfVlogConcurrentAssumptions() {
		return fNrOfVlogConcurrentAssumptions;
	}

	public void setNrOfVlogConcurrentAssumptions(int nrOfVlogConcurrentAssumptions) {
		this.fNrOfVlogConcurrentAssumptions = nrOfVlogConcurrentAssumptions;
	}

	public int getNrOfVlogExpects() {
		return fNrOfVlogExpects;
	}

	public void setNrOfVlogExpects(int nrOfVlogExpects) {
		this.fNrOfVlogExpects = nrOfVlogExpects;
	}
	
	/**
	 * True when the GUI filters hide at least one element, even if the list still has shown
	 * elements.
	 */
	public boolean hasGUIFilteredElements() {
		return fHasGUIFilteredElements;
	}
}
