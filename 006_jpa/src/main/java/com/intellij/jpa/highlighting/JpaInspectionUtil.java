/*
 * Static helpers that JPA inspections call to check code and report what they find to a
 * ProblemsHolder. checkMemberAnnotations walks the source of a member's annotations down to their
 * injection hosts and reports every hard reference of a given class that resolves to nothing. The
 * method, constructor and class checks compare parameters, return types, constructors and
 * inheritance with what is expected, and register a problem (mostly with a quick fix) when they
 * differ. getMemberType and getMemberTypeReference reduce a field, a getter or a one-argument
 * method to the type it carries. No state is kept between calls.
 */
package com.intellij.jpa.highlighting;

import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider;
import com.intellij.codeInsight.intention.QuickFixFactory;
import com.intellij.codeInspection.IntentionWrapper;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixProvider;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.jpa.jpb.model.inspection.fix.MakeEmbeddableEntitySerializableFix;
import com.intellij.jpa.jpb.model.reference.TemplateHelper;
import com.intellij.jpa.model.annotations.mapping.PersistentObjectImpl;
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants;
import com.intellij.jpa.model.xml.persistence.mapping.AccessType;
import com.intellij.jpa.util.JpaUtil;
import com.intellij.lang.jvm.actions.JvmElementActionFactories;
import com.intellij.lang.jvm.actions.MethodRequestsKt;
import com.intellij.lang.jvm.actions.ParametersKt;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementRef;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiType;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PropertyUtilBase;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.uast.UAnnotated;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UDeclaration;
import org.jetbrains.uast.UMethod;
import org.jetbrains.uast.UParameter;
import org.jetbrains.uast.UTypeReferenceExpression;
import org.jetbrains.uast.UVariable;
import org.jetbrains.uast.UastVisibility;

import static com.intellij.jpa.highlighting.JpaHighlightingMessages.message;
import static org.jetbrains.uast.UDeclarationKt.getAnchorPsi;

public final class JpaInspectionUtil {
  /**
   * Base for names of parameters that the change-parameter fix inserts: a replaced parameter with
   * no semantic name gets this plus its index, e.g. "o2" at index 2, while an appended one gets it
   * bare.
   */
  public static final String DEFAULT_PARAMETER_NAME = "o";

  private JpaInspectionUtil() {
  }

