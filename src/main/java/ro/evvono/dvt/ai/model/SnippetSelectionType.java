package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

/**
 * What the 'selected' snippet expands: the selected code, the whole file, the port list, or the
 * enclosing element of a given kind.
 */
public enum SnippetSelectionType implements IStringRepresentableEnum {
    /**
     * JSON carries the camel-case strings, such as "portList" and "actionBlock", never the
     * constant names; keep them unique.
     */
    CODE("code"),
    FILE("file"),
    ELEMENT("element"),
    CONTAINER("container"),
    PORT_LIST("portList"),
    ACTION_BLOCK("actionBlock"),
    METHOD("method"),
    CLASS("class"),
    MODULE("module"),
    ENTITY("entity"),
    INTERFACE("interface"),
    PACKAGE("package"),
    ARCHITECTURE("architecture"),
    CONFIGURATION("configuration");

    private String value;

    SnippetSelectionType(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
