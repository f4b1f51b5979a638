/*
 * Checks that adding VSS as an implicit supply port to domain PD_TOP records it as the primary
 * ground supply, with direction out and label VSS.
 */
package ro.evvono.dvt.power.format.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.buildconfig.DVTPowerFormatKind;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFSupplyPortInfo;

class DVTPFUtilsTest {

	@Test
	void implicitSupplyPortKeepsDirectionAndLabel() {
		DVTPFModel pfModel = new DVTPFModel("top.upf", Collections.emptyList(), DVTPowerFormatKind.UPF, 0);
		DVTPFInfo pfInfo = new DVTPFInfo("PD_TOP", "top.upf", 1, 1, null, null);

		DVTPFUtils.addSupplyPort("VSS", pfInfo, pfModel, true);

		DVTPFSupplyPortInfo port = pfInfo.getPrimaryGroundSupply();
		assertEquals("out", port.getDirection());
		assertEquals("VSS", port.getLabel());
	}
}
