// Stand-in for brigadier's ArgumentCommandNode (library not served): a named, typed argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> suggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, SuggestionProvider<S> suggestions) {
        super(command, requirement);
        this.name = name;
        this.type = type;
        this.suggestions = suggestions;
    }

    public ArgumentType<T> getType() { return type; }
    @Override public String getName() { return name; }

    /**
     * Checks the separator itself and stores the bare value; brigadier checks it in the dispatcher
     * and stores a ranged argument.
     */
    @Override public boolean parse(StringReader reader, Map<String, Object> args) throws CommandSyntaxException {
        T value = type.parse(reader);
        if (reader.canRead() && reader.peek() != ' ')
            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
        args.put(name, value);
        return true;
    }
}
