package com.melrivik.fireplayer;

/**
 * PercentageRandom draws from [0, 1) and returns 0 up to rate0. Beyond that it returns 1 or stays
 * 0, and rates are static and shared.
 */
public class MathRandom {
    public static double rate0 = 0.7, rate1 = 0.3;

    public int PercentageRandom() {
        double randomNumber;
        randomNumber = Math.random();
        int result = 0;
        if (randomNumber >= 0 && randomNumber <= rate0) {
            result = 0;
        } else if (randomNumber >= rate0 / 100 && randomNumber <= rate0 + rate1) {
            result = 1;
        }
        return result;

    }


}
