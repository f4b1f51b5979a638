/*
 * Toolbar action that reloads the waveform shown on a canvas. For an FST-backed parser it first
 * checks the generation errors and that both the FST file and its sibling VCD file exist. When the
 * VCD's date-time string matches the one the parser recorded, a background job refreshes the FST
 * and swaps in a fresh FST reader. Otherwise a job checks that the VCD holds time data and
 * schedules the VCD-to-DST conversion, whose callback builds the new reader, rewires the editor
 * and views, and reloads the saved configuration. Other parsers are cleaned and reparsed in place.
 * The refresh button is disabled at the start, and each path enables it again.
 */
package ro.evvono.dvt.diagrams.wave;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.diagrams.wave.draw.render.swt.WSWTRenderer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDConfigFilesEngine;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.ui.waveviewer.VCD2DST;
import ro.evvono.dvt.ui.waveviewer.WaveViewerGenerationError;
import ro.evvono.dvt.utils.DVTFileUtils;

public class RefreshAction extends Action
{

  private WCanvas canvas;
  public RefreshAction(WCanvas canvas)
  {
    super("Refresh Waveform Viewer", Action.AS_PUSH_BUTTON);
    setDescription("Refresh Waveform Viewer");
    setToolTipText("Refresh Waveform Viewer");
    setImageDescriptor(DVTImages.REFRESH);
    this.canvas = canvas;
  }

  /**
   * Shows an information dialog naming the path when the file is missing; callers use the false
   * result to stop the refresh.
   */
  public boolean checkFileExists(String path)
  {
    File f = new File(path);
    if(f.exists())
    {
      return true;
    }

    String string = "The vcd file path does not exist: " + path;
    MessageDialog dialog = new MessageDialog(
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
        "File not found!",
        null, // accept the default window icon
        string, org.eclipse.jface.dialogs.MessageDialog.INFORMATION,
        new String[] { "OK" }, 0);
    dialog.open();
    return false;
  }

