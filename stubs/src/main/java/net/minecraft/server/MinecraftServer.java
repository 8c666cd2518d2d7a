// Stand-in for Minecraft's dedicated server: loads the mods, ticks 20 times a second and runs console lines.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.PlayerList;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3336;

public class MinecraftServer {
    private final PlayerList players = new PlayerList();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Consumer<String> output;

    public MinecraftServer(Consumer<String> output) throws ReflectiveOperationException {
        this.output = output;
        FabricLoader.getInstance().startServerMods();
        // Passes null for the registry access and environment, which Fabric API supplies, so a
        // listener that reads them gets null here.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        MinecraftServer server = new MinecraftServer(System.out::println);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        server.print("Server started: type join <name>, kill <name>, banlist, stop or a command");
        while (true) {
            // Sleeps a fixed 50 ms before handling lines and ticking, rather than keeping to 20
            // ticks a second as the game's loop does, so ticks fall later by the time spent on
            // lines.
            Thread.sleep(50L);
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.trim().equals("stop")) {
                    return;
                }
                server.runLine(line);
            }
            server.tick();
        }
    }

    public PlayerList method_3760() {
        return players;
    }

    public void print(String line) {
        output.accept(line);
    }

    public void tick() {
        // Fires only the end-of-tick event; the game would also fire START_SERVER_TICK and update
        // the worlds.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public int runCommand(class_2168 source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.method_9213(class_2561.method_43470(exception.getMessage()));
            return 0;
        }
    }

    // A console line: the game's own join, kill or banlist, else a command at permission level 4.
    public int runLine(String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        if (words.length == 2 && words[0].equals("join")) {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8));
            class_3336 ban = players.method_14563().get(uuid);
            if (ban != null) {
                print(words[1] + " was refused: " + ban.reason() + " (banned until " + ban.expiry() + ")");
                return 0;
            }
            players.add(new class_3222(this, new GameProfile(uuid, words[1])));
            print(words[1] + " joined the game");
        } else if (words.length == 2 && words[0].equals("kill")) {
            GameProfile profile = players.profile(words[1]);
            class_3222 player = profile == null ? null : players.method_14602(profile.getId());
            if (player == null) {
                print(words[1] + " is not online");
                return 0;
            }
            print(profile.getName() + " died");
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(player, "kill");
        } else if (words.length == 1 && words[0].equals("banlist")) {
            for (class_3336 ban : players.method_14563().entries()) {
                print(ban.profile().getName() + " by " + ban.source() + ": " + ban.reason() + " (until " + ban.expiry() + ")");
            }
            print(players.method_14563().entries().size() + " ban(s)");
        } else {
            return line.isBlank() ? 0 : runCommand(new class_2168(this, 4, output), String.join(" ", words));
        }
        return 1;
    }
}
