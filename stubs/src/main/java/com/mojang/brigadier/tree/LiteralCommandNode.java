// Stand-in for Brigadier: LiteralCommandNode, a fixed word of a command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) { super(literal, null, command, requirement); }
}
