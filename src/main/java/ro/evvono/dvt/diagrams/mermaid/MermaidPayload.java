/*
 * Carries Mermaid diagram source text as a JavaScript diagram payload of kind "mermaid".
 */
package ro.evvono.dvt.diagrams.mermaid;

import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;

public record MermaidPayload(String content) implements JavascriptDiagramPayload {

    @Override
    public boolean isEmpty() {
        // Null content and "" are both treated as empty.
        return content == null || content.isEmpty();
    }

    @Override
    public String getKind() {
        return "mermaid";
    }
}
