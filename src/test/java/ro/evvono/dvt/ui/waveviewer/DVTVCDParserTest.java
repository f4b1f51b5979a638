/*
 * Writes a small VCD file to a temporary folder and checks that the initial parse reports no
 * generation errors. It also checks that the last timestamp found is 10 even though the identifier
 * a#b holds a hash that could be read as a time marker.
 */
package ro.evvono.dvt.ui.waveviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DVTVCDParserTest {

	@Test
	void tailWindowStartingAtHashInsideIdentifierStillFindsLastTime(@TempDir Path dir) throws Exception {
		// two signals give a 14-byte tail window, which starts at the '#' inside the identifier of the last "1a#b"
		Path vcd = Files.writeString(dir.resolve("t.vcd"), "$timescale 1ns $end\n$scope module top $end\n"
				+ "$var wire 1 ! clk $end\n$var wire 1 a#b x $end\n$upscope $end\n$enddefinitions $end\n"
				+ "#0\n0!\n0a#b\n#5\n1a#b\n#10\n1!\n0a#b\n", StandardCharsets.UTF_8);
		// Only the file path and a fresh model are given; the other two arguments are null.
		DVTVCDParser parser = new DVTVCDParser(null, vcd.toString(), null, new DVTVCDModel());
		parser.parseInitial();
		assertEquals(Set.of(), parser.getGenerationErrors());
		assertEquals(10, parser.getLastTimeFromVcd());
	}
}
