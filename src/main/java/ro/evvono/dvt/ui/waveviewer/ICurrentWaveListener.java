/*
 * Callback contract that lets listeners react when a different wave editor becomes current.
 */
package ro.evvono.dvt.ui.waveviewer;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;

public interface ICurrentWaveListener {
    /**
     * Receives the editor that has just become current.
     */
    public void notifyCurrentWaveChanged(WaveDiagramEditor newCurrWaveEditor);
}
