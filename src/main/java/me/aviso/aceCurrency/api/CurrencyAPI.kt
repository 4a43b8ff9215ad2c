/*
 * Declares each currency operation in two forms, keyed by a Player or by a UUID. Reads return an
 * Int balance, and writes return whether the change was stored.
 */
package me.aviso.aceCurrency.api

import java.util.UUID
import org.bukkit.entity.Player

interface CurrencyAPI {
  fun getCurrency(player: Player): Int
  fun addCurrency(player: Player, amount: Int): Boolean
  fun setCurrency(player: Player, amount: Int): Boolean
  fun removeCurrency(player: Player, amount: Int): Boolean

  fun getCurrencyUUID(uuid: UUID): Int
  fun addCurrencyUUID(uuid: UUID, amount: Int): Boolean
  fun setCurrencyUUID(uuid: UUID, amount: Int): Boolean
  fun removeCurrencyUUID(uuid: UUID, amount: Int): Boolean
}
