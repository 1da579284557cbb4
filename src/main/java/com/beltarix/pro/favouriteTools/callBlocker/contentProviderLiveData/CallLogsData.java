/*
 * Holds one call-log entry (number, date, duration, type and cached name) plus two running totals,
 * totalCallDuration and callsCount, which grow only through addTotalCallDuration and
 * incCallsCount. getCoolDuration turns the duration in seconds into readable text. equals and
 * hashCode compare every field except the checked flag, and the totals are included.
 */
package com.beltarix.pro.favouriteTools.callBlocker.contentProviderLiveData;

import java.text.DecimalFormat;

public final class CallLogsData {
    private String number;
    private long date;
    private int duration;
    private int type;
    private String name;
    private int totalCallDuration;
    private int callsCount;
    /**
     * Selection flag for lists. It is left out of equals, hashCode and copy, so a copy starts
     * unchecked.
     */
    private boolean isChecked;

    // getters and setters
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalCallDuration() {
        return totalCallDuration;
    }

    /**
     * Adds to the stored total instead of replacing it; a fresh object or a copy starts from 0.
     */
    public void addTotalCallDuration(int totalCallDuration) {
        this.totalCallDuration += totalCallDuration;
    }

    public int getCallsCount() {
        return callsCount;
    }

    public void incCallsCount() {
        this.callsCount++;
    }

    /**
     * A copy of this call with its total and count at 0, so merging never changes the entries
     * that the call log delivered.
     */
    public CallLogsData copy() {
        CallLogsData copy = new CallLogsData();
        copy.setNumber(number);
        copy.setDate(date);
        copy.setDuration(duration);
        copy.setType(type);
        copy.setName(name);
        return copy;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }


    public String getCoolDuration() {
        return getCoolDuration(getDuration());
    }

    /**
     * Under an hour gives minutes and seconds, an hour or more gives hours and minutes, and a
     * negative value gives an empty string. The quotient is split at its decimal point into a
     * whole part and a fraction, the fraction times 60 is the smaller unit, and DecimalFormat "#"
     * rounds it to a whole number. Example: 125 s gives 2.0833333 minutes, so 2 and 0.0833333 × 60
     * ≈ 5, that is "2 min 5 secs".
     */
    private String getCoolDuration(float duration) {
        if (duration >= 0 && duration < 3600) {
            String fullNum = String.valueOf(duration / 60);
            String numBeforeComma = fullNum.substring(0, fullNum.lastIndexOf("."));
            String numAfterComma = "0" + fullNum.substring(fullNum.lastIndexOf("."));

            int num1 = Integer.parseInt(numBeforeComma);
            float num2 = Float.parseFloat(numAfterComma) * 60;
            return num1 + " min " + new DecimalFormat("#").format(num2) + " secs";
        } else if (duration >= 3600) {
            String fullNum = String.valueOf(duration / 3600);
            String numBeforeComma = fullNum.substring(0, fullNum.lastIndexOf("."));
            String numAfterComma = "0" + fullNum.substring(fullNum.lastIndexOf("."));

            int num1 = Integer.parseInt(numBeforeComma);
            float num2 = Float.parseFloat(numAfterComma) * 60;
            // A fraction that would round to 60 minutes is carried into the hours. Example: 7199 s
            // gives 1.9997222 hours, which is about 59.98 minutes, so the result is "2 hrs 0 min"
            // instead of "1 hrs 60 min".
            if (num2 >= 59.5f) { num1++; num2 = 0; }
            return num1 + " hrs " + new DecimalFormat("#").format(num2) + " min";
        }
        return "";

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CallLogsData that = (CallLogsData) o;

        if (date != that.date) return false;
        if (duration != that.duration) return false;
        if (type != that.type) return false;
        if (totalCallDuration != that.totalCallDuration) return false;
        if (callsCount != that.callsCount) return false;
        if (number != null ? !number.equals(that.number) : that.number != null) return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal entries hash alike.
        int result = number != null ? number.hashCode() : 0;
        result = 31 * result + (int) (date ^ (date >>> 32));
        result = 31 * result + duration;
        result = 31 * result + type;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + totalCallDuration;
        result = 31 * result + callsCount;
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CallLogsData: {");
        sb.append("name = ").append(name).append("; ");
        sb.append("number = ").append(number).append("; ");
        sb.append("duration = ").append(duration).append("s; ");
        sb.append("type = ").append(type).append("; ");
        sb.append("date = ").append(date).append("; ");
        sb.append("totalCallDuration = ").append(totalCallDuration).append("; ");
        sb.append("callsCount = ").append(callsCount);
        sb.append('}');
        return sb.toString();
    }
}
