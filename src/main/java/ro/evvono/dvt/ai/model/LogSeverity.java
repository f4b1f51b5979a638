package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

/**
 * Severity of a log message sent by the core; it picks the console level and the kind of status
 * bar notification.
 */
public enum LogSeverity implements IStringRepresentableEnum {
    /**
     * Declared from least to most severe; the lower-case string, not the name, goes over JSON.
     */
    TRACE("trace"),
    DEBUG("debug"),
    INFO("info"),
    WARNING("warning"),
    ERROR("error");

    private String value;

    LogSeverity(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
