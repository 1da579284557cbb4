/*
 * Holds one battery reading, with charge type, health label and percentage, and renders it as JSON
 * text.
 */
package com.beltarix.pro.chargingState;

import com.google.gson.Gson;

public class BatteryStateData {

    public String chargeType;
    public String batteryHealth;
    public int batteryPct;

    public BatteryStateData(String chargeType, String batteryHealth, int batteryPct) {
        this.chargeType = chargeType;
        this.batteryHealth = batteryHealth;
        this.batteryPct = batteryPct;
    }

    @Override
    public String toString() {
        // Gson reads these public fields by name, so renaming a field changes the JSON keys; by
        // default, null strings are left out.
        return new Gson().toJson(this);
    }
}
