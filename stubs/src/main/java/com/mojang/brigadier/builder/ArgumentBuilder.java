// Stand-in for Brigadier's argument builders and command tree: a literal word, or an argument when type is set.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

@SuppressWarnings("unchecked")
public class ArgumentBuilder<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, ArgumentBuilder<S>> children = new LinkedHashMap<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;
    private ArgumentBuilder<S> target;

    public ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public <T extends ArgumentBuilder<S>> T then(ArgumentBuilder<S> child) {
        // A child with an existing name replaces the old child here, whereas Brigadier merges the
        // two nodes.
        children.put(child.name, child);
        return (T) this;
    }

    public <T extends ArgumentBuilder<S>> T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return (T) this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public <T extends ArgumentBuilder<S>> T redirect(ArgumentBuilder<S> target) {
        this.target = target;
        return (T) this;
    }

    public ArgumentBuilder<S> getChild(String name) {
        return children.get(name);
    }

    // Runs the words after this node: a literal child first, else an argument; a redirect goes on among its target's children.
    public int execute(List<String> words, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        if (words.isEmpty()) {
            if (command == null) {
                throw new CommandSyntaxException(UNKNOWN);
            }
            return command.run(new CommandContext<>(source, arguments));
        }
        ArgumentBuilder<S> parent = target != null ? target : this;
        ArgumentBuilder<S> next = parent.children.get(words.get(0));
        if (next == null || next.type != null) {
            // Only the first argument child is tried, and a parse failure there ends the command.
            // Brigadier considers every child that could match.
            next = parent.children.values().stream().filter(child -> child.type != null).findFirst().orElse(null);
        }
        if (next == null || !next.requirement.test(source)) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        if (next.type != null) {
            arguments.put(next.name, next.type.parse(words.get(0)));
        }
        return next.execute(words.subList(1, words.size()), source, arguments);
    }
}
