// Stand-in for the host's extension (fileTemplateGroup) that adds a group to the file templates settings.
package com.intellij.ide.fileTemplates;

public interface FileTemplateGroupDescriptorFactory {
  FileTemplateGroupDescriptor getFileTemplatesDescriptor();
}
