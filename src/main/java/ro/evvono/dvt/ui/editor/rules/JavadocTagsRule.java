package ro.evvono.dvt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.editor.DVTBaseScanner;

/*
 * Highlights Javadoc-style tags (@see, @param, @return, ...) in comments.
 */
public class JavadocTagsRule implements IRule, IPropertyChangeListener {
  /** Token to return for a tag */
  private IToken fDefaultToken;

  /** Buffer used for pattern detection. */
  private StringBuilder fBuffer = new StringBuilder();

  /** Tells whether the rule is enabled. */
  private boolean fEnable;

  /**
   * Creates a rule which when it finds at least one of the defined tags will
   * return the specified token.
   *
   * @param token Token to use for this rule
   * @param enable whether the rule is enabled
   */
  public JavadocTagsRule(IToken token, boolean enable) {
    super();

    Assert.isNotNull(token);

    this.fDefaultToken = token;

    this.fEnable = enable;

    /* Attach listener */
    DVTPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);

  }

  @Override
  public IToken evaluate(ICharacterScanner scanner) {
    return evaluate((DVTBaseScanner) scanner, fEnable);
  }

  /**
   * Evaluates this rule and returns the resulting token.
   *
   * @param scanner the character scanner to be used by this rule
   * @param enable whether the rule is enabled (not used)
   * @return the token resulting from this evaluation
   */
  public IToken evaluate(DVTBaseScanner scanner, boolean enable) {

    // Any identifier part or '@' starts a candidate word, so plain words are read and then given
    // back.
    int c = scanner.read();
    // read a word that may be a tag
    if (Character.isJavaIdentifierPart((char) c) || c == '@') {

      fBuffer.setLength(0);
      do {
        fBuffer.append((char) c);
        c = scanner.read();
      } while ((c != ICharacterScanner.EOF) &&
          // special for javadoc
          (Character.isJavaIdentifierPart((char) c) || c == '_' || c == '@'));
      // Gives back the terminating character so the token ends at the word.
      scanner.unread();

      String text = fBuffer.toString();
      // Tags match case-insensitively, so "@Param" counts as "@param".
      String lowerCaseText = text.toLowerCase();

      if (lowerCaseText.equals("@see")) {
        return fDefaultToken;
      }

      if (lowerCaseText.equals("@param")) {
        return fDefaultToken;
      }

      if (lowerCaseText.equals("@return")) {
        return fDefaultToken;
      }

      if (lowerCaseText.equals("@link")) {
        return fDefaultToken;
      }

      if (lowerCaseText.equals("@since")) {
        return fDefaultToken;
      }

      if (lowerCaseText.equals("@version")) {
        return fDefaultToken;
      }

      if (lowerCaseText.equals("@author")) {
        return fDefaultToken;
      }

      if (lowerCaseText.equals("@deprecated")) {
        return fDefaultToken;
      }

      if (lowerCaseText.equals("@literal")) {
        return fDefaultToken;
      }
      
      if (lowerCaseText.equals("@dvt_no_html_doc")) {
        return fDefaultToken;
      }

      // No tag matched: the whole word is returned so other rules can read it.
      scanner.unreadLength(fBuffer.length());

      return Token.UNDEFINED;
    }

    // First character cannot start a word: only that one read is undone.
    scanner.unread();
    return Token.UNDEFINED;
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
  }

}
