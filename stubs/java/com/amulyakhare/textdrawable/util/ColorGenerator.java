/*
 * Stand-in for the TextDrawable library's colour generator (com.amulyakhare.textdrawable.util),
 * which no registry serves: picks tile colours from a fixed palette.
 */
package com.amulyakhare.textdrawable.util;

import java.util.Random;

public class ColorGenerator {

    /** Mid-tone material colours that keep white text readable. */
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
            0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
            0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f, 0xff90a4ae});

    private final int[] colors;
    private final Random random = new Random();

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    /**
     * The same key always gives the same colour.
     */
    public int getColor(Object key) {
        return colors[Math.abs(key.hashCode() % colors.length)];
    }

    public int getRandomColor() {
        return colors[random.nextInt(colors.length)];
    }
}
