package com.belnolix.fitblekit.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 体温算法. Body temperature from the arm band's skin and ambient readings, by a simple heat
 * balance: the skin loses heat to the air at the rate it gains it from the core, so
 * body = surface + K * (surface - ambient), with K = 0.11.
 */
public class FBKTemAlgorithm {

    private static final double HEAT_RATIO = 0.11;

    /**
     * Returns the real-time temperature values as given, with "bodyTemperature" added.
     */
    public Map<String, String> algorithmBodyTemperature(Map<String, Object> temMap) {
        Map<String, String> resultMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : temMap.entrySet()) {
            resultMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        double surface = temperature(resultMap.get("surfaceTemperature"));
        double ambient = temperature(resultMap.get("ambientTemperature"));
        double body = surface + HEAT_RATIO * (surface - ambient);
        resultMap.put("bodyTemperature", String.format("%.2f", body));
        return resultMap;
    }

    /**
     * The readings are formatted in the default locale, so a comma may stand for the point.
     */
    private double temperature(String value) {
        return value == null ? 0 : Double.parseDouble(value.replace(',', '.'));
    }
}
