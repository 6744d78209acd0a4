// Stand-in for the game server's API, which no reachable registry serves.
package org.bukkit.entity

import java.util.UUID
import org.bukkit.Location

class Player(var location: Location) {
    val uniqueId: UUID = UUID.randomUUID()
    var lastDeathLocation: Location? = null
}
