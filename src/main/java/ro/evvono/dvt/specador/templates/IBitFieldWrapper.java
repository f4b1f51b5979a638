/*
 * Exposes a bit field to templates, every property as a String, among them size, position, access,
 * reset value, randomization and accessibility.
 */
package ro.evvono.dvt.specador.templates;

public interface IBitFieldWrapper extends IFreeMarkerWrapper {

    public String getBitfieldSize();

    public String getBitfieldType();

    public String getBitfieldPosition();

    public String getBitfieldAccess();

    public String getBitfieldVolatile();

    public String getBitfieldResetValue();

    public String getBitfieldHasReset();

    public String getBitfieldRandomized();

    public String getBitfieldAccessible();
}
