/*
 * Converts a two-signal VCD file to a DST file, cuts the DST inside its hierarchy, and checks that
 * a refresh rebuilds a file byte-for-byte equal to the first conversion.
 */
package ro.evvono.dvt.ui.waveviewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VCD2DSTTest {

	@Test
	void refreshOfDstTruncatedInsideHierarchyConvertsAgain(@TempDir Path dir) throws Exception {
		Path vcd = Files.writeString(dir.resolve("t.vcd"), "$timescale 1ns $end\n$scope module top $end\n"
				+ "$var wire 1 ! clk $end\n$var wire 8 \" data [7:0] $end\n$upscope $end\n$enddefinitions $end\n"
				+ "#0\n0!\nb00000000 \"\n#5\n1!\n#10\n0!\nb00000001 \"\n");
		Path dst = dir.resolve("t.dst");
		// This first conversion writes the reference bytes that the refreshed file must match.
		new VCD2DST("convert", vcd.toString(), dst.toString(), null).convert(new NullProgressMonitor());
		byte[] full = Files.readAllBytes(dst);
		// cut in the second signal's name: the first signal is read, then the hierarchy ends early
		Files.write(dst, Arrays.copyOf(full, new String(full, StandardCharsets.ISO_8859_1).indexOf("data")));
		new VCD2DST("refresh", vcd.toString(), dst.toString(), null).refresh(new NullProgressMonitor());
		assertArrayEquals(full, Files.readAllBytes(dst));
	}
}
