package json.data;

import java.util.ArrayList;

/**
 * One site of the data answer (and the answer to creating one). Link holds the linked luminaires
 * as "mac/mac,mac/mac"; FotaFwVer and FotaHwVer are null until a firmware distribution is saved.
 */
public class Site {
    private String Id;
    private String Description;
    private String ProjectId;
    /**
     * The field shares its name with the type Luminaires. Java reads the name as the field in
     * expressions and as the type in declarations.
     */
    private ArrayList<Luminaires> Luminaires;
    /**
     * Each comma-separated entry joins two MACs with '/'; two links look like "a/b,c/d".
     */
    private String Link;
    private String FotaFwVer;
    private String FotaHwVer;

    public String getId() {
        return Id;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getProjectId() {
        return ProjectId;
    }

    public void setProjectId(String projectId) {
        ProjectId = projectId;
    }

    public ArrayList<Luminaires> getLuminaires() {
        return Luminaires;
    }

    public void setLuminaires(ArrayList<Luminaires> luminaires) {
        Luminaires = luminaires;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public String getFotaFwVer() {
        return FotaFwVer;
    }

    public void setFotaFwVer(String fotaFwVer) {
        FotaFwVer = fotaFwVer;
    }

    public String getFotaHwVer() {
        return FotaHwVer;
    }

    public void setFotaHwVer(String fotaHwVer) {
        FotaHwVer = fotaHwVer;
    }
}
