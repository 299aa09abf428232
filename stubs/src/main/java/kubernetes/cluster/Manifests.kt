// Stand-in helpers of the cluster stand-in: objects read from YAML or JSON text, written back as YAML.
package kubernetes.cluster

import com.google.gson.Gson
import com.google.gson.JsonObject
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor

object Manifests {
  private val gson = Gson()

  /** The objects of each document of the text (YAML or JSON), with the items of a list as objects of their own. */
  fun read(text: String): List<JsonObject> =
    Yaml(SafeConstructor(LoaderOptions())).loadAll(text).filterNotNull().map { gson.toJsonTree(it).asJsonObject }.flatMap { obj ->
      if (obj.has("items") && obj.get("kind")?.asString?.endsWith("List") == true) obj.getAsJsonArray("items").map { it.asJsonObject } else listOf(obj)
    }

  fun toYaml(obj: JsonObject): String =
    Yaml(DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK }).dump(gson.fromJson(obj, Map::class.java))
}
