/*
 * Declares an empty final class with no fields or methods.
 */
package com.welsalia.plugin;

public final class PluginConfig {
}
