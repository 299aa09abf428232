// Stand-in for the host's file templates: the templates that plugins ship as fileTemplates/j2ee/<name>.<extension>.ft.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class FileTemplateManager {
  private static final FileTemplateManager INSTANCE = new FileTemplateManager();

  /**
   * The project is ignored; the host keeps templates per project.
   */
  public static FileTemplateManager getInstance(Project project) {
    return INSTANCE;
  }

  /** The Java EE template [name], or null when no plugin ships it. */
  public FileTemplate getJ2eeTemplate(String name) {
    try (InputStream in = ApplicationImpl.getInstance().getClassLoader().getResourceAsStream("fileTemplates/j2ee/" + name + ".java.ft")) {
      return in == null ? null : new FileTemplate(name, "java", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The template of [qualifiedName] ("Name.java", "Name.kt"), or null when no plugin ships it. */
  public FileTemplate getTemplate(String qualifiedName) {
    int dot = qualifiedName.lastIndexOf('.');
    if (dot < 0) return getJ2eeTemplate(qualifiedName);
    try (InputStream in = ApplicationImpl.getInstance().getClassLoader().getResourceAsStream("fileTemplates/j2ee/" + qualifiedName + ".ft")) {
      return in == null ? null : new FileTemplate(qualifiedName.substring(0, dot), qualifiedName.substring(dot + 1), new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
