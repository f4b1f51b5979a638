/*
 * Computes the breadcrumb input on a cancellable background system job and then applies it to the
 * widgets on the display thread. updateNonGUIPart replaces any pending job with a new one that
 * asks the editor's breadcrumb utilities for input, stores it in the shared fBreadcrumbInput
 * field, and passes a snapshot to updateGuiPart through syncExec. updateGuiPart hides the
 * breadcrumb when the input is null, the removal marker or has no leaf segment; otherwise it sets
 * the leaf as input and lays out the host composite again. createBreadcrumbSWTComponents builds
 * that bordered two-column host, which getComponentsParent returns.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbViewer;

/**
 * Breadcrumb viewer used in the slim editor version. It displays the breadcrumbs to users.
 */
public abstract class SlimBreadcrumbViewer extends AbstractBreadcrumbViewer {

  /**
   * Construct an SlimBreadcrumbViewer instance
   *
   * @param editor - The model editor used as the host for the breadcrumb
   * @param topContainer - The viewer component
   */
  protected SlimBreadcrumbViewer(final IDVTBreadcrumbHost editor, final Composite topContainer) {
    super(editor, topContainer);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateNonGUIPart(final Class<?> breadcrumbType,
      final AbstractBreadcrumbConfiguration configuration, final boolean enabled) {
    // Cancelling the earlier job sets its monitor's cancel flag, so a superseded request stops at
    // its next check instead of overwriting newer input.
    if (fUpdateJob != null) {
      fUpdateJob.cancel();
    }

    fUpdateJob = new Job(new StringBuilder("Computing ")
        .append(fActiveEditor.getBreadcrumbUtils(breadcrumbType).getBCType())
        .append("Breadcrumb Input for ")
        .append(getActiveEditorName())
        .append("...")
        .toString()) {

      @Override
      protected IStatus run(final IProgressMonitor monitor) {
        try {
          if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
          }

          // The editor can go away between scheduling and running, so it is checked inside the job
          // rather than when the job is built.
          if (fActiveEditor == null) {
            return Status.CANCEL_STATUS;
          }

          final AbstractBreadcrumbUtils bcUtils = fActiveEditor.getBreadcrumbUtils(breadcrumbType);
          if (bcUtils == null) {
            return Status.CANCEL_STATUS;
          }

          fBreadcrumbInput =
              bcUtils.computeBreadcrumbInput(fActiveEditor, configuration, enabled);

          // Checked again after the possibly slow computation so that a job cancelled meanwhile
          // never reaches the GUI.
          if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
          }

          // the anonymous inner class needs a final local copy of the field
          final BreadcrumbInput bcInput = fBreadcrumbInput;

          // syncExec blocks the job thread until the GUI update finishes, so the job's OK status
          // means the widgets were already updated.
          Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
              try {
                if (monitor.isCanceled()) {
                  return;
                }

                updateGuiPart(enabled, bcInput);
              } catch (Throwable t) {
                DVTLogger.INSTANCE.logError(t);
              } finally {
                // Runs in finally, so the objection is cleared even when the update is skipped by
                // cancellation or throws.
                clearObjection(breadcrumbType);
              }
            }

            private void clearObjection(final Class<?> breadcrumbType) {
              // Only the filesystem breadcrumb type holds an objection here; any other type leaves
              // the objection manager untouched.
              if (breadcrumbType == FSBreadcrumbViewer.class) {
                ObjectionManager.getInstance().clear(Objection.FILESYSTEM_BC);
              }
            }

          });

        } catch (Throwable t) {
          DVTLogger.INSTANCE.logError(t);
          // A failure is logged and reported as cancelled, so the job framework does not treat it
          // as an error.
          return Status.CANCEL_STATUS;
        }

        return Status.OK_STATUS;
      }

    };

    fUpdateJob.setSystem(true);
    // With no configuration the job starts at once; with an update delay of 300 it starts after
    // 300 milliseconds.
    fUpdateJob.schedule(configuration == null ? 0 : configuration.getUpdateDelay());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateGuiPart(final boolean enabled, final BreadcrumbInput bcInput) {
    if (fTopContainer == null || fTopContainer.isDisposed()) {
      return;
    }

    // Reset first and set to true only once new input has actually been applied, so every early
    // return leaves it false.
    forceUpdate = false;

    // Re-enabling after disposal rebuilds the widgets before any input is applied to them.
    if (enabled && isDisposed()) {
      initBreadcrumb();
    }

    // The content provider receives the input even when the breadcrumb is hidden or disabled
    // below.
    if (fInputContentProvider != null) {
      fInputContentProvider.setBCInput(bcInput);
    }

    if (bcInput == null) {
      hideBreadcrumb();
      return;
    }

    // a fixed instance of BreadcrumbInput signals that the breadcrumb must be removed
    if (BreadcrumbInput.REMOVE_BREADCRUMB == bcInput) {
      hideBreadcrumb();
      return;
    }

    // the breadcrumb was disabled manually, but its new input contains something
    if (!enabled) {
      // Disabled: the input is kept in the content provider, but the widgets stay untouched.
      return;
    }

    // set the new input
    final IRfBreadcrumbElement leafSegment = bcInput.getLeafSegment();
    if (leafSegment == null) {
      hideBreadcrumb();
      return;
    }

    // maybe the breadcrumb got disposed asynchronously
    if (isDisposed()) {
      return;
    }

    setInput(leafSegment);

    forceUpdate = true;
    fBreadcrumbHostComposite.layout();
    // The parent is laid out as well, because the host's size can change with the new items.
    fBreadcrumbHostComposite.getParent().layout();

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void createBreadcrumbSWTComponents(final Composite topContainer) {
    fBreadcrumbHostComposite = new Composite(topContainer, SWT.BORDER);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false)
        .applyTo(fBreadcrumbHostComposite);
    GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0, 0, 0, 0).margins(2, 1)
        .spacing(0, 0).applyTo(fBreadcrumbHostComposite);

    // the breadcrumb host composite is the component where all breadcrumb items are drawn
    fTopComposite = fBreadcrumbHostComposite;

    AbstractBreadcrumbUtils.orderBreadcrumbs(fTopContainer, fActiveEditor);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Composite getComponentsParent() {
    return fBreadcrumbHostComposite;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSelectOtherInstancesButtonEnable(boolean enable) {

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setBackgroundImageForErrorComposites(final Image image) {

  }

}
