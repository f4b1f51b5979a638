/*
 * Holds the VCD parser behind a waveform diagram and reads the model through it. setParser swaps
 * the parser and deepClean drops it.
 */
package ro.evvono.dvt.diagrams.wave;

import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;

public class DWaveformDiagram {
	
	private DVTVCDParser vcdparser;

	public DWaveformDiagram(DVTVCDParser vcdparser){
		this.vcdparser = vcdparser;
	}
	 
	public String getTitle(){
		return "";
	}	
	
	public String getName(){
		return "Waveform";
	}
	
	
	public DVTVCDModel getVcdModel(){
		// Returns null instead of failing when no parser is set, as after deepClean.
		return vcdparser != null ? vcdparser.getVcdModel() :  null;
	} //end getVcdModel method
	
	public DVTVCDParser getVcdParser(){
		return vcdparser;
	} //end getVcdParser method

	public String getFullName() {
		return null;
	}

	public void deepClean() {
		if (vcdparser == null) {
			return;
		}

		vcdparser = null;
	}

	public void setParser(DVTVCDParser vcdparser) {
		this.vcdparser = vcdparser;
	}
}
