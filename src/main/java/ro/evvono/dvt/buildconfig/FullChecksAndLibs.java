/*
 * Pairs a FullChecksKind with the libraries, or libraries and packages, it covers, stored as a map
 * from library name to a set of package names. The constructor shapes the map according to the
 * kind. When linting is enabled, both getters ignore the stored values and return FULL and null.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FullChecksAndLibs implements IEnumProvider, Serializable 
{
	private static final long serialVersionUID = 1L;

	private FullChecksKind checksKind;
	private Map<String, Set<String>> libraryAndPackageNames;

	public FullChecksAndLibs(FullChecksKind value, Set<String> names) 
	{
		this.checksKind = value;

		if(names != null) 
		{
			if(checksKind.isLibs())
			{
				libraryAndPackageNames = new HashMap<>(names.size());
				for (String name : names) 
				{
					if (!libraryAndPackageNames.containsKey(name))
					{
						// In library mode each name maps to null. The containsKey check only skips
						// repeats.
						libraryAndPackageNames.put(name, null);
					}
				}
			}
			else if(checksKind.isPkgs())
			{
				libraryAndPackageNames = new HashMap<>(names.size());
				for (String name : names) 
				{
					// Package mode splits at the first "::", so "work::p1" and "work::p2" give
					// work -> {p1, p2}. A name without "::", or one starting with it, maps to an
					// empty set and replaces any packages already gathered under that name.
					int index = name.indexOf("::");
					if(index > 0)
					{
						String libraryName = name.substring(0, index); 
						Set<String> packages = libraryAndPackageNames.get(libraryName);
						if(packages == null)
						{
							packages = new HashSet<String>();
							libraryAndPackageNames.put(libraryName, packages);
						}
						
						packages.add(name.substring(index + 2));
					}
					else
					{
						Set<String> packages = new HashSet<String>(0);
						libraryAndPackageNames.put(name, packages);
					}
				}
			}
		} 
		else
		{
			// With no names, every kind except FULL gets an empty map, and FULL keeps null. With
			// names and a kind such as OFF or FULL, the map also stays null.
			if(checksKind != FullChecksKind.FULL)
			{
				libraryAndPackageNames = new HashMap<>();
			}
		}
	} 

	public FullChecksKind getFullChecksKind(boolean isLintingEnabled)
	{
		if (isLintingEnabled) 
		{
			return FullChecksKind.FULL;
		} 
		else
		{
			return checksKind;
		}
	}

	public Map<String, Set<String>> getLibraryAndPackageNames(boolean isLintingEnabled)
	{
		if(isLintingEnabled)
		{
			return null;
		}
		else
		{
			return libraryAndPackageNames;
		}
	}

	@Override
	public Class<?> getEnumClass() 
	{
		return FullChecksKind.class;
	}

	@Override
	public String toString() {
		// With package names the result looks like "PKGS{work=[p1]}". Without them it is just the
		// kind.
		StringBuilder result = new StringBuilder(checksKind.toString());
		if (libraryAndPackageNames != null && !libraryAndPackageNames.isEmpty()) 
		{
			result.append(libraryAndPackageNames.toString());
		} 
		return result.toString();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.checksKind == null) ? 0 : this.checksKind.hashCode());
		result = prime * result + ((this.libraryAndPackageNames == null) ? 0 : this.libraryAndPackageNames.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		if (!(obj instanceof FullChecksAndLibs))
			return false;

		FullChecksAndLibs other = (FullChecksAndLibs) obj;
		if (this.checksKind != other.checksKind)
			return false;

		if (this.libraryAndPackageNames == null)
		{
			if (other.libraryAndPackageNames != null)
				return false;
		}
		else if (!this.libraryAndPackageNames.equals(other.libraryAndPackageNames))
			return false;

		return true;
	}

}
