package ro.evvono.dvt.power.format;

import java.util.ArrayList;
import java.util.Collection;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Class holding an UPF supply port info parsed
 * 
 */
public abstract class DVTPFSupplyPortInfo {
	
	  private String netName;
	  private String direction;
	  private String domainName;
	  private String portName;
	  private String label;
	  private Collection<GoToInfo> gotoInfos;

	  /**
	   * Create a new supply port
	   * 
	   * @param netName
	   *            name of the net of this supply port
	   * @param portName
	   *            name of this supply port
	   * @param label
	   *            label of this supply port
	   * @param direction
	   *            direction of this supply port
	   * @param domainName
	   *            name of the domain of this supply port
	   */

	public DVTPFSupplyPortInfo(String netName,String portName, String label, String direction,
			String domainName) {
		this.netName = netName;
		this.direction = direction;
		this.domainName = domainName;
		this.portName = portName;

		this.label = label;
		this.gotoInfos = new ArrayList<>();
	}

	/**
	 * @return the netName
	 */
	public String getNetName() {
		return netName;
	}

	/**
	   * @return the direction
	   */
	  public String getDirection() {
	    return direction;
	  }

	public void setDirection(String directionName) {
		this.direction = directionName;
	}
	
	/**
	 * @return the domainName
	 */
	public String getDomainName() {
		return domainName;
	}

	/**
	 * @return the portName
	 */
	public String getPortName() {
		return portName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	/**
	   * @return the label
	   */
	  public String getLabel() {
	    return label;
	  }

	  /**
	   * Replaces the label with the given one.
	   * 
	   * @param label
	   */
	  public void setLabel(String label) {
	    this.label = label;
	  }


	  /**
	   * Adds a new entry for goTo location.
	   * 
	   * @param filePath
	   *          path to the file that contains the info of this port
	   * @param startLine
	   *          start line where the goto will point to
	   * @param endLine
	   *          end line where the goto will point to
	   */
	  public void addGoToInfo(final String filePath, final int startLine, final int endLine) {
	    addGoToInfo(filePath, startLine, endLine, LanguageKind.PF);
	  }
	  
	  /**
	   * Same rule as the net version: for example, line -1 or an empty path gives a dummy entry.
	   * The port name is used as the label.
	   */
	  public void addGoToInfo(final String filePath, final int startLine, final int endLine,final LanguageKind languageKind) {
		    if(startLine >=0 && endLine >=0 && ! filePath.isEmpty()){
		    	gotoInfos.add(GoToInfo.of(filePath, -1, -1, startLine, endLine, portName,languageKind));
		    }
		    else{
		    	gotoInfos.add(GoToInfo.dummyOf(filePath, -1, -1, startLine, endLine, portName,languageKind));
		    }
		  }

	  
	  /**
	   * Adds a new entry for goTo location.
	   * 
	   * @param goToInfo
	   *          the GoToInfo to add
	   */
	  public void addGoToInfo(final GoToInfo goToInfo) {
	    if (goToInfo == null) {
	      return;
	    }
	    this.gotoInfos.add(goToInfo);
	  }

	  public Collection<GoToInfo> getGotoInfos() {
	    return gotoInfos;
	  }

	  /**
	   * Replaces the collection as given, so a null one makes later adds throw.
	   */
	  public void setGotoInfos(Collection<GoToInfo> gotoInfos) {
	    this.gotoInfos = gotoInfos;
	  }
}
