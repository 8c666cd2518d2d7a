// Stand-in for Minecraft's game-profile argument: a known player's name, or @a for everyone online.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.stream.Stream;

public class class_2191 implements ArgumentType<String> {
    public static class_2191 method_9329() {
        return new class_2191();
    }

    public static Collection<GameProfile> method_9330(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String word = context.getArgument(name, String.class);
        PlayerList players = context.getSource().method_9211().method_3760();
        // Of the selectors only @a is understood here; any other @ word is looked up as a player
        // name.
        Collection<GameProfile> profiles = word.equals("@a")
                ? players.online.values().stream().map(class_3222::method_7334).toList()
                : Stream.ofNullable(players.profile(word)).toList();
        if (profiles.isEmpty()) {
            throw new CommandSyntaxException("Unknown player");
        }
        return profiles;
    }

    @Override
    public String parse(String word) {
        return word;
    }
}
