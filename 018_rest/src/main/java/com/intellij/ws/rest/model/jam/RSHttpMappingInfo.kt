package com.intellij.ws.rest.model.jam

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElementRef
import com.intellij.psi.PsiMember

/**
 * A resource method as served: the class that holds it, the application it runs under, and the sub-resource locators
 * that lead to its class (the root class first) when the class has no path of its own.
 */
class RSHttpMappingInfo(val mapping: RSHttpMethod,
                        val holder: PsiClass,
                        val application: PsiClass?,
                        val pathPointers: List<PsiElementRef<PsiMember>>)
