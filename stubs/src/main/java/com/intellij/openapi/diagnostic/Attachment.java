// Stand-in for the host's attachment of a logged error: a name and a text.
package com.intellij.openapi.diagnostic;

public record Attachment(String path, String content) {
}
