/*
 * Request body that adds a list of parameter names, sent under param_names, to the default params
 * it inherits; setParamNames stores the given list as is.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.HomeUtil;

public class OperaterParamsRequest extends HomeUtil.DefaultParams {

    @Expose
    @SerializedName("param_names")
    private ArrayList<String> paramNames;

    public void setParamNames(ArrayList<String> paramNames) {
        this.paramNames = paramNames;
    }
}
