package ro.evvono.dvt.utils.buildconfig;

/** Generator for the default build configuration, based on the project's language natures*/
public abstract class DefaultBuildConfigGenerator extends BuildConfigGenerator {

    private static final String DEFAULT_BUILD_FTL = "default.build.ftl";

    @Override
    public String getTemplateFileName() {
        return DEFAULT_BUILD_FTL;
    }

    public abstract boolean isE();

    public abstract boolean isSLN();

    public abstract boolean isMSDL();

    public abstract boolean isPSS();

    public abstract boolean isVlog();

    public abstract boolean isVhdl();

    public abstract boolean isAutoconfig();
}
