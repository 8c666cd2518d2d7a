/*
 * Registers the deathtempban command tree and its dtb alias, letting a command source change and
 * read the ban length, add and remove exempt players, list exemptions and reload the config file.
 * Every subcommand reads the shared config through DeathTempBanMod.getConfig() when it runs, so
 * each one acts on whatever object the last successful reload installed. Commands that change the
 * config edit it in memory first and then call save(), which throws an IOException while the
 * config is flagged loadFailed; that failure is reported and the command returns 0. The alias must
 * be registered after the root so that its redirect target exists.
 */
package com.quaneren.deathtempban;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.IOException;
import java.util.Collection;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2191;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class DeathTempBanCommands {
    private DeathTempBanCommands() {
    }

    /**
     * Builds every subcommand under one root whose requires check, with argument 2, applies to the
     * whole subtree, then registers the root and after it the alias.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("deathtempban")
                .requires(source -> source.method_9259(2));

        // The integer argument only accepts 1 to 1440, so out-of-range values never reach the
        // handler; for example, settime 30 stores 30 and then saves.
        root.then(class_2170.method_9247("settime")
                .then(class_2170.method_9244("minutes", IntegerArgumentType.integer(1, 1440))
                        .executes(context -> {
                            int minutes = IntegerArgumentType.getInteger(context, "minutes");
                            DeathTempBanConfig config = DeathTempBanMod.getConfig();
                            // The new value is set in memory before saving, so it stays in effect
                            // for later bans even when save() throws.
                            config.tempBanMinutes = minutes;
                            try {
                                config.save();
                            } catch (IOException exception) {
                                context.getSource().method_9213(class_2561.method_43470("Failed to save config: " + exception.getMessage()));
                                return 0;
                            }
                            context.getSource().method_9226(
                                    () -> class_2561.method_43470("Death temp-ban time set to " + minutes + " minute(s).")
                                            .method_27692(class_124.field_1060),
                                    true);
                            return 1;
                        })));

        root.then(class_2170.method_9247("gettime")
                .executes(context -> {
                    long minutes = DeathTempBanMod.getConfig().tempBanMinutes;
                    context.getSource().method_9226(
                            () -> class_2561.method_43470("Death temp-ban time is " + minutes + " minute(s).")
                                    .method_27692(class_124.field_1054),
                            false);
                    return 1;
                }));

        root.then(class_2170.method_9247("exempt")
                .then(class_2170.method_9244("player", class_2191.method_9329())
                        .executes(context -> {
                            // A player argument can resolve to several profiles; each is handled
                            // on its own, and only profiles whose UUID string was not yet in the
                            // set produce a message.
                            Collection<GameProfile> profiles = class_2191.method_9330(context, "player");
                            DeathTempBanConfig config = DeathTempBanMod.getConfig();
                            int added = 0;
                            for (GameProfile profile : profiles) {
                                if (config.addExempt(profile.getId())) {
                                    added++;
                                    String name = profile.getName();
                                    context.getSource().method_9226(
                                            () -> class_2561.method_43470("Exempted " + name + " from death temp-bans.")
                                                    .method_27692(class_124.field_1060),
                                            true);
                                }
                            }
                            // When every profile was already exempt, a single notice replaces the
                            // per-player messages.
                            if (added == 0) {
                                context.getSource().method_9226(
                                        () -> class_2561.method_43470("Player(s) already exempt.")
                                                .method_27692(class_124.field_1054),
                                        false);
                            }
                            // The file is written even when nothing changed, so with a loadFailed
                            // config the save failure is still reported and the result is 0.
                            try {
                                config.save();
                            } catch (IOException exception) {
                                context.getSource().method_9213(class_2561.method_43470("Failed to save config: " + exception.getMessage()));
                                return 0;
                            }
                            // Returns 1 when at least one player was newly exempted, otherwise 0;
                            // for example, two profiles with one already exempt give added 1 and a
                            // result of 1.
                            return added > 0 ? 1 : 0;
                        })));

        root.then(class_2170.method_9247("unexempt")
                .then(class_2170.method_9244("player", class_2191.method_9329())
                        .executes(context -> {
                            Collection<GameProfile> profiles = class_2191.method_9330(context, "player");
                            DeathTempBanConfig config = DeathTempBanMod.getConfig();
                            int removed = 0;
                            for (GameProfile profile : profiles) {
                                // Only UUID strings actually present in the set count, so
                                // unexempting a player who was never exempt changes nothing.
                                if (config.removeExempt(profile.getId())) {
                                    removed++;
                                    String name = profile.getName();
                                    context.getSource().method_9226(
                                            () -> class_2561.method_43470("Removed exemption for " + name + ".")
                                                    .method_27692(class_124.field_1060),
                                            true);
                                }
                            }
                            if (removed == 0) {
                                context.getSource().method_9226(
                                        () -> class_2561.method_43470("Player(s) were not exempt.")
                                                .method_27692(class_124.field_1054),
                                        false);
                            }
                            try {
                                config.save();
                            } catch (IOException exception) {
                                context.getSource().method_9213(class_2561.method_43470("Failed to save config: " + exception.getMessage()));
                                return 0;
                            }
                            // Same result rule as exempt: 1 when anything was removed, else 0.
                            return removed > 0 ? 1 : 0;
                        })));

        root.then(class_2170.method_9247("exemptlist")
                .executes(context -> {
                    DeathTempBanConfig config = DeathTempBanMod.getConfig();
                    // An empty set gives a single notice and a result of 0, instead of an empty
                    // header.
                    if (config.exemptPlayers.isEmpty()) {
                        context.getSource().method_9226(
                                () -> class_2561.method_43470("No players are exempt.")
                                        .method_27692(class_124.field_1054),
                                false);
                        return 0;
                    }
                    context.getSource().method_9226(
                            () -> class_2561.method_43470("Exempt players (" + config.exemptPlayers.size() + "):")
                                    .method_27692(class_124.field_1065),
                            false);
                    // Entries come from a HashSet, so the listing order is not fixed; each stored
                    // string is turned into a display name separately.
                    for (String uuidStr : config.exemptPlayers) {
                        String displayName = resolvePlayerName(context.getSource(), uuidStr);
                        context.getSource().method_9226(
                                () -> class_2561.method_43470("  - " + displayName)
                                        .method_27692(class_124.field_1080),
                                false);
                    }
                    return 1;
                }));

        root.then(class_2170.method_9247("reload")
                .executes(context -> {
                    // The whole config object is replaced, unless load cannot read or parse the
                    // file; then the current config is kept and not saved over the file.
                    DeathTempBanConfig loaded = DeathTempBanConfig.load();
                    // The current config is flagged as well, so later saves from any command
                    // refuse to overwrite the unreadable file until a reload succeeds.
                    if (loaded.loadFailed) {
                        DeathTempBanMod.getConfig().loadFailed = true;
                        context.getSource().method_9213(class_2561.method_43470("Could not load death-tempban.json; the current config is kept."));
                        return 0;
                    }
                    // A successful load replaces the whole shared object, discarding any in-memory
                    // changes that were never saved.
                    DeathTempBanMod.setConfig(loaded);
                    context.getSource().method_9226(
                            () -> class_2561.method_43470("Death TempBan config reloaded.")
                                    .method_27692(class_124.field_1060),
                            true);
                    return 1;
                }));

        // The root must be registered first, because getChild("deathtempban") looks it up in the
        // dispatcher's root node to build the redirect.
        dispatcher.register(root);
        // The alias is a separate node, so it carries its own requires check; everything typed
        // after dtb is parsed by the deathtempban subtree.
        dispatcher.register(class_2170.method_9247("dtb")
                .requires(source -> source.method_9259(2))
                .redirect(dispatcher.getRoot().getChild("deathtempban")));
    }

    /**
     * Turns a stored exempt entry into text for exemptlist: when a player is found for the UUID,
     * it gives the name followed by the UUID in parentheses, otherwise the stored string alone.
     */
    private static String resolvePlayerName(class_2168 source, String uuidStr) {
        try {
            UUID uuid = UUID.fromString(uuidStr);
            class_3222 player = source.method_9211().method_3760().method_14602(uuid);
            if (player == null) {
                return uuidStr;
            }
            return player.method_7334().getName() + " (" + uuidStr + ")";
        } catch (IllegalArgumentException exception) {
            return uuidStr;
        }
    }
}
