// Stand-in for the microservices plugin's helper that injects beans of type T into the class of its context, the bean and
// the kind of injection given or asked for, with the generator of that kind, in the context's coroutine scope.
package com.intellij.microservices.jvm.inject;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiType;
import com.intellij.psi.SmartPsiElementPointer;

import javax.swing.Icon;

public abstract class InjectionGeneratorHelper<T> {
  protected final SmartPsiElementPointer<PsiElement> elementPointer;
  protected final String name;
  protected final InjectionGeneratorContext context;

  protected InjectionGeneratorHelper(SmartPsiElementPointer<PsiElement> elementPointer, String name, InjectionGeneratorContext context) {
    this.elementPointer = elementPointer;
    this.name = name;
    this.context = context;
  }

  public abstract String getBeanName(T bean);

  public abstract Icon getBeanIcon(T bean);

  public abstract String getBeanLocation(T bean);

  public abstract PsiElement getBeanIdentifyingPsiElement(T bean);

  public abstract PsiType getBeanType(T bean);

  public abstract InjectionDescriptor getBeanDescriptor(T bean, InjectionType type);

  /** Asks the user how [bean] is to be injected and injects it so. */
  public abstract void askInjectionType(T bean);

  /** The name that the element to inject for stands for. */
  public String getElementIdentifier(PsiElement psiElement) {
    return psiElement instanceof PsiNamedElement named ? named.getName() : null;
  }

  public InjectionGenerator injectionGenerator(InjectionType type) {
    return InjectKt.defaultInjectionGenerator(type, null);
  }

  /** Injects [bean] as [injectionType], or as the user picks when it is null. */
  public void injectBean(T bean, InjectionType injectionType) {
    if (injectionType == null) askInjectionType(bean);
    else invoke(bean, injectionType);
  }

  /** Generates the injection of [bean] as [type] in the context's coroutine scope. */
  public void invoke(T bean, InjectionType type) {
    InjectionDescriptor descriptor = getBeanDescriptor(bean, type);
    InjectionGenerator generator = descriptor == null ? null : injectionGenerator(type);
    if (generator == null) return;
    InjectKt.launchInjection(generator, context, descriptor);
  }
}
