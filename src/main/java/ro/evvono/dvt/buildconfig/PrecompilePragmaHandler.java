package ro.evvono.dvt.buildconfig;

import antlr.Token;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the optional argument following a precompile pragma directive.
 */
class PrecompilePragmaHandler implements IVarArgsHandler {
  /**
   * Group 2 is one character followed by word characters, so "work.top" yields ".top" and "work"
   * leaves group 2 null.
   */
  private static final Pattern LIB_PATTERN = Pattern.compile("([a-zA-Z0-9_]+)(.[a-zA-Z0-9_]+)?");

  Map<String, IBuildConfigParserConstants.LanguageSyntax> exts;

  @Override
  public boolean isCompat(IBuildConfigParserConstants.ToolCompat toolCompat) {
    if (IBuildConfigParserConstants.ToolCompat.QUESTA_QRUN == toolCompat)
      return true;

    return false;
  }

  @Override
  public boolean isArg(String arg) {
    Matcher libMatcher = LIB_PATTERN.matcher(arg);
    if (!libMatcher.matches())
      return false;

    if (libMatcher.group(2) == null)
      return true;

    // The suffix keeps its leading character, so "top.sv" looks up ".sv" in the map.
    String extension = libMatcher.group(2);

    if (exts != null) // known extensions are not arguments
      return !exts.containsKey(extension);

    return true;
  }

  @Override
  public VarArgsHandlerStatus handle(String directive, BuildConfigParser parser) {
    if (!this.isCompat(parser.getToolCompat()))
      return new VarArgsHandlerStatus(directive, false);

    Token token = parser.getNextTokenApi();
    if (token == null)
      return null;

    // A token that is not an argument is handed back to the parser
    exts = parser.getExtensionSyntaxMap();
    if (!this.isArg(token.getText()))
      return new VarArgsHandlerStatus(token.getText(), true);

    return new VarArgsHandlerStatus(token.getText(), false);
  }
}
