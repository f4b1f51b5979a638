package ro.evvono.dvt.specador.templates;

/**
 * Interface used for Network information.
 * 
 */
public interface IDesignInstanceWrapper extends IFreeMarkerWrapper{
	
	
	/**
	 * Encapsulates the params values for an instance
	 * 
	 * @return parameter value for an instance
	 */
	public String getInstanceParams();
	
	/**
	 * Encapsulates the instance name for an instance
	 */
	public String getInstanceName();

}
