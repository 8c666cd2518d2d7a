// Stand-in for Brigadier's IntegerArgumentType: a whole number within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record IntegerArgumentType(int minimum, int maximum) implements ArgumentType<Integer> {
    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        // Numbers of more than nine digits are refused here, though Brigadier reads any int.
        Integer value = word.matches("-?\\d{1,9}") ? Integer.valueOf(word) : null;
        if (value == null || value < minimum || value > maximum) {
            throw new CommandSyntaxException("Expected a whole number from " + minimum + " to " + maximum + ", found " + word);
        }
        return value;
    }
}
