/*
 * Builds the tree of Spring file templates that the IDE shows, as a top-level Spring group holding
 * two subgroups. One subgroup lists the configuration file templates, one per schema version. The
 * other lists component templates collected from the template provider.
 */
package com.intellij.spring;

import com.intellij.ide.fileTemplates.FileTemplateDescriptor;
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptor;
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptorFactory;
import com.intellij.spring.facet.SpringSchemaVersion;
import com.intellij.spring.templates.SpringTemplateProvider;

import org.jetbrains.annotations.NotNull;

public class SpringBeansTemplatesFactory implements FileTemplateGroupDescriptorFactory {

  @Override
  public FileTemplateGroupDescriptor getFileTemplatesDescriptor() {
    // Subgroups appear in the order they are added here, so configuration templates come before
    // component templates.
    FileTemplateGroupDescriptor group = new FileTemplateGroupDescriptor(SpringBundle.message("spring"), SpringApiIcons.Spring);
    group.addTemplate(getConfigurationGroup());
    group.addTemplate(getComponentGroup());
    return group;
  }

  @NotNull
  private static FileTemplateGroupDescriptor getConfigurationGroup() {
    FileTemplateGroupDescriptor configGroup = new FileTemplateGroupDescriptor(SpringBundle.message("group.spring.config"), SpringApiIcons.SpringConfig);
    // Each descriptor is keyed by the schema version's template name, and all three share the
    // configuration icon.
    configGroup.addTemplate(new FileTemplateDescriptor(SpringSchemaVersion.SPRING_1_DTD.getTemplateName(), SpringApiIcons.SpringConfig));
    configGroup.addTemplate(new FileTemplateDescriptor(SpringSchemaVersion.SPRING_2_DTD.getTemplateName(), SpringApiIcons.SpringConfig));
    configGroup.addTemplate(new FileTemplateDescriptor(SpringSchemaVersion.SPRING_SCHEMA.getTemplateName(), SpringApiIcons.SpringConfig));
    return configGroup;
  }

  @NotNull
  private static FileTemplateGroupDescriptor getComponentGroup() {
    FileTemplateGroupDescriptor configGroup = new FileTemplateGroupDescriptor(SpringBundle.message("group.spring.components"), SpringApiIcons.SpringBean);

    // Each provider template can yield several file template names. Each name becomes its own
    // descriptor, which reuses that provider template's icon.
    SpringTemplateProvider.Companion.getTemplates(null).forEach(template -> {
      template.getFileTemplates().forEach(templateName -> {
        configGroup.addTemplate(new FileTemplateDescriptor(templateName, template.getIcon()));
      });
    });

    return configGroup;
  }
}
