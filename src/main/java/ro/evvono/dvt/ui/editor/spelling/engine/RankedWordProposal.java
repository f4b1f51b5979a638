package ro.evvono.dvt.ui.editor.spelling.engine;

/**
 * A correction for a misspelled word with its rank: the higher the rank, the closer the correction
 * is to the misspelled word. Proposals sort by increasing rank, so the best come last.
 */
public final class RankedWordProposal implements Comparable<RankedWordProposal> {

	private final String fText;

	private final int fRank;

	public RankedWordProposal(String text, int rank) {
		fText = text;
		fRank = rank;
	}

	public String getText() {
		return fText;
	}

	public int getRank() {
		return fRank;
	}

	@Override
	public int compareTo(RankedWordProposal other) {
		// Higher rank sorts later: ranks -120 and -50 sort as -120, then -50.
		int result = Integer.compare(fRank, other.fRank);
		// equal ranks: alphabetical order, the first word last (it counts as the better one)
		return result != 0 ? result : other.fText.compareTo(fText);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality ignores the rank, so a hash set holds one proposal per text. compareTo can
		// still order two equal proposals apart.
		return obj instanceof RankedWordProposal && fText.equals(((RankedWordProposal) obj).fText);
	}

	@Override
	public int hashCode() {
		return fText.hashCode();
	}

	@Override
	public String toString() {
		return fText + " (" + fRank + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
