/*
 * Holds a project's id, its name and an isAll flag that marks the catch-all entry.
 */
package json.data;

public class Project {
    private String Id;
    private String Project;
    private boolean isAll;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getProjectName() {
        return Project;
    }

    public void setProjectName(String projectName) {
        Project = projectName;
    }

    public boolean isAll() {
        return isAll;
    }

    public void setAll(boolean all) {
        isAll = all;
    }

    /**
     * This is a method, not a constructor, so it must be called explicitly to set isAll to true,
     * Id to "0" and the name to "All". A new instance starts with null strings and isAll false.
     */
    public void Project() {
        this.isAll = true;
        this.Id = "0";
        this.Project = "All";
    }
}
