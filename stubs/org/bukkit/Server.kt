// Stand-in for the Bukkit server, which no registry here serves: it loads and enables the plug-in
// that plugin.yml names, then reads console lines until "stop" or the end of input.
package org.bukkit

import java.io.InputStream
import org.bukkit.plugin.PluginDescriptionFile
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin

class Server {
  val pluginManager = PluginManager()

  /** Creates the class that plugin.yml's main names, hands it its description and this server, and enables it. */
  fun loadPlugin(pluginYml: InputStream = Server::class.java.getResourceAsStream("/plugin.yml")!!): JavaPlugin {
    val description = PluginDescriptionFile(pluginYml)
    val plugin = Class.forName(description.main).getDeclaredConstructor().newInstance() as JavaPlugin
    plugin.description = description
    plugin.server = this
    // Bukkit loads and enables in separate steps; this does both.
    plugin.isEnabled = true
    return plugin
  }
}

fun main() {
  System.setProperty("java.util.logging.SimpleFormatter.format", "[%4\$s] [%3\$s] %5\$s%6\$s%n")
  val server = Server()
  val plugin = server.loadPlugin()
  generateSequence(::readLine).firstOrNull { it.trim() == "stop" }
  server.pluginManager.disablePlugin(plugin)
}
