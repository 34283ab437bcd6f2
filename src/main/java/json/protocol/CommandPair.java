/*
 * Holds one command entry: a name, an id list, an operation defaulting to "Set", an ordered list
 * of value maps and a response string defaulting to a single space. Ids and Vals start as empty
 * lists, not null; when several maps in Vals share a key, CommandPacket's lookups return the value
 * from the first.
 */
package json.protocol;

import java.util.ArrayList;
import java.util.HashMap;

public class CommandPair
{
        String Cmd;
        ArrayList<Integer> Ids = new ArrayList<>();
        String Op = "Set";
        ArrayList<HashMap<String,Object>> Vals = new ArrayList<>();
        String Rsp = " ";

        public String getOp() {
            return Op;
        }

        public void setOp(String op) {
            Op = op;
        }

        public ArrayList<Integer> getIds() {
            return Ids;
        }

        public void setIds(ArrayList<Integer> ids) {
            Ids = ids;
        }

        public String getCmd() {
            return Cmd;
        }

        public void setCmd(String cmd) {
            Cmd = cmd;
        }

        public ArrayList<HashMap<String,Object>> getVals() {
            return Vals;
        }

        public void setVals(ArrayList<HashMap<String,Object>> vals) {
            Vals= vals;
        }

        public String getRsp() {
            return Rsp;
        }

        public void setRsp(String rsp) {
            Rsp = rsp;
        }

}
