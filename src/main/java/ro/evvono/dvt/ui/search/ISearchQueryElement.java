package ro.evvono.dvt.ui.search;

/**
 * Marker interface for search query elements.
 */
public interface ISearchQueryElement {

}
