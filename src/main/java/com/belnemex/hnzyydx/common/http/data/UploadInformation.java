/*
 * Gson model of an upload reply, wrapped by UploadInformationData.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

public class UploadInformation {

    @Expose
    public String logo;

    @Expose
    public String logoPath ;

    public String localPath;

    public static class UploadInformationData extends JsonData<UploadInformation> {
    }
}
