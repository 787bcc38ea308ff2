/*
 * AdStylesBuilder.build always returns a new AdStyles with no fields, so every built style is
 * equivalent.
 */
package ads;

/**
 * The style a TemplateView is given before it shows a native ad. Every caller builds the default
 * style, so it carries no settings.
 */
public class AdStyles {

    public static class AdStylesBuilder {
        public AdStyles build() {
            return new AdStyles();
        }
    }
}
