/*
 * Keeps balances in the player_currency table, one row per UUID string, using prepared statements
 * on the connection from Database. The Player and UUID methods run the same SQL; only the key
 * source differs. Add and remove read the balance through the matching get method before writing,
 * while set upserts directly. Writes return false on a rejected amount or an SQLException, whose
 * stack trace is printed.
 */
package me.aviso.aceCurrency.api

import java.sql.ResultSet
import java.sql.SQLException
import java.util.UUID
import me.aviso.aceCurrency.database.Database
import org.bukkit.entity.Player

class CurrencyAPIImpl : CurrencyAPI {
  /**
   * Returns 0 both when no row exists and when the query throws, so callers cannot tell a missing
   * player from a failure.
   */
  override fun getCurrency(player: Player): Int {
    val uuid: String = player.uniqueId.toString()
    var amount = 0

    val query = "SELECT amount FROM player_currency WHERE uuid = ?"

    val connection = Database.getConnection()
    try {
      val statement = connection.prepareStatement(query)
      statement.use {
        statement.setString(1, uuid)
        val resultSet: ResultSet = statement.executeQuery()

        // uuid is the upserts' conflict key, so at most one row is expected, and only the first is
        // read.
        if (resultSet.next()) {
          amount = resultSet.getInt("amount")
        }

        resultSet.close()
      }
    } catch (e: SQLException) {
      e.printStackTrace()
    }

    return amount
  }

  /**
   * Only positive amounts are accepted. The upsert adds the amount to the stored total, so a
   * failed read cannot overwrite it; the sum can overflow Int. Example: 40 held, add 10,
   * writes 50.
   */
  override fun addCurrency(player: Player, amount: Int): Boolean {
    if (amount <= 0) {
      return false
    }

    val uuid: String = player.uniqueId.toString()
    val currentAmount: Int = getCurrency(player)

    // The upsert creates the row on first use with the read total, or adds the amount to the
    // stored value.
    val query = "INSERT INTO player_currency (uuid, amount) VALUES (?, ?) ON CONFLICT(uuid) DO UPDATE SET amount = amount + ?"

    val connection = Database.getConnection()
    return try {
      val statement = connection.prepareStatement(query)
      statement.use {
        statement.setString(1, uuid)
        // This insert value only applies to a new row, where the read gave 0, so it equals amount:
        // 0 + 10 writes 10.
        statement.setInt(2, currentAmount + amount)
        statement.setInt(3, amount)
        statement.executeUpdate()
      }
      true
    } catch (e: SQLException) {
      e.printStackTrace()
      false
    }
  }

  /**
   * Zero is accepted here, unlike in add and remove. Both placeholders carry the same amount, so
   * the insert and the update write the same value. Example: setting 25 for a missing player
   * creates a row holding 25.
   */
  override fun setCurrency(player: Player, amount: Int): Boolean {
    if (amount < 0) {
      return false
    }

    val uuid: String = player.uniqueId.toString()

    val query = "INSERT INTO player_currency (uuid, amount) VALUES (?, ?) ON CONFLICT(uuid) DO UPDATE SET amount = ?"

    val connection = Database.getConnection()
    return try {
      val statement = connection.prepareStatement(query)
      statement.use {
        statement.setString(1, uuid)
        statement.setInt(2, amount)
        statement.setInt(3, amount)
        statement.executeUpdate()
      }
      true
    } catch (e: SQLException) {
      e.printStackTrace()
      false
    }
  }

  /**
   * A missing row or a failed read gives 0, so any positive amount is refused before the update,
   * and the balance cannot drop below zero. Example: with 40 held, removing 15 writes 25, while
   * removing 50 returns false.
   */
  override fun removeCurrency(player: Player, amount: Int): Boolean {
    if (amount <= 0) {
      return false
    }

    val uuid: String = player.uniqueId.toString()
    val currentAmount: Int = getCurrency(player)

    if (currentAmount < amount) {
      return false
    }

    val query = "UPDATE player_currency SET amount = ? WHERE uuid = ?"

    val connection = Database.getConnection()
    return try {
      val statement = connection.prepareStatement(query)
      statement.use {
        statement.setInt(1, currentAmount - amount)
        statement.setString(2, uuid)
        statement.executeUpdate()
      }
      true
    } catch (e: SQLException) {
      e.printStackTrace()
      false
    }
  }

  /**
   * Same lookup as getCurrency, keyed by the UUID's string form, so it matches rows written by the
   * Player methods.
   */
  override fun getCurrencyUUID(uuid: UUID): Int {
    var amount = 0

    val query = "SELECT amount FROM player_currency WHERE uuid = ?"

    val connection = Database.getConnection()
    try {
      val statement = connection.prepareStatement(query)
      statement.use {
        statement.setString(1, uuid.toString())
        val resultSet: ResultSet = statement.executeQuery()

        if (resultSet.next()) {
          amount = resultSet.getInt("amount")
        }

        resultSet.close()
      }
    } catch (e: SQLException) {
      e.printStackTrace()
    }

    return amount
  }

  /**
   * Mirrors addCurrency for a bare UUID, with the same positive-only rule and the same upsert.
   */
  override fun addCurrencyUUID(uuid: UUID, amount: Int): Boolean {
    if (amount <= 0) {
      return false
    }

    val currentAmount: Int = getCurrencyUUID(uuid)

    val query = "INSERT INTO player_currency (uuid, amount) VALUES (?, ?) ON CONFLICT(uuid) DO UPDATE SET amount = amount + ?"

    val connection = Database.getConnection()
    return try {
      val statement = connection.prepareStatement(query)
      statement.use {
        statement.setString(1, uuid.toString())
        statement.setInt(2, currentAmount + amount)
        statement.setInt(3, amount)
        statement.executeUpdate()
      }
      true
    } catch (e: SQLException) {
      e.printStackTrace()
      false
    }
  }

  /**
   * Mirrors setCurrency: zero is allowed, negatives are rejected, and a missing row is created.
   */
  override fun setCurrencyUUID(uuid: UUID, amount: Int): Boolean {
    if (amount < 0) {
      return false
    }

    val query = "INSERT INTO player_currency (uuid, amount) VALUES (?, ?) ON CONFLICT(uuid) DO UPDATE SET amount = ?"

    val connection = Database.getConnection()
    return try {
      val statement = connection.prepareStatement(query)
      statement.use {
        statement.setString(1, uuid.toString())
        statement.setInt(2, amount)
        statement.setInt(3, amount)
        statement.executeUpdate()
      }
      true
    } catch (e: SQLException) {
      e.printStackTrace()
      false
    }
  }

  /**
   * Mirrors removeCurrency: an unknown UUID reads as 0 and is refused, so this path never creates
   * a row.
   */
  override fun removeCurrencyUUID(uuid: UUID, amount: Int): Boolean {
    if (amount <= 0) {
      return false
    }

    val currentAmount: Int = getCurrencyUUID(uuid)

    if (currentAmount < amount) {
      return false
    }

    val query = "UPDATE player_currency SET amount = ? WHERE uuid = ?"

    val connection = Database.getConnection()
    return try {
      val statement = connection.prepareStatement(query)
      statement.use {
        statement.setInt(1, currentAmount - amount)
        statement.setString(2, uuid.toString())
        statement.executeUpdate()
      }
      true
    } catch (e: SQLException) {
      e.printStackTrace()
      false
    }
  }
}
