/*
 * Selects how auto-filter computation treats build-config data: read stored data, ask when out of
 * sync, or always reparse.
 */
package ro.evvono.dvt.resourcefilters.autofilters;

public enum BuildConfigParseMode {

    NO_PARSE,
    CHECK_DIRTY_PROJECT,
    FORCE_PARSE;


    public boolean isCheckDirty() {
        if (this == CHECK_DIRTY_PROJECT) {
            return true;
        }
        return false;
    }

    public boolean isForceParse() {
        if (this == FORCE_PARSE) {
            return true;
        }
        return false;
    }

    public boolean isNoParse() {
        if (this == NO_PARSE) {
            return true;
        }
        return false;
    }

}
