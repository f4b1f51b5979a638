/*
 * Chooses where EclipseJobsSyncer sends its debug output; NOTHING turns the output off.
 */
package ro.evvono.dvt.test;

@ForTestingOrDebuggingOnly
public enum DebugDestinations
{
  LOG,
  CONSOLE,
  NOTHING;
}
