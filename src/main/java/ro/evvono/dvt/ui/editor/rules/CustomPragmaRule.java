package ro.evvono.dvt.ui.editor.rules;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUtils;
import ro.evvono.dvt.ui.custompragma.ICustomPragmaStyleListener;
import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Highlights custom pragmas and translate on/off pragmas from the build configuration
 */
public class CustomPragmaRule implements IRule, ICustomPragmaStyleListener {
  /** Token to return for pragma */
  protected IToken fDefaultToken;

  /** Contains all custom pragmas and custom pragmas translate off and translate on */
  protected Set<String> fCustomPragmas = new HashSet<String>();
  
  /** Contains only the first word from custom pragmas */
  protected Set<String> fCustomPragmaFirstIdentifiers = new HashSet<String>();

  /** Buffer used for pattern detection. */
  protected StringBuilder fBuffer = new StringBuilder();

  /**
   * Creates a rule which when it finds at least one of the defined pragmas will
   * return the specified token.
   *
   * @param token Token to use for this rule
   * @param project project whose pragmas are highlighted
   */
  public CustomPragmaRule(IToken token, IProject project) {
    super();

    Assert.isNotNull(token);

    this.fDefaultToken = token;
    CustomPragmaUtils.addListener(this);

    updateCustomPragmas(project);
  }

  @Override
  public void updateCustomPragmas(IProject project) {
    // Add all custom pragmas
    BuildConfigManager.getCustomPragmas(project).stream().forEach(pragma -> {
      if (!pragma.isOverriden() && pragma.isEnabled()) {
        fCustomPragmas.add(pragma.getStartPragma());
        fCustomPragmas.add(pragma.getEndPragma());
        fCustomPragmaFirstIdentifiers.add(DVTStringUtil.getFirstIdentifier(pragma.getStartPragma()));
        fCustomPragmaFirstIdentifiers.add(DVTStringUtil.getFirstIdentifier(pragma.getEndPragma()));
      }
    });

    // Add all translate on/off pragmas
    BuildConfigManager.getPreprocessTranslatePragmas(project).stream().forEach(pragma -> {
      fCustomPragmas.add(pragma + " translate_off");
      fCustomPragmas.add(pragma + " translate_on");
      fCustomPragmaFirstIdentifiers.add(DVTStringUtil.getFirstIdentifier(pragma));
    });
  }

  /**
   * Evaluates this rule against the rest of the current line and returns the
   * resulting token.
   *
   * @param scanner the character scanner to be used by this rule
   * @return the token resulting from this evaluation
   */
  public IToken evaluate(DVTBaseScanner scanner) {
    if (fCustomPragmas == null || fCustomPragmas.isEmpty()) {
      return Token.UNDEFINED;
    }

    int c = scanner.read();
    StringBuilder firstWord = new StringBuilder();
    boolean firstWordCreated = false;

    fBuffer.delete(0, fBuffer.length());
    // Reads the rest of the line. firstWord collects characters up to the first whitespace after a
    // non-blank, so leading blanks are skipped.
    do {
      fBuffer.append((char) c);

      if (firstWord.length() != 0 && Character.isWhitespace(c)) {
        firstWordCreated = true;
      }

      if (!firstWordCreated && !Character.isWhitespace(c)) {
        firstWord.append((char) c);
      }

      c = scanner.read();
    } while (c != ICharacterScanner.EOF && c != '\n' && c != '\r');
    scanner.unread();

    // Check first word to avoid looking in all pragmas array
    if (!fCustomPragmaFirstIdentifiers.contains(firstWord.toString())) {
      scanner.unreadLength(fBuffer.length());
      return Token.UNDEFINED;
    }

    // Collapses runs of whitespace so spacing differences still match the configured text.
    String text = DVTStringUtil.collapseWhitespaces(fBuffer.toString());

    if (fCustomPragmas.contains(text)) {
      return fDefaultToken;
    } else {
      // On failure the whole line read is returned so other rules can scan it.
      scanner.unreadLength(fBuffer.length());
      return Token.UNDEFINED;
    }
  }

  @Override
  public IToken evaluate(ICharacterScanner scanner) {
    return evaluate((DVTBaseScanner) scanner);
  }
}
