// Field HUD visibility: hidden while a script scene plays (soft keys and task arrow are not drawn).
package unnamed;

public final class HudState {
    /**
     * Set by ScriptRunner while a scene runs; cleared by its reset.
     */
    public static boolean hidden;
}
