package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;

/**
 * Base for one vertical-alignment rule: a named, optionally enabled set of alternative line
 * patterns whose named groups form the columns to align.
 */
public abstract class CFVRegExBaseDefinition {

    private String fName;

    private String fDescription;

    /**
     * Starts false, so a new definition is disabled until setEnabled(true) is called.
     */
    private boolean fEnabled;

    // ------------------------------------------------------------------------------
    // All the fields describe the positions and the format of the fields that need
    // to be aligned.

    // The pattern contains any number of groups.
    // These groups are arranged in columns, all the groups with the same name
    // being parts of the same column.
    // The column names must be included in the order in which their content
    // appears in the line.
    protected List<String> fOrderedGroupNames;

    // the additional groups which need to be managed individually
    protected List<String> fAdditionalGroupNames;

    // a vertically organized regex can have different formants matching the same
    // syntactic structure, showing different groups
    protected List<CFVRegExPattern> fVRegExPatterns;

    // ------------------------------------------------------------------------------
    // repeated piece of regex used in the definitions

    public static final String FRAGMENT_ID = "\\w+";

    /**
     * Allows spaces around each comma, e.g. "a , b,c" matches as one list.
     */
    public static final String FRAGMENT_COMMA_SEPARATED_LIST_OF_ID = "\\w+(?:[ ]*[,][ ]*\\w+)*";

    public static final String FRAGMENT_VHDL_SL_COMMENT = "--.*";

    // ------------------------------------------------------------------------------

    public static final String START_GROUP_NAME = "start_group";

    /**
     * Instance fields rather than constants so a subclass can override initFragments and change
     * them before the patterns are built from them.
     */
    public String FRAGMENT_HID;

    public String FRAGMENT_ID_DIMENSIONS;

    // Comma separated list of IDs, each one with optional dimensions
    public String FRAGMENT_COMMA_SEPARATED_LIST_OF_ID_DIMENSIONS;

    // A single dimension
    public String FRAGMENT_DIMENSION;

    // One or more dimensions
    public String FRAGMENT_DIMENSIONS;

    public String FRAGMENT_SIGNED;

    public String FRAGMENT_TF_QUALIFIER;

    public String FRAGMENT_TF_DIR;

    public String FRAGMENT_VLOG_SL_COMMENT;

    public String FRAGMENT_VLOG_ML_COMMENT;

    // ------------------------------------------------------------------------------

    protected CFVRegExBaseDefinition(String name, String description, boolean splitDimensions) {
        // initFragments must run before definePattern, because the pattern builders concatenate
        // the FRAGMENT_* fields and would otherwise embed "null".
        super();
        fName = name;
        fDescription = description;
        // Both calls are overridable and run from the constructor, so subclass fields are not yet
        // initialized when they execute.
        initFragments();
        definePattern(splitDimensions);
    }

    /**
     * The flag picks one layout: dimensions in their own columns, or merged into the id and name
     * columns.
     */
    protected void definePattern(boolean splitDimensions) {
        if (splitDimensions) {
            definePatternSplitDimensions();
        } else {
            definePatternGroupDimensions();
        }
    }

    public abstract void resetState();

    /**
     * define the pattern for the case when the dimensions are kept in their own groups.
     */
    protected abstract void definePatternSplitDimensions();

    /**
     * define the pattern for the case when the dimensions are grouped together with the ids and names.
     */
    protected abstract void definePatternGroupDimensions();

    public String getName() {
        return fName;
    }

    public String getDescription() {
        return fDescription;
    }

    public boolean isEnabled() {
        return fEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.fEnabled = enabled;
    }

