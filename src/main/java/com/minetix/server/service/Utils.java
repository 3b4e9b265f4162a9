package com.minetix.server.service;

public class Utils {

    /** Weights of the kept fixes in LocationActivity.Algorithm, index 0 the oldest (it indexes 0..4). */
    public static final double[] EARTH_WEIGHT = {0.1, 0.2, 0.4, 0.6, 0.8};
}
