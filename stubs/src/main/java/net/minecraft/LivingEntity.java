// Stand-in for Minecraft's living entity: anything that can die; players are one kind.
package net.minecraft;

public class LivingEntity {
}
