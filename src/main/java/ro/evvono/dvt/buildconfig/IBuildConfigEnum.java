/*
 * Adds default helpers to enums. A constant counts as deprecated when its public field carries
 * DeprecatedBCEnum, and getEnums returns the type's constants filtered to only deprecated or only
 * non-deprecated ones.
 */
package ro.evvono.dvt.buildconfig;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.stream.Collectors;

import ro.evvono.dvt.startup.core.DVTLogger;

public interface IBuildConfigEnum
{
	public default boolean isDeprecatedBuildConfigEnum()
	{
		try
		{
			// The field is looked up by the toString text, so a constant whose toString differs
			// from its name fails the lookup. The failure is logged and the constant counts as not
			// deprecated.
			Field field = this.getClass().getField(this.toString());
			if(field == null)
				return false;
			
			DeprecatedBCEnum [] annots = field.getAnnotationsByType(DeprecatedBCEnum.class);
			if(annots == null || annots.length == 0) 
				return false;
			
			return true;
		}
		catch (NoSuchFieldException | SecurityException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		
		return false;
	}

	public default IBuildConfigEnum [] getEnums(boolean getDeprecated)
	{
		// A non-enum implementer has no constants and gets an empty array.
		IBuildConfigEnum [] allEnums = (IBuildConfigEnum []) this.getClass().getEnumConstants();
		if(allEnums == null || allEnums.length == 0)
			return new IBuildConfigEnum[0];

		return (Arrays.asList(allEnums).stream().filter(e -> getDeprecated ? e.isDeprecatedBuildConfigEnum() : !e.isDeprecatedBuildConfigEnum())).collect(Collectors.toList()).toArray(new IBuildConfigEnum[0]);
	}
}
