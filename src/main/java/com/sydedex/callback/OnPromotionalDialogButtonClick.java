package com.sydedex.callback;

import org.json.JSONObject;

/**
 * Told when a promotional popup button whose action is a callback is clicked.
 */
public interface OnPromotionalDialogButtonClick {
    /**
     * @param callbackData the button's callback data, or null when it is not a JSON object
     */
    void onButtonClick(JSONObject callbackData);
}
