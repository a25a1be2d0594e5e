// Stand-in: part of the stand-in loader's Java agent (not the mod). Mixin's logger without log4j.
package standin.agent;

import java.io.PrintStream;
import java.util.Locale;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/**
 * The ILogger the stand-in Mixin service hands to Mixin. WARN, ERROR and FATAL go to stderr, the
 * rest is dropped. The threshold can be lowered with -Dstandin.mixin.log=INFO (or DEBUG, TRACE),
 * e.g. together with -Dmixin.debug.verbose=true to see which mixins are applied.
 */
final class StandInLogger extends LoggerAdapterAbstract {

	/** Lowest level that is printed. */
	private static final Level THRESHOLD = readThreshold();

	StandInLogger(String id) {
		super(id);
	}

	private static Level readThreshold() {
		String value = System.getProperty("standin.mixin.log");
		if (value != null) {
			try {
				return Level.valueOf(value.trim().toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException ignored) {
				// An unknown name keeps the default.
			}
		}
		return Level.WARN;
	}

	/** Level enum order is FATAL, ERROR, WARN, INFO, DEBUG, TRACE: lower ordinal is more severe. */
	static boolean isEnabled(Level level) {
		return level != null && level.ordinal() <= THRESHOLD.ordinal();
	}

	@Override
	public String getType() {
		return "Stand-in stderr logger";
	}

	@Override
	public void catching(Level level, Throwable t) {
		log(level, "Catching " + t, t);
	}

	@Override
	public void log(Level level, String message, Object... params) {
		if (!isEnabled(level)) return;
		Throwable thrown = null;
		int placeholders = countPlaceholders(message);
		if (params != null && params.length > placeholders && params[params.length - 1] instanceof Throwable t) {
			thrown = t;
		}
		print(level, format(message, params), thrown);
	}

	@Override
	public void log(Level level, String message, Throwable t) {
		if (!isEnabled(level)) return;
		print(level, message, t);
	}

	@Override
	public <T extends Throwable> T throwing(T t) {
		// Whoever throws it reports it; the agent prints failures that reach the class loading.
		log(Level.DEBUG, "Throwing " + t, t);
		return t;
	}

	private void print(Level level, String message, Throwable t) {
		PrintStream err = System.err;
		synchronized (err) {
			err.println("[" + getId() + "/" + level + "] " + message);
			if (t != null) t.printStackTrace(err);
		}
	}

	private static int countPlaceholders(String message) {
		if (message == null) return 0;
		int count = 0;
		for (int i = message.indexOf("{}"); i >= 0; i = message.indexOf("{}", i + 2)) count++;
		return count;
	}

	/** Replaces each "{}" with the next parameter, in order. */
	static String format(String message, Object... params) {
		if (message == null) return "null";
		if (params == null || params.length == 0) return message;
		StringBuilder out = new StringBuilder(message.length() + 32);
		int next = 0;
		int from = 0;
		for (int at = message.indexOf("{}"); at >= 0 && next < params.length; at = message.indexOf("{}", from)) {
			out.append(message, from, at).append(params[next++]);
			from = at + 2;
		}
		return out.append(message, from, message.length()).toString();
	}
}
