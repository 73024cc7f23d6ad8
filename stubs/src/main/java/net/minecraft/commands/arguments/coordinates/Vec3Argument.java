// Stand-in for Minecraft: Vec3Argument, "x y z" with ~ for relative to the source (whole x and z are block centres).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
    private final boolean centerCorrect;

    public Vec3Argument(boolean centerCorrect) { this.centerCorrect = centerCorrect; }

    public static Vec3Argument m_120841_() { return new Vec3Argument(true); }

    public static Vec3 m_120844_(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, Coordinates.class).m_119568_(ctx.getSource());
    }

    @Override public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] value = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader);
                }
                reader.skip();
            }
            // Minecraft accepts ^ local coordinates here; this stub rejects them.
            if (reader.canRead() && reader.peek() == '^') throw new CommandSyntaxException("Local coordinates are not supported here", reader);
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) reader.skip();
            int numberStart = reader.getCursor();
            boolean empty = !reader.canRead() || reader.peek() == ' ';
            if (empty && !relative[i]) throw new CommandSyntaxException("Expected double", reader);
            value[i] = empty ? 0 : reader.readDouble();
            String text = reader.getString().substring(numberStart, reader.getCursor());
            if (!relative[i] && centerCorrect && i != 1 && !text.contains(".")) value[i] += 0.5;
        }
        return source -> {
            Vec3 at = source.m_81371_();
            return new Vec3(value[0] + (relative[0] ? at.f_82479_ : 0), value[1] + (relative[1] ? at.f_82480_ : 0),
                    value[2] + (relative[2] ? at.f_82481_ : 0));
        };
    }
}
