package com.action;

/**
 * The animation bank under the canvas's names (init, clear).
 */
public class ActionSettings extends SpriteBank {
}
