/*
 * Names the console a log message goes to; over JSON each constant is carried as the camel-case
 * string passed to its constructor.
 */
package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

/**
 * Console a log message is written to.
 */
public enum LogTarget implements IStringRepresentableEnum {
    AI_CONSOLE("aiConsole"),
    AI_MESSAGES_CONSOLE("aiMessagesConsole");

    private String value;

    LogTarget(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
