// Stand-in for the host's references of JAM attributes: in a string attribute of an annotation, the references that the
// converter of the attribute's meta (of the metas that may be on the annotated declaration) makes.
package com.intellij.jam;

import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.jam.reflect.JamAttributeMeta;
import com.intellij.jam.reflect.JamStringAttributeMeta;
import com.intellij.psi.*;

import java.util.ArrayList;
import java.util.List;

public final class JamReferenceContributor extends PsiReferenceContributor {
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider((o, context) -> o instanceof PsiLanguageInjectionHost && o instanceof PsiLiteral &&
                                                        ((PsiElement)o).getParent() instanceof PsiNameValuePair, new PsiReferenceProvider() {
      @Override
      public PsiReference[] getReferencesByElement(PsiElement element, com.intellij.util.ProcessingContext context) {
        PsiNameValuePair pair = (PsiNameValuePair)element.getParent();
        PsiAnnotation annotation = (PsiAnnotation)pair.getParent();
        if (!(annotation.getParent() != null && annotation.getParent().getParent() instanceof PsiModifierListOwner owner)) return PsiReference.EMPTY_ARRAY;
        List<PsiReference> result = new ArrayList<>();
        com.intellij.semantic.SemService.getSemService(owner.getProject()); // its contributors load the model's metas
        for (JamAnnotationMeta meta : JamAnnotationMeta.findMetas(annotation.getQualifiedName(), owner)) {
          for (JamAttributeMeta<?> attribute : meta.getAttributeMetas()) {
            if (attribute.getAttributeName().equals(pair.getAttributeName()) && attribute instanceof JamStringAttributeMeta.Single single) {
              JamStringAttributeElement jam = single.getJam(PsiElementRef.real(annotation));
              if (jam.getConverter() instanceof JamSimpleReferenceConverter converter) {
                result.addAll(List.of(converter.createReferences(jam, (PsiLanguageInjectionHost)element)));
              }
            }
          }
          if (!result.isEmpty()) break;
        }
        return result.toArray(PsiReference.EMPTY_ARRAY);
      }
    });
  }
}
