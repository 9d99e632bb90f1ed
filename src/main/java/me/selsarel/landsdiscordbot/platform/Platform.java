package me.selsarel.landsdiscordbot.platform;

public enum Platform {
    MINECRAFT, DISCORD
}
