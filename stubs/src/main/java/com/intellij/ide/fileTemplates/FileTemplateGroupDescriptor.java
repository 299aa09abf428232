// Stand-in for the host's group of the file templates settings: a title and its entries (templates or groups).
package com.intellij.ide.fileTemplates;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public class FileTemplateGroupDescriptor extends FileTemplateDescriptor {
  private final List<FileTemplateDescriptor> templates = new ArrayList<>();

  public FileTemplateGroupDescriptor(String title, Icon icon) {
    super(title, icon);
  }

  public String getTitle() {
    return getFileName();
  }

  public void addTemplate(FileTemplateDescriptor descriptor) {
    templates.add(descriptor);
  }

  public FileTemplateDescriptor[] getTemplates() {
    return templates.toArray(new FileTemplateDescriptor[0]);
  }
}
