/*
 * Three screen identifiers, declared in the order pairing, home, player.
 */
package app.ui;

public enum Screen {
    PAIRING,
    HOME,
    PLAYER
}
