// Stand-in for Brigadier: CommandDispatcher, the command tree that parses and runs command strings.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses input down the tree (children the source may not use are skipped) and runs the command reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> ctx = walk(root, reader, new HashMap<>(), source);
        if (ctx == null || ctx.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command", reader);
        return ctx.getCommand().run(ctx);
    }

    private CommandContext<S> walk(CommandNode<S> node, StringReader reader, Map<String, Object> args, S source)
            throws CommandSyntaxException {
        if (!reader.canRead()) return new CommandContext<>(source, args, node.getCommand());
        if (node != root) {
            if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException first = null;
        // Children are tried in the order they were added, and the first whose whole branch parses
        // wins. Brigadier instead takes a literal matching the next word ahead of any argument,
        // and ranks all parses.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                Map<String, Object> more = new HashMap<>(args);
                if (!child.isLiteral()) more.put(child.getName(), value);
                return walk(child, reader, more, source);
            } catch (CommandSyntaxException e) {
                if (first == null) first = e;
            }
        }
        reader.setCursor(start);
        throw first != null ? first : new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", reader);
    }
}
