package ro.evvono.dvt.model.problems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A problem waiver: problems that one of its match clauses matches get the waiver's severity (no
 * severity keeps the problem's own).
 */
public class DVTProblemWaiver {

	/**
	 * Orders waivers by their order number, the position at which they were read from their file.
	 */
	public static final Comparator<DVTProblemWaiver> WAIVER_ORDER_COMPARATOR = Comparator
			.comparingInt(DVTProblemWaiver::getOrder);

	private String fName = "";

	private String fDescription;

	/**
	 * Null means matched problems keep their own severity.
	 */
	private Severity fSeverity;

	private final List<DVTProblemMatcher> fMatchClauses = new ArrayList<>();

	private String fWaiverDefFile;

	private int fWaiverDefLine;

	/**
	 * Position among the waivers of the same file, starting at 0; waivers from different files can
	 * share a number.
	 */
	private int fOrder;

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		// Null is stored as empty, which lets toString call isEmpty without a null check.
		fName = name == null ? "" : name;
	}

	public String getDescription() {
		return fDescription;
	}

	public void setDescription(String description) {
		fDescription = description;
	}

	public Severity getSeverity() {
		return fSeverity;
	}

	public void setSeverity(Severity severity) {
		fSeverity = severity;
	}

	public List<DVTProblemMatcher> getMatchClauses() {
		// Returns the live list, so clauses added through it become part of this waiver.
		return fMatchClauses;
	}

	public void addMatchClause(DVTProblemMatcher matcher) {
		fMatchClauses.add(matcher);
	}

	public String getWaiverDefFile() {
		return fWaiverDefFile;
	}

	public int getWaiverDefLine() {
		return fWaiverDefLine;
	}

	public void setWaiverDef(String file, int line) {
		fWaiverDefFile = file;
		fWaiverDefLine = line;
	}

	public int getOrder() {
		return fOrder;
	}

	public void setOrder(int order) {
		fOrder = order;
	}

	@Override
	public String toString() {
		return (fName.isEmpty() ? "" : fName + " ") + (fSeverity == null ? "KEEP_SEVERITY" : fSeverity) + " "
				+ fMatchClauses + (fWaiverDefFile == null ? "" : " (" + fWaiverDefFile + ":" + fWaiverDefLine + ")");
	}
}
