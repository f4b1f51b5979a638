/*
 * Handles a directive for VCS-family tools whose next token is a plus-separated list of options,
 * each of which must be off, basic, advanced, solver or diag.
 */
package ro.evvono.dvt.buildconfig;

import antlr.Token;

import java.util.Arrays;
import java.util.HashSet;

class CMPragmaHandler implements IVarArgsHandler {

  private static final HashSet<String> ARGS = new HashSet<>(Arrays.asList("off", "basic", "advanced", "solver", "diag"));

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
    if (!isCompat(parser.getToolCompat())) {
      return new VarArgsHandlerStatus(directive, false);
    }

    Token token = parser.getNextTokenApi();

    if (token == null)
      return null;

    // E.g. "basic+solver" passes every check and returns the whole text with false, while
    // "basic+foo" returns "foo" with true at the first unknown part.
    String[] tokenList = token.getText().split("\\+");

    for (String tok : tokenList) {
      if (!isArg(tok)) {
        return new VarArgsHandlerStatus(tok, true);
      }
    }

    return new VarArgsHandlerStatus(token.getText(), false);

  }

}
