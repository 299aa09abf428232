/*
 * Turns a string annotation attribute that names a factory method into a PsiMethod, and builds the
 * editor references for that string. getClassAndMethod splits the value into a class part and a
 * method part. "Class#method" names both parts, a dotted value names only a class, and a bare name
 * is taken as a method name. fromString and both getVariants methods accept only static methods
 * without parameters. For '#' values, createReferences returns class references for the class part
 * plus a FactoryMethodReference covering the method name.
 */
package com.intellij.spring.model.jam.testContexts.override.testBean.references;

import com.intellij.codeInspection.reference.PsiMemberReference;
import com.intellij.jam.JamSimpleReference;
import com.intellij.jam.JamSimpleReferenceConverter;
import com.intellij.jam.JamStringAttributeElement;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.JavaClassReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.JavaClassReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.JavaClassReferenceSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FactoryMethodReferenceConverter extends JamSimpleReferenceConverter<PsiMethod> {
  /**
   * One provider instance is shared by every JavaClassReferenceSet built in createReferences.
   */
  private static final JavaClassReferenceProvider PROVIDER = new JavaClassReferenceProvider();

  @Override
  public PsiMethod fromString(@Nullable String ref, JamStringAttributeElement<PsiMethod> context) {
    if (ref == null) {
      return null;
    }
    // Without '#', the class searched is the one enclosing the annotation value, not a class
    // looked up by name.
    final PsiClass psiClass = findFactoryClass(ref, context);
    if (psiClass == null) return null;
    // For a value with neither '#' nor '.', the method part is the whole value, so "make" looks
    // for a method named make. A dotted value without '#' yields an empty method name.
    String methodName = getClassAndMethod(ref, context).second;
    // getAllMethods includes inherited methods, and the first match is returned. Overloads that
    // are not static or that take parameters are skipped.
    return ContainerUtil.find(psiClass.getAllMethods(), (m -> methodName.equals(m.getName()) && isStaticMethodWithoutParameters(m)));
  }

  @Nullable
  private static PsiClass findFactoryClass(@Nullable String ref, JamStringAttributeElement<PsiMethod> context) {
    PsiAnnotationMemberValue psiAnchor = context.getPsiElement();
    if (psiAnchor == null) {
      return null;
    }
    PsiClass psiClass;
    // For example, "a.b.Factory#make" resolves a.b.Factory in the anchor's resolve scope, while
    // "#make" has a blank class part and gives null.
    if (ref != null && ref.contains("#")) {
      String factoryClassName = getClassAndMethod(ref, context).first;
      if (StringUtil.isEmptyOrSpaces(factoryClassName)) {
        return null;
      }
      //Try to resolve referred class name
      psiClass = JavaPsiFacade.getInstance(psiAnchor.getProject()).findClass(factoryClassName, psiAnchor.getResolveScope());
    } else {
      // If class is not explicitly defined, then it is a method in current class context
      psiClass = PsiTreeUtil.getParentOfType(psiAnchor, PsiClass.class);
    }
    return psiClass;
  }

  @NotNull
  private static Pair<String, String> getClassAndMethod(@NotNull String className, @NotNull JamStringAttributeElement<PsiMethod> context) {
    if (className.contains("#")) {
      //<description>#<factoryMethodName> case
      int index = className.lastIndexOf("#");
      return Pair.create(className.substring(0, index), className.substring(index + 1));
    }
    if (className.contains(".")) {
      //<description>.<factoryMethodName> case, method name is left empty since it is not defined
      return Pair.create(className, "");
    }
    // Plain method name: the class is the one containing the annotated field
    PsiField psiField = PsiTreeUtil.getParentOfType(context.getPsiElement(), PsiField.class);
    PsiClass psiClass = psiField != null ? psiField.getContainingClass() : null;
    String qualifiedName = psiClass != null ? psiClass.getQualifiedName() : null;

    // The class part is empty when there is no enclosing field or the containing class has no
    // qualified name.
    return qualifiedName != null
           ? Pair.create(qualifiedName, className)
           : Pair.create("", className);
  }

  /**
   * A null ref makes findFactoryClass use the class enclosing the annotation value, so suggestions
   * are that class's static parameterless methods, inherited ones included.
   */
  public Collection<PsiMethod> getVariants(JamStringAttributeElement<PsiMethod> context) {
    PsiClass factoryClass = findFactoryClass(null, context);
    if (factoryClass != null) {
      return ContainerUtil.filter(factoryClass.getAllMethods(), FactoryMethodReferenceConverter::isStaticMethodWithoutParameters);
    }
    return Collections.emptyList();
  }

  private static boolean isStaticMethodWithoutParameters(PsiMethod factoryMethod) {
    return factoryMethod.hasModifierProperty(PsiModifier.STATIC) && factoryMethod.getParameterList().getParametersCount() == 0;
  }

  @Override
  protected JamSimpleReference<PsiMethod> createReference(JamStringAttributeElement<PsiMethod> context, @NotNull final PsiElement injectionHost) {
    return new DefaultFactoryMethodReference(context, injectionHost);
  }

  @Override
  public PsiReference @NotNull [] createReferences(@NotNull JamStringAttributeElement<PsiMethod> context,
                                                   @NotNull PsiLanguageInjectionHost injectionHost) {
    String value = context.getStringValue();
    // Bare names fall back to the superclass, which builds a single reference through
    // createReference.
    if (value == null || !value.contains("#") && !value.contains(".")) {
      return super.createReferences(context, injectionHost);
    }

    Pair<String, String> pair = getClassAndMethod(value, context);
    // The class references start at the value's offset inside the host, for example just past an
    // opening quote, so they cover the leading text of the literal.
    JavaClassReferenceSet classReferenceSet = new JavaClassReferenceSet(pair.first, injectionHost, ElementManipulators.getOffsetInElement(injectionHost), false, PROVIDER);
    final JavaClassReference[] classReferences = classReferenceSet.getAllReferences();

    if (value.contains("#")) {
      // Example: for the literal "a.B#c" with a host offset of 1, lastIndexOf('#') is 3, so
      // valOffset is 3 + 1 + 1 = 5 and the range 5..6 covers c.
      int valOffset = value.lastIndexOf("#") + 1 + ElementManipulators.getOffsetInElement(injectionHost);
      final FactoryMethodReference reference =
        new FactoryMethodReference(injectionHost,
                                   TextRange.create(valOffset, valOffset + pair.second.length()),
                                   JavaPsiFacade.getInstance(injectionHost.getProject()).findClass(pair.first, injectionHost.getResolveScope()));
      return ArrayUtil.append(classReferences, reference, PsiReference.class);
    }
    // A dotted value without '#' gets class references only.
    return classReferences;
  }

  @ApiStatus.Internal
  public static class PsiMethodReference extends JamSimpleReference<PsiMethod> implements PsiMemberReference {
    private PsiMethodReference(JamStringAttributeElement<PsiMethod> context, @NotNull PsiElement host) {
      super(context, host);
    }
  }

  public static final class DefaultFactoryMethodReference extends PsiMethodReference {
    public DefaultFactoryMethodReference(JamStringAttributeElement<PsiMethod> context, @NotNull PsiElement injectionHost) {
      super(context, injectionHost);
    }
  }

  public static final class FactoryMethodReference extends PsiReferenceBase<PsiElement> implements PsiPolyVariantReference {
    /**
     * This is the class the method name is looked up in. It is null when the class part did not
     * resolve, and then there are no variants or results.
     */
    @Nullable private final PsiClass myClass;

    private FactoryMethodReference(@NotNull PsiElement element, TextRange rangeInElement, @Nullable PsiClass aClass) {
      super(element, rangeInElement, false);
      myClass = aClass;
    }

    @Override
    public PsiElement resolve() {
      final ResolveResult[] resolveResults = multiResolve(false);
      // Several methods sharing the name give several results, so resolve returns null for
      // overloads.
      return resolveResults.length == 1 ? resolveResults[0].getElement() : null;
    }

    @Override
    public Object @NotNull [] getVariants() {
      return myClass == null ? EMPTY_ARRAY : Arrays.stream(myClass.getAllMethods()).filter(FactoryMethodReferenceConverter::isStaticMethodWithoutParameters).toArray();
    }

    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
      if (myClass == null) return ResolveResult.EMPTY_ARRAY;
      // Unlike getVariants, this matches on the name alone, without the static or parameter check.
      // getValue is the text inside the reference's range.
      return Arrays.stream(myClass.getAllMethods()).filter(method -> method.getName().equals(getValue())).map(PsiElementResolveResult::new).toArray(ResolveResult[]::new);
    }
  }
}
