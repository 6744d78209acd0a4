// Stand-in for the game server's API, which no reachable registry serves.
package org.bukkit.event.entity

import org.bukkit.entity.Player
import org.bukkit.event.Event

class PlayerDeathEvent(val entity: Player) : Event()
