package com.intellij.ws.rest.model.jam.microprofile;

import com.intellij.jam.JamElement;
import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.javaee.model.annotations.AnnotationModelUtil;
import com.intellij.psi.PsiClass;

/**
 * A MicroProfile REST client: an interface annotated with {@code @RegisterRestClient}, and its base URI.
 */
public class MicroprofileRegisterRestClient implements JamElement {
  private static final String REGISTER_REST_CLIENT = "org.eclipse.microprofile.rest.client.inject.RegisterRestClient";

  /**
   * A class qualifies only through this one annotation name.
   */
  public static final JamClassMeta<MicroprofileRegisterRestClient> META =
    new JamClassMeta<>(null, MicroprofileRegisterRestClient.class, ref -> new MicroprofileRegisterRestClient(ref.getPsiElement()))
      .addAnnotation(new JamAnnotationMeta(REGISTER_REST_CLIENT));

  private final PsiClass psiClass;

  public MicroprofileRegisterRestClient(PsiClass psiClass) {
    this.psiClass = psiClass;
  }

  /** The {@code baseUri} attribute, or null when it is not written. */
  public String getBaseUri() {
    // The attribute is read from the class's own annotation, with null as the default when baseUri
    // is not written.
    return AnnotationModelUtil.getStringValue(psiClass.getAnnotation(REGISTER_REST_CLIENT), "baseUri", null).getValue();
  }
}
