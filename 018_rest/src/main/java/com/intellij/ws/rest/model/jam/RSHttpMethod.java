package com.intellij.ws.rest.model.jam;

import com.intellij.jam.JamElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiMember;
import com.intellij.semantic.SemKey;

/**
 * A resource method: a method annotated with an HTTP method designator ({@code @GET}, ... or a custom one).
 */
public class RSHttpMethod implements JamElement {
  public static final SemKey<RSHttpMethod> RS_HTTP_METHOD_JAM_KEY = SemKey.createKey("RSHttpMethod");

  private final PsiMember member;
  /**
   * The qualified name of the designator found, standard or custom.
   */
  private final String annotation;

  public RSHttpMethod(PsiMember member, String annotation) {
    this.member = member;
    this.annotation = annotation;
  }

  public PsiMember getPsiElement() {
    return member;
  }

  /** The designator's short name, such as GET. */
  public String getShortAnnoName() {
    // E.g. javax.ws.rs.GET gives "GET"; a custom shop.MERGE gives "MERGE".
    return StringUtil.getShortName(annotation);
  }
}