  public static <T extends PsiReference & EmptyResolveMessageProvider & LocalQuickFixProvider>
  boolean checkMemberAnnotations(UAnnotated annotationOwner, ProblemsHolder holder, Class<T> referenceClass) {
    // Delegates with GENERIC_ERROR_OR_WARNING, so the reported severity is the one configured for
    // the calling inspection.
    return checkMemberAnnotations(annotationOwner, holder, referenceClass, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
  }

  public static <T extends PsiReference & EmptyResolveMessageProvider & LocalQuickFixProvider>
  boolean checkMemberAnnotations(UAnnotated annotationOwner, ProblemsHolder holder, Class<T> referenceClass, ProblemHighlightType highlightType) {
    // A Ref is used because the lambda below can only capture effectively final locals but must
    // still raise the flag.
    Ref<Boolean> hasErrors = new Ref<>(Boolean.FALSE);
    final Processor<T> processor = reference -> {
      // Soft references are never reported; a poly-variant reference counts as unresolved only
      // when multiResolve(false) gives zero results, any other when resolve() returns null.
      final boolean badResolve = !reference.isSoft() &&
                                 (reference instanceof PsiPolyVariantReference ? ((PsiPolyVariantReference)reference).multiResolve(false).length == 0 :
                                  reference.resolve() == null);
      if (badResolve) {
        // The canonical text of the reference fills placeholder {0} of the pattern the reference
        // supplies.
        String message = MessageFormat.format(((EmptyResolveMessageProvider)reference).getUnresolvedMessagePattern(),
                                              reference.getCanonicalText());
        // The problem covers only the reference's range inside its element and offers the quick
        // fixes the reference itself provides.
        holder.registerProblem(holder.getManager().createProblemDescriptor(reference.getElement(),
                                                                           reference.getRangeInElement(),
                                                                           message,
                                                                           highlightType,
                                                                           holder.isOnTheFly(),
                                                                           ((LocalQuickFixProvider)reference).getQuickFixes()));
        hasErrors.set(Boolean.TRUE);
        // Both branches return true, and a Processor returning false signals to stop, so every
        // unresolved reference in every annotation is reported rather than only the first.
        return true;
      }
      return true;
    };
    // Annotations without source PSI are dropped by nonNull before their trees are walked.
    final var map = StreamEx.of(annotationOwner.getUAnnotations()).map(uAnnotation -> uAnnotation.getSourcePsi()).nonNull();
    map.flatMap(annotation -> getAllInjectionHosts(annotation).stream()).forEach(literal -> {
      JpaUtil.processReferencesOfType(literal.getReferences(), referenceClass, processor);
    });
    // True when no hard reference failed to resolve, which includes an owner with no annotations
    // or no matching references.
    return !hasErrors.get();
  }

  private static List<PsiLanguageInjectionHost> getAllInjectionHosts(final PsiElement annotation) {
    final List<PsiLanguageInjectionHost> hosts = new SmartList<>();
    annotation.accept(new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        // Descent stops at the first host on each path, so a host is collected whole and hosts
        // nested inside another host are not collected separately.
        if (element instanceof PsiLanguageInjectionHost) {
          hosts.add((PsiLanguageInjectionHost)element);
        } else {
          super.visitElement(element);
        }
      }
    });
    return hosts;
  }

  /**
   * Looks for the access annotation on the member, then on the property field found for it, and
   * returns null for a non-member, when no field is found, or when neither carries the annotation;
   * the annotation name is resolved against the given member.
   */
  @Nullable
  public static AccessType getMemberAccessType(PsiElement psiElement) {
    if (psiElement instanceof PsiMember) {
      PsiMember getter = (PsiMember)psiElement;

      String accessAnnotationFqn = JpaAnnotationConstants.ACCESS_ANNO.fqn(getter);
      PsiAnnotation psiAnnotation = getter.getAnnotation(accessAnnotationFqn);

      if (psiAnnotation == null) {
        PsiField field = PropertyUtilBase.findPropertyFieldByMember(getter);
        if (field == null) return null;
        psiAnnotation = field.getAnnotation(accessAnnotationFqn);
      }

      if (psiAnnotation == null) return null;

      PsiElementRef<PsiAnnotation> annotationElementRef = PsiElementRef.real(psiAnnotation);

      // The annotation is wrapped in a real element ref so the JAM attribute meta can read its
      // value attribute as an AccessType, with FIELD passed to getJam.
      return PersistentObjectImpl.ACCESS_VALUE_ATTR_META.getJam(annotationElementRef, AccessType.FIELD).getValue();
    }
    else {
      return null;
    }
  }

  /**
   * Compares parameter i with types[i] by exact equality and returns false if any problem was
   * registered. For types (A, B) a method (C, B, D) gets a change-to-A fix on C and a remove fix
   * on D; a method (A) gets one problem on the method proposing B at index 1. Parameters without
   * anchor PSI are skipped silently.
   */
  public static boolean checkMethodParameters(@NotNull UMethod uMethod, ProblemsHolder holder, @NotNull PsiType @NotNull ... types) {
    boolean result = true;
    final List<UParameter> parameters = uMethod.getUastParameters();
    for (int i = 0; i < parameters.size(); i++) {
      UParameter uParameter = parameters.get(i);
      PsiElement anchorSourcePsi = getAnchorPsi(uParameter);
      if (anchorSourcePsi != null) {
        final PsiType parameterType = uParameter.getType();
        if (i < types.length) {
          PsiType type = types[i];
          if (!parameterType.equals(type)) {
            holder.registerProblem(anchorSourcePsi,
                                   message("method.0.should.take.parameter.of.type.1.here", uMethod.getName(),
                                           type.getPresentableText()),
                                   createChangeParameterByIndexFix(uMethod.getJavaPsi(), i, type));
            result = false;
          }
        } else {
          holder.registerProblem(anchorSourcePsi,
                                 message("method.0.should.take.1.parameters.only", uMethod.getName(), types.length),
                                 QuickFixFactory.getInstance().createRemoveUnusedParameterFix(uParameter.getJavaPsi()));
          result = false;
        }
      }
    }
    // Only the first missing type is reported: types (A, B, C) checked against a no-arg method
    // report just A at index 0.
    if(parameters.size() < types.length) {
      PsiElement methodSourcePsi = getAnchorPsi(uMethod);
      // With no anchor to attach the missing-parameter problem to, what the earlier parameters gave is returned.
      if (methodSourcePsi == null) return result;
      holder.registerProblem(methodSourcePsi,
                             message("method.0.should.take.parameter.of.type.1.here", uMethod.getName(),
                                     types[parameters.size()].getPresentableText()),
                             createChangeParameterByIndexFix(uMethod.getJavaPsi(), parameters.size(),types[parameters.size()])
      );
      result = false;
    }
    return result;
  }

  /**
   * Builds change-parameter actions through the JVM action factories; the lambda gets the method's
   * current parameter list and either replaces the entry at parameterIndex or inserts the new type
   * there.
   */
  private static LocalQuickFix[] createChangeParameterByIndexFix(@NotNull PsiMethod psiMethod, int parameterIndex,
                                                                 @NotNull PsiType updatedType) {
    // The request reaches the method through a smart pointer so it can still find it if the PSI is
    // rebuilt before the fix runs.
    final SmartPsiElementPointer<PsiMethod> elementPointer = SmartPointerManager.createPointer(psiMethod);
    return IntentionWrapper.wrapToQuickFixes(
      JvmElementActionFactories.createChangeParametersActions(psiMethod, MethodRequestsKt.updateMethodParametersRequest(
        () -> elementPointer.getElement(),
        existingParameters -> {
          if (parameterIndex < existingParameters.size()) {
            // The replacement keeps the old parameter's first semantic name and falls back to "o"
            // plus the index.
            final String parameterName = existingParameters.get(parameterIndex).getSemanticNames().stream()
              .findFirst().orElse(DEFAULT_PARAMETER_NAME + parameterIndex);
            existingParameters.set(
              parameterIndex,
              ParametersKt.expectedParameter(updatedType, parameterName)
            );
          } else {
            // Reached when the index is at or past the end; with the index equal to the list size,
            // as the missing-parameter path passes, add appends.
            existingParameters.add(parameterIndex, ParametersKt.expectedParameter(updatedType, DEFAULT_PARAMETER_NAME));
          }
          return existingParameters;
        }

      )),
      psiMethod.getContainingFile()
    ).toArray(LocalQuickFix.EMPTY_ARRAY);
  }

  /**
   * Compares by exact equality. The problem is anchored on the return type reference, else on the
   * method's source, else on its anchor PSI; false is returned on a mismatch even when no anchor
   * exists and nothing is reported.
   */
  public static boolean checkMethodReturnType(@NotNull UMethod uMethod, ProblemsHolder holder, @NotNull PsiType returnType) {
    if (!returnType.equals(uMethod.getReturnType())) {
      UTypeReferenceExpression returnTypeReference = uMethod.getReturnTypeReference();

      PsiElement sourcePsi = returnTypeReference == null
                             ? uMethod.getSourcePsi()
                             : returnTypeReference.getSourcePsi();

      PsiElement anchor = sourcePsi != null ? sourcePsi : getAnchorPsi(uMethod);
      if(anchor == null) return false;
      holder.registerProblem(anchor,
                             message("method.0.should.return.1", uMethod.getName(), returnType.getCanonicalText()),
                             QuickFixFactory.getInstance().createMethodReturnFix(uMethod.getJavaPsi(), returnType, false)
      );
      return false;
    }
    return true;
  }

  /**
   * Passes when a TemplateHelper exempts the class or when the class declares no constructors at
   * all; otherwise needs a parameterless constructor whose visibility is among allowedModifiers.
   * With no anchor PSI it returns true without reporting; the offered fix requests a constructor
   * with an empty parameter list.
   */
  public static boolean checkNoArgConstructorExists(UClass aClass, ProblemsHolder holder, UastVisibility... allowedModifiers) {
    TemplateHelper templateHelper = TemplateHelper.Companion.getInstance(aClass.getJavaPsi());
    if (templateHelper != null && templateHelper.isDontNeedNoArgConstructor(aClass)) return true;

    List<UMethod> constructors = StreamEx.of(aClass.getMethods()).filter(method -> method.isConstructor()).collect(Collectors.toList());
    if (constructors.isEmpty()) return true;
    boolean isNoArgConstructorPresent =
      StreamEx.of(constructors).findAny(constructor -> constructor.getUastParameters().isEmpty() &&
                                                       ContainerUtil.newHashSet(allowedModifiers).contains(constructor.getVisibility())).isPresent();

    if (isNoArgConstructorPresent) return true;

    PsiElement sourcePsi = getAnchorPsi(aClass);
    if (sourcePsi == null) return true;
    holder.registerProblem(sourcePsi, message("class.0.should.have.1.no.arg.constructor", aClass.getName(), Arrays.asList(allowedModifiers)),
                           IntentionWrapper
                             .wrapToQuickFixes(JvmElementActionFactories
                                                 .createConstructorActions(aClass.getJavaPsi(),
                                                                           MethodRequestsKt
                                                                             .constructorRequest(sourcePsi.getProject(),
                                                                                                 ContainerUtil.emptyList())),
                                               sourcePsi.getContainingFile()).toArray(LocalQuickFix.EMPTY_ARRAY)
    );
    return false;
  }

  /**
   * @return whether the class problem has been detected
   */
  public static boolean checkClassExtends(final PsiClass aClass,
                                          String baseClass,
                                          boolean shouldExtend,
                                          @Nullable PsiElement anchor, ProblemsHolder holder) {
    // Returns false without reporting when the anchor or class is null, or when the base class is
    // not found in the all-scope; otherwise reports only when the inheritance found differs from
    // shouldExtend.
    if (anchor == null || aClass == null) {
      return false;
    }
    final PsiClass aBaseClass = JavaPsiFacade.getInstance(aClass.getProject()).findClass(baseClass, GlobalSearchScope.allScope(aClass.getProject()));
    if (aBaseClass == null) {
      return false;
    }
    // The true flag makes the check deep, so a class extending a subclass of the base counts as
    // extending it.
    if (aClass.isInheritor(aBaseClass, true) == shouldExtend) {
      return false;
    }

    final String message;
    if (aClass.isInterface()) {
      message = message(shouldExtend ? "interface.should.extend" : "interface.should.not.extend", aClass.getName(), baseClass);
    }
    else {
      // Here aClass is not an interface, so a class base gives the "extend" wording and an
      // interface base the "implement" wording.
      if (aBaseClass.isInterface() == aClass.isInterface()) {
        message = message(shouldExtend ? "class.should.extend" : "class.should.not.extend", aClass.getName(), baseClass);
      }
      else {
        message = message(shouldExtend ? "class.should.implement" : "class.should.not.implement", aClass.getName(), baseClass);
      }
    }

    // Only a Serializable base gets a quick fix, built from the anchor's text.
    if ("java.io.Serializable".equals(baseClass)) {
      holder.registerProblem(anchor, message, new MakeEmbeddableEntitySerializableFix(anchor.getText()));
    }
    else {
      holder.registerProblem(anchor, message);
    }
    return true;
  }

  /**
   * Gives the declared type reference of a variable, the return type reference of a no-arg method,
   * or that of the single parameter of a one-argument method; null for anything else.
   */
  @Nullable
  public static UTypeReferenceExpression getMemberTypeReference(@NotNull UDeclaration memberDeclaration) {
    UDeclaration type = findActualMemberTypeDeclaration(memberDeclaration);
    if (type instanceof UVariable) return ((UVariable)type).getTypeReference();
    if (type instanceof UMethod) return ((UMethod)type).getReturnTypeReference();
    return null;
  }

  /**
   * Same selection as getMemberTypeReference but yields the PsiType, e.g. String for both
   * getName() and setName(String).
   */
  @Nullable
  public static PsiType getMemberType(UDeclaration memberDeclaration) {
    UDeclaration type = findActualMemberTypeDeclaration(memberDeclaration);
    if (type instanceof UVariable) return ((UVariable)type).getType();
    if (type instanceof UMethod) return ((UMethod)type).getReturnType();
    return null;
  }

  /**
   * A variable maps to itself, a no-arg method to itself (its return type is wanted), a
   * one-argument method to that parameter; methods with two or more parameters and any other
   * declaration give null.
   */
  @Nullable
  private static UDeclaration findActualMemberTypeDeclaration(@NotNull UDeclaration memberDeclaration) {
    if (memberDeclaration instanceof UVariable) return memberDeclaration;
    if (memberDeclaration instanceof UMethod) {
      List<UParameter> uastParameters = ((UMethod)memberDeclaration).getUastParameters();
      if (uastParameters.isEmpty()) {
        return memberDeclaration;
      }
      if (uastParameters.size() == 1) {
        return uastParameters.get(0);
      }
      return null;
    }
    //todo Should error be notified?
    return null;
  }
}
