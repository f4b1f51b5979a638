/*
 * Collects HidOperator objects during a traversal that calls setHolder and setParserPath before
 * visit, since visit reads the scope and path those calls store. An operator matches when one of
 * its occurrences carries any selected qualifier bit, or when its operator type equals the
 * requested type. A value of 0 disables either test. Matches go to visitHit, which subclasses can
 * override; by default it appends to the list that getObjects returns.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTIdentityArrayList;

public class HidOperatorVisitor implements IHidVisitor<HidOperator> {

	/**
	 * getObjects returns this list itself, so callers see and can change the collected results.
	 */
	private List<IHidOperator> objects = new DVTIdentityArrayList<IHidOperator>();

	// if true will visit encrypted holders
	private boolean enterEncryptedCode;

	/**
	 * 0 means no type filter, so only the qualifier test can match.
	 */
	private int operatorType;

	private long qualifierSet;

	private Set<ParserPath> changedFiles;

	protected ParserPath parserPath;

	protected IRfNamedElement scope;

	/**
	 * Look for a specific operator type.
	 * 
	 * @param operatorType
	 */
	public HidOperatorVisitor(int operatorType, boolean enterEncryptedCode) {
		// Null qualifiers leave the qualifier set at 0, so only the type test applies. A type of 0
		// then matches nothing.
		this(null, null, enterEncryptedCode);
		this.operatorType = operatorType;
	}

	public HidOperatorVisitor(HidOperatorQualifier[] qualifiers, boolean enterEncrypted) {
		this(qualifiers, null, enterEncrypted);
	}

	/**
	 * Null entries are skipped. For example, IS_BLOCKING_ASSIGN and IS_NONBLOCKING_ASSIGN
	 * (ordinals 2 and 3) give 0b1100, which is 12.
	 */
	public HidOperatorVisitor(HidOperatorQualifier[] qualifiers, Set<ParserPath> changedFiles, boolean enterEncryptedCode) {
		this.changedFiles = changedFiles;
		this.enterEncryptedCode = enterEncryptedCode;
		if (qualifiers != null) {
			for (HidOperatorQualifier qualifier : qualifiers) {
				if (qualifier != null) {
					qualifierSet |= qualifier.value();
				}
			}
		}
	}

	@Override
	public void setHolder(IHidHolder holder) {
		if (holder instanceof HidHolder) {
			// For any other holder type the scope from an earlier holder stays in place.
			this.scope = ((HidHolder) holder).getScope();
		}
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	@Override
	public boolean enterEncryptedHolder() {
		return this.enterEncryptedCode;
	}

	@Override
	public boolean visit(HidOperator operator) {
		// Returning true skips this operator but keeps the traversal going.
		if (changedFiles != null && changedFiles.contains(parserPath) == false) {
			return true;
		}

		if ((qualifierSet != 0 && operator.hasOccurrence(qualifierSet))
				|| (operatorType != 0 && operatorType == operator.getOperatorType())) {

			// A false result from visitHit is passed back to stop the whole traversal.
			if (!this.visitHit(operator, this.scope)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Called each time an HID is matched.
	 * 
	 * @return true to continue the visit, false to stop it
	 */
	public boolean visitHit(HidOperator operator, IRfNamedElement scope) {
		this.objects.add(operator);
		return true;
	}

	/**
	 * A list with HIDs meeting conditions defined in constructor.
	 */
	public @NotNull List<IHidOperator> getObjects() {
		return objects;
	}

	@Override
	public Class<HidOperator> getType() {
		return HidOperator.class;
	}

}
