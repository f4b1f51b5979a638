package ro.evvono.dvt.ui.views.semantic;

import ro.evvono.dvt.ui.views.UpdateJob;

/**
 * Input used for {@link IHHViewContributor}
 */
public class HHViewInputConfigurator {
  /**
   * The object to get HIDs from (e.g. a project or a history item).
   */
  private final Object source;
  /**
   * the view that requests this data
   */
  private final HidHolderView view;

  /**
   * Both values are kept as given. getUpdateJob needs a non-null view.
   */
  public HHViewInputConfigurator(Object source, HidHolderView view) {
    this.source = source;
    this.view = view;
  }

  public Object getSource() {
    return source;
  }

  public HidHolderView getView() {
    return view;
  }

  /**
   * Read from the view on each call, so it always reflects the view's current job.
   */
  public UpdateJob getUpdateJob() {
    return view.getUpdateJob();
  }

}
