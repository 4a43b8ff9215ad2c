// Stand-in for the Bukkit API's PluginDescriptionFile, which no registry here serves: the fields of
// plugin.yml that the plug-in reads.
package org.bukkit.plugin

import java.io.InputStream
import org.yaml.snakeyaml.Yaml

class PluginDescriptionFile(stream: InputStream) {
  private val yaml: Map<String, Any?> = Yaml().load(stream)

  /**
   * A missing key gives "null" here; Bukkit rejects the file.
   */
  val name: String = yaml["name"].toString()
  val version: String = yaml["version"].toString()
  val main: String = yaml["main"].toString()
  val authors: List<String> = (yaml["authors"] as? List<*>).orEmpty().map { it.toString() }
}
