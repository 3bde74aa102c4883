/*
 * Stand-in for the BooheeRuler library's text helper, which no reachable registry serves; written
 * from this project's callers.
 */
package yanzhikai.ruler.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class RulerStringUtil {
    /**
     * scale x factor as text with one decimal: "62.5" for 625 and 0.1.
     */
    public static String resultValueOf(float scale, float factor) {
        return BigDecimal.valueOf(scale).multiply(new BigDecimal(Float.toString(factor)))
                .setScale(1, RoundingMode.HALF_UP).toPlainString();
    }
}
