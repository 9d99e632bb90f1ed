/*
 * Visits grid points around a centre, handing each to a callback and returning the first non-null
 * result, or null once the area is exhausted. searchSpiral covers the points within Manhattan
 * distance max of the centre, excluding the centre itself. searchRings walks square rings from
 * radiusStart to radiusEnd.
 */
package me.selsarel.landsdiscordbot.util;

import java.util.function.Function;

public class Spiral {
    /**
     * The callback gets {x, z, |dx|, |dz|}. With max 2, the offsets visited are (1,0), (2,0),
     * (0,1), (0,2), (-1,0), (-2,0), (0,-1), (0,-2), then (1,1), (-1,1), (1,-1), (-1,-1): 12 points
     * in all.
     */
    public static <T> T searchSpiral(int max, final int centerX, final int centerZ, Function<int[], T> consumer) {
        int currentModX;
        int currentModZ;
        int signX;
        int amount = 0;
        int mod = max;

        //axis lines
        for (int sign : new int[]{1, -1}) { //negative and positive
            for (currentModX = 1; currentModX <= mod; currentModX++) {
                amount++;
                T t = consumer.apply(new int[]{centerX + sign * currentModX, centerZ, currentModX, 0});

                if (t != null) {
                    return t;
                }
            }

            for (currentModZ = 1; currentModZ <= mod; currentModZ++) {
                amount++;
                T t = consumer.apply(new int[]{centerX, centerZ + sign * currentModZ, 0, currentModZ});

                if (t != null) {
                    return t;
                }
            }
        }

        // Off-axis points are visited row by row moving away from the centre. At row distance dz,
        // the x offsets run from max - dz down to 1 on each side, which keeps |dx| + |dz| within
        // max.
        for (int signZZ : new int[]{1, -1}) {
            int currentModXChange = mod - 1;

            for (currentModZ = 1; currentModZ <= mod; currentModZ++) {
                for (signX = 1; signX >= -1; signX -= 2) {
                    for (currentModX = currentModXChange; currentModX >= 1; currentModX--) {
                        amount++;

                        T t = consumer.apply(new int[]{centerX + signX * currentModX, centerZ + signZZ * currentModZ, currentModX, currentModZ});

                        if (t != null) {
                            return t;
                        }
                    }
                }

                currentModXChange--;
            }
        }

        return null;
    }

    /**
     * The callback gets {x, z, r}, and each ring r >= 1 yields 8r points; ring 1, for example,
     * yields 8.
     */
    public static <T> T searchRings(int radiusStart, int radiusEnd, int centerX, int centerZ, Function<int[], T> consumer) {
        if (radiusStart > radiusEnd) {
            throw new IllegalArgumentException("radiusStart > radiusEnd");
        }

        if (radiusStart < 0) {
            throw new IllegalArgumentException("radiusStart < 0");
        }

        // Radius 0 is just the centre; when both radii are 0, the loop below never runs.
        if (radiusStart == 0) {
            //check center first
            T t = consumer.apply(new int[]{centerX, centerZ, 0});

            if (t != null) {
                return t;
            }

            radiusStart++; //at 1 at least now
        }

        //a (still) square-shaped ring expanding outwards
        for (int r = radiusStart; r <= radiusEnd; ++r) {
            //horizontal sides
            for (int zVal : new int[]{centerZ + r, centerZ - r}) {
                for (int x = centerX - r; x <= centerX + r; ++x) {
                    T t = consumer.apply(new int[]{x, zVal, r});

                    if (t != null) {
                        return t;
                    }
                }
            }

            // The rows already covered the corners, so the columns span only z offsets -(r-1) to
            // r-1, giving 2(2r+1) + 2(2r-1) = 8r points.
            int rNew = r - 1; //avoid duplicates on the vertical sides

            //vertical sides
            for (int xVal : new int[]{centerX - r, centerX + r}) {
                for (int z = centerZ - rNew; z <= centerZ + rNew; ++z) {
                    T t = consumer.apply(new int[]{xVal, z, r});

                    if (t != null) {
                        return t;
                    }
                }
            }
        }

        return null;
    }
}
