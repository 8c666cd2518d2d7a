// Stand-in for Minecraft's network handler of a connected player.
package net.minecraft;

public interface PlayerConnection {
    void method_52396(class_2561 reason);
}
