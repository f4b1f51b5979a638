package ro.evvono.dvt.ui.views.registers;

/**
 * Class that defines the Base(Hex, Dec) modes for Registers Address Base.
 */
public enum RegistersBaseDisplayKind 
{
	/**
	 * The numeric base is passed in but not stored; only the display text is kept.
	 */
	Dec("Dec",10),
	Hex("Hex",16);
	
	private String text;
	
	private RegistersBaseDisplayKind(String text, int param)
	{
		this.text = text;
	}
	
	public String getText()
	{
		return text;
	}
}
