/*
 * Holds a resolved permission limit in one of three variants that differ in how combine merges an
 * extra level and whether hasAccess allows the action. Limited adds the level to its value, None
 * always gives 0 and denies access, and Unlimited holds Integer.MAX_VALUE.
 */
package me.selsarel.landsdiscordbot.permission;

public abstract class PermissionValue {
    protected final int value;

    public PermissionValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public abstract int combine(int level);

    public abstract boolean hasAccess();

    public static class Limited extends PermissionValue {
        public Limited(int value) {
            super(value);
        }

        @Override
        public int combine(int level) {
            return value + level;
        }

        @Override
        public  boolean hasAccess() {
            return true;
        }
    }

    public static class None extends PermissionValue {
        public None(int value) {
            super(value);
        }

        @Override
        public int combine(int level) {
            // Any level is discarded, so a denied player gains nothing from bonuses.
            return 0;
        }

        @Override
        public  boolean hasAccess() {
            return false;
        }
    }

    public static class Unlimited extends PermissionValue {
        public Unlimited() {
            super(Integer.MAX_VALUE);
        }

        @Override
        public int combine(int level) {
            // Non-negative levels leave the value at Integer.MAX_VALUE; negative ones subtract,
            // for example combine(-5) gives 2147483642.
            return level >= 0 ? value : value + level;
        }

        @Override
        public boolean hasAccess() {
            return true;
        }
    }
}
