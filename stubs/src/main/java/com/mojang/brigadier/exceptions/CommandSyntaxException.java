// Stand-in for Brigadier's CommandSyntaxException: a command line that was refused, with the reason.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
