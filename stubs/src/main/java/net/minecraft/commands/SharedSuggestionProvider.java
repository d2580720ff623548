// Stand-in for Minecraft's SharedSuggestionProvider (host): only the members this project calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    /** suggest(Iterable, builder): the words that start with what was typed. */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> words, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(java.util.Locale.ROOT);
        for (String w : words) if (w.toLowerCase(java.util.Locale.ROOT).startsWith(typed)) builder.suggest(w);
        return builder.buildFuture();
    }
    /** suggest(Stream, builder) */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> words, SuggestionsBuilder builder) {
        return m_82970_(words::iterator, builder);
    }
}
