/*
 * Wraps one firmware-update raw resource. The resource's name, split on underscores, gives the
 * firmware version from its first four parts and the hardware version from the next two. The
 * resource is then opened as a line reader, which callers drain with getLine while recording their
 * position with setStatus. The one-argument constructor gives an invalid file with no reader.
 */
package dk.torvino.configapp.fota;

import android.content.Context;

import dk.torvino.TimberLog;
import dk.torvino.configapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class FotaFile {

        int FotaBytes = 0;
        FwVersion FwVer;
        String HwVer;
        boolean valid;

        //Resource Id
        int id;

        //Status where into the file we are
        int status;
        BufferedReader bufferedreader;

        Context ctx;

        public FotaFile(Context ctx) {
            this.HwVer = ctx.getString(R.string.fota_HwVer_not_set);
            this.FwVer = null;
            this.id = -1;
            this.valid = false;
            this.ctx  = ctx;
            this.status = 0;
            this.bufferedreader = null;
        }


        public FotaFile(Context ctx, int resId) {

            // Sets the defaults first, so a name that fails to parse still leaves a placeholder
            // hardware version and valid false.
            this(ctx);

            try {
                // For example "abc_1_4_2_x_7" yields FwVer "abc-1-4-2" and HwVer "x-7". With fewer
                // than six parts the index error is caught, leaving valid false, and FwVer stays
                // null when there are fewer than four parts.
                String resName = ctx.getResources().getResourceEntryName(resId) ;
                String[] resNameSplit = resName.split("_");
                StringBuilder fwVersion = new StringBuilder();
                for (int i = 0; i < 4; i++){
                    if (fwVersion.length() > 0)
                        fwVersion.append("-");
                    fwVersion.append(resNameSplit[i]);
                }
                this.FwVer = new FwVersion(fwVersion.toString());
                this.HwVer = resNameSplit[4] + "-" + resNameSplit[5];

                InputStream inStream = ctx.getResources().openRawResource(resId);
                InputStreamReader inputreader = new InputStreamReader(inStream);
                this.bufferedreader = new BufferedReader(inputreader);

                // The stream's available() count is taken as the file's byte total.
                this.FotaBytes =  inStream.available();

                this.valid = true;
            } catch (IndexOutOfBoundsException | IOException e) {
                TimberLog.addMessage(Arrays.toString(e.getStackTrace()));
            }

            // The id is stored even when parsing failed.
            this.id = resId;
        }

        public int getFotaBytes() {
            return FotaBytes;
        }

        public void setFotaBytes(int fotaBytes) {
            FotaBytes = fotaBytes;
        }

        public String getHwVer() {
            return HwVer;
        }

        public void setHwVer(String hwVer) {
            HwVer = hwVer;
        }



        public FwVersion getFwVer() {
            return FwVer;
        }

        public void setFwVer(String fwVer) {
            this.FwVer = new FwVersion(fwVer);
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Returns the next line, or null at end of data or on a read error; fota_send_chunk treats
         * null as the end of the transfer.
         */
        public String getLine() {
            String str = null;
            try {
                str = bufferedreader.readLine();
            } catch (IOException e) {
            }
            return str;
        }

        public boolean isFwNewer(FwVersion lumFwVer) {

            if (FwVer.isValid() == false)   //If we dont have a valid version, don't use it
                return false;
            if (lumFwVer.isValid() == false) //If current version isn't valid, always update
                return true;
            // Reaches the numeric comparison only when both versions parsed, and a different
            // configuration also gives false.
            return FwVer.isNewerThan(lumFwVer);
        }
}
