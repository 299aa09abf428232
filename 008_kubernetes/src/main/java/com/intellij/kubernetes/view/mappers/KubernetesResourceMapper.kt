package com.intellij.kubernetes.view.mappers

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesTableCellRenderer
import com.intellij.util.concurrency.ThreadingAssertions
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.JSON
import io.kubernetes.client.openapi.models.V1PodTemplateSpec
import org.jetbrains.annotations.ApiStatus
import java.time.Duration
import java.time.OffsetDateTime
import javax.swing.SortOrder
import javax.swing.table.TableCellRenderer
import kotlin.reflect.KClass

private val yamlReader = ObjectMapper(YAMLFactory()) // can parse JSON as well

private val json = JSON()
private val jsonWriter = ObjectMapper()

/**
 * Entries are sorted by key so rows keep a stable order, e.g. {b=2, a=1} gives "a: 1", "b: 2".
 */
fun Map<String, String>.getIterable(): Iterable<String> =
  entries.sortedBy { it.key }.map { "${it.key}: ${it.value}" }

@ApiStatus.Internal
fun jsonToKubernetesObject(obj: JsonNode): KubernetesObject? {
  // Must run off the UI thread and outside a read action.
  ThreadingAssertions.assertBackgroundThread()
  ThreadingAssertions.assertNoReadAccess()
  // Without apiVersion or metadata the node is not treated as a Kubernetes object and yields null.
  if (obj.get("apiVersion") == null) {
    return null
  }
  if (obj.get("metadata") == null) {
    return null
  }
  // Returns null for a missing or non-text kind, or one no mapper handles; surrounding whitespace
  // is ignored.
  val kind = obj.get("kind")?.textValue()?.trim() ?: return null
  val mapper = KubernetesResourceMapper.find { it.kind == kind } ?: return null
  // The node is re-serialized to JSON text so the client's own JSON deserializer applies its type
  // adapters to the matched resource class.
  val jsonText = jsonWriter.writeValueAsString(obj)
  return json.deserialize(jsonText, mapper.resourceClass.java)
}

// Parses YAML text and converts it to a Kubernetes model object.
@ApiStatus.Internal
fun yamlToKubernetesObject(yamlText: String): KubernetesObject? {
  val obj = yamlReader.readValue(yamlText, JsonNode::class.java)
  return jsonToKubernetesObject(obj)
}

/** Gives the columns of the detail table of one object. */
interface KubernetesColumnDescriptorsProvider<T> {
  fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface): List<KubernetesResourceMapper.ColumnDescriptor<T, *>>
}

/**
 * How the objects of one kind are shown: the columns of their list and of the detail table of one,
 * the folder their files go to, and their names.
 */
