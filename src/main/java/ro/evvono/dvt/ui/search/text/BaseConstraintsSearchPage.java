/*
 * Search page that uses its own Filters... action in place of the base one.
 */
package ro.evvono.dvt.ui.search.text;

public abstract class BaseConstraintsSearchPage extends BaseCategoryFilteredFileSearchPage {

  private BaseCategoryFilteredFileSearchPage.FiltersAction fConstraintsFilterAction  = new FiltersAction("Filters...");
  
  public BaseConstraintsSearchPage() {
    super();
    // Repeated because the super constructor ran while this field was still null.
    updateActionState();
  }
  @Override
  protected BaseCategoryFilteredFileSearchPage.FiltersAction getFilterAction() {
    return fConstraintsFilterAction;
  }
}
