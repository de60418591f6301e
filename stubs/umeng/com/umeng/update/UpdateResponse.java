// Stand-in for Umeng's UpdateResponse: the newer version the update service offers.
package com.umeng.update;

public class UpdateResponse {

    public String version;
    public String updateLog;

    public UpdateResponse(String version, String updateLog) {
        this.version = version;
        this.updateLog = updateLog;
    }
}
