/*
 * Stand-in for the BooheeRuler library's callback, which no reachable registry serves; written
 * from this project's callers.
 */
package yanzhikai.ruler;

public interface RulerCallback {
    void onScaleChanging(float scale);
}
