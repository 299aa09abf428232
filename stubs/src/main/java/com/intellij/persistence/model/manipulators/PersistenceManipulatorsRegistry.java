// Stand-in for the persistence framework's registry of manipulators: the descriptors' com.intellij.persistence.manipulator
// extensions (targetClass, implementationClass); a manipulator is made for a target with its one-argument constructor.
package com.intellij.persistence.model.manipulators;

import com.intellij.ide.plugins.ExtensionDeclaration;
import com.intellij.openapi.application.impl.ApplicationImpl;

import java.lang.reflect.Constructor;
import java.util.List;

public class PersistenceManipulatorsRegistry {
  public <T> T getManipulator(Object target, Class<T> manipulatorClass) {
    if (target == null) return null;
    ApplicationImpl app = ApplicationImpl.getInstance();
    List<ExtensionDeclaration> declarations = app.getDescriptors().getExtensions().getOrDefault("com.intellij.persistence.manipulator", List.of());
    for (ExtensionDeclaration declaration : declarations) {
      try {
        Class<?> targetClass = Class.forName(declaration.getAttributes().get("targetClass"), true, app.getClassLoader());
        Class<?> implementation = Class.forName(declaration.getAttributes().get("implementationClass"), true, app.getClassLoader());
        if (!targetClass.isInstance(target) || !manipulatorClass.isAssignableFrom(implementation)) continue;
        for (Constructor<?> constructor : implementation.getConstructors()) {
          if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(target)) {
            return manipulatorClass.cast(constructor.newInstance(target));
          }
        }
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot make the manipulator " + declaration.getAttributes(), e);
      }
    }
    return null;
  }
}
