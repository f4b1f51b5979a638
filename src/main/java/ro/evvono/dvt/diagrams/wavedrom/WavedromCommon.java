package ro.evvono.dvt.diagrams.wavedrom;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.JarUtils;

public abstract class WavedromCommon {

    /**
     * Javascript engine used for generating wave diagrams.
     */
    private static final ScriptEngineManager SCRIPT_ENGINE_MANAGER = new ScriptEngineManager();
    protected static final Invocable JS;
    private static final String JS_SCRIPT;

    public static final String DARK_MODE_CSS_CLASS_NAME = "dark-mode";

    static {
        Invocable js = null;
        String script = null;

        try {

            final ScriptEngine scriptEngine = SCRIPT_ENGINE_MANAGER.getEngineByName("rhino");
            if (scriptEngine != null) {
                try (InputStream stream = JarUtils.getFileStream("/resources/wavedrom/wavedrom.dvt.rhino.js",
                        Wavedrom.class)) {
                    script = DVTStringUtil.streamToString(stream);
                    scriptEngine.eval(script);
                }
                js = (Invocable) scriptEngine;
            }

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError("Error initializing WaveDrom JavaScript engine!");
            js = null;
            script = null;
        } finally {
            JS = js;
            JS_SCRIPT = script;
        }
    }

    /**
     * Checks the initialization of the engine.
     */
    protected void checkJS() {
        if (JS == null) {
            throw new IllegalStateException("Wavedrom Engine has encountered an error during initialization!");
        }
    }

    /**
     * Generate SVG based on a JSON file.
     *
     * @param file the File containing the JSON input
     * @throws IOException if there was a problem reading the file
     * @throws NoSuchMethodException if the javascript method was not found
     * @throws ScriptException if the javascript engine could not process the input
     * @return the SVG
     */
    public String generateSVG(File file) throws IOException, NoSuchMethodException, ScriptException {
        checkJS();
        return generateSVG(new String(Files.readAllBytes(file.toPath())));
    }

    /**
     * Generate SVG based on a JSON string.
     *
     * @param json string containing the JSON
     * @throws NoSuchMethodException if the javascript method was not found
     * @throws ScriptException if the javascript engine could not process the input
     * @return the SVG
     */
    public synchronized String generateSVG(String json) throws NoSuchMethodException, ScriptException {
        // The old tooltip style has no SVG, so an empty string is returned without touching the
        // engine.
        if (CommentUtils.getInstance().shouldUseOldTooltip()) {
            return "";
        }
        
        return generateSVG(json, isDarkTheme());
    }

    public synchronized String generateSVG(String json, boolean isDarkTheme) throws NoSuchMethodException, ScriptException {
        checkJS();
        if (json != null && !json.isEmpty()) {
            // The empty second argument means no bitfield table is attached to a plain waveform.
            return (String) JS.invokeMethod(((ScriptEngine) JS).get("dvt"), "generateSVG", json, "", DVTStartupConstants.isLSRunning.get(), isDarkTheme);
        }

        return "";
    }

    /**
     * Generate SVG based on a JSON string.
     *
     * @param json string containing the JSON
     * @throws NoSuchMethodException if the javascript method was not found
     * @throws ScriptException if the javascript engine could not process the input
     * @return the SVG
     */
    public synchronized String generateSVGForSpecador(String json) throws NoSuchMethodException, ScriptException {
        checkJS();
        if (json != null && !json.isEmpty()) {
            // Fixed false flags produce light-theme output and ignore whether the language server
            // is running.
            return (String) JS.invokeMethod(((ScriptEngine) JS).get("dvt"), "generateSVG", json, "", false, false);
        }

        return "";
    }

    /**
     * Generate SVG based on a BitFieldModel.
     *
     * @param registerModel the model containing the data
     * @throws NoSuchMethodException if the javascript method was not found
     * @throws ScriptException if the javascript engine could not process the input
     * @return the SVG
     */
    public synchronized String generateBitfieldSVG(BitFieldModel registerModel) throws NoSuchMethodException, ScriptException {
        if (CommentUtils.getInstance().shouldUseOldTooltip()) {
            return "";
        }
        
        return generateBitfieldSVG(registerModel, isDarkTheme());
    }

    /**
     * Generate SVG based on a BitFieldModel.
     *
     * @param registerModel the model containing the data
     * @param isDarkTheme whether the SVG is generated for a dark theme
     * @throws NoSuchMethodException if the javascript method was not found
     * @throws ScriptException if the javascript engine could not process the input
     * @return the SVG
     */
    public synchronized String generateBitfieldSVG(BitFieldModel registerModel, boolean isDarkTheme)
                                            throws NoSuchMethodException, ScriptException {
        checkJS();
        if (registerModel == null) {
            return "";
        }

        return (String) JS.invokeMethod(((ScriptEngine) JS).get("dvt"), "generateSVG",
                    registerModel.toWaveJSON(),
                    registerModel.getTable(isDarkTheme),
                    DVTStartupConstants.isLSRunning.get(), isDarkTheme,
                    registerModel.getUpdatedIndicesForUVMRegisters());
    }

    /**
     * Each thread gets its own engine loaded with the script, so these calls need no lock on the
     * shared engine.
     */
    private static final ThreadLocal<ScriptEngine> SPECADOR_LOCAL_ENGINES = ThreadLocal.withInitial(() -> {
        //Each thread has its own ScriptEngine instance
        final ScriptEngine engine = SCRIPT_ENGINE_MANAGER.getEngineByName("rhino");
        try {
            engine.eval(JS_SCRIPT);
        } catch (ScriptException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return engine;
    });

    public String generateSpecadorBitfieldSVG(BitFieldModel registerModel) {
        try {
            // Runs on the common pool and blocks until done; any failure yields an empty string.
            return CompletableFuture.supplyAsync(() -> {
                try {
                    final ScriptEngine scriptEngine = SPECADOR_LOCAL_ENGINES.get();

                    return (String) ((Invocable) scriptEngine).invokeMethod(scriptEngine.get("dvt"), "generateSVG",
                            registerModel.toWaveJSON(),
                            "",
                            false, false, registerModel.getUpdatedIndicesForUVMRegisters());
                } catch (Exception ex) {
                    DVTLogger.INSTANCE.logError(ex);
                }

                return "";
            }).get();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return "";
    }

    protected abstract boolean isDarkTheme();

    abstract public String generateHTMLBitfieldTitle(BitFieldModel bitfieldRegisterModel) throws NoSuchMethodException, ScriptException;

}
