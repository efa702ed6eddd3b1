package org.eclipse.dltk.ui.text;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractScriptScanner extends org.eclipse.jface.text.rules.BufferedRuleBasedScanner {
	public static final String BOLD = "_bold";
	public static final String ITALIC = "_italic";
	public static final String STRIKETHROUGH = "_strikethrough";
	public static final String UNDERLINE = "_underline";

	private final IColorManager colorManager;
	private final IPreferenceStore store;
	private final Map<String, Token> tokens = new HashMap<String, Token>();

	public AbstractScriptScanner(IColorManager manager, IPreferenceStore store) {
		this.colorManager = manager;
		this.store = store;
	}

	/** The colour and style preference keys of the tokens; one token per key. */
	protected abstract String[] getTokenProperties();

	protected abstract List<IRule> createRules();

	/** Builds the tokens from the preferences, then the rules. */
	public void initialize() {
		for (String key : getTokenProperties()) {
			tokens.put(key, new Token(createTextAttribute(key)));
		}
		List<IRule> rules = createRules();
		if (rules != null) {
			setRules(rules.toArray(new IRule[rules.size()]));
		}
	}

	protected IToken getToken(String key) {
		return tokens.get(key);
	}

	protected IPreferenceStore getPreferenceStore() {
		return store;
	}

	private TextAttribute createTextAttribute(String key) {
		Color color = null;
		if (store != null && store.contains(key) && colorManager != null) {
			RGB rgb = PreferenceConverter.getColor(store, key);
			color = colorManager.getColor(rgb);
		}
		return new TextAttribute(color, null, style(key));
	}

	private int style(String key) {
		int style = SWT.NORMAL;
		if (store == null) {
			return style;
		}
		if (store.getBoolean(key + BOLD)) {
			style |= SWT.BOLD;
		}
		if (store.getBoolean(key + ITALIC)) {
			style |= SWT.ITALIC;
		}
		if (store.getBoolean(key + STRIKETHROUGH)) {
			style |= TextAttribute.STRIKETHROUGH;
		}
		if (store.getBoolean(key + UNDERLINE)) {
			style |= TextAttribute.UNDERLINE;
		}
		return style;
	}

	private String tokenKey(String property) {
		for (String key : tokens.keySet()) {
			if (property.equals(key) || property.equals(key + BOLD) || property.equals(key + ITALIC)
					|| property.equals(key + STRIKETHROUGH) || property.equals(key + UNDERLINE)) {
				return key;
			}
		}
		return null;
	}

	public boolean affectsBehavior(PropertyChangeEvent event) {
		return tokenKey(event.getProperty()) != null;
	}

	/** Rebuilds the text attribute of the token that the changed preference belongs to. */
	public void adaptToPreferenceChange(PropertyChangeEvent event) {
		String key = tokenKey(event.getProperty());
		if (key != null) {
			tokens.get(key).setData(createTextAttribute(key));
		}
	}
}
