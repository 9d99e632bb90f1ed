// Stand-in for the CMI API (com.Zrips.CMI.Containers.CMIInteractType): only what the plug-in calls.
package com.Zrips.CMI.Containers;

/**
 * How a player clicked an interactable object.
 */
public enum CMIInteractType {
    LEFT,
    RIGHT
}