    protected void initFragments() {

        // Also accepts dots and colons, so hierarchical or scoped names such as a.b::c match as a
        // single token.
        FRAGMENT_HID = "[a-zA-Z_0-9.:]+";

        // A bracket pair with no nested "]", e.g. "[7:0]"; "[a[1]]" would stop at the first "]".
        FRAGMENT_DIMENSION = "\\[[^\\]]*\\]";

        // Adjacent dimensions may be separated by spaces, e.g. "[7:0] [3:0]".
        FRAGMENT_DIMENSIONS = FRAGMENT_DIMENSION + "(?:[ ]*" + FRAGMENT_DIMENSION + ")*";

        // The dimensions after an id are optional, so a bare "x" also matches.
        FRAGMENT_ID_DIMENSIONS = FRAGMENT_ID + "(?:[ ]*" + FRAGMENT_DIMENSIONS + ")?";

        FRAGMENT_COMMA_SEPARATED_LIST_OF_ID_DIMENSIONS  = FRAGMENT_ID_DIMENSIONS +
                "(?:[ ]*[,][ ]*" + FRAGMENT_ID_DIMENSIONS + ")*";

        FRAGMENT_SIGNED = "signed|unsigned";

        // Ends with the trailing spaces included and is wholly optional, so it can be prefixed
        // directly to what follows.
        FRAGMENT_TF_QUALIFIER = "(?:(?:extern|static|virtual|local|protected)[ ]+)?";

        // "const ref" is listed as one alternative that allows any number of spaces between the
        // words.
        FRAGMENT_TF_DIR = "input|output|inout|ref|const[ ]+ref";

        FRAGMENT_VLOG_SL_COMMENT = "//.*";

        // Lazy so that two comments on one line match separately instead of spanning everything
        // between them.
        FRAGMENT_VLOG_ML_COMMENT = "/\\*.*?\\*/";
    }

    /**
     * Default false: this definition never claims a scope unless a subclass overrides this.
     */
    public boolean isValidRegExVScope(CFVRegExScanner vRegExScanner) {
        return false;
    }

    /**
     * Default accepts every regex match; subclasses may veto one after matching.
     */
    public boolean isValidMatch(NamedMatcher nMatcher) {
        return true;
    }

    public boolean isAlignOnlyConsecutiveLines() {
        return false;
    }

    public List<String> getOrderedGroupNames() {
        return fOrderedGroupNames;
    }

    public List<String> getAdditionalGroupNames() {
        return fAdditionalGroupNames;
    }

    public List<CFVRegExPattern> getVRegExPatterns() {
        return fVRegExPatterns;
    }

    public void endToken(CFToken token, CFVRegExScanner vRegExScanner) {
        // by default, nothing to do
    }

    public CFVScope getVScope(CFVScope vScope, CFVRegExScanner vRegExScanner) {
        // by default, do not modify anything and return the received scope
        return vScope;
    }

    // ------------------------------------------------------------------------------

