// Stand-in for Brigadier's CommandDispatcher: holds the command tree and runs typed lines against it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.List;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public ArgumentBuilder<S> getRoot() {
        return root;
    }

    public void register(LiteralArgumentBuilder<S> command) {
        // A second command of the same name replaces the first here, whereas Brigadier merges
        // their nodes.
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return root.execute(List.of(input.trim().split("\\s+")), source, new HashMap<>());
    }
}
