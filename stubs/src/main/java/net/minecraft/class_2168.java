// Stand-in for Minecraft's command source: who runs a command, at which permission level, and where replies go.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public record class_2168(MinecraftServer server, int level, Consumer<String> output) {
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        output.accept(feedback.get().getString());
    }

    public void method_9213(class_2561 error) {
        output.accept(error.getString());
    }

    public MinecraftServer method_9211() {
        return server;
    }
}
