/*
 * Lists the signals of the selected waveform scope in a table and keeps that list in step with the
 * text filters. A filter change enters through stringMatcherUpdated, which builds a promotion
 * matcher from the searched port and passes it to showFilteredSignals. That method copies the
 * scope's child signals and sorts them with WaveSignalViewComparator. It then drops rows whose
 * label fails the default filter and puts in a one-row placeholder list when nothing is left.
 * Subclasses own tableViewer, labelProvider, selectedScope and cleanView, and nothing is shown
 * until tableViewer is set.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.TableViewer;

import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalVar;
import ro.evvono.dvt.utils.StringMatcher;

public abstract class WaveViewerInstanceSignalsViewCommon extends AbstractFilteredView {
	/**
	 * Orders signals in three tiers: IRfPortElement ports before plain signals, then within the
	 * same kind names matching portToPromote first, then case-insensitive names when
	 * alphabeticalSort is set (otherwise equal).
	 */
	static class WaveSignalViewComparator implements Comparator<DVTVCDHierarchicalVar> {

		private StringMatcher portToPromote;
		private boolean alphabeticalSort;

		public WaveSignalViewComparator(StringMatcher portToPromote, boolean alphabeticalSort) {
			this.portToPromote = portToPromote;
			this.alphabeticalSort = alphabeticalSort;
		}

		@Override
		public int compare(DVTVCDHierarchicalVar o1, DVTVCDHierarchicalVar o2) {
			// o1 is checked before o2, so a null or nameless o1 gives -1 even when o2 is also
			// null.
			if (o1 == null) {
				return -1;
			}

			String o1Name = o1.getName();
			if (o1Name == null) {
				return -1;
			}

			if (o2 == null) {
				return 1;
			}

			String o2Name = o2.getName();
			if (o2Name == null) {
				return 1;
			}

			// promote search text
			boolean valid1 = false;
			boolean valid2 = false;
			// With no matcher both flags stay false, so only the port split and name order decide.
			if (portToPromote != null) {
				valid1 = ViewsUtils.matchCamelCaseOrRegex(portToPromote, o1Name);
				valid2 = ViewsUtils.matchCamelCaseOrRegex(portToPromote, o2Name);
			}

			// sort signals/ports
			boolean isInput = o1 instanceof IRfPortElement;
			boolean isOutput = o2 instanceof IRfPortElement;

			// A port against a plain signal is decided here alone: port "clk" against signal "a"
			// gives -1 whatever the names or matcher.
			if ((isInput && isOutput) || (!isInput && !isOutput)) {
				if ((valid1 && valid2) || (!valid1 && !valid2)) {
					// sort alphabetically
					return alphabeticalSort ? o1Name.compareToIgnoreCase(o2Name) : 0;
				} else {
					// promote search text
					if (valid1) {
						// Example with a matcher for "da": "data" against "addr" gives -1, so
						// "data" is listed first.
						return -1;
					} else if (valid2) {
						return 1;
					} else {
						// sort alphabetically
						return alphabeticalSort ? o1Name.compareToIgnoreCase(o2Name) : 0;
					}
				}
			} else {
				return isInput ? -1 : 1;
			}
		}
	}

	/**
	 * One-row lists used as table input in place of an empty result; the row's name is the message
	 * shown.
	 */
	public static final List<DVTVCDHierarchicalVar> WAVE_NO_MATCHES_FOUND = new ArrayList<DVTVCDHierarchicalVar>(1) {
		private static final long serialVersionUID = 1L;
		{
			add(new DVTVCDHierarchicalVar("No matches found.", null, null, null));
		}
	};

	public static final List<DVTVCDHierarchicalVar> WAVE_NO_SIGNALS = new ArrayList<DVTVCDHierarchicalVar>(1) {
		private static final long serialVersionUID = 1L;
		{
			add(new DVTVCDHierarchicalVar("No signals.", null, null, null));
		}
	};
	
	public static final List<DVTVCDHierarchicalVar> INPUT_WAVE_VIEWER_INSTANCE_SIGNALS = new ArrayList<DVTVCDHierarchicalVar>(1) {
		private static final long serialVersionUID = 1L;
		{
			add(new DVTVCDHierarchicalVar("Select an element to see its signals.", null, null, null));
		}
	};

	public static final String ID = "ro.evvono.dvt.ui.views.WaveViewerLeftSignalsInstancesPanelView";
	public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.NO_INFORMATION);
	
	/**
	 * Scope whose child signals are listed; null makes showFilteredSignals call cleanView instead.
	 */
	protected DVTVCDHierarchicalScope selectedScope;
	protected TableViewer tableViewer;
	protected WaveViewerInstanceSignalsViewLabelProvider labelProvider;

	@Override
	public Objection getTextFilterObjection() {
		return Objection.WAVEFORM_VIEWER_INSTANCE_SIGNALS_TEXT_FILTER;
	}

	@Override
	public void stringMatcherUpdated(String uIJobTextFilterId) {
		String searchedPort = getSearchPort(uIJobTextFilterId);
		// A null searched port gives a null matcher, which turns promotion off but still re-runs
		// the listing.
		StringMatcher matcher = searchedPort == null ? null : ViewsUtils.createCamelCaseOrRegexMatcher(searchedPort, true, false);
		showFilteredSignals(matcher);
	}
	
	protected void showFilteredSignals(StringMatcher portToPromote) {
		// Updates that arrive before the table exists are ignored.
		if (tableViewer == null) {
			return;
		}

		if (selectedScope == null) {
			cleanView();

			return;
		}

		// The default filter hides rows whose label text does not match, while portToPromote only
		// reorders them.
		StringMatcher stringMatcher = getStringMatcher("default-filter");

		List<DVTVCDHierarchicalVar> elements = new ArrayList<>();
		Set<DVTVCDHierarchicalVar> signals = selectedScope.getChildSignals();

		// Sorting a copy leaves the scope's own set in its original state.
		List<DVTVCDHierarchicalVar> signalsCopy = new ArrayList<>(signals);
		Collections.sort(signalsCopy, new WaveSignalViewComparator(portToPromote, true));

		for (DVTVCDHierarchicalVar signal : signalsCopy) {
			// Matching goes through labelProvider.getText, so labelProvider must be set whenever
			// the default filter is active.
			if (stringMatcher != null && ! ViewsUtils.matchCamelCaseOrRegex(stringMatcher, labelProvider.getText(signal))) {
				continue;
			}

			elements.add(signal);
		}

		// An empty result shows "No matches found." while a filter is active and "No signals."
		// otherwise.
		if (isFiltered() && elements.isEmpty()) {
			elements = WAVE_NO_MATCHES_FOUND;
		} else if (elements.isEmpty()) {
			elements = WAVE_NO_SIGNALS;
		}

		tableViewer.setInput(elements);
		// The old selection is cleared because it may refer to rows that are no longer in the
		// input.
		tableViewer.setSelection(null);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public EnumSet<ViewKind> getKind() {
		return VIEW_KIND;
	}

	public abstract void cleanView();

	/**
	 * Exposes the label provider only in test mode and returns null otherwise.
	 */
	public WaveViewerInstanceSignalsViewLabelProvider testGetInstanceSignalsViewLabelProvider() {
		if (TestHelper.isTestMode()) {
			return labelProvider;
		}

		return null;
	}
}