    /**
     * This is just a pattern set for alignment. More freedom can be allowed for various cases.
     */
    protected void definePatternSetForVlogSignalsAndParamsSplitDimensions() {
        // Column order must follow the order of the text in the line; group names not listed here
        // are not aligned as columns.
        fOrderedGroupNames = new ArrayList<String>();
        fOrderedGroupNames.add("id1");
        fOrderedGroupNames.add("id2");
        fOrderedGroupNames.add("id3");
        fOrderedGroupNames.add("signed");
        fOrderedGroupNames.add("packed_dimension");
        fOrderedGroupNames.add("names");
        fOrderedGroupNames.add("unpacked_dimension");
        fOrderedGroupNames.add("eq");
        fOrderedGroupNames.add("comment");

        fVRegExPatterns = new ArrayList<CFVRegExPattern>();
        LinkedHashMap<String, String> fpatternFragments;

        fpatternFragments = new LinkedHashMap<String, String>();
        // several ids, the last ids is in group 'names' and not in id
        fpatternFragments.put("id1", "(?<id1>\\w+)");
        // id2 and id3 are optional but each needs at least one leading space, so "a b" cannot be
        // read as one id.
        fpatternFragments.put("id2", "(?:[ ]+(?<id2>\\w+))?");
        fpatternFragments.put("id3", "(?:[ ]+(?<id3>\\w+))?");
        // Here signed is mandatory; a line without signed or unsigned fails this pattern.
        fpatternFragments.put("signed", "(?:[ ]+(?<signed>" + FRAGMENT_SIGNED + "))");
        // one or more dimensions
        // mandatory
        fpatternFragments.put("packed_dimension", "(?:[ ]*(?<packed_dimension>" + FRAGMENT_DIMENSIONS + "))");
        // as one group: the *last* ID
        // mandatory
        fpatternFragments.put("OWS5", "[ ]*");
        fpatternFragments.put("names", "(?<names>\\w+)");
        // one or more dimensions
        // mandatory
        fpatternFragments.put("OWS6", "[ ]*");
        fpatternFragments.put("unpacked_dimension", "(?:[ ]*(?<unpacked_dimension>" + FRAGMENT_DIMENSIONS + "))");
        // assignment
        fpatternFragments.put("OWS7", "[ ]*");
        // The value runs up to the end of the line or the first "//", so a trailing comment stays
        // in its own group; the ";" is captured in eq too when no comment follows.
        fpatternFragments.put("eq", "(?<eq>=(?:(?!//).)*)?");
        // the SEMI is mandatory, the comment is optional
        fpatternFragments.put("SEMI", "(?:[;][ ]*)");
        fpatternFragments.put("comment", "(?<comment>" + FRAGMENT_VLOG_SL_COMMENT + ")?");
        // Patterns are added from most to least specific; which one wins for a line depends on how
        // the scanner walks this list.
        fVRegExPatterns.add(new CFVRegExPattern(fpatternFragments, ""));

        fpatternFragments = new LinkedHashMap<String, String>();
        // several ids, the last ids is in group 'names' and not in id
        fpatternFragments.put("id1", "(?<id1>\\w+)");
        fpatternFragments.put("id2", "(?:[ ]+(?<id2>\\w+))?");
        fpatternFragments.put("id3", "(?:[ ]+(?<id3>\\w+))?");
        fpatternFragments.put("signed", "(?:[ ]+(?<signed>" + FRAGMENT_SIGNED + "))");
        // one or more dimensions
        // mandatory
        fpatternFragments.put("packed_dimension", "(?:[ ]*(?<packed_dimension>" + FRAGMENT_DIMENSIONS + "))");
        // as one group: comma separated list of id+dimensions
        // mandatory
        fpatternFragments.put("OWS5", "[ ]*");
        // The whole list, such as "a[3], b", is one column; unpacked dimensions are not split out
        // here.
        fpatternFragments.put("names", "(?<names>" + FRAGMENT_COMMA_SEPARATED_LIST_OF_ID_DIMENSIONS + ")");
        // assignment
        fpatternFragments.put("OWS6", "[ ]*");
        fpatternFragments.put("eq", "(?<eq>=(?:(?!//).)*)?");
        // the SEMI is mandatory, the comment is optional
        fpatternFragments.put("SEMI", "(?:[;][ ]*)");
        fpatternFragments.put("comment", "(?<comment>" + FRAGMENT_VLOG_SL_COMMENT + ")?");
        fVRegExPatterns.add(new CFVRegExPattern(fpatternFragments, ""));

        fpatternFragments = new LinkedHashMap<String, String>();
        // several ids, the last ids is in group 'names' and not in id
        fpatternFragments.put("id1", "(?<id1>\\w+)");
        fpatternFragments.put("id2", "(?:[ ]+(?<id2>\\w+))?");
        fpatternFragments.put("id3", "(?:[ ]+(?<id3>\\w+))?");
        fpatternFragments.put("signed", "(?:[ ]+(?<signed>" + FRAGMENT_SIGNED + "))");
        // as one group: comma separated list of id+dimensions
        // mandatory
        fpatternFragments.put("names", "(?:[ ]+(?<names>" + FRAGMENT_COMMA_SEPARATED_LIST_OF_ID_DIMENSIONS + "))");
        // assignment
        fpatternFragments.put("OWS6", "[ ]*");
        fpatternFragments.put("eq", "(?<eq>=(?:(?!//).)*)?");
        // the SEMI is mandatory, the comment is optional
        fpatternFragments.put("SEMI", "(?:[;][ ]*)");
        fpatternFragments.put("comment", "(?<comment>" + FRAGMENT_VLOG_SL_COMMENT + ")?");
        fVRegExPatterns.add(new CFVRegExPattern(fpatternFragments, ""));

        /////////////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////////////////////////

        fpatternFragments = new LinkedHashMap<String, String>();
        // several ids, the last ids is in group 'names' and not in id
        fpatternFragments.put("id1", "(?<id1>\\w+)(?:::\\w+)*");
        fpatternFragments.put("id2", "(?:[ ]+(?<id2>\\w+))?(?:::\\w+)*");
        fpatternFragments.put("id3", "(?:[ ]+(?<id3>\\w+))?(?:::\\w+)*");
        // as one group: dimension(s) (with OWS)
        // mandatory
        fpatternFragments.put("packed_dimension", "(?:[ ]*(?<packed_dimension>" + FRAGMENT_DIMENSIONS + "))");
        // as one group: ID
        // mandatory
        fpatternFragments.put("OWS5", "[ ]*");
        fpatternFragments.put("names", "(?<names>\\w+)");
        // as one group: dimension(s) (with OWS)
        // mandatory
        fpatternFragments.put("OWS6", "[ ]*");
        fpatternFragments.put("unpacked_dimension", "(?:[ ]*(?<unpacked_dimension>" + FRAGMENT_DIMENSIONS + "))");
        // assignment
        fpatternFragments.put("OWS7", "[ ]*");
        fpatternFragments.put("eq", "(?<eq>=(?:(?!//).)*)?");
        // the SEMI is mandatory, the comment is optional
        fpatternFragments.put("SEMI", "(?:[;][ ]*)");
        fpatternFragments.put("comment", "(?<comment>" + FRAGMENT_VLOG_SL_COMMENT + ")?");
        fVRegExPatterns.add(new CFVRegExPattern(fpatternFragments, ""));

        fpatternFragments = new LinkedHashMap<String, String>();
        // several ids, the last ids is in group 'names' and not in id
        fpatternFragments.put("id1", "(?<id1>\\w+)(?:::\\w+)*");
        fpatternFragments.put("id2", "(?:[ ]+(?<id2>\\w+))?(?:::\\w+)*");
        fpatternFragments.put("id3", "(?:[ ]+(?<id3>\\w+))?(?:::\\w+)*");
        // as one group: dimension(s) (with OWS)
        // mandatory
        fpatternFragments.put("packed_dimension", "(?:[ ]*(?<packed_dimension>" + FRAGMENT_DIMENSIONS + "))");
        // as one group: comma separated list of ID + dimension(s)
        // mandatory
        fpatternFragments.put("OWS5", "[ ]*");
        fpatternFragments.put("names", "(?<names>" + FRAGMENT_COMMA_SEPARATED_LIST_OF_ID_DIMENSIONS + ")");
        // assignment
        fpatternFragments.put("OWS6", "[ ]*");
        fpatternFragments.put("eq", "(?<eq>=(?:(?!//).)*)?");
        // the SEMI is mandatory, the comment is optional
        fpatternFragments.put("SEMI", "(?:[;][ ]*)");
        fpatternFragments.put("comment", "(?<comment>" + FRAGMENT_VLOG_SL_COMMENT + ")?");
        fVRegExPatterns.add(new CFVRegExPattern(fpatternFragments, ""));

        /////////////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////////////////////////

        fpatternFragments = new LinkedHashMap<String, String>();
        // several ids, the last ids is in group 'names' and not in id
        fpatternFragments.put("id1", "(?<id1>\\w+)(?:::\\w+)*");
        fpatternFragments.put("id2", "(?:[ ]+(?<id2>\\w+))?(?:::\\w+)*");
        fpatternFragments.put("id3", "(?:[ ]+(?<id3>\\w+))?(?:::\\w+)*");
        // as one group: ID
        // mandatory
        fpatternFragments.put("names", "(?:[ ]+(?<names>\\w+))");
        // as one group: dimension(s) (with OWS)
        // mandatory
        fpatternFragments.put("OWS5", "[ ]*");
        fpatternFragments.put("unpacked_dimension", "(?:[ ]*(?<unpacked_dimension>" + FRAGMENT_DIMENSIONS + "))");
        // assignment
        fpatternFragments.put("OWS6", "[ ]*");
        fpatternFragments.put("eq", "(?<eq>=(?:(?!//).)*)?");
        // the SEMI is mandatory, the comment is optional
        fpatternFragments.put("SEMI", "(?:[;][ ]*)");
        fpatternFragments.put("comment", "(?<comment>" + FRAGMENT_VLOG_SL_COMMENT + ")?");
        fVRegExPatterns.add(new CFVRegExPattern(fpatternFragments, ""));

        fpatternFragments = new LinkedHashMap<String, String>();
        // several ids, the last ids is in group 'names' and not in id
        fpatternFragments.put("id1", "(?<id1>\\w+)(?:::\\w+)*");
        fpatternFragments.put("id2", "(?:[ ]+(?<id2>\\w+))?(?:::\\w+)*");
        fpatternFragments.put("id3", "(?:[ ]+(?<id3>\\w+))?(?:::\\w+)*");
        // as one group: comma separated list of ID + dimension(s)
        // mandatory
        fpatternFragments.put("names", "(?:[ ]+(?<names>" + FRAGMENT_COMMA_SEPARATED_LIST_OF_ID_DIMENSIONS + "))");
        // assignment
        fpatternFragments.put("OWS6", "[ ]*");
        fpatternFragments.put("eq", "(?<eq>=(?:(?!//).)*)?");
        // the SEMI is mandatory, the comment is optional
        fpatternFragments.put("SEMI", "(?:[;][ ]*)");
        fpatternFragments.put("comment", "(?<comment>" + FRAGMENT_VLOG_SL_COMMENT + ")?");
        fVRegExPatterns.add(new CFVRegExPattern(fpatternFragments, ""));

    }

