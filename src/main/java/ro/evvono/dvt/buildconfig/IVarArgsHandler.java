/*
 * A handler reports which tool compatibility modes and arguments it accepts, and handles an
 * argument through the parser, returning a status.
 */
package ro.evvono.dvt.buildconfig;

interface IVarArgsHandler
{
	boolean isCompat(IBuildConfigParserConstants.ToolCompat toolCompat);
	boolean isArg(String arg);
	VarArgsHandlerStatus handle(String arg, BuildConfigParser buildConfParser);
}
