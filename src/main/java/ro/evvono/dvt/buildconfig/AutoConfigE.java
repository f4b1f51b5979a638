/*
 * Auto-configuration for the e language is disabled: no file is accepted for scanning, every scan
 * hook does nothing, and getResult always returns an ERROR result with an explanatory message.
 */
package ro.evvono.dvt.buildconfig;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.LanguageKind;

public class AutoConfigE extends AutoConfig {
	@Override
	protected void scan(IPath filePath) {
		// NOP for e
	}
	
	@Override
	protected AutoConfigResult getResult(BuildConfigParser.AutoConfigParameters parameters) {
		return new AutoConfigResult(AutoConfigResult.Status.ERROR, LanguageKind.E).addErrorMessage("Auto-configuration is not currently supported for e Language");
	}
	
	@Override
	protected void addScannedFiles(IPath filePath) {
		
	}
	
	@Override
	protected Set<IPath> getScannedFiles() {
		// The scanned set is null, not empty, so callers must check for null.
		return null;
	}

	@Override
	protected void sortGraphUsingDegree(List<IPath> topFiles) {
	}

	@Override
	public boolean shouldScanFile(IPath filePath) {
		return false;
	}

	@Override
	public void addSkippedPath(IPath filePath) {
	}
}
