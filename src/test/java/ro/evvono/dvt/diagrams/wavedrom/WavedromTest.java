package ro.evvono.dvt.diagrams.wavedrom;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WavedromTest {

	@Test
	void waveJsonRendersToSvgWithItsSignals() throws Exception {
		String svg = Wavedrom.getInstance().generateSVG(
				"{signal: [{name: 'clk', wave: 'p...'}, {name: 'ack', wave: '0.1.'}]}", false);

		assertTrue(svg.startsWith("<svg"), svg);
		assertTrue(svg.contains(">clk<"));
		assertTrue(svg.contains(">ack<"));
	}
}
