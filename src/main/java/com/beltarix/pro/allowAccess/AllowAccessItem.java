/*
 * Immutable row model: two drawable IDs for the start and end icons and the description text.
 */
package com.beltarix.pro.allowAccess;

class AllowAccessItem {
    final int startIconID;
    final int endIconID;
    final String description;

    AllowAccessItem(int startIconID, int endIconID, String description) {
        this.startIconID = startIconID;
        this.endIconID = endIconID;
        this.description = description;
    }
}
