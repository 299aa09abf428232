/*
 * Supplies the database references of names in JPA annotations, and the lookups they use. A
 * reference finds its class from the enclosing element, and its data sources from the persistence
 * units the class belongs to. It then searches the tables of those data sources and matches its
 * text, ignoring case, to a table, a schema, or a column of the class's own table. When a name is
 * unresolved, the reference offers the inspection's fixes for the unit's data source.
 */
package com.intellij.jpa;

import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixProvider;
import com.intellij.database.model.DasColumn;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbDataSourceImpl;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.jpa.highlighting.JpaDataSourceORMInspection;
import com.intellij.jpa.highlighting.JpaHighlightingMessages;
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework;
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants;
import com.intellij.openapi.util.TextRange;
import com.intellij.persistence.model.PersistenceMappings;
import com.intellij.persistence.roles.PersistenceClassRole;
import com.intellij.persistence.util.PersistenceCommonUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/** References from the names in JPA annotations (tables, schemas, columns) to the database objects they name. */
public final class ORMReferencesUtil {
  private ORMReferencesUtil() {
  }

  /** The class the element is written in. */
  public static PsiClass getTargetClass(PsiElement element) {
    // With false, the element itself counts when it is a class.
    return PsiTreeUtil.getParentOfType(element, PsiClass.class, false);
  }

  /** The tables of [dataSources] in [schema] (all schemas when null). */
  public static Collection<DbTable> getTableVariants(List<DbDataSource> dataSources, String schema) {
    List<DbTable> result = new ArrayList<>();
    for (DbDataSource dataSource : dataSources) {
      // Only data sources of this implementation give tables here; any other kind is skipped.
      if (!(dataSource instanceof DbDataSourceImpl impl)) continue;
      for (DbTable table : impl.getTables()) {
        // Schemas compare ignoring case, so PUBLIC matches tables in the public schema.
        if (schema == null || schema.equalsIgnoreCase(DasUtil.getSchema(table.getDasObject()))) result.add(table);
      }
    }
    return result;
  }

  /** The data sources assigned to the units of [aClass]. */
  static List<DbDataSource> getDataSources(PsiClass aClass) {
    List<DbDataSource> result = new ArrayList<>();
    // A class in several units can yield the same data source more than once; each is kept once,
    // in first-seen order. Units whose id finds no data source are skipped.
    for (PersistenceClassRole role : PersistenceCommonUtil.getPersistenceRoles(aClass)) {
      DbDataSource dataSource = DbPsiFacade.getInstance(aClass.getProject()).findDataSource(role.getFacet().getDataSourceId(role.getPersistenceUnit()));
      if (dataSource != null && !result.contains(dataSource)) result.add(dataSource);
    }
    return result;
  }

  /** The table a class maps to: the name of its table annotation, else its short name. */
  static String getTableName(PsiClass aClass) {
    // Each qualified name of the table annotation is tried in turn; the first that gives a
    // constant name wins.
    for (String name : JpaAnnotationConstants.TABLE_ANNO.all()) {
      PsiAnnotation table = aClass.getAnnotation(name);
      // The name attribute may be a constant expression, so it is evaluated; a missing or
      // non-constant value gives null, and the next name is tried.
      Object value = table == null ? null : JamCommonUtil.computeConstant(table.findDeclaredAttributeValue("name"));
      if (value != null) return value.toString();
    }
    // With no named table annotation the class's short name is used, e.g. Order for class Order.
    return aClass.getName();
  }

  /** A table, schema or column name in a JPA annotation. */
  public static class DataSourceRelatedReference implements PsiReference, EmptyResolveMessageProvider, LocalQuickFixProvider {
    public enum Kind { TABLE, SCHEMA, COLUMN }

    private final PsiLiteralExpression myElement;
    private final Kind myKind;

    public DataSourceRelatedReference(PsiLiteralExpression element, Kind kind) {
      myElement = element;
      myKind = kind;
    }

    @Override
    public PsiElement getElement() {
      return myElement;
    }

    @Override
    public TextRange getRangeInElement() {
      // Covers the text inside the quotes, e.g. 1 to 4 for "abc"; the max keeps the end at 1 or
      // more, so text shorter than two characters never gives an inverted range.
      return new TextRange(1, Math.max(1, myElement.getText().length() - 1));
    }

    @Override
    public String getCanonicalText() {
      // String.valueOf turns a null value into the text "null" instead of failing.
      return String.valueOf(myElement.getValue());
    }

    @Override
    public PsiElement resolve() {
      PsiClass aClass = getTargetClass(myElement);
      if (aClass == null) return null;
      String name = getCanonicalText();
      List<DbDataSource> dataSources = getDataSources(aClass);
      // The tables of all schemas are searched, and the first match in iteration order decides.
      for (DbTable table : getTableVariants(dataSources, null)) {
        switch (myKind) {
          case TABLE -> {
            if (table.getName().equalsIgnoreCase(name)) return table;
          }
          case SCHEMA -> {
            // A schema resolves to the data source that holds it, found through any of its tables.
            if (name.equalsIgnoreCase(DasUtil.getSchema(table.getDasObject()))) return table.getDataSource();
          }
          case COLUMN -> {
            // A column resolves only within the table that getTableName gives for the class, e.g.
            // email in a class mapped to customer.
            if (!table.getName().equalsIgnoreCase(getTableName(aClass))) continue;
            for (DasColumn column : DasUtil.getColumns(table.getDasObject())) {
              // Returns the column's PSI element in its data source.
              if (column.getName().equalsIgnoreCase(name)) return DbImplUtilCore.findElement(table.getDataSource(), column);
            }
          }
        }
      }
      return null;
    }

    @Override
    public String getUnresolvedMessagePattern() {
      return JpaHighlightingMessages.message("unresolved.database.name", "''{0}''");
    }

    @Override
    public LocalQuickFix[] getQuickFixes() {
      PsiClass aClass = getTargetClass(myElement);
      PersistenceMappings mappings = null;
      if (aClass != null) {
        // When the class belongs to several units, the mappings of the last role that has a facet
        // are used.
        for (PersistenceClassRole role : PersistenceCommonUtil.getPersistenceRoles(aClass)) {
          if (role.getFacet() != null) mappings = role.getFacet().getEntityMappings(role.getPersistenceUnit());
        }
      }
      // The mappings stay null when the class has no role with a facet.
      return JpaDataSourceORMInspection.createUnitDataSourceQuickFixes(JpaOrmFramework.INSTANCE, myElement, mappings);
    }

    @Override
    public boolean equals(Object o) {
      // Two references are equal when they have the same literal and the same kind, which matches
      // hashCode.
      return o instanceof DataSourceRelatedReference r && r.myElement.equals(myElement) && r.myKind == myKind;
    }

    @Override
    public int hashCode() {
      return Objects.hash(myElement, myKind);
    }
  }
}
