// Stand-in for Brigadier: CommandSyntaxException, a command that does not parse or fails.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, StringReader at) {
        super(message, null, false, false);
        this.input = at == null ? null : at.getString();
        this.cursor = at == null ? -1 : at.getCursor();
    }

    /** As the host: the message, then where in the input it went wrong. */
    @Override public String getMessage() {
        if (input == null || cursor < 0) return super.getMessage();
        int c = Math.min(input.length(), cursor);
        return super.getMessage() + " at position " + c + ": " + (c > 10 ? "..." : "") + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
    }
}
