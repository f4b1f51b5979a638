/*
 * Describes one dimension either as an explicit range lhs:rhs or as a single size, and turns both
 * into start and end indices. A size N yields 0 to N-1, so of(8) gives start 0 and end 7, while
 * of(7, 0) gives start 7 and end 0.
 */
package ro.evvono.dvt.elaboration.model;

public abstract class ELDimension {

    public static ELDimension of(int lhs, int rhs) {
        return new ELRangeDimension(lhs, rhs);
    }

    public static ELDimension of(int lhs) {
        return new ELExpressionDimension(lhs);
    }

    public boolean isExpression() {
        return false;
    }

    public boolean isRange() {
        return false;
    }

    protected int getLHS() {
        return -1;
    }

    protected int getRHS() {
        return -1;
    }

    public int getStart() {
        if (isExpression())
            return 0;
        else if (isRange())
            return getLHS();
        // Reached only by a subclass that reports neither kind, since the base class answers false
        // to both checks.
        throw new UnsupportedOperationException("Neither expression nor range dimension!");
    }

    public int getEnd() {
        if (isExpression())
            return getLHS() - 1;
        else if (isRange())
            return getRHS();
        throw new UnsupportedOperationException("Neither expression nor range dimension!");
    }

    public boolean isDescending() {
        // Equal bounds count as descending: of(3, 3) returns true, and so does of(1), which spans
        // 0 to 0.
        return getStart() >= getEnd() ? true : false;
    }

    private static class ELExpressionDimension extends ELDimension {

        private ELExpressionDimension(int lhs) {
            this.lhs = lhs;
        }

        @Override
        public boolean isExpression() {
            return true;
        }

        @Override
        public boolean isRange() {
            return false;
        }

        @Override
        protected int getLHS() {
            return lhs;
        }

        private final int lhs;
    }

    /**
     * Extends the size variant only to reuse its lhs field, and flips the kind so that getEnd
     * reads rhs.
     */
    private static class ELRangeDimension extends ELExpressionDimension {

        private ELRangeDimension(int lhs, int rhs) {
            super(lhs);
            this.rhs = rhs;
        }

        @Override
        public boolean isExpression() {
            return false;
        }

        @Override
        public boolean isRange() {
            return true;
        }

        @Override
        protected int getRHS() {
            return rhs;
        }

        public final int rhs;
    }
}
