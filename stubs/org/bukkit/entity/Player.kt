// Stand-in for the Bukkit API's Player, which no registry here serves: only the member the plug-in reads.
package org.bukkit.entity

import java.util.UUID

/**
 * In Bukkit, Player is an interface.
 */
class Player(val uniqueId: UUID)
