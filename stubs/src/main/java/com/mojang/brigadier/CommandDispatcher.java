// Stand-in for brigadier's CommandDispatcher (library not served): registers command trees, parses and runs a line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the whole line (words separated by single spaces) and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new LinkedHashMap<>();
        CommandSyntaxException[] error = {null};
        CommandNode<S> found = walk(root, new StringReader(input), source, args, error);
        if (found == null) throw error[0] != null ? error[0] : new CommandSyntaxException("Unknown or incomplete command: " + input);
        return found.getCommand().run(new CommandContext<>(source, input, args));
    }

    /**
     * Tries literals, then arguments, returning the first branch that ends on a node with a
     * command and backtracking otherwise; brigadier tries only a literal matching the next word
     * when one exists, otherwise the arguments, and ranks the complete parses instead of taking
     * the first.
     */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, CommandSyntaxException[] error) {
        List<CommandNode<S>> order = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode) order.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode)) order.add(c);
        int start = reader.getCursor();
        for (CommandNode<S> child : order) {
            if (!child.canUse(source)) continue;
            Map<String, Object> saved = new LinkedHashMap<>(args);
            try {
                if (child.parse(reader, args)) {
                    if (!reader.canRead()) {
                        if (child.getCommand() != null) return child;
                        error[0] = new CommandSyntaxException("Unknown or incomplete command: " + reader.getString());
                    } else {
                        reader.skip();
                        CommandNode<S> deeper = walk(child, reader, source, args, error);
                        if (deeper != null) return deeper;
                    }
                }
            } catch (CommandSyntaxException e) {
                error[0] = e;
            }
            reader.setCursor(start);
            args.clear();
            args.putAll(saved);
        }
        return null;
    }
}
