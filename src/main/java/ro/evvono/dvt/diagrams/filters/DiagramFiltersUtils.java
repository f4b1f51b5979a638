package ro.evvono.dvt.diagrams.filters;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.DVTPlugin;

public class DiagramFiltersUtils {

	/**
	 * The contents of a filter set together with its reduce/hide settings.
	 */
	public static class FilterBundle {

		public String filterSetContents;
		public boolean reducePorts;
		public boolean reduceGates;
		public boolean reduceBlocks;
		public boolean hidePlainAssigns;

		public FilterBundle(String filterSetContents, boolean reducePorts, boolean reduceGates,
				boolean reduceBlocks, boolean hidePlainAssigns) {
			this.filterSetContents = filterSetContents;
			this.reducePorts = reducePorts;
			this.reduceGates = reduceGates;
			this.reduceBlocks = reduceBlocks;
			this.hidePlainAssigns = hidePlainAssigns;
		}

		public FilterBundle() {
			this.filterSetContents = "";
			this.reducePorts = false;
			this.reduceGates = false;
			this.reduceBlocks = false;
			this.hidePlainAssigns = false;
		}

		public String serializeBundle() {
			StringBuilder sb = new StringBuilder();
			buildString(sb, this);
			return sb.toString();
		}
	}

	/**
	 * Retrieves the filters specific to the set in the preferences.
	 * 
	 * @param prefConstName
	 *          preference constant
	 * @return a saved filter bundle [filter set name, filtering settings] pair based on the given key.
	 */
	public static Map<String, FilterBundle> getFiltersBundle(String prefConstName) {

		String serializedFilterSets = DVTPlugin.getDefault().getPreferenceStore().getString(prefConstName);

		if (serializedFilterSets == null || serializedFilterSets.isEmpty()) {
			return Collections.emptyMap();
		}

		// Sets are stored back to back, each ending with the NEW_SET marker, so a trailing empty
		// piece is skipped below.
		String[] filterSetsAsStrings = serializedFilterSets.split("NEW_SET");

		Map<String, FilterBundle> filterSets = new LinkedHashMap<String, FilterBundle>();
		for (String set : filterSetsAsStrings) {
			if (set.trim().isEmpty()) {
				continue;
			}
			// Layout per set is the name line, then optional flag lines, then the filter lines.
			String[] setParts = set.split("\n");
			// A set with only a name line gets an empty bundle with every flag off.
			if (setParts.length == 1) {
				filterSets.put(setParts[0].trim(), new FilterBundle());
				continue;
			}
			int start = 1;
			boolean reducePorts = false;
			boolean reduceGates = false;
			boolean reduceBlocks = false;
			boolean hidePlainAssigns = false;
			// Flags are only recognised in the fixed order written by buildString; a flag line out
			// of order is kept as filter text.
			if ("reducePorts".equals(setParts[start])) {
				reducePorts = true;
				start++;
			}
			if (setParts.length > start && "reduceGates".equals(setParts[start])) {
				reduceGates = true;
				start++;
			}
			if (setParts.length > start && "reduceBlocks".equals(setParts[start])) {
				reduceBlocks = true;
				start++;
			}
			if (setParts.length > start && "hidePlainAssigns".equals(setParts[start])) {
				hidePlainAssigns = true;
				start++;
			}
			StringBuilder sb = new StringBuilder();
			// Each kept line gets a newline again, so "a\nb" becomes "a\nb\n".
			for (int i = start; i < setParts.length; i++) {
				sb.append(setParts[i]);
				sb.append("\n");
			}
			// A later set with the same trimmed name replaces an earlier one, while the map keeps
			// first-insertion order.
			filterSets.put(setParts[0].trim(), new FilterBundle(sb.toString(), reducePorts, reduceGates, reduceBlocks,
					hidePlainAssigns));
		}
		return filterSets;
	}

