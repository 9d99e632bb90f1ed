package me.selsarel.core.util;

/**
 * Holds no members.
 */
public class Constants {
}
