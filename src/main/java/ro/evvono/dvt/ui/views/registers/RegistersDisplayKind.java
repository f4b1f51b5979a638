package ro.evvono.dvt.ui.views.registers;

/**
 * The Registers display kind class, which contains the types
 * of display available.
 */
public enum RegistersDisplayKind
{
	/**
	 * The text is the name shown in the UI; the model picks hierarchical or flat layout by
	 * comparing against Tree.
	 */
	Tree("Tree"), List("List");
	
	private String type;
	
	private RegistersDisplayKind(String type)
	{
		this.type = type;
	}
	
	/**
	 * @return the name of the type.
	 */
	public String getText()
	{
		return type;
	}
}
