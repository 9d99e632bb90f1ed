package me.selsarel.landsdiscordbot.core.language.response;

/**
 * Result kind; its name plus "_message" picks the menu item or form that shows the message.
 */
public enum ResponseType {
    FAILURE,
    SUCCESS
}
