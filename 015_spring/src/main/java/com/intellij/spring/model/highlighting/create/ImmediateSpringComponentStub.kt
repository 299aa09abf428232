/*
 * Wraps a class as a stereotype component whose bean name is always the fixed name given, passing
 * null to the base.
 */
package com.intellij.spring.model.highlighting.create

import com.intellij.psi.PsiClass
import com.intellij.spring.model.jam.stereotype.SpringMetaStereotypeComponent

internal class ImmediateSpringComponentStub(psiClassAnchor : PsiClass, private val beanName : String) : SpringMetaStereotypeComponent(null, psiClassAnchor) {
    override fun getBeanName(): String {
        return beanName
    }
}
