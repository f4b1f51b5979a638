package ro.evvono.dvt.ui.namechecker;

import java.io.File;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Stores the information about a naming convention.
 * 
 */
public class Convention {

    /**
     * The editing language.
     */
    private String fLanguage;
 
    /**
     * Kind of the names covered by this rule.
     */
    private String fKind;

    /**
     * Name of the rule.
     */
    private String fName;

    /**
     * Description of the rule.
     */
    private String fDescription;

    /**
     * Match type of the rule.
     */
    private String fMatch;

    /**
     * Pattern string.
     */
    private Pattern fPattern;

    /**
     * Is rule enabled?.
     */
    private boolean fEnabled;

    /**
     * Is the rule deleted?.
     */
    private boolean fDeleted;

    /**
     * Is the rule modified?.
     */
    private boolean fModified;

    /**
     * Is this convention overriden?
     */
    private boolean fOverriden;

    /**
     * Is this convention global?
     */
    private boolean fIsGlobal;

    /**
     * The file where the rule comes from.
     */
    private File fFile;

    /**
     * The line in the file where the rule is defined.
     */
    private String fLine;

    /**
     * The copy recompiles the pattern and resets the deleted flag; the modified, overridden and
     * global flags are not copied and start false.
     */
    public Convention(Convention convention) {
       this.fLanguage = convention.getLanguage();
       this.fKind = convention.getKind();
       this.fName = convention.getName();
       this.fDescription = convention.getDescription();
       this.fMatch = convention.getMatch();
       // Recompiling from the pattern string keeps the pattern text but drops any flags the source
       // Pattern was compiled with.
       this.fPattern = Pattern.compile(convention.getPatternString());
       this.fEnabled = convention.getEnabled();
       this.fDeleted = false;
       this.fFile = convention.getFile();
       this.fLine = convention.getLine();
    }
    /**
     * Creates a Element Naming Convention Object
     * 
     * @param language The editing language.
     * @param kind The kinds of names to analyze.
     * @param name The rule name
     * @param description The rule description
     * @param match The match type ( Camel Case, Letters,...)
     * @param pattern The pattern used to apply the rule
     * @param enabled Whether this rule is enabled or not
     */
    public Convention(String language, String kind, String name, String description, String match, String pattern, boolean enabled) {
        this.fLanguage = language;
        this.fKind = kind;
        this.fName = name;
        this.fMatch = match;
        // Pattern.compile throws PatternSyntaxException on an invalid pattern, so a bad rule fails
        // here rather than at match time.
        this.fPattern = Pattern.compile(pattern);
        this.fEnabled = enabled;
        this.fDescription = description;
        this.fDeleted = false;
    }

    /**
     * Initializes the naming rule.
     */
    public void init() {
        // Only the overridden flag is reset; the modified and deleted flags keep their values.
        this.fOverriden = false;
    }

    /**
     * @return the language.
     */
    public String getLanguage() {
        return fLanguage;
    }
    /**
     * @return the kind.
     */
    public String getKind() {
        return fKind;
    }

    /**
     * @return the name of the rule.
     */
    public String getName() {
        return fName;
    }

    /**
     * @return the text describing how the rule matches.
     */
    public String getMatch() {
        return fMatch;
    }

    /**
     * @return the pattern used for matching the rule.
     */
    public String getPatternString() {
        return fPattern.pattern();
    }

    /**
     * @return the rule description.
     */
    public String getDescription() {
        return fDescription;
    }

    /**
     * @return whether the rule is enabled or not.
     */
    public boolean getEnabled() {
        return fEnabled;
    }

    /**
     * @return whether the rule is deleted or not.
     */
    public boolean getDeleted() {
        return fDeleted;
    }

    public void setDeleted(boolean deleted) {
        this.fDeleted = deleted;
    }

    /**
     * @return whether the rule is modified or not.
     */
    public boolean isModified() {
        return this.fModified;
    }

    /**
     * Each editing setter marks the rule modified, even when the new value equals the old one;
     * setDeleted and setLocation do not.
     */
    public void setKind(String kind) {
        this.fModified = true;
        this.fKind = kind;
    }

