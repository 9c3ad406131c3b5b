/*
 * Gson-mapped options object with one nullable Boolean, serialized under the JSON key
 * include_display_data.
 */
package com.mimevo.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstituteOptions {

    @SerializedName("include_display_data")
    @Expose
    private Boolean includeDisplayData;

    public Boolean getIncludeDisplayData() {
        return includeDisplayData;
    }

    public void setIncludeDisplayData(Boolean includeDisplayData) {
        this.includeDisplayData = includeDisplayData;
    }

    public InstituteOptions(Boolean includeDisplayData) {
        this.includeDisplayData = includeDisplayData;
    }
}
