/*
 * Parses strings shaped like config-major-minor-patch, such as "abc-1-4-2", into a configuration
 * and three numbers. Any parse failure leaves it invalid, with zeros and a blank configuration,
 * while toString still returns the input. isNewerThan compares only versions whose configurations
 * match, ignoring case, number by number. equals needs both versions valid and an exact,
 * case-sensitive match.
 */
package dk.torvino.configapp.fota;

public class FwVersion {
    private String configuration = " ";
    private int major = 0;
    private int minor = 0;
    private int patch = 0;
    private String fwVer = "esc-0-0-0";
    private boolean isValid = false;

    public FwVersion(String fwVersion) {
        this.fwVer = fwVersion;
        try {
            // Fewer than four dash-separated parts or a non-numeric part throws and is caught
            // below; parts after the fourth are ignored.
            this.configuration = fwVersion.split("-")[0];
            this.major = Integer.parseInt(fwVersion.split("-")[1]);
            this.minor = Integer.parseInt(fwVersion.split("-")[2]);
            this.patch = Integer.parseInt(fwVersion.split("-")[3]);
            isValid = true;
        }
        catch (Exception e) {
            this.configuration = " ";
            this.major = 0;
            this.minor = 0;
            this.patch = 0;
            isValid = false;
        }
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * For example, this 1-4-2 against 1-3-9 is newer because minor 3 < 4, while equal versions
     * give false.
     */
    public boolean isNewerThan(FwVersion fcupdate) {
        if (fcupdate == null)
            return false;
        if (!fcupdate.configuration.equalsIgnoreCase(configuration))
            return false;
        if (fcupdate.major < major) {
            return true;
        } else if (fcupdate.major == major) {
            if (fcupdate.minor < minor)
                return true;
            if (fcupdate.minor == minor) {
                if (fcupdate.patch < patch)
                    return true;
            }
        }
        return false;
    }

    public String getConfiguration() {
        return configuration;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass())
            return false;

        //Must both be valid, equal configuration and equal version numbers for 'true'
        FwVersion tmp = (FwVersion) obj;
        if (tmp.isValid && this.isValid && tmp.configuration.equals(this.configuration) && tmp.major == this.major && tmp.minor == this.minor && tmp.patch == this.patch)
            return true;
        else
            return false;
    }

	@Override
	public String toString() {
		return fwVer;
	}
}
