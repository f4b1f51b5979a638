package ro.evvono.dvt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;

/**
 * Scans a comment for a URL scheme followed by "://" and marks everything up to the next
 * whitespace with the default token.
 */
public class CommentHtmlHyperlinkRule implements IRule, IPropertyChangeListener {
    /** Token to return for this rule if active. */
    private IToken fDefaultToken;

    /** Is this rule enabled? */
    private boolean fEnable;

    /**
     * Creates a rule which returns the specified token when it finds a URL.
     * 
     * @param token Token to use for this rule
     * @param enable whether the rule is enabled
     */
    public CommentHtmlHyperlinkRule(IToken token, boolean enable) {
        super();

        Assert.isNotNull(token);

        this.fDefaultToken = token;
        this.fEnable = enable;
    }

    /**
     * Evaluates this rule and returns the resulting token.
     * 
     * @param scanner the character scanner to be used by this rule
     * @param enable whether the rule is enabled (not used)
     * @return the token resulting from this evaluation
     */
    public IToken evaluate(DVTBaseScanner scanner, boolean enable) {
        // Counts every read, including the one that ends a loop, so unreadLength can rewind
        // exactly to the start on a miss.
        StringBuilder sb = new StringBuilder();
        int c;
        int length = 0;
        char pc = '\0';
        char ppc = '\0';
        boolean httpProtocol = false;

        c = scanner.read();
        length++;

        // read only few characters
        for (int i = 0; c != ICharacterScanner.EOF && i < 10 && (Character.isJavaIdentifierStart((char) c)
                || ((char) c) == '/' || ((char) c) == ':'); i++) {
            sb.append((char) c);

            // if we read the "://" protocol separator
            httpProtocol = ((char) c) == '/' && pc == '/' && ppc == ':';

            // Stops on the second '/' of "://", leaving c as that slash; the whitespace loop then
            // reads on from there.
            if (httpProtocol) {
                break;
            }

            ppc = pc;
            pc = (char) c;

            c = scanner.read();

            length++;
        }

        if (httpProtocol) {
            // read until whitespace or end of input
            while (c != ICharacterScanner.EOF && !Character.isWhitespace((char) c)) {
                c = scanner.read();
                length++;
            }

            // Gives back the whitespace or EOF that ended the URL so it is not part of the token.
            scanner.unread();
            return fDefaultToken;

        }

        // No separator found: every character read, including the one that failed the loop test,
        // is returned to the scanner.
        scanner.unreadLength(length);

        return Token.UNDEFINED;
    }

    @Override
    public IToken evaluate(ICharacterScanner scanner) {
        return evaluate((DVTBaseScanner) scanner, fEnable);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }

}
