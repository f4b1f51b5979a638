/*
 * Runs the Verilog auto-config lexer over a small package file and records each token as its type
 * number and text.
 */
package ro.evvono.dvt.buildconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import antlr.Token;

class AutoConfigVlogLexerTest {

	@Test
	void findsWhatTheFileProvidesAndNeeds() throws Exception {
		String text = "`include \"uvm_macros.svh\"\n" + "`ifndef MY_PKG_SV\n" + "`define MY_PKG_SV\n"
				+ "package automatic my_pkg; // package not_a_pkg;\n" + "  import uvm_pkg::*;\n"
				+ "  /* other_pkg::x */ string s = \"a::b\";\n" + "  `uvm_info(\"x\", \"y\", UVM_LOW)\n"
				+ "  typedef cfg_pkg::cfg_t t; a::b::c d;\n" + "endpackage\n" + "`endif\n";
		AutoConfigVlogLexer lexer = new AutoConfigVlogLexer(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		List<String> found = new ArrayList<>();
		Token token;
		while ((token = lexer.nextToken()).getType() != Token.EOF_TYPE) {
			found.add(token.getType() + ":" + token.getText());
		}
		// Nothing inside comments or string literals is reported: not_a_pkg, other_pkg and "a::b"
		// are missing. Only the first scope name of a::b::c is returned, and the macro call and
		// the `endif share one type.
		assertEquals(List.of("6:uvm_macros.svh", "23:MY_PKG_SV", "4:MY_PKG_SV", "24:my_pkg", "5:uvm_pkg", "7:uvm_info",
				"5:cfg_pkg", "5:a", "7:endif"), found);
	}
}
