/*
 * Handles a directive that may be followed by one argument from a fixed list of names, acting only
 * when the parser's tool compatibility is in VCS_TOOLS. It reads the token after the directive and
 * reports through VarArgsHandlerStatus whether that token was a known argument.
 */
package ro.evvono.dvt.buildconfig;

import antlr.Token;

import java.util.Arrays;
import java.util.HashSet;

class XLRMHandler implements IVarArgsHandler {
	
	private static final HashSet<String> ARGS = new HashSet<String>(
			Arrays.asList("uniq_prior_final", "alt_retain", "gd_pulseprop", "gd_pulsewarn",
					"coerce_nettype", "module_xmr", "floating_pnt_constraint"));
	
	@Override
	public boolean isCompat(IBuildConfigParserConstants.ToolCompat toolCompat) {
		return IBuildConfigParserConstants.VCS_TOOLS.contains(toolCompat);
	}
	
	@Override
	public boolean isArg(String arg) {
		return ARGS.contains(arg);
	}

	@Override
	public VarArgsHandlerStatus handle(String directive, BuildConfigParser parser) {
		Token token = null;
		
		// Without a matching compatibility no token is read; the directive text comes back with
		// continuation off.
		if (!isCompat(parser.getToolCompat())) {
			return new VarArgsHandlerStatus(directive, false);
		}
		
		token = parser.getNextTokenApi(); // the 'directive' portion has already been parsed
		
		// No following token gives a null status, which the caller must handle.
		if (token == null) {
			return null;
		}
		
		// An unknown token is handed back with continuation on so the caller processes it as
		// usual; a known argument comes back with it off.
		if (!isArg(token.getText())) {
			return new VarArgsHandlerStatus(token.getText(), true);
		} else {
			return new VarArgsHandlerStatus(token.getText(), false);
		}
	}
}
