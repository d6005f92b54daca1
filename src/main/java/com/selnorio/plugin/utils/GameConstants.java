/*
 * Empty holder class that declares no members at all.
 */
package com.selnorio.plugin.utils;

public class GameConstants {
}
