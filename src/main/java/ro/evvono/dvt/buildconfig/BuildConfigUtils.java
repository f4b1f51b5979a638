/*
 * Helpers over build config structures. One widens each matching invocation's per-language range
 * of compile indices to cover a new file index. The other walks an invocation's parent chain
 * looking for vendor libraries.
 */
package ro.evvono.dvt.buildconfig;

import de.cau.cs.kieler.core.util.Pair;

import java.util.ArrayList;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;

public class BuildConfigUtils {
	// Widens the per-language compile index range of the matching invocations so that it includes fileIndex
	public static void sendIndexToBCFiles(int fileIndex, LanguageKind lkSource, int lastInvoc, Map<String, BCFileInstance> allBuildConfigFiles) {
		// Indices below 1 and a null map are ignored.
		if (fileIndex < 1 || allBuildConfigFiles == null) {
			return;
		}
		for (Map.Entry<String, BCFileInstance> entry : allBuildConfigFiles.entrySet()) {
			BCFileInstance tmp = entry.getValue();
			ArrayList<BCDvtInit> invocationsInFileInstance = tmp.getInvocations();
			if(invocationsInFileInstance == null){
				continue;
			}
			for (BCDvtInit bcDvtInit : invocationsInFileInstance) {
				Map<LanguageKind, Pair<Integer, Integer>> languageElements = bcDvtInit.getLanguageElements();
			
				// Only invocations numbered lastInvoc are updated, but across every file instance
				// in the map.
				if(bcDvtInit.getInvocNumber()!=lastInvoc){
					continue;
				}
				
				Pair<Integer,Integer> languageElement = languageElements.get(lkSource);
				if (languageElement == null) {
					// The first index for a language creates the range [i, i]. Later indices widen
					// it: (4, 9) with index 2 becomes (2, 9), and then index 12 gives (2, 12).
					languageElement = new Pair<Integer,Integer>(fileIndex,fileIndex);
					languageElements.put(lkSource, languageElement);
				}else{
					Integer startCompileIndex = languageElement.getFirst();
					Integer endCompileIndex = languageElement.getSecond();
					languageElement.setFirst(Math.min(fileIndex, startCompileIndex));
					languageElement.setSecond(Math.max(fileIndex, endCompileIndex));
				}
			}
		}
	}
	
	public static boolean hasInvocationParentVendorLibraries(Invocation invocation){
		// Checks the invocation itself first, then each ancestor in turn; the argument must be
		// non-null.
		do{
			if (invocation.hasVendorLibraries()){return true;}
		}while((invocation = invocation.getState().fParentInvocation) != null);
		return false;
	}
}
