/*
 * Gson model for a JSON object that holds a "paths" list.
 */
package com.company.coder.townbus.routes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Example {


    @SerializedName("paths")
    @Expose
    private List<path> paths = new ArrayList<path>();

    public Example() {
    }

    public List<path> getPaths() {
        return paths;
    }
    public void setPaths(List<path> paths) {
        this.paths = paths;
    }

}
