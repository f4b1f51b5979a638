package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * This approach constructs a tree from the initial boolean expression using composite pattern. 
 * The root is an expression not a Node! The variables are in the leafs. Every internal node is an operator: &&, || or !
 */
public class XCPointCrossDNF {

    // Interface for all expressions (Composite Pattern)
    public interface Expression {
    }

    // Leaf node representing a variable
    static class Variable<T> implements Expression {

        private final T info;

        public Variable(T info) {
            this.info = info;
        }
        
        public T getInfo() {
            return info;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) {
                return true;
            }
            // Two Variables are equal when their info values are equal, so equal info collapses to
            // one member in a term set. A null info throws here and in hashCode.
            if(obj instanceof Variable) {
                Variable<?> other = (Variable<?>) obj;
                return info.equals(other.info);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return getInfo().hashCode();
        }

        @Override
        public String toString() {
            return getInfo().toString();
        }
    }

    // Composite node representing a NOT operator, contains one expression
    static class Not implements Expression {

        private final Expression expr;

        public Not(Expression expr) {
            this.expr = expr;
        }

        public Expression getExpr() {
            return expr;
        }

        @Override
        public String toString() {
            return "!" + getExpr().toString();
        }
    }

    // Composite node representing an AND operator, contains left & right expressions connected by &&
    static class And implements Expression {

        private final Expression left, right;

        public And(Expression left, Expression right) {
            this.left = left;
            this.right = right;
        }

        public Expression getLeft() {
            return left;
        }

        public Expression getRight() {
            return right;
        }

        @Override
        public String toString() {
            return "(" + getLeft().toString() + " && " + getRight().toString() + ")";
        }
    }

    // Composite node representing an OR operator, contains left & right expressions connected by ||
    static class Or implements Expression {

        private final Expression left, right;

        public Or(Expression left, Expression right) {
            this.left = left;
            this.right = right;
        }

        public Expression getLeft() {
            return left;
        }

        public Expression getRight() {
            return right;
        }

        @Override
        public String toString() {
            return "(" + getLeft().toString() + " || " + getRight().toString() + ")";
        }
    }
    Expression expr;

    public XCPointCrossDNF(Expression expr) {
        this.expr = expr;
    }

    /**
     * Returns one set of literals per DNF term, with terms combined by OR and the literals in a
     * set combined by AND. For example, !(a || b) && c gives [{!a, !b, c}]. The stored expression
     * is not modified.
     */
    public List<Set<Expression>> toDNF() {
        // Step 1: Apply De Morgan’s Laws
        Expression expr = pushNegations(this.expr);

        // Step 2: Distribute AND over OR
        expr = distribute(expr);

        // Step 3: Extract final DNF terms
        return extractTerms(expr);
    }

    // Step 1: Push negations using De Morgan’s Laws
    private Expression pushNegations(Expression expr) {
        if(expr instanceof Variable) {
            return expr;
        }
        if(expr instanceof Not) {
            Not not = (Not) expr;
            Expression subExpr = not.getExpr();

            // Recurses on the inner operand so that chains such as !!!a collapse to !a in one
            // pass.
            if(subExpr instanceof Not) // Double Negation Removal
            {
                return pushNegations(((Not) subExpr).getExpr());
            }
            if(subExpr instanceof And) // De Morgan: NOT(A && B) = Or(NOT A, NOT B)
            {
                And and = (And) subExpr;
                return new Or(pushNegations(new Not(and.getLeft())), pushNegations(new Not(and.getRight())));
            }
            if(subExpr instanceof Or) // De Morgan: NOT(A || B) = And(NOT A, NOT B)
            {
                Or or = (Or) subExpr;
                return new And(pushNegations(new Not(or.getLeft())), pushNegations(new Not(or.getRight())));
            }
        }
        if(expr instanceof And) {
            And and = (And) expr;
            return new And(pushNegations(and.getLeft()), pushNegations(and.getRight()));
        }
        if(expr instanceof Or) {
            Or or = (Or) expr;
            return new Or(pushNegations(or.getLeft()), pushNegations(or.getRight()));
        }
        // A Not whose operand is a Variable falls through to here unchanged, so after this step
        // every Not wraps a Variable directly.
        return expr;
    }

    // Step 2: Distribute AND over OR recursively
    private Expression distribute(Expression expr) {
        // After pushNegations a Not holds only a Variable, so no distribution happens beneath it.
        if((expr instanceof Variable) || (expr instanceof Not)) {
            return expr;
        }

        if(expr instanceof Or) {
            Or or = (Or) expr;
            return new Or(distribute(or.getLeft()), distribute(or.getRight()));
        }

        if(expr instanceof And) {
            And and = (And) expr;
            Expression left = distribute(and.getLeft());
            Expression right = distribute(and.getRight());

            // A sub-result that is an Or may itself be And-nested, so each new And is passed back
            // through distribute. For example, (a || b) && (c || d) splits left first, and each
            // half then splits on the right, giving four terms.
            if(left instanceof Or) {
                // (A || B) && C = (A && C) || (B && C)
                Or orLeft = (Or) left;
                // Only the left Or is split here; a right operand that is also an Or is handled by
                // the recursive calls, not in the same step.
                return new Or(
                        distribute(new And(orLeft.getLeft(), right)),
                        distribute(new And(orLeft.getRight(), right))
                );
            }
            if(right instanceof Or) {
                // A && (B || C) = (A && B) || (A && C)
                Or orRight = (Or) right;
                return new Or(
                        distribute(new And(left, orRight.getLeft())),
                        distribute(new And(left, orRight.getRight()))
                );
            }
            // Neither side is an Or at this point, so this And holds only Variables, Nots and
            // nested Ands.
            return new And(left, right);
        }
        return expr;
    }

    // Step 3: Extract terms from OR expressions (split Or connected expressions)
    private List<Set<Expression>> extractTerms(Expression expr) {
        List<Set<Expression>> terms = new ArrayList<>();

        // The distributed tree has Ors only above Ands, so each Or branch yields its own terms and
        // duplicate terms across branches stay in the list.
        if(expr instanceof Or) // top-level OR expression
        {
            Or or = (Or) expr;
            terms.addAll(extractTerms(or.getLeft()));
            terms.addAll(extractTerms(or.getRight()));
        }
        else if(expr instanceof And) // AND expression
        {
            // Each And becomes one set, so a repeated Variable such as a && a collapses to {a}.
            // Not has no equals, so two separate !a nodes both stay in the set.
            terms.add(extractLiterals(expr));
        }
        else if(expr instanceof Variable || expr instanceof Not) {
            // A lone literal still becomes a one-element term, so the result is never empty for a
            // Variable or Not root.
            Set<Expression> singleTerm = new HashSet<>();
            singleTerm.add(expr);
            terms.add(singleTerm);
        }

        return terms;
    }

    // Extract literals from an AND expression
    private Set<Expression> extractLiterals(Expression expr) {
        Set<Expression> literals = new HashSet<>();
        // Any other node type, such as an Or, adds nothing, so only a distributed tree gives
        // complete terms.
        if(expr instanceof Variable || expr instanceof Not) {
            literals.add(expr);
        }
        else {
            if(expr instanceof And) {
                And and = (And) expr;
                literals.addAll(extractLiterals(and.getLeft()));
                literals.addAll(extractLiterals(and.getRight()));
            }
        }
        return literals;
    }
}
