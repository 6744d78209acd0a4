// Stand-in for the game server's API, which no reachable registry serves.
package org.bukkit.event.player

import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.event.Event

class PlayerMoveEvent(val player: Player, val from: Location, val to: Location?) : Event()

class PlayerRespawnEvent(val player: Player, var respawnLocation: Location) : Event()