  @Override
  public void run()
  {
    if (!DVTVCDUtils.getInstance().hasLicense(canvas))
    {
      return;
    }
    //get the parser
    DVTVCDParser parser = canvas.getProvider();
    // Disabled here so a second refresh cannot start while this one runs; each return below turns
    // the button back on.
    canvas.getViewport().setToolBarActionEnabled(RefreshAction.class, false);
    if(parser instanceof FSTReader)
    {
      FSTReader fstParser = (FSTReader) parser;

      boolean hasIncompleteHierarchy = fstParser.hasIncompleteHierarchy();

      Set<WaveViewerGenerationError> generationErrors = parser.getGenerationErrors();
      if(generationErrors == null)
      {
        canvas.getViewport().setToolBarActionEnabled(RefreshAction.class, true);
        return;
      }
      // Existing generation errors block the refresh unless the hierarchy is incomplete. In both
      // returns here the button is enabled again.
      if(!generationErrors.isEmpty() && !hasIncompleteHierarchy)
      {
        canvas.getViewport().setToolBarActionEnabled(RefreshAction.class, true);
        return;
      }
      
      String fstFilePath = fstParser.getDstFilePath();
      // The VCD path is the FST path with its last extension replaced; for example, "/sim/top.fst"
      // gives "/sim/top.vcd".
      String vcdFilePath = new StringBuilder(fstFilePath.substring(0, fstFilePath.lastIndexOf('.'))).append(".").append("vcd").toString();
      
      if(!checkFileExists(fstFilePath))
      {
        // Only a missing FST file is recorded as a generation error; a missing VCD ends the
        // refresh after the dialog and records nothing.
        parser.setGenerationErrors(EnumSet.<WaveViewerGenerationError>of(WaveViewerGenerationError.DST_FILE_NOT_FOUND));
        canvas.getViewport().setToolBarActionEnabled(RefreshAction.class, true);
        return;
      }
      if(!checkFileExists(vcdFilePath))
      {
        canvas.getViewport().setToolBarActionEnabled(RefreshAction.class, true);
        return;
      }
      // With a complete hierarchy, the current viewport settings are exported through the config
      // engine before the reload; configFilePath is read back afterwards.
      if(!hasIncompleteHierarchy)
      {
        DVTVCDConfigFilesEngine.INSTANCE.exportDefaultConfig(parser.getViewport());
      }
      String configFilePath = parser.getConfigFilePath();
      // Handed to the conversion job. It builds a reader for the regenerated FST with an empty
      // model, keeps the old generation errors and points the canvas, editor and design hierarchy
      // view at the new reader. It then frees the old parser and reapplies the config file.
      Runnable callbackFunction = () ->
      {
        FSTReader fstParser1 = new FSTReader(parser.getProject(), fstFilePath, vcdFilePath, configFilePath,
            new DVTVCDModel());
        synchronized (fstParser1)
        {
          WViewport viewport = parser.getViewport();
          fstParser1.setViewport(viewport);

          fstParser1.parseInitial();
          fstParser1.setGenerationErrors(generationErrors);
          fstParser1.setRefresh(true);
          viewport.setToolBarActionEnabled(RefreshAction.class, true);

          canvas.setProvider(fstParser1);

          WaveViewerSignalTableView signalsTableView = canvas.getSignalsTableView();

          WaveDiagramEditor waveEditor = signalsTableView.getWaveEditor();
          waveEditor.parser = fstParser1;

          WaveViewerDesignHierarchyView dhView = signalsTableView.getDHView();
          if (dhView != null)
          {
            dhView.resetTreeState();
            WaveViewerLeftSignalsPanelView leftPanelView = dhView.getLeftPanelView();
            if(leftPanelView != null)
            {
              // Clearing the left panel's model and tree path drops its links to the old model
              // before that model's parser is cleaned.
              leftPanelView.setModel(null);
              leftPanelView.updateUsingTreePath(null, null);
            }
          }

          //clean the old parser once it is no longer used
          parser.deepClean();

          String cfgJsonString = DVTFileUtils.getInstance().readFileContent(new File(configFilePath));
          DVTVCDConfigFilesEngine.INSTANCE.loadConfig(waveEditor, canvas, cfgJsonString);

          ObjectionManager.getInstance().clear(Objection.WAVEFORM_VIEWER_REFRESH);
        }
      };

      VCD2DST vcd2fstJob = new VCD2DST("Refresh DST file", vcdFilePath, fstFilePath, callbackFunction);
      String vcdFileDateTimeString = VCD2DST.getVCDDateTimeString(vcdFilePath);
      // Matching date-time strings take the refresh job below; different ones go through the full
      // conversion in the else branch.
      if (vcdFileDateTimeString.equals(fstParser.getDateTimeString()))
      {
        Job refreshJob = new Job("Refresh DST")
        {
          @Override
          protected IStatus run(IProgressMonitor progress)
          {

            try
            {
              vcd2fstJob.refresh(progress);

              DVTVCDModel model = new DVTVCDModel();
              FSTReader newReader = new FSTReader(parser.getProject(), fstFilePath, vcdFilePath, configFilePath, model);
              newReader.setRefresh(true);
              newReader.parseInitial();
              newReader.setViewport(parser.getViewport());
              canvas.setProvider(newReader);
              canvas.getSignalsTableView().getWaveEditor().parser = newReader;

              // Without an incomplete hierarchy, the existing layout is kept and no config is
              // reloaded.
              if(!hasIncompleteHierarchy)
              {
                return Status.OK_STATUS;
              }
              //if has incomplete hierarchy, reload cfg file
              WaveViewerSignalTableView signalsTableView = canvas.getSignalsTableView();

              WaveDiagramEditor waveEditor = signalsTableView.getWaveEditor();

              Path cfg = Path.of(configFilePath);
              // With no config file there is nothing to reload, so the canvas is only redrawn.
              if (!Files.exists(cfg))
              {
                canvas.getRenderer().render();
                return Status.OK_STATUS;
              }
              String cfgJsonString = DVTFileUtils.getInstance().readFileContent(new File(configFilePath));
              DVTVCDConfigFilesEngine.INSTANCE.loadConfig(waveEditor, canvas, cfgJsonString);

              return Status.OK_STATUS;
            }
            catch (IOException e)
            {
              DVTLogger.INSTANCE.logError(e);
              return Status.CANCEL_STATUS;
            }
            finally
            {
              //clean the old parser once it is no longer used
              if (canvas.getProvider() != parser)
              {
                synchronized (parser)
                {
                  parser.deepClean();
                }
              }
              vcd2fstJob.deepClean();
              canvas.getViewport().setToolBarActionEnabled(RefreshAction.class, true);
              ObjectionManager.getInstance().clear(Objection.WAVEFORM_VIEWER_REFRESH);
            }
          }
        };
        refreshJob.schedule();
        return;
      }
      else
      {
        Job reloadJob = new Job("Refresh DST")
        {
          @Override
          protected IStatus run(IProgressMonitor progress)
          {
            // When the VCD has no time data the job cancels, and the conversion, with its
            // callback, is never scheduled.
            if (!DVTVCDUtils.existsTimeInVcd(canvas, vcdFilePath, progress))
            {
              return Status.CANCEL_STATUS;
            }

            // setUser(false) runs the conversion as a system job rather than a user job, so it is
            // not shown to the user in a progress dialog.
            vcd2fstJob.setUser(false);
            vcd2fstJob.schedule();
            
            return Status.OK_STATUS;
          }
        };
        reloadJob.setUser(false);
        reloadJob.schedule();
      }
    }
    else
    {
      //Reset it - prepare the parser for refresh:
      parser.refreshClean();
      parser.parseInitial();
      canvas.getViewport().setToolBarActionEnabled(RefreshAction.class, true);
    }
    
    // Reached by the non-FST path and, on the conversion path, right after the jobs are scheduled,
    // so this draw does not wait for them.
    WSWTRenderer renderer = canvas.getRenderer();
    renderer.render();
  }

}
