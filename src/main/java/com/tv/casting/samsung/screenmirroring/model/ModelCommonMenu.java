/*
 * Immutable menu entry made only through the nested Builder, since the constructor is private.
 * Chained with-calls collect the icon resource id, the display text and the key, and build copies
 * them into final fields, so anything left unset comes out as 0 or null.
 */
package com.tv.casting.samsung.screenmirroring.model;

/**
 * One tile of the home content menu: icon, shown name and the key MediaActivity switches on.
 */
public class ModelCommonMenu {
    private final int menuicon;
    private final String menudisplayname;
    private final String menuname;

    private ModelCommonMenu(Builder builder) {
        this.menuicon = builder.menuicon;
        this.menudisplayname = builder.menudisplayname;
        this.menuname = builder.menuname;
    }

    public int getMenuicon() {
        return menuicon;
    }

    public String getMenudisplayname() {
        return menudisplayname;
    }

    public String getMenuname() {
        return menuname;
    }

    public static class Builder {
        private int menuicon;
        private String menudisplayname;
        private String menuname;

        public Builder withMenuicon(int menuicon) {
            this.menuicon = menuicon;
            return this;
        }

        public Builder withmenudisplayname(String menudisplayname) {
            this.menudisplayname = menudisplayname;
            return this;
        }

        public Builder withMenuname(String menuname) {
            this.menuname = menuname;
            return this;
        }

        /**
         * Each call makes a new entry from the builder's current values, so one builder can make
         * several entries, and later with-calls don't change entries already built.
         */
        public ModelCommonMenu build() {
            return new ModelCommonMenu(this);
        }
    }
}
