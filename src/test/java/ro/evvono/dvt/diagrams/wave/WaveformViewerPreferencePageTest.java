/*
 * Checks that the waveform viewer preference page saves its rows of extension and conversion
 * command to the preference store and reads them back unchanged. One of the commands contains a
 * semicolon. A DVTPlugin whose getPreferenceStore returns an in-memory PreferenceStore is built
 * before the page. Rows are then injected into the inherited private table field and saved with
 * performOk. The stored fsdb command is checked, and the rows are reloaded through the private
 * updateFromStore.
 */
package ro.evvono.dvt.diagrams.wave;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.preferences.language.TablePreferencePage;
import ro.evvono.dvt.ui.preferences.language.TableSymbol;

class WaveformViewerPreferencePageTest {

	@Test
	void aScriptWithASemicolonIsSavedAndLoadedWithTheOtherMappings() throws Exception {
		// The instance is never stored, so it matters only through its construction, which comes
		// before page.init.
		new DVTPlugin() {
			private final IPreferenceStore store = new PreferenceStore();

			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		String script = "fsdb2vcd ${dump_file} > out.vcd; cat out.vcd";
		WaveformViewerPreferencePage page = new WaveformViewerPreferencePage();
		page.init(null);
		// The field is declared on TablePreferencePage, so getDeclaredField must be asked of that
		// class and not of the page's own class.
		Field symbols = TablePreferencePage.class.getDeclaredField("fTableSymbols");
		symbols.setAccessible(true);
		// Wrapped in an ArrayList because List.of gives an immutable list.
		symbols.set(page, new ArrayList<>(List.of(new TableSymbol("FSDB", script, "script"),
				new TableSymbol("VPD", "vpd2vcd ${dump_file}", "command"))));
		page.performOk();
		// The row is named FSDB, but the test expects a lookup by the lower-case extension to find
		// its command.
		assertEquals(script, PrefConst.getExtensionConversionCommand("fsdb"));

		Method load = WaveformViewerPreferencePage.class.getDeclaredMethod("updateFromStore");
		load.setAccessible(true);
		load.invoke(page);
		List<?> rows = (List<?>) symbols.get(page);
		// Column 1 of each reloaded row is compared in saved order, so the semicolon script must
		// come back whole and ahead of the second row's command.
		assertEquals(List.of(script, "vpd2vcd ${dump_file}"),
				rows.stream().map(row -> ((TableSymbol) row).getColumnText(1)).toList());
	}
}
