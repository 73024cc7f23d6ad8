// Stand-in for Brigadier: CommandNode, one literal or argument of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private final Predicate<S> requirement;

    /** type null makes a literal node. */
    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name; this.type = type; this.command = command; this.requirement = requirement;
    }

    public String getName() { return name; }

    public Command<S> getCommand() { return command; }

    public boolean canUse(S source) { return requirement.test(source); }

    public boolean isLiteral() { return type == null; }

    /** Literals first, as the host tries them before arguments. */
    public Collection<CommandNode<S>> getChildren() {
        Collection<CommandNode<S>> out = new ArrayList<>();
        children.values().stream().filter(CommandNode::isLiteral).forEach(out::add);
        children.values().stream().filter(c -> !c.isLiteral()).forEach(out::add);
        return out;
    }

    /** A child of the same name is merged into the existing one. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) { children.put(node.name, node); return; }
        if (node.command != null) old.command = node.command;
        node.children.values().forEach(old::addChild);
    }

    /** Reads this node's text; returns the argument value (null for a literal). */
    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (type != null) return type.parse(reader);
        int start = reader.getCursor();
        if (reader.getRemaining().startsWith(name)) {
            reader.setCursor(start + name.length());
            if (!reader.canRead() || reader.peek() == ' ') return null;
        }
        reader.setCursor(start);
        throw new CommandSyntaxException("Incorrect argument for command", reader);
    }
}
