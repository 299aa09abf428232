/*
 * Static helpers for the JPA support. They check that a persistent class's unit has a known data
 * source, filter references by type, and classify attribute types as basic. They also extract
 * query parameters, find a provider by name, and read a unit's exclude flag. Type classification
 * compares qualified or canonical names with fixed sets and then tries enums; query parameters
 * come from a regular expression run over the query text.
 */
package com.intellij.jpa.util;

import com.intellij.database.psi.DbPsiFacade;
import com.intellij.jpa.JpaImplementationProvider;
import com.intellij.jpa.model.xml.persistence.PersistenceUnit;
import com.intellij.persistence.model.PersistenceQuery;
import com.intellij.persistence.model.PersistenceQueryParam;
import com.intellij.persistence.roles.PersistenceClassRole;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiType;
import com.intellij.util.Processor;
import org.jetbrains.uast.UClass;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers of the JPA support. */
public final class JpaUtil {
  /**
   * Group 1 captures a named parameter such as :name (a letter or underscore, then letters, digits
   * or underscores); group 2 captures the digits of a positional one such as ?1; each match fills
   * exactly one group.
   */
  private static final Pattern QUERY_PARAMETER = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)|\\?(\\d+)");
  /**
   * Qualified names of wrapper, number, date-time and UUID types; primitive types are tested by
   * their PSI type, not by this set.
   */
  private static final Set<String> BASIC_TYPES = Set.of(
    "java.lang.String", "java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Short", "java.lang.Integer",
    "java.lang.Long", "java.lang.Float", "java.lang.Double", "java.math.BigInteger", "java.math.BigDecimal", "java.util.Date",
    "java.util.Calendar", "java.util.UUID", "java.sql.Date", "java.sql.Time", "java.sql.Timestamp", "java.time.LocalDate",
    "java.time.LocalTime", "java.time.LocalDateTime", "java.time.OffsetTime", "java.time.OffsetDateTime", "java.time.Instant");
  /**
   * These count as basic whatever the lob flag is.
   */
  private static final Set<String> LOB_TYPES = Set.of("java.sql.Blob", "java.sql.Clob", "java.io.Serializable");
  /**
   * One shared instance, so every caller gets the same answer, "id".
   */
  private static final TestUserResponse ourTestUserResponse = new TestUserResponse("id");

  private JpaUtil() {
  }

  /** Whether a unit that gives [aClass] one of [roles] has a data source that the project knows. */
  public static boolean isDataSourceSetUp(UClass aClass, PersistenceClassRole[] roles) {
    for (PersistenceClassRole role : roles) {
      // A role without a facet gives a null id and is skipped.
      String id = role.getFacet() == null ? null : role.getFacet().getDataSourceId(role.getPersistenceUnit());
      // The first role whose id names a data source that the project's database facade finds gives
      // true; an empty roles array gives false.
      if (id != null && DbPsiFacade.getInstance(aClass.getJavaPsi().getProject()).findDataSource(id) != null) return true;
    }
    return false;
  }

  /** Hands each reference of [type] to [processor] until it returns false; returns whether all were processed. */
  public static <T> boolean processReferencesOfType(PsiReference[] references, Class<T> type, Processor<? super T> processor) {
    for (PsiReference reference : references) {
      // References of other types are skipped; the first false from processor stops the loop and
      // is returned, so an empty array gives true.
      if (type.isInstance(reference) && !processor.process(type.cast(reference))) return false;
    }
    return true;
  }

  public static <T> T findReferenceOfType(PsiReference[] references, Class<T> type) {
    for (PsiReference reference : references) {
      // The first match in array order, or null when there is none.
      if (type.isInstance(reference)) return type.cast(reference);
    }
    return null;
  }

  /** Whether a value of [type] maps to one column: primitives, wrappers, strings, numbers, dates, enums, byte and char arrays. */
  public static boolean isBasicPersistentAttributeType(PsiType type, boolean lob) {
    // Every primitive type counts.
    if (type instanceof PsiPrimitiveType) return true;
    if (type instanceof PsiArrayType array) {
      String component = array.getComponentType().getCanonicalText();
      // Only byte and char arrays, primitive or boxed, count; int[] and String[] give false.
      return component.equals("byte") || component.equals("char") || component.equals("java.lang.Byte") || component.equals("java.lang.Character");
    }
    if (!(type instanceof PsiClassType classType)) return false;
    String name = classType.getQualifiedName();
    // With lob set to true, any class type counts, even one that is not in either set.
    if (BASIC_TYPES.contains(name) || LOB_TYPES.contains(name) || lob) return true;
    // Otherwise only an enum counts; a class that does not resolve gives false.
    PsiClass aClass = classType.resolve();
    return aClass != null && aClass.isEnum();
  }

  /** The named (:name) and positional (?1) parameters of the query's text, each once. */
  public static List<? extends PersistenceQueryParam> getQueryParams(PersistenceQuery query) {
    // A null text gives an empty list.
    String text = query.getQuery().getValue();
    Set<String> names = new LinkedHashSet<>();
    if (text != null) {
      Matcher matcher = QUERY_PARAMETER.matcher(text);
      while (matcher.find()) names.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
    }
    List<PersistenceQueryParam> result = new ArrayList<>();
    // Each parameter is a lambda returning its name, which requires PersistenceQueryParam to have
    // a single abstract method.
    for (String name : names) result.add(() -> name);
    return result;
  }

  public static JpaImplementationProvider findProviderByName(String name) {
    // Names are compared exactly and case-sensitively, in PROVIDERS order; null if none matches.
    for (JpaImplementationProvider provider : JpaImplementationProvider.PROVIDERS) {
      if (provider.getName().equals(name)) return provider;
    }
    return null;
  }

  public static boolean isExcludeUnlistedClasses(PersistenceUnit unit) {
    // An unset value and false both give false.
    return Boolean.TRUE.equals(unit.getExcludeUnlistedClasses().getValue());
  }

  /** What a unit test answers where the user would be asked (such as the name of a new attribute). */
  public static TestUserResponse getTestUserResponse() {
    return ourTestUserResponse;
  }

  /**
   * The component is named getName, so its accessor is also getName().
   */
  public record TestUserResponse(String getName) {
  }
}
