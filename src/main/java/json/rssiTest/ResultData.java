/*
 * Wraps one RssiTest reference, null until setRssiTest is called.
 */
package json.rssiTest;

public class ResultData
{
	private RssiTest rssiTest;

	public RssiTest getRssiTest() {
		return rssiTest;
	}

	public void setRssiTest(RssiTest rssiTest) {
		this.rssiTest = rssiTest;
	}

}
