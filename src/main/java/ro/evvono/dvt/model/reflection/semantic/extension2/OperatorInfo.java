/*
 * Bundles one hierarchical identifier operator with the parser path and scope it was found in,
 * plus flags that tune how it is checked. The operator, path, scope and four flags are fixed at
 * construction. The replicated concatenation flag and the assignment pattern check kind are set
 * afterwards through setters, and start as false and null. getScope(Class) searches for an
 * enclosing scope of the stored scope and tolerates a missing scope.
 */
package ro.evvono.dvt.model.reflection.semantic.extension2;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

/**
 * A GUI-free and SWT-free POJO which stores the basic
 * <code>HidOperator</code> information, as retrieved by a
 * <code>HidParser</code>
 * 
 */
public class OperatorInfo {

	/** The actual Hierarchical Identifier operator */
	private HidOperator operator;

	/**
	 * The <code>ParserPath</code> of the operator, as retrieved by a
	 * <code>HidParser</code>
	 */
	private ParserPath parserPath;

	/**
	 * the scope/context of evaluation; here it's commonly the block having
	 * the identifiers which will be matched
	 */
	private IRfNamedElement scope;

	/**
	 * Set by both constructors. The other construction-time flags default to false in the
	 * four-argument form.
	 */
	private boolean hasOutputDirection;
	
	/**
	 * Not set by any constructor, so it stays false until setReplicatedConcatenationCondition is
	 * called.
	 */
	private boolean isReplicatedConcatenationCondition;
	
	private boolean ignoreAssignmentLHSide;

	private boolean strictClassMatching;

	private boolean matchingTypes;

	public enum AssignmentPatternElementCheckKind {
		KEY, VALUE, DEFAULT
	}
	
	/**
	 * Null until setAssignmentPatternElementCheckKind is called, since no constructor sets it.
	 */
	private AssignmentPatternElementCheckKind assignmentPatternElementMessageCheckKind;

	public AssignmentPatternElementCheckKind getAssignmentPatternElementCheckKind() {
		return assignmentPatternElementMessageCheckKind;
	}

	public void setAssignmentPatternElementCheckKind(
			AssignmentPatternElementCheckKind assignmentPatternElementMessageCheckKind) {
		this.assignmentPatternElementMessageCheckKind = assignmentPatternElementMessageCheckKind;
	}

	public OperatorInfo(HidOperator operator, ParserPath parserPath, IRfNamedElement scope, boolean hasOutputDirection) {
		// The fifth argument of the delegated call is hasOutputDirection. So new OperatorInfo(op,
		// path, scope, true) gives ignoreAssignmentLHSide false, hasOutputDirection true,
		// strictClassMatching false and matchingTypes false.
		this(operator, parserPath, scope, false, hasOutputDirection, false, false);
	}
	
	/**
	 * In this parameter list ignoreAssignmentLHSide comes before hasOutputDirection, the reverse
	 * of the field order, so callers must pass the two booleans in that order.
	 */
	public OperatorInfo(HidOperator operator, ParserPath parserPath, IRfNamedElement scope,
			boolean ignoreAssignmentLHSide, boolean hasOutputDirection, boolean strictClassMatching, boolean matchingTypes) {
		this.operator = operator;
		this.parserPath = parserPath;
		this.scope = scope;
		this.ignoreAssignmentLHSide = ignoreAssignmentLHSide;
		this.hasOutputDirection = hasOutputDirection;
		this.strictClassMatching = strictClassMatching;
		this.matchingTypes = matchingTypes;
	}

	public HidOperator getOperator() {
		return operator;
	}
	
	public ParserPath getParserPath() {
		return parserPath;
	}

	public IRfNamedElement getScope() {
		return scope;
	}
	
	/**
	 * Returns null when no scope was stored; otherwise it passes clazz to the scope's own
	 * enclosing-scope search.
	 */
	public <T extends IRfScopeElement> T getScope(Class<T> clazz) {
		if (scope == null) {
			return null;
		}
		
		return scope.getEnclosingScope(clazz);
	}
	
	public boolean hasOutputDirection() {
		return hasOutputDirection;
	}
	public boolean isStrictClassMatching() {
		return strictClassMatching;
	}

	public boolean ignoreAssignmentLHSide() {
		return ignoreAssignmentLHSide;
	}

	public boolean isMatchingTypes() {
		return matchingTypes;
	}
	
	public void setReplicatedConcatenationCondition(boolean replicatedConcatenationCondition) {
		this.isReplicatedConcatenationCondition = replicatedConcatenationCondition;
	}

	public boolean isReplicatedConcatenationCondition() {
		return isReplicatedConcatenationCondition;
	}
}
