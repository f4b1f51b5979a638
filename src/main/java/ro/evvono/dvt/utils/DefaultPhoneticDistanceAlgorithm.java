package ro.evvono.dvt.utils;

/**
 * Edit distance between two words, in hundredths of an edit: inserting, deleting or replacing a
 * character, or swapping two neighbours, costs 100; replacing a letter by the same letter in the
 * other case costs 10. A threshold of 100 per two characters of the typed word (see
 * {@link DVTStringUtil#getWordDistanceThreshold(String)}) thus allows about one typo in two
 * characters.
 */
public class DefaultPhoneticDistanceAlgorithm implements IPhoneticDistanceAlgorithm {

	private static final int EDIT_COST = 100;

	private static final int CASE_COST = 10;

	@Override
	public int getDistance(String left, String right) {
		final int n = left.length();
		final int m = right.length();
		// d[i][j]: distance between the first i characters of left and the first j of right
		int[][] d = new int[n + 1][m + 1];
		for (int i = 1; i <= n; i++) {
			// An empty prefix against i characters costs i deletions, e.g. d[3][0] = 300.
			d[i][0] = d[i - 1][0] + EDIT_COST;
		}
		for (int j = 1; j <= m; j++) {
			d[0][j] = d[0][j - 1] + EDIT_COST;
		}
		for (int i = 1; i <= n; i++) {
			char a = left.charAt(i - 1);
			for (int j = 1; j <= m; j++) {
				char b = right.charAt(j - 1);
				int best = d[i - 1][j - 1] + replaceCost(a, b);
				best = Math.min(best, d[i - 1][j] + EDIT_COST);
				best = Math.min(best, d[i][j - 1] + EDIT_COST);
				// A swap of two different neighbours: "ab" to "ba" costs 100, not 200. Equal
				// letters are left out, since swapping them changes nothing.
				if (i > 1 && j > 1 && a == right.charAt(j - 2) && left.charAt(i - 2) == b && a != b) {
					best = Math.min(best, d[i - 2][j - 2] + EDIT_COST);
				}
				d[i][j] = best;
			}
		}
		return d[n][m];
	}

	private static int replaceCost(char a, char b) {
		if (a == b) {
			return 0;
		}
		// Case only: "Foo" against "foo" is 10.
		if (Character.toLowerCase(a) == Character.toLowerCase(b)) {
			return CASE_COST;
		}
		return EDIT_COST;
	}
}
