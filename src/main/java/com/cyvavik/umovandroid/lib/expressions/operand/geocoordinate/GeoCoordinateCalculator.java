package com.cyvavik.umovandroid.lib.expressions.operand.geocoordinate;

import java.text.DecimalFormat;

/**
 * Classe para centralizar calculos de localização geografica
 */
public class GeoCoordinateCalculator {

    // valor aproximado do Raio da terra em km
    public static final double RAY_OF_EARTH_IN_KILOMETERS = 6371; 

    // valor de conversão de quilometro (km) para milha (mi)
    private static final double ONE_MILE_VALUE = 0.621371;
    
    /**
     * Keeps at most three decimals, rounding half-even: 12.34567 formats as "12.346". Under a
     * comma locale that reads "12,346", which getFormatted turns back into a dot before parsing.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("####.###");

    /**
     * Calcula a distancia entre duas coordenadas com base no método Haversine.
     * Retorna null se alguma coordenada for zero.
     */
    public Double calculateDistance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude, boolean calculateAsMiles) {
        // Any coordinate exactly zero counts as invalid, so points on the equator or prime
        // meridian yield null.
        if (isValidGeoCoordinates(fromLatitude, fromLongitude, toLatitude, toLongitude)) {

            double dLat = Math.toRadians(toLatitude - fromLatitude);
            double dLon = Math.toRadians(toLongitude - fromLongitude);

            double originLat = Math.toRadians(fromLatitude);
            double destLat = Math.toRadians(toLatitude);
            double a = (Math.sin(dLat / 2) * Math.sin(dLat / 2)) + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(originLat) * Math.cos(destLat);
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

            // Distance is radius times central angle: c = 0.01 rad gives 63.71 km, or about 39.59
            // mi.
            double distanceInKilometers = RAY_OF_EARTH_IN_KILOMETERS * c;
            double result = distanceInKilometers;
            if (calculateAsMiles) {
                // se o calculo é em milhas, faz a conversão na formula
                result = distanceInKilometers * ONE_MILE_VALUE;
            }
            return getFormatted(result);
        }
        return null;
    }

    private Double getFormatted(double value) {
        return Double.valueOf(decimalFormat.format(value).replace(',', '.'));
    }

    private boolean isValidGeoCoordinates(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        return fromLatitude != 0 && fromLongitude != 0 && toLatitude != 0 && toLongitude != 0;
    }
}