	/**
	 * Saves the filters in the preference store.
	 * 
	 * @param filterSets
	 *          the new filters to be written
	 * @param override
	 *          if true: overwrite the existing filters, otherwise append the new filters
	 * @param prefConstName
	 *          preference constant
	 */
	public static void saveFilters(Map<String, FilterBundle> filterSets, String prefConstName, boolean override) {
		if (filterSets == null || filterSets.isEmpty()) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, FilterBundle> entry : filterSets.entrySet()) {
			String setName = entry.getKey();
			// The set named None is never persisted.
			if ("None".equals(setName)) {
				continue;
			}
			sb.append(setName);
			sb.append("\n");
			FilterBundle filterBundle = entry.getValue();
			buildString(sb, filterBundle);
			// Every set, including the last, is followed by the marker, matching the split in
			// getFiltersBundle.
			sb.append("NEW_SET");
		}

		if (override) {
			DVTPlugin.getDefault().getPreferenceStore().setValue(prefConstName, sb.toString());
		} else {
			String currentValue = DVTPlugin.getDefault().getPreferenceStore().getString(prefConstName);
			String toAdd = sb.toString();
			// An empty result here leaves the stored value unchanged.
			toAdd = checkSameNamedFilters(currentValue, toAdd);
			DVTPlugin.getDefault().getPreferenceStore().setValue(prefConstName, currentValue + toAdd);
		}
	}

	/**
	 * Checks all the new filter names from the set with the filters already existing. If a duplicate name is found, a quote character
	 * will be added beside the new name.
	 * 
	 * @param currentValue
	 *          already existing filters
	 * @param newValue
	 *          new filters to check
	 * @return a set of filter string where the duplicated filter names are all unique, or an empty string if no new set was found
	 */
	private static String checkSameNamedFilters(String currentValue, String newValue) {
		List<String> currentFilterValues = Arrays.asList(currentValue.split("NEW_SET"));
		String[] newFilterValues = newValue.split("NEW_SET");
		Set<String> names = new HashSet<String>();
		boolean isUniqueSet = false;
		int offset = 0;

		for (String filter : currentFilterValues) {
			if (filter.trim().isEmpty()) {
				continue;
			}
			// Only the trimmed first line, the set name, is used for duplicate detection.
			names.add(filter.split("\n")[0].trim());
		}

		for (String filter : newFilterValues) {
			int segmentStart = offset;
			offset += filter.length() + "NEW_SET".length();
			if (filter.trim().isEmpty()) {
				continue;
			}
			// A set already stored with identical text is skipped, and its name is not reserved.
			if (!currentFilterValues.contains(filter)) {
				isUniqueSet = true;
				String firstLine = filter.split("\n")[0].trim();
				String name = firstLine;
				boolean quote = false;
				// Primes are appended until the name is unused, so "A" with "A" and "A'" taken
				// becomes "A''".
				while (!names.add(name)) {
					name += "'";
					quote = true;
				}
				if (quote) {
					// Only the first literal occurrence of the name within this set is replaced, quoted
					// so regex characters in names are taken literally.
					newValue = newValue.substring(0, segmentStart)
							+ filter.replaceFirst(Pattern.quote(firstLine), Matcher.quoteReplacement(name))
							+ newValue.substring(segmentStart + filter.length());
					offset += name.length() - firstLine.length();
				}
			}
		}

		// Returns an empty string when every new set already exists verbatim.
		return isUniqueSet ? newValue : "";
	}

	/**
	 * gets the serialized string representation of filters/ settings bundle
	 * 
	 * @param sb
	 *          the serialized string with the filters name and content
	 * @param filterBundle
	 *          the filter settings and contents to serialize
	 */
	private static void buildString(StringBuilder sb, FilterBundle filterBundle) {
		if (filterBundle != null) {
			// Flag order must match the parsing order in getFiltersBundle.
			sb.append(filterBundle.reducePorts ? "reducePorts\n" : "");
			sb.append(filterBundle.reduceGates ? "reduceGates\n" : "");
			sb.append(filterBundle.reduceBlocks ? "reduceBlocks\n" : "");
			sb.append(filterBundle.hidePlainAssigns ? "hidePlainAssigns\n" : "");
			sb.append(filterBundle.filterSetContents != null ? filterBundle.filterSetContents : "");
		}
	}
}
