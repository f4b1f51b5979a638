/*
 * Lists the full-check modes and parses them case-insensitively. from returns null for null or an
 * unknown name, so "pkgs" gives PKGS.
 */
package ro.evvono.dvt.buildconfig;

public enum FullChecksKind 
{
	OFF,
	PKGS,
	NOT_PKGS,
	LIBS,
	NOT_LIBS,
	FULL;
	
	public static FullChecksKind from(String s) 
	{
		if(s == null)
		{
			return null;
		}
		
		try 
		{
			return FullChecksKind.valueOf(s.toUpperCase());
		} 
		catch (Exception e)
		{
			return null;
		}
	}
	
	public boolean isLibs()
	{
		return this == LIBS || this == NOT_LIBS;
	}
	
	public boolean isPkgs()
	{
		return this == PKGS || this == NOT_PKGS;
	}
}
