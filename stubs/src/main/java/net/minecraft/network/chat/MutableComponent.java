// Stand-in for the game's text component: literal text or a translation key with arguments, plus appended parts; not part of the mod.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
	private final String literal;
	private final String key;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();

	MutableComponent(String literal, String key, Object[] args) {
		this.literal = literal;
		this.key = key;
		this.args = args;
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent append(String text) {
		return append(Component.literal(text));
	}

	@Override
	public String getString() {
		StringBuilder out = new StringBuilder(literal != null ? literal : format(Language.getInstance().getOrDefault(key)));
		for (Component sibling : siblings) out.append(sibling.getString());
		return out.toString();
	}

	/** Fills %s (in turn) and %1$s (by position); %% is a percent sign. */
	private String format(String pattern) {
		StringBuilder out = new StringBuilder();
		int next = 0;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c != '%' || i + 1 >= pattern.length()) {
				out.append(c);
				continue;
			}
			char d = pattern.charAt(i + 1);
			if (d == '%') {
				out.append('%');
				i++;
			} else if (d == 's') {
				out.append(arg(next++));
				i++;
			} else if (Character.isDigit(d) && i + 3 < pattern.length() && pattern.charAt(i + 2) == '$' && pattern.charAt(i + 3) == 's') {
				// Only one digit is read, so %10$s is left as written, and %0$s or an index past
				// the arguments gives empty text; the game's formatter reads longer indexes and
				// treats a bad index as a format error.
				out.append(arg(d - '1'));
				i += 3;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private String arg(int index) {
		if (index < 0 || index >= args.length) return "";
		Object arg = args[index];
		return arg instanceof Component component ? component.getString() : String.valueOf(arg);
	}

	@Override
	public String toString() {
		return getString();
	}
}
