/*
 * Sends a directive to its handler from a fixed table of three directives; any other directive
 * gets a status carrying the directive text that tells the caller to go on with its old algorithm.
 */
package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class VarArgsCompatibilityUtils implements IBuildConfigParserConstants {

	private static final Map<String, IVarArgsHandler> ARGS_MAP = ImmutableMap.of("-xlrm", new XLRMHandler(), "-cm_pragma", new CMPragmaHandler(),
			"-precompile", new PrecompilePragmaHandler());

	public static boolean contains(String directive) {
		return ARGS_MAP.containsKey(directive);
	}

	private static IVarArgsHandler getHandler(String directive) {
		return ARGS_MAP.get(directive);
	}

	/**
	 * contains is checked first, so getHandler never returns null here.
	 */
	public static VarArgsHandlerStatus handle(String directive, BuildConfigParser parser) {
		if (contains(directive)) {
			return getHandler(directive).handle(directive, parser);
		} else {
			return new VarArgsHandlerStatus(directive, true);
		}
	}
	
}
