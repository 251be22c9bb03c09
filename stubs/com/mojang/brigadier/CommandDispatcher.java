// Stand-in for Brigadier's CommandDispatcher: registers literal trees (merging a literal registered twice),
// parses input word by word (literals first, then typed arguments), honours requires, runs executes, and
// gives the suggestions for the last word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        // Returns the merged node kept under the literal; Brigadier's register returns the freshly
        // built node.
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public CommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Input is split at spaces, so an argument is always one word; Brigadier's reader also
        // takes quoted and greedy strings.
        String[] words = input.trim().isEmpty() ? new String[0] : input.trim().split(" +");
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = walk(words, words.length, source, args);
        if (node == root || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /** The node reached after the first n words, filling in the parsed arguments. */
    private CommandNode<S> walk(String[] words, int n, S source, Map<String, Object> args) throws CommandSyntaxException {
        CommandNode<S> node = root;
        for (int i = 0; i < n; i++) {
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            for (CommandNode<S> c : node.getChildren()) {
                if (!c.canUse(source)) continue;
                if (c.isLiteral()) {
                    if (c.getName().equals(words[i])) { next = c; break; }
                } else if (next == null) {
                    try {
                        args.put(c.getName(), c.getType().parse(words[i]));
                        next = c;
                    } catch (CommandSyntaxException e) {
                        error = e;
                    }
                }
            }
            if (next == null) throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command at '" + words[i] + "'");
            node = next;
        }
        return node;
    }

    /** The words that may follow the input's complete words and start with its last, partly typed word. */
    public List<String> suggest(String input, S source) throws CommandSyntaxException {
        int cut = input.lastIndexOf(' ');
        String[] words = cut < 0 ? new String[0] : input.substring(0, cut).trim().split(" +");
        String partial = input.substring(cut + 1);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = walk(words, words.length, source, args);
        List<String> out = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) {
            if (!c.canUse(source)) continue;
            if (c.isLiteral()) {
                if (c.getName().startsWith(partial)) out.add(c.getName());
            } else if (c.getCustomSuggestions() != null) {
                out.addAll(c.getCustomSuggestions().getSuggestions(new CommandContext<>(source, args),
                        new SuggestionsBuilder(partial)).join().getList());
            }
        }
        return out;
    }
}
