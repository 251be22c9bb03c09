// Stand-in for Brigadier's SuggestionsBuilder: collects the words that start with what was typed.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> list = new ArrayList<>();

    public SuggestionsBuilder(String remaining) { this.remaining = remaining; }

    public String getRemainingLowerCase() { return remaining.toLowerCase(java.util.Locale.ROOT); }
    /**
     * Adds any text; Brigadier's suggest skips a text equal to what was typed.
     */
    public SuggestionsBuilder suggest(String text) { list.add(text); return this; }
    public Suggestions build() { return new Suggestions(list); }
    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }
}