    /**
     * @param name The new rule name.
     */
    public void setName(String name) {
        this.fModified = true;
        this.fName = name;
    }

    /**
     * @param match The new text describing how the rule matches.
     */
    public void setMatch(String match) {
        this.fModified = true;
        this.fMatch = match;
    }

    /**
     * @param pattern The new rule pattern.
     */
    public void setPatternString(String pattern) {
        // An invalid pattern throws before the field changes, but the rule is already marked
        // modified.
        this.fModified = true;
        this.fPattern = Pattern.compile(pattern);
    }

    /**
     * @param description The new rule description.
     */
    public void setDescription(String description) {
        this.fModified = true;
        this.fDescription = description;
    }

    /**
     * @param enabled The new enable flag.
     */
    public void setEnabled(boolean enabled) {
        this.fModified = true;
        this.fEnabled = enabled;
    }

    /**
     * Returns the compiled pattern.
     * 
     * @return the compiled pattern.
     */
    public Pattern getPattern() {
        return this.fPattern;
    }

    /**
     * Method used to signal the rule as overriden. No other field is modified except the fOverriden one.
     */
    public void setOverriden() {
        this.fOverriden = true;
    }

    /**
     * @return whether this convention was overriden.
     */
    public boolean isOverriden() {
        return fOverriden;
    }

    /**
     * A global convention cannot be edited.
     */
    public void setIsGlobal() {
        this.fIsGlobal = true;
    }

    /**
     * @return whether this convention is global.
     */
    public boolean isGlobal() {
        return fIsGlobal;
    }

    /**
     * @return the location of the file and line number where this convention was defined.
     */
    public String getLocation(boolean absolute) {
        // A convention with no source file is reported as "DEFAULT", even when a line is set.
        if(this.fFile == null) {
            return "DEFAULT";
        }

        if(absolute) {
            return this.fFile.getAbsolutePath() + " at line " + this.fLine;
        }
        else {
            // use a shortened path: .../parent1/parent2/file
            String absolutePath = this.fFile.getAbsolutePath();
            IPath path = Path.fromOSString(absolutePath);

            int segmentCount = path.segmentCount();
            // Paths of three segments or fewer are shown whole; longer ones keep the last three,
            // e.g. /a/b/c/d/x.txt becomes ".../c/d/x.txt at line 7".
            if(segmentCount <= 3) {
                return absolutePath + " at line " + this.fLine;
            }
            else {
                // keep only the last three segments
                StringBuilder result = new StringBuilder("...");
                String[] segments = path.segments();
                for(int i = segmentCount - 3; i < segmentCount; i++) {
                    result.append("/").append(segments[i]);
                }
                return result.append(" at line ").append(this.fLine).toString();
            }
        }
    }

    /**
     * Sets the file and line number where this convention is defined.
     * 
     * @param file The file where this convention is defined.
     * @param line The line number in the file.
     */
    public void setLocation(File file, String line) {
        this.fFile = file;
        this.fLine = line;
    }

    /**
     * @return the file where the convention is defined.
     */
    public File getFile() {
        return this.fFile;
    }

    /**
     * @return the line containing the convention.
     */
    public String getLine() {
        return this.fLine;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("Language: ").append(this.fLanguage).append("\n");
        result.append("Name: ").append(this.fName).append("\n")
            .append("Description: ").append(this.fDescription).append("\n");
        result.append("Pattern: ").append(this.fPattern).append("\n")
            .append("Enabled: ").append(this.fEnabled ? "YES" : "NO").append("\n");
        result.append("Applies for: ").append(this.fKind).append("\n")
            .append("Match: ").append(this.fMatch).append("\n");
        result.append("Location: ").append(getLocation(true)).append("\n")
            .append("Overridden: ").append(this.fOverriden ? "YES" : "NO");
        // Global conventions show as not editable, matching setIsGlobal.
        result.append("\n").append("Editable: ").append(this.fIsGlobal ? "NO" : "YES");
        return result.toString();
    }
}
