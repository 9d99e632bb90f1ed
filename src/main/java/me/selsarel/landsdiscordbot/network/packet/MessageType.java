/*
 * Enumerates seven message kinds, covering player events, chat, teleportation and server status.
 */
package me.selsarel.landsdiscordbot.network.packet;

public enum MessageType {
    TELEPORTATION, PLAYER_NAMES_SKINS_UPDATED, PLAYER_SEND_MESSAGE, PLAYER_EXTERNAL_JOIN, PLAYER_EXTERNAL_QUIT, SERVER_STATUS, SERVER_HELLO
}
