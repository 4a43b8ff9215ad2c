/*
 * Bootstraps the plugin: on enable it checks the plugin.yml fields, then connects the database and
 * builds the currency API exposed through currencyAPI. On disable it disconnects the database. The
 * API is created only after validation passes.
 */
package me.aviso.aceCurrency

import me.aviso.aceCurrency.api.CurrencyAPI
import me.aviso.aceCurrency.api.CurrencyAPIImpl
import me.aviso.aceCurrency.database.Database
import org.bukkit.plugin.java.JavaPlugin

class AceCurrency : JavaPlugin() {
  /**
   * Stays null until onEnable gets past validation, so callers must handle null before enable or
   * after a failed check.
   */
  var currencyAPI: CurrencyAPI? = null
    private set

  private val enabledMessage: String = "AceCurrency has been enabled!"
  private val disabledMessage: String = "AceCurrency has been disabled!"

  /**
   * plugin.yml is checked before the database connects; a failed check disables the plugin and
   * onEnable stops there.
   */
  override fun onEnable() {
    validatePluginInfo()
    // On a mismatch, validatePluginInfo calls disablePlugin, which clears isEnabled; this return
    // then keeps the database unconnected and currencyAPI null.
    if (!isEnabled) return
    Database.connect(this)
    currencyAPI = CurrencyAPIImpl()
    logger.info(enabledMessage)
  }

  override fun onDisable() {
    // Bukkit also calls this when validation disables the plugin, so disconnect can run without a
    // prior connect.
    Database.disconnect()
    logger.info(disabledMessage)
  }

  /**
   * Checks name, version, main class and authors in order; the first mismatch logs a severe
   * message, disables the plugin and skips the rest, so that onEnable stops.
   */
  private fun validatePluginInfo() {
    val pluginName: String = description.name
    val pluginVersion: String = description.version
    val pluginMain: String = description.main
    val pluginAuthors: List<String> = description.authors

    // Each message embeds the value that was found, so the log shows expected and actual side by
    // side; authors print as a list.
    val wrongNameMessage: String = "Plugin name in plugin.yml is incorrect! Expected 'AceCurrency', found '$pluginName'."
    val wrongVersionMessage: String = "Plugin version in plugin.yml is incorrect! Expected '1.2', found '$pluginVersion'."
    val wrongMainMessage: String = "Main class in plugin.yml is incorrect! Expected 'me.aviso.aceCurrency.AceCurrency', found '$pluginMain'."
    val wrongAuthorMessage: String = "Author in plugin.yml is incorrect! Expected 'Sample_Author', found '$pluginAuthors'."

    val validatedMessage: String = "Plugin information validated successfully."

    if (pluginName != "AceCurrency") {
      logger.severe(wrongNameMessage)
      server.pluginManager.disablePlugin(this)
      return
    }
    if (pluginVersion != "1.2") {
      logger.severe(wrongVersionMessage)
      server.pluginManager.disablePlugin(this)
      return
    }
    if (pluginMain != "me.aviso.aceCurrency.AceCurrency") {
      logger.severe(wrongMainMessage)
      server.pluginManager.disablePlugin(this)
      return
    }
    // Authors pass if the list contains the name anywhere, so extra authors are allowed, while the
    // other three fields need an exact match.
    if(!pluginAuthors.contains("Sample_Author")) {
      logger.severe(wrongAuthorMessage)
      server.pluginManager.disablePlugin(this)
      return
    }

    logger.info(validatedMessage)
  }
}
