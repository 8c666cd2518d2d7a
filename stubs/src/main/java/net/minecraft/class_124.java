// Stand-in for Minecraft's text colours (intermediary names); the console prints text without them.
package net.minecraft;

public enum class_124 {
    field_1060, field_1054, field_1065, field_1080
}
