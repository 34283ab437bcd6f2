/*
 * Lamp and motion settings held as public fields without accessors; unassigned numbers read 0 and
 * flags false, so an unset field looks the same as a zero value.
 */
package json.protocol;

public class LuminaireResponseSettings
{
    public int LampIntensity;
    public int LampDimUp;
    public int LampDimDown;
    public float LampWattage;
    public float LampErrorTol;
    public int LampDriverDelay;
    public boolean LampPolarity;
    public boolean LampEnableFaults;
    public boolean LampEnableDali;
    public boolean MotDetected;
    public int MotIntensity;
    public int MotRange;
    public int MotDebounce;
    public int MotTime;
    public int MotCooldown;
    public boolean MotEnable;
    public int MotPoll;
}
