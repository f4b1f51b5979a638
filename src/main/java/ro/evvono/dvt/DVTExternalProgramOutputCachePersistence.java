/*
 * At workbench shutdown, saves the command lines whose results were requested, and at the next
 * start reruns them so their outputs are ready early. The plugin preference store holds a count
 * under the class name key and one command line per key formed from the class name plus an index.
 * init must run before preShutdown, because init sets fPrefStore.
 */
package ro.evvono.dvt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

public class DVTExternalProgramOutputCachePersistence implements IWorkbenchListener {
	private static final String QUALIFIER = DVTExternalProgramOutputCachePersistence.class.getName();
	private static IPreferenceStore fPrefStore;
	private static volatile DVTExternalProgramOutputCachePersistence fInstance;
	private static final Object fSyncInstance = new Object();

	/**
	 * Registers the shutdown listener and then reruns each saved command through the cache; with a
	 * saved count of 0, nothing runs.
	 */
	public static void init() {
			if (fInstance == null) {
				synchronized (fSyncInstance) {
					if (fInstance != null) {
						return;
					}
					fInstance = new DVTExternalProgramOutputCachePersistence();
					PlatformUI.getWorkbench().addWorkbenchListener(fInstance);
					fPrefStore = DVTPlugin.getDefault().getPreferenceStore();
					for (int i = 0; i < fPrefStore.getInt(QUALIFIER); i++) {
						DVTExternalProgramOutputCache.getInstance().get(fPrefStore.getString(QUALIFIER + i));
					}
				}
			}
	}
	

	@Override
	public boolean preShutdown(final IWorkbench workbench, final boolean forced) {
		// reset the previously stored command lines
		for (int i = 0; i < fPrefStore.getInt(QUALIFIER); i++) {
			fPrefStore.setToDefault(QUALIFIER + i);
		}

		List<String> accesedCommandLines = new ArrayList<String>();
		for (final DVTExternalProgramOutputCache.DVTExternalProgram p: DVTExternalProgramOutputCache.getInstance().getAllExternalProgams().values()) {
			if (p.wasAccessed()) {
				accesedCommandLines.add(p.getCommandLine());
			}
		}

		fPrefStore.setValue(QUALIFIER, accesedCommandLines.size());
		for (int i = 0; i < accesedCommandLines.size(); i++) {
			String commandLine = accesedCommandLines.get(i);

			fPrefStore.setValue(QUALIFIER + i, commandLine);	
		}
		// Returning true never vetoes the shutdown.
		return true;
	}
	
	@Override
	public void postShutdown(final IWorkbench workbench) {
		
	}
}
