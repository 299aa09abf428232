package com.intellij.spring

import com.intellij.spring.model.SpringBeanPointer
import com.intellij.spring.model.jam.stereotype.SpringMetaStereotypeComponent
import javax.swing.Icon

/** How beans are shown. */
object SpringPresentationProvider {
  /** A class bean of a stereotype annotation shows as a Java bean; any other bean as a bean. */
  @JvmStatic
  fun getSpringIcon(bean: SpringBeanPointer<*>): Icon =
    if (bean.springBean is SpringMetaStereotypeComponent) SpringApiIcons.SpringJavaBean else SpringApiIcons.SpringBean
}
