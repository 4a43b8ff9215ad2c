package me.aviso.aceCurrency

import java.sql.DriverManager
import java.util.UUID
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import me.aviso.aceCurrency.database.Database
import org.bukkit.Server
import org.bukkit.entity.Player
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder

/** Runs in target/test-server (see pom.xml), where the plug-in makes plugins/AceCurrency/database.db. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class AceCurrencyTest {
  /**
   * Each log record is stored as "LEVEL message", for example "INFO AceCurrency has been
   * enabled!", so the tests can compare whole lists of lines.
   */
  private val messages = mutableListOf<String>()
  private val handler = object : Handler() {
    override fun publish(record: LogRecord) {
      messages += "${record.level} ${record.message}"
    }

    override fun flush() {}

    override fun close() {}
  }
  /**
   * The handler is attached per test instance and removed in stopAll, so handlers do not pile up
   * on the shared logger.
   */
  private val logger = Logger.getLogger("AceCurrency").apply { addHandler(handler) }
  private val started = mutableListOf<AceCurrency>()

  /**
   * Loading also enables the plug-in, so onEnable has already run by the time this returns.
   */
  private fun start() = (Server().loadPlugin() as AceCurrency).also { started += it }

  private fun stop(plugin: AceCurrency) = plugin.server.pluginManager.disablePlugin(plugin)

  @AfterEach
  fun stopAll() {
    // Plug-ins that a test already stopped are disabled again here, but the isEnabled setter
    // returns early on an unchanged state, so onDisable does not run twice.
    started.forEach(::stop)
    logger.removeHandler(handler)
  }

  // First, so that its disable runs before any connection was ever made.
  @Test
  @Order(1)
  fun wrongPluginYmlDisablesWithoutConnecting() {
    val shipped = javaClass.getResource("/plugin.yml")!!.readText()
    // Each triple holds the text to find in the shipped plugin.yml, its replacement, and the
    // SEVERE line the plug-in must log for that change.
    for ((from, to, severe) in listOf(
        Triple("'1.2'", "'1.3'", "Plugin version in plugin.yml is incorrect! Expected '1.2', found '1.3'."),
        Triple("[Sample_Author]", "[Someone]", "Author in plugin.yml is incorrect! Expected 'Sample_Author', found '[Someone]'."))) {
      messages.clear()
      // This plug-in is not added to started, because it is expected to disable itself while it is
      // being enabled.
      val plugin = Server().loadPlugin(shipped.replace(from, to).byteInputStream())
      assertFalse(plugin.isEnabled)
      assertEquals(listOf("SEVERE $severe", "INFO AceCurrency has been disabled!"), messages)
      // The check passes if the connection is closed or if getConnection throws.
      assertTrue(runCatching { Database.getConnection().isClosed }.getOrDefault(true))
    }
  }

  @Test
  fun startCreatesTheTableAndStopCloses() {
    val plugin = start()
    assertEquals(listOf("INFO Plugin information validated successfully.", "INFO AceCurrency has been enabled!"), messages)
    DriverManager.getConnection("jdbc:sqlite:plugins/AceCurrency/database.db").use {
      assertTrue(it.metaData.getTables(null, null, "player_currency", null).next())
    }
    assertTrue(plugin.currencyAPI!!.setCurrency(Player(UUID.randomUUID()), 1))
    stop(plugin)
    assertTrue(Database.getConnection().isClosed)
    assertEquals("INFO AceCurrency has been disabled!", messages.last())
  }

  @Test
  fun currencyByPlayerFollowsTheAmountRules() {
    val api = start().currencyAPI!!
    val player = Player(UUID.randomUUID())
    assertTrue(api.addCurrency(player, 40))
    assertTrue(api.addCurrency(player, 10))
    assertEquals(50, api.getCurrency(player))
    assertTrue(api.removeCurrency(player, 20))
    // The balance is 50 - 20 = 30, so removing 31 must fail and leave 30 in place.
    assertFalse(api.removeCurrency(player, 31))
    // Negative and zero amounts must each be rejected. Because || short-circuits, the first
    // accepted call fails the assertion.
    assertFalse(api.setCurrency(player, -1) || api.addCurrency(player, 0) || api.removeCurrency(player, 0))
    assertEquals(30, api.getCurrency(player))
    assertTrue(api.setCurrency(player, 0))
    assertEquals(0, api.getCurrency(player))
  }

  @Test
  fun currencyByUuidSharesTheRowsOfPlayers() {
    val api = start().currencyAPI!!
    val uuid = UUID.randomUUID()
    val player = Player(uuid)
    assertTrue(api.setCurrencyUUID(uuid, 30))
    assertTrue(api.addCurrency(player, 5))
    assertTrue(api.removeCurrencyUUID(uuid, 15))
    assertFalse(api.removeCurrencyUUID(uuid, 21))
    assertFalse(api.setCurrencyUUID(uuid, -1) || api.addCurrencyUUID(uuid, 0) || api.removeCurrencyUUID(uuid, 0))
    assertTrue(api.addCurrencyUUID(uuid, 1))
    // The player and the UUID share one row: 30 + 5 - 15 = 20, the removal of 21 fails, and adding
    // 1 gives 21.
    assertEquals(21, api.getCurrency(player))
    assertTrue(api.removeCurrency(player, 1))
    assertEquals(20, api.getCurrencyUUID(uuid))
  }

  @Test
  fun balanceOutlastsARestart() {
    val uuid = UUID.randomUUID()
    val first = start()
    assertTrue(first.currencyAPI!!.setCurrencyUUID(uuid, 77))
    stop(first)
    // A second start opens the same database file, so the value written before stop must still be
    // readable.
    assertEquals(77, start().currencyAPI!!.getCurrencyUUID(uuid))
  }
}
