/*
 * Converts GCJ-02 coordinates to BD-09 by shifting the point's radius and angle with small sine
 * and cosine terms, then adding fixed offsets; the result comes back in a Gps holder.
 */
package com.minetix.server.utils;

/**
 * Coordinate conversion between the GCJ-02 and BD-09 systems.
 */
public class LocationUtils {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static class Gps {
        private final double wgLat;
        private final double wgLon;

        public Gps(double wgLat, double wgLon) {
            this.wgLat = wgLat;
            this.wgLon = wgLon;
        }

        public double getWgLat() {
            return wgLat;
        }

        public double getWgLon() {
            return wgLon;
        }
    }

    public static Gps gcj02_to_bd09ll(double lat, double lon) {
        double x = lon, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        // Gps takes latitude first: the sine term gives the new latitude plus 0.006 and the cosine
        // term the longitude plus 0.0065.
        return new Gps(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
