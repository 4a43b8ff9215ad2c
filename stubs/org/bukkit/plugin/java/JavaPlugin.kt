// Stand-in for the Bukkit API's JavaPlugin, which no registry here serves: what the server hands a
// plug-in, and its enabled state.
package org.bukkit.plugin.java

import java.util.logging.Logger
import org.bukkit.Server
import org.bukkit.plugin.PluginDescriptionFile

abstract class JavaPlugin {
  lateinit var description: PluginDescriptionFile
  lateinit var server: Server
  val logger: Logger by lazy { Logger.getLogger(description.name) }

  /** Turning it on runs onEnable, turning it off runs onDisable; setting the same state does nothing. */
  var isEnabled = false
    set(value) {
      if (field == value) return
      field = value
      if (value) onEnable() else onDisable()
    }

  open fun onEnable() {}

  open fun onDisable() {}
}
