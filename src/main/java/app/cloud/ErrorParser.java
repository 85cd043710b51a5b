/*
 * Maps a cloud error, taken from a Volley failure's body or from a JSON response, to an int code
 * by matching known server message texts. A "message" object is checked for a reg_token array
 * whose first entry gives 3 or 4. A "message" string is compared case-insensitively to fixed texts
 * giving 1, 2, 5, 6 and 8 to 14, and otherwise an "exp" string equal to token expired gives 7.
 * Anything unmatched or unparsable returns 0.
 */
package app.cloud;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum ErrorParser {
  INSTANCE;

  public int parseErrorCode(VolleyError error, JSONObject response) {
    String errorJsonStr = null;
    NetworkResponse networkResponse;
    // The body bytes are decoded with the platform default charset.
    if (error != null && (networkResponse = error.networkResponse) != null && networkResponse.data != null) {
      errorJsonStr = new String(networkResponse.data);
    }
    // With no error but a response, the literal "error" only marks the text as non-empty; the
    // check below then keeps response instead of parsing this string.
    if (error == null && response != null) {
      errorJsonStr = "error";
    }
    // Case trace: an error with a body parses that body; a null error with a response uses the
    // response; both null, or an error without a body even when a response is given, returns 0.
    JSONObject errorJson = response;
    if (!TextUtils.isEmpty(errorJsonStr)) {
      try {
        if (response == null || !errorJsonStr.equals("error")) {
          errorJson = new JSONObject(errorJsonStr);
        }
        // Message checks run first, so a body with a matching message and an expired exp returns
        // the message's code.
        if (errorJson.has("message")) {
          if (errorJson.get("message") instanceof JSONObject) {
            if (errorJson.getJSONObject("message").has("reg_token") && errorJson.getJSONObject("message").get("reg_token") instanceof JSONArray) {
              // Only the first array entry is compared; an empty array makes getString(0) throw,
              // which is caught below and gives 0.
              if (errorJson.getJSONObject("message").getJSONArray("reg_token").getString(0).equalsIgnoreCase("Invalid value.")) {
                return 4;
              }
              if (errorJson.getJSONObject("message").getJSONArray("reg_token").getString(0).equalsIgnoreCase("Missing data for required field.")) {
                return 3;
              }
            }
          } else if (errorJson.get("message") instanceof String) {
            if (errorJson.getString("message").equalsIgnoreCase("Unauthenticated")) {
              return 5;
            }
            if (errorJson.getString("message").equalsIgnoreCase("Unactivated account")) {
              return 6;
            }
            if (errorJson.getString("message").equalsIgnoreCase("Unauthorized")) {
              return 9;
            }
            if (errorJson.getString("message").equalsIgnoreCase("Refresh Token Expired")) {
              return 8;
            }
            if (errorJson.getString("message").equalsIgnoreCase("subuser already exists")) {
              return 10;
            }
            if (errorJson.getString("message").equalsIgnoreCase("Subusers have insufficient privilege to this resource")) {
              return 11;
            }
            if (errorJson.getString("message").equalsIgnoreCase("Not Found")) {
              return 12;
            }
            if (errorJson.getString("message").equalsIgnoreCase("Subuser is disabled")) {
              return 13;
            }
            if (errorJson.getString("message").equalsIgnoreCase("No credentials found for given 'iss'")) {
              return 14;
            }
            if (errorJson.getString("message").equalsIgnoreCase("Email Validation Error")) {
              return 1;
            }
            // Matched as a substring, unlike the other texts, so "Missing password requirements:
            // length" still yields 2.
            if (errorJson.getString("message").contains("Missing password requirements:")) {
              return 2;
            }
          }
        }
        if (errorJson.has("exp") && errorJson.get("exp") instanceof String) {
          if (errorJson.getString("exp").equalsIgnoreCase("token expired")) {
            return 7;
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return 0;
  }
}
