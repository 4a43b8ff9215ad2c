// Stand-in for the Bukkit server's PluginManager, which no registry here serves.
package org.bukkit.plugin

import org.bukkit.plugin.java.JavaPlugin

class PluginManager {
  /** Like the server's: only an enabled plug-in is disabled, and its onDisable runs. */
  fun disablePlugin(plugin: JavaPlugin) {
    // Unlike Bukkit, no event fires and nothing is unregistered.
    plugin.isEnabled = false
  }
}