abstract class KubernetesResourceMapper<T : KubernetesObject, L : KubernetesListObject>(val entity: KubernetesEntity<T, L>) :
  KubernetesColumnDescriptorsProvider<T> {

  val kind: String get() = entity.kind
  val resourceClass: KClass<T> get() = entity.resourceClass
  open val directoryName: String get() = entity.plural

  abstract fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<T, *>>

  /** Whether [resource] is the object that [navigationData] names. */
  fun isAcceptedFor(resource: T, navigationData: KubernetesResourceNavigationData, model: () -> KubernetesApiModelInterface): Boolean =
    navigationData.kind == kind && navigationData.name == resource.metadata?.name &&
    (!entity.isNamespaced || navigationData.namespace == null || navigationData.namespace == resource.metadata?.namespace)

  /** The kind and name, with the namespace for a namespaced kind: `Pod default/web-1`. */
  fun getResourceDisplayableName(resource: T): String =
    "$kind " + (resource.metadata?.namespace?.takeIf { entity.isNamespaced }?.let { "$it/" } ?: "") + resource.metadata?.name

  protected fun addNameField(): ColumnDescriptor<T, String> =
    ColumnDescriptor(KubernetesBundle.message("KubernetesResourceMapper.nameField.name"), String::class, sortOrder = SortOrder.ASCENDING) { metadata?.name }

  protected fun addAgeField(): ColumnDescriptor<T, String> =
    ColumnDescriptor(KubernetesBundle.message("KubernetesResourceMapper.ageField.name"), String::class) { metadata?.creationTimestamp?.let { age(it) } }

  protected fun addLabelsField(): ColumnDescriptor<T, String>? =
    addMultilineField(KubernetesBundle.message("KubernetesResourceMapper.labelsField.name")) { metadata?.labels?.getIterable() }

  protected fun addMultilineField(name: String, getValue: T.() -> Iterable<String?>?): ColumnDescriptor<T, String>? =
    ColumnDescriptor(name, String::class, renderer = KubernetesTableCellRenderer()) { getValue()?.joinToString("\n") }

  /** Ready against desired, such as `2/3`. */
  protected fun addReadyField(ready: T.() -> Int?, total: T.() -> Int?): ColumnDescriptor<T, String> =
    ColumnDescriptor(KubernetesBundle.message("KubernetesResourceMapper.readyField.name"), String::class) { "${ready() ?: 0}/${total() ?: 0}" }

  protected fun addImagesField(template: T.() -> V1PodTemplateSpec?): ColumnDescriptor<T, String>? =
    addMultilineField(KubernetesBundle.message("KubernetesResourceMapper.imagesField.name")) { template()?.spec?.containers?.mapNotNull { it.image } }

  protected fun addTypeField(type: T.() -> String?): ColumnDescriptor<T, String> =
    ColumnDescriptor(KubernetesBundle.message("KubernetesNamespacedResourceMapper.typeField.name"), String::class) { type() }

  /**
   * One column: its name, the type of its values, how they are drawn, sized and sorted, and how a
   * row's value is read ([getValue], or else [presentation]).
   */
  class ColumnDescriptor<T, V : Any>(
    val name: String,
    val type: KClass<V>,
    val renderer: TableCellRenderer? = null,
    val minWidth: Int = 0,
    val width: Int = 0,
    val sortOrder: SortOrder = SortOrder.UNSORTED,
    val comparator: Comparator<in V>? = null,
    val presentation: ((T) -> V?)? = null,
    val getValue: T.() -> V? = { presentation!!(this) },
  ) {
    fun valueOf(item: T): V? = item.getValue()

    companion object {
      inline fun <T, reified V : Any> simple(name: String, noinline getValue: T.() -> V?): ColumnDescriptor<T, V> =
        ColumnDescriptor(name, V::class, getValue = getValue)
    }
  }

  companion object {
    /** The mapper of every built-in kind. */
    val all: List<KubernetesResourceMapper<*, *>>
      get() = listOf(KubernetesPodMapper, KubernetesDeploymentMapper, KubernetesServiceMapper, KubernetesConfigMapMapper, KubernetesSecretMapper,
                     KubernetesNodeMapper, KubernetesNamespaceMapper, KubernetesEventMapper, KubernetesClusterRoleMapper, KubernetesRoleMapper,
                     KubernetesCustomResourceDefinitionMapper)

    fun find(predicate: (KubernetesResourceMapper<*, *>) -> Boolean): KubernetesResourceMapper<*, *>? = all.find(predicate)

    /** Time since [created]: `3d 4h`, `5h 2m`, `7m`. */
    fun age(created: OffsetDateTime): String {
      val duration = Duration.between(created, OffsetDateTime.now())
      return when {
        duration.toDays() > 0 -> "${duration.toDays()}d ${duration.toHours() % 24}h"
        duration.toHours() > 0 -> "${duration.toHours()}h ${duration.toMinutes() % 60}m"
        else -> "${duration.toMinutes()}m"
      }
    }
  }
}

/** The mapper of a namespaced kind: it has a namespace column while all namespaces are shown. */
abstract class KubernetesNamespacedResourceMapper<T : KubernetesObject, L : KubernetesListObject>(entity: KubernetesEntity<T, L>) :
  KubernetesResourceMapper<T, L>(entity) {
  protected fun addNamespaceField(apiModel: KubernetesApiModelInterface): ColumnDescriptor<T, String>? =
    if (!apiModel.isAllNamespaces) null
    else ColumnDescriptor(KubernetesBundle.message("KubernetesNamespacedResourceMapper.namespaceField.name"), String::class) { metadata?.namespace }
}
