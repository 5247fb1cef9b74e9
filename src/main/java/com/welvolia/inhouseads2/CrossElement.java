/*
 * Groups an app's name, bundle id and date string with its variants. The variants list starts
 * empty, not null.
 */
package com.welvolia.inhouseads2;

import java.util.ArrayList;

class CrossElement {
    public String app_name;
    public String bundle_id;
    public String cross_game_created_date;
    public ArrayList<CrossElementVariant> variants = new ArrayList<>();

    public CrossElement() {
    }
}
