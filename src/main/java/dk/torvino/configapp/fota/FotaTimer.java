/*
 * Estimates the remaining transfer time in seconds from elapsed time and percent done; restart
 * resets the clock and the starting guess.
 */
package dk.torvino.configapp.fota;

public class FotaTimer {
    private long initTime = System.currentTimeMillis();
    private long Tp = 0;
    private int p = 0;

    private long ETA; //rough estimate in seconds

    public FotaTimer(long etachunk) {
        ETA = etachunk;
    }

    public long update(int p_index) {
        Tp = System.currentTimeMillis() - initTime;
        p = p_index;
        // With 30 s elapsed at 25%: (3000000/25 − 30000)/1000 = 90 s. At 0% the previous estimate
        // is kept.
        if(p != 0) {ETA = (((Tp * 100) / p) - Tp) / 1000;}
        return ETA;    //returns new ETA
    }

    public void restart(long newETAchunk) {
        initTime = System.currentTimeMillis();
        Tp = 0;
        p = 0;
        ETA = newETAchunk;
    }
}
