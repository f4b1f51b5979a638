/*
 * Positionless target that holds only changeable plain text; with a null path, the inherited open
 * does nothing.
 */
package ro.evvono.dvt.model.reflection;

public class GoToInfoWithPlainText extends GoToInfo
{
	private String plainText;
	
	public GoToInfoWithPlainText(String plainText)
	{	
		super(null, -1, -1, -1, -1, null, null);
		this.plainText = plainText;
	}
	public void setPlainText(String text) 
	{
		this.plainText = text;
	}
	public String getPlainText()
	{
		return this.plainText;
	}
}
