/*
 * Binds the WaveDrom script engine that the base class loads once to the current UI theme, and
 * builds HTML bitfield titles by calling the script's getDVTHTMLBitfieldTitle function.
 */
package ro.evvono.dvt.diagrams.wavedrom;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.ui.preferences.theme.DVTThemeUtils;

public class Wavedrom extends WavedromCommon {

    private static Wavedrom INSTANCE;
    private static final Object SYNC_OBJECT = new Object();

    public static Wavedrom getInstance() {
        if (INSTANCE == null) {
            synchronized (SYNC_OBJECT) {
                INSTANCE = new Wavedrom();
            }
        }
        return INSTANCE;
    }

    /**
     * getInstance never returns null, so this reports true every time; its only effect is that the
     * first call creates the instance, which also runs the base class's static engine setup.
     */
    public static boolean initEngine() {
        if (getInstance() != null) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isDarkTheme() {
        return DVTThemeUtils.isDarkUI();
    }

    @Override
    public String generateHTMLBitfieldTitle(BitFieldModel bitfieldRegisterModel) throws NoSuchMethodException, ScriptException {
        // The arguments are positional, so their order must match the parameters of the script
        // function.
        return (String) JS.invokeMethod(((ScriptEngine) JS).get("dvt"), "getDVTHTMLBitfieldTitle",
                bitfieldRegisterModel.getHeader(),
                bitfieldRegisterModel.getName(),
                bitfieldRegisterModel.getParserPath(),
                bitfieldRegisterModel.getDeclarationStartOffset(),
                bitfieldRegisterModel.getName().length(),
                this.isDarkTheme());
    }
}
