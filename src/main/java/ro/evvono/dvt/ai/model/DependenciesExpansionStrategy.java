package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

/**
 * How dependencies are expanded: always as code, always as outlines, or as code that turns into
 * outlines when the size limit is passed.
 */
public enum DependenciesExpansionStrategy implements IStringRepresentableEnum {
    /**
     * JSON carries these strings, not the constant names, so changing a string changes what is
     * written and what can be read.
     */
    AUTO("auto"),
    FORCE_CODE_SNIPPET("forceCodeSnippet"),
    FORCE_OUTLINE("forceOutline");

    private String value;

    DependenciesExpansionStrategy(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