    /**
     * This is just a pattern set for alignment. More freedom can be allowed for various cases.
     */
    protected void definePatternSetForVlogSignalsAndParamsGroupDimensions() {
        // The id, type and dimension columns collapse into the single ids column.
        fOrderedGroupNames = new ArrayList<String>();
        fOrderedGroupNames.add("ids");
        fOrderedGroupNames.add("names");
        fOrderedGroupNames.add("eq");
        fOrderedGroupNames.add("comment");

        fVRegExPatterns = new ArrayList<CFVRegExPattern>();
        LinkedHashMap<String, String> fpatternFragments;

        fpatternFragments = new LinkedHashMap<String, String>();
        // ids, signing and dimensions as one group
        fpatternFragments.put("ids", "(?<ids>" +                    // whole IDs group

                "(?<id1>\\w+)" +                                // first ID is mandatory and the next two are optional
                "(?:[ ]+(?:\\w+))?" +
                "(?:[ ]+(?:\\w+))?" +
                "(?:[ ]+(?:" + FRAGMENT_SIGNED + "))" +             // signed is mandatory

                "(?:[ ]*(?:" + FRAGMENT_DIMENSIONS + "))" +         // one or more dimensions
                ")");
        fpatternFragments.put("OWS5", "[ ]*");
        // as one group: a single ID + optional dimension(s)
        fpatternFragments.put("names", "(?<names>" + FRAGMENT_ID_DIMENSIONS + ")");
        fpatternFragments.put("OWS6", "[ ]*");
        fpatternFragments.put("eq", "(?<eq>=(?:(?!//).)*)?");
        // the SEMI is mandatory, the comment is optional
        fpatternFragments.put("SEMI", "(?:[;][ ]*)");
        fpatternFragments.put("comment", "(?<comment>" + FRAGMENT_VLOG_SL_COMMENT + ")?");
        fVRegExPatterns.add(new CFVRegExPattern(fpatternFragments, ""));

        fpatternFragments = new LinkedHashMap<String, String>();
        // ids, signing and dimensions as one group
        fpatternFragments.put("ids", "(?<ids>" +                    // whole IDs group

                "(?<id1>\\w+)" +                                // first ID is mandatory and the next two are optional
                "(?:[ ]+(?:\\w+))?" +
                "(?:[ ]+(?:\\w+))?" +
                "(?:[ ]+(?:" + FRAGMENT_SIGNED + "))" +             // signed is mandatory

                "(?:[ ]*(?:" + FRAGMENT_DIMENSIONS + "))" +         // one or more dimensions
                ")");
        fpatternFragments.put("OWS5", "[ ]*");
        // as one group: comma separated list of id+dimensions
        fpatternFragments.put("names", "(?<names>" + FRAGMENT_COMMA_SEPARATED_LIST_OF_ID_DIMENSIONS + ")");
        fpatternFragments.put("OWS6", "[ ]*");
        fpatternFragments.put("eq", "(?<eq>=(?:(?!//).)*)?");
        // the SEMI is mandatory, the comment is optional
        fpatternFragments.put("SEMI", "(?:[;][ ]*)");
        fpatternFragments.put("comment", "(?<comment>" + FRAGMENT_VLOG_SL_COMMENT + ")?");
        fVRegExPatterns.add(new CFVRegExPattern(fpatternFragments, ""));

        fpatternFragments = new LinkedHashMap<String, String>();
        // ids and signing as one group
        fpatternFragments.put("ids", "(?<ids>" +                    // whole IDs group

                "(?<id1>\\w+)" +                                // first ID is mandatory and the next two are optional
                "(?:[ ]+(?:\\w+))?" +
                "(?:[ ]+(?:\\w+))?" +
                "(?:[ ]+(?:" + FRAGMENT_SIGNED + "))" +             // signed is mandatory

                ")");

        // No dimensions in ids here, so a space is required to separate the names from the last
        // id.
        fpatternFragments.put("names", "(?:[ ]+(?<names>" + FRAGMENT_COMMA_SEPARATED_LIST_OF_ID_DIMENSIONS + "))");
        fpatternFragments.put("OWS6", "[ ]*");
        fpatternFragments.put("eq", "(?<eq>=(?:(?!//).)*)?");
        // the SEMI is mandatory, the comment is optional
        fpatternFragments.put("SEMI", "(?:[;][ ]*)");
        fpatternFragments.put("comment", "(?<comment>" + FRAGMENT_VLOG_SL_COMMENT + ")?");
        fVRegExPatterns.add(new CFVRegExPattern(fpatternFragments, ""));

        fpatternFragments = new LinkedHashMap<String, String>();
        // several ids, the last ids is in group 'names' and not in id-x
        fpatternFragments.put("ids", "(?<ids>" +                        // whole IDs and dimensions group

                "(?<id1>\\w+)(?:::\\w+)*" +                         // first ID is mandatory and the next two are optional
                "(?:[ ]+(?:\\w+)(?:::\\w+)*)?" +
                "(?:[ ]+(?:\\w+)(?:::\\w+)*)?" +

                "(?:[ ]*(?:" + FRAGMENT_DIMENSIONS + "))" +             // one or more dimensions

                ")");

        fpatternFragments.put("OWS5", "[ ]*");
        fpatternFragments.put("names", "(?<names>" + FRAGMENT_ID_DIMENSIONS + ")");     // a single ID + optional dimension(s)
        fpatternFragments.put("OWS6", "[ ]*");
        fpatternFragments.put("eq", "(?<eq>=(?:(?!//).)*)?");
        // the SEMI is mandatory, the comment is optional
        fpatternFragments.put("SEMI", "(?:[;][ ]*)");
        fpatternFragments.put("comment", "(?<comment>" + FRAGMENT_VLOG_SL_COMMENT + ")?");
        fVRegExPatterns.add(new CFVRegExPattern(fpatternFragments, ""));

        fpatternFragments = new LinkedHashMap<String, String>();
        // several ids, the last ids is in group 'names' and not in id-x
        fpatternFragments.put("ids", "(?<ids>" +                            // whole IDs and dimensions group

                "(?<id1>\\w+)(?:::\\w+)*" +                         // first ID is mandatory and the next two are optional
                "(?:[ ]+(?:\\w+)(?:::\\w+)*)?" +
                "(?:[ ]+(?:\\w+)(?:::\\w+)*)?" +

                "(?:[ ]*(?:" + FRAGMENT_DIMENSIONS + "))" +             // one or more dimensions

                ")");

        fpatternFragments.put("OWS5", "[ ]*");
        fpatternFragments.put("names", "(?<names>" + FRAGMENT_COMMA_SEPARATED_LIST_OF_ID_DIMENSIONS + ")");
        fpatternFragments.put("OWS6", "[ ]*");
        fpatternFragments.put("eq", "(?<eq>=(?:(?!//).)*)?");
        // the SEMI is mandatory, the comment is optional
        fpatternFragments.put("SEMI", "(?:[;][ ]*)");
        fpatternFragments.put("comment", "(?<comment>" + FRAGMENT_VLOG_SL_COMMENT + ")?");
        fVRegExPatterns.add(new CFVRegExPattern(fpatternFragments, ""));

        fpatternFragments = new LinkedHashMap<String, String>();
        // several ids, the last ids is in group 'names' and not in id-x
        fpatternFragments.put("ids", "(?<ids>" +                            // whole IDs group
                "(?<id1>\\w+)(?:::\\w+)*" +                         // first ID is mandatory and the next two are optional
                "(?:[ ]+(?:\\w+)(?:::\\w+)*)?" +
                "(?:[ ]+(?:\\w+)(?:::\\w+)*)?" +
                ")");
        fpatternFragments.put("names", "(?:[ ]+(?<names>" + FRAGMENT_ID_DIMENSIONS + "))");           // a single ID + optional dimension(s)
        // Named OWS5 but placed between names and eq; the key only has to be unique in the map.
        fpatternFragments.put("OWS5", "[ ]*");
        fpatternFragments.put("eq", "(?<eq>=(?:(?!//).)*)?");
        // the SEMI is mandatory, the comment is optional
        fpatternFragments.put("SEMI", "(?:[;][ ]*)");
        fpatternFragments.put("comment", "(?<comment>" + FRAGMENT_VLOG_SL_COMMENT + ")?");
        fVRegExPatterns.add(new CFVRegExPattern(fpatternFragments, ""));

        fpatternFragments = new LinkedHashMap<String, String>();
        fpatternFragments.put("ids", "(?<ids>" +                            // whole IDs group
                "(?<id1>\\w+)(?:::\\w+)*" +                         // first ID is mandatory and the next two are optional
                "(?:[ ]+(?:\\w+)(?:::\\w+)*)?" +
                "(?:[ ]+(?:\\w+)(?:::\\w+)*)?" +
                ")");
        fpatternFragments.put("names", "(?:[ ]+(?<names>" + FRAGMENT_COMMA_SEPARATED_LIST_OF_ID_DIMENSIONS + "))");     // comma separated list of ID + optional dimension(s)
        fpatternFragments.put("OWS6", "[ ]*");
        fpatternFragments.put("eq", "(?<eq>=(?:(?!//).)*)?");
        // the SEMI is mandatory, the comment is optional
        fpatternFragments.put("SEMI", "(?:[;][ ]*)");
        fpatternFragments.put("comment", "(?<comment>" + FRAGMENT_VLOG_SL_COMMENT + ")?");
        fVRegExPatterns.add(new CFVRegExPattern(fpatternFragments, ""));

    }
}
