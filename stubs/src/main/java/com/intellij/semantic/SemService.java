// Stand-in for the host's semantic service: the providers of every contributor, asked for the elements of a key.
package com.intellij.semantic;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

@Service(Service.Level.PROJECT)
public final class SemService {
  private static final ExtensionPointName<SemContributor> EP_NAME = new ExtensionPointName<>("com.intellij.semContributor");

  private record Provider(SemKey<?> key, Class<?> psiType, Function<PsiElement, ?> function) {
  }

  private final List<Provider> providers = new ArrayList<>();

  @SuppressWarnings("unchecked")
  public SemService(Project project) {
    SemRegistrar registrar = new SemRegistrar() {
      @Override
      public <T, V extends PsiElement> void registerSemElementProvider(SemKey<T> key, Class<V> psiType, Function<V, ? extends T> provider) {
        providers.add(new Provider(key, psiType, (Function<PsiElement, ?>)provider));
      }
    };
    for (SemContributor contributor : EP_NAME.getExtensionList()) contributor.registerSemProviders(registrar, project);
  }

  public static SemService getSemService(Project project) {
    return project.getService(SemService.class);
  }

  /** The elements that the providers of [key] and its sub-keys give for [psi]. */
  @SuppressWarnings("unchecked")
  public <T> List<T> getSemElements(SemKey<T> key, PsiElement psi) {
    List<T> result = new ArrayList<>();
    if (psi == null) return result;
    // Each call runs every matching provider again and nothing is cached, unlike the IntelliJ
    // Platform's SemService, which keeps the results until PSI changes.
    for (Provider provider : providers) {
      if (provider.key().isKindOf(key) && provider.psiType().isInstance(psi)) {
        Object element = provider.function().apply(psi);
        if (element != null) result.add((T)element);
      }
    }
    return result;
  }

  public <T> T getSemElement(SemKey<T> key, PsiElement psi) {
    List<T> elements = getSemElements(key, psi);
    return elements.isEmpty() ? null : elements.get(0);
  }
}
