/*
 * Declares a checked exception type that adds no fields, messages or constructors.
 */
package ro.evvono.dvt.ui.editor.hyperlink;

/**
 * Extends Exception, so callers must catch or declare it.
 */
public class HyperlinkTimeoutException extends Exception
{
}
