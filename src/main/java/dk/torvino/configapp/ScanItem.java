package dk.torvino.configapp;

import dk.torvino.commands.TorvinoCommand;

import java.util.Objects;

/**
 * One device seen in a scan, with the flags that decide whether it can be selected.
 */
public class ScanItem {
    public TorvinoCommand.Device   device;


    //bool for indicating if the user has permission
    public Boolean           userHasPermission;

    // flag for the site have been added or removed(pair)
    public Boolean           isAddedToSite;

    // a flag that indicates that the device belongs to the correct project
    public Boolean           isProjectCorrect;

    // function for returning true if the Scanitem is active
    public boolean isActive() {
        // Active only with permission, in the right project and not already added; the flags start
        // false, so a new item is inactive.
        return  (userHasPermission && isProjectCorrect && !isAddedToSite);
    }

    //constructor
    public ScanItem(TorvinoCommand.Device device)
    {
        this.device = device;
        this.userHasPermission  = false;
        this.isAddedToSite = false;
        this.isProjectCorrect = false;
    }

    @Override
    public boolean equals (Object obj) {

        if (this == obj) {
            return true;
        }
        // check null expression
        if (obj == null) {
            return false;
        }
        // getClass for this
        if (getClass() != obj.getClass()) {
            return false;
        }
        ScanItem o = (ScanItem) obj;
        // Two items without a device count as equal; otherwise equality depends only on the device
        // MAC.
        if(o.device == null && device == null)
        {
            return true;
        }
        if( o.device == null ||  device == null )
        {
            return false;
        }

        return (Objects.equals(device.MAC, o.device.MAC));
    }
}
