/*
 * Exposes an enum class for an object. FullChecksAndLibs, for example, returns FullChecksKind.
 */
package ro.evvono.dvt.buildconfig;

public interface IEnumProvider
{
	public Class<?> getEnumClass();
}
