/*
 * Holds the rows of string cells for a table, together with column widths and a region name. Rows
 * start as an empty list, the widths default to five values, and the region name defaults to an
 * empty string.
 */
package reports;

import java.util.ArrayList;

public class SignatoryList {

    private ArrayList<ArrayList<String>> dataListTables;
    private double[] tabWidths = new double[]{0.75, 6f, 2.25f, 10.5f, 5.5f};
    private String nameRegion;

    public SignatoryList() {
        dataListTables = new ArrayList<>();
        nameRegion = "";
    }

    /**
     * Returns the live list rather than a copy, so callers append rows directly, as extractRows
     * does.
     */
    public ArrayList<ArrayList<String>> getDataListTables() {
        return dataListTables;
    }

    public void setDataListTables(ArrayList<ArrayList<String>> dataListTables) {
        this.dataListTables = dataListTables;
    }

    public double[] getTabWidths() {
        return tabWidths;
    }

    public void setTabWidths(double[] tabWidths) {
        this.tabWidths = tabWidths;
    }

    public String getNameRegion() {
        return nameRegion;
    }

    public void setNameRegion(String nameRegion) {
        this.nameRegion = nameRegion;
    }
}
