/*
 * Five values naming which kinds of reference a search reports.
 */
package ro.evvono.dvt.ui.search;

public enum RWSearchTypeEnum {

    READERS, WRITERS, USAGES, GETTERS, SETTERS;
}
