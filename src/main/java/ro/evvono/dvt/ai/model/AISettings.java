/*
 * String keys for settings, each a dotted name under a DVT prefix; five of the seven end in
 * .enabled.
 */
package ro.evvono.dvt.ai.model;

public class AISettings {
    public static final String LANGUAGE_MODELS                    = "DVT.AI.languageModels";
    public static final String EDITOR_INSERT_UNMODIFIED_REPLY     = "DVT.AI.editor.insertUnmodifiedReply.enabled";
    public static final String ADD_GENERATED_CODE_WATERMARK       = "DVT.AI.addGeneratedCodeWatermark.enabled";
    public static final String CLIPBOARD_SNIPPET                  = "DVT.AI.clipboardSnippet.enabled";
    public static final String CODE_COMPLETION                    = "DVT.AI.codeCompletion.enabled";
    public static final String AUTOMATICALLY_INCLUDE_RELEVANT_CONTEXT    = "DVT.AI.automaticallyIncludeRelevantContextInChatPrompt.enabled";
    /**
     * Unlike the other keys, this one sits under DVT.tooltips rather than DVT.AI.
     */
    public static final String TOOLTIP_MARKUP_LANGUAGE            = "DVT.tooltips.markupLanguage";
}
