// Stand-in for Minecraft 1.20.1 CommandManager (class_2170): the server's dispatcher, with the vanilla
// /time set and /weather that the books tell players to type. Errors go to the source.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() {
        LiteralArgumentBuilder<class_2168> set = method_9247("set");
        for (String[] t : new String[][]{{"day", "1000"}, {"noon", "6000"}, {"night", "13000"}, {"midnight", "18000"}})
            set.then(method_9247(t[0]).executes(c -> time(c.getSource(), Long.parseLong(t[1]))));
        // Takes a plain tick count; Minecraft's /time set also accepts units such as d and s.
        set.then(method_9244("time", IntegerArgumentType.integer(0, Integer.MAX_VALUE))
                .executes(c -> time(c.getSource(), IntegerArgumentType.getInteger(c, "time"))));
        dispatcher.register(method_9247("time").requires(s -> s.method_9259(2)).then(set));
        dispatcher.register(method_9247("weather").requires(s -> s.method_9259(2))
                .then(method_9247("clear").executes(c -> weather(c.getSource(), false)))
                .then(method_9247("rain").executes(c -> weather(c.getSource(), true))));
    }

    private static int time(class_2168 s, long t) {
        for (class_3218 w : s.method_9211().method_3738()) w.method_29199(t);
        s.method_9226(() -> class_2561.method_43470("Set the time to " + t), true);
        // Returns 1, where Minecraft returns the new time of day.
        return 1;
    }

    private static int weather(class_2168 s, boolean rain) {
        for (class_3218 w : s.method_9211().method_3738()) w.method_27910(rain ? 0 : 6000, rain ? 6000 : 0, rain, false);
        s.method_9226(() -> class_2561.method_43470(rain ? "Set the weather to rain" : "Set the weather to clear"), true);
        return 1;
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) { return LiteralArgumentBuilder.literal(literal); }
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }

    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    /** Runs a command (with or without its slash); a failure is reported to the source. */
    public int method_44252(class_2168 source, String command) {
        // Only syntax errors are caught; any other exception from a command propagates, while
        // Minecraft reports it to the source as a failed command.
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }

    public enum class_5364 { field_25419 }
}
