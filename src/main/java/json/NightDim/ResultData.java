/*
 * Holds the night-dim response flag telling whether the luminaire has a dimming schedule.
 */
package json.NightDim;

public class ResultData 
{
	/**
	 * Gson matches this key by name, and it stays false when the JSON omits it.
	 */
	private boolean luminaireHasDimSchedule;

	public boolean isLuminaireHasDimSchedule() 
	{
		return luminaireHasDimSchedule;
	}

	public void setLuminaireHasDimSchedule(boolean luminaireHasDimSchedule) 
	{
		this.luminaireHasDimSchedule = luminaireHasDimSchedule;
	}

}
