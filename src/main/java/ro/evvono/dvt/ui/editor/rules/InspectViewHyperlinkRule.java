package ro.evvono.dvt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTBaseScanner;

/**
 * Marks text covered by "INSPECT_VIEW" positions in the document as one token.
 */
public class InspectViewHyperlinkRule implements IRule, IPropertyChangeListener {
    /** Token to return for this rule if active. */
    private IToken fDefaultToken;

    /** Is this rule enabled? */
    private boolean fEnable;

    /**
     * Creates a rule which returns the specified token for text inside the
     * inspect view positions of the document.
     * 
     * @param token Token to use for this rule
     * @param enable whether the rule is enabled
     */
    public InspectViewHyperlinkRule(IToken token, boolean enable) {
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
        // see if the document has inspect view positions
        if (!scanner.getDocument().containsPositionCategory("INSPECT_VIEW")) {
            return Token.UNDEFINED;
        }

        // Stays null if getPositions throws; the check below then yields UNDEFINED.
        Position[] positions = null;

        try {
            positions = scanner.getDocument().getPositions("INSPECT_VIEW");
        } catch (BadPositionCategoryException e) {
            DVTLogger.INSTANCE.logError(e);
        }

        if (positions == null || positions.length == 0) {
            return Token.UNDEFINED;
        }

        // Consumes nothing unless the current offset lies inside a position.
        if (!includedInPositions(positions, scanner.getOffset())) {
            return Token.UNDEFINED;
        }

        // Reads until the offset leaves every position, so adjacent positions give one token.
        do {
            scanner.read();
        } while (includedInPositions(positions, scanner.getOffset()));

        return fDefaultToken;
    }

    @Override
    public IToken evaluate(ICharacterScanner scanner) {
        return evaluate((DVTBaseScanner) scanner, fEnable);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }

    /**
     * Linear scan; returns true if any position includes the offset.
     */
    private boolean includedInPositions(Position[] positions, int offset) {
        int length = positions.length;
        Position p;

        for (int i = 0; i < length; i++) {
            p = positions[i];

            if (p.includes(offset)) {
                return true;
            }
        }

        return false;
    }

}
