package ro.evvono.dvt.ui.namechecker;

/**
 * Stores a name hit by a convention.
 */
public class Collision {
    /**
     * Values for the kind field; the constructor does not check that kind is one of them.
     */
    public static final int KW_HIT = 0;
    public static final int CV_HIT = 1;
    public static final int KP_HIT = 2;

    /**
     * The name.
     */
    private String name;

    /**
     * Kind of convention hit (see {@link #KW_HIT}, {@link #CV_HIT}, {@link #KP_HIT}).
     */
    private int kind;

    /**
     * The user identifier hitting the rule.
     */
    private Identifier id;

    /**
     * The rule.
     */
    private Convention rule;

    /**
     * Creates the object to store an collision.
     * 
     * @param kind Kind of convention hit (see {@link #KW_HIT}, {@link #CV_HIT}, {@link #KP_HIT}).
     * @param name The name hit.
     * @param id The user identifier hitting the rule.
     * @param rule The rule hit.
     */
    public Collision(int kind, String name, Identifier id, Convention rule) {
        this.name = name;
        this.kind = kind;
        this.id = id;
        this.rule = rule;
    }

    /**
     * Gets the name.
     * 
     * @return The name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets type of the element containing the hit (eg: class).
     * 
     * @return Type of the element containing the hit.
     */
    public String getElement() {
        // Element, line and start offset all come from the identifier, so id must be non-null.
        return id.getElement();
    }

    /**
     * @return the line number where the hit occurs.
     */
    public int getLineNumber() {
        return id.getLineNumber();
    }

    /**
     * Gets the kind of the rule hit.
     * 
     * @return The hit convention name identifier (see {@link #KW_HIT}, {@link #CV_HIT}, {@link #KP_HIT}).
     */
    public int getKind() {
        return kind;
    }

    /**
     * @return the name of the convention hit.
     */
    public String getNamingConvention() {
        return rule.getName();
    }

    /**
     * Gets the rule hit.
     * 
     * @return The rule hit.
     */
    public String getRule() {
        return rule.toString();
    }

    /**
     * @return the start offset in the document where the hit occurs.
     */
    public int getStartOffset() {
        return id.getStartOffset();
    }

    /**
     * @return the end offset in the document where the hit occurs.
     */
    public int getEndOffset() {
        // End offset is the start plus the stored name's length, e.g. start 120 and name "foo"
        // give 123, so it assumes the name is the exact text at that offset.
        return id.getStartOffset() + name.length();
    }
}
