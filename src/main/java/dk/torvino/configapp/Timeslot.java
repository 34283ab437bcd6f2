/*
 * Plain record for one schedule slot: start, minimum and maximum times as hour/minute pairs, an
 * active flag, and low and high intensity levels.
 */
package dk.torvino.configapp;

public class Timeslot {
    public int startMin;
    public int startHour;
    public int minMin;
    public int minHour;
    public int maxMin;
    public int maxHour;

    public boolean active;
    public int lowIntensity;
    public int highIntensity;

    public Timeslot(Boolean active, int startMin , int startHour , int minMin , int minHour, int maxMin , int maxHour, int lowIntensity, int highIntensity) {

        this.startMin = startMin;
        this.startHour = startHour;
        this.minMin = minMin;
        this.minHour = minHour;
        this.maxMin = maxMin;
        this.maxHour = maxHour;
        // A null Boolean counts as inactive, so unboxing never throws here.
        this.active = (active != null && active == true);
        this.lowIntensity  = lowIntensity;
        this.highIntensity = highIntensity;
    }
}
