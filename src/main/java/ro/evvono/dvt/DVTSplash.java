/*
 * Decodes feature strings and checks them out, and keeps checkouts in step with the natures of
 * open projects. cc decodes each non-null feature with dec and passes the list to DFLI.I.b. If the
 * returned supplier is not true after the delay, cc polls a new supplier every 500 ms inside a
 * cancelable ProgressMonitorDialog run through Utils.syncExec. z takes the set from getNatures and
 * applies hasFeature or i0 to each FN key. x sends every key and mouse release on the default
 * display to DFLI.I.x.
 */
package ro.evvono.dvt;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.flclient.DFLI;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class DVTSplash extends DVTSplashCommon {
  @Override
  public boolean cc(String... features) {
    // Uses a 500 ms grace period before the waiting dialog can appear.
    return cc(500, features);
  }

  /**
   * Checks out the given encoded features; if they are not granted after the delay,
   * waits for them behind a cancelable progress dialog.
   * @param delayValue
   * @param features
   */
  public boolean cc(int delayValue, String... features) {
    try {
      // A null or empty argument list returns false without calling DFLI.
      if (features == null || features.length < 1) {
        return false;
      }
      // Null entries are dropped before decoding, so a call like cc((String) null) ends up with an
      // empty list and returns false at the next check.
      List<String> featureList = Arrays.stream(features).filter(Objects::nonNull).map(this::dec)
          .collect(Collectors.toList());
      if (featureList.isEmpty()) {
        return false;
      }
      // Try checkout
      Supplier<Boolean> status = DFLI.I.b(featureList);
      // Gives the first request delayValue ms before it is polled; with 0, as
      // DVTSplashMLT.cc(String...) passes, it is polled at once. An interrupt here lands in the
      // outer catch and returns false.
      Thread.sleep(delayValue);
      if (status.get()) {
        return true;
      }

      // Carries the outcome out of the lambda; it stays false when the dialog fails, the wait is
      // canceled or the polling throws.
      AtomicBoolean result = new AtomicBoolean(false);
      // Prompt to retry
      Utils.syncExec(() -> {
        try {
          // With fork and cancelable both true, the runnable runs off the UI thread while the
          // dialog shows a Cancel button, and run returns only after the runnable ends, so result
          // is final when it is read below.
          new ProgressMonitorDialog(Utils.getActiveShell()).run(true, true, new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
              try {
                // -1 is IProgressMonitor.UNKNOWN, which gives an indeterminate progress bar.
                monitor.beginTask("Waiting for '" + String.join(", ", featureList) + "' license...", -1);
                Supplier<Boolean> status = DFLI.I.b(featureList);
                do {
                  if (monitor.isCanceled()) {
                    result.set(false);
                    // On cancel, each decoded feature goes to DFLI.I.a, the same call i0 makes.
                    for (String feature : featureList) {
                      DFLI.I.a(feature); 
                    }
                    return;
                  }
                  if (status.get()) {
                    break;
                  }
                  // The loop ends only on cancel, on a true supplier, or on an exception; an
                  // exception is logged and leaves result false.
                  Thread.sleep(500);
                } while (true);
                result.set(true);
              } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
              }
            }
          });
        } catch (InvocationTargetException | InterruptedException e) {
          DVTLogger.INSTANCE.logError(e);
        }
      });
      return result.get();

    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return false;
  }

  @Deprecated
  public boolean cc(BooleanSupplier isCanceled, String... features) {
    return false;
  }

  public boolean e(String feature) {
    return DFLI.I.e(dec(feature));
  }

  /**
   * Whether the core feature is already checked out; asks for no checkout.
   */
  public boolean isLicenseAvailable() {
    return e("F636F7265");
  }

  @Override
  public void i(String feature) {
    i0(feature);
  }

  @Override
  public void z() {
    // Same reconciliation as the base z. For example, if only a project with
    // ro.evvono.vlogdt.VlogNature is open, F7376 goes through hasFeature and the other six keys
    // through i0. F636F7265 also goes through hasFeature, because the set of natures is not empty.
    Set<String> natures = getNatures();
    for (Map.Entry<String, String> entry : FN.entrySet()) {
      if (natures.contains(entry.getValue())) {
        hasFeature(entry.getKey());
      } else {
        i0(entry.getKey());
      }
    }
    if (!DVT_LICENSE_CORE_CHECKOUT_FORCE && natures.isEmpty()) {
      i0("F636F7265");
    } else {
      hasFeature("F636F7265");
    }
  }

  @Override
  public void x() {
    // Display filters see these events before any widget does, for every widget of the default
    // display.
    Display.getDefault().addFilter(SWT.KeyUp, event -> DFLI.I.x());
    Display.getDefault().addFilter(SWT.MouseUp, event -> DFLI.I.x());
  }

  @Override
  protected Set<String> getNatures() {
    Set<String> result = new HashSet<>();
    // Only accessible projects are queried. An exception from one project is swallowed so that the
    // scan continues with the next one. The result holds only values of FN, so an empty set means
    // none of those natures is open.
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
      try {
        if (project.isAccessible()) {
          for (String nature : FN.values()) {
            if (project.hasNature(nature)) {
              result.add(nature);
            }
          }
        }
      } catch (Exception e) {
      }
    }
    return result;
  }

  @Override
  public String dec(String encoded) {
    return DVTUtilsCommon.INSTANCE.dec(encoded);
  }

}
