/*
 * Plain data holder for a manufacturer entry: a ManufacturerId string and a Description string.
 * Each getter and setter stores or returns its value without checks.
 */
package json.data;

public class Manufacturer
{
    private String ManufacturerId;
    private String Description;

    public String getManufacturerId()
    {
        return ManufacturerId;
    }

    public void setManufacturerId(String manufacturerId)
    {
        ManufacturerId = manufacturerId;
    }

    public String getDescription()
    {
        return Description;
    }

    public void setDescription(String description)
    {
        Description = description;
    }
}
