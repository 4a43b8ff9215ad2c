/*
 * Opens one shared SQLite connection to a database file inside the plugin folder, creating the
 * folder and file first if they are missing. It also makes sure the player_currency table exists,
 * with at most one amount per uuid. Call connect before getConnection. Failures in connect are
 * logged rather than thrown.
 */
package me.aviso.aceCurrency.database

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.SQLException
import java.sql.Statement

import me.aviso.aceCurrency.AceCurrency

object Database {
    private const val DATABASE_URL = "jdbc:sqlite:plugins/AceCurrency/database.db"
    /**
     * Set only when connect succeeds; if it failed or never ran, getConnection throws
     * UninitializedPropertyAccessException and disconnect does nothing.
     */
    private lateinit var connection: Connection

    fun connect(plugin: AceCurrency) {
        val dbFolder = File("plugins/AceCurrency")
        if (!dbFolder.exists()) {
            dbFolder.mkdirs()
        }

        val dbFile = File(dbFolder, "database.db")
        if (!dbFile.exists()) {
            try {
                dbFile.createNewFile()
            } catch (e: Exception) {
                plugin.logger.severe("Could not create database file: ${e.message}")
                return
            }
        }

        try {
            connection = DriverManager.getConnection(DATABASE_URL)
            // The connection is assigned before the table is created, so if creation fails the
            // connection stays open and disconnect can still close it.
            createTable()
        } catch (e: SQLException) {
            plugin.logger.severe("Could not connect to the database: ${e.message}")
        }
    }

    private fun createTable() {
        val statement: Statement = connection.createStatement()
        // IF NOT EXISTS lets later connects keep existing rows.
        val createTableSQL = "CREATE TABLE IF NOT EXISTS player_currency (uuid TEXT PRIMARY KEY, amount INTEGER)"
        // use closes the statement even when executeUpdate throws.
        statement.use { it.executeUpdate(createTableSQL) }
    }

    fun getConnection(): Connection {
        return connection
    }

    fun disconnect() {
        if (!::connection.isInitialized) return
        try {
            connection.close()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }
}
