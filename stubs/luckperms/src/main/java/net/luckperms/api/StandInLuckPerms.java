// Stand-in for the LuckPerms mod: `lp user <player> permission set <node> <true|false>` keeps permissions in
// memory, answered through the LuckPerms API; the API's package lets it call LuckPermsProvider.register.
package net.luckperms.api;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2191;
import net.minecraft.class_2561;

public final class StandInLuckPerms implements DedicatedServerModInitializer {
    /**
     * Kept only in memory for the process, unlike LuckPerms, which saves nodes to its storage.
     */
    private static final Map<UUID, Map<String, Boolean>> PERMISSIONS = new HashMap<>();

    @Override
    public void onInitializeServer() {
        LuckPermsProvider.register(answering(LuckPerms.class, "getUserManager", luckPerms ->
                answering(UserManager.class, "getUser", user -> {
                    // A player with no node set gets no User at all (null), whereas LuckPerms
                    // keeps a User for every online player.
                    Map<String, Boolean> nodes = PERMISSIONS.get((UUID) user[0]);
                    return nodes == null ? null : answering(User.class, "getCachedData", data ->
                            answering(CachedDataManager.class, "getPermissionData", permissions ->
                                    answering(CachedPermissionData.class, "checkPermission",
                                            node -> Tristate.of(nodes.get((String) node[0])))));
                })));

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("lp")
                        .then(class_2170.method_9247("user").then(class_2170.method_9244("player", class_2191.method_9329())
                                .then(class_2170.method_9247("permission").then(class_2170.method_9247("set")
                                        .then(class_2170.method_9244("node", word -> word)
                                                .then(class_2170.method_9244("value", StandInLuckPerms::parseBoolean)
                                                        .executes(StandInLuckPerms::setPermission)))))))));
    }

    private static int setPermission(CommandContext<class_2168> context) throws CommandSyntaxException {
        String node = context.getArgument("node", String.class);
        boolean value = context.getArgument("value", Boolean.class);
        for (GameProfile profile : class_2191.method_9330(context, "player")) {
            PERMISSIONS.computeIfAbsent(profile.getId(), id -> new HashMap<>()).put(node, value);
            context.getSource().method_9226(() -> class_2561.method_43470("Set " + node + "=" + value + " for " + profile.getName()), true);
        }
        return 1;
    }

    /**
     * The value word is required here and must be exactly true or false; LuckPerms lets it be left
     * out.
     */
    private static Boolean parseBoolean(String word) throws CommandSyntaxException {
        if (!word.equals("true") && !word.equals("false")) {
            throw new CommandSyntaxException("Expected true or false, found " + word);
        }
        return Boolean.valueOf(word);
    }

    // An object of the interface that answers the one named method and no other.
    private static <T> T answering(Class<T> type, String method, Function<Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, called, arguments) -> {
            if (!called.getName().equals(method)) {
                throw new UnsupportedOperationException(called.getName());
            }
            return answer.apply(arguments);
        }));
    }
}
