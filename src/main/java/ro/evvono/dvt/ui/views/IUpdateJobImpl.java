/*
 * Splits an UpdateJob's work into a non-GUI part and a GUI part.
 */
package ro.evvono.dvt.ui.views;

public interface IUpdateJobImpl {
  void updateNonGuiPart(UpdateJob updateJob);

  void updateGuiPart(UpdateJob updateJob);

  default int getNofElements() {
    return -1;
  }
}
