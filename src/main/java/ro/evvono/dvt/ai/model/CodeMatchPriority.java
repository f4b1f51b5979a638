package ro.evvono.dvt.ai.model;

/**
 * Rank of a match by where it was found; a lower priority value is listed first.
 */
public enum CodeMatchPriority {
    ACTIVE_EDITOR(0),
    OPEN_FILES(1),
    RECENT_FILES(2),
    GENERIC_MATCH(3);

    /**
     * Values follow declaration order, so sorting by priority or by ordinal gives the same order.
     */
    private int priority;

    CodeMatchPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
